package com.rentalio.epubreader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.epubreader.R;

/**
 * Holder of the My Data list for the tablet reader (player type tabenterprise), shown as a dialog under the tool bar icon.
 */
public class UGCTabDataFragment extends UGCBaseDataFragment {

	/**
	 * The tool bar icon the dialog hangs from; null when the list is shown full screen.
	 */
	private View mAnchor;

	public static Fragment newInstance(String tool, View anchor) {
		UGCTabDataFragment fragment = new UGCTabDataFragment();
		fragment.mAnchor = anchor;
		Bundle args = new Bundle();
		args.putString("data", tool);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ugc_data_fragment, container, false);
		buildView(view, mAnchor);
		return view;
	}
}

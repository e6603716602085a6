package com.rentalio.bookreader.views.mydata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;

/**
 * Holder of the My Data list for the enterprise tablet reader (player type TAB_ENTERPRISE), shown
 * as a dialog below its tool bar icon.
 */
public class UGCNewDataFragment extends UGCBaseDataFragment {

	/**
	 * The tool bar icon the dialog hangs from; null when the list is embedded in a page.
	 */
	private View mAnchor;

	public static UGCNewDataFragment newInstance(ToolsAdapter.TOOL tool, View anchor) {
		UGCNewDataFragment fragment = new UGCNewDataFragment();
		fragment.mAnchor = anchor;
		Bundle args = new Bundle();
		args.putString("data", tool.toString());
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

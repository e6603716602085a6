/*
 * Shows the book's resources from GlobalDataHolder in a list, or a no-resources message when that
 * list is empty, coloured from the user's reader settings. Tapping a row passes the adapter's item
 * to GlobalDataHolder.navigate as an INavigation, then finishes the host Activity.
 */
package com.rentalio.epubreader.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.adapters.ResourcesAdapter;
import com.rentalio.epubreader.datamodel.ResourceVO;
import com.rentalio.epubreader.interfaces.INavigation;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * This class is responsible for showing and managing resources in the mobile
 * book reader
 */
public class ResourcesMobileView extends ResourcesBaseView implements
		AdapterView.OnItemClickListener {
	private ArrayList<ResourceVO> mList;
	private View mView;
	private LayoutInflater mInflater;
	private ListView mListview;
	private ResourcesAdapter _mResourceAdapter;
	private TextView mTxtMessage;
	private LinearLayout mListHolder;
	private Context mContext;

	/**
	 * Inflates the view and loads the available resources.
	 */
    public ResourcesMobileView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.mContext = context;
        // Both constructors set mContext before calling onCreateView, which reads it to inflate,
        // colour and load the list.
        onCreateView();
    }
    public ResourcesMobileView(Context context) {
        super(context);
        this.mContext = context;
        onCreateView();
    }

	public View onCreateView() {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout to it and returns the root, so
		// mView is this view, and findViewById on either finds the same children.
		mView = mInflater.inflate(R.layout.mobile_resource_fragment, this);
		// parseColor throws IllegalArgumentException if the stored panel colour is not a valid
		// colour string.
		mView.setBackgroundColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_background()));
		mListview = (ListView) mView.findViewById(R.id.lstresources);
		mListview.setDividerHeight(1);

		mTxtMessage = (TextView) findViewById(R.id.txtmessage);
		mTxtMessage.setBackgroundColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_background()));
		mTxtMessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		mTxtMessage.setVisibility(View.GONE);

		mListHolder = (LinearLayout) findViewById(R.id.resourceHolder);
		mListview.setBackgroundColor(Color.TRANSPARENT);
		// A transparent cache hint keeps the list background see-through while scrolling.
		mListview.setCacheColorHint(Color.TRANSPARENT);
		mListview.setOnItemClickListener(this);
		update();
		return mView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View arg1, int position,
			long id) {
		// Every adapter item must implement INavigation or this cast throws; finishing the host,
		// which must be an Activity, closes the panel after navigating.
		GlobalDataHolder.getInstance().navigate(
				(INavigation) adapter.getAdapter().getItem(position));
		((Activity) getContext()).finish();
	}

	/**
	 * Reads the resource list again and builds a new adapter on every call, so calling it later
	 * refreshes the panel; an empty list swaps the list holder for the message.
	 */
	public void update() {

		mList = GlobalDataHolder.getInstance().getResources();
		if (!mList.isEmpty()) {
			mListHolder.setVisibility(View.VISIBLE);
			mTxtMessage.setVisibility(View.GONE);
			_mResourceAdapter = new ResourcesAdapter(mContext);
			_mResourceAdapter.setData(mList);
			mListview.setAdapter(_mResourceAdapter);
		} else {
			mListHolder.setVisibility(View.GONE);
			mTxtMessage.setVisibility(View.VISIBLE);
			mTxtMessage.setText(getContext().getResources().getString(
					R.string.alert_tor_no_resources_found));
		}
	}
}

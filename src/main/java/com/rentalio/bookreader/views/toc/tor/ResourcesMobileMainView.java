/*
 * Shows the resources of the first chapter returned by the table-of-resources helper as a list, or
 * a message when there are none. The constructors inflate the layout and style it from user
 * settings, then update() fills the adapter and keeps the same list in mList. Tapping a row whose
 * page is in the loaded book moves the book to that resource's page and marks the resource for
 * autoplay. It refreshes page assets when the target is the current page or next to it, then
 * closes the hosting activity. A page that is not in the book shows a toast instead.
 */
package com.rentalio.bookreader.views.toc.tor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfResourceVo;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * Responsible for Displaying Complete Resource List
 * 
 */
public class ResourcesMobileMainView extends ResourcesBaseView implements AdapterView.OnItemClickListener {

	private ListView mListview;
	private TextView mTxtMessage;
	private LayoutInflater mInflater;
	private View mView;
	private Context mContext;
	private ArrayList<UserChapterVO> mChapterlist;
	/**
	 * The same list object the adapter displays, so a click position indexes the tapped row's
	 * resource; it stays null until update() finds resources.
	 */
	private ArrayList<TableOfResourceVo> mList;
	private ResourcesMobileViewAdapter _mResourceAdapter;
	private LinearLayout mListHolder;

	public ResourcesMobileMainView(Context context) {
		super(context);
		mContext = context;
		onCreateView();
	}

	public ResourcesMobileMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		onCreateView();
	}

	public View onCreateView()

	{
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout to this view and returns this view, so
		// mView and findViewById on this reach the same children. Color.parseColor throws
		// IllegalArgumentException if a settings colour string is not a valid colour.
		mView = mInflater.inflate(R.layout.mobile_resource_fragment, this);
		mView.setBackgroundColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
				.get_reader_default_panel_background()));
		mListview = (ListView) mView.findViewById(R.id.lstresources);
		mListview.setDividerHeight(1);
		mTxtMessage = (TextView) findViewById(R.id.txtmessage);
		mTxtMessage.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_background()));
		mTxtMessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		mTxtMessage.setVisibility(View.GONE);
		mListHolder = (LinearLayout) findViewById(R.id.resourceHolder);
		mListview.setBackgroundColor(Color.TRANSPARENT);
		mListview.setCacheColorHint(Color.TRANSPARENT);
		mListview.setOnItemClickListener(this);

		// Runs last because it needs the list, holder and message views found above.
		update();
		return mView;

	}

	@Override
	public void onItemClick(AdapterView< ? > parent, View view, int postion, long id) {
		int selectedPageID = mList.get(postion).getPageID();

		if (GlobalDataManager.getInstance().getLocalBookData().getPageCollPageID().contains(selectedPageID)) {
			GlobalDataManager.getInstance().setTocSelectLinkId(mList.get(postion).getResourceID());
			GlobalDataManager.getInstance().setAutoPlay(true);
			// Read before the page is changed, so the neighbour check compares against the page
			// that was open when the row was tapped.
			int referencepageId = GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID();
			GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(mList.get(postion).getPageID(), true, 21);
			boolean isPagePageRefreshNeeded = getPageRefreshNeeded(referencepageId, selectedPageID);
			if (isPagePageRefreshNeeded) {
				GlobalDataManager.getInstance().refreshAssestOnPage();
			}
			((Activity) getContext()).finish();
		} else {
			DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.resource_not_available), Toast.LENGTH_LONG, Gravity.CENTER);
		}
	}

	/**
	 * This function is used to check if clicked resource is in same page or
	 * attached
	 * 
	 * @param currentPageID
	 * @param selectedPageID
	 * @return
	 */
	private boolean getPageRefreshNeeded(int currentPageID, int selectedPageID) {
		boolean blReturn = false;
		int previousPageID = currentPageID - 1;
		int nextPageID = currentPageID + 1;

		// Example: with current page 10, a selected page of 9, 10 or 11 gives true and 12 gives
		// false.
		if (selectedPageID == currentPageID || selectedPageID == previousPageID || selectedPageID == nextPageID) {
			blReturn = true;
		}
		return blReturn;
	}

	public void update() {

		mChapterlist = _torHelper.getTorColl(getContext());

		// Only the first chapter's resource list is shown. An empty chapter list or an empty first
		// list shows the no-resources message instead, and mList keeps its previous value.
		if (!mChapterlist.isEmpty() && !mChapterlist.get(0).getResourcelist().isEmpty()) {
			mListHolder.setVisibility(View.VISIBLE);
			mTxtMessage.setVisibility(View.GONE);
			_mResourceAdapter = new ResourcesMobileViewAdapter(mContext);
			mList = mChapterlist.get(0).getResourcelist();
			_mResourceAdapter.setData(mChapterlist.get(0).getResourcelist());
			mListview.setAdapter(_mResourceAdapter);
		} else {
			mListHolder.setVisibility(View.GONE);
			mTxtMessage.setVisibility(View.VISIBLE);
			mTxtMessage.setText(getContext().getResources().getString(R.string.alert_tor_no_resources_found));
		}
	}
}

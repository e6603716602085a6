/*
 * Shows the chapters that have resources as groups in an expandable list, with each chapter's
 * resources as its children. update loads chapters from the inherited _torHelper and keeps only
 * those with at least one resource in mTempChapterList, which both the adapter and onChildClick
 * read. If no chapter has resources, an EmptyMsg colored by the user's reader font setting becomes
 * the list's empty view. A child click looks up its TableOfResourceVo and, if the page is in the
 * loaded book, stores the link, turns on autoplay and jumps to that page. It then refreshes page
 * assets when needed and closes the TOC panel; otherwise it shows a toast.
 */
package com.rentalio.bookreader.views.toc.tor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfResourceVo;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.views.EmptyMsg;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class ResourcesEnterpriseView extends ResourcesBaseView implements
		ExpandableListView.OnChildClickListener {

	private ExpandableListView mExpandableListview;
	private LayoutInflater mInflater;
	private View mView;
	private Context mContext;
	private ArrayList<UserChapterVO> mChapterlist;
	/**
	 * Chapters with at least one resource; cleared and refilled in place on each update.
	 */
	private ArrayList<UserChapterVO> mTempChapterList;
	private ResourcesEnterpriseViewAdapter mResourceAdapter;
	private EmptyMsg mTxtmessage;

	/**
	 * construtor
	 * @param context
	 *            : Context
	 */
	public ResourcesEnterpriseView(Context context) {
		super(context);
		this.mContext = context;
		onCreateView();
	}

	/***
	 * constructor
	 * @param context
	 *            : Context
	 * @param attrs
	 *            : AttributeSet
	 */
	public ResourcesEnterpriseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		onCreateView();
	}

	/***
	 * inflates the layout and loads the resources; called from the constructor
	 * @return View
	 */
	public View onCreateView() {

		// Both lists must exist before update runs, because update clears mTempChapterList.
		mChapterlist = new ArrayList<UserChapterVO>();
		mTempChapterList = new ArrayList<UserChapterVO>();
		mInflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		mView = mInflater.inflate(R.layout.enterprise_resource_fragment, this);
		mView.setBackgroundColor(Color.WHITE);

		mExpandableListview = (ExpandableListView) mView
				.findViewById(R.id.expendableListView);
		// view shown when there are no resources
		mTxtmessage = (EmptyMsg) mView.findViewById(R.id.empty);
		
		mExpandableListview.setOnChildClickListener(this);
		// Data is loaded once here; update can be called again later to reload it.
		update();
		return mView;
	}

	/**
	 * show resource data..
	 */
	public void update() {

		mChapterlist = _torHelper.getTorColl(mContext);
		mTempChapterList.clear();
		for (UserChapterVO vo : mChapterlist) {
			// Example: chapters with 2, 0 and 1 resources give two groups, and the chapter with
			// none is dropped.
			if (vo.getResourcelist().size() > 0)
				mTempChapterList.add(vo);
		}

		if (!mTempChapterList.isEmpty()) {
			if (mResourceAdapter == null) {
				mResourceAdapter = new ResourcesEnterpriseViewAdapter(mContext);
				mResourceAdapter.setData(mTempChapterList);
				mExpandableListview.setAdapter(mResourceAdapter);
			} else {
				mResourceAdapter.setData(mTempChapterList);
				mResourceAdapter.notifyDataSetChanged();
			}
		} else {
			// Color.parseColor throws IllegalArgumentException unless the reader font setting is a
			// color string such as "#000000".
			mTxtmessage.setData(getContext().getResources().getString(
					R.string.alert_tor_no_resources_found),Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));

			// The list shows this view instead of its rows while its adapter has no items.
			mExpandableListview.setEmptyView(mTxtmessage);
		}
	}

	/***
	 * on child click
	 * @param parent
	 *            : ExpandableListView
	 * @param v
	 *            : View
	 * @param groupPosition
	 *            : int
	 * @param childPosition
	 *            : int
	 * @param id
	 *            : long
	 * @return boolean
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		int selectedPageID = ((TableOfResourceVo) mTempChapterList.get(groupPosition + 1)
				.getResourcelist().get(childPosition)).getPageID();
		// Only pages in the loaded book's page collection can be opened; any other page gets the
		// toast below.
		if (GlobalDataManager.getInstance().getLocalBookData()
				.getPageCollPageID().contains(selectedPageID)) {
			GlobalDataManager.getInstance().setTocSelectLinkId(
					((TableOfResourceVo) mTempChapterList.get(groupPosition + 1).getResourcelist()
							.get(childPosition)).getResourceID());
			GlobalDataManager.getInstance().setAutoPlay(true);

			// The page ID is saved before the jump so the refresh check compares the old page with
			// the target.
			int referencepageId = GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID();
			GlobalDataManager
					.getInstance()
					.getLocalBookData()
					.setCurrentPageByPageID(
							((TableOfResourceVo) mTempChapterList.get(groupPosition + 1)
									.getResourcelist().get(childPosition))
									.getPageID(), true, 20);		
			// Example: current page 10 and selected 11 give true, so assets are refreshed;
			// selected 14 gives false.
			boolean isPagePageRefreshNeeded = getPageRefreshNeeded(referencepageId,selectedPageID);
			if(isPagePageRefreshNeeded) {
				GlobalDataManager.getInstance().refreshAssestOnPage();
			}
			ArrayList<String> tags = new ArrayList<String>();
			tags.add(ToolsAdapter.TOOL.TOC.toString());
			// The tag names the TOC tool, so Utils.removeFragements closes that panel once
			// navigation is done.
			Utils.removeFragements(mContext, false, tags);
		} else {
			DialogUtils
					.displayToast(mContext, mContext.getResources().getString(
							R.string.resource_not_available),
							Toast.LENGTH_LONG, Gravity.CENTER);
		}
		
		// Returning false tells the ExpandableListView the click was not consumed.
		return false;
	}

	// true when the selected page is the current page or one next to it
	private boolean getPageRefreshNeeded(int currentPageID, int selectedPageID) {
		boolean blReturn = false;
		
		int previousPageID = (currentPageID - 1);
		int nextPageID =  (currentPageID + 1);
		if(selectedPageID == currentPageID || selectedPageID == previousPageID || selectedPageID == nextPageID)
			blReturn = true;
			
		return blReturn;
	}

}

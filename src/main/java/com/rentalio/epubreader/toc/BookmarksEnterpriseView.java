/*
 * Shows bookmarks as a single list inside the table of contents and navigates to the chosen entry.
 * initView first calls the inherited updateData to fill chapterlist, then builds or refreshes the
 * adapter, or shows an empty message when there is nothing to list. A click passes the selected
 * entry to GlobalDataHolder for navigation and then closes the screen. If the WebView user agent
 * contains "Mobile", the hosting activity is finished; otherwise fragments tagged "toc" are
 * removed.
 */
package com.rentalio.epubreader.toc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.kitaboo.views.EmptyMsg;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * Displays the bookmarks tab in the toc page as a list.
 */
public class BookmarksEnterpriseView extends BookmarksBaseView implements
		ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener {

	/**
	 * WebView user agent string, read in initView; its "Mobile" check decides how a click closes
	 * the contents screen.
	 */
	private String ua;
	private Context mContext;
	
	public BookmarksEnterpriseView(Context context) {
		super(context, R.layout.bookmarks_fragment);
		mContext = context;
		
	}

	/**
	 * mNoDataText to display no data message
	 */
	public EmptyMsg mNoDataText;
	/**
	 * mExpandableListAdapter is the BookmarksMobileAdapterNew of the list
	 */
	public BookmarksMobileAdapterNew mExpandableListAdapter;
	/**
	 * mExpandableListView is the ListView showing the bookmarks
	 */
	public ListView mExpandableListView;

	@Override
	public void initView(View view) {
		super.updateData();
		
		mNoDataText = (EmptyMsg) view.findViewById(R.id.empty);
		// A WebView is created here only to read its user agent string; the view itself is not
		// kept.
		ua = new WebView(getContext()).getSettings().getUserAgentString();
		mExpandableListView = (ListView) view.findViewById(R.id.listview);
		mExpandableListView.setOnItemClickListener(this);
		if (chapterlist != null && !chapterlist.isEmpty()) {
			// The first call attaches a new adapter; later calls reuse mExpandableListAdapter and
			// notify it, which relies on an earlier call having set that field.
			if (mExpandableListView.getAdapter() == null) {
				mExpandableListAdapter = new BookmarksMobileAdapterNew(getContext());
				mExpandableListAdapter.setData(chapterlist);
				mExpandableListView.setAdapter(mExpandableListAdapter);
			} else {
				mExpandableListAdapter.setData(chapterlist);
				mExpandableListAdapter.notifyDataSetChanged();
			}
		} else {
			// The empty message is tinted with the reader font colour and set as the list's empty
			// view, so the list shows it while it has no items.
			mNoDataText.setData(getContext().getResources().getString(
					R.string.alert_toc_no_bookmarks_found), Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
			mExpandableListView.setEmptyView(mNoDataText);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Navigation failures are only printed, and the screen is closed either way.
		try {
			GlobalDataHolder.getInstance().navigate(
					chapterlist.get( groupPosition));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ua.contains("Mobile")) {
			((Activity) getContext()).finish();
		} else {
			ArrayList<String> tags = new ArrayList<String>();
			tags.add("toc");
			Util.removeFragements(mContext, false, tags);
		}

		// Returning false reports the click as not handled.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		try {
			// Adapter position i indexes chapterlist directly.
			GlobalDataHolder.getInstance().navigate(chapterlist.get(i));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ua.contains("Mobile")) {
			((Activity) getContext()).finish();
		} else {
			ArrayList<String> tags = new ArrayList<String>();
			tags.add("toc");
			Util.removeFragements(mContext, false, tags);
		}
	}

}

/*
 * A FrameLayout that inflates a flat bookmark list into itself and moves the reader to a
 * bookmark's page when it is tapped. update supplies the bookmarks, sorts them and creates or
 * refreshes the adapter. onItemClick indexes that same list by row position.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;
import java.util.Collections;

public class BookmarksListView extends FrameLayout implements
		AdapterView.OnItemClickListener {
	private ListView mListview;
	private BookmarksAdapter mBookmarkAdapter;

	private Context mContext;
	private View mView;
	private LayoutInflater mInflater;

	/**
	 * Starts empty so that it is never null before update is called.
	 */
	private ArrayList<BookMarkVO> mList = new ArrayList<BookMarkVO>();

	public BookmarksListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public BookmarksListView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as the root, so the layout becomes this FrameLayout's child.
		mView = mInflater.inflate(R.layout.bookmarks_bookmarks_fragment, this);
		mView.setBackgroundColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderPanelSelection()));

		mListview = (ListView) mView.findViewById(R.id.lstresources);
		// A transparent background, zero-height dividers and a zero cache colour hint let the
		// panel colour set above show through the list.
		mListview.setBackgroundColor(0x00000000);
		mListview.setDividerHeight(0);
		mListview.setCacheColorHint(0);

		mListview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3) {
		// The row position indexes mList, which is the sorted list the adapter was given. Unlike
		// the other views, the page id is not checked against the page collection before the page
		// is set.
		int pageID = GlobalDataManager.getInstance()
				.getLocalBookData()
				.getCurrPageIDByDisplayNum(mList.get(postion).getFolioID());
		GlobalDataManager
				.getInstance()
				.getLocalBookData()
				.setCurrentPageByPageID(pageID, true,
						2);
	}

	public void update(ArrayList<BookMarkVO> list) {
		mList = list;
		// Collections.sort sorts the passed list in place, so the caller's list is reordered too.
		Collections.sort(mList);
		// The adapter is created on the first update and refreshed with notifyDataSetChanged on
		// later ones.
		if (mBookmarkAdapter != null) {
			mBookmarkAdapter.setData(mList);
			mBookmarkAdapter.notifyDataSetChanged();
		} else {
			mBookmarkAdapter = new BookmarksAdapter(mContext);
			mBookmarkAdapter.setData(mList);
			mListview.setAdapter(mBookmarkAdapter);
		}
	}
}

/*
 * Shows a single list of bookmarks for phone-sized layouts. It uses only the first entry of the
 * chapter list loaded by the base class. updateData sorts that entry's bookmarks and binds them,
 * or shows a no-bookmarks message. A tap indexes the same sorted list by row position, moves to
 * the page if it exists, and finishes the hosting activity either way.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.Collections;

public class BookmarksMobileView extends BookmarksBaseView implements
		AdapterView.OnItemClickListener {
	private Context mContext;

	/**
	 * The container for the list, hidden while the no-bookmarks message is shown.
	 */
	private LinearLayout _bookmarkholder;
	private ListView _mListview;
	private TextView _txtmessage;

	private BookmarksMobileAdapter _rsAdapter;

	public BookmarksMobileView(Context context) {
		super(context, R.layout.bookmarks_mobile_fragment);
		mContext = context;
	}

	@Override
	public void initView(View view) {
		view.setBackgroundColor(Color.WHITE);

		// The list is found through the passed view, while the holder and message are found
		// through this view.
		_mListview = (ListView) view.findViewById(R.id.lstresources);
		_bookmarkholder = (LinearLayout) findViewById(R.id.bookmarklistholder);
		_txtmessage = (TextView) findViewById(R.id.txtmessage);

		_mListview.setDividerHeight(1);
		_mListview.setCacheColorHint(0);

		_mListview.setOnItemClickListener(this);

		_txtmessage.setBackgroundColor(Color.WHITE);
		_txtmessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		_txtmessage.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3) {
		// Reads chapterlist index 0, the same list bound in updateData, so positions match the
		// rows shown.
		int pageID = GlobalDataManager.getInstance()
				.getLocalBookData()
				.getCurrPageIDByDisplayNum(
						((BookMarkVO) chapterlist.get(0).getBookMarkList()
								.get(postion)).getFolioID());

		// The page is set only when the page id is in the book's page collection. Otherwise a
		// toast is shown.
		if (GlobalDataManager.getInstance()
				.getLocalBookData().getPageCollPageID()
				.contains(pageID)) {
			GlobalDataManager
					.getInstance()
					.getLocalBookData()
					.setCurrentPageByPageID(
							pageID,
							true,
							3);
		} else {
			DialogUtils.displayToast(
					mContext,
					mContext.getResources().getString(
							R.string.resource_not_available),
					Toast.LENGTH_LONG, Gravity.CENTER);
		}

		((Activity) getContext()).finish();
	}

	/**
	 * Refills chapterlist through the base class, then binds index 0's bookmarks or shows the
	 * empty message.
	 */
	@Override
	public void updateData() {
		super.updateData();
		if (!chapterlist.isEmpty()) {
			// Sorted in place before binding, so onItemClick's position lookup sees the same order
			// as the list rows.
			Collections.sort(chapterlist.get(0).getBookMarkList());
			_txtmessage.setVisibility(View.GONE);
			_bookmarkholder.setVisibility(View.VISIBLE);
			// The adapter is created on the first call and refreshed with notifyDataSetChanged on
			// later ones.
			if (_rsAdapter != null) {
				_rsAdapter.setData(chapterlist.get(0).getBookMarkList());
				_rsAdapter.notifyDataSetChanged();
			} else {
				_rsAdapter = new BookmarksMobileAdapter(getContext());
				_rsAdapter.setData(chapterlist.get(0).getBookMarkList());
				_mListview.setAdapter(_rsAdapter);
			}
		} else {
			_txtmessage.setVisibility(View.VISIBLE);
			_bookmarkholder.setVisibility(View.GONE);
			_txtmessage.setText(getContext().getResources().getString(
					R.string.alert_toc_no_bookmarks_found));
		}
	}
}

/*
 * Tablet layout of the bookmarks tab, with a chapter pane and a pane listing the selected
 * chapter's bookmarks. updateData refreshes the inherited chapterlist, gives it to the chapter
 * pane and shows the first entry's bookmarks by default. When a chapter is picked, the chapter
 * pane calls OnItemClick, which updates the bookmark pane with that chapter's data. initView must
 * run before updateData, because updateViews uses the panes and message it finds.
 */
package com.rentalio.epubreader.toc;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

public class BookmarksTabletView extends BookmarksBaseView implements OnChapterItemClick,
		TextWatcher, TextView.OnEditorActionListener, IDestroyable {
	private LinearLayout _mainHolder;
	private BookmarksChapterListView _chapterFragment;
	private BookmarksListView _bookmarksFragment;
	private TextView _txtmessage;
	public BookmarksTabletView(Context context) {
		super(context, R.layout.bookmarks_main);
	}

	@Override
	public void initView(View v) {
		
		_chapterFragment = (BookmarksChapterListView) v.findViewById(R.id.bookmarksChapterFragment);
		// Registers this view so that chapter taps reach OnItemClick.
		_chapterFragment.setListner(this);
		_bookmarksFragment = (BookmarksListView) v.findViewById(R.id.bookmarksFragment);
		
		_mainHolder = (LinearLayout) v.findViewById(R.id.resourcemainholder);
		_mainHolder.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuSelection()));
		
		_txtmessage = (TextView) v.findViewById(R.id.txtmessage);
		_txtmessage.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuSelection()));
		_txtmessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		_txtmessage.setVisibility(View.GONE);
	}

	@Override
	public void updateData() {
		super.updateData();
		updateViews();
	}

	private void updateViews() {
		// The chapter pane always gets the whole list, even when it is empty, before the
		// visibility switch below.
		_chapterFragment.setData(chapterlist);
		if (!chapterlist.isEmpty()) {
			_mainHolder.setVisibility(View.VISIBLE);
			_txtmessage.setVisibility(View.GONE);
			_bookmarksFragment.update(chapterlist.get(0));
		} else {
			// With no entries, both panes are hidden together and the generic no-data text is
			// shown instead.
			_mainHolder.setVisibility(View.GONE);
			_txtmessage.setVisibility(View.VISIBLE);
			_txtmessage.setText(getContext().getResources().getString(R.string.alert_no_data));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString().trim().isEmpty()) {
		}
	}

	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action to its default handling.
		return false;
	}

	/**
	 * true hides the panes and shows the no-bookmarks message; false does the reverse and leaves
	 * the message text unchanged.
	 */
	public void setViewsOnNoResultFound(boolean b) {
		if (b) {
			_txtmessage.setVisibility(View.VISIBLE);
			_mainHolder.setVisibility(View.GONE);
			_txtmessage
					.setText(getContext()
							.getResources()
							.getString(
									R.string.alert_toc_no_bookmarks_found));
		} else {
			_txtmessage.setVisibility(View.GONE);
			_mainHolder.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void OnItemClick(BookMarkVO list) {
		// Replaces the bookmark pane's data with the chapter that the chapter pane reported.
		_bookmarksFragment.update(list);
		
	}

}

/*
 * Provides a two-pane bookmarks screen with a chapter list beside a bookmark list. It loads every
 * bookmark chapter for the current user and book from the database and gives the chapter list to
 * one pane. The first chapter's bookmarks are shown in the other pane. This view registers itself
 * as the chapter pane's click listener, and OnItemClick sends the chosen chapter's bookmarks to
 * the bookmark pane. A message view takes the place of both panes when there is nothing to show.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import java.util.ArrayList;

public class BookmarksMainView extends FrameLayout implements
		OnChapterItemClick, TextWatcher, TextView.OnEditorActionListener,
		IDestroyable {

	/**
	 * The chapter pane, which reports chapter taps back through OnChapterItemClick.
	 */
	private BookmarksChapterListView mChapterFragment;
	private BookmarksListView mBookmarksFragment;
	private ArrayList<UserChapterVO> mChapterlist;
	private LinearLayout mMainHolder;
	private TextView mTxtmessage;

	public BookmarksMainView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.bookmarks_main, this, true);
		// initView must run after inflation, because it looks up the panes inside the inflated
		// layout.
		initView(view);
	}

	private void initView(View parentView) {
		mChapterFragment = (BookmarksChapterListView) parentView
				.findViewById(R.id.bookmarksChapterFragment);
		// Registers this view so that chapter taps reach OnItemClick.
		mChapterFragment.setListner(this);

		mBookmarksFragment = (BookmarksListView) parentView
				.findViewById(R.id.bookmarksFragment);

		mMainHolder = (LinearLayout) parentView
				.findViewById(R.id.resourcemainholder);
		mMainHolder.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuSelection()));

		mTxtmessage = (TextView) parentView.findViewById(R.id.txtmessage);
		mTxtmessage.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuSelection()));
		mTxtmessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		mTxtmessage.setVisibility(View.GONE);

		// Runs last because updateViews uses the panes, holder and message view found above.
		updateData();
	}

	public void updateData() {
		// The query is keyed by the logged-in user's id and the open book's id.
		mChapterlist = DBController
				.getInstance(getContext())
				.getManager()
				.getAllBookMark(
						UserController.getInstance(getContext()).getUserVO()
								.getUserID(),
						GlobalDataManager.getInstance()
								.getLocalBookData().getBookID());
		updateViews();
	}

	private void updateViews() {
		mChapterFragment.setData(mChapterlist);
		// When data exists, index 0's bookmarks are shown as the default selection. When it is
		// empty, the panes are hidden and the generic no-data text is shown.
		if (!mChapterlist.isEmpty()) {
			mMainHolder.setVisibility(View.VISIBLE);
			mTxtmessage.setVisibility(View.GONE);
			mBookmarksFragment.update(mChapterlist.get(0).getBookMarkList());
		} else {
			mMainHolder.setVisibility(View.GONE);
			mTxtmessage.setVisibility(View.VISIBLE);
			mTxtmessage.setText(getContext().getResources().getString(
					R.string.alert_no_data));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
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
		// Returns false, so the editor action is left for default handling.
		return false;
	}

	/**
	 * Passing true hides the panes and shows the no-bookmarks message. Passing false reverses this
	 * without changing the message text.
	 */
	public void setViewsOnNoResultFound(boolean set) {
		if (set) {
			mTxtmessage.setVisibility(View.VISIBLE);
			mMainHolder.setVisibility(View.GONE);
			mTxtmessage.setText(getContext().getResources().getString(
					R.string.alert_toc_no_bookmarks_found));
		} else {
			mTxtmessage.setVisibility(View.GONE);
			mMainHolder.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void OnItemClick(ArrayList<BookMarkVO> list) {
		// Replaces the bookmark pane's contents with the tapped chapter's list, which update sorts
		// in place.
		mBookmarksFragment.update(list);
	}

}

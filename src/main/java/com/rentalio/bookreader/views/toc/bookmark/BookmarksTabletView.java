/*
 * Builds the two-pane bookmark panel: a chapter list beside the bookmarks of the chosen chapter,
 * with a message view shown in their place when there is nothing to list. initView finds the panes
 * and colors them from the user settings. updateData first runs the base refresh, then feeds the
 * inherited chapterlist to the chapter pane and fills the bookmark pane with the first chapter's
 * bookmarks. A chapter click arrives through OnItemClick and replaces the bookmark pane's list.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import java.util.ArrayList;

public class BookmarksTabletView extends BookmarksBaseView implements
		OnChapterItemClick, TextWatcher, TextView.OnEditorActionListener, IDestroyable {

	private BookmarksChapterListView _chapterFragment;
	private BookmarksListView _bookmarksFragment;
	private LinearLayout _mainHolder;
	private TextView _txtmessage;

	public BookmarksTabletView(Context context) {
		super(context, R.layout.bookmarks_main);
	}

	@Override
	public void initView(View view) {
		// Registers this view as the chapter pane's listener, so a chapter click reaches
		// OnItemClick below with that chapter's bookmarks.
		_chapterFragment = (BookmarksChapterListView) view
				.findViewById(R.id.bookmarksChapterFragment);
		_chapterFragment.setListner(this);
		_bookmarksFragment = (BookmarksListView) view
				.findViewById(R.id.bookmarksFragment);

		_mainHolder = (LinearLayout) view.findViewById(R.id.resourcemainholder);
		// The holder and the message share the reader menu selection color; Color.parseColor
		// throws IllegalArgumentException if the stored string is not a parseable color.
		_mainHolder.setBackgroundColor(Color.parseColor(UserController
				.getInstance(getContext()).getUserSettings()
				.getReaderMenuSelection()));

		_txtmessage = (TextView) view.findViewById(R.id.txtmessage);
		_txtmessage.setBackgroundColor(Color.parseColor(UserController
				.getInstance(getContext()).getUserSettings()
				.getReaderMenuSelection()));
		_txtmessage.setTextColor(Color.parseColor(UserController.getInstance(
				getContext()).getUserSettings().getReaderFont()));
		// Hidden at first; only updateViews and setViewsOnNoResultFound bring it back when there
		// is nothing to list.
		_txtmessage.setVisibility(View.GONE);

	}

	@Override
	public void updateData() {
		super.updateData();
		updateViews();
	}

	/**
	 * Afterwards exactly one of the holder and the message is visible. With chapters, the right
	 * pane opens on the first chapter's bookmarks; with an empty list, the holder hides and the
	 * no-data text shows.
	 */
	private void updateViews() {
		_chapterFragment.setData(this.chapterlist);
		if (chapterlist.isEmpty() == false) {
			_mainHolder.setVisibility(View.VISIBLE);
			_txtmessage.setVisibility(View.GONE);
			this._bookmarksFragment.update(chapterlist.get(0).getBookMarkList());

		} else {

			_mainHolder.setVisibility(View.GONE);
			_txtmessage.setVisibility(View.VISIBLE);
			_txtmessage.setText(getContext().getResources().getString(
					R.string.alert_no_data));
		}
	}

	@Override
	public void destroy() {

	}

	@Override
	public void OnItemClick(ArrayList<BookMarkVO> list) {

		this._bookmarksFragment.update(list);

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
		return false;
	}

	public void setViewsOnNoResultFound(boolean noResFound) {
		// Uses the no-bookmarks-found text rather than the no-data text of updateViews; when false
		// it only toggles visibility and leaves the old message text in place.
		if (noResFound) {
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

}

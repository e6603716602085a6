package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bookmark rows for the phone list: white rows whose arrow shows that a tap opens the page.
 */
public class BookmarksMobileAdapter extends BookmarksAdapter {

	public BookmarksMobileAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		row.setBackgroundColor(Color.WHITE);
		((ViewHolder) row.getTag()).arrow.setVisibility(View.VISIBLE);
		return row;
	}
}

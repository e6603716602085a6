package com.rentalio.epubreader.toc;

import android.content.Context;

import com.rentalio.epubreader.datamodel.BookMarkVO;

import java.util.ArrayList;

/**
 * Bookmark rows for one bookmark, in the same form as BookmarksMobileAdapterNew.
 */
public class BookmarksMobileAdapter extends BookmarksMobileAdapterNew {

	public BookmarksMobileAdapter(Context context) {
		super(context);
	}

	public void setData(BookMarkVO bookmark) {
		ArrayList<BookMarkVO> data = new ArrayList<BookMarkVO>();
		if (bookmark != null) {
			data.add(bookmark);
		}
		setData(data);
	}
}

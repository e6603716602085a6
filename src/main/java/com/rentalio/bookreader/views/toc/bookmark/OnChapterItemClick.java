/*
 * Callback carrying the bookmarks of a chapter the user picked.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import com.rentalio.database.datamodel.BookMarkVO;

import java.util.ArrayList;

public interface OnChapterItemClick {

	public void OnItemClick(ArrayList<BookMarkVO> list);

}

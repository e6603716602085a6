/*
 * Callback a chapter list uses to pass the chosen entry's bookmark data to its listener.
 */
package com.rentalio.epubreader.toc;

import com.rentalio.epubreader.datamodel.BookMarkVO;

public interface OnChapterItemClick
{
	public void OnItemClick(BookMarkVO chapterParentVO);
}

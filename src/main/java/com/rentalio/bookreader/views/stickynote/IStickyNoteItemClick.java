/*
 * Callback contract with one method that receives a HighlightVO.
 */
package com.rentalio.bookreader.views.stickynote;

import com.rentalio.database.datamodel.HighlightVO;

public interface IStickyNoteItemClick {
	public void onLinkClick(HighlightVO data);
}

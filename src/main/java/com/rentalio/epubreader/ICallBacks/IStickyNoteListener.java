package com.rentalio.epubreader.ICallBacks;

import android.widget.RelativeLayout;

/**
 * Actions from the sticky note dialog. The dialog stores only the comments posted in it; the rest the
 * listener does.
 */
public interface IStickyNoteListener {

	public void onStickyNoteDialogDeleteClick();

	public void onStickyNoteDialogCancelClick();

	public void onStickyNoteDialogShareClick(String noteText, RelativeLayout shareLayoutContainer);

	public void onStickyNoteDialogSaveClick(String noteText, boolean isImportant);

}

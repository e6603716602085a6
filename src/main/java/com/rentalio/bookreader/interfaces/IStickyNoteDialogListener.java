/*
 * Callbacks from the sticky note dialog. Save reports the note text with its importance flag,
 * share passes the text with its layout, and cancel says whether the note was saved.
 */
package com.rentalio.bookreader.interfaces;

import android.widget.RelativeLayout;

public interface IStickyNoteDialogListener
{

	void onStickyNoteDialogImportantHolderClick(boolean isNoteImportant);

	void onStickyNoteDialogShareClick(String pNoteText, RelativeLayout pRelNpte);

	void onStickyNoteDialogSaveClick(String pNoteText, boolean isNoteImportant);

	void onStickyNoteDialogPostClick(String pNoteText);
	
	void onStickyNoteDialogCancelClick(boolean isNoteSaved);
	
	void onStickyNoteDialogDeleteClick();

}

/*
 * Callbacks for the cancel and share buttons of note share settings.
 */
package com.rentalio.bookreader.interfaces;

public interface IStickyNoteShareSettingListener
{
	void onStickyNoteShareSettingCancelClick();
	
	void onStickyNoteShareSettingShareClick();
}

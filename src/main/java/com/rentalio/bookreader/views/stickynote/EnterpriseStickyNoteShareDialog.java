package com.rentalio.bookreader.views.stickynote;

import android.content.Context;

import com.rentalio.bookreader.interfaces.IStickyNoteShareSettingListener;
import com.rentalio.database.datamodel.HighlightVO;

/**
 * Screen that shares a sticky note with members of a class in the enterprise tablet reader; it works as the
 * tablet one.
 */
public class EnterpriseStickyNoteShareDialog extends StickyNoteShareDialog {

	public EnterpriseStickyNoteShareDialog(Context context, IStickyNoteShareSettingListener listener, HighlightVO noteVO) {
		super(context, listener, noteVO);
	}
}

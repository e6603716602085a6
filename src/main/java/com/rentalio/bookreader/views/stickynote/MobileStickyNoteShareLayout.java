package com.rentalio.bookreader.views.stickynote;

import android.content.Context;

import com.rentalio.bookreader.interfaces.IStickyNoteShareSettingListener;
import com.rentalio.database.datamodel.HighlightVO;

/**
 * Screen that shares a sticky note with members of a class in the phone reader; it works as the
 * tablet one.
 */
public class MobileStickyNoteShareLayout extends StickyNoteShareDialog {

	public MobileStickyNoteShareLayout(Context context, IStickyNoteShareSettingListener listener, HighlightVO noteVO) {
		super(context, listener, noteVO);
	}
}

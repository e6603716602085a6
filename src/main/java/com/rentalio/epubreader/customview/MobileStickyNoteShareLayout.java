package com.rentalio.epubreader.customview;

import android.content.Context;

import com.rentalio.bookreader.interfaces.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.datamodel.HighlightVO;

/**
 * Shares a note with members of a class in the phone reader; it works as the tablet one.
 */
public class MobileStickyNoteShareLayout extends EnterpriseStickyNoteShareDialog {

	public MobileStickyNoteShareLayout(Context context, IStickyNoteShareSettingListener listener, HighlightVO noteVO) {
		super(context, listener, noteVO);
	}
}

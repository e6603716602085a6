package com.rentalio.bookreader.views.stickynote;

import android.content.Context;

import com.rentalio.bookreader.views.mydata.UGCEnterpriseItemCommentScreenAdapter;

/**
 * Comment list of the sticky-note dialogs; the same list as in My Data.
 */
public class NoteEnterpriseItemCommentScreenAdapter extends UGCEnterpriseItemCommentScreenAdapter {

	public NoteEnterpriseItemCommentScreenAdapter(Context context) {
		super(context);
	}
}

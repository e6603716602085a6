package com.rentalio.kitaboocloud.views;

import android.content.Context;

/**
 * The shelf's anchored popup (add category): the reader's popup under the shelf's name.
 */
public class QuickAction extends com.rentalio.bookreader.views.thumbnails.QuickAction {

	public QuickAction(Context context) {
		super(context);
	}
}

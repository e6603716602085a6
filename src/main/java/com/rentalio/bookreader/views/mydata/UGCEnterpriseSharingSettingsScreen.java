package com.rentalio.bookreader.views.mydata;

import android.content.Context;

/**
 * Highlight sharing settings in the enterprise tablet reader; they work as the tablet ones.
 */
public class UGCEnterpriseSharingSettingsScreen extends UGCSharingSettingsScreen {

	public UGCEnterpriseSharingSettingsScreen(Context context, UGCBaseDataFragment ugcHolder) {
		super(context, ugcHolder);
	}
}

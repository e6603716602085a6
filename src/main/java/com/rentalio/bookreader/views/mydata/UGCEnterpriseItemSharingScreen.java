package com.rentalio.bookreader.views.mydata;

import android.content.Context;
import android.view.View;

/**
 * Share screen of a My Data item in the enterprise tablet reader; it works as the tablet one.
 */
public class UGCEnterpriseItemSharingScreen extends UGCItemSharingScreen {

	public UGCEnterpriseItemSharingScreen(Context context, UGCBaseDataFragment ugcHolder, View parent) {
		super(context, ugcHolder, parent);
	}
}

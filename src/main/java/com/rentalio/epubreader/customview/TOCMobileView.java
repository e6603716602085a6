package com.rentalio.epubreader.customview;

import android.app.Activity;
import android.content.Context;

/**
 * The phone table of contents: the same list as the tablet one, shown in its own activity
 * (GenericActivity), which closes after a tap.
 */
public class TOCMobileView extends TOCEnterpriseView {

	public TOCMobileView(Context context) {
		super(context);
	}

	@Override
	protected void close() {
		((Activity) getContext()).finish();
	}
}

package com.rentalio.epubreader.customview;

import android.app.Activity;
import android.os.Bundle;

/**
 * Phone screen of the user's highlight sharing settings per class.
 */
public class UGCMobileShareSettingScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new UGCTabShareSettingScreen(this, null));
	}
}

/*
 * Shows the highlight sharing settings screen as the whole content of a title-less activity, and
 * slides the activity out to the right when it closes.
 */
package com.rentalio.bookreader.views.mydata;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.rentalio.bookreader.R;

/**
 * Highlight sharing settings on the phone, as a screen of its own.
 */
public class UGCMobileSharingSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// No holder is passed, so the screen finishes this activity itself on save, cancel or
		// back.
		UGCSharingSettingsScreen settingsScreen = new UGCSharingSettingsScreen(this, null);
		setContentView(settingsScreen);
		settingsScreen.setData();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}
}

package com.rentalio.kitaboocloud;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.rentalio.kitaboocloud.views.ProfileSetting;

/**
 * The settings screen opened from the shelf's sign-out popup: the user's profile (picture, name,
 * email) above the settings list, which holds the change-password dialog.
 */
public class SettingActivity extends PreferenceActivity {

	private ProfileSetting mProfileSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		mProfileSetting = (ProfileSetting) findViewById(R.id.profileSetting);
		addPreferencesFromResource(R.xml.setting_preferences);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ProfileSetting.PICK_PROFILE_PIC_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
			mProfileSetting.uploadProfilePic(data.getData());
		}
	}
}

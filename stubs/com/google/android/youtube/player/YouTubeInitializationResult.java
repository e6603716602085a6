// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube Android
// Player API (a jar that no Maven registry serves). Only the members the app calls.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public enum YouTubeInitializationResult {
	SUCCESS, SERVICE_MISSING;

	public Dialog getErrorDialog(Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
		// Without the real library there is no YouTube service to explain, so a bare dialog stands in.
		Dialog dialog = new Dialog(activity);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}

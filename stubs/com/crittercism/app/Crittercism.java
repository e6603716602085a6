/*
 * Stand-in for com.crittercism.app.Crittercism of the Crittercism crash-reporting SDK, which no
 * registry serves and whose service is gone. Only the members the app calls; they report nothing.
 */
package com.crittercism.app;

import android.content.Context;

public final class Crittercism {

	private Crittercism() {
	}

	public static void initialize(Context context, String appID, CrittercismConfig config) {
	}

	public static void setUsername(String username) {
	}
}

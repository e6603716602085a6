/*
 * Stand-in for com.crittercism.app.CrittercismConfig of the Crittercism crash-reporting SDK, which
 * no registry serves. Only the members the app calls.
 */
package com.crittercism.app;

public class CrittercismConfig {

	private String mCustomVersionName;

	public void setCustomVersionName(String customVersionName) {
		mCustomVersionName = customVersionName;
	}
}

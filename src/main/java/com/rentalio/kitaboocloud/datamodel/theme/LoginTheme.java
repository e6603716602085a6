/*
 * Holds one LoginScreenTheme, created with the object; getLoginScreen returns that same instance.
 */
package com.rentalio.kitaboocloud.datamodel.theme;

public class LoginTheme {

	private final LoginScreenTheme mLoginScreen = new LoginScreenTheme();

	public LoginScreenTheme getLoginScreen() {
		return mLoginScreen;
	}
}

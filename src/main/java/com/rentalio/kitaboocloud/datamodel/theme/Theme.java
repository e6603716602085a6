package com.rentalio.kitaboocloud.datamodel.theme;

/**
 * Theme of the 5.0 screens; only the login part is used.
 */
public class Theme {

	private final LoginTheme mLogin = new LoginTheme();

	public LoginTheme getLogin() {
		return mLogin;
	}
}

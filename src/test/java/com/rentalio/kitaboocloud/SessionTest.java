/*
 * Drives two token-expiry cases against a local server whose token lifetime is set to three
 * seconds. A signed-in user waits past that lifetime and taps a book. Either the shelf gets a
 * fresh token and carries on with the request, or, with the auto log-off setting enabled, it shows
 * the session alert, returns to the login screen and clears the stored login. Each test starts its
 * own server after changing its data, so the server must be running before
 * signInAndLetTheTokenExpire signs in.
 */
package com.rentalio.kitaboocloud;

import static com.rentalio.kitaboocloud.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;


import com.rentalio.TestSupport;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboocloud.bookshelf_5_0.login.NewLoginScreen;
import com.rentalio.kitaboocloud.controller.UserController;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An expired session (the stand-in's tokens here live 3 s): the shelf refreshes the token and
 * repeats the request, or, when the server's user settings turn on auto log-off, ends the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SessionTest {

	@Before
	public void setUp() throws Exception {
		// Only the singletons are reset here; each test starts the server itself because it first
		// changes the server data.
		TestSupport.resetSingletons();
	}

	/**
	 * Waits for the book's view first, so the 3500 ms idle starts after the shelf has loaded; 3500
	 * ms exceeds the 3 s lifetime both tests set, so the next request goes out with an expired
	 * token.
	 */
	private KitabooActivity signInAndLetTheTokenExpire() throws Exception {
		KitabooActivity shelf = AppDriver.signIn("learner1@example.com", "learner1");
		idleUntil("the user's book", () -> AppDriver.bookView(shelf, "The Little Lighthouse") != null);
		AppDriver.idleFor(3500);
		return shelf;
	}

	@Test
	public void expiredTokenIsRefreshedAndTheRequestRepeated() throws Exception {
		AppDriver.startServer(data -> data.put("tokenTTLSeconds", 3));
		KitabooActivity shelf = signInAndLetTheTokenExpire();
		// The token is captured before the tap, so the later comparison shows that a refresh
		// replaced it.
		String expired = UserController.getInstance(shelf).getUserVO().getToken();
		AppDriver.tapBook(shelf, "The Little Lighthouse");
		// The download's size alert appears only once the repeated request has gone through, which
		// makes it the sign that the refresh succeeded.
		idleUntil("the download's size alert after the refresh", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNotEquals(expired, UserController.getInstance(shelf).getUserVO().getToken());
	}

	@Test
	public void autoLogOffEndsTheSession() throws Exception {
		AppDriver.startServer(data -> {
			data.put("tokenTTLSeconds", 3);
			// Walks the reader settings' misc list and enables every entry named AUTO LOG OFF;
			// entries with other names are left unchanged.
			JSONArray misc = data.getJSONObject("settings").getJSONObject("instituteSetting").getJSONObject("readerSetting").getJSONArray("miscList");
			for (int i = 0; i < misc.length(); i++) {
				if (misc.getJSONObject(i).getString("name").equals("AUTO LOG OFF")) {
					misc.getJSONObject(i).put("enable", true);
				}
			}
		});
		KitabooActivity shelf = signInAndLetTheTokenExpire();
		AppDriver.tapBook(shelf, "The Little Lighthouse");
		idleUntil("the session alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(shelf.getString(R.string.alert_session_expired), org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirms the session alert; after that the next intent must target the login screen and
		// the stored check-login flag must be false.
		AppDriver.answerAlert(true);
		assertEquals(NewLoginScreen.class.getName(), AppDriver.nextIntent(shelf).getComponent().getClassName());
		assertFalse(DBController.getInstance(shelf).getManager().isCheckLogin());
	}
}

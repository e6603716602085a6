/*
 * Runs SplashScreenActivity under Robolectric at phone and tablet screen qualifiers, and checks
 * which screen it starts next and which bookshelf and player types it writes to the "myPrefs"
 * preferences. Each start builds a new splash, expects it to finish itself and returns the intent
 * it started. Preferences written by one start stay in place for the later starts in the same
 * test, so the tablet test's starts see the shelf chosen by earlier ones.
 */
package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.rentalio.TestSupport;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.bookshelf_5_0.login.NewLoginScreen;
import com.rentalio.kitaboocloud.datamodel.UserVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		// Resets the getInstance singletons before each test, so the user that one test inserts
		// through DBController does not carry into the next.
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() drives create, start and resume. The splash must have called finish by then, and the
	 * intent it started is taken off Robolectric's queue, so each call sees only its own start.
	 */
	private Intent start(Intent intent) {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private String pref(String key) {
		// Reads with an empty default, so a key the splash never wrote fails the equality checks
		// instead of passing silently.
		return Utils.getSharedPreferenceStringValue(app, "myPrefs", key, "");
	}

	/**
	 * At 360x640dp with no user stored, the splash treats the device as a phone and opens the
	 * login screen.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void newUserOnPhoneGetsLoginScreenAndPhoneTypes() {
		Intent next = start(new Intent());
		assertEquals(NewLoginScreen.class.getName(), next.getComponent().getClassName());
		assertEquals("MOBILE", pref(Constants.BOOKSHELF_TYPE));
		assertEquals("MOBILE", pref(Constants.PLAYER_TYPE));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp")
	public void signedInUserOnTabletSwitchesBetweenShelves() {
		UserVO user = new UserVO();
		user.setUserID(7);
		user.setUserName("ann");
		// A stored user makes the splash see a signed-in user, so it skips the login screen.
		DBController.getInstance(app).getManager().insertUser(user);

		assertEquals(KitabooActivity.class.getName(), start(new Intent()).getComponent().getClassName());
		assertEquals("TAB_ENTERPRISE", pref(Constants.BOOKSHELF_TYPE));
		assertEquals("TAB_ENTERPRISE", pref(Constants.PLAYER_TYPE));

		// The requestCode extra 1006 picks the book-collection shelf and overwrites the stored
		// shelf type with BOOK_COLLECTION.
		Intent next = start(new Intent().putExtra("requestCode", 1006));
		assertEquals(KitabooBookCollectionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("BOOK_COLLECTION", pref(Constants.BOOKSHELF_TYPE));
		// a plain restart keeps the chosen shelf
		assertEquals(KitabooBookCollectionActivity.class.getName(), start(new Intent()).getComponent().getClassName());

		// requestCode 1005 switches back to the enterprise shelf and stores TAB_ENTERPRISE again.
		assertEquals(KitabooActivity.class.getName(), start(new Intent().putExtra("requestCode", 1005)).getComponent().getClassName());
		assertEquals("TAB_ENTERPRISE", pref(Constants.BOOKSHELF_TYPE));
	}
}

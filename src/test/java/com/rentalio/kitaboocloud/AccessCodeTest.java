package com.rentalio.kitaboocloud;

import static com.rentalio.kitaboocloud.AppDriver.idleUntil;
import static com.rentalio.kitaboocloud.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Access codes: redeemed on the shelf, the code's books join the user's shelf; on the login
 * screen a valid code leads a new user through the registration form to a shelf with its books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AccessCodeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		// Each test gets a server in a new temporary folder, so a code redeemed in one test is not
		// seen by the next.
		AppDriver.startServer();
	}

	@Test
	public void codeOnTheShelfAddsItsBooks() throws Exception {
		KitabooActivity shelf = AppDriver.signIn("learner1@example.com", "learner1");
		// The owned book shows and the code's book does not, so the later check proves the code
		// added it.
		idleUntil("the user's book", () -> texts(shelf).contains("The Little Lighthouse"));
		assertFalse(texts(shelf).contains("Rivers and Rain"));

		shelf.findViewById(R.id.btnaccesscode).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.accesscodeedt)).setText("SAMPLE-1002");
		dialog.findViewById(R.id.btngo).performClick();
		// Both titles must show: the code's book joins the shelf rather than replacing what was
		// there.
		idleUntil("the code's book on the shelf", () -> texts(shelf).contains("Rivers and Rain") && texts(shelf).contains("The Little Lighthouse"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anUnknownCodeIsNotValidOnTheLoginScreenAndTheShelf() throws Exception {
		Activity login = AppDriver.start();
		// The same string resource is expected on both screens: as the error text under the login
		// screen's field and as the shelf's toast.
		String invalid = login.getString(R.string.alert_invalid_accesscode);
		((TabLayout) login.findViewById(R.id.tabs1)).getTabAt(1).select();
		// Tab 1 is the access-code tab; 100 ms of looper time lets the tab switch settle before
		// its field is typed into.
		AppDriver.idleFor(100);
		AppDriver.type(login, R.id.edtAccessCode, "NO-SUCH-CODE");
		login.findViewById(R.id.btnAccessCodeSubmit).performClick();
		idleUntil("the login screen's message", () -> invalid.equals(((TextView) login.findViewById(R.id.txtAccessCodeError)).getText().toString()));

		KitabooActivity shelf = AppDriver.signIn("learner1@example.com", "learner1");
		shelf.findViewById(R.id.btnaccesscode).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.accesscodeedt)).setText("NO-SUCH-CODE");
		dialog.findViewById(R.id.btngo).performClick();
		idleUntil("the dialog's message", () -> invalid.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void codeOnTheLoginScreenLeadsToRegistration() throws Exception {
		Activity login = AppDriver.start();
		((TabLayout) login.findViewById(R.id.tabs1)).getTabAt(1).select();
		AppDriver.idleFor(100);
		AppDriver.type(login, R.id.edtAccessCode, "SAMPLE-1002");
		login.findViewById(R.id.btnAccessCodeSubmit).performClick();
		// The login screen hands the code on to registration in the intent's access-code extra.
		Intent next = AppDriver.nextIntent(login);
		assertEquals("SAMPLE-1002", next.getStringExtra(RegistrationActivity.EXTRA_ACCESS_CODE));

		// open builds the registration screen as the top of the task, as the app asks the system
		// which activity is on top.
		Activity registration = AppDriver.open(next);
		AppDriver.type(registration, R.id.registrationFirstName, "Nora");
		AppDriver.type(registration, R.id.registrationLastName, "New");
		AppDriver.type(registration, R.id.registrationEmail, "nora@example.com");
		AppDriver.type(registration, R.id.registrationPassword, "nora-secret");
		AppDriver.type(registration, R.id.registrationConfirmPassword, "nora-secret");
		registration.findViewById(R.id.btnRegister).performClick();
		// next waits for the intent registration starts and builds that screen, here the shelf.
		KitabooActivity shelf = AppDriver.next(registration);
		idleUntil("the code's book on the new user's shelf", () -> texts(shelf).contains("Rivers and Rain"));

		// the login screen's listener callback leads to the same form with the code
		shelf.onLoginListnerCodeSuccess("SAMPLE-1002", false);
		assertEquals("SAMPLE-1002", AppDriver.nextIntent(shelf).getStringExtra(RegistrationActivity.EXTRA_ACCESS_CODE));
	}
}

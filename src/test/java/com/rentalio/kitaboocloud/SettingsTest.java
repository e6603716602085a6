/*
 * Exercises the shelf's user menu, which a click on the user button opens as a popup window. It
 * covers signing out, the settings screen (profile picture upload and password change, each
 * checked against the server), the help screen and the back-press exit prompt. Each test signs in
 * through AppDriver against a fresh server and reaches the menu items through menu(), which reads
 * the popup's content from Robolectric's latest popup window.
 */
package com.rentalio.kitaboocloud;

import static com.rentalio.kitaboocloud.AppDriver.idleUntil;
import static com.rentalio.kitaboocloud.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.DialogPreference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.rentalio.TestSupport;
import com.rentalio.bookreader.HelpActivity;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboocloud.bookshelf_5_0.login.NewLoginScreen;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.views.ProfileSetting;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shelf's user menu: settings with the profile picture and the password, help, sign-out, and
 * leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		AppDriver.startServer();
		// Starts with the toggle set to true; the picture upload's wait only ends while this flag
		// is true.
		ProfileSetting.toggleStatus = true;
	}

	/** The user menu under the shelf's user button. */
	private static View menu(Activity shelf) {
		shelf.findViewById(R.id.btnLogin).performClick();
		// Robolectric records the popup opened by the click as the application's latest popup
		// window, and its content view holds the menu buttons.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void signOutLeavesForTheLoginScreenAndTheStartAsksAgain() throws Exception {
		KitabooActivity shelf = AppDriver.signIn("learner1@example.com", "learner1");
		idleUntil("the user's book", () -> texts(shelf).contains("The Little Lighthouse"));
		menu(shelf).findViewById(R.id.btnsignout).performClick();
		// Confirms the sign-out alert.
		AppDriver.answerAlert(true);
		assertEquals(NewLoginScreen.class.getName(), AppDriver.nextIntent(shelf).getComponent().getClassName());
		// After sign-out the shelf no longer shows the book, and a fresh start opens the login
		// screen instead of the shelf, so the stored login was dropped.
		assertTrue(!texts(shelf).contains("The Little Lighthouse"));
		assertTrue(AppDriver.start() instanceof NewLoginScreen);
	}

	@Test
	public void settingsUploadAProfilePictureAndChangeThePassword() throws Exception {
		KitabooActivity shelf = AppDriver.signIn("learner1@example.com", "learner1");
		idleUntil("the user's book", () -> texts(shelf).contains("The Little Lighthouse"));
		menu(shelf).findViewById(R.id.btnprofilesetting).performClick();
		SettingActivity settings = AppDriver.next(shelf);
		assertTrue(texts(settings).toString(), texts(settings).stream().anyMatch(text -> text.contains("learner1@example.com")));

		// a picture from the gallery
		settings.findViewById(R.id.btnChangeProfilePic).performClick();
		// The gallery pick is the intent the settings screen started; its result is fed back by
		// hand with a file URI.
		Intent pick = shadowOf(settings).getNextStartedActivity();
		File picture = new File(settings.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A blank 40 by 40 PNG written to the cache directory serves as the picked picture.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// A null picture path keeps the wait going; it ends once the stored path contains
		// "profile" while the toggle flag is still true.
		idleUntil("the uploaded picture", () -> ProfileSetting.toggleStatus && UserController.getInstance(settings).getUserVO().getProfilePic() != null
				&& UserController.getInstance(settings).getUserVO().getProfilePic().contains("profile"));

		// the password
		DialogPreference password = (DialogPreference) settings.findPreference("change_password");
		// DialogPreference.onClick is protected, so it is called through ReflectionHelpers to
		// build and show the password dialog.
		ReflectionHelpers.callInstanceMethod(password, "onClick");
		AlertDialog dialog = (AlertDialog) password.getDialog();
		((EditText) dialog.findViewById(R.id.old_password)).setText("learner1");
		((EditText) dialog.findViewById(R.id.new_password)).setText("harbour-light");
		((EditText) dialog.findViewById(R.id.password_confirm)).setText("harbour-light");
		// The old password matches the current one and the confirmation matches the new one; the
		// positive button submits all three.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The success toast is the signal that the change has completed.
		idleUntil("the changed password", () -> settings.getString(R.string.toast_rest_password_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("harbour-light", UserController.getInstance(settings).getUserVO().getPassword());
		// A separate sign-in with the new password shows that the server accepted the change; an
		// error leaves the flag false, so the wait does not end.
		final boolean[] signedIn = new boolean[1];
		KitabooServiceAPI.getObject().getServiceAdapter().login("learner1@example.com", "harbour-light", new IServiceResponseListener() {
			@Override
			public void requestCompleted(IServiceResponse response) {
				signedIn[0] = true;
			}

			@Override
			public void requestErrorOccured(ServiceException exception) {
			}
		});
		idleUntil("a sign-in with the new password", () -> signedIn[0]);
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp")
	public void helpOpensFromTheMenuAndBackOffersToLeave() throws Exception {
		// On this wide layout, two next() hops from the signed-in shelf reach the book collection
		// activity.
		KitabooBookCollectionActivity shelf = AppDriver.next(AppDriver.next(AppDriver.signIn("learner1@example.com", "learner1")));
		menu(shelf).findViewById(R.id.btnhelp).performClick();
		Intent help = AppDriver.nextIntent(shelf);
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The help intent must carry the extra "from" set to true.
		assertTrue(help.getBooleanExtra("from", false));
		HelpActivity guide = AppDriver.open(help);
		// the help pages are decoded as the screen asks, in RGB_565
		ImageView firstPage = (ImageView) ((ViewPager) guide.findViewById(R.id.helpPager)).getChildAt(0);
		assertEquals(Bitmap.Config.RGB_565, ((BitmapDrawable) firstPage.getDrawable()).getBitmap().getConfig());

		// A back press on the shelf shows a leave prompt; confirming it must finish the activity.
		shelf.onBackPressed();
		AppDriver.answerAlert(true);
		assertTrue(shelf.isFinishing());
	}
}

/*
 * Covers signing in from the start of the app. It checks that a successful sign-in reaches the
 * shelf with the default category, and that a wrong password shows the app's error. It also runs
 * the web sign-in flow, where a redirect URL carrying a server-issued token opens the shelf, and
 * the choice of interface language on the login screen. Each test starts from reset singletons and
 * a fresh server; AppDriver performs the app start, the typing and the hops between activities.
 */
package com.rentalio.kitaboocloud;

import static com.rentalio.kitaboocloud.AppDriver.idleUntil;
import static com.rentalio.kitaboocloud.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentalio.TestSupport;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.notifier.GlobalDataManager;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signing in from the start: with user name and password on the login screen, and through the
 * web sign-in page, whose redirect carries the token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		AppDriver.startServer();
	}

	@Test
	public void signInShowsTheUsersBooksByCategory() throws Exception {
		KitabooActivity shelf = AppDriver.signIn("learner1@example.com", "learner1");
		idleUntil("the user's book and default category", () -> texts(shelf).contains("The Little Lighthouse") && texts(shelf).contains(Constants.DEFAULT_BOOK_CATEGORY));
		// The shelf's own login flag must report the signed-in state.
		assertTrue(shelf.mIsLogin);
	}

	@Test
	public void wrongPasswordShowsTheAppsMessage() throws Exception {
		Activity login = AppDriver.start();
		AppDriver.type(login, R.id.edtUserName, "learner1@example.com");
		AppDriver.type(login, R.id.edtPassword, "wrong");
		login.findViewById(R.id.btnSignIn).performClick();
		TextView error = (TextView) login.findViewById(R.id.txtLoginError);
		// Waits for the error label to become visible; its text must be the app's invalid-login
		// message, and no activity may have been started.
		idleUntil("the error", () -> error.getVisibility() == View.VISIBLE);
		assertEquals(login.getString(R.string.msg_invalid_login), error.getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void webSignInTakesTheTokenOfTheRedirect() throws Exception {
		// the sign-in page's part: the server issues the token that the page's redirect carries
		final String[] token = new String[1];
		// A direct service login issues a real token for learner2, and the redirect URL below
		// carries that token.
		KitabooServiceAPI.getObject().getServiceAdapter().login("learner2@example.com", "learner2", new IServiceResponseListener() {
			@Override
			public void requestCompleted(IServiceResponse response) {
				token[0] = ((LoginResponse) response).getUserVoFromResponse().getToken();
			}

			@Override
			public void requestErrorOccured(ServiceException exception) {
			}
		});
		idleUntil("a token", () -> token[0] != null);

		// the start stores the shelf type; the login screen opens the page only with webview_login
		AppDriver.start();
		// The web login activity is opened directly with a path extra, so the login screen's check
		// is not involved.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewlogin.class).putExtra("path", "https://lms.school-portal.example/local/sso/sso.php");
		WebViewlogin web = AppDriver.open(intent);
		WebView page = (WebView) web.findViewById(R.id.loginwebviewID);
		// The web view client is handed the redirect URL as if the page had navigated to it;
		// status, token, user id and shelf version are its query parameters.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"https://lms.school-portal.example/local/sso/done?status=success&token=" + token[0] + "&userid=2&bookshelfversion=5");
		// Handling the redirect starts the shelf, and the global flag must record that the web
		// view closed after the token arrived.
		KitabooActivity shelf = AppDriver.next(web);
		assertTrue(GlobalDataManager.getInstance().isWebViewClosedAfterTokenReceived());
		idleUntil("learner2's book", () -> texts(shelf).contains("The Little Lighthouse"));
	}

	@Test
	public void loginLanguageIsChosenOnTheLoginScreen() throws Exception {
		Activity login = AppDriver.start();
		// Opens the language dialog.
		login.findViewById(R.id.languageRelativeLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		RecyclerView languages = (RecyclerView) dialog.findViewById(R.id.languageRecyclerView);
		// The dialog's RecyclerView is measured and laid out by hand so that its view holders
		// exist; the item at position 1 is the one clicked.
		languages.measure(0, 0);
		languages.layout(0, 0, 400, 600);
		languages.findViewHolderForAdapterPosition(1).itemView.performClick();
		dialog.findViewById(R.id.okTextView).performClick();
		AppDriver.idleFor(50);
		// OK stores the chosen locale in the myPrefs preferences; the item at position 1 must give
		// "es".
		assertEquals("es", Utils.getSharedPreferenceStringValue(login, "myPrefs", "locale", ""));
		assertTrue(texts(login).contains("Spanish (Español)"));
		// The login screen already shows its labels in Spanish.
		assertTrue(texts(login).contains("Iniciar sesión"));
		// the next start keeps the language
		assertTrue(texts(AppDriver.start()).contains("Spanish (Español)"));
	}
}

/*
 * Exercises the adapter's account and book calls against the test server of ServerTestCase. Each
 * test logs in and passes the returned token into later calls. ok hands back a call's response.
 * refused hands back the ServiceException of a call expected to fail with the given key and code.
 * Its request type tells a listener which call failed, and the session test feeds that type into
 * the token refresh and then repeats the call.
 */
package com.rentalio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.kitaboo.response.AccessCodeServiceResponse;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.kitaboo.response.BookListServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.kitaboo.response.RegistrationServiceResponse;
import com.rentalio.services.kitaboo.response.UploadProfilePicResponse;
import com.rentalio.services.kitaboo.response.UserSetttingResponse;
import com.rentalio.services.kitaboo.response.WebViewUserTokenResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;

public class AccountCallsTest extends ServerTestCase {

	/**
	 * Keeps the list's order and any duplicates, so callers use it only to check whether an id is
	 * present.
	 */
	private static ArrayList<Long> bookIDs(BookListServiceResponse list) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (IBook book : list.getUserBooksVo()) {
			ids.add(book.getBookID());
		}
		return ids;
	}

	@Test
	public void loginThenBookListThenDownloadUrl() throws Exception {
		// a book of about 0.1 MB
		byte[] filler = new byte[102400];
		// Seed 1 gives the same bytes on every run. Random bytes barely compress, so the zipped
		// book stays near 102400 bytes, which is about 0.1 MB whether counted as 1,000,000 or
		// 1,048,576 bytes.
		new Random(1).nextBytes(filler);
		// Written into book 1001's folder on the server side, so the download below includes it.
		Files.write(new File(folder.getRoot(), "books/1001/OEBPS/filler.bin").toPath(), filler);
		LoginResponse login = login("learner1@example.com", "learner1");
		assertEquals(1, login.getUserid());
		assertEquals("LEARNER", login.getRoleName());
		assertFalse(login.getToken().isEmpty());
		// The call lambdas below capture the token, so it is held in a final local.
		final String token = login.getToken();

		BookListServiceResponse list = ok(l -> adapter.getUserBookList(token, l, false));
		assertEquals(1, list.getUserBooksVo().size());
		IBook book = list.getUserBooksVo().get(0);
		assertEquals(1001, book.getBookID());
		assertEquals("The Little Lighthouse", book.getBookTitle());
		assertEquals(EBookType.EPUB, book.getBookType());
		assertEquals("501", book.getClassList().get(0).getID());

		BookDownloadServiceResponse download = ok(l -> adapter.getUserBookDownload(1001, token, "EPUB", l));
		// The download link must sit under the server's files/g/ path and end with the book id's
		// zip.
		assertTrue(download.getBookURL(), download.getBookURL().startsWith(server.getBaseUrl() + "files/g/"));
		assertTrue(download.getBookURL().endsWith("/1001.zip"));
		// the shelf shows the size in MB
		assertEquals(0.1, Double.parseDouble(download.getFileSize()), 0.01);
	}

	/** The stand-in server refuses every licence call; the refusal reaches the shelf's listener. */
	@Test
	public void licenceConsumeAndReleaseGetTheServersAnswer() throws Exception {
		final String token = login("learner1@example.com", "learner1").getToken();
		// Both licence calls are refused with key "license" and code 403. Only the request type on
		// each exception tells consume and release apart.
		assertEquals(Constants.SERVICETYPES.MARK_DEVICE_CONSUMED_REQUEST,
				refused(l -> adapter.bookLicenceConsumed(token, 1001, "EPUB", l), "license", 403).getResponseRequestType());
		assertEquals(Constants.SERVICETYPES.MARK_DEVICE_RELEASE_REQUEST,
				refused(l -> adapter.BookLicenceRelease(token, 1001, "EPUB", l), "license", 403).getResponseRequestType());
	}

	@Test
	public void wrongPasswordIsRefusedWith101() throws Exception {
		// A wrong password gives code 101, and the exception still names LOGINREQUEST so a
		// listener knows the login call failed.
		assertEquals(Constants.SERVICETYPES.LOGINREQUEST,
				refused(l -> adapter.login("learner1@example.com", "nope", l), "password", 101).getResponseRequestType());
	}

	/** What the shelf does on 103: refresh the token with the failed call's type, then repeat the call. */
	@Test
	public void expiredSessionIsRefreshedAndTheCallRepeated() throws Exception {
		final String old = signIn("learner1@example.com", "learner1").getToken();
		// After this, the old token's next call fails with SESSION_EXPIRE_ERRORCODE instead of
		// returning books.
		expireTokens();

		final ServiceException expired = refused(l -> adapter.getUserBookList(old, l, false), "usertoken", Constants.SESSION_EXPIRE_ERRORCODE);
		assertEquals(Constants.SERVICETYPES.BOOKLISTREQUEST, expired.getResponseRequestType());

		// The failed call's type goes in as text and comes back as the callback type
		// "BOOKLISTREQUEST", which tells the caller which call to repeat.
		RefreshUserTokenResponse refresh = ok(l -> adapter.refreshUserToken(old, expired.getResponseRequestType().toString(), l));
		assertEquals("BOOKLISTREQUEST", refresh.getCallbackRequestType());
		// The refresh has stored the renewed token on UserController's user, and that token must
		// differ from the old one and match the refresh response.
		final String renewed = UserController.getInstance(app).getUserVO().getToken();
		assertNotEquals(old, renewed);
		assertEquals(refresh.getUserVO().getToken(), renewed);

		BookListServiceResponse list = ok(l -> adapter.getUserBookList(renewed, l, false));
		assertEquals(1, list.getUserBooksVo().size());
	}

	/** The SSO page hands the app a user id and a token; the app swaps them for its own login. */
	@Test
	public void webViewLoginTakesTheTokenOfTheSignOnPage() throws Exception {
		final String ssoToken = login("learner2@example.com", "learner2").getToken();
		// The text id "2" names the user whose sign-on token is being swapped, and the reply must
		// be that user with a new token of its own.
		WebViewUserTokenResponse login = ok(l -> adapter.loginUserToken(ssoToken, l, "2", "success", "5.0"));
		assertEquals(2, login.getUserid());
		assertEquals("learner2@example.com", login.getEmailid());
		assertFalse(login.getToken().isEmpty());
		assertNotEquals(ssoToken, login.getToken());
	}

	@Test
	public void registrationWithAnAccessCodeGivesTheCodesBook() throws Exception {
		// Password and confirmation match, and the access code SAMPLE-1002 should put book 1002 on
		// the new user's shelf.
		RegistrationServiceResponse registered = ok(l -> adapter.registrationOfUser("Nia", "New", "nia@example.com", "secret1", "secret1",
				"SAMPLE-1002", l));
		final UserVO user = registered.getUserVoFromResponse();
		assertTrue(user.getUserID() > 0);
		assertEquals("nia@example.com", user.getUserName());

		BookListServiceResponse list = ok(l -> adapter.getUserBookList(user.getToken(), l, false));
		assertEquals(1002, list.getUserBooksVo().get(0).getBookID());
	}

	@Test
	public void accessCodeAddsItsBookToTheSignedInUser() throws Exception {
		final String token = login("learner1@example.com", "learner1").getToken();
		// The code is redeemed for user 1, and the book list afterwards must include book 1002.
		AccessCodeServiceResponse code = ok(l -> adapter.accessCodeValidator("SAMPLE-1002", token, l));
		assertEquals(1, code.getUserVO().getUserID());
		BookListServiceResponse list = ok(l -> adapter.getUserBookList(token, l, false));
		assertTrue(bookIDs(list).contains(1002L));

		// An unknown code is refused with key accessCode and code 404, here with an empty token.
		refused(l -> adapter.accessCodeValidator("NO-SUCH-CODE", "", l), "accessCode", 404);
	}

	@Test
	public void userSettingsArrive() throws Exception {
		final String token = login("learner1@example.com", "learner1").getToken();
		UserSetttingResponse settings = ok(l -> adapter.getTheamOfUser(token, l));
		assertTrue(settings.getSettingVO().getIsPenEnabled());
		assertTrue(settings.getSettingVO().getIsAnalyticsEnabled());
	}

	@Test
	public void changedPasswordIsTheOneThatLogsIn() throws Exception {
		final String token = login("learner1@example.com", "learner1").getToken();
		// The arguments are the current password, then the new one; the login after the change
		// must succeed only with the new one.
		ok(l -> adapter.changePasswordOfUser(token, "learner1@example.com", "learner1", "harbour7", l));
		assertEquals(1, login("learner1@example.com", "harbour7").getUserid());
	}

	@Test
	public void uploadedProfilePictureComesWithTheNextLogin() throws Exception {
		final String token = login("learner1@example.com", "learner1").getToken();
		// The first four bytes of a PNG signature, Base64-encoded on one line with NO_WRAP.
		final String png = Base64.encodeToString(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Base64.NO_WRAP);
		UploadProfilePicResponse upload = ok(l -> adapter.uploadProfilePic(token, png, "Lena", "Lerner", l));
		assertTrue(upload.getProfilePicUrl(), upload.getProfilePicUrl().startsWith(server.getBaseUrl() + "files/profile/"));
		// The next login reports the same profile picture URL the upload returned.
		assertEquals(upload.getProfilePicUrl(), login("learner1@example.com", "learner1").getProfilePicUrl());
	}
}

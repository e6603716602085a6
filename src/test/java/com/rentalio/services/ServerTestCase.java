package com.rentalio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.rentalio.TestSupport;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.controller.DBManager;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.background.SyncAdapter;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceInterFaceAdapter;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookListServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;
import com.rentalio.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app's server calls through its adapter against the stand-in server, which each test
 * starts on its own copy of the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected Context app;
	protected StubServer server;
	protected IServiceInterFaceAdapter adapter;

	/** What the listener was told: the response, or the error (response stays null). */
	protected static class Reply {
		public IServiceResponse response;
		public ServiceException error;
		boolean done;
	}

	protected interface Call {
		void run(IServiceResponseListener listener);
	}

	@Before
	public void startServer() throws Exception {
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.startServer(folder.getRoot());
		adapter = KitabooServiceAPI.getObject().getServiceAdapter();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(5)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/** Makes the call and idles the main looper until its listener has been told. */
	protected static Reply call(Call call) throws InterruptedException {
		final Reply reply = new Reply();
		call.run(new IServiceResponseListener() {
			@Override
			public void requestCompleted(IServiceResponse response) {
				reply.response = response;
				reply.done = true;
			}

			@Override
			public void requestErrorOccured(ServiceException error) {
				reply.error = error;
				reply.done = true;
			}
		});
		waitFor(() -> reply.done);
		return reply;
	}

	/** A call the listener must see succeed; its response. */
	@SuppressWarnings("unchecked")
	protected static <T extends IServiceResponse> T ok(Call call) throws InterruptedException {
		Reply reply = call(call);
		assertNotNull("error " + (reply.error == null ? null : reply.error.getMessage() + " " + reply.error.getInvalidFields()), reply.response);
		assertTrue(reply.response.isSuccess());
		return (T) reply.response;
	}

	/** A call the listener must see refused with the given code on the given field; the error. */
	protected static ServiceException refused(Call call, String field, int code) throws InterruptedException {
		Reply reply = call(call);
		assertNotNull("no error, got " + reply.response, reply.error);
		assertEquals(Integer.valueOf(code), reply.error.getInvalidFields().get(field));
		return reply.error;
	}

	protected LoginResponse login(final String user, final String password) throws InterruptedException {
		return ok(l -> adapter.login(user, password, l));
	}

	/** Restarts the server on its saved state after change has edited it (data.json when nothing was saved yet). */
	protected void restartServer(StateChange change) throws Exception {
		server.stop();
		File state = new File(folder.getRoot(), "state.json");
		File source = state.exists() ? state : new File(folder.getRoot(), "data.json");
		JSONObject db = new JSONObject(new String(Files.readAllBytes(source.toPath()), "UTF-8"));
		change.edit(db);
		Files.write(state.toPath(), db.toString().getBytes("UTF-8"));
		server = TestSupport.startServer(folder.getRoot());
	}

	protected interface StateChange {
		void edit(JSONObject db) throws Exception;
	}

	/** Lets every token the server has issued run out. */
	protected void expireTokens() throws Exception {
		restartServer(db -> {
			JSONObject tokens = db.getJSONObject("tokens");
			for (Iterator<String> keys = tokens.keys(); keys.hasNext();) {
				tokens.getJSONObject(keys.next()).put("exp", 0);
			}
		});
	}

	/** Logs in and keeps the user as the app does: in UserController and as the DB's logged-in user. */
	protected UserVO signIn(String user, String password) throws InterruptedException {
		LoginResponse login = login(user, password);
		login.setPassword(password);
		UserVO vo = login.getUserVoFromResponse();
		UserController.getInstance(app).fillUserVOFromResponse(vo);
		DBController.getInstance(app).getManager().insertUser(vo);
		return vo;
	}

	/** The token of the signed-in user. */
	protected String userToken() {
		return UserController.getInstance(app).getUserVO().getToken();
	}

	/** Signs in and stores the user's book list, as the shelf does; the user's books. */
	protected ArrayList<IBook> signInWithShelf(String user, String password) throws Exception {
		final UserVO vo = signIn(user, password);
		BookListServiceResponse list = ok(l -> adapter.getUserBookList(vo.getToken(), l, false));
		DBManager db = DBController.getInstance(app).getManager();
		db.insertBooks(list.getUserBooksVo());
		db.insertUserBookMapping(vo.getUserID(), list.getUserBooksVo());
		return list.getUserBooksVo();
	}

	/** What the sync framework has been asked to do for the app's sync account. */
	protected ShadowContentResolver.Status syncRequests() {
		Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
		return ShadowContentResolver.getStatus(account, app.getString(R.string.account_authority));
	}

	/**
	 * backgroundSync asks the sync framework to run; Robolectric only records the request, so the
	 * SyncAdapter is then run with the extras that were requested.
	 */
	protected void backgroundSync(long bookID, long userID) {
		adapter.backgroundSync(bookID, userID);
		Bundle extras = syncRequests().syncExtras;
		assertEquals(bookID, extras.getLong("BOOKID"));
		new SyncAdapter(app, true).onPerformSync(AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0],
				extras, app.getString(R.string.account_authority), null, new SyncResult());
	}
}

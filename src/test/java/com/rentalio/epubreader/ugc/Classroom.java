package com.rentalio.epubreader.ugc;

import static com.rentalio.epubreader.EpubFixture.*;

import android.content.Context;

import com.rentalio.TestSupport;
import com.rentalio.epubreader.PlayerActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;
import com.rentalio.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The stand-in server's class 5A (learner1, learner2 and their teacher) reading the fixture book,
 * and a learner's way into the reader: signed in on the shelf, the book opened from it.
 */
final class Classroom {

	private final File dir;
	StubServer server;

	/** The server on its sample data, with the fixture book given to class 5A. */
	Classroom(File dir) throws Exception {
		this.dir = dir;
		JSONObject db = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/data.json").toPath()), "UTF-8"));
		db.getJSONArray("classes").getJSONObject(0).getJSONArray("books").put(BOOK_ID);
		Files.write(new File(dir, "state.json").toPath(), db.toString().getBytes("UTF-8"));
		server = TestSupport.startServer(dir);
	}

	/** What the server keeps, as it saved it last. */
	JSONObject state() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(dir, "state.json").toPath()), "UTF-8"));
	}

	/** The server's items of the kind (ugc, shares, tracking) for the user and the fixture book. */
	JSONArray items(String kind, String userKey, long userID) throws Exception {
		JSONArray all = state().optJSONArray(kind);
		JSONArray mine = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			if (item.optLong(userKey) == userID && item.optLong("bookID", BOOK_ID) == BOOK_ID) {
				mine.put(item);
			}
		}
		return mine;
	}

	/** Restarts the server after change has edited what it keeps. */
	void restart(StateEdit change) throws Exception {
		server.stop();
		JSONObject db = state();
		change.edit(db);
		Files.write(new File(dir, "state.json").toPath(), db.toString().getBytes("UTF-8"));
		server = TestSupport.startServer(dir);
	}

	interface StateEdit {
		void edit(JSONObject db) throws Exception;
	}

	/** Signs the user in on the shelf (the host keeps the user in UserController); the login. */
	static LoginResponse signIn(Context app, String userName, String password) throws Exception {
		final IServiceResponse[] reply = new IServiceResponse[1];
		KitabooServiceAPI.getObject().getServiceAdapter().login(userName, password, new IServiceResponseListener() {
			@Override
			public void requestCompleted(IServiceResponse response) {
				reply[0] = response;
			}

			@Override
			public void requestErrorOccured(ServiceException error) {
				throw new AssertionError("login refused: " + error.getInvalidFields());
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		LoginResponse login = (LoginResponse) reply[0];
		UserController.getInstance(app).fillUserVOFromResponse(login.getUserVoFromResponse());
		return login;
	}

	/** The host's start of the reader on the fixture book for the signed-in learner of the class. */
	static PlayerActivity openBook(Context app, LoginResponse login) throws Exception {
		return Ugc.open(Ugc.withClass(startIntent(app)).putExtra("id", login.getUserid()).putExtra("userToken", login.getToken())
				.putExtra("userName", login.getUserVoFromResponse().getUserName())
				.putExtra("firstName", login.getUserVoFromResponse().getFirstName())
				.putExtra("lastName", login.getUserVoFromResponse().getLastName()));
	}

	/** The user leaves the book with Back; the reader closes and syncs with the server. */
	static void leave(final PlayerActivity player) throws Exception {
		player.onBackPressed();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return player.isFinishing();
			}
		});
	}

	/** Waits until the server's saved state shows the condition. */
	void waitForServer(final Callable<Boolean> condition) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return new File(dir, "state.json").exists() && condition.call();
			}
		});
	}
}

/*
 * Drives the background sync of book 1001 for users 1 and 2 against the test server, with the
 * local notes kept in the DBManager from DBController. Users switch by logoutAllUsers and then
 * signing in again, and each sync reads and writes the same database. One test follows a shared
 * note from sending, through refetching, to the classmate's copy and its acceptance. The other
 * expires the session and checks that the sync renews the token and asks for a sync of the same
 * book again.
 */
package com.rentalio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.controller.DBManager;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.handler.BookShelfDBHandler;
import com.rentalio.services.kitaboo.response.AcceptCollaborationDataResponse;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowContentResolver;

public class BackgroundSyncTest extends ServerTestCase {

	/** A learner's note shared with a classmate: the sync sends it, the classmate's sync fetches it, and it is accepted. */
	@Test
	public void syncSendsANoteAndItsSharingAndTheClassmateFetchesIt() throws Exception {
		signInWithShelf("learner1@example.com", "learner1");
		DBManager db = DBController.getInstance(app).getManager();
		HighlightVO note = new HighlightVO();
		note.setMode("N");
		note.setFolioID("chapter1");
		note.setNoteData("Look at the lighthouse");
		// The share set holds user 2, the classmate who should receive the note.
		note.setUserShareColl(new HashSet<Integer>(Collections.singleton(2)));
		// Stored for user 1 and book 1001, without a UGC id until a sync sends it.
		db.addHighlight(note, 1, 1001);

		backgroundSync(1001, 1);
		// A positive UGC id shows the server took the note during the sync.
		final long ugcID = db.getUserHighlighData(1, 1001).get(0).getUGCID();
		assertTrue(ugcID > 0);
		// without its local copy, the next sync fetches the note back
		ReflectionHelpers.<SQLiteDatabase>callInstanceMethod(db, "getUserDB").delete(BookShelfDBHandler.HIGHTLIGHT_TABLE, null, null);
		backgroundSync(1001, 1);
		HighlightVO back = db.getUserHighlighData(1, 1001).get(0);
		assertEquals(ugcID, back.getUGCID());
		assertEquals("Look at the lighthouse", back.getNoteData());

		// Logs user 1 out, so the next sign-in is the only logged-in user the sync works for.
		db.logoutAllUsers();
		signInWithShelf("learner2@example.com", "learner2");
		final String token = userToken();
		backgroundSync(1001, 2);
		HighlightVO shared = db.getUserHighlighData(2, 1001).get(0);
		assertEquals(ugcID, shared.getUGCID());
		assertEquals("Look at the lighthouse", shared.getNoteData());
		assertEquals("N", shared.getActionTakenStatus());
		// The classmate's copy keeps user 1 as its creator and the same UGC id as the original.
		assertEquals(1, shared.getCreatedByUserVO().getUserID());

		// Answers the shared note for user 2; the server echoes the note's UGC id and reports
		// status 1.
		AcceptCollaborationDataResponse accepted = ok(l -> adapter.notifyUserSharedRequest(ugcID, 1, token, l));
		assertEquals(ugcID, accepted.getUgcID());
		assertEquals(1, accepted.getStatus());
	}

	/** On 103 the sync stops, refreshes the token and asks for the same sync again. */
	@Test
	public void expiredSessionRefreshesTheTokenAndRequestsTheSyncAgain() throws Exception {
		signInWithShelf("learner1@example.com", "learner1");
		String old = userToken();
		expireTokens();
		backgroundSync(1001, 1);

		final ShadowContentResolver.Status status = syncRequests();
		// Waits until the resolver has recorded two sync requests, the last of which must still
		// name book 1001.
		waitFor(() -> status.syncRequests == 2);
		assertEquals(1001, status.syncExtras.getLong("BOOKID"));
		// The renewed token is read from the logged-in user in the database and must match the one
		// userToken gives.
		String renewed = DBController.getInstance(app).getManager().getLogInUserVO().getToken();
		assertNotEquals(old, renewed);
		assertEquals(renewed, userToken());
	}
}

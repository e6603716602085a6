package com.rentalio.epubreader.ugc;

import static com.rentalio.epubreader.EpubFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.TestSupport;
import com.rentalio.epubreader.PlayerActivity;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.uigenerator.GenericActivity;
import com.rentalio.services.kitaboo.response.LoginResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * Leaving the book syncs it through the epub service layer: the user's highlights and notes go to
 * the server and keep the server's ids, items made on another device are fetched, the page
 * tracking is sent, and an expired session is renewed on the way; deletions and changes not yet
 * sent reach the server at the next sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScriptLog.class, Ugc.RealTabHost.class, Ugc.RealTabSpec.class})
public class SyncTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Context app;
	private Classroom classroom;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		ScriptLog.SCRIPTS.clear();
		app = RuntimeEnvironment.getApplication();
		writeBook(true);
		classroom = new Classroom(folder.getRoot());
	}

	@After
	public void tearDown() {
		classroom.server.stop();
	}

	private void highlight(PlayerActivity player, String start, String end) throws Exception {
		Ugc.select(player, "words");
		Ugc.popupClick(R.id.colorYelloIB);
		page(player, "selectionRange", "{\"start\":\"" + start + "\",\"end\":\"" + end + "\"}");
		Ugc.tapOutside();
	}

	private HighlightVO local(long userID) {
		return DatabaseManager.getInstance(app).getHighlight(userID, BOOK_ID).get(0);
	}

	/** Leaves the book and waits until the sync has run to its last step. */
	private void leaveAndSync(PlayerActivity player, final long me) throws Exception {
		final int before = classroom.items("tracking", "uid", me).length();
		Classroom.leave(player);
		classroom.waitForServer(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return classroom.items("tracking", "uid", me).length() > before;
			}
		});
	}

	/** The reader turns to the next chapter; the page loads it. */
	private static void nextChapter(PlayerActivity player) throws Exception {
		String seen = loadedUrl(player);
		page(player, "NextChapter");
		nextLoad(player, seen);
	}

	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append(((TextView) row.findViewById(R.id.txttitle)).getText()).append("/")
					.append(((TextView) row.findViewById(R.id.txthighlightdata)).getText()).append(";");
		}
		return out.toString();
	}

	/**
	 * As a new user would: a highlight and a note made in a chapter reach the server when the
	 * user leaves the book (with the page tracking), come back drawn when the book is opened
	 * again and are listed in My Data, beside a highlight the server had from another device.
	 */
	@Test
	public void highlightAndNoteReachTheServerOnLeavingAndComeBackInThePageAndMyData() throws Exception {
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("player_type", "MOBILE").commit();
		LoginResponse learner = Classroom.signIn(app, "learner1@example.com", "learner1");
		final long me = learner.getUserid();
		classroom.restart(db -> db.put("ugc", new JSONArray().put(new JSONObject().put("id", 900).put("uid", me).put("bookID", BOOK_ID)
				.put("type", "2").put("localId", "7").put("ugcData", "").put("status", "NEW").put("important", "true")
				.put("pageId", "2").put("folioID", "2").put("createdOn", "2024-01-02 10:00:00").put("ts", System.currentTimeMillis())
				.put("metadata", new JSONObject().put("ChapterId", 2).put("StartWordIndex", 0).put("EndWordIndex", 1)
						.put("HighlightedText", "Deserts are").toString()))));
		PlayerActivity player = Classroom.openBook(app, learner);
		nextChapter(player);
		pageLoads(player);
		highlight(player, "0", "1");
		Ugc.writeNote(player, "{\"start\":\"3\",\"end\":\"4\"}", "Climb them", R.id.mobile_note_btnSave);

		leaveAndSync(player, me);
		JSONArray ugc = classroom.items("ugc", "uid", me);
		assertEquals(3, ugc.length());
		for (int i = 1; i < 3; i++) {
			assertEquals("NEW", ugc.getJSONObject(i).getString("status"));
			assertEquals(1, new JSONObject(ugc.getJSONObject(i).getString("metadata")).getInt("ChapterId"));
		}
		assertEquals("Climb them", ugc.getJSONObject(2).getString("ugcData"));
		assertEquals(3, new JSONObject(ugc.getJSONObject(2).getString("metadata")).getInt("StartWordIndex"));
		// the page tracking of the chapter counts them
		JSONObject chapter = classroom.items("tracking", "uid", me).getJSONObject(0).getJSONArray("pageTracking").getJSONObject(0);
		assertEquals("1", chapter.getString("chapterID"));
		assertEquals(1, chapter.getInt("totalNormalHightlightCreated"));
		assertEquals(1, chapter.getInt("totalNotesCreated"));

		// opened again: the chapter's highlight and note are drawn, both known to the server now
		ScriptLog.SCRIPTS.clear();
		player = Classroom.openBook(app, learner);
		nextChapter(player);
		page(player, "onPageLoaded");
		JSONArray drawn = Ugc.drawnIn(player);
		assertEquals(2, drawn.length());
		assertEquals("", drawn.getJSONObject(0).getString("mNoteData"));
		assertEquals("Climb them", drawn.getJSONObject(1).getString("mNoteData"));
		assertEquals(3, drawn.getJSONObject(1).getInt("mStartWordId"));
		assertEquals(ugc.getJSONObject(2).getLong("id"), drawn.getJSONObject(1).getLong("mUgcID"));

		// and listed in My Data, with the other device's highlight
		player.findViewById(R.id.btnMyData).performClick();
		GenericActivity screen = Robolectric.buildActivity(GenericActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lstNoteshareAcceptReject);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("words/Climb them;", rows(list));
		screen.findViewById(R.id.btnHighlight).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("words/;Deserts are/;", rows(list));
	}

	@Test
	public void anExpiredSessionIsRenewedAndTheSyncGoesOn() throws Exception {
		LoginResponse learner = Classroom.signIn(app, "learner1@example.com", "learner1");
		final long me = learner.getUserid();
		PlayerActivity player = Classroom.openBook(app, learner);
		highlight(player, "1", "2");
		classroom.restart(db -> {
			JSONObject tokens = db.getJSONObject("tokens");
			for (Iterator<String> keys = tokens.keys(); keys.hasNext();) {
				tokens.getJSONObject(keys.next()).put("exp", 0);
			}
		});

		leaveAndSync(player, me);
		assertNotEquals(learner.getToken(), GlobalDataHolder.getInstance().getUserVO().getUserToken());
		assertTrue(local(me).getUGCID() > 0);
	}

	/** A highlight the server has is kept, marked deleted, until the next sync deletes it there. */
	@Test
	public void highlightDeletedAfterItsSyncIsDeletedOnTheServerAtTheNextSync() throws Exception {
		LoginResponse learner = Classroom.signIn(app, "learner1@example.com", "learner1");
		final long me = learner.getUserid();
		PlayerActivity player = Classroom.openBook(app, learner);
		highlight(player, "1", "2");
		leaveAndSync(player, me);

		player = Classroom.openBook(app, learner);
		page(player, "highlightTaped", "words", "1", "2", 40, 30);
		Ugc.waitForPopup();
		Ugc.popupClick(R.id.deleteH);
		Ugc.answerYes();
		assertTrue(DatabaseManager.getInstance(app).getHighlight(me, BOOK_ID).isEmpty());
		assertEquals(0, Ugc.drawnIn(player).length());
		assertEquals("DELETE", DatabaseManager.getInstance(app).getAllHighlightForUGC(me, BOOK_ID).getJSONObject(0).getString("status"));

		leaveAndSync(player, me);
		assertEquals("DELETE", classroom.items("ugc", "uid", me).getJSONObject(0).getString("status"));
		assertEquals(0, DatabaseManager.getInstance(app).getAllHighlightForUGC(me, BOOK_ID).length());
	}

	/** A note changed here and not yet sent keeps its text when another device changed it too. */
	@Test
	public void localChangeNotYetSentWinsOverTheServersCopy() throws Exception {
		LoginResponse learner = Classroom.signIn(app, "learner1@example.com", "learner1");
		final long me = learner.getUserid();
		PlayerActivity player = Classroom.openBook(app, learner);
		Ugc.writeNote(player, "{\"start\":\"3\",\"end\":\"4\"}", "First text", R.id.enterprise_note_btnSave);
		leaveAndSync(player, me);
		classroom.restart(db -> db.getJSONArray("ugc").getJSONObject(0).put("ugcData", "Other device").put("ts", System.currentTimeMillis()));

		player = Classroom.openBook(app, learner);
		page(player, "noteTaped", "3", "4");
		((EditText) Ugc.dialog().findViewById(R.id.edtUserNote)).setText("Mine");
		Ugc.dialog().findViewById(R.id.enterprise_note_btnSave).performClick();
		leaveAndSync(player, me);

		assertEquals("Mine", local(me).getNoteData());
		JSONObject sent = classroom.items("ugc", "uid", me).getJSONObject(0);
		assertEquals("Mine", sent.getString("ugcData"));
		assertEquals("UPDATE", sent.getString("status"));
	}
}

/*
 * Checks note sharing end to end by driving the reader UI under Robolectric against a Classroom
 * server built on a temporary folder. A learner writes and shares a note, and leaving the book
 * runs the sync that sends it to the server's "shares" items. After the device switches user, the
 * classmate's sync copies it into the local database, where My Data lists it to accept or reject.
 * Each test signs in, opens the book and waits for the class list before touching sharing views,
 * because the member lists draw on it. State lives in the reset singletons, the "myPrefs"
 * preferences, DatabaseManager and the server, which two tests restart with seeded items.
 */
package com.rentalio.epubreader.ugc;

import static com.rentalio.epubreader.EpubFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentalio.TestSupport;
import com.rentalio.epubreader.PlayerActivity;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.customview.UGCMobileItemSharingScreen;
import com.rentalio.epubreader.customview.UGCMobileShareSettingScreen;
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

import java.util.concurrent.Callable;

/**
 * Sharing a note with the class: from the note dialog in the reader, and from My Data (item
 * sharing and the sharing settings); the classmate's sync brings the note, which the classmate
 * accepts or rejects; comments on a note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScriptLog.class, Ugc.RealTabHost.class, Ugc.RealTabSpec.class})
public class ShareTest {

	// Gives each test's Classroom a fresh root directory, so server data does not carry over
	// between tests.
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Context app;
	// The server the tests seed through restart and read back through items and state.
	private Classroom classroom;

	@Before
	public void setUp() throws Exception {
		// Clears singletons and recorded page scripts so nothing signed in or logged by an earlier
		// test reaches this one.
		TestSupport.resetSingletons();
		ScriptLog.SCRIPTS.clear();
		app = RuntimeEnvironment.getApplication();
		writeBook(true);
		classroom = new Classroom(folder.getRoot());
	}

	@After
	public void tearDown() {
		// Stops the server started in setUp.
		classroom.server.stop();
	}

	private void playerType(String type) {
		// The player type chooses the phone ("MOBILE") or tablet ("TAB_ENTERPRISE") layouts;
		// commit writes it synchronously, so it is in place before the reader opens.
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("player_type", type).commit();
	}

	/** The reader of the signed-in learner, once InitBook has fetched the book's classes. */
	private PlayerActivity open(LoginResponse learner) throws Exception {
		PlayerActivity player = Classroom.openBook(app, learner);
		// Blocks until the class list is filled, because the share list and My Data take their
		// members from it.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !GlobalDataHolder.getInstance().getClassList().isEmpty();
			}
		});
		return player;
	}

	/** Another user takes the device: the app starts afresh and the user signs in. */
	private LoginResponse switchTo(String userName, String password) throws Exception {
		// Clears singletons and scripts as setUp does, so the second user starts like a fresh app
		// start before signing in.
		TestSupport.resetSingletons();
		ScriptLog.SCRIPTS.clear();
		return Classroom.signIn(app, userName, password);
	}

	/** Ticks the class member in the share list shown and shares. */
	private static void shareWith(View shareView, String member) {
		// Rows come straight from the adapter, so they exist whether or not the list has laid them
		// out; each row is itself a TextView holding a member name.
		ListView members = (ListView) shareView.findViewById(R.id.note_share_middle_container);
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			View row = members.getAdapter().getView(i, null, members);
			if (((TextView) row).getText().toString().equals(member)) {
				// Only rows whose name matches are clicked, so members ticked earlier keep their
				// state.
				members.performItemClick(row, i, i);
			}
		}
		shareView.findViewById(R.id.sharingBtnShare).performClick();
		// Runs the work posted by the share click before the caller reads the database.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's My Data screen on the "shared with me" tab; its list. */
	private ListView sharedWithMe(PlayerActivity player) throws Exception {
		// On the phone My Data is its own GenericActivity: the click only records an intent, which
		// is built and set up by hand.
		player.findViewById(R.id.btnMyData).performClick();
		Intent next = shadowOf(player).getNextStartedActivity();
		GenericActivity screen = Robolectric.buildActivity(GenericActivity.class, next).setup().get();
		((TabHost) screen.findViewById(R.id.ugctab)).setCurrentTab(1);
		// Tab 1 is the shared-with-me tab; idling lets the switch load its list.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) screen.findViewById(R.id.lstNoteshareAcceptReject);
	}

	@Test
	public void noteSharedInTheReaderReachesTheClassmateWhoAcceptsIt() throws Exception {
		// The phone layout has its own share button id, mobile_note_btnShare.
		playerType("MOBILE");
		LoginResponse lena = Classroom.signIn(app, "learner1@example.com", "learner1");
		PlayerActivity player = open(lena);
		Ugc.select(player, "rivers");
		Ugc.popupClick(R.id.sNotesH);
		// Answers the reader's request for the selection range as the page would, with start and
		// end 5 and the selected text.
		page(player, "selectionRangeForNote", "{\"start\":\"5\",\"end\":\"5\"}", "rivers.");
		Dialog note = Ugc.dialog();
		((EditText) note.findViewById(R.id.edtUserNote)).setText("Name three rivers");
		// The share button opens a sharing layout inside the note dialog, as the visibility check
		// below shows.
		note.findViewById(R.id.mobile_note_btnShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View shareView = note.findViewById(R.id.sharingLayoutContainer);
		assertEquals(View.VISIBLE, shareView.getVisibility());
		shareWith(shareView, "Leo Lund");
		// Sharing saves the note too: its text and user 2 are in the local store before any sync.
		HighlightVO shared = DatabaseManager.getInstance(app).getHighlight(lena.getUserid(), BOOK_ID).get(0);
		assertEquals("Name three rivers", shared.getNoteData());
		assertTrue(shared.getUserShareColl().contains(2));

		// Leaving the book starts the sync; the wait holds until the server has a share addressed
		// to user 2.
		Classroom.leave(player);
		classroom.waitForServer(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return classroom.items("shares", "to", 2).length() > 0;
			}
		});

		// Leo's reader brings the note when he leaves the book; he finds it in My Data
		LoginResponse leo = switchTo("learner2@example.com", "learner2");
		// This open-and-leave only syncs the share into user 2's local store; the book is opened
		// again to see it in My Data.
		Classroom.leave(open(leo));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DatabaseManager.getInstance(app).getHighlightCount(2, BOOK_ID) == 1;
			}
		});
		player = open(leo);
		ListView list = sharedWithMe(player);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		// startsWith allows for text after the sender's name on the row.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tvSharedwithName)).getText().toString().startsWith("Lena Lerner"));
		row.findViewById(R.id.btnAcceptShareId).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Y".equals(DatabaseManager.getInstance(app).getHighlight(2, BOOK_ID).get(0).getActionTakenStatus());
			}
		});
		// No server wait here: once the local status is "Y", the server share must already say
		// "Y".
		JSONObject share = classroom.items("shares", "to", 2).getJSONObject(0);
		assertEquals("Y", share.getString("status"));

		// the accepted note is drawn in its chapter as a shared one
		JSONArray drawn = Ugc.drawnIn(player);
		assertEquals("Name three rivers", drawn.getJSONObject(0).getString("mNoteData"));
		assertTrue(drawn.getJSONObject(0).getBoolean("isNoteShared"));
	}

	@Test
	public void tabletNoteSharedFromItsDialogAndFromMyDataTakesCommentsAndSharingSettings() throws Exception {
		// On the tablet My Data is a fragment tagged "mydata" inside the reader, not a separate
		// activity.
		playerType("TAB_ENTERPRISE");
		LoginResponse lena = Classroom.signIn(app, "learner1@example.com", "learner1");
		final PlayerActivity player = open(lena);
		Ugc.select(player, "rivers");
		Ugc.popupClick(R.id.sNotesH);
		page(player, "selectionRangeForNote", "{\"start\":\"5\",\"end\":\"5\"}", "rivers.");
		Dialog note = Ugc.dialog();
		((EditText) note.findViewById(R.id.edtUserNote)).setText("Name three rivers");
		note.findViewById(R.id.enterprise_note_btnShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shareWith(note.findViewById(R.id.sharingLayoutContainer), "Leo Lund");
		// Closes the note dialog so My Data can be opened from the reader.
		Ugc.tapOutside();

		player.findViewById(R.id.btnMyData).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View myData = player.getSupportFragmentManager().findFragmentByTag("mydata").getView();
		final ListView list = (ListView) myData.findViewById(R.id.lstNoteshareAcceptReject);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		// A click works on a hidden view too, so the share action's visibility is checked first.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvShare).getVisibility());
		row.findViewById(R.id.tvShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// members it is shared with stay ticked; the teacher is added
		shareWith(myData, "Ines Ince (Teacher)");
		// Both ids in order, 2 from the dialog share and 3 for the teacher, prove the earlier tick
		// was kept.
		assertEquals("[2, 3]", DatabaseManager.getInstance(app).getHighlight(1, BOOK_ID).get(0).getUserShareColl().toString());

		// the comments of the note (the adapter keeps their button hidden; its click opens them)
		row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.tvComments).performClick();
		((EditText) myData.findViewById(R.id.edtPostId)).setText("Nile, Amazon");
		// Posting adds the comment to the list and the local note at once, without a sync.
		myData.findViewById(R.id.btnPost).performClick();
		ListView comments = (ListView) myData.findViewById(R.id.membersListCollHolder);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("Nile, Amazon", DatabaseManager.getInstance(app).getHighlight(1, BOOK_ID).get(0).getCommentVos().get(0).getCommentData());

		// sharing settings: Lena shares her notes with Leo from now on
		myData.findViewById(R.id.sharingSettings).performClick();
		ListView members = (ListView) myData.findViewById(R.id.lstuserList);
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			View member = members.getAdapter().getView(i, null, members);
			if (((TextView) member.findViewById(R.id.userName)).getText().toString().equals("Leo Lund")) {
				((CheckBox) member.findViewById(R.id.chkShare)).setChecked(true);
			}
		}
		// Saving sends the settings to the server, where they are keyed by user id and book id,
		// "1/" plus BOOK_ID.
		myData.findViewById(R.id.btnSave).performClick();
		classroom.waitForServer(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONObject settings = classroom.state().optJSONObject("highlightSettings");
				return settings != null && settings.has("1/" + BOOK_ID);
			}
		});
		// Ticking chkShare puts user 2 first in shareList.
		assertEquals(2, classroom.state().getJSONObject("highlightSettings").getJSONObject("1/" + BOOK_ID).getJSONArray("shareList").getInt(0));

		Classroom.leave(player);
		// This sync sends the note's new share to the teacher, so the wait is on user 3.
		classroom.waitForServer(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return classroom.items("shares", "to", 3).length() > 0;
			}
		});
		// User 2 still has exactly one share, so the earlier share was not sent again.
		assertEquals(1, classroom.items("shares", "to", 2).length());
		// Comments travel in the note's metadata string, parsed as JSON with a Comments array
		// whose objects hold Text.
		JSONObject metadata = new JSONObject(classroom.items("ugc", "uid", 1).getJSONObject(0).getString("metadata"));
		assertEquals("Nile, Amazon", metadata.getJSONArray("Comments").getJSONObject(0).getString("Text"));
	}

	@Test
	public void phoneMyDataSharesANoteAndSetsWhoseNotesToReceive() throws Exception {
		playerType("MOBILE");
		LoginResponse lena = Classroom.signIn(app, "learner1@example.com", "learner1");
		PlayerActivity player = open(lena);
		// The note is saved through the phone dialog's save button, not shared.
		Ugc.writeNote(player, "{\"start\":\"5\",\"end\":\"5\"}", "Name three rivers", R.id.mobile_note_btnSave);
		player.findViewById(R.id.btnMyData).performClick();
		GenericActivity screen = Robolectric.buildActivity(GenericActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lstNoteshareAcceptReject);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});

		// On the phone the row's share action starts UGCMobileItemSharingScreen instead of opening
		// a layout in place.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tvShare).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UGCMobileItemSharingScreen.class.getName(), next.getComponent().getClassName());
		UGCMobileItemSharingScreen sharing = Robolectric.buildActivity(UGCMobileItemSharingScreen.class, next).setup().get();
		// The decor view is passed so shareWith finds the member list and share button in that
		// screen.
		shareWith(sharing.getWindow().getDecorView(), "Leo Lund");
		assertTrue(sharing.isFinishing());
		assertTrue(DatabaseManager.getInstance(app).getHighlight(1, BOOK_ID).get(0).getUserShareColl().contains(2));

		// The settings screen opens from My Data's options menu.
		shadowOf(screen).clickMenuItem(R.id.settingsitem);
		next = shadowOf(screen).getNextStartedActivity();
		UGCMobileShareSettingScreen settings = Robolectric.buildActivity(UGCMobileShareSettingScreen.class, next).setup().get();
		ListView members = (ListView) settings.findViewById(R.id.lstuserList);
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			View member = members.getAdapter().getView(i, null, members);
			if (((TextView) member.findViewById(R.id.userName)).getText().toString().equals("Leo Lund")) {
				((CheckBox) member.findViewById(R.id.chkReceive)).setChecked(true);
			}
		}
		settings.findViewById(R.id.btnSave).performClick();
		assertTrue(settings.isFinishing());
		classroom.waitForServer(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONObject saved = classroom.state().optJSONObject("highlightSettings");
				return saved != null && saved.has("1/" + BOOK_ID);
			}
		});
		// Ticking chkReceive puts user 2 first in recieveList.
		assertEquals(2, classroom.state().getJSONObject("highlightSettings").getJSONObject("1/" + BOOK_ID).getJSONArray("recieveList").getInt(0));
	}

	/** The server keeps Lena's note 900 on words 1-2 of the first chapter, shared with the user as the status says. */
	private void shareLenasNote(final long to, final String status) throws Exception {
		// The note and its share get the same timestamp.
		final long now = System.currentTimeMillis();
		// The lambda puts a "ugc" item of type "2" by user 1, whose metadata places it on chapter
		// 0, words 1 to 2, and a "shares" item from user 1 to the given user.
		classroom.restart(db -> {
			db.put("ugc", new JSONArray().put(new JSONObject().put("id", 900).put("uid", 1).put("bookID", BOOK_ID).put("type", "2")
					.put("localId", "3").put("ugcData", "Look at the map").put("status", "NEW").put("important", "false")
					.put("pageId", "0").put("folioID", "0").put("createdOn", "2024-01-02 10:00:00").put("ts", now)
					.put("metadata", new JSONObject().put("ChapterId", 0).put("StartWordIndex", 1).put("EndWordIndex", 2).toString())));
			// status is the receiver's answer: "N" still waits for one, "Y" is accepted, "R" is
			// rejected.
			db.put("shares", new JSONArray().put(new JSONObject().put("ugcID", 900).put("from", 1).put("to", to).put("bookID", BOOK_ID)
					.put("status", status).put("ts", now)));
		});
	}

	@Test
	public void rejectedSharedNoteLeavesTheListAndIsNotDrawn() throws Exception {
		// A pending share ("N"), so the classmate must answer it.
		shareLenasNote(2, "N");
		playerType("MOBILE");
		LoginResponse leo = Classroom.signIn(app, "learner2@example.com", "learner2");
		// The first open-and-leave syncs the note into user 2's store.
		Classroom.leave(open(leo));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DatabaseManager.getInstance(app).getHighlightCount(2, BOOK_ID) == 1;
			}
		});

		PlayerActivity player = open(leo);
		// the badge on My Data counts the note waiting for an answer
		assertEquals("1", ((TextView) player.findViewById(R.id.ugcSharedCount)).getText().toString());
		final ListView list = sharedWithMe(player);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		// Rejecting empties the list, marks the server share "R", drops the local copy and leaves
		// nothing to draw.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnRejectShareId).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		assertEquals("R", classroom.items("shares", "to", 2).getJSONObject(0).getString("status"));
		assertTrue(DatabaseManager.getInstance(app).getHighlight(2, BOOK_ID).isEmpty());
		assertEquals(0, Ugc.drawnIn(player).length());
	}

	/**
	 * The teacher comments on the note a learner shared; the sync takes the comment onto the
	 * learner's note (no copy for the teacher) and the learner's fetch brings it into her copy.
	 */
	@Test
	public void commentOnASharedNoteReachesItsCreator() throws Exception {
		// Already accepted ("Y"), so the teacher's copy needs no answer.
		shareLenasNote(3, "Y");
		playerType("TAB_ENTERPRISE");
		LoginResponse ines = Classroom.signIn(app, "teacher@example.com", "teacher1");
		Classroom.leave(open(ines));
		waitFor(() -> DatabaseManager.getInstance(app).getHighlight(3, BOOK_ID).size() == 1);
		PlayerActivity player = open(ines);
		// Taps the note icon at words 1 to 2, the range the seeded metadata gives, which opens the
		// note dialog with its comment box.
		page(player, "noteTaped", "1", "2");
		((EditText) Ugc.dialog().findViewById(R.id.edtPostId)).setText("Which map?");
		Ugc.dialog().findViewById(R.id.btnPost).performClick();
		Classroom.leave(player);
		// The comment must reach the creator's note on the server, inside its metadata.
		classroom.waitForServer(() -> classroom.items("ugc", "uid", 1).getJSONObject(0).getString("metadata").contains("Which map?"));
		assertEquals(0, classroom.items("ugc", "uid", 3).length());

		LoginResponse lena = switchTo("learner1@example.com", "learner1");
		Classroom.leave(open(lena));
		// Waits for both the note and its comment in user 1's local store.
		waitFor(() -> DatabaseManager.getInstance(app).getHighlight(1, BOOK_ID).size() == 1
				&& !DatabaseManager.getInstance(app).getHighlight(1, BOOK_ID).get(0).getCommentVos().isEmpty());
		assertEquals("Which map?", DatabaseManager.getInstance(app).getHighlight(1, BOOK_ID).get(0).getCommentVos().get(0).getCommentData());
	}

	/** Whom the server has a note shared with (set on another device) becomes the note's share list here. */
	@Test
	public void syncTakesTheServersShareListOfTheUsersNote() throws Exception {
		playerType("MOBILE");
		LoginResponse lena = Classroom.signIn(app, "learner1@example.com", "learner1");
		PlayerActivity player = open(lena);
		Ugc.writeNote(player, "{\"start\":\"5\",\"end\":\"5\"}", "Name three rivers", R.id.mobile_note_btnSave);
		Classroom.leave(player);
		// A tracking item of user 1 shows the sync ran; the note's server id is read after it.
		classroom.waitForServer(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return classroom.items("tracking", "uid", 1).length() > 0;
			}
		});
		final long ugcID = classroom.items("ugc", "uid", 1).getJSONObject(0).getLong("id");
		final long now = System.currentTimeMillis() + 2000;
		// Seeds shares to users 2 and 3, both pending, as if set on another device.
		classroom.restart(db -> db.put("shares", new JSONArray()
				.put(new JSONObject().put("ugcID", ugcID).put("from", 1).put("to", 2).put("bookID", BOOK_ID).put("status", "N").put("ts", now))
				.put(new JSONObject().put("ugcID", ugcID).put("from", 1).put("to", 3).put("bookID", BOOK_ID).put("status", "N").put("ts", now))));

		// This sync pulls the share list into the local note.
		Classroom.leave(open(lena));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DatabaseManager.getInstance(app).getHighlight(1, BOOK_ID).get(0).getUserShareColl().size() == 2;
			}
		});
		HighlightVO note = DatabaseManager.getInstance(app).getHighlight(1, BOOK_ID).get(0);
		// The list follows the seeded order, 2 then 3, and marks the note shared.
		assertEquals("[2, 3]", note.getUserShareColl().toString());
		assertTrue(note.isNoteShared());
	}
}

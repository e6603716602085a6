package com.rentalio.bookreader.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.HighlightVO;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class SyncTest extends UgcTestCase {

	/**
	 * What a learner makes in the book reaches the server when the reader closes, shares included;
	 * the classmate finds the shared notes in the inbox, keeps one and turns the other down.
	 */
	@Test
	public void highlightAndSharedNoteReachTheServerWhenTheReaderCloses() throws Exception {
		KitabooEnterpriseReader reader = open();
		classesLoaded();
		Dialog menu = selectWord(reader, 1, 1);
		click(menu, R.id.colorYelloIB);
		click(menu, R.id.closeH);
		shareNote(reader, 200, 300, "Look here");
		shareNote(reader, 500, 800, "Not this");
		close(reader);
		runRequestedSync();

		List<JSONObject> items = serverItems(LEARNER1);
		assertEquals(items.toString(), 3, items.size());
		for (HighlightVO vo : stored(LEARNER1)) {
			assertTrue("synced " + vo.getNoteData(), vo.getUGCID() > 0);
		}

		// the classmate's shelf syncs the book as it opens it: the notes wait in the inbox
		signInAs("learner2@example.com", "learner2");
		backgroundSync(BOOK_ID, LEARNER2);
		reader = open();
		assertEquals(0, noteIcons(reader).size());
		assertEquals("2", badge(reader));
		View data = openMyData(reader);
		// the "shared with me" tab holds the inbox
		((android.widget.TabHost) data.findViewById(R.id.ugctab)).getTabWidget().getChildAt(1).performClick();
		settle();
		ListView inbox = (ListView) data.findViewById(R.id.lstNoteshareAcceptReject);
		until("the inbox", () -> inbox.getAdapter() != null && inbox.getAdapter().getCount() == 2);
		String from = ((TextView) inboxRow(inbox, "Look here").findViewById(R.id.tvSharedwithName)).getText().toString();
		assertTrue(from, from.startsWith("Lena Lerner"));
		inboxRow(inbox, "Look here").findViewById(R.id.btnAcceptShareId).performClick();
		until("accepted", () -> stored(LEARNER2).stream().anyMatch(vo -> "Y".equals(vo.getActionTakenStatus())));
		inboxRow(inbox, "Not this").findViewById(R.id.btnRejectShareId).performClick();
		until("rejected", () -> stored(LEARNER2).size() == 1);
		settle();
		assertEquals(1, noteIcons(reader).size());
		assertEquals("Look here", ((HighlightVO) noteIcons(reader).get(0).getData()).getNoteData());
		assertEquals(null, badge(reader));
	}

	private static void shareNote(KitabooEnterpriseReader reader, float x, float y, String text) {
		placeNote(reader, x, y, text);
		for (com.rentalio.bookreader.view.highlight.StickyNoteButton icon : noteIcons(reader)) {
			if (((HighlightVO) icon.getData()).getNoteData().equals(text)) {
				tap(icon, 5, 5);
			}
		}
		Dialog note = latestDialog();
		click(note, R.id.enterprise_note_btnShare);
		shareWith(note, "Leo Lund");
	}

	/**
	 * The teacher comments on the note a learner shared; the teacher's sync takes the comment
	 * onto the learner's note (no copy for the teacher) and the learner's fetch brings it into her copy.
	 */
	@Test
	public void aCommentOnASharedNoteReachesItsCreator() throws Exception {
		KitabooEnterpriseReader reader = open();
		classesLoaded();
		placeNote(reader, 200, 300, "Look here");
		tap(noteIcons(reader).get(0), 5, 5);
		click(latestDialog(), R.id.enterprise_note_btnShare);
		shareWith(latestDialog(), "Ines Ince");
		close(reader);
		runRequestedSync();

		signInAs("teacher@example.com", "teacher1");
		backgroundSync(BOOK_ID, TEACHER);
		reader = open();
		View data = openMyData(reader);
		((android.widget.TabHost) data.findViewById(R.id.ugctab)).getTabWidget().getChildAt(1).performClick();
		settle();
		ListView list = (ListView) data.findViewById(R.id.lstNoteshareAcceptReject);
		until("the inbox", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		inboxRow(list, "Look here").findViewById(R.id.btnAcceptShareId).performClick();
		until("accepted", () -> "Y".equals(stored(TEACHER).get(0).getActionTakenStatus()));
		settle();
		inboxRow(list, "Look here").findViewById(R.id.tvComments).performClick();
		settle();
		findAll(data, com.rentalio.bookreader.views.mydata.UGCEnterpriseItemCommentsScreen.class).get(0).findViewById(R.id.edtPostId).performClick();
		idle(java.time.Duration.ofMillis(300));
		((android.widget.EditText) latestDialog().findViewById(R.id.edtPostId)).setText("Which word?");
		latestDialog().findViewById(R.id.btnPost).performClick();
		settle();
		close(reader);
		runRequestedSync();
		assertTrue(serverItems(LEARNER1).get(0).getString("metadata").contains("Which word?"));
		assertEquals(0, serverItems(TEACHER).size());

		signInAs("learner1@example.com", "learner1");
		backgroundSync(BOOK_ID, LEARNER1);
		assertEquals("Which word?", stored(LEARNER1).get(0).getCommentVos().get(0).getCommentData());
		assertEquals(1, stored(LEARNER1).size());
	}

	/** The inbox row of the note shared with the user. */
	private static View inboxRow(ListView inbox, String note) {
		for (int i = 0; i < inbox.getAdapter().getCount(); i++) {
			if (((HighlightVO) inbox.getAdapter().getItem(i)).getNoteData().equals(note)) {
				return inbox.getAdapter().getView(i, null, inbox);
			}
		}
		throw new AssertionError("no " + note + " in the inbox");
	}

	/**
	 * The reader's copy of a highlight predates the sync that gave it its server id; deleting it
	 * afterwards must still reach the server.
	 */
	@Test
	public void aHighlightDeletedAfterTheSyncGaveItAServerIdIsDeletedOnTheServer() throws Exception {
		KitabooEnterpriseReader reader = open();
		Dialog menu = selectWord(reader, 1, 1);
		click(menu, R.id.colorYelloIB);
		click(menu, R.id.closeH);
		// a sync while the book is open (the shelf's, another book's exit) stores the server id
		backgroundSync(BOOK_ID, LEARNER1);
		assertTrue(stored(LEARNER1).get(0).getUGCID() > 0);

		click(selectWord(reader, 1, 1), R.id.deleteH);
		yes();
		settle();
		assertEquals(0, stored(LEARNER1).size());
		close(reader);
		runRequestedSync();
		List<JSONObject> items = serverItems(LEARNER1);
		assertEquals(1, items.size());
		assertEquals("DELETE", items.get(0).optString("status"));
	}
}

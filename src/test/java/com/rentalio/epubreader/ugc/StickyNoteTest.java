/*
 * Checks sticky notes in the reader under Robolectric, offline, with one signed-in user: a note is
 * written on a selection or a highlight, reopened from its page icon, edited, deleted and given
 * comments. The reader calls page scripts that ScriptLog records, and the test answers them
 * through page as the page would, then checks the last script and the notes DatabaseManager keeps
 * for USER_ID and BOOK_ID. The player type in "myPrefs" chooses the tablet StickyNoteDialog or the
 * phone MobileStickyNoteDialog.
 */
package com.rentalio.epubreader.ugc;

import static com.rentalio.epubreader.EpubFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.TestSupport;
import com.rentalio.epubreader.PlayerActivity;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.customview.MobileStickyNoteDialog;
import com.rentalio.epubreader.customview.StickyNoteDialog;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.kitaboocloud.controller.UserController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Sticky notes in the epub reader: written on a selection or on a highlight, opened again from
 * their icon in the page, edited and deleted (tablet and phone dialogs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptLog.class)
public class StickyNoteTest {

	/**
	 * The range the page reports for the selection, words 4 to 6.
	 */
	private static final String RANGE = "{\"start\":\"4\",\"end\":\"6\"}";
	/**
	 * RANGE as the reader hands it back to the page: a JSON string quoted again as a string
	 * literal in the script call.
	 */
	private static final String DRAWN_RANGE = "\"{\\\"start\\\":\\\"4\\\",\\\"end\\\":\\\"6\\\"}\"";

	private Context app;
	private PlayerActivity player;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		ScriptLog.SCRIPTS.clear();
		app = RuntimeEnvironment.getApplication();
		offline(app);
		writeBook(true);
		Ugc.signedIn(USER_ID);
	}

	private void open(String playerType) throws Exception {
		// The player type must be written before openReader reads it; pageLoads then lets the page
		// finish loading before any script is answered.
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("player_type", playerType).commit();
		player = openReader(app);
		pageLoads(player);
	}

	private ArrayList<HighlightVO> stored() {
		return DatabaseManager.getInstance(app).getHighlight(USER_ID, BOOK_ID);
	}

	private static void write(Dialog note, String text, int saveId) {
		((EditText) note.findViewById(R.id.edtUserNote)).setText(text);
		// The save button id differs between the tablet and phone dialogs.
		note.findViewById(saveId).performClick();
		// Runs the work the save posted before the caller checks scripts or storage.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts the comment in the note dialog; the row that lists it. */
	private static View post(Dialog note, String comment) {
		// A click works on a hidden view too, so the post button must be shown.
		assertTrue(note.findViewById(R.id.btnPost).isShown());
		((EditText) note.findViewById(R.id.edtPostId)).setText(comment);
		note.findViewById(R.id.btnPost).performClick();
		ListView comments = (ListView) note.findViewById(R.id.membersListCollHolder);
		// The last adapter row is the comment just posted.
		return comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A comment posted in the note dialog is listed there with its author and time, and kept. */
	@Test
	public void commentPostedInTheNoteDialogIsListedAndKeptOnPhoneAndTablet() throws Exception {
		writeBook(true, true);
		UserController.getInstance(app).getUserVO().setRoleName("INSTRUCTOR");
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("player_type", "MOBILE").commit();
		player = Ugc.open(Ugc.withClass(startIntent(app)));
		Ugc.writeNote(player, RANGE, "Rivers run to the sea", R.id.mobile_note_btnSave);
		page(player, "noteTaped", "4", "6");
		assertEquals("Which sea?", text(post(Ugc.dialog(), "Which sea?"), R.id.descriptionTvId));
		// Finishing the phone reader and opening a tablet one shows the comment was kept, not only
		// listed.
		player.finish();

		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("player_type", "TAB_ENTERPRISE").commit();
		player = Ugc.open(Ugc.withClass(startIntent(app)));
		page(player, "noteTaped", "4", "6");
		assertTrue(Ugc.dialog() instanceof StickyNoteDialog);
		ListView comments = (ListView) Ugc.dialog().findViewById(R.id.membersListCollHolder);
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("Which sea?", text(row, R.id.descriptionTvId));
		// The detail line starts with the author's name; the date line only has to be filled.
		assertTrue(text(row, R.id.personDetailTvId).startsWith("Ann Reader"));
		assertFalse(text(row, R.id.dateTvId).isEmpty());
		assertEquals("The North Sea", text(post(Ugc.dialog(), "The North Sea"), R.id.descriptionTvId));
		// Two comments on the one stored note: the phone's and the tablet's.
		assertEquals(2, stored().get(0).getCommentVos().size());
	}

	@Test
	public void tabletNoteIsWrittenOnASelectionEditedFromItsIconAndDeleted() throws Exception {
		open("TAB_ENTERPRISE");
		Ugc.select(player, "chapter tells of");
		Ugc.popupClick(R.id.sNotesH);
		// Choosing Notes asks the page for the selection range; the answer opens the dialog.
		assertEquals("getSelectionRangeForNote()", lastScript());
		page(player, "selectionRangeForNote", RANGE, "chapter tells of");

		Dialog note = Ugc.dialog();
		assertTrue(note instanceof StickyNoteDialog && note.isShowing());
		// Padded text is saved trimmed, as the check below shows.
		write(note, "  Rivers run to the sea  ", R.id.enterprise_note_btnSave);
		// A note on a plain selection is drawn as a normalHighlight.
		assertEquals("addHighlight(" + DRAWN_RANGE + ",true,\"normalHighlight\")", lastScript());
		assertEquals("Rivers run to the sea", stored().get(0).getNoteData());
		assertEquals("chapter tells of", stored().get(0).getHighlightedText());
		Ugc.tapOutside();

		// the note icon in the page opens the note again
		page(player, "noteTaped", "4", "6");
		note = Ugc.dialog();
		assertTrue(note.isShowing());
		assertEquals("Rivers run to the sea", ((EditText) note.findViewById(R.id.edtUserNote)).getText().toString());
		write(note, "Rivers run to the ocean", R.id.enterprise_note_btnSave);
		// Saving the reopened note edits it rather than adding a second.
		assertEquals(1, stored().size());
		assertEquals("Rivers run to the ocean", stored().get(0).getNoteData());

		page(player, "noteTaped", "4", "6");
		// The tablet dialog deletes with txtDelete; the phone one uses btnDelete.
		Ugc.dialog().findViewById(R.id.txtDelete).performClick();
		Ugc.answerYes();
		// The highlight is cleared by start and end joined as "4_6".
		assertTrue(ran("clearHighlight(\"4_6\")"));
		assertTrue(stored().isEmpty());
	}

	@Test
	public void phoneNoteIsAddedToAHighlightAndDeleted() throws Exception {
		open("MOBILE");
		Ugc.select(player, "chapter tells of");
		// A red highlight comes first; its note is later drawn and stored as important.
		Ugc.popupClick(R.id.colorRedIB);
		page(player, "selectionRange", RANGE);
		Ugc.tapOutside();

		// the pop-up of the highlight asks the page for its text, then shows the note
		page(player, "highlightTaped", "chapter tells of", "4", "6", 40, 30);
		Ugc.waitForPopup();
		Ugc.popupClick(R.id.sNotesH);
		// The highlight's range goes to getHighlightedText; the page's answer opens the note
		// dialog.
		assertEquals("getHighlightedText(" + DRAWN_RANGE + ")", lastScript());
		page(player, "highlightTextForNote", "chapter tells of");
		Dialog note = Ugc.dialog();
		assertTrue(note instanceof MobileStickyNoteDialog && note.isShowing());
		write(note, "Which rivers?", R.id.mobile_note_btnSave);

		// The note keeps the highlight's importantHighlight style.
		assertEquals("addHighlight(" + DRAWN_RANGE + ",true,\"importantHighlight\")", lastScript());
		assertEquals(1, stored().size());
		assertEquals("Which rivers?", stored().get(0).getNoteData());
		assertTrue(stored().get(0).getIsImportant());

		page(player, "noteTaped", "4", "6");
		Ugc.dialog().findViewById(R.id.btnDelete).performClick();
		Ugc.answerYes();
		assertTrue(ran("clearHighlight(\"4_6\")"));
		assertTrue(stored().isEmpty());
	}
}

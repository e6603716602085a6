package com.rentalio.epubreader.ugc;

import static com.rentalio.epubreader.EpubFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.rentalio.TestSupport;
import com.rentalio.epubreader.PlayerActivity;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.customview.MobileStickyNoteDialog;
import com.rentalio.epubreader.customview.StickyNoteDialog;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;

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

	private static final String RANGE = "{\"start\":\"4\",\"end\":\"6\"}";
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
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("player_type", playerType).commit();
		player = openReader(app);
		pageLoads(player);
	}

	private ArrayList<HighlightVO> stored() {
		return DatabaseManager.getInstance(app).getHighlight(USER_ID, BOOK_ID);
	}

	private static void write(Dialog note, String text, int saveId) {
		((EditText) note.findViewById(R.id.edtUserNote)).setText(text);
		note.findViewById(saveId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabletNoteIsWrittenOnASelectionEditedFromItsIconAndDeleted() throws Exception {
		open("TAB_ENTERPRISE");
		Ugc.select(player, "chapter tells of");
		Ugc.popupClick(R.id.sNotesH);
		assertEquals("getSelectionRangeForNote()", lastScript());
		page(player, "selectionRangeForNote", RANGE, "chapter tells of");

		Dialog note = Ugc.dialog();
		assertTrue(note instanceof StickyNoteDialog && note.isShowing());
		write(note, "  Rivers run to the sea  ", R.id.enterprise_note_btnSave);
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
		assertEquals(1, stored().size());
		assertEquals("Rivers run to the ocean", stored().get(0).getNoteData());

		page(player, "noteTaped", "4", "6");
		Ugc.dialog().findViewById(R.id.txtDelete).performClick();
		Ugc.answerYes();
		assertTrue(ran("clearHighlight(\"4_6\")"));
		assertTrue(stored().isEmpty());
	}

	@Test
	public void phoneNoteIsAddedToAHighlightAndDeleted() throws Exception {
		open("MOBILE");
		Ugc.select(player, "chapter tells of");
		Ugc.popupClick(R.id.colorRedIB);
		page(player, "selectionRange", RANGE);
		Ugc.tapOutside();

		// the pop-up of the highlight asks the page for its text, then shows the note
		page(player, "highlightTaped", "chapter tells of", "4", "6", 40, 30);
		Ugc.waitForPopup();
		Ugc.popupClick(R.id.sNotesH);
		assertEquals("getHighlightedText(" + DRAWN_RANGE + ")", lastScript());
		page(player, "highlightTextForNote", "chapter tells of");
		Dialog note = Ugc.dialog();
		assertTrue(note instanceof MobileStickyNoteDialog && note.isShowing());
		write(note, "Which rivers?", R.id.mobile_note_btnSave);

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

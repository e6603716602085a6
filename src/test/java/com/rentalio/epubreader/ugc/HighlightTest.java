package com.rentalio.epubreader.ugc;

import static com.rentalio.epubreader.EpubFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rentalio.TestSupport;
import com.rentalio.epubreader.PlayerActivity;
import com.rentalio.epubreader.R;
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
 * Highlighting in the epub reader: the page reports a selection, the pop-up's pens make, recolour
 * and delete the highlight, and the page is told to draw or clear it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptLog.class)
public class HighlightTest {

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
		player = openReader(app);
		pageLoads(player);
	}

	private ArrayList<HighlightVO> stored() {
		return DatabaseManager.getInstance(app).getHighlight(USER_ID, BOOK_ID);
	}

	@Test
	public void selectionBecomesAHighlightThatIsRecolouredAndDeleted() throws Exception {
		Ugc.select(player, "first chapter");
		Ugc.popupClick(R.id.colorYelloIB);
		assertEquals("getSelectionRange()", lastScript());
		page(player, "selectionRange", "{\"start\":\"1\",\"end\":\"2\"}");

		assertEquals("addHighlight(\"{\\\"start\\\":\\\"1\\\",\\\"end\\\":\\\"2\\\"}\",false,\"normalHighlight\")", lastScript());
		HighlightVO saved = stored().get(0);
		assertEquals(1, stored().size());
		assertEquals("first chapter", saved.getHighlightedText());
		assertEquals(0, saved.getChapterId());

		Ugc.tapOutside();
		// a tap on the drawn highlight opens the pop-up for it; the red pen makes it important
		page(player, "highlightTaped", "first chapter", "1", "2", 40, 30);
		Ugc.waitForPopup();
		Ugc.popupClick(R.id.colorRedIB);
		assertEquals("editHighlight(\"1_2\",false,\"importantHighlight\")", lastScript());
		assertTrue(stored().get(0).getIsImportant());
		assertEquals(1, stored().size());

		Ugc.tapOutside();
		// a fixed-layout page zoomed out to fit reports a scale below 1; the pop-up still opens
		page(player, "scaleValueForFixedLayout", "0.5");
		page(player, "highlightTaped", "first chapter", "1", "2", 40, 30);
		Ugc.waitForPopup();
		Ugc.popupClick(R.id.deleteH);
		Ugc.answerYes();
		assertTrue(ran("clearHighlight(\"1_2\")"));
		assertTrue(stored().isEmpty());
	}
}

/*
 * Drives the tablet reader with the side bar, started as KitabooBookReader in a landscape
 * configuration, through its pen tool and its My Data list. openSideBar launches the reader with
 * the shared launch extras, waits until the pages are loaded and taps the page to show the side
 * bar. openPenTool builds on that, switches to pen mode and keeps the pen action bar in the field
 * bar, which press then uses. Results are read back from the local database with strokes and,
 * after a sync, from the server's items.
 */
package com.rentalio.bookreader.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.pentool.PenToolActionBar;
import com.rentalio.bookreader.views.pentool.PenToolHelper;
import com.rentalio.database.datamodel.PentoolVO;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The tablet reader with the side bar, held in landscape: its pen tool (PenToolHolder) and My Data. */
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class SideBarReaderTest extends UgcTestCase {

	/**
	 * The base class passes this to the fixture book builder, so here the book is not locked to
	 * portrait while the test configuration is landscape.
	 */
	@Override
	protected String orientation() {
		return "Free";
	}

	/**
	 * Set by openSideBar; bar below is only set by openPenTool, so press works only after
	 * openPenTool.
	 */
	private KitabooBookReader reader;
	private PenToolActionBar bar;

	private void openSideBar() {
		// launchIntent targets KitabooEnterpriseReader; setClass redirects it to the side-bar
		// reader and keeps every extra.
		Intent intent = launchIntent().setClass(app, KitabooBookReader.class);
		reader = Robolectric.buildActivity(KitabooBookReader.class, intent).setup().get();
		idle(Duration.ofSeconds(2));
		// The size check is needed because allMatch is true on an empty list, so without it the
		// wait could end before any page exists.
		until("the pages", () -> currentPages(reader).size() > 0 && currentPages(reader).stream().allMatch(p -> p.isPageLoaded()));
		settle();
		// a tap on the page shows the side bar
		tap(page(reader), 300, 500);
		idle(Duration.ofSeconds(1));
	}

	private void openPenTool() {
		openSideBar();
		reader.findViewById(R.id.imgBtnPenTool).performClick();
		idle(Duration.ofSeconds(1));
		assertEquals(GlobalDataManager.PlayerState.PEN_ENABLE, GlobalDataManager.getInstance().getCurrMode());
		// get(0) throws if the container holds no PenToolActionBar, so a pen tool that failed to
		// open fails here.
		bar = (PenToolActionBar) findAll(reader.findViewById(R.id.topPentoolContainer), PenToolActionBar.class).get(0);
	}

	private void press(int id) {
		View button = bar.findViewById(id);
		// Fails the test on a hidden button instead of clicking a view the user could not reach.
		assertTrue(button.isShown());
		button.performClick();
		idle(Duration.ofMillis(300));
	}

	@Test
	public void strokesTakeTheChosenColourAndSizeAndUndoTakesTheLastBack() {
		openPenTool();
		stroke(reader, 100, 200, 400, 260);

		press(R.id.btnPentoolColor);
		// The colour popup is not reachable from the bar's views, so it is read through the
		// helper's colorcalendar field.
		GridView colours = (GridView) ((android.widget.PopupWindow) ReflectionHelpers.getField(
				ReflectionHelpers.getField(bar, "_helper"), "colorcalendar")).getContentView();
		// the second of the pen colours the server set: red E53935
		colours.performItemClick(colours.getAdapter().getView(1, null, colours), 1, 1);
		idle(Duration.ofMillis(300));
		press(R.id.btnPentoolSize);
		// Slider position 0 is expected to give PenSize.SMALL, which the thickness check below
		// relies on.
		SeekBar sizes = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(bar, "_helper"), "popupSize"), "_slider");
		sizes.setProgress(0);
		idle(Duration.ofMillis(300));
		stroke(reader, 100, 400, 400, 460);

		List<PentoolVO> saved = strokes(LEARNER1, "i");
		assertEquals(2, saved.size());
		assertEquals("E53935", saved.get(1).getColor().toUpperCase());
		assertEquals(PenToolHelper.PenSize.SMALL.getSize(), saved.get(1).getThickness());
		// Shows that the chosen colour applies only to strokes drawn after the choice.
		assertTrue(!"E53935".equalsIgnoreCase(saved.get(0).getColor()));

		press(R.id.btnPentoolUndo);
		assertEquals(1, strokes(LEARNER1, "i").size());
		press(R.id.btnPentoolDone);
		assertEquals(GlobalDataManager.PlayerState.NAVIGATION, GlobalDataManager.getInstance().getCurrMode());
	}

	/** Strokes the server has by now (a sync ran while the book was open) are deleted there too. */
	@Test
	public void theEraserPicksStrokesThatDeleteRemovesAlsoFromTheServer() throws Exception {
		openPenTool();
		stroke(reader, 100, 200, 400, 260);
		stroke(reader, 100, 500, 400, 560);
		// The sync gives both strokes server copies, so erasing one must be sent as a deletion and
		// not just dropped locally.
		backgroundSync(BOOK_ID, LEARNER1);

		press(R.id.btnPentoolEraser);
		// The point (250, 230) lies on the first stroke, which runs from y 200 to 260.
		tap(page(reader), 250, 230);
		press(R.id.btnPentoolDelete);
		yes();
		List<PentoolVO> left = strokes(LEARNER1, "i");
		assertEquals(1, left.size());
		// Stored points are in unzoomed page units. At zoom 2 the threshold is 150, and the kept
		// stroke starts at 500 / 2 = 250.
		assertTrue(left.get(0).getPointarray().get(0).y > 300 / page(reader).getCurrZoom());

		press(R.id.btnPentoolDone);
		close(reader);
		runRequestedSync();
		List<String> onServer = new java.util.ArrayList<String>();
		for (org.json.JSONObject item : serverItems(LEARNER1)) {
			onServer.add(item.optString("status"));
		}
		// Sorting makes the check independent of the order in which the server lists its items.
		java.util.Collections.sort(onServer);
		assertEquals("[DELETE, NEW]", onServer.toString());
	}

	@Test
	public void myDataInTheSideBarListsTheHighlightMade() {
		openSideBar();
		android.app.Dialog menu = selectWord(reader, 1, 1);
		click(menu, R.id.colorRedIB);
		click(menu, R.id.closeH);
		// The tap on the page shows the side bar again after the highlight menu closes.
		tap(page(reader), 300, 500);
		idle(Duration.ofSeconds(1));
		reader.findViewById(R.id.imgBtnUGCData).performClick();
		idle(Duration.ofSeconds(1));
		// a tablet's player type is TAB_ENTERPRISE, so the side bar holds the enterprise My Data list
		android.widget.ListView list = (android.widget.ListView) reader.findViewById(R.id.lstNoteshareAcceptReject);
		settle();
		reader.findViewById(R.id.btnHighlight).performClick();
		settle();
		// The list is filled asynchronously after the highlight filter is chosen, so the test
		// waits for exactly one row.
		until("my data", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Rivers", ((com.rentalio.database.datamodel.HighlightVO) list.getAdapter().getItem(0)).getHighlightedText());
	}
}

/*
 * Exercises highlights made through the reader's selection menu. selectWord opens the menu for a
 * numbered word on page 1, the colour and close buttons save a highlight for LEARNER1, and stored
 * reads the saved highlights back from the database. Checks pair what is stored with what the page
 * draws, measured by paintedIn. paintedIn renders the page layer onto a canvas that records the
 * rectangles drawn in one colour. The menu's search and dictionary actions are checked too, the
 * latter against a restarted server whose glossary holds the entry.
 */
package com.rentalio.bookreader.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.views.AssetLayout;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.views.KitabooSearchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class HighlightTest extends UgcTestCase {

	@Test
	public void longPressAndColourMakeAHighlightThatStaysAfterReopening() {
		KitabooEnterpriseReader reader = open();
		Dialog menu = selectWord(reader, 1, 1);
		// Dragging the selection's end to word 3 widens it from "Rivers" to "Rivers and Hills".
		dragEndTo(reader, 1, 3);
		click(menu, R.id.colorYelloIB);
		click(menu, R.id.closeH);

		List<HighlightVO> saved = stored(LEARNER1);
		assertEquals(1, saved.size());
		assertEquals("Rivers and Hills", saved.get(0).getHighlightedText());
		// Closing and reopening shows that the highlight is read back from the store on open.
		close(reader);

		reader = open();
		assertEquals(1, highlights(reader).getAllHighlightsOnPage().size());
		// drawn over its three words in the colour picked
		assertEquals(3, paintedIn(reader, "FFFF00").size());
	}

	@Test
	public void aHighlightPressedAgainTakesAnotherColourOrIsDeleted() {
		KitabooEnterpriseReader reader = open();
		Dialog menu = selectWord(reader, 1, 2);
		click(menu, R.id.colorYelloIB);
		click(menu, R.id.closeH);

		// Selecting the same word again opens the menu on the existing highlight, so red recolours
		// it rather than adding a second one, and red marks it important.
		menu = selectWord(reader, 1, 2);
		click(menu, R.id.colorRedIB);
		click(menu, R.id.closeH);
		settle();
		HighlightVO saved = stored(LEARNER1).get(0);
		assertTrue(saved.isImportant());
		assertEquals("FF0000", saved.getColor());
		// One word gives one red rect, as the three words earlier gave three.
		assertEquals(1, paintedIn(reader, "FF0000").size());

		// Delete asks for confirmation; yes answers it, and both the store and the page must then
		// be empty.
		click(selectWord(reader, 1, 2), R.id.deleteH);
		yes();
		settle();
		assertEquals(0, stored(LEARNER1).size());
		assertEquals(0, highlights(reader).getAllHighlightsOnPage().size());
	}

	@Test
	public void searchFromTheSelectionSearchesTheBookForIt() {
		KitabooEnterpriseReader reader = open();
		click(selectWord(reader, 1, 1), R.id.searchH);
		// The search view lives in the action bar's custom view; its query must be the selected
		// word.
		KitabooSearchView search = (KitabooSearchView) findAll(reader.getActionBar().getCustomView(), KitabooSearchView.class).get(0);
		assertEquals("Rivers", search.getQuery().toString());
		// the selection used only for the search leaves nothing on the page
		assertEquals(0, stored(LEARNER1).size());
		assertEquals(0, highlights(reader).getAllHighlightsOnPage().size());
	}

	@Test
	public void theDictionaryShowsTheServersEntryForTheSelectedWord() throws Exception {
		// The restarted server's glossary gets an entry for "Hills" under the dictionary id that
		// the reader then receives through the dictid extra.
		restartServer(db -> db.getJSONObject("glossary").getJSONObject("linuga-portuguesa")
				.put("Hills", "<entry><word>Hills</word><definition>Raised land.</definition></entry>"));
		KitabooEnterpriseReader reader = open(launchIntent().putExtra("dictid", "linuga-portuguesa"));
		Dialog menu = selectWord(reader, 1, 3);
		// The glossary button is enabled only after the lookup has an entry, so the test waits for
		// it before clicking.
		until("the entry", () -> menu.findViewById(R.id.glossaryH).isEnabled());
		click(menu, R.id.glossaryH);

		// The popup, its window and its web view are private fields read by reflection; the window
		// must be showing, with the definition in the loaded HTML.
		Object popUp = ReflectionHelpers.getField(highlights(reader), "dictionaryPopUp");
		assertTrue(((PopupWindow) ReflectionHelpers.getField(popUp, "mPopupWindow")).isShowing());
		WebView page = ReflectionHelpers.getField(popUp, "mWebView");
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Raised land."));
	}

	/** The rects the page's layer paints in the colour (6 hex digits). */
	private static List<RectF> paintedIn(KitabooEnterpriseReader reader, String colour) {
		AssetLayout layer = page(reader);
		// "FFFF00" parses to 0xFFFF00, that is 16776960.
		int rgb = Integer.parseInt(colour, 16);
		List<RectF> painted = new ArrayList<RectF>();
		// Draws the layer into an offscreen bitmap of its own size through a Canvas whose
		// drawRect(RectF, Paint) is intercepted; other drawing calls and other drawRect overloads
		// are not recorded.
		layer.draw(new Canvas(Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				// Masking with 0xffffff drops the alpha byte, so a translucent 0x80FFFF00 paint
				// still matches "FFFF00".
				if ((paint.getColor() & 0xffffff) == rgb) {
					// A copy is kept, so later changes to the passed rect don't alter the list.
					painted.add(new RectF(rect));
				}
			}
		});
		return painted;
	}
}

/*
 * Robolectric tests of the action bar search in the tablet enterprise reader. A query lists the
 * pages with hits in a popup, and a tap on a hit turns to that page. The page's asset layer then
 * paints exactly one rect, in the search colour, over the matched word. The tap on the page has to
 * come first, because it shows the action bar whose search item is then clicked.
 */
package com.rentalio.bookreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.rentalio.TestSupport;
import com.rentalio.bookreader.views.AssetLayout;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.SearchItemVO;
import com.rentalio.database.datamodel.WordRectVO;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.views.KitabooSearchView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		// Singletons are reset before Reader.setUp, so each test starts the reader without state
		// left over from an earlier test.
		TestSupport.resetSingletons();
		Reader.setUp("Free", KitabooPlayerType.TAB_ENTERPRISE);
	}

	@After
	public void tearDown() {
		Reader.tearDown();
	}

	@Test
	public void searchFromTheActionBarListsHitsAndMarksThemOnThePageChosen() {
		KitabooEnterpriseReader reader = Reader.open(KitabooEnterpriseReader.class).get();
		// a tap on the page shows the action bar
		Reader.tap(Reader.currentPages(reader).get(0).getAssetsViewGroup(), 100, 100);
		Reader.idle(Duration.ofSeconds(1));
		// The menu click only works after the tap above has shown the action bar and the idle has
		// let it appear.
		shadowOf(reader).clickMenuItem(R.id.topbar_search);
		KitabooSearchView search = (KitabooSearchView) Reader.findAll(reader.getActionBar().getCustomView(), KitabooSearchView.class).get(0);
		// false sets the text without submitting it, so the hits come from the view reacting to
		// the typed query.
		search.setQuery("river", false);
		// The looper is advanced just past a second before polling for the popup of hits.
		Reader.idle(Duration.ofMillis(1100));
		Reader.waitFor("the hits", () -> ShadowListPopupWindow.getLatestListPopupWindow() != null);
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		List<String> pages = new ArrayList<String>();
		for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
			// Page numbers come back as strings, so the list prints as "[1, 2, 3]", with the
			// current page's hit first.
			pages.add(((SearchItemVO) popup.getListView().getAdapter().getItem(i)).get_pageNumber());
		}
		// "Rivers" on page 1 (the current page, listed first), "river" on pages 2 and 3
		assertEquals("[1, 2, 3]", pages.toString());

		ListView list = popup.getListView();
		// Position 2 is the third hit, the one on page 3; the row view is built from the adapter
		// because the popup is never laid out.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// The wait also requires the page to be drawn, because the check below paints the asset
		// layer.
		Reader.waitFor("page 3", () -> Reader.currentPageIDs(reader).contains(3) && Reader.isDrawn(reader));
		assertEquals(3, Reader.currentPageID());

		// the page's layer paints one rect, in the search colour, over "river" (word 6 of page 3)
		AssetLayout assets = Reader.currentPages(reader).get(0).getAssetsViewGroup();
		List<RectF> marked = new ArrayList<RectF>();
		// The colour resource is stored without a leading "#", so one is added before parsing.
		int searchColor = Color.parseColor("#" + reader.getString(R.string.highlight_search_color));
		assets.draw(new Canvas(Bitmap.createBitmap(assets.getWidth(), assets.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				// Only the low 24 bits are compared, so a paint with the search colour at any
				// alpha still counts as a mark.
				if ((paint.getColor() & 0xffffff) == (searchColor & 0xffffff)) {
					marked.add(new RectF(rect));
				}
			}
		});
		// Index 5 is the sixth word on page 3.
		WordRectVO river = DBController.getInstance(reader).getManager().getAllWordsOnPage(3).get(5);
		assertEquals("river", river.getWordText());
		// Word rects are in unzoomed page units, so they are scaled by the layer's zoom; with left
		// 40 and zoom 1.5, the mark is expected at 60, within half a pixel.
		float scale = assets.getCurrZoom();
		assertEquals(1, marked.size());
		assertEquals(river.getRect().left * scale, marked.get(0).left, 0.5f);
		assertEquals(river.getRect().top * scale, marked.get(0).top, 0.5f);
	}
}

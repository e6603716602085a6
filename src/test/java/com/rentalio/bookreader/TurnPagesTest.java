/*
 * Robolectric tests of page turning and the page views in the landscape tablet reader. They cover
 * two-page spreads that become one page in portrait, the page-turn effect chosen in settings,
 * double-tap zoom with panning and a sharper redraw, and the toolbars toggled by a tap. Each test
 * opens its own reader after setUp has reset singletons and prepared the book.
 */
package com.rentalio.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.rentalio.TestSupport;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.renderer.PDFPageView;
import com.rentalio.bookreader.views.AssetLayout;
import com.rentalio.bookreader.views.ControlledViewPager;
import com.rentalio.bookreader.views.ZoomablePage;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class TurnPagesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		Reader.setUp("Free", KitabooPlayerType.TAB_ENTERPRISE);
	}

	@After
	public void tearDown() {
		Reader.tearDown();
	}

	@Test
	public void swipesTurnSpreadsOfTwoPagesInLandscapeAndOneInPortrait() {
		ActivityController<KitabooBookReader> controller = Reader.open(KitabooBookReader.class);
		KitabooBookReader reader = controller.get();
		// a book opened for the first time starts at its first page, beside the empty slot
		assertEquals(1, Reader.currentPageID());
		// The first spread pairs empty slot 0 with page 1.
		assertEquals("[0, 1]", Reader.currentPageIDs(reader).toString());

		// One swipe left moves one spread on, from [0, 1] to [2, 3].
		Reader.swipeLeft(reader);
		Reader.waitFor("the next spread drawn", () -> Reader.isDrawn(reader));
		assertEquals(2, Reader.currentPageID());
		assertEquals("[2, 3]", Reader.currentPageIDs(reader).toString());

		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
		// Rotates the open activity to portrait; the current page 2 remains, alone in its spread.
		controller.configurationChange();
		Reader.waitFor("one page a spread", () -> "[2]".equals(Reader.currentPageIDs(reader).toString())
				&& Reader.isDrawn(reader));
		// In portrait the pager has 5 items.
		assertEquals(5, Reader.pager(reader).getAdapter().getCount());
		assertEquals(2, Reader.currentPageID());
	}

	@Test
	public void swipeIsDrawnWithTheEffectChosenInSettings() {
		// The effect is read from this preference key.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("change_password_preference_list", "CubeIn").commit();
		KitabooBookReader reader = Reader.open(KitabooBookReader.class).get();
		ControlledViewPager pager = Reader.pager(reader);
		View spread = Reader.currentSpread(reader);

		pager.beginFakeDrag();
		// Drags 300 px to the left without releasing; the CubeIn effect shows as a y rotation on
		// the current spread.
		pager.fakeDragBy(-300);
		assertNotEquals(0f, spread.getRotationY(), 0.01f);
		// Ends the fake drag that beginFakeDrag started.
		pager.endFakeDrag();
	}

	@Test
	public void doubleTapZoomsThePageWhichThenPansAndIsRedrawnSharper() {
		KitabooBookReader reader = Reader.open(KitabooBookReader.class).get();
		ZoomablePage spread = Reader.currentSpread(reader);
		// Index 1 is page 1, the right-hand page of the opening spread [0, 1].
		PDFPageView page = Reader.currentPages(reader).get(1);
		int width = page.getWidth();

		Reader.tap(spread, 600, 400);
		// Two taps at the same point make the double tap; the scale goes from 1 to 2, so the page
		// is twice as wide.
		Reader.tap(spread, 600, 400);
		Reader.idle(Duration.ofMillis(500));
		assertEquals(2f, spread.getmScale(), 0.01f);
		assertEquals(2 * width, page.getWidth());
		// while zoomed the pager does not turn pages
		assertFalse(GlobalDataManager.getInstance().isFlingEnabled());
		// the visible part is drawn again at the zoom: a patch beside the whole-page picture
		Reader.waitFor("the sharper patch", () -> page.getChildAt(1).getVisibility() == View.VISIBLE);

		// A drag 100 px to the right moves the zoomed content by 100 px, within 2 px.
		int left = spread.getChildAt(0).getLeft();
		Reader.drag(spread, 600, 400, 700, 400);
		assertEquals(left + 100, spread.getChildAt(0).getLeft(), 2);
	}

	@Test
	public void tapOnThePageShowsAndHidesTheToolbars() {
		KitabooEnterpriseReader reader = Reader.open(KitabooEnterpriseReader.class).get();
		// Closes the toolbars, then idles so that they hide before the test taps.
		GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
		Reader.idle(Duration.ofSeconds(1));
		assertFalse(reader.getActionBar().isShowing());
		AssetLayout assets = Reader.currentPages(reader).get(1).getAssetsViewGroup();

		Reader.tap(assets, 100, 100);
		Reader.idle(Duration.ofSeconds(1));
		assertTrue(reader.getActionBar().isShowing());
		// A translation of 0 means the bottom bar has slid fully into view.
		assertEquals(0f, reader.findViewById(R.id.bottomBar).getTranslationY(), 0.01f);

		Reader.tap(assets, 100, 100);
		Reader.idle(Duration.ofSeconds(1));
		assertFalse(reader.getActionBar().isShowing());
	}
}

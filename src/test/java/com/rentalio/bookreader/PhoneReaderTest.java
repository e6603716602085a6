/*
 * Runs the MOBILE player on a 360 by 640 dp phone in portrait. Each tool test opens a tool through
 * the action bar or the thumbnails button, then checks the started intent names
 * GenericBackEnabledActivity with the tool's "type" extra. It builds that screen, taps an entry,
 * and waits for the reader underneath to show the chosen page while the screen finishes. openTool
 * and started must run in that order, since started takes the next started intent that the click
 * produced. The last test back-dates a page's start time to check the seconds booked to it.
 */
package com.rentalio.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.rentalio.BookFixture;
import com.rentalio.TestSupport;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.PageTrackingVO;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The phone reader opens its tools full screen in GenericBackEnabledActivity; what is chosen
 * there moves the reader underneath.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PhoneReaderTest {

	private KitabooMobilePlayer reader;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		Reader.setUp("Free", KitabooPlayerType.MOBILE);
		// Reader.open returns only once the first spread is drawn, so each test starts on page 1.
		reader = Reader.open(KitabooMobilePlayer.class).get();
	}

	@After
	public void tearDown() {
		Reader.tearDown();
	}

	@Test
	public void tocScreenHasTheToolsTitleOpensTheEntrysPageAndGoesBack() {
		GenericBackEnabledActivity screen = openTool(R.id.topbar_book_data, "toc");
		assertEquals(reader.getString(R.string.topbar_book_data), screen.getActionBar().getTitle().toString().trim());
		AbsListView entries = (AbsListView) screen.findViewById(R.id.lstchapter);
		// The adapter is set only once the table of contents has loaded, which does not happen
		// inside setup.
		Reader.waitFor("the entries", () -> entries.getAdapter() != null);
		assertEquals("Hills", ((TableOfContentVO) entries.getAdapter().getItem(2)).getTitle());
		// The item at position 2 (id 2) is the third entry, "Hills", which the fixture points at
		// page 4; no row view is needed for the click.
		entries.performItemClick(null, 2, 2);
		Reader.waitFor("page 4", () -> Reader.currentPageIDs(reader).contains(4));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void searchScreenListsHitsAndOpensThePageOfTheOneTapped() {
		GenericBackEnabledActivity screen = openTool(R.id.topbar_search, "search");
		((EditText) screen.findViewById(R.id.editTxtSearchBox)).setText("river");
		AbsListView hits = (AbsListView) screen.findViewById(R.id.searchListView);
		// Typing starts the search; the fixture's text has exactly three hits for "river", and
		// waiting for all three keeps the tap below from landing on a half-filled list.
		Reader.waitFor("the hits", () -> hits.getAdapter() != null && hits.getAdapter().getCount() == 3);
		// The third hit lies on page 3.
		hits.performItemClick(null, 2, 2);
		Reader.waitFor("page 3", () -> Reader.currentPageIDs(reader).contains(3));
		assertEquals(3, Reader.currentPageID());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void thumbnailScreenOpensThePageTapped() {
		reader.findViewById(R.id.btnThumbnails).performClick();
		GenericBackEnabledActivity screen = started("thumbnails");
		AbsListView pages = (AbsListView) screen.findViewById(R.id.thumbnailsGallery);
		// One thumbnail for each of the fixture's five pages; position 4 is the fifth, page 5.
		assertEquals(5, pages.getAdapter().getCount());
		pages.performItemClick(null, 4, 4);
		Reader.waitFor("page 5", () -> Reader.currentPageIDs(reader).contains(5));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPagesTimeIsBookedToThatPage() {
		// Going through 2 to 3 makes page 3 the page being timed.
		Reader.goToPage(reader, 2);
		Reader.goToPage(reader, 3);
		// A start time decades back makes the time booked when page 3 is left far larger than one
		// hour (3600 seconds).
		Reader.spreadOf(3)[0].setStartTimeOnPage("2000-01-01 00:00:00");
		Reader.goToPage(reader, 4);
		List<PageTrackingVO> rows = DBController.getInstance(reader).getManager().getAnalayticsTrackingPages(reader, Reader.USER_ID, Reader.BOOK_ID);
		// The newest row is page 3's, which FOLIOS[2], the third page's folio, labels.
		assertEquals(BookFixture.FOLIOS[2], rows.get(rows.size() - 1).getDisplayNum());
		assertTrue(Long.parseLong(rows.get(rows.size() - 1).getTimeSpent()) > 3600);
	}

	private GenericBackEnabledActivity openTool(int menuItem, String type) {
		// a tap on the page shows the action bar
		Reader.tap(Reader.currentPages(reader).get(0).getAssetsViewGroup(), 100, 100);
		// One second lets the action bar's show animation end before its menu is clicked.
		Reader.idle(Duration.ofSeconds(1));
		assertTrue(reader.getActionBar().isShowing());
		shadowOf(reader).clickMenuItem(menuItem);
		return started(type);
	}

	private GenericBackEnabledActivity started(String type) {
		// The intent is taken off the queue, so a second call without a new start finds none.
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(GenericBackEnabledActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getStringExtra("type"));
		ActivityController<GenericBackEnabledActivity> screen = Robolectric.buildActivity(GenericBackEnabledActivity.class, intent).setup();
		// Half a second runs what the screen posts during setup, such as its list adapters.
		Reader.idle(Duration.ofMillis(500));
		return screen.get();
	}
}

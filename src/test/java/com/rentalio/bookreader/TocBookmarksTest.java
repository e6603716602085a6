/*
 * Robolectric tests of the portrait tablet reader's TOC dialog, which has contents, bookmarks and
 * resources tabs, and of the corner bookmark control. openToc opens the dialog from the action bar
 * and switches to a tab. list() expands and lays out a tab's expandable list so that clickChild
 * can reach its rows. Bookmarks are checked in the database by folio, so the page label is used
 * rather than the page ID: page 2 is folio "1".
 */
package com.rentalio.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentalio.TestSupport;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.views.bookmark.BookMarkManagerView;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-port", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class TocBookmarksTest {

	private KitabooEnterpriseReader reader;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		Reader.setUp("Free", KitabooPlayerType.TAB_ENTERPRISE);
		reader = Reader.open(KitabooEnterpriseReader.class).get();
	}

	@After
	public void tearDown() {
		Reader.tearDown();
	}

	@Test
	public void tocEntryOpensItsPage() {
		// Tab 0 is the contents tab.
		View toc = openToc(0);
		click(findText(toc, "Hills"));
		Reader.waitFor("page 4", () -> Reader.currentPageIDs(reader).contains(4));
		assertEquals(4, Reader.currentPageID());
		// After the jump, the TOC fragment is no longer found under its tag.
		assertNull("the TOC closes", reader.getSupportFragmentManager().findFragmentByTag(ToolsAdapter.TOOL.TOC.toString()));
	}

	@Test
	public void bookmarkCornerAddsRenamesAndDeletesThePagesBookmark() {
		Reader.goToPage(reader, 2);
		Reader.idle(Duration.ofMillis(100));
		BookMarkManagerView corner = (BookMarkManagerView) reader.findViewById(R.id.topRightBookMark);
		assertEquals(View.VISIBLE, corner.getVisibility());

		// Saving again on the same page changes the title of that page's bookmark rather than
		// adding a second one.
		saveBookmark(corner, "Source");
		assertEquals("Source", storedBookmark("1").getBookmarkTitle());
		// The corner's text changes to the added marker once the page has a bookmark.
		assertEquals(PlayerUIConstants.BM_IC_ADDED_TEXT, corner.getText().toString());

		saveBookmark(corner, "Mouth");
		assertEquals("Mouth", storedBookmark("1").getBookmarkTitle());

		corner.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
		// After a delete, the lookup still returns a record for folio "1", but its title is null.
		assertNull(storedBookmark("1").getBookmarkTitle());
		assertEquals(PlayerUIConstants.BM_IC_TEXT, corner.getText().toString());
	}

	@Test
	public void bookmarkAndResourceListsOpenTheirPages() {
		Reader.goToPage(reader, 3);
		// Page 3 gets the bookmark; the reader then leaves it so that opening the bookmark is a
		// real jump.
		saveBookmark((BookMarkManagerView) reader.findViewById(R.id.topRightBookMark), "Hill top");
		Reader.goToPage(reader, 1);

		ExpandableListView bookmarks = list(openToc(1));
		assertNotNull(findText(bookmarks, "Hill top"));
		// Group 0, child 0 is the "Hill top" bookmark.
		clickChild(bookmarks, 0, 0);
		Reader.waitFor("page 3", () -> Reader.currentPageIDs(reader).contains(3));

		ExpandableListView resources = list(openToc(2));
		// One-element array so the lambda below can store the started intent.
		Intent[] browsed = new Intent[1];
		assertNotNull(findText(resources, "River sounds"));
		// the chapter "Hills" holds the web link of page 4, which opens once its page is shown
		clickChild(resources, 1, 0);
		// getNextStartedActivity removes the intent it returns, so the first one found is kept and
		// is not polled for again.
		Reader.waitFor("the link opened", () -> browsed[0] != null
				|| (browsed[0] = shadowOf(reader).getNextStartedActivity()) != null);
		// The link opens only once its page is shown, so the reader is on page 4 by now.
		assertEquals(4, Reader.currentPageID());
		assertEquals("https://example.org/hills", browsed[0].getDataString());
	}

	/** The book-data button of the action bar, then the tab at index tab (contents, bookmarks, resources). */
	private View openToc(int tab) {
		// The fragment is looked up by the TOC tool's tag after half a second of idling; the test
		// fails if it is absent.
		shadowOf(reader).clickMenuItem(R.id.topbar_book_data);
		Reader.idle(Duration.ofMillis(500));
		DialogFragment toc = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag(ToolsAdapter.TOOL.TOC.toString());
		assertNotNull("the TOC is shown", toc);
		TabHost tabs = (TabHost) toc.getView().findViewById(R.id.toctab);
		tabs.setCurrentTab(tab);
		Reader.idle(Duration.ofMillis(500));
		// Returns the content view of the tab selected above.
		return tabs.getCurrentView();
	}

	private void saveBookmark(BookMarkManagerView corner, String title) {
		// A corner click opens the bookmark dialog; Save is expected to close it.
		corner.performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		((EditText) popup.findViewById(R.id.edtBookmarkTitle)).setText(title);
		popup.findViewById(R.id.btnSave).performClick();
		assertTrue(!popup.isShowing());
	}

	private BookMarkVO storedBookmark(String folio) {
		// Looks the bookmark up by the test user, the page's folio label and the test book.
		return DBController.getInstance(reader).getManager().getBookMarkOnPage(Reader.USER_ID, folio, Reader.BOOK_ID);
	}

	/** The tab's list with every group open, laid out as on screen. */
	private static ExpandableListView list(View tab) {
		// Takes the first expandable list in the tab.
		ExpandableListView list = (ExpandableListView) Reader.findAll(tab, ExpandableListView.class).get(0);
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			list.expandGroup(i);
		}
		// Rows are measured and laid out at 600 by 1000 so that getChildAt in clickChild can
		// return them.
		list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 600, 1000);
		return list;
	}

	private static void clickChild(ExpandableListView list, int group, int child) {
		// Converts a group and child pair to a flat row index that counts the expanded group
		// headers.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// getChildAt indexes only the visible rows, so the first visible position is subtracted.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
	}

	private static TextView findText(View root, String text) {
		for (View view : Reader.findAll(root, TextView.class)) {
			// Matches the whole text exactly and returns the first match in the order of
			// Reader.findAll, or null.
			if (text.equals(((TextView) view).getText().toString())) {
				return (TextView) view;
			}
		}
		return null;
	}

	/** A tap on a row: the nearest clickable view around the text takes it. */
	private static void click(View view) {
		assertNotNull(view);
		View target = view;
		// Walks up the parents until it reaches one that takes clicks.
		while (!target.isClickable()) {
			target = (View) target.getParent();
		}
		target.performClick();
		Reader.idle(Duration.ofMillis(200));
	}
}

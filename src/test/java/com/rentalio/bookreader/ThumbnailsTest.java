/*
 * Robolectric tests of the portrait tablet reader's thumbnail strip: tapping a thumbnail, typing a
 * page label into the go-to box, and the history back and forward buttons. strip() opens the strip
 * from the bottom bar only when it is not already in the view tree, and goTo() types a label and
 * presses the go button through it. Page labels are not page IDs: label "1" is page 2, "2" is page
 * 3 and "3" is page 4.
 */
package com.rentalio.bookreader;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.rentalio.TestSupport;
import com.rentalio.database.datamodel.ThumbnailVO;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;

import java.time.Duration;

import it.sephiroth.android.library.widget.HListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
public class ThumbnailsTest {

	/**
	 * Opened fresh for each test in setUp; every helper finds its views in this activity.
	 */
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

	/** The strip, opened by the bottom bar's thumbnail button; turning a page closes it. */
	private View strip(int id) {
		// A page turn closes the strip, so each call reopens it if its list is gone, then waits a
		// second for it to show.
		if (reader.findViewById(R.id.thumbnailImagelayout) == null) {
			reader.findViewById(R.id.btnThumbnails).performClick();
			Reader.idle(Duration.ofSeconds(1));
		}
		// Returns null if the id is still not present after opening.
		return reader.findViewById(id);
	}

	private void goTo(String label) {
		((EditText) strip(R.id.goto_pg_no)).setText(label);
		strip(R.id.goto_pg_btn).performClick();
	}

	@Test
	public void thumbnailStripOpensThePageTapped() {
		HListView strip = (HListView) strip(R.id.thumbnailImagelayout);
		// The item is looked up by the page ID it shows rather than by a fixed position in the
		// strip.
		int position = positionOfPage(strip, 4);
		View item = strip.getAdapter().getView(position, null, strip);
		// the item shows the book's picture of the page, assets/images/thumbnails/page_4.png
		ImageView picture = (ImageView) item.findViewById(R.id.thumbView);
		// The thumbnail loads asynchronously, so the test waits for its drawable before tapping.
		Reader.waitFor("the page picture", () -> picture.getDrawable() != null);
		strip.performItemClick(item, position, position);
		Reader.waitFor("page 4", () -> Reader.currentPageIDs(reader).contains(4));
		assertEquals(4, Reader.currentPageID());
	}

	@Test
	public void pageNumberBoxGoesToThePageWithThatLabelOrSaysThereIsNone() {
		goTo("2");
		Reader.waitFor("page 3", () -> Reader.currentPageIDs(reader).contains(3));
		assertEquals(3, Reader.currentPageID());

		// No page has label "9": a page_not_found toast is shown and the reader stays on page 3.
		goTo("9");
		assertEquals(reader.getString(R.string.page_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(3, Reader.currentPageID());
	}

	@Test
	public void historyButtonsGoBackAndForwardThroughThePagesVisited() {
		goTo("3");
		goTo("1");
		Reader.waitFor("page 2", () -> Reader.currentPageIDs(reader).contains(2));

		// The visits were page 1 on opening, then 4 and 2, so back goes to 4 and then 1, and
		// forward returns to 4.
		strip(R.id.btnHistoryPrevious).performClick();
		Reader.waitFor("back to page 4", () -> Reader.currentPageIDs(reader).contains(4));
		strip(R.id.btnHistoryPrevious).performClick();
		Reader.waitFor("back to page 1", () -> Reader.currentPageIDs(reader).contains(1));
		strip(R.id.btnHistoryNext).performClick();
		Reader.waitFor("forward to page 4", () -> Reader.currentPageIDs(reader).contains(4));
		assertEquals(4, Reader.currentPageID());
	}

	private static int positionOfPage(HListView strip, int pageID) {
		for (int i = 0; i < strip.getAdapter().getCount(); i++) {
			ThumbnailVO item = (ThumbnailVO) strip.getAdapter().getItem(i);
			// Items without pages are skipped; an item matches on the first of its pages only.
			if (item.getPageColl() != null && item.getPageColl()[0].getPageID() == pageID) {
				return i;
			}
		}
		// Fails the test when no thumbnail shows the page.
		throw new AssertionError("no thumbnail of page " + pageID);
	}
}

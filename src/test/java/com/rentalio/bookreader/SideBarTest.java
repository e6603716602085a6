package com.rentalio.bookreader;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.rentalio.TestSupport;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.WordRectVO;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tablet reader's side bar (the shelf grid's reader): its buttons open the tool tabs beside
 * the pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SideBarTest {

	private KitabooBookReader reader;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		Reader.setUp("Free", KitabooPlayerType.TAB_ENTERPRISE);
		reader = Reader.open(KitabooBookReader.class).get();
		// a tap on the page shows the side bar
		Reader.tap(Reader.currentPages(reader).get(1).getAssetsViewGroup(), 100, 100);
		Reader.idle(Duration.ofSeconds(1));
	}

	@After
	public void tearDown() {
		Reader.tearDown();
	}

	@Test
	public void searchTabListsHitsAndOpensTheOneTappedWithItsWordsMarked() {
		EditText box = (EditText) tab(R.id.imgViewSearchButton, R.id.editTxtSearchBox);
		box.setText("hills");
		AbsListView hits = (AbsListView) reader.findViewById(R.id.searchListView);
		Reader.waitFor("the hits", () -> hits.getAdapter() != null && hits.getAdapter().getCount() == 3);
		// pages 1, 3 and 4: the last is "the green hills"
		hits.performItemClick(null, 2, 2);
		Reader.waitFor("page 4", () -> Reader.currentPageIDs(reader).contains(4));
		assertEquals(4, GlobalDataManager.getInstance().getLocalBookData().getSerachPageID());
		WordRectVO hit = GlobalDataManager.getInstance().getLocalBookData().getSearchRects().get(0);
		assertEquals("hills", hit.getWordText());
	}

	/** Taps a side bar button and returns a view of the tab it shows. */
	private View tab(int button, int id) {
		reader.findViewById(button).performClick();
		Reader.idle(Duration.ofSeconds(1));
		View view = reader.findViewById(id);
		assertEquals(true, view != null && view.isShown());
		return view;
	}
}

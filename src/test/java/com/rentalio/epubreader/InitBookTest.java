/*
 * Starts the reader's entry activity under Robolectric on a book the shared helpers write to disk,
 * then checks what the parse left behind: the reader intent that follows, the stored book record,
 * the contents built from the spine and from the nav page or the NCX, and the search index. Each
 * test begins with reset singletons and an offline app, so the database and GlobalDataHolder hold
 * only what that test wrote. The remaining tests cover single pieces the reader depends on: the
 * chapter copy with engine links added to its head, search that ignores case and treats % and _ as
 * plain text, and the quoting of script calls.
 */
package com.rentalio.epubreader;

import static com.rentalio.epubreader.EpubFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.rentalio.TestSupport;
import com.rentalio.database.datamodel.SearchItemVO;
import com.rentalio.epubreader.BackgroundWorker.EpubEngine;
import com.rentalio.epubreader.BackgroundWorker.EpubPageHelper;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookInfo;
import com.rentalio.epubreader.datamodel.TableOfContent;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The host's start of the epub reader: InitBook parses the unpacked book into the epub database and
 * opens PlayerActivity; and the rules the reader rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class InitBookTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		// Resetting first keeps state written by an earlier test, such as a parsed book or a
		// cached book record, out of this test's assertions.
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		offline(app);
	}

	/**
	 * Builds InitBook through create, start and resume with the host's start intent, then passes
	 * the activity to parseAndOpen, whose result the tests treat as the next started intent. Any
	 * test that reads parsed data has to call this first, because the database rows and the
	 * GlobalDataHolder contents are filled during it.
	 */
	private Intent start() throws Exception {
		return parseAndOpen(Robolectric.buildActivity(InitBook.class, startIntent(app)).setup().get());
	}

	/**
	 * Turns one level of the contents tree into titles, so a whole level can be compared as one
	 * string, for example [Nav One, Nav Two, Nav Three].
	 */
	private static ArrayList<String> titles(ArrayList<TableOfContent> entries) {
		ArrayList<String> titles = new ArrayList<String>();
		for (TableOfContent entry : entries) {
			titles.add(entry.getTitle());
		}
		return titles;
	}

	@Test
	public void hostStartParsesTheBookAndOpensTheReader() throws Exception {
		// With true the book has a nav page; the next test writes the book with false and gets its
		// contents from the NCX instead.
		File book = writeBook(true);

		Intent next = start();

		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		// Both sides pass through getAbsolutePath, so a path extra written in another form still
		// has to name the folder the book was written to.
		assertEquals(book.getAbsolutePath(), new File(next.getStringExtra("path")).getAbsolutePath());
		assertEquals(BOOK_ID, next.getLongExtra("id", 0));
		BookInfo info = DatabaseManager.getInstance(app).getBookInfo(next.getStringExtra("path"));
		assertEquals("Small Book", info.getTitle());
		assertEquals("Ann Author", info.getAuthor());
		// Compared by id rather than by object, because only the same database row matters, not
		// the same instance.
		assertEquals(info.getId(), GlobalDataHolder.getInstance().getBookInfo().getId());

		// The chapters in spine order, named from the nav page, with resources, glossary and overlays.
		TableOfContent toc = EpubPageHelper.getObject().getTOC(info, app);
		// Three chapters, where index 1 is the second spine item; its title comes from the nav
		// page, whereas the NCX-only book in the next test names that chapter Ncx Two.
		assertEquals(3, toc.getChapterList().size());
		assertEquals("ch2.xhtml", toc.getSpines().get(1));
		assertEquals("Nav Two", toc.getChapterList().get(1).getTitle());
		// overlayInfo is keyed by element id, so p1 in the first chapter maps to its audio file.
		assertEquals("audio/ch1.mp3", toc.getChapterList().get(0).overlayInfo.get("p1").getAudio());
		assertEquals("ch3.xhtml#fig1", toc.getResources().get(0).getHref());
		assertEquals("Figure 1", toc.getResources().get(0).getCaption());
		assertEquals("Water that flows.", toc.getGlossary().get(0).getDefination());

		// The reader's TOC tree is the nav page's.
		ArrayList<TableOfContent> tree = GlobalDataHolder.getInstance().getTableOfContents();
		// This is only the top level, so a nested entry such as Nav Two B has to stay under its
		// parent and must not appear here.
		assertEquals("[Nav One, Nav Two, Nav Three]", titles(tree).toString());
		assertEquals("[Nav Two B]", titles(tree.get(1).getChildren()).toString());
		// The child's anchor is the fragment the reader later jumps to inside the second chapter.
		assertEquals("s2b", tree.get(1).getChildren().get(0).getAnchor());

		// search.json is the book's search index.
		ArrayList<SearchItemVO> hits = DatabaseManager.getInstance(app).getSearchList("snow", BOOK_ID);
		// The lower-case query finds the chapter's capitalised word Snow, and only the second
		// chapter's row.
		assertEquals(1, hits.size());
		assertEquals("ch2.xhtml", hits.get(0).get_chapterName());
	}

	@Test
	public void bookWithoutNavPageTakesItsTocFromTheNcx() throws Exception {
		// Without a nav page, both the tree and the chapter titles have to come from the NCX.
		writeBook(false);

		start();

		ArrayList<TableOfContent> tree = GlobalDataHolder.getInstance().getTableOfContents();
		assertEquals("[Ncx One, Ncx Two, Ncx Three]", titles(tree).toString());
		// The entry's target is kept as the file ch2.xhtml plus the anchor s2, the two parts the
		// reader uses to open a chapter and jump within it.
		assertEquals("ch2.xhtml", tree.get(1).getBaseUrl());
		assertEquals("s2", tree.get(1).getAnchor());
		TableOfContent toc = EpubPageHelper.getObject().getTOC(GlobalDataHolder.getInstance().getBookInfo(), app);
		assertEquals("Ncx Three", toc.getChapterList().get(2).getTitle());
		// The figure list that the nav-page book yields is empty here, so this book's resources
		// come with the nav page.
		assertTrue(toc.getResources().isEmpty());
	}

	@Test
	public void chapterIsLoadedFromACopyBesideItThatLinksTheEngine() throws Exception {
		File book = writeBook(true);

		// Called on the raw chapter path without InitBook; the returned file is the one the reader
		// loads.
		File loaded = EpubEngine.preProcess(new File(book, "OEBPS/ch3.xhtml").getAbsolutePath(), app);

		// Because the copy sits in the chapter's own folder, relative references such as
		// images/fig1.png resolve from the same base as in the original.
		assertEquals(new File(book, "OEBPS"), loaded.getParentFile());
		String html = FileUtils.readFileToString(loaded, "UTF-8");
		// Each engine link is checked against the position of the closing head tag, so the added
		// scripts and stylesheet come before the chapter body.
		int head = html.indexOf("</head>");
		assertTrue(html.indexOf("file:///android_asset/Engine/engineInterface.js") < head);
		assertTrue(html.indexOf("file:///android_asset/Engine/kitabooHighlight.js") < head);
		assertTrue(html.indexOf("file:///android_asset/Engine/kitaboo_epub.css") < head);
		// relative links still reach the book's files
		assertTrue(html.contains("<img src=\"images/fig1.png\""));
	}

	@Test
	public void searchMatchesWithoutCaseAndTakesWildcardsLiterally() throws Exception {
		DatabaseManager db = DatabaseManager.getInstance(app);
		// Each text is chosen so that reading % or _ as a wildcard would add a hit: 0% o would
		// also match the 00 o in b's 500 off, and e_c would also match the e c in b's Some case.
		String[][] entries = {{"a.xhtml", "Half of 50% off"}, {"b.xhtml", "Some case 500 off"}, {"c.xhtml", "snake_case NAMES"}};
		for (String[] entry : entries) {
			SearchItemVO item = new SearchItemVO();
			item.set_chapterName(entry[0]);
			item.set_pageTextData(entry[1]);
			// All three rows are stored under BOOK_ID; the last assertion depends on that.
			db.insertEncryptedSearch(BOOK_ID, item);
		}

		// Only a.xhtml contains the literal 0% o, so there is exactly one hit.
		assertEquals("a.xhtml", db.getSearchList("0% o", BOOK_ID).get(0).get_chapterName());
		assertEquals(1, db.getSearchList("0% o", BOOK_ID).size());
		// Only snake_case contains a literal e_c.
		assertEquals(1, db.getSearchList("e_c", BOOK_ID).size());
		// The query names finds NAMES, so matching ignores case.
		assertEquals("c.xhtml", db.getSearchList("names", BOOK_ID).get(0).get_chapterName());
		// The same text looked up under another book id returns nothing, so search is limited to
		// one book.
		assertTrue(db.getSearchList("names", BOOK_ID + 1).isEmpty());
	}

	@Test
	public void engineCallsCarryTextQuotedForThePage() {
		// Strings are double-quoted with inner quotes backslash-escaped, the number and boolean
		// are written bare, and null becomes undefined, all joined by commas without spaces.
		assertEquals("doSearch(\"say \\\"hi\\\"\",\"hi\",3,true,undefined)",
				JSUtils.buildMethodInvoke("doSearch", "say \"hi\"", "hi", 3, true, null));
	}
}

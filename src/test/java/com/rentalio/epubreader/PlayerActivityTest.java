/*
 * Opens the reader through the host's InitBook start and drives it from outside: touches on the
 * web view, clicks on buttons and list rows, and calls made as the page script would make them.
 * The ScriptLog shadow records each script the reader evaluates, so tests assert on what ran and
 * on which chapter copy was loaded next. The field seen holds the last loaded URL between steps,
 * and nextChapter waits for a URL other than it. The main looper is idled after actions so that
 * work the reader posts finishes before checks. Night mode, a static field, and the player type, a
 * shared preference, are set before the reader opens.
 */
package com.rentalio.epubreader;

import static com.rentalio.epubreader.EpubFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.rentalio.TestSupport;
import com.rentalio.database.controller.DBController;
import com.rentalio.epubreader.uigenerator.GenericActivity;
import com.rentalio.epubreader.uigenerator.UIFactory;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.views.KitabooSearchView;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The epub reader's jobs, from the host's start of InitBook on the fixture book. The tests play the
 * page's part: they answer through the "android" bridge as the engine script would, and check the
 * scripts the reader runs in the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpubFixture.ScriptLog.class)
public class PlayerActivityTest {

	private Context app;
	private PlayerActivity player;
	/** The chapter file the reader loaded last before the current step. */
	private String seen;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		// Without this, scripts recorded in an earlier test could satisfy ran() or lastScript()
		// here.
		ScriptLog.SCRIPTS.clear();
		// the reader keeps night mode in a static field from one reader screen to the next
		PlayerActivity.isdaynight = false;
		app = RuntimeEnvironment.getApplication();
		offline(app);
		// Every test starts from the book with a nav page; the subfolder test writes its own
		// variant over it.
		writeBook(true);
	}

	private void playerType(String type) {
		// commit writes at once, so the value is in place before open reads it; MOBILE gives the
		// separate TOC screen, and TAB_ENTERPRISE gives the in-reader TOC views used in the tablet
		// test.
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("player_type", type).commit();
	}

	/**
	 * Opens the reader, records its first chapter URL as the baseline, then plays the page's load
	 * callbacks so each test starts on a loaded first chapter.
	 */
	private void open() throws Exception {
		player = openReader(app);
		seen = loadedUrl(player);
		pageLoads(player);
	}

	private String chapterFile() {
		String url = loadedUrl(player);
		// Keeps only the text after the last slash, so tests compare the loaded chapter copy's
		// file name without the book's folder.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** Waits for the reader to load another chapter and returns its file name. */
	private String nextChapter() throws Exception {
		// The URL nextLoad returns becomes the new baseline, so the next call waits for a further
		// load, not this one.
		seen = nextLoad(player, seen);
		return chapterFile();
	}

	/**
	 * The page counter's text. Robolectric's ViewAnimator shadow keeps its own displayed child, so
	 * the switcher writes every text into the same view, its "next" one.
	 */
	private String pageCounter() {
		TextSwitcher counter = (TextSwitcher) player.findViewById(R.id.txtpagecounts);
		return ((TextView) counter.getNextView()).getText().toString();
	}

	private void touch(View view, float... xs) {
		// Every event shares one down time and is 10 ms after the previous one, at a fixed y of
		// 300. The first x is DOWN, the last is UP and any in between are MOVE: touch(v, 400, 300,
		// 100) is a right-to-left swipe, and touch(v, 300, 300) is a tap.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, xs[i], 300, 0));
		}
		// Runs the tasks queued on the main looper, so work the gesture posted is done before the
		// test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first and including the view itself; returns the first match in child order, or null.
	 */
	private static View child(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = child(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Requires an exact text match on this view or a descendant, so Nav Two does not match a row
	 * showing Nav Two B.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void click(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter with no recycled view, so rows that are not laid
			// out on screen can still be found.
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				// The position is passed as the row id as well; the looper is then idled so the
				// reader's response runs.
				list.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The phone's TOC screen the reader starts, on the given tab. */
	private ListView phoneTocTab(int tab, int listId) {
		// On the phone the TOC button starts a separate activity; Robolectric only records the
		// intent, so the test builds that screen itself.
		player.findViewById(R.id.btnToc).performClick();
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(GenericActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("toc", next.getStringExtra("type"));
		GenericActivity screen = Robolectric.buildActivity(GenericActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		// Switches without smooth scrolling, then idles so the pager can create the tab's page.
		pager.setCurrentItem(tab, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager can hold pages for neighbouring tabs, so each child is searched for the list
		// id rather than assuming a child index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(listId);
			if (list != null) {
				return list;
			}
		}
		throw new AssertionError("no list on tab " + tab);
	}

	@Test
	public void readerOpensTheFirstChapterAndJoinsTheEngine() throws Exception {
		player = openReader(app);

		// The reader loads a prefixed copy of the first chapter, not ch1.xhtml itself.
		assertEquals("kitaboo_ch1.xhtml", chapterFile());
		assertEquals("Chapter 1 of 3", pageCounter());
		// Answering as the page would, the reader sets mode and font and then asks for a page
		// count, which has to be the last script.
		page(player, "onPageLoaded");
		assertTrue(ran("changeMode(\"Day\")"));
		assertTrue(ran("setReaderFont(\"largeFont\",\"\")"));
		assertEquals("getPageCount()", lastScript());
		ScriptLog.SCRIPTS.clear();
		// Reports a page count of 3 and 3 back; the highlight render comes afterwards, which is
		// why the test waits for it.
		page(player, "onPageCountdone", 3, 3);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// a first-time reader scrolls vertically, and the page is told so
				return ran("renderAllHighlight(\"[]\",false,false)");
			}
		});
		page(player, "noteloaded");
		// a book never opened before starts at its beginning
		assertTrue(ran("Visibilityforfirstbook()"));
	}

	@Test
	public void flingsTurnPagesAndTheChapterEndsChangeChapters() throws Exception {
		// A first-time reader scrolls vertically; this horizontal setting is what makes swipes
		// turn pages.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("vert_hori_type", "H_Scroll").commit();
		open();
		View webView = webView(player);

		// A right-to-left swipe asks the page for the next page.
		touch(webView, 400, 300, 100);
		assertTrue(ran("next(0,0)"));
		// A reported page of 2 leads the reader to call jumptopage with 1.
		page(player, "onScrollinHorizontalData", "2");
		assertEquals("jumptopage(1)", lastScript());
		// A left-to-right swipe goes back.
		touch(webView, 100, 200, 400);
		assertTrue(ran("previous(0,0)"));

		// The page sends NextChapter at a chapter's end; the reader loads the next spine file and
		// moves the counter to 2 of 3.
		page(player, "NextChapter");
		assertEquals("kitaboo_ch2.xhtml", nextChapter());
		assertEquals("Chapter 2 of 3", pageCounter());
		pageLoads(player);

		page(player, "PrevChapter");
		assertEquals("kitaboo_ch1.xhtml", nextChapter());
		pageLoads(player);
		// the previous chapter opens at its end
		assertEquals("PrevPageScroll(true)", lastScript());
	}

	@Test
	public void tapsHideAndShowTheToolbars() throws Exception {
		open();
		Toolbar topBar = (Toolbar) player.findViewById(R.id.topBar);
		// The bottom bar is checked along with the top bar, because a tap toggles both together.
		View bottom = player.findViewById(R.id.bottomholder);
		assertTrue(topBar.isShown());

		// Two equal x values make a tap; the first tap hides both bars and the second shows them
		// again.
		touch(webView(player), 300, 300);
		assertEquals(View.INVISIBLE, topBar.getVisibility());
		assertEquals(View.INVISIBLE, bottom.getVisibility());

		touch(webView(player), 300, 300);
		assertEquals(View.VISIBLE, topBar.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
	}

	@Test
	public void phoneTocEntryOpensItsChapterOrJumpsInIt() throws Exception {
		playerType("MOBILE");
		open();

		// A top-level entry for a chapter that is not open loads that chapter.
		click(phoneTocTab(0, R.id.lstchapter), "Nav Two");
		assertEquals("kitaboo_ch2.xhtml", nextChapter());
		pageLoads(player);

		// The child entry's chapter is already open, so the reader only jumps to its anchor and
		// loads nothing new.
		click(phoneTocTab(0, R.id.lstchapter), "Nav Two B");
		assertEquals("jumpToTOC(\"s2b\")", lastScript());
	}

	@Test
	public void tabletResourceOpensItsChapter() throws Exception {
		playerType("TAB_ENTERPRISE");
		open();

		// The tablet's TOC dialog holds its tabs in a TabHost, whose Robolectric shadow builds no
		// tab content; the resource tab's view is taken as the dialog's tab factory takes it.
		View resources = UIFactory.getTORView(player);
		// Figure 1 targets ch3.xhtml#fig1, so choosing it loads the third chapter.
		click((ListView) resources.findViewById(R.id.lstresources), "Figure 1");

		assertEquals("kitaboo_ch3.xhtml", nextChapter());
	}

	@Test
	public void bookmarkSetOnAPageIsListedAndLeadsBackToIt() throws Exception {
		playerType("MOBILE");
		open();
		// the page tells where the reader stands after a move
		page(player, "onFlingCalled");
		// After a move the reader asks the page for its position; the page's answer, 3, is what
		// the bookmark will save.
		assertEquals("currentPositionForBookMark()", lastScript());
		page(player, "onBookMarkPageData", "3");

		TextView bookmarkButton = (TextView) player.findViewById(R.id.topRightBookMark);
		bookmarkButton.performClick();
		Dialog quickAction = ShadowDialog.getLatestDialog();
		// The bookmark title defaults to the title of the contents entry the page is in.
		assertEquals("Nav One", ((TextView) quickAction.findViewById(R.id.edtBookmarkTitle)).getText().toString());
		quickAction.findViewById(R.id.btnSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("saveBookMarkAnchor(\"3\")", lastScript());
		// Once saved, the button's text changes to the added-bookmark constant.
		assertEquals(PlayerUIConstants.BM_IC_ADDED_TEXT, bookmarkButton.getText().toString());

		// Moving to chapter 2 first means that choosing the bookmark has to load chapter 1 again,
		// not just scroll within it.
		page(player, "NextChapter");
		nextChapter();
		pageLoads(player);

		// Tab 2 of the phone TOC screen lists bookmarks by their titles.
		click(phoneTocTab(2, R.id.listview), "Nav One");
		assertEquals("kitaboo_ch1.xhtml", nextChapter());
		// Cleared so the check below sees only scripts from this load.
		ScriptLog.SCRIPTS.clear();
		pageLoads(player);
		// The saved anchor 3 is jumped to once the chapter has loaded.
		assertTrue(ran("jumptolastVisitedPage(\"3\",false)"));
	}

	@Test
	public void searchHitOpensItsChapterAndMarksTheWord() throws Exception {
		open();
		player.findViewById(R.id.btnSearch).performClick();
		// After the button is pressed, the search view is found by its type inside the toolbar.
		KitabooSearchView search = (KitabooSearchView) child(player.findViewById(R.id.topBar), KitabooSearchView.class);
		assertNotNull(search);

		search.setQuery("snow", true);
		// Runs one second of main-looper time so that tasks posted with a delay after the query
		// can execute; the results appear in a list pop-up, which is waited for below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowListPopupWindow.getLatestListPopupWindow() != null
						&& ShadowListPopupWindow.getLatestListPopupWindow().isShowing();
			}
		});
		ListPopupWindow hits = ShadowListPopupWindow.getLatestListPopupWindow();
		// One hit, the single search row for snow, which is in the second chapter.
		assertEquals(1, hits.getListView().getAdapter().getCount());
		hits.performItemClick(0);

		assertEquals("kitaboo_ch2.xhtml", nextChapter());
		// Two seconds of looper time let delayed work after the load run; the reader then asks the
		// page to mark the query, passing the chapter's indexed text and the word.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ran("doSearch(\"Mountains rise here. Snow lies on them.\",\"snow\")"));
	}

	@Test
	public void readingSettingsChangeModeScrollDirectionAndFontSize() throws Exception {
		open();
		player.findViewById(R.id.btnSetting).performClick();
		// The settings panel is a PopupWindow, taken from the application shadow rather than by
		// view id.
		PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = settings.getContentView();

		((SwitchCompat) content.findViewById(R.id.nightTogglemode)).performClick();
		assertEquals("changeMode(\"Night\")", lastScript());
		// Night mode is sent to the page and also stored in the default preferences.
		assertEquals("Night", PreferenceManager.getDefaultSharedPreferences(app).getString("day_night_mode", ""));

		SeekBar font = (SeekBar) content.findViewById(R.id.seekfontsize);
		// Progress 3 stores xLargeFont. setProgress alone sends no touch events, so the
		// stop-tracking callback, which applies the choice, is invoked directly.
		font.setProgress(3);
		shadowOf(font).getOnSeekBarChangeListener().onStopTrackingTouch(font);
		assertEquals("xLargeFont", PreferenceManager.getDefaultSharedPreferences(app).getString("font_size", ""));
		assertEquals("changeFont(\"xLargeFont\",false)", lastScript());

		// a first-time reader scrolls vertically; the switch turns pages instead
		SwitchCompat pages = (SwitchCompat) content.findViewById(R.id.pagetogglemode);
		// Checked means vertical scrolling, the starting state for a first-time reader.
		assertTrue(pages.isChecked());
		pages.performClick();
		assertEquals("H_Scroll", PreferenceManager.getDefaultSharedPreferences(app).getString("vert_hori_type", ""));
		// After the switch, a right-to-left swipe turns the page.
		touch(webView(player), 400, 300, 100);
		assertTrue(ran("next(0,0)"));
	}

	@Test
	public void linksOpenImagesTheBrowserAndOtherChapters() throws Exception {
		open();
		// the page reports links only after a tap
		touch(webView(player), 300, 300);

		// The arguments are an external flag and the href; an internal image path opens the image
		// dialog with the picture loaded.
		page(player, "onLinkClick", false, "images/fig1.png");
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertTrue(viewer.isShowing());
		assertNotNull(((ImageView) viewer.findViewById(R.id.imagelayout1)).getDrawable());

		// An external link starts a VIEW intent carrying the URL unchanged.
		page(player, "onLinkClick", true, "https://example.org/page");
		Intent browser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/page", browser.getDataString());

		// An internal chapter link with an anchor loads that chapter.
		page(player, "onLinkClick", false, "ch2.xhtml#s2");
		assertEquals("kitaboo_ch2.xhtml", nextChapter());
	}

	/** In a book whose chapters sit in a subfolder, links are taken from the chapter's folder. */
	@Test
	public void subfolderLinksAndTocEntryReachTheirChapterAnchorAndImage() throws Exception {
		// The two-argument variant writes a book whose chapters sit in a subfolder, here named
		// quarry.xhtml and harbour.xhtml.
		writeBook(true, true);
		playerType("MOBILE");
		open();
		touch(webView(player), 300, 300);

		// The href is relative to the current chapter's folder; its anchor is jumped to after the
		// page loads.
		page(player, "onLinkClick", false, "quarry.xhtml#s2b");
		assertEquals("kitaboo_quarry.xhtml", nextChapter());
		pageLoads(player);
		assertTrue(ran("jumpToTOC(\"s2b\")"));

		page(player, "onLinkClick", false, "harbour.xhtml");
		assertEquals("kitaboo_harbour.xhtml", nextChapter());
		pageLoads(player);

		ScriptLog.SCRIPTS.clear();
		// The contents entry has to reach the same chapter and anchor that the link did.
		click(phoneTocTab(0, R.id.lstchapter), "Nav Two B");
		assertEquals("kitaboo_quarry.xhtml", nextChapter());
		pageLoads(player);
		assertTrue(ran("jumpToTOC(\"s2b\")"));

		// The leading ../ climbs out of the chapter's folder, so the image has to be found outside
		// it.
		page(player, "onLinkClick", false, "../img/lamp.png");
		assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imagelayout1)).getDrawable());
	}

	@Test
	public void readerReopensTheBookAtTheLastVisitedPage() throws Exception {
		// The book is put on the user's shelf in the host database before reading; the test then
		// expects the last visited place to survive closing the reader.
		UserBookVO shelved = new UserBookVO();
		shelved.setBookID(BOOK_ID);
		ArrayList<IBook> books = new ArrayList<IBook>();
		books.add(shelved);
		DBController.getInstance(app).getManager().insertUserBookMapping(USER_ID, books);
		open();
		page(player, "NextChapter");
		nextChapter();
		pageLoads(player);

		// The page reports anchor 5 as the last visited place in chapter 2, then the reader
		// closes.
		page(player, "lastVisitedPageData", "5");
		player.finish();

		ScriptLog.SCRIPTS.clear();
		// Opening again has to land on chapter 2, not chapter 1, and both record and jump to
		// anchor 5.
		open();
		assertEquals("kitaboo_ch2.xhtml", chapterFile());
		assertTrue(ran("addlastVisitedAnchor(\"5\")"));
		assertTrue(ran("jumptolastVisitedPage(\"5\",false)"));

		// the saved place belongs to its chapter: the next one opens at its start
		ScriptLog.SCRIPTS.clear();
		page(player, "NextChapter");
		assertEquals("kitaboo_ch3.xhtml", nextChapter());
		pageLoads(player);
		// Chapter 3 loads without a jump, because the saved anchor belongs to chapter 2.
		assertFalse(ScriptLog.SCRIPTS.toString().contains("jumptolastVisitedPage"));
	}
}

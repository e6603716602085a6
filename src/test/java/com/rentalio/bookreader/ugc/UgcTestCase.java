package com.rentalio.bookreader.ugc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentalio.BookFixture;
import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.Reader;
import com.rentalio.bookreader.RealTabHost;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.renderer.PDFPageView;
import com.rentalio.bookreader.view.highlight.HighlightManager;
import com.rentalio.bookreader.views.AssetLayout;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.controller.DBManager;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.WordRectVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.ServerTestCase;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The reader's notes, highlights and marks, tried as a user does: the stand-in server's learner
 * (or teacher) signs in, the fixture book lies on the shelf under the server's book id 1001 (the
 * one class 5A reads), and the enterprise tablet reader is started with the shelf's extras.
 */
@Config(qualifiers = "sw800dp-w800dp-h1280dp-port", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, PlainFlipper.class, PlainFlipper.Flipper.class})
public abstract class UgcTestCase extends ServerTestCase {

	static final long BOOK_ID = 1001;
	static final long LEARNER1 = 1;
	static final long LEARNER2 = 2;
	static final long TEACHER = 3;

	protected BookFixture book;
	protected UserVO user;

	@Before
	public void putBookOnShelf() throws Exception {
		// a spinner tells of its selection when laid out, as on a device, not at once on setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
				.putString(Constants.PLAYER_TYPE, KitabooPlayerType.TAB_ENTERPRISE.toString()).commit();
		Constants.DATA = app.getExternalFilesDir("") + "";
		Constants.ALLBOOKROOTPATH = Constants.DATA + "/" + Constants.getROOTFOLDER();
		book = BookFixture.build(new File(Constants.ALLBOOKROOTPATH), BOOK_ID, orientation());
		user = signInAs("learner1@example.com", "learner1");
	}

	@org.junit.After
	public void plainSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The BookOrientation of the fixture book's eBook.xml. */
	protected String orientation() {
		return "Lock Portrait";
	}

	/** Signs the user in through the server and puts the fixture book on the user's shelf. */
	protected UserVO signInAs(String name, String password) throws Exception {
		db().logoutAllUsers();
		UserVO vo = signIn(name, password);
		// the shelf then takes the user's reader settings (pen colours, sharing rules)
		com.rentalio.services.kitaboo.response.UserSetttingResponse settings = ok(l -> adapter.getTheamOfUser(vo.getToken(), l));
		db().insertUserSettings(settings.getSettingVO(), vo.getUserID());
		com.rentalio.kitaboocloud.controller.UserController.getInstance(app).getUserSettings().updateSettingsFromService(settings.getSettingVO(), true);
		ArrayList<IBook> books = new ArrayList<IBook>();
		books.add(shelfBook());
		db().insertBooks(books);
		db().insertUserBookMapping(vo.getUserID(), books);
		return vo;
	}

	static UserBookVO shelfBook() {
		UserBookVO vo = new UserBookVO();
		vo.setBookID(BOOK_ID);
		vo.setBookISBN(BookFixture.ISBN);
		vo.setBookTitle(BookFixture.TITLE);
		vo.setBookType(EBookType.PORTRAIT);
		vo.setPreviousBookVersion("1");
		vo.setUpdatedBookVersion("1");
		vo.setBookDownloaded(true);
		return vo;
	}

	protected DBManager db() {
		return DBController.getInstance(app).getManager();
	}

	/** The extras the shelf puts (BaseActivity.launchBookActivity) for a book read in a class. */
	protected Intent launchIntent() {
		return new Intent(app, KitabooEnterpriseReader.class)
				.putExtra(".orientation", 1).putExtra(".left", 100).putExtra(".top", 100)
				.putExtra(".width", 120).putExtra(".height", 160)
				.putExtra("isbn", BookFixture.ISBN).putExtra("rootPath", Constants.ALLBOOKROOTPATH)
				.putExtra("booktype", EBookType.PORTRAIT.toString()).putExtra("title", BookFixture.TITLE)
				.putExtra("bookid", BOOK_ID).putExtra("prepackedbook", false)
				.putExtra("classAssociated", true);
	}

	/** Starts the reader, lets the zoom-in end and waits until the page and its user data are on it. */
	protected KitabooEnterpriseReader open() {
		return open(launchIntent());
	}

	protected KitabooEnterpriseReader open(Intent intent) {
		ActivityController<KitabooEnterpriseReader> controller = Robolectric.buildActivity(KitabooEnterpriseReader.class, intent).setup();
		idle(Duration.ofSeconds(2));
		KitabooEnterpriseReader reader = controller.get();
		until("the pages drawn", () -> currentPages(reader).size() > 0
				&& currentPages(reader).stream().allMatch(PDFPageView::isPageLoaded));
		settle();
		return reader;
	}

	/** Back, as a user closes the book: the reader saves, syncs and zooms out. */
	protected void close(Activity reader) {
		reader.onBackPressed();
		idle(Duration.ofSeconds(2));
		assertTrue(reader.isFinishing());
	}

	static void idle(Duration duration) {
		Reader.idle(duration);
	}

	/** Lets the page's background loads (assets, highlights, notes, pen marks) finish. */
	static void settle() {
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle(Duration.ofMillis(100));
		}
	}

	static void until(String what, BooleanSupplier condition) {
		Reader.waitFor(what, condition);
	}

	static List<PDFPageView> currentPages(Activity reader) {
		return Reader.currentPages(reader);
	}

	/** The layer over the page on screen (the right one of two, or the only one). */
	static AssetLayout page(Activity reader) {
		List<PDFPageView> pages = currentPages(reader);
		return pages.get(pages.size() - 1).getAssetsViewGroup();
	}

	static HighlightManager highlights(Activity reader) {
		return page(reader).getHighlightManager();
	}

	static void goToPage(Activity reader, int pageID) {
		GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 0);
		until("page " + pageID, () -> !currentPages(reader).isEmpty() && currentPages(reader).get(0).getData().getPageID() == pageID
				&& currentPages(reader).get(0).isPageLoaded());
		settle();
	}

	/** Where the word (1-based in the page's reading order) lies on the page's layer, in pixels. */
	static float[] wordCentre(Activity reader, int pageID, int word) {
		WordRectVO rect = DBController.getInstance(reader).getManager().getAllWordsOnPage(pageID).get(word - 1);
		float scale = page(reader).getCurrZoom();
		return new float[] {rect.getRect().centerX() * scale, rect.getRect().centerY() * scale};
	}

	static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		dispatch(view, down, MotionEvent.ACTION_DOWN, x, y);
		dispatch(view, down + 50, MotionEvent.ACTION_UP, x, y);
		idle(Duration.ofMillis(400));
	}

	/** A finger held still until the long press fires, then lifted. */
	static void longPress(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		dispatch(view, down, MotionEvent.ACTION_DOWN, x, y);
		idle(Duration.ofMillis(800));
		dispatch(view, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
		idle(Duration.ofMillis(100));
	}

	/** Long-presses the word: the selection starts there and the highlight menu opens. */
	static Dialog selectWord(Activity reader, int pageID, int word) {
		float[] at = wordCentre(reader, pageID, word);
		longPress(page(reader), at[0], at[1]);
		idle(Duration.ofMillis(200));
		HighlightManager manager = highlights(reader);
		assertNotNull("the highlight menu", manager.getDialog());
		return manager.getDialog().getDialog();
	}

	/** Drags the selection's end stick to the word. */
	static void dragEndTo(Activity reader, int pageID, int word) {
		View end = null;
		for (View v : findAll(page(reader), com.rentalio.bookreader.view.highlight.HighLightSticks.class)) {
			if (((com.rentalio.bookreader.view.highlight.HighLightSticks) v).getStickId()
					== com.rentalio.bookreader.view.highlight.HighLightSticks.StickIds.END) {
				end = v;
			}
		}
		float[] to = wordCentre(reader, pageID, word);
		AssetLayout layer = page(reader);
		long down = SystemClock.uptimeMillis();
		float x = end.getLeft() + end.getWidth() / 2f;
		float y = end.getTop() + end.getHeight() / 2f;
		dispatch(end, down, MotionEvent.ACTION_DOWN, end.getWidth() / 2f, end.getHeight() / 2f);
		dispatch(layer, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			dispatch(layer, down + i * 20, MotionEvent.ACTION_MOVE, x + (to[0] - x) * i / 10, y + (to[1] - y) * i / 10);
		}
		dispatch(layer, down + 300, MotionEvent.ACTION_UP, to[0], to[1]);
		idle(Duration.ofMillis(200));
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int id) {
		View v = dialog.findViewById(id);
		assertNotNull("no view " + id, v);
		assertTrue(v.isEnabled());
		v.performClick();
		idle(Duration.ofMillis(300));
	}

	static List<View> findAll(View root, Class<?> type) {
		return Reader.findAll(root, type);
	}

	/** The user's stored highlights and notes in the book (mode "D" ones left out). */
	protected List<HighlightVO> stored(long userID) {
		return db().getUserHighlighData(userID, BOOK_ID);
	}

	/** Draws the page's layer as the screen would; the layer puts the note icons on as it draws. */
	static void draw(Activity reader) {
		AssetLayout layer = page(reader);
		layer.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(layer.getWidth(), layer.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888)));
		idle(Duration.ofMillis(100));
	}

	/** The note icons on the page on screen, once drawn. */
	static List<com.rentalio.bookreader.view.highlight.StickyNoteButton> noteIcons(Activity reader) {
		draw(reader);
		List<com.rentalio.bookreader.view.highlight.StickyNoteButton> icons = new ArrayList<com.rentalio.bookreader.view.highlight.StickyNoteButton>();
		for (View v : findAll(page(reader), com.rentalio.bookreader.view.highlight.StickyNoteButton.class)) {
			icons.add((com.rentalio.bookreader.view.highlight.StickyNoteButton) v);
		}
		return icons;
	}

	/** Answers the latest yes/no alert with yes. */
	static void yes() {
		android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the alert", alert);
		alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ofMillis(300));
	}

	static void type(Dialog dialog, int id, String text) {
		((android.widget.TextView) dialog.findViewById(id)).setText(text);
	}

	/** Places a note as a user does: the note tool on the action bar, a tap on the page, text, save. */
	static void placeNote(Activity reader, float x, float y, String text) {
		org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
		shadowOf(reader).clickMenuItem(com.rentalio.bookreader.R.id.topbar_stickynote);
		idle(Duration.ofMillis(300));
		tap(page(reader), x, y);
		Dialog note = latestDialog();
		type(note, com.rentalio.bookreader.R.id.edtUserNote, text);
		click(note, com.rentalio.bookreader.R.id.enterprise_note_btnSave);
		settle();
	}

	/** Runs the sync that the reader asked the sync framework for (Robolectric only records the request). */
	protected void runRequestedSync() {
		android.os.Bundle extras = syncRequests().syncExtras;
		org.junit.Assert.assertEquals(BOOK_ID, extras.getLong("BOOKID"));
		android.accounts.Account account = android.accounts.AccountManager.get(app)
				.getAccountsByType(app.getString(com.rentalio.services.R.string.account_type))[0];
		new com.rentalio.services.background.SyncAdapter(app, true).onPerformSync(account, extras,
				app.getString(com.rentalio.services.R.string.account_authority), null, new android.content.SyncResult());
		idle(Duration.ofMillis(300));
	}

	/** The user's items of the book as the server keeps them. */
	protected List<org.json.JSONObject> serverItems(long userID) throws Exception {
		File state = new File(folder.getRoot(), "state.json");
		List<org.json.JSONObject> items = new ArrayList<org.json.JSONObject>();
		if (!state.exists()) {
			return items;
		}
		org.json.JSONArray all = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(state.toPath()), "UTF-8"))
				.optJSONArray("ugc");
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.getJSONObject(i).optLong("uid") == userID && all.getJSONObject(i).optLong("bookID") == BOOK_ID) {
				items.add(all.getJSONObject(i));
			}
		}
		return items;
	}

	/** Waits for the classes of the book the reader asks the server for when it opens. */
	static void classesLoaded() {
		until("the classes", () -> !GlobalDataManager.getInstance().getLocalBookData().getClassList().isEmpty());
	}

	/** The people the share screen of the open note offers, "section: name" in order. */
	static List<String> shareList(Dialog note) {
		android.widget.ListView users = (android.widget.ListView) note.findViewById(com.rentalio.bookreader.R.id.note_share_middle_container);
		List<String> names = new ArrayList<String>();
		for (int i = 0; users.getAdapter() != null && i < users.getAdapter().getCount(); i++) {
			com.rentalio.kitaboocloud.datamodel.ListItemUserDAO item = (com.rentalio.kitaboocloud.datamodel.ListItemUserDAO) users.getAdapter().getItem(i);
			names.add((item.isSection() ? "# " : "") + item.getDisplayName().trim());
		}
		return names;
	}

	/** Ticks the people on the share screen of the open note and shares it with them. */
	static void shareWith(Dialog note, String... names) {
		android.widget.ListView users = (android.widget.ListView) note.findViewById(com.rentalio.bookreader.R.id.note_share_middle_container);
		for (String name : names) {
			boolean found = false;
			for (int i = 0; i < users.getAdapter().getCount(); i++) {
				com.rentalio.kitaboocloud.datamodel.ListItemUserDAO item = (com.rentalio.kitaboocloud.datamodel.ListItemUserDAO) users.getAdapter().getItem(i);
				if (!item.isSection() && item.getDisplayName().trim().equals(name)) {
					users.getAdapter().getView(i, null, users).performClick();
					found = true;
				}
			}
			assertTrue("no " + name + " to share with", found);
		}
		click(note, com.rentalio.bookreader.R.id.sharingBtnShare);
		settle();
	}

	/** Opens My Data from the action bar; its view. */
	static View openMyData(KitabooEnterpriseReader reader) {
		toolbar(reader, com.rentalio.bookreader.R.id.topbar_ugc_data);
		android.support.v4.app.Fragment data = reader.getSupportFragmentManager().findFragmentByTag("mydata");
		assertNotNull("My Data", data);
		return data.getView();
	}

	/** The badge on the My Data icon of the action bar; null when hidden. */
	static String badge(KitabooEnterpriseReader reader) {
		// a tap on the page shows the action bar, which counts the notes shared with the user
		tap(page(reader), 600, 900);
		idle(Duration.ofMillis(500));
		android.widget.TextView count = (android.widget.TextView) shadowOf(reader).getOptionsMenu()
				.findItem(com.rentalio.bookreader.R.id.topbar_ugc_data).getActionView().findViewById(com.rentalio.bookreader.R.id.ugc_share_count);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
	}

	/** Draws a stroke with a finger across the page's layer. */
	static void stroke(Activity reader, float x1, float y1, float x2, float y2) {
		// the screen has drawn the page (the pen tool takes its page from the drawing)
		draw(reader);
		AssetLayout layer = page(reader);
		long down = SystemClock.uptimeMillis();
		dispatch(layer, down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 12; i++) {
			dispatch(layer, down + i * 15, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 12, y1 + (y2 - y1) * i / 12);
		}
		dispatch(layer, down + 200, MotionEvent.ACTION_UP, x2, y2);
		idle(Duration.ofMillis(200));
	}

	/** The user's stored pen strokes on the page with this folio. */
	protected List<com.rentalio.database.datamodel.PentoolVO> strokes(long userID, String folio) {
		return db().getMarkersOnPage(userID, folio, BOOK_ID);
	}

	/** Taps the action bar's tool, showing the bar first as a user does with a tap on the page. */
	static void toolbar(Activity reader, int id) {
		if (!GlobalDataManager.getInstance().getLocalBookData().isToolbarOpen()) {
			tap(page(reader), 600, 900);
			idle(Duration.ofMillis(500));
		}
		android.view.MenuItem item = shadowOf(reader).getOptionsMenu().findItem(id);
		assertNotNull("no tool " + id, item);
		if (item.getActionView() != null) {
			item.getActionView().performClick();
		} else {
			shadowOf(reader).clickMenuItem(id);
		}
		settle();
	}

	static void dispatch(View view, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}

package com.rentalio.bookreader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentalio.BookFixture;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.renderer.PDFPageView;
import com.rentalio.bookreader.views.ControlledViewPager;
import com.rentalio.bookreader.views.ZoomablePage;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the reader tests share: a signed-in user who owns the fixture book (as the shelf leaves
 * them), the shelf's launch extras, and waits for the reader's animations and page drawing (which the
 * link and UGC tests share too).
 */
public final class Reader {

	static final long USER_ID = 7;
	static final long BOOK_ID = 42;

	static BookFixture book;

	private Reader() {
	}

	/**
	 * Signs the user in and puts the fixture book on storage and on the shelf.
	 *
	 * @param playerType the KitabooPlayerType the launcher stored for this device
	 */
	static BookFixture setUp(String orientation, KitabooPlayerType playerType) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
				.putString(Constants.PLAYER_TYPE, playerType.toString()).commit();
		// where the shelf puts its books (BaseActivity.initView)
		Constants.DATA = app.getExternalFilesDir("") + "";
		Constants.ALLBOOKROOTPATH = Constants.DATA + "/" + Constants.getROOTFOLDER();
		File root = new File(Constants.ALLBOOKROOTPATH);
		book = BookFixture.build(root, BOOK_ID, orientation);

		UserVO user = new UserVO();
		user.setUserID(USER_ID);
		user.setUserName("ann");
		user.setRoleName("LEARNER");
		user.setToken("token");
		DBController.getInstance(app).getManager().insertUser(user);
		UserController.getInstance(app).fillUserVOFromDB(user);
		ArrayList<IBook> books = new ArrayList<IBook>();
		books.add(shelfBook());
		DBController.getInstance(app).getManager().insertBooks(books);
		DBController.getInstance(app).getManager().insertUserBookMapping(USER_ID, books);
		return book;
	}

	/**
	 * Lets the reader's background work (page drawing, searches, service calls on the app's
	 * thread pools) end and deliver its results, so nothing of this test reaches the next one.
	 */
	static void tearDown() {
		waitFor("the background work", () -> isIdle(GlobalThreadPool.THREAD_POOL_EXECUTOR)
				&& isIdle(GlobalThreadPool.THREAD_POOL_EXECUTOR_URGENT) && isIdle(AsyncTask.THREAD_POOL_EXECUTOR));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean isIdle(Executor executor) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	static UserBookVO shelfBook() {
		UserBookVO vo = new UserBookVO();
		vo.setBookID(BOOK_ID);
		vo.setBookISBN(BookFixture.ISBN);
		vo.setBookTitle(BookFixture.TITLE);
		vo.setBookType(EBookType.DEFAULT);
		vo.setPreviousBookVersion("1");
		vo.setUpdatedBookVersion("1");
		vo.setBookDownloaded(true);
		return vo;
	}

	/** The extras both shelf paths put (notes shell.md §1.3). */
	static Intent launchIntent(Class<? extends Activity> reader, EBookType type) {
		return new Intent(RuntimeEnvironment.getApplication(), reader)
				.putExtra(".orientation", 1).putExtra(".left", 100).putExtra(".top", 100)
				.putExtra(".width", 120).putExtra(".height", 160)
				.putExtra("isbn", BookFixture.ISBN).putExtra("rootPath", Constants.ALLBOOKROOTPATH)
				.putExtra("booktype", type.toString()).putExtra("title", BookFixture.TITLE)
				.putExtra("bookid", BOOK_ID).putExtra("prepackedbook", false)
				.putExtra("classAssociated", false);
	}

	/** Starts the reader, lets the zoom-in end and waits until the current spread is drawn. */
	static <T extends Activity> ActivityController<T> open(Class<T> reader, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(reader, intent).setup();
		idle(Duration.ofSeconds(2));
		waitFor("the pages drawn", () -> isDrawn(controller.get()));
		return controller;
	}

	static <T extends Activity> ActivityController<T> open(Class<T> reader) {
		return open(reader, launchIntent(reader, EBookType.DEFAULT));
	}

	public static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Runs the main looper until the condition holds; page drawing runs on the app's own threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle(Duration.ofMillis(50));
		}
	}

	static ControlledViewPager pager(Activity reader) {
		return (ControlledViewPager) reader.findViewById(R.id.pager);
	}

	/** The spread on screen. */
	public static ZoomablePage currentSpread(Activity reader) {
		ControlledViewPager pager = pager(reader);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child instanceof ZoomablePage && child.getLeft() - pager.getScrollX() == 0) {
				return (ZoomablePage) child;
			}
		}
		return null;
	}

	/** Whether the spread on screen shows its pages drawn (the empty slot beside page 1 stays blank). */
	static boolean isDrawn(Activity reader) {
		List<PDFPageView> pages = currentPages(reader);
		for (PDFPageView page : pages) {
			if (!page.isPageLoaded() || (page.getData().getPageID() > 0 && ((ImageView) page.getChildAt(0)).getDrawable() == null)) {
				return false;
			}
		}
		return !pages.isEmpty();
	}

	public static List<PDFPageView> currentPages(Activity reader) {
		ZoomablePage spread = currentSpread(reader);
		return spread == null ? new ArrayList<PDFPageView>() : spread.getAllViews();
	}

	/** The page IDs of the spread on screen (0 for the empty slot beside the first page). */
	static List<Integer> currentPageIDs(Activity reader) {
		List<Integer> ids = new ArrayList<Integer>();
		for (PDFPageView page : currentPages(reader)) {
			ids.add(page.getData().getPageID());
		}
		return ids;
	}

	/** A finger drawn across most of the pager, right to left, then the pager left to settle. */
	static void swipeLeft(Activity reader) {
		ControlledViewPager pager = pager(reader);
		pager.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			pager.fakeDragBy(-pager.getWidth() * 0.07f);
			idle(Duration.ofMillis(16));
		}
		pager.endFakeDrag();
		// the pager scrolls on as frames are drawn; here each step stands for one frame
		for (int i = 0; i < 200 && pager.getScrollX() % pager.getWidth() != 0; i++) {
			idle(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}

	static int currentPageID() {
		return GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID();
	}

	static void goToPage(Activity reader, int pageID) {
		GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 0);
		waitFor("page " + pageID, () -> currentPageIDs(reader).contains(pageID) && isDrawn(reader));
	}

	public static List<View> findAll(View root, Class<?> type) {
		List<View> found = new ArrayList<View>();
		if (type.isInstance(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	static UserPageVO[] spreadOf(int pageID) {
		for (UserPageVO[] spread : GlobalDataManager.getInstance().getLocalBookData().getPageViewerPageColl()) {
			for (UserPageVO page : spread) {
				if (page.getPageID() == pageID) {
					return spread;
				}
			}
		}
		return null;
	}

	static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		dispatch(view, down, MotionEvent.ACTION_DOWN, x, y);
		dispatch(view, down + 50, MotionEvent.ACTION_UP, x, y);
		idle(Duration.ofMillis(100));
	}

	static void drag(View view, float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		dispatch(view, down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			dispatch(view, down + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		// held still before lifting, so the drag ends without a fling
		dispatch(view, down + 400, MotionEvent.ACTION_MOVE, x2, y2);
		dispatch(view, down + 410, MotionEvent.ACTION_UP, x2, y2);
		idle(Duration.ofMillis(100));
	}

	private static void dispatch(View view, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}

/*
 * Follows the tablet reader from the shelf to exit and back to the shelf. The test stores page 3
 * as the last one read, lets the shelf open the book, and builds the reader from the intent the
 * shelf tried to start. It then checks the zoom-in, the orientation and the first drawn spread,
 * turns to page 4, and presses back. After exit it checks the zoom-out, the result intent, the
 * saved page and that one more sync was requested.
 */
package com.rentalio.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboocloud.KitabooBookCollectionActivity;

import java.time.Duration;

import com.rentalio.TestSupport;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * A portrait tablet of 800 by 1280 dp, on which a "Lock Portrait" book shows one page a spread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
public class OpenBookTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		// This must run before Reader.setUp, which calls DBController and UserController
		// getInstance; an instance left from an earlier test would still hold that test's
		// Application and database.
		TestSupport.resetSingletons();
		Reader.setUp("Lock Portrait", KitabooPlayerType.TAB_ENTERPRISE);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Reader.tearDown();
	}

	@Test
	public void shelfOpensBookAtLastPageAndExitSavesPageAndSyncs() {
		// This is stored before the shelf opens the book, so the reader starts on page 3 instead
		// of page 1.
		DBController.getInstance(app).getManager().setLastVisitedPageID(3, Reader.USER_ID, Reader.BOOK_ID);
		KitabooBookCollectionActivity shelf = Robolectric.buildActivity(KitabooBookCollectionActivity.class).setup().get();
		shelf.openBook(Reader.shelfBook());
		// Under Robolectric the shelf's startActivity only records the intent, so the test builds
		// the reader from that intent itself.
		Intent launch = shadowOf(shelf).getNextStartedActivity();
		assertEquals("PORTRAIT", launch.getStringExtra("booktype"));

		ActivityController<KitabooEnterpriseReader> controller = Robolectric.buildActivity(KitabooEnterpriseReader.class, launch).setup();
		KitabooEnterpriseReader reader = controller.get();
		View top = reader.findViewById(R.id.topLevelLayout);
		// The pages are drawn on the app's own threads, so waitFor keeps running the main looper
		// until the current spread shows bitmaps.
		Reader.waitFor("the pages drawn", () -> Reader.isDrawn(reader));
		// zoomed in from the shelf's thumbnail, the cover mask faded out
		assertEquals(1f, top.getScaleX(), 0.001f);
		assertEquals(View.GONE, reader.findViewById(R.id.maskFrame).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, reader.getRequestedOrientation());
		// In portrait the spread holds only the stored page, so both the global current page and
		// the pager show 3.
		assertEquals(3, Reader.currentPageID());
		assertEquals("[3]", Reader.currentPageIDs(reader).toString());
		Bitmap page = ((BitmapDrawable) ((ImageView) Reader.currentPages(reader).get(0).getChildAt(0)).getDrawable()).getBitmap();
		// More than 50 dark pixels means text was drawn and the page is not left blank.
		assertTrue("the page's text is drawn", darkPixels(page) > 50);

		Reader.goToPage(reader, 4);
		// The count is read just before back, so the last assertion sees exactly the request that
		// exit started.
		int syncs = syncRequests();
		reader.onBackPressed();
		// Two seconds let the zoom-out animation run to its end, save the page and finish the
		// activity.
		Reader.idle(Duration.ofSeconds(2));
		assertTrue(reader.isFinishing());
		// zoomed out onto the shelf's thumbnail
		assertEquals(launch.getIntExtra(".width", 0) / (float) top.getWidth(), top.getScaleX(), 0.001f);
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		assertEquals(Reader.BOOK_ID, shadowOf(reader).getResultIntent().getLongExtra("bookID", 0));
		// The page turned to, not the one the book opened on, is what exit stores.
		assertEquals(4, DBController.getInstance(app).getManager().getLastVisitedPageID(Reader.USER_ID, Reader.BOOK_ID));
		assertEquals("the sync is started", syncs + 1, syncRequests());
	}

	/**
	 * ShadowContentResolver keeps sync status per account and authority; both are built from the
	 * app's string resources so they match the ones the app requests syncs on.
	 */
	private int syncRequests() {
		Account account = new Account(app.getString(R.string.app_name), app.getString(R.string.account_type));
		return ShadowContentResolver.getStatus(account, app.getString(R.string.account_authority), true).syncRequests;
	}

	private static int darkPixels(Bitmap bitmap) {
		int dark = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// getPixel returns an ARGB int, so the low byte is the blue channel; below 128
				// counts as dark.
				if ((bitmap.getPixel(x, y) & 0xff) < 128) {
					dark++;
				}
			}
		}
		return dark;
	}
}

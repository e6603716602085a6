/*
 * Opens a SCORM link, builds the ScormActivity the reader starts and checks the URL its WebView
 * loads. It then calls the page bridge's onClose by reflection with a CMI state, as the page
 * script would. Next it waits for the user's database row to be marked synced, and finally fetches
 * the state back from the test server through the adapter.
 */
package com.rentalio.bookreader.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.views.link.LinkView;
import com.rentalio.bookreader.views.link.ScormActivity;
import com.rentalio.database.handler.BookShelfDBHandler;
import com.rentalio.services.kitaboo.response.ScormActivityResponce;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A SCORM package on a page: it runs in the book's SCORM player, and what it reports on closing is kept on the server and in the user's database. */
public class ScormLinksTest extends LinkTestCase {

	@Test
	public void scormLinkRunsThePackageAndKeepsItsStateOnTheServerAndInTheDatabase() throws Exception {
		// Both the player page and the package's index page are stored as minimal HTML with the
		// flag false.
		media(book, "assets/scorm/quiz/kitabooscormplayer.html", "<html></html>".getBytes("UTF-8"), false);
		media(book, "assets/scorm/quiz/index.html", "<html></html>".getBytes("UTF-8"), false);
		link(book, 50, 2, "ACTIVITY", "assets/scorm/quiz/index.html");
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 50).performClick();
		Intent started = shadowOf(reader).getNextStartedActivity();
		ScormActivity scorm = Robolectric.buildActivity(ScormActivity.class, started).setup().get();
		WebView player = (WebView) scorm.findViewById(R.id.scormplayer);
		// The player page is loaded from the package folder with the index path, an empty data
		// object {} and the close and device flags as query parameters.
		assertEquals("file://" + book.file("assets/scorm/quiz") + "/kitabooscormplayer.html?path=" + book.file("assets/scorm/quiz/index.html")
				+ "&data={}&close=true&devicetype=Android", shadowOf(player).getLastLoadedUrl());

		// the player page closes, reporting the package's state, as its script does
		Object bridge = shadowOf(player).getJavascriptInterface("android");
		Method onClose = bridge.getClass().getMethod("onClose", String.class);
		// setAccessible lets the reflective call work even when the bridge's class is not public.
		onClose.setAccessible(true);
		onClose.invoke(bridge, "{\"cmi.core.lesson_status\":\"completed\",\"cmi.core.score.raw\":\"80\"}");
		idle(java.time.Duration.ofMillis(100));
		// Reporting the state on close finishes the activity.
		assertTrue(scorm.isFinishing());
		// The row is polled until it is marked synced for class ID 501.
		waitFor("the state sent", () -> synced("501"));

		// The server's list for this book and class 501 must hold exactly one entry, carrying the
		// reported status and score.
		ScormActivityResponce fetched = ok(l -> adapter.getUserScormFetchList(user.getToken(), BOOK_ID, "501", l));
		assertEquals(1, fetched.get_listOfData().size());
		JSONObject cmi = fetched.get_listOfData().get(0).getmCMICORE();
		assertEquals("completed", cmi.getString("cmi.core.lesson_status"));
		assertEquals("80", cmi.getString("cmi.core.score.raw"));
	}

	/** The user's stored state of the SCORM activity 50 in the class, marked as on the server. */
	private boolean synced(String classID) {
		// Opens the user's database read-only by its path, separately from the app's own handle,
		// and closes it in the finally block.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(BookShelfDBHandler.DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery("SELECT " + BookShelfDBHandler.CMI + ", " + BookShelfDBHandler.ISSYNC + " FROM "
				+ BookShelfDBHandler.SCORM_ACTIVITY_TABLE + " WHERE " + BookShelfDBHandler.SCO_ID + " = 50 AND "
				+ BookShelfDBHandler.CLASS_ID + " = ?", new String[]{classID})) {
			// True only when a row exists, its CMI text contains completed and its sync flag is 1.
			return cursor.moveToFirst() && cursor.getString(0).contains("completed") && cursor.getInt(1) == 1;
		} finally {
			db.close();
		}
	}
}

/*
 * Drives each kind of link on a book page and checks where a click sends it. A web link becomes a
 * browser intent. An HTML link goes to the floating HTML service, after the overlay permission
 * round trip. A document link becomes a viewer intent whose content URI resolves through the app's
 * content resolver. A YouTube link goes to the YouTube screen or to a player inside the page. Each
 * test adds its link rows to the fixture book before open is called. The inline case relies on the
 * nested shadow, registered in the class's Config with the player package instrumented; its static
 * list of cued ids is shared by all tests and must be cleared before use.
 */
package com.rentalio.bookreader.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.bookreader.views.link.LinkView;
import com.rentalio.bookreader.views.link.youtube.YoutubeCustomView;
import com.rentalio.kitaboocloud.YoutubeViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Links to pages on the web or in the book, and YouTube videos. */
@Config(shadows = WebLinksTest.ShadowYouTubePlayerFragment.class, instrumentedPackages = "com.google.android.youtube.player")
public class WebLinksTest extends LinkTestCase {

	/** The fixture's web link on page 4 opens the address in the browser. */
	@Test
	public void webLinkOpensTheBrowser() {
		KitabooEnterpriseReader reader = open(4);

		linkView(reader, LinkView.class, 2).performClick();

		Intent browser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/hills", browser.getDataString());
	}

	/**
	 * An HTML page of the book opens in the floating window, which draws over other apps: without
	 * that right the reader first asks for it, and opens the page when it comes back.
	 */
	@Test
	public void htmlLinkOpensTheBookPageInTheFloatingWindowOnceAllowed() {
		link(book, 30, 2, "HTML_WRAP", "assets/html/map.html");
		// Overlays are refused first so that the click takes the path that asks for the right.
		ShadowSettings.setCanDrawOverlays(false);
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 30).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
		// The right is granted before the result is delivered, so that on the result the reader
		// finds it in place and starts the floating window's service.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(reader).receiveResult(asked.intent, Activity.RESULT_OK, null);

		Intent window = shadowOf(reader).getNextStartedService();
		assertEquals(FloatingHTMLViewService.class.getName(), window.getComponent().getClassName());
		// The service's views only exist once it runs, so the started intent is fed to a
		// Robolectric-built service: create, then startCommand with no flags and start id 1.
		Robolectric.buildService(FloatingHTMLViewService.class, window).create().startCommand(0, 1);
		// Scans every view the window manager holds for WebViews; if there are several, the last
		// one found is kept.
		WebView page = null;
		for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			for (View web : findAll(view, WebView.class)) {
				page = (WebView) web;
			}
		}
		assertEquals("file://" + book.file("assets/html/map.html").getPath(), shadowOf(page).getLastLoadedUrl());
	}

	/** A document of the book opens in a viewer app, which may read it through the app's file provider. */
	@Test
	public void documentLinkOpensTheFileInAViewer() throws Exception {
		media(book, "assets/docs/guide.pdf", content("guide.pdf"), false);
		link(book, 33, 2, "DOCUMENTS", "assets/docs/guide.pdf");
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 33).performClick();

		Intent viewer = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// The viewer app needs the read grant to open the content URI; the bit test masks this
		// flag out of all the flags on the intent.
		assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Querying the URI through the app's own resolver proves it maps back to the stored
		// document; moveToFirst must find a row, and try-with-resources closes the cursor.
		try (Cursor file = app.getContentResolver().query(viewer.getData(), null, null, null, null)) {
			assertTrue(file.moveToFirst());
			assertEquals("guide.pdf", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			// The size column must report 2000 bytes for the document stored for this test.
			assertEquals(2000, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	/**
	 * The watch URL's v parameter, abc123, must reach the YouTube screen as the VideoID extra,
	 * with the book's id as bookID; the screen is started for a result. getLongExtra's default of
	 * 0 makes a missing extra fail unless BOOK_ID is 0.
	 */
	@Test
	public void youtubeLinkOpensTheYoutubeScreen() {
		link(book, 31, 2, "YOUTUBESTREAMING", "https://www.youtube.com/watch?v=abc123");
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 31).performClick();

		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(YoutubeViewActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("abc123", started.intent.getStringExtra("VideoID"));
		assertEquals(BOOK_ID, started.intent.getLongExtra("bookID", 0));
	}

	/** An inline YouTube link cues its video in a player inside its frame on the page. */
	@Test
	public void inlineYoutubeLinkCuesItsVideoInThePage() {
		// The short youtu.be form carries the id as its path, xyz789; the isInline value of 1 asks
		// for the video to play in its frame on the page.
		link(book, 32, 2, "YOUTUBESTREAMING", "https://youtu.be/xyz789", "isInline", 1);
		// cued is static and outlives each test, so it is emptied before the reader starts a
		// player.
		ShadowYouTubePlayerFragment.cued.clear();
		KitabooEnterpriseReader reader = open(2);

		YoutubeCustomView frame = linkView(reader, YoutubeCustomView.class, 32);
		// Cueing follows the player's initialize, so the test waits until the shadow records an id
		// rather than checking at once.
		waitFor("the player", () -> !ShadowYouTubePlayerFragment.cued.isEmpty());

		// Exactly one id must have been cued, and it must be the one parsed from the link.
		assertEquals("[xyz789]", ShadowYouTubePlayerFragment.cued.toString());
		// The player fragment sits in the link's frame, so looking it up by the frame's id must
		// find a YouTube fragment.
		assertTrue(reader.getSupportFragmentManager().findFragmentById(frame.getId()) instanceof YouTubePlayerSupportFragment);
	}

	/** Stands for the YouTube app's player service, which initialises and records the videos cued in it. */
	@Implements(YouTubePlayerSupportFragment.class)
	public static class ShadowYouTubePlayerFragment {

		/**
		 * Ids from every cueVideo call, in order; static because Robolectric creates one shadow
		 * per fragment and the test holds no handle on it.
		 */
		static final List<String> cued = new ArrayList<String>();

		/**
		 * Robolectric injects the fragment this shadow stands for; it is passed back to the
		 * listener as the provider.
		 */
		@RealObject
		private YouTubePlayerSupportFragment fragment;

		/**
		 * Replaces the real initialize: success is reported at once, on the calling thread, with a
		 * player that records cued ids. The developer key is ignored, and the final false reports
		 * the player as not restored.
		 */
		@Implementation
		protected void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
			listener.onInitializationSuccess(fragment, new YouTubePlayer() {
				@Override
				public void cueVideo(String videoId) {
					cued.add(videoId);
				}

				// pause and release do nothing, so the reader can stop or free the player without
				// effect.
				@Override
				public void pause() {
				}

				@Override
				public void release() {
				}
			}, false);
		}
	}
}

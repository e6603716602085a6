/*
 * Checks the protractor round trip. The bundled page must hold the canvas and call
 * android.getProtractorData, and the reader loads it in a dialog. The test then calls the
 * registered "android" JavaScript interface as the page would, with percent-escaped JSON for two
 * arms and an angle. AnsweringWebView answers the reader's size queries about the canvas with the
 * web view's width or height. After the call the dialog must be closed and one protractor mark
 * stored, its points scaled by the player's scale, with the player back in navigation mode.
 */
package com.rentalio.bookreader.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.ProtectorCallbackJS;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.ProtractorView;
import com.rentalio.database.datamodel.PentoolVO;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = {ProtractorTest.AnsweringWebView.class})
public class ProtractorTest extends UgcTestCase {

	/** Answers the reader's questions about the page's canvas: as large as the web view. */
	@Implements(WebView.class)
	public static class AnsweringWebView extends ShadowWebView {
		/**
		 * Each evaluated script is answered at once: a script ending in ".width" gets the width of
		 * the view GlobalDataManager holds, and any other gets its height. The super call keeps
		 * the shadow's own record of the script.
		 */
		@Implementation
		@Override
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			super.evaluateJavascript(script, callback);
			WebView view = (WebView) GlobalDataManager.getInstance().getView();
			callback.onReceiveValue(String.valueOf(script.endsWith(".width") ? view.getWidth() : view.getHeight()));
		}
	}

	@Test
	public void theProtractorPageHandsItsArmsToTheReaderWhichKeepsThemAsAMark() throws Exception {
		String page;
		try (InputStream in = app.getAssets().open("protractor-tool/index.html")) {
			page = IOUtils.toString(in, StandardCharsets.UTF_8);
		}
		assertTrue(page.contains("id=\"protractorCanvas\"") && page.contains("android.getProtractorData("));

		KitabooEnterpriseReader reader = open();
		toolbar(reader, R.id.topbar_protractor);
		Dialog dialog = latestDialog();
		ProtractorView web = (ProtractorView) dialog.findViewById(R.id.webview);
		assertEquals("file:///android_asset/protractor-tool/index.html", shadowOf(web).getLastLoadedUrl());
		// Runs the page-load client callbacks as a finished load would, before the page's data is
		// sent.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();

		// what the page sends for arms from (400, 640) to (680, 640) and to (400, 360): escape(JSON)
		String json = "{\"PathPoints\":[[{\"x\":400,\"y\":640},{\"x\":680,\"y\":640}],[{\"x\":400,\"y\":640},{\"x\":400,\"y\":360}]],\"Angle\":90}";
		// Every char other than a letter or digit becomes % and two upper-case hex digits, so {
		// turns into %7B and " into %22; letters and digits pass unchanged.
		StringBuilder escaped = new StringBuilder();
		for (char c : json.toCharArray()) {
			escaped.append(Character.isLetterOrDigit(c) ? String.valueOf(c) : String.format("%%%02X", (int) c));
		}
		((ProtectorCallbackJS) shadowOf(web).getJavascriptInterface("android")).getProtractorData(escaped.toString());
		settle();

		assertFalse(dialog.isShowing());
		List<PentoolVO> marks = db().getProtractorOnPage(LEARNER1, "i", BOOK_ID);
		assertEquals(1, marks.size());
		// Stored points are page coordinates divided by the scale and truncated: at scale 2, (400,
		// 640) becomes (200, 320). The four points are the two arms' ends in order.
		float scale = GlobalDataManager.getInstance().getScale();
		List<Point> expected = new ArrayList<Point>();
		for (int[] p : new int[][] {{400, 640}, {680, 640}, {400, 640}, {400, 360}}) {
			expected.add(new Point((int) (p[0] / scale), (int) (p[1] / scale)));
		}
		assertEquals(expected, marks.get(0).getPointarray());
		assertEquals(GlobalDataManager.PlayerState.NAVIGATION, GlobalDataManager.getInstance().getCurrMode());
	}
}

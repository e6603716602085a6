/*
 * Gives the pull-to-refresh container an EpubWebView as its inner view and lets the page's
 * JavaScript call into the reader. The base class gets that inner view from createRefreshableView.
 * setJSCallBack wraps an OnPagination in a JSBridge and registers it under the name "android".
 * Each JSBridge method passes its arguments unchanged to the OnPagination method of the same name.
 * A WebView makes an added object visible to scripts only from the next page load, so the callback
 * should be set before the book content is loaded.
 */
package com.handmark.pulltorefresh.library.extras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.EpubWebView;
import com.handmark.pulltorefresh.library.OnPagination;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.handmark.pulltorefresh.library.R;

/**
 * Pull-to-refresh around the epub page: the refreshable view is an EpubWebView, and the page's
 * script reaches the reader through the "android" JavaScript object set by setJSCallBack.
 * Pulls are detected from the web view's scroll position (top for a pull down, bottom for a pull
 * up).
 */
public class PullToRefreshWebView2 extends PullToRefreshWebView {

	public PullToRefreshWebView2(Context context) {
		super(context);
	}

	public PullToRefreshWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshWebView2(Context context, Mode mode) {
		super(context, mode);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		// Passing attrs on lets the XML attributes given to this container reach the web view as
		// well.
		EpubWebView webView = new EpubWebView(context, attrs);
		// The fixed id means findViewById(R.id.webview) finds this web view. With two of these
		// containers in one hierarchy, that lookup returns only the first.
		webView.setId(R.id.webview);
		return webView;
	}

	/**
	 * Joins the page's script to the callback: every OnPagination method can be called from
	 * JavaScript as android.&lt;method&gt;(...).
	 */
	@SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
	public void setJSCallBack(OnPagination callback) {
		// Each call makes a new JSBridge under the same "android" name. From API 17 on, only
		// methods marked @JavascriptInterface can be called from the page, so a forwarder without
		// the annotation is invisible to scripts.
		getRefreshableView().addJavascriptInterface(new JSBridge(callback), "android");
	}

	/**
	 * Forwards the page's calls to the OnPagination callback. The WebView calls these on its own
	 * background thread, not the UI thread.
	 */
	private static class JSBridge {

		/**
		 * A null callback makes every call from the page throw a NullPointerException on the
		 * thread that delivered the call.
		 */
		private final OnPagination mCallback;

		JSBridge(OnPagination callback) {
			mCallback = callback;
		}

		/**
		 * The Java method names are the JavaScript names: the page calls android.NextChapter().
		 * Renaming any method here breaks the page's calls silently.
		 */
		@JavascriptInterface
		public void NextChapter() {
			mCallback.NextChapter();
		}

		@JavascriptInterface
		public void PrevChapter() {
			mCallback.PrevChapter();
		}

		@JavascriptInterface
		public void highlightTaped(String x, String y, String id, int width, int height) {
			mCallback.highlightTaped(x, y, id, width, height);
		}

		@JavascriptInterface
		public void noteTaped(String id, String position) {
			mCallback.noteTaped(id, position);
		}

		@JavascriptInterface
		public void textHighlighted(String id) {
			mCallback.textHighlighted(id);
		}

		@JavascriptInterface
		public void selectionRect(String text, float left, float top, float right, float bottom, float width, float height) {
			mCallback.selectionRect(text, left, top, right, bottom, width, height);
		}

		@JavascriptInterface
		public void mathJaxRenderingComplete() {
			mCallback.mathJaxRenderingComplete();
		}

		@JavascriptInterface
		public void WebVisibility() {
			mCallback.WebVisibility();
		}

		@JavascriptInterface
		public void onFlingCalled() {
			mCallback.onFlingCalled();
		}

		@JavascriptInterface
		public void highlightedText(String text) {
			mCallback.highlightedText(text);
		}

		@JavascriptInterface
		public void highlightedTextForNote(String text) {
			mCallback.highlightedTextForNote(text);
		}

		@JavascriptInterface
		public void onSelectedText(String text) {
			mCallback.onSelectedText(text);
		}

		@JavascriptInterface
		public void onPageCountdone(int totalPage, int pageCount) {
			mCallback.onPageCountdone(totalPage, pageCount);
		}

		@JavascriptInterface
		public void onScrollinHorizontalData(String page) {
			mCallback.onScrollinHorizontalData(page);
		}

		@JavascriptInterface
		public void selectionRange(String range) {
			mCallback.selectionRange(range);
		}

		@JavascriptInterface
		public void onLinkClick(boolean isEpub, String href) {
			mCallback.onLinkClick(isEpub, href);
		}

		@JavascriptInterface
		public void onPageLoaded() {
			mCallback.onPageLoaded();
		}

		@JavascriptInterface
		public void loadlastVisitedPage(String page) {
			mCallback.loadlastVisitedPage(page);
		}

		@JavascriptInterface
		public void noteloaded() {
			mCallback.noteloaded();
		}

		@JavascriptInterface
		public void onBookMarkPageData(String path) {
			mCallback.onBookMarkPageData(path);
		}

		@JavascriptInterface
		public void highlightTextForNote(String text) {
			mCallback.highlightTextForNote(text);
		}

		@JavascriptInterface
		public void lastVisitedPageData(String page) {
			mCallback.lastVisitedPageData(page);
		}

		@JavascriptInterface
		public void onSearchedText(String text) {
			mCallback.onSearchedText(text);
		}

		@JavascriptInterface
		public void onScrollinHorizontalForToc(String page) {
			mCallback.onScrollinHorizontalForToc(page);
		}

		@JavascriptInterface
		public void scaleValueForFixedLayout(String value) {
			mCallback.scaleValueForFixedLayout(value);
		}

		/**
		 * localId travels through a JavaScript number. Only integers up to 2^53 survive exactly.
		 */
		@JavascriptInterface
		public void isBookMarkInScroll(boolean isMarked, long localId) {
			mCallback.isBookMarkInScroll(isMarked, localId);
		}

		@JavascriptInterface
		public void selectionText(String text) {
			mCallback.selectionText(text);
		}

		@JavascriptInterface
		public void selectionRangeForNote(String range, String text) {
			mCallback.selectionRangeForNote(range, text);
		}
	}
}

package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * WebView that runs a SCORM package through the book's kitabooscormplayer.html. The player page
 * reports its close, with the SCORM CMI data as JSON, through the "android" JavaScript interface.
 */
public class ScormPlayer extends WebView {

	/**
	 * Receives the CMI data when the player page closes.
	 */
	public interface OnPlayerCallback {
		void onClose(String cmiJson);
	}

	private OnPlayerCallback mCallBack;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile String mPageDir;

	public ScormPlayer(Context context) {
		super(context);
		init();
	}

	public ScormPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setAllowFileAccess(true);
		// The player page loads the package's index file from the same book folder.
		getSettings().setAllowFileAccessFromFileURLs(true);
		getSettings().setAllowUniversalAccessFromFileURLs(false);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mPageDir = folderOf(url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				if (request.isForMainFrame()) {
					mPageDir = folderOf(url);
					return super.shouldInterceptRequest(view, request);
				}
				String path = canonicalPath(url);
				String dir = mPageDir;
				if (path != null && dir != null && !path.startsWith(dir)) {
					return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
				}
				return super.shouldInterceptRequest(view, request);
			}
		});
		addJavascriptInterface(new PlayerBridge(), "android");
	}

	public void setCallBack(OnPlayerCallback callBack) {
		mCallBack = callBack;
	}

	private static String canonicalPath(String url) {
		String path = (url != null && url.startsWith("file:")) ? Uri.parse(url).getPath() : null;
		if (path == null) {
			return null;
		}
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException e) {
			return null;
		}
	}

	private static String folderOf(String url) {
		String path = canonicalPath(url);
		String parent = path == null ? null : new File(path).getParent();
		return parent == null ? null : parent + File.separator;
	}

	private class PlayerBridge {

		/**
		 * Called from JavaScript on a WebView thread, so the callback is moved to the main thread.
		 */
		@JavascriptInterface
		public void onClose(final String cmiJson) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mCallBack != null) {
						mCallBack.onClose(cmiJson);
					}
				}
			});
		}
	}
}

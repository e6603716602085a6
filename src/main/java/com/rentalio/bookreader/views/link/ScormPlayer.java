package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
		getSettings().setAllowUniversalAccessFromFileURLs(true);
		setWebViewClient(new WebViewClient());
		addJavascriptInterface(new PlayerBridge(), "android");
	}

	public void setCallBack(OnPlayerCallback callBack) {
		mCallBack = callBack;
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

package com.rentalio.epubreader;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a link of a book page (extra "path", a URL) in its own screen.
 */
public class WebViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String path = getIntent().getStringExtra("path");
		if (path != null) {
			webView.loadUrl(path);
		}
	}
}

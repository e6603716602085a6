/*
 * Runs JavaScript strings in a WebView in the way that suits the Android version. newExecutor uses
 * evaluateJavascript on KitKat and later, and loads a javascript: URL on earlier versions. Both
 * executors share AbstractExecutor, which holds the WebView and a destroyed flag. Once destroy has
 * been called, run ignores every later script.
 */
package com.rentalio.epubreader;

import android.util.Log;
import android.webkit.WebView;

/**
 * Platform dependent JavaScript executor implementations, which delegate to the
 * appropriate method in a WebView for the relevant Android API level.
 */
public class JavaScriptExecutors {

    public static JavaScriptExecutor newExecutor(WebView webView) {
        return SystemUtils.runningOnKitKatOrLater() ? new KitKatExecutor(webView) : new PreKitKatExecutor(webView);
    }

    private static class PreKitKatExecutor extends AbstractExecutor {

        PreKitKatExecutor(WebView webView) {
            super(webView);
        }

        @Override
        protected void runScript(WebView webView, String script) {
            //script string contains raw Javascript, build it into a URL and load it.
            webView.loadUrl("javascript:" + script);
        }
    }

    private static class KitKatExecutor extends AbstractExecutor {

        KitKatExecutor(WebView webView) {
            super(webView);
        }

        @Override
        protected void runScript(WebView webView, String script) {
            try {
                // A null callback means any result of the script is discarded. If
                // evaluateJavascript throws IllegalStateException, the script is loaded as a
                // javascript: URL instead.
                webView.evaluateJavascript(script, null);
            } catch (IllegalStateException e) {
                //fall-back on loadUrl("javascript:" ...
                webView.loadUrl("javascript:" + script);
            }
        }
    }

    private abstract static class AbstractExecutor implements JavaScriptExecutor {
        private final WebView mWebView;
        /**
         * Only destroy sets this flag, and nothing clears it, so destruction cannot be undone.
         */
        private boolean mDestroyed = false;

        AbstractExecutor(WebView webView) {
            this.mWebView = webView;
        }

        @Override
        public void run(String script) {
            if (!isDestroyed()) {
                // Logs the whole script at debug level before running it.
                Log.d("JSExecutors", script);
                runScript(mWebView, script);
            }
        }

        public void destroy() {
            mDestroyed = true;
        }

        public boolean isDestroyed() {
            return mDestroyed;
        }

        protected abstract void runScript(WebView webView, String script);
    }
}

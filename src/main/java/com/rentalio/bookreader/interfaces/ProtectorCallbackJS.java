package com.rentalio.bookreader.interfaces;

import android.webkit.JavascriptInterface;

import com.rentalio.bookreader.notifier.GlobalDataManager;

/**
 * This class is used to get final protractor data from Protractor assets.
 * 
 */
public class ProtectorCallbackJS {
    private ProtractorData mJSCalBack;

    public void setJSCallBack(ProtractorData JSCallBack) {
        this.mJSCalBack = JSCallBack;
    }

    /**
     * Invoked from JavaScript on a WebView thread, not the main thread. Ignored until
     * setJSCallBack supplies a receiver.
     */
    @JavascriptInterface
    public void getProtractorData(String pdata) {
        if (mJSCalBack != null) {
            mJSCalBack.ProtractorPoints(pdata);
            // to refresh image assets on renderer
            GlobalDataManager.getInstance().refreshAssestOnPage();
        }
    }
}

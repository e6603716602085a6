package com.rentalio.epubreader;

import android.os.Build;

/**
 * Android version checks.
 */
public class SystemUtils {

    /**
     * WebView.evaluateJavascript exists from KitKat (API 19) on.
     */
    public static boolean runningOnKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}

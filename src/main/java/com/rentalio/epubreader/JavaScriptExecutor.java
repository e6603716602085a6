package com.rentalio.epubreader;

/**
 * Runs JavaScript on a WebView. Made by JavaScriptExecutors for the device's API level.
 */
public interface JavaScriptExecutor {

    /**
     * Runs the script on the web view, unless the executor was destroyed.
     */
    void run(String script);

    /**
     * Stops the executor; later scripts are dropped.
     */
    void destroy();

    boolean isDestroyed();
}

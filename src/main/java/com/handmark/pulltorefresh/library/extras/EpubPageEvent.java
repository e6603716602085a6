/*
 * Callbacks through which EpubWebView sends touch points, taps, long presses, flings, page changes
 * and resource-click flags.
 */
package com.handmark.pulltorefresh.library.extras;

public interface EpubPageEvent {
    void onNextPageRequest();
    void onPreviousPageRequest();
    void setX(int x, int y);
    void onTapConfirm();
    void onLongPress();
    void onPageChange(int page);
    void onFling();
    void onResourceClick(boolean flag);
}

package com.rentalio.bookreader.listener;

/**
 * This interface listens for the state change during playback.
 * 
 * 
 */
public interface PlayerStateChangedListener {
    /**
     * Split into state, highlight and page refresh so each can be triggered on its own.
     */
    void playerStateChanged();

    void playerHighlightRefresh();

    void playerPageRefresh();
}

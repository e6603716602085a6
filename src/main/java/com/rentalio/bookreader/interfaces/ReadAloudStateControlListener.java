package com.rentalio.bookreader.interfaces;

/**
 * This interface listens to readaloud state changes
 * 
 * 
 */
public interface ReadAloudStateControlListener {
	/**
	 * Receives the new read-aloud state as a plain int code.
	 */
	void ReadAloudStateChanged(int mState);
}

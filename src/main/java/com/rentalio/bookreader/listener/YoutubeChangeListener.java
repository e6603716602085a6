package com.rentalio.bookreader.listener;

/**
 * Single hook to close the YouTube player from outside it.
 */
public interface YoutubeChangeListener
{
	/**
	 * called to closeYoutube player
	 *
	 */
	public void closeYoutubePlayer();
}

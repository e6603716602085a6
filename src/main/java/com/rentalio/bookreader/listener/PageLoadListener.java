package com.rentalio.bookreader.listener;

/**
 * Listens to the loading of the pages shown in the reader.
 * 
 * 
 */
public interface PageLoadListener {

	/**
	 * Called when a page starts to be set up.
	 */
	public void onPageLoadInit();

	/**
	 * Called when a page starts loading its content.
	 */
	public void onPageLoadStart();

	/**
	 * Called once a page has been drawn and its assets are being added.
	 */
	public void onPageLoadComplete();
}

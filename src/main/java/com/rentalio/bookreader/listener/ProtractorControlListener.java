package com.rentalio.bookreader.listener;

/**
 * This interface represents the open and closes the protractor assets.
 *
 */
public interface ProtractorControlListener {

	/**
	 * This method is used to open a protractor asset.
	 *
	 */
	public void openProtractorbar();

	/**
	 * This method is used to close the protractor asset.
	 *
	 */
	public void closeProtractorbar();
}

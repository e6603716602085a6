package com.rentalio.bookreader.listener;

/**
 * This interface represents the onpopup visibility.
 *
 */

public interface PopUpVisibilityListener
{

	/**
	 * This method is used to close popup
	 */
	public void closePopUp();
}

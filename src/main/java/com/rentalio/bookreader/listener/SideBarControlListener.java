package com.rentalio.bookreader.listener;

/**
 * This interface represents the open and closes the book sidebar.
 *
 */

public interface SideBarControlListener
{

	/**
	 * This method is used to open the sidebar.
	 *
	 */

	public void openMainbar();

	/**
	 * This method is used to close the sidebar.
	 *
	 */

	public void closeMainbar();

	/**
	 * This method is used to open the content tab.
	 *
	 */

	public void openContentTab();

	/**
	 * This method is used to close the content tab.
	 *
	 */

	public void closeContentTab();

}

package com.rentalio.bookreader.listener;

/**
 * This interface represents the sidebar visibility.
 *
 */

public interface SideBarVisibilityListener
{
	/**
	 * This methods sets the sidebar visibility.
	 * 
	 * @param visibility
	 *            {@code true} if side bar is visible, else {@code false}
	 */

	public void setDrawerVisibility(final boolean visibility);
}

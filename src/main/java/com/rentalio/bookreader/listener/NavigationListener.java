package com.rentalio.bookreader.listener;

/**
 * The customized listener for changing the page.
 * 
 * 
 */
public interface NavigationListener {

	/**
	 * isFromUser tells user-driven page changes apart from ones made in code.
	 */
	public void onPageChanged(int previousPageIdx, int currentPageIdx, boolean isFromUser);
}

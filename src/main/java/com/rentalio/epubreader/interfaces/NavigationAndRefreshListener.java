/*
 * Callback contract for listeners told of page navigation changes and refresh broadcasts.
 */
package com.rentalio.epubreader.interfaces;

public interface NavigationAndRefreshListener {

	public void pageChangeListener(INavigation iNavigation);

	public void broadcastRefresh();

}

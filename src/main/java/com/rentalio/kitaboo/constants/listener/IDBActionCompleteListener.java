package com.rentalio.kitaboo.constants.listener;

/**
 * Told by the database manager when a highlight or note change has been stored, so the page can
 * be redrawn.
 */
public interface IDBActionCompleteListener {

	public void shouldRefreshPage();

}

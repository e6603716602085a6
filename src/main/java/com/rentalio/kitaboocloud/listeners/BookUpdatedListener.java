/*
 * Callback told that books changed, with a flag for whether the change came from the service.
 */
package com.rentalio.kitaboocloud.listeners;

public interface BookUpdatedListener {
	public void booksUpdated(boolean isFromService);
}

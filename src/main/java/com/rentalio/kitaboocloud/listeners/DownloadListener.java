/*
 * Callback receiving a book together with the BookState it has moved to.
 */
package com.rentalio.kitaboocloud.listeners;

import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;

public interface DownloadListener {
	public void stateUpdated(BookState state, IBook book);
}

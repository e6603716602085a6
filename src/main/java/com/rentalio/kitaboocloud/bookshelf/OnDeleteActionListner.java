/*
 * Single callback through which a book deletion is reported with its IBook.
 */
package com.rentalio.kitaboocloud.bookshelf;

import com.rentalio.kitaboocloud.interfaces.IBook;

public interface OnDeleteActionListner {
	public void onBookDelete(IBook book);
}

/*
 * Single callback that searches the shelf using the given TextView, returning a boolean.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.widget.TextView;

public interface SearchBookshelfListener {
	public boolean searchBookshelf(TextView v);
}

/*
 * Callback asking the listener to update a note share count.
 */
package com.rentalio.bookreader.listener;

public interface NoteShareCountListner
{
	void setShareCount();
}

package com.rentalio.bookreader.interfaces;

/**
 * This interface is used to refresh state
 * 
 * 
 */
public interface RefreshListener
{
	/**
	 * Single no-argument hook; implementers decide what to reload.
	 */
	void refresh();
}

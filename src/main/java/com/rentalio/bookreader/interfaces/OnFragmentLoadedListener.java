package com.rentalio.bookreader.interfaces;

/**
 * Implemented by whoever must act only after the fragment has loaded.
 */
public interface OnFragmentLoadedListener
{
	/*
	 * It notifies listener that fragment has been loaded.
	 */
	void fragmentLoaded();
}

package com.rentalio.bookreader.interfaces;

/**
 * Implemented by whoever must act once the glossary dialog goes away.
 */
public interface GlossaryClosed
{
	/**
	 * called when glossary dialog is closed
	 */
	void onGlossaryClosed();
}

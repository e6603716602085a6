package com.rentalio.bookreader.interfaces;

/**
 * Separate from GlossaryClosed, so a listener can tell which dialog closed.
 */
public interface GlossaryHighlightClosed
{
	/**
	 * called when glossary highlight dialog is closed
	 */
	void onGlossaryHighlightClosed();
}

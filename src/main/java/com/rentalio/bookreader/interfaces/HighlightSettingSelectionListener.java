/*
 * Callbacks for choosing whether highlights are shared with others or received from them.
 */
package com.rentalio.bookreader.interfaces;

public interface HighlightSettingSelectionListener
{
	void highlightSharedSelected();

	void highlightReceiveSelected();

}

/*
 * Callbacks a highlight popup raises for the user's actions on a selected highlight, together with
 * hooks for dictionary setup, configuration changes and removing the highlight.
 */
package com.rentalio.bookreader.interfaces;

import com.rentalio.bookreader.view.highlight.HighlightManager;

public interface IHighlightPopupListener
{
	void initiateDictionaryListener(HighlightManager.DictionaryService dictionaryService);

	void onHighlightColorSelected(boolean isColorSelected);

	void onSearchSelected();

	void onNoteSelected();

	void onDeleteSelected();
	
	void onGlossarySelected(String mMarkupType);

	void onCloseClicked();
	
	void onConfigChange();

	void deleteHighlight();
}

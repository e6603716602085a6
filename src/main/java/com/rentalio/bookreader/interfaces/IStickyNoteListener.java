/*
 * Callbacks from a sticky note button for drag start, long press and confirmed single tap; the
 * drag callback returns a boolean to its caller.
 */
package com.rentalio.bookreader.interfaces;

import android.view.DragEvent;

import com.rentalio.bookreader.view.highlight.StickyNoteButton;

public interface IStickyNoteListener
{
	boolean onDragStart(DragEvent pDragEvent);

	void onLongPress(StickyNoteButton pStickyNoteButton);

	void onStickyNoteSingleTapConfirmed(StickyNoteButton pStickyNoteButton);

}

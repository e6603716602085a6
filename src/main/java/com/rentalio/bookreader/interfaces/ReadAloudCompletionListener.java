/*
 * Callback that receives a boolean flag tied to the end of read-aloud.
 */
package com.rentalio.bookreader.interfaces;

public interface ReadAloudCompletionListener
{
	void setonReadAloudEndListener(boolean b);
}

/*
 * Listener with two callbacks, one for a positive and one for a negative click, each passed an
 * Object.
 */
package com.rentalio.epubreader.ICallBacks;

public interface OnDialogYesNoActionListner {

	public void onPostiveClick(Object data);

	public void onNegativeClick(Object data);

}

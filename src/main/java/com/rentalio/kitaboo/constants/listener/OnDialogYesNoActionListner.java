package com.rentalio.kitaboo.constants.listener;

/**
 * Told which button of a DialogUtils.showYesNoAlert alert was pressed; data is the object the
 * alert was shown with.
 */
public interface OnDialogYesNoActionListner {

	public void onPostiveClick(Object data);

	public void onNegativeClick(Object data);

}

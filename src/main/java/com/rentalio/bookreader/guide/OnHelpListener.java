package com.rentalio.bookreader.guide;

/**
 * Implemented by the owner of the help overlay to react to its OK button.
 */
public interface OnHelpListener {
	/*
	 * ok button of help overlay
	 */
	public void onOKClick();

}

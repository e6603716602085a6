package com.rentalio.kitaboo.constants.listener;

import android.view.View;

/**
 * Told when the OK button of a DialogUtils.showOKAlert alert is pressed; v is the view the alert
 * was shown for (may be null).
 */
public interface OnDialogOkActionListner {

	public void onOKClick(View v);

}

package com.rentalio.kitaboo.constants.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboocloud.R;

/**
 * Toasts and the app's two alert kinds: an OK alert and a yes/no alert. The last alert of each
 * kind is kept so that callers can dismiss it (alertDialog for OK alerts, getCustomDialog() for
 * yes/no alerts).
 */
public class DialogUtils {

	/** The OK alert shown last, or null. */
	public static AlertDialog alertDialog;

	private static Dialog customDialog;

	/**
	 * Shows msg as a toast at the given gravity.
	 *
	 * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 */
	public static void displayToast(Context context, String msg, int duration, int gravity) {
		displayToastAtCustomizePosition(context, msg, duration, gravity, 0, 0);
	}

	/**
	 * Like displayToast, moved by xOffset/yOffset pixels from the gravity position.
	 */
	public static void displayToastAtCustomizePosition(Context context, String msg, int duration, int gravity,
			int xOffset, int yOffset) {
		Toast toast = Toast.makeText(context, msg, duration);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	/**
	 * Shows a message with one OK button; the alert can't be cancelled otherwise. On OK the listener
	 * (if any) gets view back.
	 *
	 * @param view the view the alert is about; handed back to the listener, may be null
	 * @param id   the caller's alert number (0 or 1); it does not change how the alert looks
	 */
	public static void showOKAlert(final View view, int id, Context context, String title, String message,
			final OnDialogOkActionListner listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onOKClick(view);
				}
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Shows a question with Yes and No buttons. The listener gets data back from whichever button is
	 * pressed; Back counts as No.
	 */
	public static void showYesNoAlert(final Object data, Context context, String title, String message,
			final OnDialogYesNoActionListner listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(R.string.kitaboo_dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onPostiveClick(data);
				}
			}
		});
		builder.setNegativeButton(R.string.kitaboo_dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onNegativeClick(data);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onNegativeClick(data);
				}
			}
		});
		customDialog = builder.create();
		customDialog.show();
	}

	/**
	 * @return the yes/no alert shown last, or null
	 */
	public static Dialog getCustomDialog() {
		return customDialog;
	}
}

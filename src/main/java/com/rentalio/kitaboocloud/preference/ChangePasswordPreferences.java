/*
 * Shows a settings dialog that changes the user's password. onCreateDialogView inflates the three
 * password fields and their labels and tints the fields. On the positive button, onClick checks
 * connectivity and runs isInputValid, then starts the ChangePassword task, which calls the service
 * with the stored token, user name and current password. onClick uses reflection to mark the
 * dialog as not showing, so a failed check or a service error leaves it open. Only closeDialog
 * restores that flag and dismisses it. On success, the new password is saved to the user object
 * and the database.
 */
package com.rentalio.kitaboocloud.preference;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.utils.Utils;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.lang.reflect.Field;

public class ChangePasswordPreferences extends DialogPreference {
	private EditText _edtOldPassword;
	private EditText _edtNewPassword;
	private EditText _edtConfirmPassword;
	private TextView _txtOldPasswordLabel;
	private TextView _txtNewPasswordLabel;
	private TextView _txtConfirmPasswordLabel;
	/**
	 * Stays null until onCreateDialogView runs; onClick checks it so a click before inflation only
	 * closes the dialog.
	 */
	View changePassword = null;
	/**
	 * Used as the tint for the bottom border of each password field.
	 */
	public static final int BOTTOM_BORDER_COLOR = 0xFF4BAF7B;
	/**
	 * Set on every click and reused by closeDialog, so closeDialog needs an earlier onClick to
	 * have run.
	 */
	private DialogInterface _currDialog;

	public ChangePasswordPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChangePasswordPreferences(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * New passwords must be 8 to 16 characters after trimming, both ends inclusive.
	 */
	private final int PASSWORD_CHARACTER_UPER_LIMIT = 16;
	private final int PASSWORD_CHARACTER_LOWER_LIMIT = 8;

	@Override
	protected View onCreateDialogView() {
		LayoutInflater i = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		changePassword = i.inflate(R.layout.set_password, null);
		_edtOldPassword = (EditText) changePassword.findViewById(R.id.old_password);
		_edtNewPassword = (EditText) changePassword.findViewById(R.id.new_password);
		_edtConfirmPassword = (EditText) changePassword.findViewById(R.id.password_confirm);
		_txtOldPasswordLabel = (TextView) changePassword.findViewById(R.id.old_password_label);
		_txtNewPasswordLabel = (TextView) changePassword.findViewById(R.id.new_password_label);
		_txtConfirmPasswordLabel = (TextView) changePassword.findViewById(R.id.password_confirm_label);
		// Must run after the fields are looked up, since it tints their backgrounds.
		setColour();
		return changePassword;
	}

	/**
	 * Empties the three fields and clears any error marks left from a previous attempt.
	 */
	private void setData() {
		String tmpemail = String.format(getContext().getResources().getString(R.string.profile_setting_emailid_text), UserController.getInstance(getContext()).getUserVO().getEMail());
		Html.fromHtml(tmpemail);

		_edtOldPassword.setText("");
		_edtNewPassword.setText("");
		_edtConfirmPassword.setText("");

		_edtConfirmPassword.setError(null);
		_edtNewPassword.setError(null);
		_edtOldPassword.setError(null);
	}

	private void setColour() {
		// SRC_ATOP tints only the drawn pixels of each field background.
		_edtOldPassword.getBackground().setColorFilter(BOTTOM_BORDER_COLOR, PorterDuff.Mode.SRC_ATOP);
		_edtConfirmPassword.getBackground().setColorFilter(BOTTOM_BORDER_COLOR, PorterDuff.Mode.SRC_ATOP);
		_edtNewPassword.getBackground().setColorFilter(BOTTOM_BORDER_COLOR, PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			_currDialog = dialog;
			Field field = _currDialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// Let the dialog think it's not shown so the button click doesn't close it
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A positive click with bad input or no network leaves the dialog open; any other button,
		// or a click before the view exists, closes it.
		if (changePassword != null && which == DialogInterface.BUTTON_POSITIVE) {
			if (Utils.checkInternetConnection(getContext())) {
				if (isInputValid()) {
					String password = _edtNewPassword.getText().toString();
					new ChangePassword().execute(password);
				}
			} else {
				DialogUtils.displayToast(getContext(), getContext().getResources().getString(R.string.network_error), Toast.LENGTH_LONG, Gravity.CENTER);
			}

		} else {
			closeDialog();
		}

	}

	/**
	 * Checks run in order, and only the first failure is marked and focused. For example, new
	 * password "abc" has length 3, below 8, so it gets the limit error with 8 and 16 filled into
	 * the message.
	 */
	private boolean isInputValid() {

		boolean isValid = false;
		// Compares the trimmed old-password input with the password stored on the user object.
		if (!(UserController.getInstance(getContext()).getUserVO().getPassword().equals(_edtOldPassword.getText().toString().trim()))) {
			_edtOldPassword.setError(getContext().getResources().getString(R.string.wrong_password));
			_edtOldPassword.setBackgroundResource(R.drawable.username_invalid_bg);
			_edtOldPassword.requestFocus();
		} else if (_edtNewPassword.getText().toString().trim().length() == 0) {

			_edtNewPassword.setError(getContext().getResources().getString(R.string.alert_empty_password));
			_edtNewPassword.setBackgroundResource(R.drawable.username_invalid_bg);
			_edtNewPassword.requestFocus();
		} else if (_edtNewPassword.getText().toString().trim().length() < PASSWORD_CHARACTER_LOWER_LIMIT || PASSWORD_CHARACTER_UPER_LIMIT < _edtNewPassword.getText().toString().trim().length()) {

			_edtNewPassword.setError(String.format(getContext().getResources().getString(R.string.alert_password_character_limit), PASSWORD_CHARACTER_LOWER_LIMIT, PASSWORD_CHARACTER_UPER_LIMIT));
			_edtNewPassword.setBackgroundResource(R.drawable.username_invalid_bg);
			_edtNewPassword.requestFocus();
		} else if (_edtOldPassword.getText().toString().trim().equals(_edtNewPassword.getText().toString().trim())) {

			_edtNewPassword.setError(getContext().getResources().getString(R.string.password_not_match));
			_edtNewPassword.setBackgroundResource(R.drawable.username_invalid_bg);
			_edtNewPassword.requestFocus();
		} else if (!_edtNewPassword.getText().toString().trim().equals(_edtConfirmPassword.getText().toString().trim()) || _edtNewPassword.getText().toString().length() != _edtConfirmPassword.getText().toString().length()) {
			_edtConfirmPassword.setError(getContext().getResources().getString(R.string.confirmpassword_and_newpassword_mismatch));
			_edtConfirmPassword.setBackgroundResource(R.drawable.username_invalid_bg);
			_edtConfirmPassword.requestFocus();
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Sets the showing flag back and then dismisses; it is the only path here that closes the
	 * dialog after onClick.
	 */
	void closeDialog() {
		try {
			Field field = _currDialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// Restore the showing flag so dismiss() really closes the dialog
			field.set(_currDialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		_currDialog.dismiss();
	}

	private class ChangePassword extends AsyncTask<String, Void, Void> implements IServiceResponseListener {
		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user waits for the service callback, and each callback
			// dismisses this dialog.
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage(getContext().getText(R.string.toast_rest_password_in_progress).toString());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... newPassword) {
			// Sends the stored token, user name and current password with the trimmed new
			// password, and passes this task as the listener for the result callbacks.
			KitabooServiceAPI.getObject().getServiceAdapter().changePasswordOfUser(UserController.getInstance(getContext()).getUserVO().getToken(), UserController.getInstance(getContext()).getUserVO().getUserName(), UserController.getInstance(getContext()).getUserVO().getPassword(), newPassword[0].trim(), this);

			return null;
		}

		@Override
		public void requestCompleted(IServiceResponse paramIServiceResponse) {
			progressDialog.dismiss();
			// Reads the new password from the field again rather than the task argument, trims it
			// and stores it on the user object. The next line saves that object to the database.
			UserController.getInstance(getContext()).getUserVO().setUserPassword(_edtNewPassword.getText().toString().trim());
			DBController.getInstance(getContext()).getManager().updateUser(UserController.getInstance(getContext()).getUserVO());
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_rest_password_success), Toast.LENGTH_LONG).show();
			closeDialog();
		}

		@Override
		public void requestErrorOccured(ServiceException paramServiceException) {
			// Shows the service error message but does not close the dialog, so the user can try
			// again.
			progressDialog.dismiss();
			Toast.makeText(getContext(), paramServiceException.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

}

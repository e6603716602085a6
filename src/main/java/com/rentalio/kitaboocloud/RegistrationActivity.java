/*
 * Collects the sign-up form, checks it on the device, sends it to the server's registration call
 * and, on success, stores the new user and opens the shelf. onClick runs its checks in order
 * (required fields, matching passwords, network), and only then shows a blocking progress dialog
 * and makes the call. This activity is its own listener, so requestCompleted or
 * requestErrorOccured has to dismiss that dialog. Success writes the user to the DB in the same
 * steps as the sign-in page.
 */
package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.RegistrationServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

/**
 * Registers a new user, optionally with the access code that led here (extra EXTRA_ACCESS_CODE).
 * A registered user is signed in like after a login and the shelf opens.
 */
public class RegistrationActivity extends Activity implements View.OnClickListener, IServiceResponseListener {

	/**
	 * Intent extra key read in onClick, under which AccesscodeFragment puts the validated code; a
	 * launch without it registers with an empty code.
	 */
	public static final String EXTRA_ACCESS_CODE = "accessCode";

	/**
	 * Only first name, email and password are checked as required; last name may be empty, and
	 * confirm password is only compared with the password.
	 */
	private EditText mFirstName, mLastName, mEmail, mPassword, mConfirmPassword;
	/**
	 * Created on each submit that passes the checks, and dismissed by both listener callbacks; it
	 * is not cancelable, so the screen waits for the server's answer.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_activity);
		mFirstName = (EditText) findViewById(R.id.registrationFirstName);
		mLastName = (EditText) findViewById(R.id.registrationLastName);
		mEmail = (EditText) findViewById(R.id.registrationEmail);
		mPassword = (EditText) findViewById(R.id.registrationPassword);
		mConfirmPassword = (EditText) findViewById(R.id.registrationConfirmPassword);
		findViewById(R.id.btnRegister).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The password is read untrimmed, unlike the other fields, so spaces count and must match
		// the confirmation exactly.
		String password = mPassword.getText().toString();
		// The || stops at the first empty field, so only that field gets the error and focus; e.g.
		// with first name and email both empty, only first name is marked.
		if (isEmpty(mFirstName) || isEmpty(mEmail) || isEmpty(mPassword)) {
			return;
		}
		if (!password.equals(mConfirmPassword.getText().toString())) {
			mConfirmPassword.setError(getResources().getString(R.string.confirmpassword_and_newpassword_mismatch));
			mConfirmPassword.requestFocus();
			return;
		}
		// Because the network check comes last, form errors show even when offline.
		if (!com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(this)) {
			DialogUtils.displayToast(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG, Gravity.CENTER);
			return;
		}
		String accessCode = getIntent().getStringExtra(EXTRA_ACCESS_CODE);
		mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true, false);
		// RegistrationServiceRequest has no role but an access code: the adapter's role argument
		// passes the code on.
		KitabooServiceAPI.getObject().getServiceAdapter().registrationOfUser(mFirstName.getText().toString().trim(), mLastName.getText().toString().trim(),
				mEmail.getText().toString().trim(), password, mConfirmPassword.getText().toString(), accessCode != null ? accessCode : "", this);
	}

	/**
	 * Marks an empty required field.
	 */
	private boolean isEmpty(EditText field) {
		// Text of only spaces counts as empty.
		if (field.getText().toString().trim().isEmpty()) {
			field.setError(getResources().getString(R.string.registration_field_required));
			field.requestFocus();
			return true;
		}
		return false;
	}

	@Override
	public void requestCompleted(IServiceResponse response) {
		mProgressDialog.dismiss();
		// A response of another request type only dismisses the dialog and leaves the form as it
		// is.
		if (!response.getResponseRequestType().equals(Constants.SERVICETYPES.REGISTRATIONREQUEST)) {
			return;
		}
		RegistrationServiceResponse registration = (RegistrationServiceResponse) response;
		registration.setLoginTime(System.currentTimeMillis());
		UserVO user = registration.getUserVoFromResponse();
		UserController.getInstance(this).fillUserVOFromResponse(user);

		// The new user becomes the one signed-in user, as after a login.
		DBController.getInstance(this).getManager().logoutAllUsers();
		long userId = DBController.getInstance(this).getManager().insertUser(user);
		// A stored shelf type that is empty or anything but BOOK_COLLECTION, e.g. MOBILE, gives
		// the new user id the default category; BOOK_COLLECTION gives none.
		if (!Utils.getSharedPreferenceStringValue(this, "myPrefs", Constants.BOOKSHELF_TYPE, "").equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())) {
			DBController.getInstance(this).getManager().insertCategory(Constants.DEFAULT_BOOK_CATEGORY, userId);
		}

		Intent bookShelf = SplashScreenActivity.getBookShelfIntent(this);
		// The flags clear the task, so back does not return to the registration or login screens.
		bookShelf.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(bookShelf);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	@Override
	public void requestErrorOccured(ServiceException exception) {
		mProgressDialog.dismiss();
		// 400 is the fallback when the exception has no invalid fields; otherwise the code of the
		// first entry the map yields is used, and Utils.getMessageForError turns it into the toast
		// text.
		int errorCode = 400;
		if (exception.getInvalidFields() != null && !exception.getInvalidFields().isEmpty()) {
			errorCode = exception.getInvalidFields().entrySet().iterator().next().getValue();
		}
		DialogUtils.displayToast(this, Utils.getMessageForError(this, errorCode), Toast.LENGTH_LONG, Gravity.CENTER);
	}
}

/*
 * Signs a user in from the user name and password fields and, on success, records the user locally
 * and opens the shelf for the stored shelf type. onClick checks the fields and network, disables
 * the button and calls the adapter's login with this fragment as listener. requestCompleted fills
 * the user, logs out stored users, inserts the new one, adds the default category unless the shelf
 * type is BOOK_COLLECTION, and clears the task into the shelf. requestErrorOccured re-enables the
 * button and turns the first invalid-field code into an inline message.
 */
package com.rentalio.kitaboocloud.bookshelf_5_0.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.SplashScreenActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.Map;

/**
 * The sign-in page of the login screen: user name and password go to the server's login call.
 * On success the user becomes the one signed-in user in the DB and the shelf opens.
 */
public class SignFragment extends Fragment implements View.OnClickListener, IServiceResponseListener {
	private EditText mUserName;
	private EditText mPassword;
	private TextView mError;
	private Button mSignIn;
	/**
	 * requestCompleted copies this onto the LoginResponse before building the UserVO, so the
	 * stored user gets the password typed for this attempt.
	 */
	private String mPasswordText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_sign_fragment, container, false);
		mUserName = (EditText) view.findViewById(R.id.edtUserName);
		mPassword = (EditText) view.findViewById(R.id.edtPassword);
		mError = (TextView) view.findViewById(R.id.txtLoginError);
		mSignIn = (Button) view.findViewById(R.id.btnSignIn);
		mSignIn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The user name is trimmed but the password is not, so leading or trailing spaces are part
		// of the password.
		String userName = mUserName.getText().toString().trim();
		mPasswordText = mPassword.getText().toString();
		if (userName.isEmpty() || mPasswordText.isEmpty()) {
			showError(getString(R.string.msg_enter_credentials));
		} else if (!com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(getActivity())) {
			showError(getString(R.string.no_internet));
		} else {
			mError.setVisibility(View.GONE);
			mSignIn.setEnabled(false);
			KitabooServiceAPI.getObject().getServiceAdapter().login(userName, mPasswordText, this);
		}
	}

	@Override
	public void requestCompleted(IServiceResponse response) {
		// A detached fragment skips the whole success path, so nothing is stored and no screen
		// opens.
		if (!response.getResponseRequestType().equals(Constants.SERVICETYPES.LOGINREQUEST) || getActivity() == null) {
			return;
		}
		Context context = getActivity();
		LoginResponse loginResponse = (LoginResponse) response;
		loginResponse.setPassword(mPasswordText);
		loginResponse.setLoginTime(System.currentTimeMillis());
		UserVO user = loginResponse.getUserVoFromResponse();
		UserController.getInstance(context).fillUserVOFromResponse(user);

		// One signed-in user at a time, as the web login does.
		DBController.getInstance(context).getManager().logoutAllUsers();
		long userId = DBController.getInstance(context).getManager().insertUser(user);
		// An empty shelf type also gives the new user id the default category.
		if (!Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.BOOKSHELF_TYPE, "")
				.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())) {
			DBController.getInstance(context).getManager().insertCategory(Constants.DEFAULT_BOOK_CATEGORY, userId);
		}

		Intent bookShelf = SplashScreenActivity.getBookShelfIntent(context);
		// The flags clear the task, so back leaves the app instead of returning to the login
		// screen.
		bookShelf.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(bookShelf);
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		getActivity().finish();
	}

	@Override
	public void requestErrorOccured(ServiceException exception) {
		mSignIn.setEnabled(true);
		// Without invalid fields, or once detached, the exception's message is shown; otherwise
		// only the first entry the map yields is examined.
		if (exception.getInvalidFields() == null || exception.getInvalidFields().isEmpty() || getActivity() == null) {
			showError(exception.getMessage());
			return;
		}
		Map.Entry<String, Integer> entry = exception.getInvalidFields().entrySet().iterator().next();
		// Code 101 on any field selects the invalid-login text; 800 selects the device-limit text
		// only for the deviceID field, e.g. 800 on another key falls through to
		// Utils.getMessageForError.
		if (entry.getValue() == 101) {
			showError(getString(R.string.msg_invalid_login));
		} else if (entry.getKey().equalsIgnoreCase("deviceID") && entry.getValue() == 800) {
			showError(getString(R.string.msg_max_authorised_device));
		} else {
			showError(Utils.getMessageForError(getActivity(), entry.getValue()));
		}
	}

	private void showError(String message) {
		mError.setText(message);
		mError.setVisibility(View.VISIBLE);
	}
}

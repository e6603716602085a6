/*
 * Checks a typed access code with the server and, when the server accepts it, opens
 * RegistrationActivity with that code. onClick trims the code into mCode, checks it locally
 * (empty, network), disables the submit button and calls accessCodeValidator with this fragment as
 * listener. Both callbacks re-enable the button. Errors appear inline in the error text view, not
 * in a dialog.
 */
package com.rentalio.kitaboocloud.bookshelf_5_0.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.RegistrationActivity;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

/**
 * The access-code page of the login screen: a valid code leads a new user to the registration
 * form, which registers the user with that code.
 */
public class AccesscodeFragment extends Fragment implements View.OnClickListener, IServiceResponseListener {
	private EditText mAccessCode;
	private TextView mError;
	private Button mSubmit;
	/**
	 * Kept from onClick so that requestCompleted passes on the code that was sent, not whatever
	 * the field holds by then.
	 */
	private String mCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_accesscode_fragment, container, false);
		mAccessCode = (EditText) view.findViewById(R.id.edtAccessCode);
		mError = (TextView) view.findViewById(R.id.txtAccessCodeError);
		mSubmit = (Button) view.findViewById(R.id.btnAccessCodeSubmit);
		mSubmit.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		mCode = mAccessCode.getText().toString().trim();
		if (mCode.isEmpty()) {
			showError(getString(R.string.access_code_hint));
		} else if (!com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(getActivity())) {
			showError(getString(R.string.no_internet));
		} else {
			mError.setVisibility(View.GONE);
			mSubmit.setEnabled(false);
			KitabooServiceAPI.getObject().getServiceAdapter().accessCodeValidator(mCode, "", this);
		}
	}

	@Override
	public void requestCompleted(IServiceResponse response) {
		mSubmit.setEnabled(true);
		// The getActivity() check covers an answer that arrives after the fragment is detached;
		// then, as for a response of another type, only the button is re-enabled.
		if (response.getResponseRequestType().equals(Constants.SERVICETYPES.ACCESSCODEREQUEST) && getActivity() != null) {
			Intent registration = new Intent(getActivity(), RegistrationActivity.class);
			registration.putExtra(RegistrationActivity.EXTRA_ACCESS_CODE, mCode);
			startActivity(registration);
		}
	}

	@Override
	public void requestErrorOccured(ServiceException exception) {
		mSubmit.setEnabled(true);
		if (getActivity() == null) {
			return;
		}
		// The first invalid-field code picks the message, and an empty result from the lookup
		// falls back to the invalid access code text; without invalid fields the exception's own
		// message is shown.
		if (exception.getInvalidFields() != null && !exception.getInvalidFields().isEmpty()) {
			String message = Utils.getMessageForError(getActivity(), exception.getInvalidFields().entrySet().iterator().next().getValue());
			showError(message.isEmpty() ? getString(R.string.alert_invalid_accesscode) : message);
		} else {
			showError(exception.getMessage());
		}
	}

	private void showError(String message) {
		mError.setText(message);
		mError.setVisibility(View.VISIBLE);
	}
}

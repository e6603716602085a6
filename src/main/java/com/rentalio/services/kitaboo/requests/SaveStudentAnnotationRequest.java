/*
 * Builds and interprets the GET call that submits a user's annotations for one book from this
 * device. The constructor takes the device id from Utils, composes the URL and adds only the
 * usertoken header, with no Content-Type or Accept header and no body. fillData and fillError each
 * replace _responseObj, which getData returns, or null before either has run.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.SaveStudentAnnotationResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveStudentAnnotationRequest implements IServiceRequest {

	private NewRestClient _client;

	private SaveStudentAnnotationResponse _responseObj;

	public SaveStudentAnnotationRequest(Context context, long bookID, String userToken) {
		String deviceID = Utils.getDeviceId(context);

		// The long bookID is formatted through %2$s, so bookID 42 gives
		// services/api/reader/collab/<deviceID>/ANDROID/42/submitAnnotations after the server
		// root.
		String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/collab/%1$s/ANDROID/%2$s/submitAnnotations", deviceID, bookID);
		_client = new NewRestClient(url, context);
		_client.addHeader("usertoken", userToken);

	}

	@Override
	public NewRestClient getClient() {
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.SAVETSTUDENTANNOTATIONS;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	/**
	 * Success requires a responseCode that reads as "200". A reply that is not JSON or lacks the
	 * field returns false, and its stack trace is printed only when Constants.IS_DEBUG_ENABLED is
	 * set.
	 */
	@Override
	public boolean isRequestSuccessful(String response) {
		boolean isSucess = false;
		try {
			JSONObject json = new JSONObject(response);
			String valueRen = json.getString("responseCode");
			if (valueRen.equalsIgnoreCase("200")) {
				isSucess = true;
			}

		} catch (JSONException e) {
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {

	}

	/**
	 * Uses the same "200" test to set success. A reply that cannot be parsed only prints a stack
	 * trace and leaves success as the new object starts.
	 */
	@Override
	public void fillData(String data) {
		_responseObj = new SaveStudentAnnotationResponse();

		try {
			JSONObject json = new JSONObject(data);

			String valueRen = json.getString("responseCode");
			if (valueRen.equalsIgnoreCase("200")) {
				_responseObj.setSuccess(true);
			} else {
				_responseObj.setSuccess(false);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	@Override
	public IServiceResponse getData() {
		return _responseObj;
	}

	/**
	 * Transport failures named ConnectTimeoutException, SocketTimeoutException or Exception,
	 * matched ignoring case, get connectionerror 1001, 1002 or 1003. Any other text is parsed as
	 * the server's JSON error body; if that parse fails, no error message is stored.
	 */
	@Override
	public void fillError(String errordata) {
		_responseObj = new SaveStudentAnnotationResponse();

		if (errordata.equalsIgnoreCase("ConnectTimeoutException")) {
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));

		} else if (errordata.equalsIgnoreCase("SocketTimeoutException")) {
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));

		} else if (errordata.equalsIgnoreCase("Exception")) {
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));

		} else {
			try {
				JSONObject json = new JSONObject(errordata);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives null when invalidFields or an int responseCode is missing, because every exception is
	 * swallowed. A missing responseMsg becomes "".
	 */
	private ServiceException getExeptionFromRespose(JSONObject json) {
		ServiceException e = null;
		try {
			HashMap<String, Integer> fileds = (HashMap) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields"));
			e = new ServiceException(json.getInt("responseCode"), json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);
		} catch (Exception e1) {
		}
		return e;
	}

}

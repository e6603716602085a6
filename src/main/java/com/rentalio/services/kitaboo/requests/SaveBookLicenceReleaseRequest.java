/*
 * Builds and interprets the GET call that releases this device's licence for one book. The
 * constructor composes the URL and headers on a NewRestClient, which the caller gets through
 * getClient and runs. The caller then passes the reply to fillData on success or to fillError on
 * failure, and reads the outcome through getData. Both fill methods replace the shared
 * _responseObj, so getData returns null until one of them has run.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookLicenceReleaseResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveBookLicenceReleaseRequest implements IServiceRequest {

	private NewRestClient _client;

	private BookLicenceReleaseResponse _responseObj;

	private String url = "";

	private Context _context;

	/**
	 * bookFormat is compared ignoring case, so "android" or "Android" select the ANDROID path
	 * segment and any other value selects PC; a null bookFormat throws here. Example: deviceID
	 * "d1", bookID 42 and format "epub" give services/api/reader/license/d1/PC/42/releaseDevice
	 * after the server root.
	 */
	public SaveBookLicenceReleaseRequest(Context context, String usertoken, String deviceID, long bookID, String bookFormat) {
		_context = context;

		if (bookFormat.equalsIgnoreCase("ANDROID")) {
			url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/license/%1$s/%2$s/%3$s/releaseDevice", deviceID, "ANDROID", "" + bookID);
		} else {
			url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/license/%1$s/%2$s/%3$s/releaseDevice", deviceID, "PC", "" + bookID);
		}

		// The headers are set on the client built here, so the caller must send through getClient
		// for the usertoken to reach the server.
		_client = new NewRestClient(url, context);
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
		_client.addHeader("usertoken", usertoken);

	}

	@Override
	public NewRestClient getClient() {
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.MARK_DEVICE_RELEASE_REQUEST;
	}

	/**
	 * Reads responseCode as text and reports success only when it equals "200". A reply that is
	 * not JSON or has no responseCode has its stack trace printed and counts as failure instead of
	 * throwing.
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

			e.printStackTrace();
		}

		return isSucess;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {
	}

	/**
	 * Sets success with the same "200" test as isRequestSuccessful. If the reply cannot be parsed,
	 * the new response object keeps whatever success value it starts with, since this method never
	 * sets it in that case.
	 */
	@Override
	public void fillData(String data) {
		_responseObj = new BookLicenceReleaseResponse();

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
	 * The exact texts ConnectTimeoutException, SocketTimeoutException and Exception are matched
	 * ignoring case. Each one gets a ServiceException whose connectionerror entry is 1001, 1002 or
	 * 1003 respectively. Any other text is parsed as the server's JSON error body; if that parse
	 * fails, only a stack trace is printed and no error message is set.
	 */
	@Override
	public void fillError(String errordata) {
		_responseObj = new BookLicenceReleaseResponse();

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
	 * Needs an invalidFields object in the body. If that object is absent, or responseCode is
	 * missing or not an int, the exception is swallowed and null is returned, so fillError then
	 * stores a null error. A missing responseMsg becomes "".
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

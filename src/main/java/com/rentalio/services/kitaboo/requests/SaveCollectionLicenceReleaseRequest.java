/*
 * Builds and interprets the GET call that releases a collection licence held on this device. The
 * constructor fixes the URL with ANDROID as the platform segment and adds JSON and usertoken
 * headers to the NewRestClient given out by getClient. After the call, fillData or fillError puts
 * a new CollectionLicenceReleaseResponse in _responseObj. getData returns that object, or null if
 * neither method has run.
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
import com.rentalio.services.kitaboo.response.CollectionLicenceReleaseResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveCollectionLicenceReleaseRequest implements IServiceRequest {

	private NewRestClient _client;

	private CollectionLicenceReleaseResponse _responseObj;

	private Context _context;

	public SaveCollectionLicenceReleaseRequest(Context context, String usertoken, String deviceID, long coolectionID) {
		_context = context;

		// Example: deviceID "d1" and collection id 42 give
		// services/api/reader/license/d1/ANDROID/42/releaseCollection after the server root. The
		// id is turned into text by string concatenation before formatting.
		String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/license/%1$s/ANDROID/%2$s/releaseCollection", deviceID, "" + coolectionID);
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
		return Constants.SERVICETYPES.MARK_COLLECTION_RELEASE_REQUEST;
	}

	/**
	 * Treats only a responseCode that reads as "200" as success. A reply that is not JSON or has
	 * no responseCode has its stack trace printed and returns false.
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
	 * If the reply parses, success follows the same "200" test. If it does not parse, success is
	 * left as the new object starts, and only a stack trace is printed.
	 */
	@Override
	public void fillData(String data) {
		_responseObj = new CollectionLicenceReleaseResponse();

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
	 * The texts ConnectTimeoutException, SocketTimeoutException and Exception, matched ignoring
	 * case, become a ServiceException with connectionerror 1001, 1002 or 1003 respectively. Other
	 * text is read as a JSON error body, and a parse failure leaves no error message set.
	 */
	@Override
	public void fillError(String errordata) {
		_responseObj = new CollectionLicenceReleaseResponse();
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
	 * Builds the error from responseCode, the optional responseMsg (defaulting to "") and the map
	 * that ServiceUtility.jsontoMap makes from invalidFields. If invalidFields or an int
	 * responseCode is missing, the exception is swallowed and the result is null.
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

/*
 * Describes one GET call that asks the reader distribution service for an offline download of a
 * book, in a given format for a device, authenticated by a usertoken header. A caller drives it
 * through the IServiceRequest methods: it sends the NewRestClient from getClient, checks the body
 * with isRequestSuccessful, then calls fillData or fillError, each of which replaces the
 * BookDownloadServiceResponse that getData returns. Because canRedirect is true,
 * updateRedirectionUrl can move the shared server root and rebuild this request's URL from the
 * stored book fields.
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
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class DownloadBookServicerequest.
 */
public class DownloadBookServicerequest implements IServiceRequest {
	/** The client. */
	private NewRestClient _client;
	/** The response obj. */
	private BookDownloadServiceResponse _responseObj;

	/** The book id. */
	private long _bookID;
	/** The device id. */
	private String _deviceID;
	/** The book format. */
	private String _bookFormat;

	/**
	 * Instantiates a new download book servicerequest.
	 * 
	 * @param context
	 *            the context
	 * @param bookid
	 *            the book id
	 * @param userToken
	 *            the user token
	 * @param deviceID
	 *            the device id
	 * @param bookformat
	 *            the book format
	 */
	public DownloadBookServicerequest(Context context, long bookid, String userToken, String deviceID, String bookformat) {
		// The three path values are kept because setServiceUrl must rebuild the same URL after a
		// redirect changes the server root.
		_bookID = bookid;
		_deviceID = deviceID;
		_bookFormat = bookformat;
		// Path order is device, format, book id; for example device d1, format epub and book 42
		// give distribution/d1/epub/42/downloadBook?state=offline after the current server root.
		String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/distribution/%1$s/%2$s/%3$s/downloadBook?state=offline", deviceID, bookformat, bookid);
		_client = new NewRestClient(url, context);
		_client.addHeader("usertoken", userToken);
	}

	@Override
	public NewRestClient getClient() {
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.DOWNLOADREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String arg0) {
		// Stays false when the body is not JSON or has no responseCode, so only a responseCode of
		// 200, in any letter case, counts as success.
		boolean flag = false;

		try {
			JSONObject object = new JSONObject(arg0);
			String resCode = object.getString("responseCode");
			flag = resCode.equalsIgnoreCase("200");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public boolean canRedirect() { 
		return true;
	}

	@Override
	public void updateRedirectionUrl() {
		JSONObject data;
		try {
			// Reads the body the client last received, so this only works after the request has
			// been sent.
			data = new JSONObject(getClient().getResponse());
			if (data.has("responseMsg")) {
				// Writes the static root shared by every request, so requests built afterwards
				// also use the new server; without responseMsg nothing changes.
				ServiceConstants.SERVICE_SERVER_ROOT = data.getString("responseMsg"); 
				setServiceUrl();
			}

		} catch (JSONException e) {
			if (Constants.IS_DEBUG_ENABLED) 	e.printStackTrace();
		}
	}
	private void setServiceUrl() {
		String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/distribution/%1$s/%2$s/%3$s/downloadBook?state=offline", _deviceID, _bookFormat, _bookID);
		_client.setUrl(url);
	}

	@Override
	public void fillData(String arg0) {
		BookDownloadServiceResponse tmpresponse = new BookDownloadServiceResponse();
		// A fresh object replaces any earlier result; if parsing fails below, getData returns it
		// without the fields set here.
		_responseObj = tmpresponse;
		try {
			JSONObject data = new JSONObject(arg0);
			_responseObj.setSuccess(data.getString("responseCode").equalsIgnoreCase("200"));
			if (_responseObj.isSuccess()) {
				// On success responseMsg carries the download URL; fileSize is optional and kept
				// as text.
				_responseObj.setBookURL(data.getString("responseMsg"));
				if(data.has("fileSize"))_responseObj.setFileSize(data.getString("fileSize"));
			}
		}
		catch (Exception e) { }
	}

	@Override
	public IServiceResponse getData() {
		// Null until fillData or fillError has run.
		return _responseObj;
	}

	@Override
	public void fillError(String error) {
		BookDownloadServiceResponse tmpresponse = new BookDownloadServiceResponse();
		_responseObj = tmpresponse;
		// Transport failures arrive as exception names and map to codes 1001, 1002 and 1003, each
		// also stored under connectionerror; any other text is treated as a JSON error body.
		if (error.equalsIgnoreCase("ConnectTimeoutException")) {
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1001,"SERVER_CONNECTIONEXCEPTION",getRequestType(),connection));
		}
		else if (error.equalsIgnoreCase("SocketTimeoutException")) {
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror",1002);
			_responseObj.setErrorMessage(new ServiceException(1002,"SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(),connection));
		}
		else if (error.equalsIgnoreCase("Exception")) {
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror",1003);
			_responseObj.setErrorMessage(new ServiceException(1003,"SERVER_UNKNOWNEXCEPTION",getRequestType(),connection));
		}
		else {
			try { 
				JSONObject data = new JSONObject(error);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(data));
			} catch (Exception e)  {  }
		}
	}

	private ServiceException getExeptionFromRespose(JSONObject json) {
		try {
			// Field errors are optional; without invalidFields the exception carries a null map.
			HashMap<String, Integer> fileds = null;
			if (json.has("invalidFields")) {
				fileds = (HashMap<String, Integer>) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields"));
			}
			// A missing or non-integer responseCode throws, so the trace is printed and null is
			// returned, leaving the response with a null error message.
			return new ServiceException(json.getInt("responseCode"), (json.has("responseMsg") ? json.getString("responseMsg") : ""), getRequestType(), fileds);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

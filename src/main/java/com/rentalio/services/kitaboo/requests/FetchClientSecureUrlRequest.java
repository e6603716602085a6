/*
 * Asks the server for a secure form of a given URL for a client and returns it in a
 * FetchClientSecureUrlResponse. The caller sends the GET built in the constructor, passes the
 * reply to fillData or fillError, then reads the result through getData. On a 200 reply the URL is
 * taken from responseMsg. Error bodies and transport failures become a ServiceException on the
 * response.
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
import com.rentalio.services.kitaboo.response.FetchClientSecureUrlResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchClientSecureUrlRequest implements IServiceRequest {
	
	NewRestClient _client;
	FetchClientSecureUrlResponse _responseObj;
	Context _context;
	
	public FetchClientSecureUrlRequest(Context context, String deviceID,String usertoken,
			String clientID,final String refUrl){
		
		_context=context;

		// refUrl and clientID are placed into the query string by String.format exactly as passed,
		// after the device path.
		String url = ServiceConstants.SERVICE_SERVER_ROOT + 
				 String.format("services/api/reader/distribution/%1$s/ANDROID/getClientSecureURL?URL=%2$s&clientID=%3$s",deviceID,refUrl,clientID);
		 
		_client = new NewRestClient(url,context);
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
		// JSON is requested through the Accept header, and the token goes in the usertoken header
		// rather than the URL.
		_client.addHeader("usertoken", usertoken);	
		
	}
	
	@Override
	public NewRestClient getClient() {
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.SECURE_URL_REQUEST;
	}

	@Override
	public boolean isRequestSuccessful(String response) {
		boolean isSuccess = false;
		try {
			JSONObject data = new JSONObject(response);
			// Only a JSON object whose responseCode reads as "200" counts; a body that cannot be
			// parsed gives false.
			isSuccess = data.getString("responseCode").equalsIgnoreCase("200");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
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

	@Override
	public void fillData(String response) {
		
		FetchClientSecureUrlResponse tmpresponse = new FetchClientSecureUrlResponse();
		// A new object is made on each call, so getData returns null until fillData or fillError
		// has run.
		_responseObj = tmpresponse;
		try{
			JSONObject jsonObject =new JSONObject(response);
			// Any other code, or a parse failure, leaves success and the URL at the object's
			// defaults.
			if(jsonObject.getString("responseCode").equalsIgnoreCase("200")){
				_responseObj.setSuccess(true);
				_responseObj.setURL(jsonObject.getString("responseMsg"));
			}
		}catch(JSONException e){
			
		}
		
	}

	@Override
	public IServiceResponse getData() {
		return _responseObj;
	}

	@Override
	public void fillError(String errordata) {
		FetchClientSecureUrlResponse tmpresponse = new FetchClientSecureUrlResponse();
		_responseObj = tmpresponse; 
		// Transport failures arrive as these fixed strings. They map to connectionerror 1001, 1002
		// or 1003, all with ServiceException code 1.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException")){	
			_responseObj.setSuccess( false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror",1001);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION",getRequestType(),connection));
			return;
		}else if(errordata.equalsIgnoreCase("SocketTimeoutException")){
			_responseObj.setSuccess( false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror",1002);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(),connection));
			return;
		}else if(errordata.equalsIgnoreCase("Exception")){
			_responseObj.setSuccess( false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror",1003);			
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION",getRequestType(),connection));
			return;
		}
		// If the body is not JSON, it is reported as an unknown server exception.
		try {
			JSONObject jsonObject = new JSONObject(errordata);
			_responseObj.setSuccess( false);
			_responseObj.setErrorMessage(getExeptionFromRespose(jsonObject));
		} catch (JSONException e) {
			// This call matches the "Exception" branch and returns, so it recurses only once and
			// replaces _responseObj with a 1003 error.
			fillError("Exception");
		}
		
	}
	
	/**
	 * Returns null unless responseCode is an integer. A missing invalidFields object becomes an
	 * empty map and a missing responseMsg becomes "".
	 */
	private ServiceException getExeptionFromRespose(JSONObject json){
		
		ServiceException e = null;
		HashMap<String, Integer> fileds;
		try {
			// optJSONObject also gives null when invalidFields holds a non-object value, which
			// likewise becomes an empty map.
			JSONObject invalidFields = json.optJSONObject("invalidFields");
			fileds = invalidFields != null ? (HashMap<String, Integer>) ServiceUtility.jsontoMap(invalidFields)
					: new HashMap<String, Integer>();
			
			e =  new ServiceException(json.getInt("responseCode"),
					json.has("responseMsg") ? json.getString("responseMsg") : "",getRequestType(),fileds);
		} catch (Exception e1) {
			
		}
		
		return e;
	}
}

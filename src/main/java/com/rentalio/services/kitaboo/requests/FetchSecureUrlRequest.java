/*
 * Builds and parses a GET request that asks the server for a secure URL. The constructor appends
 * query parameters built from name-value pairs to a device-specific path, and sets JSON headers
 * plus the user token. After a reply, isRequestSuccessful checks "responseCode", and fillData
 * stores the returned URL in a new FetchClientSecureUrlResponse when the code is "200". fillError
 * maps transport failure names or a JSON error body to a ServiceException on a fresh response, and
 * getData returns whichever response was built last.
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
import com.rentalio.services.kitaboo.response.FetchClientSecureUrlResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchSecureUrlRequest implements IServiceRequest {

	FetchClientSecureUrlResponse _responseObj;
	Context  _context;
	NewRestClient _client;
	
	public FetchSecureUrlRequest(Context context,String deviceId,String token,ArrayList<NameValuePair> params) {
		 _context = context;
		 // The base ends in "?" and the query string is appended directly, so an empty params list
		 // leaves a trailing "?".
		 String rqstString= ServiceConstants.SERVICE_SERVER_ROOT+ String.format("services/api/reader/secure/%1$s/ANDROID/getSecureURL?",deviceId);
		 rqstString= rqstString.concat(getQueryString(params));
		 
		_client = new NewRestClient(rqstString, context);
		 _client.addHeader("Content-Type", "application/json");
		 _client.addHeader("Accept", "application/json");
		 _client.addHeader("usertoken", token);
	}

	/**
	 * Joins the pairs as name=value with "&" between them, and params must not be null. Only
	 * values pass through Utils.escapeString, while names are used as given. For pairs (a, x) and
	 * (b, y), the result is "a=" + escaped x + "&b=" + escaped y.
	 */
	private String getQueryString(ArrayList<NameValuePair> params){
		String keyString = "";
		if(params.isEmpty())
			return keyString;
		for (NameValuePair param : params) {
			// The separator goes before every pair except the first, which is detected by the
			// string still being empty.
			if(!keyString.isEmpty()){
				keyString = keyString.concat("&");
			}
			keyString = keyString.concat(param.getName()+"="+Utils.escapeString(param.getValue()));
		}
		return keyString;
	}
	
	@Override
	public NewRestClient getClient() {
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.KALTURA_SECURE_URL_REQUEST;
	}

	@Override
	public boolean isRequestSuccessful(String response) {
		JSONObject jObj = null; 
		boolean responseCode =false;
		
		try {
			jObj = new JSONObject(response); 
			responseCode = jObj.getString("responseCode").equalsIgnoreCase("200");
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		return responseCode;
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
		_responseObj = new FetchClientSecureUrlResponse();
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Only a "200" code sets success and the URL, which the server sends in "responseMsg".
			// Any other code, or a parse failure, leaves the response as constructed.
			if(jsonObject.getString("responseCode").equalsIgnoreCase("200")){
				_responseObj.setSuccess(true);
				_responseObj.setURL(jsonObject.getString("responseMsg"));

			}
		} catch (JSONException e) {
		}		
	}

	@Override
	public IServiceResponse getData() {
		return _responseObj;
	}
	
	@Override
	public void fillError(String errordata) {
		_responseObj = new FetchClientSecureUrlResponse();
		// errordata must not be null. The three names map, ignoring case, to codes 1001, 1002 and
		// 1003. Any other text is parsed as JSON, and if that parse fails nothing is set on the
		// fresh response.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap <String, Integer>();
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap <String, Integer>();
			connection.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("Exception"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap <String, Integer>();
			connection.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
		}
		else{
			try{
				JSONObject jObj = null;
			    jObj = new JSONObject(errordata);
				
				_responseObj.setSuccess(false);	
				_responseObj.setErrorMessage(getExeptionFromRespose(jObj));				
			}catch (JSONException e){}
		}		
	}
	
	private ServiceException getExeptionFromRespose (JSONObject json){
		ServiceException e = null;
		try{
			HashMap<String, Integer> fileds;
			// getJSONObject throws when "invalidFields" is absent. So this method returns a
			// non-null exception only when both "invalidFields" and an integer "responseCode" are
			// present.
			fileds = (HashMap) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields"));
			e = new ServiceException(json.getInt("responseCode"),json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);	
		}catch(Exception ex){
		}	
		return e;			
	}
}

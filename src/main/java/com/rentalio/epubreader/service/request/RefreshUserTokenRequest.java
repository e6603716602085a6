/*
 * Validates a user token with a signed GET and, on success, builds a UserVO from the returned
 * token and user ID. The constructor puts the trimmed token in the query string and signs that
 * same URL with OAuthGenerator, using the consumer and secret keys from app resources. fillData or
 * fillError turns the reply into a RefreshUserTokenResponse, which getData returns. fillData also
 * carries the caller's request type back in that response and stores the returned token in the
 * static Util.CUSTOME_URL_TOKEN.
 */
package com.rentalio.epubreader.service.request;

import android.content.Context;

import com.rentalio.epubreader.R;
import com.rentalio.services.utility.OAuthGenerator;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.service.client.RestClient;
import com.rentalio.epubreader.service.interfaces.IServiceRequest;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.response.RefreshUserTokenResponse;
import com.rentalio.services.constants.ServiceConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles token validation request
 * 
 *
 */
public class RefreshUserTokenRequest implements IServiceRequest {

	RestClient mClient;
	/**
	 * The request type given by the caller, which fillData copies into the response.
	 */
	String callbackRequestType;
	private RefreshUserTokenResponse mResponseObj;
	/**
	 * This is the constructor function which initializes required variables.
	 * @param context
	 * @param reqType
	 * @param userToken
	 */
	public RefreshUserTokenRequest(Context context, String reqType, String userToken){
		// userToken must not be null. Trimming it means the URL and the signature use the same
		// value.
		String token = userToken.trim();
		String url = ServiceConstants.SERVICE_SERVER_ROOT+String.format("ext/api/user/%1$s/ANDROID/validateUserToken?usertoken=%2$s", Util.getDeviceId(context),token);
		mClient = new RestClient(url,context);
		callbackRequestType = reqType;
		mClient.addHeader("Content-Type", "application/json");
		try {
			String key = context.getResources().getString(R.string.authorization_consumer_key);
			String secret = context.getResources().getString(R.string.authorization_secret_key);

			// The signature covers the full URL, including the token query, for a GET with no
			// body. If reading resources or signing fails, the request goes out without an
			// Authorization header.
			String authorizationHeader = OAuthGenerator.getAuthHeader(token, key,
					secret, url, null,
					OAuthGenerator.HTTP_METHOD.METHOD_GET);
			mClient.addHeader("Authorization", authorizationHeader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public RestClient getClient() {
		return mClient;
	}

	public String getRequestType() {
		return "RefreshUserToken";
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String serverresponse) {
		// Success means the responseCode text is 200, ignoring case; invalid JSON or a missing
		// code gives false.
		boolean ret = false;
		try {
			JSONObject responsejson = new JSONObject(serverresponse);
			String responsecode = responsejson.getString("responseCode");
			ret = responsecode.equalsIgnoreCase("200");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {

	}

	@Override
	public void fillData(String data) {
		mResponseObj=new RefreshUserTokenResponse();
		try
		{
			JSONObject responsejson = new JSONObject(data);
			String responsecode=responsejson.getString("responseCode");
			// Success is set before the callback type, so a body without responseCode leaves both
			// of them unset.
			mResponseObj.setSuccess(responsecode.equalsIgnoreCase("200"));
			mResponseObj.setCallbackRequestType(callbackRequestType);
			// The user is parsed only on success, so a failed reply gives a response with no
			// UserVO.
			if(mResponseObj.isSuccess()){
				UserVO uservo = getUserVoFromResponse(responsejson);
				mResponseObj.setUserVO(uservo);
			}
		}catch(Exception e){
			
		}	
	}

	@Override
	public IServiceResponse getData() {
		return mResponseObj;
	}

	@Override
	public void fillError(String errordata) {
		mResponseObj=new RefreshUserTokenResponse();
		// Three transport failure names map to connectionerror 1001, 1002 and 1003. Any other text
		// is read as a JSON error body.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String,Integer> connection=new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION",getRequestType(),connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String,Integer> connection=new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(),connection));	
		}
		else if(errordata.equalsIgnoreCase("Exception")) 
		{
			mResponseObj.setSuccess(false);
			HashMap<String,Integer> connection=new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION",getRequestType(),connection));
		
		}
		else
		{
			try
			{
				JSONObject json=new JSONObject(errordata);
				mResponseObj.setSuccess(false);
				mResponseObj.setErrorMessage(getExeptionFromRespose(json));
			}catch(Exception jex)
			{
				// Text that is not JSON is only printed here, which leaves the response with no
				// success flag or error set.
				jex.printStackTrace();
			}
		}
	}

	/**
	 * Each field is optional: a missing userToken or user.id leaves that part of the UserVO unset.
	 * A JSON error stops the filling, but the partly filled UserVO is still returned.
	 */
	private UserVO getUserVoFromResponse(JSONObject json){
		UserVO customeUserVo = new UserVO();
		try{
			if(json.has("userToken")){
				// Writes the shared static token, so the new value is visible through Util beyond
				// this response.
				Util.CUSTOME_URL_TOKEN = json.getString("userToken");
				customeUserVo.setUserToken(Util.CUSTOME_URL_TOKEN);
			}
			if(json.has("user")){
				JSONObject userObj = json.getJSONObject("user");
				if(userObj.has("id")){
					customeUserVo.setUserID(userObj.getLong("id"));
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return customeUserVo;
	}
	
	/**
	 * Reads two error shapes: invalidFields with responseCode and responseMsg, or reason with code
	 * and no field map. A body with neither, or a parse error, gives null.
	 */
	private ServiceException getExeptionFromRespose(JSONObject json)
	{
		ServiceException e=null;
		try{
			if(json.has("invalidFields")){
				HashMap<String,Integer>filed=(HashMap<String,Integer>) Util.jsontoMap(json.getJSONObject("invalidFields"));
				e=new ServiceException(json.getInt("responseCode"),json.has("responseMsg") ? json.getString("responseMsg"):"",getRequestType(),filed);
			}
			else if(json.has("reason")){
				e=new ServiceException(json.getInt("code"),json.has("reason") ? json.getString("reason"):"",getRequestType(),null);
			}
		}catch(Exception ex){
		}
		return e;
	}

}

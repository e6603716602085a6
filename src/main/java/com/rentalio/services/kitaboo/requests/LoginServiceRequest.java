/*
 * Builds and reads the reader login call. The constructor forms the POST URL from the shared
 * server root, the device ID and the client ID string resource. It attaches a JSON body of the
 * form {"user":{"userName":…,"password":…}} with JSON content headers. isRequestSuccessful parses
 * a reply whose responseCode is "200" through fillData into a LoginResponse, while fillError turns
 * a failure into a LoginResponse holding a ServiceException; getData returns whichever was built
 * last, or null before either runs. updateRedirectionUrl reads a new server root from the last
 * reply, replaces the global root and points this client at it.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;
import android.text.TextUtils;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.R;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginServiceRequest implements IServiceRequest{

	/**
	 * Null until fillData or fillError runs; each of them replaces it with a new LoginResponse.
	 */
	private LoginResponse _responseObj;
	private String _userName;
	private String _password;
	private NewRestClient _client;
	/**
	 * Kept along with _deviceID so setServiceUrl can rebuild the same URL after a redirect.
	 */
	private String _clientID;
	private String _deviceID;
	
	public LoginServiceRequest(Context oContext,String userName,String password,String deviceId, String clientID)
	{
		_userName = userName;
		_password = password;
		// the client ID comes from resources; the clientID argument is not used
		_clientID = oContext.getResources().getString(R.string.clientid);
		_deviceID = deviceId;
		String postUrl = "";
		
		
		// The clientID query parameter is appended only when the resource value is non-empty;
		// setServiceUrl repeats this exact rule, so the two must stay in step.
		if(TextUtils.isEmpty(_clientID))
			postUrl = ServiceConstants.SERVICE_SERVER_ROOT+String.format("services/api/reader/user/%1$s/ANDROID/authenticateUser",deviceId);
		else
			postUrl = ServiceConstants.SERVICE_SERVER_ROOT+
			String.format("services/api/reader/user/%1$s/ANDROID/authenticateUser?clientID=%2$s",deviceId,_clientID);
			 
		_client = new NewRestClient(postUrl , oContext); 
		
		// If building the JSON fails, the empty string stays and is still added as the body.
		String jsonData ="";
		try {
			jsonData = getJSonLoginString(userName,  password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		_client.addBody("", jsonData);
		
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
		
	}
	
	private String getJSonLoginString(String userName,String password) throws JSONException
	{
		JSONObject objLogin = new JSONObject();
		
		JSONObject objUser = new JSONObject();
		objUser.put("userName", userName);
		objUser.put("password", password);
		
		objLogin.put("user", objUser);
		
		return objLogin.toString();
	}
	
	@Override
	public NewRestClient getClient() {
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.LOGINREQUEST;
	}

	@Override
	public boolean isRequestSuccessful(String response) {
		JSONObject objResult;
		boolean blnSuccess=false;
		try {
			objResult = new JSONObject(response);
			
			String sResponseCode = objResult.getString("responseCode");
			// Unparsable JSON or a missing responseCode lands in the catch and returns false
			// without touching _responseObj.
			blnSuccess = sResponseCode.equalsIgnoreCase("200") ? true : false;
			// a 200 reply fillData cannot read (no user, names, roles or token) is a failed login
			if(blnSuccess)
			{
				fillData(response);
				blnSuccess = _responseObj.isSuccess();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return blnSuccess;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	public String getUserName()
	{
		return _userName;
	}
	public String getPassword()
	{
		return _password;
	}
		
	@Override
	public boolean canRedirect() {
		return true;
	}
	
	@Override
	public void updateRedirectionUrl() 
	{
		JSONObject objResult;
		try {
			objResult = new JSONObject(getClient().getResponse());
			// the server returns the new root URL in responseMsg
			if(objResult.has("responseMsg"))
			{
				// Writes the shared static root, so every request built afterwards also uses the
				// new server, not just this one.
				ServiceConstants.SERVICE_SERVER_ROOT = objResult.getString("responseMsg");
				setServiceUrl();
			}
				
			
		} catch (JSONException e) {
			// A last response that is not JSON leaves both the root and this client's URL
			// unchanged.
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}

	}
	private  void setServiceUrl() {
		String postUrl = "";

		if (TextUtils.isEmpty(_clientID))
			postUrl = ServiceConstants.SERVICE_SERVER_ROOT
					+ String.format("services/api/reader/user/%1$s/ANDROID/authenticateUser",
							_deviceID);
		else
			postUrl = ServiceConstants.SERVICE_SERVER_ROOT
					+ String.format("services/api/reader/user/%1$s/ANDROID/authenticateUser?clientID=%2$s",
							_deviceID, _clientID);

		_client.setUrl(postUrl);
	}

	@Override
	public void fillData(String data) {
		JSONObject objResult;
		// A fresh object is created before parsing, so a failure part-way keeps the fields set so
		// far, and success is forced to false in the catch.
		_responseObj = new LoginResponse();
		try {
			
			objResult = new JSONObject(data);
			
			String sResponseCode = objResult.getString("responseCode");
			boolean blnSuccess = sResponseCode.equalsIgnoreCase("200") ? true : false;
			_responseObj.setSuccess(blnSuccess);
			// user, id, firstName, roles, clientID and userToken are required: the get calls throw
			// when any is absent, sending control to the catch. profilePicURL, lastName,
			// clientAuthToken and desc are optional.
			JSONObject objUserDetails = objResult.getJSONObject("user");
			_responseObj.setUserid( objUserDetails.getInt("id"));
			// Both user name and email ID come from the name given to the constructor, not from
			// the reply.
			_responseObj.setUserName(_userName);
			if(objUserDetails.has("profilePicURL"))
				_responseObj.setProfilePicUrl( objUserDetails.getString("profilePicURL"));
			_responseObj.setFirstName( objUserDetails.getString("firstName"));
			
			if(objUserDetails.has("lastName"))
				_responseObj.setLastName( objUserDetails.getString("lastName"));
			else
				_responseObj.setLastName("");
			
			_responseObj.setEmailID(_userName);
			
			if(objResult.has("clientAuthToken"))
				_responseObj.setClientAuthToken( objResult.getString("clientAuthToken"));
			JSONArray objRoleIDJsonArray = objUserDetails.getJSONArray("roles");	
			JSONObject roles;
			// Each role overwrites the previous one, so only the last role is kept. For roles
			// [{id:"3",name:"a",desc:"x"},{id:"5",name:"b"}] the result is role 5 with name b but
			// description x, because desc is set only when present.
			for(int singleRole = 0 ; singleRole < objRoleIDJsonArray.length() ; singleRole++)
			{
				roles = objRoleIDJsonArray.getJSONObject(singleRole);
				_responseObj.setRoleID( roles.getString("id"));
				_responseObj.setRoleName( roles.getString("name"));
				if(roles.has("desc"))
					_responseObj.setRoleDescription( roles.getString("desc"));
			}
			_responseObj.setClientID( objResult.getString("clientID"));
			_responseObj.setUserToken( objResult.getString("userToken"));
			
				
			
		} catch (Exception e) {
			_responseObj.setSuccess(false);
		}
		
	}

	@Override
	public IServiceResponse getData() {
		return _responseObj;
	}

	
	@Override
	public void fillError(String errordata) 
	{
		// Used as the error code for the three transport cases; the 1001, 1002 and 1003 values go
		// in the field map under "connectionerror".
		int iDefaultErrorCode = 1;
		
		HashMap<String, Integer> connection;
		
		LoginResponse objRet = new LoginResponse();
		_responseObj = objRet;
		JSONObject objErrorResult;
		// errordata is first matched case-insensitively against exception names; any other text is
		// treated as a JSON error body.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			_responseObj.setSuccess(false);
			
			connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(iDefaultErrorCode, "SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			_responseObj.setSuccess(false);
			
			connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(iDefaultErrorCode, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("Exception"))
		{
			_responseObj.setSuccess(false);
			
			connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(iDefaultErrorCode, "SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
		}
		else
		{
			try
			{
				objErrorResult = new JSONObject(errordata);
				
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(objErrorResult));
			}
			catch(Exception ex)
			{
				// The recursion ends at once in the generic branch, which replaces _responseObj
				// with a new failed response carrying 1003.
				fillError("Exception");
			}
		}
		
	}

	
	private ServiceException getExeptionFromRespose(JSONObject objErrorResult)
	{
		ServiceException serviceException = null;
		
		try
		{
			// An absent invalidFields key gives an empty map rather than null.
			HashMap<String, Integer> invalidFields = objErrorResult.has("invalidFields") ? (HashMap) ServiceUtility.jsontoMap(objErrorResult.getJSONObject("invalidFields")) : new HashMap<String, Integer>();
			
			int errorCode = objErrorResult.getInt("responseCode");	
			String errorMessage = "";
			if(objErrorResult.has("responseMsg"))
				errorMessage = objErrorResult.getString("responseMsg");
			
			// If responseCode is missing or not an integer, the catch swallows the error and null
			// is returned, so the response then holds a null error.
			serviceException = new ServiceException(errorCode, errorMessage, getRequestType(), invalidFields);
		}
		catch(Exception e)
		{
		}
		
		return serviceException;
	}
}

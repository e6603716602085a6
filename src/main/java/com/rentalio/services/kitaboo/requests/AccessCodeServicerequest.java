/*
 * Sends an access code to the licence service for a device as a JSON POST and, when the server
 * answers 200, turns the reply into a UserVO. The constructor prepares the client and records the
 * code; fillData or fillError then builds the response that getData returns. Unlike a plain
 * request it allows redirection: when the user token is empty, updateRedirectionUrl rebuilds the
 * URL from a base address found in the previous reply. Parsing a successful reply also writes the
 * returned token and client ID into static fields of Constants, so that state outlives this
 * request.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;
import android.text.TextUtils;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.AccessCodeServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessCodeServicerequest implements IServiceRequest {

	public AccessCodeServicerequest(Context context,String accesscode,String deviceID,String userToken)
	{
		_deviceID	=	deviceID;
		String url	=	ServiceConstants.SERVICE_SERVER_ROOT+String.format("services/api/reader/license/%1$s/ANDROID/validateAccessCode",_deviceID);
		_client	=	new NewRestClient(url,context);
		_userToken=userToken;
		String jsonData	=	"";
		try
		{
			// The access code is recorded in _accessCode as a side effect of building the body,
			// and fillData later copies it into the response.
			jsonData	=	getJSonLoginString(accesscode);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		// addBody gets an empty content type here; the JSON type is stated only through the
		// Content-Type header below.
		_client.addBody("", jsonData);
		// A null or empty token sends no usertoken header; only the empty case later lets
		// updateRedirectionUrl rewrite the URL.
		if(!TextUtils.isEmpty(userToken))
			_client.addHeader("usertoken", userToken);
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
	
		
	}
	
	private AccessCodeServiceResponse	_responseObj;
	private NewRestClient	_client;
	private String	_userToken;
	private String	_deviceID;
	private String	_accessCode;
	
	private String getJSonLoginString(String accesscode) throws JSONException
	{
		_accessCode	=	accesscode;
		JSONObject	obj	=	new JSONObject();
		obj.put("accessCode", _accessCode);
		return obj.toString();
	}
	
	
	@Override
	public NewRestClient getClient() {
		
	  return	_client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		
		return Constants.SERVICETYPES.ACCESSCODEREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {

		return	 RequestMethod.POST;
	}

	

	@Override
	public boolean isRequestSuccessful(String response) {

		boolean 	retvalue	=	false;
		String		responseCode=	"";
		try
		{
			JSONObject	json	=	new JSONObject(response);
			responseCode	=	json.getString("responseCode");
			
			retvalue	=	responseCode.equalsIgnoreCase("200");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return retvalue;
	}


	@Override
	public boolean canRedirect() {

		return true;
	}


	@Override
	public void updateRedirectionUrl() {
		// Acts only on a non-null but empty token; a null or non-empty token leaves the URL
		// unchanged.
		if(_userToken!=null)
		{
			if(_userToken.isEmpty())
			{
				try
				 {
					 // The last reply's responseMsg becomes the new base, so a responseMsg of X/
					 // yields X/services/api/reader/license/<deviceID>/ANDROID/validateAccessCode;
					 // without responseMsg, or with a non-JSON reply, the URL stays as it was.
					 JSONObject	data	=	new JSONObject(getClient().getResponse());
					 if(data.has("responseMsg"))
					 {
						 String url	=	data.getString("responseMsg");
						 _client.setUrl(url+String.format("services/api/reader/license/%1$s/ANDROID/validateAccessCode",_deviceID));
					 }
						 
				 }
				 catch(JSONException e)
				 {
					 if(Constants.IS_DEBUG_ENABLED)
						 e.printStackTrace();
				 }
			}
		}

	}


	@Override
	public void fillData(String data) {
		

		_responseObj	=	new AccessCodeServiceResponse();
		
		try
		{
			 JSONObject	responsejson	=	new JSONObject(data);
			 // The code is set before the success check, so it also appears on failed responses,
			 // provided the reply parses as JSON.
			 _responseObj.setAccesscode(_accessCode);
			 _responseObj.setSuccess(responsejson.getString("responseCode").equalsIgnoreCase("200"));
			
			if(_responseObj.isSuccess())
			{
				// getUserVoFromResponse catches JSON errors itself and returns the partly filled
				// UserVO.
				_responseObj.setUserVO(getUserVoFromResponse(responsejson));
			}
		}
		catch(Exception e)
		{
		}
		
	}

	@Override
	public IServiceResponse getData() {
		
		return _responseObj;
	}
	
	
	private UserVO getUserVoFromResponse(JSONObject tmpobj)
	{
		UserVO	_customeUserVo	=	new UserVO();
		try {
			// Each field is read only if its key is present, so a missing key leaves that UserVO
			// field at its default rather than failing.
			if(tmpobj.has("userToken"))
			{
				// Writes to static Constants fields, so the latest successful reply overwrites
				// values shared across the app.
				Constants.CUSTOME_URL_TOKEN	=	tmpobj.getString("userToken");
				_customeUserVo.setToken(Constants.CUSTOME_URL_TOKEN);
			}
			if(tmpobj.has("clientID"))
			{
				
				Constants.CUSTOME_CLIENT_ID	=	tmpobj.getString("clientID");
				_customeUserVo.setClientID(Constants.CUSTOME_CLIENT_ID);
			}
			if(tmpobj.has("user"))
			{
				JSONObject 	user	=	tmpobj.getJSONObject("user");
				
				if(user.has("id"))
				{
					_customeUserVo.setUserID(user.getLong("id"));
				}
				if(user.has("firstName"))
				{
					_customeUserVo.setFirstName(user.getString("firstName"));
				}
				if(user.has("lastName"))
				{
					_customeUserVo.setLastName(user.getString("lastName"));
				}
				if(user.has("userName"))
				{
					_customeUserVo.setUserName(user.getString("userName"));
				}
				if(user.has("email"))
				{
					_customeUserVo.setEMail(user.getString("email"));
				}
				if(user.has("roles"))
				{
					JSONArray 	roles	=	user.getJSONArray("roles");
					// Each role overwrites the previous one, so the last role wins: roles with ids
					// 1 then 2 leave roleID 2 and the second role's name.
					for(int i=0;i<roles.length();i++)
					{
						JSONObject	obj	=	(JSONObject) roles.get(i);
												
						if(obj.has("id"))
						{
							_customeUserVo.setRoleID(obj.getString("id"));
						}
						if(obj.has("name"))
						{
							_customeUserVo.setRoleName(obj.getString("name"));
						}
						if(obj.has("desc"))
						{
						}
						
					}
				}
			}			
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return _customeUserVo;	
	}

	
	@Override
	public void fillError(String errordata) 
	{
		AccessCodeServiceResponse	objRet	=	new AccessCodeServiceResponse();
		// A fresh response replaces any earlier one, so getData reflects only the latest fill
		// call.
		_responseObj	=	objRet;
		
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection	=	new HashMap<String, Integer>();
			connection.put("connectionerror",1001);
			// The ServiceException code is 1 in all three transport cases; the distinguishing
			// 1001, 1002 or 1003 sits only in the connectionerror map.
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION", getRequestType(),connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection	=	new HashMap<String, Integer>();
			connection.put("connectionerror",1002);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(),connection));
		}
		else if(errordata.equalsIgnoreCase("Exception"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection	=	new HashMap<String, Integer>();
			connection.put("connectionerror",1003);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION", getRequestType(),connection));
		}
		else
		{
			try 
			{
				JSONObject tmpobj	=	new JSONObject(errordata);
				_responseObj.setSuccess(false);
				
				_responseObj.setErrorMessage(getExeptionFromRespose(tmpobj));
			}
			catch (Exception e) 
			{
				
			}
		}
		
	}

	//********************************To convert error response to Service Exception*****************
		private ServiceException getExeptionFromRespose(JSONObject json)
		{
			ServiceException e = null;
			try
			{
				// getJSONObject throws when invalidFields is missing, and responseCode must read
				// as an integer; either failure returns null, leaving the error message null.
				HashMap<String, Integer> fileds	=	(HashMap) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields"));
				e	=	new ServiceException(json.getInt("responseCode"), json.has("responseMsg")?json.getString("responseMsg"):"", getRequestType(),fileds);
			}
			catch (Exception e1)
			{
				
			}
			return e;
		}

}

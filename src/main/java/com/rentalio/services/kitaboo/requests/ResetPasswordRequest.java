package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.ResetPasswordServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * *********************************************************************************
 * Objective: Service Request to reset the password of given user. response 
 * of this request will be an object of ResetPasswordServiceResponse class
 */

public class ResetPasswordRequest implements IServiceRequest {
	
	private ResetPasswordServiceResponse _responseObj;
	
	private NewRestClient _client;
	private String _deviceID;

	public ResetPasswordRequest(Context context, String deviceID, String useremailid) 
	{
		this._deviceID = deviceID;
		String url = ServiceConstants.SERVICE_SERVER_ROOT
				+ String.format("services/api/reader/user/%1$s/ANDROID/resetPassword", this._deviceID);
		_client = new NewRestClient(url, context);
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
		// The address is sent as the userName value, not as an email field.
		this.getClient().addBody("", getrequestJson(useremailid));
	}
	
	//Getting request json
	private String getrequestJson(String usermailid) 
	{
		JSONObject obj = new JSONObject();
		JSONObject userObj = new JSONObject();
		try 
		{
			// The body is {"user":{"userName":<useremailid>}}: obj holds the field and userObj
			// wraps it. If a put fails, the body sent is "{}".
			obj.put("userName", usermailid);
			userObj.put("user", obj);
		}
		catch (Exception e1) {
		}
		return userObj.toString();
	}
	/**
	 * Inheriting function to get the RestClient which we created while creating 
	 * ResetPasswordRequest object. This RestClient will be used to execute the request 
	 */
	@Override
	public NewRestClient getClient() 
	{
		return this._client;
	}

	/**
	 * Inheriting function to return the Request Type, which can help the listener 
	 * to identify it self from list of request sent by application
	 */
	@Override
	public Constants.SERVICETYPES getRequestType() 
	{
		return Constants.SERVICETYPES.RESET_PASSWORD_REQUEST;	
	}
	
	/**
	 * It will return the request method type.
	 * @return - request method type 
	 */
	@Override
	public RequestMethod getRequestMethod() 
	{
		return RequestMethod.POST;
	}
	
	/**
	 * Process the result and decide the request is successful or failure.
	 * If the responseCode is 200 Then return true otherwise return false
	 * @return - return true if execution of request is successful
	 */
	@Override
	public boolean isRequestSuccessful(String response) 
	{
		boolean requestSuccessful = false;
		try 
		{
			JSONObject json = new JSONObject(response);
			requestSuccessful = json.getString("responseCode").equalsIgnoreCase("200");
		}
	 	catch (JSONException ignored) {}
		return requestSuccessful;
	}
	@Override
	  public boolean canRedirect() {
			return true;
		}

	 @Override
	public void updateRedirectionUrl() {
		
		try 
    	{
			JSONObject data = new JSONObject(getClient().getResponse());
			 if(data.has("responseMsg")){
			 // The redirected root is applied only to this request's URL, and the shared
			 // SERVICE_SERVER_ROOT is not changed. The path is appended directly, so the root must
			 // end with "/".
			 String serverurl = data.getString("responseMsg");
			 this._client.setUrl(serverurl+String.format("services/api/reader/user/%1$s/ANDROID/resetPassword", this._deviceID));
			 }
			
		} catch (JSONException e) 
		{
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
		}
		
		
	}

	/**
	 * Inheriting function used for parsing the response and fill it in the 
	 * object
	 */
	@Override
   	public void fillData(String responsedata) 
	{
		
		_responseObj = new ResetPasswordServiceResponse();
		try {
			try 
			{
				JSONObject data = new JSONObject(responsedata);
				// Only success is recorded here. A body that is not JSON or lacks responseCode
				// sets success to false rather than leaving it unset.
				_responseObj.setSuccess(data.getString("responseCode").equalsIgnoreCase("200"));
			}
			catch (JSONException e) {
				_responseObj.setSuccess(false);
			}
		}
		catch (Exception ignored) {}
	}

	@Override
	public IServiceResponse getData() {
		 return this._responseObj;
	 }
	
	/**
	 * method called when request execute by HTTP return error
	 * @param errordata - Error Message 
	 */
	@Override
	public void fillError(String errordata) 
	{
		_responseObj = new ResetPasswordServiceResponse();
        if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
        {
            _responseObj.setSuccess(false);
            HashMap<String, Integer> connectionerror= new HashMap<String, Integer>();
            connectionerror.put("connectionerror", 1001);
            _responseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION",getRequestType(),connectionerror));
    
        }
        else if (errordata.equalsIgnoreCase("SocketTimeoutException"))
        {
            _responseObj.setSuccess(false);
            HashMap<String, Integer> connectionerror= new HashMap<String, Integer>();
            connectionerror.put("connectionerror", 1002);
            _responseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(),connectionerror));
    
        }
        else if (errordata.equalsIgnoreCase("Exception"))
        {
            _responseObj.setSuccess(false);
            HashMap<String, Integer> connectionerror= new HashMap<String, Integer>();
            connectionerror.put("connectionerror", 1003);
            _responseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION",getRequestType(),connectionerror));
    
        }
		else 
		{
			try 
			{
				try {
					// An errordata that is not JSON still marks the response as failed, but with
					// no error message.
					JSONObject data = new JSONObject(errordata);
					_responseObj.setSuccess(false);
					_responseObj.setErrorMessage(getExeptionFromRespose(data));
				}
				catch (JSONException e) 
				{
					_responseObj.setSuccess(false);
				}
			}catch (Exception e) {
			}
	     }
	}
	
	private ServiceException getExeptionFromRespose(JSONObject json) {
		
		ServiceException e = null;
		try {
			// This returns null unless the body has invalidFields, an integer responseCode and a
			// map that casts to HashMap.
			JSONObject fields = json.getJSONObject("invalidFields");
			@SuppressWarnings("unchecked")
			HashMap<String, Integer> fileds =(HashMap<String, Integer>) ServiceUtility.jsontoMap(fields);
			e = new ServiceException(json.getInt("responseCode"),json.has("responseMsg") ? json.getString("responseMsg"):"",getRequestType(),fileds);
		}
		catch (Exception ignored) 
		{
		}
		return e;
		
	}
}

/*
 * Registers a new user by POSTing a JSON body of the form {"user":{...},"accessCode":...} to the
 * registerUser endpoint for the given device and the client ID read from app resources. The
 * constructor builds the URL, body and headers up front, and the submitted values are kept in
 * fields so fillData can copy them into the response on success. fillData and fillError each
 * create a fresh RegistrationServiceResponse, so getData returns null until one of them has run.
 * When redirection is followed, updateRedirectionUrl writes the new root into the shared
 * ServiceConstants.SERVICE_SERVER_ROOT, so requests built later also use it.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.R;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.RegistrationServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * ********************************************************************************
 * Objective: Service Request to perform registration of given user. response 
 * of this request will be an object of RegistrationServiceResponse class
 */

public class RegistrationServiceRequest implements IServiceRequest {
	
	/**
	 * Created anew by fillData or fillError; null before either runs.
	 */
	private RegistrationServiceResponse _responseObj;
	
	private NewRestClient _client;
	/**
	 * Filled by getRegistrationJSONOfUser during construction; fillData echoes these back rather
	 * than reading them from the server reply.
	 */
	private String _deviceID, firstName, lastName, email, loginName, password, accesscode, clientID;

	public RegistrationServiceRequest (Context context, String loginName, String email, String password, String firstName, String lastName,String accesscode, String deviceID) 
	{
		this._deviceID = deviceID;
		// Read before the URL is built because clientID is part of its query string and is reused
		// by updateRedirectionUrl.
		clientID =  context.getResources().getString(R.string.clientid);
		String url = ServiceConstants.SERVICE_SERVER_ROOT
				+ String.format("services/api/reader/user/%1$s/ANDROID/registerUser?clientID=%2$s", this._deviceID,clientID);
		_client = new NewRestClient(url, context);
		this._deviceID = deviceID;
		this._client.addBody("", getRegistrationJSONOfUser(firstName, lastName, email, loginName, password,accesscode));
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
	}

	/**
	 * Stores the values in fields as a side effect, then serialises them; every argument must be
	 * non-null, because isEmpty on null throws a NullPointerException that the JSONException catch
	 * does not handle.
	 */
	private String getRegistrationJSONOfUser
	(String valfirstName, String vallastName, String valemail, String valuserName, String valpassword,String valaccesscode) 
	{
		
		this.firstName = valfirstName;
		this.lastName =vallastName;
		this.email = valemail;
		this.loginName =valuserName;
		this.password = valpassword;
		this.accesscode = valaccesscode;
		
		JSONObject obj = new JSONObject();
		JSONObject user = new JSONObject();
		try 
		{
			// Empty strings are left out of the JSON entirely rather than sent as "".
			if(!this.firstName.isEmpty())
				user.put("firstName", this.firstName);
			if(!this.lastName.isEmpty())
				user.put("lastName", this.lastName);
			if(!this.email.isEmpty())
				user.put("email", this.email);
			if(!this.loginName.isEmpty())
				user.put("userName", this.loginName);
			if(!this.password.isEmpty())
				user.put("password", this.password);
			
			// The user object is always added, even if every field was empty, giving {"user":{}}.
			obj.put("user", user);
			
			// accessCode sits beside "user" at the top level, not inside it.
			if(!this.accesscode.isEmpty())
					obj.put("accessCode", accesscode);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	/**
	 * Inheriting function to get the RestClient which we created while creating 
	 * RegistrationServiceRequest object. This RestClient will be used to execute the request 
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
		return Constants.SERVICETYPES.REGISTRATIONREQUEST;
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
	public boolean isRequestSuccessful(String response) {
		
		boolean requestSuccessful = false;
		try {
			   JSONObject json = new JSONObject(response);
				// A missing or non-string responseCode throws JSONException and leaves the result
				// false.
				requestSuccessful = json.getString("responseCode").equalsIgnoreCase("200");
			
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		return requestSuccessful;
	}
	@Override
	  public boolean canRedirect() {
			return true;
		}

	/**
	 * Updating new Url when there is an redirection
	 */
	@Override
	public void updateRedirectionUrl() {
		
		try 
    	{
			JSONObject data = new JSONObject(getClient().getResponse());
			  if(data.has("responseMsg")){
				  // Overwrites the shared server root, so this affects every request constructed
				  // afterwards, not just this one.
				  ServiceConstants.SERVICE_SERVER_ROOT =  data.getString("responseMsg");
				  // Rebuilds the same path and query as the constructor on top of the new root
				  // taken from responseMsg.
				  this._client.setUrl(ServiceConstants.SERVICE_SERVER_ROOT+String.format("services/api/reader/user/%1$s/ANDROID/registerUser?clientID=%2$s", this._deviceID, clientID));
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
   	public void fillData(String data) {
		   
		   _responseObj = new RegistrationServiceResponse();
			try {
				JSONObject json = new JSONObject(data);
				// responseCode is compared as a string, case-insensitively, so only "200" counts
				// as success.
				_responseObj.setSuccess(json.getString("responseCode").equalsIgnoreCase("200"));
				if (_responseObj.isSuccess()) {
					
					_responseObj.setAccessCode(this.accesscode);
					_responseObj.setEmail(this.email);
					_responseObj.setFirstName(this.firstName);
					_responseObj.setLastName(this.lastName);
					_responseObj.setPassword(this.password);
					_responseObj.setUserName(this.loginName);
					
					// getJSONObject and the later getInt and getJSONArray throw if "user", "id" or
					// "roles" is absent; the catch then leaves a response marked successful with
					// only the earlier setters applied.
					JSONObject obj = json.getJSONObject("user");
					
					_responseObj.setUserid(obj.getInt("id"));
					
					if(obj.has("profilePicURL"))
						_responseObj.setProfilePicUrl(obj.getString("profilePicURL"));
					
					if(json.has("clientAuthToken"))
						_responseObj.setClientAuthToken(json.getString("clientAuthToken"));

					JSONArray array = obj.getJSONArray("roles");
					// Each role overwrites the previous one, so with several roles the last one's
					// id, name and description remain; an empty array sets none.
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject role = array.getJSONObject(i);
						if (role.has("id")) 
							_responseObj.setRoleID(role.getString("id"));
						if (role.has("name"))
							_responseObj.setRoleName(role.getString("name"));
						if (role.has("desc")) 
							_responseObj.setRoleDescription(role.getString("desc"));
					}
					if(json.has("clientID"))
						_responseObj.setClientID(json.getString("clientID"));
					
					if (json.has("userToken"))
						_responseObj.setUserToken(json.getString("userToken"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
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
	public void fillError(String errordata) {
	
		_responseObj = new RegistrationServiceResponse();
	        // These three literal strings are markers for connect timeout, socket timeout and
	        // other exceptions, mapped to codes 1001, 1002 and 1003 under the key
	        // "connectionerror"; any other text is treated as a JSON error body.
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
			try {
				// If errordata is not valid JSON, the exception is caught before setSuccess runs,
				// leaving the response with its default success value and no error message.
				JSONObject json = new JSONObject(errordata);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(json));
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		
	     }
	}
	
	/**
	 * Returns null unless the body has an "invalidFields" object and an integer "responseCode";
	 * responseMsg falls back to "" when absent.
	 */
	private ServiceException getExeptionFromRespose(JSONObject json) {
		ServiceException e = null;
		try {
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

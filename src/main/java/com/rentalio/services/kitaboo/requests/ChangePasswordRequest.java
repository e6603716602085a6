/*
 * Sends a POST to the change-password endpoint with the current credentials and the new password
 * as JSON, and turns the reply into a ChangePasswordResponse. The constructor builds the URL from
 * the shared server root and the device ID, sets the usertoken and JSON headers, and attaches the
 * body. isRequestSuccessful, fillData and fillError then read replies, and getData returns what
 * the last fill call stored. Redirection is refused, so this request never changes the server
 * root.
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
import com.rentalio.services.kitaboo.response.ChangePasswordResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest implements  IServiceRequest
{
	private Context _context;
	private NewRestClient _client;
	private ChangePasswordResponse _responseObj;

	public ChangePasswordRequest(Context context, String deviceID, String userToken, String username, String password, String newpassword)
	{
		_context = context;
		// Only the device ID fills the path; the pattern has no slot for the clientid resource.
		String serviceUrl = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/user/%1$s/ANDROID/changePassword", deviceID,_context.getResources().getString(R.string.clientid));
		_client = new NewRestClient(serviceUrl, _context);
		_client.addHeader("usertoken", userToken);
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
		_client.addBody("", getChangePasswordJson(username, password, newpassword));
	}

	public NewRestClient getClient()
	{
		return _client;
	}

	/**
	 * Produces {"user":{"userName":…,"password":…},"newPassword":…}. If a put throws, the partly
	 * filled object is still returned.
	 */
	private String getChangePasswordJson(String username, String password, String newpassword)
	{
		JSONObject userObj = new JSONObject();
		JSONObject newuser = new JSONObject();
		try
		{
			newuser.put("userName", username);
			newuser.put("password", password);
			userObj.put("user", newuser);
			userObj.put("newPassword", newpassword);

		} catch (Exception e) { }
		return userObj.toString();
	}

	public Constants.SERVICETYPES getRequestType()
	{
		return Constants.SERVICETYPES.CHANGE_PASSEORD_REQUEST;
	}

	public RequestMethod getRequestMethod()
    {
        return  RequestMethod.POST;
    }

	public boolean isRequestSuccessful(String response)
	{
		boolean status = false;
		try
		{
			JSONObject data = new JSONObject(response);
			status = (data.getString("responseCode").equalsIgnoreCase("200"))? true: false;
		}
		catch (JSONException e)
		{
		}

		return status;
	}

	/**
	 * Because redirection is refused, updateRedirectionUrl has nothing to do.
	 */
	public boolean canRedirect()
	{
		return false;
	}
	
	public void updateRedirectionUrl()
	{
		
	}
	
	/**
	 * A body that isn't JSON or lacks responseCode is recorded as a failure rather than thrown.
	 */
	public void fillData(String response)
	{
		_responseObj = new ChangePasswordResponse();
		try
		{
			JSONObject data = new JSONObject(response);
			_responseObj.setSuccess((data.getString("responseCode").equalsIgnoreCase("200"))? true: false);
		}
		catch (JSONException e)
		{
			_responseObj.setSuccess(false);
		}
	}

	public IServiceResponse getData()
	{
		return _responseObj;
	}

	/**
	 * Three exception names, matched ignoring case, map to fixed numbers under connectionerror
	 * with response code 1. Any other text is parsed as an error body, and text that isn't JSON
	 * falls back to the "Exception" branch through one recursive call.
	 */
	public void fillError(String errordata)
	{
		_responseObj = new ChangePasswordResponse();
		if( errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String,Integer> connection = new HashMap<String,Integer>() ;
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage( new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(),connection));

		}
		else if( errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String,Integer> connection = new HashMap<String,Integer>() ;
			connection.put("connectionerror", 1002);
			_responseObj.setErrorMessage( new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(),connection));
		}
		else if( errordata.equalsIgnoreCase("Exception"))
		{
			_responseObj.setSuccess(false);
			HashMap<String,Integer> connection = new HashMap<String,Integer>() ;
			connection.put("connectionerror", 1003);
			_responseObj.setErrorMessage( new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(),connection));
		}
		else
		{
			try
			{
				JSONObject data = new JSONObject(errordata);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(data));
			}
			catch (JSONException e)
			{
				fillError("Exception");
			}

		}
	}

	/**
	 * invalidFields is used only when it is a JSON object; a missing or non-object value gives an
	 * empty map. A missing or non-integer responseCode makes this return null.
	 */
	private ServiceException getExeptionFromRespose(JSONObject json)
	{
		ServiceException e = null;
		try
		{
			HashMap<String, Integer> fileds  =  json.optJSONObject("invalidFields") != null ? (HashMap) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields") ) : new HashMap<String, Integer>();
			e = new ServiceException(json.getInt("responseCode"), json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);
		} catch (Exception e2)
		{
		}
		return e;
	}
}

package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookLicenceComsumeResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * ********************************************************************************
 * Objective: Service Request to mark the book licence as consumed on the device
 */

public class SaveBookLicenceConsumedRequest implements IServiceRequest {
	
	private BookLicenceComsumeResponse _responseObj;
	private NewRestClient _client;
	private Context _context;
	

	public SaveBookLicenceConsumedRequest(Context context,String usertoken, String deviceID, long bookID,String bookFormat)
	{
		
		_context = context;
		// bookID is turned into text by concatenation. For example, deviceID "d1", bookFormat "f"
		// and bookID 42 give ".../license/d1/f/42/markDeviceConsumed". All three values are
		// inserted into the path as given.
		String url = ServiceConstants.SERVICE_SERVER_ROOT
				+ String.format("services/api/reader/license/%1$s/%2$s/%3$s/markDeviceConsumed", deviceID,bookFormat,""+bookID);
		_client = new NewRestClient(url, context);
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
		// The user token travels in a plain "usertoken" header. This request builds no
		// Authorization header.
		_client.addHeader("usertoken", usertoken);
		
	}

	/**
	 * Inheriting function to get the RestClient which we created while creating 
	 * SaveBookLicenceConsumedRequest object. This RestClient will be used to execute the request 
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
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.MARK_DEVICE_CONSUMED_REQUEST;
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
	 	catch (JSONException e) {
	 		e.printStackTrace();
		}
		return requestSuccessful;
	}

	
	/**
	 * It will return the request method type.
	 * @return - request method type 
	 */
	@Override
	public RequestMethod getRequestMethod() 
	{
		// Although this marks a licence as consumed, the call is a GET with no body. Everything it
		// needs is carried by the path and headers.
		return RequestMethod.GET;
	}


	
	@Override
	  public boolean canRedirect() {
			return false;
		}

	@Override
	public void updateRedirectionUrl() {
		//nothing to do
		
	}
	
	/**
	 * Inheriting function used for parsing the response and fill it in the 
	 * object
	 */
	@Override
   	public void fillData(String data) 
	{
		_responseObj = new BookLicenceComsumeResponse();
		try 
		{
			JSONObject json = new JSONObject(data);
			// A body that is not JSON or lacks responseCode leaves success unset, and only the
			// stack trace is printed.
			_responseObj.setSuccess(json.getString("responseCode").equalsIgnoreCase("200"));
		} 
		catch (JSONException e) 
		{
			 e.printStackTrace();
		} 
	}

	@Override
	public IServiceResponse getData()
	{
		return this._responseObj;
	}

	@Override
	public void fillError(String errordata) {
		
		_responseObj = new BookLicenceComsumeResponse();
        // Transport failures arrive as one of three fixed names and map to codes 1001, 1002 and
        // 1003. Anything else is parsed as a JSON error body, and a null errordata throws.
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
				JSONObject json = new JSONObject(errordata);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(json));
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		
	     }
	}
	
	private ServiceException getExeptionFromRespose(JSONObject json) 
	{
		ServiceException e = null;
		try {
			// A body without invalidFields gives null, even if it carries responseCode and
			// responseMsg.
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

/*
 * Requests a Vimeo video's config JSON by GET and extracts the first progressive file URL from it.
 * The duration is taken from the caller's params and copied into the response unchanged. Success
 * is judged only by whether the body has a "request" object. fillData and fillError each create a
 * new FetchVimeoUrlResponse, which getData returns. Connection markers and JSON error bodies are
 * mapped to ServiceException the same way as in the other requests.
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
import com.rentalio.services.kitaboo.response.FetchVimeoUrlResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Services fetches the Vimeo Video URl
 *
 */
public class FetchVimeoUrlRequest implements IServiceRequest
{

	private NewRestClient _client;
	private FetchVimeoUrlResponse _responseObj;
	private Context _context ;
	
	/**
	 * Comes from the second entry of params, not from the server, and is copied into the response
	 * only on success.
	 */
	private int currentDuration = 0 ;
	public FetchVimeoUrlRequest(Context context , String deviceID , String usertoken , ArrayList<NameValuePair> params )
	{
		_context = context ;
		// The value of the first params entry is appended directly after "video" with no
		// separator, then "/config" follows.
		String url = String.format( ServiceConstants.SERVICE_VIMEO_ROOT + "video" + "%1$s/config" ,  params.get(0).getValue() ) ;
		// params must have at least two entries, and the second must parse as an int. Otherwise
		// the constructor throws IndexOutOfBoundsException or NumberFormatException.
		currentDuration = Integer.parseInt(params.get(1).getValue()) ;
		_client = new NewRestClient(url, _context);
		
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
	}

	public NewRestClient getClient() 
	{
		return _client ;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() 
	{
		return Constants.SERVICETYPES.VIMEO_URL_REQUEST ;
	}

	@Override
	public RequestMethod getRequestMethod() 
	{
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String xmpdata)
	{
		boolean isrequestsuccessful = false ;
		try
		{
			JSONObject jsonObject = new JSONObject(xmpdata);
			// Success means only that the body is JSON containing a "request" key; no response
			// code is checked.
			isrequestsuccessful = jsonObject.has("request") ;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return isrequestsuccessful;
	}

	@Override
	public boolean canRedirect()
	{
		return false;
	}

	@Override
	public void updateRedirectionUrl()
	{
		
	}

	@Override
	public void fillData(String requestdata)
	{
		_responseObj =  new FetchVimeoUrlResponse();
		JSONObject jsonObjectNotification ;
		String responseCode = "" ;
		try
		{
			jsonObjectNotification = new JSONObject(requestdata);
			// The status is derived from the same "request" check rather than read from the body,
			// so the body is parsed twice.
			responseCode = isRequestSuccessful(requestdata) ? "200" : "404" ;
			if (responseCode.equalsIgnoreCase("200"))
			{
				_responseObj.setSuccess(true);
				_responseObj.setDuration(currentDuration) ;
				
				// The path is request, then files, then progressive[0], then url. Success and
				// duration are set before this lookup, so if any step is missing, the caught
				// JSONException leaves them set with no URL.
				_responseObj.setURL(jsonObjectNotification.getJSONObject("request").getJSONObject("files").getJSONArray("progressive").getJSONObject(0).getString("url"));

			}
		}
		catch (JSONException e)
		{
			
		}

	}

	@Override
	public IServiceResponse getData() 
	{
		return _responseObj ;
	}

	@Override
	public void fillError(String xmlData) 
	{
		_responseObj =  new FetchVimeoUrlResponse();
		JSONObject jsonObjectNotification ;
		// Marker strings map to codes 1001, 1002 and 1003. Any other text is parsed as a JSON
		// error body, and a non-JSON body leaves the response without an error message.
		if(xmlData.equalsIgnoreCase("ConnectTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
		}
		else if(xmlData.equalsIgnoreCase("SocketTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
		}
		else if(xmlData.equalsIgnoreCase("Exception"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
		}
		else
		{
			try
			{
				jsonObjectNotification = new JSONObject(xmlData);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(jsonObjectNotification));
			}
			catch (JSONException e)
			{
				
			}
		}
	
	}
	/**
	 * Returns null when invalidFields or responseCode is missing; a missing responseMsg becomes an
	 * empty string.
	 */
	private ServiceException getExeptionFromRespose(JSONObject jsonobj)
	{
		ServiceException mServiceException = null;
		try
		{
			HashMap<String, Integer> fileds = (HashMap<String, Integer>)ServiceUtility.jsontoMap(jsonobj.getJSONObject("invalidFields"));
			mServiceException = new ServiceException(jsonobj.getInt("responseCode"), 
			(jsonobj.has("responseMsg")) ? 
			jsonobj.getString("responseMsg") : "", 
			getRequestType(),fileds);
		}
		catch (Exception e)
		{
			
		}
		return mServiceException;
	}
	
	
}

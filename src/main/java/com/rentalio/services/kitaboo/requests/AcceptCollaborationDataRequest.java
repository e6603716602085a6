/*
 * Builds and interprets one POST call that accepts a single shared collaboration item, identified
 * by a UGC ID and a status, for a given device. The constructor prepares the NewRestClient with
 * its URL, JSON body and headers. The caller then sends it via getClient and getRequestMethod,
 * checks the reply with isRequestSuccessful, and calls fillData or fillError, after which getData
 * returns the result. The ID and status given to the constructor are copied into the response only
 * when the server answers with code 200.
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
import com.rentalio.services.kitaboo.response.AcceptCollaborationDataResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcceptCollaborationDataRequest implements IServiceRequest
{
	public AcceptCollaborationDataRequest(Context context,long ugcID,int status,String deviceID,String usertoken)
	{
		_context	=	context;
		//***** preparing REST CLIENT ********************
		String url	=	ServiceConstants.SERVICE_SERVER_ROOT+String.format("services/api/reader/collab/%1$s/ANDROID/acceptCollabData",deviceID);
		_client	=	new NewRestClient(url,context);
		
		_ugcID	=	ugcID;
		_status	=	status;
		// The body wraps one entry in a list: ugcID 42 and status 1 give
		// {"acceptUgcList":[{"ugcID":42,"status":1}]}.
		String jsonData	=	getJSonLoginString(ugcID,status);
		_client.addBody("application/json", jsonData);
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
		_client.addHeader("usertoken", usertoken);

	}

	
	private final String ACCEPT_UGC_LIST_TAG	=	"acceptUgcList";
	private final String UGCID_TAG				=	"ugcID";
	private final String STATUS_TAG				=	"status";
	private AcceptCollaborationDataResponse 	_responseObj;
	Context										_context;
	private	long								_ugcID;
	private int									_status;
		
	
	
	private String getJSonLoginString(long ugcID, int status)
	{
		// obj is created before any put, so a JSONException from put still returns the object as
		// far as it was filled instead of failing on null.
		JSONObject obj	=	null;
		
		try
		{
			obj	=	new JSONObject();
			
			JSONArray				collabArr	=	new JSONArray();
			JSONObject				collabobj	=	new JSONObject();
			
			collabobj.put(UGCID_TAG, ugcID);
			collabobj.put(STATUS_TAG, status);
			collabArr.put(collabobj);
			
			obj.put(ACCEPT_UGC_LIST_TAG, collabArr);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	
	
	@Override
	public NewRestClient getClient() {
		return _client;
	}

	
	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.ACCEPT_COLLABORATION_DATA_REQUSET;
	}

	
	/**
	 * Reads responseCode with getString, which on Android's org.json also turns a number 200 into
	 * "200"; a missing code or a non-JSON reply logs the exception and yields false.
	 */
	@Override
	public boolean isRequestSuccessful(String response) {
		
		boolean retvalue	=	false;
		String responseCode = "";
		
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
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	
	NewRestClient	_client;
	
	@Override
	public boolean canRedirect() {
		
		// No redirection is offered, so updateRedirectionUrl below is left empty.
		return false;
	}

	
	@Override
	public void updateRedirectionUrl() {
		
		
	}
	
	

	@Override
	public void fillData(String jsondata) {
		
		// A fresh response replaces any earlier one each time, so getData reflects the last
		// fillData or fillError call, and returns null before either.
		_responseObj	=	new AcceptCollaborationDataResponse();
		
		try
		{
			JSONObject 	jsonObj	=	new JSONObject(jsondata);
			_responseObj.setSuccess(jsonObj.getString("responseCode").equalsIgnoreCase("200"));
			// On a non-200 code the ID and status stay unset; any parse error is swallowed,
			// leaving the response at its default values.
			if(_responseObj.isSuccess())
			{
				_responseObj.setStatus(_status);
				_responseObj.setUgcID(_ugcID);
			}
		
		}
		catch(Exception e)
		{
		}
	}

	
	@Override
	public IServiceResponse getData() {
		
		return	_responseObj;
	}


	@Override
	public void fillError(String errordata) 
	{
		_responseObj	=	new AcceptCollaborationDataResponse();
		// Three fixed strings name transport failures and map to codes 1001, 1002 and 1003,
		// repeated under the connectionerror key; any other text is treated as a JSON error body.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection	=	new HashMap<String, Integer>();
			connection.put("connectionerror",1001);
			_responseObj.setErrorMessage(new ServiceException(1001,"SERVER_CONNECTIONEXCEPTION", getRequestType(),connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection	=	new HashMap<String, Integer>();
			connection.put("connectionerror",1002);
			_responseObj.setErrorMessage(new ServiceException(1002,"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(),connection));
		}
		else if(errordata.equalsIgnoreCase("Exception"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection	=	new HashMap<String, Integer>();
			connection.put("connectionerror",1003);
			_responseObj.setErrorMessage(new ServiceException(1003,"SERVER_UNKNOWNEXCEPTION", getRequestType(),connection));
		}
		else
		{
			// If errordata is not JSON, success and the error message are left at the response
			// object's defaults.
			try {
				JSONObject tmpobj	=	new JSONObject(errordata);
				_responseObj.setSuccess(false);
				
				_responseObj.setErrorMessage(getExeptionFromRespose(tmpobj));
			} catch (Exception e) {
			}
		}
		
	}

	//********************************To convert error response to Service Exception*****************
	private ServiceException getExeptionFromRespose(JSONObject json)
	{
		ServiceException e = null;
		try
		{
			// Needs an integer responseCode; if it is missing this returns null and the error message
			// is set to null. A missing invalidFields object gives an empty field map.
			JSONObject invalidFields	=	json.optJSONObject("invalidFields");
			HashMap<String, Integer> fileds	=	invalidFields != null ? (HashMap) ServiceUtility.jsontoMap(invalidFields) : new HashMap<String, Integer>();
			e	=	new ServiceException(json.getInt("responseCode"), json.has("responseMsg")?json.getString("responseMsg"):"", getRequestType(),fileds);
		}
		catch (Exception e1)
		{
			
		}
		return e;
	}
	
	
}

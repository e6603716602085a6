/*
 * Sends one accept-or-reject decision for a single collaboration item as a JSON POST and turns the
 * reply into a response object. The constructor builds the device-specific URL, writes the item id
 * and status into the body and sets the JSON and usertoken headers, so the client is complete
 * before getClient is called. After the call, fillData or fillError replaces the response in
 * _responseObj, and getData returns null until one of them has run.
 */
package com.rentalio.epubreader.service.request;

import android.content.Context;

import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.service.client.RestClient;
import com.rentalio.epubreader.service.interfaces.IServiceRequest;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.response.AcceptCollaborationDataResponse;
import com.rentalio.services.constants.ServiceConstants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcceptCollaborationDataRequest implements IServiceRequest
{
	private final String ACCEPT_UGC_LIST_TAG		= "acceptUgcList";
	private final String UGCID_TAG					= "ugcID";
	private final String STATUS_TAG					= "status";
	String jsonData									=	"";
	private AcceptCollaborationDataResponse			_responseObj;
	Context											_context;
	RestClient										_client;
	private long									_ugcID;
	private int									_status;

	public AcceptCollaborationDataRequest(Context context, long ugcID, int status, String usertoken)
	{
		_context = context;
		String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/collab/%1$s/ANDROID/acceptCollabData", Util.getDeviceId(context));
		_client = new RestClient(url, context);
		_ugcID=ugcID;
		_status=status;
		jsonData = getJSonLoginString(ugcID,status);
		_client.setJSONString(jsonData);
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
		_client.addHeader("usertoken", usertoken);
	}

	/**
	 * Produces {"acceptUgcList":[{"ugcID":id,"status":status}]}. The array always holds exactly
	 * this one item.
	 */
	private String getJSonLoginString(long ugcID,  int status)
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();
			JSONArray collabArr=new JSONArray();
			JSONObject collabobj=new JSONObject();
			collabobj.put(UGCID_TAG, ugcID);
			collabobj.put(STATUS_TAG, status);
			collabArr.put( collabobj);
			obj.put(ACCEPT_UGC_LIST_TAG, collabArr);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	public RestClient getClient()
	{
		return _client;
	}

	
	/**
	 * Name put into every ServiceException this request builds.
	 */
	public String getRequestType()
	{
		return "acceptRejectDataRequest";
	}

	/**
	 * True only when the body parses as JSON and its responseCode reads 200. A body that is not
	 * JSON, or one with no code, gives false.
	 */
	@Override
	public boolean isRequestSuccessful(String response)
	{
		boolean isValid = false;
		try
		{
			JSONObject data = new JSONObject(response);
			isValid = data.getString("responseCode").equalsIgnoreCase("200");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return isValid;
	}

	@Override
	public RequestMethod getRequestMethod()
	{
		return RequestMethod.POST;
	}

	/**
	 * Redirects are declined, so updateRedirectionUrl has nothing to do.
	 */
	@Override
	public boolean canRedirect()
	{
		return false;
	}

	@Override
	public void updateRedirectionUrl()
	{

	}

	/**
	 * A parse failure is swallowed, leaving a fresh response on which setSuccess was never called.
	 */
	@Override
	public void fillData(String jsondata)
	{
		_responseObj = new AcceptCollaborationDataResponse();
		JSONObject jsonObj;
		try
		{
			jsonObj = new JSONObject(jsondata);
			_responseObj.setSuccess(jsonObj.getString("responseCode").equalsIgnoreCase("200"));
			// The constructor's status and id are copied into the response only on success, e.g.
			// status 1 for item 42 after a 200 reply.
			if(_responseObj.isSuccess())
			{
				_responseObj.setStatus(_status);
				_responseObj.setUgcID(_ugcID);
			}
			
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public IServiceResponse getData()
	{
		return _responseObj;
	}

	/**
	 * The caller passes either the simple name of a network exception or a JSON error body. The
	 * three names map to codes 1001, 1002 and 1003, each also stored under connectionerror.
	 */
	@Override
	public void fillError(String errordata)
	{
		_responseObj=new AcceptCollaborationDataResponse();
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection=new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1001, "SERVER_CONNECTIONEXCEPTION",getRequestType(),connection));
		}
		
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection=new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(1002, "SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(),connection));
		}
		
		else if(errordata.equalsIgnoreCase("Exception"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection=new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(1003, "SERVER_UNKNOWNEXCEPTION",getRequestType(),connection));
		}
		
		else
		{
			// Any other string is read as a JSON error body. If it does not parse, the response
			// gets neither an error nor a success flag.
			JSONObject jsonObj;
			try
			{
				jsonObj = new JSONObject(errordata);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(jsonObj));
			}
			catch (Exception e)
			{

			}
		}
	}
	/**
	 * Returns null unless the body has an invalidFields object and an integer responseCode. A
	 * missing responseMsg becomes an empty string.
	 */
	private ServiceException getExeptionFromRespose(JSONObject json)
	{
		ServiceException e = null;
		try
		{
			HashMap<String, Integer> fileds = (HashMap<String, Integer>) Util.jsontoMap(json.getJSONObject("invalidFields"));
			e = new ServiceException(json.getInt("responseCode"), json.has("responseMsg")?json.getString("responseMsg"):"", getRequestType(), fileds);
		}
		catch (Exception e1)
		{

		}
		return e;
	}

}

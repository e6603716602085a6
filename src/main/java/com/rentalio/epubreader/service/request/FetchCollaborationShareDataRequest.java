/*
 * Builds a GET request asking which users each collaboration item of a book is shared with, and
 * parses the reply into a FetchCollaborationShareDataResponse. The constructor sets up a
 * RestClient with the device id, book id and escaped timestamp in the URL, plus JSON content
 * headers and the user token. fillData or fillError replaces _responseObj, which getData returns;
 * before either runs it is null. Each entry of the reply's ugcSharelist becomes one item that
 * pairs a ugcID with a list of user ids.
 */
package com.rentalio.epubreader.service.request;

import android.content.Context;

import com.rentalio.epubreader.Utility.Util;
import com.rentalio.database.datamodel.FetchedResponseObjectVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.service.client.RestClient;
import com.rentalio.epubreader.service.interfaces.IServiceRequest;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.response.FetchCollaborationShareDataResponse;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Request that fetches, for a book, the users each collaboration item is shared with.
 * */

public class FetchCollaborationShareDataRequest implements IServiceRequest {

	
	/**
	 * Built once in the constructor and returned by getClient.
	 */
	private RestClient _client = null;
	private FetchCollaborationShareDataResponse _responseObj;
	


	public FetchCollaborationShareDataRequest(Context pContext, long pBookID,String pUserToken, String pTimestamp) 
	{
		// The three format slots take the device id, the book id and the escaped timestamp; no
		// book version goes into this URL.
		String serviceUrl =  ServiceConstants.SERVICE_SERVER_ROOT
				+String.format("services/api/reader/user/%1$s/ANDROID/%2$s/fetchCollabShareData?timestamp=%3$s",
						Util.getDeviceId(pContext), pBookID,Util.escapeString(pTimestamp));

		_client = new RestClient(serviceUrl, pContext);
		
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
		_client.addHeader("usertoken", pUserToken);
	}
	@Override
	public RestClient getClient() 
	{
		return _client;
	}

	public String getRequestType() 
	{
		// Given to every ServiceException built here as its request type.
		return "FETCH_COLLAB_SHARE_DATA_REQUEST";
	}

	@Override
	public RequestMethod getRequestMethod()
	{
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String pServiceResponse) 
	{
		try
		{
			JSONObject jsonObj = new JSONObject(pServiceResponse);
			String code=jsonObj.getString("responseCode");
			return code.equalsIgnoreCase("200");
		}
		catch(JSONException pJsonEx)
		{
			pJsonEx.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean canRedirect() 
	{
		return false;
	}
	@Override
	public void updateRedirectionUrl() {}

	@Override
	public void fillData(String pResponseString) 
	{
		_responseObj = new FetchCollaborationShareDataResponse();
		try
		{

			JSONObject _result = new JSONObject(pResponseString);
			boolean isSuccess=_result.getString("responseCode").equalsIgnoreCase("200");
			_responseObj.setSuccess(isSuccess);
			_responseObj.setFetchCollaborationShareDataList(getFetchCollaborationShareData(_result));

		}
		catch(Exception pExp)
		{
		}
	}
	@Override
	public IServiceResponse getData() {
		return _responseObj;
	}
	private ArrayList<FetchedResponseObjectVO> getFetchCollaborationShareData(JSONObject pServiceResponse)
	{
		JSONObject list=null;
		JSONArray arraylist=null;
		JSONArray shareArraylist=null;
		String ugcID=null;
		ArrayList<Integer> userListArr=null;
		ArrayList<FetchedResponseObjectVO> fetchdataList=new ArrayList<FetchedResponseObjectVO>();

		try
		{
			boolean userShareList=pServiceResponse.has("ugcSharelist");
			if(userShareList)
			{
				arraylist = pServiceResponse.getJSONArray("ugcSharelist");
				for(int i=0;i<arraylist.length();i++)
				{
					list = arraylist.getJSONObject(i);
					// Empty objects are skipped and produce no item.
					if(list.length()>0)
					{
						userListArr=new ArrayList<Integer>();
						// getString throws for a missing ugcID, which ends the whole parse through
						// the outer catch.
						ugcID = list.getString("ugcID");
						try
						{
							// A missing shareList or a non-numeric id only stops this inner loop.
							// The item is still added with the ids read so far, possibly none.
							shareArraylist=list.getJSONArray("shareList");
							for(int k=0;k<shareArraylist.length();k++)
							{
								// Ids are read as long and narrowed to int, so a value outside int
								// range wraps; for example, 4294967297 becomes 1.
								userListArr.add((int)shareArraylist.getLong(k));

							}

						}
						catch (JSONException e) 
						{
							e.printStackTrace();

						}


						FetchedResponseObjectVO ugcItem = new FetchedResponseObjectVO(ugcID, userListArr);
						fetchdataList.add(ugcItem);
					}
				} 
			}

		}
		catch (JSONException pExp)
		{
			fetchdataList = null;
			pExp.printStackTrace();
		}

		catch (Exception pExp)
		{
			fetchdataList = null;
			pExp.printStackTrace();
		}

		return fetchdataList;
	}

	@Override
	public void fillError(String pResponseString) 
	{
		_responseObj = new FetchCollaborationShareDataResponse();
		if(pResponseString.equalsIgnoreCase("ConnectTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> pConnectionerror=new HashMap<String, Integer>();
			pConnectionerror.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1,
					"SERVER_CONNECTIONEXCEPTION", getRequestType(),pConnectionerror));
		}
		else if(pResponseString.equalsIgnoreCase("SocketTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> pConnectionerror=new HashMap<String, Integer>();
			pConnectionerror.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(1,
					"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(),pConnectionerror));
		}
		else if(pResponseString.equalsIgnoreCase("Exception"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> pConnectionerror=new HashMap<String, Integer>();
			pConnectionerror.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(1,
					"SERVER_UNKNOWNEXCEPTION", getRequestType(),pConnectionerror));
		}
		else
		{
			try
			{
				JSONObject jsonObj = new JSONObject(pResponseString);
				_responseObj.setSuccess(false);
				ServiceException lexception = getExeptionFromRespose(jsonObj);
				_responseObj.setErrorMessage(lexception);
			}
			catch(Exception pExp)
			{
			}
		}
	}

	private ServiceException getExeptionFromRespose(JSONObject pJsonObj)
	{
		ServiceException lresultException = null;

		try 
		{
			JSONObject json =null ;
			HashMap<String, Integer> fileds=null;
			json = pJsonObj.getJSONObject("invalidFields");
			fileds = (HashMap) Util.jsontoMap(json);

			lresultException = new ServiceException(pJsonObj.getInt("responseCode"), (pJsonObj.has("responseMsg"))?pJsonObj.getString("responseMsg"):"",
					getRequestType(),fileds);

		} 
		catch (Exception pExp) 
		{

		}

		return lresultException;
	}


}

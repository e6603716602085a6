/*
 * Builds a GET request for a book's collaboration items and turns the server's JSON reply into a
 * FetchCollaborationResponse. The constructor puts the device id, book id, timestamp and book
 * version into the URL, and the user token into a header, of a RestClient that getClient hands
 * out. A reply body goes to isRequestSuccessful and fillData, or to fillError. Both fill methods
 * replace mFetchResponse, which getData returns, so getData gives null until one of them has run.
 */
package com.rentalio.epubreader.service.request;

import android.content.Context;

import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.service.client.RestClient;
import com.rentalio.epubreader.service.interfaces.IServiceRequest;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.response.FetchCollaborationResponse;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCollaborationDataRequest implements IServiceRequest {

	
	private RestClient mClient = null;
	/**
	 * Result of the last fillData or fillError call; each call replaces it with a new object.
	 */
	private FetchCollaborationResponse mFetchResponse;
	
	public FetchCollaborationDataRequest(Context pContext, BookVO pBook, UserVO pUser, String pTimeStamp)
	{
		// The four format slots take, in order, the device id, the book id, the timestamp after
		// Util.escapeString, and the book's updated version.
		String serviceUrl = ServiceConstants.SERVICE_SERVER_ROOT
							+ String.format(
									"services/api/reader/collab/%1$s/ANDROID/%2$s/v3.9.4/fetchCollabData?timestamp=%3$s&bookVersion=%4$s",
									Util.getDeviceId(pContext), pBook.getBookId(), Util.escapeString(pTimeStamp), pBook.getUpdatedBookVersion());
		
		mClient = new RestClient(serviceUrl, pContext);
		mClient.addHeader("usertoken", pUser.getUserToken());
	}
	
	@Override
	public RestClient getClient() 
	{
		return mClient;
	}

	public String getRequestType() 
	{
		// Given to every ServiceException built here as its request type.
		return "FetchCollabDataService";
	}

	@Override
	public RequestMethod getRequestMethod()
	{
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String pResponseString) 
	{
		try
		{
			JSONObject jsonObj = new JSONObject(pResponseString);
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
	public boolean canRedirect() {
		
		return false;
	}

	@Override
	public void updateRedirectionUrl() 
	{

	}

	@Override
	public void fillData(String pResponseString) 
	{
		mFetchResponse = new FetchCollaborationResponse();
		try
		{
			JSONObject jsonObj = new JSONObject(pResponseString);
			
			String code=jsonObj.getString("responseCode");
			boolean isSuccess=code.equalsIgnoreCase("200");
			mFetchResponse.setSuccess(isSuccess);
			mFetchResponse.setFetchCollabList(getFetchedCollabotationVOList(jsonObj));
		}
		catch(Exception pExp)
		{
		}
	}

	@Override
	public IServiceResponse getData() 
	{
		return mFetchResponse;
	}
	
	private ArrayList<FecthCollaborationDataVO> getFetchedCollabotationVOList(JSONObject pServiceResponse)
	{
		JSONObject list=null;
		JSONArray arraylist=null;
		String ugcID="";
		String ugcData="";
		String type="";
		String createdOn="";
		String createdBy="";
		String metaData="";
		// The optString calls below return "" for absent keys, and "0" for an absent pageId.
		String pageID="0";
		String status="";
		String important="";
		ArrayList<FecthCollaborationDataVO> parsedResponseData=new ArrayList<FecthCollaborationDataVO>();
		try
		{
			String timestamp="";
			if(pServiceResponse.has("timestamp"))
			{
				timestamp=pServiceResponse.getString("timestamp");
			}
				else
				{
					timestamp=Util.getDateTime();
				}
			
			String actionTaken="";
			String folioID="";
            
			// A missing ugcList throws here, and the outer catch makes the whole method return
			// null rather than an empty list.
			arraylist = pServiceResponse.getJSONArray("ugcList");
	
			for(int i=0;i<arraylist.length();i++)
			{
				list = arraylist.getJSONObject(i);

				// Empty objects ({}) are skipped without adding an item.
				if(list.length()>0)
				{
					// A failure inside this block drops just this entry, and the loop goes on with
					// the next one.
					try
					{
						FecthCollaborationDataVO ugcItem = null;
						list.optString("localId");
						// Each field is reassigned on every pass, so no value from an earlier
						// entry carries over to a later one.
						ugcID = list.optString("id");
						
						ugcData = list.optString("ugcData"); 
						type = list.optString("type");
						createdOn = list.optString("createdOn");
						createdBy = list.optString("createdBy");
						metaData = list.optString("metadata");
						// a missing pageId gives "0"
						pageID = list.optString("pageId", "0");
						status=list.optString("status");
						important=list.optString("important");
						actionTaken= list.optString("actionTaken");
						if(list.has("noteShared"))
						{
							list.optString("noteShared");
						}
						folioID = list.optString("folioID");
						
						ugcItem = new FecthCollaborationDataVO(ugcID, ugcData, type, createdOn,
								createdBy, metaData, pageID, status,important, actionTaken, timestamp, folioID);
						parsedResponseData.add(ugcItem);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (JSONException pExp)
		{
			parsedResponseData = null;
			pExp.printStackTrace();
		}
		catch (Exception pExp)
		{
			parsedResponseData = null;
			pExp.printStackTrace();
		}
		return parsedResponseData;
	}
	
	@Override
	public void fillError(String pResponseString)
	{
		mFetchResponse = new FetchCollaborationResponse();

		if(pResponseString.equalsIgnoreCase("ConnectTimeoutException"))
		{
			mFetchResponse.setSuccess(false);
			HashMap<String, Integer> pConnectionerror=new HashMap<String, Integer>();
			pConnectionerror.put("connectionerror", 1001);
			mFetchResponse.setErrorMessage(new ServiceException(1,
					"SERVER_CONNECTIONEXCEPTION", getRequestType(),pConnectionerror));
		}
		else if(pResponseString.equalsIgnoreCase("SocketTimeoutException"))
		{
			mFetchResponse.setSuccess(false);
			HashMap<String, Integer> pConnectionerror=new HashMap<String, Integer>();
			pConnectionerror.put("connectionerror", 1002);
			mFetchResponse.setErrorMessage(new ServiceException(1,
					"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(),pConnectionerror));
		}
		else if(pResponseString.equalsIgnoreCase("Exception"))
		{
			mFetchResponse.setSuccess(false);
			HashMap<String, Integer> pConnectionerror=new HashMap<String, Integer>();
			pConnectionerror.put("connectionerror", 1003);
			mFetchResponse.setErrorMessage(new ServiceException(1,
					"SERVER_UNKNOWNEXCEPTION", getRequestType(),pConnectionerror));
		}
		else
		{
			try
			{
				JSONObject jsonObj = new JSONObject(pResponseString);
				mFetchResponse.setSuccess(false);
				ServiceException lexception = getExeptionFromRespose(jsonObj);
				mFetchResponse.setErrorMessage(lexception);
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

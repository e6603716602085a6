/*
 * Builds a GET request for a book's teacher annotations and parses the reply into a
 * FetchTeacherAnnotationsResponse sorted by page. The constructor puts the device id, book id,
 * escaped timestamp and book version into the URL, and the user token into a header. The reply
 * nests items as pageUgc entries, each holding a ugcList. fillData flattens them into one list,
 * but only when responseCode is 200. fillData and fillError each replace mResponseObj, which
 * getData returns.
 */
package com.rentalio.epubreader.service.request;

import android.content.Context;

import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.service.client.RestClient;
import com.rentalio.epubreader.service.interfaces.IServiceRequest;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.response.FetchTeacherAnnotationsResponse;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchTeacherAnnotationsRequest implements IServiceRequest 
{
	// --------------------- instance variable declaration ---------------------

	private RestClient								mClient				= null;
	/**
	 * mBook and mUser keep the constructor arguments; the URL and header are built from them in
	 * the constructor.
	 */
	private BookVO									mBook;
	private UserVO									mUser;
	private FetchTeacherAnnotationsResponse			mResponseObj;

	// --------------------- constructor declaration ---------------------
	/**
	 *
	 *	
	 *@Param  Context pContext, BookVO pBook, UserVO pUser, String pTimeStamp
	 */
	public FetchTeacherAnnotationsRequest(Context pContext, BookVO pBook, UserVO pUser, String pTimeStamp)
	{
		mBook = pBook;
		mUser = pUser;
		
		
		String serviceUrl = ServiceConstants.SERVICE_SERVER_ROOT +
				String.format(
						"services/api/reader/collab/%1$s/ANDROID/%2$s/fetchTeacherAnnotations?timestamp=%3$s&bookVersion=%4$s",
						Utils.getDeviceId(pContext), pBook.getBookId(), Util.escapeString(pTimeStamp), pBook.getUpdatedBookVersion());
		mClient = new RestClient(serviceUrl, pContext);
		mClient.addHeader("usertoken", pUser.getUserToken());
	}	
	
	// --------------------- Methods ---------------------

	@Override
	public RestClient getClient()
	{
		return mClient;
	}

	public String getRequestType()
	{
		// Given to every ServiceException this class builds as its request type.
		return "BackgroundUGCSyncService";
	}

	@Override
	public RequestMethod getRequestMethod()
	{
		return RequestMethod.GET;
	}


	@Override
	public boolean isRequestSuccessful(String pResponseString)
	{
		// A null body gives false here instead of throwing. The stack trace prints only when
		// Constants.IS_DEBUG_ENABLED is set.
		if (pResponseString != null)
		{
			try
			{
				JSONObject jsonObj = new JSONObject(pResponseString);
				String code = jsonObj.getString("responseCode");
				return code.equalsIgnoreCase("200");
			}
			catch (JSONException pJsonEx)
			{
				if (Constants.IS_DEBUG_ENABLED)
				{
					pJsonEx.printStackTrace();
				}
			}
		}
		return false;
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
	public void fillData(String pResponseString)
	{
		mResponseObj = new FetchTeacherAnnotationsResponse();
		try
		{
			JSONObject jsonObj = new JSONObject(pResponseString);
			String code = jsonObj.getString("responseCode");
			mResponseObj.setSuccess(code.equalsIgnoreCase("200"));
			
			if (mResponseObj.isSuccess()) {
				mResponseObj.setListOfAnnotataion(getUGCFetchResponseList(jsonObj));
			}
		}
		catch (Exception pExp)
		{
		}
	}

	@Override
	public IServiceResponse getData()
	{
		return mResponseObj;
	}

	@Override
	public void fillError(String pResponseString)
	{
		mResponseObj = new FetchTeacherAnnotationsResponse();

		if (pResponseString.equalsIgnoreCase("ConnectTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> pConnectionerror = new HashMap<String, Integer>();
			pConnectionerror.put("connectionerror", 1001);
			mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(),
					pConnectionerror));
		}
		else if (pResponseString.equalsIgnoreCase("SocketTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> pConnectionerror = new HashMap<String, Integer>();
			pConnectionerror.put("connectionerror", 1002);
			mResponseObj.setErrorMessage(new ServiceException(1,
					"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), pConnectionerror));
		}
		else if (pResponseString.equalsIgnoreCase("Exception"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> pConnectionerror = new HashMap<String, Integer>();
			pConnectionerror.put("connectionerror", 1003);
			mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(), pConnectionerror));
		}
		else
		{
			try
			{
				JSONObject jsonObj = new JSONObject(pResponseString);
				mResponseObj.setSuccess(false);
				ServiceException lexception = getExeptionFromRespose(jsonObj);
				mResponseObj.setErrorMessage(lexception);
			}
			catch (Exception pExp)
			{
			}
		}
	}




	private ArrayList<FetchTeacherAnnotationVO> getUGCFetchResponseList(JSONObject pServiceResponse)
	{
		JSONObject list = null;
		JSONArray arraylist = null;
		String ugcID = "";
		String localID = "";
		String ugcData = "";
		String type = "";
		long isCreatedByMe;
		String metaData = "";
		String pageID = "0";
		String important = "";
		String status = "";
		String timestamp;
		String folioID = "";
		ArrayList<FetchTeacherAnnotationVO> parsedResponseData = new ArrayList<FetchTeacherAnnotationVO>();
		try
		{

			if (pServiceResponse.has("timeStamp"))
			{
				timestamp = pServiceResponse.getString("timeStamp");
			}
			else
			{
				timestamp = "0";
			}

			JSONObject pageObject = null;
			JSONArray bookUgcList = null;

			// A missing pageUgc or ugcList, a non-object entry, or any missing required field
			// below throws here. The catch blocks then turn the whole result into null, so one bad
			// item is not skipped on its own.
			bookUgcList = pServiceResponse.getJSONArray("pageUgc");

			for (int i = 0; i < bookUgcList.length(); i++)
			{
				pageObject = bookUgcList.getJSONObject(i);
				arraylist = pageObject.getJSONArray("ugcList");

				for (int j = 0; j < arraylist.length(); j++)
				{
					list = arraylist.getJSONObject(j);
		
					if (list.length() > 0)
					{
						FetchTeacherAnnotationVO ugcItem = null;
						// id, localId, ugcData, type, metadata, important, createdBy and folioID
						// are required; only status and pageId have fallbacks.
						ugcID = list.getString("id");
						localID = list.getString("localId");
						ugcData = list.getString("ugcData");
						type = list.getString("type");
						metaData = list.getString("metadata");
						important = list.getString("important");

						// status is optional. When absent, "" is used.
						if (list.has("status"))
						{
							status = list.getString("status");
						}
						else
						{
							status = "";
						}

						// createdBy is an object, and its numeric id is what the value object
						// receives as isCreatedByMe.
						JSONObject teacherDetail = list.getJSONObject("createdBy");
						isCreatedByMe = teacherDetail.getLong("id");
						folioID = list.getString("folioID");
						// An item without "pageId" gets "0".
						pageID = list.optString("pageId", "0");
						
						ugcItem = new FetchTeacherAnnotationVO(ugcID, localID, ugcData, type, metaData, pageID, important,
								timestamp, isCreatedByMe, status, folioID);
						parsedResponseData.add(ugcItem);
					}
				}
			}
		}
		catch (JSONException pExp)
		{
			parsedResponseData = null;
			if (Constants.IS_DEBUG_ENABLED)
			{
				pExp.printStackTrace();
			}
		}
		catch (Exception pExp)
		{
			parsedResponseData = null;
			if (Constants.IS_DEBUG_ENABLED)
			{
				pExp.printStackTrace();
			}
		}
		
		// Sorting runs only on a non-empty list; a null result is returned as is.
		if (parsedResponseData != null && parsedResponseData.size() > 0) 
		{
			// Compares page ids as integers, so pages "12", "3", "5" come out as 3, 5, 12 rather
			// than in string order. Collections.sort is stable, so items on the same page keep
			// their reply order. A pageId that isn't an integer makes parseInt throw here, outside
			// the try, and the exception leaves this method.
			Collections.sort(parsedResponseData, new Comparator<FetchTeacherAnnotationVO>()
			{
				@Override
				public int compare(FetchTeacherAnnotationVO p1, FetchTeacherAnnotationVO p2)
				{
					return (Integer.parseInt(p1.getPageID()) < Integer.parseInt(p2.getPageID()) ? -1 : (Integer.parseInt(p1.getPageID()) > Integer.parseInt(p2.getPageID()) ? 1 : 0));
				}
			});
		}
		return parsedResponseData;
	}

	private ServiceException getExeptionFromRespose(JSONObject pJsonObj)
	{
		ServiceException lresultException = null;

		try
		{
			JSONObject json = null;
			HashMap<String, Integer> fileds = null;
			json = pJsonObj.getJSONObject("invalidFields");
			fileds = (HashMap) Util.jsontoMap(json);

			lresultException = new ServiceException(pJsonObj.getInt("responseCode"), (pJsonObj.has("responseMsg")) ? pJsonObj.getString("responseMsg") : "", getRequestType(), fileds);

		}
		catch (Exception pExp)
		{

		}

		return lresultException;
	}
}

/*
 * Fetches the annotations stored for one book from the collab reader service with a GET whose URL
 * carries the device id, book id, a caller-supplied timestamp and the book's updated version, and
 * sends the user token as a header. The response text is passed to fillData on success or to
 * fillError on failure. Each of these builds a new FetchTeacherAnnotationsResponse in
 * mResponseObj, which getData returns. fillData flattens the nested pageUgc and ugcList arrays
 * into one list of FetchTeacherAnnotationVO, ordered by page number. fillError turns connection
 * marker strings or a JSON error body into a ServiceException.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchTeacherAnnotationsResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To fetch the Teacher Annotations
 */
public class FetchTeacherAnnotationsRequest implements IServiceRequest 
{
	/**
	 * Built once in the constructor with the full URL and the usertoken header, and returned as is
	 * by getClient.
	 */
	private NewRestClient mClient = null;
	
	/**
	 * Stays null until fillData or fillError runs, so getData returns null before either is
	 * called.
	 */
	private FetchTeacherAnnotationsResponse mResponseObj;

	public FetchTeacherAnnotationsRequest(Context context , IBook book ,
			String userToken , String timeStamp ){
		
		// Each placeholder is filled in order with the device id, book id, timestamp and book
		// version. The values are inserted as given, so a timestamp of 0 yields
		// "...fetchTeacherAnnotations?timestamp=0&bookVersion=" followed by the version.
		String url = ServiceConstants.SERVICE_SERVER_ROOT +
		 String.format("services/api/reader/collab/%1$s/ANDROID/%2$s/fetchTeacherAnnotations?timestamp=%3$s&bookVersion=%4$s",
		 Utils.getDeviceId(context),book.getBookID(),timeStamp,book.getUpdatedBookVersion());
		
		mClient = new NewRestClient(url, context);
		mClient.addHeader("usertoken" , userToken);
	}
	
	public NewRestClient getClient()
	{
		 return mClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType()
	{
		return Constants.SERVICETYPES.FETCHTEACHERANNOTATIONREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod()
	{
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String requestdata)
	{
		// The request counts as successful only when responseCode, read as a string, equals "200"
		// ignoring case. A body that is not JSON, or one that lacks responseCode, throws
		// JSONException and yields false.
		boolean isrequestsuccessful = false;

		try
		{
			JSONObject jsonObject = new JSONObject(requestdata);
			
			String responsecode = jsonObject.getString("responseCode");
			if (responsecode.equalsIgnoreCase("200"))
			{
				isrequestsuccessful = true;
			}
			else
			{
				isrequestsuccessful = false;
			}
		}
		catch (JSONException e)
		{
			isrequestsuccessful = false;
			// The stack trace is printed only when the debug flag is on; the result stays false
			// either way.
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
		}

		
		return isrequestsuccessful;
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {
		
		
	}
	
	@Override
	public void fillData(String xmlData)
	{
		// A new response object is created on every call, so nothing from an earlier fill carries
		// over.
		mResponseObj = new FetchTeacherAnnotationsResponse();
		JSONObject jsonObject;
		    
		try
		{
			jsonObject = new JSONObject(xmlData);
			// If responseCode is missing or the body is not JSON, the exception is swallowed here,
			// leaving the response with its default flag and no list.
			mResponseObj.setSuccess( jsonObject.getString("responseCode").equalsIgnoreCase("200"));
			
			if(mResponseObj.isSuccess())
			{
				// The list is attached only on success. It can still be null when parsing failed,
				// or empty when no page held items.
				mResponseObj.setListOfAnnotataion(getUGCFetchResponseList(jsonObject));
			}
			
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * To parse the response with type {@link FetchTeacherAnnotationVO}
	 * @param jobj -  the JSONobject to be parsed
	 * @return - the parsed list sorted by page, or null if parsing failed
	 */
	private ArrayList<FetchTeacherAnnotationVO> getUGCFetchResponseList(JSONObject jobj)
	{
       // Starts empty, but any exception in the loop replaces it with null, so one malformed item
       // discards the whole result rather than just that item.
       ArrayList<FetchTeacherAnnotationVO> parsedResponseData = new ArrayList<FetchTeacherAnnotationVO>();
	   // Defaults to "0" when the response has no timeStamp. The same value is then stamped on
	   // every item built below.
	   String timestamp = "0";
       
		try
		{
			if(jobj.has("timeStamp"))
				timestamp = jobj.getString("timeStamp");
			
			
			// pageUgc and each page's ugcList are required keys; if either is missing, the whole
			// list becomes null.
			JSONArray jArray = jobj.getJSONArray("pageUgc");
			
			for (int i = 0; i < jArray.length(); i++) 	
			{
				   JSONObject pageUGCObject = jArray.getJSONObject(i);
				   
				   JSONArray ugcList = pageUGCObject.getJSONArray("ugcList");
				   
				  
				   
				   for (int uGCindex = 0; uGCindex < ugcList.length(); uGCindex++) {
					   JSONObject jobject = ugcList.getJSONObject(uGCindex);
					   
					   // Empty objects are skipped. Any other object must carry id, localId,
					   // ugcData, type, metadata, important, folioID and createdBy.id, or parsing
					   // stops and the list becomes null.
					   if(jobject.length() > 0 )
					   {
						   String id = jobject.getString("id");
						   String local_id = jobject.getString("localId");
						   String data = jobject.getString("ugcData");
						   String type = jobject.getString("type");
						   String metaData = jobject.getString("metadata");
						   String is_important = jobject.getString("important");
						   String status = "";
	
						   // status is optional and stays an empty string when absent.
						   if(jobject.has("status"))
							   status = jobject.getString("status");
						   
						   // for isCreatedByMe
						   JSONObject jObject_createdByMe = jobject.getJSONObject("createdBy");
						   // The creator's numeric id is read as a long from the nested createdBy
						   // object.
						   long creatorUserId = jObject_createdByMe.getLong("id");
						   
						   String folioId = jobject.getString("folioID");
						   // An item without "pageId" gets "0".
						   String pageID = jobject.optString("pageId", "0");
						   // The argument order puts pageID before the important flag and the
						   // shared timestamp; it must match the VO constructor.
						   FetchTeacherAnnotationVO fetchTeacherAnnotationVOObj = new FetchTeacherAnnotationVO( 
								   id, 
								   local_id,
								   data,
								   type,
								   metaData,
								   pageID, 
								   is_important,
								   timestamp, 
								   creatorUserId,
								   status,
								   folioId
								   );
						   
						   parsedResponseData.add(fetchTeacherAnnotationVOObj);
					   }
				}// end of ugc list
			} // end of page list
			
		} catch (JSONException e) {
			// Both catch blocks give the same result: null, which fillData then stores as the
			// annotation list.
			parsedResponseData = null;
			if (Constants.IS_DEBUG_ENABLED)
		    {
		    	e.printStackTrace();
		    }
		}
		catch (Exception e) {
			parsedResponseData = null;
			if (Constants.IS_DEBUG_ENABLED)
		    {
		    	e.printStackTrace();
		    }
		}
		
		// Sorting is skipped for a null or empty list.
		if(parsedResponseData != null && parsedResponseData.size() > 0)
		{
			
			Collections.sort(parsedResponseData, new Comparator<FetchTeacherAnnotationVO>() {
		        @Override
		        public int compare(FetchTeacherAnnotationVO file1, FetchTeacherAnnotationVO file2) {
		        	// Page ids are compared as ints, so 12, 3, 3 sorts to 3, 3, 12 instead of the
		        	// string order 12, 3, 3. Collections.sort is stable, so items on the same page
		        	// keep their response order. Every pageId must parse as an int. This parse is
		        	// outside the try blocks, so a NumberFormatException leaves this method and is
		        	// swallowed by fillData's catch.
		        	return (Integer.parseInt(file1.getPageID()) < Integer.parseInt(file2.getPageID()) ? -1 :
					   (Integer.parseInt(file1.getPageID()) > Integer.parseInt(file2.getPageID()) ? 1 : 0));
		        }
		    });
			
		}
		
	
		return parsedResponseData;
	}


	@Override
	public IServiceResponse getData()
	{
		return mResponseObj;
	}
	
	@Override
	public void fillError(String errordata) 
	{
		
		mResponseObj = new FetchTeacherAnnotationsResponse();
		
		// Marker strings are matched ignoring case and mapped to connectionerror codes: 1001 for a
		// connect timeout, 1002 for a socket timeout, 1003 for any other exception.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("Exception"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
			
		}
		else
		{
			// Any other text is treated as a JSON error body. If it is not JSON, the response
			// keeps its default flag and no error message.
			JSONObject jsonObject;
			
			try
			{
				jsonObject = new JSONObject(errordata);
				
				mResponseObj.setSuccess(false);
				mResponseObj.setErrorMessage(getExeptionFromRespose(jsonObject)); 
			}
			catch (Exception e)
			{
			}
			
		}
		
	}
	
	private ServiceException getExeptionFromRespose(JSONObject jsonobj)
	{
		ServiceException mServiceException = null;
		
		
		try
		{
			// invalidFields and responseCode are required: if either is missing, this method
			// returns null and that null becomes the error message. A missing responseMsg becomes
			// an empty string.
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

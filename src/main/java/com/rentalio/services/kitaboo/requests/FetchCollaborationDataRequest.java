/*
 * Builds and parses a GET request that fetches collaboration items for one book changed since a
 * given sync time. The constructor puts the device id, book id, last sync time and book version
 * into the URL and adds the user token as a "usertoken" header; getClient hands out that
 * configured NewRestClient. For a reply, isRequestSuccessful checks "responseCode", and fillData
 * or fillError builds a fresh FetchCollaborationResponse that getData then returns. fillData turns
 * each non-empty "ugcList" entry into a FecthCollaborationDataVO, and all entries share one
 * timestamp. fillError maps three failure names to fixed codes and otherwise reads the server's
 * JSON error body.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchCollaborationResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCollaborationDataRequest implements IServiceRequest{

	private NewRestClient mClient = null;
	/**
	 * Null until fillData or fillError runs. Each of them replaces it with a new object, so
	 * getData reflects only the latest of those calls.
	 */
	private FetchCollaborationResponse mFetchResponse;
	
	public FetchCollaborationDataRequest(Context context,IBook book,IUser user,String lastSyncTime) {
		
		// Example: device id "abc", book id 42, lastSyncTime "0" and book version "2" append
		// services/api/reader/collab/abc/ANDROID/42/v3.9.4/fetchCollabData?timestamp=0&bookVersion=2
		// to the server root.
		String rqstString = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/collab/%1$s/ANDROID/%2$s/v3.9.4/fetchCollabData?timestamp=%3$s&bookVersion=%4$s",Utils.getDeviceId(context),book.getBookID(),lastSyncTime,book.getUpdatedBookVersion());

		mClient = new NewRestClient(rqstString, context);
		mClient.addHeader("usertoken", user.getToken());

	}
	
	@Override
	public NewRestClient getClient() {
		return mClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.FETCH_COLLAB_DATA_REQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String response) {
		
		// Creating JSON Parser instance
		JSONObject jObj = null; 		
		boolean responseCode =false;
		
		try {
			// Text that isn't JSON, or that has no "responseCode", throws a JSONException that is
			// caught here, so the method returns false. The comparison ignores case.
			jObj = new JSONObject(response); 
			responseCode = jObj.getString("responseCode").equalsIgnoreCase("200");
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		return responseCode;
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {

	}

	@Override
	public void fillData(String response) {
		mFetchResponse = new FetchCollaborationResponse();
		
		JSONObject jObj = null;
		
		try {
			// Every failure in this block is swallowed. If "responseCode" is missing, the
			// exception comes before either setter, so success and the list keep the response's
			// defaults.
			jObj = new JSONObject(response);
			
			mFetchResponse.setSuccess(jObj.getString("responseCode").equalsIgnoreCase("200"));
			
			// Gets null when "ugcList" is absent or not an array, and an empty list when no entry
			// yields an item.
			mFetchResponse.setFetchCollabList(getFetchedCollabotationVOList(jObj));
			
		} catch (Exception e) {
		}

		
	}

	@Override
	public IServiceResponse getData() {
		return mFetchResponse;
	}

	/**
	 * Gives one value object per non-empty "ugcList" entry. A failure inside one entry drops only
	 * that entry, while a failure reading the array itself makes the whole result null.
	 */
	private ArrayList<FecthCollaborationDataVO> getFetchedCollabotationVOList(JSONObject jObj) {
				
			ArrayList<FecthCollaborationDataVO>fetchdataList = new ArrayList<FecthCollaborationDataVO>(); 

			try{
				JSONArray responseArry = null;
				
				String localID = "";
				String ugcID = "";
				String ugcData = "";
				String type = "";
				String createdOn = "";
				String createdBy = "";
				String metaData = "";
				String pageID = "0";
				String status = "";
				String important = "";
				String actionTaken = "";
				String noteShared = "";
				String folioID = "";
				
				String timestamp = "";
				
				// Every item in this reply gets the same timestamp: the top-level "timestamp" if
				// the server sent one, otherwise the value of Utils.getDateTime().
				if (jObj.has("timestamp")){
					
					// Created on server
					timestamp = jObj.getString("timestamp");
										
				}else{
					
					// When timestamp is not added...
					timestamp = Utils.getDateTime();
				}

				
				responseArry = jObj.getJSONArray("ugcList");
				
				FecthCollaborationDataVO ugcItem = null;
				
				for(int j=0;j< responseArry.length();j++){
					
					JSONObject ugcJsonObject = responseArry.getJSONObject(j);
					if(ugcJsonObject.length() > 0){
						try{
							
							// optString returns "" for an absent key, so a missing field becomes
							// an empty string instead of an error.
							localID = ugcJsonObject.optString("localId");
							ugcID = ugcJsonObject.optString("id");
							ugcData = ugcJsonObject.optString("ugcData");
							type = ugcJsonObject.optString("type");
							createdOn = ugcJsonObject.optString("createdOn");
							createdBy = ugcJsonObject.optString("createdBy");
							metaData = ugcJsonObject.optString("metadata");
							
							// An item without "pageId" gets "0".
							pageID = ugcJsonObject.optString("pageId", "0");
							
							status = ugcJsonObject.optString("status");
							important = ugcJsonObject.optString("important");
							actionTaken = ugcJsonObject.optString("actionTaken");
							
							if(ugcJsonObject.has("noteShared")){
								noteShared = ugcJsonObject.optString("noteShared");
							}
							
							folioID = ugcJsonObject.optString("folioID");
							
							// The argument order must match the FecthCollaborationDataVO
							// constructor, with the shared timestamp between actionTaken and
							// folioID.
							ugcItem = new FecthCollaborationDataVO(ugcID, ugcData, type, createdOn, createdBy, metaData, pageID, status, important, actionTaken, timestamp,folioID);
							
							fetchdataList.add(ugcItem);
						
						}catch(Exception e){
							if(Constants.IS_DEBUG_ENABLED) e.printStackTrace();
						}
					}
				}
				
				
			}catch (JSONException e) {
				fetchdataList = null;
				if(Constants.IS_DEBUG_ENABLED) e.printStackTrace();
			} catch (Exception e) {
				fetchdataList = null;
				if(Constants.IS_DEBUG_ENABLED) e.printStackTrace();
			}


		return fetchdataList;
	}

	@Override
	public void fillError(String errordata) {
		mFetchResponse = new FetchCollaborationResponse();
		// errordata must not be null, because equalsIgnoreCase is called on it. The three names
		// match regardless of case and give codes 1001, 1002 and 1003 under the "connectionerror"
		// key. Any other text is parsed as a JSON error body.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			mFetchResponse.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap <String, Integer>();
			connection.put("connectionerror", 1001);
			mFetchResponse.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			mFetchResponse.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap <String, Integer>();
			connection.put("connectionerror", 1002);
			mFetchResponse.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("Exception"))
		{
			mFetchResponse.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap <String, Integer>();
			connection.put("connectionerror", 1003);
			mFetchResponse.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
		}
		else{	
			try{
				JSONObject jObj = null;
			    jObj = new JSONObject(errordata);
				
				mFetchResponse.setSuccess(false);	
				mFetchResponse.setErrorMessage(getExeptionFromRespose(jObj));				
			}catch (Exception e){
				// A body that can't be parsed re-enters with "Exception", which hits the third
				// branch, so the recursion stops after one step with code 1003.
				fillError("Exception");
			}
		}	
	}
	
	/**
	 * Returns null unless the body has an integer "responseCode". "invalidFields" is optional and
	 * defaults to an empty map. "responseMsg" is optional and defaults to "".
	 */
	private ServiceException getExeptionFromRespose (JSONObject json){
		ServiceException e = null;
		try{
			HashMap<String, Integer> fileds;
			fileds = json.has("invalidFields") ? (HashMap) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields")) : new HashMap<String, Integer>();
			e = new ServiceException(json.getInt("responseCode"),json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);	
		}catch(Exception ex){
		}	
		return e;			
	}

}

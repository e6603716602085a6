/*
 * Builds and parses a GET request that fetches, for one book, which users each collaboration item
 * is shared with since a given sync time. The constructor builds the URL from the device id, book
 * id and sync time, and sets JSON content headers plus the user token. After a reply,
 * isRequestSuccessful checks "responseCode", and fillData or fillError builds a fresh
 * FetchCollaborationShareDataResponse that getData returns. fillData pairs each "ugcID" with its
 * list of integer user ids, while fillError turns transport failure names or a JSON error body
 * into a ServiceException.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.FetchedResponseObjectVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchCollaborationShareDataResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCollaborationShareDataRequest implements IServiceRequest{

	private NewRestClient _client = null;
	/**
	 * Null until fillData or fillError has run. Each call replaces it, so only the latest outcome
	 * is kept.
	 */
	private FetchCollaborationShareDataResponse _responseObj;
		
	public FetchCollaborationShareDataRequest(Context context, long bookid, String usertoken, String lastSyncTime) {
		
		// bookid is a long formatted through %s, so 42 prints as 42. With device "abc" and
		// lastSyncTime "0", this appends
		// services/api/reader/user/abc/ANDROID/42/fetchCollabShareData?timestamp=0 to the server
		// root.
		String rqstString = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/user/%1$s/ANDROID/%2$s/fetchCollabShareData?timestamp=%3$s",Utils.getDeviceId(context),bookid,lastSyncTime);

		_client = new NewRestClient(rqstString, context);
		_client.addHeader("Content-Type", "application/json");
		_client.addHeader("Accept", "application/json");
		_client.addHeader("usertoken", usertoken);

	}
	
	@Override
	public NewRestClient getClient() {
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.FETCH_COLLAB_SHARE_DATA_REQUEST;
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
			jObj = new JSONObject(response); 
			// Returns false when the text isn't JSON or has no "responseCode". Otherwise it
			// returns true only for a code equal to "200", ignoring case.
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
		
		_responseObj = new FetchCollaborationShareDataResponse();
		
		JSONObject jObj = null;
		
		try {
			// Exceptions are swallowed here. A missing "responseCode" throws before either setter
			// runs, leaving success and the list unset.
			jObj = new JSONObject(response);
			
			_responseObj.setSuccess(jObj.getString("responseCode").equalsIgnoreCase("200"));
			
			_responseObj.setFetchCollaborationShareDataList(getFetchCollaborationShareData(jObj));
			
		} catch (Exception e) {
		}

		
	}

	@Override
	public IServiceResponse getData() {
		return _responseObj;
	}

	/**
	 * Returns a list of value objects, each holding an item id and its user ids. Returns null if
	 * reading any item's id or the array itself throws.
	 */
	private ArrayList<FetchedResponseObjectVO> getFetchCollaborationShareData(JSONObject jObj) {
				
		ArrayList<FetchedResponseObjectVO>fetchdataList = new ArrayList<FetchedResponseObjectVO>(); 

			try{
				JSONArray responseArry = null;
				
				String ugcID = "";
				
				FetchedResponseObjectVO ugcItem;
				
				// A reply without "ugcSharelist" yields an empty list, not null.
				if(jObj.has("ugcSharelist")){				
				
					responseArry = jObj.getJSONArray("ugcSharelist");
						
					for(int j=0;j< responseArry.length();j++){
						
						JSONObject ugcJsonObject = responseArry.getJSONObject(j);
						if(ugcJsonObject.length() > 0){
							
							ArrayList<Integer> userListArr = new ArrayList<Integer>();

							// getString throws when "ugcID" is missing. That exception reaches the
							// outer catch, so one item without an id makes the whole result null.
							ugcID = ugcJsonObject.getString("ugcID");
							
							try{
								
								// A missing or malformed "shareList" is caught only here. The item
								// is still added, with whatever ids were read before the failure.
								JSONArray ugcUserList = ugcJsonObject.getJSONArray("shareList");
								
								for(int k=0;k< ugcUserList.length();k++){
									// The long is narrowed to int, which keeps its low 32 bits.
									// For example, 4294967297 becomes 1.
									userListArr.add((int)ugcUserList.getLong(k));
								}
								
							}catch(JSONException e){
								
								if(Constants.IS_DEBUG_ENABLED)e.printStackTrace();
							}
							
							ugcItem = new FetchedResponseObjectVO(ugcID, userListArr);
							
							fetchdataList.add(ugcItem);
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
		_responseObj = new FetchCollaborationShareDataResponse();
		// errordata must not be null. The three failure names map, ignoring case, to codes 1001,
		// 1002 and 1003 under "connectionerror". Any other text is read as a JSON error body.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap <String, Integer>();
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap <String, Integer>();
			connection.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("Exception"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap <String, Integer>();
			connection.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
		}
		else{	
			try{
				JSONObject jObj = null;
			    jObj = new JSONObject(errordata);
				
				_responseObj.setSuccess(false);	
				_responseObj.setErrorMessage(getExeptionFromRespose(jObj));				
			}catch (Exception e){
				// Unparseable error text falls back to the "Exception" branch, so the recursion
				// ends after one step with code 1003.
				fillError("Exception");
			}
		}	
	}
	
	/**
	 * Null unless an integer "responseCode" is present.
	 */
	private ServiceException getExeptionFromRespose (JSONObject json){
		ServiceException e = null;
		try{
			HashMap<String, Integer> fileds = new HashMap<String, Integer>();
			if(json.has("invalidFields"))
				fileds = (HashMap) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields"));
			e = new ServiceException(json.getInt("responseCode"),json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);	
		}catch(Exception ex){
		}	
		return e;			
	}

}

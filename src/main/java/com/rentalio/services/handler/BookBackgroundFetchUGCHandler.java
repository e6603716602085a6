/*
 * Turns a server's UGC fetch reply into UGCFetchResponseObject items and stores them for one book
 * through the database manager. The JSON entry point parses first, then saves, and reports either
 * a failed parse or a failed save as a ServiceException with code -1. The list entry point skips
 * parsing and returns the save result instead.
 */
package com.rentalio.services.handler;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.exception.ServiceException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBackgroundFetchUGCHandler {

	private Context mContext;

	public BookBackgroundFetchUGCHandler(Context context) {
		mContext = context;
	}
	
	/**
	 * A null response also ends here: response.has throws a NullPointerException, the general
	 * catch in parseResponse turns the result into null, and the "No data" exception follows.
	 */
	public void handleResponse(long bookID, IUser iUser,JSONObject response) throws ServiceException {
		ArrayList<UGCFetchResponseObject> responseObj = parseResponse(bookID, iUser.getUserID(), response);

		if (responseObj == null) {
			throw new ServiceException(-1, "fetchUGCServiceHandler: No data from server.", null, null);
		}

		// save data into DB; a failed save is reported by throwing.
		if (!saveDataIntoDB(bookID, iUser, responseObj)) {
			throw new ServiceException(-1, "fetchUGCServiceHandler: Could not save data into DB.", null, null);
		}
		
	}

	/**
	 * Takes an already built list; an empty list still goes to the save, and the database
	 * manager's boolean is passed back.
	 */
	public boolean handleResponse(long bookID, IUser iUser,ArrayList<UGCFetchResponseObject> responseObj) throws ServiceException {		
		 

		if (responseObj == null) {
			throw new ServiceException(-1, "fetchUGCServiceHandler: No data from server.", null, null);
		}	
		//save data into DB. 
		return saveDataIntoDB(bookID, iUser, responseObj);
		
	}
 
	private boolean saveDataIntoDB(long bookID, IUser iUser, ArrayList<UGCFetchResponseObject> responseObj) {
		return DBController.getInstance(mContext).getManager().updateUGCDataFromServer(mContext, iUser, responseObj, bookID);
	}

	/**
	 * Reads bookUgcList, then each entry's ugcList, flattening the items of every book into one
	 * list; the bookID and userID arguments are not read here.
	 */
	private ArrayList<UGCFetchResponseObject> parseResponse(long bookID,long userID,  JSONObject response) {
		String timestamp = ""; 
		JSONObject item = null;				
		JSONArray ugcList = null;			
    	JSONArray bookUgcList;
    	JSONObject ugcObj; 
		ArrayList<UGCFetchResponseObject> parsedResponseData = new ArrayList<UGCFetchResponseObject>();
		try{			
			if(response.has("timestamp")){
				// Stays empty when absent; the same top-level timestamp is stamped on every item.
				timestamp =  response.getString("timestamp");
			}

			// A missing bookUgcList or ugcList key throws outside the per-item try, so the whole
			// result becomes null.
			bookUgcList =  response.getJSONArray("bookUgcList");
    		for(int index = 0; index < bookUgcList.length(); index++) {
                ugcObj = bookUgcList.getJSONObject(index);
                ugcList = ugcObj.getJSONArray("ugcList");
				for (int i = 0; i < ugcList.length(); i++) {
					// The inner try drops just the one item that lacks a required key, e.g. a list
					// of three where the second lacks "status" yields two objects.
					try {
						item = ugcList.getJSONObject(i);
						// An empty object {} is skipped without error.
						if (item.length() > 0) {
							UGCFetchResponseObject ugcItem = new UGCFetchResponseObject();
							ugcItem.setUGCID(item.getString("id"));
							ugcItem.setLocalID(item.getString("localId"));
							ugcItem.setUGCData(item.getString("ugcData"));
							ugcItem.setType(item.getString("type"));
							ugcItem.setCreatedOn(item.getString("createdOn"));
							ugcItem.setMetaData(item.getString("metadata"));
							if (item.has("pageId")) {
								ugcItem.setPageID(item.getString("pageId"));
							}
							ugcItem.setStatus(item.getString("status"));
							ugcItem.setImportant(item.getString("important"));
							// Only types "3" and "5" carry a "submitted" flag, so it is read just
							// for them; a missing flag there drops that item.
							if (ugcItem.getType().equalsIgnoreCase("3") || ugcItem.getType().equalsIgnoreCase("5")){
							ugcItem.setsubmited(item.getBoolean("submitted"));
							}
							ugcItem.setTimestamp(timestamp);
							parsedResponseData.add(ugcItem);
						}
					} catch (JSONException e) {
						if(Constants.IS_DEBUG_ENABLED){
							e.printStackTrace();
						}					
					}
				}
			}
		} catch (JSONException e) {
			parsedResponseData = null;
			if(Constants.IS_DEBUG_ENABLED){
				e.printStackTrace();
			}
		}catch (Exception e) {
			parsedResponseData = null;
			if(Constants.IS_DEBUG_ENABLED){
				e.printStackTrace();
			}
		}
		return parsedResponseData;
	}

}

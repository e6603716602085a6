/*
 * Saves which users each UGC item is shared with, one database call per item.
 * handleResponseRsponse rejects a null list with a ServiceException code -1 and then updates the
 * mapping row by row. parseResponse builds the same value objects from a JSON payload's
 * ugcSharelist array.
 */
package com.rentalio.services.handler;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.FetchedResponseObjectVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCollaborationMappingDataHandler {
	private Context _context;

	public FetchCollaborationMappingDataHandler(Context context) {
		_context = context;
	}
	public void handleResponseRsponse(long bookID, long userID, ArrayList<FetchedResponseObjectVO> responseObj) throws ServiceException {
		if (responseObj == null) {
			throw new ServiceException(-1, "FetchCollaborationMappingDataHandler: responseObj is empty", null, null);
		}

		// save data into DB.
		saveDataIntoDB(bookID,userID, responseObj);
		
	}

	/**
	 * Keeps going after a failed row, so every item is attempted; a negative result from any call
	 * makes the return false. bookID is not used.
	 */
	private boolean saveDataIntoDB(long bookID, long userID, ArrayList<FetchedResponseObjectVO> responseObj) {
		boolean isUpdateSuccessful = true;
		for (FetchedResponseObjectVO responseData : responseObj) {
			if (DBController.getInstance(_context).getManager().updateCollabMappingDataFromServer(_context, userID, responseData.getUGCID(), responseData.getUserList()) < 0) {
				isUpdateSuccessful = false;
			}
		}
		return isUpdateSuccessful;
		
	}
	
	private ArrayList<FetchedResponseObjectVO> parseResponse(long bookID,long userID,  JSONObject response) {
		
		 
		
		JSONObject item = null;				
		JSONArray ugcList = null;		
    	 
		ArrayList<FetchedResponseObjectVO> parsedResponseData = new ArrayList<FetchedResponseObjectVO>();
		try{			
			 
			// Without ugcSharelist the method returns an empty list, not null.
			if(response.has("ugcSharelist")){
				
				
				ugcList =  response.getJSONArray("ugcSharelist");	
			
					for (int j = 0; j < ugcList.length(); j++) {
						item = ugcList.getJSONObject(j);	
						if (item.length() > 0) {
						ArrayList<Integer> userListArr = new ArrayList<Integer>();
						// A missing ugcID throws to the outer catch and the whole result becomes
						// null.
						String ugcID = item.getString("ugcID");
						// A missing or bad shareList is caught here, so the item is still added
						// with the users read before the failure, e.g. an empty list if the key is
						// absent.
						try{
							
							JSONArray shareList =  item.getJSONArray("shareList");
							for (int k = 0; k < shareList.length(); k++) {
								// Each ID is read as a long and cast to int, which keeps only the
								// low 32 bits of larger values.
								userListArr.add((int) shareList.getLong(k));
							
							}
						}
						catch(JSONException e){
							if(Constants.IS_DEBUG_ENABLED){
								e.printStackTrace();
							}
						}
						
						FetchedResponseObjectVO ugcItem = new FetchedResponseObjectVO(ugcID,userListArr);
						parsedResponseData.add(ugcItem);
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

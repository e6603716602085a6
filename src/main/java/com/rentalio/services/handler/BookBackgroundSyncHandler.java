/*
 * Turns a server's UGC save reply into per-book groups of id pairs and writes each server ID back
 * onto the matching local UGC row. Parsing yields a Hashtable keyed by book ID holding one
 * BackGroungSaveUGCVO per book. updateDB then walks each book, updating every item and clearing
 * that user's marked UGC data for the book only when all its updates succeed. A failed parse, or a
 * null table given directly, ends in a ServiceException with code -1.
 */
package com.rentalio.services.handler;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.BackGroundSaveUGCResponseItem;
import com.rentalio.database.datamodel.BackGroungSaveUGCVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBackgroundSyncHandler {

	private Context _context;

	public BookBackgroundSyncHandler(Context context) {
		_context = context;
	}

	public void handleResponse(long bookID, long userID, JSONObject response) throws ServiceException {
		Hashtable<Long,BackGroungSaveUGCVO> arrayOfUGCIDs = parseResponse(bookID, response);

		if (arrayOfUGCIDs == null) {
			throw new ServiceException(-1, "saveUGCServiceHandler: nothing to save.", null, null);
		}

		updateDB(userID, arrayOfUGCIDs);
	}

	/**
	 * Same path as the JSON entry point once a table is built; an empty table passes the null
	 * check and updateDB does nothing.
	 */
	public void handleResponse(long bookID, long userID,Hashtable<Long,BackGroungSaveUGCVO> arrayOfUGCIDs) throws ServiceException{
		if (arrayOfUGCIDs == null) {
			throw new ServiceException(-1, "saveUGCServiceHandler: nothing to save.", null, null);
		}
		
		updateDB(userID, arrayOfUGCIDs);
	}
	/**
	 * There is no per-item try here, so a single item missing id, localId or type makes the whole
	 * parse return null.
	 */
	private Hashtable<Long,BackGroungSaveUGCVO> parseResponse(long bookID, JSONObject response) {
		String timestamp = ""; 
		Hashtable<Long,BackGroungSaveUGCVO> parsedResponseData = new Hashtable<Long,BackGroungSaveUGCVO>();
    	JSONObject ugcObj; 
    	JSONArray bookUgcList;
		JSONArray ugcList;
		ArrayList<BackGroungSaveUGCVO> _ugcResponseObj = new ArrayList<BackGroungSaveUGCVO>();
		try{				
			if(response.has("timestamp")){
				timestamp =  response.getString("timestamp");
			}

			bookUgcList =  response.getJSONArray("bookUgcList");
    		for(int index = 0; index < bookUgcList.length(); index++) {
                ugcObj = bookUgcList.getJSONObject(index);
                // Book IDs are the table keys, so a second entry with the same bookID replaces the
                // first and only its items are written.
                long ugcBookID = ugcObj.getInt("bookID");
                ugcList = ugcObj.getJSONArray("ugcList");
                BackGroungSaveUGCVO ugcResponseObject = new BackGroungSaveUGCVO(ugcBookID);
                for (int i = 0; i < ugcList.length(); i++) {
                	JSONObject item = ugcList.getJSONObject(i);
                	// Empty item objects {} are skipped; an entry whose ugcList is empty still
                	// gets a group with no items.
                	if (item.length() > 0) {
						String ugcID = item.getString("id");
						String localID = item.getString("localId");
						String ugcType = item.getString("type");
						BackGroundSaveUGCResponseItem ugcItem = new BackGroundSaveUGCResponseItem(ugcID,
								localID,ugcType, timestamp);
						ugcResponseObject.addUGCItem(ugcItem);
					}
                }
                _ugcResponseObj.add(ugcResponseObject);
                
                parsedResponseData.put(ugcBookID, ugcResponseObject);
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

	/**
	 * Returns false if any book ID is not positive or any item update returns a negative value,
	 * while other books are still processed. E.g. keys 12 and 0: book 12 is updated and cleared,
	 * book 0 is skipped, and the result is false.
	 */
	private boolean updateDB(long userID, Hashtable<Long,BackGroungSaveUGCVO> arrayOfUGCIDs) {
		boolean isSuccessful = true;
		Set<Long> keys = arrayOfUGCIDs.keySet();
		for(Long key:keys){
			long bookID = -1;
			if(key!=null){
				bookID = key;
			}

			if(bookID > 0){
				BackGroungSaveUGCVO ugcResponseObj = arrayOfUGCIDs.get(key);
				boolean bookSuccessful = true;
				for(BackGroundSaveUGCResponseItem item:ugcResponseObj.getUGCResponseItems()){
					String type = item.get_ugcType();
					String localID = item.getlocalID();
					String ugcID = item.getUgcID();
					String lastSyncedOn = item.getlastSyncedOn();
					long success = DBController.getInstance(_context).getManager().updateServerIDForUGCData(_context, type, localID, ugcID, lastSyncedOn,bookID);
					// The first failed update stops the loop for this book, leaving the rest of
					// its items unwritten and keeping its marked data.
					if(success < 0){
						isSuccessful = false;
						bookSuccessful = false;
						break;
					}
				}
				
				//after completion delete data from DB.
				if(bookSuccessful){
					DBController.getInstance(_context).getManager().deleteMarkedUGCData(_context, userID, bookID);
				}

			}else{
				isSuccessful = false;
			}
		}
		return isSuccessful;
	}
}

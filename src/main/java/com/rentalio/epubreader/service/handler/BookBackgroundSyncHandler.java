package com.rentalio.epubreader.service.handler;

import android.content.Context;

import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.database.datamodel.BackGroundSaveUGCResponseItem;
import com.rentalio.database.datamodel.BackGroungSaveUGCVO;
import com.rentalio.epubreader.service.ServiceException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the save-annotation response by writing server UGC IDs against local IDs, per book.
 */
public class BookBackgroundSyncHandler
{
	private Context _context;
	
	/**
	 * Build a Save UGC service handler.
	 * 
	 * @param context
	 * 			Application context.
	 */
	public BookBackgroundSyncHandler(Context context)
	{
		this._context = context;
	}
	
	/**
	 * Parses the response data from server and updates DB with localId and respective server UgcId  
	 * 
	 * @param bookID 
	 * 			book on which the operation has to be performed
	 * @param userID 
	 * 			logged in user id
	 * @param response 
	 * 			JSONOBject response for the Save userAnnotation API 
	 * @throws ServiceException
	 * 			if the response could not be parsed
	 */
	public void handleResponse(long bookID, long userID, JSONObject response) throws ServiceException 
	{
		Hashtable<Long, BackGroungSaveUGCVO> arrayOfUGCIDs = parseResponse(bookID, response);
		
		// Only a parse failure yields null; an empty bookUgcList yields an empty table and nothing
		// is updated.
		if(arrayOfUGCIDs == null)
		{
			throw new ServiceException(-1, "saveUGCServiceHandler: nothing to save.", null, null);
		}
		updateDB(userID, arrayOfUGCIDs);
	}

	
	public void handleResponse(long bookID, long userID, Hashtable<Long, BackGroungSaveUGCVO> arrayOfUGCIDs) throws ServiceException 
	{
		if(arrayOfUGCIDs == null)
		{
			throw new ServiceException(-1, "saveUGCServiceHandler: nothing to save.", null, null);
		}
		updateDB(userID, arrayOfUGCIDs);
	}
	
	/**
	 * Parses the json response data and converts into data object
	 *  
	 * @param bookID 
	 * 			book on which the operation has to be performed
	 * @param response 
	 * 			JOSNObject response for the Save userAnnotation API
	 * @return localID and server ugcID entries keyed by book ID, or null if the response could not be parsed
	 */
	private Hashtable<Long, BackGroungSaveUGCVO> parseResponse(long bookID, JSONObject response) 
	{
		// Keyed by the book ID in each response entry; a repeated book ID replaces the earlier
		// entry.
		Hashtable<Long, BackGroungSaveUGCVO> parsedResponseData = new Hashtable<Long, BackGroungSaveUGCVO>();
		ArrayList<BackGroungSaveUGCVO> _ugcResponseObj = new ArrayList<BackGroungSaveUGCVO>();
		try
		{
			String timestamp = "";
			
			if(response.has("timestamp"))
			{
				timestamp = response.getString("timestamp");
			}
			JSONArray ugcBookList = 	response.getJSONArray("bookUgcList");
			for(int index = 0; index < ugcBookList.length(); index++)
			{
				JSONObject ugcObj = ugcBookList.getJSONObject(index);
				// This book ID from the response, not the bookID parameter, keys the result.
				long l = ugcObj.getInt("bookID");
				JSONArray ugcList = ugcObj.getJSONArray("ugcList");
				
				BackGroungSaveUGCVO ugcResponseObject = new BackGroungSaveUGCVO(l);
				for(int i = 0; i < ugcList.length(); i++)
				{
					JSONObject item = ugcList.getJSONObject(i);
					// Empty items are skipped, but a missing id, localId or type fails the whole
					// parse, since there is no per-item catch.
					if(item.length() > 0)
					{
						String ugcID = item.getString("id"); 
						String localID = item.getString("localId"); 
						String ugcType = item.getString("type");

						BackGroundSaveUGCResponseItem ugcItem = new BackGroundSaveUGCResponseItem(ugcID, localID, ugcType, timestamp);
						ugcResponseObject.addUGCItem(ugcItem);
					}
				}
				_ugcResponseObj.add(ugcResponseObject);
				parsedResponseData.put(Long.valueOf(l), ugcResponseObject);
			}
		}
		catch (JSONException e) {
			parsedResponseData = null;
			e.printStackTrace();
		}
		catch (Exception e) {
			parsedResponseData = null;
			e.printStackTrace();
		}
		
		return parsedResponseData;
	}
	
	/**
	 * Update the server ugcID for localId into database
	 * 
	 * @param userID
	 * 			user on which the operation has to be performed
	 * @param arrayOfUGCIDs
	 * 			Array of localID and server ugcID			
	 * @return updatedStatus - true if all local ID updated with respective server ugcID otherwise false 
	 */
	private boolean updateDB(long userID, Hashtable<Long, BackGroungSaveUGCVO> arrayOfUGCIDs) 
	{
		boolean isSuccessful = true;
		Set<Long> keys = arrayOfUGCIDs.keySet();
		for(Long key: keys)
		{
			long bookID;
			if(key != null)
			{
				bookID = key.longValue();
			}
			else 
			{
				bookID = -1;
			}
		
			
			// Only positive book IDs are processed; zero or negative marks the result as failed,
			// and the loop carries on with the other books.
			if(bookID > 0)
			{
				BackGroungSaveUGCVO ugcResponseObj = arrayOfUGCIDs.get(key);
				boolean bookSuccessful = true;
				for (BackGroundSaveUGCResponseItem item : ugcResponseObj
							.getUGCResponseItems())
				{
					String type = item.get_ugcType();
					String localID = item.getlocalID();
					String ugcID = item.getUgcID();
					String lastSyncedOn = item
							.getlastSyncedOn();
	
					long noOfRowsUpdated = DatabaseManager.getInstance(
								_context).updateServerIDForUGCData(type, localID,
							ugcID, lastSyncedOn, bookID);
	
					// Only a negative count counts as failure; zero updated rows still counts as
					// success.
					if (noOfRowsUpdated < 0)
					{
							isSuccessful = false;
							bookSuccessful = false;
							break;
					}
				}
				
				// bookSuccessful covers this book only, so a failure in another book does not
				// keep this book's marked rows.
				if(bookSuccessful)
				{
					// Marked rows are deleted only after every ID update for this book has
					// succeeded.
					DatabaseManager.getInstance(_context).deleteMarkedUGCData(userID, bookID);
				}
			}
			else
			{
				isSuccessful = false;
			}
		}
		return isSuccessful;
	}
}

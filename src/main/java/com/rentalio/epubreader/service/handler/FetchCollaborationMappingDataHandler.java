package com.rentalio.epubreader.service.handler;

import android.content.Context;

import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.database.datamodel.FetchedResponseObjectVO;
import com.rentalio.epubreader.service.ServiceException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FetchCollaborationMappingDataHandler is used to serialize the server response
 * into data and update database data
 * 
 */

public class FetchCollaborationMappingDataHandler 
{

	private Context _context;

	public FetchCollaborationMappingDataHandler(Context context) 
	{
		this._context = context;
	}

	/**
	 * Only null is rejected; the save result is not returned to the caller.
	 */
	public void handleResponseRsponse(long bookID, long userID, ArrayList<FetchedResponseObjectVO> responseObj) throws ServiceException 
	{
		if (responseObj == null) 
		{
			throw new ServiceException(-1,
					"FetchCollaborationMappingDataHandler: responseObj is empty", null, null);
		}
		
		saveDataIntoDB(bookID, userID, responseObj);

	}

	private boolean saveDataIntoDB(long bookID, long userID,ArrayList<FetchedResponseObjectVO> responseObj) 
	{

		boolean isUpdateSuccessful = true;
		// One database update per UGC ID; a failure does not stop the loop, so the later items are
		// still written.
		for(FetchedResponseObjectVO responseObject : responseObj)
		{
			long noOfUpdatedRows = DatabaseManager.getInstance(_context).updateCollabMappingDataFromServer(userID, responseObject.getUGCID(), responseObject.getUserList());

			// A negative row count marks failure; zero updated rows still counts as success.
			if (noOfUpdatedRows < 0) 
			{
				isUpdateSuccessful = false;
			}
		}
		return isUpdateSuccessful;
	}

	/**
	 * Parses the json response data and converts into data object
	 * 
	 * 
	 * @param bookID
	 *            book on which the operation has to be performed
	 * @param userID
	 *            logged in user id
	 * @param response
	 *            JOSNObject response holding the ugc share list
	 * @return the parsed items, or null if the response could not be parsed
	 */
	private ArrayList<FetchedResponseObjectVO> parseResponse(long bookID, long userID, JSONObject response) 
	{
		ArrayList<FetchedResponseObjectVO> parsedResponseData = new ArrayList<FetchedResponseObjectVO>();
		try 
		{
			// A missing ugcSharelist yields an empty list rather than null.
			boolean userShareList = response.has("ugcSharelist");
			
					if(userShareList)
					{
					JSONArray ugcList = response.getJSONArray("ugcSharelist");
							for(int j = 0;j<ugcList.length();j++)
							{
										JSONObject item = ugcList.getJSONObject(j);
										if(item.length() > 0)
										{
											// ugcID is required; a missing key reaches the outer
											// catch and the whole result becomes null.
											String ugcID = item.getString("ugcID");
											ArrayList<Integer> userListArr = new ArrayList<Integer>();
											// If shareList is missing or malformed, the UGC is
											// still added with whatever user IDs were read before
											// the error, possibly none.
											try
											{
												JSONArray shareList = item.getJSONArray("shareList");
												for(int i = 0;i<shareList.length();i++)
												{
													// User IDs must fit in an int; the cast keeps only
													// the low 32 bits of larger values.
													int dd = (int)shareList.getLong(i);
													userListArr.add(dd);
												}
											}
											catch(JSONException e)
											{
												e.printStackTrace();
											}
											
											FetchedResponseObjectVO ugcItem = new FetchedResponseObjectVO(ugcID,userListArr);
											
											parsedResponseData.add(ugcItem);
										}
							}
					}
					
		
		} 
		catch (JSONException e) 
		{
			parsedResponseData = null;
			e.printStackTrace();

		} 
		catch (Exception e) 
		{
			parsedResponseData = null;
			e.printStackTrace();
		}
		return parsedResponseData;

	}

}

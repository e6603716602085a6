package com.rentalio.epubreader.service.handler;

import android.content.Context;

import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.epubreader.service.ServiceException;

import java.util.ArrayList;

/**
 * FecthCollaborationDataHandler is used to update database data with the
 * collaboration data received from the server
 * 
 */

public class FecthCollaborationDataHandler 
{

	private Context _context;

	public FecthCollaborationDataHandler(Context context) 
	{
		this._context = context;
	}

	/**
	 * Handles sever's response(details of ugc _shared by other) and updates the
	 * database with newly received ugc.
	 * 
	 * @param bookID
	 *            book on which the operation has to be performed
	 * @param userID
	 *            logged in user id
	 * @param responseObj
	 *            collaboration data received from the server
	 * @throws ServiceException
	 *             if responseObj is null
	 */

	public void handleResponse(long bookID, long userID,ArrayList<FecthCollaborationDataVO> responseObj) throws ServiceException 
	{
		// Only null is rejected; an empty list is still passed to the database.
		if (responseObj == null) 
		{
			throw new ServiceException(-1,
					"fecthCollabDataHandler: responseObj is empty", null, null);
		}
		
		// The boolean from saveDataIntoDB is not passed back to the caller.
		saveDataIntoDB(bookID, userID, responseObj);

	}

	/**
	 * Same steps as handleResponse: both check for null and reach updateCollabDataFromServer with
	 * the same arguments.
	 */
	public void handleResponseForFetchCollabration(long bookID, long userID,ArrayList<FecthCollaborationDataVO> responseObj) throws ServiceException 
	{
		if (responseObj == null) 
		{
			throw new ServiceException(-1,
					"fecthCollabDataHandler: responseObj is empty", null, null);
		}
		saveDataIntoDB(bookID, userID, responseObj);
	}
	
	private boolean saveDataIntoDB(long bookID, long userID,
			ArrayList<FecthCollaborationDataVO> responseObj) 
	{
		return DatabaseManager.getInstance(_context).updateCollabDataFromServer(userID, responseObj, bookID);
	}

}

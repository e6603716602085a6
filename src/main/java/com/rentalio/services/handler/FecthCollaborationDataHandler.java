/*
 * Stores fetched collaboration data for a book through the database manager. Both public methods
 * check for a null list, throwing a ServiceException with code -1, then hand the list to the same
 * save call.
 */
package com.rentalio.services.handler;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.services.exception.ServiceException;

import java.util.ArrayList;

public class FecthCollaborationDataHandler {

	private Context _context;

	public FecthCollaborationDataHandler(Context context) {
		_context = context;
	}
	
	public void handleResponse(long bookID,long userID, ArrayList<FecthCollaborationDataVO> responseObj) throws ServiceException {		
		if (responseObj == null) {
			throw new ServiceException(-1, "fecthCollabDataHandler: responseObj is empty", null, null);
		}	
		//save data into DB.
		saveDataIntoDB(bookID,userID, responseObj);
	}
	/**
	 * Behaves the same as handleResponse; an empty list passes the check and is still sent to the
	 * save.
	 */
	public void handleResponseForFetchCollabration(long bookID,long userID, ArrayList<FecthCollaborationDataVO> responseObj) throws ServiceException {		
		if (responseObj == null) {
			throw new ServiceException(-1, "fecthCollabDataHandler: responseObj is empty", null, null);
		}		 
		saveDataIntoDB(bookID,userID, responseObj);
		
	}
	
	/**
	 * Returns the manager's boolean; the book and user IDs pass through unchanged.
	 */
	private boolean saveDataIntoDB(long bookID,long userID, ArrayList<FecthCollaborationDataVO> responseObj) {
		return DBController.getInstance(_context).getManager().updateCollabDataFromServer(_context,userID, responseObj, bookID);
	}
}

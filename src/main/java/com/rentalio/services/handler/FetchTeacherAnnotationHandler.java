/*
 * Stores fetched teacher annotations for a book: a null list raises a ServiceException with code
 * -1, otherwise the list goes to the database manager's update call.
 */
package com.rentalio.services.handler;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.services.exception.ServiceException;

import java.util.ArrayList;

public class FetchTeacherAnnotationHandler {

	private Context mContext;

	public FetchTeacherAnnotationHandler(Context context) {
		mContext = context;
	}
	
	public void handleResponse(long bookID, long userID,ArrayList<FetchTeacherAnnotationVO> response) throws ServiceException {		
		 

		if (response == null) {
			throw new ServiceException(-1, "fetchTeacherAnnotationHandler: responseObj is empty", null, null);
		}	
		//save data into DB. 
		saveDataIntoDB(bookID, userID, response);
		
	}
	
	/**
	 * Returns the manager's boolean unchanged; an empty list is still passed through.
	 */
	private boolean saveDataIntoDB(long bookID, long userID, ArrayList<FetchTeacherAnnotationVO> responseObj) {
		return DBController.getInstance(mContext).getManager().updateAnnotationDataFromServer(mContext, userID, responseObj, bookID);
	}
	
}

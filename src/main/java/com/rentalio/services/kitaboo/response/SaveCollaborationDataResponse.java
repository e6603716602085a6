/*
 * Carries the result of saving collaboration data: a success flag, an optional error, and a list
 * of UGC IDs. The list starts empty, so getUgcID returns an empty list rather than null until
 * setUgcID replaces it.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

import java.util.ArrayList;

public class SaveCollaborationDataResponse implements IServiceResponse {

	private boolean isSuccess = false;

	private ServiceException _errorMessage;
	
	private ArrayList<Long> ugcID = new ArrayList<Long>();
	
	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		return Constants.SERVICETYPES.SAVE_COLLAB_DATA_REQUEST;
	}

	
	/*
	 * set method for success
	 * @param isSuccess
	 */
	public void setSuccess(final boolean isSuccess){
		this.isSuccess = isSuccess;
	}
	
	
	@Override
	public boolean isSuccess() {
		
		return this.isSuccess;
	}

	
	

	
	/**
	 * @return the ugcID
	 */
	public ArrayList<Long> getUgcID() {
		// Returns the stored list itself, not a copy, so adding to the returned list changes this
		// response.
		return ugcID;
	}

	/**
	 * @param ugcID the ugcID to set
	 */
	public void setUgcID(ArrayList<Long> ugcID) {
		// Replaces the list reference; passing null makes later getUgcID calls return null.
		this.ugcID = ugcID;
	}
	
	
	
	@Override
	public ServiceException getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(final ServiceException errorObj) {
		this._errorMessage = errorObj;
	}

}

/*
 * Carries the outcome of saving collaboration data: a success flag, the list of UGC IDs and any
 * service error.
 */
package com.rentalio.epubreader.service.response;

import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;

import java.util.ArrayList;

public class SaveCollaborationDataResponse implements IServiceResponse {
	private boolean isSuccess = false;
	/**
	 * Starts empty instead of null, so getUgcID returns a usable list even when no IDs were set.
	 * setUgcID replaces the list object itself.
	 */
	private ArrayList<Long> ugcID = new ArrayList<Long>();

	private ServiceException _errorMessage;

	public String getResponseRequestType() {
		return "SaveCollaborationDataService";
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	@Override
	public boolean isSuccess() {
		return isSuccess;
	}

	public ArrayList<Long> getUgcID() {
		return ugcID;
	}

	public void setUgcID(ArrayList<Long> ugcID) {
		this.ugcID = ugcID;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(ServiceException errorObj) {
		this._errorMessage = errorObj;
	}

}

/*
 * Holds the result of the collaboration-data fetch: a success flag, the fetched collaboration
 * records and any error the service reported. Callers check isSuccess before they read the list or
 * the error.
 */
package com.rentalio.epubreader.service.response;

import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;

import java.util.ArrayList;

public class FetchCollaborationResponse implements IServiceResponse {

	private boolean isSuccess = false;
	/**
	 * Starts as an empty list, so readers get no items instead of null until a setter runs.
	 * setFetchCollabList replaces the list object itself, and passing null stores null.
	 */
	private ArrayList<FecthCollaborationDataVO> _mfetchCollabList = new ArrayList<FecthCollaborationDataVO>();

	private ServiceException _errormessage;

	public String getResponseRequestType() {
		return "FetchCollabDataService";
	}

	public ArrayList<FecthCollaborationDataVO> getFetchCollabList() {
		return _mfetchCollabList;
	}

	public void setFetchCollabList(
			ArrayList<FecthCollaborationDataVO> fetchCollaborationData) {
		_mfetchCollabList = fetchCollaborationData;
	}

	@Override
	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;

	}

	@Override
	public ServiceException getErrorMessage() {
		return _errormessage;
	}

	public void setErrorMessage(ServiceException errormessage) {
		this._errormessage = errormessage;
	}
}

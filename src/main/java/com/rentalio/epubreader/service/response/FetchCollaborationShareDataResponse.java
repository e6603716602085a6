/*
 * Carries the outcome of the collaboration share-data fetch: a success flag, the list of fetched
 * response objects and any service error. Callers read isSuccess first, then the list or the
 * error.
 */
package com.rentalio.epubreader.service.response;

import com.rentalio.database.datamodel.FetchedResponseObjectVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;

import java.util.ArrayList;

public class FetchCollaborationShareDataResponse implements IServiceResponse {

	private ServiceException _errorMessage;

	private boolean isSuccess = false;
	/**
	 * Stays null until setFetchCollaborationShareDataList is called. FetchCollaborationResponse
	 * starts with an empty list instead, so readers of this list must handle null.
	 */
	private ArrayList<FetchedResponseObjectVO> _listOfdata;

	@Override
	public String getResponseRequestType() {
		return "FETCH_COLLAB_SHARE_DATA_REQUEST";
	}

	public boolean isValidResponse() {
		return false;
	}

	public void setFetchCollaborationShareDataList(
			ArrayList<FetchedResponseObjectVO> fetchCollaborationShareData) {
		_listOfdata = fetchCollaborationShareData;
	}

	public ArrayList<FetchedResponseObjectVO> getFetchCollaborationShareDataList() {
		return _listOfdata;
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
		return _errorMessage;
	}

	public void setErrorMessage(ServiceException _errorMessage) {
		this._errorMessage = _errorMessage;
	}
}

package com.rentalio.epubreader.service.response;

import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;

/**
 * Result of accepting (status 1) or rejecting (status 0) a shared note. The request copies the
 * ugcID and status it sent into the response on success.
 */
public class AcceptCollaborationDataResponse implements IServiceResponse {

	private boolean isSuccess = false;
	private ServiceException _errorMessage;
	private long _ugcID;
	private int _status;

	@Override
	public String getResponseRequestType() {
		return "acceptRejectDataRequest";
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	@Override
	public boolean isSuccess() {
		return isSuccess;
	}

	public long getUgcID() {
		return _ugcID;
	}

	public void setUgcID(long ugcID) {
		this._ugcID = ugcID;
	}

	public int getStatus() {
		return _status;
	}

	public void setStatus(int status) {
		this._status = status;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(ServiceException errorMessage) {
		this._errorMessage = errorMessage;
	}
}

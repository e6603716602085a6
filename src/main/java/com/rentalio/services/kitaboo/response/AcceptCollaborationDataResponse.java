package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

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
	public Constants.SERVICETYPES getResponseRequestType() {
		return Constants.SERVICETYPES.ACCEPT_COLLABORATION_DATA_REQUSET;
	}

	public void setSuccess(final boolean isSuccess)
	{
		this.isSuccess = isSuccess;
	}

	@Override
	public boolean isSuccess() {
		return this.isSuccess;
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

	public void setErrorMessage(final ServiceException errorMessage) {
		this._errorMessage = errorMessage;
	}
}

package com.rentalio.epubreader.service.response;

import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;

/**
 * Result of saving the highlight share and receive settings of a book. It holds only a success
 * flag and an error.
 */
public class HighlightSettingServiceResponse implements IServiceResponse {

	private boolean isSuccess = false;
	private ServiceException _errorMessage;

	@Override
	public String getResponseRequestType() {
		return "highlightSetting";
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	@Override
	public boolean isSuccess() {
		return isSuccess;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(ServiceException errorMessage) {
		this._errorMessage = errorMessage;
	}
}

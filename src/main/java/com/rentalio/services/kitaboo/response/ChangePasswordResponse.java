package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * Result of a password change. It holds only a success flag and an error that stays null until set.
 */
public class ChangePasswordResponse implements IServiceResponse {

	private boolean isSuccess = false;
	private ServiceException _errorMessage;

	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		return Constants.SERVICETYPES.CHANGE_PASSEORD_REQUEST;
	}

	public void setSuccess(final boolean isSuccess)
	{
		this.isSuccess = isSuccess;
	}

	@Override
	public boolean isSuccess() {
		return this.isSuccess;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(final ServiceException errorMessage) {
		this._errorMessage = errorMessage;
	}
}

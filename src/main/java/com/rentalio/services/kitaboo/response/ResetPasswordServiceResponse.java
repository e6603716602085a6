/*
 * Records whether a password reset request succeeded and, if it failed, the ServiceException that
 * describes why. The flag starts false, and the flag and the error are set separately.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

public class ResetPasswordServiceResponse implements IServiceResponse {

	
	private boolean isSuccess = false;
	private ServiceException _erroeMessage;
	
	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		// Fixed tag for the reset password request; it is the same for every instance.
		return Constants.SERVICETYPES.RESET_PASSWORD_REQUEST;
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
		return _erroeMessage;
	}

	public void setErrorMessage(final ServiceException erroeMessage) {
		this._erroeMessage = erroeMessage;
	}
	
	
	
	
}

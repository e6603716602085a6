package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * Result of submitting the student's annotations of a book. It holds only a success flag and an error.
 */
public class SaveStudentAnnotationResponse implements IServiceResponse {

	private boolean isSuccess = false;
	private ServiceException _errorMessage;

	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		return Constants.SERVICETYPES.SAVETSTUDENTANNOTATIONS;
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

package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * A class BookLicenceComsumeResponse implements IServiceResponse & gives details of book licence consume Response
 */
public class BookLicenceComsumeResponse implements IServiceResponse {
	private boolean _isSuccess=false;
	/**
	 * Package-private, so classes in this package can assign it without going through
	 * setErrorMessage.
	 */
	ServiceException _errorMessage;

	/**
	 * Returns Book License consume response in SERVICETYPES
	 *
	 * @return SERVICETYPES
	 */
	@Override
	public SERVICETYPES getResponseRequestType() {
		// Callers route on MARK_DEVICE_CONSUMED_REQUEST, which keeps this apart from the release
		// responses.
		return SERVICETYPES.MARK_DEVICE_CONSUMED_REQUEST;
	}

	/**
	 * Sets The book consume Service response status.
	 *
	 * @param _isSuccess: if the book is consumed successfully , then the _isSuccess is true else false
	 */
	public void setSuccess(boolean _isSuccess) {
		this._isSuccess = _isSuccess;
	}

	/**
	 * Returns The book consume response status, true or false.
	 *
	 * @return boolean: if true then the consume response is Success else false
	 */
	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	/**
	 * Returns Error Message
	 *
	 * @return ServiceException
	 */
	@Override
	public ServiceException getErrorMessage() {
		// Null unless set. A false isSuccess does not promise an exception.
		return _errorMessage;
	}

	/**
	 * Sets Error Message
	 *
	 * @param serviceException : Error Object of type service Exception
	 */
	public void setErrorMessage(ServiceException serviceException) {
		this._errorMessage = serviceException;
	}
}

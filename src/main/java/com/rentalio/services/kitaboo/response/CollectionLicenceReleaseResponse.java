package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * Class used to declare the response type and its response
 */
public class CollectionLicenceReleaseResponse implements IServiceResponse {
	private boolean _isSuccess=false;
	private ServiceException _errorMessage;

	/**
	 * method which returns service response request type
	 */
	@Override
	public SERVICETYPES getResponseRequestType() {
		// MARK_COLLECTION_RELEASE_REQUEST is distinct from MARK_DEVICE_RELEASE_REQUEST, which
		// BookLicenceReleaseResponse uses.
		return SERVICETYPES.MARK_COLLECTION_RELEASE_REQUEST;
	}

	/**
	 * used to check response is success or not
	 *
	 * @return true or false
	 */
	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	/**
	 * method used to set success response
	 *
	 * @param mIsSucess
	 *            status of response
	 */
	public void setSuccess(boolean mIsSucess) {
		_isSuccess = mIsSucess;
	}

	/**
	 * Returns Error Message
	 * 
	 * @return ServiceException
	 */
	@Override
	public ServiceException getErrorMessage() {
		// Null unless setErrorMessage was called, even when isSuccess is false.
		return _errorMessage;
	}

	/**
	 * Sets Error Message
	 * 
	 * @param _error
	 *            the service exception
	 */
	public void setErrorMessage(ServiceException _error) {
		this._errorMessage = _error;
	}
}

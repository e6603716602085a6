package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * A class BookLicenceReleaseResponse implements IServiceResponse & returns the response of Book Licence Release
 */
public class BookLicenceReleaseResponse implements IServiceResponse {
	private boolean _isSuccess=false;
	private ServiceException _errorMessage;

	/**
	 * Returns Book Licence Release Response on the basis of SERVICETYPES ENUM value
	 *
	 * @return SERVICETYPES
	 */
	@Override
	public SERVICETYPES getResponseRequestType() {
		// Uses MARK_DEVICE_RELEASE_REQUEST. The collection release response uses its own type, so
		// the two are not interchangeable.
		return SERVICETYPES.MARK_DEVICE_RELEASE_REQUEST;
	}

	/**
	 * Returns Licence Release Response status
	 *
	 * @return boolean: if true then License Release Response is Success else false
	 */
	@Override
	public boolean isSuccess() {
		// False until setSuccess(true) is called.
		return _isSuccess;
	}

	/**
	 * Sets the licence release response status. If the release response is Success then true else false.
	 *
	 * @param mIsSucess : boolean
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
		// Null unless setErrorMessage was called, possibly even when isSuccess is false.
		return _errorMessage;
	}

	/**
	 * Sets Error Message
	 *
	 * @param _error: ServiceException
	 */
	public void setErrorMessage(ServiceException _error) {
		this._errorMessage = _error;
	}
}

package com.rentalio.services.interfaces;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;

/**
 * Result returned by IServiceRequest.getData; failures carry a ServiceException describing the error.
 */
public interface IServiceResponse {

	public Constants.SERVICETYPES getResponseRequestType();

	public boolean isSuccess();

	public ServiceException getErrorMessage();

}

/*
 * Result a request yields: success flag, error details and request type name.
 */
package com.rentalio.epubreader.service.interfaces;

import com.rentalio.epubreader.service.ServiceException;

public interface IServiceResponse {

	boolean isSuccess();
	ServiceException getErrorMessage();
	String getResponseRequestType();
}

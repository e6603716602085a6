/*
 * Reports a failed request of any type the caller sets. isSuccess always returns false and
 * getErrorMessage always returns null, so this response tells callers only which request failed.
 * The type stays null until setResponseRequestType is called.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

public class ExeptionResponse implements IServiceResponse {
	private SERVICETYPES _type;
	public ExeptionResponse(){
		
	}
	@Override
	public SERVICETYPES getResponseRequestType() {
		return _type;
	}

	public void setResponseRequestType(SERVICETYPES requestType){
		this._type= requestType;
	}

	@Override
	public boolean isSuccess() {
		return false;
	}

	@Override
	public ServiceException getErrorMessage() {
		return null;
	}
}

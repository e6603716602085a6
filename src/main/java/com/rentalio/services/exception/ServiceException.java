package com.rentalio.services.exception;

import com.rentalio.kitaboo.constants.Constants;

import java.util.HashMap;

/**
 * Error of a service request. invalidFields maps a field name to the server's error code, e.g.
 * {"connectionerror":1003}; both it and the request type may be null.
 */
public class ServiceException extends Exception {

	private int _errorCode;
	private Constants.SERVICETYPES _responseRequestType;
	private HashMap<String, Integer> _invalidFields;

	public ServiceException(int errorCode, String message, Constants.SERVICETYPES type, HashMap<String, Integer> invalidFields) {
		super(message);
		_errorCode = errorCode;
		_responseRequestType = type;
		_invalidFields = invalidFields;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public Constants.SERVICETYPES getResponseRequestType() {
		return _responseRequestType;
	}

	public HashMap<String, Integer> getInvalidFields() {
		return _invalidFields;
	}
}

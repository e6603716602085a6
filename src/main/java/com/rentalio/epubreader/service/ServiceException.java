package com.rentalio.epubreader.service;

import java.util.HashMap;

/**
 * Error of an epub reader service request. invalidFields maps a field name to the server's error
 * code, e.g. {"connectionerror":1003}; the request type names the request that failed. Both may
 * be null.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	private int _errorCode;
	private String _responseRequestType;
	private HashMap<String, Integer> _invalidFields;

	public ServiceException(int errorCode, String message, String requestType, HashMap<String, Integer> invalidFields) {
		super(message);
		_errorCode = errorCode;
		_responseRequestType = requestType;
		_invalidFields = invalidFields;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public String getResponseRequestType() {
		return _responseRequestType;
	}

	public HashMap<String, Integer> getInvalidFields() {
		return _invalidFields;
	}
}

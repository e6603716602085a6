/*
 * Carries the outcome of a user-token refresh: a success flag, any service error, a user record,
 * and a second request-type string that the caller can set next to the fixed type this response
 * reports.
 */
package com.rentalio.epubreader.service.response;

import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;

public class RefreshUserTokenResponse implements IServiceResponse {
	private boolean _isSuccess = false;
	private ServiceException _error;
	private UserVO _userVO;
	/**
	 * This is kept apart from getResponseRequestType, which always returns the fixed refresh type.
	 * The field holds whatever type string was set and is null until then.
	 */
	private String _callbackRequestType;

	@Override
	public String getResponseRequestType() {
		return "RefreshUserToken";
	}

	public String getCallbackRequestType() {
		return _callbackRequestType;
	}

	public void setCallbackRequestType(String callbackRequestType) {
		this._callbackRequestType = callbackRequestType;
	}

	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		_isSuccess = isSuccess;
	}

	public UserVO getUserVO() {
		return _userVO;
	}

	public void setUserVO(UserVO userVO) {
		_userVO = userVO;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _error;
	}

	public void setErrorMessage(ServiceException _error) {
		this._error = _error;
	}

}

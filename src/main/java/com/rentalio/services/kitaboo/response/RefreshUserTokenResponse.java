/*
 * Reports the result of refreshing a user's token. It holds a success flag that starts false, the
 * refreshed UserVO, an optional ServiceException, and a callback request type string that the
 * caller supplies and reads back unchanged. The fields are plain storage with no checks, so each
 * stays null or false until its setter runs.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

public class RefreshUserTokenResponse implements IServiceResponse {

	private String _callbackRequestType;
	private boolean _isSuccess = false;
	private UserVO _userVO;
	private ServiceException _error;
	
	public RefreshUserTokenResponse() {
	}
	
	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		// Fixed for every instance, unlike getCallbackRequestType, which returns whatever was
		// stored on this object.
		return Constants.SERVICETYPES.REFRESH_USER_TOKEN;
	}

	public String getCallbackRequestType(){
		return _callbackRequestType;
	}
	
	public void setCallbackRequestType(final String callbackRequestType){
		_callbackRequestType = callbackRequestType;
	}
	
	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(final boolean isSuccess){
		_isSuccess = isSuccess;
	}
	
	public UserVO getUserVO() {
		return _userVO;
	}

	public void setUserVO(UserVO _userVO) {
		this._userVO = _userVO;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _error;
	}

	public void setErrorMessage(ServiceException _error) {
		this._error = _error;
	}

}

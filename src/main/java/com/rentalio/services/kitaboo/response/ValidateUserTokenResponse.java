/*
 * Reports the result of validating a user token: a success flag that starts false, a UserVO
 * supplied by the caller, and an optional error. The fields are independent, so a UserVO may be
 * present on a failed response, and a successful one may lack it.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

public class ValidateUserTokenResponse implements IServiceResponse {

	private boolean _isSuccess = false;
	private UserVO _userVO;
	private ServiceException _error;
	
	public ValidateUserTokenResponse() {
	}
	
	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		// Fixed tag for token validation, the same for every instance.
		return Constants.SERVICETYPES.VALID_USER_TOKEN;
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

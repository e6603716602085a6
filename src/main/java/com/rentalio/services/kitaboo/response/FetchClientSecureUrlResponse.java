package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * Class used to declare the response type,security url,duration and error message
 */
public class FetchClientSecureUrlResponse implements IServiceResponse {
	private ServiceException _exeptionFromRespose;
	private String mURL="";
	private boolean isSuccess=false;
	private int duration;

	public FetchClientSecureUrlResponse(){

	}

	@Override
	public SERVICETYPES getResponseRequestType() {
		// SECURE_URL_REQUEST is distinct from the type of FetchSecureUrlResponse, so routing on
		// type keeps the two URL responses apart.
		return SERVICETYPES.SECURE_URL_REQUEST;
	}

	public String getURL() {
		// An empty string, not null, until setURL is called.
		return mURL;
	}

	public void setURL(String url) {
		this.mURL = url;
	}
	/**
	 * function used to return response status
	 */
	@Override
	public boolean isSuccess() {
		return isSuccess;
	}
	/**
	 * function used to set response status
	 * 
	 * @param isSuccess
	 *            status of response
	 */
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	/**
	 * function used to return exception message
	 */
	@Override
	public ServiceException getErrorMessage() {
		// Null unless setErrorMessage was called.
		return _exeptionFromRespose;
	}
	/**
	 * function used to set exception message
	 */
	public void setErrorMessage(ServiceException exeptionFromRespose) {
		this._exeptionFromRespose = exeptionFromRespose;
	}

	public int getDuration() {
		return duration;
	}

}

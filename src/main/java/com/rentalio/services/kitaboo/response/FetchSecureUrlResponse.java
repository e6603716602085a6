package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * Class used to declare the response type,security url
 */
public class FetchSecureUrlResponse implements IServiceResponse {
	/**
	 * An empty string until setURL is called, so getURL returns null only if null is set.
	 */
	private String mURL="";
	private boolean isSuccess=false;

	public FetchSecureUrlResponse(){

	}

	@Override
	public SERVICETYPES getResponseRequestType() {
		// This type differs from the one FetchClientSecureUrlResponse reports, so the two URL
		// responses are routed separately.
		return SERVICETYPES.KALTURA_SECURE_URL_REQUEST;
	}

	public String getURL() {
		return mURL;
	}

	public void setURL(String url) {
		this.mURL = url;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	/**
	 * function used to return response status
	 */
	@Override
	public boolean isSuccess() {
		return isSuccess;
	}
	/**
	 * function used to return exception message; always null
	 */
	@Override
	public ServiceException getErrorMessage() {
		return null;
	}

}

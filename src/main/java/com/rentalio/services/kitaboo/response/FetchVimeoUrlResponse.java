package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * Class used to declare the response type and its response
 */
public class FetchVimeoUrlResponse implements IServiceResponse {
	private ServiceException _exeptionFromRespose;
	private String mURL="";
	private int mDuration=0;
	private boolean isSuccess=false;

	@Override
	public SERVICETYPES getResponseRequestType() {
		return SERVICETYPES.VIMEO_URL_REQUEST;
	}
	public boolean isSuccess() {
		return isSuccess;
	}
	public String getURL()
	{
		// An empty string, not null, until setURL is called.
		return mURL;
	}
	public void setURL(String url){
		this.mURL=url;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public void setDuration(int Duration){
		// No range check is made. Any int, including a negative one, is stored as given.
		this.mDuration=Duration;
	}
	public int getDuration(){
		// 0 until setDuration is called.
		return mDuration;
	}
	/**
	 * method used to return the exception message
	 * 
	 * @return {@link ServiceException} object which contain message
	 */
	@Override
	public ServiceException getErrorMessage() {
		// Null unless setErrorMessage was called.
		return _exeptionFromRespose;
	}
	
	public void setErrorMessage(ServiceException exeptionFromRespose) {
		this._exeptionFromRespose = exeptionFromRespose;
	}

}

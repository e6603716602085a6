package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * Class used to declare the response type and its response
 */
public class FetchGlossaryResponse implements IServiceResponse {
	private String mHtmlData;
	ServiceException mErrorMessage;
	private boolean mIsSuccess=false;
	@Override
	public SERVICETYPES getResponseRequestType() {
		return SERVICETYPES.FETCH_GLOSSARY;
	}
	/**
	 * used to return message in string formate
	 * 
	 * @return html page messages
	 */
	public String getHtmlData() {
		// Null until setHtmlData is called.
		return mHtmlData;
	}
	/**
	 * used to set message to html formate for displaying message easily
	 * 
	 * @param HtmlData
	 *            message
	 */
	public void setHtmlData(String HtmlData) {
		this.mHtmlData = HtmlData;
	}
	/**
	 * used to check response is success or not
	 * 
	 * @return true or false
	 */
	@Override
	public boolean isSuccess() {
		return mIsSuccess;
	}
	/**
	 * used to set success response
	 * 
	 * @param mIsSuccess
	 *            status of response
	 */
	public void setSuccess(boolean mIsSuccess) {
		this.mIsSuccess = mIsSuccess;
	}
	
	@Override
	public ServiceException getErrorMessage() {
		// Always null, so a failed glossary fetch is visible only through isSuccess.
		return null;
	}

}

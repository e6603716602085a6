/*
 * Holds the result of a book download request: the book URL, a success flag, an error and the raw
 * file size string. Fields start as empty strings and false, so a response nobody filled in reads
 * as failed with no URL. The size is stored as given and converted only when read.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

public class BookDownloadServiceResponse implements IServiceResponse {

	private ServiceException mErrormsg;
	private String mBookURL="";
	private boolean _isSuccess=false;
	private String fileSize="";

	public BookDownloadServiceResponse(){

	}

	@Override
	public SERVICETYPES getResponseRequestType() {
		return SERVICETYPES.DOWNLOADREQUEST;
	}

	public String getBookURL() {
		return mBookURL;
	}

	public void setBookURL(String status) {
		mBookURL = status;
	}

	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(boolean _isSuccess) {
		this._isSuccess = _isSuccess;
	}

	public void setFileSize(String Size) { fileSize=Size; }

	/**
	 * Returns the file size converted from bytes to megabytes, rounded to two decimals.
	 */
	public String getFileSize() {
		// An empty size returns "" without trying to parse it as a number.
		if (fileSize.isEmpty())
			return "";
		// For example, "5242880" parses to 5242880.0, and dividing by 1048576 gives 5.0 before
		// rounding.
		return String.valueOf(Utils.round(Double.valueOf(fileSize)/(1024*1024),2));
	}

	@Override
	public ServiceException getErrorMessage() {
		return mErrormsg;
	}

	public void setErrorMessage(ServiceException exeptionFromRespose) {
		mErrormsg = exeptionFromRespose;
	}

}

/*
 * Carries the result of a page tracking request: a success flag that starts false, an optional
 * ServiceException, and the ID of the book being tracked. Each field is set and read on its own,
 * and nothing links the success flag to whether an error is present.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

public class PageTrackingServiceResponse implements IServiceResponse {

	private boolean mIsSucces = false;
	private ServiceException mErrorMessage;
	/**
	 * Reads as zero until setBookID is called.
	 */
	private long mBookID;


	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		return Constants.SERVICETYPES.PAGETRACKINGREQUEST;
	}

	@Override
	public boolean isSuccess() {
		return mIsSucces;
	}

	public void setSuccess(boolean isSucces)
	{
		this.mIsSucces = isSucces;
	}

	@Override
	public ServiceException getErrorMessage() {
		return mErrorMessage;
	}


	public void setErrorMessage(ServiceException mErrorMessage) {
		this.mErrorMessage = mErrorMessage;
	}

	public PageTrackingServiceResponse() {
	}

	public long getBookID() {
		return mBookID;
	}

	public void setBookID(long mBookID) {
		this.mBookID = mBookID;
	}

}

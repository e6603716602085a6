/*
 * Carries the outcome of a page-tracking request: a success flag, any service error, and the book
 * ID the tracking concerned.
 */
package com.rentalio.epubreader.service.response;

import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;

public class PageTrackingServiceResponse  implements IServiceResponse
{
	private boolean mIsSucces = false; 
	private ServiceException mErrorMessage;
	/**
	 * Reads as 0 until setBookID is called.
	 */
	private long mBookID;

	@Override
	public String getResponseRequestType() 
	{
		return "PAGETRACKINGREQUEST";
	}

	@Override
	public boolean isSuccess() 
	{
		return mIsSucces;
	}
	public void setSuccess(boolean isSuccess)
	{
		mIsSucces = isSuccess;
	}
	
	@Override
	public ServiceException getErrorMessage()
	{
		return mErrorMessage;
	}
	public void setErrorMessage(ServiceException errorMessage)
	{
		mErrorMessage = errorMessage;
	}
	public long getBookID()
	{
		return mBookID;
	}
	public void setBookID(long bookID)
	{
		mBookID = bookID;
	}
}

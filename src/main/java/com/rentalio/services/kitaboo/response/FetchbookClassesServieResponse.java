/*
 * Holds the outcome of fetching a book's classes: a success flag, an optional error, and the class
 * list, all filled in by setters.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

import java.util.ArrayList;

/**
 * Classes of a book, with their learners and instructors. The list starts empty, so callers can
 * test isEmpty() even when parsing stopped early.
 */
public class FetchbookClassesServieResponse implements IServiceResponse {

	/**
	 * Stays false until setSuccess is called.
	 */
	private boolean isSuccess = false;
	private ServiceException _errorMessage;
	/**
	 * setClassesList can replace this with null, and an isEmpty() call would then throw.
	 */
	private ArrayList<IClass> _classesList = new ArrayList<IClass>();

	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		// The same type is returned whatever the outcome.
		return Constants.SERVICETYPES.FETCHBOOKCLASSES;
	}

	public void setSuccess(final boolean isSuccess)
	{
		this.isSuccess = isSuccess;
	}

	@Override
	public boolean isSuccess() {
		return this.isSuccess;
	}

	public ArrayList<IClass> getClassesList() {
		return _classesList;
	}

	public void setClassesList(ArrayList<IClass> classesList) {
		this._classesList = classesList;
	}

	@Override
	public ServiceException getErrorMessage() {
		// Null unless setErrorMessage has been called.
		return _errorMessage;
	}

	public void setErrorMessage(final ServiceException errorMessage) {
		this._errorMessage = errorMessage;
	}
}

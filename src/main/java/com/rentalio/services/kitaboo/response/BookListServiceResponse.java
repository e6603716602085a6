package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

import java.util.ArrayList;

/**
 * A class BookListServiceResponse implements IServiceResponse & gives details of booklist Response
 */
public class BookListServiceResponse implements IServiceResponse {
	/**
	 * Null until setUserBooksVo is called, so callers must check for null before iterating.
	 */
	private ArrayList<IBook> arrBooksVo;
	private boolean _isSuccess=false;
	private ServiceException _errorMessage;

	/**
	 * Returns Book List Service Response on the basis of SERVICETYPES Enum.
	 *
	 * @return SERVICETYPES
	 */
	@Override
	public SERVICETYPES getResponseRequestType() {
		return SERVICETYPES.BOOKLISTREQUEST;
	}

	/**
	 * Returns an array list of type IBook.
	 *
	 * @return ArrayList<IBook>
	 */
	public ArrayList<IBook> getUserBooksVo() {
		return arrBooksVo;
	}

	/**
	 * Sets an array list of type IBook.
	 *
	 * @param ArrBooksVo :List of Books
	 */
	public void setUserBooksVo(ArrayList<IBook> ArrBooksVo) {
		// Keeps the caller's list, not a copy. Changes made to it after this call are visible
		// through getUserBooksVo.
		arrBooksVo = ArrBooksVo;
	}

	/**
	 * Returns the book list response status
	 *
	 * @return boolean: if true then Book List Response is Success else false
	 */
	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	/**
	 * Sets the book list response status
	 *
	 * @param bestatFlag: if the book list response is success then true else false
	 */
	public void setSuccess(boolean bestatFlag) {
		// Independent of the book list. A true flag with a null or empty list is possible.
		_isSuccess = bestatFlag;
	}

	/**
	 * Returns Error Message
	 *
	 * @return ServiceException
	 */
	public ServiceException getErrorMessage() {
		// Null unless setErrorMessage was called, even when isSuccess is false.
		return _errorMessage;
	}
	/**
	 * Sets Error Message
	 *
	 * @param serviceException : Setting Object of type ServiceException as Error Message
	 */
	public void setErrorMessage(ServiceException serviceException) {
		this._errorMessage = serviceException;
	}
}

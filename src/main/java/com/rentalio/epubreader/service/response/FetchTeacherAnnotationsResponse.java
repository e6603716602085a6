/*
 * Carries the outcome of a teacher-annotation fetch: a success flag, the list of annotations and
 * any service error. Its request-type string is the same one UGCSyncResponse returns, so that
 * string alone does not tell the two apart.
 */
package com.rentalio.epubreader.service.response;

import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;

import java.util.ArrayList;

public class FetchTeacherAnnotationsResponse implements IServiceResponse {

	private boolean _isSuccess = false;
	private ServiceException _error;
	private ArrayList<FetchTeacherAnnotationVO> _listOfAnnotataion;

	public ArrayList<FetchTeacherAnnotationVO> getListOfAnnotataion() {
		return _listOfAnnotataion;
	}

	public void setListOfAnnotataion(
			ArrayList<FetchTeacherAnnotationVO> listOfAnnotataion) {

		// The new list must not be null, because its size is read first. When the new list has
		// entries, the list held before is emptied in place, so any other holder of that old list
		// sees it cleared.
		if (listOfAnnotataion.size() > 0 && _listOfAnnotataion != null) {
			_listOfAnnotataion.clear();
		}
		this._listOfAnnotataion = listOfAnnotataion;
	}

	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		_isSuccess = isSuccess;
	}

	@Override
	public String getResponseRequestType() {
		return "BackgroundUGCSyncService";
	}

	@Override
	public ServiceException getErrorMessage() {
		return _error;
	}

	public void setErrorMessage(ServiceException exception) {
		_error = exception;
	}

}

/*
 * Carries the outcome of the background UGC sync: a success flag, any service error, the list of
 * fetched UGC objects and a table of UGC items keyed by a long ID. Its request-type string matches
 * the one FetchTeacherAnnotationsResponse returns.
 */
package com.rentalio.epubreader.service.response;

import com.rentalio.database.datamodel.BackGroungSaveUGCVO;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;

import java.util.ArrayList;
import java.util.Hashtable;

public class UGCSyncResponse implements IServiceResponse {

	private boolean _isSuccess = false;
	/**
	 * Starts as an empty list, while the table below stays null until setListOfUGCItems is called;
	 * readers must allow for that difference.
	 */
	private ArrayList<UGCFetchResponseObject> _listOfData = new ArrayList<UGCFetchResponseObject>();
	private ServiceException _error;
	/**
	 * As a Hashtable, it accepts no null keys or values.
	 */
	private Hashtable<Long, BackGroungSaveUGCVO> _listOfUGCItems;

	public Hashtable<Long, BackGroungSaveUGCVO> getListOfUGCItems() {
		return _listOfUGCItems;
	}

	public void setListOfUGCItems(
			Hashtable<Long, BackGroungSaveUGCVO> listOfUGCItems) {
		this._listOfUGCItems = listOfUGCItems;
	}

	public void setListOfData(ArrayList<UGCFetchResponseObject> listOfData) {
		_listOfData = listOfData;
	}

	public ArrayList<UGCFetchResponseObject> getListOfData() {
		return _listOfData;
	}

	@Override
	public String getResponseRequestType() {
		return "BackgroundUGCSyncService";
	}

	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		_isSuccess = isSuccess;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _error;
	}

	public void setErrorMessage(ServiceException exception) {
		_error = exception;
	}

}

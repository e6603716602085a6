package com.rentalio.services.kitaboo.response;

import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

import java.util.ArrayList;

/**
 * Class used to declare the response type and its response
 */
public class FetchCollaborationResponse implements IServiceResponse {

	private ArrayList<FecthCollaborationDataVO> _mfetchCollabList;
	private ServiceException _errormessage;
	private boolean isSuccess=false;
	
	public FetchCollaborationResponse(){
		// Starts with an empty list, so getFetchCollabList returns null only if null is passed to
		// the setter.
		this._mfetchCollabList=new ArrayList<FecthCollaborationDataVO>();
	}
	/**
	 * method which returns service response request type
	 */
	@Override
	public SERVICETYPES getResponseRequestType() {
		return SERVICETYPES.FETCH_COLLAB_DATA_REQUEST;
	}
	/**
	 * method used to return the list of {@link FecthCollaborationDataVO} object
	 * 
	 * @return the ArrayList of {@link FecthCollaborationDataVO} object
	 */
	public ArrayList<FecthCollaborationDataVO> getFetchCollabList() {
		// Returns the internal list itself, so a caller that adds to it changes this response.
		return _mfetchCollabList;
	}
	/**
	 * method used to set the list of {@link FecthCollaborationDataVO} object
	 * 
	 * @param _mfetchCollabList
	 *            list of {@link FecthCollaborationDataVO} object
	 */
	public void setFetchCollabList(ArrayList<FecthCollaborationDataVO> _mfetchCollabList) {
		// Replaces the list by reference. The caller's list is not copied, and null is stored as
		// is.
		this._mfetchCollabList = _mfetchCollabList;
	}

	/**
	 * used to check response is success or not
	 * 
	 * @return true or false
	 */
	@Override
	public boolean isSuccess() {
		return isSuccess;
	}
	/**
	 * method used to set success response
	 * 
	 * @param isSuccess
	 *            status of response
	 */
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	/**
	 * method used return the exception message
	 * 
	 * @return {@link ServiceException} object which contain message
	 */
	@Override
	public ServiceException getErrorMessage() {
		// Null unless setErrorMessage was called, even when isSuccess is false.
		return _errormessage;
	}
	/**
	 * method used to set the exception message
	 * 
	 * @param _errormessage
	 *            message of the exception
	 */
	public void setErrorMessage(ServiceException _errormessage) {
		this._errormessage = _errormessage;
	}

}

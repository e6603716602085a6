package com.rentalio.services.kitaboo.response;

import com.rentalio.database.datamodel.FetchedResponseObjectVO;
import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

import java.util.ArrayList;

/**
 * A class FetchCollaborationShareDataResponse implements IServiceResponse & provides method to for ResponseType,ResponseStatus,ErrorMessage,Response Value Object 
 */
public class FetchCollaborationShareDataResponse implements IServiceResponse{

	/**
	 * This is a boolean value checks whether the Collaboration  Share Data Response is Success
	 */
	private boolean isSuccess=false;
	/**
	 * Object of type ServiceException
	 */
	private ServiceException _errorMessage;
	/**
	 * This is the List of FetchedResponseObject type of data
	 */
	private ArrayList<FetchedResponseObjectVO> _listOfdata;
	
	/**
	 * Returns Collaboration Share Data Response Type on the basis of SERVICETYPES Enum
	 */
	@Override
	public SERVICETYPES getResponseRequestType() {
		return SERVICETYPES.FETCH_COLLAB_SHARE_DATA_REQUEST;
	}
	
	
	/**
	 * Always returns false.
	 */
	public boolean isValidResponse(){
		
		// Ignores isSuccess and the data list, so a caller checking the outcome should use
		// isSuccess instead.
		return false;
	}


	/**
	 * Sets Fetch Collaboration Share Data Service Response
	 *
	 * @param fetchCollaborationShareData:   ArrayList<FetchedResponseObjectVO>
	 */
	public void setFetchCollaborationShareDataList(ArrayList<FetchedResponseObjectVO> fetchCollaborationShareData) {
		// Stores the caller's list without copying. Null is accepted and returned unchanged.
		_listOfdata=fetchCollaborationShareData;
		
	}
	
	/**
	 * Returns Fetch Collaboration Share Data Service Response
	 *
	 * @return ArrayList<FetchedResponseObjectVO>:if there is data then return that dAta else send null
	 */
	public ArrayList<FetchedResponseObjectVO> getFetchCollaborationShareDataList(){
		// Null until the setter is called, because the field has no default list.
		return _listOfdata;
	}


	/**
	 * Returns Fetch Collaboration Share Data Service Response Status
	 * 
	 * @return boolean: if true then Collaboration Share Data Response is Success else false
	 */
	public boolean isSuccess() {
		return isSuccess;
	}
	
	/**
	 * Sets Collaboration Share Data Response Status
	 * @param isSuccess
	 */
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	/**
	 * Returns Exception/Error message
	 * 
	 * @return ServiceException
	 */
	@Override
	public ServiceException getErrorMessage() {
		// Null unless setErrorMessage was called. It is independent of the success flag.
		return _errorMessage;
	}
	
	/**
	 * Sets Exception/Error Message
	 * @param error
	 */
	public void setErrorMessage(ServiceException error) {
		_errorMessage=error;
	}
}

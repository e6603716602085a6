package com.rentalio.services.kitaboo.response;

import com.rentalio.database.datamodel.BackGroungSaveUGCVO;
import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This Class implements IService Response.It also provide methods to send background UGC Response
 */
public class BackGroungUGCSyncResponse implements IServiceResponse {

    /**
     *This is a boolean variable checks whether BackGroungUGCResponse is success
     */
    private boolean _isSuccess = false;

    /**
     *This is an object of ServiceException
     */
    private ServiceException _error;

    /**
     *This variable holds List of background save UGC
     */
    private Hashtable<Long, BackGroungSaveUGCVO> _listOfUGCItems;

    /**
     *This variable holds List of UGCFetch Response Object
     */
    private ArrayList<UGCFetchResponseObject> _listOfData=new ArrayList<>();

    /**
     * returns a Hashtable containing the list of UGC items.
     *
     * @return A Hashtable with Long keys and BackGroungSaveUGCVO values
     */
    public Hashtable<Long, BackGroungSaveUGCVO> getListOfUGCItems() {
        // Null until setListOfUGCItems is called. Unlike the data list, this table has no default
        // instance.
        return _listOfUGCItems;
    }

    /**
     * Sets a list of UGC items.
     *
     * @param _listOfUGCItems A Hashtable containing a list of UGC items
     */
    public void setListOfUGCItems(Hashtable<Long, BackGroungSaveUGCVO> _listOfUGCItems) {
        // Keeps a reference to the given table, not a copy, so later changes by the caller show up
        // here.
        this._listOfUGCItems = _listOfUGCItems;
    }

    /**
     * Sets the list of data.
     *
     * @param _listOfData An ArrayList of UGCFetchResponseObject containing the list of data to be set.
     */
    public void setListOfData(ArrayList<UGCFetchResponseObject> _listOfData) {
        // Replaces the default empty list. Passing null makes getListOfData return null.
        this._listOfData = _listOfData;
    }

    /**
     * Returns the list of data.
     *
     * @return An ArrayList of UGCFetchResponseObject containing the list of data.
     */
    public ArrayList<UGCFetchResponseObject> getListOfData() {
        // An empty list, not null, until setListOfData is called.
        return _listOfData;
    }

    /**
     * Returns the background book request response type
     *
     * @return Background book request response type Which is BOOKBACKGROUNDREQUEST.
     */
    @Override
    public SERVICETYPES getResponseRequestType() {
        // Reported as BOOKBACKGROUNDREQUEST even though this class carries UGC sync data, so
        // routing must match on that type.
        return SERVICETYPES.BOOKBACKGROUNDREQUEST;
    }

    /**
     * This method returns true if the background book request is successful, and false otherwise
     * @return True if success, false otherwise.
     */
    @Override
    public boolean isSuccess() {
        return _isSuccess;
    }

    /**
     * This method sets the success variable to the given boolean value
     *
     * @param _isSuccess is a boolean variable to be set.
     */
    public void setSuccess(boolean _isSuccess) {
        this._isSuccess = _isSuccess;
    }

    /**
     * This method returns the error message of the ServiceException object
     *  @return The error message of the ServiceException object.
     */
    @Override
    public ServiceException getErrorMessage() {
        // Null unless setErrorMessage was called, even when isSuccess is false.
        return _error;
    }

    /**
     * This method sets the error message of the ServiceException object
     *
     * @param _error The error message to be set.
     */
    public void setErrorMessage(ServiceException _error) {
        this._error = _error;
    }
}

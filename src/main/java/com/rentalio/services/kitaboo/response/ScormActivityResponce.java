/*
 * Carries the result of a SCORM list request: a list of ScormVO records and a table of
 * ScormActivityVO entries keyed by Long, along with the success flag and error. Neither collection
 * is created here, so both getters return null until their setters have run. The list and the
 * table are set separately, and each getter returns the stored object itself.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.database.datamodel.ScormActivityVO;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScormActivityResponce implements IServiceResponse {

    private boolean _isSuccess ;
    /**
     * Written through setListOfData and read through get_listOfData.
     */
    private ArrayList<ScormVO> _listOfData;
    private ServiceException _error;
    /**
     * Written and read through the ListOfUGCItems accessors; a Hashtable accepts no null keys or
     * values, so entries must be non-null.
     */
    private Hashtable<Long, ScormActivityVO> _listOfScormItems;
    
    
    public ArrayList<ScormVO> get_listOfData() {
        return _listOfData;
    }

    public void setListOfUGCItems(Hashtable<Long, ScormActivityVO> _listOfUGCItems) {
        this._listOfScormItems = _listOfUGCItems;
    }


    /**
     * Returns the stored table itself, so changes made through it affect this response.
     */
    public Hashtable<Long, ScormActivityVO> getListOfUGCItems() {
        return _listOfScormItems;
    }


    /**
     * Sets the success flag to false explicitly, the same value a boolean field would have anyway.
     */
    public ScormActivityResponce() {
        _isSuccess = false;
    }


    @Override
    public Constants.SERVICETYPES getResponseRequestType() {
        return Constants.SERVICETYPES.SCORMLISTREQUEST;
    }


    @Override
    public boolean isSuccess() {
        return _isSuccess;
    }

    public void setSuccess(final boolean isSuccess){
        this._isSuccess = isSuccess;
    }

    @Override
    public ServiceException getErrorMessage() {
        return _error;
    }



    public void setErrorMessage(final ServiceException exception) {
        this._error = exception;
    }

    public void setListOfData(ArrayList<ScormVO> _listOfData) {
        this._listOfData = _listOfData;
    }


}

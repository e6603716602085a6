package com.rentalio.services.kitaboo.response;

import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

import java.util.ArrayList;

/**
 * A class FetchTeacherAnnotationsResponse implements IServiceResponse & provides method to for ResponseType,ResponseStatus,ErrorMessage,Array List of FetchTeacherAnnotationVO Data
 */
public class FetchTeacherAnnotationsResponse implements IServiceResponse {

    /**
     * ErrorMessage: Object of ServiceException
     */
    private ServiceException _errormessage;

    /**
     * This is a boolean value checks whether the Fetched Teacher Annotations Service Response has succeeded
     */
    private boolean isSuccess=false;

    /**
     * List of FetchTeacherAnnotationVO Data
     */
    private ArrayList<FetchTeacherAnnotationVO> _listOfAnnotataion;

    /**
     * This constructor will initialize the List of Annotation
     */
    public FetchTeacherAnnotationsResponse(){
        // The field is still null here. This only works because an empty list skips the clear()
        // call in the setter.
        setListOfAnnotataion(new ArrayList<FetchTeacherAnnotationVO>());
    }

    /**
     * Returns Fetched Teacher Annotations Service Response Type on the basis of SERVICETYPES Enum.
     */
    @Override
    public SERVICETYPES getResponseRequestType() {
        return SERVICETYPES.FETCHTEACHERANNOTATIONREQUEST;
    }

    /**
     * Returns The Fetched Teacher Annotations Service Response Status, true or false
     *
     * @return boolean: if true then Fetched Teacher Annotations Response is Success otherwise false
     */
    @Override
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Sets The Fetched Teacher Annotations Service Response Status, true or false
     *
     * @param isSuccess : checks whether the Fetched Teacher Annotations Service Response Status is Success. If true then success otherwise false.
     */
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public ArrayList<FetchTeacherAnnotationVO> getListOfAnnotataion() {
        // Returns the internal list itself, not a copy.
        return _listOfAnnotataion;
    }

    /**
     * Sets the list of annotations; the previous list is cleared first when the new one is not empty.
     *
     * @param _listOfAnnotataion : list of fetched teacher annotations
     */
    public void setListOfAnnotataion(ArrayList<FetchTeacherAnnotationVO> _listOfAnnotataion) {
        // A null argument throws NullPointerException here. An empty argument leaves the old list
        // untouched before the field is replaced.
        if(_listOfAnnotataion.size()>0) {
            // Empties the old list in place, so anyone still holding it from getListOfAnnotataion
            // sees it become empty.
            this._listOfAnnotataion.clear();
        }

        // Keeps the new list by reference, not a copy.
        this._listOfAnnotataion = _listOfAnnotataion;
    }

    /**
     * Returns ServiceException for Fetch Teacher Annotation Response value for any operation that could fail or go wrong.
     *
     * @return ServiceException
     */
    @Override
    public ServiceException getErrorMessage() {
        return _errormessage;
    }

    /**
     * Sets ServiceException for Fetch Teacher Annotation Response value for any operation that could fail or go wrong.
     *
     * @param exeptionFromRespose : will hold Object of type ServiceException for any operation could fail or go wrong
     */
    public void setErrorMessage(ServiceException exeptionFromRespose) {
        this._errormessage = exeptionFromRespose;
    }
}

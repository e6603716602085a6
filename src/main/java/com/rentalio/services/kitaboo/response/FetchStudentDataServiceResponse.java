package com.rentalio.services.kitaboo.response;

import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

import java.util.ArrayList;

/**
 * A class FetchStudentDataServiceResponse implements IServiceResponse & provides method to for ResponseType,ResponseStatus and ListofUserPageVO data and Error Message
 */
public class FetchStudentDataServiceResponse implements IServiceResponse{

    /**
     * This is a boolean value checks whether the Student Data Response is Success
     */
    private boolean isSuccess=false;

    /**
     * A List which holds UserPageVO data
     */
    private ArrayList<UserPageVO> _userpageList;

    /**
     * Object of ServiceException
     */
    private ServiceException _exeptionFromRespose;

    /**
     * This constructor will initialize the userpage list
     */
    public FetchStudentDataServiceResponse(){
        // Starts with an empty list so getUserpageList returns a list before any data arrives. The
        // setter only assigns, so this call is safe in the constructor.
        setUserpageList(new ArrayList<UserPageVO>());
    }

    /**
     * Returns Student Data Service Response Type on the basis of SERVICETYPES Enum
     */
    @Override
    public SERVICETYPES getResponseRequestType() {
        return SERVICETYPES.FETCHSTUDENTANNOTATIONS;
    }

    /**
     * Returns ArrayList object of UserPageVO Data Type
     *
     * @return ArrayList<UserPageVO>
     */
    public ArrayList<UserPageVO> getUserpageList() {
        // Returns the internal list itself, so a caller can add pages to this response through it.
        return _userpageList;
    }

    /**
     * Sets the list of UserPageVO data
     *
     * @param _userpageList: list of user page data
     */
    public void setUserpageList(ArrayList<UserPageVO> _userpageList) {
        // Assigns by reference without copying. Passing null makes getUserpageList return null.
        this._userpageList = _userpageList;
    }

    /**
     * Sets Student Data Response Status
     *
     * @param isSuccess : checks whether the student data response Status is Success. If yes then true otherwise false
     */
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * @return boolean: if true then Student Data Response is Success otherwise false
     */
    @Override
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Returns ServiceException for Student Data Service Response for any operation that could fail or go wrong.
     *
     * @return ServiceException
     */
    @Override
    public ServiceException getErrorMessage() {
        // Null unless set. It is not reset by setSuccess, so check isSuccess first.
        return _exeptionFromRespose;
    }

    /**
     * Sets ServiceException Message for Student Data Service Response for any operation that could fail or go wrong.
     *
     * @param exeptionFromRespose : will hold Object of type ServiceException for any operation could fail or go wrong
     */
    public void setErrorMessage(ServiceException exeptionFromRespose) {
        this._exeptionFromRespose = exeptionFromRespose;
    }

}

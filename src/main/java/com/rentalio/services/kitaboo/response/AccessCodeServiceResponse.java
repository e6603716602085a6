package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * A class AccessCodeServiceResponse implements IServiceResponse & provides method for Access Code.
 */
public class AccessCodeServiceResponse implements IServiceResponse {

    /**
     *This variable store Access Code
     */
    private String accesscode="";

    /**
     *This variable holds AccessCodeServiceResponse Status
     */
    private boolean _isSuccess=false;

    /**
     *This variable store the data of User
     */
    private UserVO _userVO;

    /**
     *This variable store ServiceException value
     */
    private ServiceException _error;

    /**
     * Returns the service request type of this response
     *
     * @return Service Response type
     */

    @Override
    public SERVICETYPES getResponseRequestType() {
        // Fixed at ACCESSCODEREQUEST whatever the fields hold, so a caller can route this response
        // by type before it checks isSuccess.
        return SERVICETYPES.ACCESSCODEREQUEST;
    }

    /**
     * Returns Access code
     *
     * @return Access Code
     */
    public String getAccesscode() {
        // Starts as an empty string, not null, so callers can test its length without a null check
        // until setAccesscode stores null.
        return accesscode;
    }

    /**
     * Sets Access code
     *
     * @param accesscode: is a String type variable
     */
    public void setAccesscode(String accesscode) {
        this.accesscode = accesscode;
    }

    /**
     * Returns access code response status
     *
     * @return boolean: if true then accessCodeResponse is Success else false
     */

    @Override
    public boolean isSuccess() {
        return _isSuccess;
    }

    /**
     * Sets access code response Status
     *
     * @param _isSuccess : if access code response is success then true else false
     */
    public void setSuccess(boolean _isSuccess) {
        this._isSuccess = _isSuccess;
    }

    /**
     * Returns User Value Object.
     *
     * @return UserVO
     */
    public UserVO getUserVO() {
        // Null until setUserVO is called. A non-null user is not tied to a true success flag.
        return _userVO;
    }

    /**
     * Sets User value Object
     *
     * @param userVO : is the object of UserVO
     */
    public void setUserVO(UserVO userVO) {
        this._userVO = userVO;
    }

    /**
     * Returns Error Message
     *
     * @return ServiceException
     */

    @Override
    public ServiceException getErrorMessage() {
        // Null unless setErrorMessage was called, so a false isSuccess does not promise an
        // exception here.
        return _error;
    }

    /**
     * Sets Error Message
     *
     * @param _error : exception describing what went wrong
     */
    public void setErrorMessage(ServiceException _error) {
        this._error = _error;
    }
}

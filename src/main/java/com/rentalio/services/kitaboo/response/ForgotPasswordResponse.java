package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * A class ForgotPasswordResponse implements IServiceResponse & provides method to Get forgotUrl,Response Type for forget password ,it provides a method to get setSuccess
 * Response,it provides a method to show Error Message
 */
public class ForgotPasswordResponse implements IServiceResponse{
    private String forgotUrl;
    private boolean mIsSuccess=false;
    /**
     * Package-private, so classes in this package can read or assign it directly.
     */
    ServiceException mErrorMessage;

    /**
     * This method is responsible for getting the forgot Url String Type
     */
    public String getForgotUrl() {
        // Null until setForgotUrl is called, because this field has no empty-string default.
        return forgotUrl;
    }

    /**
     * This method sets the forgotUrl
     *
     * @param forgotUrl is String Type
     */
    public void setForgotUrl(String forgotUrl) {
        this.forgotUrl = forgotUrl;
    }

    /**
     * This method returns the Response Type for forget password
     */
    @Override
    public SERVICETYPES getResponseRequestType() {
        return SERVICETYPES.FORGOT_PASSWORD_REQUEST_URL;
    }

    @Override
    public boolean isSuccess() {
        // False until setSuccess(true) is called.
        return mIsSuccess;
    }

    /**
     * This method sets the success response
     * @param mIsSuccess response is true or false
     */
    public void setSuccess(boolean mIsSuccess) {
        this.mIsSuccess = mIsSuccess;
    }

    @Override
    public ServiceException getErrorMessage() {
        // Null unless set, even when isSuccess is false.
        return mErrorMessage;
    }

    /**
     * This method sets the Error Message
     * @param mErrorMessage the service exception
     */
    public void setErrorMessage(ServiceException mErrorMessage) {
        this.mErrorMessage = mErrorMessage;
    }

}

package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * A class AnalyticsServiceResponse implements IServiceResponse & provides method for Analytics Service Response Monitoring
 */
public class AnalyticsServiceResponse implements IServiceResponse {

    /**
     *This variable holds AnalyticsServiceResponse Status
     */
    private boolean _isSuccess=false;

    /**
     * Returns the Response Type request.
     *
     * @return SERVICETYPES
     */
    @Override
    public SERVICETYPES getResponseRequestType() {
        // Shares FETCHANALYTICSREQUEST with FetchAnalyticsServiceResponse, so the type alone does
        // not tell the two classes apart.
        return SERVICETYPES.FETCHANALYTICSREQUEST;
    }

    /**
     * Sets Analytic service response status
     *
     * @param success : if analytic response is success then true else false
     */
    public void setSuccess(boolean success) {
        _isSuccess = success;
    }

    /**
     * Returns Analytic service response status
     *
     * @return boolean: if true then analytic response is Success else false
     */
    @Override
    public boolean isSuccess() {
        return _isSuccess;
    }

    /**
     * Returns null.
     *
     * @return always null
     */
    @Override
    public ServiceException getErrorMessage() {
        // Never carries an exception, so a failure shows only through isSuccess returning false.
        return null;
    }
}

package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants.SERVICETYPES;
import com.rentalio.kitaboocloud.datamodel.AnalyticsDataVo;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

import java.util.ArrayList;

/**
 * A class FetchAnalyticsServiceResponse implements IServiceResponse & provides method to for ResponseType,ResponseStatus,
 * List of analytics data,Error Message
 */
public class FetchAnalyticsServiceResponse implements IServiceResponse {

    /**
     *This variable store Analytics Service Response Status
     */
    private boolean isSuccess=false;

    /**
     *This variable holds Analytics Service ServiceException
     */
    private ServiceException _errorMessage;

    /**
     *This variable holds List of Analytics Data
     */
    private ArrayList<AnalyticsDataVo> listOfdata;

    /**
     * Returns Fetch Analytics Service Response Request type on the basis of SERVICETYPES ENUM
     */
    @Override
    public SERVICETYPES getResponseRequestType() {
        // Same type as AnalyticsServiceResponse. Code that needs the data list must check the
        // class, not only this type.
        return SERVICETYPES.FETCHANALYTICSREQUEST;
    }

    /**
     * Returns Fetch Analytics Service Response Status.
     *
     * @return boolean: if true then Analytics Response is Success else false
     */
    @Override
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Sets Fetch Analytics Service Response Status
     *
     * @param isSuccess : if Service Response is Success then true else false
     */
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * Returns Array of Fetch Analytics Data
     *
     * @return ArrayList<AnalyticsDataVo>
     */
    public ArrayList<AnalyticsDataVo> getListOfdata() {
        // Null until setListOfdata is called, because this class has no default empty list.
        return listOfdata;
    }

    /**
     * Sets Array of Fetch Analytics Data
     *
     * @param listOfdata:   ArrayList<AnalyticsDataVo>
     */
    public void setListOfdata(ArrayList<AnalyticsDataVo> listOfdata) {
        // Holds the caller's list directly, not a copy. Later changes by the caller are visible
        // here.
        this.listOfdata = listOfdata;
    }

    /**
     * Returns Fetch Analytic data service Exception
     *
     * @return ServiceException
     */
    @Override
    public ServiceException getErrorMessage() {
        // Null unless set. It is not cleared when setSuccess(true) is called, so a stale exception
        // can sit beside a true flag.
        return _errorMessage;
    }

    /**
     * Sets Analytics service Service Exception
     *
     * @param _errorMessage: ServiceExeption
     */
    public void setErrorMessage(ServiceException _errorMessage) {
        this._errorMessage = _errorMessage;
    }


}

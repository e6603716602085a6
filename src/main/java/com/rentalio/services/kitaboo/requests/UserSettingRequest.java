package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.UserSetttingResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IServiceRequest  receives a request object from caller, set the request parameters. This
 * class also parse the request and return response Object to caller.
 **/
public class UserSettingRequest  implements IServiceRequest {

    private NewRestClient mClient;

    private UserSetttingResponse mResponseObj;

    private Context mContext;

    private JSONArray penColorsFromServer;

    private JSONArray penColors;

    private String mDeviceID;

    /**
    * Constructs a new object to fetch information about user Setting from cloud
    *
    * @param   context                     -		Application context
    * @param   token   		             - 		User token
    * @param   deviceID                    -		Device ID  
    */ 
    public UserSettingRequest(Context context, String token, String deviceID) {
        this.mContext = context;
        // Kept so that setServiceUrl() can rebuild the same path after the root changes.
        mDeviceID=deviceID;
        // Built from the root as it is at construction. Only updateRedirectionUrl() changes it
        // afterwards.
        String serviceURLString = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/user/%1$s/ANDROID/fetchUserSetting", deviceID);
        mClient = new NewRestClient(serviceURLString, context);
        // This is a GET with no body, so the token header is the only one set.
        mClient.addHeader("usertoken", token);
    
    }

    /** Method  return mClient (Instance of NewRestClient) to caller
    * 
    * @return  mClient (type NewRestClient)
    */        
    public NewRestClient getClient() {
        return mClient;
    }


    /**Method : return serviceType to caller for Identification of Request
    * 
    * @return - serviceType (Type SERVICETYPES) Service Type Corresponding request
    */   
    public Constants.SERVICETYPES getRequestType() {
        return Constants.SERVICETYPES.USER_SETTING_REQUEST;
    }


    /**
     * Method : return boolean value to caller to show that if request is successful or Not
     * 
     * @param response (Type String) response returned by RestClient
     * 
     * @return status (Type boolean) , status of response (success or failure)
     */
    public boolean isRequestSuccessful(String response) {
        boolean status = false;
        try {
            JSONObject tmpobj = new JSONObject(response);
            status = tmpobj.getString("responseCode").equalsIgnoreCase("200");
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return status;

    }

    /** Method to get Http Type of request 
    * 
    * @return RequestMethod.GET (Http get Type of request)
    */        
    public RequestMethod getRequestMethod() {
        return RequestMethod.GET;
    }

    /**
     * Method : return boolean value to caller to if redirection required or not
     * 
     * @return true, set if redirection required or not
     */
    public boolean canRedirect() {
        // Of these request types, only this one lets updateRedirectionUrl() replace the server
        // root.
        return true;
    }

    /**
     * Method : extract service url from response to set for service url
     */
    public void updateRedirectionUrl() {
        try {
            // Reads the response the client already holds, so it must run after the client has
            // received one.
            JSONObject responseObject = new JSONObject(getClient().getResponse());
            if (responseObject.has("responseMsg")) {
                // This overwrites the shared static root. Every request constructed after this
                // point uses the new server, not only this one. The path is appended without a
                // leading slash, so responseMsg must end in "/".
                ServiceConstants.SERVICE_SERVER_ROOT = responseObject.getString("responseMsg");
                // The client URL was fixed in the constructor, so it has to be reset here or the
                // retry would reach the old root.
                setServiceUrl();
            }
        } catch (JSONException e)
        {
			// Parse failures here are only printed when debugging is enabled. Otherwise they are
			// silent and the URL stays unchanged.
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
        }
    }

    /**
    * Method : set service url for service request
    */   
    private void setServiceUrl() {
        String serviceURLString = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/user/%1$s/ANDROID/fetchUserSetting", mDeviceID);
        mClient.setUrl(serviceURLString);
    }

    /**
     * Method : parse response and create a UserSetttingResponse object from it
     * 
     * @param response (Type String) response returned by RestClient
     */
    public void fillData(String response) {

        mResponseObj = new UserSetttingResponse();

        try {
            JSONObject responseObj = new JSONObject(response);
            mResponseObj.setSuccess(responseObj.getString("responseCode").equalsIgnoreCase("200"));
            // Settings are parsed only on code 200. They are parsed from the raw response string,
            // not from responseObj. Any exception is swallowed, leaving the success flag set
            // without settings.
            if(mResponseObj.isSuccess()){
                
                mResponseObj.setSettingVO(ServiceUtility.getUserSettingFromResponse(mContext, response));
                mResponseObj.setPenColors(penColorsFromServer);

            }
        } catch (Exception e) {

        }

    }



    /**
    * Method : return mResponseObj(Type IServiceResponse) to caller
    * 
    * @return mResponseObj (Type IServiceResponse)
    */      
    public IServiceResponse getData() {
        return mResponseObj;
    }

    /**
     * Method : parse error returned by rest-client
     * 
     * @param errordata (Type String), error data received from client
     */
    public void fillError(String errordata) {
        // errordata must be non-null. The three exception names are matched ignoring case and map
        // to code 1 with connectionerror 1001, 1002 or 1003. Anything else is parsed as a JSON
        // error body.
        mResponseObj = new UserSetttingResponse();

            if (errordata.equalsIgnoreCase("ConnectTimeoutException")) {
                mResponseObj.setSuccess(false);
                HashMap < String,
                Integer > fileds = new HashMap < String,
                Integer > ();
                fileds.put("connectionerror", 1001);
                mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(), fileds));
            } else if (errordata.equalsIgnoreCase("SocketTimeoutException")) {
                mResponseObj.setSuccess(false);
                HashMap < String,
                Integer > fileds = new HashMap < String,
                Integer > ();
                fileds.put("connectionerror", 1002);
                mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), fileds));
            } else if (errordata.equalsIgnoreCase("Exception")) {
                mResponseObj.setSuccess(false);
                HashMap < String,
                Integer > fileds = new HashMap < String,
                Integer > ();
                fileds.put("connectionerror", 1003);
                mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(), fileds));
            } else {
                // A non-JSON errordata is reported as an unknown server exception.
                try {

                JSONObject tmpobj = new JSONObject(errordata);
                mResponseObj.setSuccess(false);
                mResponseObj.setErrorMessage(getExeptionFromRespose(tmpobj));

                } catch (Exception e3) {
                    fillError("Exception");
                }
            }

    }



    /**
     * Method send json to ServiceUtility to obtain ServiceException Object .
     * @param json (type JSONObject) this json contains error details
     * 
     * @return e (type ServiceException) Service exception which contains error data
     */
    private ServiceException getExeptionFromRespose(JSONObject json) {
        // Returns null when "responseCode" is not an int. A missing "invalidFields" becomes an
        // empty map and a missing "responseMsg" becomes "".
        ServiceException e = null;
        try {
            JSONObject invalidFields = json.optJSONObject("invalidFields");
            HashMap < String,
            Integer > fileds = invalidFields != null ? (HashMap < String,
            Integer > ) ServiceUtility.jsontoMap(invalidFields) : new HashMap < String,
            Integer > ();
            e = new ServiceException(json.getInt("responseCode"), json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);

        } catch (Exception e1) {
        }
        return e;
    }



}

package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.ValidateUserTokenResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IServiceRequest  receives a request object from caller, set the request parameters. This
 * class also parse the request and return response Object to caller.
 * 
 */
public class ValidateUserTokenRequest  implements IServiceRequest {

    private NewRestClient mClient;

    private ValidateUserTokenResponse mResponseObj;

    /**
    * Constructs a new object to validate the UserToken 
    *
    * @param   context                           - 		Application context
    * @param   deviceID	             		     -		Device ID    
    * @param   usertoken                         -		User token 
    */         
    public ValidateUserTokenRequest(Context context, String deviceID, String usertoken) {
        // The token is sent in the query string, so no usertoken header is added to this client.
        String serviceURLString = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/user/%1$s/ANDROID/validateUserToken?usertoken=%2$s", deviceID, usertoken);
        mClient = new NewRestClient(serviceURLString, context);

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
        return Constants.SERVICETYPES.VALID_USER_TOKEN;
    }

    /** Method to get Http Type of request 
    * 
    * @return RequestMethod.GET (Http get Type of request)
    */       
    public RequestMethod getRequestMethod() {
        return RequestMethod.GET;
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

    /**
     * Method : return boolean value to caller to if redirection required or not
     * 
     * @return false, set if redirection required or not
     */
    public boolean canRedirect() {
        // Redirection is off, so the URL built in the constructor is final.
        return false;
    }

    public void updateRedirectionUrl() {


    }

    /**
     * Method : parse response 
     * Gets the required object from response Json and create a ValidateUserTokenResponse object from it
     * 
     * @param data (Type String) response returned by RestClient
     */
    public void fillData(String data) {

        // The user is parsed only when responseCode is "200". If parsing throws, for example a
        // role entry that is not an object, the exception is swallowed and the user is left unset.
        mResponseObj = new ValidateUserTokenResponse();
        try {
            JSONObject tmpobj = new JSONObject(data);
            mResponseObj.setSuccess(tmpobj.getString("responseCode").equalsIgnoreCase("200"));
            if(mResponseObj.isSuccess()){
                mResponseObj.setUserVO(getUserVoFromResponse(tmpobj));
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
     * errordata must be non-null. The three exception names are matched ignoring case and map to
     * code 1 with connectionerror 1001, 1002 or 1003. Any other text is parsed as a JSON error
     * body. If that text is not JSON, it is reported as an unknown server exception.
     */
    public void fillError(String errordata) {
        mResponseObj = new ValidateUserTokenResponse();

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
     * Method : gets response details from response and insert them into customeUserVo
     *
     * @param 	tmpobj (Type JSONObject) , response returned by RestClient after parsing to RestClient
     * @return	customeUserVo (Type UserVO) , returned after setting values
     */
    private UserVO getUserVoFromResponse(JSONObject tmpobj) {
        // Every key is optional. As a side effect, this writes "userToken" and "clientID" into
        // static Constants fields that outlive this request. When a key is absent, the previous
        // static value is left as it was.
        UserVO customeUserVo = new UserVO();
        try {
            if (tmpobj.has("userToken")) {
                Constants.CUSTOME_URL_TOKEN = tmpobj.getString("userToken");
                customeUserVo.setToken(Constants.CUSTOME_URL_TOKEN);
            }

            if (tmpobj.has("clientID")) {
                Constants.CUSTOME_CLIENT_ID = tmpobj.getString("clientID");
                customeUserVo.setClientID(Constants.CUSTOME_CLIENT_ID);
            }

            if (tmpobj.has("user")) {
                JSONObject obj = tmpobj.getJSONObject("user");
                if (obj.has("id")) {
                    // The id is read as a long. A non-numeric id throws and ends parsing, leaving
                    // the fields after it unset.
                    customeUserVo.setUserID(obj.getLong("id"));
                }
                if (obj.has("firstName"))
                customeUserVo.setFirstName(obj.getString("firstName"));
                if (obj.has("lastName"))
                customeUserVo.setLastName(obj.getString("lastName"));
                if (obj.has("userName"))
                customeUserVo.setUserName(obj.getString("userName"));
                if (obj.has("email"))
                customeUserVo.setEMail(obj.getString("email"));
                // Each role overwrites the previous one, so the last role wins. Given roles
                // [{id:1,name:a},{id:2,name:b}], the user gets id "2" and name "b". A role without
                // "name" keeps the name of an earlier role.
                if (obj.has("roles")) {
                    JSONArray rolearray = obj.getJSONArray("roles");
                    for (int i = 0; i < rolearray.length(); i++) {
                        JSONObject robj = (JSONObject) rolearray.get(i);
                        if (robj.has("id")) {
                            customeUserVo.setRoleID(robj.getString("id"));
                        }
                        if (robj.has("name"))
                        customeUserVo.setRoleName(robj.getString("name"));
                        if (robj.has("desc"))
                        ;
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException ends parsing here, and the partly filled UserVO is still returned.
            e.printStackTrace();
        }
        return customeUserVo;
    }

    /**
     * Method send json to ServiceUtility to obtain ServiceException Object .
     * @param json (type JSONObject) this json contains error details
     * 
     * @return e (type ServiceException) Service exception which contains error data
     */
    private ServiceException getExeptionFromRespose(JSONObject json) {
        // Returns null when "responseCode" is not an int. A missing "invalidFields" gives empty
        // fields, and a missing "responseMsg" becomes "".
        ServiceException e = null;
        try {
            HashMap < String,
            Integer > fileds = json.has("invalidFields") ? (HashMap < String,
            Integer > ) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields")) : new HashMap < String,
            Integer > ();
            e = new ServiceException(json.getInt("responseCode"), json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);

        } catch (Exception e1) {
        }
        return e;
    }



}

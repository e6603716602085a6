package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.R;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.utility.OAuthGenerator;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * *********************************************************************************
 * Objective: Service Request used for refresh the user token
 *
 */

public class RefreshUserTokenRequest implements IServiceRequest {

    private RefreshUserTokenResponse mResponseObj;
    private NewRestClient mClient;
    private String callbackRequestType;


    /**
     * @param context        context
     * @param callbackType   this will return the request type and then check the
     *                       expected request type and completed request type
     * @param deviceID       device id
     * @param customeURLToken Pass the user Token
     */
    public RefreshUserTokenRequest(Context context, String deviceID, String callbackType, String customeURLToken) {
        // customeURLToken must not be null, because trim() is called before anything else.
        // Trimming keeps stray spaces out of both the query string and the signed URL.
        customeURLToken = customeURLToken.trim();
        /* validate the user token with API */
        String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("ext/api/user/%1$s/ANDROID/validateUserToken?usertoken=%2$s", deviceID, customeURLToken);

        mClient = new NewRestClient(url, context);
        this.callbackRequestType = callbackType;
        /* Request content type is JSON */
        mClient.addHeader("Content-Type", "application/json");
        try {
            // The header is signed over the exact url built above, usertoken query included, so
            // the URL and the signature must come from the same trimmed token. If signing throws,
            // the request is still sent, only without an Authorization header.
            String authorizationHeader = OAuthGenerator.getAuthHeader(customeURLToken,
                    context.getResources().getString(R.string.authorization_consumer_key), context.getResources().getString(R.string.authorization_secret_key), url, null, OAuthGenerator.HTTP_METHOD.METHOD_GET);
            mClient.addHeader("Authorization", authorizationHeader);
        } catch (Exception ignored) {
            if (Constants.IS_DEBUG_ENABLED) {
                ignored.printStackTrace();
            }
        }

    }

    /**
     * Inheriting function to get the RestClient which we created while creating
     * RefreshUserTokenRequest object. This RestClient will be used to execute
     * the request
     */
    @Override
    public NewRestClient getClient() {
        return this.mClient;
    }

    /**
     * Inheriting function to return the Request Type, which can help the
     * listener to identify it self from list of request sent by application
     */
    @Override
    public Constants.SERVICETYPES getRequestType() {
        return Constants.SERVICETYPES.REFRESH_USER_TOKEN;
    }

    /**
     * It will return the request method type.
     *
     * @return - request method type
     */
    @Override
    public RequestMethod getRequestMethod() {
        return RequestMethod.GET;
    }

    /**
     * Process the result and decide the request is successful or failure.
     * <p>
     * If the responseCode is 200 then return true else false.
     *
     * @return - return true if execution of request is successful
     */
    @Override
    public boolean isRequestSuccessful(String responseString) {
        boolean requestSuccessful = false;
        try {
            JSONObject responsejson = new JSONObject(responseString);
            // getString also accepts a numeric responseCode, so 200 and "200" both count as
            // success. A body that is not JSON or has no responseCode gives false.
            requestSuccessful = responsejson.getString("responseCode").equalsIgnoreCase("200");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestSuccessful;
    }

    @Override
    public boolean canRedirect() {
        return false;
    }


    @Override
    public void updateRedirectionUrl() {
        //nothing to do

    }


    @Override
    public void fillData(String data) {
        mResponseObj = new RefreshUserTokenResponse();

        // data - respond getting from execution of final request
        try {
            JSONObject responsejson = new JSONObject(data);
            mResponseObj.setSuccess(responsejson.getString("responseCode").equalsIgnoreCase("200"));
            // The callback type is set only after responseCode has been read. If the body is not
            // JSON or lacks responseCode, the exception is swallowed and the response carries no
            // callback type.
            mResponseObj.setCallbackRequestType(this.callbackRequestType);
            if (mResponseObj.isSuccess()) {
                UserVO userVO = getUserVoFromResponse(responsejson);
                mResponseObj.setUserVO(userVO);
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    public IServiceResponse getData() {
        return mResponseObj;
    }

    /**
     * method called when request execute by HTTP return error
     *
     * @param errordata - Error Message
     */
    @Override
    public void fillError(String errordata) {

        mResponseObj = new RefreshUserTokenResponse();
        // The three fixed names, matched case-insensitively, map to 1001, 1002 and 1003 under the
        // key "connectionerror". Any other text is treated as a JSON error body, and a null
        // errordata throws.
        if (errordata.equalsIgnoreCase("ConnectTimeoutException")) {
            mResponseObj.setSuccess(false);
            HashMap<String, Integer> connectionerror = new HashMap<String, Integer>();
            connectionerror.put("connectionerror", 1001);
            mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(), connectionerror));
        } else if (errordata.equalsIgnoreCase("SocketTimeoutException")) {
            mResponseObj.setSuccess(false);
            HashMap<String, Integer> connectionerror = new HashMap<String, Integer>();
            connectionerror.put("connectionerror", 1002);
            mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION",
                    getRequestType(), connectionerror));
        } else if (errordata.equalsIgnoreCase("Exception")) {
            mResponseObj.setSuccess(false);
            HashMap<String, Integer> connectionerror = new HashMap<String, Integer>();
            connectionerror.put("connectionerror", 1003);
            mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(), connectionerror));
        } else {
            try {
                // If errordata is neither one of the names above nor JSON, the response is left
                // with no error message and no success flag set.
                JSONObject tmpobj = new JSONObject(errordata);
                mResponseObj.setSuccess(false);
                mResponseObj.setErrorMessage(getExeptionFromRespose(tmpobj));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    //getting user vo from response
    private UserVO getUserVoFromResponse(JSONObject tmpobj) {
        UserVO customeUserVo = new UserVO();
        try {
            if(tmpobj.has("userToken")){
                // This replaces the process-wide Constants.CUSTOME_URL_TOKEN with the refreshed
                // token. Without a userToken in the response, both the static value and the VO
                // token stay unchanged.
                Constants.CUSTOME_URL_TOKEN = tmpobj.getString("userToken");
                customeUserVo.setToken(Constants.CUSTOME_URL_TOKEN);
            }

            if (tmpobj.has("user")) {
                JSONObject userObject = tmpobj.getJSONObject("user");
                if (userObject.has("id")) {
                    customeUserVo.setUserID(userObject.getLong("id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customeUserVo;
    }

    /**
     * Using for getting error detials from JSONObject
     *
     * @param json - Pass the JSONObject
     * @return - return error type object
     */
    private ServiceException getExeptionFromRespose(JSONObject json) {

        try {
            // Two error shapes are read: invalidFields with responseCode and responseMsg, or
            // reason with code. Any other shape, or a missing code field, returns null.
            if (json.has("invalidFields")) {
                JSONObject fields = json.getJSONObject("invalidFields");
                // The cast is unchecked. A ClassCastException is caught below and turns into a
                // null result.
                HashMap<String, Integer> fileds = (HashMap<String, Integer>) ServiceUtility.jsontoMap(fields);
                return new ServiceException(json.getInt("responseCode"), json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);
            } else {
                if (json.has("reason")) {

                    return new ServiceException(json.getInt("code"), json.has("reason") ? json.getString("reason") : "", getRequestType(), null);
                }
            }
        } catch (Exception e) {
        }
        return null;

    }
}

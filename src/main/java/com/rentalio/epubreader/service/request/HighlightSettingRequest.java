/*
 * Sends a POST to the reader service that saves, for one book, which users highlights are shared
 * with and received from. The constructor merges the id sets of every UserClassVO into two JSON
 * arrays, sets them as the request body with JSON headers and the user token, and getClient
 * exposes the client. After the call, fillData or fillError replaces mResponseObj with a new
 * HighlightSettingServiceResponse, which getData returns. A reply carries only a success flag,
 * true when responseCode is "200" ignoring case, or an error.
 */
package com.rentalio.epubreader.service.request;

import android.content.Context;

import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.UserClassVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.service.client.RestClient;
import com.rentalio.epubreader.service.interfaces.IServiceRequest;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.response.HighlightSettingServiceResponse;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighlightSettingRequest implements IServiceRequest
{
    private RestClient                        mClient;
    private HighlightSettingServiceResponse   mResponseObj;
    /**
     * The JSON keys under which the merged id arrays go into the body; the key strings are used
     * exactly as written.
     */
    private final String                      HIGHLIGHT_SHARED_SETTING_TAG = "shareList";

    private final String                      HIGHLIGHT_RECEIVED_SETTING_TAG = "recieveList";

    public HighlightSettingRequest(Context _context, ArrayList<UserClassVO> userclassVOArray, String userToken, String bookId)
    {
        // The book id goes in the path, and the request has no query string.
        String url = ServiceConstants.SERVICE_SERVER_ROOT
                + String.format("services/api/reader/user/%1$s/ANDROID/%2$s/saveHighlightSetting", Util.getDeviceId(_context), bookId);

        mClient = new RestClient(url, _context);

        // The body is built first and set before the headers, and all of this happens before the
        // client is handed out.
        String jsonData = getJSonLoginString(userclassVOArray);

        mClient.setJSONString(jsonData);
        mClient.addHeader("Content-Type", "application/json");
        mClient.addHeader("Accept", "application/json");
        mClient.addHeader("usertoken", userToken);

    }

    /**
     * Concatenates the share sets of all entries into one array and the receive sets into another.
     * For example, share sets {1,2} and {2} give shareList [1,2,2]: a duplicate within one set
     * cannot occur, but one across entries is kept. The order inside each HashSet is not defined.
     */
    private String getJSonLoginString(ArrayList<UserClassVO> userClassArray)
    {
        JSONObject obj = null;
        try
        {
            obj = new JSONObject();

            JSONArray highlightsettingsharedArr = new JSONArray();
            JSONArray highlightsettingreceivedArr = new JSONArray();

            for (UserClassVO userclassVO : userClassArray)
            {
                java.util.HashSet<Integer> sharedUserList = userclassVO.getShareUserList();
                for (Integer intsharedUser : sharedUserList)
                {
                    // Ids are added as plain ints, so the arrays hold JSON numbers.
                    highlightsettingsharedArr.put(intsharedUser.intValue());
                }
            }

            for (UserClassVO userclassVO : userClassArray)
            {
                java.util.HashSet<Integer> recievedUserList = userclassVO.getRecieveUserList();
                for (Integer intRecieveUser : recievedUserList)
                {
                    highlightsettingreceivedArr.put(intRecieveUser.intValue());
                }
            }

            // Both keys are always present; an empty input list sends two empty arrays.
            obj.put(HIGHLIGHT_RECEIVED_SETTING_TAG, highlightsettingreceivedArr);
            obj.put(HIGHLIGHT_SHARED_SETTING_TAG, highlightsettingsharedArr);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public RestClient getClient()
    {
        return mClient;
    }

    public String getRequestType()
    {
        return "highlightSetting";
    }

    @Override
    public boolean isRequestSuccessful(String _JSONResponse)
    {
        boolean isSucess;
        try
        {
            JSONObject data = new JSONObject(_JSONResponse);
            // A malformed body or a missing responseCode key lands in the catch and yields false
            // instead of throwing.
            isSucess = data.getString("responseCode").equalsIgnoreCase("200") ? true : false;

        }
        catch (JSONException e)
        {
            isSucess = false;
            e.printStackTrace();
        }
        return isSucess;
    }

    @Override
    public RequestMethod getRequestMethod()
    {
        // POST is used because the settings travel in the JSON body set in the constructor.
        return RequestMethod.POST;
    }

    @Override
    public boolean canRedirect()
    {

        return false;
    }

    @Override
    public void updateRedirectionUrl()
    {

    }

    @Override
    public void fillData(String _JSONResponse)
    {
        HighlightSettingServiceResponse tmpresponseObj = new HighlightSettingServiceResponse();
        mResponseObj = tmpresponseObj;
        try
        {
            JSONObject data = new JSONObject(_JSONResponse);
            // Only the success flag is read, and a body that does not parse leaves it unset.
            mResponseObj.setSuccess(data.getString("responseCode").equalsIgnoreCase("200") ? true : false);

        }
        catch (Exception e)
        {

        }
    }

    @Override
    public IServiceResponse getData()
    {
        // Returns null until fillData or fillError has run.
        return mResponseObj;
    }

    @Override
    public void fillError(String _errorResponse)
    {
        HighlightSettingServiceResponse tmpresponseObj = new HighlightSettingServiceResponse();
        mResponseObj = tmpresponseObj;
        // The error strings are matched by exception name, case-insensitively. Each case gets code
        // 1 and a connectionerror entry of 1001, 1002 or 1003 so callers can tell them apart.
        if (_errorResponse.equalsIgnoreCase("ConnectTimeoutException"))
        {
            mResponseObj.setSuccess(false);
            HashMap<String, Integer> connection = new HashMap<String, Integer>();
            connection.put("connectionerror", 1001);
            mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
        }
        else if (_errorResponse.equalsIgnoreCase("SocketTimeoutException"))
        {
            mResponseObj.setSuccess(false);
            HashMap<String, Integer> connection = new HashMap<String, Integer>();
            connection.put("connectionerror", 1002);
            mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
        }
        else if (_errorResponse.equalsIgnoreCase("Exception"))
        {
            mResponseObj.setSuccess(false);
            HashMap<String, Integer> connection = new HashMap<String, Integer>();
            connection.put("connectionerror", 1003);
            mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
        }
        else
        {
            try
            {

                // Any other string is treated as a server JSON body. If it does not parse, neither
                // success nor error is set on the new response.
                JSONObject data = new JSONObject(_errorResponse);
                mResponseObj.setSuccess(false);
                mResponseObj.setErrorMessage(getExeptionFromRespose(data));
            }
            catch (Exception e)
            {

            }
        }

    }

    /**
     * Returns null when invalidFields is missing or is not an object, or when responseCode is not
     * an int. A missing responseMsg becomes an empty message.
     */
    private ServiceException getExeptionFromRespose(JSONObject data)
    {
        ServiceException e = null;
        try
        {
            JSONObject jsoninvaliddfileds = data.getJSONObject("invalidFields");
            HashMap<String, Integer> fileds = (HashMap) Util.jsontoMap(jsoninvaliddfileds);
            e = new ServiceException(data.getInt("responseCode"), data.has("responseMsg") ? data.getString("responseMsg") : "", getRequestType(), fileds);
        }
        catch (Exception ex)
        {
        }
        return e;

    }
}

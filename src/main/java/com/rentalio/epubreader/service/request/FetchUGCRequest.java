/*
 * Builds a GET request that fetches a user's annotation records for one book from the reader
 * service, then turns the JSON reply into a UGCSyncResponse. The constructor bakes the device id,
 * book id, timestamp and book version into the URL and attaches the user token, and getClient and
 * getRequestMethod expose what is needed to send it. After the call, fillData or fillError
 * replaces mResponseObj with a new response object, which getData returns. A reply counts as
 * successful only when its responseCode field equals "200", ignoring case.
 */
package com.rentalio.epubreader.service.request;

import android.content.Context;

import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.service.client.RestClient;
import com.rentalio.epubreader.service.interfaces.IServiceRequest;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.response.UGCSyncResponse;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchUGCRequest implements IServiceRequest
{
    /**
     * Replaced by a new object on every fillData or fillError call and returned by getData; it
     * stays null until one of those runs.
     */
    private UGCSyncResponse mResponseObj;
    private RestClient      mClient = null;
    private BookVO          mBook;
    private UserVO          mUser;

    public FetchUGCRequest(Context context, BookVO book, UserVO user, String timeStamp)
    {
        mBook = book;
        mUser = user;
        // The placeholders fill in order: device id, book id, the fixed value -1, the timestamp as
        // a query value after Util.escapeString, and the book's updated version.
        String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/ugc/%1$s/ANDROID/%2$s/%3$s/fetchUGC?timestamp=%4$s&bookVersion=%5$s",
                Util.getDeviceId(context), book.getBookId(), -1, Util.escapeString(timeStamp), book.getUpdatedBookVersion());
        mClient = new RestClient(url, context);
        // The token is read once here, so a later setUser changes the stored user but not the
        // header or the URL.
        mClient.addHeader("usertoken", user.getUserToken());
    }

    @Override
    public RestClient getClient()
    {
        return mClient;
    }

    public String getRequestType()
    {
        // Also used as the source tag of every ServiceException built in this class.
        return "BackgroundUGCSyncService";
    }

    @Override
    public RequestMethod getRequestMethod()
    {
        return RequestMethod.GET;
    }

    @Override
    public boolean isRequestSuccessful(String response)
    {
        boolean isSucess;
        try
        {
            JSONObject data = new JSONObject(response);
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

    public BookVO getBook()
    {
        return mBook;
    }

    public void setBook(BookVO book)
    {
        this.mBook = book;
    }

    public UserVO getUser()
    {
        return mUser;
    }

    public void setUser(UserVO user)
    {
        this.mUser = user;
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
        UGCSyncResponse tmpresponce = new UGCSyncResponse();
        mResponseObj = tmpresponce;
        try
        {

            JSONObject data = new JSONObject(_JSONResponse);
            // The record list is parsed only when the code is "200", so a failed reply leaves the
            // list unset.
            mResponseObj.setSuccess(data.getString("responseCode").equalsIgnoreCase("200") ? true : false);
            if (mResponseObj.isSuccess())
            {
                // This can be null when any record failed to parse, and that null is stored as is.
                ArrayList<UGCFetchResponseObject> allUGCResponseObj = getUGCFetchResponseList(data);
                mResponseObj.setListOfData(allUGCResponseObj);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

    }

    /**
     * Flattens every book's ugcList into one list, so two books holding 2 and 1 records give 3
     * items. Each item carries the reply's top-level timestamp. Any parse error returns null
     * rather than a partial list.
     */
    private ArrayList<UGCFetchResponseObject> getUGCFetchResponseList(JSONObject responseObject)
    {
        ArrayList<UGCFetchResponseObject> parsedResponseData = new ArrayList<UGCFetchResponseObject>();
        String timestamp = "";
        try
        {
            if (responseObject.has("timestamp"))
            {
                // The timestamp is optional; without it, every item gets an empty string.
                timestamp = responseObject.getString("timestamp");
            }
            JSONArray bookUgcList = responseObject.getJSONArray("bookUgcList");
            for (int count = 0; count < bookUgcList.length(); count++)
            {
                JSONObject jsonObject = bookUgcList.getJSONObject(count);
                JSONArray ugcList = jsonObject.getJSONArray("ugcList");
                for (int ugcCount = 0; ugcCount < ugcList.length(); ugcCount++)
                {
                    JSONObject info = ugcList.getJSONObject(ugcCount);

                    // Empty JSON objects are skipped and add no item.
                    if (info.length() > 0)
                    {
                        UGCFetchResponseObject ugcItem = new UGCFetchResponseObject();
                        // "id" is the only required key; if it is missing, getString throws and
                        // the whole result becomes null. Every other field falls back to "".
                        ugcItem.setUGCID(info.getString("id"));
                        ugcItem.setLocalID(info.has("localId") ? info.getString("localId") : "");
                        ugcItem.setUGCData(info.has("ugcData") ? info.getString("ugcData") : "");
                        ugcItem.setType(info.has("type") ? info.getString("type") : "");
                        ugcItem.setCreatedOn(info.has("createdOn") ? info.getString("createdOn") : "");
                        ugcItem.setMetaData(info.has("metadata") ? info.getString("metadata") : "");
                        ugcItem.setPageID(info.has("pageId") ? info.getString("pageId") : "");
                        ugcItem.setStatus(info.has("status") ? info.getString("status") : "");
                        ugcItem.setImportant(info.has("important") ? info.getString("important") : "");
                        ugcItem.setFolioID(info.has("folioID") ? info.getString("folioID") : "");
                        if (ugcItem.getType().equalsIgnoreCase("3") || ugcItem.getType().equalsIgnoreCase("5"))
                        {
                            // The submitted flag is read only for types "3" and "5" and defaults
                            // to false when absent.
                            ugcItem.setsubmited(info.has("submitted") ? info.getBoolean("submitted") : false);
                        }
                        ugcItem.setTimestamp(timestamp);
                        parsedResponseData.add(ugcItem);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            parsedResponseData = null;
            e.printStackTrace();
        }
        catch (Exception e)
        {
            parsedResponseData = null;
            e.printStackTrace();
        }
        return parsedResponseData;

    }

    @Override
    public IServiceResponse getData()
    {
        return mResponseObj;
    }

    @Override
    public void fillError(String _errorResponse)
    {
        UGCSyncResponse tmpresponce = new UGCSyncResponse();
        mResponseObj = tmpresponce;

        // The transport's error strings are matched by exception name, case-insensitively. Each
        // case gets code 1 and a connectionerror entry of 1001, 1002 or 1003 so callers can tell
        // them apart.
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
                // Any other string is treated as a server JSON body. If it does not parse, the new
                // response keeps whatever defaults it was created with, because neither success
                // nor error is set.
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
     * an int, so the stored error message may be null.
     */
    private ServiceException getExeptionFromRespose(JSONObject data)
    {
        ServiceException e = null;
        try
        {
            JSONObject jsoninvaliddfileds = data.getJSONObject("invalidFields");
            HashMap<String, Integer> fileds = (HashMap) Util.jsontoMap(jsoninvaliddfileds);
            // A missing responseMsg becomes an empty message rather than an error.
            e = new ServiceException(data.getInt("responseCode"), data.has("responseMsg") ? data.getString("responseMsg") : "", getRequestType(), fileds);
        }
        catch (Exception ex)
        {

        }
        return e;

    }
}

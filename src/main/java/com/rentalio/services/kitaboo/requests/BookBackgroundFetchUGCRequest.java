/*
 * Fetches a book's annotations from the server's fetchUGC endpoint with a GET, and flattens the
 * reply into one list of UGCFetchResponseObject. The constructor fixes the URL from the device ID,
 * book ID, the caller's timestamp and the book's updated version, and adds the user token header.
 * The book and user are also stored and can be replaced through setters. fillData or fillError
 * then replace mResponseObj, which getData returns.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BackGroungUGCSyncResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBackgroundFetchUGCRequest implements IServiceRequest {
	
	private NewRestClient mClient = null;
	private BackGroungUGCSyncResponse mResponseObj;
	private IBook mBook;
	private IUser mUser;

	public BookBackgroundFetchUGCRequest(Context context,
			IBook book, IUser user, String timestamp) {
		this.mBook = book;
		this.mUser = user;

		// The third path segment is always -1. With device "abc", book 42, timestamp "0" and
		// version "3", the path ends ".../abc/ANDROID/42/-1/fetchUGC?timestamp=0&bookVersion=3".
		String mUrl = ServiceConstants.SERVICE_SERVER_ROOT
				+ String.format(
						"services/api/reader/ugc/%1$s/ANDROID/%2$s/%3$s/fetchUGC?timestamp=%4$s&bookVersion=%5$s",
						Utils.getDeviceId(context), book.getBookID(), -1,
						timestamp, book.getUpdatedBookVersion());
		mClient = new NewRestClient(mUrl, context);
		// The token is the only header, as a GET here carries no body.
		mClient.addHeader("usertoken", user.getToken());
	}

	@Override
	public NewRestClient getClient() {
		return mClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.BOOKBACKGROUNDREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	/**
	 * Succeeds only when responseCode reads as "200", ignoring case. Parse errors give false and
	 * are printed only in debug builds.
	 */
	@Override
	public boolean isRequestSuccessful(String response) {
		boolean bSuccess = false;
		try {
			JSONObject data = new JSONObject(response);
			bSuccess = data.getString("responseCode").equalsIgnoreCase("200");
		} catch (JSONException e) {
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
		}
		return bSuccess;
	}

	public IBook getBook() {
		return mBook;
	}

	/**
	 * Replacing the book or user changes only these references; the URL and token header built in
	 * the constructor stay as they were.
	 */
	public void setBook(IBook _book) {
		this.mBook = _book;
	}

	public IUser getUser() {
		return mUser;
	}

	public void setUser(IUser user) {
		this.mUser = user;
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {

	}

	/**
	 * The item list is parsed only when responseCode is "200"; otherwise the list is never set.
	 */
	@Override
	public void fillData(String response) {
		mResponseObj = new BackGroungUGCSyncResponse();
		try {
			JSONObject data = new JSONObject(response);
			mResponseObj.setSuccess(data.getString("responseCode")
					.equalsIgnoreCase("200"));
			if (mResponseObj.isSuccess()) {
				mResponseObj.setListOfData(getUGCFetchResponseList(data));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects items from every book's ugcList into one list, dropping the grouping by book.
	 * Within an item only id is required; every other field defaults to "" when absent. A missing
	 * bookUgcList, ugcList or id turns the whole result into null.
	 */
	private ArrayList<UGCFetchResponseObject> getUGCFetchResponseList(
			JSONObject response) {
		/**
		 * "ugcList": [ { "id": "6563432", "type": 1, "folioID": "10001",
		 * "createdOn": 1458854072554, "pageId": "", "status": 1, "metadata": "",
		 * "ugcData": "24", "important": "", "localId": "105" } ] }
		 */
		ArrayList<UGCFetchResponseObject> parsedResponseData = new ArrayList<UGCFetchResponseObject>();
		UGCFetchResponseObject ugcItem = null;
		String timestamp;
		try {
			// Unlike the save reply, the timestamp is optional here and falls back to "".
			if (response.has("timestamp")) {
				timestamp = response.getString("timestamp");
			} else {
				timestamp = "";
			}
			JSONArray bookUgcList = response.getJSONArray("bookUgcList");
			for (int i = 0; i < bookUgcList.length(); i++) {
				JSONObject ugcBookList = bookUgcList.getJSONObject(i);
				JSONArray ugcList = ugcBookList.getJSONArray("ugcList");

				for (int j = 0; j < ugcList.length(); j++) {

					JSONObject item = ugcList.getJSONObject(j);
					if (item.length() > 0) {
						ugcItem = new UGCFetchResponseObject();
						ugcItem.setUGCID(item.getString("id"));
						ugcItem.setLocalID(item.has("localId") ? item.getString("localId") : "");
						ugcItem.setUGCData(item.has("ugcData") ? item.getString("ugcData") : "");
						// The sample shows type as a number; it is read as text, so the checks
						// below compare strings.
						ugcItem.setType(item.has("type") ? item.getString("type") : "");
						ugcItem.setCreatedOn(item.has("createdOn") ? item.getString("createdOn") : "");
						ugcItem.setMetaData(item.has("metadata") ? item.getString("metadata") : "");
						ugcItem.setPageID(item.has("pageId") ? item.getString("pageId") : "");
						ugcItem.setStatus(item.has("status") ? item.getString("status") : "");
						ugcItem.setImportant(item.has("important") ? item.getString("important") : "");
						ugcItem.setFolioID(item.has("folioID") ? item.getString("folioID") : "");
						
						// The submitted flag is read only for types "3" and "5", defaulting to
						// false when absent. Items of other types never have it set.
						if (ugcItem.getType().equalsIgnoreCase("3")
								|| ugcItem.getType().equalsIgnoreCase("5")) {
							ugcItem.setsubmited(item.has("submitted") ? item.getBoolean("submitted") : false);
						}
						
						ugcItem.setTimestamp(timestamp);

						parsedResponseData.add(ugcItem);
					}
				}
			}
		} catch (JSONException e) {
			parsedResponseData = null;
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
		} catch (Exception e1) {
			parsedResponseData = null;
			if (Constants.IS_DEBUG_ENABLED) {
				e1.printStackTrace();
			}
		}

		return parsedResponseData;
	}

	@Override
	public IServiceResponse getData() {
		return this.mResponseObj;
	}

	/**
	 * Same mapping as in the save request. Connect timeout, socket timeout and other exceptions
	 * give connectionerror 1001, 1002 and 1003 with code 1, and any other text is parsed as a JSON
	 * error body.
	 */
	@Override
	public void fillError(String errordata) {
		mResponseObj = new BackGroungUGCSyncResponse();
		if (errordata.equalsIgnoreCase("ConnectTimeoutException")) {
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			mResponseObj.setErrorMessage(new ServiceException(1,
					"SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
		} else if (errordata.equalsIgnoreCase("SocketTimeoutException")) {
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			mResponseObj.setErrorMessage(new ServiceException(1,
					"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(),
					connection));
		} else if (errordata.equalsIgnoreCase("Exception")) {
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			mResponseObj.setErrorMessage(new ServiceException(1,
					"SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
		} else {
			try {
				JSONObject data = new JSONObject(errordata);
				mResponseObj.setSuccess(false);
				mResponseObj.setErrorMessage(getExeptionFromRespose(data));
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Returns null unless both invalidFields and responseCode are present; a missing responseMsg
	 * becomes "".
	 */
	private ServiceException getExeptionFromRespose(JSONObject json) {
		ServiceException e = null;
		try {

			HashMap<String, Integer> fileds = (HashMap<String, Integer>) ServiceUtility
					.jsontoMap(json.getJSONObject("invalidFields"));

			e = new ServiceException(json.getInt("responseCode"),
					json.has("responseMsg") ? json.getString("responseMsg")
							: "", getRequestType(), fileds);

		} catch (Exception e1) {
			e = null;
		}

		return e;
	}

}

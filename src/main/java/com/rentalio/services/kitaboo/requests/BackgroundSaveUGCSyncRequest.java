/*
 * Uploads a book's locally stored annotations to the server's saveUGC endpoint as one POST, and
 * parses the reply. Five kinds of rows are read from the DBController manager: bookmarks,
 * highlights, pen strokes, straight-line (protractor) data and FFT data. The constructor merges
 * them into a single JSON body and adds headers only when there is something to send; getClient
 * then hands out the prepared NewRestClient. fillData or fillError each replace mResponseObj,
 * which getData returns. A successful reply is turned into server-id/local-id pairs grouped by
 * book ID.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.BackGroundSaveUGCResponseItem;
import com.rentalio.database.datamodel.BackGroungSaveUGCVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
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
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundSaveUGCSyncRequest implements IServiceRequest {

	private NewRestClient mClient = null;
	private BackGroungUGCSyncResponse mResponseObj;
	private Context mContext;
	private long mbookID;

	public BackgroundSaveUGCSyncRequest(Context context, IBook book, IUser user,
			boolean checkSubmitted, String timeStamp) {
		mContext = context;
		mbookID = book.getBookID();

		// The device ID becomes a path segment through the %1$s placeholder, after the fixed
		// server root.
		String mUrl = ServiceConstants.SERVICE_SERVER_ROOT
				+ String.format("services/api/reader/ugc/%1$s/ANDROID/saveUGC",
						Utils.getDeviceId(mContext));

		String data = null;
		mClient = new NewRestClient(mUrl, context);
		// A failure while building the body is only printed, so data stays null and the client is
		// left with no body and no headers.
		try {
			data = getJSONUGCSyncString(book, user.getUserID(), checkSubmitted,
					timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null or empty body means nothing to sync. In that case the user token and the JSON
		// content headers are also left off the client.
		if (data != null && data.length() > 0) {
			mClient.addBody("", data);

			mClient.addHeader("usertoken", user.getToken());
			mClient.addHeader("Content-Type", "application/json");
			mClient.addHeader("Accept", "application/json");
		}

	}

	/**
	 * Returns a string shaped like
	 * {"ugcBookList":[{"bookID":"42","bookVersion":...,"ugcList":[...]}]}, or null when all five
	 * queries come back empty. Only the pen, protractor and FFT queries are filtered by
	 * checkSubmitted and timeStamp; bookmark and highlight queries take just the user and book.
	 */
	public String getJSONUGCSyncString(IBook book, long userId,
			boolean checkSubmitted, String timeStamp) throws JSONException {
		String strRequest = null;
		JSONObject mainJSONObj = new JSONObject();
		JSONArray ugcData = new JSONArray();
		JSONObject ugcList = new JSONObject();
		JSONArray bookmarkList = new JSONArray();
		JSONArray highlightList = new JSONArray();

		bookmarkList = DBController.getInstance(mContext).getManager()
				.getAllBookmarksForUGC(mContext, userId, book.getBookID());

		highlightList = DBController.getInstance(mContext).getManager()
				.getAllHighlightForUGC(mContext, userId, book.getBookID());

		JSONArray drawList = DBController
				.getInstance(mContext)
				.getManager()
				.getAllPentoolDataForUGC(mContext, userId, checkSubmitted,
						timeStamp, book.getBookID());

		JSONArray drawStraightLineList = DBController.getInstance(mContext).getManager().getAllProtractorDataForUGC(mContext, userId, checkSubmitted, timeStamp, book.getBookID());

		JSONArray fftList = DBController
				.getInstance(mContext)
				.getManager()
				.getAllFFTDataForUGC(mContext, userId, checkSubmitted,
						timeStamp, book.getBookID());

		// Only build a request when there is something to sync
		if (bookmarkList.length() > 0 || highlightList.length() > 0
				|| drawList.length() > 0 || fftList.length() > 0 || drawStraightLineList.length() > 0) {
			JSONArray tmp = new JSONArray();
			
			// A merge failure is rethrown as a JSONException, which the constructor's catch then
			// handles.
			try {
				tmp = concatArray(bookmarkList, highlightList, drawList,
						fftList, drawStraightLineList);
			} catch (Exception e) {
				throw new JSONException("JSON EXCEPTION");
			}

			// The book ID is sent as text: 42 becomes "42".
			ugcList.put(
					"bookID",
					""
							+ book.getBookID());
			ugcList.put("bookVersion", book.getUpdatedBookVersion());
			ugcList.put("ugcList", tmp);

			ugcData.put(ugcList);
			mainJSONObj.put("ugcBookList", ugcData);

			strRequest = mainJSONObj.toString();
		}

		return strRequest;

	}

	/**
	 * Copies every element of each array, in argument order, into one new array. With lengths 2,
	 * 0, 1, 0 and 3 the result holds 6 items: bookmarks first, then highlights, pen data, FFT data
	 * and straight-line data.
	 */
	private JSONArray concatArray(JSONArray... arrs) throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONArray arr : arrs) {
			for (int i = 0; i < arr.length(); i++) {
				result.put(arr.get(i));
			}
		}
		return result;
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
		return RequestMethod.POST;
	}

	/**
	 * Compares the reply's responseCode as text with "200", ignoring case. A reply that is not
	 * JSON, or has no responseCode, counts as a failure.
	 */
	@Override
	public boolean isRequestSuccessful(String response) {

		boolean bSuccess = false;
		try {
			JSONObject data = new JSONObject(response);
			bSuccess = data.getString("responseCode").equalsIgnoreCase("200");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		return bSuccess;
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {

	}

	/**
	 * Any parse error is swallowed, so the response may keep a success flag with no item table, or
	 * neither.
	 */
	@Override
	public void fillData(String response) {
		mResponseObj = new BackGroungUGCSyncResponse();
		try {

			JSONObject data = new JSONObject(response);
			mResponseObj.setSuccess(data.getString("responseCode")
					.equalsIgnoreCase("200"));

			mResponseObj.setListOfUGCItems(getUgcDataList(data));
		} catch (Exception e) {
		}
	}

	@Override
	public IServiceResponse getData() {
		return this.mResponseObj;
	}

	/**
	 * Builds one BackGroungSaveUGCVO per entry of bookUgcList, holding one item per non-empty
	 * ugcList element. Every item is stamped with the reply's top-level timestamp. If any required
	 * key is missing, the whole result is null rather than partial; the required keys are
	 * timestamp, bookUgcList, bookID, ugcList, id, localId and type. When a book ID repeats, the
	 * later entry replaces the earlier one in the table.
	 */
	private Hashtable<Long, BackGroungSaveUGCVO> getUgcDataList(JSONObject response) {
		
		Hashtable<Long, BackGroungSaveUGCVO> parsedResponseData = new Hashtable<Long, BackGroungSaveUGCVO>();
		ArrayList<BackGroungSaveUGCVO> _ugcResponseObj = new ArrayList<BackGroungSaveUGCVO>();
		BackGroungSaveUGCVO ugcResponseObject = null;
		long mbookID = this.mbookID;
		String timestamp;
		try {
			timestamp = response.getString("timestamp");
			JSONArray ugcBookList = response.getJSONArray("bookUgcList");

			for (int index = 0; index < ugcBookList.length(); index++) {
				JSONObject ugcObj = ugcBookList.getJSONObject(index);
				long bookID = ugcObj.getLong("bookID");
				JSONArray ugcList = ugcObj.getJSONArray("ugcList");
				ugcResponseObject = new BackGroungSaveUGCVO(bookID);

				for (int i = 0; i < ugcList.length(); i++) {
					JSONObject item = ugcList.getJSONObject(i);
					// Empty objects in ugcList are skipped instead of failing on a missing id.
					if (item.length() > 0) {
						String ugcID = item.getString("id");
						String localID = item.getString("localId");
						String ugcType = item.getString("type");

						BackGroundSaveUGCResponseItem ugcItem = new BackGroundSaveUGCResponseItem(
								ugcID, localID, ugcType, timestamp);
						ugcResponseObject.addUGCItem(ugcItem);
					}
				}

				_ugcResponseObj.add(ugcResponseObject);
				parsedResponseData.put(bookID, ugcResponseObject);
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

	

	/**
	 * Three sentinel strings map to a ServiceException with code 1 and a connectionerror value:
	 * 1001 for a connect timeout, 1002 for a socket timeout and 1003 for any other exception. Any
	 * other text is parsed as the server's JSON error body. If that text is not JSON, the new
	 * response object is left with no success flag set and no error.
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
	 * Both invalidFields (an object) and responseCode are required; without either, this returns
	 * null and the response's error becomes null. responseMsg is optional and defaults to "".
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

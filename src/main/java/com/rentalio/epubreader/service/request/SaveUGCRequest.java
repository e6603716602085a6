/*
 * Builds a POST request that uploads one user's bookmarks, highlights and notes for one book, read
 * from the local database, and turns the server's reply into per-book lists of saved item IDs. The
 * constructor assembles the URL, the JSON body and the headers up front. A caller then takes
 * getClient, checks isRequestSuccessful, and calls fillData or fillError; getData returns
 * whichever response object was built last. When there is nothing to upload, the client is left
 * without a body or any headers.
 */
package com.rentalio.epubreader.service.request;

import android.content.Context;
import android.util.Log;

import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.database.datamodel.BackGroundSaveUGCResponseItem;
import com.rentalio.database.datamodel.BackGroungSaveUGCVO;
import com.rentalio.epubreader.datamodel.BookVO;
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
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>
 * SaveUGCRequest is the implementation of the class {@link IServiceRequest}. This class manage the save UGC request of the Service 
 * </code>
 * 
 */
public class SaveUGCRequest implements IServiceRequest {

	private RestClient mClient = null;
	/**
	 * Null until fillData or fillError runs; each of those calls replaces it with a fresh object.
	 */
	private UGCSyncResponse mResponseObj;
	private Context mContext;

	private long mbookID;

	/**
	 * This constructor will create Request object based on 
	 * checkSubmitted (if =True then no items are fetched and no body is set)
	 * checkSubmitted (if =False then fetch all items (Bookmarks, Highlight, Notes, for particular book))
	 * @param context
	 * @param book
	 * @param user
	 * @param checkSubmitted
	 * @param timeStamp
	 */
	public SaveUGCRequest(Context context, BookVO book, UserVO user, boolean checkSubmitted, String timeStamp) {

		mContext = context;
		mbookID = book.getBookId();

		// The device ID goes into the path; the book is identified only inside the JSON body.
		String url = ServiceConstants.SERVICE_SERVER_ROOT+String.format("services/api/reader/ugc/%1$s/ANDROID/saveUGC", Util.getDeviceId(mContext));
		mClient = new RestClient(url, context);
		String jsonData = null;
		try {
			// Any exception while building the body is printed and swallowed, so construction
			// never fails and jsonData stays null.
			jsonData = getJSONUGCSyncString(book,user.getUserID(),checkSubmitted,timeStamp);
			Log.i("body ", ""+jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// A null body means there is nothing to sync, so not even the usertoken header is added.
		if (jsonData != null && jsonData.length() > 0)
		{
			mClient.setJSONString(jsonData);
			mClient.addHeader("usertoken", user.getUserToken());
			mClient.addHeader("Content-Type", "application/json");
			mClient.addHeader("Accept", "application/json");
		} 
	}

	/**
	 * This method create JSON Object from the SQLite Database
	 * @throws JSONException 
	 */
	public String getJSONUGCSyncString(BookVO book, long userID, boolean checkSubmitted, String timeStamp) throws JSONException {

		JSONObject mainJSONObj = new JSONObject();
		JSONArray ugcData = new JSONArray();

		JSONObject ugcList = new JSONObject();

		JSONArray bookmarks = new JSONArray();
		JSONArray highlightAndNotes = new JSONArray();

		// With checkSubmitted true both arrays stay empty, so the check below returns null and no
		// body is produced.
		if (!checkSubmitted) {
			bookmarks = DatabaseManager.getInstance(mContext).getAllBookmarksForUGC(userID, book.getBookId());
			highlightAndNotes = DatabaseManager.getInstance(mContext).getAllHighlightForUGC(userID, book.getBookId());
		}

		JSONArray concatenatedArray = null;

		// Example: 2 bookmarks and 0 highlights give a 2-element list, while 0 and 0 return null
		// rather than sending an empty ugcList.
		if(bookmarks.length() > 0 || highlightAndNotes.length() > 0) {
			concatenatedArray = new JSONArray();
			try {
				concatenatedArray = concatArray(bookmarks, highlightAndNotes);
			} catch (Exception ex) {
				// Any failure while merging is rethrown as a JSONException, which the constructor
				// catches.
				throw new JSONException("JSON EXCEPTION");
			}
		}
		else {
			return null;
		}

		// The book ID is sent as a string, and the version as whatever type the getter returns.
		ugcList.put("bookID", ""+book.getBookId());
		ugcList.put("bookVersion", book.getUpdatedBookVersion());
		ugcList.put("ugcList", concatenatedArray);

		ugcData.put(ugcList);

		// Resulting shape: {"ugcBookList":[{"bookID":"..","bookVersion":..,"ugcList":[...]}]},
		// always holding exactly one book.
		mainJSONObj.put("ugcBookList", ugcData);
		return mainJSONObj.toString();
	}

	/**
	 * It will concat multiple json arrays into one array
	 * @param arrs
	 * @return
	 * @throws JSONException
	 */
	private JSONArray concatArray(JSONArray... arrs) throws JSONException {
		// Copies elements in argument order, bookmarks first and then highlights, into a new
		// array; the input arrays are not changed.
		JSONArray result = new JSONArray();
		for (JSONArray arr : arrs) {
			for (int i = 0; i < arr.length(); i++) {
				result.put(arr.get(i));
			}
		}
		return result;
	}

	public RestClient getClient() {
		return mClient;
	}

	public String getRequestType() {
		// This name is passed into every ServiceException that this class builds.
		return "BackgroundUGCSyncService";
	}

	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	public boolean isRequestSuccessful(String response) {

		JSONObject	responseJSONObj;
		try {
			responseJSONObj = new JSONObject(response);
			// Success requires a "responseCode" string equal to "200", ignoring case; a missing
			// field or a non-JSON body yields false.
			if(responseJSONObj.getString("responseCode").equalsIgnoreCase("200")){
				return true;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean canRedirect() {
		return false;
	}

	public void updateRedirectionUrl() {
	}

	/**
	 * This method parse the JSON and fill the data in the ResponseObject
	 */
	public void fillData(String response) {
		mResponseObj = new UGCSyncResponse();
		try {

			JSONObject data = new JSONObject(response);
			// If parsing fails here, the exception is swallowed and the new response object keeps
			// its default success value and no item list.
			mResponseObj.setSuccess(data.getString("responseCode").equalsIgnoreCase("200"));

			// getUgcDataList returns null on any parse error, so the item list can be null even
			// when success was set true.
			mResponseObj.setListOfUGCItems(getUgcDataList(data));

		}catch(Exception e) {
		}
	}

	/**
	 * Maps each book ID in the reply's "bookUgcList" to its saved items. For example, a reply with
	 * book 7 holding two items yields {7 -> VO with 2 items}, each stamped with the reply's
	 * timestamp.
	 */
	private Hashtable<Long, BackGroungSaveUGCVO> getUgcDataList(JSONObject response) {
		Hashtable<Long, BackGroungSaveUGCVO> parsedResponseData 	= new Hashtable<Long, BackGroungSaveUGCVO>();
		ArrayList<BackGroungSaveUGCVO> _ugcResponseObj 				= new ArrayList<BackGroungSaveUGCVO>();

		long mbookID = this.mbookID;
		try {

			// A missing timestamp or book list aborts the whole parse and makes the result null.
			String timestamp 			= response.getString("timestamp");
			JSONArray ugcBookList 		= response.getJSONArray("bookUgcList");

			for (int index = 0; index < ugcBookList.length(); index++) {

				JSONObject ugcObj 		= ugcBookList.getJSONObject(index);
				long bookID 			= ugcObj.getLong("bookID");
				JSONArray ugcList 		= ugcObj.getJSONArray("ugcList");
				BackGroungSaveUGCVO ugcResponseObject = new BackGroungSaveUGCVO(bookID);

				for (int i = 0; i < ugcList.length(); i++) {

					JSONObject item = ugcList.getJSONObject(i); 
					// Empty item objects are skipped, but a non-empty item lacking id, localId or
					// type throws, and the whole result becomes null.
					if (item.length() > 0) {
						String ugcID = item.getString("id");
						String localID = item.getString("localId");
						String ugcType = item.getString("type");
						BackGroundSaveUGCResponseItem ugcItem = new BackGroundSaveUGCResponseItem(ugcID, localID, ugcType, timestamp);
						ugcResponseObject.addUGCItem(ugcItem);
					}
				}
				_ugcResponseObj.add(ugcResponseObject);
				// If the reply repeats a book ID, the later entry replaces the earlier one in the
				// table.
				parsedResponseData.put(bookID,ugcResponseObject);
			}
		}
		catch(JSONException e) {
			parsedResponseData = null;
			e.printStackTrace();		
		}
		catch (Exception e) {
			parsedResponseData = null;
			e.printStackTrace();
		}

		return parsedResponseData;
	}

	public IServiceResponse getData()
	{
		return mResponseObj;
	}

	/**
	 * This catch the exception use createError method and set the ResponseObject 
	 */
	public void fillError(String errordata) {
		mResponseObj = new UGCSyncResponse();
		// The three literal names map to connection-error codes 1001, 1002 and 1003; any other
		// text is parsed as a JSON error body.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION",getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("Exception"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION",getRequestType(), connection));
		}
		else{
			JSONObject data;
			try {
				data = new JSONObject(errordata);
				mResponseObj.setSuccess(false);
				// A non-JSON error body is reported as an unknown error.
				mResponseObj.setErrorMessage(getExeptionFromRespose(data));
			} catch (Exception e) {
				// This recursion ends after one step because "Exception" matches a literal branch,
				// which replaces mResponseObj with the 1003 unknown-error response.
				fillError("Exception");
			}
		}
	}

	/**
	 * This method parse the JSON Object and return the error as ServiceException Object
	 * @param json
	 * @return
	 */
	private ServiceException getExeptionFromRespose(JSONObject json) {

		ServiceException e = null;
		try {
			// "invalidFields" is optional; if responseCode cannot be read, the error message
			// becomes null.
			HashMap<String, Integer> fileds =  json.has("invalidFields") ? (HashMap<String, Integer>) com.rentalio.epubreader.Utility.Util.jsontoMap(json.getJSONObject("invalidFields")) : new HashMap<String, Integer>();
			// "responseMsg" is optional and defaults to an empty string.
			e = new ServiceException(json.getInt("responseCode"),(json.has("responseMsg") ?json.getString("responseMsg") : ""),getRequestType(), fileds);
		} catch (Exception ex){
		}
		return e;
	}
}

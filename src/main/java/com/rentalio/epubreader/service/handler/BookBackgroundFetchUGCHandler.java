package com.rentalio.epubreader.service.handler;

import android.content.Context;

import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.service.ServiceException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a fetched annotation response into UGCFetchResponseObject items and writes them through
 * DatabaseManager.
 */
public class BookBackgroundFetchUGCHandler {
	private Context mContext;

	public BookBackgroundFetchUGCHandler(Context context) {
		this.mContext = context;
	}

	/**
	 * Parses the response data from server and saves it into DB
	 * 
	 * @param bookID
	 *            book on which the operation has to be performed
	 * @param iUser
	 *            logged in user
	 * @param response
	 *            JOSNObject response for the fetch userAnnotation API
	 * @throws ServiceException
	 *             If there is no data from server or while parsing response
	 */
	public void handleResponse(long bookID, UserVO iUser, JSONObject response)
			throws ServiceException {
		ArrayList<UGCFetchResponseObject> responseObj = parseResponse(bookID,
				iUser.getUserID(), response);

		// Only a parse failure yields null; a response with no items yields an empty list and
		// still reaches saveDataIntoDB.
		if (responseObj == null) {
			throw new ServiceException(-1,
					"fetchUGCServiceHandler: No data from server.", null, null);
		}

		// Unlike the list overload, this one reports a failed save by throwing.
		if (!saveDataIntoDB(bookID, iUser, responseObj)) {
			throw new ServiceException(-1,
					"fetchUGCServiceHandler: Could not save data into DB.", null, null);
		}
	}

	/**
	 * saves the data into DB
	 * 
	 * @param bookID
	 *            book on which the operation has to be performed
	 * @param iUser
	 *            logged in user
	 * @param responseObj
	 *            Response Data Object
	 * @throws ServiceException
	 *             If there is no data from server
	 * @return boolean true if the data is saved into DB successfully,
	 *         otherwise false
	 */

	public boolean handleResponse(long bookID, UserVO iUser,
			ArrayList<UGCFetchResponseObject> responseObj)
			throws ServiceException {
		if (responseObj == null) {
			throw new ServiceException(-1,
					"fetchUGCServiceHandler: No data from server.", null, null);
		}

		return saveDataIntoDB(bookID, iUser, responseObj);
	}

	private boolean saveDataIntoDB(long bookID, UserVO iUser,
			ArrayList<UGCFetchResponseObject> responseObj) {

		return DatabaseManager.getInstance(mContext).updateUGCDataFromServer(
				iUser, responseObj, bookID);

	}

	/**
	 * Parses the json response data and converts into data object
	 * 
	 * 
	 * @param bookID
	 *            book on which the operation has to be performed
	 * @param userID
	 *            logged in user id
	 * @param response
	 *            JOSNObject response for the fetch userAnnotation API
	 * @return the parsed items, or null if the response could not be parsed
	 */

	private ArrayList<UGCFetchResponseObject> parseResponse(long bookID,
			long userID, JSONObject response) {
		ArrayList<UGCFetchResponseObject> parsedResponseData = new ArrayList<UGCFetchResponseObject>();

		try {
			// Defaults to "" when absent; every item receives this same response-level timestamp.
			String timestamp = "";

			if (response.has("timestamp")) {
				timestamp = response.getString("timestamp");
			}
			// A missing bookUgcList throws here, and the whole parse returns null.
			JSONArray bookUgcList = response
					.getJSONArray("bookUgcList");
			for (int i = 0; i < bookUgcList.length(); i++) {
				// Items from every book entry go into one list; the bookID parameter does not
				// filter them.
				JSONArray ugcList = bookUgcList.getJSONObject(i).getJSONArray(
						"ugcList");

				for (int j = 0; j < ugcList.length(); j++) {
					// A malformed item is skipped on its own, and the items around it are still
					// kept.
					try {
						JSONObject item = ugcList.getJSONObject(j);
						// Empty objects are skipped.
						if (item.length() > 0) {
							UGCFetchResponseObject ugcItem = new UGCFetchResponseObject();
							ugcItem.setUGCID(item
									.getString("id"));
							ugcItem.setLocalID(item
									.getString("localId"));
							ugcItem.setUGCData(item
									.getString("ugcData"));
							ugcItem.setType(item
									.getString("type"));

							ugcItem.setCreatedOn(item
									.getString("createdOn"));
							ugcItem.setMetaData(item
									.getString("metadata"));
							// pageId is optional; id, localId, ugcData, type, createdOn, metadata,
							// status and important are all required.
							if (item.has("pageId")) {
								ugcItem.setPageID(item
										.getString("pageId"));
							}
							ugcItem.setStatus(item
									.getString("status"));
							ugcItem.setImportant(item
									.getString("important"));

							// submitted is read only for types "3" and "5", and for those it is
							// required.
							if (ugcItem.getType().equalsIgnoreCase(
									"3")
									|| ugcItem.getType().equalsIgnoreCase(
											"5")) {
								ugcItem.setsubmited(item
										.getBoolean("submitted"));
							}
							ugcItem.setTimestamp(timestamp);
							parsedResponseData.add(ugcItem);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (JSONException e) {
			parsedResponseData = null;
			e.printStackTrace();

		} catch (Exception e) {
			parsedResponseData = null;
			e.printStackTrace();
		}
		return parsedResponseData;

	}

}

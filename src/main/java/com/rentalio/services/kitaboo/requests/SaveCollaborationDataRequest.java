/*
 * Uploads, by POST, the collaboration note data that the local database holds for one book and one
 * user, then collects the ugcIDs the server returns. The constructor builds the body through
 * getJSONString, which reads the rows and trims them with removeUnusedID, then sets the body and
 * headers on the NewRestClient that getClient hands out. After the call, fillData or fillError
 * replaces _responseObj, which getData returns. _context is stored before getJSONString runs
 * because the database lookup needs it.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.controller.DBController;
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
import com.rentalio.services.kitaboo.response.SaveCollaborationDataResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveCollaborationDataRequest implements IServiceRequest {

	private NewRestClient _client = null;

	private SaveCollaborationDataResponse _responseObj;

	private Context _context;

	public SaveCollaborationDataRequest(Context context, IBook book, IUser user) {
		_context = context;
		String deviceID = Utils.getDeviceId(context);
		String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/collab/%1$s/ANDROID/%2$s/saveCollabData", deviceID, book.getBookID());

		_client = new NewRestClient(url, context);
		// If building the body throws or yields nothing, jsonData stays null. The client then
		// keeps only its URL: no body and none of the three headers, usertoken included.
		String jsonData = null;
		try {
			jsonData = getJSONString(book.getBookID(), user.getUserID());
		} catch (JSONException e) {
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			if (Constants.IS_DEBUG_ENABLED) {
				ex.printStackTrace();
			}
		}
		if (jsonData != null && jsonData.length() > 0) {
			_client.addBody("", jsonData);
			_client.addHeader("usertoken", user.getToken());
			_client.addHeader("Content-Type", "application/json");
			_client.addHeader("Accept", "application/json");
		}

	}

	/**
	 * Returns null when the database returns no rows, so the constructor adds no body. Otherwise
	 * the result has the form {"collabData":[{"ugcID":"7","receivers":[...]}]}, with only ugcID
	 * and receivers kept in each entry.
	 */
	public String getJSONString(long bookID, long userID) throws JSONException {

		JSONObject mainJSONObj = new JSONObject();

		JSONArray collabJSONObj = DBController.getInstance(_context).getManager().getAllNoteDataForCollabService(_context, userID, bookID);
		JSONArray newJsonobj = removeUnusedID(collabJSONObj);
		String returnvVal = null;
		if (collabJSONObj != null && collabJSONObj.length() > 0) {
			mainJSONObj.put("collabData", newJsonobj);
			returnvVal = mainJSONObj.toString();
		}
		return returnvVal;
	}

	/**
	 * Rebuilds each entry with just ugcID and receivers, dropping receivers whose id is 0 or
	 * missing. Example: receivers [{"id":5},{"id":0},{}] become [{"id":5}]. A missing ugcID
	 * becomes "". A missing receivers array or a non-numeric id throws JSONException, which ends
	 * the loop and returns the entries built so far.
	 */
	private JSONArray removeUnusedID(JSONArray jsonArray) {

		JSONArray tempList = new JSONArray();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject newObj = new JSONObject();

				JSONObject obj = jsonArray.getJSONObject(i);
				String ugcID = "";
				if (obj.has("ugcID"))
					ugcID = obj.getString("ugcID");

				JSONArray objarry = obj.getJSONArray("receivers");
				JSONArray newObjA = new JSONArray();
				for (int j = 0; j < objarry.length(); j++) {
					JSONObject objID = objarry.getJSONObject(j);
					int id = 0;
					if (objID.has("id"))
						id = objID.getInt("id");
					if (id != 0) {
						newObjA.put(objID);
					}
				}

				newObj.put("ugcID", ugcID);
				newObj.put("receivers", newObjA);
				tempList.put(newObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return tempList;
	}

	@Override
	public NewRestClient getClient() {
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.SAVE_COLLAB_DATA_REQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	/**
	 * Success means responseCode reads as "200". A reply that is not JSON or has no responseCode
	 * returns false, and its stack trace is printed only when Constants.IS_DEBUG_ENABLED is set.
	 */
	@Override
	public boolean isRequestSuccessful(String response) {
		boolean isSucess = false;
		try {
			JSONObject json = new JSONObject(response);
			String valueRen = json.getString("responseCode");
			if (valueRen.equalsIgnoreCase("200")) {
				isSucess = true;
			}

		} catch (JSONException e) {
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {

	}

	/**
	 * On a "200" responseCode, reads the collabData array from _client.getResponse() rather than
	 * from the data argument, and collects each ugcID as a long. If collabData is absent or a
	 * ugcID is not numeric, the exception is printed and no ugcID list is set, although success
	 * stays true.
	 */
	@Override
	public void fillData(String data) {
		_responseObj = new SaveCollaborationDataResponse();
		try {
			JSONObject json = new JSONObject(data);
			String valueRen = json.getString("responseCode");
			if (valueRen.equalsIgnoreCase("200")) {
				_responseObj.setSuccess(true);
			} else {
				_responseObj.setSuccess(false);
			}
			if (_responseObj.isSuccess()) {
				String jsondata = _client.getResponse();
				JSONArray jsonArr = new JSONObject(jsondata).getJSONArray("collabData");
				ArrayList<Long> list = new ArrayList<Long>();
				for (int i = 0; i < jsonArr.length(); i++) {
					long ugcID = jsonArr.getJSONObject(i).getLong("ugcID");
					list.add(ugcID);
				}
				_responseObj.setUgcID(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IServiceResponse getData() {
		return _responseObj;
	}

	/**
	 * Maps the three transport exception names, matched ignoring case, to connectionerror 1001,
	 * 1002 and 1003. Any other text is parsed as the server's JSON error body; if that text is not
	 * JSON, no error message is set.
	 */
	@Override
	public void fillError(String errordata) {
		_responseObj = new SaveCollaborationDataResponse();

		if (errordata.equalsIgnoreCase("ConnectTimeoutException")) {
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));

		} else if (errordata.equalsIgnoreCase("SocketTimeoutException")) {
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));

		} else if (errordata.equalsIgnoreCase("Exception")) {
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));

		} else {
			try {
				JSONObject json = new JSONObject(errordata);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null unless the body has an invalidFields object and an int responseCode; any
	 * exception is swallowed. A missing responseMsg becomes "".
	 */
	private ServiceException getExeptionFromRespose(JSONObject json) {
		ServiceException e = null;
		try {
			HashMap<String, Integer> fileds = (HashMap) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields"));
			e = new ServiceException(json.getInt("responseCode"), json.has("responseMsg") ? json.getString("responseMsg") : "", getRequestType(), fileds);
		} catch (Exception e1) {
		}
		return e;
	}

}

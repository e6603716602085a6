package com.rentalio.epubreader.service.request;

import android.content.Context;

import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.service.client.RestClient;
import com.rentalio.epubreader.service.interfaces.IServiceRequest;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.response.SaveCollaborationDataResponse;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>
 * SaveCollaborationDataRequest is the implementation of the class {@link IServiceRequest}. This class manage the save collaboration request of the Service 
 * </code>
 * 
 */
public class SaveCollaborationDataRequest implements IServiceRequest {

	private RestClient _client = null;
	private SaveCollaborationDataResponse _responseObj;
	private Context _context;
	/**
	 * This class intate of the saving the all the note,mark and of catagory
	 * @param context
	 * @param book
	 * @param user
	 */
	public SaveCollaborationDataRequest(Context context,BookVO book,UserVO user) {
		_context = context;

		String url = ServiceConstants.SERVICE_SERVER_ROOT+String.format("services/api/reader/collab/%1$s/ANDROID/%2$s/saveCollabData", Util.getDeviceId(context),book.getBookId());
		_client = new RestClient(url,context);

		String jsonData = null;
		try {
			jsonData = getJSONString(book.getBookId(), user.getUserID());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		// Body and headers are set only when there is data; otherwise the client carries no body
		// and no usertoken header.
		if (jsonData!=null && jsonData.length()>0) {
			_client.setJSONString(jsonData);
			_client.addHeader("usertoken",	user.getUserToken());
			_client.addHeader("Content-Type", "application/json");
			_client.addHeader("Accept", "application/json");
		} 
	}
	/**
	 * This method get the JSONObject for the shared collabData
	 */
	public String getJSONString(long bookID,long userID)  throws JSONException {

		JSONObject mainJSONObj = new JSONObject();
		JSONArray collabJSONObj = DatabaseManager.getInstance(_context).getAllNoteDataForCollabService(userID,bookID);
		JSONArray newJsonobj=removeUnusedID(collabJSONObj);
		String returnvVal= null;
		// Returns null when the database gives no rows, which leaves the request without a body.
		if (collabJSONObj!=null && collabJSONObj.length()>0) {
			mainJSONObj.put("collabData", newJsonobj);
			returnvVal=mainJSONObj.toString();
		}
		return returnvVal;
	}
	/**
	 * This method remove the unused object of the JSONArray
	 * @param jsonArray
	 * @return
	 */
	private JSONArray removeUnusedID(JSONArray jsonArray) {
		JSONArray tempList=new JSONArray();
		try {
			// Each entry is rebuilt with only ugcID and receivers, so other fields are dropped. A
			// missing ugcID becomes "". A receiver with no id or id 0 is dropped, e.g.
			// [{id:5},{id:0},{}] gives [{id:5}]. An entry without "receivers" stops the loop, and
			// the entries built so far are returned.
			for(int i=0;i<jsonArray.length();i++)	{

				JSONObject newObj = new JSONObject();
				JSONObject obj=jsonArray.getJSONObject(i);
				String ugcID="";
				if(obj.has("ugcID")){

					ugcID=obj.getString("ugcID");
				}
				JSONArray objarry=obj.getJSONArray("receivers");
				JSONArray newObjA= new JSONArray();
				for(int j=0;j<objarry.length();j++){
					JSONObject objID=objarry.getJSONObject(j);
					int id=0;
					if(objID.has("id")){
						id=objID.getInt("id");
					}
					if(id!=0){
						newObjA.put(objID);
					}
				}
				newObj.put("ugcID", ugcID) ;
				newObj.put("receivers",newObjA);
				tempList.put(newObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
	}
	public RestClient getClient() {
		return _client;
	}
	/**
	 *This method is helper method, which return the request type
	 */
	public String getRequestType() {

		// This empty string is the request type passed into every ServiceException built here.
		return "";
	}
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}
	/**
	 * This method check for the request which is successful or not
	 */
	public boolean isRequestSuccessful(String response) {
		try {
			JSONObject	responseJSONObj;
			responseJSONObj = new JSONObject(response);
			// Success only when responseCode equals "200", ignoring case; non-JSON or a missing
			// code gives false.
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
	/**
	 *This method check used to updated the Redirection 
	 */
	public void updateRedirectionUrl() {


	}
	/**
	 * This method parse the JSON and fill the data in the ResponseObject
	 */
	public void fillData(String data) {
		_responseObj = new SaveCollaborationDataResponse();
		JSONObject responseJSONObj;
		try {
			responseJSONObj = new JSONObject(data);
			_responseObj.setSuccess(responseJSONObj.getString("responseCode").equalsIgnoreCase("200"));
			if(_responseObj.isSuccess()){
				// The ugc ids are read back from the request body this object sent, not from the
				// response. An entry whose ugcID cannot be read as a long ends the loop, leaves
				// the id list unset and keeps the success flag already set.
				String jsondata=_client.getJSONString();
				JSONArray jsonArr=new JSONObject(jsondata).getJSONArray("collabData");
				ArrayList<Long> list=new ArrayList<Long>();
				for (int i = 0; i < jsonArr.length(); i++) {
					long ugcID=jsonArr.getJSONObject(i).getLong("ugcID");
					list.add(ugcID);
				}
				_responseObj.setUgcID(list);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IServiceResponse getData() {
		return _responseObj;
	}

	/**
	 * This catch the exception use createError method and set the ResponseObject 
	 */
	public void fillError(String errordata) {
		_responseObj = new SaveCollaborationDataResponse();
		// The error string is matched against exception names, each mapped to its own
		// connectionerror code: 1001 connect timeout, 1002 socket timeout, 1003 other. Any other
		// string is parsed as a JSON error body.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION",getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("Exception"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION",getRequestType(), connection));
		}
		else{
			JSONObject errorDataJson;
			try {
				errorDataJson = new JSONObject(errordata);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(errorDataJson));
			} catch (JSONException e) {
				// A non-JSON error body leaves the response with neither success flag nor error
				// message set.
				e.printStackTrace();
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
			// "invalidFields" is optional; if it or responseCode cannot be read, an unknown-error
			// exception is returned and stored as the error message.
			HashMap<String, Integer> fileds = new HashMap<String, Integer>();
			if(json.has("invalidFields")){
				fileds =  (HashMap<String, Integer>) com.rentalio.epubreader.Utility.Util.jsontoMap(json.getJSONObject("invalidFields"));
			}
			e = new ServiceException(json.getInt("responseCode"),(json.has("responseMsg") ?json.getString("responseMsg") : ""),getRequestType(), fileds);
		} catch (Exception ex){
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			e = new ServiceException(1,"SERVER_UNKNOWNEXCEPTION",getRequestType(), connection);
		}
		return e;
	}
}

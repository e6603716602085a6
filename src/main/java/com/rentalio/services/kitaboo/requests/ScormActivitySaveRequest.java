/*
 * Builds a POST request that saves one SCORM record of a book, taking device id, book id, class id
 * and cmi.core from a single ScormVO. The constructor copies the record's fields into members,
 * builds the URL, and sets a JSON body in the scormDataList shape with one entry. When the record
 * is not yet synced, building the body also calls the database manager for offline records. After
 * the call, fillData records whether responseCode was 200, fillError maps failures to a
 * ServiceException, and getData returns the latest result.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.ScormActivityResponceItem;
import com.rentalio.database.datamodel.ScormActivityVO;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.ScormActivityResponce;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kitaboo Services - builds the HTTP request that saves one SCORM record of a book.
 */
public class ScormActivitySaveRequest implements IServiceRequest {
	
	private ScormActivityResponce mResponseObj;
	private NewRestClient mRestClient = null;
	private long mbookID;
	private String mClassID;
	private String mDeviceID;
	private String mDeviceType;
	private long mScormID;
	private JSONObject mCmi;
	private boolean mIsSynced;
	private Context mContext;
	private Object mScormObject;

	public ScormActivitySaveRequest(String usertoken,Context _context, ScormVO scormVO) {

		
		mContext = _context;
		mScormObject = scormVO;
		
		
		
			// These fields are copied once, when the object is built; later changes to scormVO do
			// not reach them.
			mScormID = scormVO.getmSCO_ID();
			mCmi= scormVO.getmCMICORE();
			mClassID = scormVO.getmCLASS_ID();
			mbookID = scormVO.getmBOOK_ID();
			mDeviceID =scormVO.getmDEVICE_ID();
			mDeviceType =scormVO.getmDEVICE_TYPE();
			mIsSynced =scormVO.ismIsSync();
			
		

	
		
		// For example, device d1 and book 42 give
		// services/api/reader/user/d1/ANDROID/42/saveScormDataForBook after the server root.
		String url = ServiceConstants.SERVICE_SERVER_ROOT+String.format("services/api/reader/user/%1$s/%2$s/%3$s/saveScormDataForBook",scormVO.getmDEVICE_ID(),"ANDROID",scormVO.getmBOOK_ID());

		mRestClient = new NewRestClient(url, _context);

		// If building the body throws, the header calls below are skipped as well, leaving the
		// client with only its URL.
		try 
		{
			// org.json may write a slash inside a string as \/, which JSON readers take as /.
			String jsonData = getJSONScormSyncString(scormVO);
			// the body is sent as org.json wrote it
			mRestClient.addBody("", jsonData);
			mRestClient.addHeader("Content-Type", "application/json");
			mRestClient.addHeader("Accept", "application/json");
			mRestClient.addHeader("usertoken", usertoken);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
        catch (Exception ex)
        {
             ex.printStackTrace();
        }

	}					
	/**
	 * Builds a body with exactly one entry. For example, SCO id 17 and class c7 give
	 * {"scormDataList":[{"scoId":"17","cmi.core":{...},"classID":"c7"}]}.
	 */
	private String getJSONScormSyncString(ScormVO scormVO) throws JSONException
	{
		JSONObject mainJSONObj = new JSONObject();

		JSONArray scormData = new JSONArray();
		JSONObject scormList = new JSONObject();
		
		JSONArray offlineScorms  = new JSONArray();
		// The database call runs only for unsynced records, and it receives every field of the
		// record.
		if(!scormVO.ismIsSync()){
			offlineScorms = DBController.getInstance(mContext).getManager().getOfflineAllScorms(mContext, scormVO.getmSCO_ID(), scormVO.getmCMICORE(), scormVO.getmCLASS_ID(), scormVO.getmDEVICE_ID(), scormVO.getmDEVICE_TYPE(), scormVO.getmBOOK_ID(), scormVO.ismIsSync());
		}
		
		// With a single argument, concatArray yields a copy of offlineScorms in a local array; any
		// failure is ignored.
		if(offlineScorms.length()>0){
			JSONArray bookscormArray = new JSONArray();
			try{
				bookscormArray= concatArray(offlineScorms);
			}catch(Exception e){
				
			}
		}
		
		scormList.put("scoId", ""+scormVO.getmSCO_ID());
		scormList.put("cmi.core", scormVO.getmCMICORE());
		scormList.put("classID", scormVO.getmCLASS_ID());
		
		
		scormData.put(scormList);
		
		mainJSONObj.put("scormDataList", scormData);
		
		return mainJSONObj.toString();
	}
	
	/**
	 * Copies the elements of every array, in argument order, into a new array; for example [1,2]
	 * and [3] give [1,2,3].
	 */
	private JSONArray concatArray(JSONArray... arrs)
	        throws JSONException {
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
		return mRestClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		
		return Constants.SERVICETYPES.SCORMLISTREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	@Override
	public boolean isRequestSuccessful(String _response) {
		boolean success = false;
		try {		
			JSONObject response = new JSONObject(_response);
			// A missing responseCode or a reply that is not JSON prints the stack trace and
			// returns false.
			success = response.getString("responseCode").equalsIgnoreCase("200");
			
		} catch (JSONException e) {
					e.printStackTrace();
		}
		return success;
		
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {
		
	}

	@Override
	public void fillData(String _response) 
	{
		
		
		ScormActivityResponce tmpresponseObj = new ScormActivityResponce();
		mResponseObj = tmpresponseObj;
		
		try 
		{
			
			JSONObject response = new JSONObject(_response);
			// Only the success flag is set; the reply's other content is not read.
			mResponseObj.setSuccess(response.getString("responseCode").equalsIgnoreCase("200"));
		} 
		catch (Exception e) 
		{
			
		}
		
	}

	@Override
	public IServiceResponse getData() {
		
		return mResponseObj;
	}
	
	/**
	 * Collects every non-empty item of bookscormList into one ScormActivityVO, created with the
	 * book id taken at construction, and overwrites the m-prefixed fields along the way.
	 */
	private Hashtable<Long, ScormActivityVO> getUgcDataList(JSONObject response) 
	{
		Hashtable<Long,ScormActivityVO> parsedResponseData = new Hashtable<Long,ScormActivityVO>();
		ArrayList<ScormActivityVO> _ugcResponseObj = new ArrayList<ScormActivityVO>();
		try
		{

			JSONArray scormBookList = response.getJSONArray("bookscormList");
			

			ScormActivityVO scormResponseObject = new ScormActivityVO(mbookID);
			
			for (int i = 0; i < scormBookList.length(); i++)
			{

				JSONObject item = scormBookList.getJSONObject(i);

				if (item.length() > 0) {
					mScormID = item.getLong("scormID");
					mClassID = item.getString("classID");
					mbookID = item.getLong("bookID");
					mDeviceID = item.getString("deviceID");
					mDeviceType = item.getString("deviceType");
					mIsSynced = item.getBoolean("isSynced");
					mCmi= item.getJSONObject("cmiCore");
					ScormActivityResponceItem scormItem = new ScormActivityResponceItem(mScormID,mClassID,mbookID,mDeviceID,mDeviceType,mIsSynced,mCmi);

					scormResponseObject.addUGCItem(scormItem);
				}

			}
				_ugcResponseObj.add(scormResponseObject);
				// The key is the bookID of the last non-empty item, or the constructor's book id
				// if there is none.
				parsedResponseData.put(mbookID, scormResponseObject);
						
		}
		catch (JSONException e) 
		{
			// On a JSON error the table is not cleared, so the caller gets it as it stood before
			// the failure; other exceptions return null.
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			parsedResponseData = null;
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
		return parsedResponseData;  
	}
	
	@Override
	public void fillError(String _errordata) {

		
		ScormActivityResponce tmpresponseObj = new ScormActivityResponce();
		mResponseObj = tmpresponseObj;
		
		// Three fixed transport names, matched case-insensitively, map to connectionerror codes
		// 1001, 1002 and 1003.
		if(_errordata.equalsIgnoreCase("ConnectTimeoutException")){
			mResponseObj.setSuccess(false);
			HashMap<String,Integer> connection = new HashMap<String,Integer>();
			connection.put("connectionerror", 1001);
			mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(),connection));
		}else if(_errordata.equalsIgnoreCase("SocketTimeoutException")){
			mResponseObj.setSuccess(false);
			HashMap<String,Integer> connection = new HashMap<String,Integer>();
			connection.put("connectionerror", 1002);
			mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(),connection));
		}else if(_errordata.equalsIgnoreCase("Exception")){
			mResponseObj.setSuccess(false);
			HashMap<String,Integer> connection = new HashMap<String,Integer>();
			connection.put("connectionerror", 1003);
			mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(),connection));
		}
		else{
			try {
			JSONObject response  = new JSONObject(_errordata);
			mResponseObj.setSuccess(false);
			mResponseObj.setErrorMessage(getExeptionFromRespose(response));
			}catch(Exception e){
				// Error text that is not JSON recurses with "Exception", which ends as code 1003,
				// SERVER_UNKNOWNEXCEPTION.
				fillError("Exception");
			}
		}
				
	}
	
	/**
	 * Returns null when responseCode is not an integer. A missing invalidFields gives an empty map
	 * and responseMsg defaults to "".
	 */
	private ServiceException getExeptionFromRespose(JSONObject _response)
	{
		ServiceException e = null ;
		
		try {
			
			// If invalidFields is present but not an object, getJSONObject throws and the method
			// returns null.
			HashMap<String, Integer> fileds = _response.has("invalidFields") ? (HashMap) ServiceUtility.jsontoMap(_response.getJSONObject("invalidFields")) : new HashMap<String, Integer>();
			e = new ServiceException(_response.getInt("responseCode"), _response.has("responseMsg") ? _response.getString("responseMsg") : "",this.getRequestType() , fileds);
		
		} catch (Exception e1) {
			
		}
		
		return e ; 
	}
}

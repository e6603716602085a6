/*
 * Builds a POST request that uploads a batch of SCORM records for one book as a single
 * scormDataList body. The constructor does all the work: it serialises the ScormVO list, builds
 * the URL, and sets the body and headers on a NewRestClient that the caller reads through
 * getClient. After the call, fillData records only whether responseCode was 200. fillError maps
 * transport failures or a JSON error body to a ServiceException. getData returns the result of
 * whichever of these ran last.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kitaboo Services - builds the HTTP request that saves a list of SCORM records of a book.
 */
public class ScormActivitySaveOfflineRequest implements IServiceRequest {
	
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
	
	public ScormActivitySaveOfflineRequest(
		String usertoken,Context _context, String deviceid,
			long bookid, ArrayList<ScormVO> coll) throws JSONException {

		
		mContext = _context;
		// Keeps a reference to the caller's own list, which the next lines reverse in place.
		mScormObject = coll;
		JSONArray jArray = new JSONArray();
		JSONObject obj = new JSONObject();
		// Reversing changes the caller's list too, so the records are sent, and left, in the
		// opposite order; for example [a, b, c] is sent as c, b, a.
		Collections.reverse(coll);
		
		for (ScormVO scormVO : coll) {
			{
				JSONObject scormList = new JSONObject();
				// The SCO id is sent as text; 17 becomes "17". The book id goes only into the URL,
				// never into the body.
				scormList.put("scoId", "" + scormVO.getmSCO_ID());
				scormList.put("cmi.core", scormVO.getmCMICORE());
				scormList.put("classID", scormVO.getmCLASS_ID());
				jArray.put(scormList);
			}
		}
		
		// The body takes the form {"scormDataList":[{"scoId":..,"cmi.core":..,"classID":..},
		// ...]}. An empty list gives an empty array.
		obj.put("scormDataList", jArray);
		
		// For example, device d1 and book 42 give
		// services/api/reader/user/d1/ANDROID/42/saveScormDataForBook after the server root.
		String url = ServiceConstants.SERVICE_SERVER_ROOT+String.format("services/api/reader/user/%1$s/%2$s/%3$s/saveScormDataForBook",deviceid,"ANDROID",bookid);

		mRestClient = new NewRestClient(url, _context);

		try 
		{
			
			// org.json may write a slash inside a string as \/, which JSON readers take as /.
			String jsonData = obj.toString();
			// the body is sent as org.json wrote it
			mRestClient.addBody("", jsonData);
			mRestClient.addHeader("Content-Type", "application/json");
			mRestClient.addHeader("Accept", "application/json");
			mRestClient.addHeader("usertoken", usertoken);
		} 
		catch (Exception e)
		{
			// If setting the body or headers throws, the error is only printed. The client keeps
			// its URL and whatever was added before the failure.
			e.printStackTrace();
		}

	}					
	
	/**
	 * Copies the elements of every array, in argument order, into a new array and leaves the
	 * inputs unchanged; for example [1,2] and [3] give [1,2,3].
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
			// Only the success flag is set here; no records are read from the reply.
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
	 * Groups bookscormList into one ScormActivityVO per entry, keyed by book id. As a side effect
	 * it overwrites the m-prefixed fields on every item. A missing key anywhere returns null
	 * rather than a partial table.
	 */
	private Hashtable<Long, ScormActivityVO> getUgcDataList(JSONObject response) 
	{
		Hashtable<Long,ScormActivityVO> parsedResponseData = new Hashtable<Long,ScormActivityVO>();
		ArrayList<ScormActivityVO> _ugcResponseObj = new ArrayList<ScormActivityVO>();
		try
		{

			JSONArray scormBookList = response.getJSONArray("bookscormList");
			

			for(int index=0; index < scormBookList.length(); index++)
			{
			
				JSONObject scormObj = scormBookList.getJSONObject(index);
				// mbookID is reset for each group and then reassigned by each non-empty item, so
				// the key used below depends on the items.
				mbookID = scormObj.getLong("bookID");
				JSONArray scormList = scormObj.getJSONArray("ugcList");
				ScormActivityVO scormResponseObject = new ScormActivityVO(mbookID);
				for (int i = 0; i < scormList.length(); i++)
				{

					JSONObject item = scormList.getJSONObject(i);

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
				// The key is the bookID of the last non-empty item in ugcList, or the group's own
				// bookID if it has none. A later group with the same key replaces the earlier one
				// in the Hashtable.
				parsedResponseData.put(mbookID, scormResponseObject);
			}			
		}
		catch (JSONException e) 
		{
			parsedResponseData = null;
			if(Constants.IS_DEBUG_ENABLED)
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
				// Error text that is not JSON recurses with "Exception", which matches the branch
				// above and ends as connectionerror 1003, SERVER_UNKNOWNEXCEPTION.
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

/*
 * Builds a GET request for the SCORM records stored for one book and class, then turns the server
 * reply into a ScormActivityResponce. The constructor fixes the URL and the usertoken header on a
 * NewRestClient. The caller takes that client through getClient, along with the method and the
 * request type. After the call, fillData or fillError replaces mResponseObj with a fresh response,
 * and getData returns whichever ran last; before either runs, getData returns null. A successful
 * reply is parsed entry by entry into ScormVO objects that are marked as synced.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kitaboo Services - builds the HTTP request that fetches the saved SCORM data of a book for a class.
 */
public class ScormActivityFetchRequest implements IServiceRequest
{
	private ScormActivityResponce mResponseObj;
	private NewRestClient mClient = null;
	private long mbookID;
	private String mClassID;
	private String mDeviceID;
	private String mDeviceType;
	private long mScormID;
	private JSONObject mCmi;
	private boolean mIsSynced;
	private Context context;
	private Object mScormObject;

	public ScormActivityFetchRequest(String usertoken, Context _context, String _deviceid , long _bookid,String _classid) 
	{
		context=_context;
		mClassID=_classid;
		mbookID=_bookid;
		mDeviceID=_deviceid;
		// The device id, the fixed type ANDROID, the book id and the class id fill the four slots
		// in order, each inserted as given. For example, device d1, book 42 and class c7 give
		// services/api/reader/user/d1/ANDROID/42/fetchScormDataForBook?classID=c7 after the server
		// root.
		String url = ServiceConstants.SERVICE_SERVER_ROOT+String.format("services/api/reader/user/%1$s/%2$s/%3$s/fetchScormDataForBook?classID=%4$s",_deviceid,"ANDROID",_bookid,_classid);

		mClient = new NewRestClient(url, _context);
		mClient.addHeader("usertoken", usertoken);
	}

	@Override
	public NewRestClient getClient() {
		return mClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.SCORMLISTREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() 
	{
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String _response) 
	{
		boolean success = false;
		try {		
			JSONObject response = new JSONObject(_response);
			// A reply that is not JSON, or that has no responseCode, ends in the catch and leaves
			// success false.
			success = response.getString("responseCode").equalsIgnoreCase("200");
			
		} catch (JSONException e) {
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
		return success;
	}
	public ScormVO getmScormVO() {
		// Within this class only setmScormVO assigns mScormObject, so this returns null until that
		// setter has been called.
		return (ScormVO)mScormObject;
	}

	public void setmScormVO(ScormVO _scormVO) {
		this.mScormObject = _scormVO;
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
		
		
		// Each call starts from a new response object, so nothing from an earlier fillData or
		// fillError carries over.
		ScormActivityResponce tmpresponce = new ScormActivityResponce();
		mResponseObj = tmpresponce;
		
		try 
		{
			
			JSONObject response = new JSONObject(_response);
			// The list is parsed only when the code is 200; otherwise the response has success
			// false and no list. Any failure here is swallowed, leaving the fields that were set
			// before it.
			mResponseObj.setSuccess(response.getString("responseCode").equalsIgnoreCase("200"));
			if (mResponseObj.isSuccess())
			    mResponseObj.setListOfData(getScormFetchResponseList(response));
		} 
		catch (Exception e) 
		{
			
		}
		
		
	}
	
	/**
	 * Turns scoList into ScormVO objects and skips empty {} entries. For example, [{}, {scoid:5,
	 * bookID:42, classID:"c7", cmi.core:{}}] gives one item. A missing key or a wrong type in any
	 * non-empty entry, or a missing scoList, makes the whole result null rather than a partial
	 * list.
	 */
	private ArrayList<ScormVO> getScormFetchResponseList(JSONObject response) 
	{
		ArrayList<ScormVO> parsedResponseData = new ArrayList<ScormVO>();
		try
		{
			
			JSONArray scormBookList = response.getJSONArray("scoList");
			for (int index = 0; index < scormBookList.length(); index++)
			{

				JSONObject item = scormBookList.getJSONObject(index);

				if (item.length() > 0) {
					
					ScormVO scormItem = new ScormVO(context);
					scormItem.setmSCO_ID(item.getLong("scoid"));
					scormItem.setmBOOK_ID(item.getLong("bookID"));
					scormItem.setmCLASS_ID(item.getString("classID"));
					// cmi.core is read as a single key that contains a dot, not as a nested path.
					scormItem.setmCMICORE(item.getJSONObject("cmi.core"));
					// Records built from the server reply are flagged as synced.
					scormItem.setmIsSync(true);
					parsedResponseData.add(scormItem);
				}
				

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
	public IServiceResponse getData() {
		return mResponseObj;
	}

	@Override
	public void fillError(String _errordata) 
	{
		
		
		ScormActivityResponce tmpresponce = new ScormActivityResponce();
		mResponseObj = tmpresponce;
		
		// Three fixed transport names, matched case-insensitively on the whole string, map to
		// connectionerror codes 1001, 1002 and 1003.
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
			// Any other text is taken as a JSON error body. If it does not parse, the catch leaves
			// the new response without an error message.
			try {
			JSONObject response  = new JSONObject(_errordata);
			mResponseObj.setSuccess(false);
			mResponseObj.setErrorMessage(getExeptionFromRespose(response));
			}catch(Exception e){
				
			}
		}
	
		
	}
	
	/**
	 * Returns null when invalidFields is missing or not an object, or when responseCode is not an
	 * integer, because getJSONObject and getInt throw into the empty catch.
	 */
	private ServiceException getExeptionFromRespose(JSONObject _response)
	{
		ServiceException e = null ;
		
		try {
			
			HashMap<String, Integer> fileds = (HashMap) ServiceUtility.jsontoMap(_response.getJSONObject("invalidFields"));
			// responseMsg defaults to an empty string when it is absent.
			e = new ServiceException(_response.getInt("responseCode"), _response.has("responseMsg") ? _response.getString("responseMsg") : "",this.getRequestType() , fileds);
		
		} catch (Exception e1) {
			
		}
		
		return e ; 
	}
}

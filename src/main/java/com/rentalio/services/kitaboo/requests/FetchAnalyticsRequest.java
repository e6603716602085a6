/*
 * Describes one GET call to the reader analytics service for a book and class on a device,
 * authenticated by a usertoken header, and turns the reply into AnalyticsDataVo records. fillData
 * parses the body, stores the success flag and hands the JSON to getclassAnalytics, which builds
 * one class record and attaches per-student records from getstudentAnalytics. Counters stay
 * strings with defaults from getStringJSONValueIfFound, while the two time fields are converted
 * from seconds to whole minutes by getTimeInMinutes. fillError maps a transport failure name or a
 * JSON error body to a ServiceException, and getData returns whichever response object was built
 * last.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.AnalyticsDataVo;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchAnalyticsServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAnalyticsRequest implements IServiceRequest{
	 private NewRestClient _client;
	 private FetchAnalyticsServiceResponse _responseObj;
	 
	 public FetchAnalyticsRequest(Context context, String deviceId, long bid, String classid ,String usertoken){
		 // The platform segment is fixed to ANDROID; for device d1, book 42 and class c7 the path
		 // is analytics/d1/ANDROID/42/c7/fetchBookClassAnalytics after the current server root.
		 String url= ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/analytics/%1$s/ANDROID/%2$s/%3$s/fetchBookClassAnalytics",deviceId,bid,classid);
		 _client= new NewRestClient(url, context);
		 _client.addHeader("usertoken",usertoken);
	 }
	@Override
	public NewRestClient getClient() {
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.FETCHANALYTICSREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String arg0) {
		 boolean responsecode=false;
		 try {
			 JSONObject jsondata= new JSONObject(arg0);
			 // A body that is not JSON or lacks responseCode yields false; only 200, in any letter
			 // case, gives true.
			 responsecode= jsondata.getString("responseCode").equalsIgnoreCase("200")? true:false;
			 return responsecode;
		 }
		 catch (JSONException e) {
			return responsecode;
		}	
	}
	@Override
	public boolean canRedirect() {
		// Redirection is off, so updateRedirectionUrl does nothing and the URL never changes after
		// construction.
		return false;
	}

	@Override
	public void updateRedirectionUrl() {
		
	}

	@Override
	public void fillData(String arg0) {
			FetchAnalyticsServiceResponse tmpOb= new FetchAnalyticsServiceResponse();
			// Each call replaces the previous result; if responseCode is missing the exception is
			// swallowed and getData returns a response with neither the flag nor the list set.
			_responseObj=tmpOb;
			try {
				JSONObject objjson=new JSONObject(arg0);
				_responseObj.setSuccess(objjson.getString("responseCode").equalsIgnoreCase("200")? true:false);
				// The list is parsed even when the code is not 200, so an error body without
				// analytics simply yields an empty list.
				_responseObj.setListOfdata(getclassAnalytics(objjson));
				
			}
			catch(Exception e){}
	} 

	@Override
	public IServiceResponse getData() {
		 return _responseObj;
	}
	// method for getting classAnalytics
	public ArrayList<AnalyticsDataVo> getclassAnalytics(JSONObject response){
		 // Holds at most one element, the class record; a missing analytics, classAnalytics or
		 // studentAnalytics key throws before the add, so the result is then empty rather than
		 // partial.
		 ArrayList<AnalyticsDataVo> listofuser= new ArrayList<AnalyticsDataVo>(); 
		try {
			 JSONObject analytics= response.getJSONObject("analytics");
			 JSONObject classAnalytics = analytics.getJSONObject("classAnalytics");
			 AnalyticsDataVo data= new AnalyticsDataVo();
			 data.setName(getStringJSONValueIfFound(classAnalytics, "name",""));
			 data.setID(getStringJSONValueIfFound(classAnalytics, "id",""));
			 data.setTotalPages(getStringJSONValueIfFound(classAnalytics, "totalPages","0"));
			 data.setbookOpened(getStringJSONValueIfFound(classAnalytics, "bookOpened","0"));
			 data.setbookAssigned(getStringJSONValueIfFound(classAnalytics, "bookAssigned","0"));
			 data.settotalSession(getStringJSONValueIfFound(classAnalytics, "totalSession","0"));
			 data.setnoteCreated(getStringJSONValueIfFound(classAnalytics, "noteCreated","0"));
			 data.setnoteShared(getStringJSONValueIfFound(classAnalytics, "noteShared","0"));
			 // totalTime and avgSessionTime arrive in seconds and are stored as rounded-up
			 // minutes, e.g. 125 seconds becomes 3; a missing value defaults to "0" and becomes 0.
			 data.settotalTime(getTimeInMinutes(Utils.Donullcheck(getStringJSONValueIfFound(classAnalytics, "totalTime","0"))));
			 data.setavgSessionTime(getTimeInMinutes(Utils.Donullcheck(getStringJSONValueIfFound(classAnalytics, "avgSessionTime","0"))));
			 data.sethighLightCreated(getStringJSONValueIfFound(classAnalytics, "highLightCreated","0"));
			 data.sethighLightShared(getStringJSONValueIfFound(classAnalytics, "highLightShared","0"));
			 data.setpagesRead(getStringJSONValueIfFound(classAnalytics, "pagesRead","0"));
			 data.setavgPageReadPerSession(getStringJSONValueIfFound(classAnalytics, "avgPageReadPerSession","0"));
			 data.setresourcesViewed(getStringJSONValueIfFound(classAnalytics, "resourcesViewed","0"));
			 data.setresourcesCreated(getStringJSONValueIfFound(classAnalytics, "resourcesCreated","0"));
			 // Student records hang off the class record, not off the returned list.
			 data.setUserColl(getstudentAnalytics(analytics.getJSONArray("studentAnalytics")));
			 listofuser.add(data);
		}
		catch(Exception e){}
		 return listofuser;	
	}
	
	public ArrayList<AnalyticsDataVo> getstudentAnalytics(JSONArray substudentlist){
		 // An element that is not an object, or fails while being read, is skipped, so the list
		 // may be shorter than the array; an empty array gives an empty list.
		 ArrayList<AnalyticsDataVo> studentlist= new ArrayList<AnalyticsDataVo>();
		 JSONArray arrayofuser= substudentlist;
		 for(int i=0; i<arrayofuser.length();i++){
			 try {
				 	JSONObject obj= (JSONObject)arrayofuser.get(i);
				 	AnalyticsDataVo tmoobj=new AnalyticsDataVo();
				 	tmoobj.setName(getStringJSONValueIfFound(obj, "name",""));
				 	tmoobj.setID(getStringJSONValueIfFound(obj, "id",""));
				 	tmoobj.setTotalPages(getStringJSONValueIfFound(obj, "totalPages","0"));
				 	tmoobj.setbookOpened(getStringJSONValueIfFound(obj, "bookOpened","0"));
				 	tmoobj.setbookAssigned(getStringJSONValueIfFound(obj, "bookAssigned","0"));
				 	tmoobj.settotalSession(getStringJSONValueIfFound(obj, "totalSession","0"));
				 	tmoobj.setnoteCreated(getStringJSONValueIfFound(obj, "noteCreated","0"));
				 	tmoobj.setnoteShared(getStringJSONValueIfFound(obj, "noteShared","0"));
				 	// Same seconds-to-minutes conversion as the class record.
				 	tmoobj.settotalTime(getTimeInMinutes(Utils.Donullcheck(getStringJSONValueIfFound(obj, "totalTime","0"))));
				 	tmoobj.setavgSessionTime(getTimeInMinutes(Utils.Donullcheck(getStringJSONValueIfFound(obj, "avgSessionTime","0"))));
				 	tmoobj.sethighLightCreated(getStringJSONValueIfFound(obj, "highLightCreated","0"));
				 	tmoobj.sethighLightShared(getStringJSONValueIfFound(obj, "highLightShared","0"));
				 	tmoobj.setpagesRead(getStringJSONValueIfFound(obj, "pagesRead","0"));
				 	tmoobj.setavgPageReadPerSession(getStringJSONValueIfFound(obj, "avgPageReadPerSession","0"));
				 	tmoobj.setresourcesViewed(getStringJSONValueIfFound(obj, "resourcesViewed","0"));
				 	tmoobj.setresourcesCreated(getStringJSONValueIfFound(obj, "resourcesCreated","0"));
				 	studentlist.add(tmoobj);
			 	}
			 catch(Exception e){}
		 }
		 return studentlist; 
	}
	
	
	/**
	 * Gets the string JSON value if found.
	 * 
	 * @param jsonObj
	 *            the json obj
	 * @param entry
	 *            the entry
	 * @param defaultValue
	 *            the default value
	 * @return the string JSON value if found
	 */
	private String getStringJSONValueIfFound(JSONObject jsonObj, String entry, String defaultValue) {
		// A missing key or unreadable value falls back to defaultValue, but a null object or null
		// key returns "" whatever the default.
		String returnValue = "";
		if (jsonObj != null && entry != null) {
			try {
				if (jsonObj.has(entry)) {
					returnValue = jsonObj.getString(entry);
				} else {
					returnValue = defaultValue;
				}
			} catch (JSONException e) {
				returnValue = defaultValue;
			}
		}
		return returnValue;
	}

	/**
	 * Gets the int JSON value if found.
	 * 
	 * @param jsonObj
	 *            the json obj
	 * @param entry
	 *            the entry
	 * @param defaultValue
	 *            the default value
	 * @return the int JSON value if found
	 */
	private int getIntJSONValueIfFound(JSONObject jsonObj, String entry, int defaultValue) {
		// Same fallbacks as the string version, except a null object or key returns 0 rather than
		// defaultValue.
		int returnValue = 0;
		if (jsonObj != null && entry != null) {
			try {
				if (jsonObj.has(entry)) {
					returnValue = jsonObj.getInt(entry);
				} else {
					returnValue = defaultValue;
				}
			} catch (JSONException e) {
				returnValue = defaultValue;
			}
		}
		return returnValue;
	}
	
	@Override
	public void fillError(String arg0) {
		 FetchAnalyticsServiceResponse tmpOb= new FetchAnalyticsServiceResponse();
		 _responseObj=tmpOb;
		 // The ServiceException code is 1 for all three transport failures; the specific 1001,
		 // 1002 or 1003 appears only in the connectionerror map.
		 if (arg0.equalsIgnoreCase("ConnectTimeoutException")){
			 _responseObj.setSuccess(false);
			 HashMap<String, Integer> connection= new HashMap<String, Integer>();
			 connection.put("connectionerror",1001);
			 _responseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(),connection));
		 }else if (arg0.equalsIgnoreCase("SocketTimeoutException")) {
			 _responseObj.setSuccess(false);
			 HashMap<String, Integer> connection= new HashMap<String, Integer>();
			 connection.put("connectionerror",1002);
			 _responseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(),connection));
		 }else if (arg0.equalsIgnoreCase("Exception")) {
			 _responseObj.setSuccess(false);
			 HashMap<String, Integer> connection= new HashMap<String, Integer>();
			 connection.put("connectionerror",1003);
			 _responseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(),connection));
		}else {
			// Any other text is parsed as a JSON error body; if it is not JSON the exception is
			// swallowed and no error message is set.
			try {
				JSONObject objjson=new JSONObject(arg0);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(objjson));
			}
			catch(Exception e){}
		}	
	}
	private ServiceException getExeptionFromRespose(JSONObject json) {
		try {
			// With invalidFields the field map is attached; with only responseMsg the map is null;
			// with neither, or with a non-integer responseCode, the method returns null.
			if(json.has("invalidFields")) { 
				HashMap<String, Integer> fileds = (HashMap<String, Integer>) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields"));
				return new ServiceException(json.getInt("responseCode"), (json.has("responseMsg") ? json.getString("responseMsg") : ""), getRequestType(), fileds);
			}else if(json.has("responseMsg")) {
				return new ServiceException(json.getInt("responseCode"), (json.has("responseMsg") ? json.getString("responseMsg") : ""), getRequestType(), null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
     * Converts seconds to minutes, rounding up.
     * @param time the time in seconds
     * @return the time in minutes
     */
    
    public int getTimeInMinutes(int time) {
    	// Dividing as a double keeps the fraction so ceil can round up: 90 seconds gives 1.5 and
    	// then 2, 60 gives exactly 1, and 0 gives 0.
    	double temarr = time;
    	temarr = temarr/60;
    	int ceilvalue = (int) Math.ceil(temarr);
    	return ceilvalue;
    }
	

}

/*
 * Requests the class roster for one book on one device and turns the JSON reply into a list of
 * class objects. The caller takes the client from getClient and sends a GET. It then passes the
 * body to fillData or fillError, and getData returns the object the last of those two built.
 * fillData hands the parsed reply to getClassesVoList, which stores the raw reply in shared
 * preferences, reads each class's sharing flags and sorts members into the current user's share
 * and receive lists or the class's student list. While parsing, it also writes the current user's
 * role into the user record held by UserController.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchbookClassesServieResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchBookClassRequest implements IServiceRequest{
	

	private NewRestClient _client;
	private FetchbookClassesServieResponse _responseObj;
	/**
	 * Keys read from the reply must match the server's spelling exactly, including recieveList.
	 * The class id key and the user id key are the same string "id".
	 */
	private final String BOOK_ClASS_LIST_TAG = "bookClassList";
	private final String CLASS_INFO_TAG = "classInfo";
	private final String CLASS_ID_TAG = "id";
	private final String CLASS_NAME_TAG = "name";
	private final String LEARNERS_TAG = "learners";
	private final String USER_TAG = "user";
	private final String USER_ID_TAG = "id";
	private final String USER_NAME_TAG = "userName";
	private final String USER_FIRSTNAME_TAG = "firstName";
	private final String USER_LAST_NAME_TAG = "lastName";
	private final String USER_SHARED_LIST_TAG = "shareList";
	private final String USER_RECEIVED_LIST_TAG = "recieveList";
	
	private final String INSTRUCTOR_TAG = "instructors";
	private final String SHARING_SETTING = "sharingSetting";
	/**
	 * Keys inside a class's sharingSetting object. Each value is read as a string and counts as on
	 * only when it equals "true", ignoring case.
	 */
	private final String NOTE_STUDENT_STUDENT = "NOTES-Learner-Learner Sharing";
	private final String NOTE_STUDENT_TEACHER = "NOTES-Learner-Instructor Sharing";
	private final String NOTE_TEACHER_STUDENT ="NOTES-Instructor-Learner Sharing";
	private final String HIGHLIGHT_STUDENT_STUDENT = "HIGHLIGHT-Learner-Learner Sharing";
	private final String HIGHLIGHT_STUDENT_TEACHER = "HIGHLIGHT-Learner-Instructor Sharing";
	private final String HIGHLIGHT_TEACHER_STUDENT ="HIGHLIGHT-Instructor-Learner Sharing";
	Context _context;
	/**
	 * The user and book IDs are kept only to build the shared-preferences cache key in
	 * getClassesVoList.
	 */
	private long mUserId;
	private long mBookId;
	public FetchBookClassRequest(Context context,long userId, long bookID, String deviceID,String userToken){
		_context = context;
		mUserId = userId;
		mBookId = bookID;
		// For deviceID "abc" and bookID 42, the path after the server root becomes
		// services/api/reader/distribution/abc/ANDROID/42/fetchBookClassInfo.
		String url = ServiceConstants.SERVICE_SERVER_ROOT + 
				String.format("services/api/reader/distribution/%1$s/ANDROID/%2$s/fetchBookClassInfo",deviceID,bookID);
		
		_client = new NewRestClient(url,context);
		// The user token travels as a header, not in the URL.
		_client.addHeader("usertoken", userToken);
	}

	@Override
	public NewRestClient getClient() {
		return _client;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.FETCHBOOKCLASSES;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String response) {
		boolean isSuccess = false;
		try {
			JSONObject data = new JSONObject(response);
			// A body that is not JSON, or that lacks responseCode, throws JSONException and leaves
			// the result false.
			isSuccess = data.getString("responseCode").equalsIgnoreCase("200");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {
		
	}

	@Override
	public void fillData(String response) {
		// Each call replaces the previous response object, so getData only sees the latest result.
		FetchbookClassesServieResponse tmpresponse = new FetchbookClassesServieResponse();
		_responseObj = tmpresponse;
		try {
			
			JSONObject data = new JSONObject(response);
			
			_responseObj.setSuccess(data.getString("responseCode").equalsIgnoreCase("200"));
			
			// This runs even when the code is not 200. A reply with no bookClassList then gives an
			// empty list, because getClassesVoList catches its own parse failures.
			_responseObj.setClassesList(getClassesVoList(data));
			
		} catch (Exception e) {
		}
		
	}

	@Override
	public IServiceResponse getData() {
		// Returns null until fillData or fillError has run once.
		return _responseObj;
	}
	
	
	
	/**
	 * Builds one UserClassVO per entry of every classInfo array nested in bookClassList, in reply
	 * order. The cache write happens before parsing, for any reply. Its key joins the two IDs as
	 * text: user 12 and book 345 give "12345". The empty string makes + concatenate the longs
	 * instead of adding them.
	 */
	private ArrayList<IClass> getClassesVoList(JSONObject responseData){
		
		ArrayList<IClass> arrClassVo = new ArrayList<IClass>();
		
		// The logged-in user's ID decides, below, which member entries describe the current user
		// rather than classmates.
		UserVO user =(UserVO)DBController.getInstance(_context).getManager().getLogInUserVO();
		
		// cache the raw response per user and book
		Utils.insertSharedPrefernceStringValues(_context,"myPrefs", mUserId + ""+ mBookId, responseData.toString());
		
		try {
			JSONArray bookClassList = responseData.getJSONArray(BOOK_ClASS_LIST_TAG);
			// These working variables are reused across iterations, but each class and each member
			// still gets a fresh object.
			UserClassVO classObj = null;
			JSONArray classjson =null;
			JSONObject obj =null;
			JSONArray learners = null;
			JSONArray instructors = null;
			UserVO classUsers = null;
			JSONObject userobj = null;
			JSONObject sharingSetting = null;
			// Any missing key or wrong type inside these loops jumps to the outer catch. Classes
			// already added stay in the returned list, the class being built is dropped, and later
			// classes are not read.
			for(int i=0;i<bookClassList.length();i++){
				classjson =bookClassList.getJSONObject(i).getJSONArray(CLASS_INFO_TAG);
				for(int j =0;j<classjson.length();j++){
					obj = classjson.getJSONObject(j);
					classObj = new UserClassVO();
					classObj.setID(obj.getString(CLASS_ID_TAG));
					classObj.setName(obj.getString(CLASS_NAME_TAG));
					
					// With a sharingSetting object, only the keys present overwrite the class's
					// flags; absent keys leave UserClassVO's defaults.
					if(obj.has(SHARING_SETTING)){
						sharingSetting = obj.getJSONObject(SHARING_SETTING);
						if(sharingSetting.has(this.NOTE_STUDENT_STUDENT)){
							classObj.setNoteStudentStudentSharing(sharingSetting.getString(this.NOTE_STUDENT_STUDENT).equalsIgnoreCase("true")); 
						}
						if(sharingSetting.has(this.NOTE_STUDENT_TEACHER)){
							classObj.setNoteStudentTeacherSharing(sharingSetting.getString(this.NOTE_STUDENT_TEACHER).equalsIgnoreCase("true")); 
						}
						
						if(sharingSetting.has(this.NOTE_TEACHER_STUDENT)){
							classObj.setNoteTeacherStudentSharing(sharingSetting.getString(this.NOTE_TEACHER_STUDENT).equalsIgnoreCase("true")); 
						}
						
						if(sharingSetting.has(this.HIGHLIGHT_STUDENT_STUDENT)){
							classObj.setHighLightStudentStudentSharing(sharingSetting.getString(this.HIGHLIGHT_STUDENT_STUDENT).equalsIgnoreCase("true")); 
						}
						
						if(sharingSetting.has(this.HIGHLIGHT_STUDENT_TEACHER)){
							classObj.setHighLightStudentTeacherSharing(sharingSetting.getString(this.HIGHLIGHT_STUDENT_TEACHER).equalsIgnoreCase("true")); 
						}
						
						if(sharingSetting.has(this.HIGHLIGHT_TEACHER_STUDENT)){
							classObj.setHighLightTeacherStudentSharing(sharingSetting.getString(this.HIGHLIGHT_TEACHER_STUDENT).equalsIgnoreCase("true")); 
						}
					}else{
						// Without sharingSetting, all six flags are taken from the current user's
						// settings in UserController instead.
						classObj.setNoteStudentStudentSharing(UserController.getInstance(_context).getUserSettings().isNoteStudentStudentEnable());
						classObj.setNoteStudentTeacherSharing(UserController.getInstance(_context).getUserSettings().isNoteTeacherStudentEnable());
						classObj.setNoteTeacherStudentSharing(UserController.getInstance(_context).getUserSettings().isNoteTeacherStudentEnable());
						classObj.setHighLightStudentStudentSharing(UserController.getInstance(_context).getUserSettings().isHighlightStudentStudentEnable());
						classObj.setHighLightStudentTeacherSharing(UserController.getInstance(_context).getUserSettings().isHighlightTeacherStudentEnable());
						classObj.setHighLightTeacherStudentSharing(UserController.getInstance(_context).getUserSettings().isHighlightTeacherStudentEnable());
					}
					
					// added learners
					 learners = obj.getJSONArray(LEARNERS_TAG);
					
					// Learners are processed before instructors, so a user listed in both ends
					// with role INSTRUCTOR on the shared user record.
					for(int k =0;k<learners.length();k++){
						
						userobj = learners.getJSONObject(k).getJSONObject(USER_TAG);
						classUsers = new UserVO();
						classUsers.setUserID(userobj.getLong(USER_ID_TAG));
						classUsers.setUserName(userobj.getString(USER_NAME_TAG));
						classUsers.setFirstName(userobj.getString(USER_FIRSTNAME_TAG));
						classUsers.setLastName(userobj.getString(USER_LAST_NAME_TAG));
						// The display name is the first and last name joined by one space, so "A"
						// and "B" give "A B".
						classUsers.setDisplayName( classUsers.getFirstName() + " "+  classUsers.getLastName());
						classUsers.setRoleName("LEARNER");
						
						// A member whose ID equals the logged-in user's is not listed as a
						// classmate. Instead, their role is recorded and their share and receive
						// IDs go to the class.
						if(user.getUserID() == classUsers.getUserID()){
							
							UserController.getInstance(_context).getUserVO().setRoleName("LEARNER");
							
							// Each list is read in its own try, so a missing shareList does not
							// stop the receive list. IDs added before a failure are kept.
							try{
								JSONArray shareList=learners.getJSONObject(k).getJSONArray(USER_SHARED_LIST_TAG);
								for(int l=0;l<shareList.length();l++){
									classObj.getShareUserList().add(shareList.getInt(l));
								}
							}catch(Exception e){
								
							}
							try{
								JSONArray recieveList=learners.getJSONObject(k).getJSONArray(USER_RECEIVED_LIST_TAG);
								for(int l=0;l<recieveList.length();l++){
									classObj.getRecieveUserList().add(recieveList.getInt(l));
								}
							}catch(Exception e){
								
							}
							
							
						}else{
							// Every other learner joins the class's student list.
							classObj.getStudentList().add(classUsers);
						}
					}
					
					//added the instructors
					 instructors = obj.getJSONArray(INSTRUCTOR_TAG);
					
					for(int k =0;k<instructors.length();k++){
						
						userobj = instructors.getJSONObject(k).getJSONObject(USER_TAG);
						classUsers = new UserVO();
						classUsers.setUserID(userobj.getLong(USER_ID_TAG));
						classUsers.setUserName(userobj.getString(USER_NAME_TAG));
						classUsers.setFirstName(userobj.getString(USER_FIRSTNAME_TAG));
						classUsers.setLastName(userobj.getString(USER_LAST_NAME_TAG));
						classUsers.setDisplayName( classUsers.getFirstName() + " "+  classUsers.getLastName());
						classUsers.setRoleName("INSTRUCTOR");
						
						
						if(user.getUserID() == classUsers.getUserID()){
							
							UserController.getInstance(_context).getUserVO().setRoleName("INSTRUCTOR");
							
							try{
								JSONArray shareList=instructors.getJSONObject(k).getJSONArray(USER_SHARED_LIST_TAG);
								for(int l=0;l<shareList.length();l++){
									classObj.getShareUserList().add(shareList.getInt(l));
									
								}
							}catch(Exception e){
								
							}
							try{
								JSONArray recieveList=instructors.getJSONObject(k).getJSONArray(USER_RECEIVED_LIST_TAG);
								for(int l=0;l<recieveList.length();l++){
									classObj.getRecieveUserList().add(recieveList.getInt(l));
									
								}
							}catch(Exception e){
								
							}
							
						
							
						}else{
							// Other instructors go into the same student list as learners; only
							// their role field, INSTRUCTOR, sets them apart.
							classObj.getStudentList().add(classUsers);
						}
						
					}
					
					// Reached only when the whole class parsed without an exception.
					arrClassVo.add(classObj); 				
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Never null; it is empty when bookClassList is missing or the first class fails.
		return arrClassVo;
	}

	@Override
	public void fillError(String errordata) {
		FetchbookClassesServieResponse tmpresponse = new FetchbookClassesServieResponse();
		_responseObj = tmpresponse;
		// Three fixed strings, matched ignoring case, mark transport failures rather than a server
		// body. Each gets ServiceException code 1 with a connectionerror field of 1001 (connect
		// timeout), 1002 (socket timeout) or 1003 (other).
		if(errordata.equalsIgnoreCase("ConnectTimeoutException")){	
			_responseObj.setSuccess( false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror",1001);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION",getRequestType(),connection));
			return;
		}else if(errordata.equalsIgnoreCase("SocketTimeoutException")){
			_responseObj.setSuccess( false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror",1002);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(),connection));
			return;
		}else if(errordata.equalsIgnoreCase("Exception")){
			_responseObj.setSuccess( false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror",1003);			
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION",getRequestType(),connection));
			return;
		}
		// Anything else is treated as a JSON error body. If it is not JSON, the exception is
		// swallowed and the response carries no error message.
		try {
			JSONObject data = new JSONObject(errordata);
			_responseObj.setSuccess( false);
			
			_responseObj.setErrorMessage(getExeptionFromRespose(data));
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Needs both an invalidFields object and a responseCode convertible to int. If either is
	 * missing, or the map conversion or cast fails, it returns null. responseMsg is optional and
	 * defaults to "".
	 */
	private ServiceException getExeptionFromRespose(JSONObject json){
		
		ServiceException e = null;
		HashMap<String, Integer> fileds;
		try {
			fileds = (HashMap<String, Integer>) ServiceUtility.jsontoMap(json.getJSONObject("invalidFields"));
			
			e =  new ServiceException(json.getInt("responseCode"),
					json.has("responseMsg") ? json.getString("responseMsg") : "",getRequestType(),fileds);
		} catch (Exception e1) {
			
		}
		
		return e;
	}


}

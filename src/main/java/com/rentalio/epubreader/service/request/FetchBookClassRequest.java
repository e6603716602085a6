/*
 * Fetches the classes linked to one book with a GET and converts the reply into UserClassVO
 * objects. The constructor puts the device id and book id into the URL and adds the usertoken
 * header. fillData parses the body through getClassesVoList. That method caches the raw JSON in
 * shared preferences, then walks bookClassList, classInfo, learners and instructors. It reads the
 * logged-in user from GlobalDataHolder and writes that user's role back into it. fillError and
 * getExeptionFromRespose build the failure response, and getData returns null until fillData or
 * fillError has run.
 */
package com.rentalio.epubreader.service.request;

import android.content.Context;

import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.UserClassVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.service.client.RestClient;
import com.rentalio.epubreader.service.interfaces.IServiceRequest;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.response.FetchbookClassesServieResponse;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchBookClassRequest implements IServiceRequest
{

	private final String	BOOK_ClASS_LIST_TAG			= "bookClassList";
	private final String	CLASS_INFO_TAG				= "classInfo";
	private final String	CLASS_ID_TAG				= "id";
	private final String	CLASS_NAME_TAG				= "name";
	private final String	LEARNERS_TAG				= "learners";

	private final String	USER_TAG					= "user";
	private final String	USER_ID_TAG					= "id";
	private final String	USER_NAME_TAG				= "userName";
	private final String	USER_FIRSTNAME_TAG			= "firstName";
	private final String	USER_LAST_NAME_TAG			= "lastName";
	private final String	USER_SHARED_LIST_TAG		= "shareList";
	private final String	USER_RECEIVED_LIST_TAG		= "recieveList";

	private final String	INSTRUCTOR_TAG				= "instructors";

	private final String	SHARING_SETTING				= "sharingSetting";

	private final String	NOTE_STUDENT_STUDENT		= "NOTES-Learner-Learner Sharing";
	private final String	NOTE_STUDENT_TEACHER		= "NOTES-Learner-Instructor Sharing";
	private final String	NOTE_TEACHER_STUDENT		= "NOTES-Instructor-Learner Sharing";
	private final String	HIGHLIGHT_STUDENT_STUDENT	= "HIGHLIGHT-Learner-Learner Sharing";
	private final String	HIGHLIGHT_STUDENT_TEACHER	= "HIGHLIGHT-Learner-Instructor Sharing";
	private final String	HIGHLIGHT_TEACHER_STUDENT	= "HIGHLIGHT-Instructor-Learner Sharing";

	Context					_context;

	private RestClient		_client;

	private long			mUserId;
	private long			mBookId;

	private FetchbookClassesServieResponse	_responseObj;

	public FetchBookClassRequest(Context context, long userId, long bookID, String userToken)
	{
		_context = context;
		mUserId = userId;
		mBookId = bookID;
		// For example, device id abc and book 7 give
		// services/api/reader/distribution/abc/ANDROID/7/fetchBookClassInfo under the server root.
		String url = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/distribution/%1$s/ANDROID/%2$s/fetchBookClassInfo", Util.getDeviceId(context), bookID);
		_client = new RestClient(url, context);
		_client.addHeader("usertoken", userToken);
	}

	@Override
	public RestClient getClient()
	{
		return _client;
	}

	/**
	 * Name attached to every ServiceException built here.
	 */
	public String getRequestType()
	{
		return "FETCHBOOKCLASSES";
	}

	@Override
	public RequestMethod getRequestMethod()
	{
		return RequestMethod.GET;
	}

	/**
	 * True only for a JSON body whose responseCode reads 200. A missing code or a body that is not
	 * JSON gives false.
	 */
	@Override
	public boolean isRequestSuccessful(String response)
	{
		boolean isValid = false;
		try
		{
			JSONObject data = new JSONObject(response);
			isValid = data.getString("responseCode").equalsIgnoreCase("200");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Redirects are declined, so updateRedirectionUrl stays empty.
	 */
	@Override
	public boolean canRedirect()
	{
		return false;
	}

	@Override
	public void updateRedirectionUrl()
	{

	}

	/**
	 * setSuccess runs before the list is parsed. A 200 reply with a broken class list still
	 * reports success, carrying whichever classes were finished. A body that is not JSON leaves
	 * both unset.
	 */
	@Override
	public void fillData(String response)
	{
		_responseObj = new FetchbookClassesServieResponse();
		JSONObject data;
		try
		{
			data = new JSONObject(response);
			_responseObj.setSuccess((data.getString("responseCode").equalsIgnoreCase("200")));
			_responseObj.setClassesList(getClassesVoList(data));
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public IServiceResponse getData()
	{
		return _responseObj;
	}

	/**
	 * Each classInfo entry becomes one UserClassVO, so classes from every bookClassList item end
	 * up in one flat list. Parsing stops at the first missing required key: finished classes are
	 * kept and the one in progress is dropped.
	 */
	private ArrayList<UserClassVO> getClassesVoList(JSONObject responseData)
	{
		ArrayList<UserClassVO> arrClassVo = new ArrayList<UserClassVO>();

		// The logged-in user must already be set in GlobalDataHolder, because its id decides which
		// member entry counts as this user.
		UserVO user = GlobalDataHolder.getInstance().getUserVO();
		// The raw reply is stored under the user id and book id written back to back, e.g. user 12
		// and book 345 give key 12345. It is stored before parsing, so a reply that later fails is
		// still cached.
		Util.insertSharedPrefernceStringValues(_context, "myPrefs", mUserId + "" + mBookId, responseData.toString());
		try
		{
			JSONArray bookClassList = responseData.getJSONArray(BOOK_ClASS_LIST_TAG);
			for (int i = 0; i < bookClassList.length(); i++)
			{
				JSONArray classjson = bookClassList.getJSONObject(i).getJSONArray(CLASS_INFO_TAG);
				for (int j = 0; j < classjson.length(); j++)
				{
					JSONObject obj = classjson.getJSONObject(j);
					UserClassVO classObj = new UserClassVO();
					
					classObj.setClassID(obj.getString(CLASS_ID_TAG));
					classObj.setClassname(obj.getString(CLASS_NAME_TAG));
					
					
				// A flag becomes true only for the string true, in any case. A key absent from
				// sharingSetting leaves that flag at the UserClassVO default.
				if (obj.has(SHARING_SETTING))
					{
						JSONObject sharingSetting = obj.getJSONObject(SHARING_SETTING);

						if (sharingSetting.has(NOTE_STUDENT_STUDENT))
						{
							classObj.setNoteStudentStudentSharing(sharingSetting.getString(NOTE_STUDENT_STUDENT).equalsIgnoreCase("true"));
						}

						if (sharingSetting.has(NOTE_STUDENT_TEACHER))
						{
							classObj.setNoteStudentTeacherSharing(sharingSetting.getString(NOTE_STUDENT_TEACHER).equalsIgnoreCase("true"));
						}

						if (sharingSetting.has(NOTE_TEACHER_STUDENT))
						{
							classObj.setNoteTeacherStudentSharing(sharingSetting.getString(NOTE_TEACHER_STUDENT).equalsIgnoreCase("true"));
						}

						if (sharingSetting.has(HIGHLIGHT_STUDENT_STUDENT))
						{
							classObj.setHighLightStudentStudentSharing(sharingSetting.getString(HIGHLIGHT_STUDENT_STUDENT).equalsIgnoreCase("true"));
						}

						if (sharingSetting.has(HIGHLIGHT_STUDENT_TEACHER))
						{
							classObj.setHighLightStudentTeacherSharing(sharingSetting.getString(HIGHLIGHT_STUDENT_TEACHER).equalsIgnoreCase("true"));
						}
						if (sharingSetting.has(HIGHLIGHT_TEACHER_STUDENT))
						{
							classObj.setHighLightTeacherStudentSharing(sharingSetting.getString(HIGHLIGHT_TEACHER_STUDENT).equalsIgnoreCase("true"));
						}

					}
					else
					{
						classObj.setNoteStudentStudentSharing(GlobalDataHolder.getInstance().getUserSettings().isNoteStudentStudentEnable());
						classObj.setNoteStudentTeacherSharing(GlobalDataHolder.getInstance().getUserSettings().isNoteTeacherStudentEnable());
						classObj.setNoteTeacherStudentSharing(GlobalDataHolder.getInstance().getUserSettings().isNoteTeacherStudentEnable());

						classObj.setHighLightStudentStudentSharing(GlobalDataHolder.getInstance().getUserSettings().isHighlightStudentStudentEnable());
						classObj.setHighLightStudentTeacherSharing(GlobalDataHolder.getInstance().getUserSettings().isHighlightTeacherStudentEnable());
						classObj.setHighLightTeacherStudentSharing(GlobalDataHolder.getInstance().getUserSettings().isHighlightTeacherStudentEnable());
					}
					// learners and instructors are required; if either is missing, parsing stops
					// at this class.
					JSONArray learners = obj.getJSONArray(LEARNERS_TAG);
					for (int k = 0; k < learners.length(); k++)
					{
						JSONObject userobj = learners.getJSONObject(k).getJSONObject(USER_TAG);
						UserVO classUsers = new UserVO();
						classUsers.setUserID(userobj.getLong(USER_ID_TAG));
						classUsers.setUserName(userobj.getString(USER_NAME_TAG));
						classUsers.setFirstName(userobj.getString(USER_FIRSTNAME_TAG));
						classUsers.setLastName(userobj.getString(USER_LAST_NAME_TAG));
						// The display name is the first name, one space, then the last name.
						classUsers.setDisplayName(classUsers.getFirstName() + " " + classUsers.getLastName());
						classUsers.setRoleName("LEARNER");
						
						// The entry for the logged-in user is not added to the member list.
						// Instead it sets that user's global role to LEARNER and supplies the ids
						// this class shares with and receives from.
						if (user.getUserID() == classUsers.getUserID())
						{
							GlobalDataHolder.getInstance().getUserVO().setRoleName("LEARNER");
							// Each list has its own try, so a missing shareList does not stop
							// recieveList from being read. Ids read before a bad element are kept.
							try
							{
								JSONArray shareList = learners.getJSONObject(k).getJSONArray(USER_SHARED_LIST_TAG);
								for (int l = 0; l < shareList.length(); l++)
								{
									classObj.getShareUserList().add(shareList.getInt(l));
								}
							}
							catch (Exception e)
							{
							}
							try
							{
								JSONArray recieveList = learners.getJSONObject(k).getJSONArray(USER_RECEIVED_LIST_TAG);
								for (int l = 0; l < recieveList.length(); l++)
								{
									classObj.getRecieveUserList().add(recieveList.getInt(l));
								}
							}
							catch (Exception e)
							{
							}
						}
						else
							classObj.getStudentList().add(classUsers);
					}

					
					
					// Handled like learners but with role INSTRUCTOR. Instructors other than the
					// logged-in user also go into the student list.
					JSONArray instructors = obj.getJSONArray(INSTRUCTOR_TAG);
					for (int k = 0; k < instructors.length(); k++)
					{
						JSONObject userobj = instructors.getJSONObject(k).getJSONObject(USER_TAG);
						UserVO classUsers = new UserVO();
						classUsers.setUserID(userobj.getLong(USER_ID_TAG));
						classUsers.setUserName(userobj.getString(USER_NAME_TAG));
						classUsers.setFirstName(userobj.getString(USER_FIRSTNAME_TAG));
						classUsers.setLastName(userobj.getString(USER_LAST_NAME_TAG));
						classUsers.setDisplayName(classUsers.getFirstName() + " " + classUsers.getLastName());
						classUsers.setRoleName("INSTRUCTOR");
						
						// This runs after the learners pass, so a user listed as both ends with
						// the global role INSTRUCTOR.
						if (user.getUserID() == classUsers.getUserID())
						{
							GlobalDataHolder.getInstance().getUserVO().setRoleName("INSTRUCTOR");
							try
							{
								JSONArray shareList = instructors.getJSONObject(k).getJSONArray(USER_SHARED_LIST_TAG);
								for (int l = 0; l < shareList.length(); l++)
								{
									classObj.getShareUserList().add(shareList.getInt(l));
								}
							}
							catch (Exception e)
							{
							}
							try
							{
								JSONArray recieveList = instructors.getJSONObject(k).getJSONArray(USER_RECEIVED_LIST_TAG);
								for (int l = 0; l < recieveList.length(); l++)
								{
									classObj.getRecieveUserList().add(recieveList.getInt(l));
								}
							}
							catch (Exception e)
							{
							}
						}
						else
							classObj.getStudentList().add(classUsers);
					}
					arrClassVo.add(classObj);
				}
			}
			
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		return arrClassVo;
	}

	/**
	 * A connect timeout, socket timeout or generic exception name becomes a ServiceException with
	 * code 1. Its connectionerror entry is 1001, 1002 or 1003. Any other string is parsed as a
	 * JSON error body.
	 */
	@Override
	public void fillError(String errordata)
	{
		_responseObj = new FetchbookClassesServieResponse();
		if (errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION",getRequestType(), connection));
		}

		else if (errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(), connection));
		}

		else if (errordata.equalsIgnoreCase("Exception"))
		{
			_responseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			_responseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION",getRequestType(), connection));
		}

		else
		{
			// If the body is not JSON, the response keeps neither an error nor a success flag.
			JSONObject data;
			try
			{
				data = new JSONObject(errordata);
				_responseObj.setSuccess(false);
				_responseObj.setErrorMessage(getExeptionFromRespose(data));
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Returns null unless the body has an invalidFields object and an integer responseCode. A
	 * missing responseMsg becomes an empty string.
	 */
	private ServiceException getExeptionFromRespose(JSONObject json)
	{
		ServiceException e = null;
		try
		{
			HashMap<String, Integer> fileds = (HashMap<String, Integer>) Util.jsontoMap(json.getJSONObject("invalidFields"));
			e = new ServiceException(json.getInt("responseCode"), json.has("responseMsg")?json.getString("responseMsg"):"", getRequestType(),fileds);
		}
		catch (Exception e1)
		{
		}

		return e;
	}
}

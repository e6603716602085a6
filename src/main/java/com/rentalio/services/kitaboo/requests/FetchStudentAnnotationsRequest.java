/*
 * Builds a GET to the fetchStudentAnnotations service for one learner and book, and turns the JSON
 * reply into a FetchStudentDataServiceResponse. The caller sends the request through getClient,
 * checks the reply with isRequestSuccessful, and then calls fillData or fillError. Each of those
 * replaces mResponseObj, and getData hands that object back. fillData passes the reply to
 * getUserPageList, which builds pen strokes with getPentoolVO and fill-in answers with getLinkVO.
 * fillError turns the three transport failure names into connection error codes 1001 to 1003; any
 * other error text is read as the server's JSON error body.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;
import android.graphics.Point;

import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchStudentDataServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To fetch the annotations a learner has submitted (pen marks, type "3", and fill-in answers,
 * type "5"), for the teacher's review. The reply has the shape of the teacher annotations reply:
 * pageUgc[].ugcList[] items, each the UGC item the learner saved {id, localId, type, pageId,
 * folioID, ugcData, metadata, submitted}. They are grouped into one UserPageVO per folioID, in the
 * order the server gives; other types are skipped.
 */
public class FetchStudentAnnotationsRequest implements IServiceRequest
{
	/**
	 * Set once in the constructor with the URL and the usertoken header, and returned as is by
	 * getClient.
	 */
	private NewRestClient mClient = null;

	/**
	 * Null until fillData or fillError runs, so getData returns null before either has run.
	 */
	private FetchStudentDataServiceResponse mResponseObj;

	/**
	 * timeStamp "" asks for everything the learner submitted.
	 */
	public FetchStudentAnnotationsRequest(Context context, IBook book, long learnerID,
			String userToken, String timeStamp)
	{
		// Device ID, book ID and learner ID are path segments, and the timestamp and updated book
		// version are query parameters; String.format inserts each value verbatim, so timeStamp ""
		// gives "timestamp=&bookVersion=…".
		String url = ServiceConstants.SERVICE_SERVER_ROOT +
		 String.format("services/api/reader/collab/%1$s/ANDROID/%2$s/%3$s/fetchStudentAnnotations?timestamp=%4$s&bookVersion=%5$s",
		 Utils.getDeviceId(context), book.getBookID(), learnerID, timeStamp, book.getUpdatedBookVersion());

		mClient = new NewRestClient(url, context);
		mClient.addHeader("usertoken", userToken);
	}

	@Override
	public NewRestClient getClient()
	{
		return mClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType()
	{
		return Constants.SERVICETYPES.FETCHSTUDENTANNOTATIONS;
	}

	@Override
	public RequestMethod getRequestMethod()
	{
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String requestdata)
	{
		boolean isrequestsuccessful = false;
		try
		{
			JSONObject jsonObject = new JSONObject(requestdata);
			// True only when responseCode reads as "200", ignoring case; a numeric 200 passes too,
			// because getString turns it into text. A reply that is not JSON or has no
			// responseCode gives false.
			isrequestsuccessful = jsonObject.getString("responseCode").equalsIgnoreCase("200");
		}
		catch (JSONException e)
		{
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
		}
		return isrequestsuccessful;
	}

	/**
	 * No redirect is offered, so updateRedirectionUrl does nothing.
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
	 * A malformed reply leaves the page list empty.
	 */
	@Override
	public void fillData(String data)
	{
		// A new response is made on every call, so nothing from an earlier fill carries over.
		mResponseObj = new FetchStudentDataServiceResponse();
		try
		{
			JSONObject jsonObject = new JSONObject(data);
			mResponseObj.setSuccess(jsonObject.getString("responseCode").equalsIgnoreCase("200"));
			if (mResponseObj.isSuccess())
			{
				mResponseObj.setUserpageList(getUserPageList(jsonObject));
			}
		}
		catch (Exception e)
		{
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
		}
	}

	private ArrayList<UserPageVO> getUserPageList(JSONObject jobj) throws JSONException
	{
		// Keyed by folioID and kept in first-seen order, so items of one folio from different
		// pageUgc entries merge. For example, folioIDs "1", "2", "1" give two pages, and page "1"
		// holds two items.
		LinkedHashMap<String, UserPageVO> pages = new LinkedHashMap<String, UserPageVO>();
		JSONArray jArray = jobj.getJSONArray("pageUgc");
		for (int i = 0; i < jArray.length(); i++)
		{
			JSONArray ugcList = jArray.getJSONObject(i).getJSONArray("ugcList");
			for (int ugcIndex = 0; ugcIndex < ugcList.length(); ugcIndex++)
			{
				JSONObject item = ugcList.getJSONObject(ugcIndex);
				// An empty object {} is skipped before folioID is read, because getString would
				// throw on it and end the whole parse.
				if (item.length() == 0)
				{
					continue;
				}
				String folioID = item.getString("folioID");
				UserPageVO page = pages.get(folioID);
				// The page is made before the type is checked, so a folio whose items are all of
				// other types still shows up as an empty UserPageVO.
				if (page == null)
				{
					page = new UserPageVO();
					page.setFolioID(folioID);
					pages.put(folioID, page);
				}
				String type = item.getString("type");
				if (type.equals("3"))
				{
					page.getPenColl().add(getPentoolVO(item, folioID));
				}
				else if (type.equals("5"))
				{
					page.getLinkCollection().add(getLinkVO(item));
				}
			}
		}
		return new ArrayList<UserPageVO>(pages.values());
	}

	/**
	 * ugcData is the stroke's points [{"x":..,"y":..}], as the learner's sync sends them; metadata
	 * holds "color", "thickness" and "isPentool" (false for a protractor figure).
	 */
	private PentoolVO getPentoolVO(JSONObject item, String folioID) throws JSONException
	{
		PentoolVO pentoolVO = new PentoolVO();
		// id is required and getLong throws when it is missing; localId falls back to 0 and pageId
		// to "".
		pentoolVO.setUGCID(item.getLong("id"));
		pentoolVO.setLocalID(item.optLong("localId"));
		pentoolVO.setPageId(item.optString("pageId"));
		pentoolVO.setFolioID(folioID);
		// metadata and ugcData come as JSON text, so they are read as strings and parsed again; if
		// either is missing or malformed, the whole page list is lost.
		JSONObject metadata = new JSONObject(item.getString("metadata"));
		JSONArray points = new JSONArray(item.getString("ugcData"));
		for (int i = 0; i < points.length(); i++)
		{
			// getInt cuts a fractional coordinate down to an int, for example 12.7 becomes 12.
			pentoolVO.addPointsToPointArray(new Point(points.getJSONObject(i).getInt("x"), points.getJSONObject(i).getInt("y")));
		}
		pentoolVO.setColor(metadata.optString("color"));
		pentoolVO.setThickness(metadata.optInt("thickness"));
		// A stroke with no metadata values gets color "", thickness 0 and counts as a pen stroke.
		pentoolVO.setmPentool(metadata.optBoolean("isPentool", true));
		pentoolVO.setCreatedbyME(false);
		// In the teacher's review "submitted" marks what the review sends (TeacherAssessmentFragment.getPenData):
		// the learner's own marks are shown, not sent back as the teacher's.
		pentoolVO.setIsSubmitted(false);
		pentoolVO.setMode("N");
		// The item came from the server, so it is marked as already synced.
		pentoolVO.setSyncStatus(true);
		return pentoolVO;
	}

	/**
	 * ugcData is the learner's answer; metadata holds the "linkID" of the activity.
	 */
	private LinkVO getLinkVO(JSONObject item) throws JSONException
	{
		LinkVO linkVO = new LinkVO();
		// linkID inside metadata and the submitted flag are required; pageId falls back to 0.
		linkVO.setLinkID(new JSONObject(item.getString("metadata")).getLong("linkID"));
		linkVO.setPageID(item.optInt("pageId"));
		linkVO.setUserAnswer(item.getString("ugcData"));
		linkVO.setSubmitted(item.getBoolean("submitted"));
		linkVO.setMode("N");
		linkVO.setSyncStatus(true);
		return linkVO;
	}

	@Override
	public IServiceResponse getData()
	{
		return mResponseObj;
	}

	@Override
	public void fillError(String errordata)
	{
		mResponseObj = new FetchStudentDataServiceResponse();
		// All three transport failures use error code 1, and the connectionerror value tells them
		// apart: 1001 for a connect timeout, 1002 for a socket timeout, 1003 for anything else.
		// The name is matched ignoring case, and a null errordata throws here.
		if (errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
		}
		else if (errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
		}
		else if (errordata.equalsIgnoreCase("Exception"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			mResponseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
		}
		else
		{
			// Any other text is treated as a JSON error body; if it does not parse, the call
			// repeats with "Exception" and takes the 1003 branch, which cannot repeat again.
			try
			{
				JSONObject jsonObject = new JSONObject(errordata);
				mResponseObj.setSuccess(false);
				// This may be null, so a failed response can carry no error at all.
				mResponseObj.setErrorMessage(getExeptionFromRespose(jsonObject));
			}
			catch (Exception e)
			{
				fillError("Exception");
			}
		}
	}

	private ServiceException getExeptionFromRespose(JSONObject jsonobj)
	{
		ServiceException mServiceException = null;
		try
		{
			// Missing invalidFields gives an empty map and a missing responseMsg gives ""; a
			// missing or non-integer responseCode makes the method return null.
			JSONObject invalidFields = jsonobj.optJSONObject("invalidFields");
			HashMap<String, Integer> fileds = (invalidFields != null) ? (HashMap<String, Integer>) ServiceUtility.jsontoMap(invalidFields) : new HashMap<String, Integer>();
			mServiceException = new ServiceException(jsonobj.getInt("responseCode"),
					(jsonobj.has("responseMsg")) ? jsonobj.getString("responseMsg") : "",
					getRequestType(), fileds);
		}
		catch (Exception e)
		{
		}
		return mServiceException;
	}
}

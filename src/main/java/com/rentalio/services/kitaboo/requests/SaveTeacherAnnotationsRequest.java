/*
 * Builds a POST whose JSON body lists pen strokes and activity answers, and reads the reply into a
 * SaveCollaborationDataResponse. The body is built once, in the constructor, so later changes to
 * the lists are not sent. The public constructor points at saveTeacherAnnotations for one learner.
 * The protected one takes any URL, so RemoveCollaborationDataRequest reuses the same body, headers
 * and reply handling. After sending, the caller uses isRequestSuccessful and then fillData or
 * fillError, whose result getData returns.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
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

/**
 * Posts the teacher's review of a learner's work on a book: pen marks and checked fill-in answers.
 * Body {"ugcList":[...]} with items in the shape of the UGC services, which the learner gets back
 * from fetchTeacherAnnotations: {id, localId, type ("3" pen, "5" activity answer), pageId,
 * folioID, ugcData, metadata, status (NEW/UPDATE/DELETE), important}. A stroke's ugcData is its
 * points [{"x":..,"y":..}] and its metadata {color, thickness, isPentool}, as the learner's own
 * strokes are synced; an answer's ugcData is the text.
 * There is no service type of its own, so it reports as SAVE_COLLAB_DATA_REQUEST.
 */
public class SaveTeacherAnnotationsRequest implements IServiceRequest
{
	/**
	 * URL, body and headers are all fixed in the constructor.
	 */
	private NewRestClient mClient = null;

	/**
	 * Null until fillData or fillError runs.
	 */
	private SaveCollaborationDataResponse mResponseObj;

	/**
	 * learnerID is the learner whose work is reviewed.
	 */
	public SaveTeacherAnnotationsRequest(Context context, long bookID, long learnerID, String userToken,
			ArrayList<PentoolVO> pentoolVOList, ArrayList<LinkVO> linkVOList)
	{
		// The learner ID is the path segment after the book ID.
		this(context, ServiceConstants.SERVICE_SERVER_ROOT +
				String.format("services/api/reader/collab/%1$s/ANDROID/%2$s/%3$s/saveTeacherAnnotations",
				Utils.getDeviceId(context), bookID, learnerID), userToken, pentoolVOList, linkVOList);
	}

	protected SaveTeacherAnnotationsRequest(Context context, String url, String userToken,
			ArrayList<PentoolVO> pentoolVOList, ArrayList<LinkVO> linkVOList)
	{
		mClient = new NewRestClient(url, context);
		try
		{
			// Both lists must be non-null, because a null one throws NullPointerException, which
			// this catch does not handle; empty lists give {"ugcList":[]}. If a JSONException
			// occurs, the client is left with no body but still gets its headers.
			mClient.addBody("", getJSONString(pentoolVOList, linkVOList));
		}
		catch (JSONException e)
		{
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
		}
		mClient.addHeader("usertoken", userToken);
		mClient.addHeader("Content-Type", "application/json");
		mClient.addHeader("Accept", "application/json");
	}

	private String getJSONString(ArrayList<PentoolVO> pentoolVOList, ArrayList<LinkVO> linkVOList) throws JSONException
	{
		JSONArray ugcList = new JSONArray();
		for (PentoolVO pentoolVO : pentoolVOList)
		{
			// The points are sent as JSON text inside ugcData, for example
			// "[{\"x\":10,\"y\":20}]", which is the form FetchStudentAnnotationsRequest parses
			// back.
			JSONArray points = new JSONArray();
			for (int i = 0; i < pentoolVO.getPointarray().size(); i++)
			{
				JSONObject point = new JSONObject();
				point.put("x", pentoolVO.getPointarray().get(i).x);
				point.put("y", pentoolVO.getPointarray().get(i).y);
				points.put(point);
			}
			JSONObject metadata = new JSONObject();
			metadata.put("color", pentoolVO.getColor());
			metadata.put("thickness", pentoolVO.getThickness());
			metadata.put("isPentool", pentoolVO.ismPentool());

			ugcList.put(getUGCItem("3", pentoolVO.getUGCID(), pentoolVO.getLocalID(), pentoolVO.getPageId(),
					pentoolVO.getFolioID(), points.toString(), metadata, pentoolVO.getMode()));
		}
		for (LinkVO linkVO : linkVOList)
		{
			JSONObject metadata = new JSONObject();
			metadata.put("linkID", linkVO.getLinkID());

			// An answer is sent with id 0, so it goes out as NEW unless its mode is "D". localId
			// carries the linkID, folioID is "", and page 7 is sent as "7".
			ugcList.put(getUGCItem("5", 0, linkVO.getLinkID(), "" + linkVO.getPageID(), "", linkVO.getUserAnswer(),
					metadata, linkVO.getMode()));
		}
		JSONObject mainJSONObj = new JSONObject();
		mainJSONObj.put("ugcList", ugcList);
		return mainJSONObj.toString();
	}

	/**
	 * The item of the UGC services; mode "D" is sent as status "DELETE", an item the server has as
	 * "UPDATE", any other as "NEW".
	 */
	private JSONObject getUGCItem(String type, long ugcID, long localID, String pageID, String folioID, String ugcData,
			JSONObject metadata, String mode) throws JSONException
	{
		JSONObject item = new JSONObject();
		// The IDs and the "important" flag are sent as text, for example "42", not as numbers.
		item.put("id", "" + ugcID);
		item.put("localId", "" + localID);
		item.put("type", type);
		item.put("pageId", pageID);
		item.put("folioID", folioID);
		item.put("ugcData", ugcData);
		item.put("metadata", metadata);
		// Modes "D" and "d" give DELETE. Otherwise ugcID 42 gives UPDATE and ugcID 0 gives NEW. A
		// null mode does not throw and takes the ugcID rule.
		item.put("status", "D".equalsIgnoreCase(mode) ? "DELETE" : (ugcID > 0 ? "UPDATE" : "NEW"));
		item.put("important", "false");
		return item;
	}

	@Override
	public NewRestClient getClient()
	{
		return mClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType()
	{
		return Constants.SERVICETYPES.SAVE_COLLAB_DATA_REQUEST;
	}

	@Override
	public RequestMethod getRequestMethod()
	{
		return RequestMethod.POST;
	}

	@Override
	public boolean isRequestSuccessful(String requestdata)
	{
		boolean isrequestsuccessful = false;
		try
		{
			JSONObject jsonObject = new JSONObject(requestdata);
			// True only when responseCode reads as "200", ignoring case; a reply that is not JSON
			// or has no responseCode gives false.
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

	@Override
	public boolean canRedirect()
	{
		return false;
	}

	@Override
	public void updateRedirectionUrl()
	{
	}

	@Override
	public void fillData(String data)
	{
		// A reply that does not parse leaves success unset and no error on the new response.
		mResponseObj = new SaveCollaborationDataResponse();
		try
		{
			JSONObject jsonObject = new JSONObject(data);
			mResponseObj.setSuccess(jsonObject.getString("responseCode").equalsIgnoreCase("200"));
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public IServiceResponse getData()
	{
		return mResponseObj;
	}

	@Override
	public void fillError(String errordata)
	{
		mResponseObj = new SaveCollaborationDataResponse();
		// The connectionerror value tells apart a connect timeout (1001), a socket timeout (1002)
		// and any other failure (1003); errordata must not be null.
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
			try
			{
				JSONObject jsonObject = new JSONObject(errordata);
				mResponseObj.setSuccess(false);
				mResponseObj.setErrorMessage(getExeptionFromRespose(jsonObject));
			}
			catch (Exception e)
			{
				// Text that is not JSON falls back to the 1003 branch, which cannot repeat again.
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
			// missing responseCode gives null.
			JSONObject invalidFields = jsonobj.optJSONObject("invalidFields");
			HashMap<String, Integer> fileds = (invalidFields != null)
					? (HashMap<String, Integer>) ServiceUtility.jsontoMap(invalidFields) : new HashMap<String, Integer>();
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

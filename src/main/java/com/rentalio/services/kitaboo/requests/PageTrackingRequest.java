/*
 * Sends a user's stored reading analytics for one book to the saveTrackingData endpoint. The
 * constructor uses createTrackingPostJSON to read the page-tracking rows, the last visited page
 * and the pen tool size for that user and book from the local database. It attaches the resulting
 * JSON, the user token and JSON headers only when there is something to send. The reply is judged
 * by its responseCode alone. fillData and fillError both build a PageTrackingServiceResponse
 * stamped with the book's ID, which getData returns; redirection is not supported.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PageTrackingVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.PageTrackingServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageTrackingRequest  implements IServiceRequest{
	private NewRestClient mClient;
	private PageTrackingServiceResponse mResponseObj;
	/**
	 * JSON key names used when createTrackingPostJSON builds the tracking payload.
	 */
	private final String ACEESSTIMESTAMPTAG = "accessTimestamp";
	private final String USERSESSIONID = "userSessionId";
	private final String BOOKIDTAG = "bookID";
	private final String CLASSIDTAG = "classID";
	private final String TIMESPENTTAG = "timeSpent";
	private final String PAGEIDTAG = "pageID";
	private final String CHAPTERNAME = "chapterName";
	private final String CHAPTERID = "chapterID";
	private final String TOTALNOTESCREATEDTAG = "totalNotesCreated";
	private final String TOTALIMPHIGHTLIGHTCREATEDTAG = "totalImpHightlightCreated";
	private final String TOTALNORMALHIGHTLIGHTCREATEDTAG = "totalNormalHightlightCreated";
	private final String TOTALNOTESSHAREDTAG = "totalNotesShared";
	private final String TOTALNOTESRECEIVEDTAG = "totalNotesReceived";
	private final String TOTALHIGHLIGHTSSHAREDTAG = "totalHighlightsShared";
	private final String TOTALHIGHLIGHTSRECEIVEDTAG = "totalHighlightsReceived";
	private final String PAGETRACKINGTAG = "pageTracking";
	private final String TRACKINGTAG = "trackings";
	private final String LASTPAGEFOLIOTAG = "lastPageFolio";
	private final String SUSPENDDATATAG = "SuspendData";
	private final String TOTALNORMALHIGHLIGHTDELETED = "totalNormalHighlightDeleted";
	private final String TOTALIMPHIGHLIGHTDELETED = "totalImpHighlightDeleted";
	private final String UGCTAG = "ugc";
	private final String UGC_TYPE_TAG = "type";
	private final String UGC_TYPE_NOTE_VALUE = "note";
	private final String UGC_TYPE_HIGHLIGHT_IMPORTANT_VALUE = "important-highlight";
	private final String UGC_TYPE_HIGHLIGHT_NORMAL_VALUE = "normal-highlight";
	private final String UGC_TYPE_CREATED_TAG = "created";
	private final String UGC_TYPE_SHARED_TAG = "shared";
	private final String UGC_TYPE_RECEIVED_TAG ="received";
	private final String UGC_TYPE_DELETED_TAG = "deleted";
	private final String OPENTIMESTAMPTAG = "bookOpenTimestamp";
	

	
	private Context mContext;
	/**
	 * Kept so fillData and fillError can stamp the response with this book's ID.
	 */
	private IBook mBook;
	public PageTrackingRequest(Context oContext , IBook oBook , IUser oUser , String deviceId)
	{
		mContext = oContext;
		mBook = oBook;
		
		String postUrl = "";
		// Unlike the login request, no client ID is appended; the device ID fills the only
		// placeholder.
		postUrl = ServiceConstants.SERVICE_SERVER_ROOT+String.format("services/api/reader/analytics/%1$s/ANDROID/saveTrackingData",deviceId);

		mClient = new NewRestClient(postUrl , oContext); 
		
		// Stays null when there are no tracking rows. It also stays null when
		// createTrackingPostJSON throws an exception other than JSONException, such as one from
		// the database calls or the class lookup, which this catch absorbs.
		String jsonData = null;
		
		try {
			jsonData = createTrackingPostJSON(oBook, oUser.getUserID());
		} catch (Exception e) {
			if(Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
		}
		// With no payload the client keeps only its URL: no body, usertoken or content headers are
		// added.
		if(jsonData != null && jsonData.length()  > 0)
		{
			mClient.addBody("", jsonData);
			
			mClient.addHeader("usertoken", oUser.getToken());
			mClient.addHeader("Content-Type", "application/json");
			mClient.addHeader("Accept", "application/json");
		}
		
		
		
		
	}

	private String createTrackingPostJSON(IBook oBook, long userId) {
		String trackingPostJson_string = null;
		ArrayList<PageTrackingVO> pageTrackingList = DBController.getInstance(mContext).getManager().getAnalayticsTrackingPages(mContext , userId, oBook.getBookID());
		int mLastVisitedPageId = DBController.getInstance(mContext).getManager().getLastVisitedPageID((int)userId, (int)oBook.getBookID());
		int size = DBController.getInstance(mContext).getManager().getPenToolSize((int)userId, (int)oBook.getBookID());
		// map the stored pen tool size to a percentage
		int penSize = 0;
		// Only 1, 2, 4 and 6 are mapped: a stored size of 4 gives 75, while 3 or any other value
		// leaves 0.
		if (size == 1) {
			penSize = 25;
		} else if (size == 2) {
			penSize = 50;
		} else if (size == 4) {
			penSize = 75;
		} else if (size == 6) {
			penSize = 100;
		}
		
		JSONObject mainJobj = null;
		// A null or empty list skips all building and the method returns null, so the constructor
		// attaches no body.
		if(pageTrackingList != null && pageTrackingList.size() > 0)
		{
			// The access and open timestamps come from the first row only; later rows contribute
			// just their per-page data.
			String accessTimestamp = pageTrackingList.get(0).getDateTime();
			String openTimeStamp = pageTrackingList.get(0).getmOpenTimeStamp();
			
			try
			{
				mainJobj = new JSONObject();
				
				JSONArray trackingArr = new JSONArray();
				JSONObject trackObj = new JSONObject();
				
				trackObj.put(ACEESSTIMESTAMPTAG, accessTimestamp);
				// A new random session ID is generated each time the payload is built, so two
				// requests for the same data carry different IDs.
				trackObj.put(USERSESSIONID, Utils.generateRandomNumber());
				trackObj.put(BOOKIDTAG, oBook.getBookID());
				// The class ID is taken from the first entry of the book's class list.
				trackObj.put(CLASSIDTAG, ((IClass) oBook.getClassList().get(0)).getID());
				// The folio is sent as a string, made by concatenating the int onto "".
				trackObj.put(LASTPAGEFOLIOTAG,"" + mLastVisitedPageId);

				trackObj.put(OPENTIMESTAMPTAG,openTimeStamp );
				// The SuspendData key carries the pen size percentage derived above.
				trackObj.put(SUSPENDDATATAG, penSize);

				JSONArray pageTrackingArr = new JSONArray();
	
				// One pageTracking entry per stored row, in list order.
				for(PageTrackingVO pageVo : pageTrackingList)
				{
					JSONObject pageTrackingObj = new JSONObject();
					pageTrackingObj.put(TIMESPENTTAG, pageVo.getTimeSpent());
					pageTrackingObj.put(PAGEIDTAG, pageVo.getDisplayNum());
					pageTrackingObj.put(CHAPTERNAME,pageVo.getmChapterName());
					pageTrackingObj.put(CHAPTERID,pageVo.getmChapterID());
					// Each page gets exactly three ugc entries, note, important-highlight and
					// normal-highlight, each with created, shared, received and deleted counts.
					// The normal-highlight entry takes its shared and received counts from
					// getTotalHighlightsShared and getTotalHighlightsReceived.
					JSONArray ugcArr = new JSONArray();
					
					JSONObject ugcObjNote = new JSONObject();
					ugcObjNote.put(UGC_TYPE_TAG,UGC_TYPE_NOTE_VALUE );
					ugcObjNote.put(UGC_TYPE_CREATED_TAG, pageVo.getTotalNotesCreated());
					ugcObjNote.put(UGC_TYPE_SHARED_TAG, pageVo.getTotalNotesShared());
					ugcObjNote.put(UGC_TYPE_DELETED_TAG, pageVo.getTotalNotesDeleted());	
					ugcObjNote.put(UGC_TYPE_RECEIVED_TAG, pageVo.getTotalNotesReceived());
					ugcArr.put(ugcObjNote);
					
					JSONObject ugcObjImpHighlights = new JSONObject();
					ugcObjImpHighlights.put(UGC_TYPE_TAG,UGC_TYPE_HIGHLIGHT_IMPORTANT_VALUE );
					ugcObjImpHighlights.put(UGC_TYPE_CREATED_TAG, pageVo.getTotalImpHightlightCreated());
					ugcObjImpHighlights.put(UGC_TYPE_SHARED_TAG, pageVo.getTotalImpHighlightsShared());
					ugcObjImpHighlights.put(UGC_TYPE_RECEIVED_TAG, pageVo.getTotalImpHighlightsReceived());
					ugcObjImpHighlights.put(UGC_TYPE_DELETED_TAG, pageVo.getTotalImpHighlightDeleted());
					ugcArr.put(ugcObjImpHighlights);
					
					JSONObject ugcObjnormalHighlights = new JSONObject();
					ugcObjnormalHighlights.put(UGC_TYPE_TAG,UGC_TYPE_HIGHLIGHT_NORMAL_VALUE );
					ugcObjnormalHighlights.put(UGC_TYPE_CREATED_TAG, pageVo.getTotalNormalHightlightCreated());
					ugcObjnormalHighlights.put(UGC_TYPE_SHARED_TAG, pageVo.getTotalHighlightsShared());
					ugcObjnormalHighlights.put(UGC_TYPE_RECEIVED_TAG, pageVo.getTotalHighlightsReceived());
					ugcObjnormalHighlights.put(UGC_TYPE_DELETED_TAG, pageVo.getTotalNormalHighlightDeleted());
					ugcArr.put(ugcObjnormalHighlights);
					
					pageTrackingObj.put(UGCTAG, ugcArr);
					
					JSONArray resourcesArr = new JSONArray();
					// getResourcesOpened is iterated directly, so it must not be null. Each opened
					// link becomes one resource entry, with its ID sent as a string and its URL
					// under "title".
					for(LinkVO linkVO : pageVo.getResourcesOpened())
					{
						JSONObject resourcesObj = new JSONObject();
						resourcesObj.put("id", linkVO.getLinkID() +"");
						resourcesObj.put("category", linkVO.getType());
						resourcesObj.put("title", linkVO.getUrl());
						resourcesObj.put("type", linkVO.getResourceViewMode());
						resourcesArr.put(resourcesObj);
					}
					pageTrackingObj.put("resources", resourcesArr);
					
					
					// The created, shared and received totals are repeated as flat fields
					// alongside the ugc array; deleted counts appear only inside ugc.
					pageTrackingObj.put(TOTALNOTESCREATEDTAG, pageVo.getTotalNotesCreated());
					pageTrackingObj.put(TOTALIMPHIGHTLIGHTCREATEDTAG, pageVo.getTotalImpHightlightCreated());
					pageTrackingObj.put(TOTALNORMALHIGHTLIGHTCREATEDTAG, pageVo.getTotalNormalHightlightCreated());
					pageTrackingObj.put(TOTALNOTESSHAREDTAG, pageVo.getTotalNotesShared());
					pageTrackingObj.put(TOTALNOTESRECEIVEDTAG, pageVo.getTotalNotesReceived());
					pageTrackingObj.put(TOTALHIGHLIGHTSSHAREDTAG, pageVo.getTotalHighlightsShared());
					pageTrackingObj.put(TOTALHIGHLIGHTSRECEIVEDTAG, pageVo.getTotalHighlightsReceived());
					pageTrackingArr.put(pageTrackingObj);
				}
				
					// The payload holds a single tracking object that wraps every page, inside the
					// "trackings" array.
					trackObj.put(PAGETRACKINGTAG, pageTrackingArr);	
					trackingArr.put(trackObj);
					mainJobj.put(TRACKINGTAG, trackingArr);
				
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			if(mainJobj != null)
			{
				trackingPostJson_string = mainJobj.toString();	
			}
			
			
			
		}
		
		return trackingPostJson_string;
	}

	@Override
	public NewRestClient getClient() {
		return mClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.PAGETRACKINGREQUEST;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	@Override
	public boolean isRequestSuccessful(String response) {
		boolean blnSuccess=false;
		JSONObject objResult;
		try
		{
			objResult = new JSONObject(response);
			if(objResult != null)
			{
				String responseCode = objResult.getString("responseCode");
				// Only a responseCode of "200" counts as success; unlike the login request, this
				// does not build the response object.
				blnSuccess = responseCode.equalsIgnoreCase("200") ? true : false;
			}
			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return blnSuccess;
	}

	@Override
	public boolean canRedirect() {
		// This request never follows a server redirect, which is why updateRedirectionUrl does
		// nothing.
		return false;
	}

	@Override
	public void updateRedirectionUrl() {
		

	}

	@Override
	public void fillData(String data) {
		PageTrackingServiceResponse objResp = new PageTrackingServiceResponse();
		mResponseObj=objResp;
		// The book ID is set before parsing, so it is present even when the reply cannot be read.
		// Any parse failure is silently ignored, leaving success at whatever the new response
		// object defaults to.
		mResponseObj.setBookID(mBook.getBookID());
		JSONObject objResult;
		try {
			
			objResult = new JSONObject(data);
			
			String sResponseCode = objResult.getString("responseCode");
			boolean blnSuccess = sResponseCode.equalsIgnoreCase("200") ? true : false;
			mResponseObj.setSuccess(blnSuccess);
			
			
		} catch (Exception e) {}
	}

	@Override
	public IServiceResponse getData() {
		return mResponseObj;
	}

	@Override
	public void fillError(String errordata) {
		// Uses the same mapping as the login request: the three transport exception names get code
		// 1 with 1001, 1002 or 1003 under "connectionerror", and any other text is parsed as a
		// JSON error body.
		int iDefaultErrorCode = 1;
		
		HashMap<String, Integer> connection;
		
		PageTrackingServiceResponse objErrResp = new PageTrackingServiceResponse();
		mResponseObj = objErrResp;
		mResponseObj.setBookID(mBook.getBookID());
		JSONObject objErrorResult;
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			
			connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			mResponseObj.setErrorMessage(new ServiceException(iDefaultErrorCode, "SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			
			connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			mResponseObj.setErrorMessage(new ServiceException(iDefaultErrorCode, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
		}
		else if(errordata.equalsIgnoreCase("Exception"))
		{
			mResponseObj.setSuccess(false);
			
			connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			mResponseObj.setErrorMessage(new ServiceException(iDefaultErrorCode, "SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
		}
		else
		{
			try {
				
				objErrorResult = new JSONObject(errordata);
				mResponseObj.setSuccess(false);
				mResponseObj.setErrorMessage(getExeptionFromRespose(objErrorResult));
			} 
			catch (Exception e) {
				// A body that is not JSON falls back to the same result as the generic "Exception"
				// case.
				mResponseObj.setSuccess(false);
				
				connection = new HashMap<String, Integer>();
				connection.put("connectionerror", 1003);
				mResponseObj.setErrorMessage(new ServiceException(iDefaultErrorCode, "SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
			}
		}
	}
	
	private ServiceException getExeptionFromRespose(JSONObject objErrorResult)
	{
		ServiceException ex = null;
		try
		{
			HashMap<String, Integer> invalidFields = new HashMap<String, Integer>();
			// optJSONObject returns null when invalidFields is absent or not an object, and in
			// that case the empty map is kept.
			JSONObject invalidFieldsObj = objErrorResult.optJSONObject("invalidFields");
			if(invalidFieldsObj != null)
				invalidFields = (HashMap) ServiceUtility.jsontoMap(invalidFieldsObj);
			
			int errorCode = objErrorResult.getInt("responseCode");	
			String errorMessage = "";
			if(objErrorResult.has("responseMsg"))
				errorMessage = objErrorResult.getString("responseMsg");
			
			// A missing or non-integer responseCode is swallowed and null is returned, so the
			// response then carries a null error.
			ex = new ServiceException(errorCode, errorMessage, getRequestType(), invalidFields);
		}
		catch(Exception e)
		{
		}
		
		return ex;
	}
}

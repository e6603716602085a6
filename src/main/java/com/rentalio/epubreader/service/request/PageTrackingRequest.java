/*
 * Builds one POST request that uploads a user's stored per-page reading analytics for one book.
 * The constructor reads the tracking rows from DatabaseManager and turns them into a JSON body
 * with createTrackingPostJSON. It then loads that body and the headers into a RestClient, which
 * getClient exposes together with getRequestMethod. A server reply becomes a
 * PageTrackingServiceResponse through fillData on success or fillError on failure, and getData
 * returns whichever one was built last. Both fill methods stamp the response with the book ID so
 * the result can be tied back to its book.
 */
package com.rentalio.epubreader.service.request;

import android.content.Context;

import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.PageTrackingVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.UserClassVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.service.client.RestClient;
import com.rentalio.epubreader.service.interfaces.IServiceRequest;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.response.PageTrackingServiceResponse;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class sends the stored page tracking (analytics) data of a book to the backend.
 *
 */

public class PageTrackingRequest  implements IServiceRequest {

	private Context mContext;
	
	private RestClient mClient;
	
	/**
	 * Kept so that fillData and fillError can put this book's ID on the response they build.
	 */
	private BookVO mBook;
	
	/**
	 * Null until fillData or fillError runs, and replaced on each call.
	 */
	private PageTrackingServiceResponse mResponseObj;
	
/**
 * These values are written verbatim as JSON keys, so changing one changes the body that is sent.
 */
private final String ACEESSTIMESTAMPTAG="accessTimestamp";
	
	private final String USERSESSIONID="userSessionId";
	
	private final String BOOKIDTAG="bookID";
	
	private final String CLASSIDTAG="classID";
	
	private final String TIMESPENTTAG="timeSpent";
	
	private final String PAGEIDTAG="pageID";
	
	private final String CHAPTERNAME="chapterName";
	
	private final String CHAPTERID="chapterID";
	
	/**
	 * The total* keys repeat per-type counts as flat fields on each page entry, next to the ugc
	 * array.
	 */
	private final String TOTALNOTESCREATEDTAG="totalNotesCreated";
	
	private final String TOTALIMPHIGHTLIGHTCREATEDTAG="totalImpHightlightCreated";
	
	private final String TOTALNORMALHIGHTLIGHTCREATEDTAG="totalNormalHightlightCreated";
	
	private final String TOTALNOTESSHAREDTAG="totalNotesShared";
	
	private final String TOTALNOTESRECEIVEDTAG="totalNotesReceived";
	
	private final String TOTALHIGHLIGHTSSHAREDTAG="totalHighlightsShared";
	
	private final String TOTALHIGHLIGHTSRECEIVEDTAG="totalHighlightsReceived";
	
	private final String PAGETRACKINGTAG="pageTracking";
	
	private final String TRACKINGTAG="trackings";
	
	private final String LASTPAGEFOLIOTAG="lastPageFolio";
	
	private final String SUSPENDDATATAG="SuspendData";
	
	private final String TOTALNORMALHIGHLIGHTDELETED="totalNormalHighlightDeleted";
	
	private final String TOTALIMPHIGHLIGHTDELETED="totalImpHighlightDeleted";
	
	/**
	 * Keys and type values for the per-page ugc array, which holds one entry each for notes,
	 * important highlights and normal highlights.
	 */
	private final String UGCTAG="ugc";
	
	private final String UGC_TYPE_TAG="type";
	
	private final String UGC_TYPE_NOTE_VALUE="note";
	
	private final String UGC_TYPE_HIGHLIGHT_IMPORTANT_VALUE="important-highlight";
	
	private final String UGC_TYPE_HIGHLIGHT_NORMAL_VALUE="normal-highlight";
	
	private final String UGC_TYPE_CREATED_TAG="created";
	
	private final String UGC_TYPE_SHARED_TAG="shared";
	
	private final String UGC_TYPE_RECEIVED_TAG="received";
	
	private final String UGC_TYPE_DELETED_TAG="deleted";
	
	private PageVO mPageVO;
	
	/**
	 * TAG to store the Book Open Timestamp 
	 */
	private final String OPENTIMESTAMPTAG="bookOpenTimestamp";
	
	/**
	 * This is the constructor function which initializes required variables.
	 * @param context
	 * @param bookvo
	 * @param uservo
	 * @param pageVO
	 */
	public PageTrackingRequest(Context context,BookVO bookvo,UserVO uservo,PageVO pageVO)
	{
		mContext=context;
		this.mBook=bookvo;
		mPageVO = pageVO;
		// The device ID is placed in the path, so a device with ID abc posts to
		// ...services/api/reader/analytics/abc/ANDROID/saveTrackingData.
		String url=ServiceConstants.SERVICE_SERVER_ROOT+String.format("services/api/reader/analytics/%1$s/ANDROID/saveTrackingData", Util.getDeviceId(context));
		this.mClient =new RestClient(url,context);
		String jsonData = null;
		// A failure while building the JSON is only printed, which leaves jsonData null.
		try {
			jsonData = createTrackingPostJSON(bookvo, uservo.getUserID());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With no tracking rows the builder returns null, so the client gets no body and no
		// headers at all, including no usertoken.
		if (jsonData!= null && jsonData.length()>0){
			mClient.setJSONString(jsonData);
			mClient.addHeader("usertoken", uservo.getUserToken());
			mClient.addHeader("Content-Type", "application/json");
			mClient.addHeader("Accept", "application/json");
		}
	}
	
	/**
	 * This function used to create request json for tracking post.
	 * @param book
	 * @param userID
	 * @return
	 */
	private String createTrackingPostJSON(BookVO book,long userID) {
		String request = null;
		// Rows for this user and book; their order decides which row supplies the session
		// timestamps below.
		ArrayList<PageTrackingVO> pageTrackingList = DatabaseManager.getInstance(mContext).getAnalayticsTrackingPages(userID, book.getBookId());
		if(pageTrackingList!=null && pageTrackingList.size()>0){
			// The access and book-open timestamps come from the first row only, not from each
			// page.
			String accessTimeStamp = pageTrackingList.get(0).getDateTime();
			String bookOpenTimeStamp = pageTrackingList.get(0).getOpenTimeStamp();
			
			JSONObject postData = null;
			try {
				postData = new JSONObject();			
				JSONArray trackingArr = new JSONArray();
				JSONObject trackingObj = new JSONObject();				
				trackingObj.put(ACEESSTIMESTAMPTAG, accessTimeStamp);
				// A new userSessionId is taken from Util.generateRandomNumber each time the body
				// is built.
				trackingObj.put(USERSESSIONID, Util.generateRandomNumber());
				trackingObj.put(BOOKIDTAG, book.getBookId());
				// classID is 0 unless the holder has at least one class. In that case the first
				// class's ID is sent.
				Object classId = 0;
				if(GlobalDataHolder.getInstance().getClassList().size() > 0) {
					classId = ((UserClassVO) GlobalDataHolder.getInstance().getClassList().get(0)).getClassID();
				}
				trackingObj.put(CLASSIDTAG, classId);
				// lastPageFolio comes from the shared GlobalDataHolder, not from the rows, so it
				// is whatever page the holder last recorded.
				trackingObj.put(LASTPAGEFOLIOTAG, GlobalDataHolder.getInstance().getLastVisitedPage());
				trackingObj.put(OPENTIMESTAMPTAG, bookOpenTimeStamp);
				// SuspendData is always the fixed text data.
				trackingObj.put(SUSPENDDATATAG, "data");
				
				JSONArray pageArr = new JSONArray();				
				// Each row becomes one page entry, so N rows give N entries inside the single
				// tracking object.
				for(PageTrackingVO obj : pageTrackingList){
					JSONObject page = new JSONObject();				
					page.put(TIMESPENTTAG, obj.getTimeSpent());
					page.put(PAGEIDTAG, obj.getDisplayNum());
					page.put(CHAPTERNAME, obj.getChapterName());
					page.put(CHAPTERID, obj.getChapterID());
					
					// There are three ugc entries per page, each with created, shared, received
					// and deleted counts for one content type.
					JSONArray ugcJObjs = new JSONArray();
					
					JSONObject noteJObj = new JSONObject();
					noteJObj.put(UGC_TYPE_TAG, UGC_TYPE_NOTE_VALUE);
					noteJObj.put(UGC_TYPE_CREATED_TAG, obj.getTotalNotesCreated());
					noteJObj.put(UGC_TYPE_SHARED_TAG, obj.getTotalNotesShared());
					noteJObj.put(UGC_TYPE_DELETED_TAG, obj.getTotalNotesDeleted());
					noteJObj.put(UGC_TYPE_RECEIVED_TAG, obj.getTotalNotesReceived());
					ugcJObjs.put(noteJObj);
					
					JSONObject impHighJObj = new JSONObject();
					impHighJObj.put(UGC_TYPE_TAG, UGC_TYPE_HIGHLIGHT_IMPORTANT_VALUE);
					impHighJObj.put(UGC_TYPE_CREATED_TAG, obj.getTotalImpHightlightCreated());
					impHighJObj.put(UGC_TYPE_SHARED_TAG, obj.getTotalImpHighlightsShared());
					impHighJObj.put(UGC_TYPE_RECEIVED_TAG, obj.getTotalImpHighlightsReceived());
					impHighJObj.put(UGC_TYPE_DELETED_TAG, obj.getTotalImpHighlightDeleted());
					ugcJObjs.put(impHighJObj);
					
					JSONObject normHighJObj = new JSONObject();
					normHighJObj.put(UGC_TYPE_TAG, UGC_TYPE_HIGHLIGHT_NORMAL_VALUE);
					normHighJObj.put(UGC_TYPE_CREATED_TAG, obj.getTotalNormalHightlightCreated());
					// Normal highlights take their shared and received counts from the general
					// highlight totals. The same totals are also sent as totalHighlightsShared and
					// totalHighlightsReceived.
					normHighJObj.put(UGC_TYPE_SHARED_TAG, obj.getTotalHighlightsShared());
					normHighJObj.put(UGC_TYPE_RECEIVED_TAG, obj.getTotalHighlightsReceived());
					normHighJObj.put(UGC_TYPE_DELETED_TAG, obj.getTotalNormalHighlightDeleted());
					ugcJObjs.put(normHighJObj);
					
					page.put(UGCTAG, ugcJObjs);
					// resources is sent as an empty array on every page.
					page.put("resources",new JSONArray());
					page.put(TOTALNOTESCREATEDTAG, obj.getTotalNotesCreated());
					page.put(TOTALIMPHIGHTLIGHTCREATEDTAG, obj.getTotalImpHightlightCreated());
					page.put(TOTALNORMALHIGHTLIGHTCREATEDTAG, obj.getTotalNormalHightlightCreated());
					page.put(TOTALNOTESSHAREDTAG, obj.getTotalNotesShared());
					page.put(TOTALNOTESRECEIVEDTAG, obj.getTotalNotesReceived());
					page.put(TOTALHIGHLIGHTSSHAREDTAG, obj.getTotalHighlightsShared());
					page.put(TOTALHIGHLIGHTSRECEIVEDTAG, obj.getTotalHighlightsReceived());
					
					pageArr.put(page);	
				}
				
				trackingObj.put(PAGETRACKINGTAG, pageArr);
				trackingArr.put(trackingObj);				
				postData.put(TRACKINGTAG, trackingArr);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The resulting shape is {trackings:[{..., pageTracking:[pages]}]}, where trackings is
			// a one-element array.
			request = postData.toString();
		}
		return request;
	}

	/**
	 * Returns service to send tracking data to backend.
	 * @return
	 */
	@Override
	public RestClient getClient() {
		return mClient;
	}

	/**
	 * 
	 * Returns the request type as page tracking request.
	 * @return
	 */
	public String getRequestType() {
		return "PAGETRACKINGREQUEST";
	}

	/**
	 * Returns POST method.
	 * @return
	 */
	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	/**
	 * Determines whether the request is successful or not. Based on the responsecode
	 * @return
	 */
	@Override
	public boolean isRequestSuccessful(String serverresponse) {
	    boolean ret = false;
		JSONObject data = null;
		try
		{
			// Success means the responseCode value reads 200, ignoring case. Invalid JSON or a
			// missing responseCode is caught and gives false.
			data=new JSONObject(serverresponse);
			if(data!=null){
				String responsecode=data.getString("responseCode");
				ret = responsecode.equalsIgnoreCase("200");
			}
		
		}catch(JSONException jex)
		{
			jex.printStackTrace();
		}
		return ret;
	}

	/**
	 * This request is never redirected, so this always returns false.
	 * @return
	 */
	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {
		
	}

	@Override
	public void fillData(String data) {
		// The response and its book ID are set before parsing. Unparsable data therefore still
		// yields a response with the book ID, but with no success flag set here.
		mResponseObj=new PageTrackingServiceResponse();
		mResponseObj.setBookID(mBook.getBookId());
		try
		{
			JSONObject json=new JSONObject(data);
			String responsecode=json.getString("responseCode");
			boolean issuccess = responsecode.equalsIgnoreCase("200") ? true : false;
			mResponseObj.setSuccess(issuccess);	
			
		}catch(Exception jex)
		{
			
		}
	}

	@Override
	public IServiceResponse getData() {
		return mResponseObj;
	}

	@Override
	public void fillError(String errordata) {
		mResponseObj=new PageTrackingServiceResponse();
		mResponseObj.setBookID(mBook.getBookId());
		// Three transport failure names map to connectionerror codes 1001, 1002 and 1003. Any
		// other text is treated as a JSON error body, or as an unknown failure if it is not JSON.
		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String,Integer> connection=new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION",getRequestType(),connection));
		}
		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
		{
			mResponseObj.setSuccess(false);
			HashMap<String,Integer> connection=new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION",getRequestType(),connection));	
		}
		else if(errordata.equalsIgnoreCase("Exception")) 
		{
			mResponseObj.setSuccess(false);
			HashMap<String,Integer> connection=new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION",getRequestType(),connection));
		
		}
		else
		{
			try
			{
				// A body that is not JSON makes this method call itself once with Exception. That
				// call rebuilds mResponseObj in the 1003 branch.
				JSONObject json=new JSONObject(errordata);
				mResponseObj.setSuccess(false);
				mResponseObj.setErrorMessage(getExeptionFromRespose(json));
			}catch(Exception jex)
			{
				fillError("Exception");
				
			}
		}
	}
	
	
	/**
	 * Needs an invalidFields object. Without it, or on any parse error, the exception is swallowed
	 * and null is returned, so the response carries a null error message. The code comes from
	 * responseCode, and the message comes from responseMsg or is empty if that is absent.
	 */
	private ServiceException getExeptionFromRespose(JSONObject json)
	{
		ServiceException e=null;
		try{
			HashMap<String,Integer>filed=(HashMap<String,Integer>) Util.jsontoMap(json.getJSONObject("invalidFields"));
			e=new ServiceException(json.getInt("responseCode"),json.has("responseMsg") ? json.getString("responseMsg"):"",getRequestType(),filed);
		}catch(Exception ex){
			
		}
		return e;
	}
}

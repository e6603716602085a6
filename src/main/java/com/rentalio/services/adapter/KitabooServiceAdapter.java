package com.rentalio.services.adapter;

import android.content.Context;

import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.R;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceInterFaceAdapter;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.requests.AcceptCollaborationDataRequest;
import com.rentalio.services.kitaboo.requests.AccessCodeServicerequest;
import com.rentalio.services.kitaboo.requests.BackgroundSaveUGCSyncRequest;
import com.rentalio.services.kitaboo.requests.BookBackgroundFetchUGCRequest;
import com.rentalio.services.kitaboo.requests.BookListServiceRequest;
import com.rentalio.services.kitaboo.requests.ChangePasswordRequest;
import com.rentalio.services.kitaboo.requests.DownloadBookServicerequest;
import com.rentalio.services.kitaboo.requests.FetchAnalyticsRequest;
import com.rentalio.services.kitaboo.requests.FetchBookClassRequest;
import com.rentalio.services.kitaboo.requests.FetchClientSecureUrlRequest;
import com.rentalio.services.kitaboo.requests.FetchCollaborationDataRequest;
import com.rentalio.services.kitaboo.requests.FetchCollaborationShareDataRequest;
import com.rentalio.services.kitaboo.requests.FetchGlossaryRequest;
import com.rentalio.services.kitaboo.requests.FetchSecureUrlRequest;
import com.rentalio.services.kitaboo.requests.FetchStudentAnnotationsRequest;
import com.rentalio.services.kitaboo.requests.FetchTeacherAnnotationsRequest;
import com.rentalio.services.kitaboo.requests.FetchVimeoUrlRequest;
import com.rentalio.services.kitaboo.requests.ForgotPasswordRequest;
import com.rentalio.services.kitaboo.requests.HighlightSettingRequest;
import com.rentalio.services.kitaboo.requests.LoginServiceRequest;
import com.rentalio.services.kitaboo.requests.PageTrackingRequest;
import com.rentalio.services.kitaboo.requests.RefreshUserTokenRequest;
import com.rentalio.services.kitaboo.requests.RegistrationServiceRequest;
import com.rentalio.services.kitaboo.requests.RemoveCollaborationDataRequest;
import com.rentalio.services.kitaboo.requests.ResetPasswordRequest;
import com.rentalio.services.kitaboo.requests.SaveBookLicenceConsumedRequest;
import com.rentalio.services.kitaboo.requests.SaveBookLicenceReleaseRequest;
import com.rentalio.services.kitaboo.requests.SaveCollaborationDataRequest;
import com.rentalio.services.kitaboo.requests.SaveCollectionLicenceReleaseRequest;
import com.rentalio.services.kitaboo.requests.SaveStudentAnnotationRequest;
import com.rentalio.services.kitaboo.requests.SaveTeacherAnnotationsRequest;
import com.rentalio.services.kitaboo.requests.ScormActivityFetchRequest;
import com.rentalio.services.kitaboo.requests.ScormActivitySaveOfflineRequest;
import com.rentalio.services.kitaboo.requests.ScormActivitySaveRequest;
import com.rentalio.services.kitaboo.requests.UploadProfilePicRequest;
import com.rentalio.services.kitaboo.requests.UserSettingRequest;
import com.rentalio.services.kitaboo.requests.ValidateUserTokenRequest;
import com.rentalio.services.kitaboo.requests.WebViewUserTokenRequest;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceAdapterResponseListener;
import com.rentalio.services.listener.IServiceResponseListener;
import com.rentalio.services.manager.ServiceManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * The IServiceInterFaceAdapter behind KitabooServiceAPI. Each call builds its request and queues it
 * on ServiceManager; the caller's listener gets requestCompleted(response) or
 * requestErrorOccured(error) on the main thread.
 * The calls of the background sync (backgroundFetchUGC, backgroundSaveUGC, fecthCollaborationData,
 * saveCollaborationData, fetchCollaborationShareData, getTeacherAnnotation, pageTracking) run at
 * once on the calling thread instead, and answer before they return.
 * Where the interface's parameter names disagree with its callers, the callers are followed.
 */
public class KitabooServiceAdapter implements IServiceInterFaceAdapter
{
	private Context mContext;
	private ServiceManager mServiceManager;

	public KitabooServiceAdapter(Context context)
	{
		mContext = context;
		mServiceManager = ServiceManager.getInstance(context);
	}

	private String getDeviceId()
	{
		return Utils.getDeviceId(mContext);
	}

	private String getClientId()
	{
		return mContext.getResources().getString(R.string.clientid);
	}

	private void addToQueue(IServiceRequest request, IServiceResponseListener servicelistener)
	{
		mServiceManager.addtoPriorityQueue(request, new ServiceListener(servicelistener));
	}

	private void executeNow(IServiceRequest request, IServiceResponseListener servicelistener)
	{
		mServiceManager.executeImmediately(request, new ServiceListener(servicelistener));
	}

	@Override
	public void login(String _userName, String _password, IServiceResponseListener servicelistener)
	{
		addToQueue(new LoginServiceRequest(mContext, _userName, _password, getDeviceId(), getClientId()), servicelistener);
	}

	/**
	 * Called as (token, listener, userID, status, bookshelfVersion), the values read from the SSO
	 * redirect URL.
	 */
	@Override
	public void loginUserToken(String _loginKitaboolink, IServiceResponseListener servicelistener, String userName, String password, String _action)
	{
		addToQueue(new WebViewUserTokenRequest(mContext, userName, _loginKitaboolink, password, _action, getDeviceId(), getClientId()), servicelistener);
	}

	@Override
	public void validateUserToken(String _userToken, IServiceResponseListener servicelistener)
	{
		addToQueue(new ValidateUserTokenRequest(mContext, getDeviceId(), _userToken), servicelistener);
	}

	/**
	 * isOfflineDownloaded true asks for the refreshed list (refreshBookList).
	 */
	@Override
	public void getUserBookList(String userToken, IServiceResponseListener servicelistener, boolean isOfflineDownloaded)
	{
		addToQueue(new BookListServiceRequest(mContext, userToken, getClientId(), getDeviceId(), isOfflineDownloaded), servicelistener);
	}

	@Override
	public void getuserScormList(String _userToken, ScormVO scormVo, IServiceResponseListener servicelistener)
	{
		addToQueue(new ScormActivitySaveRequest(_userToken, mContext, scormVo), servicelistener);
	}

	@Override
	public void resetPasswordOfUser(String _emailID, IServiceResponseListener servicelistener)
	{
		addToQueue(new ResetPasswordRequest(mContext, getDeviceId(), _emailID), servicelistener);
	}

	/**
	 * The e-mail address is also the user name. role is sent as the access code ("" sends none);
	 * confirmpassword is not sent.
	 */
	@Override
	public void registrationOfUser(String firstName, String lastName, String emailID, String password, String confirmpassword, String role, IServiceResponseListener servicelistener)
	{
		addToQueue(new RegistrationServiceRequest(mContext, emailID, emailID, password, firstName, lastName, role, getDeviceId()), servicelistener);
	}

	@Override
	public void accessCodeValidator(String _accessCode, String _userToken, IServiceResponseListener servicelistener)
	{
		addToQueue(new AccessCodeServicerequest(mContext, _accessCode, getDeviceId(), _userToken), servicelistener);
	}

	/**
	 * Runs at once on the calling thread (background sync).
	 */
	@Override
	public void pageTracking(IBook book, IUser user, IServiceResponseListener servicelistener)
	{
		executeNow(new PageTrackingRequest(mContext, book, user, getDeviceId()), servicelistener);
	}

	/**
	 * _pageID is the reference URL to be secured; _bookID is not sent.
	 */
	@Override
	public void getClientSecureUrl(String _bookID, String _token, String _pageID, IServiceResponseListener servicelistener)
	{
		addToQueue(new FetchClientSecureUrlRequest(mContext, getDeviceId(), _token, getClientId(), _pageID), servicelistener);
	}

	/**
	 * Called as (dictionaryID, word, clientAuthToken).
	 */
	@Override
	public void fetchGlossaryResponse(String _url, String _appconstantUrl, String _appHeaderType, IServiceResponseListener servicelistener)
	{
		addToQueue(new FetchGlossaryRequest(mContext, _url, _appconstantUrl, _appHeaderType), servicelistener);
	}

	/**
	 * _appconstantUrl is the class ID.
	 */
	@Override
	public void getUserScormFetchList(String _userToken, long _bookIdentifier, String _appconstantUrl, IServiceResponseListener servicelistener)
	{
		addToQueue(new ScormActivityFetchRequest(_userToken, mContext, getDeviceId(), _bookIdentifier, _appconstantUrl), servicelistener);
	}

	/**
	 * Runs at once on the calling thread (background sync). Returns false, and sends nothing, when
	 * the book has no note to share.
	 */
	@Override
	public boolean saveCollaborationData(IBook book, IUser user, IServiceResponseListener servicelistener)
	{
		SaveCollaborationDataRequest request = new SaveCollaborationDataRequest(mContext, book, user);
		try
		{
			if (request.getJSONString(book.getBookID(), user.getUserID()) == null)
			{
				return false;
			}
		}
		catch (JSONException e)
		{
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
			return false;
		}
		executeNow(request, servicelistener);
		return true;
	}

	/**
	 * Asks the sync framework to run the sync chain (services.background.SyncAdapter) for the book;
	 * bookID 0 syncs every downloaded book of the logged-in user.
	 */
	@Override
	public void backgroundSync(long bookID, long userID)
	{
		mServiceManager.addToBackgroundQueue(bookID, userID);
	}

	/**
	 * Runs at once on the calling thread (background sync). _userToken is not used: the request
	 * takes the user's token.
	 */
	@Override
	public void fecthCollaborationData(IBook book, IUser user, String _userToken, IServiceResponseListener servicelistener)
	{
		executeNow(new FetchCollaborationDataRequest(mContext, book, user, book.getLastSyncDate()), servicelistener);
	}

	/**
	 * Called as (ugcID, status 1 accept / 0 reject, token).
	 */
	@Override
	public void notifyUserSharedRequest(long ugcID, int status, String _action, IServiceResponseListener servicelistener)
	{
		addToQueue(new AcceptCollaborationDataRequest(mContext, ugcID, status, getDeviceId(), _action), servicelistener);
	}

	/**
	 * Called as (token, bookID, format).
	 */
	@Override
	public void BookLicenceRelease(String _authToken, long bookID, String usertoken, IServiceResponseListener servicelistener)
	{
		addToQueue(new SaveBookLicenceReleaseRequest(mContext, _authToken, getDeviceId(), bookID, usertoken), servicelistener);
	}

	/**
	 * bookID is the collection ID.
	 */
	@Override
	public void CollectionLicenceRelease(String _authToken, long bookID, IServiceResponseListener servicelistener)
	{
		addToQueue(new SaveCollectionLicenceReleaseRequest(mContext, _authToken, getDeviceId(), bookID), servicelistener);
	}

	/**
	 * No service reports a failed download; nothing is sent.
	 */
	@Override
	public void BookDownloadFail(String _errorCode, long _bookId, IServiceResponseListener servicelistener)
	{
	}

	/**
	 * Asks for the refreshed book list.
	 */
	@Override
	public void BookUpdate(String _userToken, IServiceResponseListener servicelistener)
	{
		getUserBookList(_userToken, servicelistener, true);
	}

	/**
	 * Called as (classList, token, bookID as text).
	 */
	@Override
	public void highlightSettingOfUser(ArrayList<IClass> classList, String _action, String _userToken, IServiceResponseListener servicelistener)
	{
		addToQueue(new HighlightSettingRequest(mContext, classList, _action, getDeviceId(), _userToken), servicelistener);
	}

	/**
	 * Called as (token, [entryID, type, duration]); the reply type is that of
	 * FetchClientSecureUrlResponse (SECURE_URL_REQUEST).
	 */
	@Override
	public void getSecureUrl(String asset, ArrayList<NameValuePair> namevaluepair, IServiceResponseListener servicelistener)
	{
		addToQueue(new FetchSecureUrlRequest(mContext, getDeviceId(), asset, namevaluepair), servicelistener);
	}

	/**
	 * Called as (token, [vimeoID, duration]).
	 */
	@Override
	public void getVimeoUrl(String _url, ArrayList<NameValuePair> headers, IServiceResponseListener servicelistener)
	{
		addToQueue(new FetchVimeoUrlRequest(mContext, getDeviceId(), _url, headers), servicelistener);
	}

	@Override
	public void getUserBookDownload(long bookid, String _userToken, String type, IServiceResponseListener servicelistener)
	{
		addToQueue(new DownloadBookServicerequest(mContext, bookid, _userToken, getDeviceId(), type), servicelistener);
	}

	/**
	 * Called as (token, type name of the request to repeat). On success the logged-in user gets the
	 * new token before the listener is told.
	 */
	@Override
	public void refreshUserToken(String _userToken, String customeUserToken, IServiceResponseListener servicelistener)
	{
		addToQueue(new RefreshUserTokenRequest(mContext, getDeviceId(), customeUserToken, _userToken), servicelistener);
	}

	@Override
	public void submitStudentAnnotation(long bookid, String usertoken, IServiceResponseListener servicelistener)
	{
		addToQueue(new SaveStudentAnnotationRequest(mContext, bookid, usertoken), servicelistener);
	}

	/**
	 * Called as (book, learnerID, timestamp ("" for all), token).
	 */
	@Override
	public void getStudentAnnotation(IBook book, long userid, String _appHeaderType, String _userToken, IServiceResponseListener servicelistener)
	{
		addToQueue(new FetchStudentAnnotationsRequest(mContext, book, userid, _userToken, _appHeaderType), servicelistener);
	}

	/**
	 * Runs at once on the calling thread (background sync). _appHeaderType is the timestamp.
	 */
	@Override
	public void getTeacherAnnotation(IBook book, String _userToken, String _appHeaderType, IServiceResponseListener servicelistener)
	{
		executeNow(new FetchTeacherAnnotationsRequest(mContext, book, _userToken, _appHeaderType), servicelistener);
	}

	/**
	 * classid is the learner whose work the annotations are on.
	 */
	@Override
	public void submitTeacherAnnotation(IBook book, long classid, String _userToken, ArrayList<PentoolVO> arraypentoolVO, ArrayList<LinkVO> arraylinkVO, IServiceResponseListener servicelistener)
	{
		addToQueue(new SaveTeacherAnnotationsRequest(mContext, book.getBookID(), classid, _userToken, arraypentoolVO, arraylinkVO), servicelistener);
	}

	/**
	 * Called as (token, bookID, pens, links).
	 */
	@Override
	public void removeUserCollaborationData(String _userToken, long _classids, ArrayList<PentoolVO> pentoolVOList, ArrayList<LinkVO> linkVOList, IServiceResponseListener servicelistener)
	{
		addToQueue(new RemoveCollaborationDataRequest(mContext, _classids, _userToken, pentoolVOList, linkVOList), servicelistener);
	}

	/**
	 * Called as (userID, bookID, token).
	 */
	@Override
	public void getClassesOfBook(long _identifier, long _userID, String _userToken, IServiceResponseListener servicelistener)
	{
		addToQueue(new FetchBookClassRequest(mContext, _identifier, _userID, getDeviceId(), _userToken), servicelistener);
	}

	/**
	 * Runs at once on the calling thread (background sync). Called as (bookID, token,
	 * lastSyncTime).
	 */
	@Override
	public void fetchCollaborationShareData(long lastFetchTimeStamp, String token, String mode, IServiceResponseListener servicelistener)
	{
		executeNow(new FetchCollaborationShareDataRequest(mContext, lastFetchTimeStamp, token, mode), servicelistener);
	}

	@Override
	public void fetchForgotPasswordWebURL(int request_Type, IServiceResponseListener servicelistener)
	{
		addToQueue(new ForgotPasswordRequest(mContext, getDeviceId(), getClientId(), request_Type), servicelistener);
	}

	@Override
	public void getuserOfflineScormList(String token, long bookIdentifier, ArrayList<ScormVO> list, IServiceResponseListener servicelistener)
	{
		try
		{
			addToQueue(new ScormActivitySaveOfflineRequest(token, mContext, getDeviceId(), bookIdentifier, list), servicelistener);
		}
		catch (JSONException e)
		{
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void getTheamOfUser(String token, IServiceResponseListener servicelistener)
	{
		addToQueue(new UserSettingRequest(mContext, token, getDeviceId()), servicelistener);
	}

	/**
	 * Runs at once on the calling thread (background sync). _userToken is not used: the request
	 * takes the user's token.
	 */
	@Override
	public void backgroundFetchUGC(IBook book, IUser user, String _userToken, IServiceResponseListener servicelistener)
	{
		executeNow(new BookBackgroundFetchUGCRequest(mContext, book, user, book.getLastSyncDate()), servicelistener);
	}

	/**
	 * Runs at once on the calling thread (background sync). flag is checkSubmitted. Returns false,
	 * and sends nothing, when the book has no UGC to save.
	 */
	@Override
	public boolean backgroundSaveUGC(IBook book, IUser user, String _userToken, boolean flag, IServiceResponseListener servicelistener)
	{
		BackgroundSaveUGCSyncRequest request = new BackgroundSaveUGCSyncRequest(mContext, book, user, flag, book.getLastSyncDate());
		try
		{
			if (request.getJSONUGCSyncString(book, user.getUserID(), flag, book.getLastSyncDate()) == null)
			{
				return false;
			}
		}
		catch (JSONException e)
		{
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
			return false;
		}
		executeNow(request, servicelistener);
		return true;
	}

	/**
	 * Called as (bookID, classID, token).
	 */
	@Override
	public void getAnalytics(long bookid, String token, String type, IServiceResponseListener servicelistener)
	{
		addToQueue(new FetchAnalyticsRequest(mContext, getDeviceId(), bookid, token, type), servicelistener);
	}

	/**
	 * type_id is the book format (ANDROID for DEFAULT books).
	 */
	@Override
	public void bookLicenceConsumed(String requestToken, long bookid, String type_id, IServiceResponseListener servicelistener)
	{
		addToQueue(new SaveBookLicenceConsumedRequest(mContext, requestToken, getDeviceId(), bookid, type_id), servicelistener);
	}

	/**
	 * Called as (token, userName, oldPassword, newPassword).
	 */
	@Override
	public void changePasswordOfUser(String emailid, String oldpassword, String newassword, String confirmPassword, IServiceResponseListener servicelistener)
	{
		addToQueue(new ChangePasswordRequest(mContext, getDeviceId(), emailid, oldpassword, newassword, confirmPassword), servicelistener);
	}

	/**
	 * Taken as (token, picture data, firstName, lastName).
	 */
	@Override
	public void uploadProfilePic(String token, String file, String fieldname, String filename, IServiceResponseListener servicelistener)
	{
		addToQueue(new UploadProfilePicRequest(mContext, token, getDeviceId(), file, fieldname, filename), servicelistener);
	}

	@Override
	public void videoPageTracking(IBook book, IUser user, IServiceResponseListener servicelistener)
	{
		addToQueue(new PageTrackingRequest(mContext, book, user, getDeviceId()), servicelistener);
	}

	/**
	 * Hands the filled response of a finished request to the caller's listener.
	 */
	private class ServiceListener implements IServiceAdapterResponseListener
	{
		private IServiceResponseListener mListener;

		ServiceListener(IServiceResponseListener listener)
		{
			mListener = listener;
		}

		@Override
		public void requestCompleted(SoftReference<IServiceRequest> request)
		{
			IServiceResponse response = request.get().getData();
			if (response != null && response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN))
			{
				RefreshUserTokenResponse refreshResponse = (RefreshUserTokenResponse) response;
				// callers repeat their request with the token of the logged-in user
				if (refreshResponse.getUserVO() != null && refreshResponse.getUserVO().getToken() != null)
				{
					UserController.getInstance(mContext).getUserVO().setToken(refreshResponse.getUserVO().getToken());
				}
			}
			mListener.requestCompleted(response);
		}

		@Override
		public void requestErrorOccured(SoftReference<IServiceRequest> request)
		{
			IServiceResponse response = request.get().getData();
			ServiceException errorMessage = null;
			if (response != null)
			{
				errorMessage = response.getErrorMessage();
			}
			mListener.requestErrorOccured(errorMessage);
		}
	}
}

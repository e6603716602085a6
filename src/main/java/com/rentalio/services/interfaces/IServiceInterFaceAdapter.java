/*
 * Declares the calls the app makes to its backend service: login and tokens, books and licences,
 * SCORM content, annotations and collaboration data, tracking and the user profile. Nearly every
 * method returns void and takes an IServiceResponseListener last, so results come back through
 * that listener rather than as return values. backgroundSync takes no listener, and
 * saveCollaborationData and backgroundSaveUGC also return a boolean. Books and users travel as
 * IBook and IUser objects in some calls and as raw long IDs and token strings in others.
 */
package com.rentalio.services.interfaces;

import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public interface IServiceInterFaceAdapter {

	/**
	 * Credentials go in as plain strings, and the outcome is reported only through
	 * servicelistener.
	 */
	public void login(final String _userName, final String _password, IServiceResponseListener servicelistener);

	/**
	 * Takes a link plus the user name, password and an action string together, unlike login, which
	 * takes only the credentials.
	 */
	public void loginUserToken(final String _loginKitaboolink, IServiceResponseListener servicelistener,
							   String userName, String password, String _action);

	public void validateUserToken(String _userToken, IServiceResponseListener servicelistener);

	/**
	 * The isOfflineDownloaded flag is the only input besides the token and the listener.
	 */
	public void getUserBookList(final String userToken, IServiceResponseListener servicelistener, boolean isOfflineDownloaded);

	public void getuserScormList(String _userToken, ScormVO scormVo, IServiceResponseListener servicelistener);

	public void resetPasswordOfUser(String _emailID, IServiceResponseListener servicelistener);

	public void registrationOfUser(String firstName, String lastName,
								   String emailID, String password, String confirmpassword,
								   String role, IServiceResponseListener servicelistener);

	public void accessCodeValidator(String _accessCode, String _userToken, IServiceResponseListener servicelistener);

	public void pageTracking(final IBook book, final IUser user, IServiceResponseListener servicelistener);

	public void getClientSecureUrl(String _bookID, String _token, String _pageID, IServiceResponseListener servicelistener);

	public void fetchGlossaryResponse(String _url, String _appconstantUrl, String _appHeaderType, IServiceResponseListener servicelistener);

	public void getUserScormFetchList(String _userToken, long _bookIdentifier, String _appconstantUrl, IServiceResponseListener servicelistener);

	/**
	 * Returns a boolean in addition to reporting through the listener, so callers get two channels
	 * for the outcome.
	 */
	public boolean saveCollaborationData(IBook book, IUser user, IServiceResponseListener servicelistener);

	/**
	 * The one method with no listener, so it gives its caller neither a return value nor a
	 * callback.
	 */
	public void backgroundSync(long bookID, long userID);

	public void fecthCollaborationData(IBook book, IUser user, String _userToken, IServiceResponseListener servicelistener);

	public void notifyUserSharedRequest(long ugcID, int status, String _action, IServiceResponseListener servicelistener);

	/**
	 * Takes both an auth token and a user token, while CollectionLicenceRelease below takes only
	 * the auth token.
	 */
	public void BookLicenceRelease(String _authToken, long bookID, String usertoken, IServiceResponseListener servicelistener);

	public void CollectionLicenceRelease(String _authToken, long bookID, IServiceResponseListener servicelistener);

	public void BookDownloadFail(String _errorCode, long _bookId, IServiceResponseListener servicelistener);

	public void BookUpdate(String _userToken, IServiceResponseListener servicelistener);

	public void highlightSettingOfUser(ArrayList<IClass> classList, String _action, String _userToken, IServiceResponseListener servicelistener);

	/**
	 * Extra parameters arrive as Apache HttpClient NameValuePair entries; getVimeoUrl below uses
	 * the same type, named as headers.
	 */
	public void getSecureUrl(String asset, ArrayList<NameValuePair> namevaluepair, IServiceResponseListener servicelistener);

	public void getVimeoUrl(String _url, ArrayList<NameValuePair> headers, IServiceResponseListener servicelistener);

	public void getUserBookDownload(long bookid, String _userToken, String type, IServiceResponseListener servicelistener);

	public void refreshUserToken(String _userToken, String customeUserToken, IServiceResponseListener servicelistener);

	public void submitStudentAnnotation(long bookid, String usertoken, IServiceResponseListener servicelistener);

	public void getStudentAnnotation(IBook book, long userid, String _appHeaderType, String _userToken, IServiceResponseListener servicelistener);

	public void getTeacherAnnotation(IBook book, String _userToken, String _appHeaderType, IServiceResponseListener servicelistener);

	/**
	 * Pen-tool and link annotations are passed as two separate lists, together with a class ID.
	 */
	public void submitTeacherAnnotation(IBook book, long classid, String _userToken, ArrayList<PentoolVO> arraypentoolVO, ArrayList<LinkVO> arraylinkVO, IServiceResponseListener servicelistener);

	/**
	 * Takes the same two kinds of list as submitTeacherAnnotation, with a single long for the
	 * class IDs.
	 */
	public void removeUserCollaborationData(String _userToken, long _classids, ArrayList<PentoolVO> pentoolVOList, ArrayList<LinkVO> linkVOList, IServiceResponseListener servicelistener);

	public void getClassesOfBook(long _identifier, long _userID, String _userToken, IServiceResponseListener servicelistener);

	public void fetchCollaborationShareData(long lastFetchTimeStamp, String token, String mode, IServiceResponseListener servicelistener);

	public void fetchForgotPasswordWebURL(int request_Type, IServiceResponseListener servicelistener);

	public void getuserOfflineScormList(String token, long bookIdentifier, ArrayList<ScormVO> list, IServiceResponseListener servicelistener);

	public void getTheamOfUser(String token, IServiceResponseListener servicelistener);

	public void backgroundFetchUGC(IBook book, IUser user, String _userToken, IServiceResponseListener servicelistener);

	/**
	 * Like saveCollaborationData it returns a boolean, and it adds a flag and an explicit user
	 * token.
	 */
	public boolean backgroundSaveUGC(IBook book, IUser user, String _userToken, boolean flag, IServiceResponseListener servicelistener);

	public void getAnalytics(long bookid, String token, String type, IServiceResponseListener servicelistener);

	public void bookLicenceConsumed(String requestToken, long bookid, String type_id, IServiceResponseListener servicelistener);

	/**
	 * Takes the old password, the new password and its confirmation as separate strings.
	 */
	public void changePasswordOfUser(String emailid, String oldpassword, String newassword, String confirmPassword, IServiceResponseListener servicelistener);

	public void uploadProfilePic(String token, String file, String fieldname, String filename, IServiceResponseListener servicelistener);

	public void videoPageTracking(IBook book, IUser user, IServiceResponseListener servicelistener);

}

/*
 * Holds the string constants the service layer shares: server roots, relative endpoint templates,
 * request key names, the error tags ServerInterface stores on failure and the JSON keys it reads.
 * The templates use positional format specifiers such as %1$s, so they are filled with
 * String.format and appended to a root. The root fields are not final, so code can change them at
 * runtime and every URL built afterwards follows the new value.
 */
package com.rentalio.services.constants;

public class ServiceConstants {

	/**
	 * These full addresses are final and used as they are, not joined to a root.
	 */
	public final static String  PRIVACY_POLICY_WORLD_BOOK = "https://books.example/reader/PrivacyPages/privacyPolicy.html";
	public final static String  TERMS_AND_CONDITION_WORLD_BOOK = "https://books.example/reader/PrivacyPages/terms%20and%20condition.html";
	public static final String  SERVICE_PORTO_GLOSSARY_PRODUCTION = "http://proxy-glossary.example/";
	public final static String  SERVICE_PORTO_GLOSSARY_QC = "http://q-proxy-glossary.example/";
	public final static String  ANAYA_SERVER_URL = "http://ebook.distributor.example/services.php";

	public final static String SUMMIT_LOGIN_URL = "https://lms.school.example/local/sso/sso.php";
	public final static String SPIRAL_SIGN_UP_URL = "http://www.language.example/";


	/**
	 * These four roots are mutable statics; reassigning one changes every URL built from it later,
	 * but not URLs already formatted.
	 */
	public static String SERVICE_SERVER_ROOT = "http://qc.reader.example:8280/DistributionServices/";
	public static String SERVICE_GLOSSARY_PRODUCTION_ROOT = "https://proxy-prod.publisher.example/";
	public static String SERVICE_GLOSSARY_QA_ROOT = "https://proxy-qa.publisher.example/";
	public static String SERVICE_VIMEO_ROOT = "https://player.vimeo.com/";

	/**
	 * Each %n$s is filled by position; String.format(SERVICE_USER_LOGIN, "abc") gives
	 * services/api/reader/user/abc/ANDROID/authenticateUser.
	 */
	public final static String SERVICE_USER_LOGIN = "services/api/reader/user/%1$s/ANDROID/authenticateUser";
	/**
	 * The second argument goes into the query string as given, so a value with reserved characters
	 * must be URL-encoded before formatting.
	 */
	public final static String SERVICE_USER_LOGIN_WITH_CLIENTID = "services/api/reader/user/%1$s/ANDROID/authenticateUser?clientID=%2$s";
	public final static String SERVICE_USER_THEMES = "services/api/reader/user/%1$s/ANDROID/fetchUserSetting";
	public final static String SERVICE_USER_BOOK_LIST = "services/api/reader/distribution/%1$s/ANDROID/fetchBookList";
	public final static String SERVICE_USER_REFRESH_BOOK_LIST = "services/api/reader/distribution/%1$s/ANDROID/refreshBookList?clientID=%2$s";
	/**
	 * Takes three path arguments in order; the state query value is fixed in the template.
	 */
	public final static String SERVICE_USER_BOOK_DOWNLOAD = "services/api/reader/distribution/%1$s/%2$s/%3$s/downloadBook?state=offline";
	public final static String SERVICE_UPLOAD_IMAGE = "services/api/reader/user/%1$s/ANDROID/uploadProfilePic";
	public final static String SERVICE_TRACKING = "services/api/reader/analytics/%1$s/ANDROID/saveTrackingData";

	public final static String SERVICE_SCORM_SAVE = "services/api/reader/user/%1$s/%2$s/%3$s/saveScormDataForBook";
	/**
	 * Four arguments: three path segments, then the classID query value.
	 */
	public final static String SERVICE_SCORM_FETCH = "services/api/reader/user/%1$s/%2$s/%3$s/fetchScormDataForBook?classID=%4$s";

	/**
	 * The client version segment is fixed text, not an argument, so the four arguments fill the
	 * segment before it and two query values.
	 */
	public final static String SERVICE_FETCH_COLLAB = "services/api/reader/collab/%1$s/ANDROID/%2$s/v3.9.4/fetchCollabData?timestamp=%3$s&bookVersion=%4$s";
	public final static String SERVICE_FETCH_COLLAB_SHAREDATA = "services/api/reader/user/%1$s/ANDROID/%2$s/fetchCollabShareData?timestamp=%3$s";
	/**
	 * Needs five arguments; with fewer, String.format throws MissingFormatArgumentException.
	 */
	public final static String SERVICE_FETCH_UGC = "services/api/reader/ugc/%1$s/ANDROID/%2$s/%3$s/fetchUGC?timestamp=%4$s&bookVersion=%5$s";

	public final static String SERVICE_SHARE_RECIEVE_SETTING_SERVICE = "services/api/reader/user/%1$s/ANDROID/%2$s/saveHighlightSetting";
	public final static String SERVICE_SAVE_COLLAB = "services/api/reader/collab/%1$s/ANDROID/%2$s/saveCollabData";
	public final static String SERVICE_SAVE_UGC = "services/api/reader/ugc/%1$s/ANDROID/saveUGC";
	public final static String KITABOO_UPLOAD_SHARE_ACCEPT_REJECT_SERVICE = "services/api/reader/collab/%1$s/ANDROID/acceptCollabData";

	public final static String SERVICE_FETCH_CLASSES =	"services/api/reader/distribution/%1$s/ANDROID/%2$s/fetchBookClassInfo";
	/**
	 * A full address rather than a path, so it is formatted on its own instead of being joined to
	 * a root.
	 */
	public final static String SERVICE_VIMEO_URL_CONFIG = "https://player.vimeo.com/video%1$s/config";
	public final static String SERVICE_REFRESH_USER_TOKEN = "ext/api/user/%1$s/ANDROID/validateUserToken?usertoken=%2$s";
	/**
	 * Paths with no specifiers can be joined to a root without formatting.
	 */
	public final static String KITABOO_MARKUP_SUBMIT_SERVICES= "distribution/services/ugc/markSubmitted";
	public final static String KITABOO_BOOK_TRACKING_SERVICE= "distribution/services/tracking/TrackingWebService";
	public final static String SERVICE_CHNAGE_PASSWORD = "services/api/reader/user/%1$s/ANDROID/changePassword";
	public final static String KITABOO_SAVE_COMMENT_SERVICE = "distribution/services/ugc/saveComments";
	public final static String KITABOO_SAVE_UGC_SERVICE = "distribution/services/ugc/saveUGC";
	public final static String KITABOO_MARK_COLLECTION_RELEASE_SERVICE= "services/api/reader/license/%1$s/ANDROID/%2$s/releaseCollection";
	public final static String KITABOO_MARK_DEVICE_RELEASE_SERVICE= "services/api/reader/license/%1$s/%2$s/%3$s/releaseDevice";
	public final static String KITABOO_MARK_DEVICE_CONSUMED_SERVICE= "services/api/reader/license/%1$s/%2$s/%3$s/markDeviceConsumed";
	
	/**
	 * Takes two arguments, both at the end of the path.
	 */
	public final static String GLOSSARY_URL = "reading/cid/1/acid/18/raid/3/dictionary/%1$s/%2$s";


	public static final String SERVICE_USER_REGISTRATION = "services/api/reader/user/%1$s/ANDROID/registerUser?clientID=%2$s";
	
	/**
	 * Plain key names, not templates; format calls leave them unchanged.
	 */
	public static final String SERVICE_KEY_BOOKID = "bookID";
	public static final String SERVICE_KEY_ENTRYID = "entryID";
	public static final String SERVICE_KEY_CLASSID = "classID";
	public static final String SERVICE_KEY_VIMEOID = "vimeoID";
	public static final String SERVICE_KEY_TYPE = "type";
	public static final String SERVICE_KEY_DURATION = "duration";

	public static final String SERVICE_FORGOT_PASSWORD = "storeNew/services/kitaboo/forgotPassword";

	public static final String SERVICE_VALID_USER_TOKEN = "services/api/reader/user/%1$s/ANDROID/validateUserToken?usertoken=%2$s";

	public static final String SERVICE_RESET_PASSWORD = "services/api/reader/user/%1$s/ANDROID/resetPassword";


	/**
	 * Ends with "?" so the caller appends query parameters after formatting.
	 */
	public static final String SERVICE_SECURE_URL = "services/api/reader/secure/%1$s/ANDROID/getSecureURL?";
	public static final String SERVICE_ACCESSCODE_VERIFY = "services/api/reader/license/%1$s/ANDROID/validateAccessCode";
	public static final String SERVICE_ANALYTICS_FETCH_ANALYTICS	= "services/api/reader/analytics/%1$s/ANDROID/%2$s/%3$s/fetchBookClassAnalytics";
	/**
	 * The URL argument sits inside a query value; an address with its own ? or & must be encoded
	 * first or the server reads extra parameters.
	 */
	public static final String SERVICE_CLIENT_SECURE_URL	= "services/api/reader/distribution/%1$s/ANDROID/getClientSecureURL?URL=%2$s&clientID=%3$s";
	public static final String SERVICE_FORGOT_PASSWORD_URL	= "services/api/reader/user/%1$s/ANDROID/getClientUrl?clientID=%2$s&type=%3$s";


	//Teacher Submited Annotation
	public static final String SERVICE_SAVETEACHERANNOTATIONS = "services/api/reader/collab/%1$s/ANDROID/%2$s/%3$s/saveTeacherAnnotations";
	/**
	 * The teacher and student fetch templates differ in argument count: this one takes four, the
	 * student one five.
	 */
	public static final String SERVICE_FETCH_INSTRUCTOR_SUBMITED_DATA = "services/api/reader/collab/%1$s/ANDROID/%2$s/fetchTeacherAnnotations?timestamp=%3$s&bookVersion=%4$s";
	//Student Submited Annotation
	public static final String SERVICE_FETCH_STUDENT_SUBMITED_DATA = "services/api/reader/collab/%1$s/ANDROID/%2$s/%3$s/fetchStudentAnnotations?timestamp=%4$s&bookVersion=%5$s";
	/**
	 * Unlike the fetch templates above, this carries no timestamp or version query.
	 */
	public static final String SERVICE_SAVET_STUDENT_ANNOTATIONS = "services/api/reader/collab/%1$s/ANDROID/%2$s/submitAnnotations";

	/**
	 * Uses PC in the path segment where the other templates use ANDROID.
	 */
	public final static String WEBVIEW_USER_LOGIN = "services/api/reader/user/%1$s/PC/validation/webViewUser?clientID=%2$s";

	/**
	 * ServerInterface stores one of these three tags as its response data when a request throws,
	 * and passes it to fillError.
	 */
	public static final String SERVER_UNKNOWNEXCEPTION = "Exception";
	public static final String SERVER_SOCKETTIMEOUTEXCEPTION = "SocketTimeoutException";
	public static final String SERVER_CONNECTIONEXCEPTION = "ConnectTimeoutException";

	//respnse Tag
	public final static String RESPONSECODE_TAG = "responseCode";
	/**
	 * ServerInterface reads responseCode and this key to detect a redirect: code "300" with a
	 * non-empty message.
	 */
	public final static String RESPONSEMESSAGE_TAG = "responseMsg";

	/**
	 * Further response key names, kept beside the ones above.
	 */
	public final static String CODE_TAG = "code";
	public final static String REASON_TAG = "reason";
	public final static String INVALIDFIELD_TAG = "invalidFields";

}

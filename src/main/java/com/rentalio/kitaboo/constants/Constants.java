package com.rentalio.kitaboo.constants;

import android.Manifest;

/**
 * App-wide keys, paths and flags. The paths are mutable: BaseActivity fills DATA and
 * ALLBOOKROOTPATH once it knows the external files directory, and the logo paths are set per user.
 */
public class Constants {

	/** Guards every debug log and stack trace in the app (on, like the epub reader's own flag). */
	public static final boolean IS_DEBUG_ENABLED = true;

	/** Storage base; BaseActivity sets it to the app's external files directory. */
	public static String DATA = "";

	/** Folder of the books under DATA. It ends with a separator, like ALLBOOKROOTPATH. */
	public static String ROOTFOLDER = "KitabooBooks/";

	/**
	 * Root of all book folders, archives and the thumbnail cache. It must end with a separator,
	 * since callers append the book ID or "thumbnailcache" directly. BaseActivity sets it to
	 * DATA + "/" + getROOTFOLDER().
	 */
	public static String ALLBOOKROOTPATH = "";

	/** Client logo file: ALLBOOKROOTPATH + "thumbnailcache/" + CLIENT_LOGO_PATH_PREFIX + userID + ".png". */
	public static String CLIENT_LOGO_PATH = "";
	public static final String CLIENT_LOGO_PATH_PREFIX = "client_logo_";

	/** Institute logo file, built like CLIENT_LOGO_PATH with its own prefix. */
	public static String INSTITUTE_LOGO_PATH = "";
	public static final String INSTITUTE_LOGO_PATH_PREFIX = "institute_logo_";

	/**
	 * Book-relative XML read by the fixed-layout reader: any encryptionMode element marks the book
	 * encrypted, and a teacherExclusive element with text "true" marks teacher-only resources.
	 */
	public static final String WEB_XML_PATH = "/assets/xml-bin/web.xml";

	/**
	 * SharedPreferences keys in "myPrefs" (the same keys as epubreader.Utility.Constants); the values
	 * are the enum names of KitabooPlayerType / KitabooBookShelfType.
	 */
	public static final String PLAYER_TYPE = "player_type";
	public static final String BOOKSHELF_TYPE = "bookShelf_type";

	/** Name of the category every user's books fall into unless moved. */
	public static final String DEFAULT_BOOK_CATEGORY = "My Books";

	/** invalidFields code the server sends when the user token has expired. */
	public static final int SESSION_EXPIRE_ERRORCODE = 103;

	/** Highlight styles; R.integer.highlight_type holds one of them. */
	public static final int HIGHLIGHT_RECT = 1;
	public static final int HIGHLIGHT_UNDERLINE = 2;

	/** Broadcast sent when the reader goes to the background; popups close on it. */
	public static final String HOME_BROADCAST_ACTION = "com.rentalio.kitaboo.HOME_BROADCAST";
	/** Part of HOME_BROADCAST_ACTION, for receivers that match with contains(). */
	public static final String HOME_BROADCAST_ACTION_TAG = "HOME_BROADCAST";

	/** Intent extras of a launch that opens one book for a given user. */
	public static final String CUSTOME_BOOK_ID = "customBookID";
	public static final String FROM_CUSTUME_USER = "fromCustomUser";

	/** Token and client ID of the last custom-URL login; written by the token requests. */
	public static String CUSTOME_URL_TOKEN = "";
	public static String CUSTOME_CLIENT_ID = "";

	/** One-shot guard: cleared by the first tap that opens an activity from the epub page view. */
	public static boolean ISACTIVITY_OPEN = true;

	/** Permissions asked before a book is downloaded or opened. */
	public static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public static String getROOTFOLDER() {
		return ROOTFOLDER;
	}

	/**
	 * One value per server call. toString() (the constant's name) is sent back to the server as the
	 * callback type of a token refresh and compared as a string, so the names must stay as they are.
	 */
	public enum SERVICETYPES {
		ACCEPT_COLLABORATION_DATA_REQUSET,
		ACCESSCODEREQUEST,
		BOOKBACKGROUNDREQUEST,
		BOOKLISTREQUEST,
		CHANGE_PASSEORD_REQUEST,
		DOWNLOADREQUEST,
		FETCHANALYTICSREQUEST,
		FETCHBOOKCLASSES,
		FETCHSTUDENTANNOTATIONS,
		FETCHTEACHERANNOTATIONREQUEST,
		FETCH_COLLAB_DATA_REQUEST,
		FETCH_COLLAB_SHARE_DATA_REQUEST,
		FETCH_GLOSSARY,
		FORGOT_PASSWORD_REQUEST_URL,
		HIGHLIGHTSETTING,
		KALTURA_SECURE_URL_REQUEST,
		LOGINFROMWEBVIEW,
		LOGINREQUEST,
		MARK_COLLECTION_RELEASE_REQUEST,
		MARK_DEVICE_CONSUMED_REQUEST,
		MARK_DEVICE_RELEASE_REQUEST,
		PAGETRACKINGREQUEST,
		REFRESH_USER_TOKEN,
		REGISTRATIONREQUEST,
		RESET_PASSWORD_REQUEST,
		SAVETSTUDENTANNOTATIONS,
		SAVE_COLLAB_DATA_REQUEST,
		SCORMLISTREQUEST,
		SECURE_URL_REQUEST,
		UPLOAD_PROFILE_PIC,
		USER_SETTING_REQUEST,
		VALID_USER_TOKEN,
		VIMEO_URL_REQUEST
	}
}

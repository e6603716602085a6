/*
 * Collects the reader's shared constant values. These are database table and column names for
 * books, TOC, spine, overlays, search, glossary, bookmarks, highlights and page tracking, and
 * content URIs built on one authority. They also cover JSON keys and positional String.format URL
 * templates for user content, collaboration and tracking; integer codes for requests, messages and
 * errors; and file paths built on one fixed book file name. Extending BaseColumns adds _ID and
 * _COUNT for implementers. Most fields are compile-time constants that javac copies into callers,
 * so a changed value needs those callers recompiled. BASE_DIR and the two Uri fields are computed
 * once, when the interface is initialized.
 */
package com.rentalio.epubreader.Utility;

import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;

public interface Constants extends BaseColumns {

	/**
	 * Column-name strings; the value prefixes overlay_, resources_, toc_, book_ and bm_ keep
	 * columns of different tables from clashing in one query.
	 */
	public static final String CL_OVERLAY_BOOK_ID = "overlay_book_id";
	public static final String CL_OVERLAY_CHAPTERIDREF = "overlay_chapter_idref";
	public static final String CL_OVERLAY_TEXT = "overlay_text";
	public static final String CL_OVERLAY_AUDIO = "overlay_audio";
	public static final String CL_OVERLAY_CLIPSTART = "overlay_clipstart";
	public static final String CL_OVERLAY_CLIPEND = "overlay_clipend";
	public static final String CL_OVERLAY_PARID = "overlay_parid";

	public static final String CL_BOOK_RESOURCES_TYPE = "resources_type";
	public static final String CL_BOOK_RESOURCES_HREF = "resources_href";
	public static final String CL_BOOK_RESOURCES_CAPTION = "resources_caption";
	public static final String CL_TOC_BOOK_ID = "toc_book_id";
	public static final String CL_TOC_IDREF = "toc_idref";
	public static final String CL_TOC_HEADER = "toc_header";
	public static final String CL_TOC_TITLE = "toc_title";
	public static final String CL_TOC_ANCHOR = "toc_anchor";
	public static final String CL_TOC_URL = "toc_url";
	public static final String CL_TOC_SEQ = "toc_seq";
	public static final String CL_TOC_OVERLAYPATH = "toc_overlaypath";
	public static final String CL_BOOK_ISBN = "book_isbn";
	public static final String CL_BOOK_PATH = "book_path";	
	public static final String CL_BOOK_IMAGE = "book_image";
	public static final String CL_BOOK_TITLE = "book_title";
	public static final String CL_BOOK_LANGUAGE = "book_language";
	public static final String CL_BOOK_AUTHOR = "book_author";	
	public static final String CL_BOOK_PUBLISHER = "book_publisher";
	public static final String CL_BOOK_CUR_PAGE = "book_curPage";
	public static final String CL_BOOK_CUR_CHAP = "book_curChapter";
	public static final String CL_BOOK_CUR_PCNT = "book_curPercentage";
	public static final String CL_SPINE_ULR = "spine_url";
	/**
	 * Glossary column values carry no prefix ("term", "url", "image"), so only the table name
	 * tells them apart from same-named columns elsewhere.
	 */
	public static final String CL_BOOK_GLOSSATY_ID = "glossary_id";
	public static final String CL_BOOK_GLOSSATY_TERM = "term";
	public static final String CL_BOOK_GLOSSATY_DEFINATION = "definition";
	public static final String CL_BOOK_GLOSSATY_TRANSLATION = "translation";
	public static final String CL_BOOK_GLOSSATY_IMAGE = "image";
	public static final String CL_BOOK_GLOSSATY_VIDEO = "video";
	public static final String CL_BOOK_GLOSSATY_AUDION = "audio";
	public static final String CL_BOOK_GLOSSATY_PRONUNCIATION = "pronunciation";
	public static final String CL_BOOK_GLOSSATY_URL = "url";
	public static final String CL_BM_BOOK_ID = "bm_book_id";
	public static final String CL_BM_CHAPTER = "bm_chapter";
	public static final String CL_BM_PERCENTAGE = "bm_percentage";
	public static final String CL_BOOK_TYPE = "book_type";

	
	/**
	 * The two content URIs below are built on this authority, and Android resolves a content URI
	 * only if a provider declares the same authority.
	 */
	public static final String AUTHORITY = "com.zhiyin.pidtech.epubreader";
	/**
	 * Both BOOK_PATH_ON_SDCARD and ASSERT_PATH end in this one name, so changing it moves both
	 * paths.
	 */
	public static final String BOOK_NAME="Ben-10-Hero-Time.epub";
	
	/**
	 * Read from Environment when the interface is initialized; the trailing slash lets callers
	 * append a relative path directly.
	 */
	public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	/**
	 * Joins the book root path held by the other Constants type with the book file name, using one
	 * added slash.
	 */
	public static final String BOOK_PATH_ON_SDCARD = com.rentalio.kitaboo.constants.Constants.ALLBOOKROOTPATH + "/" + BOOK_NAME;
	
	/**
	 * Relative, with no leading slash, unlike the absolute paths above.
	 */
	public static final String ASSERT_PATH="Books/"+BOOK_NAME;

	public static final String TB_BOOK = "BOOK";
	public static final String TB_BOOK_RESOURCES = "Resources";
	public static final String ISSYNCED = "isSynced";
	public static final String CODE_TAG = "code";
	public static final String REASON_TAG = "reason";
	public static final String SHARE_PREFS_UNZIPDIR_KEY = "unzip_dir_path";
	/**
	 * Starts with a slash, so it is meant to be appended to a directory path that has no trailing
	 * one.
	 */
	public static final String BOOK_DIR_DECRYPT="/decrypt";

	public static final Uri CONTENT_URI_BOOK = Uri.parse("content://" + AUTHORITY + "/" + TB_BOOK);
	/**
	 * The forward reference to TB_TOC compiles because TB_TOC is a compile-time constant string.
	 */
	public static final Uri CONTENT_URI_TOC = Uri.parse("content://" + AUTHORITY + "/" + Constants.TB_TOC);

	public static final int ALL_DATA = 100;
	public static final String TB_SPINE = "Spine";
	public static final String TB_CHAPTEROVERLAY = "Overlay";
	public static final String TB_TOC = "TOC";
	/**
	 * Column names for the search table; SEARCH_BOOKID holds the same "bookID" string as
	 * UGC_PARAM_BOOK_ID and UGC_BOOK_ID.
	 */
	public static final String TB_SEARCH = "Search";
	public static final String SEARCH_BOOKID = "bookID";
	public static final String SEARCH_PAGENAME = "pageName";
	public static final String SEARCH_DISPLAY_NUM = "displayNum";
	public static final String SEARCH_TOCNAME = "tocName";
	public static final String SEARCH_PAGETEXT = "pageText";
	public static final String SEARCH_PAGENUM = "pageNum";
	public static final String TB_BOOK_GLOSSARY = "Glossary"; 
	public static final String TB_BOOKMARK = "Bookmark"; 
	/**
	 * Holds the same "Highlight" value as HIGHTLIGHT_TABLE, so both names point at one table.
	 */
	public static final String TB_BOOK_HIGHLIGHT = "Highlight"; 
	
	/**
	 * As compile-time constant booleans, this field and ISACTIVITY_OPEN are inlined, so any branch
	 * testing them is fixed at compile time.
	 */
	public static final boolean IS_DEBUG_ENABLED=true;
	public static final String SHELF_PREFS_NAME ="myPrefs" ;
	public static final String INVALIDFIELD_TAG = "invalidFields";
	public static final String RESPONSECODE_TAG = "responseCode";
	/**
	 * These two share the 400–411 range with the highlight codes further down; every code in that
	 * range is distinct, and none takes 406.
	 */
	public static final int DRAW_HIGHLIGHT = 400;
	public static final int EDIT_HIGHLIGHT = 403;
	public static final String HIGHTLIGHT_TABLE = "Highlight";
	/**
	 * Highlight column names; HL_ID is "_id", the same string as the _ID inherited from
	 * BaseColumns.
	 */
	public static final String HL_BOOK_ID = "hl_book_id";
	public static final String HL_START_WORD_ID = "start_word_id";
	public static final String HL_END_WORD_ID = "end_word_id";
	public static final String HL_HIGHLIGHT_TEXT = "highlight_text";
	public static final String HL_CHAPTER_NAME = "chapter_name";
	public static final String HL_CHAPTER_ID = "chapter_id";
	public static final String HL_COLOR = "color";
	public static final String HL_NOTE_DATA = "user_data";
	public static final String HL_UGC_ID = "ugcID";
	public static final String HL_CREATED_DATE_TIME = "created_date_time";
	public static final String HL_ACTION_TAKEN = "actionTaken";
	public static final String HL_MODE = "mode";
	public static final String HL_COMMENTED_BY = "commentedBy";
	public static final String HL_SHARED_WITH = "sharedWith";
	public static final String HL_USER_ID = "user_id";
	public static final String HL_CREATED_BY = "createdBy";
	public static final String HL_X_POSTION = "xPosition";
	public static final String HL_Y_POSTION = "yPosition";
	public static final String HL_ID = "_id";
	public static final String HL_NOTE_SHARED = "isNoteShared";
	public static final String HL_IMPORTANT = "important";
	public static final String HL_SHARED_DATA_SYNC_STATUS = "sharedDataSyncStatus";
	/**
	 * Two modes, valued 1 and 2.
	 */
	public static final int DEFAULT_MODE = 1;
	public static final int EDIT_MODE = 2;
	public static final boolean ISACTIVITY_OPEN=true;
	public static final String LAST_SYNCED_ON="lastSyncedOn";
	/**
	 * UGC type codes are strings, "2" and "4", so they match by text, not by number.
	 */
	public static final String UGC_TYPE_HIGHLIGHT="2";
	public static final String UGC_TYPE_BOOKMARK="4";
	/**
	 * Word-form change states; the single-letter forms M, D and N near the end are a separate set.
	 */
	public static final String UGC_ITEM_NEW="NEW";
	public static final String UGC_ITEM_UPDATE="UPDATE";
	public static final String UGC_ITEM_DELETE="DELETE";
	/**
	 * JSON keys for user-content exchange; keys are case-sensitive, so "bookID" and "BookId" (the
	 * page-tracking key) differ.
	 */
	public static final String UGC_PARAM_FOLIO_ID = "folioID";
	public static final String UGC_PARAM_BOOK_ID = "bookID";
	public static final String UGC_PARAM_BOOK_VERSION = "bookVersion";
	public static final String UGC_PARAM_BOOK_LIST = "ugcBookList";
	public static final String UGC_PARAM_LIST = "ugcList";
	public static final String UGC_PARAM_UGC_DATA = "ugcData";
	public static final String UGC_PARAM_ID = "id";
	public static final String UGC_PARAM_PAGE_ID = "pageId";
	public static final String UGC_PARAM_LOCAL_ID = "localId";
	public static final String UGC_PARAM_TYPE = "type";
	public static final String UGC_PARAM_META_DATA = "metadata";
	/**
	 * Metadata keys use their own capitalization, such as "ChapterName" and "IsImportant", which
	 * must match exactly.
	 */
	public static final String UGC_METADATA_PARAM_X_POS = "x";
	public static final String UGC_METADATA_PARAM_Y_POS = "y";
	public static final String UGC_METADATA_PARAM_CHAPTER_NAME = "ChapterName";
	public static final String UGC_METADATA_PARAM_CHAPTER_ID = "ChapterId";
	public static final String UGC_METADATA_PARAM_NOTE_TEXT = "Text";
	public static final String UGC_METADATA_PARAM_IMPORTANT = "IsImportant";
	public static final String UGC_METADATA_PARAM_COMMENTED_BY = "Comments";
	public static final String UGC_PARAM_STATUS = "status";
	public static final String UGC_PARAM_IMPORTANT = "important";
	/**
	 * Shares the value 1003 with ERROR_CODE_UNKNOWN, so a single check on 1003 cannot tell the two
	 * apart.
	 */
	public static final int UGCDATA_REQUEST_CODE = 1003;
	public static final String UGC_PARAM_CREATED_ON = "createdOn";
	public static final String UGC_BOOK_ID="bookID";
	public static final String UGC_METADATA_PARAM_START_WORD_INDEX = "StartWordIndex";
	public static final String UGC_METADATA_PARAM_END_WORD_INDEX = "EndWordIndex";
	public static final String UGC_METADATA_PARAM_COLOR = "color";
	public static final String UGC_METADATA_PARAM_HIGHLIGHTED_TEXT = "HighlightedText";
	/**
	 * Takes one positional argument (%1$s) through String.format.
	 */
	public static final String SERVICE_SAVE_UGC = "services/api/reader/ugc/%1$s/ANDROID/saveUGC";
	/**
	 * Takes five arguments in order; String.format does not URL-encode, so the timestamp needs
	 * encoding before substitution, since DEFAULT_TIME_STAMP contains a space.
	 */
	public static final String  SERVICE_FETCH_UGC = "services/api/reader/ugc/%1$s/ANDROID/%2$s/%3$s/fetchUGC?timestamp=%4$s&bookVersion=%5$s";
	public static final String BOOKMARK_UGC_ID = "bookmarkUgcid";
	

	//values for tracking service
	public static final String SERVICE_TRACKING = "services/api/reader/analytics/%1$s/ANDROID/saveTrackingData";
	/**
	 * JSON keys and the local table name for page tracking; the per-page counters are separate
	 * keys for notes and for normal and important highlights.
	 */
	public static final String PAGE_TRACKING_RESOURCE_TAG = "resources";
	public static final String PAGE_TRACKING_RESOURCE = "resource";
	public static final String PAGE_TRACKING_ID = "pageTrackingID";
	public static final String PAGE_TRACKING_BOOK_ID = "BookId";
	public static final String PAGE_TRACKING_CHAPTER_ID = "ChapterID";
	public static final String PAGE_TRACKING_CHAPTER_NAME = "ChapterName";
	public static final String PAGE_TRACKING_USERID = "userID";
	public static final String PAGE_TRACKING_OPEN_TIMESTAMP = "OpenTimeStamp";
	public static final String PAGE_TRACKING_TIME_SPENT = "timeSpent";
	public static final String PAGE_TRACKING_NOTE_SHARED_COUNT = "noteSharedCount";
	public static final String PAGE_TRACKING_HIGHLIGHT_SHARED_COUNT = "highlightSharedCount";
	public static final String PAGE_TRACKING_NOTE_RECEIVED_COUNT = "noteReceivedCount";
	public static final String PAGE_TRACKING_HIGHLIGHT_RECEIVED_COUNT = "highlightReceivedCount";
	public static final String PAGE_TRACKING_NORMAL_HIGHLIGHT_DELETED_COUNT = "normalHighLightDeletedCount";
	public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_DELETED_COUNT = "impHighLightDeletedCount";
	public static final String PAGE_TRACKING_NORMAL_HIGHLIGHT_CREATED_COUNT = "normHighlightCreatedCount";
	public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_CREATED_COUNT = "impHighlightCreatedCount";
	public static final String PAGE_TRACKING_NOTE_CREATED_COUNT = "noteCreatedCount";
	public static final String PAGE_TRACKING_NOTE_DELETED_COUNT = "noteDeletedCount";
	public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_SHARED_COUNT = "imphighlightSharedCount";
	public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_RECEIVED_COUNT = "imphighlightReceivedCount";
	public static final String PAGE_TRACKING_RESOURCE_ID_TAG = "id";
	public static final String PAGE_TRACKING_RESOURCE_TYPE_TAG = "type";
	public static final String PAGE_TRACKING_RESOURCE_CATEGORY_TAG = "category";
	public static final String PAGE_TRACKING_RESOURCE_TITLE_TAG = "title";
	public static final String PAGE_TRACKING_TABLE = "PageTrackingTable";
	
	/**
	 * Keys inside a highlight's creator object; the same "id" string serves the resource and
	 * shared-by user keys.
	 */
	public static final String HIGHLIGHT_CREATEDBY_ID_TAG = "id";
	public static final String HIGHLIGHT_CREATEDBY_FIRSTNAME_TAG = "firstName";
	public static final String HIGHLIGHT_CREATEDBY_LASTNAME_TAG = "lastName";
	public static final String HIGHLIGHT_CREATEDBY_USERNAME_TAG = "userName";
	/**
	 * Keys for shared (collaboration) highlight data: its container, the ugc id, the sharing
	 * user's id and the receivers.
	 */
	public static final String HIGHLIGHT_SHARED_BY_DATA_TAG="collabData";
	public static final String HIGHLIGHT_SHARED_BY_DATA_UGCID_TAG="ugcID";
	public static final String HIGHLIGHT_SHARED_BY_DATA_USER_ID_TAG="id";
	public static final String HIGHLIGHT_SHARED_BY_DATA_RECEIVERS_TAG="receivers";
	
	/**
	 * A different preferences name from SHELF_PREFS_NAME, so a value saved under one is not found
	 * under the other.
	 */
	public static final String SHARE_PREFS = "epub_preferrences";
	
	/**
	 * Comment-entry keys; UGC_COMMENT_DATA has the same "Text" value as
	 * UGC_METADATA_PARAM_NOTE_TEXT.
	 */
	public static final String UGC_COMMENT_DATA = "Text";
	public static final String UGC_COMMENT_DATE = "Date";
	public static final String UGC_COMMENT_DISPLAY_NAME = "DisplayName";
	public static final String UGC_COMMENT_USER_ID = "UserID";

	/**
	 * Colour ints in Android's ARGB packing; each selected value equals its unselected one, so
	 * selection by itself changes neither colour.
	 */
	public static final int NOTE_HIGHLIGHT_TEXT_COLOUR = 0xFFB89256;
	public static final int NOTE_DELETE_IC_NORMAL = -1;
	public static final int NOTE_IMPORTANT_IC_UNSELECTED_BGC = 0x00000000;
	public static final int NOTE_IMPORTANT_IC_SELECTED_BGC = 0x00000000;
	public static final int NOTE_IMPORTANT_IC_UNSELECTED_FC = 0xFF000000;
	public static final int NOTE_IMPORTANT_IC_SELECTED_FC = 0xFF000000;
	
	public static final String NOTE_IMPORTANT_IC_TEXT = "D";
	public static final String NOTE_DELETE_IC_TEXT = "C";

	/**
	 * Single-letter change states; "D" is also the value of NOTE_IMPORTANT_IC_TEXT.
	 */
	public static final String UGC_ITEM_MODE_MODIFIED = "M";
	public static final String UGC_ITEM_MODE_DELETED = "D";
	public static final String UGC_ITEM_MODE_NEW = "N";
	/**
	 * PLAYER_TYPE and BOOKSHELF_TYPE are key names; PLAYER_TYPE_TAB and PLAYER_TYPE_MOBILE are the
	 * two player values.
	 */
	public static final String PLAYER_TYPE = "player_type";
	public static final String PLAYER_TYPE_TAB = "tabenterprise";
	public static final String PLAYER_TYPE_MOBILE = "mobile";
	public static final String BOOKSHELF_TYPE = "bookShelf_type";
	
	//Intent action
	public static final String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";

	//services
	public static final String SERVICE_FETCH_COLLAB = "services/api/reader/collab/%1$s/ANDROID/%2$s/v3.9.4/fetchCollabData?timestamp=%3$s&bookVersion=%4$s";
	/**
	 * Takes three arguments, the last placed in the query string unencoded; the collab fetch
	 * template above takes four, in the same way.
	 */
	public static final String SERVICE_FETCH_COLLAB_SHAREDATA = "services/api/reader/user/%1$s/ANDROID/%2$s/fetchCollabShareData?timestamp=%3$s";
	/**
	 * Takes one argument; the settings and collab-save templates below take two each.
	 */
	public static final String KITABOO_UPLOAD_SHARE_ACCEPT_REJECT_SERVICE = "services/api/reader/collab/%1$s/ANDROID/acceptCollabData";
	public static final String SERVICE_SHARE_RECIEVE_SETTING_SERVICE ="services/api/reader/user/%1$s/ANDROID/%2$s/saveHighlightSetting";;
	public static final String SERVICE_SAVE_COLLAB="services/api/reader/collab/%1$s/ANDROID/%2$s/saveCollabData";
	
	
	/**
	 * A fixed timestamp string in yyyy-MM-dd HH:mm:ss form; its space must be encoded before it
	 * goes into a URL.
	 */
	public static final String DEFAULT_TIME_STAMP = "1970-01-01 00:00:01";
	
	//collab default values
	public static final int SHARE_DATA_ACCEPTED = 1;
	/**
	 * Rejected is 0 and accepted is 1.
	 */
	public static final int SHARE_DATA_REJECTED = 0;
	/**
	 * Part of a group with SHOW_NEXT and SHOW_PREV (101–103); 103 is also the value of
	 * SESSION_EXPIRE_ERRORCODE.
	 */
	public static final int HIDE_BOTH = 103;
	
	
	public static final int SHOW_NEXT =101;
	public static final int SHOW_PREV=102; 
	
	
	//values for draw all highlightings
	public static final int DRAW_ALL_HIGHLIGHTS = 401;
	/**
	 * Highlight message codes; each differs from the others and from DRAW_HIGHLIGHT and
	 * EDIT_HIGHLIGHT.
	 */
	public static final int GET_HIGHLIGHTED_TEXT = 405;
	public static final int GET_SELECTION_RANGE_FOR_NOTE = 407;
	public static final int DISMISS_HIGHLIGHT_POPUP =410;
	public static final int CLEAR_HIGHLIGHT = 404;
	public static final int SELECTE_DRAWN_HIGHLIGHT = 402;
	public static final int GET_SELECTION_RANGE = 408;
	public static final int SHOW_HIGHLIGHT_POPUP = 409;
	public static final int GET_SELECTION_TEXT =411;

	/**
	 * Sits outside the 200, 400 and 1000 code ranges.
	 */
	public static final int NOTES_DATA = 301;

	public static final String FOLIOID = "folioID";

	/**
	 * Codes 200–202 for the shared-with-me state and its yes and no outcomes.
	 */
	public static final int SHARED_WITH_ME = 200;
	public static final int SHARED_WITH_ME_ACTION_TAKEN_YES = 201;
	public static final int SHARED_WITH_ME_ACTION_TAKEN_NO = 202;


	/**
	 * Takes two positional arguments.
	 */
	public static final String SERVICE_FETCH_CLASSES = "services/api/reader/distribution/%1$s/ANDROID/%2$s/fetchBookClassInfo";

	/**
	 * The constant names say student and teacher, while the values are LEARNER and INSTRUCTOR; any
	 * comparison has to use these values.
	 */
	public static final String STUDENT = "LEARNER";
	public static final String TEACHER = "INSTRUCTOR";
	/**
	 * The token goes into the query string as given by String.format, unencoded.
	 */
	public static final String SERVICE_REFRESH_USER_TOKEN = "ext/api/user/%1$s/ANDROID/validateUserToken?usertoken=%2$s";
	public static final String RESPONSEMESSAGE_TAG = "responseMsg";
	/**
	 * A boxed Integer: == against another Integer compares references, and gives true for 103 only
	 * because autoboxing caches values from -128 to 127, so equals or an int comparison is needed.
	 */
	public static final Integer SESSION_EXPIRE_ERRORCODE =103;
	
	//response code
	public static final int ERROR_CODE_CONNECTIONTIMEOUT = 1001;
	/**
	 * Local error codes 1001–1003; 1003 is also UGCDATA_REQUEST_CODE.
	 */
	public static final int ERROR_CODE_SOCKETTIMEOUT = 1002;
	public static final int ERROR_CODE_UNKNOWN = 1003;
	/**
	 * These strings equal the simple class names of the matching exceptions, with "Exception" as
	 * the general case.
	 */
	public static final String SERVER_CONNECTIONEXCEPTION = "ConnectTimeoutException";
	public static final String SERVER_SOCKETTIMEOUTEXCEPTION = "SocketTimeoutException";
	public static final String SERVER_UNKNOWNEXCEPTION = "Exception";
}

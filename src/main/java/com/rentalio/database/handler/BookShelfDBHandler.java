/*
 * Defines the bookshelf app's local SQLite schema and keeps it current: table and column names,
 * the CREATE TABLE statements, and the hooks SQLiteOpenHelper calls when the database file is
 * opened. On a fresh file onCreate runs twelve CREATE statements. On an older file onUpgrade runs
 * a fixed list of probes that add each later column only where a SELECT on it fails, and it
 * creates ActivityScorm if that table is absent. Private helpers list the distinct book ids a
 * table holds, rewrite each row's folio id from that book's own page mapping file, and drop and
 * rebuild a table.
 */
package com.rentalio.database.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Table and column names are public constants so other classes can build queries from the same
 * strings that the CREATE statements here use.
 */
public class BookShelfDBHandler extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper stores this number in the file. Raising it makes the next open of an
	 * existing file run onUpgrade, while a brand new file goes straight to onCreate, so a new
	 * column must go both into its CREATE string and into onUpgrade. Lowering it below the stored
	 * number makes SQLiteOpenHelper call onDowngrade, whose default throws.
	 */
	private static final int DATABASE_VERSION = 37;
	/**
	 * SQLiteOpenHelper opens this file in the app's database directory, so a new name starts from
	 * an empty database rather than migrating the old one.
	 */
	public static final String DATABASE_NAME = "KitabooBookShelf.db";

	/**
	 * Kept from the constructor so manipulateUGCData can reach the controller and its manager for
	 * the page to folio mapping.
	 */
	Context mContext;
	/**
	 ******************* Start Books Table **********************
	 */
	public static final String BOOKS_TABLE = "Books";
	/**
	 * Differs from BOOKID only in letter case. SQLite matches column names without regard to case,
	 * so both constants name the same column, and ActivityScorm is the table that is created with
	 * this spelling.
	 */
	public static final String BOOK_ID = "bookId";
	/**
	 * Same text as HIGHLIGHT_TABLE_DATE_TIME. The Highlight, Pentool and ActivityUserInput
	 * statements use this constant, so either name reaches the column.
	 */
	public static final String DATE_TIME = "dateTime";

	public static final String ISBN = "ISBN";
	/**
	 * Stored as varchar(20) in UsersAndBooksMapping. SQLite does not enforce that length.
	 */
	public static final String TIMESTAMP = "timestamp";
	public static final String CREATED_BY_ME = "createdbyme";
	public static final String BOOK_TITLE = "Title";
	public static final String DESCRIPTION = "Description";
	public static final String AUTHOR_NAME = "Author";
	public static final String BOOK_TOTAL_PAGES = "bookPageCount";
	public static final String BOOK_COLLECTION_TYPE = "bookCollectionType";
	/**
	 * The collection columns start from BOOK_COLLECTION_TYPE. onUpgrade adds them, with the same
	 * type names, to Books tables created before they existed.
	 */
	public static final String BOOK_COLLECTION_ID = "bookCollectionId";
	public static final String BOOK_COLLECTION_TITLE = "bookCollectionTitle";
	public static final String BOOK_COLLECTION_THUMBNAIL = "bookCollectionThumbnail";
	public static final String BOOK_THUMBNAIL = "bookThumbnail";

	// Whether book is pre packaged or not
	public static final String PREPACKEDBOOK = "Prepacked";
	// Book dictionary ID
	public static final String BOOK_DICT_ID = "BookDictID";
	// Book read item ID
	public static final String BOOK_READ_ITEM_ID = "BookReadItemID";
	// BookFileSizeValue
	public static final String BOOK_FILE_SIZE = "BookFileSize";
	// Book asset type
	public static final String BOOK_ASSET_TYPE = "BookAssetType";
	// Book Resource Source
	public static final String BOOK_SOURCE = "Source";
	// Book download mode
	public static final String MODE = "mode";
	/**
	 * Same text as MODE, BOOKMARK_MODE and HIGHLIGHT_TABLE_MODE, so every one of these constants
	 * addresses the single mode column of whichever table a query targets.
	 */
	public static final String BOOK_MODE = "mode";
	// Book preview url
	public static final String BOOKPREVIEWURL = "PreviewUrl";
	// Book previous version
	public static final String PREVIOUSBOOKVERSION = "PreviousVersion";
	// Book update version
	public static final String UPDATEDBOOKVERSION = "UpdatedVersion";
	// BookType
	public static final String BOOKTYPE = "BookType";
	// Book package path
	public static final String BOOKPACKAGEPATH = "BookPackagePath";
	// Book download url
	public static final String BOOKDOWNLOADURL = "BookDownloadUrl";
	// Book download state
	public static final String BOOKDOWNLOADSTATE = "BookDownloadState";
	// Local thumbnail path
	public static final String THUMBNAILPATH = "ThumbnailPath";
	// Online thumbnail url
	public static final String THUMBNAIL_URL = "ThumbnailURL";
	// Thumbnail download state
	public static final String THUMBNAILDOWNLOADSTATE = "ThumbnailDownloadState";
	// Unzip state
	public static final String UNZIPSTATE = "UnzipState";
	// IsDummyVo
	public static final String ISDUMMYVO = "IsDummyVo";
	// Whether book is in delete mode
	public static final String ISINDELETEMODE = "IsInDeleteMode";
	// Whether book is prepackaged
	public static final String ISPREPACKEDBOOK = "IsPrepackagedBook";
	// BookIndex
	public static final String BOOKINDEX = "BookIndex";
	// UsedNumbers
	public static final String USEDNUMBERS = "UsedNumbers";

	// Book size
	public static final String SIZE = "Size";
	// BookLastVisitedPage
	public static final String BOOK_LAST_VISITED_PAGE = "BookLastVisitedPage";
	// BookVisitCount
	public static final String BOOK_VISIT_COUNT = "BookVisitCount";
	// BookUserClassAssociated
	public static final String BOOK_USER_CLASS_ASSOCIATION = "BookUserClassAssociated";
	// BookDownloaded
	public static final String BOOK_DOWNLOADED = "BookDownloaded";
	// BookUgcChangedStatus
	public static final String BOOK_UGC_CHANGED_STATUS = "BookUgcChangedStatus";
	// BookClassLIST
	public static final String BOOK_CLASS_LIST = "BookClassLIST";
	// BookJSON
	public static final String BOOK_JSON = "pagedata";
	// BookChapterAccessList
	public static final String BOOK_CHAPTER_ACCESS_LIST = "BookChapterAccessList";
	// bookFile name
	public static final String BOOK_FILE_PATH = "filepath";

	/**
	 * Text column of UsersAndBooksMapping. It is also the last column onUpgrade adds.
	 */
	public static final String BOOK_PEN_TOOL_SIZE = "BookPenToolSize";

	/**
	 * This column and the next two are Books columns, created by CREATE_BOOKS_TABLE and added to
	 * older files by onUpgrade.
	 */
	public static final String MAX_WORDS_IN_HIGHLIGHT = "MaxNumWords";
	public static final String MAX_NUM_HIGHLIGHTS = "MaxNumOfHighlights";
	/**
	 * The type name bool has no special meaning in SQLite and gets NUMERIC affinity, so true and
	 * false are kept as numbers such as 1 and 0.
	 */
	public static final String IS_ENCRYPT = "isEncrypt";


	/**
	 * ******************* End Books Table **********************
	 */


	/**
	 * ******************* Start Prepackaged Table **********************
	 */

	public static final String PREPACKED_BOOKS_TABLE = "Book";

	// BookID
	public static final String BOOKID = "BookId";

	public static final String NOTEURL = "noteUrl";


	/**
	 * ************************ END PREPARCAKED TABLE ****************************
	 */

	/**
	 * ******************* Start User's Table **********************
	 */
	public static final String USERS_TABLE = "Users";
	/**
	 * Primary key of Users and UsersSettings, and a plain column in Categories, both mapping
	 * tables and the annotation tables. It is declared text in Highlight, Pentool and Bookmark but
	 * integer elsewhere, so comparisons in those three tables follow text affinity.
	 */
	public static final String USER_ID = "UserID";
	// user first name
	public static final String USERS_FIRST_NAME = "FirstName";
	// user last name
	public static final String USERS_LAST_NAME = "LastName";
	// user email
	public static final String USERS_EMAIL = "EMail";
	// user username
	public static final String USERS_NAME = "UserName";
	// user password
	public static final String PASSWORD = "Password";
	// user role name
	public static final String ROLE_NAME = "RoleName";
	// client id
	public static final String USERS_CLIENT_ID = "ClientID";
	// user color code
	public static final String USERS_COLOR_CODE = "ColorCode";
	// user logo url
	public static final String USERS_LOGO_URL = "LogoURL";
	// user profile pic url
	public static final String USERS_PROFILE_PIC = "ProfilePic";
	// is user logon or not
	public static final String USERS_IS_LOGEDIN = "IsLogin";
	// login token for user
	public static final String USERS_TOKEN = "Token";
	// category
	public static final String CATAGORY = "Catagory";
	// user theame setting data
	public static final String USERS_SETTINGDATA = "SettingsData";
	// client auth
	public static final String USER_CLIENT_AUTH = "clientAuth";
	// user bookplayer seen
	public static final String USERS_IS_BOOKPLAYER_SEEN = "IsBookPlayerSeen";
	// user bookshelf seen
	public static final String USERS_IS_BOOKSHELF_SEEN = "IsBookShelfSeen";
	// user readaloud seen
	public static final String USERS_IS_BOOKREADALOUD_SEEN = "IsBookReadAloudSeen";

	public static final String USERS_TYPE = "Type";
	/**
	 * ******************* End Users Table **********************
	 */


	/**
	 * ******************* Start Category Table **********************
	 */
	public static final String CATEGORIES_TABLE = "Categories";
	/**
	 * Autoincrement key of Categories. The same name is the category column of
	 * CategoriesAndBooksMapping.
	 */
	public static final String CATEGORY_ID = "CategoryID";
	public static final String CATEGORY_NAME = "CategoryName";

	/**
	 * ******************* End Category Table **********************
	 */

	/**
	 * ******************* Start Category and Book Mapping Table **********************
	 */
	public static final String CATEGORIES_AND_BOOKS_MAPPING_TABLE = "CategoriesAndBooksMapping";
	/**
	 * Row key of CategoriesAndBooksMapping. No unique constraint covers CategoryID with BookId, so
	 * the same pair can be stored twice.
	 */
	public static final String CBID = "CBid";
	/**
	 * ******************* End Category and Book Mapping Table **********************
	 */

	/**
	 * ******************* Start Users and Book Mapping Table **********************
	 */
	public static final String USERS_AND_BOOKS_MAPPING_TABLE = "UsersAndBooksMapping";
	/**
	 * Row key of UsersAndBooksMapping. Likewise, nothing in the schema stops two rows for the same
	 * user and book.
	 */
	public static final String UBID = "UBid";
	/**
	 * Differs from ISSUBMITTED. Pentool and ActivityUserInput use this issubmit column, while
	 * UsersAndBooksMapping uses issubmitted.
	 */
	public static final String ISSUBMIT = "issubmit";
	/**
	 * ******************* End Users and Book Mapping Table **********************
	 */



	/**
	 * ******************* Start UsersSettings Table **********************
	 */
	public static final String USERS_SETTING_TABLE = "UsersSettings";
	// client logo url
	public static final String THEAM_CLIENT_LOGO_URL = "client_logoURL";
	// institute logo url
	public static final String THEAM_INSTITUTE_LOGO_URL = "institute_logoURL";
	// Bookshelf header
	public static final String THEAM_BOOKSHELF_HEADER = "bookshelf_header";
	// BookshelfDownloadedArea
	public static final String THEAM_BOOKSHELF_DOWNLOADED_AREA = "bookshelf_downloaded_Area";
	// Bookshelf back
	public static final String THEAM_BOOKSHELF_BACK = "bookshelf_back";
	// Bookshelf footer
	public static final String THEAM_BOOKSHELF_FOOTER = "bookshelf_footer";
	// bookshelf font color
	public static final String THEAM_BOOKSHELF_FONT_COLOR = "bookshelf_font_color";
	// bookshelf icons color
	public static final String THEAM_BOOKSHELF_ICONS_COLOR = "bookshelf_icons_color";
	// bookshelf sub_header
	public static final String THEAM_BOOKSHELF_SUB_HEADER = "bookshelf_sub_header";
	// bookshelf subheader user text
	public static final String THEAM_BOOKSHELF_USER_TEXT = "usertxt";
	// bookshelf powered by Kitaboo
	public static final String THEAM_BOOKSHELF_POWEREDBYKITABOO = "bookshelf_poweredByKitaboo";
	// reader menu note
	public static final String THEAM_READER_MENU_NOTE = "reader_menu_note";
	// reader panel selection
	public static final String THEAM_READER_PANEL_SELECTION = "reader_panel_selection";
	// reader menu selection
	public static final String THEAM_READER_MENU_SELECTION = "reader_menu_selection";
	// reader panel header
	public static final String THEAM_READER_PANEL_HEADER = "reader_panel_header";
	// reader menu icon select
	public static final String THEAM_READER_MENU_ICON_SELECT = "reader_menu_icon_select";
	// reader menu icon color
	public static final String THEAM_READER_MENU_ICON_COLOR = "reader_menu_icons_color";
	// reader tab selection
	public static final String THEAM_READER_TAB_SELECTION = "reader_tab_selection";
	// reader font
	public static final String THEAM_READER_FONT = "reader_font";
	// reader footer
	public static final String THEAM_READER_FOOTER = "reader_footer";
	// reader second colomn
	public static final String THEAM_READER_SECOND_COLOMN = "reader_second_coloumn";
	// reader powered by Kitaboo
	public static final String THEAM_READER_POWEREDBYKITABOO = "reader_poweredByKitaboo";
	// reader bookmark
	public static final String THEAM_READER_BOOKMARK = "reader_bookmark";
	// reader settings note enable
	public static final String THEAM_READER_SETTING_NOTE_ENALBLE = "note_enable";

	// reader settings highlight enable
	public static final String THEAM_READER_SETTING_HIGHLIGHT_ENALBLE = "highlight_enable";
	// reader settings sharing enable
	public static final String THEAM_READER_SETTING_SHARING_ENALBLE = "sharing_enable";
	// reader settings pentool enable
	public static final String THEAM_READER_SETTING_PENTOOL_ENALBLE = "pentool_enable";
	// reader settings search enable
	public static final String THEAM_READER_SETTING_SEARCH_ENALBLE = "search_enable";
	// reader settings analytics enable
	public static final String THEAM_READER_SETTING_ANALYTICS_ENALBLE = "analytic_enable";
	// reader settings teacher_review_enable
	public static final String THEAM_READER_SETTING_TEACHER_REVIEW_ENALBLE = "teacher_review_enable";
	// reader settings student_review_enable
	public static final String THEAM_READER_SETTING_STUDENT_REVIEW_ENALBLE = "student_review_enable";
	// reader settings auto_logoff_enable
	public static final String THEAM_READER_SETTING_AUTOLOGOFF_ENABLE = "auto_logoff_enable";
	// reader settings highlight_s_s_enable
	public static final String THEAM_READER_SETTING_HIGHLIGHT_STUDENT_STUDENT_ENABLE = "highlight_s_s_enable";
	// reader settings highlight_t_s_enable
	public static final String THEAM_READER_SETTING_HIGHLIGHT_TEACHER_STUDENT_ENABLE = "highlight_t_s_enable";
	// reader settings note_s_s_enable
	public static final String THEAM_READER_SETTING_NOTE_STUDENT_STUDENT_ENABLE = "note_s_s_enable";
	// reader settings note_t_s_enable
	public static final String THEAM_READER_SETTING_NOTE_TEACHER_STUDENT_ENABLE = "note_t_s_enable";
	// reader settings old_bookshelf_enable
	public static final String OLD_BOOKSHELF_ENABLE = "old_bookshelf_enable";
	// reader settings new_bookshelf_enable
	public static final String NEW_BOOKSHELF_ENABLE = "new_bookshelf_enable";
	// reader settings bookmark_enable
	public static final String BOOKMARK_ENABLE = "bookmark_enable";

	//Pentool Colors
	public static final String THEAM_READER_SETTING_PENTOOL_COLORS = "pentool_colors";


	/**
	 * ******************* End UsersSettings Table **********************
	 */


	/**
	 * ******************* Start Bookmark Table **********************
	 */
	public static final String BOOKMARK_TABLE = "Bookmark";
	/**
	 * Autoincrement key of Bookmark. Each bookmark row also carries pageID, BookId and folioID, so
	 * a bookmarked page can be matched by page id or by folio id.
	 */
	public static final String BOOKMARK_ID = "bookmarkid";
	public static final String BOOKMARK_NAME = "bookmarkname";
	public static final String BOOKMARK_DATE = "bookmarkdate";
	/**
	 * Used by Bookmark, Highlight, Pentool, PageTracking and ActivityUserInput, each declaring it
	 * datetime. SQLite gives that type name NUMERIC affinity, since SQLite has no separate date
	 * type.
	 */
	public static final String LAST_SYNCED_ON = "lastSyncedOn";
	public static final String BOOKMARK_UGC_ID = "bookmarkUgcid";
	public static final String BOOKMARK_CHAPTER_ID = "bookmarkchapterid";
	public static final String BOOKMARK_CHAPTER_NAME = "bookmarkchaptername";
	public static final String BOOKMARK_MODE = "mode";

	/**
	 * ******************* End Bookmark Table **********************
	 */

	/**
	 * ******************* Start Lablings Table **********************
	 */
	public static final String HIGHTLIGHT_TABLE = "Highlight";
	/**
	 * Key of Highlight, created with AUTOINCREMENT so an id is not handed out twice, even after
	 * its row is deleted. A row marks the span from startWordIndex to endWordIndex on a page and
	 * also carries sync and sharing columns.
	 */
	public static final String HIGHLIGHT_TABLE_HIGHLIGHT_ID = "highlightID";
	public static final String HIGHLIGHT_TABLE_STARTWORD_INDEX = "startWordIndex";
	public static final String HIGHLIGHT_TABLE_ENDWORD_INDEX = "endWordIndex";
	public static final String HIGHLIGHT_TABLE_DATA = "stickyData";
	public static final String HIGHLIGHT_TABLE_CHAPTER_NAME = "chapterName";
	public static final String HIGHLIGHT_TABLE_DATE_TIME = "dateTime";
	/**
	 * Declared integer in Highlight, whereas the ugc id columns of Pentool and Bookmark are text.
	 */
	public static final String HIGHLIGHT_TABLE_UGC_ID = "ugcID";
	public static final String HIGHLIGHT_TABLE_HIGHLIGHTED_TEXT = "highlightedText";
	public static final String HIGHLIGHT_TABLE_MODE = "mode";
	public static final String HIGHLIGHT_TABLE_CREATED_BY = "createdBy";
	public static final String HIGHLIGHT_TABLE_SHARED_WITH = "sharedWith";
	public static final String HIGHLIGHT_TABLE_COMMENTED_BY = "commentedBy";
	public static final String HIGHLIGHT_TABLE_ACTION_TAKEN = "actionTaken";
	public static final String HIGHLIGHT_TABLE_IMPORTANT = "important";
	public static final String HIGHLIGHT_TABLE_X_POSTION = "xPosition";
	public static final String HIGHLIGHT_TABLE_Y_POSTION = "yPosition";
	public static final String HIGHLIGHT_TABLE_SHARED_DATA_SYNC_STATUS = "sharedDataSyncStatus";
	public static final String HIGHLIGHT_TABLE_HIGHLIGHT_COLOR = "color";

	/**
	 * onUpgrade adds this column to older Highlight tables. Its bool type gives it NUMERIC
	 * affinity.
	 */
	public static final String HIGHLIGHT_NOTE_SHARED = "isNoteShared";

	/**
	 * ******************* End Labeling Table **********************
	 */

	/**
	 * ******************* Start PenTool Table **********************
	 */

	public static final String PENTOOL_TABLE = "Pentool";
	/**
	 * Autoincrement key of Pentool. A row keeps the drawn path as text in pentoolPath, along with
	 * its page, book, folio and sync columns.
	 */
	public static final String PENTOOL_ID = "pentoolID";
	public static final String PENTOOL_PATH_ARRAY = "pentoolPath";
	public static final String PROTRACTOR_PATH_ARRAY = "protractorpath";
	public static final String PENTOOL_UGC_ID = "pentoolUgcID";
	public static final String ISSUBMITTED = "issubmitted";
	public static final String ISDONECLICKED = "doneClicked";
	/**
	 * onUpgrade adds this column to Pentool tables that lack it.
	 */
	public static final String IS_PENTOOL = "isPentool";
	/**
	 * ******************* End PenTool Table **********************
	 */

	/**
	 * ******************* Start Page Tracking Table **********************
	 */
	public static final String PAGE_TRACKING_TABLE = "PageTracking";
	/**
	 * Autoincrement key of PageTracking. Each row holds time spent on a page plus note and
	 * highlight counts. Its user column is userID rather than UserID, which SQLite treats as the
	 * same name.
	 */
	public static final String PAGE_TRACKING_ID = "pageTrackingID";
	public static final String PAGE_TRACKING_USERID = "userID";
	public static final String PAGE_TRACKING_RESOURCE = "resource";
	public static final String PAGE_TRACKING_TIME_SPENT = "timeSpent";
	public static final String PAGE_TRACKING_NOTE_CREATED_COUNT = "noteCreatedCount";
	public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_CREATED_COUNT = "impHighlightCreatedCount";
	public static final String PAGE_TRACKING_NORMAL_HIGHLIGHT_CREATED_COUNT = "normHighlightCreatedCount";
	public static final String PAGE_TRACKING_NOTE_SHARED_COUNT = "noteSharedCount";
	public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_SHARED_COUNT = "imphighlightSharedCount";
	public static final String PAGE_TRACKING_NOTE_RECEIVED_COUNT = "noteReceivedCount";
	public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_RECEIVED_COUNT = "imphighlightReceivedCount";
	public static final String PAGE_TRACKING_HIGHLIGHT_SHARED_COUNT = "highlightSharedCount";
	public static final String PAGE_TRACKING_HIGHLIGHT_RECEIVED_COUNT = "highlightReceivedCount";
	public static final String PAGE_TRACKING_CHAPTER_NAME = "ChapterName";
	public static final String PAGE_TRACKING_CHAPTER_ID = "ChapterID";
	public static final String PAGE_TRACKING_OPEN_TIMESTAMP = "OpenTimeStamp";
	/**
	 * onUpgrade adds this count, the next one, noteDeletedCount and the two important highlight
	 * shared and received counts to older PageTracking tables.
	 */
	public static final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_DELETED_COUNT = "impHighLightDeletedCount";
	public static final String PAGE_TRACKING_NORMAL_HIGHLIGHT_DELETED_COUNT = "normalHighLightDeleteCount";


	public static final String PAGE_TRACKING_NOTE_DELETED_COUNT = "noteDeletedCount";



	/**
	 * ******************* End Page Tracking Table **********************
	 */


	/**
	 * ******************* Start activityUserInputTable **********************
	 */
	public static final String ACTIVITY_USER_INPUT_TABLE = "ActivityUserInput";
	/**
	 * Autoincrement key of ActivityUserInput. That table stores a user's entered text for a link,
	 * keyed by linkID and placed by page, book and folio.
	 */
	public static final String FFT_ID = "fftID";
	public static final String LINK_ID = "linkID";
	public static final String USER_INPUT = "userinput";
	/**
	 * Same name as Highlight's ugcID once case is ignored. Only ActivityUserInput uses this
	 * constant.
	 */
	public static final String LINK_UGC_ID = "ugcid";


	/**
	 * ******************* End ActivityUserInput Table **********************
	 */


	/**
	 * ******************* Start Scorm Activity Table **********************
	 */
	public static final String SCORM_ACTIVITY_TABLE = "ActivityScorm";
	/**
	 * SCORM_ID holds the string scoid and is the autoincrement key of ActivityScorm, while SCO_ID
	 * holds scormId. Check the string, not the constant name, when writing a query.
	 */
	public static final String SCORM_ID = "scoid";
	public static final String SCO_ID = "scormId";
	public static final String DEVICE_TYPE = "deviceType";
	public static final String DEVICE_ID = "deviceID";
	public static final String CLASS_ID = "classID";
	public static final String CMI = "cmicore";
	public static final String SID = "sid";
	public static final String SSYNCED = "sid";
	/**
	 * ******************* End Scorm Activity Table **********************
	 */

	public static final String COURSE_ID = "CourseId";
	/**
	 * ISSYNCED and ISSYNC both hold isSynced. The CREATE statements use ISSYNC, declaring it
	 * integer in some tables and boolean in others.
	 */
	public static final String ISSYNCED = "isSynced";


	/**
	 * Page key in all five annotation and tracking tables. manipulateUGCData reads it from each
	 * row to look up that page's folio id.
	 */
	public static final String PAGEID = "pageID";
	public static final String ISSYNC = "isSynced";


	public static final String NOTE_UGC_ID = "noteUgcID";
	public static final String COMMA_SEPERATOR = ",";

	/**
	 * Text column in those same five tables. manipulateUGCData fills it, and its UPDATE spells the
	 * name folioID out literally.
	 */
	public static final String FOLIOID = "folioID";
	/**
	 * Integer column that onUpgrade adds to ActivityScorm, only after the same method has made
	 * sure the table exists.
	 */
	public static final String SCORM_INPUT = "scormInput";

	/**
	 * Users is keyed by UserID declared integer PRIMARY KEY, which makes that column the rowid, so
	 * an insert without an id gets the next free one. Without if not exists, this statement throws
	 * on a file that already has Users, which is why it runs only from onCreate.
	 */
	private static final String CREATE_USER_TABLE = "CREATE TABLE "
			+ USERS_TABLE
			+ " ("
			+ USER_ID
			+ " integer PRIMARY KEY NOT NULL,"
			+ USERS_FIRST_NAME
			+ " varchar(50),"
			+ USERS_LAST_NAME
			+ " varchar(50),"
			+ USERS_EMAIL
			+ " varchar(255),"
			+ USERS_NAME
			+ " varchar(255),"
			+ PASSWORD
			+ " varchar(50),"
			+ ROLE_NAME
			+ " varchar(50),"
			+ USERS_CLIENT_ID
			+ " varchar(20),"
			+ USERS_COLOR_CODE
			+ " varchar(20),"
			+ USERS_LOGO_URL
			+ " varchar(50),"
			+ USERS_PROFILE_PIC
			+ " varchar(50),"
			+ USERS_TOKEN
			+ " TEXT,"
			+ USERS_IS_LOGEDIN
			+ " bool," + USERS_SETTINGDATA + " TEXT,"
			+ USER_CLIENT_AUTH + " TEXT,"
			+ USERS_IS_BOOKSHELF_SEEN + " bool, "
			+ USERS_IS_BOOKPLAYER_SEEN + " bool, "
			+ USERS_IS_BOOKREADALOUD_SEEN + " bool );";

	/**
	 * Books is keyed on BookId, and the literal PreviewUrl matches BOOKPREVIEWURL. Both version
	 * columns default to '0.0' and BookType to 'default' when an insert leaves them out. Every
	 * column from BookFileSize onward is also in onUpgrade's list for files made before it
	 * existed.
	 */
	private static final String CREATE_BOOKS_TABLE = "CREATE TABLE "
			+ BOOKS_TABLE
			+ " ("
			+ BOOKID
			+ " integer PRIMARY KEY NOT NULL, "
			+ ISBN
			+ " varchar(50), "
			+ BOOK_TITLE
			+ " varchar(255), "
			+ DESCRIPTION
			+ " varchar(455), "
			+ AUTHOR_NAME
			+ " varchar(255),"
			+ " PreviewUrl varchar(255), "
			+ PREPACKEDBOOK
			+ " bool, "
			+ PREVIOUSBOOKVERSION
			+ " varchar(10) DEFAULT ('0.0'), "
			+ UPDATEDBOOKVERSION
			+ " varchar(10) DEFAULT ('0.0'), "
			+ BOOKTYPE
			+ " varchar(10) DEFAULT ('default'), "
			+ BOOK_DICT_ID
			+ " varchar(255), "
			+ BOOK_READ_ITEM_ID
			+ " varchar(255), "
			+ BOOK_FILE_SIZE
			+ " varchar(10), "
			+ BOOK_ASSET_TYPE
			+ " varchar(50), "
			+ BOOK_SOURCE
			+ " varchar(50), "
			+ MODE
			+ " varchar(50), "
			+ BOOK_FILE_PATH
			+ " varchar(255),"
			+ BOOK_TOTAL_PAGES
			+ " integer, "
			+ BOOK_COLLECTION_TYPE
			+ " varchar(100), "
			+ BOOK_COLLECTION_ID
			+ " integer, "
			+ BOOK_COLLECTION_TITLE
			+ " varchar(255), "
			+ BOOK_COLLECTION_THUMBNAIL
			+ " varchar(100), "
			+ BOOK_THUMBNAIL + " varchar(255) "
			+ "," + MAX_NUM_HIGHLIGHTS + " integer "+ "," + MAX_WORDS_IN_HIGHLIGHT +" integer "
			+ "," + IS_ENCRYPT +" bool"
			+ " );" ;

	/**
	 * AUTOINCREMENT, allowed only on an INTEGER PRIMARY KEY, records the highest id used in
	 * sqlite_sequence, so ids of deleted categories are not reused. Each category references a
	 * user through UserID.
	 */
	private static final String CREATE_CATAGOTY_TABLE = "CREATE TABLE "
			+ CATEGORIES_TABLE
			+ " ("
			+ CATEGORY_ID
			+ " integer PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ CATEGORY_NAME
			+ " varchar(50),"
			+ USER_ID
			+ " integer,"
			+ " FOREIGN KEY ("
			+ USER_ID
			+ ") REFERENCES "
			+ USERS_TABLE
			+ "("
			+ USER_ID + ") ON DELETE NO ACTION ON UPDATE NO ACTION " + ");";

	/**
	 * Links categories to books by id. Both foreign keys say NO ACTION, so the schema defines no
	 * cascade when a category or book row is deleted or its key changes.
	 */
	private static final String CREATE_CATEGORY_BOOK_MAPPING_TABLE = "CREATE TABLE "
			+ CATEGORIES_AND_BOOKS_MAPPING_TABLE
			+ " ("
			+ CBID
			+ " integer PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ CATEGORY_ID
			+ " integer," + BOOKID + " integer," + "FOREIGN KEY ("
			+ CATEGORY_ID + ")REFERENCES " + CATEGORIES_TABLE + "("
			+ CATEGORY_ID + ")" + " ON DELETE NO ACTION ON UPDATE NO ACTION,"

			+ "FOREIGN KEY (" + BOOKID + ")REFERENCES " + BOOKS_TABLE + "("
			+ BOOKID + ")ON DELETE NO ACTION ON UPDATE NO ACTION " + ");";

	/**
	 * One row per user and book, holding per-user reading state. issubmitted defaults to 0. The
	 * last visited page, class list, chapter access list and pen tool size are stored as text.
	 */
	private static final String CREATE_USER_BOOK_MAPPING_TABLE = "CREATE TABLE "
			+ USERS_AND_BOOKS_MAPPING_TABLE
			+ " ("
			+ UBID
			+ " integer PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ USER_ID
			+ " integer,"
			+ BOOKID
			+ " integer,"
			+ ISSUBMITTED
			+ " integer DEFAULT(0),"
			+ TIMESTAMP
			+ " varchar(20),"
			+ BOOK_VISIT_COUNT
			+ " integer,"
			+ BOOK_LAST_VISITED_PAGE
			+ " text,"
			+ BOOK_USER_CLASS_ASSOCIATION
			+ " bool,"
			+ BOOK_DOWNLOADED
			+ " bool,"
			+ BOOK_UGC_CHANGED_STATUS
			+ " bool,"
			+ BOOK_CLASS_LIST
			+ " text,"
			+ BOOK_CHAPTER_ACCESS_LIST
			+ " text,"
			+ BOOK_PEN_TOOL_SIZE
			+ " text,"
			+ "FOREIGN KEY ("
			+ BOOKID
			+ ")REFERENCES "
			+ BOOKS_TABLE
			+ "("
			+ BOOKID
			+ ") ON DELETE NO ACTION ON UPDATE NO ACTION,"

			+ "FOREIGN KEY ("
			+ USER_ID
			+ ")REFERENCES "
			+ USERS_TABLE
			+ "("
			+ USER_ID
			+ ") ON DELETE NO ACTION ON UPDATE NO ACTION);";

	/**
	 * ******************* Start UserSetting Table **********************
	 */
	private static final String CREATE_USER_SETTING_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ USERS_SETTING_TABLE
			+ " ("
			+ USER_ID
			+ " integer PRIMARY KEY NOT NULL, "
			+ THEAM_CLIENT_LOGO_URL
			+ " varchar(100), "
			+ THEAM_INSTITUTE_LOGO_URL
			+ " varchar(100), "
			+ THEAM_BOOKSHELF_HEADER
			+ " varchar(10), "
			+ THEAM_BOOKSHELF_DOWNLOADED_AREA
			+ " varchar(10), "
			+ THEAM_BOOKSHELF_BACK
			+ " varchar(10), "
			+ THEAM_BOOKSHELF_FOOTER
			+ " varchar(10), "
			+ THEAM_BOOKSHELF_FONT_COLOR
			+ " varchar(10), "
			+ THEAM_BOOKSHELF_ICONS_COLOR
			+ " varchar(10), "
			+ THEAM_BOOKSHELF_SUB_HEADER
			+ " varchar(10), "
			+ THEAM_BOOKSHELF_USER_TEXT
			+ " varchar(10), "
			+ THEAM_BOOKSHELF_POWEREDBYKITABOO
			+ " varchar(10), "
			+ THEAM_READER_MENU_NOTE
			+ " varchar(10), "
			+ THEAM_READER_PANEL_SELECTION
			+ " varchar(10), "
			+ THEAM_READER_MENU_SELECTION
			+ " varchar(10), "
			+ THEAM_READER_PANEL_HEADER
			+ " varchar(10), "
			+ THEAM_READER_MENU_ICON_COLOR
			+ " varchar(10), "
			+ THEAM_READER_TAB_SELECTION
			+ " varchar(10), "
			+ THEAM_READER_FONT
			+ " varchar(10), "
			+ THEAM_READER_FOOTER
			+ " varchar(10),"
			+ THEAM_READER_SECOND_COLOMN
			+ " varchar(10),"
			+ THEAM_READER_POWEREDBYKITABOO
			+ " varchar(10),"
			+ THEAM_READER_BOOKMARK
			+ " varchar(10),"
			+ THEAM_READER_MENU_ICON_SELECT
			+ " varchar(10),"
			+ THEAM_READER_SETTING_NOTE_ENALBLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_HIGHLIGHT_ENALBLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_SHARING_ENALBLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_PENTOOL_ENALBLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_SEARCH_ENALBLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_ANALYTICS_ENALBLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_TEACHER_REVIEW_ENALBLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_STUDENT_REVIEW_ENALBLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_AUTOLOGOFF_ENABLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_HIGHLIGHT_STUDENT_STUDENT_ENABLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_HIGHLIGHT_TEACHER_STUDENT_ENABLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_NOTE_STUDENT_STUDENT_ENABLE
			+ " integer(1),"
			+ THEAM_READER_SETTING_NOTE_TEACHER_STUDENT_ENABLE
			+ " integer(1),"
			+ NEW_BOOKSHELF_ENABLE + " integer(1)," + OLD_BOOKSHELF_ENABLE
			+ " integer(1)," + BOOKMARK_ENABLE + " integer(1),"
			+ THEAM_READER_SETTING_PENTOOL_COLORS + " varchar(50)" +");";
	/**
	 * ******************* End UserSetting Table **********************
	 */

	/**
	 * HIGHLIGHT ID WILL BE AUTOMATICALLY SET BY DATABASE
	 */
	private static final String CREATE_HIGHLIGHT_TABLE = "CREATE TABLE if not exists "
			+ HIGHTLIGHT_TABLE
			+ " ("
			+ HIGHLIGHT_TABLE_HIGHLIGHT_ID
			+ " integer PRIMARY KEY AUTOINCREMENT, "
			+ PAGEID
			+ " integer, "
			+ HIGHLIGHT_TABLE_STARTWORD_INDEX
			+ " integer, "
			+ HIGHLIGHT_TABLE_ENDWORD_INDEX
			+ " integer, "
			+ HIGHLIGHT_TABLE_DATA
			+ " text, "
			+ HIGHLIGHT_TABLE_CHAPTER_NAME
			+ " text, "
			+ DATE_TIME
			+ " text, "
			+ HIGHLIGHT_TABLE_UGC_ID
			+ " integer, "
			+ USER_ID
			+ " text, "
			+ HIGHLIGHT_TABLE_HIGHLIGHTED_TEXT
			+ " text, "
			+ ISSYNC
			+ " integer, "
			+ MODE
			+ " text, "
			+ HIGHLIGHT_TABLE_CREATED_BY
			+ " text, "
			+ LAST_SYNCED_ON
			+ " datetime, "
			+ HIGHLIGHT_TABLE_SHARED_WITH
			+ " text, "
			+ HIGHLIGHT_TABLE_COMMENTED_BY
			+ " text, "
			+ HIGHLIGHT_TABLE_ACTION_TAKEN
			+ " text, "
			+ HIGHLIGHT_TABLE_IMPORTANT
			+ " integer, "
			+ HIGHLIGHT_TABLE_X_POSTION
			+ " integer, "
			+ HIGHLIGHT_TABLE_Y_POSTION
			+ " integer, "
			+ HIGHLIGHT_TABLE_SHARED_DATA_SYNC_STATUS
			+ " integer, "
			+ HIGHLIGHT_TABLE_HIGHLIGHT_COLOR
			+ " text, "
			+ BOOKID
			+ " integer, "
			+ FOLIOID
			+ " text, "
			+ HIGHLIGHT_NOTE_SHARED
			+ " bool);";

	/**
	 * This Table is used for saving pentool
	 */
	private static final String CREATE_PENTOOL_TABLE = "create table if not exists "
			+ PENTOOL_TABLE
			+ " ("
			+ PENTOOL_ID
			+ " integer primary key autoincrement, "
			+ PAGEID
			+ " integer, "
			+ PENTOOL_PATH_ARRAY
			+ " text, "
			+ USER_ID
			+ " text, "
			+ DATE_TIME
			+ " text, "
			+ LAST_SYNCED_ON
			+ " datetime, "
			+ PENTOOL_UGC_ID
			+ " text, "
			+ ISSYNC
			+ " integer,"
			+ MODE
			+ " text,"
			+ CREATED_BY_ME
			+ " integer,"
			+ ISSUBMIT
			+ " boolean, "
			+ BOOKID
			+ " integer, "
			+ ISDONECLICKED
			+ " integer,"
			+ " protractorpathtext, "
			+ FOLIOID
			+ " text, "
			+ IS_PENTOOL+ " integer);";

	/**
	 * This Table is used for saving Bookmark
	 */
	protected static final String CREATE_BOOKMARK_TABLE = "create table if not exists "
			+ BOOKMARK_TABLE
			+ " ("
			+ BOOKMARK_ID
			+ " integer primary key autoincrement, "
			+ PAGEID
			+ " integer, "
			+ BOOKMARK_NAME
			+ " text, "
			+ BOOKMARK_DATE
			+ " text, "
			+ LAST_SYNCED_ON
			+ " datetime, "
			+ BOOKMARK_UGC_ID
			+ " text, "
			+ USER_ID
			+ " text ,"
			+ BOOKMARK_CHAPTER_ID
			+ " integer,"
			+ BOOKMARK_CHAPTER_NAME
			+ " text,"
			+ ISSYNC
			+ " integer,"
			+ MODE
			+ " text, "
			+ BOOKID
			+ " integer, "
			+ FOLIOID
			+ " text);";

	/**
	 * This table is used for saving PageTrackig
	 */
	private static final String CREATE_PAGE_TRACKING_TABLE = "create table if not exists "
			+ PAGE_TRACKING_TABLE
			+ " ("
			+ PAGE_TRACKING_ID
			+ " integer primary key autoincrement, "
			+ PAGE_TRACKING_USERID
			+ " integer, "
			+ PAGEID
			+ " integer, "
			+ FOLIOID
			+ " text, "
			+ LAST_SYNCED_ON
			+ " datetime, "
			+ PAGE_TRACKING_RESOURCE
			+ " text, "
			+ PAGE_TRACKING_TIME_SPENT
			+ " integer,"
			+ PAGE_TRACKING_NOTE_CREATED_COUNT
			+ " integer,"
			+ PAGE_TRACKING_IMPORTANT_HIGHLIGHT_CREATED_COUNT
			+ " integer,"
			+ PAGE_TRACKING_NORMAL_HIGHLIGHT_CREATED_COUNT
			+ " integer, "
			+ PAGE_TRACKING_NOTE_SHARED_COUNT
			+ " integer,"
			+ PAGE_TRACKING_NOTE_RECEIVED_COUNT
			+ " integer," + PAGE_TRACKING_NOTE_DELETED_COUNT + " integer,"
			+ PAGE_TRACKING_HIGHLIGHT_SHARED_COUNT + " integer, "
			+ PAGE_TRACKING_HIGHLIGHT_RECEIVED_COUNT + " integer, "
			+ PAGE_TRACKING_CHAPTER_NAME + " text, "
			+ PAGE_TRACKING_CHAPTER_ID + " integer, "
			+ PAGE_TRACKING_OPEN_TIMESTAMP + " text, "
			+ BOOKID + " integer, "
			+ PAGE_TRACKING_IMPORTANT_HIGHLIGHT_SHARED_COUNT + " integer, "
			+ PAGE_TRACKING_IMPORTANT_HIGHLIGHT_RECEIVED_COUNT + " integer, "
			+ PAGE_TRACKING_IMPORTANT_HIGHLIGHT_DELETED_COUNT + " integer, "
			+ PAGE_TRACKING_NORMAL_HIGHLIGHT_DELETED_COUNT + " integer);";



	/**
	 * This table is used for Activity User Input
	 */

	private static final String CREATE_ACTIVITY_INJECTION_USER_INPUT_TABLE = "create table if not exists "
			+ ACTIVITY_USER_INPUT_TABLE
			+ " ("
			+ FFT_ID
			+ " integer primary key autoincrement, "
			+ LINK_ID
			+ " integer, "
			+ USER_INPUT
			+ " text, "
			+ DATE_TIME
			+ " text, "
			+ MODE
			+ " text,"
			+ ISSYNC
			+ " boolean, "
			+ LAST_SYNCED_ON
			+ " datetime, "
			+ LINK_UGC_ID
			+ " integer, "
			+ USER_ID
			+ " integer, "
			+ ISSUBMIT
			+ " integer,"
			+ PAGEID
			+ " integer, "
			+ BOOKID
			+ " integer, "
			+ FOLIOID
			+ " text, "
			+ CREATED_BY_ME + " integer);";



	/**
	 * Created with if not exists because onUpgrade runs this same statement on every upgrade. On a
	 * file that already has the table, the second run leaves it and its rows untouched.
	 */
	private static final String CREATE_SCORM_ACTIVITY_TABLE = "CREATE TABLE if not exists "
			+ SCORM_ACTIVITY_TABLE
			+ " ("
			+ SCORM_ID
			+ " integer primary key autoincrement, "
			+ SCO_ID
			+ " String, "
			+ BOOK_ID
			+ " String, "
			+ DEVICE_TYPE
			+ " String, "
			+ DEVICE_ID
			+ " String, "
			+ CLASS_ID
			+ " String, "
			+ CMI
			+ " String, "
			+ ISSYNC
			+ " boolean );";

	/**
	 * A null CursorFactory selects the default cursors. The file is not opened here but on the
	 * first getWritableDatabase or getReadableDatabase call, which is also when onCreate or
	 * onUpgrade runs.
	 */
	public BookShelfDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Runs only for a file that has no stored version yet. SQLiteOpenHelper wraps it in a
	 * transaction and sets the version after it returns, so an exception from any statement leaves
	 * no partial schema and the next open tries again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Books and Users are created first, because the category and mapping tables that follow
		// declare foreign keys to them.
		db.execSQL(CREATE_BOOKS_TABLE);
		db.execSQL(CREATE_USER_TABLE);
		db.execSQL(CREATE_CATAGOTY_TABLE);
		db.execSQL(CREATE_CATEGORY_BOOK_MAPPING_TABLE);
		db.execSQL(CREATE_USER_BOOK_MAPPING_TABLE);
		db.execSQL(CREATE_USER_SETTING_TABLE);

		/**
		 * ############ Book Annotation ################
		 */
		db.execSQL(CREATE_BOOKMARK_TABLE);
		// Highlight, Pentool and Bookmark all use if not exists, so running one of these
		// statements again elsewhere would not fail.
		db.execSQL(CREATE_HIGHLIGHT_TABLE);
		db.execSQL(CREATE_PENTOOL_TABLE);
		/**
		 * ############ Book Analytics ################
		 */
		db.execSQL(CREATE_PAGE_TRACKING_TABLE);
		/**
		 * ############ Scorm Activity Player ################
		 */
		db.execSQL(CREATE_ACTIVITY_INJECTION_USER_INPUT_TABLE);
		// onUpgrade runs the same statement, and its if not exists keeps the two paths from
		// clashing on one file.
		db.execSQL(CREATE_SCORM_ACTIVITY_TABLE);
	}

	/**
	 * Called when the stored version is below DATABASE_VERSION. oldVersion and newVersion are not
	 * read, so every upgrade runs the whole list. Repeating it is harmless, because each column is
	 * added only when missing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each call probes one column with a SELECT and issues ALTER TABLE ADD COLUMN only if the
		// probe throws. Existing rows get NULL in the new column, because no type string here
		// carries a DEFAULT.
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, BOOK_FILE_SIZE, "varchar(10)");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, BOOK_ASSET_TYPE, "varchar(50)");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, BOOK_SOURCE, "varchar(50)");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, MODE, "varchar(50)");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, BOOK_FILE_PATH, "varchar(255)");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, BOOK_TOTAL_PAGES, "integer");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, BOOK_COLLECTION_TYPE, "varchar(100)");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, BOOK_COLLECTION_ID, "integer");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, BOOK_COLLECTION_TITLE, "varchar(255)");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, BOOK_COLLECTION_THUMBNAIL, "varchar(100)");
		// Tables other than Books follow the same pattern. If a probe targets a table absent from
		// the file, the ALTER fails too. That exception leaves onUpgrade and rolls back the whole
		// upgrade transaction, so the version stays old.
		insertColumnIfNotAvailableinTable(db, PAGE_TRACKING_TABLE, PAGE_TRACKING_NOTE_DELETED_COUNT, "integer");
		insertColumnIfNotAvailableinTable(db, ACTIVITY_USER_INPUT_TABLE, CREATED_BY_ME, "integer");
		insertColumnIfNotAvailableinTable(db, HIGHTLIGHT_TABLE, HIGHLIGHT_NOTE_SHARED, "bool");
		insertColumnIfNotAvailableinTable(db, USERS_AND_BOOKS_MAPPING_TABLE, BOOK_CHAPTER_ACCESS_LIST, "text");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, BOOK_THUMBNAIL, "varchar(255)");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, MAX_NUM_HIGHLIGHTS, "integer");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, MAX_WORDS_IN_HIGHLIGHT, "integer");
		insertColumnIfNotAvailableinTable(db, USERS_SETTING_TABLE, NEW_BOOKSHELF_ENABLE, "integer(1)");
		insertColumnIfNotAvailableinTable(db, USERS_SETTING_TABLE, OLD_BOOKSHELF_ENABLE, "integer(1)");
		insertColumnIfNotAvailableinTable(db, USERS_SETTING_TABLE, BOOKMARK_ENABLE, "integer(1)");
		insertColumnIfNotAvailableinTable(db, USERS_TABLE, USERS_IS_BOOKSHELF_SEEN, "bool");
		insertColumnIfNotAvailableinTable(db, USERS_TABLE, USERS_IS_BOOKPLAYER_SEEN, "bool");
		insertColumnIfNotAvailableinTable(db, USERS_TABLE, USERS_IS_BOOKREADALOUD_SEEN, "bool");
		insertColumnIfNotAvailableinTable(db, PAGE_TRACKING_TABLE, PAGE_TRACKING_IMPORTANT_HIGHLIGHT_SHARED_COUNT, "integer");
		insertColumnIfNotAvailableinTable(db, PAGE_TRACKING_TABLE, PAGE_TRACKING_IMPORTANT_HIGHLIGHT_RECEIVED_COUNT, "integer");
		insertColumnIfNotAvailableinTable(db, PAGE_TRACKING_TABLE, PAGE_TRACKING_IMPORTANT_HIGHLIGHT_DELETED_COUNT, "integer");
		insertColumnIfNotAvailableinTable(db, PAGE_TRACKING_TABLE, PAGE_TRACKING_NORMAL_HIGHLIGHT_DELETED_COUNT, "integer");
		insertColumnIfNotAvailableinTable(db, BOOKS_TABLE, IS_ENCRYPT, "bool");
		insertColumnIfNotAvailableinTable(db, PENTOOL_TABLE, ISDONECLICKED, "bool");
		insertColumnIfNotAvailableinTable(db, PENTOOL_TABLE, IS_PENTOOL, "integer");
		insertColumnIfNotAvailableinTable(db, USERS_SETTING_TABLE, THEAM_READER_SETTING_PENTOOL_COLORS, "varchar(50)");
		// The next line probes ActivityScorm, so the table must exist before it. On files that
		// already hold the table this statement does nothing.
		db.execSQL(CREATE_SCORM_ACTIVITY_TABLE);
		insertColumnIfNotAvailableinTable(db, SCORM_ACTIVITY_TABLE, SCORM_INPUT, "integer");
		// New columns go at the end of this list, and each one must also go into its CREATE string
		// so fresh and upgraded files match.
		insertColumnIfNotAvailableinTable(db, USERS_AND_BOOKS_MAPPING_TABLE, BOOK_PEN_TOOL_SIZE, "text");
	}

	/**
	 * Sets folioID of every row in the given table from the page to folio
	 * mapping of the book the row belongs to.
	 */
	private void manipulateUGCData(SQLiteDatabase db, String tableName) {
		// Book ids come from the rows of the same table, so only books that already have rows
		// there are visited. An empty table yields no work.
		ArrayList<Integer> downloadedBooksForPentool = getDownloadedBooks(db, tableName);
		for (Integer downloadedBook : downloadedBooksForPentool) {
			int bookID = downloadedBook;
			// Each book's page mapping lives in its own SQLite file under that book's folder. For
			// book 12 the path is ALLBOOKROOTPATH followed by 12/assets/xml-bin/xml.sqlite.
			String strSQLPath = Constants.ALLBOOKROOTPATH + bookID + File.separator + "assets/xml-bin/xml.sqlite";
			// The returned map is keyed by page id and gives a folio value. It is fetched once per
			// book and reused for every row of that book.
			HashMap<Integer, String> mappedData = DBController.getInstance(mContext).getManager()
					.getFolioAndPageIDMapping(mContext, strSQLPath);
			// A failing query, such as one on a table without BookId, is caught here. The loop
			// then continues with the next book.
			try {
				// bookID is an int, so splicing it into the WHERE clause yields a plain number.
				// The folio id, a string, is passed as a bound argument instead.
				Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE BookId = " + bookID, null);
				// On a fresh cursor, moveToNext moves to the first row. A false result means the
				// book has no rows, and the do-while is skipped.
				if (cursor.moveToNext()) {
					do {
						try {
							int pageID = cursor.getInt(cursor.getColumnIndex(PAGEID));
							// A page missing from the map makes get return null and toString
							// throw. The inner catch swallows that, so the row keeps its old
							// folioID and the loop goes on. Surrounding spaces are trimmed, so "
							// f7 " is stored as f7.
							String folioID = mappedData.get(pageID).toString().trim();
							// The UPDATE covers every row of this book with the same page. When
							// several rows share a page, the same value is written once per row
							// visited, and the repeats leave the result unchanged.
							String updatesql = "UPDATE " + tableName + " SET folioID = ? WHERE BookId = "
									+ bookID + " AND pageID = " + pageID + ";";
							db.execSQL(updatesql, new Object[]{folioID});
						} catch (Exception e) {
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the distinct BookId values found in the given table, in whatever order SQLite yields
	 * them. A failing query, for example on a missing table or one without BookId, returns an
	 * empty list instead of throwing.
	 */
	private ArrayList<Integer> getDownloadedBooks(SQLiteDatabase db,String strTableName) {
		ArrayList<Integer> downloadedBookID = new ArrayList<Integer>();
		Cursor cursor;

		// Only the query sits in this first try, so a failure returns the empty list before any
		// cursor is used.
		try {
			String sql = "Select distinct BookId from "
					+ strTableName;
			cursor = db
					.rawQuery(sql, null);

		} catch (Exception e) {
			return downloadedBookID;
		}
		try {
			if (cursor.moveToNext()) {
				do {
					try {
						// Column 0 is BookId, the only selected column. A row that fails to read
						// is skipped without stopping the loop.
						int bookID = cursor.getInt(0);
						downloadedBookID.add(bookID);

					} catch (Exception e) {

					}

				} while (cursor.moveToNext());

			}
		} catch (Exception e) {

		}
		return downloadedBookID;
	}

	/**
	 * Drops the table, losing all its rows, then runs the given create statement. If the drop or
	 * that create throws, the catch runs the create statement again. Any error from that second
	 * run is not caught and reaches the caller.
	 */
	private void recreateTable(SQLiteDatabase db, String tableName,
			String CreateTableQuery) {
		try {
			db.execSQL("DROP TABLE " + tableName);
			db.execSQL(CreateTableQuery);
		} catch (Exception e) {
			db.execSQL(CreateTableQuery);
		}
	}

	/**
	 * An SQLException raised by the statement is caught and its stack trace printed, so the caller
	 * carries on whatever happened to the table.
	 */
	void alterColumnType(SQLiteDatabase db, String tableName,
			String columnToInsert, String columnType) {
		try {
			db.execSQL("ALTER TABLE " + tableName + " MODIFY COLUMN "
					+ columnToInsert + " " + columnType + ";");

		} catch (SQLException exp) {
			exp.printStackTrace();
		}

	}

	// Adds the column when selecting it from the table fails
	void insertColumnIfNotAvailableinTable(SQLiteDatabase db,
			String tableName, String columnToInsert, String columnType) {
		// Probe and add for a single column. rawQuery compiles the SELECT immediately, and an
		// unknown column or table makes it throw, which moves control to the ALTER in the catch.
		String DATABASE_QUERY = "";
		try {
			DATABASE_QUERY = "SELECT " + columnToInsert + " FROM " + tableName
					+ ";";
			// The cursor is closed at once because only the compile step matters. No rows are
			// fetched, so the probe stays cheap even on a large table.
			db.rawQuery(DATABASE_QUERY, null).close();

		} catch (Exception e) {
			e.printStackTrace();
			DATABASE_QUERY = "ALTER TABLE " + tableName + " ADD COLUMN "
					+ columnToInsert + " " + columnType + ";";
			// The type string is appended as given, so it can carry any column constraint SQLite
			// accepts in ADD COLUMN. An exception here is not caught and propagates to onUpgrade.
			db.execSQL(DATABASE_QUERY);
		}

	}




}

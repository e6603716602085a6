/*
 * Wraps the reader's SQLite database in one process-wide instance. Book parsing stores a book row
 * first, then passes the returned row id to the spine, table of contents, overlay, resource,
 * glossary and search inserts. The reader writes highlights and bookmarks. The sync methods turn
 * rows whose sync flag is unset into JSON items for the server. The server's answers come back
 * through updateServerIDForUGCData, updateUGCDataFromServer and the collaboration methods, which
 * set the flag again. Page tracking rows add up time per chapter and open time until they are sent
 * and dropped. Errors inside the methods' try blocks are logged, not thrown, so callers see an
 * empty list, null, -1, false or no change.
 */
package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.datamodel.BookInfo;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.epubreader.datamodel.ChapterOverlay;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.epubreader.datamodel.GlossaryVO;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.PageTrackingVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.ResourceVO;
import com.rentalio.database.datamodel.SearchItemVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The epub reader's database (epubreader.db, tables made by DatabaseHelper from the *_TBL_*
 * string resources): the parsed book (BOOK, TOC, Spine, Overlay, Resources, Glossary, Search) and
 * the reader's own data (Highlight, Bookmark, PageTrackingTable) with its server sync state.
 * Highlight and bookmark rows carry mode N/M/D and isSynced until the server has taken them.
 */
public class DatabaseManager implements Constants {

	private static final String TAG = "DatabaseManager";

	private static final String USER_ID = "user_id";
	private static final String IS_SYNCED = ISSYNCED;
	private static final String MODE = HL_MODE;
	/**
	 * Appended to an existing WHERE clause, so it starts with AND. A NULL flag counts as unsynced
	 * as well as 0, so rows whose flag was never written are still picked up for sending.
	 */
	private static final String NOT_SYNCED = " AND (" + IS_SYNCED + " IS NULL OR " + IS_SYNCED + " = 0)";

	/**
	 * Several bookmark columns reuse the highlight table's column constants (local id, folio id,
	 * server id, created time), so the same column name appears in both tables.
	 */
	private static final String BM_ID = _ID;
	private static final String BM_TITLE = "bm_title";
	private static final String BM_CHAPTER_NAME = "bm_chapter_name";
	private static final String BM_FOLIO_ID = FOLIOID;
	private static final String BM_WORD_ID = "word_id";
	private static final String BM_UGC_ID = HL_UGC_ID;
	private static final String BM_DATE_TIME = HL_CREATED_DATE_TIME;

	private static final String SPINE_BOOK_ID = CL_TOC_BOOK_ID;
	private static final String PT_BOOK_ID = PAGE_TRACKING_BOOK_ID;
	private static final String PT_ACCESS_TIMESTAMP = "accessTimestamp";

	/**
	 * Built on the first getInstance call and kept for the life of the process; every public
	 * method reaches the database through it.
	 */
	private static DatabaseManager mInstance;
	private DatabaseHelper mHelper;

	private DatabaseManager(Context context) {
		// Only the application context is handed to the helper, so the static instance never keeps
		// a short-lived Activity alive.
		mHelper = new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * Synchronized so that two threads making the first call cannot build two helpers. Once the
	 * instance exists, the context passed by later callers is ignored.
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseManager(context);
		}
		return mInstance;
	}

	private SQLiteDatabase getDB() {
		return mHelper.getDBObject(1);
	}

	/**
	 * Logs only when IS_DEBUG_ENABLED is set; otherwise failures pass silently. Prefixing "" turns
	 * a null message into the text "null".
	 */
	private static void logException(Exception e) {
		if (IS_DEBUG_ENABLED) {
			Log.e(TAG, "" + e.getMessage(), e);
		}
	}

	/**
	 * Android binds selection arguments as strings, so each value is turned to text with
	 * String.valueOf: 42L becomes "42", true becomes "true", and a null becomes the four-letter
	 * text "null".
	 */
	private static String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}

	/**
	 * Trims, then parses. A null (its NullPointerException is caught), empty or non-numeric text
	 * gives 0; for example " 17 " gives 17 and "abc" gives 0. Callers treat 0 as "no server id"
	 * (saveServerItem skips ids of 0 or less).
	 */
	private static long parseLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Looks the column up by name. getColumnIndex returns -1 when the cursor lacks the column, and
	 * this helper and the int, long and float ones below then return null or 0 instead of
	 * throwing.
	 */
	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	private static int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getInt(index);
	}

	private static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getLong(index);
	}

	private static float getFloat(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getFloat(index);
	}

	/**
	 * Any non-zero integer reads as true. Booleans written through ContentValues are stored as 1
	 * or 0.
	 */
	private static boolean getBoolean(Cursor cursor, String column) {
		return getInt(cursor, column) != 0;
	}

	/**
	 * Reads the first column of the first row. The default comes back when there is no row or the
	 * query fails, so a failed COUNT(*) looks the same as a count of 0. COUNT(*) itself always
	 * yields one row.
	 */
	private long queryLong(String sql, String[] selectionArgs, long defaultValue) {
		Cursor cursor = null;
		try {
			cursor = getDB().rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return defaultValue;
	}

	// ******************************************************************************************
	// Book
	// ******************************************************************************************

	/**
	 * True when the book folder has been parsed into the database before.
	 */
	public boolean isBookInited(String bookPath) {
		// True for any number of book rows with this path, including duplicates left by parsing
		// the same folder twice.
		return queryLong("SELECT COUNT(*) FROM " + TB_BOOK + " WHERE " + CL_BOOK_PATH + " = ?", args(bookPath), 0) > 0;
	}

	/**
	 * The parsed book stored for the folder, or null.
	 */
	public BookInfo getBookInfo(String bookPath) {
		BookInfo book = null;
		Cursor cursor = null;
		try {
			// Newest row first, limited to one, so when the folder was inserted more than once the
			// latest parse is the one returned.
			cursor = getDB().query(TB_BOOK, null, CL_BOOK_PATH + " = ?", args(bookPath), null, null, _ID + " DESC", "1");
			if (cursor.moveToFirst()) {
				book = new BookInfo();
				book.setId(getLong(cursor, _ID));
				book.setPath(getString(cursor, CL_BOOK_PATH));
				book.setIsbn(getString(cursor, CL_BOOK_ISBN));
				book.setImage(getString(cursor, CL_BOOK_IMAGE));
				book.setTitle(getString(cursor, CL_BOOK_TITLE));
				book.setLanguage(getString(cursor, CL_BOOK_LANGUAGE));
				book.setAuthor(getString(cursor, CL_BOOK_AUTHOR));
				book.setPublisher(getString(cursor, CL_BOOK_PUBLISHER));
				book.setCurPage(getInt(cursor, CL_BOOK_CUR_PAGE));
				book.setCurChapter(getInt(cursor, CL_BOOK_CUR_CHAP));
				book.setCurPercentage(getFloat(cursor, CL_BOOK_CUR_PCNT));
				String type = getString(cursor, CL_BOOK_TYPE);
				// insertBookInfo stores the enum name; a NULL column reads as EPUB. An
				// unrecognised name makes valueOf throw inside the try, and the book is then
				// returned with the fields read so far but no type set.
				book.setBookType(type == null ? BookInfo.BOOK_TYPE.EPUB : BookInfo.BOOK_TYPE.valueOf(type));
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return book;
	}

	/**
	 * Stores the parsed book; returns its row id (the book's id in the other tables), -1 on failure.
	 */
	public long insertBookInfo(BookInfo book) {
		try {
			ContentValues values = new ContentValues();
			values.put(CL_BOOK_PATH, book.getPath());
			values.put(CL_BOOK_ISBN, book.getIsbn());
			values.put(CL_BOOK_IMAGE, book.getImage());
			values.put(CL_BOOK_TITLE, book.getTitle());
			values.put(CL_BOOK_LANGUAGE, book.getLanguage());
			values.put(CL_BOOK_AUTHOR, book.getAuthor());
			values.put(CL_BOOK_PUBLISHER, book.getPublisher());
			values.put(CL_BOOK_CUR_PAGE, book.getCurPage());
			values.put(CL_BOOK_CUR_CHAP, book.getCurChapter());
			values.put(CL_BOOK_CUR_PCNT, book.getCurPercentage());
			// A null book type throws here; the catch logs it and the method returns -1 without
			// touching the database.
			values.put(CL_BOOK_TYPE, book.getBookType().name());
			long id = getDB().insertOrThrow(TB_BOOK, null, values);
			book.setId(id);
			return id;
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	/**
	 * Stores the reading order (spine hrefs, relative to the OPF folder) of the book.
	 */
	public void insertSpine(BookInfo book, long bookId) {
		// All spine rows go in one transaction. If an insert throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back every row written so far. The overlay, resource,
		// glossary and table of contents inserts follow the same pattern.
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			for (String href : book.getSpineList()) {
				ContentValues values = new ContentValues();
				values.put(SPINE_BOOK_ID, bookId);
				values.put(CL_SPINE_ULR, href);
				db.insertOrThrow(TB_SPINE, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the media overlay pars of every chapter.
	 */
	public void insertChapterOverlay(TableOfContent toc, long bookId) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			// overlaySequence fixes the row order. overlayInfo is looked up by par id, and a par
			// id with no entry in the map is skipped rather than failing the chapter.
			for (TableOfContent.Chapter chapter : toc.getChapterList()) {
				for (String parId : chapter.overlaySequence) {
					ChapterOverlay overlay = chapter.overlayInfo.get(parId);
					if (overlay == null) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put(CL_OVERLAY_BOOK_ID, bookId);
					values.put(CL_OVERLAY_CHAPTERIDREF, chapter.getIdref());
					values.put(CL_OVERLAY_PARID, overlay.getParId());
					values.put(CL_OVERLAY_TEXT, overlay.getText());
					values.put(CL_OVERLAY_AUDIO, overlay.getAudio());
					values.put(CL_OVERLAY_CLIPSTART, overlay.getClipBegin());
					values.put(CL_OVERLAY_CLIPEND, overlay.getClipEnd());
					db.insertOrThrow(TB_CHAPTEROVERLAY, null, values);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logException(e);
		} finally {
			db.endTransaction();
		}
	}

	public void insertResources(ArrayList<ResourceVO> resources, long bookId) {
		if (resources == null) {
			return;
		}
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			// The book id is written under CL_BM_BOOK_ID, the same column constant the bookmark
			// queries use. A null list returns early without starting a transaction.
			for (ResourceVO resource : resources) {
				ContentValues values = new ContentValues();
				values.put(CL_BM_BOOK_ID, bookId);
				values.put(CL_BOOK_RESOURCES_TYPE, resource.getType());
				values.put(CL_BOOK_RESOURCES_CAPTION, resource.getCaption());
				values.put(CL_BOOK_RESOURCES_HREF, resource.getHref());
				db.insertOrThrow(TB_BOOK_RESOURCES, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logException(e);
		} finally {
			db.endTransaction();
		}
	}

	public void insertGLossary(ArrayList<GlossaryVO> glossary, long bookId) {
		if (glossary == null) {
			return;
		}
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			// Each glossary entry becomes one row keyed by the book id under CL_BM_BOOK_ID. A
			// failure on any entry rolls back the whole glossary.
			for (GlossaryVO item : glossary) {
				ContentValues values = new ContentValues();
				values.put(CL_BM_BOOK_ID, bookId);
				values.put(CL_BOOK_GLOSSATY_ID, item.getGlossary_id());
				values.put(CL_BOOK_GLOSSATY_TERM, item.getTerm());
				values.put(CL_BOOK_GLOSSATY_DEFINATION, item.getDefination());
				values.put(CL_BOOK_GLOSSATY_TRANSLATION, item.getTranslation());
				values.put(CL_BOOK_GLOSSATY_IMAGE, item.getImage());
				values.put(CL_BOOK_GLOSSATY_VIDEO, item.getVideo());
				values.put(CL_BOOK_GLOSSATY_AUDION, item.getAudio());
				values.put(CL_BOOK_GLOSSATY_PRONUNCIATION, item.getPronunciation());
				values.put(CL_BOOK_GLOSSATY_URL, item.getUrl());
				db.insertOrThrow(TB_BOOK_GLOSSARY, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the chapters in reading order; toc_seq is the chapter's position.
	 */
	public void insertTableOfContents(TableOfContent toc, long bookId) {
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			ArrayList<TableOfContent.Chapter> chapters = toc.getChapterList();
			for (int i = 0; i < chapters.size(); i++) {
				TableOfContent.Chapter chapter = chapters.get(i);
				ContentValues values = new ContentValues();
				values.put(CL_TOC_BOOK_ID, bookId);
				// A chapter without a sequence gets its list position; a numeric sequence is
				// parsed. For example, a null sequence at index 3 stores 3, "7" stores 7, and a
				// non-numeric "x" stores 0 through parseInt.
				values.put(CL_TOC_SEQ, chapter.getSeq() == null ? i : parseInt(chapter.getSeq()));
				values.put(CL_TOC_TITLE, chapter.getTitle());
				values.put(CL_TOC_URL, chapter.getUrl());
				values.put(CL_TOC_ANCHOR, chapter.getAnchor());
				values.put(CL_TOC_OVERLAYPATH, chapter.getOverlayPath());
				values.put(CL_TOC_IDREF, chapter.getIdref());
				values.put(CL_TOC_HEADER, chapter.header);
				db.insertOrThrow(TB_TOC, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logException(e);
		} finally {
			db.endTransaction();
		}
	}

	// ******************************************************************************************
	// Search
	// ******************************************************************************************

	/**
	 * Stores one entry of the book's search.json (TOC title, chapter file, chapter text).
	 */
	public void insertEncryptedSearch(long bookId, SearchItemVO item) {
		// A single insert outside any transaction, so each call commits on its own. A failure is
		// logged and that entry is simply missing from later searches.
		try {
			ContentValues values = new ContentValues();
			values.put(SEARCH_BOOKID, bookId);
			values.put(SEARCH_TOCNAME, item.getTocTitle());
			values.put(SEARCH_PAGENAME, item.get_chapterName());
			values.put(SEARCH_PAGETEXT, item.get_pageTextData());
			getDB().insertOrThrow(TB_SEARCH, null, values);
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The chapters whose text holds the query (case-insensitive), in the order they were stored.
	 */
	public ArrayList<SearchItemVO> getSearchList(String query, long bookId) {
		ArrayList<SearchItemVO> items = new ArrayList<SearchItemVO>();
		Cursor cursor = null;
		try {
			// Backslash is escaped first so the escapes added for % and _ are not doubled. For
			// example, "50%_off" becomes "%50\%\_off%", and ESCAPE '\' makes SQLite match those
			// characters literally. A null query throws here and the empty list is returned.
			String like = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			cursor = getDB().query(TB_SEARCH, null, SEARCH_BOOKID + " = ? AND " + SEARCH_PAGETEXT + " LIKE ? ESCAPE '\\'",
					args(bookId, like), null, null, _ID);
			while (cursor.moveToNext()) {
				SearchItemVO item = new SearchItemVO();
				item.setTocTitle(getString(cursor, SEARCH_TOCNAME));
				item.set_chapterName(getString(cursor, SEARCH_PAGENAME));
				item.set_pageTextData(getString(cursor, SEARCH_PAGETEXT));
				// nonNull gives an empty page number when the column is NULL;
				// insertEncryptedSearch itself writes no page number.
				item.set_pageNumber(nonNull(getString(cursor, SEARCH_PAGENUM)));
				items.add(item);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	// ******************************************************************************************
	// Highlights and notes
	// ******************************************************************************************

	private static String toShareText(HashSet<Integer> users) {
		// Joins the ids with commas and no spaces, in the set's iteration order; for example {5,
		// 12} can give "5,12". A null or empty set gives "". updateHighlight compares this text
		// with the stored one to detect a sharing change.
		StringBuilder text = new StringBuilder();
		if (users != null) {
			for (Integer user : users) {
				if (text.length() > 0) {
					text.append(",");
				}
				text.append(user);
			}
		}
		return text.toString();
	}

	private static HashSet<Integer> fromShareText(String text) {
		// Reverses toShareText. Blank pieces are skipped, so "5, ,12" gives {5, 12}. A non-numeric
		// piece becomes user 0 through parseInt, and duplicate ids collapse into one entry.
		HashSet<Integer> users = new HashSet<Integer>();
		if (text != null) {
			for (String user : text.split(",")) {
				if (!user.trim().isEmpty()) {
					users.add(parseInt(user));
				}
			}
		}
		return users;
	}

	private static JSONArray toCommentsJSON(ArrayList<CommentsVO> comments) throws JSONException {
		// Each comment becomes an object with four keys. A null list gives "[]", which is also
		// what saveServerItem stores when the server sends no comments.
		JSONArray array = new JSONArray();
		if (comments != null) {
			for (CommentsVO comment : comments) {
				JSONObject item = new JSONObject();
				item.put(UGC_COMMENT_DATA, comment.getCommentData());
				item.put(UGC_COMMENT_DATE, comment.getDateTime());
				item.put(UGC_COMMENT_DISPLAY_NAME, comment.getDisplayName());
				item.put(UGC_COMMENT_USER_ID, comment.getUserID());
				array.put(item);
			}
		}
		return array;
	}

	private static ArrayList<CommentsVO> fromCommentsJSON(String text) {
		// On invalid JSON the comments parsed before the failure are returned; if the text is not
		// an array at all, the list is empty. A missing user id reads as 0 through optLong.
		ArrayList<CommentsVO> comments = new ArrayList<CommentsVO>();
		if (text == null || text.isEmpty()) {
			return comments;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				CommentsVO comment = new CommentsVO();
				comment.setCommentData(item.optString(UGC_COMMENT_DATA));
				comment.setDateTime(item.optString(UGC_COMMENT_DATE));
				comment.setDisplayName(item.optString(UGC_COMMENT_DISPLAY_NAME));
				comment.setUserID(item.optLong(UGC_COMMENT_USER_ID));
				comments.add(comment);
			}
		} catch (JSONException e) {
			logException(e);
		}
		return comments;
	}

	/**
	 * The creator of a highlight as stored: {"id", "firstName", "lastName", "userName"}.
	 */
	private static String toCreatorJSON(UserVO user) {
		// nonNull keeps each name key in the JSON, because putting a null value into a JSONObject
		// removes the key instead of storing it.
		JSONObject creator = new JSONObject();
		try {
			creator.put(HIGHLIGHT_CREATEDBY_ID_TAG, user.getUserID());
			creator.put(HIGHLIGHT_CREATEDBY_FIRSTNAME_TAG, nonNull(user.getFirstName()));
			creator.put(HIGHLIGHT_CREATEDBY_LASTNAME_TAG, nonNull(user.getLastName()));
			creator.put(HIGHLIGHT_CREATEDBY_USERNAME_TAG, nonNull(user.getUserName()));
		} catch (JSONException e) {
			logException(e);
		}
		return creator.toString();
	}

	/**
	 * Reads both stored forms: the object written by toCreatorJSON, and a bare id written by
	 * insertHighlight. Parsing "42" as an object throws, and the catch below reads 42. Null or
	 * empty text, or an object with no id, falls back to defaultUserID. The display name joins
	 * first and last name with a space, so "Ann" with an empty last name gives "Ann ".
	 */
	private static UserVO fromCreatorJSON(String text, long defaultUserID) {
		UserVO user = new UserVO();
		user.setUserID(defaultUserID);
		if (text != null && !text.isEmpty()) {
			try {
				JSONObject creator = new JSONObject(text);
				user.setUserID(creator.optLong(HIGHLIGHT_CREATEDBY_ID_TAG, defaultUserID));
				user.setFirstName(creator.optString(HIGHLIGHT_CREATEDBY_FIRSTNAME_TAG));
				user.setLastName(creator.optString(HIGHLIGHT_CREATEDBY_LASTNAME_TAG));
				user.setUserName(creator.optString(HIGHLIGHT_CREATEDBY_USERNAME_TAG));
				user.setDisplayName(user.getFirstName() + " " + user.getLastName());
			} catch (JSONException e) {
				// A creator stored as a bare user id.
				user.setUserID(parseLong(text));
			}
		}
		return user;
	}

	private static ContentValues getHighlightValues(HighlightVO highlight) throws JSONException {
		// Shared by insert and update. It leaves out book, user, creator, shared-data status and
		// last-synced time, which insertHighlight adds or the update keeps. Mode and sync flag
		// come from the VO, so the caller must set them before storing.
		ContentValues values = new ContentValues();
		values.put(HL_START_WORD_ID, highlight.getStartWordId());
		values.put(HL_END_WORD_ID, highlight.getEndWordId());
		values.put(HL_HIGHLIGHT_TEXT, highlight.getHighlightedText());
		values.put(HL_CHAPTER_NAME, highlight.getChapterName());
		values.put(HL_CHAPTER_ID, highlight.getChapterId());
		values.put(HL_COLOR, highlight.getColor());
		values.put(HL_NOTE_DATA, highlight.getNoteData());
		values.put(HL_UGC_ID, highlight.getUGCID());
		values.put(HL_CREATED_DATE_TIME, highlight.getDateTime());
		values.put(HL_ACTION_TAKEN, highlight.getActionTakenStatus());
		values.put(HL_MODE, highlight.getMode());
		values.put(HL_COMMENTED_BY, toCommentsJSON(highlight.getCommentVos()).toString());
		values.put(HL_SHARED_WITH, toShareText(highlight.getUserShareColl()));
		values.put(HL_X_POSTION, highlight.getX());
		values.put(HL_Y_POSTION, highlight.getY());
		values.put(HL_NOTE_SHARED, highlight.isNoteShared());
		values.put(HL_IMPORTANT, highlight.getIsImportant());
		values.put(FOLIOID, highlight.getFolioID());
		values.put(IS_SYNCED, highlight.getSyncStatus());
		return values;
	}

	/**
	 * The inverse of getHighlightValues. userID is only the fallback creator when the stored
	 * creator text is missing or lacks an id.
	 */
	private static HighlightVO readHighlight(Cursor cursor, long userID) {
		HighlightVO highlight = new HighlightVO();
		highlight.setId(getInt(cursor, HL_ID));
		highlight.setStartWordId(getInt(cursor, HL_START_WORD_ID));
		highlight.setEndWordId(getInt(cursor, HL_END_WORD_ID));
		highlight.setHighlightedText(nonNull(getString(cursor, HL_HIGHLIGHT_TEXT)));
		highlight.setChapterName(nonNull(getString(cursor, HL_CHAPTER_NAME)));
		highlight.setChapterId(getInt(cursor, HL_CHAPTER_ID));
		highlight.setColor(nonNull(getString(cursor, HL_COLOR)));
		highlight.setNoteData(nonNull(getString(cursor, HL_NOTE_DATA)));
		highlight.setUGCID(getLong(cursor, HL_UGC_ID));
		highlight.setDateTime(nonNull(getString(cursor, HL_CREATED_DATE_TIME)));
		String actionTaken = getString(cursor, HL_ACTION_TAKEN);
		// A row with no action is treated as accepted ("Y"), so the user's own highlights pass the
		// chapter filter in getHighlightByChapter.
		highlight.setActionTakenStatus(actionTaken == null ? "Y" : actionTaken);
		highlight.setMode(getString(cursor, HL_MODE));
		highlight.setCommentVos(fromCommentsJSON(getString(cursor, HL_COMMENTED_BY)));
		highlight.setUserShareColl(fromShareText(getString(cursor, HL_SHARED_WITH)));
		highlight.setCreatedByUserVO(fromCreatorJSON(getString(cursor, HL_CREATED_BY), userID));
		highlight.setX(getFloat(cursor, HL_X_POSTION));
		highlight.setY(getFloat(cursor, HL_Y_POSTION));
		highlight.setNoteShared(getBoolean(cursor, HL_NOTE_SHARED));
		highlight.setImportant(getBoolean(cursor, HL_IMPORTANT));
		// Status 0 means the sharing has not reached the server yet. 1 means it has;
		// updateHighlightAfterCollabs and updateCollabMappingDataFromServer set 1.
		highlight.setSharedDataChanged(getInt(cursor, HL_SHARED_DATA_SYNC_STATUS) == 0);
		highlight.setFolioID(getString(cursor, FOLIOID));
		highlight.setSyncStatus(getBoolean(cursor, IS_SYNCED));
		return highlight;
	}

	private ArrayList<HighlightVO> getHighlights(long userID, String selection, String[] selectionArgs) {
		ArrayList<HighlightVO> highlights = new ArrayList<HighlightVO>();
		Cursor cursor = null;
		try {
			// Ordered by local id, so rows come back in the order they were inserted locally.
			cursor = getDB().query(HIGHTLIGHT_TABLE, null, selection, selectionArgs, null, null, HL_ID);
			while (cursor.moveToNext()) {
				highlights.add(readHighlight(cursor, userID));
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return highlights;
	}

	/**
	 * Stores a new highlight or note of the user; returns its local id (also set on the VO), -1
	 * on failure.
	 */
	public long insertHighlight(HighlightVO highlight, long bookId, long userId) {
		try {
			ContentValues values = getHighlightValues(highlight);
			values.put(HL_BOOK_ID, bookId);
			values.put(HL_USER_ID, userId);
			UserVO creator = highlight.getCreatedByUserVO();
			// With no creator on the VO, the bare user id is stored, which fromCreatorJSON reads
			// back through its catch branch.
			values.put(HL_CREATED_BY, creator == null ? String.valueOf(userId) : toCreatorJSON(creator));
			// An empty share set starts at 1 because there is nothing to send. Any receivers start
			// at 0, so getAllNoteDataForCollabService picks the note up once it has a server id. A
			// null share set throws here, and the method returns -1.
			values.put(HL_SHARED_DATA_SYNC_STATUS, highlight.getUserShareColl().isEmpty() ? 1 : 0);
			long id = getDB().insertOrThrow(HIGHTLIGHT_TABLE, null, values);
			highlight.setId((int) id);
			return id;
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	public void updateHighlight(HighlightVO highlight, long userId) {
		updateHighlight(highlight, userId, null);
	}

	/**
	 * Stores the changed highlight or note (matched by its local id). When the users it is shared
	 * with changed, the sharing is sent again at the next sync. The listener hears of a success.
	 */
	public void updateHighlight(HighlightVO highlight, long userId, IDBActionCompleteListener listener) {
		try {
			ContentValues values = getHighlightValues(highlight);
			// The stored share text is read first by local id alone. If no row matches it stays
			// null, and nonNull turns it into "" for the comparison.
			String storedShares = null;
			Cursor cursor = getDB().query(HIGHTLIGHT_TABLE, new String[]{HL_SHARED_WITH}, HL_ID + " = ?",
					args(highlight.getId()), null, null, null);
			if (cursor.moveToFirst()) {
				storedShares = cursor.getString(0);
			}
			cursor.close();
			// For example, stored "5" against the set {5, 12} ("5,12") differs, so the status
			// drops to 0. When neither test fires, the status column is left out of the values and
			// the stored status stays as it was.
			if (highlight.isSharedDataChanged() || !nonNull(storedShares).equals(toShareText(highlight.getUserShareColl()))) {
				values.put(HL_SHARED_DATA_SYNC_STATUS, 0);
			}
			// Matching on the user as well as the local id keeps another user's row with that id
			// unchanged; the listener runs only when a row was actually updated.
			int updated = getDB().update(HIGHTLIGHT_TABLE, values, HL_ID + " = ? AND " + HL_USER_ID + " = ?",
					args(highlight.getId(), userId));
			if (updated > 0 && listener != null) {
				listener.shouldRefreshPage();
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Removes a highlight or note the server does not have.
	 */
	public void deleteHighlight(HighlightVO highlight) {
		try {
			// Removes the row by local id alone. A row the server knows is sent as a delete only
			// while it stays stored with the deleted mode: getAllHighlightForUGC emits the delete,
			// and deleteMarkedUGCData drops the row once synced.
			getDB().delete(HIGHTLIGHT_TABLE, HL_ID + " = ?", args(highlight.getId()));
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The highlights of the chapter with exactly this word range (the ones the page was tapped on).
	 */
	public ArrayList<HighlightVO> getHighlightByID(int startWordId, int endWordId, long bookId, long userId, int chapterIndex) {
		// Both word ids must match exactly, so a highlight whose range only overlaps the tapped
		// range is not returned. Rows in the deleted mode are excluded.
		return getHighlights(userId, HL_BOOK_ID + " = ? AND " + HL_USER_ID + " = ? AND " + HL_CHAPTER_ID + " = ? AND "
				+ HL_START_WORD_ID + " = ? AND " + HL_END_WORD_ID + " = ? AND " + MODE + " != ?",
				args(bookId, userId, chapterIndex, startWordId, endWordId, UGC_ITEM_MODE_DELETED));
	}

	/**
	 * The highlights and notes drawn in the chapter: the user's own and the shared notes the user
	 * accepted.
	 */
	public ArrayList<HighlightVO> getHighlightByChapter(long bookId, long userId, int chapterIndex) {
		// NULL and "Y" pass; shared notes still waiting ("N") and rejected ones ("R") are not
		// drawn.
		return getHighlights(userId, HL_BOOK_ID + " = ? AND " + HL_USER_ID + " = ? AND " + HL_CHAPTER_ID + " = ? AND "
				+ MODE + " != ? AND (" + HL_ACTION_TAKEN + " IS NULL OR " + HL_ACTION_TAKEN + " = ?)",
				args(bookId, userId, chapterIndex, UGC_ITEM_MODE_DELETED, "Y"));
	}

	/**
	 * All the user's highlights and notes in the book with the shared notes still waiting for an
	 * answer ("N"); rejected ones ("R") are left out.
	 */
	public ArrayList<HighlightVO> getHighlight(long userId, long bookId) {
		// Only "R" is filtered, so "N" rows appear here while getHighlightByChapter keeps them off
		// the page.
		return getHighlights(userId, HL_USER_ID + " = ? AND " + HL_BOOK_ID + " = ? AND " + MODE + " != ? AND ("
				+ HL_ACTION_TAKEN + " IS NULL OR " + HL_ACTION_TAKEN + " != ?)",
				args(userId, bookId, UGC_ITEM_MODE_DELETED, "R"));
	}

	/**
	 * How many notes shared with the user in the book wait for an answer.
	 */
	public int getHighlightCount(long userId, long bookId) {
		// Counts the rows that getHighlight shows but getHighlightByChapter hides: action "N" and
		// not in the deleted mode.
		return (int) queryLong("SELECT COUNT(*) FROM " + HIGHTLIGHT_TABLE + " WHERE " + HL_USER_ID + " = ? AND " + HL_BOOK_ID
				+ " = ? AND " + HL_ACTION_TAKEN + " = ? AND " + MODE + " != ?", args(userId, bookId, "N", UGC_ITEM_MODE_DELETED), 0);
	}

	/**
	 * Records the user's answer to a shared note: "Y" accepted, "R" rejected.
	 */
	public void updateActionTakenForHighlights(long ugcId, String actionTaken, long userId, long bookId) {
		try {
			ContentValues values = new ContentValues();
			values.put(HL_ACTION_TAKEN, actionTaken);
			// Matched by server id, user and book, so every row of that user and book carrying
			// this server id gets the answer. Only the action column changes; the sync flag is
			// left as it is.
			getDB().update(HIGHTLIGHT_TABLE, values, HL_UGC_ID + " = ? AND " + HL_USER_ID + " = ? AND " + HL_BOOK_ID + " = ?",
					args(ugcId, userId, bookId));
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The server has the users these notes are shared with now.
	 */
	public void updateHighlightAfterCollabs(ArrayList<Long> ugcIds) {
		if (ugcIds == null) {
			return;
		}
		// Each server id is updated on its own, with no user or book filter and no transaction. An
		// error stops the loop and leaves the remaining ids at status 0.
		try {
			ContentValues values = new ContentValues();
			values.put(HL_SHARED_DATA_SYNC_STATUS, 1);
			for (Long ugcId : ugcIds) {
				getDB().update(HIGHTLIGHT_TABLE, values, HL_UGC_ID + " = ?", args(ugcId));
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	// ******************************************************************************************
	// Bookmarks
	// ******************************************************************************************

	private static BookMarkVO readBookMark(Cursor cursor) {
		BookMarkVO bookmark = new BookMarkVO();
		bookmark.setLocalID(getLong(cursor, BM_ID));
		bookmark.setBookmarkTitle(getString(cursor, BM_TITLE));
		bookmark.setBookmarkUserID(getString(cursor, USER_ID));
		bookmark.setChapterID(getInt(cursor, CL_BM_CHAPTER));
		// Page id and chapter id both come from the chapter column. The user id is read as text.
		bookmark.setBookmarkPageID(getInt(cursor, CL_BM_CHAPTER));
		bookmark.setChaptername(getString(cursor, BM_CHAPTER_NAME));
		bookmark.setFolioID(getString(cursor, BM_FOLIO_ID));
		bookmark.setWordID(getInt(cursor, BM_WORD_ID));
		bookmark.setUGCID(getLong(cursor, BM_UGC_ID));
		bookmark.setMode(getString(cursor, MODE));
		bookmark.setSyncStatus(getBoolean(cursor, IS_SYNCED));
		bookmark.setDateTime(getString(cursor, BM_DATE_TIME));
		return bookmark;
	}

	private ArrayList<BookMarkVO> getBookMarks(String selection, String[] selectionArgs) {
		ArrayList<BookMarkVO> bookmarks = new ArrayList<BookMarkVO>();
		Cursor cursor = null;
		try {
			// Ordered by local id, so bookmarks come back in the order they were inserted.
			cursor = getDB().query(TB_BOOKMARK, null, selection, selectionArgs, null, null, BM_ID);
			while (cursor.moveToNext()) {
				bookmarks.add(readBookMark(cursor));
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookmarks;
	}

	/**
	 * The user's bookmarks in the chapter (pageKey is the chapter index).
	 */
	public ArrayList<BookMarkVO> getBookMarkOnPage(long userId, String pageKey, long bookId) {
		// pageKey is bound as text and compared with the chapter column; deleted bookmarks are
		// excluded.
		return getBookMarks(USER_ID + " = ? AND " + CL_BM_CHAPTER + " = ? AND " + CL_BM_BOOK_ID + " = ? AND " + MODE + " != ?",
				args(userId, pageKey, bookId, UGC_ITEM_MODE_DELETED));
	}

	/**
	 * All the user's bookmarks in the book.
	 */
	public ArrayList<BookMarkVO> getAllbookmarks(long userId, long bookId) {
		return getBookMarks(USER_ID + " = ? AND " + CL_BM_BOOK_ID + " = ? AND " + MODE + " != ?",
				args(userId, bookId, UGC_ITEM_MODE_DELETED));
	}

	private static ContentValues getBookMarkValues(BookMarkVO bookmark) {
		// User and book are not part of these values, so updateBookMark cannot move a bookmark to
		// another user or book. Mode and sync flag come from the VO, as for highlights.
		ContentValues values = new ContentValues();
		values.put(BM_TITLE, bookmark.getBookmarkTitle());
		values.put(CL_BM_CHAPTER, bookmark.getChapterID());
		values.put(BM_CHAPTER_NAME, bookmark.getChaptername());
		values.put(BM_FOLIO_ID, bookmark.getFolioID());
		values.put(BM_WORD_ID, bookmark.getWordID());
		values.put(BM_UGC_ID, bookmark.getUGCID());
		values.put(MODE, bookmark.getMode());
		values.put(IS_SYNCED, bookmark.getSyncStatus());
		values.put(BM_DATE_TIME, bookmark.getDateTime());
		return values;
	}

	/**
	 * Stores a new bookmark of the user; returns its local id (also set on the VO), -1 on failure.
	 */
	public long insertBookMark(BookMarkVO bookmark, long userId, long bookId) {
		try {
			ContentValues values = getBookMarkValues(bookmark);
			values.put(USER_ID, userId);
			values.put(CL_BM_BOOK_ID, bookId);
			long id = getDB().insertOrThrow(TB_BOOKMARK, null, values);
			bookmark.setLocalID(id);
			return id;
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	public void updateBookMark(BookMarkVO bookmark, long userId, long bookId) {
		try {
			// Matched by local id, user and book; no row is added when nothing matches. A change
			// reaches the server only if the VO's sync status is false, because
			// getAllBookmarksForUGC selects unsynced rows.
			getDB().update(TB_BOOKMARK, getBookMarkValues(bookmark), BM_ID + " = ? AND " + USER_ID + " = ? AND " + CL_BM_BOOK_ID
					+ " = ?", args(bookmark.getLocalID(), userId, bookId));
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Removes a bookmark the server does not have.
	 */
	public void deleteBookMark(BookMarkVO bookmark, long userId, long bookId) {
		try {
			getDB().delete(TB_BOOKMARK, BM_ID + " = ? AND " + USER_ID + " = ? AND " + CL_BM_BOOK_ID + " = ?",
					args(bookmark.getLocalID(), userId, bookId));
		} catch (Exception e) {
			logException(e);
		}
	}

	// ******************************************************************************************
	// UGC sync
	// ******************************************************************************************

	/**
	 * The time of the user's last sync of the book ("" when never synced).
	 */
	public String getLastSyncedDateTime(long userId, long bookId) {
		String last = "";
		Cursor cursor = null;
		try {
			// Takes the greatest last-synced value across both tables with UNION ALL; for text
			// values, SQLite compares them as text. With no rows, MAX still returns one row
			// holding NULL, which nonNull turns into "".
			cursor = getDB().rawQuery("SELECT MAX(" + LAST_SYNCED_ON + ") FROM (SELECT " + LAST_SYNCED_ON + " FROM "
					+ HIGHTLIGHT_TABLE + " WHERE " + HL_USER_ID + " = ? AND " + HL_BOOK_ID + " = ? UNION ALL SELECT "
					+ LAST_SYNCED_ON + " FROM " + TB_BOOKMARK + " WHERE " + USER_ID + " = ? AND " + CL_BM_BOOK_ID + " = ?)",
					args(userId, bookId, userId, bookId));
			if (cursor.moveToFirst()) {
				last = nonNull(cursor.getString(0));
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return last;
	}

	private static JSONObject newUGCItem(String type, long ugcId, long localId, String pageId, String folioId, String ugcData,
			JSONObject metadata, String mode, boolean important, String createdOn) throws JSONException {
		JSONObject item = new JSONObject();
		item.put(UGC_PARAM_ID, String.valueOf(ugcId));
		item.put(UGC_PARAM_LOCAL_ID, String.valueOf(localId));
		item.put(UGC_PARAM_TYPE, type);
		item.put(UGC_PARAM_PAGE_ID, nonNull(pageId));
		item.put(UGC_PARAM_FOLIO_ID, nonNull(folioId));
		item.put(UGC_PARAM_UGC_DATA, nonNull(ugcData));
		item.put(UGC_PARAM_META_DATA, metadata);
		// The status is chosen in order. Deleted mode gives a delete whatever the server id.
		// Otherwise a positive server id gives an update and 0 gives a new item. For example, a
		// bookmark with server id 0 is new, and with 314 it is an update.
		item.put(UGC_PARAM_STATUS, UGC_ITEM_MODE_DELETED.equalsIgnoreCase(mode) ? UGC_ITEM_DELETE
				: (ugcId > 0 ? UGC_ITEM_UPDATE : UGC_ITEM_NEW));
		item.put(UGC_PARAM_IMPORTANT, String.valueOf(important));
		item.put(UGC_PARAM_CREATED_ON, nonNull(createdOn));
		return item;
	}

	/**
	 * The user's bookmarks in the book that the server does not have as they are.
	 */
	public JSONArray getAllBookmarksForUGC(long userId, long bookId) {
		JSONArray items = new JSONArray();
		// There is no mode filter, so rows in the deleted mode are included and go out as deletes.
		// Bookmarks are never sent as important, and the page id is the chapter index as text.
		for (BookMarkVO bookmark : getBookMarks(USER_ID + " = ? AND " + CL_BM_BOOK_ID + " = ?" + NOT_SYNCED, args(userId, bookId))) {
			try {
				JSONObject metadata = new JSONObject();
				metadata.put(UGC_METADATA_PARAM_CHAPTER_NAME, nonNull(bookmark.getChaptername()));
				metadata.put(UGC_METADATA_PARAM_CHAPTER_ID, bookmark.getChapterID());
				items.put(newUGCItem(UGC_TYPE_BOOKMARK, bookmark.getUGCID(), bookmark.getLocalID(), "" + bookmark.getChapterID(),
						bookmark.getFolioID(), bookmark.getBookmarkTitle(), metadata, bookmark.getMode(), false,
						bookmark.getDateTime()));
			} catch (JSONException e) {
				logException(e);
			}
		}
		return items;
	}

	/**
	 * The highlights and notes the user made in the book, and the notes shared with the user that the user
	 * changed (the server takes their comments), that the server does not have as they are.
	 */
	public JSONArray getAllHighlightForUGC(long userId, long bookId) {
		JSONArray items = new JSONArray();
		// The note text travels both as the item's data and inside the metadata, and the important
		// flag both at the top level and in the metadata.
		for (HighlightVO highlight : getHighlights(userId, HL_USER_ID + " = ? AND " + HL_BOOK_ID + " = ?" + NOT_SYNCED,
				args(userId, bookId))) {
			try {
				JSONObject metadata = new JSONObject();
				metadata.put(UGC_METADATA_PARAM_X_POS, highlight.getX());
				metadata.put(UGC_METADATA_PARAM_Y_POS, highlight.getY());
				metadata.put(UGC_METADATA_PARAM_CHAPTER_NAME, nonNull(highlight.getChapterName()));
				metadata.put(UGC_METADATA_PARAM_CHAPTER_ID, highlight.getChapterId());
				metadata.put(UGC_METADATA_PARAM_NOTE_TEXT, nonNull(highlight.getNoteData()));
				metadata.put(UGC_METADATA_PARAM_IMPORTANT, highlight.getIsImportant());
				metadata.put(UGC_METADATA_PARAM_COMMENTED_BY, toCommentsJSON(highlight.getCommentVos()));
				metadata.put(UGC_METADATA_PARAM_START_WORD_INDEX, highlight.getStartWordId());
				metadata.put(UGC_METADATA_PARAM_END_WORD_INDEX, highlight.getEndWordId());
				metadata.put(UGC_METADATA_PARAM_COLOR, nonNull(highlight.getColor()));
				metadata.put(UGC_METADATA_PARAM_HIGHLIGHTED_TEXT, nonNull(highlight.getHighlightedText()));
				items.put(newUGCItem(UGC_TYPE_HIGHLIGHT, highlight.getUGCID(), highlight.getId(), "" + highlight.getChapterId(),
						highlight.getFolioID(), highlight.getNoteData(), metadata, highlight.getMode(), highlight.getIsImportant(),
						highlight.getDateTime()));
			} catch (JSONException e) {
				logException(e);
			}
		}
		return items;
	}

	/**
	 * The user's notes in the book whose sharing the server does not have yet, each as
	 * {"ugcID": "server id", "receivers": [{"id": userID}, ...]}. Only notes the server has.
	 */
	public JSONArray getAllNoteDataForCollabService(long userId, long bookId) {
		JSONArray items = new JSONArray();
		for (HighlightVO highlight : getHighlights(userId, HL_USER_ID + " = ? AND " + HL_BOOK_ID + " = ? AND "
				+ HL_SHARED_DATA_SYNC_STATUS + " = 0 AND " + HL_UGC_ID + " > 0 AND " + MODE + " != ?",
				args(userId, bookId, UGC_ITEM_MODE_DELETED))) {
			// Notes shared by other users are stored under this user too. Only notes whose creator
			// is this user are sent, and an empty share set yields an empty receivers array.
			if (highlight.getCreatedByUserVO().getUserID() != userId) {
				continue;
			}
			try {
				JSONArray receivers = new JSONArray();
				for (Integer receiver : highlight.getUserShareColl()) {
					JSONObject item = new JSONObject();
					item.put(HIGHLIGHT_SHARED_BY_DATA_USER_ID_TAG, receiver);
					receivers.put(item);
				}
				JSONObject item = new JSONObject();
				item.put(HIGHLIGHT_SHARED_BY_DATA_UGCID_TAG, String.valueOf(highlight.getUGCID()));
				item.put(HIGHLIGHT_SHARED_BY_DATA_RECEIVERS_TAG, receivers);
				items.put(item);
			} catch (JSONException e) {
				logException(e);
			}
		}
		return items;
	}

	/**
	 * The table, local id column and server id column of a UGC type; null for another type.
	 */
	private static String[] getUGCTable(String type) {
		// Callers index the returned array by position: 0 table, 1 local id column, 2 server id
		// column, 3 book id column, 4 user id column.
		if (UGC_TYPE_HIGHLIGHT.equals(type)) {
			return new String[]{HIGHTLIGHT_TABLE, HL_ID, HL_UGC_ID, HL_BOOK_ID, HL_USER_ID};
		} else if (UGC_TYPE_BOOKMARK.equals(type)) {
			return new String[]{TB_BOOKMARK, BM_ID, BM_UGC_ID, CL_BM_BOOK_ID, USER_ID};
		}
		return null;
	}

	/**
	 * The server took the item: it keeps the server's id and counts as synced. Returns the number
	 * of rows updated, -1 on failure.
	 */
	public long updateServerIDForUGCData(String type, String localId, String ugcId, String lastSyncedOn, long bookId) {
		String[] table = getUGCTable(type);
		if (table == null) {
			return 0;
		}
		try {
			ContentValues values = new ContentValues();
			// A missing or non-numeric server id is stored as 0, which newUGCItem later treats as
			// a new item again.
			values.put(table[2], parseLong(nonNull(ugcId)));
			values.put(IS_SYNCED, true);
			values.put(LAST_SYNCED_ON, lastSyncedOn);
			// The row is matched by local id and book, not by user. Setting the sync flag and the
			// last-synced time is what lets getLastSyncedDateTime advance and removes the row from
			// the next send.
			return getDB().update(table[0], values, table[1] + " = ? AND " + table[3] + " = ?", args(localId, bookId));
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	/**
	 * Drops the user's deletions in the book that the server has taken.
	 */
	public void deleteMarkedUGCData(long userId, long bookId) {
		try {
			for (String type : new String[]{UGC_TYPE_HIGHLIGHT, UGC_TYPE_BOOKMARK}) {
				String[] table = getUGCTable(type);
				// Only rows in the deleted mode whose flag is 1 go, that is, deletions the server
				// acknowledged through updateServerIDForUGCData. There is no transaction: a
				// failure on highlights skips the bookmark delete.
				getDB().delete(table[0], table[4] + " = ? AND " + table[3] + " = ? AND " + MODE + " = ? AND " + IS_SYNCED + " = 1",
						args(userId, bookId, UGC_ITEM_MODE_DELETED));
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Null, empty or invalid text gives an empty object, so every opt lookup below falls back to
	 * its default.
	 */
	private static JSONObject parseMetadata(String metadata) {
		try {
			return new JSONObject(nonNull(metadata));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * Stores an item from the server for the user: adds it, or updates the row with the same
	 * server id unless that row has changes of its own to send; "DELETE" removes it.
	 */
	private void saveServerItem(SQLiteDatabase db, String type, String ugcIdText, String ugcData, String metadataText,
			String pageId, String folioId, String status, String important, String createdOn, String creatorJSON,
			String actionTaken, String timestamp, long userId, long bookId) {
		String[] table = getUGCTable(type);
		long ugcId = parseLong(nonNull(ugcIdText));
		// Items of an unknown type, or without a positive server id, are ignored.
		if (table == null || ugcId <= 0) {
			return;
		}
		String selection = table[2] + " = ? AND " + table[4] + " = ? AND " + table[3] + " = ?";
		String[] selectionArgs = args(ugcId, userId, bookId);
		// The delete runs before the pending-change check, so a server delete removes the row even
		// when the local copy has unsent edits.
		if (UGC_ITEM_DELETE.equalsIgnoreCase(status)) {
			db.delete(table[0], selection, selectionArgs);
			return;
		}
		// A matching row that is still unsynced holds local edits; it is left alone so those edits
		// are sent on the next sync instead of being overwritten.
		if (queryLong("SELECT COUNT(*) FROM " + table[0] + " WHERE " + selection + NOT_SYNCED, selectionArgs, 0) > 0) {
			return;
		}
		JSONObject metadata = parseMetadata(metadataText);
		// The metadata's chapter id wins over the page id. For example, metadata without a chapter
		// id and page id "4" gives chapter 4, and a non-numeric page id gives 0.
		int chapterId = metadata.has(UGC_METADATA_PARAM_CHAPTER_ID) ? metadata.optInt(UGC_METADATA_PARAM_CHAPTER_ID)
				: parseInt(nonNull(pageId));
		ContentValues values = new ContentValues();
		// A stored server item is reset to the new mode and marked synced with the server's
		// timestamp, so it is not sent back.
		values.put(MODE, UGC_ITEM_MODE_NEW);
		values.put(IS_SYNCED, true);
		values.put(LAST_SYNCED_ON, timestamp);
		if (UGC_TYPE_HIGHLIGHT.equals(type)) {
			values.put(FOLIOID, folioId);
			values.put(HL_NOTE_DATA, ugcData);
			// Word indexes missing from the metadata are stored as -1.
			values.put(HL_START_WORD_ID, metadata.optInt(UGC_METADATA_PARAM_START_WORD_INDEX, -1));
			values.put(HL_END_WORD_ID, metadata.optInt(UGC_METADATA_PARAM_END_WORD_INDEX, -1));
			values.put(HL_CHAPTER_NAME, metadata.optString(UGC_METADATA_PARAM_CHAPTER_NAME));
			values.put(HL_CHAPTER_ID, chapterId);
			values.put(HL_CREATED_DATE_TIME, createdOn);
			values.put(HL_HIGHLIGHT_TEXT, metadata.optString(UGC_METADATA_PARAM_HIGHLIGHTED_TEXT));
			JSONArray comments = metadata.optJSONArray(UGC_METADATA_PARAM_COMMENTED_BY);
			values.put(HL_COMMENTED_BY, comments == null ? "[]" : comments.toString());
			// Important when either the top-level text parses as true (case-insensitive) or the
			// metadata flag is set.
			values.put(HL_IMPORTANT, Boolean.parseBoolean(important) || metadata.optBoolean(UGC_METADATA_PARAM_IMPORTANT));
			values.put(HL_X_POSTION, metadata.optDouble(UGC_METADATA_PARAM_X_POS, 0));
			values.put(HL_Y_POSTION, metadata.optDouble(UGC_METADATA_PARAM_Y_POS, 0));
			values.put(HL_COLOR, metadata.optString(UGC_METADATA_PARAM_COLOR));
			values.put(HL_CREATED_BY, creatorJSON);
			if (actionTaken != null && !actionTaken.isEmpty()) {
				values.put(HL_ACTION_TAKEN, actionTaken);
			}
		} else {
			values.put(BM_FOLIO_ID, folioId);
			values.put(BM_TITLE, ugcData);
			values.put(BM_DATE_TIME, createdOn);
			values.put(CL_BM_CHAPTER, chapterId);
			values.put(BM_CHAPTER_NAME, metadata.optString(UGC_METADATA_PARAM_CHAPTER_NAME));
		}
		// Updates first and inserts only when no row matched. The ids and defaults are added only
		// for the insert, so an existing row keeps its own status and action unless an action was
		// given.
		if (db.update(table[0], values, selection, selectionArgs) == 0) {
			values.put(table[2], ugcId);
			values.put(table[4], userId);
			values.put(table[3], bookId);
			if (UGC_TYPE_HIGHLIGHT.equals(type)) {
				// A new server row needs no sharing to be sent (status 1) and is drawn by default
				// (action "Y") unless the caller passed an action.
				values.put(HL_SHARED_DATA_SYNC_STATUS, 1);
				if (!values.containsKey(HL_ACTION_TAKEN)) {
					values.put(HL_ACTION_TAKEN, "Y");
				}
			}
			// insertOrThrow lets a failure escape to the caller's catch, so one bad item rolls
			// back the whole batch.
			db.insertOrThrow(table[0], null, values);
		}
	}

	/**
	 * Stores the user's items of the book that the server sent (made on other devices, or changed
	 * there). False when an item could not be stored.
	 */
	public boolean updateUGCDataFromServer(UserVO user, ArrayList<UGCFetchResponseObject> items, long bookId) {
		if (items == null) {
			return true;
		}
		// One creator text, built from the syncing user, is stored on every highlight in the
		// batch. The action is passed as null, so existing rows keep their answer and new rows get
		// "Y".
		String creator = toCreatorJSON(user);
		SQLiteDatabase db = getDB();
		// All items share one transaction: either the whole reply is stored, or nothing is and the
		// method returns false.
		db.beginTransaction();
		try {
			for (UGCFetchResponseObject item : items) {
				saveServerItem(db, item.getType(), item.getUGCID(), item.getUGCData(), item.getMetaData(), item.getPageID(),
						item.getFolioID(), item.getStatus(), item.getImportant(), item.getCreatedOn(), creator, null,
						item.getTimestamp(), user.getUserID(), bookId);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			logException(e);
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the notes other users shared with the user in the book. A note the user has not
	 * answered yet waits with action "N".
	 */
	public boolean updateCollabDataFromServer(long userId, ArrayList<FecthCollaborationDataVO> items, long bookId) {
		if (items == null) {
			return true;
		}
		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			for (FecthCollaborationDataVO item : items) {
				String actionTaken = item.getActionTaken();
				// "N" is chosen only when the server gives no action and no row with this server
				// id exists for the user. For example, a newly received note waits as "N" and is
				// counted by getHighlightCount. After updateActionTakenForHighlights sets "Y", a
				// later fetch without an action keeps "Y", because the row exists and no action is
				// written.
				if ((actionTaken == null || actionTaken.isEmpty())
						&& queryLong("SELECT COUNT(*) FROM " + HIGHTLIGHT_TABLE + " WHERE " + HL_UGC_ID + " = ? AND " + HL_USER_ID
						+ " = ?", args(parseLong(nonNull(item.getUGCID())), userId), 0) == 0) {
					actionTaken = "N";
				}
				saveServerItem(db, UGC_TYPE_HIGHLIGHT, item.getUGCID(), item.getUGCData(), item.getMetaData(), item.getPageID(),
						item.getFolioID(), item.getStatus(), item.getImportant(), item.getCreatedOn(), item.getCreatedBy(),
						actionTaken, item.getTimestamp(), userId, bookId);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			logException(e);
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The users the server has the user's note (ugcID) shared with. Returns the number of notes
	 * updated, -1 on failure.
	 */
	public long updateCollabMappingDataFromServer(long userId, String ugcId, ArrayList<Integer> users) {
		try {
			ContentValues values = new ContentValues();
			// Duplicate ids collapse in the set. A null list throws here and -1 is returned. The
			// note counts as shared whenever at least one user remains, and status 1 marks the
			// sharing as matching the server.
			values.put(HL_SHARED_WITH, toShareText(new HashSet<Integer>(users)));
			values.put(HL_NOTE_SHARED, !users.isEmpty());
			values.put(HL_SHARED_DATA_SYNC_STATUS, 1);
			return getDB().update(HIGHTLIGHT_TABLE, values, HL_UGC_ID + " = ? AND " + HL_USER_ID + " = ?",
					args(parseLong(nonNull(ugcId)), userId));
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	// ******************************************************************************************
	// Page tracking
	// ******************************************************************************************

	/**
	 * Adds the time spent on the chapter and its highlight/note counters to the user's tracking
	 * row for that chapter and open time, making the row when there is none.
	 */
	public void addUpdatePageTrackingData(long userId, long timeSpent, PageVO page, long bookId, String openTimeStamp) {
		Cursor cursor = null;
		try {
			String selection = PAGE_TRACKING_USERID + " = ? AND " + PT_BOOK_ID + " = ? AND " + PAGE_TRACKING_CHAPTER_ID
					+ " = ? AND " + PAGE_TRACKING_OPEN_TIMESTAMP + " = ?";
			// One row per user, book, chapter index and open time. A null open time is stored and
			// matched as "".
			String[] selectionArgs = args(userId, bookId, page.getChapterindex(), nonNull(openTimeStamp));
			cursor = getDB().query(PAGE_TRACKING_TABLE, null, selection, selectionArgs, null, null, null);
			long spent = timeSpent;
			if (cursor.moveToFirst()) {
				// Time spent is kept as text and added to. For example, stored "30" plus 12
				// becomes "42"; unparseable stored text counts as 0.
				spent += parseLong(nonNull(getString(cursor, PAGE_TRACKING_TIME_SPENT)));
			}
			boolean exists = cursor.getCount() > 0;
			cursor.close();
			cursor = null;

			ContentValues values = new ContentValues();
			values.put(PAGE_TRACKING_CHAPTER_NAME, page.getChaptername());
			// The counters overwrite the stored ones rather than adding to them; only the time
			// spent accumulates, and the access time is refreshed on every call.
			values.put(PAGE_TRACKING_TIME_SPENT, String.valueOf(spent));
			values.put(PT_ACCESS_TIMESTAMP, com.rentalio.epubreader.Utility.Util.getDateTime());
			values.put(PAGE_TRACKING_NOTE_CREATED_COUNT, page.getTotalNotesCreated());
			values.put(PAGE_TRACKING_NOTE_SHARED_COUNT, page.getTotalNotesShared());
			values.put(PAGE_TRACKING_NOTE_RECEIVED_COUNT, page.getTotalNotesReceived());
			values.put(PAGE_TRACKING_NOTE_DELETED_COUNT, page.getTotalNotesDeleted());
			values.put(PAGE_TRACKING_HIGHLIGHT_SHARED_COUNT, page.getTotalHighlightsShared());
			values.put(PAGE_TRACKING_HIGHLIGHT_RECEIVED_COUNT, page.getTotalHighlightsReceived());
			values.put(PAGE_TRACKING_IMPORTANT_HIGHLIGHT_SHARED_COUNT, page.getTotalImpHighlightsShared());
			values.put(PAGE_TRACKING_IMPORTANT_HIGHLIGHT_RECEIVED_COUNT, page.getTotalImpHighlightsReceived());
			values.put(PAGE_TRACKING_NORMAL_HIGHLIGHT_CREATED_COUNT, page.getTotalNormalHightlightCreated());
			values.put(PAGE_TRACKING_IMPORTANT_HIGHLIGHT_CREATED_COUNT, page.getTotalImpHightlightCreated());
			values.put(PAGE_TRACKING_NORMAL_HIGHLIGHT_DELETED_COUNT, page.getTotalNormalHightlightDeleted());
			values.put(PAGE_TRACKING_IMPORTANT_HIGHLIGHT_DELETED_COUNT, page.getTotalImpHightlightDeleted());
			if (exists) {
				getDB().update(PAGE_TRACKING_TABLE, values, selection, selectionArgs);
			} else {
				values.put(PAGE_TRACKING_USERID, userId);
				values.put(PT_BOOK_ID, bookId);
				values.put(PAGE_TRACKING_CHAPTER_ID, page.getChapterindex());
				values.put(PAGE_TRACKING_OPEN_TIMESTAMP, nonNull(openTimeStamp));
				getDB().insertOrThrow(PAGE_TRACKING_TABLE, null, values);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The user's tracking rows of the book not yet sent, oldest first.
	 */
	public ArrayList<PageTrackingVO> getAnalayticsTrackingPages(long userId, long bookId) {
		ArrayList<PageTrackingVO> pages = new ArrayList<PageTrackingVO>();
		Cursor cursor = null;
		try {
			// Rows come back in insertion order. Page id and chapter id both come from the chapter
			// column, and the date time copies the access time without the nonNull default.
			cursor = getDB().query(PAGE_TRACKING_TABLE, null, PAGE_TRACKING_USERID + " = ? AND " + PT_BOOK_ID + " = ?",
					args(userId, bookId), null, null, _ID);
			while (cursor.moveToNext()) {
				PageTrackingVO page = new PageTrackingVO();
				page.setPageID(getInt(cursor, PAGE_TRACKING_CHAPTER_ID));
				page.setChapterID(getString(cursor, PAGE_TRACKING_CHAPTER_ID));
				page.setChapterName(getString(cursor, PAGE_TRACKING_CHAPTER_NAME));
				page.setTimeSpent(nonNull(getString(cursor, PAGE_TRACKING_TIME_SPENT)));
				page.setAccessTimestamp(nonNull(getString(cursor, PT_ACCESS_TIMESTAMP)));
				page.setDateTime(getString(cursor, PT_ACCESS_TIMESTAMP));
				page.setOpenTimeStamp(getString(cursor, PAGE_TRACKING_OPEN_TIMESTAMP));
				page.setTotalNotesCreated(getInt(cursor, PAGE_TRACKING_NOTE_CREATED_COUNT));
				page.setTotalNotesShared(getInt(cursor, PAGE_TRACKING_NOTE_SHARED_COUNT));
				page.setTotalNotesReceived(getInt(cursor, PAGE_TRACKING_NOTE_RECEIVED_COUNT));
				page.setTotalNotesDeleted(getInt(cursor, PAGE_TRACKING_NOTE_DELETED_COUNT));
				page.setTotalHighlightsShared(getInt(cursor, PAGE_TRACKING_HIGHLIGHT_SHARED_COUNT));
				page.setTotalHighlightsReceived(getInt(cursor, PAGE_TRACKING_HIGHLIGHT_RECEIVED_COUNT));
				page.setTotalImpHighlightsShared(getInt(cursor, PAGE_TRACKING_IMPORTANT_HIGHLIGHT_SHARED_COUNT));
				page.setTotalImpHighlightsReceived(getInt(cursor, PAGE_TRACKING_IMPORTANT_HIGHLIGHT_RECEIVED_COUNT));
				page.setTotalNormalHightlightCreated(getInt(cursor, PAGE_TRACKING_NORMAL_HIGHLIGHT_CREATED_COUNT));
				page.setTotalImpHightlightCreated(getInt(cursor, PAGE_TRACKING_IMPORTANT_HIGHLIGHT_CREATED_COUNT));
				page.setTotalNormalHighlightDeleted(getInt(cursor, PAGE_TRACKING_NORMAL_HIGHLIGHT_DELETED_COUNT));
				page.setTotalImpHighlightDeleted(getInt(cursor, PAGE_TRACKING_IMPORTANT_HIGHLIGHT_DELETED_COUNT));
				pages.add(page);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pages;
	}

	/**
	 * Drops the user's tracking rows of the book once the server has them.
	 */
	public void deletePageTrackingData(long userId, long bookId) {
		try {
			// Removes every row of the user and book, including any written after
			// getAnalayticsTrackingPages was read.
			getDB().delete(PAGE_TRACKING_TABLE, PAGE_TRACKING_USERID + " = ? AND " + PT_BOOK_ID + " = ?", args(userId, bookId));
		} catch (Exception e) {
			logException(e);
		}
	}
}

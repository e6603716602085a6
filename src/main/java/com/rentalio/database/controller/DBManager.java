package com.rentalio.database.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.RectF;

import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.database.datamodel.AudioSyncWordInfo;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.database.datamodel.FecthCollaborationDataVO;
import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PageTrackingVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.database.datamodel.SearchItemVO;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.database.datamodel.TableOfResourceVo;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.datamodel.WordRectVO;
import com.rentalio.database.handler.BookShelfDBHandler;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;

import static com.rentalio.database.handler.BookShelfDBHandler.*;

/**
 * Every read and write of the app's data goes through here. Two databases are involved:
 * - the app's own database (BookShelfDBHandler): users, their books and shelves, settings, and
 *   what a user adds to a book (bookmarks, highlights and notes, pen marks, answers, page
 *   tracking, SCORM state);
 * - the database of the book open in the reader, assets/xml-bin/xml.sqlite in the book folder,
 *   opened read-only by initPlayerBookDB. Its schema is assets/book_schema.sql.
 *
 * Values always reach SQLite as arguments, never inside the SQL text.
 *
 * A user's changes to a book are kept with a mode ("N" new, "M" changed, "D" deleted) and an
 * isSynced flag. The sync sends every row that is not synced as a UGC item, stores the id the
 * server gives back (updateServerIDForUGCData), and then drops the deleted rows
 * (deleteMarkedUGCData). UGC types: "2" highlight or note, "3" pen mark or protractor figure,
 * "4" bookmark, "5" answer to an activity.
 */
public class DBManager {

	public static final String UGC_TYPE_HIGHLIGHT = "2";
	public static final String UGC_TYPE_PENTOOL = "3";
	public static final String UGC_TYPE_BOOKMARK = "4";
	public static final String UGC_TYPE_FFT = "5";

	private static final String MODE_NEW = "N";
	private static final String MODE_DELETED = "D";

	private Context mContext;
	private BookShelfDBHandler mDBHandler;

	/**
	 * The database of the book open in the reader, or null.
	 */
	private SQLiteDatabase mBookDB;

	/**
	 * The search text of every page of the open book, in page order, loaded by
	 * getSearchBlowfistText. Each entry is {pageID, folioID, text}.
	 */
	private ArrayList<String[]> mSearchTextColl;

	public DBManager(Context context, BookShelfDBHandler dbHandler) {
		mContext = context;
		mDBHandler = dbHandler;
	}

	private SQLiteDatabase getUserDB() {
		return mDBHandler.getWritableDatabase();
	}

	private static void logException(Exception e) {
		if (Constants.IS_DEBUG_ENABLED) {
			e.printStackTrace();
		}
	}

	private static String[] args(Object... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = String.valueOf(values[i]);
		}
		return result;
	}

	private static String getString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	private static int getInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	private static long getLong(Cursor cursor, String column) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}

	private static float getFloat(Cursor cursor, String column) {
		return cursor.getFloat(cursor.getColumnIndexOrThrow(column));
	}

	private static boolean getBoolean(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column)) == 1;
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private long queryLong(SQLiteDatabase db, String sql, String[] selectionArgs, long defaultValue) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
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

	private String queryString(SQLiteDatabase db, String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	// ******************************************************************************************
	// The open book's database
	// ******************************************************************************************

	/**
	 * Opens the database of the book the reader opens, read-only, in place of any book opened
	 * before. A missing or unreadable file leaves no book open, so the book's queries return
	 * nothing.
	 */
	public void initPlayerBookDB(Context context, String dbPath) {
		closeDatabase();
		try {
			mBookDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			logException(e);
			mBookDB = null;
		}
	}

	/**
	 * Loads the search text of every page of the open book, which getSearchList looks in. The
	 * book's database holds the text in plain form (Page.searchText), so nothing is decrypted.
	 */
	public void getSearchBlowfistText() {
		ArrayList<String[]> coll = new ArrayList<String[]>();
		if (mBookDB != null) {
			Cursor cursor = null;
			try {
				cursor = mBookDB.rawQuery("SELECT pageID, folioID, searchText FROM Page ORDER BY pageID", null);
				while (cursor.moveToNext()) {
					coll.add(new String[]{cursor.getString(0), cursor.getString(1), nonNull(cursor.getString(2))});
				}
			} catch (Exception e) {
				logException(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		mSearchTextColl = coll;
	}

	/**
	 * Closes the open book's database, when the reader closes.
	 */
	public void closeDatabase() {
		if (mBookDB != null) {
			try {
				mBookDB.close();
			} catch (Exception e) {
				logException(e);
			}
		}
		mBookDB = null;
		mSearchTextColl = null;
	}

	/**
	 * Page id to folio of the book whose database is at sqlitePath; the database is opened for this
	 * call only. A missing or unreadable file gives an empty map.
	 */
	public HashMap<Integer, String> getFolioAndPageIDMapping(Context context, String sqlitePath) {
		HashMap<Integer, String> mapping = new HashMap<Integer, String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(sqlitePath, null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery("SELECT pageID, folioID FROM Page", null);
			while (cursor.moveToNext()) {
				mapping.put(cursor.getInt(0), cursor.getString(1));
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return mapping;
	}

	/**
	 * The pages of the open book in page order, with their chapter. When the book carries a chapter
	 * access list (a JSON array of chapter ids), only the pages of those chapters are returned.
	 */
	public ArrayList<UserPageVO> getAllPages(LocalBookVO book) {
		ArrayList<UserPageVO> pages = new ArrayList<UserPageVO>();
		if (mBookDB == null) {
			return pages;
		}
		HashSet<Integer> allowedChapters = null;
		if (book != null && book.getBookChapterAccess() != null && !book.getBookChapterAccess().trim().isEmpty()) {
			try {
				JSONArray access = new JSONArray(book.getBookChapterAccess());
				if (access.length() > 0) {
					allowedChapters = new HashSet<Integer>();
					for (int i = 0; i < access.length(); i++) {
						allowedChapters.add(access.getInt(i));
					}
				}
			} catch (JSONException e) {
				logException(e);
			}
		}
		Cursor cursor = null;
		try {
			cursor = mBookDB.rawQuery("SELECT p.pageID, p.folioID, p.chapterID, c.title FROM Page p"
					+ " LEFT JOIN Chapter c ON c.chapterID = p.chapterID ORDER BY p.pageID", null);
			while (cursor.moveToNext()) {
				if (allowedChapters != null && !allowedChapters.contains(cursor.getInt(2))) {
					continue;
				}
				UserPageVO page = new UserPageVO();
				page.setPageID(cursor.getInt(0));
				page.setFolioID(cursor.getString(1));
				page.setChapterID(cursor.getInt(2));
				page.setChapterName(nonNull(cursor.getString(3)));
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
	 * The rows of the open book's table of contents, in tocID order. TOCHelper builds the tree.
	 */
	public ArrayList<TableOfContentVO> getTableofContents() {
		ArrayList<TableOfContentVO> coll = new ArrayList<TableOfContentVO>();
		if (mBookDB == null) {
			return coll;
		}
		Cursor cursor = null;
		try {
			cursor = mBookDB.rawQuery("SELECT tocID, parentID, title, pageID FROM TOC ORDER BY tocID", null);
			while (cursor.moveToNext()) {
				TableOfContentVO toc = new TableOfContentVO();
				toc.setTocId(cursor.getInt(0));
				toc.setParentId(cursor.getInt(1));
				toc.setTitle(nonNull(cursor.getString(2)));
				toc.setPageid(cursor.getInt(3));
				coll.add(toc);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return coll;
	}

	/**
	 * Whether the logged-in user is a teacher. Teacher-exclusive books hide links for teachers from
	 * everyone else.
	 */
	private boolean isInstructor(String roleName) {
		return roleName != null && roleName.equalsIgnoreCase("INSTRUCTOR");
	}

	private static boolean isTeacherLink(String iconUrl) {
		return iconUrl != null && iconUrl.contains("teachericon.png");
	}

	/**
	 * The open book's table of resources: an "All" chapter with every resource, followed by each
	 * chapter that has resources, numbered in book order. Empty when the book lists no resource.
	 * With excludeReadAloud, the audio that reads the pages aloud (audio sync links) is left out.
	 * With teacherExclusive, links for teachers are listed only for a logged-in teacher.
	 */
	public ArrayList<UserChapterVO> getAllTableofResources(boolean excludeReadAloud, boolean teacherExclusive) {
		ArrayList<UserChapterVO> chapters = new ArrayList<UserChapterVO>();
		if (mBookDB == null) {
			return chapters;
		}
		boolean hideTeacherLinks = teacherExclusive
				&& !isInstructor(queryString(getUserDB(), "SELECT " + ROLE_NAME + " FROM " + USERS_TABLE
				+ " WHERE " + USERS_IS_LOGEDIN + " = 1", null));
		UserChapterVO all = new UserChapterVO();
		all.setChapterName(mContext.getResources().getString(R.string.toc_all_chapters));
		LinkedHashMap<Integer, UserChapterVO> byChapter = new LinkedHashMap<Integer, UserChapterVO>();
		Cursor cursor = null;
		try {
			cursor = mBookDB.rawQuery("SELECT l.linkID, l.type, l.pageID, p.folioID, l.tooltip, l.iconUrl, l.properties,"
					+ " l.audioSync, p.chapterID, c.title FROM Link l JOIN Page p ON p.pageID = l.pageID"
					+ " LEFT JOIN Chapter c ON c.chapterID = p.chapterID WHERE l.inResources = 1"
					+ " ORDER BY p.chapterID, l.pageID, l.linkID", null);
			while (cursor.moveToNext()) {
				if (excludeReadAloud && cursor.getInt(7) == 1) {
					continue;
				}
				if (hideTeacherLinks && isTeacherLink(cursor.getString(5))) {
					continue;
				}
				LinkVO link = new LinkVO();
				link.setType(cursor.getString(1));
				TableOfResourceVo resource = new TableOfResourceVo();
				resource.setResourceID(cursor.getLong(0));
				resource.setType(link.getType());
				resource.setPageID(cursor.getInt(2));
				resource.setFolioNo(cursor.getString(3));
				resource.setResourceName(nonNull(cursor.getString(4)));
				resource.setIconUrl(nonNull(cursor.getString(5)));
				resource.setProperties(nonNull(cursor.getString(6)));
				int chapterID = cursor.getInt(8);
				UserChapterVO chapter = byChapter.get(chapterID);
				if (chapter == null) {
					chapter = new UserChapterVO();
					chapter.setChapterName(nonNull(cursor.getString(9)));
					chapter.setPostion(byChapter.size() + 1);
					byChapter.put(chapterID, chapter);
				}
				chapter.getResourcelist().add(resource);
				all.getResourcelist().add(resource);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (!all.getResourcelist().isEmpty()) {
			chapters.add(all);
			chapters.addAll(byChapter.values());
		}
		return chapters;
	}

	private WordRectVO readWord(Cursor cursor, int pageID) {
		WordRectVO word = new WordRectVO();
		word.setPageID(pageID);
		word.setWordID(getInt(cursor, "wordID"));
		word.setLineID(getInt(cursor, "lineID"));
		word.setWordText(getString(cursor, "text"));
		word.setBounds(getFloat(cursor, "x"), getFloat(cursor, "y"), getFloat(cursor, "width"), getFloat(cursor, "height"));
		return word;
	}

	/**
	 * The words of a page of the open book, in reading order.
	 */
	public ArrayList<WordRectVO> getAllWordsOnPage(int pageID) {
		return getWordsOnPage(pageID, -1, -1);
	}

	/**
	 * The words of a page whose wordID lies between startWordID and endWordID; all words when
	 * startWordID is negative.
	 */
	private ArrayList<WordRectVO> getWordsOnPage(int pageID, int startWordID, int endWordID) {
		ArrayList<WordRectVO> words = new ArrayList<WordRectVO>();
		if (mBookDB == null) {
			return words;
		}
		Cursor cursor = null;
		try {
			if (startWordID < 0) {
				cursor = mBookDB.rawQuery("SELECT wordID, lineID, text, x, y, width, height FROM Word"
						+ " WHERE pageID = ? ORDER BY wordID", args(pageID));
			} else {
				cursor = mBookDB.rawQuery("SELECT wordID, lineID, text, x, y, width, height FROM Word"
						+ " WHERE pageID = ? AND wordID BETWEEN ? AND ? ORDER BY wordID", args(pageID, startWordID, endWordID));
			}
			while (cursor.moveToNext()) {
				words.add(readWord(cursor, pageID));
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return words;
	}

	/**
	 * The pages of the open book whose text contains the query, ignoring case, in page order. Each
	 * result carries the page id, the folio and the part of the page's text around the first
	 * match.
	 */
	public ArrayList<SearchItemVO> getSearchList(String query) {
		ArrayList<SearchItemVO> results = new ArrayList<SearchItemVO>();
		if (query == null || query.trim().isEmpty()) {
			return results;
		}
		if (mSearchTextColl == null) {
			getSearchBlowfistText();
		}
		String needle = query.trim().toLowerCase(Locale.getDefault());
		for (String[] page : mSearchTextColl) {
			String text = page[2];
			int index = text.toLowerCase(Locale.getDefault()).indexOf(needle);
			if (index < 0) {
				continue;
			}
			SearchItemVO item = new SearchItemVO();
			item.set_pageNumber(page[0]);
			item.set_displayNumber(page[1]);
			item.set_pageTextData(getTextAround(text, index, needle.length()));
			results.add(item);
		}
		return results;
	}

	/**
	 * About 60 characters before and after the match, cut at spaces.
	 */
	private static String getTextAround(String text, int index, int length) {
		int start = Math.max(0, index - 60);
		int end = Math.min(text.length(), index + length + 60);
		if (start > 0) {
			int space = text.indexOf(' ', start);
			if (space > -1 && space < index) {
				start = space + 1;
			}
		}
		if (end < text.length()) {
			int space = text.lastIndexOf(' ', end);
			if (space >= index + length) {
				end = space;
			}
		}
		return text.substring(start, end).trim();
	}

	/**
	 * The words of a page that make up each match of the search text, for marking them. The text
	 * is split at white space; a match is a run of consecutive words each containing the
	 * corresponding part, ignoring case.
	 */
	public ArrayList<WordRectVO> getPdfExtractForSearchHighlightRecord(String text, int pageID) {
		ArrayList<WordRectVO> matches = new ArrayList<WordRectVO>();
		if (text == null || text.trim().isEmpty()) {
			return matches;
		}
		String[] parts = text.trim().toLowerCase(Locale.getDefault()).split("\\s+");
		ArrayList<WordRectVO> words = getAllWordsOnPage(pageID);
		for (int i = 0; i + parts.length <= words.size(); i++) {
			boolean isMatch = true;
			for (int j = 0; j < parts.length; j++) {
				String word = nonNull(words.get(i + j).getWordText()).toLowerCase(Locale.getDefault());
				if (!word.contains(parts[j])) {
					isMatch = false;
					break;
				}
			}
			if (isMatch) {
				for (int j = 0; j < parts.length; j++) {
					matches.add(words.get(i + j));
				}
				i += parts.length - 1;
			}
		}
		return matches;
	}

	private LinkVO readLink(Cursor cursor) {
		LinkVO link = new LinkVO();
		link.setLinkID(getLong(cursor, "linkID"));
		link.setPageID(getInt(cursor, "pageID"));
		link.setType(getString(cursor, "type"));
		link.setX(getFloat(cursor, "x"));
		link.setY(getFloat(cursor, "y"));
		link.setWidth(getInt(cursor, "width"));
		link.setHeight(getInt(cursor, "height"));
		link.setUrl(nonNull(getString(cursor, "url")));
		link.setTooltip(nonNull(getString(cursor, "tooltip")));
		link.setIconUrl(nonNull(getString(cursor, "iconUrl")));
		link.setColor(getString(cursor, "color"));
		link.setProperties(nonNull(getString(cursor, "properties")));
		link.setFlexible(getBoolean(cursor, "isFlexible"));
		link.setInline(getBoolean(cursor, "isInline"));
		link.setResourceViewMode(nonNull(getString(cursor, "resourceViewMode")));
		link.setAudioSync(getBoolean(cursor, "audioSync"));
		link.setLineAudioSync(getBoolean(cursor, "lineAudioSync"));
		link.setAlphabet(getString(cursor, "glossaryWord"));
		link.setKeyword(getString(cursor, "glossaryKeyword"));
		link.setDescription(getString(cursor, "glossaryDescription"));
		link.setGlossaryAudioPath(getString(cursor, "glossaryAudioPath"));
		link.setGlossaryImagePath(getString(cursor, "glossaryImagePath"));
		link.setGlossaryVideoPath(getString(cursor, "glossaryVideoPath"));
		link.setGlossaryUrlPath(getString(cursor, "glossaryUrlPath"));
		link.setActivityInjectionType(nonNull(getString(cursor, "activityType")));
		link.setUserCorrectAnswer(nonNull(getString(cursor, "correctAnswer")));
		link.setCaseSensitive(getBoolean(cursor, "caseSensitive"));
		link.setInstantFeedbackValidate(getBoolean(cursor, "instantFeedback"));
		link.setMultiLine(getBoolean(cursor, "multiLine"));
		link.setScrollable(getBoolean(cursor, "scrollable"));
		link.setFixFontSize(getBoolean(cursor, "fixFontSize"));
		link.setFontSize(getInt(cursor, "fontSize"));
		link.setLineSpacing(nonNull(getString(cursor, "lineSpacing")));
		return link;
	}

	/**
	 * The links on the page with this folio in the open book, in linkID order. A MULTIPLE_LINK
	 * carries the links it offers; an activity injection carries the user's stored answer. In a
	 * teacher-exclusive book, links for teachers are left out unless the user is a teacher.
	 */
	public ArrayList<LinkVO> getLinksForPage(String folioID, long userID, long bookID, boolean teacherExclusive) {
		ArrayList<LinkVO> links = new ArrayList<LinkVO>();
		if (mBookDB == null) {
			return links;
		}
		boolean hideTeacherLinks = teacherExclusive
				&& !isInstructor(queryString(getUserDB(), "SELECT " + ROLE_NAME + " FROM " + USERS_TABLE
				+ " WHERE " + USER_ID + " = ?", args(userID)));
		HashMap<Long, LinkVO> byID = new HashMap<Long, LinkVO>();
		ArrayList<LinkVO> children = new ArrayList<LinkVO>();
		ArrayList<Long> parentIDs = new ArrayList<Long>();
		Cursor cursor = null;
		try {
			cursor = mBookDB.rawQuery("SELECT l.* FROM Link l JOIN Page p ON p.pageID = l.pageID"
					+ " WHERE p.folioID = ? ORDER BY l.linkID", new String[]{folioID});
			while (cursor.moveToNext()) {
				LinkVO link = readLink(cursor);
				if (hideTeacherLinks && isTeacherLink(link.getIconUrl())) {
					continue;
				}
				long parentID = getLong(cursor, "parentLinkID");
				if (parentID == 0) {
					links.add(link);
					byID.put(link.getLinkID(), link);
				} else {
					children.add(link);
					parentIDs.add(parentID);
				}
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		for (int i = 0; i < children.size(); i++) {
			LinkVO parent = byID.get(parentIDs.get(i));
			if (parent != null) {
				parent.getMultiLink().add(children.get(i));
			}
		}
		for (LinkVO link : links) {
			if (link.getType() == LinkVO.LinkType.ACTIVITY_INJECTION) {
				readUserAnswer(link, userID, bookID);
			}
		}
		return links;
	}

	/**
	 * Sets the user's stored answer to an activity on the link, if there is one that is not
	 * deleted.
	 */
	private void readUserAnswer(LinkVO link, long userID, long bookID) {
		Cursor cursor = null;
		try {
			cursor = getUserDB().rawQuery("SELECT * FROM " + ACTIVITY_USER_INPUT_TABLE + " WHERE " + LINK_ID + " = ? AND "
					+ USER_ID + " = ? AND " + BOOKID + " = ? AND " + MODE + " != ? ORDER BY " + FFT_ID + " DESC",
					args(link.getLinkID(), userID, bookID, MODE_DELETED));
			if (cursor.moveToFirst()) {
				link.setUserAnswer(nonNull(getString(cursor, USER_INPUT)));
				link.setSubmitted(getBoolean(cursor, ISSUBMIT));
				link.setSyncStatus(getBoolean(cursor, ISSYNC));
				link.setMode(getString(cursor, MODE));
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
	 * The word by word marks of an audio sync link, each with its word's bounds.
	 */
	public ArrayList<AudioSyncWordInfo> getAllSyncInfoForLinkID(long linkID) {
		return getSyncInfo("SELECT s.startTime, s.endTime, w.x, w.y, w.x + w.width, w.y + w.height FROM AudioWordSync s"
				+ " JOIN Link l ON l.linkID = s.linkID JOIN Word w ON w.pageID = l.pageID AND w.wordID = s.wordID"
				+ " WHERE s.linkID = ?", linkID);
	}

	/**
	 * The line by line marks of an audio sync link, each with the bounds of its line's words.
	 */
	public ArrayList<AudioSyncWordInfo> getAllLineSyncInfoForLinkID(long linkID) {
		return getSyncInfo("SELECT s.startTime, s.endTime, MIN(w.x), MIN(w.y), MAX(w.x + w.width), MAX(w.y + w.height)"
				+ " FROM AudioLineSync s JOIN Link l ON l.linkID = s.linkID"
				+ " JOIN Word w ON w.pageID = l.pageID AND w.lineID = s.lineID"
				+ " WHERE s.linkID = ? GROUP BY s.rowid", linkID);
	}

	private ArrayList<AudioSyncWordInfo> getSyncInfo(String sql, long linkID) {
		ArrayList<AudioSyncWordInfo> coll = new ArrayList<AudioSyncWordInfo>();
		if (mBookDB == null) {
			return coll;
		}
		Cursor cursor = null;
		try {
			cursor = mBookDB.rawQuery(sql, args(linkID));
			while (cursor.moveToNext()) {
				AudioSyncWordInfo info = new AudioSyncWordInfo();
				info.startPoint = cursor.getFloat(0);
				info.endPoint = cursor.getFloat(1);
				info.rectWord = new RectF(cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5));
				coll.add(info);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return coll;
	}

	/**
	 * The page id of a folio in the open book, 0 when unknown.
	 */
	private int getPageIDForFolio(String folioID) {
		if (mBookDB == null || folioID == null) {
			return 0;
		}
		return (int) queryLong(mBookDB, "SELECT pageID FROM Page WHERE folioID = ?", new String[]{folioID}, 0);
	}

	// ******************************************************************************************
	// Users
	// ******************************************************************************************

	private ContentValues getUserValues(IUser user) {
		ContentValues values = new ContentValues();
		values.put(USERS_FIRST_NAME, user.getFirstName());
		values.put(USERS_LAST_NAME, user.getLastName());
		values.put(USERS_EMAIL, user.getEMail());
		values.put(USERS_NAME, user.getUserName());
		values.put(PASSWORD, user.getPassword());
		values.put(ROLE_NAME, user.getRoleName());
		values.put(USERS_CLIENT_ID, user.getClientID());
		values.put(USERS_COLOR_CODE, user.getColor());
		values.put(USERS_LOGO_URL, user.getLogoUrl());
		values.put(USERS_PROFILE_PIC, user.getProfilePic());
		values.put(USERS_TOKEN, user.getToken());
		values.put(USER_CLIENT_AUTH, user.getClientAuth());
		return values;
	}

	private UserVO readUser(Cursor cursor) {
		UserVO user = new UserVO();
		user.setUserID(getLong(cursor, USER_ID));
		user.setFirstName(getString(cursor, USERS_FIRST_NAME));
		user.setLastName(getString(cursor, USERS_LAST_NAME));
		user.setDisplayName(nonNull(getString(cursor, USERS_FIRST_NAME)) + " " + nonNull(getString(cursor, USERS_LAST_NAME)));
		user.setEMail(getString(cursor, USERS_EMAIL));
		user.setUserName(getString(cursor, USERS_NAME));
		user.setUserPassword(getString(cursor, PASSWORD));
		user.setRoleName(getString(cursor, ROLE_NAME));
		user.setClientID(getString(cursor, USERS_CLIENT_ID));
		user.setColor(getString(cursor, USERS_COLOR_CODE));
		user.setLogoUrl(getString(cursor, USERS_LOGO_URL));
		user.setProfilePic(getString(cursor, USERS_PROFILE_PIC));
		user.setToken(getString(cursor, USERS_TOKEN));
		user.setClientAuthToken(getString(cursor, USER_CLIENT_AUTH));
		return user;
	}

	private UserVO getUser(String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(USERS_TABLE, null, selection, selectionArgs, null, null, null);
			if (cursor.moveToFirst()) {
				return readUser(cursor);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Stores the user as the logged-in user, adding the row or updating the one already there (the
	 * help-screen flags are kept). Returns the user id, -1 on failure.
	 */
	public long insertUser(UserVO user) {
		try {
			ContentValues values = getUserValues(user);
			values.put(USERS_IS_LOGEDIN, 1);
			int updated = getUserDB().update(USERS_TABLE, values, USER_ID + " = ?", args(user.getUserID()));
			if (updated == 0) {
				values.put(USER_ID, user.getUserID());
				getUserDB().insertOrThrow(USERS_TABLE, null, values);
			}
			return user.getUserID();
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	public void updateUser(UserVO user) {
		try {
			getUserDB().update(USERS_TABLE, getUserValues(user), USER_ID + " = ?", args(user.getUserID()));
		} catch (Exception e) {
			logException(e);
		}
	}

	public void updateUserToken(UserVO user) {
		try {
			ContentValues values = new ContentValues();
			values.put(USERS_TOKEN, user.getToken());
			getUserDB().update(USERS_TABLE, values, USER_ID + " = ?", args(user.getUserID()));
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The logged-in user, or null.
	 */
	public UserVO getLogInUserVO() {
		return getUser(USERS_IS_LOGEDIN + " = 1", null);
	}

	/**
	 * The user a shelf without login runs as: id -1, as stored, or a bare user with that id.
	 */
	public UserVO getDummyUserVO() {
		UserVO user = getUser(USER_ID + " = -1", null);
		if (user == null) {
			user = new UserVO();
			user.setUserID(-1);
		}
		return user;
	}

	public boolean isCheckLogin() {
		return queryLong(getUserDB(), "SELECT COUNT(*) FROM " + USERS_TABLE + " WHERE " + USERS_IS_LOGEDIN + " = 1", null, 0) > 0;
	}

	public void logoutAllUsers() {
		try {
			ContentValues values = new ContentValues();
			values.put(USERS_IS_LOGEDIN, 0);
			getUserDB().update(USERS_TABLE, values, null, null);
		} catch (Exception e) {
			logException(e);
		}
	}

	public void logoutUserByID(long userID) {
		try {
			ContentValues values = new ContentValues();
			values.put(USERS_IS_LOGEDIN, 0);
			getUserDB().update(USERS_TABLE, values, USER_ID + " = ?", args(userID));
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Whether the user has seen the bookshelf's help screen already. Nothing else records it, so
	 * the first check for a user records it as seen: the help shows once per user.
	 */
	public boolean isBookShelfHelpScreenSeen(long userID) {
		boolean isSeen = queryLong(getUserDB(), "SELECT " + USERS_IS_BOOKSHELF_SEEN + " FROM " + USERS_TABLE + " WHERE "
				+ USER_ID + " = ?", args(userID), 0) == 1;
		if (!isSeen) {
			try {
				ContentValues values = new ContentValues();
				values.put(USERS_IS_BOOKSHELF_SEEN, true);
				getUserDB().update(USERS_TABLE, values, USER_ID + " = ?", args(userID));
			} catch (Exception e) {
				logException(e);
			}
		}
		return isSeen;
	}

	/**
	 * Whether the user has seen the reader's help screen; KitabooHelpScreenActivity records it.
	 */
	public boolean isBookPlayerHelpScreenSeen(long userID) {
		return queryLong(getUserDB(), "SELECT " + USERS_IS_BOOKPLAYER_SEEN + " FROM " + USERS_TABLE + " WHERE " + USER_ID
				+ " = ?", args(userID), 0) == 1;
	}

	public void setBookPlayerHelpScreenSeen(long userID) {
		try {
			ContentValues values = new ContentValues();
			values.put(USERS_IS_BOOKPLAYER_SEEN, true);
			getUserDB().update(USERS_TABLE, values, USER_ID + " = ?", args(userID));
		} catch (Exception e) {
			logException(e);
		}
	}

	// ******************************************************************************************
	// User settings
	// ******************************************************************************************

	/**
	 * Stores the user's theme and feature settings, replacing those stored before.
	 */
	public void insertUserSettings(UserSettingVO settings, long userID) {
		if (settings == null) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put(USER_ID, userID);
			values.put(THEAM_CLIENT_LOGO_URL, settings.getBookshelfClientLogoUrl());
			values.put(THEAM_INSTITUTE_LOGO_URL, settings.getBookshelfInstituteLogoUrl());
			values.put(THEAM_BOOKSHELF_HEADER, settings.getBookShelfHeader());
			values.put(THEAM_BOOKSHELF_DOWNLOADED_AREA, settings.getBookShelfDownloadedArea());
			values.put(THEAM_BOOKSHELF_BACK, settings.getBookShelfBookshelfBack());
			values.put(THEAM_BOOKSHELF_FOOTER, settings.getBookShelfFooter());
			values.put(THEAM_BOOKSHELF_FONT_COLOR, settings.getBookShelfFontColor());
			values.put(THEAM_BOOKSHELF_ICONS_COLOR, settings.getBookShelfIconsColor());
			values.put(THEAM_BOOKSHELF_SUB_HEADER, settings.getBookShelfSubHeader());
			values.put(THEAM_BOOKSHELF_USER_TEXT, settings.getBookShelfUsertxt());
			values.put(THEAM_BOOKSHELF_POWEREDBYKITABOO, settings.getBookShelfPoweredByKitaboo());
			values.put(THEAM_READER_MENU_NOTE, settings.getReaderMenuNote());
			values.put(THEAM_READER_PANEL_SELECTION, settings.getReaderPanelSelection());
			values.put(THEAM_READER_MENU_SELECTION, settings.getReaderMenuSelection());
			values.put(THEAM_READER_PANEL_HEADER, settings.get_reader_header());
			values.put(THEAM_READER_MENU_ICON_COLOR, settings.getReaderMenuIconsColor());
			values.put(THEAM_READER_TAB_SELECTION, settings.getReaderTabSelection());
			values.put(THEAM_READER_FONT, settings.getReaderFont());
			values.put(THEAM_READER_FOOTER, settings.getReaderFooter());
			values.put(THEAM_READER_MENU_ICON_SELECT, settings.getReaderMenuIconSelect());
			values.put(THEAM_READER_SETTING_NOTE_ENALBLE, settings.getIsNoteEnabled());
			values.put(THEAM_READER_SETTING_HIGHLIGHT_ENALBLE, settings.getIsHighlightEnabled());
			values.put(THEAM_READER_SETTING_SHARING_ENALBLE, settings.getIsUgcShareEnabled());
			values.put(THEAM_READER_SETTING_PENTOOL_ENALBLE, settings.getIsPenEnabled());
			values.put(THEAM_READER_SETTING_SEARCH_ENALBLE, settings.getIsSearchEnabled());
			values.put(THEAM_READER_SETTING_ANALYTICS_ENALBLE, settings.getIsAnalyticsEnabled());
			values.put(THEAM_READER_SETTING_TEACHER_REVIEW_ENALBLE, settings.getIsTeacherPenToolReviewEnabled());
			values.put(THEAM_READER_SETTING_STUDENT_REVIEW_ENALBLE, settings.getIsStudentReviewEnabled());
			values.put(THEAM_READER_SETTING_AUTOLOGOFF_ENABLE, settings.getIsAutoLogOffEnabled());
			values.put(THEAM_READER_SETTING_HIGHLIGHT_STUDENT_STUDENT_ENABLE, settings.isHighlightStudentStudentEnable());
			values.put(THEAM_READER_SETTING_HIGHLIGHT_TEACHER_STUDENT_ENABLE, settings.isHighlightTeacherStudentEnable());
			values.put(THEAM_READER_SETTING_NOTE_STUDENT_STUDENT_ENABLE, settings.isNoteStudentStudentEnable());
			values.put(THEAM_READER_SETTING_NOTE_TEACHER_STUDENT_ENABLE, settings.isNoteTeacherStudentEnable());
			values.put(OLD_BOOKSHELF_ENABLE, settings.getIsmOldBookShelfEnable());
			values.put(BOOKMARK_ENABLE, settings.getIsmBookmarkEnable());
			values.put(THEAM_READER_SETTING_PENTOOL_COLORS, settings.getPenColors() == null ? null : settings.getPenColors().toString());
			getUserDB().insertWithOnConflict(USERS_SETTING_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The user's stored settings, as far as UserSettingVO takes them back; the others keep the
	 * VO's defaults. A user with no stored settings gets the defaults.
	 */
	public UserSettingVO getUserSettings(long userID) {
		UserSettingVO settings = new UserSettingVO();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(USERS_SETTING_TABLE, null, USER_ID + " = ?", args(userID), null, null, null);
			if (cursor.moveToFirst()) {
				settings.setBookshelfClientLogoUrl(getString(cursor, THEAM_CLIENT_LOGO_URL));
				settings.setBookshelfInstituteLogoUrl(getString(cursor, THEAM_INSTITUTE_LOGO_URL));
				settings.setBookShelfHeader(getString(cursor, THEAM_BOOKSHELF_HEADER));
				settings.setBookShelfDownloadedArea(getString(cursor, THEAM_BOOKSHELF_DOWNLOADED_AREA));
				settings.setBookShelfFooter(getString(cursor, THEAM_BOOKSHELF_FOOTER));
				settings.setBookShelfIconsColor(getString(cursor, THEAM_BOOKSHELF_ICONS_COLOR));
				settings.setBookShelfUsertxt(getString(cursor, THEAM_BOOKSHELF_USER_TEXT));
				settings.setBookShelfPoweredByKitaboo(getString(cursor, THEAM_BOOKSHELF_POWEREDBYKITABOO));
				settings.set_reader_header(getString(cursor, THEAM_READER_PANEL_HEADER));
				settings.setReaderFooter(getString(cursor, THEAM_READER_FOOTER));
				settings.setIsNoteEnabled(getBoolean(cursor, THEAM_READER_SETTING_NOTE_ENALBLE));
				settings.setIsHighlightEnabled(getBoolean(cursor, THEAM_READER_SETTING_HIGHLIGHT_ENALBLE));
				settings.setIsUgcShareEnabled(getBoolean(cursor, THEAM_READER_SETTING_SHARING_ENALBLE));
				settings.setIsPenEnabled(getBoolean(cursor, THEAM_READER_SETTING_PENTOOL_ENALBLE));
				settings.setIsSearchEnabled(getBoolean(cursor, THEAM_READER_SETTING_SEARCH_ENALBLE));
				settings.setIsAnalyticsEnabled(getBoolean(cursor, THEAM_READER_SETTING_ANALYTICS_ENALBLE));
				settings.setIsTeacherPenToolReviewEnabled(getBoolean(cursor, THEAM_READER_SETTING_TEACHER_REVIEW_ENALBLE));
				settings.setIsStudentReviewEnabled(getBoolean(cursor, THEAM_READER_SETTING_STUDENT_REVIEW_ENALBLE));
				settings.setIsAutoLogOffEnabled(getBoolean(cursor, THEAM_READER_SETTING_AUTOLOGOFF_ENABLE));
				settings.setHighlightStudentStudentEnable(getBoolean(cursor, THEAM_READER_SETTING_HIGHLIGHT_STUDENT_STUDENT_ENABLE));
				settings.setHighlightTeacherStudentEnable(getBoolean(cursor, THEAM_READER_SETTING_HIGHLIGHT_TEACHER_STUDENT_ENABLE));
				settings.setNoteStudentStudentEnable(getBoolean(cursor, THEAM_READER_SETTING_NOTE_STUDENT_STUDENT_ENABLE));
				settings.setNoteTeacherStudentEnable(getBoolean(cursor, THEAM_READER_SETTING_NOTE_TEACHER_STUDENT_ENABLE));
				settings.setmOldBookShelfEnable(getBoolean(cursor, OLD_BOOKSHELF_ENABLE));
				settings.setmBookmarkEnable(getBoolean(cursor, BOOKMARK_ENABLE));
				String penColors = getString(cursor, THEAM_READER_SETTING_PENTOOL_COLORS);
				if (penColors != null) {
					settings.setPenColors(new JSONArray(penColors));
				}
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return settings;
	}

	// ******************************************************************************************
	// Books, the user's books and shelves (categories)
	// ******************************************************************************************

	private ContentValues getBookValues(IBook book) {
		ContentValues values = new ContentValues();
		values.put(ISBN, book.getBookISBN());
		values.put(BOOK_TITLE, book.getBookTitle());
		values.put(DESCRIPTION, book.getDescription());
		values.put(AUTHOR_NAME, book.getAuthorName());
		values.put(BOOKPREVIEWURL, book.getPreviewUri());
		values.put(PREPACKEDBOOK, book.IsPrepackedBook());
		values.put(UPDATEDBOOKVERSION, book.getUpdatedBookVersion());
		values.put(BOOKTYPE, book.getBookType() == null ? null : book.getBookType().toString());
		values.put(BOOK_DICT_ID, book.getDictionaryId());
		values.put(BOOK_READ_ITEM_ID, book.getReadItemId());
		values.put(BOOK_FILE_SIZE, book.getBookFileSize());
		values.put(BOOK_ASSET_TYPE, book.getBookAssetType());
		values.put(BOOK_SOURCE, book.getBookSource());
		values.put(MODE, book.getBookMode());
		values.put(BOOK_FILE_PATH, book.getBookFilePath());
		values.put(BOOK_TOTAL_PAGES, book.getBookPages());
		values.put(BOOK_COLLECTION_TYPE, book.getBookCollectionType());
		values.put(BOOK_COLLECTION_ID, book.getBookCollectionID());
		values.put(BOOK_COLLECTION_TITLE, book.getBookCollectionTitle());
		values.put(BOOK_COLLECTION_THUMBNAIL, book.getBookCollectionThumbnail());
		values.put(BOOK_THUMBNAIL, book.getThumbURI());
		values.put(MAX_NUM_HIGHLIGHTS, book.getMaxHighlight());
		values.put(MAX_WORDS_IN_HIGHLIGHT, book.getMaxWords());
		values.put(IS_ENCRYPT, book.isBookEncrypt());
		return values;
	}

	/**
	 * Adds the book row, or updates it. The previous version (the one downloaded) is set only when
	 * the row is added or with updatePreviousVersion, so a newer version on the server shows as an
	 * update.
	 */
	private void saveBook(IBook book, boolean updatePreviousVersion) {
		ContentValues values = getBookValues(book);
		if (updatePreviousVersion) {
			values.put(PREVIOUSBOOKVERSION, book.getPreviousBookVersion());
		}
		int updated = getUserDB().update(BOOKS_TABLE, values, BOOKID + " = ?", args(book.getBookID()));
		if (updated == 0) {
			values.put(BOOKID, book.getBookID());
			values.put(PREVIOUSBOOKVERSION, book.getPreviousBookVersion());
			getUserDB().insertOrThrow(BOOKS_TABLE, null, values);
		}
	}

	/**
	 * Stores the books of the book list.
	 */
	public void insertBooks(ArrayList<IBook> books) {
		SQLiteDatabase db = getUserDB();
		db.beginTransaction();
		try {
			for (IBook book : books) {
				saveBook(book, false);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores a book after its download, with the downloaded version as its previous version.
	 */
	public void updateBookInfo(UserBookVO book) {
		try {
			saveBook(book, true);
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Records that the user has the books: a mapping row per book, with the book's classes and
	 * chapter access, added or updated.
	 */
	public void insertUserBookMapping(long userID, ArrayList<IBook> books) {
		SQLiteDatabase db = getUserDB();
		db.beginTransaction();
		try {
			for (IBook book : books) {
				ContentValues values = new ContentValues();
				values.put(BOOK_USER_CLASS_ASSOCIATION, book.IsClassAssociated());
				values.put(BOOK_CLASS_LIST, book.getClassJsonList());
				values.put(BOOK_CHAPTER_ACCESS_LIST, book.getBookChapterAccess());
				int updated = db.update(USERS_AND_BOOKS_MAPPING_TABLE, values, USER_ID + " = ? AND " + BOOKID + " = ?",
						args(userID, book.getBookID()));
				if (updated == 0) {
					values.put(USER_ID, userID);
					values.put(BOOKID, book.getBookID());
					values.put(BOOK_DOWNLOADED, false);
					db.insertOrThrow(USERS_AND_BOOKS_MAPPING_TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The user no longer has the books: they leave the user's book list and the user's shelves.
	 */
	public void removeUserBookMapping(long userID, ArrayList<IBook> books) {
		SQLiteDatabase db = getUserDB();
		db.beginTransaction();
		try {
			for (IBook book : books) {
				db.delete(USERS_AND_BOOKS_MAPPING_TABLE, USER_ID + " = ? AND " + BOOKID + " = ?", args(userID, book.getBookID()));
				db.delete(CATEGORIES_AND_BOOKS_MAPPING_TABLE, BOOKID + " = ? AND " + CATEGORY_ID + " IN (SELECT " + CATEGORY_ID
						+ " FROM " + CATEGORIES_TABLE + " WHERE " + USER_ID + " = ?)", args(book.getBookID(), userID));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The server lists no book for the user any more: every book leaves the user's shelves and the
	 * user's book list.
	 */
	public void removeUserCategoryMapping(long userID) {
		try {
			getUserDB().delete(CATEGORIES_AND_BOOKS_MAPPING_TABLE, CATEGORY_ID + " IN (SELECT " + CATEGORY_ID + " FROM "
					+ CATEGORIES_TABLE + " WHERE " + USER_ID + " = ?)", args(userID));
			getUserDB().delete(USERS_AND_BOOKS_MAPPING_TABLE, USER_ID + " = ?", args(userID));
		} catch (Exception e) {
			logException(e);
		}
	}

	private UserBookVO readBook(Cursor cursor) {
		UserBookVO book = new UserBookVO();
		book.setBookID(getLong(cursor, BOOKID));
		book.setBookISBN(getString(cursor, ISBN));
		book.setBookTitle(getString(cursor, BOOK_TITLE));
		book.setDescription(getString(cursor, DESCRIPTION));
		book.setAuthorName(getString(cursor, AUTHOR_NAME));
		book.setPreviewUri(getString(cursor, BOOKPREVIEWURL));
		book.setPrepackedBook(getBoolean(cursor, PREPACKEDBOOK));
		book.setPreviousBookVersion(getString(cursor, PREVIOUSBOOKVERSION));
		book.setUpdatedBookVersion(getString(cursor, UPDATEDBOOKVERSION));
		try {
			book.setBookType(EBookType.valueOf(getString(cursor, BOOKTYPE)));
		} catch (Exception e) {
			book.setBookType(EBookType.DEFAULT);
		}
		book.setDictionaryId(getString(cursor, BOOK_DICT_ID));
		book.setReadItemId(getString(cursor, BOOK_READ_ITEM_ID));
		book.setBookFileSize(getString(cursor, BOOK_FILE_SIZE));
		book.setBookAssetType(nonNull(getString(cursor, BOOK_ASSET_TYPE)));
		book.setBookSource(getString(cursor, BOOK_SOURCE));
		book.setBookMode(getString(cursor, MODE));
		book.setBookFilePath(getString(cursor, BOOK_FILE_PATH));
		book.setBookPages(getInt(cursor, BOOK_TOTAL_PAGES));
		book.setBookCollectionType(getString(cursor, BOOK_COLLECTION_TYPE));
		book.setBookCollectionID(getInt(cursor, BOOK_COLLECTION_ID));
		book.setBookCollectionTitle(getString(cursor, BOOK_COLLECTION_TITLE));
		book.setBookCollectionThumbnail(getString(cursor, BOOK_COLLECTION_THUMBNAIL));
		book.setThumbURI(getString(cursor, BOOK_THUMBNAIL));
		book.setMaxHighlight(getInt(cursor, MAX_NUM_HIGHLIGHTS));
		book.setMaxWords(getInt(cursor, MAX_WORDS_IN_HIGHLIGHT));
		book.setBookEncrypt(getBoolean(cursor, IS_ENCRYPT));
		book.setClassAssociated(getBoolean(cursor, BOOK_USER_CLASS_ASSOCIATION));
		book.setBookDownloaded(getBoolean(cursor, BOOK_DOWNLOADED));
		book.setUgcChangedStatus(getBoolean(cursor, BOOK_UGC_CHANGED_STATUS));
		book.setBookChapterAccess(getString(cursor, BOOK_CHAPTER_ACCESS_LIST));
		String classJson = getString(cursor, BOOK_CLASS_LIST);
		if (classJson != null && !classJson.isEmpty()) {
			book.setClassJsonList(classJson);
			book.setClassList(readClassList(classJson));
		}
		return book;
	}

	/**
	 * The classes of a book from the class list the book list gave, as stored.
	 */
	private ArrayList<IClass> readClassList(String classJson) {
		ArrayList<IClass> classes = new ArrayList<IClass>();
		try {
			JSONArray classList = new JSONArray(classJson);
			for (int i = 0; i < classList.length(); i++) {
				JSONObject item = classList.getJSONObject(i);
				UserClassVO userClass = new UserClassVO();
				userClass.setID(item.optString("classID"));
				userClass.setRoleID(item.optString("roleID"));
				userClass.setRoleName(item.optString("roleName"));
				userClass.setLastPageSyncID(item.optString("lastPageFolio"));
				userClass.setSuspendData(item.optString("suspendData"));
				classes.add(userClass);
			}
		} catch (JSONException e) {
			logException(e);
		}
		return classes;
	}

	private ArrayList<IBook> getBooksOfUser(long userID) {
		ArrayList<IBook> books = new ArrayList<IBook>();
		Cursor cursor = null;
		try {
			cursor = getUserDB().rawQuery("SELECT b.*, m.* FROM " + BOOKS_TABLE + " b JOIN " + USERS_AND_BOOKS_MAPPING_TABLE
					+ " m ON m." + BOOKID + " = b." + BOOKID + " WHERE m." + USER_ID + " = ? ORDER BY m." + UBID, args(userID));
			while (cursor.moveToNext()) {
				books.add(readBook(cursor));
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Hashtable<Long, Long> categories = getBooksWithCategory(userID);
		for (IBook book : books) {
			Long categoryID = categories.get(book.getBookID());
			if (categoryID != null) {
				book.setCategoryID(categoryID);
			}
		}
		return books;
	}

	/**
	 * The user's books as stored, each with the shelf it is on (0 when on none).
	 */
	public ArrayList<IBook> getAllBooksByUserID(long userID) {
		return getBooksOfUser(userID);
	}

	/**
	 * The user's stored books that the book list from the server no longer has, prepacked books
	 * aside.
	 */
	public ArrayList<IBook> getAllBooksByUserIDAfterExpiry(long userID, ArrayList<IBook> onlineBooks) {
		HashSet<Long> onlineIDs = new HashSet<Long>();
		for (IBook book : onlineBooks) {
			onlineIDs.add(book.getBookID());
		}
		ArrayList<IBook> expired = new ArrayList<IBook>();
		for (IBook book : getBooksOfUser(userID)) {
			if (!onlineIDs.contains(book.getBookID()) && !book.IsPrepackedBook()) {
				expired.add(book);
			}
		}
		return expired;
	}

	/**
	 * On how many shelves, of all users, the book is.
	 */
	public int getBookMapingCount(long bookID) {
		return (int) queryLong(getUserDB(), "SELECT COUNT(*) FROM " + CATEGORIES_AND_BOOKS_MAPPING_TABLE + " WHERE "
				+ BOOKID + " = ?", args(bookID), 0);
	}

	/**
	 * Adds a shelf for the user, or gives the id of the user's shelf of that name. -1 on failure.
	 */
	public long insertCategory(String categoryName, long userID) {
		long categoryID = queryLong(getUserDB(), "SELECT " + CATEGORY_ID + " FROM " + CATEGORIES_TABLE + " WHERE "
				+ CATEGORY_NAME + " = ? AND " + USER_ID + " = ?", args(categoryName, userID), -1);
		if (categoryID > -1) {
			return categoryID;
		}
		try {
			ContentValues values = new ContentValues();
			values.put(CATEGORY_NAME, categoryName);
			values.put(USER_ID, userID);
			return getUserDB().insertOrThrow(CATEGORIES_TABLE, null, values);
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	/**
	 * The id of the user's shelf of that name, added when missing.
	 */
	public long getDefaultCategoryID(String categoryName, long userID) {
		return insertCategory(categoryName, userID);
	}

	/**
	 * Puts the book on the shelf, once.
	 */
	public void insertCategoryBookMapping(long categoryID, long bookID) {
		try {
			long count = queryLong(getUserDB(), "SELECT COUNT(*) FROM " + CATEGORIES_AND_BOOKS_MAPPING_TABLE + " WHERE "
					+ CATEGORY_ID + " = ? AND " + BOOKID + " = ?", args(categoryID, bookID), 0);
			if (count == 0) {
				ContentValues values = new ContentValues();
				values.put(CATEGORY_ID, categoryID);
				values.put(BOOKID, bookID);
				getUserDB().insertOrThrow(CATEGORIES_AND_BOOKS_MAPPING_TABLE, null, values);
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The user's shelves in shelf order, without their books (the shelf fills them in). -1 gives
	 * the shelves of the shelf without login.
	 */
	public ArrayList<IUserCategory> getCategoriesForUser(long userID) {
		ArrayList<IUserCategory> categories = new ArrayList<IUserCategory>();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(CATEGORIES_TABLE, null, USER_ID + " = ?", args(userID), null, null, CATEGORY_ID);
			while (cursor.moveToNext()) {
				UserCategoryVO category = new UserCategoryVO();
				category.setCategoryId(getLong(cursor, CATEGORY_ID));
				category.setCategoryName(getString(cursor, CATEGORY_NAME));
				categories.add(category);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return categories;
	}

	/**
	 * Book id to the id of the user's shelf it is on.
	 */
	public Hashtable<Long, Long> getBooksWithCategory(long userID) {
		Hashtable<Long, Long> mapping = new Hashtable<Long, Long>();
		Cursor cursor = null;
		try {
			cursor = getUserDB().rawQuery("SELECT m." + BOOKID + ", m." + CATEGORY_ID + " FROM " + CATEGORIES_AND_BOOKS_MAPPING_TABLE
					+ " m JOIN " + CATEGORIES_TABLE + " c ON c." + CATEGORY_ID + " = m." + CATEGORY_ID + " WHERE c." + USER_ID + " = ?",
					args(userID));
			while (cursor.moveToNext()) {
				mapping.put(cursor.getLong(0), cursor.getLong(1));
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mapping;
	}

	public void updateCategoryName(long categoryID, long userID, String categoryName) {
		try {
			ContentValues values = new ContentValues();
			values.put(CATEGORY_NAME, categoryName);
			getUserDB().update(CATEGORIES_TABLE, values, CATEGORY_ID + " = ? AND " + USER_ID + " = ?", args(categoryID, userID));
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Deletes the user's shelf; the books on it leave it.
	 */
	public void deleteCategory(Context context, long categoryID, long userID) {
		SQLiteDatabase db = getUserDB();
		db.beginTransaction();
		try {
			int deleted = db.delete(CATEGORIES_TABLE, CATEGORY_ID + " = ? AND " + USER_ID + " = ?", args(categoryID, userID));
			if (deleted > 0) {
				db.delete(CATEGORIES_AND_BOOKS_MAPPING_TABLE, CATEGORY_ID + " = ?", args(categoryID));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Swaps the places of two of the user's shelves. Shelves are listed in id order, so the two
	 * exchange their ids, their books moving with them; the given objects and their books take
	 * the new ids too.
	 */
	public boolean swapCategories(IUserCategory first, UserCategoryVO second, long userID) {
		long firstID = first.getCategoryId();
		long secondID = second.getCategoryId();
		// A free id to park the first shelf on while the second takes its id.
		long tempID = queryLong(getUserDB(), "SELECT MAX(" + CATEGORY_ID + ") FROM " + CATEGORIES_TABLE, null, 0) + 1;
		SQLiteDatabase db = getUserDB();
		db.beginTransaction();
		try {
			moveCategory(db, firstID, tempID, userID);
			moveCategory(db, secondID, firstID, userID);
			moveCategory(db, tempID, secondID, userID);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logException(e);
			return false;
		} finally {
			db.endTransaction();
		}
		if (first instanceof UserCategoryVO) {
			setCategoryID((UserCategoryVO) first, secondID);
		}
		setCategoryID(second, firstID);
		return true;
	}

	private void moveCategory(SQLiteDatabase db, long fromID, long toID, long userID) {
		ContentValues values = new ContentValues();
		values.put(CATEGORY_ID, toID);
		if (db.update(CATEGORIES_TABLE, values, CATEGORY_ID + " = ? AND " + USER_ID + " = ?", args(fromID, userID)) != 1) {
			throw new IllegalStateException("No shelf " + fromID + " for user " + userID);
		}
		db.update(CATEGORIES_AND_BOOKS_MAPPING_TABLE, values, CATEGORY_ID + " = ?", args(fromID));
	}

	private void setCategoryID(UserCategoryVO category, long categoryID) {
		category.setCategoryId(categoryID);
		for (UserBookVO book : category.getCategoryBooks()) {
			book.setCategoryID(categoryID);
		}
	}

	/**
	 * Moves the book from its shelf to another. False when it was on none.
	 */
	public boolean dragbookFromCategory(IBook book, long categoryID) {
		try {
			ContentValues values = new ContentValues();
			values.put(CATEGORY_ID, categoryID);
			return getUserDB().update(CATEGORIES_AND_BOOKS_MAPPING_TABLE, values, BOOKID + " = ? AND " + CATEGORY_ID + " = ?",
					args(book.getBookID(), book.getCategoryID())) > 0;
		} catch (Exception e) {
			logException(e);
			return false;
		}
	}

	/**
	 * Takes the book off the user's shelf.
	 */
	public void deleteBookFromCategoryBookMappingTable(long bookID, long userID, long categoryID) {
		try {
			getUserDB().delete(CATEGORIES_AND_BOOKS_MAPPING_TABLE, BOOKID + " = ? AND " + CATEGORY_ID + " = ? AND " + CATEGORY_ID
					+ " IN (SELECT " + CATEGORY_ID + " FROM " + CATEGORIES_TABLE + " WHERE " + USER_ID + " = ?)",
					args(bookID, categoryID, userID));
		} catch (Exception e) {
			logException(e);
		}
	}

	// ******************************************************************************************
	// The user's state in a book
	// ******************************************************************************************

	private String getMappingValue(String column, long userID, long bookID) {
		return queryString(getUserDB(), "SELECT " + column + " FROM " + USERS_AND_BOOKS_MAPPING_TABLE + " WHERE "
				+ USER_ID + " = ? AND " + BOOKID + " = ?", args(userID, bookID));
	}

	/**
	 * Sets a value on the user's mapping row of the book. False when the user has no such row.
	 */
	private boolean setMappingValue(ContentValues values, long userID, long bookID) {
		try {
			return getUserDB().update(USERS_AND_BOOKS_MAPPING_TABLE, values, USER_ID + " = ? AND " + BOOKID + " = ?",
					args(userID, bookID)) > 0;
		} catch (Exception e) {
			logException(e);
			return false;
		}
	}

	/**
	 * The page the user last had open in the book, 0 when none is stored.
	 */
	public int getLastVisitedPageID(long userID, long bookID) {
		return parseInt(nonNull(getMappingValue(BOOK_LAST_VISITED_PAGE, userID, bookID)));
	}

	public boolean setLastVisitedPageID(int pageID, long userID, long bookID) {
		ContentValues values = new ContentValues();
		values.put(BOOK_LAST_VISITED_PAGE, String.valueOf(pageID));
		return setMappingValue(values, userID, bookID);
	}

	/**
	 * The same for an EPUB, whose page ids are text; "" when none is stored.
	 */
	public String getLastVisitedPageIDForEpub(long userID, long bookID) {
		return nonNull(getMappingValue(BOOK_LAST_VISITED_PAGE, userID, bookID));
	}

	public boolean setLastVisitedPageIDForEpub(String pageID, long userID, long bookID) {
		ContentValues values = new ContentValues();
		values.put(BOOK_LAST_VISITED_PAGE, pageID);
		return setMappingValue(values, userID, bookID);
	}

	/**
	 * The pen size the user chose in the book, 0 when none is stored.
	 */
	public int getPenToolSize(long userID, long bookID) {
		return parseInt(nonNull(getMappingValue(BOOK_PEN_TOOL_SIZE, userID, bookID)));
	}

	public boolean setPenToolSize(int size, long userID, long bookID) {
		ContentValues values = new ContentValues();
		values.put(BOOK_PEN_TOOL_SIZE, String.valueOf(size));
		return setMappingValue(values, userID, bookID);
	}

	/**
	 * Marks that the user changed something in the book since the last sync.
	 */
	public void setBookUgcChangedStatus(long bookID, long userID, boolean isChanged) {
		ContentValues values = new ContentValues();
		values.put(BOOK_UGC_CHANGED_STATUS, isChanged);
		setMappingValue(values, userID, bookID);
	}

	// ******************************************************************************************
	// Bookmarks
	// ******************************************************************************************

	private BookMarkVO readBookmark(Cursor cursor) {
		BookMarkVO bookmark = new BookMarkVO();
		bookmark.setBookmarkPageID(getInt(cursor, PAGEID));
		bookmark.setBookmarkTitle(getString(cursor, BOOKMARK_NAME));
		bookmark.setDateTime(getString(cursor, BOOKMARK_DATE));
		bookmark.setUGCID(parseLong(nonNull(getString(cursor, BOOKMARK_UGC_ID))));
		bookmark.setBookmarkUserID(getString(cursor, USER_ID));
		bookmark.setChapterID(getInt(cursor, BOOKMARK_CHAPTER_ID));
		bookmark.setChaptername(getString(cursor, BOOKMARK_CHAPTER_NAME));
		bookmark.setSyncStatus(getBoolean(cursor, ISSYNC));
		bookmark.setMode(getString(cursor, MODE));
		bookmark.setFolioID(getString(cursor, FOLIOID));
		return bookmark;
	}

	private ArrayList<BookMarkVO> getBookmarks(String selection, String[] selectionArgs) {
		ArrayList<BookMarkVO> bookmarks = new ArrayList<BookMarkVO>();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(BOOKMARK_TABLE, null, selection, selectionArgs, null, null, PAGEID);
			while (cursor.moveToNext()) {
				bookmarks.add(readBookmark(cursor));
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
	 * The user's bookmark on the page with this folio, or an empty one (no title) when there is none.
	 */
	public BookMarkVO getBookMarkOnPage(long userID, String folioID, long bookID) {
		ArrayList<BookMarkVO> bookmarks = getBookmarks(USER_ID + " = ? AND " + FOLIOID + " = ? AND " + BOOKID + " = ? AND "
				+ MODE + " != ?", args(userID, folioID, bookID, MODE_DELETED));
		return bookmarks.isEmpty() ? new BookMarkVO() : bookmarks.get(0);
	}

	/**
	 * The user's bookmarks in the book: an "All" chapter with every bookmark, followed by each
	 * chapter that has bookmarks, numbered in chapter order. Empty when there is no bookmark.
	 */
	public ArrayList<UserChapterVO> getAllBookMark(long userID, long bookID) {
		ArrayList<UserChapterVO> chapters = new ArrayList<UserChapterVO>();
		ArrayList<BookMarkVO> bookmarks = getBookmarks(USER_ID + " = ? AND " + BOOKID + " = ? AND " + MODE + " != ?",
				args(userID, bookID, MODE_DELETED));
		if (bookmarks.isEmpty()) {
			return chapters;
		}
		UserChapterVO all = new UserChapterVO();
		all.setChapterName(mContext.getResources().getString(R.string.toc_all_chapters));
		all.getBookMarkList().addAll(bookmarks);
		chapters.add(all);
		java.util.TreeMap<Integer, UserChapterVO> byChapter = new java.util.TreeMap<Integer, UserChapterVO>();
		for (BookMarkVO bookmark : bookmarks) {
			UserChapterVO chapter = byChapter.get(bookmark.getChapterID());
			if (chapter == null) {
				chapter = new UserChapterVO();
				chapter.setChapterName(bookmark.getChaptername());
				byChapter.put(bookmark.getChapterID(), chapter);
			}
			chapter.getBookMarkList().add(bookmark);
		}
		int position = 1;
		for (UserChapterVO chapter : byChapter.values()) {
			chapter.setPostion(position++);
			chapters.add(chapter);
		}
		return chapters;
	}

	/**
	 * Stores a new bookmark of the user. Returns its row id, -1 on failure.
	 */
	public long addBookMark(BookMarkVO bookmark, long userID, long bookID) {
		try {
			ContentValues values = getBookmarkValues(bookmark);
			values.put(USER_ID, String.valueOf(userID));
			values.put(BOOKID, bookID);
			values.put(PAGEID, bookmark.getBookmarkPageID());
			values.put(FOLIOID, bookmark.getFolioID());
			values.put(BOOKMARK_CHAPTER_ID, bookmark.getChapterID());
			values.put(BOOKMARK_CHAPTER_NAME, bookmark.getChaptername());
			return getUserDB().insertOrThrow(BOOKMARK_TABLE, null, values);
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	private ContentValues getBookmarkValues(BookMarkVO bookmark) {
		ContentValues values = new ContentValues();
		values.put(BOOKMARK_NAME, bookmark.getBookmarkTitle());
		values.put(BOOKMARK_DATE, bookmark.getDateTime());
		values.put(MODE, bookmark.getMode());
		values.put(ISSYNC, false);
		return values;
	}

	/**
	 * A bookmark keeps no local id, so the row is found by its server id or, before the first
	 * sync, as the user's live bookmark on its page.
	 */
	private String getBookmarkSelection(BookMarkVO bookmark) {
		return bookmark.getUGCID() > 0 ? BOOKMARK_UGC_ID + " = ?" : FOLIOID + " = ? AND " + MODE + " != ?";
	}

	private String[] getBookmarkSelectionArgs(BookMarkVO bookmark, long userID, long bookID) {
		return bookmark.getUGCID() > 0 ? args(bookmark.getUGCID(), userID, bookID)
				: args(bookmark.getFolioID(), MODE_DELETED, userID, bookID);
	}

	/**
	 * Stores the renamed bookmark, or its deletion (mode "D"), to be synced.
	 */
	public void updateBookMark(BookMarkVO bookmark, long userID, long bookID) {
		try {
			getUserDB().update(BOOKMARK_TABLE, getBookmarkValues(bookmark), getBookmarkSelection(bookmark) + " AND " + USER_ID
					+ " = ? AND " + BOOKID + " = ?", getBookmarkSelectionArgs(bookmark, userID, bookID));
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Deletes a bookmark the server does not have yet.
	 */
	public void deleteBookMark(BookMarkVO bookmark, long userID, long bookID) {
		try {
			getUserDB().delete(BOOKMARK_TABLE, getBookmarkSelection(bookmark) + " AND " + USER_ID + " = ? AND " + BOOKID + " = ?",
					getBookmarkSelectionArgs(bookmark, userID, bookID));
		} catch (Exception e) {
			logException(e);
		}
	}

	// ******************************************************************************************
	// Highlights and notes
	// ******************************************************************************************

	private static String toShareText(HashSet<Integer> users) {
		StringBuilder text = new StringBuilder();
		for (Integer user : users) {
			if (text.length() > 0) {
				text.append(COMMA_SEPERATOR);
			}
			text.append(user);
		}
		return text.toString();
	}

	private static HashSet<Integer> fromShareText(String text) {
		HashSet<Integer> users = new HashSet<Integer>();
		if (text != null) {
			for (String user : text.split(COMMA_SEPERATOR)) {
				if (!user.trim().isEmpty()) {
					users.add(parseInt(user));
				}
			}
		}
		return users;
	}

	private static JSONArray toCommentsJSON(ArrayList<CommentsVO> comments) throws JSONException {
		JSONArray array = new JSONArray();
		for (CommentsVO comment : comments) {
			JSONObject item = new JSONObject();
			item.put("Text", comment.getCommentData());
			item.put("Date", comment.getDateTime());
			item.put("DisplayName", comment.getDisplayName());
			item.put("UserID", comment.getUserID());
			array.put(item);
		}
		return array;
	}

	private static ArrayList<CommentsVO> fromCommentsJSON(String text) {
		ArrayList<CommentsVO> comments = new ArrayList<CommentsVO>();
		if (text == null || text.isEmpty()) {
			return comments;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				CommentsVO comment = new CommentsVO();
				comment.setCommentData(item.optString("Text"));
				comment.setDateTime(item.optString("Date"));
				comment.setDisplayName(item.optString("DisplayName"));
				comment.setUserID(item.optLong("UserID"));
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
	private static String toCreatorJSON(IUser user) {
		JSONObject creator = new JSONObject();
		try {
			creator.put("id", user.getUserID());
			creator.put("firstName", nonNull(user.getFirstName()));
			creator.put("lastName", nonNull(user.getLastName()));
			creator.put("userName", nonNull(user.getUserName()));
		} catch (JSONException e) {
			logException(e);
		}
		return creator.toString();
	}

	private static UserVO fromCreatorJSON(String text, long defaultUserID) {
		UserVO user = new UserVO();
		user.setUserID(defaultUserID);
		if (text != null && !text.isEmpty()) {
			try {
				JSONObject creator = new JSONObject(text);
				user.setUserID(creator.optLong("id", defaultUserID));
				user.setFirstName(creator.optString("firstName"));
				user.setLastName(creator.optString("lastName"));
				user.setUserName(creator.optString("userName"));
				user.setDisplayName(creator.optString("firstName") + " " + creator.optString("lastName"));
			} catch (JSONException e) {
				// A creator stored as a bare user id.
				user.setUserID(parseLong(text));
			}
		}
		return user;
	}

	private ContentValues getHighlightValues(HighlightVO highlight) throws JSONException {
		ContentValues values = new ContentValues();
		values.put(PAGEID, highlight.getPageID());
		values.put(HIGHLIGHT_TABLE_STARTWORD_INDEX, highlight.getStartIndex());
		values.put(HIGHLIGHT_TABLE_ENDWORD_INDEX, highlight.getEndIndex());
		values.put(HIGHLIGHT_TABLE_DATA, highlight.getNoteData());
		values.put(HIGHLIGHT_TABLE_CHAPTER_NAME, highlight.getChapterName());
		values.put(DATE_TIME, highlight.getDateTime());
		values.put(HIGHLIGHT_TABLE_UGC_ID, highlight.getUGCID());
		String text = highlight.getHighlightedData();
		values.put(HIGHLIGHT_TABLE_HIGHLIGHTED_TEXT, text.isEmpty() ? highlight.getHighlightedText() : text);
		values.put(MODE, highlight.getMode());
		values.put(HIGHLIGHT_TABLE_SHARED_WITH, toShareText(highlight.getUserShareColl()));
		values.put(HIGHLIGHT_TABLE_COMMENTED_BY, toCommentsJSON(highlight.getCommentVos()).toString());
		values.put(HIGHLIGHT_TABLE_ACTION_TAKEN, highlight.getActionTakenStatus());
		values.put(HIGHLIGHT_TABLE_IMPORTANT, highlight.isImportant());
		values.put(HIGHLIGHT_TABLE_X_POSTION, highlight.getX());
		values.put(HIGHLIGHT_TABLE_Y_POSTION, highlight.getY());
		values.put(HIGHLIGHT_TABLE_HIGHLIGHT_COLOR, highlight.getColor());
		values.put(FOLIOID, highlight.getFolioID());
		values.put(HIGHLIGHT_NOTE_SHARED, highlight.isNoteShared());
		return values;
	}

	private HighlightVO readHighlight(Cursor cursor, long userID) {
		HighlightVO highlight = new HighlightVO();
		highlight.setLocalID(getLong(cursor, HIGHLIGHT_TABLE_HIGHLIGHT_ID));
		highlight.setPageID(getInt(cursor, PAGEID));
		highlight.setStartIndex(getInt(cursor, HIGHLIGHT_TABLE_STARTWORD_INDEX));
		highlight.setEndIndex(getInt(cursor, HIGHLIGHT_TABLE_ENDWORD_INDEX));
		highlight.setNoteData(getString(cursor, HIGHLIGHT_TABLE_DATA));
		highlight.setChapterName(getString(cursor, HIGHLIGHT_TABLE_CHAPTER_NAME));
		highlight.setDateTime(getString(cursor, DATE_TIME));
		highlight.setUGCID(getLong(cursor, HIGHLIGHT_TABLE_UGC_ID));
		highlight.setHighlightedText(getString(cursor, HIGHLIGHT_TABLE_HIGHLIGHTED_TEXT));
		highlight.setSyncStatus(getBoolean(cursor, ISSYNC));
		highlight.setMode(getString(cursor, MODE));
		highlight.setCreatedByUserVO(fromCreatorJSON(getString(cursor, HIGHLIGHT_TABLE_CREATED_BY), userID));
		highlight.setUserShareColl(fromShareText(getString(cursor, HIGHLIGHT_TABLE_SHARED_WITH)));
		highlight.setCommentVos(fromCommentsJSON(getString(cursor, HIGHLIGHT_TABLE_COMMENTED_BY)));
		String actionTaken = getString(cursor, HIGHLIGHT_TABLE_ACTION_TAKEN);
		highlight.setActionTakenStatus(actionTaken == null ? "Y" : actionTaken);
		highlight.setImportant(getBoolean(cursor, HIGHLIGHT_TABLE_IMPORTANT));
		highlight.setX(getFloat(cursor, HIGHLIGHT_TABLE_X_POSTION));
		highlight.setY(getFloat(cursor, HIGHLIGHT_TABLE_Y_POSTION));
		highlight.setSharedDataChanged(getInt(cursor, HIGHLIGHT_TABLE_SHARED_DATA_SYNC_STATUS) == 0);
		highlight.setColor(getString(cursor, HIGHLIGHT_TABLE_HIGHLIGHT_COLOR));
		highlight.setFolioID(getString(cursor, FOLIOID));
		highlight.setNoteShared(getBoolean(cursor, HIGHLIGHT_NOTE_SHARED));
		if (highlight.getStartIndex() > -1 && highlight.getEndIndex() > -1) {
			highlight.setWordRectVos(getWordsOnPage(highlight.getPageID(), highlight.getStartIndex(), highlight.getEndIndex()));
		}
		return highlight;
	}

	private ArrayList<HighlightVO> getHighlights(long userID, String selection, String[] selectionArgs) {
		ArrayList<HighlightVO> highlights = new ArrayList<HighlightVO>();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(HIGHTLIGHT_TABLE, null, selection, selectionArgs, null, null, HIGHLIGHT_TABLE_HIGHLIGHT_ID);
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
	 * The highlights and notes on the page with this folio that the user sees there: the user's
	 * own and the shared notes the user accepted.
	 */
	public ArrayList<HighlightVO> getHighlighDataOnPage(long userID, String folioID, long bookID) {
		return getHighlights(userID, USER_ID + " = ? AND " + FOLIOID + " = ? AND " + BOOKID + " = ? AND " + MODE + " != ? AND ("
				+ HIGHLIGHT_TABLE_ACTION_TAKEN + " IS NULL OR " + HIGHLIGHT_TABLE_ACTION_TAKEN + " = ?)",
				args(userID, folioID, bookID, MODE_DELETED, "Y"));
	}

	/**
	 * All the user's highlights and notes in the book, with the shared notes waiting for an answer
	 * ("N"); rejected ones ("R") are left out.
	 */
	public ArrayList<HighlightVO> getUserHighlighData(long userID, long bookID) {
		return getHighlights(userID, USER_ID + " = ? AND " + BOOKID + " = ? AND " + MODE + " != ? AND ("
				+ HIGHLIGHT_TABLE_ACTION_TAKEN + " IS NULL OR " + HIGHLIGHT_TABLE_ACTION_TAKEN + " != ?)",
				args(userID, bookID, MODE_DELETED, "R"));
	}

	/**
	 * How many highlights and notes the book holds.
	 */
	public long getHighlightCount(long bookID) {
		return queryLong(getUserDB(), "SELECT COUNT(*) FROM " + HIGHTLIGHT_TABLE + " WHERE " + BOOKID + " = ? AND " + MODE
				+ " != ?", args(bookID, MODE_DELETED), 0);
	}

	/**
	 * Stores a new highlight or note of the user. Returns its local id, -1 on failure.
	 */
	public long addHighlight(HighlightVO highlight, long userID, long bookID) {
		try {
			ContentValues values = getHighlightValues(highlight);
			values.put(USER_ID, String.valueOf(userID));
			values.put(BOOKID, bookID);
			values.put(ISSYNC, false);
			IUser creator = highlight.getCreatedByUserVO() != null ? highlight.getCreatedByUserVO() : getUser(USER_ID + " = ?", args(userID));
			values.put(HIGHLIGHT_TABLE_CREATED_BY, creator == null ? String.valueOf(userID) : toCreatorJSON(creator));
			values.put(HIGHLIGHT_TABLE_SHARED_DATA_SYNC_STATUS, highlight.getUserShareColl().isEmpty() ? 1 : 0);
			long localID = getUserDB().insertOrThrow(HIGHTLIGHT_TABLE, null, values);
			highlight.setLocalID(localID);
			return localID;
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	/**
	 * Stores the changed highlight or note, to be synced. When the users it is shared with changed,
	 * the sharing is synced again too. Returns its local id, -1 on failure. The listener hears of
	 * a success.
	 */
	public long updateHighlight(HighlightVO highlight, long userID, long bookID, IDBActionCompleteListener listener) {
		try {
			ContentValues values = getHighlightValues(highlight);
			if (highlight.getUGCID() <= 0) {
				// The reader's copy may predate the sync that gave the note its server id; keep that id.
				values.remove(HIGHLIGHT_TABLE_UGC_ID);
			}
			values.put(ISSYNC, false);
			String storedShares = queryString(getUserDB(), "SELECT " + HIGHLIGHT_TABLE_SHARED_WITH + " FROM " + HIGHTLIGHT_TABLE
					+ " WHERE " + HIGHLIGHT_TABLE_HIGHLIGHT_ID + " = ?", args(highlight.getLocalID()));
			if (highlight.isSharedDataChanged() || !nonNull(storedShares).equals(toShareText(highlight.getUserShareColl()))) {
				values.put(HIGHLIGHT_TABLE_SHARED_DATA_SYNC_STATUS, 0);
			}
			int updated = getUserDB().update(HIGHTLIGHT_TABLE, values, HIGHLIGHT_TABLE_HIGHLIGHT_ID + " = ? AND " + USER_ID
					+ " = ? AND " + BOOKID + " = ?", args(highlight.getLocalID(), userID, bookID));
			if (updated > 0) {
				if (listener != null) {
					listener.shouldRefreshPage();
				}
				return highlight.getLocalID();
			}
		} catch (Exception e) {
			logException(e);
		}
		return -1;
	}

	/**
	 * Deletes a highlight or note the server does not have yet. The listener hears of a success.
	 */
	public boolean deleteHighlight(HighlightVO highlight, long userID, long bookID, IDBActionCompleteListener listener) {
		try {
			// The caller's copy may predate the sync that gave the row a server id: then the server must hear of it.
			ContentValues marked = new ContentValues();
			marked.put(MODE, MODE_DELETED);
			marked.put(ISSYNC, false);
			int deleted = getUserDB().update(HIGHTLIGHT_TABLE, marked, HIGHLIGHT_TABLE_HIGHLIGHT_ID + " = ? AND " + USER_ID
					+ " = ? AND " + BOOKID + " = ? AND " + HIGHLIGHT_TABLE_UGC_ID + " > 0", args(highlight.getLocalID(), userID, bookID));
			if (deleted == 0) {
				deleted = getUserDB().delete(HIGHTLIGHT_TABLE, HIGHLIGHT_TABLE_HIGHLIGHT_ID + " = ? AND " + USER_ID + " = ? AND "
						+ BOOKID + " = ?", args(highlight.getLocalID(), userID, bookID));
			}
			if (deleted > 0) {
				if (listener != null) {
					listener.shouldRefreshPage();
				}
				return true;
			}
		} catch (Exception e) {
			logException(e);
		}
		return false;
	}

	/**
	 * Records the user's answer to a shared note: "Y" accepted, "R" rejected.
	 */
	public void updateActionTakenForHighlights(long ugcID, String actionTaken, long userID) {
		try {
			ContentValues values = new ContentValues();
			values.put(HIGHLIGHT_TABLE_ACTION_TAKEN, actionTaken);
			getUserDB().update(HIGHTLIGHT_TABLE, values, HIGHLIGHT_TABLE_UGC_ID + " = ? AND " + USER_ID + " = ?", args(ugcID, userID));
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * How many notes shared with the user in the book wait for an answer.
	 */
	public int getNewNoteShareData(long userID, long bookID) {
		return (int) queryLong(getUserDB(), "SELECT COUNT(*) FROM " + HIGHTLIGHT_TABLE + " WHERE " + USER_ID + " = ? AND "
				+ BOOKID + " = ? AND " + HIGHLIGHT_TABLE_ACTION_TAKEN + " = ? AND " + MODE + " != ?",
				args(userID, bookID, "N", MODE_DELETED), 0);
	}

	/**
	 * The server has the users the notes are shared with now.
	 */
	public void updateHighlightAfterCollabs(ArrayList<Long> ugcIDs) {
		if (ugcIDs == null) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put(HIGHLIGHT_TABLE_SHARED_DATA_SYNC_STATUS, 1);
			for (Long ugcID : ugcIDs) {
				getUserDB().update(HIGHTLIGHT_TABLE, values, HIGHLIGHT_TABLE_UGC_ID + " = ?", args(ugcID));
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	// ******************************************************************************************
	// Pen marks and protractor figures
	// ******************************************************************************************

	/**
	 * A stroke as stored in pentoolPath: {"points":[{"x":..,"y":..},...],"color":"...","thickness":n}.
	 * A UGC item carries the points as its ugcData and the rest in its metadata.
	 */
	private static String toPenJSON(PentoolVO pen) throws JSONException {
		JSONArray points = new JSONArray();
		for (Point point : pen.getPointarray()) {
			JSONObject item = new JSONObject();
			item.put("x", point.x);
			item.put("y", point.y);
			points.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("points", points);
		json.put("color", pen.getColor());
		json.put("thickness", pen.getThickness());
		return json.toString();
	}

	private static void fromPenJSON(String text, PentoolVO pen) {
		ArrayList<Point> points = new ArrayList<Point>();
		if (text != null && !text.isEmpty()) {
			try {
				JSONObject json = new JSONObject(text);
				JSONArray array = json.getJSONArray("points");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					points.add(new Point(item.getInt("x"), item.getInt("y")));
				}
				pen.setColor(json.optString("color"));
				pen.setThickness(json.optInt("thickness"));
			} catch (JSONException e) {
				logException(e);
			}
		}
		pen.setPointarray(points);
		pen.setPentoolPathArea(getPathArea(points));
	}

	private static float getPathArea(ArrayList<Point> points) {
		if (points.isEmpty()) {
			return 0;
		}
		int left = points.get(0).x, right = left, top = points.get(0).y, bottom = top;
		for (Point point : points) {
			left = Math.min(left, point.x);
			right = Math.max(right, point.x);
			top = Math.min(top, point.y);
			bottom = Math.max(bottom, point.y);
		}
		return (float) (right - left) * (bottom - top);
	}

	private PentoolVO readPen(Cursor cursor) {
		PentoolVO pen = new PentoolVO();
		pen.setLocalID(getLong(cursor, PENTOOL_ID));
		pen.setPageId(String.valueOf(getInt(cursor, PAGEID)));
		fromPenJSON(getString(cursor, PENTOOL_PATH_ARRAY), pen);
		pen.setDateTime(getString(cursor, DATE_TIME));
		pen.setUGCID(parseLong(nonNull(getString(cursor, PENTOOL_UGC_ID))));
		pen.setSyncStatus(getBoolean(cursor, ISSYNC));
		pen.setMode(getString(cursor, MODE));
		pen.setCreatedbyME(getBoolean(cursor, CREATED_BY_ME));
		pen.setIsSubmitted(getBoolean(cursor, ISSUBMIT));
		pen.setFolioID(getString(cursor, FOLIOID));
		pen.setmPentool(getBoolean(cursor, IS_PENTOOL));
		return pen;
	}

	private ArrayList<PentoolVO> getPens(String selection, String[] selectionArgs) {
		ArrayList<PentoolVO> pens = new ArrayList<PentoolVO>();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(PENTOOL_TABLE, null, selection, selectionArgs, null, null, PENTOOL_ID);
			while (cursor.moveToNext()) {
				pens.add(readPen(cursor));
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pens;
	}

	/**
	 * The pen strokes on the page with this folio, the user's and the teacher's.
	 */
	public ArrayList<PentoolVO> getMarkersOnPage(long userID, String folioID, long bookID) {
		return getPens(USER_ID + " = ? AND " + FOLIOID + " = ? AND " + BOOKID + " = ? AND " + MODE + " != ? AND " + IS_PENTOOL
				+ " = 1", args(userID, folioID, bookID, MODE_DELETED));
	}

	/**
	 * The protractor figures on the page with this folio.
	 */
	public ArrayList<PentoolVO> getProtractorOnPage(long userID, String folioID, long bookID) {
		return getPens(USER_ID + " = ? AND " + FOLIOID + " = ? AND " + BOOKID + " = ? AND " + MODE + " != ? AND " + IS_PENTOOL
				+ " = 0", args(userID, folioID, bookID, MODE_DELETED));
	}

	/**
	 * The user's pen strokes in the book drawn since the pen tool was last closed and not synced,
	 * oldest first: what undo can take back.
	 */
	public ArrayList<PentoolVO> getNonSyncedPenCollections(long userID, long bookID) {
		return getPens(USER_ID + " = ? AND " + BOOKID + " = ? AND " + MODE + " != ? AND " + IS_PENTOOL + " = 1 AND " + ISSYNC
				+ " = 0 AND " + CREATED_BY_ME + " = 1 AND (" + ISDONECLICKED + " IS NULL OR " + ISDONECLICKED + " = 0)",
				args(userID, bookID, MODE_DELETED));
	}

	private ContentValues getPenValues(PentoolVO pen) throws JSONException {
		ContentValues values = new ContentValues();
		int pageID = pen.getPageId() != null ? parseInt(pen.getPageId()) : getPageIDForFolio(pen.getFolioID());
		values.put(PAGEID, pageID);
		values.put(PENTOOL_PATH_ARRAY, toPenJSON(pen));
		values.put(DATE_TIME, pen.getDateTime());
		values.put(MODE, pen.getMode());
		values.put(ISSUBMIT, pen.isSubmitted());
		values.put(FOLIOID, pen.getFolioID());
		values.put(IS_PENTOOL, pen.ismPentool());
		return values;
	}

	/**
	 * Stores a new stroke or protractor figure of the user. Returns its local id, -1 on failure.
	 */
	public long addPenMarkers(PentoolVO pen, long userID, long bookID) {
		try {
			ContentValues values = getPenValues(pen);
			values.put(USER_ID, String.valueOf(userID));
			values.put(BOOKID, bookID);
			values.put(ISSYNC, false);
			values.put(CREATED_BY_ME, pen.isCreatedbyME());
			values.put(ISDONECLICKED, false);
			long localID = getUserDB().insertOrThrow(PENTOOL_TABLE, null, values);
			pen.setLocalID(localID);
			return localID;
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	/**
	 * Stores the changed stroke (or its deletion, mode "D"), to be synced.
	 */
	public void updatePenMarkers(PentoolVO pen, long userID, long bookID) {
		try {
			ContentValues values = getPenValues(pen);
			values.put(ISSYNC, false);
			getUserDB().update(PENTOOL_TABLE, values, PENTOOL_ID + " = ? AND " + USER_ID + " = ? AND " + BOOKID + " = ?",
					args(pen.getLocalID(), userID, bookID));
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The pen tool was closed on this page: its strokes can no longer be undone.
	 */
	public void updatePenmarks(long userID, String pageID, long bookID) {
		try {
			ContentValues values = new ContentValues();
			values.put(ISDONECLICKED, true);
			getUserDB().update(PENTOOL_TABLE, values, USER_ID + " = ? AND " + PAGEID + " = ? AND " + BOOKID + " = ?",
					args(userID, pageID, bookID));
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Deletes a stroke the server does not have yet.
	 */
	public void deletePenMarkers(PentoolVO pen, long userID) {
		try {
			// As deleteHighlight: a stroke the server has by now is marked, not deleted.
			ContentValues marked = new ContentValues();
			marked.put(MODE, MODE_DELETED);
			marked.put(ISSYNC, false);
			if (getUserDB().update(PENTOOL_TABLE, marked, PENTOOL_ID + " = ? AND " + USER_ID + " = ? AND CAST(" + PENTOOL_UGC_ID
					+ " AS INTEGER) > 0", args(pen.getLocalID(), userID)) == 0) {
				getUserDB().delete(PENTOOL_TABLE, PENTOOL_ID + " = ? AND " + USER_ID + " = ?", args(pen.getLocalID(), userID));
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	// ******************************************************************************************
	// Answers to activities (fill in the blank, drop down) and their submission
	// ******************************************************************************************

	/**
	 * Stores the user's answer to the activity on the link (on the page with this folio), to be
	 * synced: the answer replaces the one stored before.
	 */
	public void saveFibData(LinkVO link, long userID, long bookID, String folioID) {
		try {
			String selection = LINK_ID + " = ? AND " + USER_ID + " = ? AND " + BOOKID + " = ? AND " + MODE + " != ?";
			String[] selectionArgs = args(link.getLinkID(), userID, bookID, MODE_DELETED);
			// -1 when the user has no answer to the link yet, otherwise its server id (0 before the
			// first sync).
			long ugcID = queryLong(getUserDB(), "SELECT IFNULL(" + LINK_UGC_ID + ", 0) FROM " + ACTIVITY_USER_INPUT_TABLE
					+ " WHERE " + selection, selectionArgs, -1);
			ContentValues values = new ContentValues();
			values.put(USER_INPUT, link.getUserAnswer());
			values.put(DATE_TIME, com.rentalio.kitaboo.constants.utils.Utils.getDateTime());
			values.put(MODE, ugcID > 0 ? "M" : MODE_NEW);
			values.put(ISSYNC, false);
			values.put(ISSUBMIT, link.IsSubmitted());
			if (ugcID > -1) {
				getUserDB().update(ACTIVITY_USER_INPUT_TABLE, values, selection, selectionArgs);
			} else {
				values.put(LINK_ID, link.getLinkID());
				values.put(USER_ID, userID);
				values.put(BOOKID, bookID);
				values.put(PAGEID, link.getPageID());
				values.put(FOLIOID, folioID);
				values.put(CREATED_BY_ME, true);
				getUserDB().insertOrThrow(ACTIVITY_USER_INPUT_TABLE, null, values);
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Whether the user has answers or pen strokes in the book that are not submitted yet.
	 */
	public boolean checkForActivitySubmitDAata(long userID, long bookID) {
		long answers = queryLong(getUserDB(), "SELECT COUNT(*) FROM " + ACTIVITY_USER_INPUT_TABLE + " WHERE " + USER_ID
				+ " = ? AND " + BOOKID + " = ? AND " + MODE + " != ? AND (" + ISSUBMIT + " IS NULL OR " + ISSUBMIT + " = 0)",
				args(userID, bookID, MODE_DELETED), 0);
		long pens = queryLong(getUserDB(), "SELECT COUNT(*) FROM " + PENTOOL_TABLE + " WHERE " + USER_ID + " = ? AND " + BOOKID
				+ " = ? AND " + MODE + " != ? AND " + CREATED_BY_ME + " = 1 AND (" + ISSUBMIT + " IS NULL OR " + ISSUBMIT + " = 0)",
				args(userID, bookID, MODE_DELETED), 0);
		return answers + pens > 0;
	}

	/**
	 * Marks the user's answers and pen strokes in the book as submitted (submitted = 1), to be
	 * synced, and records the time of the submission on the book.
	 */
	public boolean updateIsSubmitted(int submitted, long userID, long bookID, String dateTime) {
		SQLiteDatabase db = getUserDB();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(ISSUBMIT, submitted);
			values.put(ISSYNC, false);
			db.update(ACTIVITY_USER_INPUT_TABLE, values, USER_ID + " = ? AND " + BOOKID + " = ? AND " + MODE + " != ?",
					args(userID, bookID, MODE_DELETED));
			db.update(PENTOOL_TABLE, values, USER_ID + " = ? AND " + BOOKID + " = ? AND " + MODE + " != ? AND " + CREATED_BY_ME
					+ " = 1", args(userID, bookID, MODE_DELETED));
			ContentValues mapping = new ContentValues();
			mapping.put(ISSUBMITTED, submitted);
			mapping.put(TIMESTAMP, dateTime);
			db.update(USERS_AND_BOOKS_MAPPING_TABLE, mapping, USER_ID + " = ? AND " + BOOKID + " = ?", args(userID, bookID));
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
	 * Clears the user's answers on the page with this folio: submitted ones (submitted 1) or the
	 * others (0). Answers the server has are kept as deletions to sync. The page's links lose the
	 * answers too. True when an answer was cleared.
	 */
	public boolean deleteFibData(long userID, long bookID, int submitted, String folioID, UserPageVO page) {
		SQLiteDatabase db = getUserDB();
		String selection = USER_ID + " = ? AND " + BOOKID + " = ? AND " + FOLIOID + " = ? AND " + MODE + " != ? AND "
				+ (submitted == 0 ? "(" + ISSUBMIT + " IS NULL OR " + ISSUBMIT + " = 0)" : ISSUBMIT + " = 1");
		String[] selectionArgs = args(userID, bookID, folioID, MODE_DELETED);
		HashSet<Long> linkIDs = new HashSet<Long>();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(ACTIVITY_USER_INPUT_TABLE, new String[]{LINK_ID}, selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				linkIDs.add(cursor.getLong(0));
			}
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(MODE, MODE_DELETED);
			values.put(USER_INPUT, "");
			values.put(ISSYNC, false);
			db.update(ACTIVITY_USER_INPUT_TABLE, values, selection + " AND " + LINK_UGC_ID + " > 0", selectionArgs);
			db.delete(ACTIVITY_USER_INPUT_TABLE, selection + " AND (" + LINK_UGC_ID + " IS NULL OR " + LINK_UGC_ID + " <= 0)",
					selectionArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logException(e);
			return false;
		} finally {
			db.endTransaction();
		}
		if (page != null) {
			for (LinkVO link : page.getLinkCollection()) {
				if (linkIDs.contains(link.getLinkID())) {
					link.setUserAnswer("");
					link.setSubmitted(false);
				}
			}
		}
		return !linkIDs.isEmpty();
	}

	// ******************************************************************************************
	// Page tracking
	// ******************************************************************************************

	private static JSONArray toResourcesJSON(ArrayList<LinkVO> links) throws JSONException {
		JSONArray array = new JSONArray();
		for (LinkVO link : links) {
			JSONObject item = new JSONObject();
			item.put("id", link.getLinkID());
			item.put("category", link.getType().toString());
			item.put("title", link.getUrl());
			item.put("type", link.getResourceViewMode());
			array.put(item);
		}
		return array;
	}

	private static void fromResourcesJSON(String text, ArrayList<LinkVO> links) {
		if (text == null || text.isEmpty()) {
			return;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				LinkVO link = new LinkVO();
				link.setLinkID(item.optLong("id"));
				link.setType(item.optString("category"));
				link.setUrl(item.optString("title"));
				link.setResourceViewMode(item.optString("type"));
				links.add(link);
			}
		} catch (JSONException e) {
			logException(e);
		}
	}

	/**
	 * Records a visit to a page for page tracking. One row per page and opening of the book
	 * (openTimeStamp): the time spent adds up, the counts and opened resources are the page's as
	 * they stand. The class is not stored; the tracking service sends the book's first class.
	 */
	public void addUpdatePageTrackingData(long userID, long classID, UserPageVO page, Context context, long bookID,
			String openTimeStamp) {
		try {
			ContentValues values = new ContentValues();
			values.put(FOLIOID, page.getFolioID());
			values.put(PAGE_TRACKING_RESOURCE, toResourcesJSON(page.getResourcesOpened()).toString());
			values.put(PAGE_TRACKING_NOTE_CREATED_COUNT, page.getTotalNotesCreated());
			values.put(PAGE_TRACKING_NOTE_DELETED_COUNT, page.getTotalNotesDeleted());
			values.put(PAGE_TRACKING_NOTE_SHARED_COUNT, page.getTotalNotesShared());
			values.put(PAGE_TRACKING_HIGHLIGHT_SHARED_COUNT, page.getTotalHighlightsShared());
			values.put(PAGE_TRACKING_IMPORTANT_HIGHLIGHT_SHARED_COUNT, page.getTotalImpHighlightsShared());
			values.put(PAGE_TRACKING_IMPORTANT_HIGHLIGHT_CREATED_COUNT, page.getTotalImpHightlightCreated());
			values.put(PAGE_TRACKING_NORMAL_HIGHLIGHT_CREATED_COUNT, page.getTotalNormalHightlightCreated());
			values.put(PAGE_TRACKING_IMPORTANT_HIGHLIGHT_DELETED_COUNT, page.getTotalImpHightlightDeleted());
			values.put(PAGE_TRACKING_NORMAL_HIGHLIGHT_DELETED_COUNT, page.getTotalNormalHightlightDeleted());
			values.put(PAGE_TRACKING_CHAPTER_NAME, page.getChapterName());
			values.put(PAGE_TRACKING_CHAPTER_ID, page.getChapterID());
			String selection = PAGE_TRACKING_USERID + " = ? AND " + BOOKID + " = ? AND " + PAGEID + " = ? AND "
					+ PAGE_TRACKING_OPEN_TIMESTAMP + " = ?";
			String[] selectionArgs = args(userID, bookID, page.getPageID(), openTimeStamp);
			long timeSpent = queryLong(getUserDB(), "SELECT " + PAGE_TRACKING_TIME_SPENT + " FROM " + PAGE_TRACKING_TABLE
					+ " WHERE " + selection, selectionArgs, -1);
			if (timeSpent > -1) {
				values.put(PAGE_TRACKING_TIME_SPENT, timeSpent + parseLong(nonNull(page.getTimeSpent())));
				getUserDB().update(PAGE_TRACKING_TABLE, values, selection, selectionArgs);
			} else {
				values.put(PAGE_TRACKING_USERID, userID);
				values.put(BOOKID, bookID);
				values.put(PAGEID, page.getPageID());
				values.put(PAGE_TRACKING_OPEN_TIMESTAMP, openTimeStamp);
				values.put(PAGE_TRACKING_TIME_SPENT, parseLong(nonNull(page.getTimeSpent())));
				getUserDB().insertOrThrow(PAGE_TRACKING_TABLE, null, values);
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The user's page tracking rows of the book, to send. The access time of a row is the time
	 * the book was opened.
	 */
	public ArrayList<PageTrackingVO> getAnalayticsTrackingPages(Context context, long userID, long bookID) {
		ArrayList<PageTrackingVO> pages = new ArrayList<PageTrackingVO>();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(PAGE_TRACKING_TABLE, null, PAGE_TRACKING_USERID + " = ? AND " + BOOKID + " = ?",
					args(userID, bookID), null, null, PAGE_TRACKING_ID);
			while (cursor.moveToNext()) {
				PageTrackingVO page = new PageTrackingVO();
				page.setDateTime(getString(cursor, PAGE_TRACKING_OPEN_TIMESTAMP));
				page.setmOpenTimeStamp(getString(cursor, PAGE_TRACKING_OPEN_TIMESTAMP));
				page.setDisplayNum(getString(cursor, FOLIOID));
				page.setTimeSpent(String.valueOf(getLong(cursor, PAGE_TRACKING_TIME_SPENT)));
				page.setmChapterID(getString(cursor, PAGE_TRACKING_CHAPTER_ID));
				page.setmChapterName(getString(cursor, PAGE_TRACKING_CHAPTER_NAME));
				page.setTotalNotesCreated(getInt(cursor, PAGE_TRACKING_NOTE_CREATED_COUNT));
				page.setTotalNotesDeleted(getInt(cursor, PAGE_TRACKING_NOTE_DELETED_COUNT));
				page.setTotalNotesShared(getInt(cursor, PAGE_TRACKING_NOTE_SHARED_COUNT));
				page.setTotalNotesReceived(getInt(cursor, PAGE_TRACKING_NOTE_RECEIVED_COUNT));
				page.setTotalHighlightsShared(getInt(cursor, PAGE_TRACKING_HIGHLIGHT_SHARED_COUNT));
				page.setTotalHighlightsReceived(getInt(cursor, PAGE_TRACKING_HIGHLIGHT_RECEIVED_COUNT));
				page.setTotalImpHighlightsShared(getInt(cursor, PAGE_TRACKING_IMPORTANT_HIGHLIGHT_SHARED_COUNT));
				page.setTotalImpHighlightsReceived(getInt(cursor, PAGE_TRACKING_IMPORTANT_HIGHLIGHT_RECEIVED_COUNT));
				page.setTotalImpHightlightCreated(getInt(cursor, PAGE_TRACKING_IMPORTANT_HIGHLIGHT_CREATED_COUNT));
				page.setTotalNormalHightlightCreated(getInt(cursor, PAGE_TRACKING_NORMAL_HIGHLIGHT_CREATED_COUNT));
				page.setTotalImpHighlightDeleted(getInt(cursor, PAGE_TRACKING_IMPORTANT_HIGHLIGHT_DELETED_COUNT));
				page.setTotalNormalHighlightDeleted(getInt(cursor, PAGE_TRACKING_NORMAL_HIGHLIGHT_DELETED_COUNT));
				fromResourcesJSON(getString(cursor, PAGE_TRACKING_RESOURCE), page.getResourcesOpened());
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
	 * The server has the user's page tracking of the book.
	 */
	public void deletePageTrackingData(long userID, long bookID) {
		try {
			getUserDB().delete(PAGE_TRACKING_TABLE, PAGE_TRACKING_USERID + " = ? AND " + BOOKID + " = ?", args(userID, bookID));
		} catch (Exception e) {
			logException(e);
		}
	}

	// ******************************************************************************************
	// SCORM activities
	// ******************************************************************************************

	/**
	 * Stores the state of a SCORM activity, replacing the one stored for the same activity, book
	 * and class.
	 */
	public void insertScorm(ScormVO scorm) {
		try {
			ContentValues values = new ContentValues();
			values.put(SCO_ID, scorm.getmSCO_ID());
			values.put(BOOK_ID, scorm.getmBOOK_ID());
			values.put(DEVICE_TYPE, scorm.getmDEVICE_TYPE());
			values.put(DEVICE_ID, scorm.getmDEVICE_ID());
			values.put(CLASS_ID, scorm.getmCLASS_ID());
			values.put(CMI, scorm.getmCMICORE() == null ? null : scorm.getmCMICORE().toString());
			values.put(ISSYNC, scorm.ismIsSync());
			String selection = SCO_ID + " = ? AND " + BOOK_ID + " = ? AND " + CLASS_ID + " = ?";
			String[] selectionArgs = args(scorm.getmSCO_ID(), scorm.getmBOOK_ID(), scorm.getmCLASS_ID());
			if (getUserDB().update(SCORM_ACTIVITY_TABLE, values, selection, selectionArgs) == 0) {
				getUserDB().insertOrThrow(SCORM_ACTIVITY_TABLE, null, values);
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The server has the book's SCORM states.
	 */
	public void updateScorm(long bookID) {
		try {
			ContentValues values = new ContentValues();
			values.put(ISSYNC, true);
			getUserDB().update(SCORM_ACTIVITY_TABLE, values, BOOK_ID + " = ?", args(bookID));
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * The book's SCORM states the server does not have yet, each as {"scoId", "cmi.core",
	 * "classID"}. The other arguments describe the state being sent with them and are not needed
	 * here.
	 */
	public JSONArray getOfflineAllScorms(Context context, long scoID, JSONObject cmiCore, String classID, String deviceID,
			String deviceType, long bookID, boolean isSync) {
		JSONArray scorms = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(SCORM_ACTIVITY_TABLE, null, BOOK_ID + " = ? AND (" + ISSYNC + " IS NULL OR " + ISSYNC
					+ " = 0)", args(bookID), null, null, SCORM_ID);
			while (cursor.moveToNext()) {
				JSONObject item = new JSONObject();
				item.put("scoId", getString(cursor, SCO_ID));
				String cmi = getString(cursor, CMI);
				item.put("cmi.core", cmi == null ? new JSONObject() : new JSONObject(cmi));
				item.put("classID", getString(cursor, CLASS_ID));
				scorms.put(item);
			}
		} catch (Exception e) {
			logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return scorms;
	}

	// ******************************************************************************************
	// UGC sync
	// ******************************************************************************************

	/**
	 * A UGC item as the saveUGC service takes it. status is "NEW", "UPDATE" (the server has the
	 * item) or "DELETE".
	 */
	private static JSONObject newUGCItem(String type, long ugcID, long localID, int pageID, String folioID, String ugcData,
			JSONObject metadata, String mode, boolean important, String createdOn) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("id", String.valueOf(ugcID));
		item.put("localId", String.valueOf(localID));
		item.put("type", type);
		item.put("pageId", String.valueOf(pageID));
		item.put("folioID", nonNull(folioID));
		item.put("ugcData", nonNull(ugcData));
		item.put("metadata", metadata);
		item.put("status", MODE_DELETED.equalsIgnoreCase(mode) ? "DELETE" : (ugcID > 0 ? "UPDATE" : "NEW"));
		item.put("important", String.valueOf(important));
		item.put("createdOn", nonNull(createdOn));
		return item;
	}

	private static final String NOT_SYNCED = " AND (" + ISSYNC + " IS NULL OR " + ISSYNC + " = 0)";

	/**
	 * The user's bookmarks in the book that the server does not have as they are.
	 */
	public JSONArray getAllBookmarksForUGC(Context context, long userID, long bookID) {
		JSONArray items = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(BOOKMARK_TABLE, null, USER_ID + " = ? AND " + BOOKID + " = ?" + NOT_SYNCED,
					args(userID, bookID), null, null, BOOKMARK_ID);
			while (cursor.moveToNext()) {
				JSONObject metadata = new JSONObject();
				metadata.put("ChapterName", nonNull(getString(cursor, BOOKMARK_CHAPTER_NAME)));
				metadata.put("ChapterId", getInt(cursor, BOOKMARK_CHAPTER_ID));
				items.put(newUGCItem(UGC_TYPE_BOOKMARK, parseLong(nonNull(getString(cursor, BOOKMARK_UGC_ID))),
						getLong(cursor, BOOKMARK_ID), getInt(cursor, PAGEID), getString(cursor, FOLIOID),
						getString(cursor, BOOKMARK_NAME), metadata, getString(cursor, MODE), false, getString(cursor, BOOKMARK_DATE)));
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

	/**
	 * The highlights and notes the user made in the book, and the notes shared with the user that the user
	 * changed (the server takes their comments), that the server does not have as they are.
	 */
	public JSONArray getAllHighlightForUGC(Context context, long userID, long bookID) {
		JSONArray items = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(HIGHTLIGHT_TABLE, null, USER_ID + " = ? AND " + BOOKID + " = ?" + NOT_SYNCED,
					args(userID, bookID), null, null, HIGHLIGHT_TABLE_HIGHLIGHT_ID);
			while (cursor.moveToNext()) {
				HighlightVO highlight = readHighlight(cursor, userID);
				JSONObject metadata = new JSONObject();
				metadata.put("x", highlight.getX());
				metadata.put("y", getFloat(cursor, HIGHLIGHT_TABLE_Y_POSTION));
				metadata.put("ChapterName", nonNull(highlight.getChapterName()));
				metadata.put("Text", nonNull(highlight.getNoteData()));
				metadata.put("IsImportant", highlight.isImportant());
				metadata.put("Comments", toCommentsJSON(highlight.getCommentVos()));
				metadata.put("StartWordIndex", highlight.getStartIndex());
				metadata.put("EndWordIndex", highlight.getEndIndex());
				metadata.put("color", nonNull(highlight.getColor()));
				metadata.put("HighlightedText", nonNull(highlight.getHighlightedText()));
				items.put(newUGCItem(UGC_TYPE_HIGHLIGHT, highlight.getUGCID(), highlight.getLocalID(), highlight.getPageID(),
						highlight.getFolioID(), highlight.getNoteData(), metadata, highlight.getMode(), highlight.isImportant(),
						highlight.getDateTime()));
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

	/**
	 * The user's pen strokes (isPentool 1) or protractor figures (0) in the book that the server
	 * does not have as they are; with checkSubmitted only the submitted ones. Each item tells
	 * whether it is submitted. The rows' sync flags already tell what changed since timeStamp.
	 */
	private JSONArray getPenDataForUGC(long userID, boolean checkSubmitted, long bookID, int isPentool) {
		JSONArray items = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(PENTOOL_TABLE, null, USER_ID + " = ? AND " + BOOKID + " = ? AND " + IS_PENTOOL + " = ? AND "
					+ CREATED_BY_ME + " = 1" + NOT_SYNCED + (checkSubmitted ? " AND " + ISSUBMIT + " = 1" : ""),
					args(userID, bookID, isPentool), null, null, PENTOOL_ID);
			while (cursor.moveToNext()) {
				JSONObject path = parseMetadata(getString(cursor, PENTOOL_PATH_ARRAY));
				JSONObject metadata = new JSONObject();
				metadata.put("color", path.optString("color"));
				metadata.put("thickness", path.optInt("thickness"));
				metadata.put("isPentool", isPentool == 1);
				JSONArray points = path.optJSONArray("points");
				JSONObject item = newUGCItem(UGC_TYPE_PENTOOL, parseLong(nonNull(getString(cursor, PENTOOL_UGC_ID))),
						getLong(cursor, PENTOOL_ID), getInt(cursor, PAGEID), getString(cursor, FOLIOID),
						points == null ? "[]" : points.toString(), metadata, getString(cursor, MODE), false,
						getString(cursor, DATE_TIME));
				item.put("submitted", getBoolean(cursor, ISSUBMIT));
				items.put(item);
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

	public JSONArray getAllPentoolDataForUGC(Context context, long userID, boolean checkSubmitted, String timeStamp, long bookID) {
		return getPenDataForUGC(userID, checkSubmitted, bookID, 1);
	}

	public JSONArray getAllProtractorDataForUGC(Context context, long userID, boolean checkSubmitted, String timeStamp, long bookID) {
		return getPenDataForUGC(userID, checkSubmitted, bookID, 0);
	}

	/**
	 * The user's answers to activities in the book that the server does not have as they are;
	 * with checkSubmitted only the submitted ones. ugcData is the answer, metadata names the link.
	 */
	public JSONArray getAllFFTDataForUGC(Context context, long userID, boolean checkSubmitted, String timeStamp, long bookID) {
		JSONArray items = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(ACTIVITY_USER_INPUT_TABLE, null, USER_ID + " = ? AND " + BOOKID + " = ?" + NOT_SYNCED
					+ (checkSubmitted ? " AND " + ISSUBMIT + " = 1" : ""), args(userID, bookID), null, null, FFT_ID);
			while (cursor.moveToNext()) {
				JSONObject metadata = new JSONObject();
				metadata.put("linkID", getLong(cursor, LINK_ID));
				JSONObject item = newUGCItem(UGC_TYPE_FFT, getLong(cursor, LINK_UGC_ID), getLong(cursor, FFT_ID),
						getInt(cursor, PAGEID), getString(cursor, FOLIOID), getString(cursor, USER_INPUT), metadata,
						getString(cursor, MODE), false, getString(cursor, DATE_TIME));
				item.put("submitted", getBoolean(cursor, ISSUBMIT));
				items.put(item);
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

	/**
	 * The user's notes in the book whose sharing the server does not have yet, each as
	 * {"ugcID": "<server id>", "receivers": [{"id": userID}, ...]}. Only notes the server has.
	 */
	public JSONArray getAllNoteDataForCollabService(Context context, long userID, long bookID) {
		JSONArray items = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = getUserDB().query(HIGHTLIGHT_TABLE, null, USER_ID + " = ? AND " + BOOKID + " = ? AND "
					+ HIGHLIGHT_TABLE_SHARED_DATA_SYNC_STATUS + " = 0 AND " + HIGHLIGHT_TABLE_UGC_ID + " > 0 AND " + MODE + " != ?",
					args(userID, bookID, MODE_DELETED), null, null, HIGHLIGHT_TABLE_HIGHLIGHT_ID);
			while (cursor.moveToNext()) {
				HighlightVO highlight = readHighlight(cursor, userID);
				if (highlight.getCreatedByUserVO().getUserID() != userID) {
					continue;
				}
				JSONArray receivers = new JSONArray();
				for (Integer receiver : highlight.getUserShareColl()) {
					JSONObject item = new JSONObject();
					item.put("id", receiver);
					receivers.put(item);
				}
				JSONObject item = new JSONObject();
				item.put("ugcID", String.valueOf(highlight.getUGCID()));
				item.put("receivers", receivers);
				items.put(item);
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

	/**
	 * The table, its local id column and its server id column for a UGC type; null for an unknown
	 * type.
	 */
	private static String[] getUGCTable(String type) {
		if (UGC_TYPE_HIGHLIGHT.equals(type)) {
			return new String[]{HIGHTLIGHT_TABLE, HIGHLIGHT_TABLE_HIGHLIGHT_ID, HIGHLIGHT_TABLE_UGC_ID};
		} else if (UGC_TYPE_BOOKMARK.equals(type)) {
			return new String[]{BOOKMARK_TABLE, BOOKMARK_ID, BOOKMARK_UGC_ID};
		} else if (UGC_TYPE_PENTOOL.equals(type)) {
			return new String[]{PENTOOL_TABLE, PENTOOL_ID, PENTOOL_UGC_ID};
		} else if (UGC_TYPE_FFT.equals(type)) {
			return new String[]{ACTIVITY_USER_INPUT_TABLE, FFT_ID, LINK_UGC_ID};
		}
		return null;
	}

	/**
	 * The server took the item: it keeps the server's id and counts as synced. Returns the number
	 * of rows updated, -1 on failure.
	 */
	public long updateServerIDForUGCData(Context context, String type, String localID, String ugcID, String lastSyncedOn,
			long bookID) {
		String[] table = getUGCTable(type);
		if (table == null) {
			return -1;
		}
		try {
			ContentValues values = new ContentValues();
			values.put(table[2], ugcID);
			values.put(ISSYNC, true);
			values.put(LAST_SYNCED_ON, lastSyncedOn);
			return getUserDB().update(table[0], values, table[1] + " = ? AND " + BOOKID + " = ?", args(localID, bookID));
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	/**
	 * Drops the user's deletions in the book that the server has taken.
	 */
	public void deleteMarkedUGCData(Context context, long userID, long bookID) {
		try {
			for (String type : new String[]{UGC_TYPE_HIGHLIGHT, UGC_TYPE_BOOKMARK, UGC_TYPE_PENTOOL, UGC_TYPE_FFT}) {
				getUserDB().delete(getUGCTable(type)[0], USER_ID + " = ? AND " + BOOKID + " = ? AND " + MODE + " = ? AND "
						+ ISSYNC + " = 1", args(userID, bookID, MODE_DELETED));
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	private static JSONObject parseMetadata(String metadata) {
		try {
			return new JSONObject(nonNull(metadata));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * Stores an item from the server for the user: adds it, or updates the row with the same server
	 * id unless that row has changes of its own to send; "DELETE" removes it. creatorJSON and
	 * isCreatedByMe tell whose it is.
	 */
	private void saveServerItem(String type, String ugcIDText, String ugcData, String metadataText, String pageIDText,
			String folioID, String status, String important, String createdOn, boolean isSubmitted, String creatorJSON,
			boolean isCreatedByMe, String actionTaken, String timestamp, long userID, long bookID) throws JSONException {
		String[] table = getUGCTable(type);
		long ugcID = parseLong(nonNull(ugcIDText));
		if (table == null || ugcID <= 0) {
			return;
		}
		SQLiteDatabase db = getUserDB();
		String selection = table[2] + " = ? AND " + USER_ID + " = ? AND " + BOOKID + " = ?";
		String[] selectionArgs = args(ugcID, userID, bookID);
		if ("DELETE".equalsIgnoreCase(status)) {
			db.delete(table[0], selection, selectionArgs);
			return;
		}
		long pendingChanges = queryLong(db, "SELECT COUNT(*) FROM " + table[0] + " WHERE " + selection + NOT_SYNCED, selectionArgs, 0);
		if (pendingChanges > 0) {
			return;
		}
		JSONObject metadata = parseMetadata(metadataText);
		int pageID = parseInt(nonNull(pageIDText));
		if (pageID == 0) {
			pageID = getPageIDForFolio(folioID);
		}
		ContentValues values = new ContentValues();
		values.put(PAGEID, pageID);
		values.put(FOLIOID, folioID);
		values.put(MODE, MODE_NEW);
		values.put(ISSYNC, true);
		values.put(LAST_SYNCED_ON, timestamp);
		if (UGC_TYPE_HIGHLIGHT.equals(type)) {
			values.put(HIGHLIGHT_TABLE_DATA, ugcData);
			values.put(HIGHLIGHT_TABLE_STARTWORD_INDEX, metadata.optInt("StartWordIndex", -1));
			values.put(HIGHLIGHT_TABLE_ENDWORD_INDEX, metadata.optInt("EndWordIndex", -1));
			values.put(HIGHLIGHT_TABLE_CHAPTER_NAME, metadata.optString("ChapterName"));
			values.put(DATE_TIME, createdOn);
			values.put(HIGHLIGHT_TABLE_HIGHLIGHTED_TEXT, metadata.optString("HighlightedText"));
			values.put(HIGHLIGHT_TABLE_COMMENTED_BY, metadata.optJSONArray("Comments") == null ? "[]" : metadata.optJSONArray("Comments").toString());
			values.put(HIGHLIGHT_TABLE_IMPORTANT, Boolean.parseBoolean(important) || metadata.optBoolean("IsImportant"));
			values.put(HIGHLIGHT_TABLE_X_POSTION, metadata.optDouble("x", 0));
			values.put(HIGHLIGHT_TABLE_Y_POSTION, metadata.optDouble("y", 0));
			values.put(HIGHLIGHT_TABLE_HIGHLIGHT_COLOR, metadata.optString("color"));
			values.put(HIGHLIGHT_TABLE_CREATED_BY, creatorJSON);
			if (actionTaken != null && !actionTaken.isEmpty()) {
				values.put(HIGHLIGHT_TABLE_ACTION_TAKEN, actionTaken);
			}
		} else if (UGC_TYPE_BOOKMARK.equals(type)) {
			values.put(BOOKMARK_NAME, ugcData);
			values.put(BOOKMARK_DATE, createdOn);
			values.put(BOOKMARK_CHAPTER_ID, metadata.optInt("ChapterId"));
			values.put(BOOKMARK_CHAPTER_NAME, metadata.optString("ChapterName"));
		} else if (UGC_TYPE_PENTOOL.equals(type)) {
			JSONObject path = new JSONObject();
			path.put("points", new JSONArray(nonNull(ugcData).isEmpty() ? "[]" : ugcData));
			path.put("color", metadata.optString("color"));
			path.put("thickness", metadata.optInt("thickness"));
			values.put(PENTOOL_PATH_ARRAY, path.toString());
			values.put(DATE_TIME, createdOn);
			values.put(IS_PENTOOL, metadata.optBoolean("isPentool", true));
			values.put(ISSUBMIT, isSubmitted);
			values.put(CREATED_BY_ME, isCreatedByMe);
			values.put(ISDONECLICKED, true);
		} else {
			values.put(USER_INPUT, ugcData);
			values.put(LINK_ID, metadata.optLong("linkID"));
			values.put(DATE_TIME, createdOn);
			values.put(ISSUBMIT, isSubmitted);
			values.put(CREATED_BY_ME, isCreatedByMe);
		}
		if (db.update(table[0], values, selection, selectionArgs) == 0) {
			values.put(table[2], ugcID);
			values.put(USER_ID, userID);
			values.put(BOOKID, bookID);
			if (UGC_TYPE_HIGHLIGHT.equals(type)) {
				values.put(HIGHLIGHT_TABLE_SHARED_DATA_SYNC_STATUS, 1);
				if (!values.containsKey(HIGHLIGHT_TABLE_ACTION_TAKEN)) {
					values.put(HIGHLIGHT_TABLE_ACTION_TAKEN, "Y");
				}
			}
			db.insertOrThrow(table[0], null, values);
		}
	}

	/**
	 * Stores the user's items of the book that the server sent (made on other devices, or
	 * changed there). False when an item could not be stored.
	 */
	public boolean updateUGCDataFromServer(Context context, IUser user, ArrayList<UGCFetchResponseObject> items, long bookID) {
		String creator = toCreatorJSON(user);
		SQLiteDatabase db = getUserDB();
		db.beginTransaction();
		try {
			for (UGCFetchResponseObject item : items) {
				saveServerItem(item.getType(), item.getUGCID(), item.getUGCData(), item.getMetaData(), item.getPageID(),
						item.getFolioID(), item.getStatus(), item.getImportant(), item.getCreatedOn(), item.issubmited(), creator,
						true, null, item.getTimestamp(), user.getUserID(), bookID);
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
	public boolean updateCollabDataFromServer(Context context, long userID, ArrayList<FecthCollaborationDataVO> items,
			long bookID) {
		SQLiteDatabase db = getUserDB();
		db.beginTransaction();
		try {
			for (FecthCollaborationDataVO item : items) {
				String actionTaken = item.getActionTaken();
				if ((actionTaken == null || actionTaken.isEmpty())
						&& queryLong(db, "SELECT COUNT(*) FROM " + HIGHTLIGHT_TABLE + " WHERE " + HIGHLIGHT_TABLE_UGC_ID
						+ " = ? AND " + USER_ID + " = ?", args(parseLong(nonNull(item.getUGCID())), userID), 0) == 0) {
					actionTaken = "N";
				}
				saveServerItem(UGC_TYPE_HIGHLIGHT, item.getUGCID(), item.getUGCData(), item.getMetaData(), item.getPageID(),
						item.getFolioID(), item.getStatus(), item.getImportant(), item.getCreatedOn(), false, item.getCreatedBy(),
						false, actionTaken, item.getTimestamp(), userID, bookID);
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
	public long updateCollabMappingDataFromServer(Context context, long userID, String ugcID, ArrayList<Integer> users) {
		try {
			ContentValues values = new ContentValues();
			values.put(HIGHLIGHT_TABLE_SHARED_WITH, toShareText(new HashSet<Integer>(users)));
			values.put(HIGHLIGHT_NOTE_SHARED, !users.isEmpty());
			values.put(HIGHLIGHT_TABLE_SHARED_DATA_SYNC_STATUS, 1);
			return getUserDB().update(HIGHTLIGHT_TABLE, values, HIGHLIGHT_TABLE_UGC_ID + " = ? AND " + USER_ID + " = ?",
					args(parseLong(nonNull(ugcID)), userID));
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	/**
	 * Stores what a teacher marked on the user's pages of the book (pen strokes, notes).
	 */
	public boolean updateAnnotationDataFromServer(Context context, long userID, ArrayList<FetchTeacherAnnotationVO> items,
			long bookID) {
		SQLiteDatabase db = getUserDB();
		db.beginTransaction();
		try {
			for (FetchTeacherAnnotationVO item : items) {
				JSONObject creator = new JSONObject();
				creator.put("id", item.getCreatorUserID());
				saveServerItem(item.getType(), item.getUGCID(), item.getUGCData(), item.getMetaData(), item.getPageID(),
						item.getFolioID(), item.getStatus(), item.getImportant(), item.getTimestamp(), false, creator.toString(),
						item.getCreatorUserID() == userID, null, item.getTimestamp(), userID, bookID);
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
}

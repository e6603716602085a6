/*
 * Plain holder with no logic of its own: each getter returns the stored field itself, so the lists
 * handed out are the page's live lists and changes made through them change the page. The
 * collection setters keep the caller's list rather than a copy. A new page starts with empty
 * lists, a null bookmark, null chapter and time texts except time spent, and all counters at zero,
 * until the code that loads or tracks the page fills them.
 */
package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * One page of the open book: its ids and chapter from the book's database, what the user put on
 * it (highlights, notes, pen marks, bookmark) and the counts the page tracking reports for the
 * current visit.
 */
public class UserPageVO {

	private int mPageID;
	private String mFolioID;
	private int mChapterID;
	private String mChapterName;

	/**
	 * These lists start empty rather than null, so callers can loop over a fresh page at once;
	 * they become null only if a setter is given null.
	 */
	private ArrayList<HighlightVO> mHighlightColl = new ArrayList<HighlightVO>();
	private ArrayList<PentoolVO> mPenColl = new ArrayList<PentoolVO>();
	private ArrayList<LinkVO> mLinkCollection = new ArrayList<LinkVO>();
	private ArrayList<WordRectVO> mWordColl = new ArrayList<WordRectVO>();
	/**
	 * This list has no setter, so it can be filled or cleared only through the list that
	 * getResourcesOpened returns.
	 */
	private ArrayList<LinkVO> mResourcesOpened = new ArrayList<LinkVO>();
	private BookMarkVO mBookMark;

	private String mStartTimeOnPage;
	private String mDateTime;
	/**
	 * Starts as "0" so a page that was never timed still reports zero seconds instead of null,
	 * unlike the other time fields.
	 */
	private String mTimeSpent = "0";

	/**
	 * Each counter is only overwritten by its setter and never incremented here; to count one more
	 * note, a caller passes getTotalNotesCreated() + 1, turning 2 into 3.
	 */
	private int mTotalNotesCreated, mTotalNotesDeleted, mTotalNotesShared;
	private int mTotalHighlightsShared, mTotalImpHighlightsShared;
	private int mTotalImpHightlightCreated, mTotalNormalHightlightCreated;
	private int mTotalImpHightlightDeleted, mTotalNormalHightlightDeleted;

	public int getPageID() {
		return mPageID;
	}

	public void setPageID(int pageID) {
		mPageID = pageID;
	}

	public String getFolioID() {
		return mFolioID;
	}

	public void setFolioID(String folioID) {
		mFolioID = folioID;
	}

	public int getChapterID() {
		return mChapterID;
	}

	public void setChapterID(int chapterID) {
		mChapterID = chapterID;
	}

	public String getChapterName() {
		return mChapterName;
	}

	public void setChapterName(String chapterName) {
		mChapterName = chapterName;
	}

	public ArrayList<HighlightVO> getHighlightColl() {
		return mHighlightColl;
	}

	/**
	 * Keeps the caller's list itself, so later edits to that list show up on this page.
	 */
	public void setHighlightColl(ArrayList<HighlightVO> highlightColl) {
		mHighlightColl = highlightColl;
	}

	public ArrayList<PentoolVO> getPenColl() {
		return mPenColl;
	}

	public void setPenColl(ArrayList<PentoolVO> penColl) {
		mPenColl = penColl;
	}

	public ArrayList<LinkVO> getLinkCollection() {
		return mLinkCollection;
	}

	public void setLinkCollection(ArrayList<LinkVO> linkCollection) {
		mLinkCollection = linkCollection;
	}

	public ArrayList<WordRectVO> getWordColl() {
		return mWordColl;
	}

	public void setWordColl(ArrayList<WordRectVO> wordColl) {
		mWordColl = wordColl;
	}

	/**
	 * The links opened on this page during the current visit, for page tracking.
	 */
	public ArrayList<LinkVO> getResourcesOpened() {
		return mResourcesOpened;
	}

	/**
	 * The user's bookmark on this page, or null. setBookMarks and getBookMark name the same value.
	 */
	public BookMarkVO getBookMark() {
		return mBookMark;
	}

	public void setBookMarks(BookMarkVO bookMark) {
		mBookMark = bookMark;
	}

	public String getStartTimeOnPage() {
		return mStartTimeOnPage;
	}

	public void setStartTimeOnPage(String startTimeOnPage) {
		mStartTimeOnPage = startTimeOnPage;
	}

	public void setDateTime(String dateTime) {
		mDateTime = dateTime;
	}

	/**
	 * Whole seconds, as text.
	 */
	public String getTimeSpent() {
		return mTimeSpent;
	}

	/**
	 * Stored as given; nothing here checks that the text is a whole number of seconds.
	 */
	public void setTimeSpent(String timeSpent) {
		mTimeSpent = timeSpent;
	}

	public int getTotalNotesCreated() {
		return mTotalNotesCreated;
	}

	public void setTotalNotesCreated(int count) {
		mTotalNotesCreated = count;
	}

	public int getTotalNotesDeleted() {
		return mTotalNotesDeleted;
	}

	public void setTotalNotesDeleted(int count) {
		mTotalNotesDeleted = count;
	}

	public int getTotalNotesShared() {
		return mTotalNotesShared;
	}

	public void setTotalNotesShared(int count) {
		mTotalNotesShared = count;
	}

	public int getTotalHighlightsShared() {
		return mTotalHighlightsShared;
	}

	public void setTotalHighlightsShared(int count) {
		mTotalHighlightsShared = count;
	}

	public int getTotalImpHighlightsShared() {
		return mTotalImpHighlightsShared;
	}

	public void setTotalImpHighlightsShared(int count) {
		mTotalImpHighlightsShared = count;
	}

	public int getTotalImpHightlightCreated() {
		return mTotalImpHightlightCreated;
	}

	public void setTotalImpHightlightCreated(int count) {
		mTotalImpHightlightCreated = count;
	}

	public int getTotalNormalHightlightCreated() {
		return mTotalNormalHightlightCreated;
	}

	public void setTotalNormalHightlightCreated(int count) {
		mTotalNormalHightlightCreated = count;
	}

	public int getTotalImpHightlightDeleted() {
		return mTotalImpHightlightDeleted;
	}

	public void setTotalImpHightlightDeleted(int count) {
		mTotalImpHightlightDeleted = count;
	}

	public int getTotalNormalHightlightDeleted() {
		return mTotalNormalHightlightDeleted;
	}

	public void setTotalNormalHightlightDeleted(int count) {
		mTotalNormalHightlightDeleted = count;
	}
}

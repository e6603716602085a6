/*
 * Holds one tracking row as plain fields with no logic: every text value is stored exactly as
 * given, every counter is an int set directly, and the opened resources sit in a list the object
 * creates itself. Values are filled in one setter at a time, in any order. Fields that no setter
 * reaches keep their defaults: null for most text, "0" for the time spent, 0 for the counters, and
 * an empty list for resources.
 */
package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * One row of page tracking as the tracking service sends it: time spent on a page during one
 * opening of the book, what the user did there and which resources were opened.
 */
public class PageTrackingVO {

	/**
	 * Kept as text and never parsed here, so any date format the service sends passes through
	 * unchanged.
	 */
	private String mDateTime;
	private String mDisplayNum;
	/**
	 * Starts as "0" rather than null, so a row whose time was never set still reads as zero time
	 * spent.
	 */
	private String mTimeSpent = "0";
	private String mChapterID;
	private String mChapterName;
	private String mOpenTimeStamp;

	/**
	 * Each counter defaults to 0 and is only ever replaced by its setter, never summed here. A
	 * value such as -1 or a huge count is stored as given.
	 */
	private int mTotalNotesCreated, mTotalNotesShared, mTotalNotesReceived, mTotalNotesDeleted;
	private int mTotalImpHightlightCreated, mTotalNormalHightlightCreated;
	private int mTotalHighlightsShared, mTotalHighlightsReceived;
	private int mTotalImpHighlightsShared, mTotalImpHighlightsReceived;
	private int mTotalImpHighlightDeleted, mTotalNormalHighlightDeleted;

	/**
	 * Created with the object and never replaced, since no setter exists for it, so it is never
	 * null. Callers fill it through getResourcesOpened().
	 */
	private ArrayList<LinkVO> mResourcesOpened = new ArrayList<LinkVO>();

	public String getDateTime() {
		return mDateTime;
	}

	public void setDateTime(String dateTime) {
		mDateTime = dateTime;
	}

	/**
	 * The folio of the page.
	 */
	public String getDisplayNum() {
		return mDisplayNum;
	}

	public void setDisplayNum(String displayNum) {
		mDisplayNum = displayNum;
	}

	public String getTimeSpent() {
		return mTimeSpent;
	}

	public void setTimeSpent(String timeSpent) {
		mTimeSpent = timeSpent;
	}

	public String getmChapterID() {
		return mChapterID;
	}

	public void setmChapterID(String chapterID) {
		mChapterID = chapterID;
	}

	public String getmChapterName() {
		return mChapterName;
	}

	public void setmChapterName(String chapterName) {
		mChapterName = chapterName;
	}

	/**
	 * Stored as text like the other timestamps; nothing in this class compares or parses it.
	 */
	public String getmOpenTimeStamp() {
		return mOpenTimeStamp;
	}

	public void setmOpenTimeStamp(String openTimeStamp) {
		mOpenTimeStamp = openTimeStamp;
	}

	public int getTotalNotesCreated() {
		return mTotalNotesCreated;
	}

	public void setTotalNotesCreated(int count) {
		mTotalNotesCreated = count;
	}

	public int getTotalNotesShared() {
		return mTotalNotesShared;
	}

	public void setTotalNotesShared(int count) {
		mTotalNotesShared = count;
	}

	public int getTotalNotesReceived() {
		return mTotalNotesReceived;
	}

	public void setTotalNotesReceived(int count) {
		mTotalNotesReceived = count;
	}

	public int getTotalNotesDeleted() {
		return mTotalNotesDeleted;
	}

	public void setTotalNotesDeleted(int count) {
		mTotalNotesDeleted = count;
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

	public int getTotalHighlightsShared() {
		return mTotalHighlightsShared;
	}

	public void setTotalHighlightsShared(int count) {
		mTotalHighlightsShared = count;
	}

	public int getTotalHighlightsReceived() {
		return mTotalHighlightsReceived;
	}

	public void setTotalHighlightsReceived(int count) {
		mTotalHighlightsReceived = count;
	}

	public int getTotalImpHighlightsShared() {
		return mTotalImpHighlightsShared;
	}

	public void setTotalImpHighlightsShared(int count) {
		mTotalImpHighlightsShared = count;
	}

	public int getTotalImpHighlightsReceived() {
		return mTotalImpHighlightsReceived;
	}

	public void setTotalImpHighlightsReceived(int count) {
		mTotalImpHighlightsReceived = count;
	}

	public int getTotalImpHighlightDeleted() {
		return mTotalImpHighlightDeleted;
	}

	public void setTotalImpHighlightDeleted(int count) {
		mTotalImpHighlightDeleted = count;
	}

	public int getTotalNormalHighlightDeleted() {
		return mTotalNormalHighlightDeleted;
	}

	public void setTotalNormalHighlightDeleted(int count) {
		mTotalNormalHighlightDeleted = count;
	}

	/**
	 * Returns the live list, not a copy. Anything a caller adds or removes is seen by every later
	 * reader of this row.
	 */
	public ArrayList<LinkVO> getResourcesOpened() {
		return mResourcesOpened;
	}
}

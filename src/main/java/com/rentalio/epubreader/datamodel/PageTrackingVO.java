/*
 * Carries usage figures for one page: its page and chapter identity, timestamps and time spent
 * kept as strings, and twelve integer counters for notes, important highlights and normal
 * highlights created, shared, received or deleted. Each field has a plain getter and setter with
 * no checks, so any value, including a negative count or a null string, is stored as given. It
 * holds the same twelve counters as PageVO, but its setters raise no change flag.
 */
package com.rentalio.epubreader.datamodel;

public class PageTrackingVO {
	
	/**
	 * Page ID defaults to 1 rather than 0, so a record that is never given an ID reports page 1.
	 */
	private int mPageID = 1;
	/**
	 * Time spent and access timestamp start as the string "0", not null.
	 */
	private String mTimeSpent = "0";
	private String mAccessTimestamp = "0";
	/**
	 * Counters start at 0 and change only when a setter replaces them; no method here increments,
	 * so raising a count from 3 to 4 means reading 3 and setting 4.
	 */
	private int mTotalNotesCreated = 0;
	private int mTotalImpHightlightCreated = 0;
	private int mTotalImpHighlightsShared = 0;
	private int mTotalImpHighlightsReceived = 0;
	private int mTotalNormalHightlightCreated = 0;
	private int mTotalNotesShared = 0;
	private int mTotalNotesReceived = 0;
	private int mTotalHighlightsShared = 0;
	private int mTotalHighlightsReceived = 0;
	private int mTotalNotesDeleted = 0;
	private int mTotalImpHighlightDeleted = 0;
	private int mTotalNormalHighlightDeleted = 0;
	/**
	 * Date-time, display number, chapter name, chapter ID and open timestamp have no default and
	 * stay null until set.
	 */
	private String mDateTime;
	private String mDisplayNum;
	private String mChapterName;
	private String mChapterID;
	private String mOpenTimeStamp;
	
	public int getPageID() {
		return mPageID;
	}
	public void setPageID(int value) {
		this.mPageID = value;
	}
	public String getTimeSpent() {
		return mTimeSpent;
	}
	public void setTimeSpent(String timeSpent) {
		this.mTimeSpent = timeSpent;
	}
	public String getAccessTimestamp() {
		return mAccessTimestamp;
	}
	public void setAccessTimestamp(String accessTimestamp) {
		this.mAccessTimestamp = accessTimestamp;
	}
	
	public int getTotalNotesCreated() {
		return mTotalNotesCreated;
	}
	public int getTotalImpHightlightCreated() {
		return mTotalImpHightlightCreated;
	}
	public int getTotalNormalHightlightCreated() {
		return mTotalNormalHightlightCreated;
	}
	public int getTotalNotesShared() {
		return mTotalNotesShared;
	}
	public int getTotalNotesReceived() {
		return mTotalNotesReceived;
	}
	public int getTotalHighlightsShared() {
		return mTotalHighlightsShared;
	}
	public int getTotalHighlightsReceived() {
		return mTotalHighlightsReceived;
	}
	public void setTotalNotesCreated(int num) {
		this.mTotalNotesCreated = num;
	}
	public void setTotalImpHightlightCreated(int num) {
		this.mTotalImpHightlightCreated = num;
	}
	public void setTotalNormalHightlightCreated(int num) {
		this.mTotalNormalHightlightCreated = num;
	}
	public void setTotalNotesShared(int num) {
		this.mTotalNotesShared = num;
	}
	public void setTotalNotesReceived(int num) {
		this.mTotalNotesReceived = num;
	}
	public void setTotalHighlightsShared(int num) {
		this.mTotalHighlightsShared = num;
	}
	public void setTotalHighlightsReceived(int num) {
		this.mTotalHighlightsReceived = num;
	}
	public String getDateTime() {
		return mDateTime;
	}
	public void setDateTime(String dateTime) {
		this.mDateTime = dateTime;
	}
	public String getDisplayNum() {
		return mDisplayNum;
	}
	public void setDisplayNum(String displayNum) {
		this.mDisplayNum = displayNum;
	}
	public int getTotalImpHighlightsReceived() {
		return mTotalImpHighlightsReceived;
	}
	public void setTotalImpHighlightsReceived(int totalImpHighlightsReceived) {
		this.mTotalImpHighlightsReceived = totalImpHighlightsReceived;
	}
	public int getTotalImpHighlightsShared() {
		return mTotalImpHighlightsShared;
	}
	public void setTotalImpHighlightsShared(int totalImpHighlightsShared) {
		this.mTotalImpHighlightsShared = totalImpHighlightsShared;
	}
	public String getChapterName() {
		return mChapterName;
	}
	public void setChapterName(String chapterName) {
		this.mChapterName = chapterName;
	}
	public String getChapterID() {
		return mChapterID;
	}
	public void setChapterID(String chapterID) {
		this.mChapterID = chapterID;
	}
	
	/**
	 * Unlike getAccessTimestamp, which returns "0" before any set, this returns null until
	 * setOpenTimeStamp is called.
	 */
	public String getOpenTimeStamp() {
		return mOpenTimeStamp;
	}
	public void setOpenTimeStamp(String openTimeStamp) {
		this.mOpenTimeStamp = openTimeStamp;
	}
	public int getTotalNotesDeleted() {
		return mTotalNotesDeleted;
	}
	public void setTotalNotesDeleted(int totalNotesDeleted) {
		this.mTotalNotesDeleted = totalNotesDeleted;
	}
	
	public void setTotalImpHighlightDeleted(int totalImpHighlightDeleted){
		mTotalImpHighlightDeleted = totalImpHighlightDeleted;
	}
	
	public int getTotalImpHighlightDeleted(){
		return mTotalImpHighlightDeleted;
	}
	
	public void setTotalNormalHighlightDeleted(int totalNormalHighlightDeleted){
		mTotalNormalHighlightDeleted = totalNormalHighlightDeleted;
	}
	
	public int getTotalNormalHighlightDeleted(){
		return mTotalNormalHighlightDeleted;
	}
	
	
	
}

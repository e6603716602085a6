/*
 * Stores analytics values for one row exactly as the setters pass them and returns them unchanged.
 * There are two exceptions: getUserID parses the string id into an int, and the total time is
 * turned into its decimal string only when it is read. Rows can nest rows of the same type through
 * the user collection, which is returned by reference, so callers fill it in place.
 */
package com.rentalio.kitaboocloud.datamodel;

import com.rentalio.kitaboocloud.interfaces.IAnalytics;

import java.util.ArrayList;

/**
 * One row of book analytics: a class, a chapter or a student. Counters are kept as the strings
 * the service sends ("0" until set), times as whole minutes. A class row holds its students in
 * the user collection.
 */
public class AnalyticsDataVo implements IAnalytics {

	/**
	 * The id and name start as "" rather than null, so they can be compared and shown without null
	 * checks.
	 */
	private String mID = "";
	private String mName = "";
	/**
	 * The only text field without a default, so it stays null until it is assigned.
	 */
	private String mProfilePic;
	private String mTotalPages = "0";
	private String mBookAssigned = "0";
	private String mBookOpened = "0";
	private String mHighLightCreated = "0";
	private String mHighLightShared = "0";
	private String mNoteCreated = "0";
	private String mNoteShared = "0";
	private String mPagesRead = "0";
	private String mResourcesCreated = "0";
	private String mResourcesViewed = "0";
	private String mTotalSession = "0";
	private String mAvgPageReadPerSession = "0";
	/**
	 * Both time fields default to 0 and stay ints internally, unlike the string counters.
	 */
	private int mTotalTime;
	private int mAvgSessionTime;
	/**
	 * Each row starts with its own empty list. setUserColl replaces the list outright and can
	 * store null.
	 */
	private ArrayList<AnalyticsDataVo> mUserColl = new ArrayList<AnalyticsDataVo>();

	public AnalyticsDataVo() {

	}

	@Override
	public String getID() {
		return mID;
	}

	public void setID(String id) {
		this.mID = id;
	}

	/**
	 * For a student row the id is the user id; 0 when it is not a number.
	 */
	public int getUserID() {
		// parseInt accepts only an optional sign followed by decimal digits. "42" gives 42, while
		// "", "abc", null or a value past Integer.MAX_VALUE throw and fall back to 0. An id of "0"
		// is therefore indistinguishable from a bad one.
		try {
			return Integer.parseInt(mID);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getProfilePic() {
		return mProfilePic;
	}

	public String getTotalPages() {
		return mTotalPages;
	}

	public void setTotalPages(String totalPages) {
		this.mTotalPages = totalPages;
	}

	/**
	 * Returns the live list, not a copy, so additions made through it change this row.
	 */
	public ArrayList<AnalyticsDataVo> getUserColl() {
		return mUserColl;
	}

	public void setUserColl(ArrayList<AnalyticsDataVo> userColl) {
		this.mUserColl = userColl;
	}

	/**
	 * Converted with String.valueOf, so 95 gives "95" and an unset time gives "0", matching the
	 * string form of the counters.
	 */
	public String gettotalTime() {
		return String.valueOf(mTotalTime);
	}

	public void settotalTime(int totalTime) {
		this.mTotalTime = totalTime;
	}

	/**
	 * Unlike gettotalTime, this returns the raw int.
	 */
	public int getavgSessionTime() {
		return mAvgSessionTime;
	}

	public void setavgSessionTime(int avgSessionTime) {
		this.mAvgSessionTime = avgSessionTime;
	}

	public String getbookAssigned() {
		return mBookAssigned;
	}

	public void setbookAssigned(String bookAssigned) {
		this.mBookAssigned = bookAssigned;
	}

	public String getbookOpened() {
		return mBookOpened;
	}

	public void setbookOpened(String bookOpened) {
		this.mBookOpened = bookOpened;
	}

	public String gethighLightCreated() {
		return mHighLightCreated;
	}

	public void sethighLightCreated(String highLightCreated) {
		this.mHighLightCreated = highLightCreated;
	}

	public String gethighLightShared() {
		return mHighLightShared;
	}

	public void sethighLightShared(String highLightShared) {
		this.mHighLightShared = highLightShared;
	}

	public String getnoteCreated() {
		return mNoteCreated;
	}

	public void setnoteCreated(String noteCreated) {
		this.mNoteCreated = noteCreated;
	}

	public String getnoteShared() {
		return mNoteShared;
	}

	public void setnoteShared(String noteShared) {
		this.mNoteShared = noteShared;
	}

	public String getpagesRead() {
		return mPagesRead;
	}

	public void setpagesRead(String pagesRead) {
		this.mPagesRead = pagesRead;
	}

	public String getresourcesCreated() {
		return mResourcesCreated;
	}

	public void setresourcesCreated(String resourcesCreated) {
		this.mResourcesCreated = resourcesCreated;
	}

	public String getresourcesViewed() {
		return mResourcesViewed;
	}

	public void setresourcesViewed(String resourcesViewed) {
		this.mResourcesViewed = resourcesViewed;
	}

	public String gettotalSession() {
		return mTotalSession;
	}

	public void settotalSession(String totalSession) {
		this.mTotalSession = totalSession;
	}

	public String getavgPageReadPerSession() {
		return mAvgPageReadPerSession;
	}

	public void setavgPageReadPerSession(String avgPageReadPerSession) {
		this.mAvgPageReadPerSession = avgPageReadPerSession;
	}
}

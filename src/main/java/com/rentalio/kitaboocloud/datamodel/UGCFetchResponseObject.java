/*
 * Holds one fetched user-generated content record as plain mutable fields, each with its own
 * getter and setter. The setters do not depend on each other, so callers may fill fields in any
 * order, and a field that is never set reads null.
 */
package com.rentalio.kitaboocloud.datamodel;

/**
 * Fields are kept as strings exactly as set, including IDs, timestamps, status and the important
 * value; nothing is parsed or checked here.
 */
public class UGCFetchResponseObject {

	/**
	 * Sets nothing, so every string field stays null until its own setter is called.
	 */
	public UGCFetchResponseObject() {

	}

	/**
	 * mUgcID and mLocalID are kept separately, and setting one never changes the other.
	 */
	private String mUgcID;
	private String mLocalID;
	private String mUgcData;
	private String mType;
	private String mCreatedOn;
	private String mMetaData;
	private String mPageID;
	private String mStatus;
	private String mImportant;
	private String mTimestamp;
	private String mFolioID;
	/**
	 * The only boolean field; it defaults to false until setsubmited changes it.
	 */
	private boolean mIssubmited = false;

	/**
	 * Returns the flag as last set; it is not derived from mStatus or from any other field.
	 */
	public boolean issubmited(){
		return mIssubmited;
	}
	
    public void setsubmited(boolean _issubmited) {
    	mIssubmited = _issubmited;
	}
    
	public String getUGCID() {
		return mUgcID;
	}

	public void setUGCID(String uGCID) {
		mUgcID = uGCID;
	}

	public String getLocalID() {
		return mLocalID;
	}

	public void setLocalID(String localID) {
		mLocalID = localID;
	}

	public String getUGCData() {
		return mUgcData;
	}

	public void setUGCData(String uGCData) {
		mUgcData = uGCData;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getCreatedOn() {
		return mCreatedOn;
	}

	public void setCreatedOn(String createdOn) {
		mCreatedOn = createdOn;
	}

	public String getMetaData() {
		return mMetaData;
	}

	public void setMetaData(String metaData) {
		mMetaData = metaData;
	}

	public String getPageID() {
		return mPageID;
	}

	public void setPageID(String pageID) {
		mPageID = pageID;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

	public String getImportant() {
		return mImportant;
	}

	public void setImportant(String important) {
		mImportant = important;
	}

	public String getTimestamp() {
		return mTimestamp;
	}

	/**
	 * mTimestamp is separate from mCreatedOn, so setting one leaves the other unchanged.
	 */
	public void setTimestamp(String timeStamp) {
		mTimestamp = timeStamp;
	}

	public String getFolioID() {
		return mFolioID;
	}

	public void setFolioID(String folioID) {
		mFolioID = folioID;
	}
}

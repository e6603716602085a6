package com.rentalio.database.datamodel;

/**
 * One annotation (pen mark, note, ...) a teacher made on this user's page, as fetched from the
 * server. Every value is kept as the text the server sent, except the creator's user id.
 */
public class FetchTeacherAnnotationVO {

	private String mUgcID;
	private String mLocalID;
	private String mUgcData;
	private String mType;
	private String mMetaData;
	private String mPageID;
	private String mImportant;
	private String mTimestamp;
	private long mCreatorUserID;
	private String mStatus;
	private String mFolioID;

	public FetchTeacherAnnotationVO(String ugcID, String localID, String ugcData, String type, String metaData,
			String pageID, String important, String timestamp, long creatorUserID, String status, String folioID) {
		mUgcID = ugcID;
		mLocalID = localID;
		mUgcData = ugcData;
		mType = type;
		mMetaData = metaData;
		mPageID = pageID;
		mImportant = important;
		mTimestamp = timestamp;
		mCreatorUserID = creatorUserID;
		mStatus = status;
		mFolioID = folioID;
	}

	public String getUGCID() {
		return mUgcID;
	}

	public String getUGCData() {
		return mUgcData;
	}

	public String getType() {
		return mType;
	}

	public String getMetaData() {
		return mMetaData;
	}

	/**
	 * The page id as text; callers parse it as an int.
	 */
	public String getPageID() {
		return mPageID;
	}

	public String getImportant() {
		return mImportant;
	}

	public String getTimestamp() {
		return mTimestamp;
	}

	public long getCreatorUserID() {
		return mCreatorUserID;
	}

	public String getStatus() {
		return mStatus;
	}

	public String getFolioID() {
		return mFolioID;
	}
}

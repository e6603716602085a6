/*
 * Immutable holder for one fetched item: the constructor copies twelve string arguments into
 * fields, and the getters return them unchanged, with no parsing or checks.
 */
package com.rentalio.database.datamodel;

public class FecthCollaborationDataVO {
	
	private String mUgcID;
	private String mUgcData;
	private String mType;
	private String mCreatedOn;
	private String mCreatedBy;
	private String mMetaData;
	private String mPageID;
	private String mStatus;
	private String mImportant;
	private String mActionTaken;
	private String mTimestamp;	
	private String mFolioID;
	
	/**
	 * All twelve parameters are String, so passing two in the wrong order still compiles and
	 * stores the values under the wrong getters; keep call sites in this exact order: ID, data,
	 * type, created-on, created-by, metadata, page ID, status, important, action taken, timestamp,
	 * folio ID.
	 */
	public FecthCollaborationDataVO(String pUgcID, String pUgcData, String pType, String pCreatedOn, String pCreatedBy, String pMetaData, String pPageID, 
			                        String pStatus, String pImportant, String pActionTaken, String pTimestamp, String pFolioID) {
		
		mUgcID = pUgcID;
		mUgcData = pUgcData;
		mType = pType;
		mCreatedOn = pCreatedOn;
		mCreatedBy = pCreatedBy;
		mMetaData = pMetaData;
		mPageID = pPageID;
		mStatus = pStatus;
		mImportant = pImportant;
		mActionTaken = pActionTaken;
		mTimestamp = pTimestamp;
		mFolioID = pFolioID;
	}
	
	public String getUGCID()	{
		return mUgcID;
	}
	
	public String getUGCData()	{
		return mUgcData;
	}
	
	public String getType()	{
		return mType;
	}

	public String getCreatedOn()	{
		return mCreatedOn;
	}
	
	public String getCreatedBy()	{
		return mCreatedBy;
	}
	
	public String getMetaData()	{
		return mMetaData;
	}
	
	public String getPageID()	{
		return mPageID;
	}
	
	public String getStatus()	{
		return mStatus;
	}
	
	/**
	 * Flags and times such as this one and getTimestamp come back as text; callers convert them.
	 */
	public String getImportant()	{
		return mImportant;
	}
	
	public String getActionTaken()	{
		return mActionTaken;
	}
	
	public String getTimestamp()	{
		return mTimestamp;
	}
	
	public String getFolioID() {
		return mFolioID;
	}
}

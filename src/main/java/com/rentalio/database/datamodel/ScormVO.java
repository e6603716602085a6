package com.rentalio.database.datamodel;

import android.content.Context;

import org.json.JSONObject;

/**
 * The state of one SCORM activity of a book (its cmi.core values) for one class and device, as
 * stored in the ActivityScorm table and sent to the server.
 */
public class ScormVO {

	private long mSCO_ID;
	private long mBOOK_ID;
	private String mCLASS_ID;
	private String mDEVICE_ID;
	private String mDEVICE_TYPE;
	private JSONObject mCMICORE;
	private boolean mIsSync;

	/**
	 * The context is not kept.
	 */
	public ScormVO(Context context) {
	}

	public long getmSCO_ID() {
		return mSCO_ID;
	}

	public void setmSCO_ID(long scoID) {
		mSCO_ID = scoID;
	}

	public long getmBOOK_ID() {
		return mBOOK_ID;
	}

	public void setmBOOK_ID(long bookID) {
		mBOOK_ID = bookID;
	}

	public String getmCLASS_ID() {
		return mCLASS_ID;
	}

	public void setmCLASS_ID(String classID) {
		mCLASS_ID = classID;
	}

	public String getmDEVICE_ID() {
		return mDEVICE_ID;
	}

	public void setmDEVICE_ID(String deviceID) {
		mDEVICE_ID = deviceID;
	}

	public String getmDEVICE_TYPE() {
		return mDEVICE_TYPE;
	}

	public void setmDEVICE_TYPE(String deviceType) {
		mDEVICE_TYPE = deviceType;
	}

	public JSONObject getmCMICORE() {
		return mCMICORE;
	}

	public void setmCMICORE(JSONObject cmiCore) {
		mCMICORE = cmiCore;
	}

	public boolean ismIsSync() {
		return mIsSync;
	}

	public void setmIsSync(boolean isSync) {
		mIsSync = isSync;
	}
}

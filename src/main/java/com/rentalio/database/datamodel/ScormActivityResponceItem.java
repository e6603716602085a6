package com.rentalio.database.datamodel;

import org.json.JSONObject;

/**
 * One SCORM record the server returned after a save: the activity, class, book and device it
 * belongs to, whether it is synced, and its cmi.core values.
 */
public class ScormActivityResponceItem {

	private long mScormID;
	private String mClassID;
	private long mBookID;
	private String mDeviceID;
	private String mDeviceType;
	private boolean mIsSynced;
	private JSONObject mCmiCore;

	public ScormActivityResponceItem(long scormID, String classID, long bookID, String deviceID, String deviceType,
			boolean isSynced, JSONObject cmiCore) {
		mScormID = scormID;
		mClassID = classID;
		mBookID = bookID;
		mDeviceID = deviceID;
		mDeviceType = deviceType;
		mIsSynced = isSynced;
		mCmiCore = cmiCore;
	}
}

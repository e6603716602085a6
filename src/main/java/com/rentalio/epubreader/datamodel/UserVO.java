/*
 * Keeps one user's id, token, names, role, client id and a highlight flag as mutable fields, each
 * exposed through a getter and setter that store or return the value as given.
 */
package com.rentalio.epubreader.datamodel;

/**
 * A user as the epub reader knows it: the reader (from InitBook's extras), a member of a class,
 * or the author of a shared note.
 */
public class UserVO {

	/**
	 * mUserID starts at 0 and mHighlightRecieveWithUser at false, while the seven String fields
	 * stay null until their setters run.
	 */
	private long mUserID;
	private String mUserToken;
	private String mFirstName;
	private String mLastName;
	private String mUserName;
	private String mDisplayName;
	private String mRoleName;
	private String mClientID;
	private boolean mHighlightRecieveWithUser;

	/**
	 * With only this empty constructor, a caller builds the user field by field, so any getter
	 * whose setter was skipped returns that default.
	 */
	public UserVO() {
	}

	public long getUserID() {
		return mUserID;
	}

	public void setUserID(long userID) {
		this.mUserID = userID;
	}

	public String getUserToken() {
		return mUserToken;
	}

	public void setUserToken(String userToken) {
		this.mUserToken = userToken;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	public String getRoleName() {
		return mRoleName;
	}

	public void setRoleName(String roleName) {
		this.mRoleName = roleName;
	}

	public String getClientID() {
		return mClientID;
	}

	public void setClientID(String clientID) {
		this.mClientID = clientID;
	}

	public boolean ishighlightRecieveWithUser() {
		return mHighlightRecieveWithUser;
	}

	/**
	 * The status argument overwrites only this flag and leaves every other field as it was.
	 */
	public void sethighlightRecieveWithUser(boolean status) {
		this.mHighlightRecieveWithUser = status;
	}
}

/*
 * Exposes one class's data through IClass. Each accessor reads or writes one field with no checks,
 * so a null id, name or role passes straight through. The member list and both id sets are
 * returned as the live objects, not copies, so callers fill and change them in place and every
 * holder of this object sees the change. The six sharing flags can only change through their own
 * setters.
 */
package com.rentalio.kitaboocloud.datamodel;

import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A class (group of learners and instructors) a book is assigned to: its id and name, the
 * user's role in it, the members, the ids the user shares with / receives from, and six
 * note/highlight sharing flags (all false until set).
 */
public class UserClassVO implements IClass {
	private String mClassID;
	private String mClassName;
	private String mRoleID;
	private String mRoleName;
	private String mSuspendData;
	private String mLastPageSyncID;
	private boolean mIsSelected;
	/**
	 * Collections start empty, not null, so callers can add to them directly.
	 */
	private ArrayList<IUser> mStudentList = new ArrayList<IUser>();
	/**
	 * A HashSet of Integer ids, so adding the same id twice keeps one entry and the iteration
	 * order is not fixed: adding 7, 3 and 7 leaves a set of size 2.
	 */
	private HashSet<Integer> mShareUserList = new HashSet<Integer>();
	/**
	 * Has no setter, so it is filled only through the set that getRecieveUserList returns; it
	 * follows the same one-entry-per-id rule as the share set.
	 */
	private HashSet<Integer> mRecieveUserList = new HashSet<Integer>();

	/**
	 * Each flag is independent: a setter changes only its own field, and the matching is-method
	 * returns exactly the last value set.
	 */
	private boolean mNoteStudentTeacherSharing = false;
	private boolean mNoteStudentStudentSharing = false;
	private boolean mNoteTeacherStudentSharing = false;
	private boolean mHighLightStudentTeacherSharing = false;
	private boolean mHighLightStudentStudentSharing = false;
	private boolean mHighLightTeacherStudentSharing = false;

	public UserClassVO() {

	}

	@Override
	public String getID() {
		return mClassID;
	}

	public void setID(String classID) {
		this.mClassID = classID;
	}

	@Override
	public String getName() {
		return mClassName;
	}

	public void setName(String className) {
		this.mClassName = className;
	}

	@Override
	public String getRoleID() {
		return mRoleID;
	}

	@Override
	public void setRoleID(String roleID) {
		this.mRoleID = roleID;
	}

	@Override
	public String getRoleName() {
		return mRoleName;
	}

	@Override
	public void setRoleName(String roleName) {
		this.mRoleName = roleName;
	}

	@Override
	public String getSuspendData() {
		return mSuspendData;
	}

	@Override
	public void setSuspendData(String suspendData) {
		this.mSuspendData = suspendData;
	}

	/**
	 * Pairs with setLastPageSyncID below; despite the different names, both use mLastPageSyncID.
	 */
	@Override
	public String getLastPageSync() {
		return mLastPageSyncID;
	}

	@Override
	public void setLastPageSyncID(String lastPageSyncID) {
		this.mLastPageSyncID = lastPageSyncID;
	}

	@Override
	public boolean isSelected() {
		return mIsSelected;
	}

	/**
	 * Adding a user to the returned list adds it to this class, since no copy is made.
	 */
	@Override
	public ArrayList<IUser> getStudentList() {
		return mStudentList;
	}

	@Override
	public HashSet<Integer> getShareUserList() {
		return mShareUserList;
	}

	/**
	 * Returns the live set in the same way as getShareUserList, so adding or removing ids here
	 * changes this object.
	 */
	public HashSet<Integer> getRecieveUserList() {
		return mRecieveUserList;
	}

	@Override
	public void setNoteStudentTeacherSharing(boolean isShare) {
		this.mNoteStudentTeacherSharing = isShare;
	}

	@Override
	public void setNoteStudentStudentSharing(boolean isShare) {
		this.mNoteStudentStudentSharing = isShare;
	}

	@Override
	public void setNoteTeacherStudentSharing(boolean isShare) {
		this.mNoteTeacherStudentSharing = isShare;
	}

	@Override
	public boolean isNoteStudentTeacherSharing() {
		return this.mNoteStudentTeacherSharing;
	}

	@Override
	public boolean isNoteStudentStudentSharing() {
		return this.mNoteStudentStudentSharing;
	}

	@Override
	public boolean isNoteTeacherStudentSharing() {
		return this.mNoteTeacherStudentSharing;
	}

	@Override
	public void setHighLightStudentTeacherSharing(boolean isShare) {
		this.mHighLightStudentTeacherSharing = isShare;
	}

	@Override
	public void setHighLightStudentStudentSharing(boolean isShare) {
		this.mHighLightStudentStudentSharing = isShare;
	}

	@Override
	public void setHighLightTeacherStudentSharing(boolean isShare) {
		this.mHighLightTeacherStudentSharing = isShare;
	}

	@Override
	public boolean isHighLightStudentTeacherSharing() {
		return this.mHighLightStudentTeacherSharing;
	}

	@Override
	public boolean isHighLightStudentStudentSharing() {
		return this.mHighLightStudentStudentSharing;
	}

	@Override
	public boolean isHighLightTeacherStudentSharing() {
		return this.mHighLightTeacherStudentSharing;
	}
}

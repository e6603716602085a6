/*
 * Holds one class a user belongs to: role and class identity, book assignment and page figures
 * kept as strings, selection and sync flags, student and instructor lists, two integer sets for
 * sharing and receiving, and six flags for note and highlight sharing between students and
 * teachers. Every accessor stores or returns the value as given, with no checks and no copies. The
 * collections start empty, so until a setter replaces them their getters never return null.
 */
package com.rentalio.epubreader.datamodel;

import java.util.ArrayList;
import java.util.HashSet;

public class UserClassVO {
	private String mRoleName;
	private String mRoleID;
	private String mClassID;
	private String mClassname;
	/**
	 * Book assigned, book opened and total pages are strings, not numbers; nothing here parses or
	 * validates them.
	 */
	private String mBookAssigned;
	private String mBookOpened;
	private String mTotalPages;
	/**
	 * Sync and selected flags default to false.
	 */
	private boolean mIsSync;
	private boolean mIsSelected;
	/**
	 * A setter swaps in whatever collection it is given, null included, so a getter returns null
	 * only after such a call.
	 */
	private ArrayList<UserVO> mStudentList = new ArrayList<UserVO>();
	private ArrayList<UserVO> mInstructorsList = new ArrayList<UserVO>();
	/**
	 * As HashSets, these keep one entry per integer, so adding 42 twice to the share set leaves a
	 * single element.
	 */
	private HashSet<Integer> mShareUserList = new HashSet<Integer> ();
	private HashSet<Integer> mRecieveUserList = new HashSet<Integer>();
	
	/**
	 * All six sharing flags start false, so no sharing direction is on until its setter enables
	 * it.
	 */
	private boolean mNoteStudentTeacherSharing = false;
	private boolean mNoteStudentStudentSharing = false;
	private boolean mNoteTeacherStudentSharing = false;
	private boolean mHighLightStudentTeacherSharing = false;
	private boolean mHighLightStudentStudentSharing = false;
	private boolean mHighLightTeacherStudentSharing = false;
	
	/**
	 * Does nothing itself; all setup comes from the field initializers.
	 */
	public UserClassVO()
	{
		
	}
	
	public boolean isSelected() {
		return mIsSelected;
	}
	public void setIsSelected(boolean mIsSelected) {
		this.mIsSelected = mIsSelected;
	}
	
	public String getRoleName() {
		return mRoleName;
	}
	public void setRoleName(String mRoleName) {
		this.mRoleName = mRoleName;
	}
	
	public String getRoleID() {
		return mRoleID;
	}
	public void setRoleID(String mRoleID) {
		this.mRoleID = mRoleID;
	}
	
	public String getBookAssigned() {
		return mBookAssigned;
	}
	public void setBookAssigned(String mBookAssigned) {
		this.mBookAssigned = mBookAssigned;
	}
	
	public String getBookOpened() {
		return mBookOpened;
	}
	public void setBookOpened(String mBookOpened) {
		this.mBookOpened = mBookOpened;
	}
	
	public String getTotalPages() {
		return mTotalPages;
	}
	public void setTotalPages(String mTotalPages) {
		this.mTotalPages = mTotalPages;
	}
	
	/**
	 * Returns the live set, so a caller that adds or removes entries changes this object directly.
	 */
	public HashSet<Integer> getRecieveUserList() {
		return mRecieveUserList;
	}
	public void setRecieveUserList(HashSet<Integer> mRecieveUserList) {
		this.mRecieveUserList = mRecieveUserList;
	}
	
	public HashSet<Integer> getShareUserList() {
		return mShareUserList;
	}
	public void setShareUserList(HashSet<Integer> mShareUserList) {
		this.mShareUserList = mShareUserList;
	}
	
	/**
	 * Returns the stored list itself; editing it edits this object's instructors, and the student
	 * list getter behaves the same way.
	 */
	public ArrayList<UserVO> getInstructorsList() {
		return mInstructorsList;
	}
	public void setInstructorsList(ArrayList<UserVO> mInstructorsList) {
		this.mInstructorsList = mInstructorsList;
	}
	
	public ArrayList<UserVO> getStudentList() {
		return mStudentList;
	}
	public void setStudentList(ArrayList<UserVO> mStudentList) {
		this.mStudentList = mStudentList;
	}
	
	
	public boolean isSync() {
		return mIsSync;
	}
	public void setIsSync(boolean mIsSync) {
		this.mIsSync = mIsSync;
	}
	
	public String getClassID() {
		return mClassID;
	}
	public void setClassID(String mClassID) {
		this.mClassID = mClassID;
	}
	
	public String getClassname() {
		return mClassname;
	}
	public void setClassname(String mClassname) {
		this.mClassname = mClassname;
	}
	
	
	public void setNoteStudentTeacherSharing(boolean isShare) {
		this.mNoteStudentTeacherSharing = isShare;
	}
	public void setNoteStudentStudentSharing(boolean isShare ) {
		this.mNoteStudentStudentSharing = isShare;
	}
	public void setNoteTeacherStudentSharing(boolean isShare ) {
		this.mNoteTeacherStudentSharing = isShare;
	}
	public boolean isNoteStudentTeacherSharing() {
		return this.mNoteStudentTeacherSharing;
	}
	public boolean isNoteStudentStudentSharing() {
		return this.mNoteStudentStudentSharing;
	}
	public boolean isNoteTeacherStudentSharing() {
		return this.mNoteTeacherStudentSharing;
	}
	
	public void setHighLightStudentTeacherSharing(boolean isShare) {
		this.mHighLightStudentTeacherSharing = isShare;
	}
	public void setHighLightStudentStudentSharing(boolean isShare) {
		this.mHighLightStudentStudentSharing = isShare;
	}
	public void setHighLightTeacherStudentSharing(boolean isShare) {
		this.mHighLightTeacherStudentSharing = isShare;
	}
	public boolean isHighLightStudentTeacherSharing() {
		return this.mHighLightStudentTeacherSharing;
	}
	public boolean isHighLightStudentStudentSharing() {
		return this.mHighLightStudentStudentSharing;
	}
	public boolean isHighLightTeacherStudentSharing() {
		return this.mHighLightTeacherStudentSharing;
	}

}

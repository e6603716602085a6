/*
 * Holds per-user reader settings as boolean flags: auto log-off, notes, highlights, overall
 * content sharing, and student-to-student and teacher-to-student sharing for notes and for
 * highlights. Each flag has a plain getter and setter, and no setter touches any other flag.
 */
package com.rentalio.epubreader.datamodel;

public class UserSettingVO {
	/**
	 * Auto log-off starts off while every other setting starts on, so a fresh object allows notes,
	 * highlights and all sharing.
	 */
	private boolean mIsAutoLogOffEnabled = false;
	private boolean mIsNoteEnabled = true;
	private boolean mIsHighlightEnabled = true;
	/**
	 * Overall sharing and the four per-direction flags are separate, so turning this one off
	 * leaves the direction flags as they were.
	 */
	private boolean mIsUgcShareEnabled = true;
	private boolean mIsHighlightStudentStudentEnable = true;
	private boolean mIsHighlightTeacherStudentEnable = true;
	private boolean mIsNoteStudentStudentEnable = true;
	private boolean mIsNoteTeacherStudentEnable = true;
	
	
	/**
	 * The first three settings use getIs accessor names while the rest use is names; callers must
	 * use each name as written.
	 */
	public boolean getIsUgcShareEnabled()
	{
		return mIsUgcShareEnabled;
	}
	
	public void setIsUgcShareEnabled(boolean isUgcShareEnabled )
	{
		mIsUgcShareEnabled = isUgcShareEnabled;
	}
	
	
	public boolean getIsNoteEnabled() {
		return mIsNoteEnabled;
	}
	public void setIsNoteEnabled(boolean _isNoteEnabled) {
		this.mIsNoteEnabled = _isNoteEnabled;
	}
	
	public boolean getIsHighlightEnabled() {
		return mIsHighlightEnabled;
	}
	public void setIsHighlightEnabled(boolean _isHighlightEnabled) {
		this.mIsHighlightEnabled = _isHighlightEnabled;
	}
	
	public boolean isHighlightStudentStudentEnable() {
		return mIsHighlightStudentStudentEnable;
	}
	public void setHighlightStudentStudentEnable(boolean mIsHighlightStudentStudentEnable) {
		this.mIsHighlightStudentStudentEnable = mIsHighlightStudentStudentEnable;
	}
	
	
	public boolean isHighlightTeacherStudentEnable() {
		return mIsHighlightTeacherStudentEnable;
	}
	public void setHighlightTeacherStudentEnable(
			boolean mIsHighlightTeacherStudentEnable) {
		this.mIsHighlightTeacherStudentEnable = mIsHighlightTeacherStudentEnable;
	}
	
	
	public boolean isNoteStudentStudentEnable() {
		return mIsNoteStudentStudentEnable;
	}
	public void setNoteStudentStudentEnable(boolean mIsNoteStudentStudentEnable) {
		this.mIsNoteStudentStudentEnable = mIsNoteStudentStudentEnable;
	}
	
	
	public boolean isNoteTeacherStudentEnable() {
		return mIsNoteTeacherStudentEnable;
	}
	public void setNoteTeacherStudentEnable(boolean mIsNoteTeacherStudentEnable) {
		this.mIsNoteTeacherStudentEnable = mIsNoteTeacherStudentEnable;
	}
	public boolean isAutoLogOffEnabled() {
		return mIsAutoLogOffEnabled;
	}
	public void setIsAutoLogOffEnabled(boolean mIsAutoLogOffEnabled) {
		this.mIsAutoLogOffEnabled = mIsAutoLogOffEnabled;
	}
	
	
}

/*
 * Describes a class a book is linked to: the user's role, saved reading state, the student roster
 * and which users share with each other. Six flags, one per pairing (teacher to student, student
 * to teacher, student to student) for highlights and for notes, each have a getter and setter. It
 * extends the analytics contract.
 */
package com.rentalio.kitaboocloud.interfaces;

import java.util.ArrayList;
import java.util.HashSet;

public interface IClass extends IAnalytics{
	public String getRoleID();
	public String getRoleName();
	public String getSuspendData();
	/**
	 * The getter reads the last page sync value, and its setter is named setLastPageSyncID.
	 */
	public String getLastPageSync();
	public void setRoleID(String roleID);
	public void setRoleName(String roleName);
	public void setSuspendData(String suspendData);
	public void setLastPageSyncID(String lastPageSyncID);
	public ArrayList<IUser> getStudentList();
	public HashSet<Integer> getShareUserList();
	public boolean isSelected();
	public boolean isHighLightTeacherStudentSharing();
	public boolean isHighLightStudentTeacherSharing();
	public boolean isHighLightStudentStudentSharing();
	public void setHighLightTeacherStudentSharing(boolean highLightShareQTS);
	public void setHighLightStudentTeacherSharing(boolean highLightShareSTQ);
	public void setHighLightStudentStudentSharing(boolean highLightShareSTS);
	public boolean isNoteTeacherStudentSharing();
	public boolean isNoteStudentTeacherSharing();
	public boolean isNoteStudentStudentSharing();
	public void setNoteTeacherStudentSharing(boolean noteShareQTS);
	public void setNoteStudentTeacherSharing(boolean noteShareSTQ);
	public void setNoteStudentStudentSharing(boolean notehareSTS);

}

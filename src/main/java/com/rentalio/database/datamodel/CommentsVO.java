/*
 * Mutable holder for one comment: there is no constructor, so both strings start null and the user
 * ID starts at 0 until the setters run. The date and time stay as raw text and are never parsed
 * here.
 */
package com.rentalio.database.datamodel;

public class CommentsVO {
	
	private long _userID;
	private String _displayName;
	private String _dateTime;
	private String _commentData;
	
	public String getDateTime()
	{
		return _dateTime;
	}
	public void setDateTime(String _dateTime)
	{
		this._dateTime = _dateTime;
	}
	public String getCommentData()
	{
		return _commentData;
	}
	public void setCommentData(String _commentData)
	{
		this._commentData = _commentData;
	}
	
	public long getUserID() {
		return _userID;
	}
	public void setUserID(long _userID) {
		this._userID = _userID;
	}
	public String getDisplayName() {
		return _displayName;
	}
	public void setDisplayName(String _displayName) {
		this._displayName = _displayName;
	}
	
	

}

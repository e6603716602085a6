/*
 * Holds a bookmark's page, chapter, title, user, mode, word ID, sync flag and date string, and
 * orders bookmarks newest first by parsing that date string. Several accessors print their values
 * to standard output as they run.
 */
package com.rentalio.database.datamodel;

import com.rentalio.database.interfaces.IUgc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookMarkVO implements IUgc, Comparable<BookMarkVO>
{
	private int mBookmarkPageID = 0;
	private String mChaptername,mBookmarkTitle,mBookmarkUserID,mMode,mDateTime, mFolioID;
	private long mUgcID = 0;
	private boolean mIsSynced;
	private int _chapterID,_wordID;
	
	public String getBookmarkTitle() {
		return mBookmarkTitle;
	}
	public void setBookmarkTitle(String _mBookmarkTitle) {
		this.mBookmarkTitle = _mBookmarkTitle;
	}
	public String getBookmarkUserID() {
		return mBookmarkUserID;
	}
	public void setBookmarkUserID(String _mBookmarkID) {
		this.mBookmarkUserID = _mBookmarkID;
	}
	public int getBookmarkPageID() {
		System.out.println("BookMark : "+ mBookmarkPageID);
		return mBookmarkPageID;
	}
	public void setBookmarkPageID(int _mBookmarkPageID) {
		this.mBookmarkPageID = _mBookmarkPageID;
	}

	public long getUGCID() {
		return mUgcID;
	}
	public void setUGCID(long value) {
		this.mUgcID = value;
	}
	public String getMode() {
		return mMode;
	}
	public void setMode(String mode) {
		this.mMode = mode;
	}		
	
	public boolean getSyncStatus() {
		return mIsSynced;
	}

	public void setSyncStatus(boolean status) {
		this.mIsSynced = status;
	}
	
	public String getDateTime() {
		return mDateTime;
	}
	public void setDateTime(String _dateTime) {
		System.out.println("BookMark : "+ _dateTime);
		this.mDateTime = _dateTime;
	}
	
	/**
	 * Local IDs are not kept: this always returns 0, and setLocalID stores nothing.
	 */
	public long getLocalID() {
		return 0;
	}
	public void setLocalID(long _localID) {
	 //no implementation
	}
	public String getChaptername() {
		return mChaptername;
	}
	public void setChaptername(String chaptername) {
		this.mChaptername = chaptername;
	}
	public int getChapterID() {
		return _chapterID;
	}
	public void setChapterID(int _chapterID) {
		this._chapterID = _chapterID;
	}
	
	 private Date sortedDate(String postIssueDate) throws ParseException
	  { 
		    System.out.println("BookMark : "+ postIssueDate);
		    // The pattern expects a four-digit year, month and day joined by dashes, then 24-hour
		    // time with seconds joined by colons; a new formatter is made on every call.
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date convertedDate = formatter.parse(postIssueDate);
			System.out.println("Date : "+ convertedDate);
		return convertedDate;
	  }
	
	  public Date getSortedDate()
	  {
		  // Stays null when mDateTime cannot be parsed, since the ParseException is only printed.
		  Date date = null;
		  
		  try {
			date = sortedDate(mDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	  return date;
	  }
	  
      /*Comparable interface method to implement so that we can sort user object collection.*/
	  @Override
	public int compareTo(BookMarkVO  another) {
		// Comparing the other date to this one reverses natural order: if another is later, the
		// result is positive, so this bookmark sorts after it and a sort yields newest first. Each
		// comparison parses both date strings again.
		return another.getSortedDate().compareTo(getSortedDate());
	}
	public int getWordID() {
		return _wordID;
	}
	public void setWordID(int _wordID) {
		this._wordID = _wordID;
	}
	@Override
	public String getFolioID() {
		return mFolioID;
	}
	@Override
	public void setFolioID(String folioID) {
		mFolioID = folioID;
	}
}

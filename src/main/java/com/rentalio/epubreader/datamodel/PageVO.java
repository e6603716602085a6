/*
 * Describes one page of a book for navigation: its page and chapter indexes, a position, chapter
 * name and title, its bookmarks and bookmark file path, open and access timestamps, and twelve
 * counters of notes and highlights. Most counter setters also raise isUGCUpdated, so a caller can
 * ask isUGCUpdate() whether user content counts were changed on this object. As an INavigation, a
 * page reports its chapter index as the chapter ID and fixed zero or null values for the rest.
 */
package com.rentalio.epubreader.datamodel;

import com.rentalio.epubreader.interfaces.INavigation;

import java.util.ArrayList;

/**
 * this class contains details of each pages.  
 * 
 */
public class PageVO implements INavigation {

	/**
	 * Page index, chapter index and position are unchecked ints that stay 0 until set.
	 */
	private int pageindex;
	private int chapterindex;
	private int _mPostion;
	private  String chaptername;
	private String chaptertittle;
	/**
	 * Public and null until assigned; the setter stores the given list reference, so later changes
	 * to that list show through getBookmarkVo.
	 */
	public  ArrayList<BookMarkVO> mBookmarkVo;
	/**
	 * Both timestamps start as the string "0", not null.
	 */
	private String mAccessTimestamp = "0";
	private String mOpenTimeStamp = "0";
	private int mTotalNormalHightlightCreated =0;
	private int mTotalNormalHightlightDeleted =0;
	private int mTotalImpHightlightCreated =0;
	private int mTotalImpHightlightDeleted =0;
	private int mTotalHighlightsShared  =0;
	private int mTotalHighlightsReceived  =0;
	private int mTotalImpHighlightsShared  =0;
	private int mTotalImpHighlightsReceived  =0;
	private int mTotalNotesCreated =0;
	private int mTotalNotesShared =0;
	private int mTotalNotesReceived =0;
	private int mTotalNotesDeleted =0;
	/**
	 * Raised by the counter setters and cleared by no method here, so once true it stays true for
	 * the life of the object.
	 */
	private boolean isUGCUpdated = false;
	// path to the bookmark file of this page
	private String mBookMarkPath = "";
	
	public String getChaptertittle() {
		return chaptertittle;
	}
	public void setChaptertittle(String chaptertittle) {
		this.chaptertittle = chaptertittle;
	}
	public String getChaptername() {
		return chaptername;
	}
	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}
	public int getPageindex() {
		return pageindex;
	}
	public void setPageindex(int index) {
		this.pageindex = index;
	}
	public int getChapterindex() {
		return chapterindex;
	}
	public void setChapterindex(int index) {
		this.chapterindex = index;
	}
	public int getPostion() {
		return _mPostion; 
	}
	public void setPostion(int position) {
		this._mPostion = position;    
	}
	public int getTotalNotesCreated() {
		return mTotalNotesCreated;
	}
	public int getTotalImpHightlightCreated() {
		return mTotalImpHightlightCreated;
	}
	public int getTotalNormalHightlightCreated() {
		return mTotalNormalHightlightCreated;
	}
	public int getTotalNotesShared() {
		return mTotalNotesShared;
	}
	public int getTotalNotesReceived() {
		return mTotalNotesReceived;
	}
	public int getTotalHighlightsShared() {
		return mTotalHighlightsShared;
	}
	public int getTotalHighlightsReceived() {
		return mTotalHighlightsReceived;
	}
	public int getTotalImpHighlightsShared() {
		return mTotalImpHighlightsShared;
	}
	/**
	 * Stores the count before raising the flag while the other setters raise it first; neither
	 * step reads the other, so the order has no effect.
	 */
	public void setTotalImpHighlightsShared(int totalImpHighlightsShared) {
		this.mTotalImpHighlightsShared = totalImpHighlightsShared;
		this.isUGCUpdated = true;
	}
	public int getTotalImpHighlightsReceived() {
		return mTotalImpHighlightsReceived;
	}
	public void setTotalNotesCreated(int num) {
		this.isUGCUpdated = true;
		this.mTotalNotesCreated = num;
	}
	public void setTotalImpHightlightCreated(int num) {
		this.isUGCUpdated = true;
		this.mTotalImpHightlightCreated = num;
	}
	public void setTotalNormalHightlightCreated(int num) {
		this.isUGCUpdated = true;
		this.mTotalNormalHightlightCreated = num;
	}
	public void setTotalNotesShared(int num) {
		this.isUGCUpdated = true;
		this.mTotalNotesShared = num;
	}
	public void setTotalNotesReceived(int num) {
		this.isUGCUpdated = true;
		this.mTotalNotesReceived = num;
	}
	public void setTotalHighlightsShared(int num) {
		this.isUGCUpdated = true;
		this.mTotalHighlightsShared = num;
	}
	public void setTotalHighlightsReceived(int num) {
		this.isUGCUpdated = true;
		this.mTotalHighlightsReceived = num;
	}
		
	public int getTotalImpHightlightDeleted() {
		return mTotalImpHightlightDeleted;
	}
	
	public int getTotalNormalHightlightDeleted() {
		return mTotalNormalHightlightDeleted;
	}
	
	/**
	 * The two highlight-deleted setters store the count without raising the update flag, so
	 * changing only them leaves isUGCUpdate() false.
	 */
	public void setTotalImpHightlightDeleted(int totalImpHightlightDeleted){
		this.mTotalImpHightlightDeleted = totalImpHightlightDeleted;
	}
	
	public void setTotalNormalHightlightDeleted(int totalNormalHightlightDeleted){
		this.mTotalNormalHightlightDeleted = totalNormalHightlightDeleted;
	}
	
	public int getTotalNotesDeleted() {
		return mTotalNotesDeleted;
	}
	public void setTotalNotesDeleted(int totalNotesDeleted) {
		this.isUGCUpdated = true;
		this.mTotalNotesDeleted = totalNotesDeleted;
	}
	public boolean isUGCUpdate() {
		return isUGCUpdated;
	}
	public String getOpenTimeStamp() {
		return mOpenTimeStamp;
	}
	public void setOpenTimeStamp(String openTimeStamp) {
		this.mOpenTimeStamp = openTimeStamp;
	}	
	public String getAccessTimestamp() {
		return mAccessTimestamp;
	}
	public void setAccessTimestamp(String accessTimestamp) {
		this.mAccessTimestamp = accessTimestamp;
	}
	public ArrayList<BookMarkVO> getBookmarkVo() {
		return mBookmarkVo;
	}
	public void setBookmarkVo(ArrayList<BookMarkVO> bookmarkVo) {
		this.mBookmarkVo = bookmarkVo;
	}
	/**
	 * The navigation chapter ID is the chapter index, so after setChapterindex(3) this returns 3.
	 */
	@Override
	public int getChapterId() {
		return chapterindex;
	}
	/**
	 * A page keeps no word range, so start and end word IDs are both 0.
	 */
	@Override
	public int getStartWordId() {
		return 0;
	}
	@Override
	public int getEndWordId() { 
		return 0;
	}
	/**
	 * Href, anchor and base URL are not kept for a page and come back null, so navigation code
	 * must handle null here.
	 */
	@Override
	public String getHref() {
		return null;    
	}
	@Override
	public String getAnchor() {
		return null;
	}
	@Override 
	public String getBaseUrl() {
		return null;
	}
	/**
	 * The bookmark path starts as an empty string, not null.
	 */
	public String getmBookMarkPath() {
		return mBookMarkPath;
	}
	public void setmBookMarkPath(String mBookMarkPath) {
		this.mBookMarkPath = mBookMarkPath;
	}
}

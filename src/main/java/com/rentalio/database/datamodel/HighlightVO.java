/*
 * Holds one highlight or note: page and chapter placement, selected word rectangles, note text,
 * color, comments, sharing state and sync status. It also acts as a drawable item of type
 * HIGHLIGHT, whose vertical position comes from its first word rectangle and whose link ID is its
 * UGC ID. Highlights sort newest first by parsing the stored date string, falling back to a time
 * fixed on the first failed parse. The constructor starts the lists and share set empty, the
 * indices at -1 and the action status at "Y".
 */
package com.rentalio.database.datamodel;

import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.database.interfaces.IUgc;
import com.rentalio.kitaboocloud.datamodel.UserVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class HighlightVO implements IUgc, IDrawableVO, Comparable<HighlightVO>
{
	private int mPageID;
	private String mChapterName;
	private String mNoteData, mMode, mDateTime, mColor, mHighlightedText, mFolioID;
	/**
	 * -1 marks an index that has not been set; the constructor assigns the same values again.
	 */
	private int mStartIndex = -1,  mEndIndex = -1, mCurrSelectedIndex = -1;
	private boolean mIsImportant;
	private ArrayList<CommentsVO> mCommentVos;
	private ArrayList<WordRectVO> mWordRectVos;
	private String mActionTakenStatus; 
	private HashSet<Integer> mUserShareColl;
	private UserVO mCreatedByUserVO;
	private long mLocalID;
	private long mUgcID = 0;
	private float mXPos = 0;
	private float mYPos = 0;
	/**
	 * Only mIsTempHighlight has an initializer here; mIsSharedDataChanged starts false as a
	 * boolean field default.
	 */
	private boolean mIsSharedDataChanged, mIsTempHighlight = false;
	private int mNumOfPagesInChapter = 0;
	private String mChapterPath;
	private int mChapterIndex;
	private boolean mIsSynced;
	private boolean isMultiLink = false;
	private boolean isNoteShared = false;
    private boolean firstHighlightNote=false;
	/**
	 * Created on the first failed date parse and reused afterwards, so a highlight without a valid
	 * date keeps the same sort time across comparisons.
	 */
	private Date mFallbackDate;

   public String getHighlightedData()
   {
       // Word texts are joined with single spaces and the ends trimmed, so words "red" and "fox"
       // give "red fox"; a null or empty list gives an empty string.
       String _hilightData= "";
       if(getWordRectVos()!=null){
           for (WordRectVO aRect: getWordRectVos())
           {
               _hilightData=_hilightData + aRect.getWordText() + " ";
           }
       }
       return _hilightData.trim();
   }

    public boolean isFirstHighlightNote() {
        return firstHighlightNote;
    }

    public void setFirstHighlightNote(boolean firstHighlightNote) {
        this.firstHighlightNote = firstHighlightNote;
    }

    public boolean isNoteShared() {
		return isNoteShared;
	}

	public void setNoteShared(boolean isNoteSHared) {
		this.isNoteShared = isNoteSHared;
	}

	public boolean isMultiLink() {
		return isMultiLink;
	}

	public void setMultiLink(boolean multiLink) {
		this.isMultiLink = multiLink;
	}

	public HighlightVO()
	{
		mCommentVos = new ArrayList<>();
		mWordRectVos = new ArrayList<>();
		mStartIndex = mEndIndex = -1;
        mCurrSelectedIndex = -1;
		mNumOfPagesInChapter = 0;
		mUgcID = 0;
		mActionTakenStatus = "Y";
		mXPos = 0;
		mYPos = 0;
		mIsTempHighlight = false;
        firstHighlightNote=false;
		mUserShareColl = new HashSet<>();
		isMultiLink = false;
		isNoteShared = false;
	}

	@Override
	public long getUGCID() {
		return mUgcID;
	}
	public void setUGCID(long value) {
		mUgcID = value;
	}
	public String getMode() {
		return mMode;
	}
	public void setMode(String value) {
		mMode = value;
	}
	
	public boolean getSyncStatus() {
		return mIsSynced;
	}

	public void setSyncStatus(boolean status) {
		this.mIsSynced = status;
	}
	
	public String getNoteData() {
		return mNoteData;
	}
	public void setNoteData(String _noteData) {
		this.mNoteData = _noteData;
	}
	public boolean isImportant() {
		return mIsImportant;
	}
	public void setImportant(boolean _isImportant) {
		this.mIsImportant = _isImportant;
	}
	public int getStartIndex() {
		return mStartIndex;
	}
	public void setStartIndex(int _startIndex) {
		this.mStartIndex = _startIndex;
	}
	public int getEndIndex() {
		return mEndIndex;
	}
	public void setEndIndex(int _endIndex) {
		this.mEndIndex = _endIndex;
	}
	public long getLocalID() {
		return mLocalID;
	}
	public void setLocalID(long _localID) {
		this.mLocalID = _localID;
	}
	public String getDateTime() {
		return mDateTime;
	}
	public void setDateTime(String _dateTime) {
		this.mDateTime = _dateTime;
	}


	public HashSet<Integer> getUserShareColl() {
		// A null set yields a new empty set that is not stored, so adding to the returned set does
		// not change this highlight.
		return mUserShareColl == null ? new HashSet<Integer>() : mUserShareColl;
	}
	public void setUserShareColl(HashSet<Integer> _userShareColl) {
		this.mUserShareColl = _userShareColl;
	}
	public String getActionTakenStatus() {
		return mActionTakenStatus;
	}
	public void setActionTakenStatus(String _actionTakenStatus) {
		this.mActionTakenStatus = _actionTakenStatus;
	}
	
	public int getPageID() {
		return mPageID;
	}
	public void setPageID(int _pageID) {
		this.mPageID = _pageID;
	}
	
	public UserVO getCreatedByUserVO() {
		return mCreatedByUserVO;
	}
	public void setCreatedByUserVO(UserVO createdByUserVO) {
		this.mCreatedByUserVO = createdByUserVO;
	}
	
	public ArrayList<CommentsVO> getCommentVos() {
		// As with the share set, a null list yields a fresh empty list that is not stored back.
		return mCommentVos == null ? new ArrayList<CommentsVO>() : mCommentVos;
	}
	public void setCommentVos(ArrayList<CommentsVO> _commentVos) {
		this.mCommentVos = _commentVos;
	}
	public ArrayList<WordRectVO> getWordRectVos() {
		return mWordRectVos;
	}
	public void setWordRectVos(ArrayList<WordRectVO> _wordRectVos) {
		this.mWordRectVos = _wordRectVos;
	}
	public int getCurrSelectedIndex() {
		return mCurrSelectedIndex;
	}
	public void setCurrSelectedIndex(int _currSelectedIndex) {
		this.mCurrSelectedIndex = _currSelectedIndex;
	}
	public String getChapterName()
	{
		return mChapterName;
	}
	public void setChapterName(String chapterName)
	{
		this.mChapterName = chapterName;
	}
	@Override
	public float getX()
	{
		return mXPos;
	}
	@Override
	public void setX(float x)
	{
		mXPos = x;
	}
	
	@Override
	public float getY()
	{
		// When word rectangles exist the stored Y is ignored and the first rectangle's top is
		// used, cut to a whole number: a top of 12.8 gives 12.0.
		if(mWordRectVos.isEmpty()) {
			return mYPos;
		}
		return (int)mWordRectVos.get(0).getRect().top;
	}
	@Override
	public void setY(float y)
	{
		mYPos = y;
	}
	/**
	 * Size and icon are fixed: width and height read 0, their setters and setIconUrl store
	 * nothing, and getIconUrl returns an empty string.
	 */
	@Override
	public int getWidth()
	{
		return 0;
	}
	@Override
	public void setWidth(int width)
	{
		
	}
	@Override
	public int getHeight()
	{
		return 0;
	}
	@Override
	public void setHeight(int height)
	{
		
	}
	@Override
	public void setIconUrl(String iconUrl)
	{
		
	}
	@Override
	public String getIconUrl()
	{
		return "";
	}
	@Override
	public long getLinkID()
	{
		// The link ID is the UGC ID, so it stays 0 until a UGC ID is set.
		return mUgcID;
	}
	@Override
	public void setColor(String color)
	{
		mColor = color;
	}
	@Override
	public String getColor()
	{
		return mColor;
	}
	@Override
	public LinkVO.LinkType getType()
	{
		return LinkVO.LinkType.HIGHLIGHT;
	}
	@Override
	public boolean isFlexible()
	{
		return false;
	}
	@Override
	public boolean isInline()
	{
		return false;
	}
	public boolean isSharedDataChanged() {
		return mIsSharedDataChanged;
	}
	public void setSharedDataChanged(boolean _isSharedDataChanged) {
		this.mIsSharedDataChanged = _isSharedDataChanged;
	}

	public String getHighlightedText() {
		return mHighlightedText;
	}

	public void setHighlightedText(String _highlightedText) {
		this.mHighlightedText = _highlightedText;
	}

	public boolean IsTempHighlight()
	{
		return mIsTempHighlight;
	}

	public void setTempHighlight(boolean isTempHighlight)
	{
		this.mIsTempHighlight = isTempHighlight;
	}
	public int getChapterIndex() {
		return mChapterIndex;
	}
	public void setChapterIndex(int _chapterIndex) {
		this.mChapterIndex = _chapterIndex;
	}

	public String getChapterPath()
	{
		return mChapterPath;
	}

	public void setChapterPath(String chapterPath)
	{
		this.mChapterPath = chapterPath;
	}

	public int getNumOfPagesInChapter()
	{
		return mNumOfPagesInChapter;
	}

	public void setNumOfPagesInChapter(int numOfPagesInChapter)
	{
		this.mNumOfPagesInChapter = numOfPagesInChapter;
	}

	@Override
	public String getFolioID() {
		return mFolioID;
	}

	@Override
	public void setFolioID(String folioID) {
		mFolioID = folioID;
	}


	private Date sortedDate(String postIssueDate) throws ParseException
	{
		System.out.println("Sorted : "+ postIssueDate);
		// Text not matching year-month-day followed by 24-hour time with seconds throws
		// ParseException; a new formatter is made on every call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date convertedDate = formatter.parse(postIssueDate);
		System.out.println("Date : "+ convertedDate);
		return convertedDate;
	}

	public Date getSortedDate()
	{
		Date date ;

		try {
			date = sortedDate(mDateTime);
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
			if (mFallbackDate == null) {
				mFallbackDate = new Date();
			}
			// A copy is returned so callers cannot change the stored fallback time.
			date = new Date(mFallbackDate.getTime());
		}
		return date;
	}

	/**
	 * The reversed comparison puts newer highlights first: if this one is older, another's date is
	 * later and the result is positive. Both date strings are parsed again on each comparison.
	 */
	@Override
	public int compareTo(HighlightVO another) {
		// Descending
		return another.getSortedDate().compareTo(getSortedDate());
	}
}

/*
 * Holds one highlight, with optional note, colour and screen position, as a mutable object that
 * implements INavigation and can be sorted. A chapter ID plus start and end word IDs locate it.
 * The share set, comments and creator hold collaboration data, while the mode, sync and changed
 * flags track its sync state. getSortedDate turns the stored date text into a Date, and compareTo
 * uses it to sort newest first. The two collection getters substitute an empty collection when the
 * field is null, though their setters accept null.
 */
package com.rentalio.epubreader.datamodel;

import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.epubreader.interfaces.INavigation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class HighlightVO implements INavigation, Comparable<HighlightVO>
{

    /**
     * Defaults to -1 until setId runs, as mChapterId does; word IDs start at 0 and the text fields
     * start as empty strings rather than null.
     */
    private int id = -1;

    private boolean mIsImportant = false;

    private boolean isNoteShared = false;

    private String mFolioID;

    private UserVO mCreatedByUserVO;

    /**
     * Starts null; getCommentVos hides that from callers.
     */
    private ArrayList<CommentsVO> mCommentVos;

    /**
     * @return the id
     */
    public int getId()
    {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * @return the mDateTime
     */
    public String getDateTime()
    {
        return mDateTime;
    }

    /**
     * @param mDateTime the mDateTime to set
     */
    public void setDateTime(String mDateTime)
    {
        this.mDateTime = mDateTime;
    }

    /**
     * @return the mNoteData
     */
    public String getNoteData()
    {
        return mNoteData;
    }

    /**
     * @param mNoteData the mNoteData to set
     */
    public void setNoteData(String mNoteData)
    {
        this.mNoteData = mNoteData;
    }

    /**
     * @return the mHighlightedText
     */
    public String getHighlightedText()
    {
        return mHighlightedText;
    }

    /**
     * @param mHighlightedText the mHighlightedText to set
     */
    public void setHighlightedText(String mHighlightedText)
    {
        this.mHighlightedText = mHighlightedText;
    }

    /**
     * @return the mChapterName
     */
    public String getChapterName()
    {
        return mChapterName;
    }

    /**
     * @param mChapterName the mChapterName to set
     */
    public void setChapterName(String mChapterName)
    {
        this.mChapterName = mChapterName;
    }

    private int mStartWordId = 0;

    private int mEndWordId = 0;

    private int mChapterId = -1;

    private String mColor = "";

    private String mChapterName = "";

    private String mHighlightedText = "";

    private String mNoteData = "";

    private String mDateTime = "";

    private long mUgcID = 0l;

    /**
     * @return the mStartWordId
     */
    public int getStartWordId()
    {
        return mStartWordId;
    }

    /**
     * @param mStartWordId the mStartWordId to set
     */
    public void setStartWordId(int mStartWordId)
    {
        this.mStartWordId = mStartWordId;
    }

    /**
     * @return the mEndWordId
     */
    public int getEndWordId()
    {
        return mEndWordId;
    }

    /**
     * As with getAnchor and getBaseUrl, this returns null; the highlight's location is kept only
     * in the chapter and word IDs.
     */
    @Override
    public String getHref()
    {
        return null;
    }

    @Override
    public String getAnchor()
    {
        return null;
    }

    @Override
    public String getBaseUrl()
    {
        return null;
    }

    /**
     * @param mEndWordId the mEndWordId to set
     */
    public void setEndWordId(int mEndWordId)
    {
        this.mEndWordId = mEndWordId;
    }

    public int getChapterId()
    {
        return mChapterId;
    }

    public void setChapterId(int mChapterId)
    {
        this.mChapterId = mChapterId;
    }

    public String getColor()
    {
        return mColor;
    }

    public void setColor(String mColor)
    {
        this.mColor = mColor;
    }

    public boolean getIsImportant()
    {
        return mIsImportant;
    }

    public void setImportant(boolean isImportant)
    {
        mIsImportant = isImportant;
    }

    /**
     * The coordinates start at 0 and are only stored here, never worked out from the word range.
     */
    private float mXPos = 0.0f;

    private float mYPos = 0f;

    public float getX()
    {
        return mXPos;
    }

    public void setX(float x)
    {
        mXPos = x;
    }

    public float getY()
    {
        return mYPos;
    }

    public void setY(float y)
    {
        mYPos = y;
    }

    public long getUGCID()
    {
        return mUgcID;
    }

    public void setUGCID(long value)
    {
        mUgcID = value;
    }

    private String mMode;

    public String getMode()
    {
        return mMode;
    }

    public void setMode(String value)
    {
        mMode = value;
    }

    private boolean mIsSynced;

    public boolean getSyncStatus()
    {
        return mIsSynced;
    }

    public void setSyncStatus(boolean status)
    {
        mIsSynced = status;
    }

    private boolean mIsSharedDataChanged;

    public boolean isSharedDataChanged()
    {
        return mIsSharedDataChanged;
    }

    public void setSharedDataChanged(boolean _isSharedDataChanged)
    {
        mIsSharedDataChanged = _isSharedDataChanged;
    }

    public String getFolioID()
    {
        return mFolioID;
    }


    public void setFolioID(String folioID)
    {
        mFolioID = folioID;
    }

    public boolean isNoteShared()
    {
        return isNoteShared;
    }

    public void setNoteShared(boolean isNoteSHared)
    {
        isNoteShared = isNoteSHared;
    }

    /**
     * Defaults to "Y" until set.
     */
    private String mActionTakenStatus = "Y";

    public String getActionTakenStatus()
    {
        return mActionTakenStatus;
    }

    public void setActionTakenStatus(String _actionTakenStatus)
    {
        mActionTakenStatus = _actionTakenStatus;
    }

    // List of UserShare Coll
    private HashSet<Integer> mUserShareColl = new HashSet<Integer>();

    /**
     * While the field is null, each call returns a new empty set, and anything added to it is
     * discarded; only setUserShareColl stores a set.
     */
    public HashSet<Integer> getUserShareColl()
    {
        return mUserShareColl == null ? new HashSet<Integer>() : mUserShareColl;
    }

    public void setUserShareColl(HashSet<Integer> _userShareColl)
    {
        mUserShareColl = _userShareColl;
    }

    public ArrayList<CommentsVO> getCommentVos()
    {
        // Same pattern as getUserShareColl: while mCommentVos is null, each call gets a fresh
        // empty list, so additions are lost until setCommentVos stores a list.
        return mCommentVos == null ? new ArrayList<CommentsVO>() : mCommentVos;
    }

    public void setCommentVos(ArrayList<CommentsVO> commentVos)
    {
        mCommentVos = commentVos;
    }

    public UserVO getCreatedByUserVO()
    {
        return mCreatedByUserVO;
    }

    public void setCreatedByUserVO(UserVO createdByUserVO)
    {
        mCreatedByUserVO = createdByUserVO;
    }

    private boolean firstHighlightNote = false;
    /**
     * Created on the first getSortedDate call and kept after that, so every later parse failure on
     * this object yields the same instant.
     */
    private Date mFallbackDate;

    public boolean isFirstHighlightNote()
    {
        return firstHighlightNote;
    }

    public void setFirstHighlightNote(boolean firstHighlightNote)
    {
        this.firstHighlightNote = firstHighlightNote;
    }

    private Date sortedDate(String passedDate) throws ParseException
    {
        System.out.println("Sorted : " + passedDate);
        // Same fixed pattern as the bookmark class: year-month-day hour:minute:second in the
        // default time zone, with a new formatter on every call.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date convertedDate = formatter.parse(passedDate);
        System.out.println("Date : " + convertedDate);
        return convertedDate;
    }

    /**
     * This starts from the time of the first call, kept per highlight, so text that fails to parse
     * sorts as "now" instead of returning null as in BookMarkVO.
     */
    public Date getSortedDate()
    {
        if (mFallbackDate == null)
        {
            mFallbackDate = new Date();
        }
        // Returns a copy so that a caller who changes the returned Date cannot move the stored
        // fallback.
        Date mDate = new Date(mFallbackDate.getTime());
        try
        {
            // On success the parsed date replaces the copy; on ParseException the copy is returned
            // unchanged.
            mDate = sortedDate(mDateTime);
        }
        catch (final ParseException e)
        {
            e.printStackTrace();
        }
        return mDate;
    }

    @Override
    public int compareTo(HighlightVO another)
    {
        // Reversed comparison: a later highlight sorts first. Text that fails to parse sorts at
        // the moment getSortedDate was first called on that object, so two such highlights are
        // ordered by which one was read first.
        return another.getSortedDate().compareTo(getSortedDate());
    }


}

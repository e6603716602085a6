/*
 * Holds one bookmark as a mutable object that implements IUgc and INavigation and can be sorted.
 * Setters fill it field by field. getSortedDate parses the stored date text on demand, and
 * compareTo uses that date to order bookmarks newest first. Some getters and setters print their
 * values to standard output on every call.
 */
package com.rentalio.epubreader.datamodel;

import com.rentalio.database.interfaces.IUgc;
import com.rentalio.epubreader.interfaces.INavigation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookMarkVO implements IUgc, Comparable<BookMarkVO>, INavigation
{
    /**
     * The page ID and UGC ID start at 0 until set; the object fields start null.
     */
    private int mBookmarkPageID = 0;

    private String mBookmarkTitle;

    private String mBookmarkUserID;

    private long mUgcID = 0l;

    private long _mlocalID;


    private String mDateTime;

    private String mChaptername;

    private String mMode;

    private boolean mIsSynced;

    private int _chapterID;

    private String mFolioID;

    public String getBookmarkTitle()
    {
        return mBookmarkTitle;
    }

    public void setBookmarkTitle(String _mBookmarkTitle)
    {
        mBookmarkTitle = _mBookmarkTitle;
    }

    public String getBookmarkUserID()
    {
        return mBookmarkUserID;
    }

    public void setBookmarkUserID(String _mBookmarkID)
    {
        mBookmarkUserID = _mBookmarkID;
    }

    public int getBookmarkPageID()
    {
        // Prints on every read, not only when the value is set.
        System.out.println("BookMark : " + mBookmarkPageID);
        return mBookmarkPageID;
    }

    public void setBookmarkPageID(int _mBookmarkPageID)
    {
        mBookmarkPageID = _mBookmarkPageID;
    }

    @Override
    public long getUGCID()
    {
        return mUgcID;
    }

    public void setUGCID(long value)
    {
        mUgcID = value;
    }

    @Override
    public String getMode()
    {
        return mMode;
    }

    public void setMode(String mode)
    {
        mMode = mode;
    }

    @Override
    public boolean getSyncStatus()
    {
        return mIsSynced;
    }

    @Override
    public void setSyncStatus(boolean status)
    {
        mIsSynced = status;
    }

    @Override
    public String getDateTime()
    {
        return mDateTime;
    }

    @Override
    public void setDateTime(String _dateTime)
    {
        System.out.println("BookMark : "+_dateTime);
        mDateTime = _dateTime;
    }

    @Override
    public long getLocalID()
    {
        return _mlocalID;
    }

    @Override
    public void setLocalID(long _localID)
    {
        _mlocalID = _localID;
    }

    public String getChaptername()
    {
        return mChaptername;
    }

    public void setChaptername(String chaptername)
    {
        mChaptername = chaptername;
    }

    /**
     * These INavigation methods return fixed values, 0 for IDs and null for link parts, and never
     * read the stored chapter or word fields; the stored chapter ID is read through getChapterID
     * instead.
     */
    @Override
    public int getChapterId()
    {
        return 0;
    }

    @Override
    public int getStartWordId()
    {
        return 0;
    }

    @Override
    public int getEndWordId()
    {
        return 0;
    }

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

    public int getChapterID()
    {
        return _chapterID;
    }

    private int _wordID;

    public void setChapterID(int _chapterID)
    {
        this._chapterID = _chapterID;
    }

    private Date sortedDate(String passedDate) throws ParseException
    {
        System.out.println("BookMark : "+passedDate);
        // A new formatter is built on each call. The text must begin with year-month-day
        // hour:minute:second, read in the default time zone, or parse throws ParseException.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date convertedDate = formatter.parse(passedDate);
        System.out.println("Date : "+convertedDate);
        return convertedDate;
    }

    public Date getSortedDate()
    {
        // Stays null when parsing fails, because the exception is printed and swallowed, so
        // callers then receive null.
        Date mDate = null;
        try
        {
            mDate = sortedDate(mDateTime);
        }
        catch (final ParseException e)
        {
            e.printStackTrace();
        }
        return mDate;
    }

    @Override
    public int compareTo(BookMarkVO another)
    {
        // Compares the argument against this object, which reverses natural order: a bookmark with
        // a later time sorts before an earlier one, so Collections.sort yields newest first.
        return another.getSortedDate().compareTo(getSortedDate());
    }

    public int getWordID()
    {
        return _wordID;
    }

    public void setWordID(int _wordID)
    {
        this._wordID = _wordID;
    }


    public String getFolioID()
    {
        return mFolioID;
    }


    public void setFolioID(String folioID)
    {
        mFolioID = folioID;
    }

}

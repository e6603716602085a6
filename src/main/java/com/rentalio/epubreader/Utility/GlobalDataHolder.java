/*
 * Holds the state of the open book and its reader session in one lazily created, process-wide
 * instance: book and user data, page and table-of-contents lists, layout sizes, search text and
 * the navigation listener. Most members are plain getter and setter pairs, and the getters hand
 * out the stored lists themselves, so changes made through them are seen by every other caller.
 * navigate and broadcastRefresh forward to the listener, which has to be registered first.
 * ConversionUtils and EncryptionManager append to the path list each time they decrypt a media
 * file in place.
 */
package com.rentalio.epubreader.Utility;

import com.rentalio.epubreader.customview.EpubPageView;
import com.rentalio.epubreader.datamodel.BookInfo;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.ResourceVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.datamodel.UserClassVO;
import com.rentalio.epubreader.datamodel.UserSettingVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.interfaces.INavigation;
import com.rentalio.epubreader.interfaces.NavigationAndRefreshListener;

import java.util.ArrayList;

public class GlobalDataHolder
{
    /**
     * These two lists are public as well as exposed through getters and setters, so they may be
     * replaced or changed directly without going through this class.
     */
    public ArrayList<TableOfContent> mTableOfContents = new ArrayList<TableOfContent>();
    public  ArrayList<ResourceVO> mResources = new ArrayList<ResourceVO>();

    private NavigationAndRefreshListener mListener;
    /**
     * Public and static; getInstance creates the holder on first use, and setting this to null
     * makes the next call build a new one with a fresh BookInfo and empty lists.
     */
    public static GlobalDataHolder mInstance;
    private UserVO mUserVO;
    private UserSettingVO mUserSettingVO;
    private BookVO mBookVO;
    private BookInfo mBook;
    /**
     * Orientation and container sizes are 0 until their setters run.
     */
    private int mScreenOrientation;
    private int mContainerWidth;
    private int mContainerHeight;
    private ArrayList<UserClassVO> mClassList;
    private boolean mIsClassAssociated;
    public int getWebClientHeight() {
        return webClientHeight;
    }

    public void setWebClientHeight(int webClientHeight) {
        this.webClientHeight = webClientHeight;
    }

    /**
     * This height and webClientWidth below stay 0 until set.
     */
    private int webClientHeight;
    /**
     * Null until setPageCollection is called; getVisiblePageVO reads it without a null check.
     */
    private ArrayList<PageVO> mPageCollection;
    /**
     * Starts as "" rather than null, and so does mSearchText.
     */
    private String lastVisitedPage="";

    private PageVO mCurrentPageVO;
    /**
     * Paths that EncryptionManager.decryptHeadervideo and ConversionUtils.getMediaTemp have
     * decrypted in place, each with a name_encrypt.ext backup beside it. An entry is added on
     * every such call, so one path can appear more than once; nothing in this class removes
     * entries.
     */
    private ArrayList<String> mPathEncrypts = new ArrayList<String>();

    public ArrayList<String> getmPathEncrypts() {
        return mPathEncrypts;
    }

    /**
     * Replacing the list drops earlier entries from this holder; passing null makes the next
     * in-place decryption fail when it adds its path.
     */
    public void setmPathEncrypts(ArrayList<String> mPathEncrypts) {
        this.mPathEncrypts = mPathEncrypts;
    }

    private String mOpenTimeStamp;

    public ArrayList<PageVO> getPageCollection() {
        return mPageCollection;
    }

    public void setPageCollection(ArrayList<PageVO> pagecollection) {
        mPageCollection = pagecollection;
    }

    public String getLastVisitedPage() {
        return lastVisitedPage;
    }

    public void setLastVisitedPage(String lastVisitedPage) {
        this.lastVisitedPage = lastVisitedPage;
    }

    public PageVO getCurrentPageVO()
    {
        return mCurrentPageVO;
    }

    public void setCurrentPageVO(PageVO currentPage)
    {
        this.mCurrentPageVO = currentPage;
    }

    public String getOpenTimeStamp()
    {
        return mOpenTimeStamp;
    }

    public void setOpenTimeStamp(String openTimeStamp)
    {

        this.mOpenTimeStamp = openTimeStamp;
    }

    public ArrayList<ResourceVO> getResources()
    {
        return mResources;
    }

    public void setResources(ArrayList<ResourceVO> mResources)
    {
        this.mResources = mResources;
    }

    /**
     * Must be called before navigate or broadcastRefresh, which call the listener without checking
     * for null.
     */
    public void setNavigationListener(NavigationAndRefreshListener navigationAndRefreshListener)
    {
        mListener = navigationAndRefreshListener;
    }

    public int getSharedNewNoteCount() {
        return mSharedNewNoteCount;
    }

    public void setSharedNewNoteCount(int _sharedNewNoteCount) {
        mSharedNewNoteCount = _sharedNewNoteCount;
    }

    private int mSharedNewNoteCount;

    public UserSettingVO getUserSettings()
    {
        return mUserSettingVO;
    }

    public void setUserSettings(UserSettingVO _userSettings)
    {
        this.mUserSettingVO = _userSettings;
    }

    /**
     * Creates an empty list on demand, so this never returns null, even after setClassList(null);
     * getUserVO(long) reads the field directly and lacks this fallback.
     */
    public ArrayList<UserClassVO> getClassList()
    {
        if (mClassList == null)
        {
            mClassList = new ArrayList<UserClassVO>();
        }
        return mClassList;
    }

    public void setClassList(ArrayList<UserClassVO> _classList)
    {
        this.mClassList = _classList;
    }

    public boolean isClassAssociated()
    {
        return mIsClassAssociated;
    }

    public void setClassAssociated(boolean _isClassAssociated)
    {
        this.mIsClassAssociated = _isClassAssociated;
    }

    public ArrayList<TableOfContent> getTableOfContents() {
        return mTableOfContents;
    }

    public void setTableOfContents(ArrayList<TableOfContent> _tableOfContents) {
        this.mTableOfContents = _tableOfContents;
    }

    public static GlobalDataHolder getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new GlobalDataHolder();
        }
        return mInstance;
    }

    /**
     * mBook starts as an empty BookInfo, so getBookInfo returns non-null until setBookInfo(null).
     */
    private GlobalDataHolder()
    {

        mBook = new BookInfo();
    }

    public void setBookInfo(BookInfo _book)
    {
        this.mBook = _book;
    }

    public BookInfo getBookInfo()
    {
        return mBook;
    }

    public UserVO getUserVO()
    {
        return mUserVO;
    }

    public void setUserVO(UserVO _user)
    {
        this.mUserVO = _user;
    }

    public BookVO getBookVO()
    {
        return mBookVO;
    }

    public void setBookVO(BookVO _book)
    {
        this.mBookVO = _book;
    }

    public int getScreenOrientation()
    {
        return mScreenOrientation;
    }

    public void setScreenOrientation(int value)
    {
        this.mScreenOrientation = value;
    }

    public int getPagesContainerWidth()
    {
        return mContainerWidth;
    }

    public int getPagesContainerHeight()
    {
        return mContainerHeight;
    }

    public void setPagesContainerWidth(int value)
    {
        mContainerWidth = value;
    }

    public void setPagesContainerHeight(int value)
    {
        this.mContainerHeight = value;
    }

    /**
     * Searches every class's student list for userId. The break leaves only the inner loop, so a
     * user listed in several classes is returned from the last one checked. Any exception, such as
     * a null class list before setClassList, is swallowed, and whatever was found so far, possibly
     * null, is returned.
     */
    public UserVO getUserVO(long userId)
    {
        UserVO user = null;
        try
        {
            for (UserClassVO _class : mClassList)
            {
                for (UserVO _user : _class.getStudentList())
                {
                    if (_user.getUserID() == userId)
                    {
                        user = _user;
                        break;
                    }
                }
            }
        } catch (Exception e)
        {
        }

        return user;
    }

    public void navigate(INavigation navVO)
    {
        mListener.pageChangeListener(navVO);

    }

    public void broadcastRefresh()
    {
        mListener.broadcastRefresh();
    }

    /**
     * Returns the first page whose chapter index equals chapterNo, and otherwise the first page
     * overall. With chapter indices [0, 0, 1, 2], chapterNo 1 gives the third page and chapterNo 5
     * the first. An empty collection throws IndexOutOfBoundsException.
     */
    public PageVO getVisiblePageVO(int chapterNo)
    {
        for(PageVO pagvo:mPageCollection)
        {
            if (pagvo.getChapterindex()==chapterNo)
                return pagvo;
        }

        return mPageCollection.get(0);
    }

    private EpubPageView currentView;

    public EpubPageView getCurrentView() {
        return currentView;
    }

    public void setCurrentView(EpubPageView currentView) {
        this.currentView = currentView;
    }

    private String mSearchText = "";

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String _searchText) {
        this.mSearchText = _searchText;
    }



    /**
     * Starts false and no method in this class assigns it afterwards, so ispaginationenable()
     * returns false.
     */
    private boolean ispaginationenable = false;
    public boolean ispaginationenable() {
        return ispaginationenable;
    }

    // Leaves the pagination flag unchanged.
    public void isPaginationEnable(boolean ispaginationenable) {
    }

    /**
     * False until setEPubFixedLayout is called.
     */
    public boolean isEPubFixedLayout() {
        return isEPubFixedLayout;
    }

    public void setEPubFixedLayout(boolean EPubFixedLayout) {
        isEPubFixedLayout = EPubFixedLayout;
    }

    private boolean isEPubFixedLayout;


    private int webClientWidth;

    public int getWebClientWidth() {
        return webClientWidth;
    }

    public void setWebClientWidth(int webClientWidth) {
        this.webClientWidth = webClientWidth;
    }
}

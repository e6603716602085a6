/*
 * Holds the in-memory state of one book open in the reader: its metadata, the flat page list and
 * the grouped page list, the current page and folio, search highlights, class membership,
 * read-aloud mode and the open or closed state of toolbars and tools. Setters for the toolbar,
 * drawer, pen tool, protractor, assessment bar, shared note count and current page store the new
 * value and then fan it out to listeners. Those listeners are kept in lists of soft references,
 * and each broadcast skips entries whose referent has been cleared. Page lookups scan mPageColl or
 * the grouped mPageViewerColl, so those lists must be set before the lookups that do not check for
 * null. The class list is parsed from a JSON response. destroy empties and nulls most collections,
 * after which the add and broadcast methods for those collections must not be called.
 */
package com.rentalio.bookreader.datamodel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.ReadAloudCompletionListener;
import com.rentalio.bookreader.interfaces.ReadAloudStateControlListener;
import com.rentalio.bookreader.listener.NavigationListener;
import com.rentalio.bookreader.listener.NoteShareCountListner;
import com.rentalio.bookreader.listener.PageLoadListener;
import com.rentalio.bookreader.listener.PentoolControlListener;
import com.rentalio.bookreader.listener.PopUpVisibilityListener;
import com.rentalio.bookreader.listener.ProtractorControlListener;
import com.rentalio.bookreader.listener.SideBarControlListener;
import com.rentalio.bookreader.listener.SideBarVisibilityListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.StickyNoteOverlay;
import com.rentalio.bookreader.views.teacherassesment.AssesmentControlListener;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.ThumbnailVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.datamodel.WordRectVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.AssetType;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.kitaboocloud.listeners.DownloadPreviewListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A mutable, shared model for one book. getCurrentFolioID reads page data from the book returned
 * by GlobalDataManager rather than from this instance, so the two are expected to hold the same
 * pages.
 */
public class LocalBookVO implements IBook, IDestroyable {

    /**
     * JSON keys that getClassesVo reads from a class list response. The nesting is bookClassList,
     * then classInfo, then learners and instructors, and each entry carries a user object.
     * CLASS_ID_TAG and USER_ID_TAG both hold "id" but are read at different levels of the nesting.
     */
    private final String BOOK_ClASS_LIST_TAG = "bookClassList";
    private final String CLASS_INFO_TAG = "classInfo";
    private final String CLASS_ID_TAG = "id";
    private final String CLASS_NAME_TAG = "name";
    private final String LEARNERS_TAG = "learners";
    private final String USER_TAG = "user";
    private final String USER_ID_TAG = "id";
    private final String USER_NAME_TAG = "userName";
    private final String USER_FIRSTNAME_TAG = "firstName";
    private final String USER_LAST_NAME_TAG = "lastName";
    /**
     * The share and receive keys are read only for the entry whose user id matches the id passed
     * to setClassList. Each key string is matched exactly against the response, so changing its
     * spelling changes which entries are read.
     */
    private final String USER_SHARED_LIST_TAG = "shareList";
    private final String USER_RECEIVED_LIST_TAG = "recieveList";
    private final String INSTRUCTOR_TAG = "instructors";
    /**
     * Public, so callers can write it directly. setCurrentPageReadAloudAudioPlayedLinkCount(true)
     * adds one and setCurrentPageReadAloudAudioPlayedLinkCount(false) resets it to 0.
     */
    public int mCurrentPageReadAloudAudioPlayedLinkCount;
    /**
     * Public as well as settable through setPhysicalPackageAvailable, and
     * IsPhysicalPackageAvailable returns it.
     */
    public boolean mIsPhysicalPackageAvailable;
    private String mIsbn, mTitle, mAuthorName, mDescription, mCollectionTitle,
            mCollectionType, mDictionaryId, mChapterAccess, mReadItemId, mLastSyncDate, mOpenTimeStamp, mCategoryName, mClassJsonList, mPreviewURI,
            mStartTimeOnPage;
    private String mThumbURI, mCollectionThumbnail;
    private EBookType mBookType;
    private long mCategoryID;
    private long mBookID;
    private boolean mIsLetMeRead, mIsReadToMe, mIsReadAloudAutoPlay, mIsDrawerOpen, mIsToolbarOpen, mIsDragging, mIsPrepackedBook, mIsClassAssociated,
            isAutoScroll, mIsProtractorOpen, isExternalMarkUpClicked, mSearchModeEnable;
    private boolean mIsPenToolOpen, mIsAssessmentToolOpen, mUgcChangedStatus, mIsReadAloudAudioPlaying, mIsReadAloudReadMeModeCalledFromOnCompletion,
            mValue, mFlag;
    private boolean mSwipeView;
    /**
     * Each registered listener is wrapped in a SoftReference, so the garbage collector may clear
     * it when memory is low. Broadcast loops call get() and skip null results. A cleared wrapper
     * stays in its list until destroy runs or a remove method is called with null, because removal
     * compares the referent by identity.
     */
    private ArrayList<SoftReference<PopUpVisibilityListener>> mPopUpVisibilityListener;
    private ArrayList<SoftReference<NoteShareCountListner>> mNoteShareCountListner;
    private ArrayList<SoftReference<PentoolControlListener>> mPentoolListenerColl;
    private ArrayList<SoftReference<ProtractorControlListener>> mProtractorListenerColl;
    private ArrayList<SoftReference<SideBarControlListener>> mSideBarListenerColl;
    private ArrayList<SoftReference<NavigationListener>> mNavListener;
    private ArrayList<SoftReference<SideBarVisibilityListener>> mSideBarVisibilityListner;
    /**
     * Created in the constructor and never replaced. Callers get this same list from the getter
     * and fill or clear it in place.
     */
    private ArrayList<LinkVO> mReadAloudCurrentPageAudioLinkList;
    /**
     * These three hold one listener each, by strong reference, unlike the soft-reference lists
     * above. The matching add method replaces any listener set earlier.
     */
    private ReadAloudCompletionListener mReadAloudCompletionListener;
    private ReadAloudStateControlListener mReadAloudStateChangedListener;
    private PageLoadListener mPageLoadListener;
    private int mSharedNewNoteCount = 0;
    /**
     * Holds a strong reference to a layout view, and destroy leaves it in place.
     */
    private RelativeLayout mView;
    /**
     * setCurrentPageByPageID and setCurrentPageByDisplayNum keep this and mCurrFolioID in step.
     * setCurrentPageID changes only the id and leaves mCurrFolioID as it was.
     */
    private int mCurrPageID;
    /**
     * An empty or null value means no folio is recorded. getCurrentFolioID then substitutes the
     * folio of the first page.
     */
    private String mCurrFolioID = "";
    private String mUpdatedBookVersion;
    private String mPreviousBookVersion;
    private int mCurrentTeacherAssesment;
    private int mCurrentTeacherAssesmentPageID;
    private String mAudioBookType;
    /**
     * Written by setPreviousReadAloudType and applied again by setLastReadAloudType.
     */
    private ReadAloudType mPreviousReadAloudType;
    private int mMaxWords;
    private int mMaxHighlight;
    private boolean isCorrectAnswer;
    /**
     * -1 means no previous page is recorded. Only setPreviousPageID and the page-2 case in
     * broadcastNavigationListeners change it.
     */
    private int mPreviousPageID;
    private int mTempCurrentPageID;
    /**
     * isBookEncripted starts true and ismBookEncrypt starts false, and the two are independent.
     * The IBook methods isBookEncrypt and setBookEncrypt use only ismBookEncrypt.
     */
    private boolean isBookEncripted;
    private boolean isTeacherExclusive;
    private boolean ismBookEncrypt;
    private int mCollectionID;
    private int mPageCount;
    private int mSearchPageID, mSearchSecondPageID;
    private StickyNoteOverlay stickyNoteOverlay;
    /**
     * All pages in order. It stays null until setAllPageColl runs, which also fills
     * mPageCollPageID with the ids in the same order.
     */
    private ArrayList<UserPageVO> mPageColl;
    private ArrayList<Integer> mPageCollPageID;
    /**
     * Pages in groups. getVisiblePages returns one whole group and getCurrPageNoByPageID returns a
     * group's index. It stays null until setPageViewerPageColl runs.
     */
    private ArrayList<UserPageVO[]> mPageViewerColl;
    private ArrayList<WordRectVO> mSearchRects, mSearchSecondPageRects;
    private ArrayList<IClass> mClassList;
    private ArrayList<ThumbnailVO> mThumbnailColl;

    /**
     * Creates the listener, class, search and read-aloud link lists empty, so the add methods work
     * right away. mPageColl, mPageCollPageID, mPageViewerColl and mThumbnailColl stay null until
     * their setters run. Before then, getPageIndexFromPageID, getCurrDisplayNumByPageId and
     * getCurrPageNoByPageID throw NullPointerException.
     */
    public LocalBookVO() {
        mCurrentTeacherAssesment = 0;
        mCurrentTeacherAssesmentPageID = 0;
        mPreviousPageID = -1;
        mTempCurrentPageID = -1;
        // Both version strings start at "1.0" and are only replaced by their setters; this class
        // never compares them.
        mPreviousBookVersion = "1.0";
        mUpdatedBookVersion = "1.0";
        mAudioBookType = "";
        mPreviousReadAloudType = ReadAloudType.NONE;
        mCurrentPageReadAloudAudioPlayedLinkCount = 0;
        stickyNoteOverlay = null;
        mSwipeView = false;
        isCorrectAnswer = true;
        isBookEncripted = true;
        isAutoScroll = false;
        isExternalMarkUpClicked = false;
        mSearchModeEnable = false;
        isTeacherExclusive = false;
        ismBookEncrypt = false;
        mValue = false;
        mIsPhysicalPackageAvailable = false;
        mIsPrepackedBook = false;
        mIsClassAssociated = false;
        mSideBarListenerColl = new ArrayList<SoftReference<SideBarControlListener>>();
        mNavListener = new ArrayList<SoftReference<NavigationListener>>();
        mPentoolListenerColl = new ArrayList<SoftReference<PentoolControlListener>>();
        mProtractorListenerColl = new ArrayList<SoftReference<ProtractorControlListener>>();
        // The field is declared further down with no initializer. Java does not care where a field
        // is declared, so the list created here is the one that stays in use.
        mTeacherassesmentListenerColl = new ArrayList<SoftReference<AssesmentControlListener>>();
        mNoteShareCountListner = new ArrayList<SoftReference<NoteShareCountListner>>();
        mSideBarVisibilityListner = new ArrayList<SoftReference<SideBarVisibilityListener>>();
        mPopUpVisibilityListener = new ArrayList<SoftReference<PopUpVisibilityListener>>();
        mClassList = new ArrayList<IClass>();
        mSearchRects = new ArrayList<WordRectVO>();
        mReadAloudCurrentPageAudioLinkList = new ArrayList<LinkVO>();
        mSearchSecondPageRects = new ArrayList<WordRectVO>();

    }

    private ArrayList<SoftReference<AssesmentControlListener>> mTeacherassesmentListenerColl;

    /**
     * Each mode except NONE maps to exactly one of three boolean flags in setReadAloudType. NONE
     * leaves all three false.
     */
    public enum ReadAloudType {NONE, LETMEREAD, AUTOPLAY, READTOME}

    public RelativeLayout getView() {
        return mView;
    }

    public void setView(RelativeLayout view) {
        this.mView = view;
    }

    public boolean isSwipeView() {
        return mSwipeView;
    }

    public void setSwipeView(boolean swipeView) {
        this.mSwipeView = swipeView;
    }

    @Override
    public void setDictionaryId(String dictID) {
        mDictionaryId = dictID;
    }

    @Override
    public String getDictionaryId() {
        return mDictionaryId;
    }

    @Override
    public String getDownloadURI() {
        return null;
    }

    @Override
    public void setBookChapterAccess(String chapterAccess) {
        mChapterAccess = chapterAccess;
    }

    @Override
    public String getBookChapterAccess() {
        return mChapterAccess;
    }

    @Override
    public int getMaxHighlight() {
        return mMaxHighlight;
    }

    @Override
    public void setMaxHighlight(int maxHigh) {
        mMaxHighlight = maxHigh;
    }

    @Override
    public int getMaxWords() {
        return mMaxWords;
    }

    @Override
    public void setMaxWords(int maxWords) {
        mMaxWords = maxWords;
    }

    @Override
    public boolean isBookEncrypt() {
        return this.ismBookEncrypt;
    }

    @Override
    public void setBookEncrypt(boolean isEncript) {
        this.ismBookEncrypt = isEncript;
    }

    public boolean isTeacherExclusive() {
        return isTeacherExclusive;
    }

    public void setTeacherExclusive(boolean isExclusive) {
        this.isTeacherExclusive = isExclusive;
    }

    public boolean isBookEncripted() {
        return isBookEncripted;
    }

    public void setBookEncripted(boolean isEncripted) {
        this.isBookEncripted = isEncripted;
    }

    public boolean isSearchModeEnable() {
        return mSearchModeEnable;
    }

    public void setSearchModeEnable(boolean enable) {
        this.mSearchModeEnable = enable;
    }

    @Override
    public void setBookFileSize(String fileSize) {
    }

    @Override
    public String getBookFileSize() {
        return null;
    }

    @Override
    public void setReadItemId(String readItemId) {
        mReadItemId = readItemId;
    }

    @Override
    public String getReadItemId() {
        return mReadItemId;
    }

    @Override
    public void setBookAssetType(String assetType) {
    }

    public boolean isCorrectAnswer() {
        return isCorrectAnswer;
    }

    public void setCorrectAnswer(boolean isCorrect) {
        this.isCorrectAnswer = isCorrect;
    }

    @Override
    public String getBookAssetType() {
        return null;
    }

    @Override
    public void setBookMode(String mode) {
    }

    @Override
    public String getBookMode() {
        return null;
    }

    @Override
    public void setBookSource(String shareid) {
    }

    @Override
    public String getBookSource() {
        return null;
    }

    @Override
    public void setBookFilePath(String filePath) {
    }

    @Override
    public String getBookFilePath() {
        return null;
    }

    public ArrayList<UserPageVO> getAllPageColl() {
        return mPageColl;
    }

    /**
     * Builds the id list before storing the pages. A null argument therefore throws inside
     * getPagePageID, and neither field changes. The id list is a new list, so later edits to
     * pageColl do not show up in getPageCollPageID.
     */
    public void setAllPageColl(ArrayList<UserPageVO> pageColl) {
        setPageCollPageID(getPagePageID(pageColl));
        this.mPageColl = pageColl;
    }

    public ArrayList<Integer> getPageCollPageID() {
        return mPageCollPageID;
    }

    /**
     * Replaces the id list directly. After this call, nothing here keeps it matching mPageColl.
     */
    public void setPageCollPageID(ArrayList<Integer> pageColl) {
        this.mPageCollPageID = pageColl;
    }

    public ArrayList<UserPageVO[]> getPageViewerPageColl() {
        return mPageViewerColl;
    }

    public void setPageViewerPageColl(ArrayList<UserPageVO[]> mPageViewerColl) {
        this.mPageViewerColl = mPageViewerColl;
    }

    /**
     * Copies ids in list order, keeping duplicates. For example, pages with ids 5, 6 and 9 give
     * [5, 6, 9].
     */
    private ArrayList<Integer> getPagePageID(ArrayList<UserPageVO> pageColl) {
        ArrayList<Integer> pageIDs = new ArrayList<Integer>();
        for (UserPageVO pageVO : pageColl) {
            pageIDs.add(pageVO.getPageID());
        }
        return pageIDs;
    }

    @Override
    public AssetType getAssetType() {
        return null;
    }

    @Override
    public BookState getCurrentState() {
        return null;
    }

    @Override
    public void setCurrentState(BookState state) {
    }

    @Override
    public void updateProgress(float len, float total) {
    }

    @Override
    public void setDownloadStateListener(DownloadListener listener) {
    }

    @Override
    public void downloadStart() {
    }

    @Override
    public void downloadInQueue() {
    }

    @Override
    public void waitingToBeInQueue() {
    }

    @Override
    public void downloadCompleted() {
    }

    @Override
    public void downloadError() {
    }

    @Override
    public void unzipStart() {
    }

    @Override
    public void unzipInQueue() {
    }

    @Override
    public void unzipCompleted() {
    }

    @Override
    public void unzipError() {
    }

    @Override
    public boolean isBookDownloaded() {
        return false;
    }

    @Override
    public boolean isBookDownloading() {
        return false;
    }

    public ArrayList<ThumbnailVO> getThumbnailColl() {
        return mThumbnailColl;
    }

    public void setThumbnailColl(ArrayList<ThumbnailVO> thumbnailColl) {
        this.mThumbnailColl = thumbnailColl;
    }

    @Override
    public String getBookISBN() {
        return mIsbn;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getBookTitle() {
        return mTitle;
    }

    @Override
    public String getAuthorName() {
        return mAuthorName;
    }

    @Override
    public void setAuthorName(String authorName) {
        mAuthorName = authorName;
    }

    @Override
    public long getBookID() {
        return mBookID;
    }

    @Override
    public void setBookID(long bookID) {
        this.mBookID = bookID;
    }

    @Override
    public String getLastSyncDate() {
        return mLastSyncDate;
    }

    /**
     * Returns the live list, not a copy. After destroy it returns null.
     */
    @Override
    public ArrayList<IClass> getClassList() {
        return mClassList;
    }

    /**
     * Replaces the whole list with the result of getClassesVo. If the JSON fails to parse, the
     * result holds the classes read before the failure, and may be empty, but is never null.
     */
    public void setClassList(long userId, JSONObject classListVo) {
        mClassList = getClassesVo(userId, classListVo);
    }

    /**
     * Stores the given list object as it is. userId is not read.
     */
    public void setClassListFromResponse(long userId,
                                         ArrayList<IClass> classListVo) {
        mClassList = classListVo;
    }

    public String getOpenTimeStamp() {
        return mOpenTimeStamp;
    }

    public void setOpenTimeStamp(String openTimeStamp) {
        this.mOpenTimeStamp = openTimeStamp;
    }

    @Override
    public EBookType getBookType() {
        return mBookType;
    }

    @Override
    public String getThumbURI() {
        return mThumbURI;
    }

    @Override
    public long getCategoryID() {
        return mCategoryID;
    }

    /**
     * Builds the overlay only when none exists. While stickyNoteOverlay is non-null, further calls
     * do nothing, so the same view is never added to the window manager twice.
     */
    public void openStickyNoteOverlay(Context context) {
        if (stickyNoteOverlay == null) {
            stickyNoteOverlay = new StickyNoteOverlay(context);

            TextView text = new TextView(context);
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parms.weight = 1;
            parms.gravity = Gravity.CENTER;
            text.setLayoutParams(parms);
            // Style value 1 is the bold style of android.graphics.Typeface.
            text.setTypeface(null, 1);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setText(context.getResources().getString(R.string.stickynote_add_msg));
            // An ARGB color: alpha 0x88, which is 136 of 255, over black, so the page below shows
            // through about half dimmed.
            stickyNoteOverlay.setBackgroundColor(0x88000000);
            stickyNoteOverlay.addView(text);
            // Full-screen overlay window that does not take focus or touches, so the tap that
            // places the note reaches the page, with a translucent pixel format so the dimmed
            // background shows through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            // Removal in closeStickyNoteOverLay looks up the window manager from its own context
            // argument, which must reach the same window manager that added the view.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(stickyNoteOverlay, params);
        }
    }

    /**
     * Removes the overlay and clears the field, so the next openStickyNoteOverlay builds a fresh
     * one. Nothing happens when no overlay is open.
     */
    public void closeStickyNoteOverLay(Context context) {
        if (stickyNoteOverlay != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(stickyNoteOverlay);
            stickyNoteOverlay = null;
        }
    }

    @Override
    public void setCategoryID(long categoryID) {
        mCategoryID = categoryID;
    }

    @Override
    public void setBookISBN(String isbn) {
        mIsbn = isbn;
    }

    @Override
    public void setBookTitle(String title) {
        mTitle = title;
    }


    public boolean isToolbarOpen() {
        return mIsToolbarOpen;
    }

    /**
     * Closing the toolbar through this setter also marks the drawer closed before broadcasting.
     * For example, with the drawer open, setToolbarOpen(false) makes each live listener receive
     * closeMainbar and then closeContentTab. Opening the toolbar leaves the drawer flag as it was.
     */
    public void setToolbarOpen(boolean value) {
        mIsToolbarOpen = value;
        if (!mIsToolbarOpen) {
            mIsDrawerOpen = false;
        }
        broadcastSidebarListeners();
    }

    public boolean getContentbarOpen() {
        return mIsDrawerOpen;
    }

    /**
     * Changes only the drawer flag. The broadcast still sends both states, so every listener also
     * receives the main bar call again. With the toolbar closed, setContentbarOpen(true) yields
     * closeMainbar followed by openContentTab.
     */
    public void setContentbarOpen(boolean value) {
        mIsDrawerOpen = value;
        broadcastSidebarListeners();

    }

    public void addPopUpVisibilityListener(PopUpVisibilityListener listener) {
        mPopUpVisibilityListener.add(new SoftReference<PopUpVisibilityListener>(
                listener));
    }

    public void addPentoolListener(PentoolControlListener listener) {
        mPentoolListenerColl.add(new SoftReference<PentoolControlListener>(
                listener));
    }

    public void addProctractorListener(ProtractorControlListener listener) {
        mProtractorListenerColl
                .add(new SoftReference<ProtractorControlListener>(listener));
    }

    /**
     * Walks backward so that remove(i) does not shift entries that have not been visited yet.
     * Every entry holding the same listener is removed, so a listener registered twice is removed
     * twice.
     */
    public void removePentoolListener(PentoolControlListener listener) {
        if (mPentoolListenerColl != null) {
            // entries are soft references, so compare the referenced listener
            for (int i = mPentoolListenerColl.size() - 1; i >= 0; i--) {
                if (mPentoolListenerColl.get(i).get() == listener) {
                    mPentoolListenerColl.remove(i);
                }
            }
        }
    }

    /**
     * Calls closePopUp on each live popup listener in registration order, skipping cleared
     * entries.
     */
    public void closePopUp() {
        if (mPopUpVisibilityListener != null) {
            for (int i = 0; i < mPopUpVisibilityListener.size(); i++) {
                PopUpVisibilityListener popUpVisibilityListener = mPopUpVisibilityListener
                        .get(i).get();
                if (popUpVisibilityListener != null) {
                    popUpVisibilityListener.closePopUp();
                }
            }
        }
    }

    public void addNoteShareCountListner(NoteShareCountListner listener) {
        mNoteShareCountListner
                .add(new SoftReference<NoteShareCountListner>(listener));
    }

    /**
     * Same backward, identity-based removal as removePentoolListener. Any duplicate registrations
     * of the listener are all dropped.
     */
    public void removeNoteShareCountListner(NoteShareCountListner listener) {
        if (mNoteShareCountListner != null) {
            for (int i = mNoteShareCountListner.size() - 1; i >= 0; i--) {
                if (mNoteShareCountListner.get(i).get() == listener) {
                    mNoteShareCountListner.remove(i);
                }
            }
        }
    }

    public void addTeacherAssesmentListener(AssesmentControlListener listener) {
        mTeacherassesmentListenerColl
                .add(new SoftReference<AssesmentControlListener>(listener));
    }

    public void removeTeacherAssesmentListener(AssesmentControlListener listener) {
        if (mTeacherassesmentListenerColl != null) {
            for (int i = mTeacherassesmentListenerColl.size() - 1; i >= 0; i--) {
                if (mTeacherassesmentListenerColl.get(i).get() == listener) {
                    mTeacherassesmentListenerColl.remove(i);
                }
            }
        }
    }

    public void addSidebarListener(SideBarControlListener listener) {
        mSideBarListenerColl.add(new SoftReference<SideBarControlListener>(
                listener));
    }

    public void removeSidebarListener(SideBarControlListener listener) {
        if (mSideBarListenerColl != null) {
            for (int i = mSideBarListenerColl.size() - 1; i >= 0; i--) {
                if (mSideBarListenerColl.get(i).get() == listener) {
                    mSideBarListenerColl.remove(i);
                }
            }
        }
    }

    public void addNavigationListener(NavigationListener listener) {
        mNavListener.add(new SoftReference<NavigationListener>(listener));
    }

    public void removeNavigationListener(NavigationListener listener) {
        if (mNavListener != null) {
            for (int i = mNavListener.size() - 1; i >= 0; i--) {
                if (mNavListener.get(i).get() == listener) {
                    mNavListener.remove(i);
                }
            }
        }
    }

    public void addSideBarVisibilityListener(SideBarVisibilityListener listener) {
        mSideBarVisibilityListner.add(new SoftReference<SideBarVisibilityListener>(listener));
    }

    public void removeSideBarVisibilityListener(SideBarVisibilityListener listener) {
        if (mSideBarVisibilityListner != null) {
            for (int i = mSideBarVisibilityListner.size() - 1; i >= 0; i--) {
                if (mSideBarVisibilityListner.get(i).get() == listener) {
                    mSideBarVisibilityListner.remove(i);
                }
            }
        }
    }

    /**
     * Sends the pair of previous and current page id to each live listener. mPreviousPageID is not
     * advanced to the current page here, so it keeps whatever setPreviousPageID last stored. An
     * exception from any listener ends the loop for the rest, and its stack trace is printed only
     * when debugging is enabled.
     */
    void broadcastNavigationListeners(boolean isSetByUser) {
        try {
            for (int i = 0; i < mNavListener.size(); i++) {
                NavigationListener tmp = mNavListener.get(i).get();
                if (tmp != null) {
                    // When no previous page is recorded and the current page is 2, previous
                    // becomes 1 and keeps that value. Listeners then receive onPageChanged(1, 2,
                    // ...) instead of (-1, 2, ...). This runs only when at least one listener is
                    // still live.
                    if (mPreviousPageID == -1 && mCurrPageID == 2) {
                        mPreviousPageID = 1;
                    }
                    tmp.onPageChanged(mPreviousPageID, mCurrPageID, isSetByUser);
                }
            }
        } catch (Exception e) {
            if (Constants.IS_DEBUG_ENABLED)
                e.printStackTrace();
        }
    }

    /**
     * For each live listener, sends the main bar call and then the content tab call that match the
     * current flags. An exception from one listener skips the listeners after it.
     */
    void broadcastSidebarListeners() {

        try {
            for (int i = 0; i < mSideBarListenerColl.size(); i++) {
                SideBarControlListener tmp = mSideBarListenerColl.get(i).get();
                if (tmp != null) {
                    if (mIsToolbarOpen) {
                        tmp.openMainbar();
                    } else {
                        tmp.closeMainbar();
                    }

                    if (mIsDrawerOpen) {
                        tmp.openContentTab();
                    } else {
                        tmp.closeContentTab();
                    }
                }
            }
        } catch (Exception e) {
            if (Constants.IS_DEBUG_ENABLED)
                e.printStackTrace();
        }

    }

    /**
     * Passes mode straight through without storing it, so no getter can report the sidebar
     * visibility later.
     */
    void broadcastSidebarVisibilityListeners(boolean mode) {
        try {
            for (int i = 0; i < mSideBarVisibilityListner.size(); i++) {
                SideBarVisibilityListener tmp = mSideBarVisibilityListner.get(i).get();
                if (tmp != null) {
                    tmp.setDrawerVisibility(mode);
                }
            }
        } catch (Exception e) {
            if (Constants.IS_DEBUG_ENABLED)
                e.printStackTrace();
        }
    }

    /**
     * The audio flag is kept in mValue, which is separate from mIsReadAloudAudioPlaying.
     */
    public void setAudioIsPlaying(boolean value) {
        mValue = value;
    }

    public boolean getAudioIsPlaying() {
        return mValue;
    }

    /**
     * The teacher-active flag is kept in mFlag.
     */
    public void setIsTeacherActive(boolean value) {
        mFlag = value;
    }

    public boolean getIsTeacherActive() {
        return mFlag;
    }

    /**
     * Stores the flag and then broadcasts it. broadcastPentoolListeners has no try/catch, so an
     * exception from a listener reaches the caller of this method, and the listeners after it are
     * not told.
     */
    public void setPentoolBarOpen(boolean value) {
        mIsPenToolOpen = value;
        broadcastPentoolListeners();
    }

    /**
     * Same store-then-broadcast order as the pen tool. A listener's exception also propagates
     * here.
     */
    public void setProtractorBarOpen(boolean value) {
        this.mIsProtractorOpen = value;
        broadcastProctractorListeners();
    }

    public void setSideBarVisibility(boolean mode) {
        broadcastSidebarVisibilityListeners(mode);
    }

    public boolean getPentoolBarOpen() {
        return mIsPenToolOpen;
    }

    /**
     * Calls openPentoolbar or closePentoolbar on each live listener, depending on mIsPenToolOpen
     * as it is at broadcast time.
     */
    void broadcastPentoolListeners() {
        for (int i = 0; i < mPentoolListenerColl.size(); i++) {
            PentoolControlListener tmp = mPentoolListenerColl.get(i).get();
            if (tmp != null) {
                if (mIsPenToolOpen) {
                    tmp.openPentoolbar();
                } else {
                    tmp.closePentoolbar();
                }

            }
        }
    }

    void broadcastProctractorListeners() {
        for (int i = 0; i < mProtractorListenerColl.size(); i++) {
            ProtractorControlListener tmp = mProtractorListenerColl.get(i)
                    .get();
            if (tmp != null) {
                if (mIsProtractorOpen) {
                    tmp.openProtractorbar();
                } else {
                    tmp.closeProtractorbar();
                }

            }
        }
    }

    /**
     * Uses mIsAssessmentToolOpen, which only setAssesmentOpen writes.
     */
    void broadcastAssesmentListeners() {
        for (int i = 0; i < mTeacherassesmentListenerColl.size(); i++) {
            AssesmentControlListener tmp = mTeacherassesmentListenerColl.get(
                    i).get();
            if (tmp != null) {
                if (mIsAssessmentToolOpen) {
                    tmp.openTeacherAssesmentbar();
                } else {
                    tmp.closeTeacherAssesmentbar();
                }

            }
        }
    }

    /**
     * setShareCount takes no arguments, so a listener that needs the number must read it back
     * through getSharedNewNoteCount.
     */
    void broadcastNoteShareCountListeners() {
        for (int i = 0; i < mNoteShareCountListner.size(); i++) {
            NoteShareCountListner tmp = mNoteShareCountListner.get(i).get();
            if (tmp != null) {

                tmp.setShareCount();

            }
        }
    }

    /**
     * A negative pageID is ignored, and neither the current page nor the listeners change.
     * Otherwise the folio is looked up in mPageViewerColl, which must be non-null. For example, a
     * pageID of 7 sitting in a group whose entry has folio "iv" sets mCurrFolioID to "iv". An id
     * not found gives "". callID is not read.
     */
    public void setCurrentPageByPageID(int pageID, boolean isSetByUser, int callID) {
        GlobalDataManager.getInstance().i++;
        if (pageID > -1) {
            mCurrPageID = pageID;
            mCurrFolioID = getCurrDisplayNumByPageId(pageID);
            broadcastNavigationListeners(isSetByUser);
        }
    }

    /**
     * There is no guard here. An unknown display number makes getCurrPageIDByDisplayNum return -1,
     * so the current page becomes -1 and listeners are still notified with -1. The folio is set to
     * the given text even when it matched no page.
     */
    public void setCurrentPageByDisplayNum(String pageNum, boolean isSetByUser) {
        mCurrPageID = getCurrPageIDByDisplayNum(pageNum);
        mCurrFolioID = pageNum;
        broadcastNavigationListeners(isSetByUser);
    }

    public int getCurrentPageID() {
        return mCurrPageID;
    }

    /**
     * The first page's folio is read from the book held by GlobalDataManager on every call, even
     * when mCurrFolioID is already set. Any exception during that read leaves the fallback as ""
     * and is always printed.
     */
    public String getCurrentFolioID() {
        String currentFoilioId = "";
        try {
            if (GlobalDataManager.getInstance().getLocalBookData().getAllPageColl() != null && GlobalDataManager.getInstance().getLocalBookData().getAllPageColl().size() > 0) {
                currentFoilioId = GlobalDataManager.getInstance().getLocalBookData().getAllPageColl().get(0).getFolioID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback is stored into mCurrFolioID, so later calls keep returning it until a page
        // setter replaces it.
        if (mCurrFolioID == null || mCurrFolioID.isEmpty()) {
            mCurrFolioID = currentFoilioId;
        }
        return mCurrFolioID;
    }

    /**
     * Sets the id alone. The folio is not updated.
     */
    public void setCurrentPageID(int currentPageID) {
        this.mCurrPageID = currentPageID;
    }

    /**
     * Scans the groups in order and returns the first match's folio, which may itself be null. It
     * returns "" when nothing matches, and throws if mPageViewerColl is null.
     */
    public String getCurrDisplayNumByPageId(int pageId) {
        for (int i = 0; i < mPageViewerColl.size(); i++) {
            UserPageVO[] item = mPageViewerColl.get(i);
            for (int j = 0; j < item.length; j++) {
                UserPageVO vo = item[j];
                if (vo.getPageID() == pageId)
                    return vo.getFolioID();
            }
        }
        return "";
    }

    /**
     * Returns the page id, not a position. A folio matches when its trimmed text equals dispNum
     * exactly and with the same case, and dispNum itself is not trimmed. For example, a folio "5 "
     * matches "5", but the input " 5" matches nothing. Pages with a null folio are skipped, and -1
     * means no match.
     */
    public int getCurrPageNoByDisplayNum(String dispNum) {
        for (int i = 0; i < mPageViewerColl.size(); i++) {
            UserPageVO[] item = mPageViewerColl.get(i);
            for (int j = 0; j < item.length; j++) {
                UserPageVO vo = item[j];
                if (vo.getFolioID() != null) {
                    if (vo.getFolioID().trim().equals(dispNum))
                        return vo.getPageID();

                }
            }
        }
        return -1;
    }

    /**
     * For each class in each classInfo array, reads id and name, then every learner and instructor
     * user object. Any missing required key or wrong type throws a JSONException, which the outer
     * catch handles. The list then holds the classes completed before the failure, and parsing
     * stops.
     */
    private ArrayList<IClass> getClassesVo(long userId, JSONObject responData) {
        ArrayList<IClass> arrClassVo = new ArrayList<IClass>();
        try {
            JSONArray bookClassList = responData
                    .getJSONArray(BOOK_ClASS_LIST_TAG);
            for (int i = 0; i < bookClassList.length(); i++) {

                JSONArray classjson = bookClassList.getJSONObject(i)
                        .getJSONArray(CLASS_INFO_TAG);
                for (int j = 0; j < classjson.length(); j++) {
                    JSONObject obj = classjson.getJSONObject(j);
                    UserClassVO classObj = new UserClassVO();
                    classObj.setID(obj.getString(CLASS_ID_TAG));
                    classObj.setName(obj.getString(CLASS_NAME_TAG));
                    JSONArray learners = obj.getJSONArray(LEARNERS_TAG);
                    for (int k = 0; k < learners.length(); k++) {

                        JSONObject userobj = learners.getJSONObject(k)
                                .getJSONObject(USER_TAG);
                        UserVO classUsers = new UserVO();
                        classUsers.setUserID(userobj.getLong(USER_ID_TAG));
                        classUsers.setUserName(userobj.getString(USER_NAME_TAG));
                        classUsers.setFirstName(userobj
                                .getString(USER_FIRSTNAME_TAG));
                        classUsers.setLastName(userobj
                                .getString(USER_LAST_NAME_TAG));
                        // Joins the two names with one space. For example, firstName "A" and
                        // lastName "B" give the display name "A B".
                        classUsers.setDisplayName(classUsers.getFirstName() + " "
                                + classUsers.getLastName());
                        classUsers.setRoleName("LEARNER");

                        // The entry for the user whose id was passed in contributes its share and
                        // receive ids to the class and is not added to the student list. Every
                        // other entry is added as a user.
                        if (userId == classUsers.getUserID()) {
                            // Each optional list has its own try. A missing or malformed shareList
                            // or recieveList is skipped silently, and ids added before a failure
                            // stay in the class.
                            try {
                                JSONArray shareList = learners.getJSONObject(k)
                                        .getJSONArray(USER_SHARED_LIST_TAG);
                                for (int l = 0; l < shareList.length(); l++) {
                                    classObj.getShareUserList().add(shareList.getInt(l));
                                }

                            } catch (Exception e) {
                            }
                            try {

                                JSONArray recieveList = learners.getJSONObject(k)
                                        .getJSONArray(USER_RECEIVED_LIST_TAG);

                                for (int l = 0; l < recieveList.length(); l++) {
                                    classObj.getRecieveUserList().add(recieveList.getInt(l));
                                }

                            } catch (Exception e) {
                            }
                        } else {
                            // Each other learner is added to the class's student list with the
                            // role name LEARNER.
                            classObj.getStudentList().add(classUsers);
                        }
                    }

                    // instructors is required. If it is missing, this class is not added and the
                    // outer catch ends all parsing.
                    JSONArray instructors = obj.getJSONArray(INSTRUCTOR_TAG);
                    for (int k = 0; k < instructors.length(); k++) {

                        JSONObject userobj = instructors.getJSONObject(k)
                                .getJSONObject(USER_TAG);
                        UserVO classUsers = new UserVO();
                        classUsers.setUserID(userobj.getLong(USER_ID_TAG));
                        classUsers.setUserName(userobj.getString(USER_NAME_TAG));
                        classUsers.setFirstName(userobj
                                .getString(USER_FIRSTNAME_TAG));
                        classUsers.setLastName(userobj
                                .getString(USER_LAST_NAME_TAG));
                        classUsers.setDisplayName(classUsers.getFirstName() + " "
                                + classUsers.getLastName());
                        classUsers.setRoleName("INSTRUCTOR");

                        // For the current user's instructor entry, the share and receive ids are
                        // added to the same class lists as for a learner entry.
                        if (userId == classUsers.getUserID()) {

                            try {
                                JSONArray shareList = instructors.getJSONObject(
                                        k).getJSONArray(USER_SHARED_LIST_TAG);
                                for (int l = 0; l < shareList.length(); l++) {
                                    classObj.getShareUserList().add(shareList.getInt(l));
                                }

                            } catch (Exception e) {
                            }
                            try {
                                JSONArray recieveList = instructors
                                        .getJSONObject(k).getJSONArray(
                                                USER_RECEIVED_LIST_TAG);

                                for (int l = 0; l < recieveList.length(); l++) {
                                    classObj.getRecieveUserList().add(recieveList.getInt(l));
                                }

                            } catch (Exception e) {
                            }
                        } else {
                            // Other instructors also go into getStudentList. Only their role name,
                            // INSTRUCTOR, tells them apart from learners.
                            classObj.getStudentList().add(classUsers);
                        }
                    }

                    // A class is added only after both its learners and instructors have been read
                    // in full.
                    arrClassVo.add(classObj);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrClassVo;
    }

    /**
     * Returns the position in mPageColl. A missing id returns 0, which looks the same as the first
     * page. For example, with ids [10, 11, 12], 12 gives 2 and 99 gives 0.
     */
    public int getPageIndexFromPageID(int pageId) {
        for (int i = 0; i < mPageColl.size(); i++) {
            if (mPageColl.get(i).getPageID() == pageId)
                return i;
        }
        return 0;
    }

    /**
     * Returns the page object at the given position in mPageColl. An index outside 0 to size-1
     * throws IndexOutOfBoundsException.
     */
    public UserPageVO getPageIDFromPageIndex(int index) {
        return mPageColl.get(index);
    }

    /**
     * Matches while ignoring case, without trimming. Pages with id 0 are skipped. Concatenating
     * with "" turns a null folio into the text "null" instead of throwing. The result is -1 when
     * no page matches or mPageViewerColl is null.
     */
    public int getCurrPageIDByDisplayNum(String dispNum) {
        if (mPageViewerColl != null)
            for (int i = 0; i < mPageViewerColl.size(); i++) {
                UserPageVO[] item = mPageViewerColl.get(i);
                for (int j = 0; j < item.length; j++) {
                    UserPageVO vo = item[j];
                    String s = vo.getFolioID() + "";
                    if (dispNum.equalsIgnoreCase(vo.getFolioID() + "")
                            && vo.getPageID() != 0)
                        return vo.getPageID();
                }
            }
        return -1;
    }

    /**
     * Same lookup as getCurrDisplayNumByPageId, but it returns "" instead of throwing when
     * mPageViewerColl is null.
     */
    public String getCurrPageDisplayNumByPageID(int pageId) {
        if (mPageViewerColl != null)
            for (int i = 0; i < mPageViewerColl.size(); i++) {
                UserPageVO[] item = mPageViewerColl.get(i);
                for (int j = 0; j < item.length; j++) {
                    UserPageVO vo = item[j];
                    if (vo.getPageID() == pageId) {
                        return vo.getFolioID();
                    }

                }
            }
        return "";
    }

    /**
     * Returns the index of the group that contains the page, not a page id. For example, with
     * groups [1], [2, 3] and [4, 5], page 3 gives 1. -1 means the page was not found.
     */
    public int getCurrPageNoByPageID(int pageId) {

        for (int i = 0; i < mPageViewerColl.size(); i++) {
            UserPageVO[] item = mPageViewerColl.get(i);
            for (int j = 0; j < item.length; j++) {
                UserPageVO vo = item[j];
                if (vo.getPageID() == pageId)
                    return i;

            }
        }
        return -1;
    }

    /**
     * Each list is cleared before being nulled. Any caller still holding a list from a getter
     * therefore sees it empty. Afterwards, adding pen tool, protractor, assessment, sidebar,
     * navigation or note share listeners, or broadcasting to the pen tool, protractor, assessment
     * or note share listeners, throws NullPointerException. The popup and sidebar visibility
     * lists, search rects, thumbnails and single-slot listeners are left as they are.
     */
    @Override
    public void destroy() {
        if (mPageColl != null)
            mPageColl.clear();
        if (mPageViewerColl != null)
            mPageViewerColl.clear();
        if (mClassList != null)
            mClassList.clear();
        if (mNavListener != null)
            mNavListener.clear();
        if (mSideBarListenerColl != null)
            mSideBarListenerColl.clear();
        if (mPentoolListenerColl != null)
            mPentoolListenerColl.clear();
        if (mProtractorListenerColl != null)
            mProtractorListenerColl.clear();
        if (mTeacherassesmentListenerColl != null)
            mTeacherassesmentListenerColl.clear();
        if (mNoteShareCountListner != null)
            mNoteShareCountListner.clear();
        mPageColl = null;
        mPageViewerColl = null;
        mClassList = null;
        mNavListener = null;
        mSideBarListenerColl = null;
        mPentoolListenerColl = null;
        mProtractorListenerColl = null;
        mTeacherassesmentListenerColl = null;
        mNoteShareCountListner = null;
    }

    public int getSharedNewNoteCount() {
        return mSharedNewNoteCount;
    }

    /**
     * Stores the count first, so listeners that read it back during the broadcast see the new
     * value.
     */
    public void setSharedNewNoteCount(int sharedNewNoteCount) {
        mSharedNewNoteCount = sharedNewNoteCount;
        broadcastNoteShareCountListeners();
    }

    public ArrayList<WordRectVO> getSearchSecondPageRects() {
        return mSearchSecondPageRects;
    }

    /**
     * Stores the caller's list object itself. A later cleareSearchHighlightsRects therefore
     * empties the caller's list too.
     */
    public void setSearchHighlightSecondPageRects(ArrayList<WordRectVO> mSearchSecondPageRects) {
        this.mSearchSecondPageRects = mSearchSecondPageRects;
    }

    public void setSearchHighlightRects(ArrayList<WordRectVO> searchRects) {
        mSearchRects = searchRects;
    }

    /**
     * Clears the lists in place rather than replacing them. Lists obtained earlier from the
     * getters or passed to the setters become empty as well. Null lists are skipped.
     */
    public void cleareSearchHighlightsRects() {
        if (mSearchRects != null)
            mSearchRects.clear();
        if (mSearchSecondPageRects != null)
            mSearchSecondPageRects.clear();
    }

    public ArrayList<WordRectVO> getSearchRects() {
        return mSearchRects;
    }

    public int getSearchSecondPageID() {
        return mSearchSecondPageID;
    }

    /**
     * The page ids that the first-page and second-page search rects belong to. They are set
     * independently of the rect lists.
     */
    public void setSearchSecondPageID(int _serachSecondPageID) {
        mSearchSecondPageID = _serachSecondPageID;
    }

    public int getSerachPageID() {
        return mSearchPageID;
    }

    public void setSerachPageID(int _serachPageID) {
        mSearchPageID = _serachPageID;
    }

    /**
     * Stores the flag, then calls openTeacherAssesmentbar or closeTeacherAssesmentbar on each live
     * listener. A listener's exception reaches this caller.
     */
    public void setAssesmentOpen(boolean value) {
        mIsAssessmentToolOpen = value;
        broadcastAssesmentListeners();
    }

    /**
     * Searches the student list of every class. break leaves only the inner loop, so a later class
     * holding the same id replaces the earlier match, and the last match is returned. When the
     * classes came from setClassList, the user whose id was passed there is never in a student
     * list, so looking up that id returns null. Any exception, such as a null mClassList after
     * destroy, is swallowed and returns null.
     */
    public IUser getUserVO(long userId) {
        IUser iUser = null;
        try {
            for (IClass userClass : mClassList) {
                for (IUser user : userClass.getStudentList()) {
                    if (user.getUserID() == userId) {
                        iUser = user;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return iUser;
    }

    public int getCurrentTeacherAssesment() {
        return mCurrentTeacherAssesment;
    }

    public void setCurrentTeacherAssesment(int currentTeacherAssesment) {
        this.mCurrentTeacherAssesment = currentTeacherAssesment;
    }

    /**
     * Returns the whole group array containing the page, and it is the same array object held in
     * mPageViewerColl. It returns null when no group contains the page or the list is unset.
     */
    public UserPageVO[] getVisiblePages(int mCurrentPageID2) {
        if (mPageViewerColl != null)
            for (int i = 0; i < mPageViewerColl.size(); i++) {
                UserPageVO[] vos = mPageViewerColl.get(i);
                for (int j = 0; j < vos.length; j++) {
                    UserPageVO vo = vos[j];
                    if (vo.getPageID() == mCurrentPageID2)
                        return vos;
                }
            }
        return null;
    }

    /**
     * Same scan as getVisiblePages, but it returns the single matching page object.
     */
    public UserPageVO getVisiblePageByPageID(int mCurrentPageID2) {
        if (mPageViewerColl != null)
            for (int i = 0; i < mPageViewerColl.size(); i++) {
                UserPageVO[] item = mPageViewerColl.get(i);
                for (int j = 0; j < item.length; j++) {
                    UserPageVO vo = item[j];
                    if (vo.getPageID() == mCurrentPageID2)
                        return vo;
                }
            }
        return null;
    }

    public void setPrepackedBook(boolean isPrepackedBook) {
        mIsPrepackedBook = isPrepackedBook;
    }

    @Override
    public boolean IsPrepackedBook() {
        return mIsPrepackedBook;
    }

    @Override
    public boolean IsClassAssociated() {
        return mIsClassAssociated;
    }

    public void setClassAssociated(boolean isClassAssociated) {
        this.mIsClassAssociated = isClassAssociated;
    }

    @Override
    public boolean isDragging() {
        return mIsDragging;
    }

    @Override
    public void setDragging(boolean isDragging) {
        this.mIsDragging = isDragging;
    }

    public void setPreviousBookVersion(String bookversion) {
        this.mPreviousBookVersion = bookversion;
    }

    public void setUpdatedBookVersion(String bookversion) {
        this.mUpdatedBookVersion = bookversion;

    }

    @Override
    public String getPreviousBookVersion() {
        return mPreviousBookVersion;
    }

    @Override
    public String getUpdatedBookVersion() {
        return mUpdatedBookVersion;
    }

    @Override
    public boolean IsPhysicalPackageAvailable() {
        return mIsPhysicalPackageAvailable;
    }

    public void setPhysicalPackageAvailable(boolean physical) {
        mIsPhysicalPackageAvailable = physical;
    }

    @Override
    public String getCategoryName() {
        return mCategoryName;
    }

    @Override
    public void setCategoryName(String catName) {
        mCategoryName = catName;
    }

    @Override
    public String getPreviewUri() {
        return mPreviewURI;
    }

    @Override
    public void setPreviewUri(String previewUri) {
        mPreviewURI = previewUri;
    }

    @Override
    public boolean IsUgcChanged() {
        return mUgcChangedStatus;
    }

    @Override
    public void setUgcChangedStatus(boolean value) {
        mUgcChangedStatus = value;
    }

    @Override
    public String getClassJsonList() {
        return null;
    }

    @Override
    public void setClassJsonList(String classList) {
    }

    @Override
    public void downloadPreviewCompleted() {
    }

    @Override
    public void downloadPreviewError() {
    }

    @Override
    public void setDownloadPreviewStateListener(DownloadPreviewListener listener) {

    }

    public String getStartTimeOnPage() {
        return mStartTimeOnPage;
    }

    public void setStartTimeOnPage(String startTimeOnPage) {
        this.mStartTimeOnPage = startTimeOnPage;
    }

    /**
     * Setting this back to -1 makes the page-2 case in broadcastNavigationListeners apply again.
     */
    public void setPreviousPageID(int previousPageID) {
        this.mPreviousPageID = previousPageID;
    }

    public int getTempCurrentPageID() {
        return mTempCurrentPageID;
    }

    public void setTempCurrentPageID(int mTempCurrentPageID) {
        this.mTempCurrentPageID = mTempCurrentPageID;
    }

    public boolean isIsReadAloudAutoPlay() {
        return mIsReadAloudAutoPlay;
    }

    public boolean isReadToMe() {
        return mIsReadToMe;
    }

    public boolean isLetMeRead() {
        return mIsLetMeRead;
    }

    /**
     * Replaces any earlier listener, so only the most recent caller is notified.
     */
    public void addReadAloudStateChangedListener(
            ReadAloudStateControlListener listener) {
        mReadAloudStateChangedListener = listener;
    }

    /**
     * stateValue is passed through unchanged. Nothing happens when no listener is set.
     */
    public void notifyReadAloudStateChange(int stateValue) {
        if (mReadAloudStateChangedListener != null) {
            mReadAloudStateChangedListener.ReadAloudStateChanged(stateValue);
        }
    }

    public void addReadAloudCompletionListener(
            ReadAloudCompletionListener listener) {
        mReadAloudCompletionListener = listener;
    }

    /**
     * Forwards isEnd to the single completion listener, if one has been set.
     */
    public void notifyReadAloudPlayingEnd(boolean isEnd) {
        if (mReadAloudCompletionListener != null) {
            mReadAloudCompletionListener.setonReadAloudEndListener(isEnd);
        }
    }

    public void addPageLoadListener(PageLoadListener listener) {
        mPageLoadListener = listener;
    }

    /**
     * Notifies only the most recently added page load listener.
     */
    public void notifyPageLoadListener() {
        if (mPageLoadListener != null) {
            mPageLoadListener.onPageLoadComplete();
        }
    }

    /**
     * All three flags are reset first, so at most one is true afterwards. For example, calling
     * AUTOPLAY after LETMEREAD leaves only mIsReadAloudAutoPlay set.
     */
    public void setReadAloudType(ReadAloudType type) {
        mIsReadAloudAutoPlay = false;
        mIsReadToMe = false;
        mIsLetMeRead = false;
        switch (type) {
            case LETMEREAD:
                mIsLetMeRead = true;
                break;
            case AUTOPLAY:
                mIsReadAloudAutoPlay = true;
                break;
            case READTOME:
                mIsReadToMe = true;
                break;
            // NONE matches the reset done above and leaves all three flags false.
            case NONE:
                mIsReadAloudAutoPlay = false;
                mIsReadToMe = false;
                mIsLetMeRead = false;
                break;
        }
    }

    public ReadAloudType getPreviousReadAloudType() {
        return mPreviousReadAloudType;
    }

    @Override
    public void setBookPages(int n_pages) {
        mPageCount = n_pages;
    }

    @Override
    public int getBookPages() {
        return mPageCount;
    }

    @Override
    public void setBookCollectionType(String type) {
        mCollectionType = type;
    }

    @Override
    public String getBookCollectionType() {
        return mCollectionType;
    }

    @Override
    public void setBookCollectionID(int id) {
        mCollectionID = id;
    }

    @Override
    public int getBookCollectionID() {
        return mCollectionID;
    }

    @Override
    public void setBookCollectionTitle(String title) {
        mCollectionTitle = title;
    }

    @Override
    public String getBookCollectionTitle() {
        return mCollectionTitle;
    }

    @Override
    public void setBookCollectionThumbnail(String uri) {
        mCollectionThumbnail = uri;
    }

    @Override
    public String getBookCollectionThumbnail() {
        return mCollectionThumbnail;
    }

    @Override
    public void setBookCollections(ArrayList<IBook> books) {

    }

    @Override
    public ArrayList<IBook> getBookCollections() {
        return null;
    }

    /**
     * true forces the saved mode to NONE. false saves the current mode, checking let-me-read, then
     * read-to-me, then autoplay. When no flag is set, the earlier saved value is kept. For
     * example, in read-to-me mode, calling with false saves READTOME, and setLastReadAloudType
     * later restores it even after setReadAloudType(NONE).
     */
    public void setPreviousReadAloudType(boolean flag) {
        if (flag) {
            mPreviousReadAloudType = ReadAloudType.NONE;
        } else {
            if (mIsLetMeRead) {
                mPreviousReadAloudType = ReadAloudType.LETMEREAD;
            } else if (mIsReadToMe) {
                mPreviousReadAloudType = ReadAloudType.READTOME;
            } else if (mIsReadAloudAutoPlay) {
                mPreviousReadAloudType = ReadAloudType.AUTOPLAY;
            }
        }

    }

    /**
     * Goes through setReadAloudType, so the three flags are reset and then the saved one is set.
     */
    public void setLastReadAloudType() {
        setReadAloudType(mPreviousReadAloudType);

    }

    public String getAudioBookType() {
        return mAudioBookType;
    }

    public void setAudioBookType(String audioBookType) {
        this.mAudioBookType = audioBookType;
    }

    public boolean isReadAloudAudioPlaying() {
        return mIsReadAloudAudioPlaying;
    }

    public void setReadAloudAudioPlaying(boolean isReadAloudAudioPlaying) {
        this.mIsReadAloudAudioPlaying = isReadAloudAudioPlaying;
    }

    public boolean isReadAloudReadMeModeCalledFromOnCompletion() {
        return mIsReadAloudReadMeModeCalledFromOnCompletion;
    }

    public void setIsReadAloudReadMeModeCalledFromOnCompletion(
            boolean isReadAloudReadMeModeCalledFromOnCompletion) {
        this.mIsReadAloudReadMeModeCalledFromOnCompletion = isReadAloudReadMeModeCalledFromOnCompletion;
    }


    public ArrayList<LinkVO> getReadAloudCurrentPageAudioLinkList() {
        return mReadAloudCurrentPageAudioLinkList;
    }

    public int getCurrentPageReadAloudAudioPlayedLinkCount() {
        return mCurrentPageReadAloudAudioPlayedLinkCount;
    }

    /**
     * For example, three calls with true followed by one with false leave the count at 0.
     */
    public void setCurrentPageReadAloudAudioPlayedLinkCount(boolean doIncrement) {
        if (doIncrement) {
            mCurrentPageReadAloudAudioPlayedLinkCount++;
        } else {
            mCurrentPageReadAloudAudioPlayedLinkCount = 0;
        }
    }

    public boolean isAutoScroll() {
        return isAutoScroll;
    }

    /**
     * A plain flag; nothing here reacts when it changes.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.isAutoScroll = autoScroll;
    }

    public boolean isExternalMarkUpClicked() {
        return isExternalMarkUpClicked;
    }

    public void setExternalMarkUpClicked(boolean isExternalMarkUpClicked) {
        this.isExternalMarkUpClicked = isExternalMarkUpClicked;
    }
}

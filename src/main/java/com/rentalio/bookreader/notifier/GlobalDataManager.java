package com.rentalio.bookreader.notifier;

import android.graphics.RectF;
import android.util.Pair;
import android.view.View;

import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.listener.PlayerStateChangedListener;
import com.rentalio.bookreader.listener.YoutubeChangeListener;
import com.rentalio.bookreader.renderer.PDFCore;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.listeners.DownloadListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;

/**
 * Process-wide state of the book reader: the open book and its PDF, the player mode, screen and
 * scale values, the page history, pen settings, review data and link auto-play. It also passes
 * refresh requests on to the page views that registered as PlayerStateChangedListener. destroy()
 * resets it when the reader closes.
 */
public class GlobalDataManager {

	/**
	 * The modes of the player. NAVIGATION is the default one.
	 */
	public enum PlayerState {
		NAVIGATION, HIGHLIGHT, PEN_ENABLE, PEN_DISABLE, STICKYNOTE, PROTRACTOR
	}

	private static GlobalDataManager mInstance;

	/**
	 * Counts the page changes asked of the book data.
	 */
	public int i;

	private LocalBookVO mLocalBookData;
	private PDFCore mPDFDoc;
	private EBookType mBookType;
	private PlayerState mCurrMode = PlayerState.NAVIGATION;

	private int mPagesContainerWidth;
	private int mPagesContainerHeight;
	private int mScreenOrientation;
	private boolean mConfigChanges;

	private boolean mFlingEnabled = true;
	private boolean mAutoFling;
	private boolean mHistoryNavigationRecordRequired = true;
	private LinkedList<Integer> mHistoryStack = new LinkedList<Integer>();
	private int mHistoryStackPosition;

	private ArrayList<SoftReference<PlayerStateChangedListener>> mPageStateChangedListeners = new ArrayList<SoftReference<PlayerStateChangedListener>>();
	private ArrayList<YoutubeChangeListener> mYoutubeChangeListeners = new ArrayList<YoutubeChangeListener>();

	private float mScale = 1.0f;
	private float mScalex = 1.0f;
	private float mScaley = 1.0f;
	private boolean mZoomInProgress;
	private View mView;

	private int mHighlightType;
	private String mSearchText = "";
	private Pair<Long, RectF> mCurrAudioSyncRect;

	private long mTocSelectLinkId;
	private boolean mAutoPlay;
	private boolean mAnyPopupVisible;
	private boolean mAnyLinkClicked;
	private LinkVO mLastClickedLinkVo;

	private String mPenColor = "010002";
	private int mPenSize = 3;
	private int mMediumPenSize = 12;
	private JSONArray mPenColors;
	private boolean mPenDeleteMode;
	private int mPenDeleteCount;
	private boolean mUndoClicked;
	private ArrayList<PentoolVO> mSelectedPenPathVos = new ArrayList<PentoolVO>();
	private boolean mProtractorAvailable;
	private PentoolVO mProtractorPathVO;

	private boolean mReviewMode;
	private ArrayList<UserPageVO> mAssessmentData = new ArrayList<UserPageVO>();

	private boolean mSessionExpired;
	private DownloadListener mDownloadListener;
	private boolean mIsBookClicked;

	private GlobalDataManager() {
	}

	public static synchronized GlobalDataManager getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalDataManager();
		}
		return mInstance;
	}

	/**
	 * Called when the reader closes: the pages, the history and the tool states are dropped. The
	 * book data stays until the next book is set, because the closing activity still reads it.
	 */
	public void destroy() {
		mPageStateChangedListeners.clear();
		mYoutubeChangeListeners.clear();
		mHistoryStack.clear();
		mHistoryStackPosition = 0;
		mSelectedPenPathVos.clear();
		mAssessmentData = new ArrayList<UserPageVO>();
		mCurrMode = PlayerState.NAVIGATION;
		mPDFDoc = null;
		mView = null;
		mSearchText = "";
		mCurrAudioSyncRect = null;
		mTocSelectLinkId = 0;
		mAutoPlay = false;
		mAnyPopupVisible = false;
		mAnyLinkClicked = false;
		mLastClickedLinkVo = null;
		mReviewMode = false;
		mZoomInProgress = false;
		mFlingEnabled = true;
		mProtractorPathVO = null;
		mProtractorAvailable = false;
	}

	// ------------------------------------------------------------------ mode

	public PlayerState getCurrMode() {
		return mCurrMode;
	}

	/**
	 * Sets the player mode and tells every page, so highlight selection and the like are reset.
	 */
	public void setCurrMode(PlayerState mode) {
		mCurrMode = mode;
		for (PlayerStateChangedListener listener : getPageStateChangedListeners()) {
			listener.playerStateChanged();
		}
	}

	/**
	 * The default mode is NAVIGATION, where taps on notes and links act.
	 */
	public boolean isInDefaultMode() {
		return mCurrMode == PlayerState.NAVIGATION;
	}

	// ------------------------------------------------------------------ book and document

	public LocalBookVO getLocalBookData() {
		return mLocalBookData;
	}

	public void setLocalBookData(LocalBookVO localBookData) {
		mLocalBookData = localBookData;
	}

	public PDFCore getPdfDoc() {
		return mPDFDoc;
	}

	public void setPDFDoc(PDFCore doc) {
		mPDFDoc = doc;
	}

	public EBookType getBookType() {
		return mBookType;
	}

	public void setBookType(EBookType bookType) {
		mBookType = bookType;
	}

	// ------------------------------------------------------------------ screen

	public int getPagesContainerWidth() {
		return mPagesContainerWidth;
	}

	public void setPagesContainerWidth(int width) {
		mPagesContainerWidth = width;
	}

	public int getPagesContainerHeight() {
		return mPagesContainerHeight;
	}

	public void setPagesContainerHeight(int height) {
		mPagesContainerHeight = height;
	}

	/**
	 * One of the Configuration.ORIENTATION_* values.
	 */
	public int getScreenOrientation() {
		return mScreenOrientation;
	}

	public void setScreenOrientation(int orientation) {
		mScreenOrientation = orientation;
	}

	public boolean isConfigChanges() {
		return mConfigChanges;
	}

	public void setConfigChanges(boolean configChanges) {
		mConfigChanges = configChanges;
	}

	// ------------------------------------------------------------------ paging and history

	public boolean isFlingEnabled() {
		return mFlingEnabled;
	}

	public void setFlingEnabled(boolean flingEnabled) {
		mFlingEnabled = flingEnabled;
	}

	public boolean isAutoFling() {
		return mAutoFling;
	}

	public void setAutoFling(boolean autoFling) {
		mAutoFling = autoFling;
	}

	public boolean isHistoryNavigationRecordRequired() {
		return mHistoryNavigationRecordRequired;
	}

	public void setHistoryNavigationRecordRequired(boolean required) {
		mHistoryNavigationRecordRequired = required;
	}

	/**
	 * Adds the page to the history, unless it is already the newest entry.
	 */
	public void updatePageHistory(int pageID) {
		if (mHistoryStack.isEmpty() || mHistoryStack.getLast() != pageID) {
			mHistoryStack.addLast(pageID);
		}
	}

	public LinkedList<Integer> getHistoryStack() {
		return mHistoryStack;
	}

	/**
	 * The one-based position of the current page in the history; the stack size after a page is
	 * added.
	 */
	public int getHistoryStackPosition() {
		return mHistoryStackPosition;
	}

	public void setHistoryStackPosition(int position) {
		mHistoryStackPosition = position;
	}

	/**
	 * Steps one page back in the history and returns its page ID, or -1 at the oldest page. With
	 * history 3, 7, 9 at position 3 it returns 7 and moves to position 2.
	 */
	public int getPreviousHistoryPage() {
		if (mHistoryStackPosition > 1 && mHistoryStackPosition <= mHistoryStack.size()) {
			mHistoryStackPosition--;
			return mHistoryStack.get(mHistoryStackPosition - 1);
		}
		return -1;
	}

	/**
	 * Steps one page forward in the history and returns its page ID, or -1 at the newest page.
	 */
	public int getNextHistoryPage() {
		if (mHistoryStackPosition >= 1 && mHistoryStackPosition < mHistoryStack.size()) {
			mHistoryStackPosition++;
			return mHistoryStack.get(mHistoryStackPosition - 1);
		}
		return -1;
	}

	// ------------------------------------------------------------------ page refresh

	public void addPageStateChangedListener(SoftReference<PlayerStateChangedListener> listener) {
		mPageStateChangedListeners.add(listener);
	}

	/**
	 * Removes the listener, and any reference whose page view is gone.
	 */
	public void removePageStateChangedListener(PlayerStateChangedListener listener) {
		for (int index = mPageStateChangedListeners.size() - 1; index >= 0; index--) {
			PlayerStateChangedListener item = mPageStateChangedListeners.get(index).get();
			if (item == null || item == listener) {
				mPageStateChangedListeners.remove(index);
			}
		}
	}

	/**
	 * The registered page views that still exist. A copy, so a listener may unregister while it is
	 * called.
	 */
	private ArrayList<PlayerStateChangedListener> getPageStateChangedListeners() {
		ArrayList<PlayerStateChangedListener> coll = new ArrayList<PlayerStateChangedListener>();
		for (SoftReference<PlayerStateChangedListener> reference : mPageStateChangedListeners) {
			PlayerStateChangedListener listener = reference.get();
			if (listener != null) {
				coll.add(listener);
			}
		}
		return coll;
	}

	/**
	 * Reloads the assets, highlights and assessments of the pages on screen.
	 */
	public void refreshAssestOnPage() {
		for (PlayerStateChangedListener listener : getPageStateChangedListeners()) {
			listener.playerPageRefresh();
		}
	}

	/**
	 * Reloads the highlights, notes and pen marks of the pages on screen.
	 */
	public void refreshHighLightOnPage() {
		for (PlayerStateChangedListener listener : getPageStateChangedListeners()) {
			listener.playerHighlightRefresh();
		}
	}

	/**
	 * Redraws the pages after search results or shared data changed.
	 */
	public void broadcastRefresh() {
		refreshHighLightOnPage();
	}

	public void addYoutubeChangeListener(YoutubeChangeListener listener) {
		if (!mYoutubeChangeListeners.contains(listener)) {
			mYoutubeChangeListeners.add(listener);
		}
	}

	public void removeYoutubeChangeListener(YoutubeChangeListener listener) {
		mYoutubeChangeListeners.remove(listener);
	}

	/**
	 * Asks every inline YouTube player to close.
	 */
	public void notifyCloseYoutubeChange() {
		for (YoutubeChangeListener listener : new ArrayList<YoutubeChangeListener>(mYoutubeChangeListeners)) {
			listener.closeYoutubePlayer();
		}
	}

	// ------------------------------------------------------------------ zoom and scale

	/**
	 * The scale of the page on screen to the PDF page, e.g. 1.5 for a 600 pt wide page shown 900
	 * px wide.
	 */
	public float getScale() {
		return mScale;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public float getScalex() {
		return mScalex;
	}

	public void setScalex(float scalex) {
		mScalex = scalex;
	}

	public float getScaley() {
		return mScaley;
	}

	public void setScaley(float scaley) {
		mScaley = scaley;
	}

	public boolean isZoomInProgress() {
		return mZoomInProgress;
	}

	public void setZoomInProgress(boolean zoomInProgress) {
		mZoomInProgress = zoomInProgress;
	}

	/**
	 * The page view that was set up last.
	 */
	public View getView() {
		return mView;
	}

	public void setView(View view) {
		mView = view;
	}

	// ------------------------------------------------------------------ highlight and search

	/**
	 * Constants.HIGHLIGHT_RECT or Constants.HIGHLIGHT_UNDERLINE.
	 */
	public int getHighlightType() {
		return mHighlightType;
	}

	public void setHighlightType(int highlightType) {
		mHighlightType = highlightType;
	}

	/**
	 * Never null; "" when nothing is searched.
	 */
	public String getSearchText() {
		return mSearchText;
	}

	public void setSearchText(String searchText) {
		mSearchText = searchText;
	}

	/**
	 * The word read aloud now: the page ID and the word's rectangle, or null.
	 */
	public Pair<Long, RectF> getCurrAudioSyncRect() {
		return mCurrAudioSyncRect;
	}

	public void setCurrAudioSyncRect(Pair<Long, RectF> currAudioSyncRect) {
		mCurrAudioSyncRect = currAudioSyncRect;
	}

	// ------------------------------------------------------------------ links and popups

	/**
	 * The link to open when its page is shown; 0 for none.
	 */
	public long getTocSelectLinkId() {
		return mTocSelectLinkId;
	}

	public void setTocSelectLinkId(long linkId) {
		mTocSelectLinkId = linkId;
	}

	public boolean isAutoPlay() {
		return mAutoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
	}

	public boolean isAnyPopupVisible() {
		return mAnyPopupVisible;
	}

	public void setAnyPopupVisible(boolean anyPopupVisible) {
		mAnyPopupVisible = anyPopupVisible;
	}

	public boolean isAnyLinkClicked() {
		return mAnyLinkClicked;
	}

	public void setAnyLinkClicked(boolean anyLinkClicked) {
		mAnyLinkClicked = anyLinkClicked;
	}

	/**
	 * The link that waits for the overlay permission.
	 */
	public LinkVO getLastClickedLinkVo() {
		return mLastClickedLinkVo;
	}

	public void setLastClickedLinkVo(LinkVO linkVo) {
		mLastClickedLinkVo = linkVo;
	}

	// ------------------------------------------------------------------ pen tool

	/**
	 * Six hex digits without '#', e.g. "010002".
	 */
	public String getPenColor() {
		return mPenColor;
	}

	public void setPenColor(String penColor) {
		mPenColor = penColor;
	}

	public int getPenSize() {
		return mPenSize;
	}

	public void setPenSize(int penSize) {
		mPenSize = penSize;
	}

	public int getMediumPenSize() {
		return mMediumPenSize;
	}

	public void setMediumPenSize(int mediumPenSize) {
		mMediumPenSize = mediumPenSize;
	}

	/**
	 * The pen colours of the user settings service.
	 */
	public void setPenColors(JSONArray penColors) {
		mPenColors = penColors;
	}

	public boolean isInPenDeleteMode() {
		return mPenDeleteMode;
	}

	public void setPenDeleteMode(boolean penDeleteMode) {
		mPenDeleteMode = penDeleteMode;
	}

	public void setPenDeleteCount(int penDeleteCount) {
		mPenDeleteCount = penDeleteCount;
	}

	public void setUndoClicked(boolean undoClicked) {
		mUndoClicked = undoClicked;
	}

	/**
	 * The pen marks picked by the eraser. Never null.
	 */
	public ArrayList<PentoolVO> getSelectedPenPathVos() {
		return mSelectedPenPathVos;
	}

	/**
	 * True once a protractor path has been drawn, so touches on the page look for protractors.
	 */
	public boolean ismProtractorAvailable() {
		return mProtractorAvailable;
	}

	public void setProtractorPathVO(PentoolVO protractorPathVO) {
		mProtractorPathVO = protractorPathVO;
		mProtractorAvailable = protractorPathVO != null;
	}

	// ------------------------------------------------------------------ review and assessment

	public boolean isReviewMode() {
		return mReviewMode;
	}

	public void setisReviewMode(boolean reviewMode) {
		mReviewMode = reviewMode;
	}

	/**
	 * The learner's pages fetched for the teacher's review.
	 */
	public void setAssessmentData(ArrayList<UserPageVO> pages) {
		mAssessmentData = (pages != null) ? pages : new ArrayList<UserPageVO>();
	}

	public ArrayList<UserPageVO> getAssessmentPenMarks() {
		return mAssessmentData;
	}

	/**
	 * The learner's page with this folio, or null.
	 */
	public UserPageVO getAssessmentPenMark(String folioID) {
		for (UserPageVO page : mAssessmentData) {
			if (page.getFolioID() != null && page.getFolioID().equals(folioID)) {
				return page;
			}
		}
		return null;
	}

	/**
	 * The learner's page with this folio; an empty page when the learner has none.
	 */
	public UserPageVO getAssessment(String folioID) {
		UserPageVO page = getAssessmentPenMark(folioID);
		return (page != null) ? page : new UserPageVO();
	}

	// ------------------------------------------------------------------ session and bookshelf

	public boolean isSessionExpired() {
		return mSessionExpired;
	}

	public void setSessionExpired(boolean sessionExpired) {
		mSessionExpired = sessionExpired;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		mDownloadListener = downloadListener;
	}

	public void setIsBookClicked(boolean isBookClicked) {
		mIsBookClicked = isBookClicked;
	}
}

/*
 * Manages text highlights and sticky notes on one book page view. A long press finds the word
 * under the last touch point. It then either picks up the highlight already there or starts a new
 * one, and shows start and end handles plus a quick action popup. Dragging a handle re-snaps the
 * word range, and closeHighlight saves, updates, deletes or discards the highlight according to
 * the current mode. drawHighlight paints the page's highlights and search hits with the page
 * scale, and adds one sticky note button per note. All of this works on shared state: the current
 * highlight, the mode, the page and the scale. So setView, setPageVO and initManager must run
 * before touch handling starts.
 */
package com.rentalio.bookreader.view.highlight;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.abstracts.BaseBookReader;
import com.rentalio.bookreader.factory.ComponentFactory;
import com.rentalio.bookreader.factory.HighlightLayoutFactory;
import com.rentalio.bookreader.factory.LinkFactory;
import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.GlossaryClosed;
import com.rentalio.bookreader.interfaces.GlossaryHighlightClosed;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.interfaces.IHighlightPopupListener;
import com.rentalio.bookreader.interfaces.IStickyNoteDialogListener;
import com.rentalio.bookreader.interfaces.IStickyNoteListener;
import com.rentalio.bookreader.interfaces.IStickyNoteShareSettingListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.AssetLayout;
import com.rentalio.bookreader.views.DictionaryPopUp;
import com.rentalio.bookreader.views.StickyNoteOverlay;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.bookreader.views.stickynote.EnterpriseStickyNoteShareDialog;
import com.rentalio.bookreader.views.stickynote.IStickyNoteItemClick;
import com.rentalio.bookreader.views.stickynote.MobileStickyNoteShareLayout;
import com.rentalio.bookreader.views.stickynote.StickyNoteHelper;
import com.rentalio.bookreader.views.thumbnails.QuickAction;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.datamodel.WordRectVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import java.util.ArrayList;

/**
 * Implements many callback interfaces so that the quick action popup, the sticky note dialogs, the
 * share settings screen, the glossary popup, the yes/no alerts and the database layer all report
 * back to this one object, which then acts on the shared current highlight.
 */
public class HighlightManager implements IDestroyable, IHighlightPopupListener, OnDialogYesNoActionListner,
        IStickyNoteListener, IStickyNoteItemClick,
        IStickyNoteDialogListener, IStickyNoteShareSettingListener, GlossaryClosed, GlossaryHighlightClosed, IDBActionCompleteListener {
    private static String TAG = HighlightManager.class.getName();

    /**
     * Decides what closeHighlight does with the current highlight: NEW inserts it, EDIT updates
     * it, DELETE deletes it, UNKNOWN throws the selection away, and DICTONARY falls to the default
     * branch and saves nothing.
     */
    private HIGHTLIGHT_MODE _mCurrentMode = HIGHTLIGHT_MODE.NEW;
    /**
     * The highlight that the handles, the popup and the note dialogs act on. Long press, tapping a
     * note, setData and onLinkClick set it; delete, discard and note cancel clear it to null.
     */
    private HighlightVO _mCurrentHighlightVO;
    private QuickAction _mHighlightQuickAction;
    private UserPageVO _userPageVO;
    /**
     * Created in initManager; the long press and handle drag paths call it without a null check,
     * so initManager must run before them.
     */
    private HighlightHelper _mHighlighthelper;

    private AssetLayout _mView;
    private HighLightSticks _startStick;
    private HighLightSticks _endStick;
    /**
     * Last touch point recorded by onTouchEvent. A long press uses this point rather than its own
     * event coordinates, and does nothing if no touch has been recorded yet.
     */
    private PointF _currentPoint;
    private Context _mContext;
    private StickyNoteHelper mStickyNoteHelper;
    /**
     * True while the handles are in use. Long press sets it; closeHighlight and onSingleTapUp
     * clear it; a finger release reopens the popup only while it is true.
     */
    private boolean _isHighlightingInProgress;
    private DictionaryService mDictionaryService;
    /**
     * Intrinsic height of the end handle drawable, read on each long press; setTextSnapShotLimits
     * offsets handle touches by 0.66 of it.
     */
    int highlightStickHeight = 0;
    /**
     * Page zoom. Word rects are kept in unscaled page units, so drawing multiplies by this and
     * touch lookups divide by it; a touch at x=300 with scale 1.5 is looked up at x=200.
     */
    private float _scale = 1f;
    /*
     * Drag and Drop
     */
    private View.DragShadowBuilder _myShadow;
    /*----------------*/
    private StickyNoteButton mSourceView;
    /**
     * Result of the last corner check for a sticky note tap; it keeps its old value when
     * onTouchEvent skips the check.
     */
    private boolean IsRecInsideScreen;
    /**
     * Cleared when a drag starts and set once a drop has been handled, so that the drag-ended
     * event only restores navigation mode when no drop did it.
     */
    boolean dragHandled = false;
    /* ----------------- */
    long count;
    /**
     * Loaded together with count in initManager from the book data and the database highlight
     * count.
     */
    long bookMaxCount;
    long wordcount;
    /**
     * Popup that onTouchEvent dismisses and forgets on every finger release, and that destroy
     * dismisses.
     */
    PopupWindow mPopUpWindow;
    PopupWindow stickyNotePopUp;
    private StickyNoteOverlay stickyNoteOverlay = null;
    /**
     * True when the long press was within 260 px of the bottom of the pages container. It is
     * passed to the quick action, the dictionary service and the glossary popup.
     */
    public boolean swipeAllowed = false;
    private RelativeLayout mSharingLayoutContainer;
    private View mShareSettingView;

    /**
     * List popup for sticky notes that overlap the tapped one; each tap dismisses the previous
     * popup and builds a new one.
     */
    private MultiStickyNotePopupDialog _dialog;
    /**
     * Sticky note editor dialog. onTouchEvent only creates one while this is null, and
     * dismissStickyNoteDialog nulls it again.
     */
    private Dialog mDialog;

    private DictionaryPopUp dictionaryPopUp;


    public enum HIGHTLIGHT_MODE {
        NEW, EDIT, DELETE, UNKNOWN, DICTONARY
    }

    /**
     * Handler bound to the thread that builds this manager; it delays the page refresh after a
     * note delete.
     */
    private Handler mHandler = new Handler();

    public HighlightManager(Context context) {
        _mContext = context;
    }

    public void setView(AssetLayout view) {
        _mView = view;
    }

    /**
     * Builds the helpers and caches the book's highlight count and limits; it reads the current
     * book from GlobalDataManager, so the book data must be loaded first.
     */
    public void initManager() {
        _mHighlighthelper = new HighlightHelper(_mContext, this);
        mStickyNoteHelper = new StickyNoteHelper(_mContext);
        this.count = DBController
                .getInstance(_mContext)
                .getManager()
                .getHighlightCount(
                        GlobalDataManager.getInstance().getLocalBookData()
                                .getBookID());
        this.bookMaxCount = GlobalDataManager.getInstance().getLocalBookData().getMaxHighlight();
        this.wordcount =GlobalDataManager.getInstance().getLocalBookData().getMaxWords();
    }

    public void setPageVO(UserPageVO vo) {
        _userPageVO = vo;

    }

    public UserPageVO getPageVO() {
        return _userPageVO;

    }

    public void setData(HighlightVO highlightVO) {
        this._mCurrentHighlightVO = highlightVO;
    }

    /**
     * Entry point for a long press on the page text. It finds the word and any intersecting
     * highlight at the last recorded touch, sets the mode and the current highlight, then shows
     * the handles and popup when the current user created that highlight.
     */
    public void onLongPressOverride(MotionEvent event) {

        FloatingHTMLViewService.forceMinimize(0);


        // Long press is ignored entirely while read-aloud audio is playing.
        if (!GlobalDataManager.getInstance().getLocalBookData().isReadAloudAudioPlaying()) {
            if (_currentPoint != null) {
                Point point = new Point((int) _currentPoint.x,
                        (int) _currentPoint.y);
                final Point actualPoint = new Point((int) event.getX(), (int) event.getY());
                // Moves the event to the recorded touch point so that the intersection test looks
                // at the same spot as the word lookup above it.
                event.setLocation(point.x, point.y);
                WordRectVO r = _mHighlighthelper.getTextRectByCoordinateBuffer(
                        (int) (point.x / _scale), (int) (point.y / _scale),
                        _scale, _userPageVO.getWordColl());

                HighlightVO existedHL = _mHighlighthelper
                        .getIntersectedHighlight(event, r, _scale);
                swipeAllowed = false;
                // For example, with a container 1000 px high and a touch at y=800, the gap is 200,
                // which is under 260, so swipeAllowed becomes true.
                if (GlobalDataManager.getInstance().getPagesContainerHeight() - actualPoint.y < 260) {
                    swipeAllowed = true;
                }
                Drawable dr = _mContext.getResources().getDrawable(R.drawable.end);
                if (dr != null) {
                    highlightStickHeight = dr.getIntrinsicHeight();
                }

                // An existing highlight under the finger wins and is edited. Only when there is
                // none, but there is a word, does a new tentative highlight start in UNKNOWN mode.
                if (existedHL != null) {
                    this.setCurrentMode(HIGHTLIGHT_MODE.EDIT);
                    this._mCurrentHighlightVO = existedHL;
                } else if (r != null) {
                    this.setCurrentMode(HIGHTLIGHT_MODE.UNKNOWN);
                    this.insertNewHighLight(r);
                }
                // Only the creator of the highlight gets the edit menu
                if (r != null && _mCurrentHighlightVO.getCreatedByUserVO().getUserID() == UserController.getInstance(_mContext).getUserVO().getUserID()) {
                    // The boolean after the client id tells the quick action whether the selection
                    // is new (UNKNOWN) rather than an existing highlight.
                    _mHighlightQuickAction = new HighlightLayoutFactory().getHighlightQuickAction(_mContext, this, new HighlightPenClick(),
                            HighlightLayoutFactory.ClientId.PRODUCT, getCurrentMode() == HIGHTLIGHT_MODE.UNKNOWN, _mCurrentHighlightVO.getColor(), _mCurrentHighlightVO.getHighlightedData(), swipeAllowed);
                    _isHighlightingInProgress = true;
                    GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.HIGHLIGHT);
                    // initHighlightSticks marks both handles as touched, so setTextSnapShotLimits
                    // runs its range update with the long-pressed word. Both are then marked
                    // untouched, so only a later drag on a handle changes the range.
                    initHighlightSticks();
                    setTextSnapShotLimits(event, r);
                    _startStick.setTouched(false);
                    _endStick.setTouched(false);

                    // Posted to the handle's message queue, so the popup is shown on a later pass
                    // of the UI thread, after the handle has been added to the page; any failure
                    // is printed and the popup simply does not appear.
                    _startStick.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getDialog().show(_startStick);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void initiateDictionaryListener(DictionaryService dictionaryService) {
        mDictionaryService = dictionaryService;
    }

    @Override
    public void onGlossaryClosed() {
        // Puts the handles back on the current highlight and reopens the popup that was closed
        // while the glossary was shown.
        addTextSnapShotEdges(_mCurrentHighlightVO, this._scale);
        openHighlight(_startStick);
    }

    @Override
    public void onGlossaryHighlightClosed() {
        // closeHighlight runs if the popup is still up, then the player goes back to navigation
        // mode.
        resetMode();
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
    }

    /**
     * Scroll callback used while a handle is dragged. The popup is hidden for the drag, and each
     * scroll event re-snaps the range to the word under the latest point. It returns false so the
     * gesture is not consumed.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {

        if ((_mHighlightQuickAction != null) && _mHighlightQuickAction.getDialog().isShowing()) {
            _mHighlightQuickAction.dismiss();
        }


        // Without a touched handle a scroll only hides the popup and leaves the selection as it
        // is.
        if (_mCurrentHighlightVO != null && _startStick != null && _endStick != null) {
            if (_startStick._isTouched() || _endStick._isTouched()) {
                setTextSnapShotLimits(e2, null);
            }
        }

        return false;

    }

    public void closeHighlight() {

        // Commits or drops the current highlight according to the mode set by the popup actions.
        switch (this.getCurrentMode()) {
            case NEW: {
                if (_mCurrentHighlightVO != null) {
                    // NEW highlights get their Y from getStartrectX before they are inserted.
                    _mCurrentHighlightVO.setY(getStartrectX(_mCurrentHighlightVO));
                    addHighlightToDB();
                }
                break;
            }
            case EDIT: {

                updateHighlightToDB();
                break;
            }
            case DELETE: {

                deleteHighlightToDB();
                _mCurrentHighlightVO = null;
                GlobalDataManager.getInstance().refreshAssestOnPage();
                break;
            }
            case UNKNOWN: {
                if (_mCurrentHighlightVO != null) {
                    // A tentative selection is dropped by clearing its rects and forgetting it;
                    // the page is refreshed so the handles' range disappears.
                    _mCurrentHighlightVO.getWordRectVos().clear();
                    _mCurrentHighlightVO = null;
                }
                GlobalDataManager.getInstance().refreshAssestOnPage();

                break;
            }
            default:
                break;
        }
        // In every mode the popup is dismissed, the handles are hidden and the in-progress flag is
        // cleared.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
        setHighlightSticksVisibility(View.INVISIBLE);
        _isHighlightingInProgress = false;

    }

    private int getStartrectX(HighlightVO vo) {

        // Left edge of the first word rect, truncated to int; it throws if the highlight has no
        // rects.
        RectF rctf = vo.getWordRectVos().get(0).getRect();
        return (int) (rctf.left);

    }

    private void deleteHighlightToDB() {
        // Marks the highlight with mode "D" and the chapter name before the database call.
        _mCurrentHighlightVO.setChapterName(_userPageVO.getChapterName());
        _mCurrentHighlightVO.setMode("D");

        boolean blnResponce = false;
        // Page counters change only for highlights that already have a local or server id. Shared
        // counters are decremented only while above zero, so they never go negative.
        if (_mCurrentHighlightVO.getLocalID() != 0 || _mCurrentHighlightVO.getUGCID() != 0) {
            if (_mCurrentHighlightVO.isImportant()) {
                _userPageVO
                        .setTotalImpHightlightDeleted(_userPageVO
                                .getTotalImpHightlightDeleted() + 1);
            } else {
                _userPageVO
                        .setTotalNormalHightlightDeleted(_userPageVO
                                .getTotalNormalHightlightDeleted() + 1);
            }

            if (_mCurrentHighlightVO.isImportant()) {
                if (_userPageVO.getTotalImpHighlightsShared() > 0) {
                    _userPageVO
                            .setTotalImpHighlightsShared(_userPageVO
                                    .getTotalImpHighlightsShared() - 1);
                }
            } else {
                if (_userPageVO.getTotalHighlightsShared() > 0) {
                    _userPageVO.setTotalHighlightsShared(_userPageVO
                            .getTotalHighlightsShared() - 1);
                }
            }

        }


        // A highlight with a UGCID is written back through updateHighlight carrying mode "D"; one
        // without is removed with deleteHighlight. In both cases the result decides whether the
        // page copy is dropped.
        if (_mCurrentHighlightVO.getUGCID() > 0) {
            long noteid = DBController.getInstance(_mContext).getManager()
                    .updateHighlight(_mCurrentHighlightVO,
                            UserController.getInstance(_mContext).getUserVO().getUserID(),
                            GlobalDataManager.getInstance().getLocalBookData().getBookID(), this);
            // Any positive returned id counts as success.
            if (noteid > 0) {
                blnResponce = true;
            }
        } else {
            blnResponce = DBController.getInstance(_mContext).getManager()
                    .deleteHighlight(_mCurrentHighlightVO,
                            UserController.getInstance(_mContext).getUserVO().getUserID(),
                            GlobalDataManager.getInstance().getLocalBookData().getBookID(), this);
        }
        // Only on success is the highlight removed from the page collection and the view redrawn;
        // on failure it stays visible and current.
        if (blnResponce) {
            _userPageVO.getHighlightColl().remove(_mCurrentHighlightVO);
            _mCurrentHighlightVO = null;
            _mView.invalidate();
            GlobalDataManager.getInstance().refreshAssestOnPage();
        }

    }

    private void addHighlightToDB() {
        // Stamps the chapter, the creating user, mode "N", the action status and the time, then
        // inserts the highlight and keeps the returned id as its local id.
        _mCurrentHighlightVO.setChapterName(_userPageVO
                .getChapterName());
        _mCurrentHighlightVO
                .setCreatedByUserVO(UserController.getInstance(_mContext)
                        .getUserVO());
        _mCurrentHighlightVO.setMode("N");
        _mCurrentHighlightVO.setActionTakenStatus("Y");

        _mCurrentHighlightVO.setDateTime(Utils.getDateTime());

        long noteid = DBController.getInstance(_mContext).getManager()
                .addHighlight(_mCurrentHighlightVO,
                        UserController.getInstance(_mContext).getUserVO().getUserID(),
                        GlobalDataManager.getInstance().getLocalBookData().getBookID());
        _mCurrentHighlightVO.setLocalID(noteid);
        // The created counter that is bumped depends on whether the highlight is marked important.
        if (_mCurrentHighlightVO.isImportant()) {
            _userPageVO
                    .setTotalImpHightlightCreated(_userPageVO
                            .getTotalImpHightlightCreated() + 1);
        } else {
            _userPageVO
                    .setTotalNormalHightlightCreated(_userPageVO
                            .getTotalNormalHightlightCreated() + 1);

        }

        // The shared counter rises only when the book has at least one class and the first class's
        // share user list is not empty; later classes are not checked.
        if (GlobalDataManager.getInstance().getLocalBookData().getClassList() != null && GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 0 && !GlobalDataManager.getInstance().getLocalBookData().getClassList().get(0).getShareUserList().isEmpty()) {
            if (_mCurrentHighlightVO.isImportant()) {
                _userPageVO.setTotalImpHighlightsShared(_userPageVO.getTotalImpHighlightsShared() + 1);

            } else {
                _userPageVO.setTotalHighlightsShared(_userPageVO.getTotalHighlightsShared() + 1);
            }
        }


        GlobalDataManager.getInstance().refreshHighLightOnPage();

    }

    private void updateHighlightToDB() {
        // Mode "N" while there is no server id, otherwise "M". In both cases sync status is
        // cleared before updateHighlight.
        if (_mCurrentHighlightVO.getUGCID() == 0)
            _mCurrentHighlightVO.setMode("N");
        else
            _mCurrentHighlightVO.setMode("M");
        _mCurrentHighlightVO.setSyncStatus(false);
        _mCurrentHighlightVO.setChapterName(_userPageVO.getChapterName());
        DBController.getInstance(_mContext).getManager()
                .updateHighlight(
                        this._mCurrentHighlightVO,
                        UserController.getInstance(_mContext).getUserVO().getUserID(),
                        GlobalDataManager.getInstance().getLocalBookData().getBookID(), this);

        // After this update the highlight is no longer temporary.
        _mCurrentHighlightVO.setTempHighlight(false);
        // Adds one to the created counter for the current importance. It also adds one to a
        // deleted counter, chosen by importance and by isFirstHighlightNote as laid out in the
        // branches below.
        if (_mCurrentHighlightVO.isImportant()) {
            _userPageVO
                    .setTotalImpHightlightCreated(_userPageVO
                            .getTotalImpHightlightCreated() + 1);
            if (!_mCurrentHighlightVO.isFirstHighlightNote()) {
                _userPageVO
                        .setTotalNormalHightlightDeleted(_userPageVO
                                .getTotalNormalHightlightDeleted() + 1);
            } else {
                _userPageVO
                        .setTotalImpHightlightDeleted(_userPageVO
                                .getTotalImpHightlightDeleted() + 1);
            }
        } else {
            _userPageVO
                    .setTotalNormalHightlightCreated(_userPageVO
                            .getTotalNormalHightlightCreated() + 1);
            if (!_mCurrentHighlightVO.isFirstHighlightNote()) {
                _userPageVO
                        .setTotalImpHightlightDeleted(_userPageVO
                                .getTotalImpHightlightDeleted() + 1);
            } else {
                _userPageVO
                        .setTotalNormalHightlightDeleted(_userPageVO
                                .getTotalNormalHightlightDeleted() + 1);
            }
        }
        // Same first-class share check as in addHighlightToDB.
        if (GlobalDataManager.getInstance().getLocalBookData().getClassList() != null && GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 0 && !GlobalDataManager.getInstance().getLocalBookData().getClassList().get(0).getShareUserList().isEmpty()) {
            if (_mCurrentHighlightVO.isImportant()) {
                _userPageVO.setTotalImpHighlightsShared(_userPageVO
                        .getTotalImpHighlightsShared() + 1);
            } else {
                _userPageVO.setTotalHighlightsShared(_userPageVO.getTotalHighlightsShared() + 1);
            }
        }

        GlobalDataManager.getInstance().refreshHighLightOnPage();
    }

    /**
     * The event argument is never read, which is why callers pass null.
     */
    public void onSingleTapUp(MotionEvent e) {
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        _isHighlightingInProgress = false;
        setHighlightSticksVisibility(View.INVISIBLE);
        GlobalDataManager.getInstance().refreshHighLightOnPage();
    }

    public void resetMode() {
        // Acts only while the quick action exists and its dialog is showing; it then commits
        // through closeHighlight according to the current mode.
        if (_mHighlightQuickAction != null) {
            if (this.getDialog().getDialog().isShowing()) {
                closeHighlight();
            }
        }
    }

    /**
     * Records every touch point for the long press path. On finger release it handles either a
     * handle being let go in HIGHLIGHT mode or a tap that places a new sticky note in STICKYNOTE
     * mode.
     */
    public void onTouchEvent(MotionEvent event) {
        Log.i("onTouchEvent", "onTouchEvent");
        _currentPoint = new PointF(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mPopUpWindow != null && mPopUpWindow.isShowing()) {
                mPopUpWindow.dismiss();
                mPopUpWindow = null;

            }

            if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.HIGHLIGHT) {

                // Releasing a touched handle reopens the popup anchored at that handle; the start
                // handle is checked first.
                if (_startStick != null && _startStick._isTouched()
                        && _isHighlightingInProgress) {
                    openHighlight(_startStick);
                } else if (_endStick != null && _endStick._isTouched()
                        && _isHighlightingInProgress) {
                    openHighlight(_endStick);
                }

            } else if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.STICKYNOTE) {

                // Any sticky note overlay is closed before the new note is placed.
                GlobalDataManager.getInstance().getLocalBookData().closeStickyNoteOverLay(_mContext);

                Point point = new Point((int) _currentPoint.x,
                        (int) _currentPoint.y);
                // Icon size is link_ic_size scaled by densityDpi over BASE_DPI; with a size of 40
                // and a densityDpi twice BASE_DPI, both width and height become 80.
                final float deviceDensity = _mContext.getResources().getDisplayMetrics().densityDpi;
                final int scaledWidth = (int) ((_mContext.getResources().getInteger(R.integer.link_ic_size)) * ((deviceDensity * 1.0f) / (PlayerUIConstants.BASE_DPI * 1.0f)));
                final int scaledHeight = (int) ((_mContext.getResources().getInteger(R.integer.link_ic_size)) * ((deviceDensity * 1.0f) / (PlayerUIConstants.BASE_DPI * 1.0f)));

                // The fit check runs only when the point is more than half an icon away from the
                // top and left edges.
                if (point.x > scaledWidth / 2 && point.y > scaledHeight / 2) {
                    // Check whether the sticky note icon fits below and right of the point
                    IsRecInsideScreen = checkCornersIfStickynoteButtonSpaceAvailable(point);
                }

                // The note is a highlight built for the page with no word range; its X and Y hold
                // the icon position.
                _mCurrentHighlightVO = _mHighlighthelper.initialize(_userPageVO);

                // If the icon fits below and to the right of the point, it goes at the point.
                // Otherwise the branches test corners first, then edges, and push the position
                // half an icon away from that edge. For example, in a 1000 px wide view with an 80
                // px icon, a tap at (960, 40) is top-right and becomes (920, 80). If no branch
                // matches, X and Y keep the values set when the highlight was created.
                if (IsRecInsideScreen) {
                    _mCurrentHighlightVO.setX((int) (point.x));
                    _mCurrentHighlightVO.setY((int) (point.y));
                } else if (point.x < scaledWidth && point.y < scaledHeight) {
                    _mCurrentHighlightVO.setX((int) (point.x) + scaledWidth / 2);
                    _mCurrentHighlightVO.setY((int) (point.y) + scaledHeight / 2);
                } else if (point.x > _mView.getWidth() - scaledWidth && point.y < scaledHeight) {
                    _mCurrentHighlightVO.setX((int) (point.x) - scaledWidth / 2);
                    _mCurrentHighlightVO.setY((int) (point.y) + scaledHeight / 2);
                } else if (point.x > _mView.getWidth() - scaledWidth && point.y > _mView.getHeight() - scaledHeight) {
                    _mCurrentHighlightVO.setX((int) (point.x) - scaledWidth / 2);
                    _mCurrentHighlightVO.setY((int) (point.y) - scaledHeight / 2);
                } else if (point.x < scaledWidth && point.y > _mView.getHeight() - scaledHeight) {
                    _mCurrentHighlightVO.setX((int) (point.x) + scaledWidth / 2);
                    _mCurrentHighlightVO.setY((int) (point.y) - scaledHeight / 2);
                } else if (point.x < scaledWidth && point.y > scaledHeight && point.y < _mView.getHeight() - scaledHeight) {
                    _mCurrentHighlightVO.setX((int) (point.x) + scaledWidth / 2);
                    _mCurrentHighlightVO.setY((int) (point.y));
                } else if (point.x > scaledWidth && point.y < scaledHeight && point.x < _mView.getWidth() - scaledWidth) {
                    _mCurrentHighlightVO.setX((int) (point.x));
                    _mCurrentHighlightVO.setY((int) (point.y) + scaledHeight / 2);
                } else if (point.x > _mView.getWidth() - scaledWidth && point.y > scaledHeight && point.y < _mView.getHeight() - scaledHeight) {
                    _mCurrentHighlightVO.setX((int) (point.x) - scaledWidth / 2);
                    _mCurrentHighlightVO.setY((int) (point.y));
                } else if (point.x > scaledWidth && point.y > _mView.getHeight() - scaledHeight && point.x < _mView.getWidth() - scaledWidth) {
                    _mCurrentHighlightVO.setX((int) (point.x));
                    _mCurrentHighlightVO.setY((int) (point.y) - scaledHeight / 2);
                }


                _mCurrentHighlightVO.setChapterName(_userPageVO.getChapterName());
                _mCurrentHighlightVO.setCreatedByUserVO(UserController.getInstance(_mContext).getUserVO());
                _mCurrentHighlightVO.setMode("N");
                _mCurrentHighlightVO.setActionTakenStatus("Y");
                // Position is divided by the scale so it is stored in unscaled page units like the
                // word rects.
                _mCurrentHighlightVO.setX((int) (_mCurrentHighlightVO.getX() / _scale));
                _mCurrentHighlightVO.setY((int) (_mCurrentHighlightVO.getY() / _scale));
                _mCurrentHighlightVO.setDateTime(Utils.getDateTime());
                _mCurrentHighlightVO.setColor(_mContext.getResources().getString(R.string.highlight_color_1));
                try {
                    // A dialog that is already open blocks creating another, so a second tap while
                    // it is open places nothing.
                    if (mDialog == null) {
                        mDialog = new ComponentFactory().getStickyNoteDialog(_mContext, R.style.DialogThemeTransparent, this, getCurrentHighlightVO(),
                                        GlobalDataManager.getInstance().
                                                getLocalBookData().IsClassAssociated(),
                                mStickyNoteHelper.isSameUser(getCurrentHighlightVO()));
                        mDialog.show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * True when the point moved right and down by one icon still lies inside the view.
     * Rect.contains excludes the right and bottom edges. For example, in a 1000×1500 view with an
     * 80 px icon, the point (930, 100) tests x=1010 and gives false.
     */
    private boolean checkCornersIfStickynoteButtonSpaceAvailable(Point point) {
        int xPos = point.x;
        int yPos = point.y;
        float deviceDensity = _mContext.getResources().getDisplayMetrics().densityDpi;
        int scaledWidth = (int) ((_mContext.getResources().getInteger(R.integer.link_ic_size)) * ((deviceDensity * 1.0f) / (PlayerUIConstants.BASE_DPI * 1.0f)));
        int scaledHeight = (int) ((_mContext.getResources().getInteger(R.integer.link_ic_size)) * ((deviceDensity * 1.0f) / (PlayerUIConstants.BASE_DPI * 1.0f)));
        Rect rectA = new Rect(0, 0, _mView.getWidth(), (_mView.getHeight()));
        if (rectA.contains(xPos + scaledWidth, yPos + scaledHeight))
        {
            return true;
        } else {
            return false;
        }

    }

    public HighlightVO getCurrentHighlightVO() {
        return _mCurrentHighlightVO;
    }

    public View getView() {
        return _mView;
    }

    public HIGHTLIGHT_MODE getCurrentMode() {
        return this._mCurrentMode;
    }

    public void setCurrentMode(HIGHTLIGHT_MODE _mCurrentMode) {
        this._mCurrentMode = _mCurrentMode;
    }

    public void addAssetToView(HighLightSticks startStick) {
        // Handles are added straight into the page layout as child views.
        _mView.addView(startStick);
    }

    public void calculateAndPositionViews() {
        // Requests layout for both handles and the page so the stick positions set in
        // addTextSnapShotEdges take effect.
        _endStick.requestLayout();
        _startStick.requestLayout();
        _mView.requestLayout();
    }

    public void reDrawHighlight() {
        _mView.invalidate();
    }

    /**
     * Paints every highlight on the page, then the search hits. Own highlights use their stored
     * colour; other users' use the read-only colour, both at alpha 100 of 255. Any exception, such
     * as a colour string that cannot be parsed, is logged and stops the rest of this draw.
     */
    public void drawHighlight(Canvas canvas) {
        Paint paint = new Paint();
        try {
            for (HighlightVO highlightObj : _userPageVO.getHighlightColl()) {
                // Each word rect is drawn together with the next one, so that words on one line
                // join into a strip. For example, rects A [10..40] and B [50..90] on one line draw
                // A from 10 to 50, covering the gap, and B, being last, from 50 to 90.
                for (int i = 0; i < highlightObj.getWordRectVos().size(); i++) {

                    if (highlightObj.getCreatedByUserVO().getUserID() == UserController.getInstance(_mContext).getUserVO().getUserID()) {
                        paint.setColor(Color.parseColor("#"
                                + highlightObj.getColor()));
                        paint.setAlpha(100);
                    } else {
                        paint.setColor(Color.parseColor("#"
                                + _mContext.getResources().getString(R.string.highlight_read_only_color)));
                        paint.setAlpha(100);
                    }

                    // The last rect has no follower and is drawn alone. The highlight type chooses
                    // between a box and an underline; any other type draws nothing.
                    if (i + 1 >= highlightObj.getWordRectVos().size()) {
                        if (GlobalDataManager.getInstance().getHighlightType() == Constants.HIGHLIGHT_RECT) {
                            drawWordRect(
                                    canvas,
                                    paint,
                                    highlightObj.getWordRectVos().get(i),
                                    null);

                        } else if (GlobalDataManager.getInstance().getHighlightType() == Constants.HIGHLIGHT_UNDERLINE) {

                            drawUnderline(
                                    canvas,
                                    paint,
                                    highlightObj.getWordRectVos().get(i),
                                    null);

                        }
                    } else if (GlobalDataManager.getInstance().getHighlightType() == Constants.HIGHLIGHT_RECT) {
                        drawWordRect(
                                canvas,
                                paint,
                                highlightObj.getWordRectVos().get(i),
                                highlightObj.getWordRectVos().get(i + 1));
                    } else if (GlobalDataManager.getInstance().getHighlightType() == Constants.HIGHLIGHT_UNDERLINE) {
                        drawUnderline(
                                canvas,
                                paint,
                                highlightObj.getWordRectVos().get(i),
                                highlightObj.getWordRectVos().get(i + 1));
                    }
                }
                // Runs on every draw; addNoteToPage's tag check keeps it from adding a duplicate
                // button.
                addNoteToPage(highlightObj);

            }
            // Search hits are drawn only when this helper's page is the first search page and that
            // page has hit rects, and then only rects tagged with that page id, at alpha 70.
            if (_mHighlighthelper != null
                    && _mHighlighthelper.getmanager().getPageVO().getPageID() == GlobalDataManager.getInstance()
                    .getLocalBookData().getSerachPageID()
                    && GlobalDataManager.getInstance().getLocalBookData()
                    .getSearchRects().size() > 0) {
                for (WordRectVO wordRectObj : GlobalDataManager.getInstance().getLocalBookData()
                        .getSearchRects()) {
                    if (wordRectObj.getPageID() == GlobalDataManager.getInstance().getLocalBookData()
                            .getSerachPageID()) {
                        paint.setColor(Color.parseColor("#"
                                + _mContext.getResources().getString(R.string.highlight_search_color)));
                        paint.setAlpha(70);
                        drawOneWordRect(canvas, paint, wordRectObj);
                    }
                }
            }
            // Same for the second search page, which lets a two-page spread show hits on both
            // pages.
            if (_mHighlighthelper != null
                    && _mHighlighthelper.getmanager().getPageVO().getPageID() == GlobalDataManager.getInstance()
                    .getLocalBookData().getSearchSecondPageID()
                    && GlobalDataManager.getInstance().getLocalBookData()
                    .getSearchSecondPageRects().size() > 0) {
                for (WordRectVO wordRectObj : GlobalDataManager.getInstance().getLocalBookData()
                        .getSearchSecondPageRects()) {
                    if (wordRectObj.getPageID() == GlobalDataManager.getInstance().getLocalBookData()
                            .getSearchSecondPageID()) {
                        paint.setColor(Color.parseColor("#"
                                + _mContext.getResources().getString(R.string.highlight_search_color)));
                        paint.setAlpha(70);
                        drawOneWordRect(canvas, paint, wordRectObj);
                    }
                }
            }

        } catch (Exception e) {
            Log.i("Exc  Draw highlight", e.toString());
        }

    }

    /**
     * Draws a highlight in underline style with a stroke width from resources. When the next rect
     * is on the same line, the line runs from this word's left to the next word's left; otherwise
     * it runs along this word's own bottom edge.
     */
    public void drawUnderline(Canvas canvas, Paint paint, WordRectVO firstVo,
                              WordRectVO secondVo) {
        // drawing word highlight
        paint.setStrokeWidth(_mContext.getResources().getInteger(R.integer.highlight_underline_size));
        // The line's end y is taken from firstVo and its start y from secondVo, so the two ends
        // differ when the words' bottoms differ.
        if (secondVo != null) {
            if (firstVo.getLineID() == secondVo.getLineID()) {

                canvas.drawLine(firstVo.getRect().left * _scale,
                        secondVo.getRect().bottom * _scale,
                        secondVo.getRect().left * _scale,
                        firstVo.getRect().bottom * _scale, paint);
            } else {
                canvas.drawLine(
                        firstVo.getRect().left * _scale,
                        firstVo.getRect().bottom * _scale,
                        firstVo.getRect().right * _scale,
                        firstVo.getRect().bottom * _scale, paint);
            }
        } else {
            canvas.drawLine(firstVo.getRect().left * _scale,
                    firstVo.getRect().bottom * _scale,
                    firstVo.getRect().right * _scale,
                    firstVo.getRect().bottom * _scale, paint);
        }
    }

    /**
     * Box style: when the next rect is on the same line, the box spans from this word's left to
     * the next word's left, with its top from the next word and its bottom from this word.
     * Otherwise the box is just this word scaled.
     */
    public void drawWordRect(Canvas canvas, Paint paint, WordRectVO firstVo,
                             WordRectVO secondVo) {
        // drawing word highlight

        RectF tmpRect = null;

        if (secondVo != null) {
            if (firstVo.getLineID() == secondVo.getLineID()) {
                tmpRect = new RectF((firstVo.getRect().left * _scale),
                        (secondVo.getRect().top) * _scale,
                        (secondVo.getRect().left) * _scale,
                        (firstVo.getRect().bottom * _scale));
            } else {
                tmpRect = new RectF(firstVo.getRect().left * _scale,
                        firstVo.getRect().top * _scale,
                        firstVo.getRect().right * _scale,
                        firstVo.getRect().bottom * _scale);
            }

        } else {
            tmpRect = new RectF(firstVo.getRect().left * _scale,
                    firstVo.getRect().top * _scale,
                    firstVo.getRect().right * _scale,
                    firstVo.getRect().bottom * _scale);

        }
        canvas.drawRect(tmpRect, paint);

    }

    /**
     * Draws a single scaled word rect, used for search hits, which are never joined.
     */
    private void drawOneWordRect(Canvas canvas, Paint paint, WordRectVO vo) {

        RectF tmpRect = null;

        tmpRect = new RectF(vo.getRect().left * _scale,
                vo.getRect().top * _scale, vo.getRect().right * _scale,
                vo.getRect().bottom * _scale);

        canvas.drawRect(tmpRect, paint);

    }

    public void insertNewHighLight(WordRectVO r) {
        // Replaces the current highlight with a fresh one for the page, seeded with the given word
        // rect.
        _mCurrentHighlightVO = _mHighlighthelper.initialize(_userPageVO);
        _mCurrentHighlightVO.getWordRectVos().add(r);
    }

    /*
     * Extends or shrinks the current selection to the word under the touch point.
     */
    private void setTextSnapShotLimits(MotionEvent event, WordRectVO r) {
        // Handle touches are offset by 0.66 of the handle height before lookup: down for the start
        // handle, up for the end handle. With a 60 px handle the offset is 39, so a start drag at
        // y=200 looks up y=239.
        int pinTopCircleHeight = 0;
        pinTopCircleHeight = (int) (highlightStickHeight * 0.66);
        if (r == null && _startStick != null && _startStick._isTouched()) {
            r = _mHighlighthelper.getTextRectByCoordinateBuffer(
                    (int) (event.getX() / _scale), (int) ((event.getY() + pinTopCircleHeight) / _scale), _scale,
                    _userPageVO.getWordColl());

        } else if (r == null && _endStick != null && _endStick._isTouched()) {

            r = _mHighlighthelper.getTextRectByCoordinateBuffer(
                    (int) (event.getX() / _scale), (int) ((event.getY() - pinTopCircleHeight) / _scale), _scale,
                    _userPageVO.getWordColl());
        } else if (r == null) {
            r = _mHighlighthelper.getTextRectByCoordinateBuffer(
                    (int) (event.getX() / _scale), (int) (event.getY() / _scale),
                    _scale, _userPageVO.getWordColl());
        }

        // If no word lies at the point, the selection is left unchanged.
        if (r != null) {
            HighlightVO currSelectedVO = getCurrentHighlightVO();
            // With no current highlight in UNKNOWN, NEW or EDIT mode, the found word starts a new
            // one, and the handles are built if missing.
            if (currSelectedVO == null
                    && (getCurrentMode() == HIGHTLIGHT_MODE.UNKNOWN
                    || getCurrentMode() == HIGHTLIGHT_MODE.NEW || getCurrentMode() == HIGHTLIGHT_MODE.EDIT)) {
                insertNewHighLight(r);
                if (_startStick == null || _endStick == null)
                    initHighlightSticks();
            }
            currSelectedVO = getCurrentHighlightVO();
            if (currSelectedVO != null
                    && (_startStick._isTouched() || _endStick._isTouched())) {

                // if the selected index was not set on long press, take it from here
                if (currSelectedVO.getStartIndex() == -1) {
                    currSelectedVO.setStartIndex(r.getWordID());
                    currSelectedVO.setEndIndex(r.getWordID());
                    currSelectedVO.setCurrSelectedIndex(r.getWordID());
                }

                // The current selected index records which end is moving. If it equals the start,
                // the word moves the start while it is at or before the end, and otherwise the
                // end. In the other case the word moves the end while it is at or after the start,
                // and otherwise the start. For example, with start 5, end 9 and current 5,
                // dragging to word 12 sets end 12 and current 12. Dragging back to word 3 then
                // fails 3 ≥ 5, so start becomes 3. An index of 0 or less skips the update.
                if (currSelectedVO.getCurrSelectedIndex() > 0) {

                    if (currSelectedVO.getCurrSelectedIndex() == currSelectedVO
                            .getStartIndex()) {

                        // Start Case

                        if (r.getWordID() <= currSelectedVO.getEndIndex()) {
                            currSelectedVO.setStartIndex(r.getWordID());
                            currSelectedVO.setCurrSelectedIndex(r.getWordID());
                        } else if (r.getWordID() > currSelectedVO
                                .getStartIndex()) {
                            currSelectedVO.setEndIndex(r.getWordID());
                            currSelectedVO.setCurrSelectedIndex(r.getWordID());
                        }
                    } else {

                        // End Case

                        if (r.getWordID() >= currSelectedVO.getStartIndex()) {
                            currSelectedVO.setEndIndex(r.getWordID());
                            currSelectedVO.setCurrSelectedIndex(r.getWordID());
                        } else if (r.getWordID() <= currSelectedVO
                                .getEndIndex()) {
                            currSelectedVO.setStartIndex(r.getWordID());
                            currSelectedVO.setCurrSelectedIndex(r.getWordID());
                        }

                    }

                }
                // The highlight's rects are rebuilt from the page words between the two indexes,
                // then the handles are moved to the new ends.
                ArrayList<WordRectVO> rect = _mHighlighthelper.getAllRectBetweenIndexes(
                        _userPageVO.getWordColl(),
                        currSelectedVO.getStartIndex(),
                        currSelectedVO.getEndIndex());

                currSelectedVO.setWordRectVos(rect);

                addTextSnapShotEdges(currSelectedVO, this._scale);
                _mView.requestLayout();
                _mView.invalidate();
            }
        }

    }

    /**
     * Places the start handle at the left of the first rect, raised by the pin height. It places
     * the end handle at the right of the last rect, level with its top. Both are centred
     * horizontally on that edge and as tall as the scaled rect plus the pin. For example, a rect
     * with left 100, top 50 and height 20 at scale 2, with a 40×60 drawable, gives a start handle
     * at x=180, y=61 and height 79.
     */
    public void addTextSnapShotEdges(HighlightVO highlightVo, float scale) {
        Drawable d = _mContext.getResources().getDrawable(R.drawable.end);
        int pinTopCircleHeight = (int) (d.getIntrinsicHeight() * 0.66);
        int width = d.getIntrinsicWidth();
        if (highlightVo != null
                && highlightVo.getWordRectVos().size() > 0) {

            WordRectVO startRect = highlightVo.getWordRectVos().get(0);

            int height = (int) ((startRect.getRect().height()) * scale + pinTopCircleHeight);
            int leftMargin = (int) ((startRect.getRect().left * scale) - (width / 2));
            int topMargin = (int) ((startRect.getRect().top * scale) - pinTopCircleHeight);
            _startStick.setStickX(leftMargin);
            _startStick.setStickY(topMargin);
            _startStick.setStickHeight(height);
            _startStick.setStickWidth(width);
            _startStick.setVisibility(View.VISIBLE);
            // Draw End

            WordRectVO endRect = highlightVo.getWordRectVos().get(
                    highlightVo.getWordRectVos().size() - 1);

            height = (int) ((endRect.getRect().height())
                    * scale + pinTopCircleHeight);
            leftMargin = (int) ((endRect.getRect().right * scale) - (width / 2));
            topMargin = (int) ((endRect.getRect().top * scale));
            _endStick.setStickX(leftMargin);
            _endStick.setStickY(topMargin);
            _endStick.setStickHeight(height);
            _endStick.setStickWidth(width);
            _endStick.setVisibility(View.VISIBLE);
        }
        // Layout is requested even when the highlight has no rects; both handles must already
        // exist at this point.
        calculateAndPositionViews();
    }

    //region Highlight Sticks
    void initHighlightSticks() {

        // Each handle is built once and reused; one that has lost its parent is added to the page
        // again, hidden until positioned.
        if (_startStick == null) {
            _startStick = new HighLightSticks(_mContext, this);
            _startStick.setStickId(HighLightSticks.StickIds.START);
            _startStick.setImageResource(R.drawable.start);
            _startStick.setVisibility(View.INVISIBLE);
            addAssetToView(_startStick);
        } else if (_startStick.getParent() == null) {
            addAssetToView(_startStick);
            _startStick.setVisibility(View.INVISIBLE);

        }

        if (_endStick == null) {
            _endStick = new HighLightSticks(_mContext, this);
            _endStick.setStickId(HighLightSticks.StickIds.END);
            _endStick.setImageResource(R.drawable.end);
            _endStick.setVisibility(View.INVISIBLE);
            addAssetToView(_endStick);
        } else if (_endStick.getParent() == null) {
            addAssetToView(_endStick);
            _endStick.setVisibility(View.INVISIBLE);
        }
        // Both handles are marked touched so the next setTextSnapShotLimits call runs its range
        // update.
        _startStick.setTouched(true);
        _endStick.setTouched(true);

    }

    public void setCurrTextSnapShotVO(HighlightVO existedHighlightVO) {
        this._mCurrentHighlightVO = existedHighlightVO;
    }

    public void setHighlightSticksVisibility(int visibility) {
        if (_startStick != null)
            _startStick.setVisibility(visibility);
        if (_endStick != null)
            _endStick.setVisibility(visibility);
    }

    public void openHighlight(HighLightSticks stick) {
        try {
            // Shows the popup anchored at the given handle and, when a dictionary service is
            // registered, passes it the highlighted text. Any failure is only printed.
            getDialog().show(stick);
            if (mDictionaryService != null)
                mDictionaryService.startDictionary(_mCurrentHighlightVO.getHighlightedData(), swipeAllowed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    public void resetAllSticks() {
        // Both handles must exist, as this does not check for null.
        _startStick.setTouched(false);
        _endStick.setTouched(false);
    }

    private void addNoteToPage(HighlightVO highlightObj) {
        // Only highlights with note text get a button. The button is tagged with the local id, and
        // the findViewWithTag check keeps one button per id on the page.
        if (!highlightObj.getNoteData().isEmpty()) {
            IAssetView view = LinkFactory.createAssetView(_mContext, highlightObj, false);
            if (view != null && _mView != null && _mView.findViewWithTag(highlightObj.getLocalID()) == null) {
                ((StickyNoteButton) view).setTag(highlightObj.getLocalID());
                ((StickyNoteButton) view).setListener(this);
                _mView.addView(((View) view));
            }
        }
    }

    public QuickAction getDialog() {
        return _mHighlightQuickAction;
    }

    @Override
    public void destroy() {
        // Drops the references held by this manager and dismisses the popup window if it is
        // showing.
        if (_mView != null) {
            _mView = null;
        }

        if (_userPageVO != null) {
            _userPageVO = null;
        }

        if (_mHighlighthelper != null) {
            _mHighlighthelper = null;
        }
        if (_mHighlightQuickAction != null) {
            _mHighlightQuickAction = null;
        }

        if (_startStick != null && _endStick != null) {
            _startStick = null;
            _endStick = null;

        }

        if (_currentPoint != null && _currentPoint != null) {
            _currentPoint = null;
        }

        if (mPopUpWindow != null && mPopUpWindow.isShowing()) {
            mPopUpWindow.dismiss();
        }
    }


    public ArrayList<HighlightVO> getAllHighlightsOnPage() {
        return _userPageVO.getHighlightColl();
    }

    public void removeHighlightsOnPage() {
        // Removes the current highlight from the page collection and redraws, which is how a
        // tentative search selection disappears.
        _userPageVO.getHighlightColl().remove(
                getCurrentHighlightVO());
        reDrawHighlight();

    }

    public float getScale() {
        return _scale;
    }

    public void setScale(float _scale) {
        this._scale = _scale;
    }


    @Override
    public void onNoteSelected() {
        // Mode is set to NEW before resetMode. That way closeHighlight inserts the highlight that
        // the note will attach to, while the note dialog already holds it as the first highlight
        // note.
        this.setCurrentMode(HIGHTLIGHT_MODE.NEW);
        getCurrentHighlightVO().setFirstHighlightNote(true);
        this.mDialog = new ComponentFactory().getStickyNoteDialog(_mContext, R.style.DialogThemeTransparent, this, getCurrentHighlightVO(),
                        GlobalDataManager.getInstance().
                                getLocalBookData().IsClassAssociated(),
                mStickyNoteHelper.isSameUser(getCurrentHighlightVO()));
        mDialog.show();
        onSingleTapUp(null);
        resetMode();

        if (dictionaryPopUp != null) {
            dictionaryPopUp.dismissPopup();
        }
    }

    @Override
    public void onDeleteSelected() {
        // Asks for confirmation; a yes comes back through onPostiveClick, which marks the
        // highlight for deletion and commits it.
        DialogUtils
                .showYesNoAlert(
                        new View(_mContext),
                        _mContext,
                        _mContext.getResources().getString(R.string.alert_highlight_delete_title),
                        _mContext.getResources().getString(R.string.alert_highlight_delete_message),
                        this);
    }

    @Override
    public void onHighlightColorSelected(boolean isImportant) {
        // Choosing a colour turns a tentative selection into a NEW one, so closing the popup saves
        // it.
        if (this.getCurrentMode() == HIGHTLIGHT_MODE.UNKNOWN)
            this.setCurrentMode(HIGHTLIGHT_MODE.NEW);
        getCurrentHighlightVO().setImportant(isImportant);
        // The colour goes with the pick, as for a note (onStickyNoteDialogImportantHolderClick).
        getCurrentHighlightVO().setColor(_mContext.getResources().getString(isImportant ? R.string.highlight_impotant_color : R.string.highlight_color_1));
        this.reDrawHighlight();
    }

    @Override
    public void onGlossarySelected(String htmlData) {
        // With swipe allowed, the popup is committed and closed via DICTONARY mode, and
        // onGlossaryClosed later restores the handles and popup. Otherwise the highlight listener
        // lets onGlossaryHighlightClosed reset the mode when the glossary closes.
        dictionaryPopUp = new DictionaryPopUp(_mContext);
        GlobalDataManager.getInstance().getLocalBookData().setSwipeView(swipeAllowed);
        if (swipeAllowed) {
            dictionaryPopUp.setListner(this);
            this.setCurrentMode(HIGHTLIGHT_MODE.DICTONARY);
            this.resetMode();
        } else {
            dictionaryPopUp.setGlossaryHighlightListener(this);
        }

        dictionaryPopUp.setData(htmlData);
        dictionaryPopUp.showHidePopup();

    }

    @Override
    public void onSearchSelected() {
        GlobalDataManager.getInstance().setSearchText("");
        String selectedText = getCurrentHighlightVO().getHighlightedData();
        int i;
        // A search limit of 0 in resources means 500 characters.
        if (_mContext.getResources().getInteger(R.integer.player_search_limit) == 0) {
            i = 500;
        } else {
            i = _mContext.getResources().getInteger(R.integer.player_search_limit);
        }
        // Text longer than the limit is cut to the limit, then back to the last space. For
        // example, 620 characters with a 500 limit and the last space at 493 becomes 493
        // characters.
        if (selectedText.length() > i) {
            selectedText = selectedText.substring(0, i);
            int lastIndex = selectedText.lastIndexOf(" ");
            // Cut at the last word boundary, if there is one
            if (lastIndex > 0) {
                selectedText = selectedText.substring(0, lastIndex);
            }


        }

        ((BaseBookReader) _mContext).setSearchData(selectedText);
        // A tentative selection is removed from the page before the popup closes, so searching
        // does not leave it behind.
        if (this.getCurrentMode() == HIGHTLIGHT_MODE.UNKNOWN)
            this.removeHighlightsOnPage();
        onSingleTapUp(null);
        resetMode();

        if (dictionaryPopUp != null) {
            dictionaryPopUp.dismissPopup();
        }

    }


    @Override
    public void onPostiveClick(Object obj) {
        // deleteHighlight switches to DELETE first, so the following resetMode runs the delete
        // branch of closeHighlight.
        this.deleteHighlight();
        onSingleTapUp(null);
        resetMode();

    }

    @Override
    public void onNegativeClick(Object obj) {

    }

    @Override
    public void deleteHighlight() {

        try {
            // Only NEW or EDIT highlights can be deleted. A local id of -1 only switches the mode;
            // otherwise sync status is cleared and mode "D" is set as well.
            if (getCurrentMode() == HIGHTLIGHT_MODE.NEW
                    || getCurrentMode() == HIGHTLIGHT_MODE.EDIT) {
                if (getCurrentHighlightVO().getLocalID() == -1) {
                    this.setCurrentMode(HIGHTLIGHT_MODE.DELETE);
                } else {
                    getCurrentHighlightVO().setSyncStatus(false);
                    getCurrentHighlightVO().setMode("D");
                    this.setCurrentMode(HIGHTLIGHT_MODE.DELETE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onConfigChange() {

        // The popup is dismissed on a configuration change and is not reopened here.
        if (this._mHighlightQuickAction != null) {
            _mHighlightQuickAction.dismiss();
        }
    }

    @Override
    public void onCloseClicked() {
        resetMode();
        onSingleTapUp(null);

    }

    @Override
    public void onStickyNoteDialogDeleteClick() {

        // An empty note is deleted at once, and only if the highlight is still temporary. A note
        // with text asks first, and yes closes the dialog before deleting.
        if (getCurrentHighlightVO().getNoteData().equalsIgnoreCase("")) {
            if (getCurrentHighlightVO().IsTempHighlight()) {
                mStickyNoteHelper.deleteHighlightToDB(getCurrentHighlightVO(), UserController.getInstance(_mContext).getUserVO().getUserID(), this);
            }
        } else {
            DialogUtils
                    .showYesNoAlert(
                            getCurrentHighlightVO(),
                            _mContext,
                            _mContext.getResources()
                                    .getString(R.string.delete_note_title),
                            _mContext.getResources()
                                    .getString(R.string.delete_note_message),
                            new OnDialogYesNoActionListner() {

                                @Override
                                public void onPostiveClick(Object obj) {
                                    dismissStickyNoteDialog();
                                    mStickyNoteHelper.deleteHighlightToDB(getCurrentHighlightVO(), UserController.getInstance(_mContext).getUserVO().getUserID(), HighlightManager.this);
                                }


                                @Override
                                public void onNegativeClick(Object obj) {

                                }
                            });
        }

        // The page refresh is delayed by one second and runs whether or not the deletion was
        // confirmed.
        mHandler.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     GlobalDataManager.getInstance().refreshHighLightOnPage();
                                 }
                             }, 1000
        );
    }

    @Override
    public void onStickyNoteDialogCancelClick(boolean isImportant) {
        // Cancel keeps the importance chosen in the dialog and clears the first-note flag, then
        // returns to navigation and forgets the current highlight.
        dismissStickyNoteDialog();
        getCurrentHighlightVO().setImportant(isImportant);
        getCurrentHighlightVO().setFirstHighlightNote(false);
        GlobalDataManager.getInstance().refreshAssestOnPage();
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        Utils.hideKeyboard(_mContext);
        if (_mCurrentHighlightVO != null) {
            _mCurrentHighlightVO = null;
        }
    }

    @Override
    public void onStickyNoteDialogImportantHolderClick(boolean isImportant) {
        // The important toggle also swaps the colour and is written to the database at once, with
        // mode "M" only when a server id exists.
        if (isImportant) {
            getCurrentHighlightVO().setImportant(true);
            getCurrentHighlightVO().setColor(_mContext.getResources().getString(R.string.highlight_impotant_color));
        } else {
            getCurrentHighlightVO().setImportant(false);
            getCurrentHighlightVO().setColor(_mContext.getResources().getString(R.string.highlight_color_1));
        }
        getCurrentHighlightVO().setSyncStatus(false);
        if (getCurrentHighlightVO().getUGCID() > 0) {
            getCurrentHighlightVO().setMode("M");
        }
        DBController.getInstance(_mContext).getManager()
                .updateHighlight(
                        getCurrentHighlightVO(),
                        UserController.getInstance(_mContext).getUserVO().getUserID(),
                        GlobalDataManager.getInstance().getLocalBookData().getBookID(), this);

        GlobalDataManager.getInstance().refreshAssestOnPage();
    }

    @Override
    public void onStickyNoteDialogPostClick(String comments) {
        // An empty comment adds nothing, but the highlight is still written back with mode "M".
        if (!comments.equalsIgnoreCase("")) {
            CommentsVO commnetVo = new CommentsVO();
            commnetVo.setCommentData(comments);
            commnetVo.setDateTime(Utils.getDateTime());
            commnetVo.setUserID(UserController.getInstance(_mContext).getUserVO().getUserID());
            commnetVo.setDisplayName(UserController.getInstance(_mContext).getUserVO().getDisplayName());
            getCurrentHighlightVO().getCommentVos().add(commnetVo);
        }

        getCurrentHighlightVO().setSyncStatus(false);
        getCurrentHighlightVO().setMode("M");
        DBController.getInstance(_mContext).getManager()
                .updateHighlight(
                        getCurrentHighlightVO(),
                        UserController.getInstance(_mContext).getUserVO().getUserID(),
                        GlobalDataManager.getInstance().getLocalBookData().getBookID(), this);
    }

    @Override
    public void onStickyNoteDialogShareClick(String noteData, RelativeLayout shareLayoutContainer) {
        // A blank or whitespace-only note shows a toast and does not open sharing. Otherwise the
        // note text is stored and a read-only colour is replaced with the default one.
        if (!TextUtils.isEmpty(noteData.trim())) {
            getCurrentHighlightVO().setNoteData(noteData);
            if (getCurrentHighlightVO().getColor().equals(_mContext.getResources().getString(R.string.highlight_read_only_color))) {
                getCurrentHighlightVO().setColor(_mContext.getResources().getString(R.string.highlight_color_1));
            }
            if (GlobalDataManager.getInstance().getLocalBookData().getClassList().isEmpty()) {
                mSharingLayoutContainer = shareLayoutContainer;
                openSharingScreen();
            } else {

                mSharingLayoutContainer = shareLayoutContainer;
                openSharingScreen();
            }
        } else {
            DialogUtils.displayToast(_mContext, _mContext.getResources().getString(R.string.note_empty_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    @Override
    public void onStickyNoteDialogSaveClick(String noteData, boolean isImportant) {
        // Blank notes are refused with a toast; the dialog stays open.
        if (!TextUtils.isEmpty(noteData.trim())) {
            getCurrentHighlightVO().setNoteData(noteData);
            getCurrentHighlightVO().setSyncStatus(false);
            getCurrentHighlightVO().setImportant(isImportant);
            if (getCurrentHighlightVO().getColor().equals(_mContext.getResources().getString(R.string.highlight_read_only_color))) {
                getCurrentHighlightVO().setColor(_mContext.getResources().getString(R.string.highlight_color_1));
            }
            if (getCurrentHighlightVO().getUGCID() > 0) {
                getCurrentHighlightVO().setMode("M");
            }

            // A start index of -1 means no word range was chosen, so the note is added if it has
            // no local id yet and updated otherwise. A note on a text highlight goes through the
            // counter path below.
            if (getCurrentHighlightVO().getStartIndex() == -1) {
                if (getCurrentHighlightVO().getLocalID() == 0) {
                    mStickyNoteHelper.addHighlightToDB(this.getCurrentHighlightVO(), UserController.getInstance(_mContext).getUserVO().getUserID());
                } else {
                    mStickyNoteHelper.updateHighlightToDB(getCurrentHighlightVO(), UserController.getInstance(_mContext).getUserVO().getUserID(), this);
                }
            } else {

                // When no page is set, the currently visible page is looked up so that its
                // counters can be adjusted.
                if (_userPageVO == null)
                    _userPageVO = GlobalDataManager.getInstance()
                            .getLocalBookData()
                            .getVisiblePageByPageID(
                                    GlobalDataManager.getInstance()
                                            .getLocalBookData()
                                            .getCurrentPageID());

                // Counters are decremented with a floor of 0; the pair chosen depends on the
                // first-note flag together with importance.
                if (getCurrentHighlightVO().isFirstHighlightNote() && _mCurrentHighlightVO.isImportant()) {
                    _userPageVO.setTotalImpHightlightCreated(_userPageVO.getTotalImpHightlightCreated() == 0 ? 0 : _userPageVO.getTotalImpHightlightCreated() - 1);
                    _userPageVO.setTotalImpHighlightsShared(_userPageVO.getTotalImpHighlightsShared() == 0 ? 0 : _userPageVO.getTotalImpHighlightsShared() - 1);

                } else {
                    _userPageVO.setTotalNormalHightlightCreated(_userPageVO.getTotalNormalHightlightCreated() == 0 ? 0 : _userPageVO.getTotalNormalHightlightCreated() - 1);
                    _userPageVO.setTotalHighlightsShared(_userPageVO.getTotalHighlightsShared() == 0 ? 0 : _userPageVO.getTotalHighlightsShared() - 1);
                }
                mStickyNoteHelper.updateHighlightToDB(getCurrentHighlightVO(), UserController.getInstance(_mContext).getUserVO().getUserID(), this);
            }
            dismissStickyNoteDialog();
            Utils.hideKeyboard(_mContext);
        } else {
            DialogUtils.displayToast(_mContext, _mContext.getResources().getString(R.string.note_empty_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    @Override
    public void onLinkClick(HighlightVO highlightVo) {
        _mCurrentHighlightVO = highlightVo;
        clickOnNoteLink();
    }

    @Override
    public void onStickyNoteSingleTapConfirmed(StickyNoteButton button) {

        if (GlobalDataManager.getInstance().isInDefaultMode()) {
            _mCurrentHighlightVO = (HighlightVO) button.getData();
            // Several notes overlapping the tapped one open a list to choose from; a single note
            // opens its editor directly. Taps are ignored unless the player is in default mode.
            ArrayList<HighlightVO> list = getGroupStickyNotes(button);
            if (list.size() > 1) {
                if (_dialog != null) {
                    _dialog.dismiss();
                    _dialog = null;
                }
                _dialog = new MultiStickyNotePopupDialog(_mContext);
                _dialog.setData(list);
                _dialog.setListner(this);
                _dialog.showHidePopup(button);
            } else {
                clickOnNoteLink();
            }
        }
    }

    @Override
    public boolean onDragStart(DragEvent event) {
        try {
            // Any inline video is stopped as soon as a drag event arrives.
            if (InlineVideoHelper.getVideoInstance(_mContext).getPlayerRef() != null && InlineVideoHelper.getVideoInstance(_mContext).getPlayerRef().getPlayerHelper() != null) {
                InlineVideoHelper.getVideoInstance(_mContext).getPlayerRef().getPlayerHelper().stop();
            }
            int action = event.getAction();
            int pageID;
            // Only drags whose local state is a note button are handled; any other drag returns
            // false.
            if (event.getLocalState() instanceof StickyNoteButton) {
                pageID = ((HighlightVO) ((StickyNoteButton) event.getLocalState()).getData()).getPageID();
                String folioID = ((HighlightVO) ((StickyNoteButton) event.getLocalState()).getData()).getFolioID();
                switch (action) {
                    case DragEvent.ACTION_DROP:

                        // A note without a folio id takes the display number of its page, so it
                        // can be compared with the dragged note's folio.
                        if (folioID == null || folioID.equals("")) {
                            folioID = GlobalDataManager.getInstance()
                                    .getLocalBookData().getCurrDisplayNumByPageId(pageID);
                        }
                        if (mSourceView != null) {
                            HighlightVO vo = (HighlightVO) mSourceView.getData();
                            dragHandled = false;
                            // The move is kept only when the drop is on the same folio as the
                            // dragged note and inside the layout inset by half the button size.
                            // For example, a 1000×1500 layout with a 60×60 button accepts x from
                            // 30 to 970.
                            if (folioID.equals(((HighlightVO) mSourceView.getData()).getFolioID())) {

                                RelativeLayout rView = (RelativeLayout) mSourceView.getParent();
                                AssetLayout parentLayout = ((AssetLayout) rView);
                                float zoom = parentLayout.getCurrZoom();

                                int excludingAreaWidth = mSourceView.getWidth() / 2;
                                int excludingAreaHeight = mSourceView.getHeight() / 2;
                                // Stored position is the drop point divided by the layout zoom, in
                                // the same units as note placement in onTouchEvent.
                                Point newPoint = new Point((int) (event.getX() / zoom), (int) (event.getY() / zoom));
                                Point currentPoint = new Point((int) (event.getX()), (int) (event.getY()));
                                Rect rect = new Rect(excludingAreaWidth + 0, excludingAreaHeight + 0,
                                        rView.getWidth() - excludingAreaWidth, rView.getHeight() - excludingAreaHeight);

                                boolean isInsideScreen = checkCornersIfStickyNoteButtonSpaceAvail(currentPoint, rect);
                                int stickyNoteButtonWidth = mSourceView.getWidth();
                                int stickyNoteButtonHeight = mSourceView.getHeight();
                                if (isInsideScreen) {
                                    vo.setX(newPoint.x);
                                    vo.setY(newPoint.y);
                                    vo.setX(newPoint.x);
                                    vo.setY(newPoint.y);
                                    DBController.getInstance(_mContext).getManager()
                                            .updateHighlight(
                                                    vo,
                                                    UserController.getInstance(_mContext).getUserVO().getUserID(),
                                                    GlobalDataManager.getInstance().getLocalBookData().getBookID(), this);
                                    mSourceView.setVisibility(View.VISIBLE);
                                }
                            }

                            GlobalDataManager.getInstance().setCurrMode((GlobalDataManager.PlayerState.NAVIGATION));
                            GlobalDataManager.getInstance().refreshHighLightOnPage();

                            dragHandled = true;
                        }
                        break;
                    case DragEvent.ACTION_DRAG_STARTED:

                        dragHandled = false;
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // A drag that ended without a handled drop still returns the player to
                        // navigation and refreshes the page.
                        if (!dragHandled) {
                            GlobalDataManager.getInstance().setCurrMode((GlobalDataManager.PlayerState.NAVIGATION));
                            GlobalDataManager.getInstance().refreshHighLightOnPage();
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:

                        break;
                    case DragEvent.ACTION_DRAG_EXITED:

                        break;
                    default:
                        break;
                }
            } else {
                //Drag didn't start from StickyNoteButton

                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void shouldRefreshPage() {
        GlobalDataManager.getInstance().refreshHighLightOnPage();
    }

    @Override
    public void onLongPress(StickyNoteButton button) {
        Log.i("onLongPress", "onLongPress");
        // Dragging a note is disabled while read-aloud audio plays.
        if (!GlobalDataManager.getInstance().getLocalBookData().isReadAloudAudioPlaying())

         startDragView(button);
    }

    @Override
    public void onStickyNoteShareSettingCancelClick() {
        closeSharingScreen();
    }

    @Override
    public void onStickyNoteShareSettingShareClick() {
        // Marks the note for sync with shared data changed, using mode "M" once a server id exists
        // and "N" before that, then saves it as onStickyNoteDialogSaveClick does and closes the
        // dialog.
        getCurrentHighlightVO().setSyncStatus(false);
        getCurrentHighlightVO().setSharedDataChanged(true);
        if (getCurrentHighlightVO().getUGCID() > 0) {
            getCurrentHighlightVO().setMode("M");
        } else {
            getCurrentHighlightVO().setMode("N");
        }


        if (getCurrentHighlightVO().getStartIndex() == -1) {
            if (getCurrentHighlightVO().getLocalID() == 0) {
                mStickyNoteHelper.addHighlightToDB(this.getCurrentHighlightVO(), UserController.getInstance(_mContext).getUserVO().getUserID());
            } else {
                mStickyNoteHelper.updateHighlightToDB(getCurrentHighlightVO(), UserController.getInstance(_mContext).getUserVO().getUserID(), this);
            }
        } else {

            if (_userPageVO == null)
                _userPageVO = GlobalDataManager.getInstance()
                        .getLocalBookData()
                        .getVisiblePageByPageID(
                                GlobalDataManager.getInstance()
                                        .getLocalBookData()
                                        .getCurrentPageID());

            if (getCurrentHighlightVO().isFirstHighlightNote() && _mCurrentHighlightVO.isImportant()) {
                _userPageVO.setTotalImpHightlightCreated(_userPageVO.getTotalImpHightlightCreated() == 0 ? 0 : _userPageVO.getTotalImpHightlightCreated() - 1);
                _userPageVO.setTotalImpHighlightsShared(_userPageVO.getTotalImpHighlightsShared() == 0 ? 0 : _userPageVO.getTotalImpHighlightsShared() - 1);

            } else {
                _userPageVO.setTotalNormalHightlightCreated(_userPageVO.getTotalNormalHightlightCreated() == 0 ? 0 : _userPageVO.getTotalNormalHightlightCreated() - 1);
                _userPageVO.setTotalHighlightsShared(_userPageVO.getTotalHighlightsShared() == 0 ? 0 : _userPageVO.getTotalHighlightsShared() - 1);
            }
            mStickyNoteHelper.updateHighlightToDB(getCurrentHighlightVO(), UserController.getInstance(_mContext).getUserVO().getUserID(), this);
        }
        GlobalDataManager.getInstance().refreshHighLightOnPage();
        mDialog.dismiss();
        mDialog = null;
    }

    /**
     * Collects notes whose on-screen bounds intersect the tapped button. The tapped button is
     * itself a child with note text, so it counts, and a size above 1 means an overlap.
     */
    private ArrayList<HighlightVO> getGroupStickyNotes(StickyNoteButton button) {
        ArrayList<HighlightVO> collVos = new ArrayList<>();
        int[] first = new int[4];
        button.getLocationOnScreen(first);
        Rect rectSelected = new Rect(first[0], first[1],
                first[0] + button.getWidth(), first[1] + button.getHeight());
        ArrayList<StickyNoteButton> collViews = new ArrayList<>();
        for (int i = 0; i < _mView.getChildCount(); i++) {
            // Exact class comparison, so subclasses of StickyNoteButton are not grouped.
            if (_mView.getChildAt(i).getClass().equals(StickyNoteButton.class)) {
                collViews.add((StickyNoteButton) _mView.getChildAt(i));
            }
        }
        for (StickyNoteButton highLightView : collViews) {
            if (((HighlightVO) highLightView.getData()).getNoteData() != null && !((HighlightVO) highLightView.getData()).getNoteData().equals("")) {
                int[] second = new int[4];
                highLightView.getLocationOnScreen(second);
                Rect rectView = new Rect(second[0], second[1],
                        second[0] + highLightView.getWidth(),
                        second[1] + highLightView.getHeight());
                if (Rect.intersects(rectView, rectSelected)) {
                    collVos.add((HighlightVO) highLightView.getData());
                }
            }

        }
        return collVos;
    }

    public void clickOnNoteLink() {
        // Closes the toolbar flag and any open note dialog before building a fresh editor for the
        // current highlight.
        GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
        dismissStickyNoteDialog();
        mDialog = new ComponentFactory().getStickyNoteDialog(_mContext, R.style.DialogThemeTransparent, this, getCurrentHighlightVO(), GlobalDataManager.getInstance().
                getLocalBookData().IsClassAssociated(), mStickyNoteHelper.isSameUser(getCurrentHighlightVO()));
        mDialog.show();
    }


    private boolean checkCornersIfStickyNoteButtonSpaceAvail(
            Point point, Rect rectA) {

        int xPos = point.x;
        int yPos = point.y;

        // True when the point lies inside the given rect; right and bottom edges are excluded by
        // Rect.contains.
        if (rectA.contains(xPos, yPos)) {
            return true;
        } else return false;
    }


    public class HighlightPenClick implements
            KitabooHighlightPens.HighlightPenClickListener {

        @Override
        public void onPenClicked(String color, boolean isImportant) {
            // Same rule as onHighlightColorSelected: a pen pick turns a tentative selection into
            // NEW, and it also clears the temporary flag.
            if (getCurrentMode() == HIGHTLIGHT_MODE.UNKNOWN)
                setCurrentMode(HIGHTLIGHT_MODE.NEW);
            getCurrentHighlightVO().setColor(color);
            _mCurrentHighlightVO.setTempHighlight(false);
            getCurrentHighlightVO().setImportant(isImportant);
            reDrawHighlight();
        }

    }

    public void startDragView(StickyNoteButton btn) {
        mSourceView = btn;


        try {

            // Clip data carries the note's local id as plain text, and the button itself travels
            // as local state, which onDragStart checks to accept the drag.
            ClipData.Item item = new ClipData.Item(((HighlightVO) mSourceView.getData()).getLocalID() + "");

            String[] clipDescription = new String[1];
            clipDescription[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
            ClipData dragData = new ClipData(String.valueOf(((HighlightVO) mSourceView.getData()).getLocalID()), clipDescription, item);
            _myShadow = new View.DragShadowBuilder(mSourceView);
            mSourceView.startDrag(dragData, _myShadow,// drag shadow
                    mSourceView,// local data about the drag and drop operation
                    0// no needed flags
            );


        } catch (Exception e) {
            // Failures to start a drag are printed only when debug output is enabled.
            if (Constants.IS_DEBUG_ENABLED)
                e.printStackTrace();
        }

    }

    public void dismissStickyNoteDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void openSharingScreen() {
        Animation inFromRight = AnimationUtils.loadAnimation(_mContext,
                R.anim.in_from_right);
        inFromRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }
        });

        // The settings view is built and added only when the container is empty; later calls reuse
        // the same view.
        if (mSharingLayoutContainer.getChildCount() == 0) {
            mShareSettingView = new ComponentFactory().getStickyNoteShareSettingsScreen(_mContext, this, getCurrentHighlightVO());
            mSharingLayoutContainer.addView(mShareSettingView);
        }
        String strPlayerType = Utils.getSharedPreferenceStringValue(_mContext, "myPrefs", Constants.PLAYER_TYPE, "");
        // The player type saved in preferences picks which share layout is reset; other types skip
        // the reset.
        if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
            ((MobileStickyNoteShareLayout) mShareSettingView).resetEnable();
        } else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
            ((EnterpriseStickyNoteShareDialog) mShareSettingView).resetEnable();
        }

        mShareSettingView.startAnimation(inFromRight);
        mSharingLayoutContainer.setVisibility(View.VISIBLE);
    }

    public void closeSharingScreen() {
        Animation outToRight = AnimationUtils.loadAnimation(_mContext,
                R.anim.out_to_right);
        if (mShareSettingView != null) {
            outToRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The container is hidden only once the slide-out animation has ended, so the
                    // animation stays visible.
                    mSharingLayoutContainer.setVisibility(View.GONE);
                }
            });
            mShareSettingView.startAnimation(outToRight);
        }
    }

    /**
     * Registered through initiateDictionaryListener; openHighlight calls it with the highlighted
     * text and the swipe flag.
     */
    public interface DictionaryService {
        void startDictionary(String text, boolean swipeAllowed);
    }

}

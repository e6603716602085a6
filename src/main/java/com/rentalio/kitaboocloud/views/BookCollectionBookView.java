/*
 * Renders one shelf tile for a book or a book collection and keeps it in step with that book's
 * download lifecycle. setData binds a UserBookVO and loads its thumbnail. It picks the download,
 * pause, update or video icon and the progress ring from the book's downloaded, update and
 * asset-type flags, then registers the tile as the book's download listener. State changes then
 * arrive through stateUpdated, which switches the icon, percentage text and circular progress, and
 * passes each event on to a static preview listener when the book ID matches. Taps are handed to
 * the owning BookCollectionCategoryGroupView to open a preview or start a download.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.bookshelf.BookCollectionCategoryGroupView;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.kitaboocloud.listeners.DownloadListener;

import java.io.File;

/**
 * Implementing DownloadListener lets the bound book push its state changes straight into this
 * tile.
 */
public class BookCollectionBookView extends FrameLayout implements IDestroyable, DownloadListener, View.OnClickListener {

    private IBook mBook;
    private Context mContext;
    private TextView mIconToIdentify;
    private ImageView mBookThumbImage;
    private Typeface customTypeFace;
    private TextView mTvTitle;
    private TextView mTvProgress;
    /**
     * Same object as mBook, cast to UserBookVO; every state handler and setProgress read it, so
     * setData must run before any of them.
     */
    private UserBookVO mBookDao;
    private String mExtractFolder = Constants.ALLBOOKROOTPATH + File.separator + "thumbnailcache";
    private UserSettingVO mUserSettingVO;
    private TextView mDownloadprogressbaritem;
    private FrameLayout maskOverlayLayout;
    private TextView mMoreInfo;
    private RelativeLayout mMoreInfoLayout;
    private RelativeLayout shadowContainer;
    private FrameLayout mTxtContainer;
    /**
     * Position handed to setData; click handling uses it as the collection position in the global
     * position manager.
     */
    private int mPosition;
    LrImageLoader mLrImageLoader;
    MobileCircularProgressButton mCircularProgress;
    /**
     * Set once the first-launch auto-download starts; while true, setData does not restore the
     * plain download icon, and a tap on the download layer clears it.
     */
    private boolean ltibookdown = false;
    /**
     * Static, so one value is shared by all tiles: updatePreviewInfo stores a single book ID and
     * listener, and only the tile bound to that ID passes its events on.
     */
    private static long initiatedBookID;
    private static DownloadListener previewDownloadListener;
    /**
     * Owning group view; every preview and download action started from this tile goes through it.
     */
    private final BookCollectionCategoryGroupView grpView;
    /**
     * Book ID as a string, given only through the second constructor; when present, setData may
     * start that book's download on first launch.
     */
    private String customBookID;

    /**
     * Builds the child views only; the book is bound later through setData.
     */
    public BookCollectionBookView(Context context, BookState state, IBook book, BookCollectionCategoryGroupView grpView) {
        super(context);
        mContext = context;
        setDrawingCacheEnabled(true);
        this.grpView = grpView;
        init();
        if (mBook != null) {
            stateUpdated(state, book);
        }
    }

    /**
     * The state and book arguments are not used here; only customBookID is stored for the
     * first-launch check in setData.
     */
    public BookCollectionBookView(Context context, BookState state, IBook book, BookCollectionCategoryGroupView grpView, String customBookID) {
        super(context);
        mContext = context;
        setDrawingCacheEnabled(true);
        this.grpView = grpView;
        this.customBookID = customBookID;
        init();
    }

    /**
     * Replaces the shared preview target for every tile at once; stateUpdated calls the stored
     * listener whenever the IDs match, so the listener must be stored together with its ID.
     */
    public static void updatePreviewInfo(long bookID, DownloadListener downloadListener) {
        BookCollectionBookView.initiatedBookID = bookID;
        BookCollectionBookView.previewDownloadListener = downloadListener;
    }

    /**
     * Inflates the item layout into this FrameLayout before any findViewById call, since the
     * lookups only find children after inflation. The tile itself then handles taps on the
     * download layer, the more-info strip and the shadow container.
     */
    private void init() {
        mLrImageLoader = new LrImageLoader(mContext);
        LayoutInflater.from(getContext()).inflate(R.layout.bookcollection_inner_listview_item, this);
        set_bookThumbImage((ImageView) findViewById(R.id.bookThumbImage));
        mIconToIdentify = (TextView) findViewById(R.id.icontoidentify);
        mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
        customTypeFace = Typefaces.get(mContext,
                mContext.getResources().getString(R.string.text_font_file));
        mTvTitle = (TextView) findViewById(R.id.txtBookTitle);
        mDownloadprogressbaritem = (TextView) findViewById(R.id.downloadprogressbaritem);
        mCircularProgress = (MobileCircularProgressButton) findViewById(R.id.circularProgress);
        mTvProgress = (TextView) findViewById(R.id.tvProgress);
        mTvProgress.setTextColor(getResources().getColor(R.color.kitaboo_main_color));

        maskOverlayLayout = (FrameLayout) findViewById(R.id.maskOverlay);
        mTxtContainer = (FrameLayout) findViewById(R.id.textcontainer);
        findViewById(R.id.download_layer).setOnClickListener(this);
        mMoreInfo = (TextView) findViewById(R.id.moreInfo);
        mMoreInfoLayout = (RelativeLayout) findViewById(R.id.moreInfo_layout);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // shelf icon colour setting must be a valid colour such as #RRGGBB.
        mMoreInfoLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getBookShelfIconsColor()));
        mMoreInfoLayout.setOnClickListener(this);
        shadowContainer = (RelativeLayout) findViewById(R.id.shadowContainer);
        shadowContainer.setOnClickListener(this);
        setUpIconFonts();

        // The title gets the custom text font only when a login header font face is configured;
        // otherwise the layout's font stays.
        if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
            setCustomTypeFace();
        }
        // FIT_CENTER keeps the whole cover visible when landscape thumbnails are enabled;
        // CENTER_CROP fills the frame and trims the edges.
        if (mContext.getResources().getBoolean(R.bool.show_thumbnail_landscape)) {
            mBookThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            mBookThumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (!getResources().getBoolean(R.bool.show_book_title)) {
            mTxtContainer.setVisibility(GONE);
        }
    }

    private void setCustomTypeFace() {
        mTvTitle.setTypeface(customTypeFace);
    }

    /**
     * Both TextViews draw icon-font glyphs from constant strings; setAllCaps(false) keeps those
     * characters from being upper-cased.
     */
    private void setUpIconFonts() {
        Typeface typeFace = Typefaces.get(mContext,
                mContext.getResources().getString(R.string.kitaboo_font_file_name));

        mDownloadprogressbaritem.setTypeface(typeFace);
        mDownloadprogressbaritem.setAllCaps(false);
        mDownloadprogressbaritem.setTextColor(ShelfUIConstants.DOWNLOAD_IC_TEXTCOLOR);
        mDownloadprogressbaritem.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
        mIconToIdentify.setTypeface(typeFace);
        mIconToIdentify.setAllCaps(false);
        mIconToIdentify.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
    }

    /**
     * Returns null until setData has bound a book.
     */
    public IBook getData() {
        return mBookDao;
    }

    /**
     * Rebinds the tile, so it resets every indicator it touches, in passes: icon by kind, then the
     * downloaded flag, then progress. Each later pass overrides visibility set by an earlier one.
     * A null argument leaves the tile unchanged.
     */
    public void setData(IBook dao, int position) {
        if (dao != null) {
            this.mBook = dao;
            // Preferences file holding the first-launch flag that is checked at the end of this
            // method.
            SharedPreferences settings = mContext.getSharedPreferences("launchedfrombrowser", 0);
            mPosition = position;
            // Throws ClassCastException for any IBook that is not a UserBookVO.
            this.mBookDao = (UserBookVO) dao;
            // More than one entry in getBookCollections marks a collection tile; one or zero
            // entries means a single book.
            boolean isBookCollection = mBookDao.getBookCollections().size() > 1 ? true : false;
            mBookDao.setDownloadStateListener(this);
            boolean isBookUpdateAvailable = false;
            // An update is pending when the previous and updated version strings differ, ignoring
            // case, e.g. "1.0" against "1.1".
            if (!mBookDao.getPreviousBookVersion().equalsIgnoreCase(mBookDao.getUpdatedBookVersion())) {
                isBookUpdateAvailable = true;
            } else {
                isBookUpdateAvailable = false;
            }

            setCategoryBookTitle(mBookDao, isBookCollection);

            // The placeholder goes in first, so a reused tile does not keep the previous book's
            // cover while the loader works or after it throws.
            get_bookThumbImage().setImageResource(R.drawable.placeholder);
            // Any loader failure is swallowed and the placeholder stays.
            try {
                if (isBookCollection) {
                    if (mBookDao.getBookCollectionThumbnail() != null && !mBookDao.getBookCollectionThumbnail().isEmpty()) {
                        mLrImageLoader.display(mBookDao.getBookID(), mBookDao.getBookCollectionThumbnail(), get_bookThumbImage(), R.drawable.placeholder);
                    }
                } else {
                    if (mBookDao.getThumbURI() != null && !mBookDao.getThumbURI().isEmpty()) {
                        mLrImageLoader.display(mBookDao.getBookID(), mBookDao.getThumbURI(), get_bookThumbImage(), R.drawable.placeholder);
                    }
                }
            } catch (Exception e) {

            }
            // First pass picks the icon by kind: collection, video, or a plain book whose download
            // icon is shown unless the first-launch download already started.
            if (isBookCollection) {
                mIconToIdentify.setText(ShelfUIConstants.SHELF_BOOK_COLLECTION_IC_TEXT);
                mDownloadprogressbaritem.setVisibility(View.GONE);
                maskOverlayLayout.setVisibility(View.GONE);
            } else if (mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString())) {
                mIconToIdentify.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);
                mDownloadprogressbaritem.setText(ShelfUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT);
                mDownloadprogressbaritem.setVisibility(VISIBLE);
                maskOverlayLayout.setVisibility(View.GONE);
            } else {
                if (!ltibookdown) {
                    mDownloadprogressbaritem.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
                    mDownloadprogressbaritem.setVisibility(VISIBLE);
                }
            }
            // A downloaded book hides the icon and mask, unless an update is pending for a single
            // book, which shows the update glyph over the mask.
            if (dao.isBookDownloaded()) {
                if (isBookUpdateAvailable) {
                    if (isBookCollection) {
                        mDownloadprogressbaritem.setVisibility(View.GONE);
                        maskOverlayLayout.setVisibility(View.GONE);
                    } else {
                        mDownloadprogressbaritem.setVisibility(VISIBLE);
                        mDownloadprogressbaritem.setText(ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT);
                        maskOverlayLayout.setVisibility(VISIBLE);
                    }
                } else {
                    mDownloadprogressbaritem.setVisibility(View.GONE);
                    maskOverlayLayout.setVisibility(View.GONE);
                }
            }
            // The ring starts hidden; setProgress and the download handlers show it again when
            // needed.
            mCircularProgress.setVisibility(GONE);
            if (mBookDao.isBookDownloaded()) {
                if (!isBookUpdateAvailable) {
                    // 100 of 100 gives 100%, which setProgress turns into hidden text and a hidden
                    // ring.
                    setProgress(100, 100);
                } else if (mBookDao.IsPhysicalPackageAvailable()) {
                    // -2 of 100 gives -2%, a non-positive value, so setProgress hides the
                    // percentage text while the ring receives -2.
                    setProgress(-2, 100);
                } else if (isBookUpdateAvailable) {
                    // -3 of 100 gives -3%, handled like -2: the text is hidden and the ring
                    // receives -3.
                    setProgress(-3, 100);
                } else {
                    setProgress(0, 100);
                }
            } else if (dao.getCurrentState() == BookState.DOWNLOADING) {
                mDownloadprogressbaritem.setVisibility(View.INVISIBLE);
                return;
            } else {
                if (isBookCollection) {
                    mIconToIdentify.setText(ShelfUIConstants.SHELF_BOOK_COLLECTION_IC_TEXT);
                    mDownloadprogressbaritem.setVisibility(View.GONE);
                    maskOverlayLayout.setVisibility(View.GONE);
                    mDownloadprogressbaritem.setVisibility(View.GONE);
                    mTvProgress.setVisibility(View.GONE);
                    mCircularProgress.setVisibility(GONE);
                } else if (dao.IsPhysicalPackageAvailable() && !dao.isBookDownloaded()) {
                    mDownloadprogressbaritem.setVisibility(VISIBLE);
                    mDownloadprogressbaritem.setText(ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
                    if (mBookDao.getBookCollections().size() > 1) {
                        mDownloadprogressbaritem.setVisibility(View.INVISIBLE);
                    }
                } else if (mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString())) {
                    mIconToIdentify.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);
                    mDownloadprogressbaritem.setText(ShelfUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT);
                    mDownloadprogressbaritem.setVisibility(VISIBLE);
                    maskOverlayLayout.setVisibility(View.GONE);
                } else {
                    // Set download icon on thumbnail for a book that is not downloaded.
                    if (!ltibookdown) {
                        maskOverlayLayout.setVisibility(VISIBLE);
                        mDownloadprogressbaritem.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
                        mDownloadprogressbaritem.setVisibility(VISIBLE);
                        mTvProgress.setVisibility(View.GONE);
                    }
                }
            }
            // Runs only while the flag is still true (true when absent), a customBookID was given,
            // the reader is closed and this book's ID matches. commit() writes false at once, so
            // binding other tiles cannot start a second download.
            if (settings.getBoolean("firstlaunch", true) && customBookID != null && !customBookID.isEmpty()) {
                if (!KitabooBookReader.isReaderOpen && customBookID.equals(String.valueOf(mBook.getBookID()).toString())) {
                    // ltibookdown is set right after starting, so later binds of this tile do not
                    // put the plain download icon back.
                    grpView.initiateDownload(mBookDao, mPosition);
                    ltibookdown = true;
                    settings.edit().putBoolean("firstlaunch", false).commit();
                }
            }
        }
    }

    @Override
    public void destroy() {

    }

    public ImageView get_bookThumbImage() {
        return mBookThumbImage;
    }

    public void set_bookThumbImage(ImageView _bookThumbImage) {
        this.mBookThumbImage = _bookThumbImage;
    }

    public LinearLayout getImageContainer() {
        return (LinearLayout) findViewById(R.id.rootlayoutbookview);
    }

    public View getArrowSelector() {
        return findViewById(R.id.arrowSelector);
    }

    public FrameLayout getImageBorder() {
        return (FrameLayout) findViewById(R.id.maincontainer);
    }

    public TextView getBookTitleText() {
        return mTvTitle;
    }

    /**
     * A collection shows the collection title and hides the download icon; a single book shows its
     * own title.
     */
    private void setCategoryBookTitle(IBook mBookVO, boolean isBookCollection) {
        if (isBookCollection) {
            mTvTitle.setText(mBookVO.getBookCollectionTitle());
            mDownloadprogressbaritem.setVisibility(GONE);
        } else {
            mTvTitle.setText(mBookVO.getBookTitle());
        }
    }

    /**
     * Ignores a null state and any event whose book ISBN differs from the bound one; it reads
     * mBookDao, so setData must have run first.
     */
    @Override
    public void stateUpdated(BookState state, IBook vo) {
        if (state != null) {
            if (vo.getBookISBN().equals(mBookDao.getBookISBN())) {
                switch (state) {
                    case COMPLETED:
                        onDownloadCompleted();
                        break;
                    case DOWNLOADED:
                        onDownloaded();
                        break;
                    case DOWNLOADING:
                        onDownloading(vo);
                        break;
                    case DOWNLOAD_ERROR:
                        onDownloadingError();
                        break;
                    case IN_QUEUE:
                        onInQueue();
                        break;
                    case NOT_STARTED:
                        onDownloadingNotStarted();
                        break;
                    case STARTED:
                        onDownloadingStarted();
                        break;
                    case UNZIPPED:
                        onUnzipped();
                        break;
                    case UNZIPPING:
                        onUnzipping();
                        break;
                    case UNZIP_ERROR:
                        onUnzippingError();
                        break;
                    case WAITING_TO_BE_IN_QUEUE:
                        onWaitingToBeInQueue();
                        break;
                    case PAUSED:
                        onDownloadingPause();
                        break;
                    case INITIALIZE:
                        onInitialize(vo);
                        break;
                    default:
                        break;
                }
                // The event is passed on after this tile updates itself, for every state,
                // including the ones the switch does not handle.
                if (initiatedBookID == mBookDao.getBookID()) {
                    previewDownloadListener.stateUpdated(state, vo);
                }
            }
        }
    }

    /**
     * Shows the loading string instead of a percentage until real progress arrives.
     */
    private void onInitialize(IBook vo) {
        mDownloadprogressbaritem.setVisibility(GONE);
        mTvProgress.setVisibility(VISIBLE);
        mTvProgress.setText(getResources().getString(R.string.loading_progress));
    }

    private void onWaitingToBeInQueue() {
        mTvProgress.setVisibility(VISIBLE);
        mDownloadprogressbaritem.setVisibility(GONE);
    }

    private void onInQueue() {
        mDownloadprogressbaritem.setVisibility(GONE);
        mTvProgress.setVisibility(VISIBLE);
    }

    private void onDownloadCompleted() {
        mTvProgress.setVisibility(VISIBLE);
        mCircularProgress.setIndeterminateProgressMode(false);
    }

    /**
     * Only single-book tiles show progress; collection tiles leave the event unused.
     */
    private void onDownloading(IBook bookvo) {
        if (mBookDao.getBookCollections() != null && mBookDao.getBookCollections().size() <= 1) {
            float prog = 0;
            float tot = 0;

            if (mBookDao != null) {
                // Sizes from this tile's bound book come first; if its current size is 0, the
                // sizes carried by the event's book are used, and that object must be a
                // UserBookVO.
                prog = (float) mBookDao.getCurrSize();
                tot = (float) mBookDao.getTotalSize();
                if (prog == 0) {
                    prog = (float) ((UserBookVO) bookvo).getCurrSize();
                    tot = (float) ((UserBookVO) bookvo).getTotalSize();
                }
            }
            mCircularProgress.setVisibility(VISIBLE);
            mCircularProgress.invalidate();
            mCircularProgress.requestFocus();
            // Percent is current over total times 100, e.g. 2,500,000 of 10,000,000 bytes gives 25
            // and the text "25%"; %.0f rounds to a whole number.
            mCircularProgress.setProgress(prog / tot * 100);
            // The text is only rewritten for a positive size, so a zero reading leaves the
            // previous text in place.
            if (prog > 0) {
                float val = prog / tot * 100;
                mTvProgress.setText(String.format("%.0f", val) + "%");
            }
            mCircularProgress.setIndeterminateProgressMode(false);
            mDownloadprogressbaritem.setVisibility(GONE);
            mCircularProgress.setVisibility(VISIBLE);
            mTvProgress.setVisibility(VISIBLE);
        }
    }

    /**
     * Brings back the download icon so the user can try again, then shows an OK alert that the
     * download was interrupted.
     */
    private void onDownloadingError() {
        mDownloadprogressbaritem.setVisibility(VISIBLE);
        mTvProgress.setVisibility(INVISIBLE);
        mCircularProgress.setIndeterminateProgressMode(false);
        mCircularProgress.setVisibility(GONE);
        DialogUtils.showOKAlert(mTvProgress, 1, mContext, getResources().getString(R.string.alert_title),
                getResources().getString(R.string.alert_download_intrupt), null);
    }

    private void onDownloaded() {
        mDownloadprogressbaritem.setVisibility(GONE);
        mTvProgress.setVisibility(VISIBLE);
        mCircularProgress.setIndeterminateProgressMode(false);
    }

    /**
     * A collection hides all download UI; a single book shows the download icon, with the ring and
     * text INVISIBLE so they keep their layout space.
     */
    private void onDownloadingNotStarted() {
        if (mBookDao.getBookCollections().size() > 1) {
            mDownloadprogressbaritem.setVisibility(GONE);
            mTvProgress.setVisibility(GONE);
            mCircularProgress.setVisibility(GONE);
        } else {
            mDownloadprogressbaritem.setVisibility(VISIBLE);
            mTvProgress.setVisibility(INVISIBLE);
            mCircularProgress.setVisibility(INVISIBLE);
        }
        mCircularProgress.setIndeterminateProgressMode(false);
    }

    private void onDownloadingStarted() {
        mDownloadprogressbaritem.setVisibility(GONE);
        mTvProgress.setVisibility(VISIBLE);
        mCircularProgress.setVisibility(VISIBLE);
        mCircularProgress.setIndeterminateProgressMode(false);
    }

    /**
     * Shows the pause glyph and parks the ring at -2, the same value setData uses for a book whose
     * package is on disk.
     */
    private void onDownloadingPause() {
        mDownloadprogressbaritem.setVisibility(VISIBLE);
        mCircularProgress.setVisibility(INVISIBLE);
        mCircularProgress.setProgress(-2);
        mTvProgress.setVisibility(INVISIBLE);
        mDownloadprogressbaritem.setText(ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
    }

    private void onUnzipping() {

    }

    /**
     * Unzipped is the ready state: every indicator and the mask are removed.
     */
    private void onUnzipped() {
        mTvProgress.setVisibility(INVISIBLE);
        mDownloadprogressbaritem.setVisibility(GONE);
        mCircularProgress.setVisibility(INVISIBLE);
        maskOverlayLayout.setVisibility(GONE);
    }

    private void onUnzippingError() {
        mTvProgress.setVisibility(INVISIBLE);
        mDownloadprogressbaritem.setVisibility(VISIBLE);
        mCircularProgress.setVisibility(INVISIBLE);
    }

    /**
     * Each branch stores this tile's position in GlobalBookPositionManager. When a different
     * collection position was selected last, the remembered book position is reset to -1, so that
     * comparison must run before the new position is stored.
     */
    @Override
    public void onClick(View v) {
        // The more-info strip always opens the preview with isThumbClicked false.
        if (v.getId() == R.id.moreInfo_layout) {
            boolean isThumbClicked = false;
            GlobalDataManager.getInstance().setIsBookClicked(true);
            if (GlobalBookPositionManager.getInstance().getLastSelectedCollectionPosition() != getPosition()) {
                GlobalBookPositionManager.getInstance().setLastSelectedBookPosition(-1);
            }
            grpView.initiatePreviewOpen(getPosition(), isThumbClicked);
            GlobalBookPositionManager.getInstance().setLastSelectedCollectionPosition(getPosition());

        } else if (v.getId() == R.id.download_layer) {
            GlobalDataManager.getInstance().setIsBookClicked(true);
            // Tapping a collection thumbnail opens its preview with isThumbClicked true instead of
            // downloading.
            if (mBookDao.getBookCollections().size() > 1) {
                boolean isThumbClicked = true;
                if (GlobalBookPositionManager.getInstance().getLastSelectedCollectionPosition() != getPosition()) {
                    GlobalBookPositionManager.getInstance().setLastSelectedBookPosition(-1);
                }
                GlobalBookPositionManager.getInstance().setLastSelectedCollectionPosition(getPosition());
                grpView.initiatePreviewOpen(getPosition(), isThumbClicked);
            } else {
                boolean isThumbClicked = false;
                if (GlobalBookPositionManager.getInstance().getLastSelectedCollectionPosition() != getPosition()) {
                    mPosition = getPosition();
                }
                GlobalBookPositionManager.getInstance().setLastSelectedCollectionPosition(getPosition());
                // A single book reports its position to the group view, then starts the download;
                // clearing ltibookdown lets later binds show the download icon again.
                grpView.downloadbookposition(getPosition(), isThumbClicked);
                grpView.initiateDownload(mBookDao, mPosition);
                ltibookdown = false;
            }
        } else if (v.getId() == R.id.shadowContainer) {

        }
    }

    /**
     * Turns a part/total pair into a percentage, e.g. 50 of 200 gives 25, and drives the ring and
     * text; setData passes negative parts to mark update states.
     */
    public void setProgress(float perPage, float totalpage) {
        float fPageProgress = perPage / totalpage * 100;
        //update progress of onlink video on cloud.
        if (mBookDao.getBookAssetType() != null && mBookDao.getBookMode() != null && mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString()) && mBookDao.getBookMode().equalsIgnoreCase("Online")) {
            fPageProgress = 100;
        }
        mCircularProgress.setProgress(fPageProgress);
        if (fPageProgress <= 0) {
            mTvProgress.setVisibility(View.GONE);
        } else if (fPageProgress > 0) {
            mTvProgress.setVisibility(VISIBLE);
        } else {
            mTvProgress.setText("" + fPageProgress);
        }
        // At exactly 100 the tile shows no progress at all: the text is hidden and the ring is
        // INVISIBLE.
        if (fPageProgress == 100) {
            if (mBookDao.getBookAssetType() != null && mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString()) && mBookDao.getBookMode() != null && mBookDao.getBookMode().equalsIgnoreCase("Online")) {
            }
            mTvProgress.setVisibility(View.GONE);
            mCircularProgress.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns the position last passed to setData; nothing here reads it from the parent layout.
     */
    public int getPosition() {
        return mPosition;
    }
}

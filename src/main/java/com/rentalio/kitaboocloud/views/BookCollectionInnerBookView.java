/*
 * Shows one book tile in a book-collection list (thumbnail, title, a status icon, progress text, a
 * circular progress ring and a mask overlay) and turns taps on it into preview or download
 * requests. A constructor inflates a phone or tablet layout in init and then passes the initial
 * state to stateUpdated. setData binds a UserBookVO, registers the tile as its download listener,
 * and picks the visuals from the downloaded flag, the version strings, the current state and the
 * book mode. Later state changes arrive through stateUpdated, which runs one handler per BookState
 * and also forwards the event to a static preview listener when the tile's book ID matches the
 * static initiatedBookID set by updatePreviewInfo. Clicks record the position and book in
 * GlobalBookPositionManager before calling whichever of the two preview hosts was supplied.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.kitaboocloud.task.CalculateFileSize;

import java.io.File;

/**
 * Each constructor sets just one of _mobilePreviewlayout and _previewLayout, so onClick reaches
 * exactly one host. The tile is both a view and the DownloadListener that receives its own book's
 * state changes.
 */
public class BookCollectionInnerBookView extends FrameLayout implements IDestroyable, DownloadListener, View.OnClickListener {

    private ImageView           mBookThumbImage;
    private TextView            mIconToIdentify;

    private Context             mContext;
    private FrameLayout         mTxtContainer;
    private UserBookVO          mBookDao;
    private TextView            mTvTitle,
            mMoreInfo, mTvProgress, mTvSize;
    private TextView            mTvDownloadIcon, mTvSerialNum;
    private CalculateFileSize   mCalculateFileSize;
    private UserSettingVO       mUserSettingVO;
    private Typeface            customTypeFace;
    private String mExtractFolder = Constants.ALLBOOKROOTPATH + File.separator + "thumbnailcache";
    private int                 mPosition;
    private String              customBookID;
    RelativeLayout              mMoreInfoLayout;
    /**
     * Static, so a single book ID and listener are shared by every tile; a new updatePreviewInfo
     * call replaces the previous pair.
     */
    private static long         initiatedBookID;
    private static DownloadListener previewDownloadListener;
    private UserBookVO          lastBookDao;
    /**
     * User agent string read once in init; whether it contains "Mobile" picks the layout there and
     * the title text size in setData.
     */
    String ua;
    BookCollectionMobilePreviewActivity _mobilePreviewlayout;
    BookCollectionPreviewLayout _previewLayout;

    MobileCircularProgressButton mCircularProgress;
    LrImageLoader mLrImageLoader;

	/**
	 * mBookDao is still null when stateUpdated runs here, because it is only assigned in setData,
	 * and stateUpdated acts only when vo equals mBookDao.
	 */
	public BookCollectionInnerBookView(Context context, BookState state, IBook vo,
            BookCollectionMobilePreviewActivity mobilePreviewlayout, String bookID) {
        super(context);
        this.mContext = context;
        this._mobilePreviewlayout = mobilePreviewlayout;
        customBookID = bookID;
        this.setDrawingCacheEnabled(true);
        init();
        stateUpdated(state, vo);
    }

    public BookCollectionInnerBookView(Context context, BookState state, IBook vo,
            BookCollectionPreviewLayout previewLayout, String bookID) {
        super(context);
        this.mContext = context;
        customBookID = bookID;
        this._previewLayout = previewLayout;
        this.setDrawingCacheEnabled(true);
        init();
        stateUpdated(state, vo);
    }

    /**
     * Records which book the preview screen is following, so that every tile's stateUpdated can
     * forward that book's states to downloadListener; the bookid string argument is not stored.
     */
    public static void updatePreviewInfo(long bookID, DownloadListener downloadListener, String bookid) {
        try {
            BookCollectionInnerBookView.initiatedBookID = bookID;
            BookCollectionInnerBookView.previewDownloadListener = downloadListener;
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static long getInitiatedBookID() {
        return BookCollectionInnerBookView.initiatedBookID;
    }

    /**
     * Any exception in the try block is printed and swallowed, so views after the failing step
     * stay null.
     */
    private void init() {
    	try {
    		 // The WebView is created only to read the device's default user agent string.
    		 WebView webView = new WebView(mContext);
             ua = webView.getSettings().getUserAgentString();
             String strBookShelfType = Utils.getSharedPreferenceStringValue(mContext,
                     "myPrefs", Constants.BOOKSHELF_TYPE, "");
             
             // The phone layout is used only when both conditions hold, a Mobile user agent and
             // the BOOK_COLLECTION shelf type from the "myPrefs" preferences; otherwise the tablet
             // layout is inflated and its arrow selector is shown.
             if (ua.contains("Mobile") && strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())) {
            	 LayoutInflater.from(getContext()).inflate(R.layout.bookcollection_mobile_inner_listview_item, this);
             } else {
            	 LayoutInflater.from(getContext()).inflate(R.layout.bookcollection_inner_listview_item, this);
            	 getArrowSelector().setVisibility(View.VISIBLE);
             }
             
             setmBookThumbImage((ImageView) findViewById(R.id.bookThumbImage));
             mIconToIdentify = (TextView) findViewById(R.id.icontoidentify);
             mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
 
             customTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.text_font_file));
             
             mTvProgress = (TextView) findViewById(R.id.tvProgress);
             mTvProgress.setTextColor(getResources().getColor(R.color.kitaboo_main_color));
             mCircularProgress = (MobileCircularProgressButton) findViewById(R.id.circularProgress);
             mTvTitle = (TextView) findViewById(R.id.txtBookTitle);
             mTvDownloadIcon = (TextView) findViewById(R.id.downloadprogressbaritem);
             mMoreInfo = (TextView) findViewById(R.id.moreInfo);
             mMoreInfoLayout = (RelativeLayout) findViewById(R.id.moreInfo_layout);
             // Color.parseColor throws IllegalArgumentException on a malformed colour string; the
             // catch below then skips the remaining setup, including the click listeners.
             mMoreInfoLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
                     .getBookShelfIconsColor()));
             mMoreInfoLayout.setOnClickListener(this);
             mTxtContainer = (FrameLayout) findViewById(R.id.textcontainer);
             findViewById(R.id.download_layer).setOnClickListener(this);
             
             setUpIconFonts();
             
             // Only the emptiness of the login header font face is checked; the typeface actually
             // applied is the one loaded from text_font_file.
             if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
                 setCustomTypeFace();
             }

             // A resource flag selects the scaling: FIT_CENTER shows the whole cover, while
             // CENTER_CROP fills the frame and trims the edges.
             if (mContext.getResources().getBoolean(R.bool.show_thumbnail_landscape)) {
                 mBookThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
             } else {
                 mBookThumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
             }
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // This runs outside the try, so it runs even when setup above failed. When show_book_title
        // is false, the text container is hidden.
        if (!getResources().getBoolean(R.bool.show_book_title)) {
            mTxtContainer.setVisibility(View.GONE);
        }
    }

    private void setCustomTypeFace() {
        mTvTitle.setTypeface(customTypeFace);
    }

    /**
     * The download and category texts are glyph codes drawn by the icon font, so each view must
     * get that typeface before its text means anything. setAllCaps(false) keeps the glyph codes
     * from being upper-cased.
     */
    private void setUpIconFonts() {
        Typeface typeFace = (Typeface) Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
        
        mTvDownloadIcon.setTypeface(typeFace);
        mTvDownloadIcon.setAllCaps(false);
        mTvDownloadIcon.setTextColor(ShelfUIConstants.DOWNLOAD_IC_TEXTCOLOR);
        mTvDownloadIcon.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
        
        mIconToIdentify.setTypeface(typeFace);
        mIconToIdentify.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
    }

    /**
     * A null dao is ignored. Inside, any exception is printed and swallowed, so a failure partway
     * through leaves the tile partly updated.
     */
    public void setData(IBook dao, int position) {
        if (dao != null) {

            boolean isBookUpdateAvailable = false;

            try {
                mPosition = position;
                mBookDao = (UserBookVO) dao;
                // The tile registers itself both on the book and globally, so both sources can
                // push state changes into stateUpdated.
                mBookDao.setDownloadStateListener(this);
                GlobalDataManager.getInstance().setDownloadListener(this);

                // An update counts as available whenever the two version strings differ, ignoring
                // case, e.g. "1.0" against "1.1".
                if (!mBookDao.getPreviousBookVersion().equalsIgnoreCase(mBookDao.getUpdatedBookVersion())) {
                    isBookUpdateAvailable = true;
                }

                if (mTvTitle != null) {
                    mTvTitle.setText(mBookDao.getBookTitle());
                    if (ua != null && ua.contains("Mobile")) {
                    	mTvTitle.setTextSize((getResources().getInteger(R.integer.bookshelf_desc)));
                    } else {
                    	mTvTitle.setTextSize((getResources().getInteger(R.integer.tablet_bookshelf_desc)));
                    }
                }

                // These params are changed only in the final else branch, which sets the width to
                // WRAP_CONTENT.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.rootlayoutbookview).getLayoutParams();

                // The placeholder is set before any load, so a book with a null or empty thumbnail
                // URI keeps showing it.
                getmBookThumbImage().setImageResource(R.drawable.placeholder);
                
                mLrImageLoader = new LrImageLoader(mContext);
                if (mBookDao.getThumbURI() != null && !mBookDao.getThumbURI().isEmpty()) {
                    // The URI is stored as the image view's tag alongside the load request for
                    // this book ID.
                    mBookThumbImage.setTag(mBookDao.getThumbURI());
                    mLrImageLoader.display(mBookDao.getBookID(), mBookDao.getThumbURI(), mBookThumbImage,
                            R.drawable.placeholder);
                }
                // Online-mode books get the play icon and no mask here; the branches below may
                // still change both.
                if (dao.getBookMode() != null && mBookDao.getBookMode().equalsIgnoreCase(getResources().getString(R.string.book_mode_Online))) {
                    mTvDownloadIcon.setText(ShelfUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT);
                    findViewById(R.id.maskOverlay).setVisibility(View.GONE);
                } else {
                    mTvDownloadIcon.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
                }

                // Downloaded books show the update icon when the versions differ and otherwise
                // hide every download visual. Books not yet downloaded fall through DOWNLOADING,
                // INITIALIZE, a partial package on disk, online mode, and finally any other state.
                if (dao.isBookDownloaded()) {
                    if (isBookUpdateAvailable) {
                        mTvDownloadIcon.setVisibility(View.VISIBLE);
                        mTvDownloadIcon.setText(ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT);
                        mTvDownloadIcon.setTextColor(ShelfUIConstants.SHELF_BOOK_UPDATE_IC__TEXTCOLOR);
                        mTvDownloadIcon.setBackgroundColor(ShelfUIConstants.SHELF_BOOK_UPDATE_IC__BGCOLOR);
                    } else {
                        mTvDownloadIcon.setVisibility(View.GONE);
                        findViewById(R.id.maskOverlay).setVisibility(View.GONE);
                        mTvProgress.setVisibility(View.GONE);
                        mCircularProgress.setVisibility(View.GONE);
                        mBookDao.getBookFileSize();
                    }
                } else {
                    if (dao.getCurrentState() == BookState.DOWNLOADING) {
                        findViewById(R.id.maskOverlay).setVisibility(View.VISIBLE);
                        mTvDownloadIcon.setVisibility(View.INVISIBLE);
                        // This early return also skips the video/category icon setup at the end of
                        // the method.
                        return;
                    } else if (dao.getCurrentState() == BookState.INITIALIZE) {
                        mCircularProgress.setVisibility(View.GONE);
                        mTvProgress.setVisibility(View.VISIBLE);
                        mTvProgress.setText(getResources().getString(R.string.loading_progress));
                        mCircularProgress.setVisibility(View.INVISIBLE);
                        mTvDownloadIcon.setVisibility(View.INVISIBLE);
                        findViewById(R.id.maskOverlay).setVisibility(View.VISIBLE);
                    } else if (dao.IsPhysicalPackageAvailable() && !dao.isBookDownloaded()) {
                        mTvDownloadIcon.setVisibility(View.VISIBLE);
                        mTvDownloadIcon.setText(ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
                        mCircularProgress.setVisibility(View.GONE);
                        findViewById(R.id.maskOverlay).setVisibility(View.VISIBLE);
                        mTvProgress.setVisibility(View.GONE);
                    } else if (dao.getBookMode() != null && mBookDao.getBookMode().equalsIgnoreCase(getResources().getString(R.string.book_mode_Online))) {
                        mTvDownloadIcon.setVisibility(View.VISIBLE);
                        mTvDownloadIcon.setText(ShelfUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT);
                        findViewById(R.id.maskOverlay).setVisibility(View.GONE);
                    } else {
                        params.width = LayoutParams.WRAP_CONTENT;
                        findViewById(R.id.maskOverlay).setVisibility(View.VISIBLE);
                        stateUpdated(dao.getCurrentState(), dao);
                    }

                }

                // The asset type is compared to the enum's name exactly. Only the non-video branch
                // forces the icon visible.
                if (mBookDao.getBookAssetType().equals(EBookType.VIDEO.toString())) {
                    mIconToIdentify.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);
                } else {
                    mIconToIdentify.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
                    mIconToIdentify.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public IBook getData() {
        return mBookDao;
    }

    @Override
    public void destroy() {
    }

    /**
     * Ignored when state is null or when vo is not this tile's book. PAUSED and INITIALIZE are
     * handled like the other states, and unknown states only reach the preview forwarding below.
     */
    @Override
    public void stateUpdated(BookState state, IBook vo) {
        if (state != null && vo.equals(mBookDao)) {
            switch (state) {
            case COMPLETED:
                onDownloadCompleted();
                break;
            case DOWNLOADED:
                onDownloaded();
                break;
            case DOWNLOADING:
                onDownloading();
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

            case INITIALIZE :
                onInitialize(vo);
                break;
            default:
                break;
            }

            // The event is forwarded after local handling, and only by the tile whose book ID
            // equals the static initiatedBookID.
            if (initiatedBookID == mBookDao.getBookID()) {
                previewDownloadListener.stateUpdated(state, vo);
            }
        }
    }

    private void onInitialize(IBook vo) {
    	mTvDownloadIcon.setVisibility(View.GONE);
        mTvProgress.setVisibility(View.VISIBLE);
        mTvProgress.setText(getResources().getString(R.string.loading_progress));
        mCircularProgress.setVisibility(View.INVISIBLE);
	}

	private void onWaitingToBeInQueue() {
        mTvProgress.setVisibility(View.VISIBLE);
        mTvProgress.setText(getResources().getString(R.string.loading_progress));
        mTvDownloadIcon.setVisibility(View.GONE);

    }

    private void onInQueue() {
        mTvDownloadIcon.setVisibility(View.GONE);
        mTvProgress.setText(getResources().getString(R.string.loading_progress));
        mTvProgress.setVisibility(View.VISIBLE);
    }

    private void onDownloadCompleted() {
        mTvProgress.setVisibility(View.VISIBLE);

    }

    /**
     * The percentage is currSize / totalSize * 100. For example, 2.5 of 10 gives 25, shown as
     * "25%", with the ring set to 25.
     */
    private void onDownloading() {

    	float prog = 0, tot = 0, val = 0;

        if (mBookDao != null) {
            prog = mBookDao.getCurrSize();
            tot = mBookDao.getTotalSize();
        }

        // While nothing has arrived yet (prog is 0), the text and ring keep their previous values,
        // but both are still made visible below.
        if (prog > 0.00) {
            val = (float) (prog / tot) * 100;
            mTvProgress.setText(String.format("%.0f", val) + "%");
            mCircularProgress.setProgress((int) (val));
        }

        mTvDownloadIcon.setVisibility(View.GONE);
        mCircularProgress.setVisibility(View.VISIBLE);
        mTvProgress.setVisibility(View.VISIBLE);

    }

    /**
     * An OK alert is shown every time this state arrives, anchored on the progress view.
     */
    private void onDownloadingError() {
        mTvDownloadIcon.setVisibility(View.VISIBLE);
        mTvProgress.setVisibility(View.INVISIBLE);

        mCircularProgress.setVisibility(View.INVISIBLE);
        DialogUtils.showOKAlert(mTvProgress, 1, mContext,  getResources()
                .getString(R.string.alert_title), getResources()
                .getString(R.string.alert_download_intrupt), null);
    }

    private void onDownloaded() {
        mTvDownloadIcon.setVisibility(View.GONE);
        mTvProgress.setVisibility(View.VISIBLE);

    }

    private void onDownloadingNotStarted() {
        mTvDownloadIcon.setVisibility(View.VISIBLE);
        findViewById(R.id.maskOverlay).setVisibility(View.VISIBLE);
        mTvProgress.setVisibility(View.INVISIBLE);
        mCircularProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * The ring is reset to 0 and the text shows the loading string until onDownloading reports
     * real sizes.
     */
    private void onDownloadingStarted() {
        mTvDownloadIcon.setVisibility(View.GONE);
        mTvProgress.setVisibility(View.VISIBLE);
        mTvProgress.setText(getResources().getString(R.string.loading_progress));

        mCircularProgress.setVisibility(View.VISIBLE);
        mCircularProgress.setProgress(0.0F);
    }

    /**
     * The same visuals as the partial-package branch in setData, so a pause looks the same whether
     * it is pushed live or rebuilt on bind.
     */
    private void onDownloadingPause() {
        mTvDownloadIcon.setVisibility(View.VISIBLE);
        mTvDownloadIcon.setText(ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
        findViewById(R.id.maskOverlay).setVisibility(View.VISIBLE);
        mCircularProgress.setVisibility(View.INVISIBLE);
        mTvProgress.setVisibility(View.INVISIBLE);
    }

    private void onUnzipping() {
    }

    /**
     * Every download visual and the mask are cleared, leaving just the cover and title.
     */
    private void onUnzipped() {
        mTvProgress.setVisibility(View.INVISIBLE);
        mTvDownloadIcon.setVisibility(View.INVISIBLE);
        mCircularProgress.setVisibility(View.INVISIBLE);
        findViewById(R.id.maskOverlay).setVisibility(View.GONE);
    }

    /**
     * The download icon and mask come back, so the book can be tapped to try again.
     */
    private void onUnzippingError() {
        mTvProgress.setVisibility(View.INVISIBLE);
        mTvDownloadIcon.setVisibility(View.VISIBLE);
        mCircularProgress.setVisibility(View.INVISIBLE);
        findViewById(R.id.maskOverlay).setVisibility(View.VISIBLE);
    }

    public ImageView getmBookThumbImage() {
        return mBookThumbImage;
    }

    public void setmBookThumbImage(ImageView mBookThumbImage) {
        this.mBookThumbImage = mBookThumbImage;
    }

    /**
     * These lookups run findViewById on every call, against ids in whichever layout init inflated.
     */
    public FrameLayout getImageBorder() {
        return (FrameLayout) findViewById(R.id.maincontainer);
    }

    public LinearLayout getImageContainer() {
        return (LinearLayout) findViewById(R.id.rootlayoutbookview);
    }
    
    public View getArrowSelector() {
        return (View) findViewById(R.id.arrowSelector);
    }

    /**
     * Both click targets first store mPosition and mBookDao in GlobalBookPositionManager and only
     * then call the host. The tablet host takes priority over the mobile one when both are set.
     */
    @Override
    public void onClick(View v) {

        if (v == mMoreInfoLayout) {
            GlobalBookPositionManager.getInstance().setLastSelectedBookPosition(mPosition);
            GlobalBookPositionManager.getInstance().setLastSelectedBook(mBookDao);
            if (_previewLayout != null) {
                // getPosition() returns the same mPosition that was stored just above.
                _previewLayout.initiatePreviewOpen(getPosition());
            } else if (_mobilePreviewlayout != null) {
                _mobilePreviewlayout.openPreview(mPosition);
            }
        }

        else if (v.getId() == R.id.download_layer) {
            GlobalBookPositionManager.getInstance().setLastSelectedBookPosition(mPosition);
            GlobalBookPositionManager.getInstance().setLastSelectedBook(mBookDao);

            if (_previewLayout != null) {
                _previewLayout.initiateDownload(mBookDao, mPosition);
            } else if (_mobilePreviewlayout != null) {
                _mobilePreviewlayout.initiateDownload(mBookDao, mPosition);
            }
        }
    }

    public int getPosition() {
        return mPosition;
    }
}

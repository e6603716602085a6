/*
 * Renders one book tile on a shelf: its cover thumbnail, title, update badge, mask overlay, delete
 * icon and a circular download button. The constructor inflates the layout, binds the book through
 * setData and then applies the starting download state. setData registers the view as the book's
 * download-state listener, so later progress reaches stateUpdated, which sends each state to a
 * handler that changes the button and the percent label. Download progress fills the button from 0
 * to 50 and unzip progress from 50 to 100. setEditMode and showHideDeleteAccToState both read the
 * shared edit flag and the bound book.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.ImageDownloader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.kitaboocloud.views.circularprogress.CircularProgressButton;

import java.io.File;

public class BookView extends FrameLayout implements IDestroyable, DownloadListener {

    private ImageView _bookThumbImage;
    private CardView _cardLayout;
    private TextView _imgDelete;
    private TextView _tvProgress;
    private TextView _tvTitle;
    private Context _context;
    private CircularProgressButton _downloadprogressbaritem;
    private UserBookVO _bookDao;
    private ImageView _updateBookThumbImage;
    /**
     * Folder for cached cover thumbnails; each one is stored as the book's ISBN followed by
     * ".png".
     */
    private String extractFolder = Constants.ALLBOOKROOTPATH
            + File.separator + "thumbnailcache";
    /**
     * Set only through setEditMode; showHideDeleteAccToState shows the delete icon just while it
     * is true.
     */
    private boolean iseditmode = false;
    public BookView(final Context context, BookState state, IBook book) {
        super(context);
        _context = context;
        this.setDrawingCacheEnabled(true);
        // init must come before setData, which writes to the views it binds, and setData before
        // stateUpdated, because the progress handlers read sizes from the bound book.
        init();
        this.setData(book);
        stateUpdated(state, book);

    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.book_layout, this);
        set_bookThumbImage((ImageView) findViewById(R.id.bookThumbImage));
        _cardLayout = (CardView) findViewById(R.id.rootlayoutbookview);
        _imgDelete = (TextView) findViewById(R.id.imgdelete);
        _tvProgress = (TextView) findViewById(R.id.tvProgress);
        _tvTitle = (TextView) findViewById(R.id.txtDetails);
        _downloadprogressbaritem = (CircularProgressButton) findViewById(R.id.downloadprogressbaritem);
        _updateBookThumbImage=(ImageView)findViewById(R.id.bookUpdateImage);
        // The icon views use font glyphs, so the typeface has to be set before they can show
        // anything.
        setUpIconFonts();

    }

    private void setUpIconFonts() {
        final Typeface typeFace = Typefaces.get(_context,
                _context.getResources().getString(R.string.kitaboo_font_file_name));
        _imgDelete.setTypeface(typeFace);
        _imgDelete.setAllCaps(false);
        _imgDelete.setText(ShelfUIConstants.BOOK_DELETE_IC_TEXT);
        _imgDelete.setTextColor(ShelfUIConstants.BOOK_DELETE_IC_TEXTCOLOR);

        _downloadprogressbaritem.setTypeface(typeFace);
        _downloadprogressbaritem.setAllCaps(false);
        _downloadprogressbaritem.setTextColor(ShelfUIConstants.DOWNLOAD_IC_TEXTCOLOR);
        _downloadprogressbaritem.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
        // The idle and pause texts use the same glyph as the main text, so the button shows the
        // download icon in those states too.
        _downloadprogressbaritem.setIdleText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
        _downloadprogressbaritem.setPauseText(ShelfUIConstants.DOWNLOAD_IC_TEXT);

    }

    /**
     * A null book is ignored and leaves the view as it was. Any other book must be a UserBookVO,
     * since it is cast to one.
     */
    public void setData(final IBook dao) {

        if (dao != null) {

            _bookDao = (UserBookVO) dao;
            _bookDao.setDownloadStateListener(this);
            this._tvTitle.setText(_bookDao.getBookTitle());
            this._tvTitle.setMaxLines(3);
            // The title colour comes from the user's shelf settings as a colour string that
            // Color.parseColor must accept.
            this._tvTitle.setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getBookShelfIconsColor()));

            final FrameLayout.LayoutParams params = (LayoutParams) BookView.this
                    .findViewById(R.id.rootlayoutbookview).getLayoutParams();
            // The placeholder shows until a thumbnail bitmap replaces it below.
            get_bookThumbImage().setImageResource(R.drawable.placeholder);
            // Despite its name, this flag is true when the previous and updated version strings
            // match; the update badge is shown only when they differ, for example "1.0" against
            // "1.1".
            boolean isBookUpdateAvailable=_bookDao.getPreviousBookVersion().equalsIgnoreCase(_bookDao.getUpdatedBookVersion());
            _updateBookThumbImage.setVisibility(View.GONE);
            if(!isBookUpdateAvailable)
            {
                _updateBookThumbImage.setVisibility(View.VISIBLE);

            }
            else
            {
                _updateBookThumbImage.setVisibility(View.GONE);
    }
            // A cached thumbnail is used first. Otherwise a prepacked book reads page 1 from its
            // own assets folder, and any other book downloads the cover from its thumb URI into
            // the cache path.
            try {

                final File imageCacheFolder = new File(extractFolder, _bookDao
                        .getBookISBN() + ".png");


                if (!imageCacheFolder.exists()) {

                    if (_bookDao.IsPrepackedBook()) {
                        File thumbImageFileFolder = new File(Utils.getBookFolderPathCompat(""
                                + _bookDao.getBookID(), _bookDao
                                .getBookISBN())
                                + File.separator + "/assets/images/thumbnails/page_1.png");
                        get_bookThumbImage().setImageBitmap(BitmapFactory.decodeFile(thumbImageFileFolder.getAbsolutePath()));
                    } else {
                        new ImageDownloader(_context, get_bookThumbImage(), false, imageCacheFolder).execute(_bookDao
                                .getThumbURI(), imageCacheFolder.getAbsolutePath());
                    }
                } else {
                    get_bookThumbImage().setImageBitmap(BitmapFactory.decodeFile(imageCacheFolder.getAbsolutePath()));
                }
            } catch (Exception e) {
            }
            if (dao.isBookDownloaded()) {
                _imgDelete.setVisibility(View.INVISIBLE);
                if(!isBookUpdateAvailable)
                {
                // For a downloaded book whose versions differ, the mask stays over the cover next
                // to the update badge.
                findViewById(R.id.maskOverlay).setVisibility(View.VISIBLE);}
                else
                {
                findViewById(R.id.maskOverlay).setVisibility(View.GONE);
                }
                _downloadprogressbaritem.setVisibility(View.GONE);
                // A downloaded book's button is hidden but set to full progress, 100.
                _downloadprogressbaritem.setProgress(100);
            } else {
                params.width = LayoutParams.WRAP_CONTENT;
                if (dao.IsPhysicalPackageAvailable()) {
                    // A book with a physical package available gets the same -2 progress value
                    // that the pause handler uses; any other book starts at 0.
                    _downloadprogressbaritem.setProgress(-2.0F);
                } else {
                    _downloadprogressbaritem.setProgress(0.0F);
                }
                _imgDelete.setVisibility(View.INVISIBLE);
                _updateBookThumbImage.setVisibility(View.GONE);
                findViewById(R.id.maskOverlay).setVisibility(View.VISIBLE);

            }
            // Prepacked books are skipped, so their delete icon stays invisible as set above.
            if (!_bookDao.IsPrepackedBook()) {
                showHideDeleteAccToState();
            }

            // A tile whose book is being dragged is hidden but keeps its place in the layout.
            if (_bookDao.isDragging()) {
                setVisibility(INVISIBLE);
            } else {
                setVisibility(VISIBLE);
            }

        }
    }

    /**
     * Requires setData to have bound a book first, since it reads _bookDao without a null check.
     */
    public void showHideDeleteAccToState() {
        if (!_bookDao.IsPrepackedBook()) {
            if (iseditmode)
                _imgDelete.setVisibility(View.VISIBLE);
            else
                _imgDelete.setVisibility(View.INVISIBLE);
        }
    }

    public IBook getData() {
        return _bookDao;
    }

    @Override
    public void destroy() {

    }


// ******************* Listener Methods
// *************************************************

    @Override
    public void stateUpdated(BookState state, IBook vo) {
        // A null state changes nothing; each known state has one handler, and any other value
        // falls to the empty default.
        if (state != null) {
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


                default:
                    break;
            }
        }
    }

    private void onWaitingToBeInQueue() {
        _tvProgress.setVisibility(View.VISIBLE);
        // Waiting and queued books both get a spinning indeterminate button with no percent value.
        _downloadprogressbaritem.setIndeterminateProgressMode(true);
        _downloadprogressbaritem.setVisibility(View.VISIBLE);

    }

    private void onInQueue() {
        _tvProgress.setVisibility(View.VISIBLE);
        _downloadprogressbaritem.setIndeterminateProgressMode(true);
        _downloadprogressbaritem.setVisibility(View.VISIBLE);

    }

    private void onDownloadCompleted() {
        _tvProgress.setVisibility(View.VISIBLE);
        _downloadprogressbaritem.setIndeterminateProgressMode(false);
        _downloadprogressbaritem.setVisibility(View.VISIBLE);

    }

    /**
     * Sizes stay 0 when no book is bound, so nothing is written to the button or label beyond
     * making them visible.
     */
    private void onDownloading() {
        float prog1 = 0;
        float tot1 = 0;

        if (_bookDao != null) {
            prog1 = _bookDao.getCurrSize();

            tot1 = _bookDao.getTotalSize();

        }
        _downloadprogressbaritem.setVisibility(View.VISIBLE);
        if (prog1 > 0) {
            // The download phase fills only the first half of the button, for example 30 of 60
            // units gives (30/60)*50 = 25 and the label "25%".
            float val = (prog1 / tot1) * 50;
            _downloadprogressbaritem.setProgress(val);
            _tvProgress.setText(String.format("%.0f", val)
                    + "%");
        }

        _downloadprogressbaritem.setVisibility(View.VISIBLE);
        _downloadprogressbaritem.setIndeterminateProgressMode(false);
        _tvProgress.setVisibility(View.VISIBLE);
    }

    private void onDownloadingError() {

        _downloadprogressbaritem.setVisibility(View.INVISIBLE);
        _downloadprogressbaritem.setIndeterminateProgressMode(false);
        _tvProgress.setVisibility(View.INVISIBLE);
        // Besides hiding the progress views, a download error opens an OK alert with the
        // interrupted-download message.
        DialogUtils.showOKAlert(_tvProgress,1,_context, getResources().getString(R.string.alert_title),
                getResources().getString(R.string.alert_download_intrupt), null);
    }

    private void onDownloaded() {
        _downloadprogressbaritem.setVisibility(View.VISIBLE);
        _downloadprogressbaritem.setIndeterminateProgressMode(false);
        _tvProgress.setVisibility(View.VISIBLE);
    }

    private void onDownloadingNotStarted() {
        _downloadprogressbaritem.setVisibility(View.VISIBLE);
        _downloadprogressbaritem.setIndeterminateProgressMode(false);
        _tvProgress.setVisibility(View.INVISIBLE);
    }

    private void onDownloadingStarted() {
        _downloadprogressbaritem.setVisibility(View.VISIBLE);
        _downloadprogressbaritem.setIndeterminateProgressMode(false);
        _tvProgress.setVisibility(View.VISIBLE);

    }

    private void onDownloadingPause() {
        _downloadprogressbaritem.setIndeterminateProgressMode(false);
        _tvProgress.setVisibility(View.INVISIBLE);
        // The -2 value is the same one setData uses for a book whose physical package is
        // available.
        _downloadprogressbaritem.setProgress(-2.0F);
        _downloadprogressbaritem.setVisibility(View.VISIBLE);
    }

    private void onUnzipping() {
        _downloadprogressbaritem.setIndeterminateProgressMode(false);
        float prg = 0;
        float tot = 0;
        if (_bookDao != null) {
            prg = _bookDao.getCurrSize();
            tot = _bookDao.getTotalSize();

        }

        // The unzip phase fills the second half, for example 30 of 60 units gives 50 + (30/60)*50
        // = 75. No value is written when the current size is 0 or equals the total.
        if (prg > 0 && prg != tot) {
            float val = 50 + ((prg / tot) * 50);
            _downloadprogressbaritem.setProgress(val);
            _tvProgress.setText(String.format("%.0f", val)
                    + "%");

        }
        _downloadprogressbaritem.setVisibility(View.VISIBLE);
        _tvProgress.setVisibility(View.VISIBLE);
    }

    /**
     * A finished or failed unzip hides both the button and the percent label.
     */
    private void onUnzipped() {
        _downloadprogressbaritem.setIndeterminateProgressMode(false);
        _tvProgress.setVisibility(View.INVISIBLE);
        _downloadprogressbaritem.setVisibility(View.INVISIBLE);
    }

    private void onUnzippingError() {
        _downloadprogressbaritem.setIndeterminateProgressMode(false);
        _tvProgress.setVisibility(View.INVISIBLE);
        _downloadprogressbaritem.setVisibility(View.INVISIBLE);
    }


    /**
     * The flag is stored first, so the visibility check right after reads the new value.
     */
    public void setEditMode(boolean isdelete) {
        iseditmode = isdelete;
        showHideDeleteAccToState();
    }

    public ImageView get_bookThumbImage() {
        return _bookThumbImage;
    }

    public void set_bookThumbImage(ImageView _bookThumbImage) {
        this._bookThumbImage = _bookThumbImage;
    }

}

/*
 * Shows a collection's books and the chosen book's details, and sends the action button either to
 * opening the book or to starting its download through the hosting KitabooBookCollectionActivity.
 * The constructor inflates and wires the views; initView must come next, because it stores the
 * activity that every action path calls and applies the user's colors. setRootBook then builds the
 * inner book row, and selectBookForInfo fills the details. mSelBook is shared state: row
 * selection, download state callbacks and the action button all read it. A download blocked on the
 * storage permission waits in mPendingDownload until updatePermissionInPreview receives the
 * permission result.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.KitabooBookCollectionActivity;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.adapters.InnerBookCollectionAdapter;
import com.rentalio.kitaboocloud.bookshelf.BookCollectionCategoryExpandableAdapter;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.listeners.DownloadListener;

import it.sephiroth.android.library.widget.HListView;

/**
 * The child row of an expanded collection-shelf group: for a collection, its books in a
 * horizontal row; below, the details of the selected book with a download / read button.
 */
public class BookCollectionPreviewLayout extends LinearLayout implements View.OnClickListener, DownloadListener {

	/**
	 * Request code given to requestPermissions; updatePermissionInPreview acts only on a result
	 * that carries this same code.
	 */
	private static final int STORAGE_PERMISSION_REQUEST = 2;

	/**
	 * Used only when closing, to clear the selected group of the expandable shelf.
	 */
	private final BookCollectionCategoryExpandableAdapter mCollectionAdapter;
	/**
	 * Passed on to the inner adapter and to BookCollectionInnerBookView.updatePreviewInfo.
	 */
	private final String mCustomBookID;
	/**
	 * Null until initView runs, and the action, permission and row-selection paths all call into
	 * it.
	 */
	private KitabooBookCollectionActivity mActivity;
	private IBook mSelBook;
	/**
	 * Null while the root book is a single book; the null checks in notifyInnerLisAdapter and
	 * initiatePreviewOpen depend on this.
	 */
	private InnerBookCollectionAdapter mInnerAdapter;
	/**
	 * The book whose download waits for the storage permission.
	 */
	private UserBookVO mPendingDownload;

	private RelativeLayout mCollectionContainer, mInfoContainer;
	private TextView mTvCollectionTitle, mTvTitle, mTvAuthor, mTvSize, mTvDescription;
	private HListView mInnerBookList;
	private ImageView mBookThumbImage;
	private Button mBtnAction;
	private LrImageLoader mLrImageLoader;

	public BookCollectionPreviewLayout(Context context, BookCollectionCategoryExpandableAdapter adapter, String customBookId) {
		super(context);
		mCollectionAdapter = adapter;
		mCustomBookID = customBookId;
		setOrientation(VERTICAL);
		// Inflated with attachToRoot true, so the layout's views become children of this
		// LinearLayout and findViewById below can reach them.
		LayoutInflater.from(context).inflate(R.layout.bookcollection_preview_layout, this, true);
		mCollectionContainer = (RelativeLayout) findViewById(R.id.collectionContainer);
		mTvCollectionTitle = (TextView) findViewById(R.id.txtCollectionTitle);
		mInnerBookList = (HListView) findViewById(R.id.innerBookList);
		mInfoContainer = (RelativeLayout) findViewById(R.id.previewInfoContainer);
		mBookThumbImage = (ImageView) findViewById(R.id.previewBookThumb);
		mTvTitle = (TextView) findViewById(R.id.previewBookTitle);
		mTvAuthor = (TextView) findViewById(R.id.previewBookAuthor);
		mTvSize = (TextView) findViewById(R.id.previewBookSize);
		mTvDescription = (TextView) findViewById(R.id.previewBookDescription);
		mBtnAction = (Button) findViewById(R.id.btnPreviewAction);
		mLrImageLoader = new LrImageLoader(context);

		findViewById(R.id.btnColletionClose).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		mBtnAction.setOnClickListener(this);
	}

	/**
	 * Each user setting must be a color string that Color.parseColor accepts, such as "#RRGGBB";
	 * otherwise it throws IllegalArgumentException.
	 */
	public void initView(KitabooBookCollectionActivity activity, IBook selBook) {
		mActivity = activity;
		mSelBook = selBook;
		mCollectionContainer.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getBookCollectionBackground()));
		mTvCollectionTitle.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getBookCollectionColor()));
		mInfoContainer.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_bookshelf_book_detail_background()));
		int detailColor = Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_bookshelf_book_detail_color());
		mTvTitle.setTextColor(detailColor);
		mTvAuthor.setTextColor(detailColor);
		mTvSize.setTextColor(detailColor);
		mTvDescription.setTextColor(detailColor);
	}

	/**
	 * A book with more than one collection entry shows its collection row; a single book does
	 * not.
	 */
	public void setRootBook(IBook rootBook) {
		// A collection of exactly one entry is shown like a single book. For example, 3 entries
		// show the row with 3 items, while 1 entry hides the row.
		if (rootBook != null && rootBook.getBookCollections().size() > 1) {
			mTvCollectionTitle.setText(rootBook.getBookCollectionTitle());
			mInnerAdapter = new InnerBookCollectionAdapter(rootBook.getBookCollections(), getContext(), this, mCustomBookID);
			// The selection is set before the adapter is attached, so the first drawing of the row
			// already marks the current book.
			mInnerAdapter.setSelectedItem(mSelBook);
			mInnerBookList.setAdapter(mInnerAdapter);
			mCollectionContainer.setVisibility(View.VISIBLE);
		} else {
			// Dropped so that later refreshes and row taps do not act on the previous root's
			// adapter.
			mInnerAdapter = null;
			mCollectionContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the details of the book. Its state updates are passed here from its tile, so the
	 * button follows the download.
	 */
	public void selectBookForInfo(IBook book) {
		mSelBook = book;
		// mSelBook is already null at this point, so updateActionButton and stateUpdated do
		// nothing until another book is chosen.
		if (book == null) {
			mInfoContainer.setVisibility(View.GONE);
			return;
		}
		mTvTitle.setText(book.getBookTitle());
		mTvAuthor.setText(book.getAuthorName());
		mTvDescription.setText(book.getDescription());
		setFileSizeVisibility(book.getBookFileSize());
		// The placeholder is reset first so the previous book's cover is not left showing while
		// the new one loads, or when the new book has no thumbnail URI.
		mBookThumbImage.setImageResource(R.drawable.placeholder);
		if (book.getThumbURI() != null && !book.getThumbURI().isEmpty()) {
			mLrImageLoader.display(book.getBookID(), book.getThumbURI(), mBookThumbImage, R.drawable.placeholder);
		}
		updateActionButton();
		BookCollectionBookView.updatePreviewInfo(book.getBookID(), this);
		BookCollectionInnerBookView.updatePreviewInfo(book.getBookID(), this, mCustomBookID);
		mInfoContainer.setVisibility(View.VISIBLE);
	}

	public void notifyInnerLisAdapter() {
		if (mInnerAdapter != null) {
			mInnerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The size in megabytes, hidden when unknown.
	 */
	public void setFileSizeVisibility(String fileSize) {
		// A blank value such as "  " counts as unknown. A value such as "12.5" is inserted into
		// the preview_file_size format.
		if (fileSize == null || fileSize.trim().isEmpty()) {
			mTvSize.setVisibility(View.GONE);
		} else {
			mTvSize.setText(String.format(getResources().getString(R.string.preview_file_size), fileSize));
			mTvSize.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Continues the download that waited for the storage permission, once it is granted.
	 */
	public void updatePermissionInPreview(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults means the request ended without an answer. Only the first result
		// is checked, for the first permission requested.
		if (requestCode == STORAGE_PERMISSION_REQUEST && mPendingDownload != null && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Takes the same path as a download that needs no permission request.
			mActivity.onBookClicked(null, mPendingDownload);
		}
		// Cleared in every case, so after a denial the book is dropped and the user must tap
		// again.
		mPendingDownload = null;
	}

	/**
	 * Opens a downloaded, current book; otherwise starts (or pauses / requeues) its download
	 * through the shelf, asking first for the storage permission where needed.
	 */
	public void initiateDownload(UserBookVO book, int position) {
		// The book opens only when it is downloaded and its two version strings match ignoring
		// case. A downloaded book with "1.2" against "1.3" takes the download path instead.
		// updateActionButton applies the same test, so the two must be kept alike.
		if (book.isBookDownloaded() && book.getPreviousBookVersion().equalsIgnoreCase(book.getUpdatedBookVersion())) {
			mActivity.openBook(book);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.checkPermission(mActivity)) {
			mPendingDownload = book;
			ActivityCompat.requestPermissions(mActivity, Constants.PERMISSIONS_STORAGE, STORAGE_PERMISSION_REQUEST);
		} else {
			mActivity.onBookClicked(null, book);
		}
	}

	/**
	 * A book of the collection row was chosen: it becomes the selected book and its details are
	 * shown.
	 */
	public void initiatePreviewOpen(int position) {
		// A position at or past the end of the row is ignored.
		if (mInnerAdapter != null && position < mInnerAdapter.getCount()) {
			IBook book = mInnerAdapter.getItem(position);
			// The activity is told first, so its record of the inner book matches the one marked
			// and shown.
			mActivity.setInnerBook(book);
			mInnerAdapter.setSelectedItem(book);
			selectBookForInfo(book);
		}
	}

	public void bookDownloadedInColl(boolean isBookDownloaded) {
		// A false value changes nothing.
		if (isBookDownloaded) {
			notifyInnerLisAdapter();
			updateActionButton();
		}
	}

	private void updateActionButton() {
		if (mSelBook == null) {
			return;
		}
		boolean canRead = mSelBook.isBookDownloaded() && mSelBook.getPreviousBookVersion().equalsIgnoreCase(mSelBook.getUpdatedBookVersion());
		mBtnAction.setText(canRead ? R.string.preview_read : R.string.preview_download);
	}

	@Override
	public void stateUpdated(BookState state, IBook book) {
		// Books are matched by ID, not by reference, so an update for another instance of the same
		// book still refreshes the button.
		if (mSelBook != null && book.getBookID() == mSelBook.getBookID()) {
			updateActionButton();
		}
	}

	/**
	 * Both close buttons hide the preview. While it is on screen they also collapse its group and
	 * clear the selection, so the same book can be opened again.
	 */
	@Override
	public void onClick(View v) {
		if (v == mBtnAction) {
			if (mSelBook != null) {
				// The cast requires the selected book to be a UserBookVO.
				initiateDownload((UserBookVO) mSelBook, GlobalBookPositionManager.getInstance().getLastSelectedBookPosition());
			}
		} else {
			// Both panels are hidden whether or not the layout is attached.
			mCollectionContainer.setVisibility(View.GONE);
			mInfoContainer.setVisibility(View.GONE);
			if (getParent() != null) {
				// -1 is the "no selection" value for both the group and the book position.
				mCollectionAdapter.setSelectedPosition(-1, null);
				GlobalBookPositionManager.getInstance().setLastSelectedBookPosition(-1);
			}
		}
	}
}

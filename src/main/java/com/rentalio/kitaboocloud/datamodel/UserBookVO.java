/*
 * Carries a book's metadata as plain get/set pairs and its download progress as a BookState. Each
 * queue and unzip callback maps to one state through setCurrentState, which stores it and calls
 * the download listener with the state and this book. updateProgress stores sizes and calls the
 * same listener with the unchanged state, so the tile tells progress apart from a state change by
 * reading getCurrSize and getTotalSize. The downloaded flag is kept apart from the state:
 * downloadCompleted and downloadError only set that flag and tell no listener. Preview results go
 * to a second, separate listener.
 */
package com.rentalio.kitaboocloud.datamodel;

import com.rentalio.kitaboocloud.enums.AssetType;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.kitaboocloud.listeners.DownloadPreviewListener;

import java.util.ArrayList;

/**
 * A book on the shelf, as the book list service or the DB gives it, with its download state.
 * Every state change and progress update is passed to the download listener (the book's tile).
 * Text fields start as "" and lists empty, so callers can compare and search them directly.
 */
public class UserBookVO implements IBook {

	/**
	 * Fixes the Java serialization version, so serialized copies stay readable only while this
	 * value is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until set. The book manager matches a service book to a known one by this id, so
	 * both must carry it before a merge.
	 */
	private long mBookID;
	private String mBookTitle = "";
	private String mBookISBN = "";
	private String mAuthorName = "";
	private String mDescription = "";
	private String mThumbURI = "";
	private String mPreviewUri = "";
	private String mDownloadURI = "";
	private String mBookSource = "";
	/**
	 * "" means the size is unknown. The book manager copies in the known book's size only when
	 * this is null or "".
	 */
	private String mBookFileSize = "";
	private String mBookMode = "";
	private String mBookChapterAccess = "";
	private String mBookFilePath = "";
	private String mDictionaryId = "";
	private String mReadItemId = "";
	private String mBookAssetType = "";
	private String mClassJsonList = "";
	private String mLastSyncDate = "";
	/**
	 * The book manager copies a non-empty previous version from the already known book into the
	 * new one, so this survives a refresh from the service.
	 */
	private String mPreviousBookVersion = "";
	private String mUpdatedBookVersion = "";
	private long mCategoryID;
	private String mCategoryName = "";
	private int mBookCollectionID;
	private String mBookCollectionTitle = "";
	private String mBookCollectionType = "";
	private String mBookCollectionThumbnail = "";
	private EBookType mBookType = EBookType.DEFAULT;
	private int mBookPages;
	private int mMaxHighlight;
	private int mMaxWords;
	private boolean mIsBookDownloaded;
	private boolean mIsDragging;
	private boolean mIsBookEncrypt;
	private boolean mIsPhysicalPackageAvailable;
	private boolean mIsUgcChanged;
	private boolean mIsPrepackedBook;
	private boolean mIsClassAssociated;
	/**
	 * Both lists start empty and are returned live. Their setters replace them and can store null.
	 */
	private ArrayList<IBook> mBookCollections = new ArrayList<IBook>();
	private ArrayList<IClass> mClassList = new ArrayList<IClass>();

	/**
	 * A new book starts in NOT_STARTED, which isBookDownloading reports as false.
	 */
	private BookState mCurrentState = BookState.NOT_STARTED;
	/**
	 * Both sizes stay 0 until the first updateProgress. Their units are whatever the caller
	 * passes.
	 */
	private float mCurrSize;
	private float mTotalSize;
	/**
	 * Both listeners are transient, so Java serialization leaves them out and a deserialized book
	 * notifies no one until they are set again.
	 */
	private transient DownloadListener mDownloadStateListener;
	private transient DownloadPreviewListener mDownloadPreviewStateListener;

	public UserBookVO() {
	}

	@Override
	public long getBookID() {
		return mBookID;
	}

	@Override
	public void setBookID(long id) {
		this.mBookID = id;
	}

	/**
	 * Same as setBookID (the book list service uses this name).
	 */
	public void setId(long id) {
		// Writes the same field as setBookID, so whichever of the two is called last wins.
		this.mBookID = id;
	}

	@Override
	public String getBookTitle() {
		return mBookTitle;
	}

	@Override
	public void setBookTitle(String bookTitle) {
		this.mBookTitle = bookTitle;
	}

	@Override
	public String getBookISBN() {
		return mBookISBN;
	}

	@Override
	public void setBookISBN(String isbn) {
		this.mBookISBN = isbn;
	}

	@Override
	public String getAuthorName() {
		return mAuthorName;
	}

	@Override
	public void setAuthorName(String authorName) {
		this.mAuthorName = authorName;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	@Override
	public String getThumbURI() {
		return mThumbURI;
	}

	public void setThumbURI(String thumbURI) {
		this.mThumbURI = thumbURI;
	}

	@Override
	public String getPreviewUri() {
		return mPreviewUri;
	}

	@Override
	public void setPreviewUri(String previewURI) {
		this.mPreviewUri = previewURI;
	}

	@Override
	public String getDownloadURI() {
		return mDownloadURI;
	}

	public void setDownloadURI(String downloadURI) {
		this.mDownloadURI = downloadURI;
	}

	@Override
	public String getBookSource() {
		return mBookSource;
	}

	@Override
	public void setBookSource(String bookSource) {
		this.mBookSource = bookSource;
	}

	@Override
	public String getBookFileSize() {
		return mBookFileSize;
	}

	@Override
	public void setBookFileSize(String fileSize) {
		this.mBookFileSize = fileSize;
	}

	@Override
	public String getBookMode() {
		return mBookMode;
	}

	@Override
	public void setBookMode(String mode) {
		this.mBookMode = mode;
	}

	@Override
	public String getBookChapterAccess() {
		return mBookChapterAccess;
	}

	@Override
	public void setBookChapterAccess(String chapterAccess) {
		this.mBookChapterAccess = chapterAccess;
	}

	@Override
	public String getBookFilePath() {
		return mBookFilePath;
	}

	@Override
	public void setBookFilePath(String filePath) {
		this.mBookFilePath = filePath;
	}

	@Override
	public String getDictionaryId() {
		return mDictionaryId;
	}

	@Override
	public void setDictionaryId(String dictionaryId) {
		this.mDictionaryId = dictionaryId;
	}

	@Override
	public String getReadItemId() {
		return mReadItemId;
	}

	@Override
	public void setReadItemId(String itemId) {
		this.mReadItemId = itemId;
	}

	@Override
	public String getBookAssetType() {
		return mBookAssetType;
	}

	@Override
	public void setBookAssetType(String assetType) {
		this.mBookAssetType = assetType;
	}

	@Override
	public String getClassJsonList() {
		return mClassJsonList;
	}

	@Override
	public void setClassJsonList(String classJsonList) {
		this.mClassJsonList = classJsonList;
	}

	@Override
	public String getLastSyncDate() {
		return mLastSyncDate;
	}

	@Override
	public String getPreviousBookVersion() {
		return mPreviousBookVersion;
	}

	public void setPreviousBookVersion(String previousBookVersion) {
		this.mPreviousBookVersion = previousBookVersion;
	}

	@Override
	public String getUpdatedBookVersion() {
		return mUpdatedBookVersion;
	}

	public void setUpdatedBookVersion(String updatedBookVersion) {
		this.mUpdatedBookVersion = updatedBookVersion;
	}

	@Override
	public long getCategoryID() {
		return mCategoryID;
	}

	@Override
	public void setCategoryID(long categoryID) {
		this.mCategoryID = categoryID;
	}

	@Override
	public String getCategoryName() {
		return mCategoryName;
	}

	@Override
	public void setCategoryName(String categoryName) {
		this.mCategoryName = categoryName;
	}

	@Override
	public int getBookCollectionID() {
		return mBookCollectionID;
	}

	@Override
	public void setBookCollectionID(int collectionID) {
		this.mBookCollectionID = collectionID;
	}

	@Override
	public String getBookCollectionTitle() {
		return mBookCollectionTitle;
	}

	@Override
	public void setBookCollectionTitle(String collectionTitle) {
		this.mBookCollectionTitle = collectionTitle;
	}

	@Override
	public String getBookCollectionType() {
		return mBookCollectionType;
	}

	@Override
	public void setBookCollectionType(String collectionType) {
		this.mBookCollectionType = collectionType;
	}

	@Override
	public String getBookCollectionThumbnail() {
		return mBookCollectionThumbnail;
	}

	@Override
	public void setBookCollectionThumbnail(String bookCollectionThumbnail) {
		this.mBookCollectionThumbnail = bookCollectionThumbnail;
	}

	@Override
	public ArrayList<IBook> getBookCollections() {
		return mBookCollections;
	}

	@Override
	public void setBookCollections(ArrayList<IBook> bookCollectionlist) {
		this.mBookCollections = bookCollectionlist;
	}

	@Override
	public EBookType getBookType() {
		return mBookType;
	}

	public void setBookType(EBookType bookType) {
		this.mBookType = bookType;
	}

	@Override
	public int getBookPages() {
		return mBookPages;
	}

	@Override
	public void setBookPages(int pages) {
		this.mBookPages = pages;
	}

	@Override
	public int getMaxHighlight() {
		return mMaxHighlight;
	}

	@Override
	public void setMaxHighlight(int highlight) {
		this.mMaxHighlight = highlight;
	}

	@Override
	public int getMaxWords() {
		return mMaxWords;
	}

	@Override
	public void setMaxWords(int maxWords) {
		this.mMaxWords = maxWords;
	}

	@Override
	public boolean isBookDownloaded() {
		return mIsBookDownloaded;
	}

	public void setBookDownloaded(boolean isBookDownloaded) {
		this.mIsBookDownloaded = isBookDownloaded;
	}

	/**
	 * True from the moment the book waits for the queue until it is unzipped or fails.
	 */
	@Override
	public boolean isBookDownloading() {
		// COMPLETED and DOWNLOADED still count as downloading because unzipping has not finished.
		// NOT_STARTED, UNZIPPED, UNZIP_ERROR and any other state not listed return false.
		switch (mCurrentState) {
			case INITIALIZE:
			case WAITING_TO_BE_IN_QUEUE:
			case IN_QUEUE:
			case STARTED:
			case DOWNLOADING:
			case COMPLETED:
			case DOWNLOADED:
			case UNZIPPING:
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean isDragging() {
		return mIsDragging;
	}

	@Override
	public void setDragging(boolean val) {
		this.mIsDragging = val;
	}

	@Override
	public boolean isBookEncrypt() {
		return mIsBookEncrypt;
	}

	@Override
	public void setBookEncrypt(boolean val) {
		this.mIsBookEncrypt = val;
	}

	@Override
	public boolean IsPhysicalPackageAvailable() {
		return mIsPhysicalPackageAvailable;
	}

	public void setPhysicalPackageAvailable(boolean isPhysicalPackageAvailable) {
		this.mIsPhysicalPackageAvailable = isPhysicalPackageAvailable;
	}

	@Override
	public boolean IsUgcChanged() {
		return mIsUgcChanged;
	}

	@Override
	public void setUgcChangedStatus(boolean isUgcChanged) {
		this.mIsUgcChanged = isUgcChanged;
	}

	@Override
	public boolean IsPrepackedBook() {
		return mIsPrepackedBook;
	}

	public void setPrepackedBook(boolean isPrepackedBook) {
		this.mIsPrepackedBook = isPrepackedBook;
	}

	@Override
	public boolean IsClassAssociated() {
		return mIsClassAssociated;
	}

	public void setClassAssociated(boolean isClassAssociated) {
		this.mIsClassAssociated = isClassAssociated;
	}

	@Override
	public ArrayList<IClass> getClassList() {
		return mClassList;
	}

	public void setClassList(ArrayList<IClass> classList) {
		this.mClassList = classList;
	}

	/*-------------------------DOWNLOAD-------------------------------*/

	@Override
	public AssetType getAssetType() {
		// Always BOOK for this class, whatever its book type.
		return AssetType.BOOK;
	}

	@Override
	public void setDownloadStateListener(DownloadListener downloadStateListener) {
		// Holds one listener at a time: a new one replaces the old, and null stops all state and
		// progress calls.
		this.mDownloadStateListener = downloadStateListener;
	}

	@Override
	public BookState getCurrentState() {
		return mCurrentState;
	}

	/**
	 * Stores the state and tells the download listener.
	 */
	@Override
	public void setCurrentState(BookState currentState) {
		// No transition is checked, so any state may follow any other, and setting the same state
		// again still calls the listener.
		this.mCurrentState = currentState;
		notifyStateListener();
	}

	/**
	 * The download manager passes (progress, total); the tile reads them back through
	 * getCurrSize / getTotalSize when it is told.
	 */
	@Override
	public void updateProgress(float progress, float total) {
		// Both values are stored without checks and the state is left alone. For example,
		// updateProgress(512, 2048) while in DOWNLOADING sends DOWNLOADING again, and the tile can
		// compute 512 / 2048 = 25%.
		this.mCurrSize = progress;
		this.mTotalSize = total;
		notifyStateListener();
	}

	public float getCurrSize() {
		return mCurrSize;
	}

	public float getTotalSize() {
		return mTotalSize;
	}

	private void notifyStateListener() {
		if (mDownloadStateListener != null) {
			// The listener runs on the caller's thread, since nothing here posts to the UI thread.
			mDownloadStateListener.stateUpdated(mCurrentState, this);
		}
	}

	@Override
	public void waitingToBeInQueue() {
		// The three queue callbacks map in order to WAITING_TO_BE_IN_QUEUE, IN_QUEUE and STARTED.
		setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);
	}

	@Override
	public void downloadInQueue() {
		setCurrentState(BookState.IN_QUEUE);
	}

	@Override
	public void downloadStart() {
		setCurrentState(BookState.STARTED);
	}

	/**
	 * Called once the package is downloaded and unzipped.
	 */
	@Override
	public void downloadCompleted() {
		// Only sets the flag. The state stays wherever the unzip callbacks left it, and no
		// listener is called.
		this.mIsBookDownloaded = true;
	}

	@Override
	public void downloadError() {
		// Clears only the flag, without changing the state or calling a listener.
		this.mIsBookDownloaded = false;
	}

	@Override
	public void unzipInQueue() {
		// Maps a package waiting to be unzipped to DOWNLOADED, which isBookDownloading still
		// reports as true.
		setCurrentState(BookState.DOWNLOADED);
	}

	@Override
	public void unzipStart() {
		setCurrentState(BookState.UNZIPPING);
	}

	@Override
	public void unzipCompleted() {
		// UNZIPPED is the state that makes isBookDownloading return false after a successful
		// download.
		setCurrentState(BookState.UNZIPPED);
	}

	@Override
	public void unzipError() {
		// Moves to a state that isBookDownloading reports as false. The downloaded flag is not
		// touched here.
		setCurrentState(BookState.UNZIP_ERROR);
	}

	/*-------------------------PREVIEW-------------------------------*/

	@Override
	public void setDownloadPreviewStateListener(DownloadPreviewListener listener) {
		this.mDownloadPreviewStateListener = listener;
	}

	@Override
	public void downloadPreviewCompleted() {
		// With no preview listener set, the result is dropped. The download state and flag are not
		// changed by either preview callback.
		if (mDownloadPreviewStateListener != null) {
			mDownloadPreviewStateListener.downloadPreviewCompleted(this);
		}
	}

	@Override
	public void downloadPreviewError() {
		if (mDownloadPreviewStateListener != null) {
			mDownloadPreviewStateListener.downloadPreviewError(this);
		}
	}
}

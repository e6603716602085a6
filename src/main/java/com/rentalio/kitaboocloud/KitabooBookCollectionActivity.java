package com.rentalio.kitaboocloud;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentalio.bookreader.HelpActivity;
import com.rentalio.database.controller.DBController;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.ImageDownloader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.abstracts.BaseActivity;
import com.rentalio.kitaboocloud.bookshelf.BookCollectionCategoryExpandableAdapter;
import com.rentalio.kitaboocloud.bookshelf_5_0.login.NewLoginScreen;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.model.BookShelfViewHelper;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * The tablet shelf of book collections. Each category is a group of an ExpandableListView whose
 * header holds a horizontal row of books and collections; the single child of the expanded group
 * is the preview of the selected book (BookCollectionPreviewLayout).
 */
public class KitabooBookCollectionActivity extends BaseActivity implements View.OnClickListener {
	private ExpandableListView mExpandedList;
	private BookCollectionCategoryExpandableAdapter mCollectionAdapter;
	private LinearLayout mBookshelfHeaderLayout;
	private ImageView mImgLogo;
	private Button mBtnTopaccesscode, mBtnLogin;
	private ImageDownloader mLogoLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void init() {
		super.init();
		initView(getIntent(), 0, R.layout.activity_book_collection);
	}

	@Override
	protected void activitysetting() {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void initialization() {
		mBookshelfHeaderLayout = (LinearLayout) findViewById(R.id.topContainer);
		mImgLogo = (ImageView) findViewById(R.id.imglogo);
		mBtnTopaccesscode = (Button) findViewById(R.id.btnaccesscode);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		mExpandedList = (ExpandableListView) findViewById(R.id.downloadedList);
		// The custom book id of a browser launch lets the adapter scroll to that book and start
		// its download once.
		mCollectionAdapter = new BookCollectionCategoryExpandableAdapter(mExpandedList, getIntent().getStringExtra(Constants.CUSTOME_BOOK_ID));
		mExpandedList.setAdapter(mCollectionAdapter);
		if (!getResources().getBoolean(R.bool.show_access_code)) {
			mBtnTopaccesscode.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListeners() {
		mBtnTopaccesscode.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Like the category shelf, access code and sign-out wait while a download runs.
		if (DownloadController.getInstance(this).getDownloadManager().isRunning()) {
			return;
		}
		if (v.getId() == R.id.btnaccesscode) {
			showAccessCodeDialog();
		} else if (v.getId() == R.id.btnLogin && mIsLogin) {
			showSignoutPopup(mBtnLogin);
		}
	}

	@Override
	public void setUpIconFonts() {
		Typeface typeFace = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));
		mBtnLogin.setTypeface(typeFace);
		mBtnLogin.setAllCaps(false);
		mBtnLogin.setText(ShelfUIConstants.SHELF_LOGIN_IC_ENABLE_TEXT);
		mBtnTopaccesscode.setTypeface(typeFace);
		mBtnTopaccesscode.setAllCaps(false);
		mBtnTopaccesscode.setText(ShelfUIConstants.SHELF_ACCESS_CODE_IC_ENABLE_TEXT);
	}

	@Override
	public void setThemeColor() {
		mBookshelfHeaderLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfHeader()));
		mExpandedList.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfBookshelfBack()));
		mBtnLogin.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfUsertxt()));
		mBtnTopaccesscode.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfUsertxt()));
	}

	@Override
	public void setBookShelfLogo() {
		// Same logo rule as the category shelf: the bundled logo, or the cached client logo
		// refreshed from the server.
		try {
			if (getResources().getBoolean(R.bool.isLogoConstant)) {
				mImgLogo.setImageResource(R.drawable.logo);
			} else {
				Constants.CLIENT_LOGO_PATH = Constants.ALLBOOKROOTPATH + "thumbnailcache" + File.separator + Constants.CLIENT_LOGO_PATH_PREFIX + UserController.getInstance(this).getUserVO().getUserID() + ".png";
				File file = new File(Constants.CLIENT_LOGO_PATH);
				if (file.exists()) {
					mImgLogo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
				}
				mLogoLoader = new ImageDownloader(this, mImgLogo, true, file);
				mLogoLoader.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, new String[] { UserController.getInstance(this).getUserSettings().getBookshelfClientLogoUrl(), Constants.CLIENT_LOGO_PATH });
			}
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void userSetting(boolean isLoggedIn) {
		mBtnLogin.setAlpha(isLoggedIn ? 1f : 0.5f);
	}

	/**
	 * Marks every book whose package is on the device as downloaded, then rebuilds the collection
	 * groups (BaseActivity.updateShelf) and hands them to the adapter.
	 */
	@Override
	protected void updateBookAccordingToCategoryMapping() {
		synchronized (mDownlodablebookColl) {
			for (IBook book : mDownlodablebookColl) {
				boolean isBookPackageMissing = Utils.isPhysicalPackageMissing(book.getBookID(), book.getBookISBN(), book.getBookAssetType().equalsIgnoreCase(EBookType.EPUB.toString()), book.getBookAssetType().equals(EBookType.VIDEO.toString()));
				if (!isBookPackageMissing) {
					book.setCurrentState(BookState.UNZIPPED);
					((UserBookVO) book).setBookDownloaded(true);
				}
			}
		}
		updateShelf();
		onShelfUpdatedDelegate();
	}

	@Override
	public void onShelfUpdatedDelegate() {
		mCollectionAdapter.setData(mUsercategoriesColl, this);
		mCollectionAdapter.notifyDataSetChanged();
	}

	@Override
	protected void refreshAdapters() {
		mCollectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshBooksInUnDownloadAdapter() {
		mCollectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void exitBookshelfSearchEditMode() {
		// The collection shelf has no edit mode; its search box lives in the group headers.
	}

	@Override
	public void showHelpScreen() {

	}

	@Override
	public void onProfilePicUploadStatus() {

	}

	/**
	 * Public, so that the preview can report the book chosen inside a collection.
	 */
	@Override
	public void setInnerBook(IBook book) {
		mCollectionAdapter.setInnerSelectedBook(book);
	}

	@Override
	public void setRootBook(IBook book) {
		mCollectionAdapter.setRootSelectedBook(book);
	}

	/**
	 * Opens a downloaded book in the reader, from the centre of the screen.
	 */
	public void openBook(UserBookVO book) {
		launchBookActivity(null, book);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mCollectionAdapter.updatePermissionInPreview(requestCode, permissions, grantResults);
	}

	/**
	 * As on the category shelf, an encrypted download is reported to the server as a consumed
	 * licence before it is recorded; a rejection rolls the book back and removes its unpacked package.
	 */
	@Override
	public void downloadCompleted(IDownloadable sender, boolean decrypt) {
		final UserBookVO book = (UserBookVO) sender;
		if (!decrypt) {
			new PerformPostDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book);
		} else if (!Utils.isOnline(this)) {
			DialogUtils.showOKAlert(new View(this), 1, this, getResources().getString(R.string.alert_title), getResources().getString(R.string.no_internet), this);
		} else {
			KitabooServiceAPI.getObject().getServiceAdapter().bookLicenceConsumed(UserController.getInstance(this).getUserVO().getToken(), book.getBookID(),
					book.getBookType().toString().equalsIgnoreCase("DEFAULT") ? "ANDROID" : book.getBookType().toString(), new IServiceResponseListener() {
						@Override
						public void requestCompleted(IServiceResponse response) {
							new PerformPostDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book);
						}

						@Override
						public void requestErrorOccured(ServiceException exception) {
							book.setCurrentState(BookState.NOT_STARTED);
							book.setBookDownloaded(false);
							new BookShelfViewHelper().deleteBookFromStorage(book, null);
							DownloadController.getInstance(getApplicationContext()).getDownloadManager().setIsRunning(false);
							refreshBooksInUnDownloadAdapter();
							// Session expiry and token refresh are handled as for any request.
							KitabooBookCollectionActivity.this.requestErrorOccured(exception);
						}
					});
		}
	}

	@Override
	public void downloadIntrrupted(IDownloadable dao) {
		// A paused download keeps PAUSED; any other interruption can be started again.
		if (dao.getCurrentState() != BookState.PAUSED) {
			dao.setCurrentState(BookState.NOT_STARTED);
		}
		refreshBooksInUnDownloadAdapter();
	}

	/**
	 * Records the downloaded version and size in the DB off the main thread, then shows the book
	 * as unzipped.
	 */
	private class PerformPostDownloadTask extends AsyncTask<UserBookVO, Void, UserBookVO> {

		@Override
		protected UserBookVO doInBackground(UserBookVO... params) {
			if (params[0].getCurrentState() != BookState.DOWNLOAD_ERROR) {
				params[0].setPreviousBookVersion(params[0].getUpdatedBookVersion());
				String folderPath = Utils.getBookFolderPathCompat(params[0].getBookID() + "", params[0].getBookISBN());
				if (new File(folderPath).exists()) {
					params[0].setBookFileSize("" + Utils.round((double) FileUtils.sizeOfDirectory(new File(folderPath)) / (1024 * 1024), 2));
				}
				DBController.getInstance(KitabooBookCollectionActivity.this).getManager().updateBookInfo(params[0]);
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(UserBookVO result) {
			if (result.getCurrentState() != BookState.DOWNLOAD_ERROR) {
				result.setCurrentState(BookState.UNZIPPED);
			}
			// Redrawing rebuilds the open preview too, so it shows the book as downloaded.
			mCollectionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSignOut() {
		mIsLogin = false;
		userSetting(false);
		mUsercategoriesColl.clear();
		onShelfUpdatedDelegate();
		if (mSignOutPopup != null) {
			mSignOutPopup.dismiss();
		}
		DownloadController.getInstance(this).getDownloadManager().destroy();
		Intent login = new Intent(this, NewLoginScreen.class);
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(login);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("from", true);
		startActivity(intent);
	}
}

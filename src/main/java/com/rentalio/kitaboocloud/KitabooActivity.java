/*
 * Runs the bookshelf screen: a horizontal strip of books that are not yet downloaded and an
 * expandable list of user categories holding their books. BaseActivity drives setup through init
 * and initView and owns the shared state used here: mUsercategoriesColl, mDownlodablebookColl,
 * mIsLogin and the popups. Search and edit mode change only what the category adapter shows or
 * holds, while the full lists stay in those collections. A finished download takes this path:
 * downloadCompleted, an optional licence-consumption call, PerformPostDownloadTask running
 * updateBookMapping off the UI thread, then updateUIAfterDownloadComplete back on it. Most header
 * actions are ignored while the download manager reports that it is running.
 */
package com.rentalio.kitaboocloud;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.rentalio.bookreader.HelpActivity;
import com.rentalio.bookreader.renderer.SafeAsyncTask;
import com.rentalio.database.controller.DBController;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.ImageDownloader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.abstracts.BaseActivity;
import com.rentalio.kitaboocloud.bookshelf.BookDragListener;
import com.rentalio.kitaboocloud.bookshelf.CategoryExpandableAdapter;
import com.rentalio.kitaboocloud.bookshelf.OnDeleteActionListner;
import com.rentalio.kitaboocloud.bookshelf.UnDownloadableBookAdapter;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.model.BookShelfViewHelper;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.views.BookshelfEditSerach;
import com.rentalio.kitaboocloud.views.DrawableClickListener;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;
import com.rentalio.services.manager.ServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * One listener for every header button, for the search box's editor, text, focus and drawable
 * events, for taps in the downloadable strip and for book deletes; the view callbacks branch on
 * view id or drawable position.
 */
public class KitabooActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, View.OnFocusChangeListener, DrawableClickListener, AdapterView.OnItemClickListener, OnDeleteActionListner {
	/**
	 * Frame that holds the downloadable strip; showDownloadedBookGallery,
	 * setDownloadableBookLinkStatus and onBookDelete read its visibility as the strip's open or
	 * closed state.
	 */
	private FrameLayout mDownloadContainer;
	private Button mBtnShowDownloadableBooks, mBtnTopaccesscode, mBtnLogin, mEditButton, mBtnAddcategory, mSearchButton, mBtnDone;
	private RelativeLayout mEditlayout, mSortinglayout;
	private HorizontalListView mDownloadableList;
	private ExpandableListView mExpandedList;
	private CategoryExpandableAdapter mCategoryExpandableAdapter;
	private UnDownloadableBookAdapter mUnDownloadAdapter;
	/**
	 * Search field, visible only in search mode; it swaps places with mSearchButton.
	 */
	private BookshelfEditSerach mSearchBox;
	private ImageView mImgLogo;
	/**
	 * Holds the logo download started in setBookShelfLogo.
	 */
	private ImageDownloader mLogoLoader;
	private EditText mEditTextAddCategory;
	private TextView mTxtViewNothingToDownload, mTvPowerby;
	private View mDividerView;

	/**
	 * Shown while books load; booksUpdated hides it.
	 */
	private ProgressBar mProgressBar;
	private RelativeLayout mBookshelfSubHeaderlayout,mBookshelfAllLayout,mBookshelfFooterLayout;
	private LinearLayout mBookshelfHeaderLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void init() {
		super.init();
		Intent intent = getIntent();
		initView(intent, 0, R.layout.activity_main);
	}

	@Override
	public void showHelpScreen() {

	}
	@Override
	public void initView(Intent intent, int launchMode,int resID) {
		// The category adapter is created before the base setup runs, and it is attached to
		// mExpandedList only after super.initView returns, so the list view must already be looked
		// up by then.
		mCategoryExpandableAdapter = new CategoryExpandableAdapter();
		super.initView(intent, launchMode, resID);
		mExpandedList.setAdapter(mCategoryExpandableAdapter);
		// The drag listener gets the same adapter instance, so drops on the list act on the
		// categories that adapter currently holds.
		mExpandedList.setOnDragListener(new BookDragListener(mCategoryExpandableAdapter));
	}

	/**
	 * Returns the requested visibility unless the show_access_code resource is false, in which
	 * case it is always GONE. For example, isVisible(View.VISIBLE) with the flag off gives GONE,
	 * so login and logout can never reveal a hidden access-code button.
	 */
	private int isVisible(int visibility) {
		if (!getResources().getBoolean(R.bool.show_access_code)) {
			visibility = View.GONE;
		}
		return visibility;
	}

	@Override
	public void setUpIconFonts() {
		// Every header button draws its label in this typeface. setAllCaps(false) keeps each
		// constant label exactly as set, without the all-caps transform.
		Typeface typeFace = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));
		mEditButton.setTypeface(typeFace);
		mEditButton.setAllCaps(false);
		mEditButton.setText(ShelfUIConstants.SHELF_EDIT_IC_ENABLE_TEXT);
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so each
		// settings colour must be a valid colour string such as "#RRGGBB".
		mEditButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));

		mBtnAddcategory.setTypeface(typeFace);
		mBtnAddcategory.setAllCaps(false);
		mBtnAddcategory.setText(ShelfUIConstants.SHELF_ADD_CATEGORY_IC_ENABLE_TEXT);
		mBtnAddcategory.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));

		mSearchButton.setTypeface(typeFace);
		mSearchButton.setAllCaps(false);
		mSearchButton.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
		mSearchButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));

		mBtnShowDownloadableBooks.setTypeface(typeFace);
		mBtnShowDownloadableBooks.setAllCaps(false);
		mBtnShowDownloadableBooks.setText(ShelfUIConstants.SHELF_DOWNLOADABLE_IC_ENABLE_TEXT);
		mBtnShowDownloadableBooks.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfUsertxt()));

		mBtnLogin.setTypeface(typeFace);
		mBtnLogin.setAllCaps(false);
		mBtnLogin.setText(ShelfUIConstants.SHELF_LOGIN_IC_ENABLE_TEXT);
		mBtnLogin.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfUsertxt()));
		// The login and access-code buttons get a fixed background, not one taken from the user
		// settings.
		mBtnLogin.setBackgroundColor(ShelfUIConstants.DOWNLOAD_IC_BG_COLOR);

		mBtnTopaccesscode.setTypeface(typeFace);
		mBtnTopaccesscode.setText(ShelfUIConstants.SHELF_ACCESS_CODE_IC_ENABLE_TEXT);
		mBtnTopaccesscode.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfUsertxt()));
		mBtnTopaccesscode.setBackgroundColor(ShelfUIConstants.DOWNLOAD_IC_BG_COLOR);
	}

	/**
	 * Restores full opacity and shows the logged-in controls; the access-code button still goes
	 * through isVisible. The login button switches to the glyph "B" at 28 sp, and showSignoutPopup
	 * later anchors to this same button.
	 */
	private void enableIconsOnLogin() {
		Typeface typeFace = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));
		mBtnShowDownloadableBooks.setAlpha(1f);
		mBtnShowDownloadableBooks.setVisibility(View.VISIBLE);
		mBtnTopaccesscode.setVisibility(isVisible(View.VISIBLE));
		mEditButton.setAlpha(1f);
		mSearchButton.setAlpha(1f);

		mBtnLogin.setTypeface(typeFace);
		mBtnLogin.setAllCaps(false);
		mBtnLogin.setTextSize(28.0f);
		mBtnLogin.setText("B");
	}

	/**
	 * Mirrors enableIconsOnLogin. INVISIBLE, unlike GONE, keeps the strip toggle's space in the
	 * header, and the login button goes back to the login glyph.
	 */
	private void disableIconsOnLogout() {
		mBtnShowDownloadableBooks.setAlpha(0.5f);
		mBtnShowDownloadableBooks.setVisibility(View.INVISIBLE);
		mBtnTopaccesscode.setVisibility(isVisible(View.INVISIBLE));
		mEditButton.setAlpha(0.5f);
		mSearchButton.setAlpha(0.5f);

		Typeface typeFace = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));
		mBtnLogin.setTypeface(typeFace);
		mBtnLogin.setAllCaps(false);
		mBtnLogin.setTextSize(28.0f);
		mBtnLogin.setText(ShelfUIConstants.SHELF_LOGIN_IC_ENABLE_TEXT);
	}

	@Override
	protected void setInnerBook(IBook book) {
	}

	@Override
	protected void setRootBook(IBook iBook) {
	}

	/**
	 * true means a signed-in user: search, edit and the divider are shown. false hides them and
	 * also removes an open search box entirely.
	 */
	@Override
	public void userSetting(boolean status) {
		if (status) {
			mSearchButton.setVisibility(View.VISIBLE);
			mEditButton.setVisibility(View.VISIBLE);
			mDividerView.setVisibility(View.VISIBLE);
			enableIconsOnLogin();
		}
		else {
			mSearchButton.setVisibility(View.INVISIBLE);
			mEditButton.setVisibility(View.INVISIBLE);
			mDividerView.setVisibility(View.INVISIBLE);
			if (mSearchBox.getVisibility() == View.VISIBLE) {
				mSearchBox.setVisibility(View.GONE);
			}
			disableIconsOnLogout();
		}

	}

	@Override
	public void setBookShelfLogo() {
		try {
			// The isLogoConstant resource chooses between the bundled logo and a per-user logo
			// cached on disk.
			if (getResources().getBoolean(R.bool.isLogoConstant)) {
				mImgLogo.setImageResource(R.drawable.logo);
			} else {
				// show the cached logo first, then refresh it from the server
				Constants.CLIENT_LOGO_PATH = Constants.ALLBOOKROOTPATH + "thumbnailcache" + File.separator + Constants.CLIENT_LOGO_PATH_PREFIX + UserController.getInstance(this).getUserVO().getUserID() + ".png";
				File file = new File(Constants.CLIENT_LOGO_PATH);
				if (file.exists()) {
					mImgLogo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
				}
				// The loader gets the image view and the target file, and runs on the shared
				// thread pool with the logo URL from the user settings and the cache path as its
				// two arguments.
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
	protected void activitysetting() {
		// Runs the activity full screen by setting FLAG_FULLSCREEN under its own mask.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void initialization() {
		mBtnShowDownloadableBooks = (Button) findViewById(R.id.btndownload);
		mBtnShowDownloadableBooks.setAllCaps(false);
		mDownloadContainer = (FrameLayout) findViewById(R.id.downloadContainer);
		mDownloadableList = (HorizontalListView) findViewById(R.id.downloadbooklayout);
		mTxtViewNothingToDownload = (TextView) findViewById(R.id.txtViewNothingToDownload);
		mProgressBar = (ProgressBar) findViewById(R.id.downloadBookProgressWheel);
		// The "nothing to download" text is attached as the strip's empty view but hidden at once;
		// booksUpdated makes it visible, so it cannot show while the progress bar is still
		// loading.
		mDownloadableList.setEmptyView(mTxtViewNothingToDownload);
		mDownloadableList.getEmptyView().setVisibility(View.GONE);
		mBtnTopaccesscode = (Button) findViewById(R.id.btnaccesscode);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);

		// In stand-alone builds the login button stays disabled at half opacity.
		if (getResources().getBoolean(R.bool.isStandAloneEnabled)) {
			mBtnLogin.setAlpha(0.5f);
			mBtnLogin.setEnabled(false);
		}
		mEditButton = (Button) findViewById(R.id.imgedit);

		mEditlayout = (RelativeLayout) findViewById(R.id.editlayout);
		mEditlayout.setVisibility(View.GONE);
		mSortinglayout = (RelativeLayout) findViewById(R.id.sortinglayout);
		mSearchBox = (BookshelfEditSerach) findViewById(R.id.edtserachtext);
		mBtnAddcategory = (Button) findViewById(R.id.btnaddcategory);
		mSearchButton = (Button) findViewById(R.id.imgserach);
		mBtnDone = (Button) findViewById(R.id.btndone);
		mImgLogo = (ImageView) findViewById(R.id.imglogo);

		mDividerView = (View) findViewById(R.id.divider1);
		mExpandedList = (ExpandableListView) findViewById(R.id.downloadedList);
		mBookshelfHeaderLayout=(LinearLayout) findViewById(R.id.topContainer);
		mBookshelfAllLayout = (RelativeLayout) findViewById(R.id.bookshelfLayout);
		mBookshelfFooterLayout= (RelativeLayout) findViewById(R.id.poweredByContainer);
		mBookshelfSubHeaderlayout=(RelativeLayout) findViewById(R.id.layoutfilters);
		mTvPowerby=(TextView) findViewById(R.id.tvPowerByID);

		// Starts visible unless the show_access_code resource hides it.
		mBtnTopaccesscode.setVisibility(isVisible(View.VISIBLE));
	}

	@Override
	protected void setListeners() {
		mBtnLogin.setOnClickListener(this);
		mBtnShowDownloadableBooks.setOnClickListener(this);
		mEditButton.setOnClickListener(this);
		mBtnTopaccesscode.setOnClickListener(this);
		mBtnDone.setOnClickListener(this);
		mBtnAddcategory.setOnClickListener(this);
		mSearchBox.setOnEditorActionListener(this);
		mSearchBox.addTextChangedListener(this);
		mSearchBox.setOnFocusChangeListener(this);
		mSearchBox.setOnClickListener(this);
		mSearchBox.setDrawableClickListener(this);
		mSearchButton.setOnClickListener(this);
		mDownloadableList.setOnItemClickListener(this);
	}

	/**
	 * Toggles the downloadable strip. When it opens, the strip's filter is re-run through the
	 * runnable handed to enableDownload. The null check is needed because mUnDownloadAdapter
	 * exists only after updateBookAccordingToCategoryMapping has run.
	 */
	private void showDownloadedBookGallery() {
		if (mDownloadContainer.getVisibility() == View.VISIBLE) {
			disableDownload(mDownloadContainer);
		}
		else {
			Runnable endActionRunnable = new Runnable() {
				@Override
				public void run() {
					if(mUnDownloadAdapter!=null){
						mUnDownloadAdapter.getFilter().filter("a");
					}
				}
			};
			enableDownload(mDownloadContainer, endActionRunnable);
		}
		// Reads the container's visibility, so it must come after the enable or disable call.
		setDownloadableBookLinkStatus();
	}

	/**
	 * The strip toggle is at full opacity while the strip is open and at 0.4 while it is closed.
	 */
	private void setDownloadableBookLinkStatus() {
		if (mDownloadContainer.getVisibility() == View.VISIBLE) {
			mBtnShowDownloadableBooks.setAlpha(1f);
		}
		else {
			mBtnShowDownloadableBooks.setAlpha(0.4f);
		}
	}

	/**
	 * Access code, sign-out, edit and search do nothing while the download manager is running.
	 * Sign-out also needs mIsLogin, and the strip toggle and Done always act.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnaccesscode) {
			if (!DownloadController.getInstance(this).getDownloadManager().isRunning()) {
				exitBookshelfSearchEditMode();
				showAccessCodeDialog();
			}
		} else if (id == R.id.btndownload) {
			showDownloadedBookGallery();
		} else if (id == R.id.btnLogin) {
			if (mIsLogin) {
				if (!DownloadController.getInstance(this).getDownloadManager().isRunning()) {
					exitBookshelfSearchEditMode();
					showSignoutPopup(mBtnLogin);
				}
			}
		} else if (id == R.id.imgedit) {
			if (!DownloadController.getInstance(this).getDownloadManager().isRunning()) {
				exitSearchMode();
				// Each category's current name is copied into modifiedName so that edits go there
				// and can be compared and saved when Done is pressed.
				for (UserCategoryVO userCatagories : mUsercategoriesColl) {
					userCatagories.setModifiedName(userCatagories.getCatagoryName());
				}
				mCategoryExpandableAdapter.setEditable(true);
				mCategoryExpandableAdapter.notifyDataSetChanged();
				mEditButton.setVisibility(View.GONE);
				mEditlayout.setVisibility(View.VISIBLE);
				mSortinglayout.setVisibility(View.GONE);
			}
		} else if (id == R.id.btnaddcategory) {
			addCatagoryDialog(mBtnAddcategory);
		} else if (id == R.id.btndone) {

			// getCategoryStatus decides whether an edited name clashes with an existing one. If it
			// does, a toast is shown and edit mode stays open with nothing saved.
			boolean catgoryNameExisted = getCategoryStatus();

			if (catgoryNameExisted) {
				DialogUtils.displayToast(getApplicationContext(), getResources().getString(R.string.alert_bookshelf_already_exist), Toast.LENGTH_LONG, Gravity.CENTER);
			}
			else {

				for (UserCategoryVO userCatagory : mUsercategoriesColl) {
					// Only names that differ ignoring case are saved, to the object and to the DB
					// for the current user. For example, renaming "Math" to "math" counts as no
					// change and is not written.
					if (!userCatagory.getCatagoryName().equalsIgnoreCase(userCatagory.getModifiedName())) {
						userCatagory.setCategoryName(userCatagory.getModifiedName());
						DBController.getInstance(getApplicationContext()).getManager().updateCategoryName(userCatagory.getCategoryId(), UserController.getInstance(getApplicationContext()).getUserVO().getUserID(), userCatagory.getCatagoryName());
					}
				}
				exitBookshelfSearchEditMode();
			}
		} else if (id == R.id.edtserachtext) {
			// Search and exitSearchMode set the box unfocusable, so a tap has to make it focusable
			// again before requesting focus.
			mSearchBox.setFocusable(true);
			mSearchBox.requestFocusFromTouch();
		} else if (id == R.id.imgserach) {
			// Swaps the search button for the box; gaining focus calls onFocusChange, which shows
			// the keyboard.
			if (!DownloadController.getInstance(this).getDownloadManager().isRunning()) {
				mSearchButton.setVisibility(View.GONE);
				mSearchBox.setVisibility(View.VISIBLE);
				mSearchBox.setFocusable(true);
				mSearchBox.requestFocusFromTouch();
			}
		}
	}

	@Override
	public void refreshAdapters() {
		mCategoryExpandableAdapter.notifyDataSetChanged();
	}

	/**
	 * Clearing focus hides the keyboard through onFocusChange. searchForBooks("") then rebuilds
	 * the full shelf through updateShelf.
	 */
	private void exitSearchMode() {
		mSearchBox.clearFocus();
		mSearchBox.setFocusable(false);
		mSearchBox.setVisibility(View.GONE);

		mSearchButton.setVisibility(View.VISIBLE);
		searchForBooks("");

	}

	/**
	 * Popups and the static alert dialog are dismissed, so none stays open across the
	 * configuration change. The category adapter leaves edit mode and is given the full list
	 * again, and the strip adapter is reattached and refiltered. The edit, sort and edit-button
	 * layouts are reset only for a signed-in user.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mQuickAction != null) {
			hideKeyboard(mEditTextAddCategory);
			mQuickAction.dismiss();
		}
		if (mSignOutPopup != null) {
			mSignOutPopup.dismiss();
		}

		if (mExpandedList != null) {
			mCategoryExpandableAdapter.setEditable(false);
			mCategoryExpandableAdapter.setData(mUsercategoriesColl, mUnDownloadAdapter, this);
			mCategoryExpandableAdapter.notifyDataSetChanged();
		}

		if (mDownloadableList != null && mUnDownloadAdapter != null) {
			mDownloadableList.setAdapter(mUnDownloadAdapter);
			mUnDownloadAdapter.getFilter().filter("a");
		}
		if (DialogUtils.alertDialog != null) {
			DialogUtils.alertDialog.dismiss();
		}
		if (mIsLogin) {
			mEditlayout.setVisibility(View.GONE);
			mEditButton.setVisibility(View.VISIBLE);
			mSortinglayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The soft keyboard follows the search box's focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			showKeyboard(v);
		} else {
			hideKeyboard(v);
		}
	}

	/**
	 * A tap on the search box's right-hand drawable leaves search mode; other drawable positions
	 * are ignored.
	 */
	@Override
	public void onClick(DrawableClickListener.DrawablePosition target) {
		switch (target) {
			case RIGHT:
					exitSearchMode();
				break;
			default:
				break;
		}
	}

	/**
	 * The search text is cleared before the adapters refresh, and the theme colours are then
	 * reapplied from the current user settings.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		clearSearchBox();
		updateCurrentBooks();
		setThemeColor();
	}

	/**
	 * Applies the bookshelf theme colors from the user settings.
	 */
	@Override
	public void setThemeColor() {
		// Each colour comes from the user settings; an unparseable string makes Color.parseColor
		// throw here, which onResume reaches on every resume.
		mDownloadContainer.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfDownloadedArea()));
		mBookshelfHeaderLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfHeader()));
		mBookshelfAllLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfBookshelfBack()));
		mBookshelfFooterLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfFooter()));
		mBookshelfSubHeaderlayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfSubHeader()));
		mTvPowerby.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfPoweredByKitaboo()));
		mEditButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));
		mBtnAddcategory.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));
		mSearchButton.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));
		mBtnShowDownloadableBooks.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfUsertxt()));
		mBtnLogin.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfUsertxt()));
		mBtnTopaccesscode.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfUsertxt()));
		mDividerView.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor()));
			
		}

	/**
	 * Only the IME search action runs a search, and it uses the trimmed text. The method returns
	 * true for every action, so the editor never handles any action itself.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String strText = mSearchBox.getText().toString().trim();
			mSearchBox.setFocusable(false);
			mSearchBox.clearFocus();
			searchForBooks(strText);
		}

		return true;
	}

	/**
	 * Blank or whitespace-only text restores the full shelf. Otherwise a book matches when its
	 * trimmed title, ISBN, description or author contains the trimmed query, compared in upper
	 * case, and null fields are skipped. For example, "java" matches the title " Java Basics ".
	 * Only the filtered copy in tmp goes to the adapter.
	 */
	private void searchForBooks(final String searchText) {
		if (searchText.trim().length() == 0) {
			updateShelf();
		} else {

			ArrayList<UserCategoryVO> tmp = new ArrayList<UserCategoryVO>();
			for (UserCategoryVO cDao : mUsercategoriesColl) {
				boolean isSearch = false;
				ArrayList<UserBookVO> tempBookList = new ArrayList<UserBookVO>();
				for (UserBookVO bDao : cDao.getCategoryBooks()) {
					boolean inTitle = (bDao.getBookTitle() != null)	&& bDao.getBookTitle().trim().toUpperCase().contains(searchText.trim().toUpperCase());
					boolean inIsbn = (bDao.getBookISBN() != null) && bDao.getBookISBN().toUpperCase().trim().contains(searchText.trim().toUpperCase());
					boolean inDesc = (bDao.getDescription() != null) && bDao.getDescription().trim().toUpperCase().contains(searchText.trim().toUpperCase());
					boolean inAuthor = (bDao.getAuthorName()!=null) && bDao.getAuthorName().trim().toUpperCase().contains(searchText.trim().toUpperCase());
					if(inTitle||inIsbn||inDesc||inAuthor){
						isSearch = true;
						tempBookList.add(bDao);
					}
				}
				// A matching category is cloned with only the matches, so the categories in
				// mUsercategoriesColl keep all their books. Categories without a match are left
				// out of tmp.
				if (isSearch) {
					UserCategoryVO found = new UserCategoryVO();
					cDao.clone(found);
					found.setCategoryBooks(tempBookList);
					tmp.add(found);
				}
			}

			// With no match an alert is shown. The empty tmp is still handed to the adapter below,
			// so the shelf stays empty until OK restores the search button and the full shelf.
			if (tmp.isEmpty()) {
				DialogUtils.showOKAlert(mSearchBox, 1, this, getResources().getString(R.string.alert_bookshelf_no_search_found_title), getResources().getString(R.string.alert_bookshelf_no_search_found_message), new OnDialogOkActionListner() {

					@Override
					public void onOKClick(View view) {
						mSearchButton.setVisibility(View.VISIBLE);
						mSearchBox.setVisibility(View.GONE);
						clearSearchBox();
						updateShelf();
					}
				});
			}
			mCategoryExpandableAdapter.setData(tmp, mUnDownloadAdapter, this);
			mCategoryExpandableAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Rebinds the category adapter to the full, unfiltered collection.
	 */
	@Override
	public void onShelfUpdatedDelegate() {
		mCategoryExpandableAdapter.setData(mUsercategoriesColl, mUnDownloadAdapter, this);
		mCategoryExpandableAdapter.notifyDataSetChanged();
	}

	@Override
	public void onProfilePicUploadStatus() {

	}

	@Override
	public void userUpdated(boolean isUser, boolean isFromService) {
		super.userUpdated(isUser, isFromService);
	}

	/**
	 * The progress bar is hidden and the empty-view text is allowed to show, because loading has
	 * now finished. The strip is then opened if any book is still not downloaded, and its toggle's
	 * opacity is updated to match.
	 */
	@Override
	public void booksUpdated(boolean isFromService) {
		super.booksUpdated(isFromService);
		updateShelf();
		mProgressBar.setVisibility(View.GONE);
		mDownloadableList.getEmptyView().setVisibility(View.VISIBLE);
		// closeIfNoBooksAvailable closes the strip and returns true when every book is downloaded;
		// otherwise the strip is opened and refiltered.
		if (!closeIfNoBooksAvailable()) {
			Runnable endActionRunnable = new Runnable() {
				@Override
				public void run() {
					mUnDownloadAdapter.getFilter().filter("a");
				}
			};
			enableDownload(mDownloadContainer, endActionRunnable);
		}
		if (!mIsRunning) {
		}

		checkForBooksInProgress();
		setDownloadableBookLinkStatus();

	}

	/**
	 * Refreshes both adapters, but only once the strip adapter exists; before that, neither
	 * adapter is notified.
	 */
	private void updateCurrentBooks() {
		if (mUnDownloadAdapter != null) {
			mCategoryExpandableAdapter.notifyDataSetChanged();
			mUnDownloadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the DB's book-to-category map for the current user and copies positive category ids
	 * onto the books. A book whose package is on disk and whose category id is above zero is
	 * marked UNZIPPED and downloaded. For example, with the map {7→3} and book 7's package
	 * present, book 7 becomes downloaded in category 3, while book 8, with no entry and a category
	 * id of 0, is left unchanged.
	 */
	@Override
	protected void updateBookAccordingToCategoryMapping() {
		Hashtable<Long, Long> bookCategoryMapping = DBController.getInstance(this).getManager().getBooksWithCategory(UserController.getInstance(this).getUserVO().getUserID());
		Long temp = null;

		for (IBook book : mDownlodablebookColl) {
			temp = bookCategoryMapping.get(book.getBookID());
			if (temp != null && temp > 0) {
				book.setCategoryID(temp);

			}

			// The EPUB check ignores case; the VIDEO check is case-sensitive.
			boolean isBookPackageMissing = Utils.isPhysicalPackageMissing(book.getBookID(), book.getBookISBN(), book.getBookAssetType().equalsIgnoreCase(EBookType.EPUB.toString()), book.getBookAssetType().equals(EBookType.VIDEO.toString()));
			if (!isBookPackageMissing && book.getCategoryID() > 0) {
				book.setCurrentState(BookState.UNZIPPED);
				((UserBookVO) book).setBookDownloaded(true);
			}
		}

		// A new strip adapter is built over the collection on every call, replacing the one that
		// the rest of the class refilters.
		mUnDownloadAdapter = new UnDownloadableBookAdapter(mDownlodablebookColl);
		mDownloadableList.setAdapter(mUnDownloadAdapter);
		mUnDownloadAdapter.getFilter().filter("a");

	}

	@Override
	public void themeUpdated(boolean isFromService) {
		super.themeUpdated(isFromService);
	}

	/**
	 * Order matters here. The UI is switched to signed-out and both collections are emptied before
	 * the adapters are rebound to them. The strip and edit layout are then closed and the cached
	 * logo is removed. The download manager is destroyed before the login screen is opened.
	 */
	@Override
	public void onSignOut() {
		mIsLogin = false;
		userSetting(false);
		mUsercategoriesColl.clear();
		mDownlodablebookColl.clear();
		if (mCategoryExpandableAdapter != null) {
			mCategoryExpandableAdapter.setEditable(false);
			mCategoryExpandableAdapter.setData(mUsercategoriesColl, mUnDownloadAdapter, this);
			mCategoryExpandableAdapter.notifyDataSetChanged();
		}
		if (mUnDownloadAdapter != null) {
			mUnDownloadAdapter.getFilter().filter("a");
		}
		disableDownload(mDownloadContainer);
		mEditlayout.setVisibility(View.GONE);
		if (mSignOutPopup != null) {
			mSignOutPopup.dismiss();
		}
		resetlogo();
		DownloadController.getInstance(this).getDownloadManager().destroy();
		openLoginActivity();


	}

	private void openLoginActivity() {
		Intent login = new Intent(this, com.rentalio.kitaboocloud.bookshelf_5_0.login.NewLoginScreen.class);
		// Together, NEW_TASK and CLEAR_TASK start the login screen in a fresh task, so Back cannot
		// return to this shelf.
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(login);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Shows the bundled logo again and deletes the cached file at the path that setBookShelfLogo
	 * last stored.
	 */
	private void resetlogo() {

		mImgLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
		File file = new File(Constants.CLIENT_LOGO_PATH);
		if (file.exists()) {
			file.delete();
		}

	}

	/**
	 * Any tap in the strip goes to the base class's onBookClicked with the tapped view and no
	 * second argument.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		onBookClicked(v, null);
	}

	/**
	 * Runs on the UI thread from PerformPostDownloadTask. The rebinding and the strip refilter are
	 * posted to the views' queues, so they run after the current message finishes.
	 */
	public void updateUIAfterDownloadComplete(IBook dao) {

		dao.setCurrentState(BookState.UNZIPPED);
		mExpandedList.post(new Runnable() {

			@Override
			public void run() {
				mCategoryExpandableAdapter.setData(mUsercategoriesColl, mUnDownloadAdapter, KitabooActivity.this);
				mCategoryExpandableAdapter.notifyDataSetChanged();
			}
		});

		mDownloadableList.post(new Runnable() {

			@Override
			public void run() {
				mUnDownloadAdapter.getFilter().filter("a");
			}
		});

		closeIfNoBooksAvailable();
		clearSearchBox();

	}

	/**
	 * Scans the whole book collection and stops at the first book that is not downloaded. An empty
	 * collection also counts as all downloaded. For example, with zero books, or with three books
	 * all downloaded, the strip is closed and true is returned.
	 */
	private boolean closeIfNoBooksAvailable() {
		boolean shouldClose = true;
		ArrayList<IBook> bookList = UserController.getInstance(this).getBookManager().getBookCollection();
		for (IBook book : bookList) {
			if (!book.isBookDownloaded()) {
				shouldClose = false;
				break;
			}
		}

		if (shouldClose) {
			disableDownload(mDownloadContainer);
		}

		return shouldClose;
	}

	@Override
	public void refreshBooksInUnDownloadAdapter() {
		mUnDownloadAdapter.getFilter().filter("a");
	}

	/**
	 * Leaves both edit mode and search mode in the layouts; it does not clear the search text or
	 * rebind the adapter to the full list.
	 */
	@Override
	public void exitBookshelfSearchEditMode() {
		mCategoryExpandableAdapter.setEditable(false);
		mCategoryExpandableAdapter.notifyDataSetChanged();
		mEditlayout.setVisibility(View.GONE);
		mEditButton.setVisibility(View.VISIBLE);
		mSortinglayout.setVisibility(View.VISIBLE);
		mSearchButton.setVisibility(View.VISIBLE);
		mSearchBox.setVisibility(View.GONE);
	}

	public void clearSearchBox() {
		if (mSearchBox != null) {
			mSearchBox.setText("");
		}

	}


	/**
	 * After a delete the strip is opened, with the refilter run by enableDownload, or refiltered
	 * at once if it is already open. The book's licence is then released; book type DEFAULT is
	 * sent as "ANDROID" and any other type by its own name.
	 */
	@Override
	public void onBookDelete(IBook book) {

		Runnable endActionRunnable = new Runnable() {
			@Override
			public void run() {
				mUnDownloadAdapter.getFilter().filter("a");
			}
		};

		if (mDownloadContainer.getVisibility() != View.VISIBLE) {
			enableDownload(mDownloadContainer, endActionRunnable);
		}
		else {
			mUnDownloadAdapter.getFilter().filter("a");
		}
		callBookLicenceReleaseService(book.getBookID(), book.getBookType().toString().equalsIgnoreCase("DEFAULT")?"ANDROID":book.getBookType().toString());

	}

	@Override
	public void onHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("from", true);
		startActivity(intent);

	}

	/**
	 * A bare new View serves as the alert's anchor because no on-screen view is involved. OK marks
	 * the user as logged out in the DB and then runs the full onSignOut.
	 */
	@Override
	public void showSessionExpiredAlert() {

		DialogUtils.showOKAlert(new View(KitabooActivity.this), 1, KitabooActivity.this, getResources().getString(R.string.alert_title),
				getResources().getString(R.string.alert_session_expired), new OnDialogOkActionListner() {

					@Override
					public void onOKClick(View view) {
						DBController.getInstance(KitabooActivity.this).getManager().logoutUserByID(UserController.getInstance(KitabooActivity.this).getUserVO().getUserID());
						onSignOut();
					}
				});
	}

	/**
	 * Runs on PerformPostDownloadTask's background thread and reads only params[0]. It records the
	 * updated version as the previous one, stores the package folder's size in MB and writes the
	 * book to the DB. It then looks for the book's ISBN, ignoring case, in any category, and the
	 * labelled break stops at the first match.
	 */
	private void updateBookMapping(final UserBookVO... params) {

		params[0].setPreviousBookVersion(params[0].getUpdatedBookVersion());
		params[0].setBookFileSize(""+getDownloadedFileSize(params[0]));
		DBController.getInstance(KitabooActivity.this).getManager().updateBookInfo(params[0]);

		boolean isBookExists = false; // whether the book already exists in any category
		if (mUsercategoriesColl != null) {
			categoryLoop:
			for (UserCategoryVO userCategories : mUsercategoriesColl) {
				for (UserBookVO userBook : userCategories.getCategoryBooks()) {
					if (userBook.getBookISBN().equalsIgnoreCase(params[0].getBookISBN())) {
						isBookExists = true;
						break categoryLoop;
					}
				}
			}
		}

		// A book found in no category is mapped to the default category in the DB and queued with
		// ServiceManager for the user. It is also added as downloaded to every in-memory category
		// whose name matches the default one, ignoring case, on the UI thread that the shelf's
		// adapters read these lists on.
		if (!isBookExists) {
			long bookid = params[0].getBookID();
			// The default category's id is looked up by name for the current user and becomes the
			// book's category id before the mapping row is inserted.
			long defaultCategoryID = DBController.getInstance(KitabooActivity.this).getManager().getDefaultCategoryID(Constants.DEFAULT_BOOK_CATEGORY, UserController.getInstance(KitabooActivity.this).getUserVO().getUserID());
			params[0].setCategoryID(defaultCategoryID);
			DBController.getInstance(KitabooActivity.this).getManager().insertCategoryBookMapping(defaultCategoryID, bookid);
			ServiceManager.getInstance(KitabooActivity.this).addToBackgroundQueue(params[0].getBookID(), UserController.getInstance(KitabooActivity.this).getUserVO().getUserID());

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
			for (int i = 0; i < mUsercategoriesColl.size(); i++) {
				if (mUsercategoriesColl.get(i).getCatagoryName().equalsIgnoreCase(Constants.DEFAULT_BOOK_CATEGORY)) {
					UserBookVO vo = params[0];
					vo.setBookDownloaded(true);
					mUsercategoriesColl.get(i).getCategoryBooks().add(vo);
				}
			}
				}
			});
		}

	}

	/**
	 * A user pause is kept as PAUSED; any other interruption resets the book to NOT_STARTED so
	 * that it can be started again. The cast means the sender must be a UserBookVO.
	 */
	@Override
	public void downloadIntrrupted(IDownloadable dao) {
		UserBookVO tmpBook = ((UserBookVO) dao);
		if (tmpBook.getCurrentState() != BookState.PAUSED) {
			tmpBook.setCurrentState(BookState.NOT_STARTED);
		}
		refreshBooksInUnDownloadAdapter();

	}

	@Override
	public void requestCompleted(IServiceResponse response) {
		super.requestCompleted(response);
		// A user-settings response opens the help screen, and a token-refresh response stores the
		// new token in the DB; any other response type is handled only by the base class.
		if (response.getResponseRequestType().equals(Constants.SERVICETYPES.USER_SETTING_REQUEST))
		 {
			super.startHelpActivity();
		}
		else if(response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN))
		{
			RefreshUserTokenResponse ref = ((RefreshUserTokenResponse) response);
			DBController.getInstance(this).getManager().updateUserToken(ref.getUserVO());
		}
	}

	@Override
	public void requestErrorOccured(ServiceException response) {
		super.requestErrorOccured(response);
	}

	/**
	 * Releases the book's licence with the current user's token, and this activity receives the
	 * service response.
	 */
	private void callBookLicenceReleaseService(long bookId, String format)
	{
		KitabooServiceAPI.getObject().getServiceAdapter().BookLicenceRelease(UserController.getInstance(this).getUserVO().getToken(), bookId, format, this);
	}

	/**
	 * Holds the most recent post-download task; each completed download replaces it.
	 */
	private PerformPostDownloadTask mPerformPostDownloadTask;

	/**
	 * When decrypt is true, the licence must be consumed before post-processing. Offline, an alert
	 * is shown and no task starts. Online, PerformPostDownloadTask runs only if the consumption
	 * call succeeds. When decrypt is false, the task starts at once.
	 */
	@Override
	public void downloadCompleted(final IDownloadable sender, final boolean decrypt) {
		final UserBookVO tmpBook = ((UserBookVO) sender);
		if (decrypt) {
			if (!Utils.isOnline(this)) {
				DialogUtils.showOKAlert(new View(this), 1, this,
						getResources().getString(R.string.alert_title), getResources()
								.getString(R.string.no_internet), this);
					} else{
						KitabooServiceAPI.getObject().getServiceAdapter().bookLicenceConsumed(
								UserController.getInstance(this).getUserVO().getToken(),
								tmpBook.getBookID(),
								tmpBook.getBookType().toString().equalsIgnoreCase("DEFAULT")?"ANDROID":tmpBook.getBookType().toString(),
								new IServiceResponseListener() {
									@Override
									public void requestErrorOccured(ServiceException exeption) {
										// A rejected licence rolls the book back to not-started
										// and not-downloaded, removes the unpacked package (else
										// the next start counts it as downloaded) and clears the
										// manager's running flag. onClick ignores access code,
										// sign-out, edit and search while a download is running,
										// so the flag has to be cleared here.
										tmpBook.setCurrentState(BookState.NOT_STARTED);
										tmpBook.setBookDownloaded(false);
										new BookShelfViewHelper().deleteBookFromStorage(tmpBook, null);
										DownloadController.getInstance(getApplicationContext()).getDownloadManager().setIsRunning(false);
										refreshBooksInUnDownloadAdapter();

										ServiceException exceptionObj = exeption;
										if (exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty()) {

                                            // Only the first entry that the invalid-fields
                                            // iterator yields is examined; its value is the error
                                            // code compared with 103.
                                            Map.Entry<String,Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
											// With auto log-off on, code 103 leads to the
											// session-expired alert and sign-out. With it off,
											// code 103 triggers a token refresh, unless the failed
											// request was itself a token refresh, which prevents a
											// refresh from triggering another refresh.
											if (UserController.getInstance(KitabooActivity.this).getUserSettings().getIsAutoLogOffEnabled()) {
                                                if (entry.getValue() == 103)
												{
													showSessionExpiredAlert();
												}
											}
                                            else if(entry.getValue() == 103 && !exceptionObj.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN))
											{
												KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(KitabooActivity.this).getUserVO().getToken(), exeption.getResponseRequestType().toString(), new IServiceResponseListener() {
													@Override
													public void requestCompleted(IServiceResponse response) {

														// Consumption is retried with the token read again
														// from UserController after the refresh reports
														// success.
														KitabooServiceAPI.getObject().getServiceAdapter().bookLicenceConsumed(
																UserController.getInstance(KitabooActivity.this).getUserVO().getToken(),
																tmpBook.getBookID(),
																tmpBook.getBookType().toString().equalsIgnoreCase("DEFAULT")?"ANDROID":tmpBook.getBookType().toString(),
																this
														);
													}

													@Override
													public void requestErrorOccured(ServiceException exeption) {
														DialogUtils.displayToast(KitabooActivity.this, getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
													}
												});

											}
										}

									}

									@Override
									public void requestCompleted(IServiceResponse response) {

										mPerformPostDownloadTask = new PerformPostDownloadTask(decrypt);
										mPerformPostDownloadTask.execute(new UserBookVO[]{tmpBook});
									}
								});
					}
		}
		 else
		 {
				mPerformPostDownloadTask = new PerformPostDownloadTask(decrypt);
				mPerformPostDownloadTask.execute(new UserBookVO[] { tmpBook });
		 }

	}

	/**
	 * Does the DB and category work for a finished download off the UI thread, skipping it for
	 * books in DOWNLOAD_ERROR, and hands the book to updateUIAfterDownloadComplete on the UI
	 * thread.
	 */
	private class PerformPostDownloadTask extends SafeAsyncTask<UserBookVO, Void, UserBookVO> {

		private boolean mode;

		public PerformPostDownloadTask(boolean mode) {
			this.mode = mode;
		}

		@Override
		protected UserBookVO doInBackground(UserBookVO... params) {

			if (params[0].getCurrentState() != BookState.DOWNLOAD_ERROR) {
				updateBookMapping(params);
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(UserBookVO result) {
			super.onPostExecute(result);
			updateUIAfterDownloadComplete(result);
		}

		@Override
		public int getPriority() {
			return -1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 1002 reloads the shelf logo; other results are
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1002:
					setBookShelfLogo();
					break;

				default:
					break;
			}
		}
	}
	/**
	 * Returns the size of the book's package folder in MB, or 0 when the folder is missing. The
	 * byte count is divided by 1024*1024 and passed to Utils.round with 2; for example, 5,242,880
	 * bytes gives 5.0 before rounding.
	 */
	private double getDownloadedFileSize(UserBookVO bookVO){
		double fileSize=0;


		String folderPath = Utils.getBookFolderPathCompat(bookVO.getBookID() + "", bookVO.getBookISBN());
		File file = new File(folderPath);
		if (file.exists()) {
			fileSize = Utils.round((double)((double)FileUtils.sizeOfDirectory(new File(folderPath)))/(1024 *1024),2);
		}
		return fileSize;

	}
}

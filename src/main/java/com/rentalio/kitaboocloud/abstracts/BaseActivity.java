/*
 * Hosts the bookshelf screen's shared behaviour: it restores or creates the signed-in user, loads
 * the theme JSON into the user settings, requests books, settings and themes from the service, and
 * builds the category lists that subclasses render. Subclasses call init() and then initView(),
 * which inflate the layout, register this activity as a user, book and settings delegate through
 * soft references, and finish with checkUserLoginOrNot(). Service replies come back through
 * requestCompleted and requestErrorOccured, which retry once after a token refresh. Book taps go
 * through onBookClicked, which either queues a download after a size prompt or treats an
 * up-to-date local book as ready to open. mDownlodablebookColl and mUsercategoriesColl are the
 * shared state that updateShelf() rebuilds before it calls onShelfUpdatedDelegate().
 */
package com.rentalio.kitaboocloud.abstracts;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.camera.interfaces.ProfilePicStatus;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.AlphanumComparator;
import com.rentalio.kitaboo.constants.utils.ThemeColorConstant;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.bookshelf_5_0.login.NewLoginScreen;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.RegistrationActivity;
import com.rentalio.kitaboocloud.SplashScreenActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.dialogs.AccessCodeDialog;
import com.rentalio.kitaboocloud.dialogs.SignoutDialog;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IActivity;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;
import com.rentalio.kitaboocloud.listeners.BookUpdatedListener;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;
import com.rentalio.kitaboocloud.listeners.SettingUpdateListener;
import com.rentalio.kitaboocloud.listeners.UserUpdatedListener;
import com.rentalio.kitaboocloud.model.BookShelfViewHelper;
import com.rentalio.kitaboocloud.views.BookShelfAnimation;
import com.rentalio.kitaboocloud.views.BookView;
import com.rentalio.kitaboocloud.views.ProfileSetting;
import com.rentalio.kitaboocloud.views.QuickAction;
import com.rentalio.services.abstracts.SyncAdapterFinishListener;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.background.SyncAdapter;
import com.rentalio.services.background.UnboundedBackgroudSyncService;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.kitaboo.response.BookListServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.kitaboo.response.UserSetttingResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base activity that implements the dialog, login, download, user, book, settings,
 * service and profile-picture callbacks in one place so each shelf variant only supplies layout
 * and rendering through the abstract hooks. It also acts as the yes/no and OK listener for its own
 * exit alerts, so onPostiveClick closes the activity.
 */
public abstract class BaseActivity extends ActionBarActivity implements IActivity, AccessCodeDialog.AccessCodeListner, NewLoginScreen.LoginListner,
		DownloadCompleteListener, UserUpdatedListener, BookUpdatedListener, SettingUpdateListener, IServiceResponseListener, SignoutDialog.SignOutListner,
		OnDialogOkActionListner, OnDialogYesNoActionListner, ProfilePicStatus
{
	/**
	 * Opened from the same "myPrefs" file as mPreference, in initView rather than init.
	 */
	private SharedPreferences _sharedpreferences;
	/**
	 * User passed in the launch intent under FROM_CUSTUME_USER; when it is non-null it is written
	 * to the DB as the only logged-in user, the DB book fill is skipped in userUpdated, and
	 * openBookOrputIntoDownloading acts on _customBookID.
	 */
	protected UserVO _mUserVO;
	private InputMethodManager mInputMethodManager;
	private AccessCodeDialog mAccessCodeDialog;
	private NewLoginScreen mLoginActivity;
	public boolean mIsLogin = false;
	protected ProgressDialog mProgressDialog;
	/**
	 * Copied into the login response when a LOGINREQUEST completes, so the stored user keeps the
	 * password it was created with.
	 */
	private String _password;
	private String detectDevice;
	SharedPreferences mPreference;

	/**
	 * Categories with their books, as built by updateShelf() and extended by addCatagoryDialog();
	 * subclasses read this list to draw the shelf.
	 */
	protected ArrayList<UserCategoryVO> mUsercategoriesColl;

	private boolean mIsFromService;
	protected SignoutDialog mSignOutPopup;

	protected QuickAction mQuickAction;
	/**
	 * Book to open straight away when the activity is launched with CUSTOME_BOOK_ID; 0 means no
	 * book was requested, and getBookVO then finds a match only if some book has ID 0.
	 */
	protected long _customBookID = 0;
	/**
	 * Synchronized view of the book list; after booksUpdated or a logged-in updateShelf it wraps
	 * the book manager's own collection, so changes to either are seen by both.
	 */
	protected List<IBook> mDownlodablebookColl;
	/**
	 * Set the first time downloadOrOpenBook acts, so a second call on the same activity opens or
	 * queues nothing.
	 */
	protected boolean mIsRunning = false;
	protected ArrayList<UserCategoryVO> tempUserCategoryVOList;
	/**
	 * Set after a book-list reply: true when the service returned zero books, false otherwise and
	 * after any login.
	 */
	public boolean FLAG_BOOK_NOT_AVAILABLE = false;
	protected boolean flag = false;
	protected boolean isAdapterReloaded = false;
	protected boolean isBookshelfRefreshing = false;
	private PopupWindow mSignOutShowPopup;

	@Override
	public void destroy()
	{

	}

	/**
	 * Creates the sign-out popup once and reuses it; it is re-initialised and re-bound only while
	 * not showing, so a second tap on the anchor does not rebuild a visible popup. The global book
	 * position cache is cleared on every call, whether or not the popup was shown.
	 */
	protected void showSignoutPopup(View anchorView)
	{
		if (mSignOutPopup == null)
		{
			mSignOutPopup = new SignoutDialog(this);
		}

		if (!mSignOutPopup.isShowing())
		{
			mSignOutPopup.initView();
			mSignOutPopup.setOnSignOut(this);
			mSignOutPopup.setData(anchorView, UserController.getInstance(this).getUserVO().getDisplayName());
			mSignOutPopup.showHidePopup(anchorView);
		}
		GlobalBookPositionManager.getInstance().clear();
	}

	/**
	 * Positive answer of the exit alerts raised by onBackPressed and onBackPressedFromLogin, both
	 * of which pass this activity as listener; it closes the activity.
	 */
	@Override
	public void onPostiveClick(Object obj)
	{
		finish();
	}

	@Override
	public void onNegativeClick(Object obj)
	{

	}

	@Override
	public void onOKClick(View v)
	{

	}

	/**
	 * A new dialog is created on each call, and mAccessCodeDialog keeps only the latest one, which
	 * onAcccessCodeSuccess dismisses.
	 */
	protected void showAccessCodeDialog()
	{
		mAccessCodeDialog = new AccessCodeDialog(BaseActivity.this, R.style.DialogThemeColor);
		mAccessCodeDialog.setListner(this);
		mAccessCodeDialog.show();
	}

	/**
	 * True restores pan-on-keyboard behaviour; false stops the window from moving, used while the
	 * add-category popup is open so the popup stays where it was anchored.
	 */
	private void adjustScreenOnKeyboardOpen(boolean adjust)
	{
		if (adjust)
		{
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} else
		{
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}
	}

	/**
	 * Shows an anchored popup for naming a new category. Window resizing is turned off while it is
	 * open and restored by the dismiss listener. mShelfmodel is created in init(), so init() has
	 * to have run before the add button is pressed.
	 */
	protected void addCatagoryDialog(View showView)
	{

		mQuickAction = new QuickAction(BaseActivity.this);
		mQuickAction.setAlertLayout(R.layout.addcatagory);

		mQuickAction.getArrowUp().setImageResource(R.drawable.category_add_arrow_up);

		mQuickAction.getArrowDown().setImageResource(R.drawable.category_add_arrow_down);

		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				adjustScreenOnKeyboardOpen(true);
			}
		});

		// Any exception while showing or wiring the popup is printed and swallowed, so a missing
		// view leaves a popup with no working buttons rather than crashing.
		try
		{
			mQuickAction.show(showView);
			adjustScreenOnKeyboardOpen(false);

			final EditText _editTextAddCategory = (EditText) mQuickAction.findViewById(R.id.createBox);
			Button addButton = (Button) mQuickAction.findViewById(R.id.addButton);
			addButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The name is trimmed first, so "  History " is stored as "History" and an
					// all-space entry counts as empty and raises the empty-shelf toast.
					String shelfName = _editTextAddCategory.getText().toString().trim();

					if (shelfName.length() > 0)
					{

						// Duplicates are checked against the in-memory category list, not the DB,
						// so the list has to be current when the popup is used.
						boolean catgoryNameExisted = mShelfmodel.isCategoriesExist(mUsercategoriesColl, shelfName);

						if (catgoryNameExisted)
						{
							DialogUtils.displayToast(getApplicationContext(),
									getResources().getString(R.string.category_name_already_exists_msg), Toast.LENGTH_LONG, Gravity.CENTER);
						} else
						{
							UserCategoryVO _userShelfName = new UserCategoryVO();
							_userShelfName.setCategoryName(shelfName);

							_userShelfName.setModifiedName(shelfName);

							// The DB insert supplies the category ID; the in-memory entry starts
							// with no books and appears after refreshAdapters() redraws the shelf.
							long categoryId = DBController.getInstance(getApplicationContext()).getManager().insertCategory(shelfName,
									UserController.getInstance(getApplicationContext()).getUserVO().getUserID());

							_userShelfName.setCategoryId(categoryId);

							mUsercategoriesColl.add(_userShelfName);

							refreshAdapters();
							hideKeyboard(_editTextAddCategory);
							mQuickAction.dismiss();
						}
					} else
					{
						DialogUtils.displayToast(getApplicationContext(), getResources().getString(R.string.alert_bookshelf_empty), Toast.LENGTH_LONG, Gravity.CENTER);
					}
				}
			});

			Button cancelButton = (Button) mQuickAction.findViewById(R.id.cancel);
			cancelButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					hideKeyboard(_editTextAddCategory);
					mQuickAction.dismiss();
				}
			});

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	protected abstract void setInnerBook(IBook bDao);

	protected abstract void setRootBook(IBook bDao);


	/**
	 * Must run before initView(): it creates mShelfmodel, the keyboard manager and mPreference,
	 * which later steps and callbacks use without null checks. Crash reporting is set up only
	 * outside debug builds, and the background sync service is started only when the
	 * sync_scheduler_status resource flag is on.
	 */
	public void init()
	{
		WebView webview = new WebView(this);
		String userAgent = webview.getSettings().getUserAgentString();

		if (!Constants.IS_DEBUG_ENABLED)
		{
			// Disable Crittercism in debug mode...
			initializeCrittecism();
		}

		if (getResources().getBoolean(R.bool.sync_scheduler_status))
		{
			startStopBackgroudSyncService(false);
		}

		mShelfmodel = new BookShelfViewHelper();

		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mPreference = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

	}

	/**
	 * Shows the help screen only when the isHelpvisible resource flag is on and the DB says this
	 * user has not seen it; both conditions are checked on each call.
	 */
	public void startHelpActivity()
	{
		if (getResources().getBoolean(R.bool.isHelpvisible))
		{
			long userID = UserController.getInstance(BaseActivity.this).getUserVO().getUserID();
			if (!DBController.getInstance(BaseActivity.this).getManager().isBookShelfHelpScreenSeen(userID))
			{
				showHelpScreen();
			}
		}
	}

	public abstract void showHelpScreen();

	// Abstract methods for the bookshelf
	protected abstract void updateBookAccordingToCategoryMapping();

	public abstract void onShelfUpdatedDelegate();

	protected abstract void refreshAdapters();

	/**
	 * Shelf helper created in init(); used for the duplicate-name check in addCatagoryDialog and
	 * for deleting expired book files.
	 */
	private BookShelfViewHelper mShelfmodel;

	protected abstract void activitysetting();

	public abstract void refreshBooksInUnDownloadAdapter();

	public abstract void exitBookshelfSearchEditMode();

	public abstract void initialization();

	protected abstract void setListeners();

	protected abstract void userSetting(boolean isLoggedIn);

	public abstract void setUpIconFonts();

	public abstract void setThemeColor();

	public abstract void setBookShelfLogo();

	public abstract void onProfilePicUploadStatus();

	/**
	 * Builds the screen in a fixed order: activitysetting() only for bookshelfToLoad 0, fresh
	 * lists, content view, default theme, subclass initialization(), delegate registration,
	 * listeners, icon fonts and theme colours. The layout is set before initialization() so views
	 * inside resid exist when subclasses look them up. Any exception is printed and stops the
	 * remaining steps, including the login check at the end.
	 */
	public void initView(Intent intent, int bookshelfToLoad, int resid)
	{
		try
		{
			if (bookshelfToLoad == 0)
			{
				activitysetting();
			}

			mDownlodablebookColl = Collections.synchronizedList(new ArrayList<IBook>());
			mUsercategoriesColl = new ArrayList<UserCategoryVO>();
			tempUserCategoryVOList = new ArrayList<UserCategoryVO>();

			_sharedpreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
			setContentView(resid);
			setDefaultThemeColor();
			initialization();

			// Add Delagates......
			UserController.getInstance(this).getUserVO().addUserUpdatedDelegate(new SoftReference<UserUpdatedListener>(this));
			UserController.getInstance(this).getBookManager().addBookUpdatedDelegate(new SoftReference<BookUpdatedListener>(this));
			UserController.getInstance(this).getUserSettings().addSettingsUpdatedDelegate(new SoftReference<SettingUpdateListener>(this));
			UserController.getInstance(this).getUserVO().registerProfilePicStatus(this);

			setListeners();

			setUpIconFonts();

			setThemeColor();

			// A custom launch needs both extras and a non-null book ID string; an empty ID string
			// leaves _customBookID at 0, while a non-numeric one throws NumberFormatException,
			// which the outer catch swallows before checkUserLoginOrNot() runs.
			if (intent.getExtras() != null && intent.getStringExtra(Constants.CUSTOME_BOOK_ID) != null)
			{

				_mUserVO = (UserVO) intent.getSerializableExtra(Constants.FROM_CUSTUME_USER);

				if (!intent.getStringExtra(Constants.CUSTOME_BOOK_ID).equals(""))
				{
					_customBookID = Long.parseLong(intent.getStringExtra(Constants.CUSTOME_BOOK_ID));
				}

			}
			// For a custom launch every stored user is logged out before the passed user is
			// inserted, so the DB ends with this user as the single logged-in one; the default
			// category is added unless the shelf type preference is BOOK_COLLECTION.
			if (_mUserVO != null)
			{
				DBController.getInstance(BaseActivity.this).getManager().logoutAllUsers();
				long userID = DBController.getInstance(BaseActivity.this).getManager().insertUser(_mUserVO);
				String bookshelfType = Utils.getSharedPreferenceStringValue(this, "myPrefs", Constants.BOOKSHELF_TYPE, "");
				if (!bookshelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString()))
				{
					DBController.getInstance(BaseActivity.this).getManager().insertCategory(Constants.DEFAULT_BOOK_CATEGORY, userID);
				}
			}

			try
			{
				// DATA is first set from the app path helper and then replaced by the external
				// files directory, and ALLBOOKROOTPATH is built from the replaced value, so book
				// paths follow the external directory when that call succeeds.
				Constants.DATA = com.rentalio.kitaboocloud.utils.Utils.pathdata(this);
				File file = this.getExternalFilesDir("");
				try
				{
					Constants.DATA = file + "";
					Constants.ALLBOOKROOTPATH = Constants.DATA + "/" + Constants.getROOTFOLDER();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			checkUserLoginOrNot();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies the theme JSON named by the kitaboo_theme_file_name resource into the shared
	 * UserSettingVO, one setter per key. The logo, bookshelf and reader sections are read with
	 * getJSONObject, so a missing one throws JSONException and ends the method with the setters
	 * already applied kept; the login and profile sections, and most inner groups, are optional
	 * and skipped when absent. Nested groups are tested with has() before getJSONObject, leaf
	 * values with Utils.hasValue before being read.
	 */
	public void setDefaultThemeColor()
	{
		try
		{
			UserSettingVO localVo = UserController.getInstance(getApplicationContext()).getUserSettings();

			JSONObject response = new JSONObject(Utils.getJsonString(getResources().getString(R.string.kitaboo_theme_file_name), this, ""));
			JSONObject jKitabooLogoObj = response.getJSONObject(ThemeColorConstant.KITABOO_LOGO);// Logo

			if (jKitabooLogoObj.has(ThemeColorConstant.LOGO_COLOR))
			{
				localVo.setmKitabooLogoColor(Utils.getValueFromJsonObj(jKitabooLogoObj, ThemeColorConstant.LOGO_COLOR));
			}
			if (jKitabooLogoObj.has(ThemeColorConstant.TEXT_COLOR))
			{
				localVo.setmKitabooTextColor(Utils.getValueFromJsonObj(jKitabooLogoObj, ThemeColorConstant.TEXT_COLOR));
			}

			// BOOKSHELF
			JSONObject jbookshelfObj = response.getJSONObject(ThemeColorConstant.BOOKSHELF);
			// Inside the bookshelf section each group (header, side menu, carousel, download all,
			// selected book, book details, footer, buttons) is optional and only sets the values
			// it contains, so keys left out keep whatever the settings object already held.
			if (jbookshelfObj.has(ThemeColorConstant.HEADER))
			{
				// HEADER
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.HEADER);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.setBookShelfHeader(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.setBookShelfIconsColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
			}

			if (jbookshelfObj.has(ThemeColorConstant.SIDE_MENU_ITEM))
			{
				// SIDE MENU
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.SIDE_MENU_ITEM);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.setSideMenuBackground(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.DOTTED_LINE))
				{
					localVo.setSideMenuDottedLine(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.DOTTED_LINE));
				}

				// The side-menu subgroups (header title, category item, profile setting, sign out)
				// are each read as nested objects with their own colour, background and font keys.
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.HEADER_TITLE))
				{
					JSONObject jSideObject = jHeaderObj.getJSONObject(ThemeColorConstant.HEADER_TITLE);
					if (Utils.hasValue(jSideObject, ThemeColorConstant.COLOR))
					{
						localVo.setSideMenuHeaderTitleColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.BACKGROUND))
					{
						localVo.setSideMenuHeaderTitleBackground(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setSideMenuHeaderTitleFontSize(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.FONT_FACE))
					{
						localVo.setSideMenuHeaderTitleFontFace(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_FACE));
					}

				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.CATEGORY_ITEM))
				{
					JSONObject jSideObject = jHeaderObj.getJSONObject(ThemeColorConstant.CATEGORY_ITEM);
					if (Utils.hasValue(jSideObject, ThemeColorConstant.COLOR))
					{
						localVo.setSideMenuCategoryItemColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.ICON_COLOR))
					{
						localVo.setSideMenuCategoryItemIconColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.ICON_COLOR));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.BACKGROUND))
					{
						localVo.setSideMenuCategoryItemBackground(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.SELECTED_BACKGROUND))
					{
						localVo.setSideMenuCategoryItemSelectedBackground(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.SELECTED_BACKGROUND));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setSideMenuCategoryItemFontSize(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.FONT_FACE))
					{
						localVo.setSideMenuCategoryItemFontFace(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_FACE));
					}

				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.PROFILE_SETTING))
				{
					JSONObject jSideObject = jHeaderObj.getJSONObject(ThemeColorConstant.PROFILE_SETTING);
					if (Utils.hasValue(jSideObject, ThemeColorConstant.COLOR))
					{
						localVo.setSideMenuProfileSettingColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.BACKGROUND))
					{
						localVo.setSideMenuProfileSettingBackground(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.ICON_COLOR))
					{
						localVo.setSideMenuProfileSettingIconColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.ICON_COLOR));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setSideMenuProfileSettingFontSize(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.FONT_FACE))
					{
						localVo.setSideMenuProfileSettingFontFace(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_FACE));
					}

				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.SIGN_OUT))
				{
					JSONObject jSideObject = jHeaderObj.getJSONObject(ThemeColorConstant.SIGN_OUT);
					if (Utils.hasValue(jSideObject, ThemeColorConstant.COLOR))
					{
						localVo.setSideMenuSignOutColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.BACKGROUND))
					{
						localVo.setSideMenuSignOutBackground(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.ICON_COLOR))
					{
						localVo.setSideMenuSignOutIconColor(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.ICON_COLOR));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setSideMenuSignOutFontSize(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jSideObject, ThemeColorConstant.FONT_FACE))
					{
						localVo.setSideMenuSignOutFontFace(Utils.getValueFromJsonObj(jSideObject, ThemeColorConstant.FONT_FACE));
					}

				}
			}

			// Carousel
			if (jbookshelfObj.has(ThemeColorConstant.CAROUSEL))
			{
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.CAROUSEL);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.setBookShelfDownloadedArea(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.setBookShelfUsertxt(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLLECTION_BACKGROUND))
				{
					localVo.setBookCollectionBackground(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLLECTION_BACKGROUND));
				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLLECTION_COLOR))
				{
					localVo.setBookCollectionColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLLECTION_COLOR));
				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_SIZE))
				{
					localVo.setBookShelfFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_SIZE));
				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.HEADER_FONT_SIZE))
				{
					localVo.setBookShelfHeaderFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.HEADER_FONT_SIZE));
				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_FACE))
				{
					localVo.setBookShelfHeaderFontFace(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_FACE));
				}
			}

			// Download All
			if (jbookshelfObj.has(ThemeColorConstant.DOWNLOAD_ALL))
			{
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.DOWNLOAD_ALL);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.setDownloadColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_SIZE))
				{
					localVo.setDownloadFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_SIZE));
				}
			}

			// Selected Book
			if (jbookshelfObj.has(ThemeColorConstant.SELECTED_BOOK))
			{
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.SELECTED_BOOK);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.set_bookshelf_book_selection_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.set_bookshelf_book_selection_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.INNER_SELECTED_BACKGROUND))
				{
					localVo.setBookSelectedBorderColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.INNER_SELECTED_BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.INNER_UNSELECTED_BACKGROUND))
				{
					localVo.setBookUnselectedBorderColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.INNER_UNSELECTED_BACKGROUND));
				}
			}

			// Book Details
			if (jbookshelfObj.has(ThemeColorConstant.BOOK_DETAILS))
			{
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.BOOK_DETAILS);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.set_bookshelf_book_detail_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.set_bookshelf_book_detail_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
			}

			// Footer
			if (jbookshelfObj.has(ThemeColorConstant.FOOTER))
			{
				JSONObject jHeaderObj = jbookshelfObj.getJSONObject(ThemeColorConstant.FOOTER);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.setBookShelfFooter(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.setBookShelfPoweredByKitaboo(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
			}

			// Buttons
			if (jbookshelfObj.has(ThemeColorConstant.BUTTONS))
			{
				JSONObject jbuttonsObj = jbookshelfObj.getJSONObject(ThemeColorConstant.BUTTONS);
				if (jbuttonsObj.has(ThemeColorConstant.LAUNCH))
				{
					// LAUNCH
					JSONObject jLaunchButtonsObj = jbuttonsObj.getJSONObject(ThemeColorConstant.LAUNCH);
					if (Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND))
					{
						localVo.set_bookshelf_btnLaunch_background(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND));
					}
					if (Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.COLOR))
					{
						localVo.set_bookshelf_btnLaunch_color(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.COLOR));
					}
				}
				if (jbuttonsObj.has(ThemeColorConstant.ARCHIVE))
				{
					// ARCHIVE
					JSONObject jLaunchButtonsObj = jbuttonsObj.getJSONObject(ThemeColorConstant.ARCHIVE);
					if (Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND))
					{
						localVo.set_bookshelf_btnDelete_background(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND));
					}
					if (Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.COLOR))
					{
						localVo.set_bookshelf_btnDelete_color(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.COLOR));
					}
				}
				if (jbuttonsObj.has(ThemeColorConstant.STATISTICS))
				{
					// STATISTICS
					JSONObject jLaunchButtonsObj = jbuttonsObj.getJSONObject(ThemeColorConstant.STATISTICS);
					if (Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND))
					{
						localVo.set_bookshelf_btnStatistics_background(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.BACKGROUND));
					}
					if (Utils.hasValue(jLaunchButtonsObj, ThemeColorConstant.COLOR))
					{
						localVo.set_bookshelf_btnStatistics_color(Utils.getValueFromJsonObj(jLaunchButtonsObj, ThemeColorConstant.COLOR));
					}
				}
			}

			// The reader section must exist; its header and footer are plain values, while icon,
			// selected icon, read-aloud menu, default panel, tab, bookmark, thumbnail panel, image
			// caption and pen tool are nested groups.
			JSONObject jReaderobj = response.getJSONObject(ThemeColorConstant.READER);
			// Header
			if (Utils.hasValue(jReaderobj, ThemeColorConstant.HEADER))
			{
				localVo.set_reader_header(Utils.getValueFromJsonObj(jReaderobj, ThemeColorConstant.HEADER));
			}
			// Footer
			if (Utils.hasValue(jReaderobj, ThemeColorConstant.FOOTER))
			{
				localVo.setReaderFooter(Utils.getValueFromJsonObj(jReaderobj, ThemeColorConstant.FOOTER));
			}

			// Reader Icon
			if (jReaderobj.has(ThemeColorConstant.ICON))
			{
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.ICON);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.set_reader_icon_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.set_reader_icon_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
			}

			// ICON SELECTED
			if (jReaderobj.has(ThemeColorConstant.ICON_SELECTED))
			{
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.ICON_SELECTED);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.set_reader_icon_selected_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.set_reader_icon_selected_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
			}

			// Read AloudMenu..
			if (jReaderobj.has(ThemeColorConstant.READ_ALOUD_MENU))
			{
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.READ_ALOUD_MENU);

				// The read-aloud menu's background entry is itself an object that holds both a
				// background and a border colour.
				if (jHeaderObj.has(ThemeColorConstant.BACKGROUND))
				{
					JSONObject jMoreObject = jHeaderObj.getJSONObject(ThemeColorConstant.BACKGROUND);
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.BACKGROUND))
					{
						localVo.setRAMBGBackground(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.BACKGROUND));
					}
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.BORDER_COLOR))
					{
						localVo.setRAMBGBorderColor(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.BORDER_COLOR));
					}
				}

				if (jHeaderObj.has(ThemeColorConstant.HEADER_TITLE))
				{
					JSONObject jMoreObject = jHeaderObj.getJSONObject(ThemeColorConstant.HEADER_TITLE);
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.BACKGROUND))
					{
						localVo.setRAMTitleBackground(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.BACKGROUND));
					}
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.COLOR))
					{
						localVo.setRAMTitleColor(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.COLOR));
					}
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setRAMTitleFontSize(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_SIZE));
					}
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_FACE))
					{
						localVo.setRAMTitleFontFile(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_FACE));
					}
				}

				if (jHeaderObj.has(ThemeColorConstant.CLOSE_ICON))
				{
					JSONObject jMoreObject = jHeaderObj.getJSONObject(ThemeColorConstant.CLOSE_ICON);
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.BACKGROUND))
					{
						localVo.setRAMCloseBackground(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.BACKGROUND));
					}
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.COLOR))
					{
						localVo.setRAMCloseColor(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.COLOR));
					}
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setRAMCloseFontSize(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_SIZE));
					}
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_FACE))
					{
						localVo.setRAMCloseFontFile(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_FACE));
					}
				}

				if (jHeaderObj.has(ThemeColorConstant.OPTION_TEXT))
				{
					JSONObject jMoreObject = jHeaderObj.getJSONObject(ThemeColorConstant.OPTION_TEXT);
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.BACKGROUND))
					{
						localVo.setRAMOptionTextBackground(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.BACKGROUND));
					}
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.COLOR))
					{
						localVo.setRAMOptionTextColor(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.COLOR));
					}
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setRAMOptionTextFontSize(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_SIZE));
					}
					if (Utils.hasValue(jMoreObject, ThemeColorConstant.FONT_FACE))
					{
						localVo.setRAMOptionTextFontFile(Utils.getValueFromJsonObj(jMoreObject, ThemeColorConstant.FONT_FACE));
					}
				}

				// Each of the three read-aloud buttons takes the same seven keys, which map
				// one-to-one onto the RAMButton setters for that button.
				if (jHeaderObj.has(ThemeColorConstant.BUTTONS))
				{
					JSONObject jMoreObject = jHeaderObj.getJSONObject(ThemeColorConstant.BUTTONS);

					if (jMoreObject.has(ThemeColorConstant.LET_ME_READ))
					{
						JSONObject jButtonObject = jMoreObject.getJSONObject(ThemeColorConstant.LET_ME_READ);

						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BACKGROUND))
						{
							localVo.setRAMButtonLMRBackground(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BACKGROUND));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BORDER_COLOR))
						{
							localVo.setRAMButtonLMRBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BORDER_COLOR));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_COLOR))
						{
							localVo.setRAMButtonLMRIconColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_COLOR));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR))
						{
							localVo.setRAMButtonLMRIconBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.COLOR))
						{
							localVo.setRAMButtonLMRColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.COLOR));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_SIZE))
						{
							localVo.setRAMButtonLMRFontSize(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_SIZE));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_FACE))
						{
							localVo.setRAMButtonLMRFontFile(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_FACE));
						}
					}

					if (jMoreObject.has(ThemeColorConstant.AUTO_PLAY))
					{
						JSONObject jButtonObject = jMoreObject.getJSONObject(ThemeColorConstant.AUTO_PLAY);

						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BACKGROUND))
						{
							localVo.setRAMButtonAutoPlayBackground(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BACKGROUND));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BORDER_COLOR))
						{
							localVo.setRAMButtonAutoPlayBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BORDER_COLOR));
						}

						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_COLOR))
						{
							localVo.setRAMButtonAutoPlayIconColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_COLOR));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR))
						{
							localVo.setRAMButtonAutoPlayIconBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR));
						}

						if (Utils.hasValue(jButtonObject, ThemeColorConstant.COLOR))
						{
							localVo.setRAMButtonAutoPlayColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.COLOR));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_SIZE))
						{
							localVo.setRAMButtonAutoPlayFontSize(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_SIZE));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_FACE))
						{
							localVo.setRAMButtonAutoPlayFontFile(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_FACE));
						}
					}

					if (jMoreObject.has(ThemeColorConstant.READ_TO_ME))
					{
						JSONObject jButtonObject = jMoreObject.getJSONObject(ThemeColorConstant.READ_TO_ME);

						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BACKGROUND))
						{
							localVo.setRAMButtonRTMBackground(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BACKGROUND));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.BORDER_COLOR))
						{
							localVo.setRAMButtonRTMBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.BORDER_COLOR));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_COLOR))
						{
							localVo.setRAMButtonRTMIconColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_COLOR));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR))
						{
							localVo.setRAMButtonRTMIconBorderColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.ICON_BORDER_COLOR));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.COLOR))
						{
							localVo.setRAMButtonRTMColor(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.COLOR));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_SIZE))
						{
							localVo.setRAMButtonRTMFontSize(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_SIZE));
						}
						if (Utils.hasValue(jButtonObject, ThemeColorConstant.FONT_FACE))
						{
							localVo.setRAMButtonRTMFontFile(Utils.getValueFromJsonObj(jButtonObject, ThemeColorConstant.FONT_FACE));
						}
					}

				}
			}

			// Defaulte Panel...
			if (jReaderobj.has(ThemeColorConstant.DEFAULT_PANEL))
			{
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.DEFAULT_PANEL);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.set_reader_default_panel_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.set_reader_default_panel_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.DIVIDER))
				{
					localVo.set_reader_default_panel_divider(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.DIVIDER));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.METADATA))
				{
					localVo.set_reader_default_panel_metadata(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.METADATA));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.HIGHLIGHT_DATA))
				{
					localVo.setmReaderDefaultPanelHighlightData(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.HIGHLIGHT_DATA));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.ACTION))
				{
					localVo.set_reader_default_panel_actions(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.ACTION));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.HEADER_FONT_SIZE))
				{
					localVo.setDefaultPanelHeaderFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.HEADER_FONT_SIZE));
				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.CHAPTER_FONT_SIZE))
				{
					localVo.setDefaultPanelChapterFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.CHAPTER_FONT_SIZE));
				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.PAGE_FONT_SIZE))
				{
					localVo.setDefaultPanelPageFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.PAGE_FONT_SIZE));
				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_FACE))
				{
					localVo.setDefaultPanelFontFace(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_FACE));
				}
			}

			// Tab
			if (jReaderobj.has(ThemeColorConstant.TAB))
			{
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.TAB);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.set_reader_tab_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.set_reader_tab_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
			}

			// Bookmark
			if (jReaderobj.has(ThemeColorConstant.BOOKMARK))
			{
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.BOOKMARK);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.set_reader_bookmark_default_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.SELECTED))
				{
					localVo.set_reader_bookmark_selected_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.SELECTED));
				}
			}

			// Thumbnail Panel
			if (jReaderobj.has(ThemeColorConstant.THUMBNAIL_PANEL))
			{
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.THUMBNAIL_PANEL);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.set_reader_thumbnail_panel_background(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.set_reader_thumbnail_panel_color(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.SELECTION))
				{
					localVo.set_reader_thumbnail_panel_selection(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.SELECTION));
				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_SIZE))
				{
					localVo.setThumbnailPanelFontSize(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_SIZE));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.FONT_FACE))
				{
					localVo.setThumbnailPanelFontFace(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.FONT_FACE));
				}
			}

			// Image Caption
			if (jReaderobj.has(ThemeColorConstant.IMAGE_CAPTION))
			{
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.IMAGE_CAPTION);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.setImageCaptionMainBackgroundColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.COLOR))
				{
					localVo.setImageCaptionTextColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.COLOR));
				}
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.IMAGE_BACKGROUND))
				{
					localVo.setImageCaptionBackgroundColor(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.IMAGE_BACKGROUND));
				}
			}

			// pentool
			if (jReaderobj.has(ThemeColorConstant.PENTOOL))
			{
				JSONObject jHeaderObj = jReaderobj.getJSONObject(ThemeColorConstant.PENTOOL);
				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.setReaderPentoolBackground(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.BACKGROUND));
				}

				if (Utils.hasValue(jHeaderObj, ThemeColorConstant.SELECTION))
				{
					localVo.setReaderPentoolSelection(Utils.getValueFromJsonObj(jHeaderObj, ThemeColorConstant.SELECTION));
				}
			}

			// *************************login JsonObject************************
			if (response.has(ThemeColorConstant.LOGIN))
			{
				JSONObject jLoginObj = response.getJSONObject(ThemeColorConstant.LOGIN);

				if (Utils.hasValue(jLoginObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.setLoginBackground(Utils.getValueFromJsonObj(jLoginObj, ThemeColorConstant.BACKGROUND));
				}

				if (jLoginObj.has(ThemeColorConstant.HEADER))
				{
					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.HEADER);
					if (Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
					{
						localVo.setLoginHeaderColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
					{
						localVo.setLoginHeaderBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setLoginHeaderFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
					{
						localVo.setLoginHeaderFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));
					}
				}

				if (jLoginObj.has(ThemeColorConstant.INPUT_BOX))
				{
					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.INPUT_BOX);
					if (Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
					{
						localVo.setLoginInputColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.BORDER_COLOR))
					{
						localVo.setLoginInputBorderColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BORDER_COLOR));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setLoginInputFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
					{
						localVo.setLoginInputFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));
					}
				}

				if (jLoginObj.has(ThemeColorConstant.TOGGLE_ICON))
				{
					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.TOGGLE_ICON);
					if (Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
					{
						localVo.setmToggleIconColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));
					}
				}

				if (jLoginObj.has(ThemeColorConstant.FORGOT_PASSWORD))
				{
					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.FORGOT_PASSWORD);
					if (Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
					{
						localVo.setLoginForgotPasswordColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
					{
						localVo.setLoginForgotPasswordBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setLoginForgotPasswordFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
					{
						localVo.setLoginForgotPasswordFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));
					}

				}

				if (jLoginObj.has(ThemeColorConstant.OTHER_LINK))
				{
					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.OTHER_LINK);
					if (Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
					{
						localVo.setLoginOtherLinkColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
					{
						localVo.setLoginOtherLinkBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setLoginOtherLinkFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
					{
						localVo.setLoginOtherLinkFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));
					}

				}

				if (jLoginObj.has(ThemeColorConstant.BUTTONS))
				{
					JSONObject jMoreValue = jLoginObj.getJSONObject(ThemeColorConstant.BUTTONS);
					if (Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
					{
						localVo.setLoginButtonColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
					{
						localVo.setLoginButtonBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setLoginButtonFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
					{
						localVo.setLoginButtonFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));
					}
				}

			}

			// *************************Profile JsonObject************************
			if (response.has(ThemeColorConstant.PROFILE_SETTING))
			{
				JSONObject jProfileObj = response.getJSONObject(ThemeColorConstant.PROFILE_SETTING);

				if (Utils.hasValue(jProfileObj, ThemeColorConstant.BACKGROUND))
				{
					localVo.setProfileBackground(Utils.getValueFromJsonObj(jProfileObj, ThemeColorConstant.BACKGROUND));
				}

				if (jProfileObj.has(ThemeColorConstant.HEADER))
				{
					JSONObject jMoreValue = jProfileObj.getJSONObject(ThemeColorConstant.HEADER);
					if (Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
					{
						localVo.setProfileHeaderColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
					{
						localVo.setProfileHeaderBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setProfileHeaderFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
					{
						localVo.setProfileHeaderFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));
					}
				}

				if (jProfileObj.has(ThemeColorConstant.USER_NAME))
				{
					JSONObject jMoreValue = jProfileObj.getJSONObject(ThemeColorConstant.USER_NAME);
					if (Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
					{
						localVo.setProfileUsernameColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
					{
						localVo.setProfileUsernameBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setProfileUsernameFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
					{
						localVo.setProfileUsernameFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));
					}

				}
				if (jProfileObj.has(ThemeColorConstant.EMAIL_LINK))
				{
					JSONObject jMoreValue = jProfileObj.getJSONObject(ThemeColorConstant.EMAIL_LINK);
					if (Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
					{
						localVo.setProfileEmailLinkColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
					{
						localVo.setProfileEmailLinkBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setProfileEmailLinkFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
					{
						localVo.setProfileEmailLinkFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));
					}

				}

				if (jProfileObj.has(ThemeColorConstant.BUTTONS))
				{
					JSONObject jMoreValue = jProfileObj.getJSONObject(ThemeColorConstant.BUTTONS);
					if (Utils.hasValue(jMoreValue, ThemeColorConstant.COLOR))
					{
						localVo.setProfileButtonColor(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.COLOR));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.BACKGROUND))
					{
						localVo.setProfileButtonBackground(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.BACKGROUND));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_SIZE))
					{
						localVo.setProfileButtonFontSize(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_SIZE));
					}

					if (Utils.hasValue(jMoreValue, ThemeColorConstant.FONT_FACE))
					{
						localVo.setProfileButtonFontFace(Utils.getValueFromJsonObj(jMoreValue, ThemeColorConstant.FONT_FACE));
					}
				}
			}

		} catch (JSONException e)
		{
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Decides what a tap on a book does. With a view the book comes from the view's data,
	 * otherwise from bookVO, the path used by resumeAllDownloadingBook and downloadOrOpenBook. A
	 * book needs downloading when its package is missing on disk or its previous and updated
	 * versions differ; for example "1.0" against "1.1" marks it updated and resets it to
	 * NOT_STARTED. A book that is present and current is passed to downloadCompleted as if a
	 * download had just finished.
	 */
	public void onBookClicked(View v, UserBookVO bookVO)
	{
		final BookView view = (v != null) ? (BookView) v : null;
		final UserBookVO userbookVo = (v != null) ? (UserBookVO) view.getData() : bookVO;
		boolean isBookPackageMissing = Utils.isPhysicalPackageMissing(userbookVo.getBookID(), userbookVo.getBookISBN(),
				userbookVo.getBookAssetType().equalsIgnoreCase(EBookType.EPUB.toString()),
				userbookVo.getBookAssetType().equals(EBookType.VIDEO.toString()));

		boolean isUpdated;
		if (!userbookVo.getPreviousBookVersion().equalsIgnoreCase(userbookVo.getUpdatedBookVersion()))
		{
			isUpdated = true;
		} else
		{
			isUpdated = false;
		}
		if (isBookPackageMissing || isUpdated)
		{
			if (isUpdated)
			{
				userbookVo.setCurrentState(BookState.NOT_STARTED);
			}

			exitBookshelfSearchEditMode();

			// Only books in a not-started, paused, failed or waiting state start a new request;
			// any other state stops that book's download instead.
			if (userbookVo.getCurrentState() == BookState.NOT_STARTED || userbookVo.getCurrentState() == BookState.PAUSED
					|| userbookVo.getCurrentState() == BookState.DOWNLOAD_ERROR || userbookVo.getCurrentState() == BookState.WAITING_TO_BE_IN_QUEUE)
			{
				if (Utils.isOnline(BaseActivity.this))
				{
					// An already-downloaded book that is not updated starts no request here, even
					// when its package check failed above.
					if (!userbookVo.isBookDownloaded() || isUpdated)
					{
						userbookVo.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);

						// setIsRunning(true) takes the download wake lock; onBackPressed reads the
						// download queue, not this flag. The error path and choosing No in the
						// size alert release the lock here.
						DownloadController.getInstance(getApplicationContext()).getDownloadManager().setIsRunning(true);

						// The platform sent to the download service is "ANDROID" when the book
						// type is DEFAULT, otherwise the book type's own name.
						KitabooServiceAPI.getObject().getServiceAdapter().
								getUserBookDownload(
										userbookVo.getBookID(),
										UserController.getInstance(this).getUserVO().getToken(),
										userbookVo.getBookType().toString().equalsIgnoreCase("DEFAULT") ? "ANDROID" : userbookVo.getBookType().toString(), new IServiceResponseListener()
										{

											@Override
											public void requestErrorOccured(ServiceException response)
											{
												if (response != null)
												{
													// reset the book and, on an expired session, refresh the token and retry
													userbookVo.setCurrentState(BookState.NOT_STARTED);
													DownloadController.getInstance(getApplicationContext()).getDownloadManager().setIsRunning(false);
													refreshBooksInUnDownloadAdapter();

													ServiceException exceptionObj = response;
													// Only the first invalid-field entry is checked.
													// With auto log-off on, a session-expired code ends
													// the session; without it the token is refreshed
													// and, if that succeeds, onBookClicked runs again
													// with the same view and book, while a refresh
													// failure shows a session-expired toast.
													if (exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty())
													{
														Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
														if (UserController.getInstance(BaseActivity.this).getUserSettings().getIsAutoLogOffEnabled() && entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE)
														{
															showSessionExpiredAlert();
														} else
															if (entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE)
															{
																KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(BaseActivity.this).getUserVO().getToken(),
																		response.getResponseRequestType().toString(), new IServiceResponseListener()
																		{

																			@Override
																			public void requestErrorOccured(ServiceException exeption)
																			{
																				DialogUtils.displayToast(BaseActivity.this, getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
																			}

																			@Override
																			public void requestCompleted(IServiceResponse response)
																			{
																				onBookClicked(v, bookVO);
																			}
																		});
															}
													}
												} else
												{
													// service exception data is
													// null...
													DialogUtils.displayToast(BaseActivity.this, Utils.getMessageForError(BaseActivity.this, 400), Toast.LENGTH_LONG, Gravity.CENTER);
												}
											}

											@Override
											public void requestCompleted(IServiceResponse response)
											{
												BookDownloadServiceResponse responseObj = (BookDownloadServiceResponse) response;
												userbookVo.setDownloadURI(responseObj.getBookURL());

												// Decides whether the size in the prompt is the full
												// file or what remains. It is the remainder when the
												// book is in none of the not-started, paused or
												// failed states, which includes the
												// WAITING_TO_BE_IN_QUEUE state set before the
												// request.
												boolean isbookpause = true;

												if (userbookVo.getCurrentState() == BookState.NOT_STARTED || userbookVo.getCurrentState() == BookState.PAUSED
														|| userbookVo.getCurrentState() == BookState.DOWNLOAD_ERROR)
												{
													isbookpause = false;
												} else
												{
													isbookpause = true;
												}

												String msg = "";
												// Mobile data and Wi-Fi use different prompt
												// strings. For a partly fetched book the remaining
												// size is the reported size minus the local
												// archive's size, e.g. "120.5" minus 20.25 gives
												// 100.25; the video strings format the remainder
												// with "##.##", so 100.256 shows as "100.26".
												if (Utils.isMobileData(BaseActivity.this))
												{

													if (userbookVo.getBookAssetType().equals(EBookType.VIDEO.toString()))
													{

														msg = String.format(
																getResources().getString(R.string.video_download_alert),
																(isbookpause) ? new DecimalFormat("##.##").format((Double.parseDouble(responseObj.getFileSize())
																		- Utils.getDownloadedZipFileSize("" + userbookVo.getBookID(), userbookVo.getBookISBN(),
																				responseObj.getBookURL().contains(".tar") ? ".tar" : ".zip")))
																		: responseObj.getFileSize());
													} else
													{
														msg = String.format(
																getResources().getString(R.string.book_download_alert),
																(isbookpause) ? ((Double.parseDouble(responseObj.getFileSize())
																		- Utils.getDownloadedZipFileSize("" + userbookVo.getBookID(), userbookVo.getBookISBN(),
																				responseObj.getBookURL().contains(".zip") ? ".zip" : ".tar")))
																		: responseObj.getFileSize());
													}
												} else
												{
													if (userbookVo.getBookAssetType().equals(EBookType.VIDEO.toString()))
													{

														msg = String.format(
																getResources().getString(R.string.video_download_alert_wifi),
																(isbookpause) ? new DecimalFormat("##.##").format((Double.parseDouble(responseObj.getFileSize())
																		- Utils.getDownloadedZipFileSize("" + userbookVo.getBookID(), userbookVo.getBookISBN(),
																				responseObj.getBookURL().contains(".tar") ? ".tar" : ".zip")))
																		: responseObj.getFileSize());
													} else
													{
														msg = String.format(
																getResources().getString(R.string.book_download_alert_wifi),
																(isbookpause) ? (Double.parseDouble(responseObj.getFileSize())
																		- Utils.getDownloadedZipFileSize("" + userbookVo.getBookID(), userbookVo.getBookISBN(),
																				responseObj.getBookURL().contains(".zip") ? ".zip" : ".tar"))
																		: responseObj.getFileSize());
													}

												}
												// The download starts only on Yes; No puts the book
												// back to NOT_STARTED and clears the manager's
												// running flag set before the request.
												DialogUtils.showYesNoAlert(new View(BaseActivity.this), BaseActivity.this, "", msg, new OnDialogYesNoActionListner()
												{
													@Override
													public void onPostiveClick(Object obj)
													{
														// The book is queued under the logged-in user.
														DownloadController.getInstance(getApplicationContext()).getDownloadManager()
																.addToQue(userbookVo, UserController.getInstance(BaseActivity.this).getUserVO().getUserID(), BaseActivity.this);
													}

													@Override
													public void onNegativeClick(Object obj)
													{
														userbookVo.setCurrentState(BookState.NOT_STARTED);
														DownloadController.getInstance(getApplicationContext()).getDownloadManager().setIsRunning(false);
													}
												});
											}
										});

					}
				} else
				{
					DialogUtils.showOKAlert(v, Toast.LENGTH_LONG, BaseActivity.this, getResources().getString(R.string.alert_title), getResources().getString(R.string.no_internet),
							BaseActivity.this);

				}
			} else
			{
				if (userbookVo.getCurrentState() == BookState.WAITING_TO_BE_IN_QUEUE)
				{
					userbookVo.setCurrentState(userbookVo.getCurrentState());
					DownloadController.getInstance(BaseActivity.this).getDownloadManager().updateInQueue(userbookVo, BaseActivity.this);
				} else
				{
					DownloadController.getInstance(BaseActivity.this).getDownloadManager().stopDownload(userbookVo);
				}

			}

		} else
		{
			// Sets flag before passing the book to downloadCompleted, the DownloadCompleteListener
			// callback this class leaves to subclasses.
			this.flag = true;
			userbookVo.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);
			downloadCompleted(userbookVo, true);
		}

	}

	/**
	 * Does nothing when the view is null or init() has not created the input manager yet;
	 * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
	 */
	protected void hideKeyboard(View view)
	{

		if (mInputMethodManager != null && view != null)
		{
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

	protected void showKeyboard(View view)
	{

		if (mInputMethodManager != null && view != null)
		{
			mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * The reported version is "versionCode:versionName", e.g. 42 and "3.1" give "42:3.1"; if the
	 * package lookup fails the config keeps its default version name. The app ID comes from a
	 * string resource and is trimmed before use.
	 */
	protected void initializeCrittecism()
	{
		CrittercismConfig config = new CrittercismConfig();

		try
		{
			PackageInfo pInfo = BaseActivity.this.getPackageManager().getPackageInfo(BaseActivity.this.getPackageName(), 0);

			String versionName = pInfo.versionCode + ":" + pInfo.versionName;

			config.setCustomVersionName(versionName);

		} catch (Exception e)
		{
			if (Constants.IS_DEBUG_ENABLED)
			{
				e.printStackTrace();
			}

		}

		if (!Constants.IS_DEBUG_ENABLED)
		{

			Crittercism.initialize(getApplicationContext(), getResources().getString(R.string.crittercismAppID).toString().trim(), config);
		}
	}

	/**
	 * Reads login state from the DB; when the DB manager is null mIsLogin keeps its previous
	 * value. A logged-in user is restored from the DB; otherwise the dummy user is loaded when
	 * prepackaged books are allowed. userSetting gets the resulting login state in both branches.
	 */
	protected void checkUserLoginOrNot()
	{

		if (DBController.getInstance(this).getManager() != null)
		{
			mIsLogin = DBController.getInstance(this).getManager().isCheckLogin();
		}
		if (mIsLogin)
		{
			UserVO user = (UserVO) DBController.getInstance(this).getManager().getLogInUserVO();
			UserController.getInstance(this).fillUserVOFromDB(user);

			userSetting(true);

		} else
		{
			if (getResources().getBoolean(R.bool.isPrepackagedAllowed))
			{
				fillwithDummyUser();
			}

			userSetting(false);
		}
	}

	/**
	 * Called when a theme update arrives; re-applies colours and the logo from the settings object
	 * whatever isFromService says.
	 */
	@Override
	public void themeUpdated(boolean isFromService)
	{
		setThemeColor();
		setBookShelfLogo();
	}

	/**
	 * Always sets toggleStatus and ends with onProfilePicUploadStatus(). On success only the
	 * temporary picture is deleted; on failure the previous picture is restored as well, and an
	 * error either ends the session (auto log-off with the session-expired code) or shows a
	 * failure toast; a null error shows nothing.
	 */
	@Override
	public void profilePicUploadStatus(boolean isSuccess, final Map.Entry<String, Integer> error)
	{
		ProfileSetting.toggleStatus = true;
		if (isSuccess)
		{
			com.rentalio.kitaboocloud.utils.Utils.deleteProfilePic(this, true);
		} else
		{
			com.rentalio.kitaboocloud.utils.Utils.deleteProfilePic(this, false);
			com.rentalio.kitaboocloud.utils.Utils.restorePreviousProfilePic(BaseActivity.this);
			if (error != null)
			{
				if (UserController.getInstance(this).getUserSettings().getIsAutoLogOffEnabled() && error.getValue() == Constants.SESSION_EXPIRE_ERRORCODE)
				{
					showSessionExpiredAlert();
				} else
				{
					DialogUtils.displayToast(BaseActivity.this, getResources().getString(R.string.profile_pic_upload_failed), 0, Gravity.CENTER);
				}
			}

		}
		onProfilePicUploadStatus();
	}

	/**
	 * Runs only when the user update succeeded. It stores the user, seeds prepackaged books when
	 * allowed, adds the default category unless the shelf is BOOK_COLLECTION, loads DB books
	 * unless a custom user was passed in, then asks the service for the theme and book list before
	 * re-applying the local theme, logo, colours and icon fonts.
	 */
	@Override
	public void userUpdated(boolean isSuccess, boolean isFromService)
	{
		if (isSuccess)
		{
			this.mIsFromService = isFromService;
			mIsLogin = true;
			com.rentalio.kitaboocloud.utils.Utils.insertUserInDB(true, this, UserController.getInstance(getApplicationContext()).getUserVO());

			if (getResources().getBoolean(R.bool.isPrepackagedAllowed))
			{
				com.rentalio.kitaboocloud.utils.Utils.insertPrepackagBookInDBForUser(getApplicationContext(), UserController.getInstance(getApplicationContext()).getUserVO());
			}

			String bookshelfType = Utils.getSharedPreferenceStringValue(this, "myPrefs", Constants.BOOKSHELF_TYPE, "");
			if (!bookshelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString()))
			{
				DBController.getInstance(this).getManager().insertCategory(Constants.DEFAULT_BOOK_CATEGORY, UserController.getInstance(getApplicationContext()).getUserVO().getUserID());
			}

			if (_mUserVO == null)
			{
				fillBooksFromDB(this.mIsFromService);
			}
			KitabooServiceAPI.getObject().getServiceAdapter().getTheamOfUser(UserController.getInstance(this).getUserVO().getToken(), this);

			updatebookShelf(false);

			if (!Constants.IS_DEBUG_ENABLED)
			{
				Crittercism.setUsername(UserController.getInstance(getApplicationContext()).getUserVO().getUserName());
			}

			setDefaultThemeColor();
			setBookShelfLogo();
			setThemeColor();
			setUpIconFonts();
		}
	}

	/**
	 * A successful access-code entry on the login screen opens registration with the code;
	 * CLEAR_TOP removes activities stacked above an existing registration screen.
	 */
	@Override
	public void onLoginListnerCodeSuccess(String code, boolean isNormalLogin)
	{
		Intent registration = new Intent(this, RegistrationActivity.class);
		registration.putExtra(RegistrationActivity.EXTRA_ACCESS_CODE, code);
		registration.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(registration);
	}

	@Override
	public void onBackPressedFromLogin()
	{
		DialogUtils.showYesNoAlert(mLoginActivity, this, getResources().getString(R.string.alert_exit_title), getResources().getString(R.string.exit_msg), this);
	}

	/**
	 * Restarts the downloads that were in the queue when a fresh book list arrives. All downloads
	 * are stopped first, then each queued ID that matches a book in the new collection goes back
	 * through onBookClicked, which fetches a new download URL and asks again about the size.
	 * Queued books missing from the new list are stopped and not restarted.
	 */
	private void resumeAllDownloadingBook()
	{
		this.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				ArrayList<IDownloadable> downloadingList = DownloadController.getInstance(BaseActivity.this).getDownloadManager().getDownloadingQueue();
				if (!downloadingList.isEmpty())
				{
					ArrayList<IBook> newBookList = UserController.getInstance(BaseActivity.this).getBookManager().getBookCollection();
					if (!newBookList.isEmpty())
					{
						DownloadController.getInstance(BaseActivity.this).getDownloadManager().stopAllDownloads();
						for (IDownloadable downloadingVo : downloadingList)
						{
							for (IBook newBook : newBookList)
							{
								IDownloadable newBookD = newBook;
								if (downloadingVo.getBookID() == newBookD.getBookID())
								{
									onBookClicked(null, (UserBookVO) newBook);
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Book-list callback. For a non-empty service result it adds prepackaged books when that flag
	 * is on, drops expired books, stores books and user mappings, and resumes downloads; an empty
	 * service result clears the user's category mapping. In every case the shared book list is
	 * re-pointed at the manager's collection before categories are remapped and userSetting(true)
	 * runs.
	 */
	@Override
	public void booksUpdated(boolean isFromService)
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}

		if (isFromService)
		{
			if (UserController.getInstance(this).getBookManager().getBookCollection().size() > 0)
			{
				try
				{
					if (getResources().getBoolean(R.bool.show_prepackaged_books))
					{
						com.rentalio.kitaboocloud.utils.Utils.insertPrepackagBookInDBForUser(getApplicationContext(), UserController.getInstance(getApplicationContext()).getUserVO());
						UserController.getInstance(getApplicationContext()).getBookManager().getBookCollection()
								.addAll(com.rentalio.kitaboocloud.utils.Utils.getBookDAOsOfSdcardBooks(getApplicationContext()));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				checkAndUpdateBookAfterExpiry();
				DBController.getInstance(this).getManager().insertBooks(UserController.getInstance(this).getBookManager().getBookCollection());
				DBController.getInstance(this).getManager()
						.insertUserBookMapping(UserController.getInstance(this).getUserVO().getUserID(), UserController.getInstance(this).getBookManager().getBookCollection());
				resumeAllDownloadingBook();
			} else
			{
				// The service returned no books for this user
				DBController.getInstance(this).getManager().removeUserCategoryMapping(UserController.getInstance(this).getUserVO().getUserID());
			}
		}

		mDownlodablebookColl = Collections.synchronizedList(UserController.getInstance(this).getBookManager().getBookCollection());
		updateBookAccordingToCategoryMapping();
		userSetting(true);
	}


	// Start Service......

	public void startStopBackgroudSyncService(boolean stopService)
	{
		if (Constants.IS_DEBUG_ENABLED)
		{
			Log.d("TESTSYNC", " startStopBackgroudSyncService 1");
		}

		Intent serviceIntent = new Intent(getApplicationContext(), UnboundedBackgroudSyncService.class);
		if (!stopService)
		{
			startService(serviceIntent);
		}

		new startBackgroundSyncHandlerService().execute(stopService);

	}

	/**
	 * Sleeps on a background thread so the caller does not wait; an interrupted sleep is ignored
	 * and the broadcast still goes out with the first argument as "stopService".
	 */
	private class startBackgroundSyncHandlerService extends AsyncTask<Boolean, Void, Void>
	{

		@Override
		protected Void doInBackground(Boolean... stopService)
		{
			try
			{
				Thread.sleep(4500);
			} catch (Exception e)
			{

			}

			if (Constants.IS_DEBUG_ENABLED)
			{
				Log.d("TESTSYNC", " startBackgroundSyncHandlerService 2");
			}
			Intent in = new Intent();
			in.setAction("com.rentalio.kitaboo.cloudreader.UnboundedBackgroudSyncService");
			Bundle bundles = new Bundle();
			bundles.putBoolean("stopService", stopService[0]);
			in.putExtras(bundles);
			getApplicationContext().sendBroadcast(in);
			return null;
		}

	}

	// ******************************************************************************************

	private void checkAndUpdateBookAfterExpiry()
	{
		ArrayList<IBook> onlineBooks = UserController.getInstance(this).getBookManager().getBookCollection();
		// get expired book from DB
		ArrayList<IBook> dbBooks = DBController.getInstance(this).getManager()
				.getAllBooksByUserIDAfterExpiry(UserController.getInstance(this).getUserVO().getUserID(), onlineBooks);
		for (IBook iBook : dbBooks)
		{
			// if this book is not part of any other users then please remove
			// the book from storage
			if (DBController.getInstance(this).getManager().getBookMapingCount(iBook.getBookID()) <= 1)
			{
				mShelfmodel.deleteBookFromStorage(iBook, null);
			}
		}
		// remove user book mapping for these books...
		if (dbBooks.size() > 0)
		{
			DBController.getInstance(this).getManager().removeUserBookMapping(UserController.getInstance(this).getUserVO().getUserID(), dbBooks);
		}
	}

	/**
	 * The isFromService argument is not used; the DB read always runs on the shared thread-pool
	 * executor instead of the serial AsyncTask queue.
	 */
	private void fillBooksFromDB(boolean isFromService)
	{

		Log.d("BookShelf", "fillBooksFromDB");
		new FillBooksFromDbAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Static so it holds no implicit reference to the activity; the weak reference lets the
	 * activity be collected while the DB read runs. The books are pushed straight into the book
	 * manager on the worker thread.
	 */
	private static class FillBooksFromDbAsyncTask extends AsyncTask<Void, Void, Void>
	{
		private WeakReference<BaseActivity> activityWeakReference;

		public FillBooksFromDbAsyncTask(BaseActivity activity)
		{
			this.activityWeakReference = new WeakReference<BaseActivity>(activity);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			Log.d("BookShelf", "fetch books");
			ArrayList<IBook> booksForUserAsPerDB = DBController.getInstance(activityWeakReference.get()).getManager()
					.getAllBooksByUserID(UserController.getInstance(activityWeakReference.get()).getUserVO().getUserID());
			Log.d("BookShelf", "fetched books "+booksForUserAsPerDB.size());
			UserController.getInstance(activityWeakReference.get()).getBookManager().fillBooksFromDB(booksForUserAsPerDB);
			return null;
		}
	}

	/**
	 * Loads the DB's dummy user into the controller so prepackaged books can be shown without a
	 * login.
	 */
	protected void fillwithDummyUser()
	{

		UserVO user = (UserVO) DBController.getInstance(this).getManager().getDummyUserVO();
		UserController.getInstance(this).fillUserVOFromDB(user);

	}

	/**
	 * Rebuilds mUsercategoriesColl and then always calls onShelfUpdatedDelegate(), even after an
	 * exception. Logged in, categories and books come from the DB and book manager; logged out,
	 * from the categories stored under user -1 and the books on the SD card. BOOK_COLLECTION
	 * without the old-shelf setting groups by collection; every other case files each book under
	 * the category whose ID matches its own.
	 */
	protected void updateShelf()
	{

		try
		{
			if (mUsercategoriesColl != null)
			{
				mUsercategoriesColl.clear();
			}
			ArrayList<IUserCategory> userlist = new ArrayList<IUserCategory>();
			if (mIsLogin)
			{
				userlist = (ArrayList<IUserCategory>) DBController.getInstance(this).getManager()
						.getCategoriesForUser(UserController.getInstance(this).getUserVO().getUserID());
				mDownlodablebookColl = Collections.synchronizedList(UserController.getInstance(this).getBookManager().getBookCollection());
			} else
			{
				userlist = (ArrayList<IUserCategory>) DBController.getInstance(this).getManager().getCategoriesForUser(-1l);

				try
				{
					mDownlodablebookColl = Collections.synchronizedList(com.rentalio.kitaboocloud.utils.Utils.getBookDAOsOfSdcardBooks(getApplicationContext()));
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}

			// The shelf type defaults to TAB_ENTERPRISE when unset, so category mode is used
			// unless BOOK_COLLECTION has been stored.
			String bookshelfType = Utils.getSharedPreferenceStringValue(this, "myPrefs", Constants.BOOKSHELF_TYPE, KitabooBookShelfType.TAB_ENTERPRISE.toString());

			if (!bookshelfType.equals(KitabooBookShelfType.BOOK_COLLECTION.toString()))
			{
				for (IUserCategory cat : userlist)
				{

					UserCategoryVO category = new UserCategoryVO();
					category.setCategoryName(cat.getCatagoryName());

					category.setCategoryId(cat.getCategoryId());
					ArrayList<UserBookVO> books = new ArrayList<UserBookVO>();
					for (IBook book : mDownlodablebookColl)
					{
						if (book.getCategoryID() == cat.getCategoryId())
						{
							books.add((UserBookVO) book);
						}
					}
					category.setBooks(books);
					mUsercategoriesColl.add(category);
				}

			} else
				if (UserController.getInstance(this).getUserSettings().getIsmOldBookShelfEnable())
				{
					// Case : oldBookShelf at corporate...

					for (IUserCategory cat : userlist)
					{

						UserCategoryVO category = new UserCategoryVO();
						category.setCategoryName(cat.getCatagoryName());

						category.setCategoryId(cat.getCategoryId());
						ArrayList<UserBookVO> books = new ArrayList<UserBookVO>();
						for (IBook book : mDownlodablebookColl)
						{
							if (book.getCategoryID() == cat.getCategoryId())
							{
								books.add((UserBookVO) book);
							}
						}
						category.setBooks(books);
						mUsercategoriesColl.add(category);
					}

				} else
				{

					// Collection mode: books are grouped by collection ID; a group's list is
					// re-sorted by title with each added book. A group with more than one book is
					// attached to its first book, and that first book alone represents the
					// collection on the shelf.
					HashMap<Integer, IBook> collectionMapping = new HashMap<Integer, IBook>();
					HashMap<Integer, ArrayList<IBook>> collectionInnerMapping = new HashMap<Integer, ArrayList<IBook>>();
					synchronized (mDownlodablebookColl)
					{
						for (IBook book : mDownlodablebookColl)
						{
							if (collectionInnerMapping.containsKey(book.getBookCollectionID()))
							{
								ArrayList<IBook> bookColl = collectionInnerMapping.get(book.getBookCollectionID());
								if (bookColl == null)
								{
									bookColl = new ArrayList<IBook>();
								}
								if (!bookColl.contains(book))
								{
									bookColl.add(book);
									Collections.sort(bookColl, new AlphanumComparator<Object>()
									{
										@Override
										public int compare(Object o1, Object o2)
										{
											return super.compare(((UserBookVO) o1).getBookTitle(), ((UserBookVO) o2).getBookTitle());
										}
									});
								}
							} else
							{
								ArrayList<IBook> innerColl = new ArrayList<IBook>();
								innerColl.add(book);
								collectionInnerMapping.put(book.getBookCollectionID(), innerColl);
							}
						}
					}

					for (Integer collectionKey : collectionInnerMapping.keySet())
					{
						ArrayList<IBook> innercoll = collectionInnerMapping.get(collectionKey);
						if (innercoll.size() > 1)
						{
							innercoll.get(0).setBookCollections(innercoll);
						}

						collectionMapping.put(collectionKey, innercoll.get(0));
					}

					HashMap<Long, UserCategoryVO> categoryMapping = new HashMap<Long, UserCategoryVO>();

					for (Integer collectionKey : collectionMapping.keySet())
					{
						boolean isMyColl = false;
						IBook collectionBook = collectionMapping.get(collectionKey);

						// A collection whose books sit in different categories goes under the "my
						// collection" category with ID 999; for example books in categories 3 and
						// 5 give 999, while books all in category 3 stay in category 3. Adjacent
						// pairs are compared, so any change along the list is enough.
						if (collectionBook.getBookCollections().size() > 1)
						{
							for (int i = 0; i < collectionBook.getBookCollections().size() - 1; i++)
							{

								if (collectionBook.getBookCollections().get(i).getCategoryID() != collectionBook.getBookCollections().get(i + 1).getCategoryID())
								{
									isMyColl = true;
									break;
								}
							}

						}
						UserCategoryVO category = new UserCategoryVO();

						if (isMyColl)
						{
							category.setCategoryId(999);
							category.setCategoryName(getString(R.string.my_collection));
						} else
						{
							category.setCategoryName(collectionBook.getCategoryName());
							category.setCategoryId(collectionBook.getCategoryID());
						}

						if (categoryMapping.containsKey(category.getCategoryId()))
						{
							UserCategoryVO categoryVO = categoryMapping.get(category.getCategoryId());
							ArrayList<UserBookVO> books = categoryVO.getCategoryBooks();
							if (books == null)
							{
								books = new ArrayList<UserBookVO>();

							}
							books.add((UserBookVO) collectionBook);
							categoryVO.setCategoryBooks(books);

						} else
						{
							ArrayList<UserBookVO> books = new ArrayList<UserBookVO>();
							books.add((UserBookVO) collectionBook);
							category.setCategoryBooks(books);
							categoryMapping.put(category.getCategoryId(), category);
						}

					}

					// Each category's entries are sorted alphanumerically, using the collection
					// title for entries that carry a collection and the book title otherwise.
					// Categories come out in HashMap key order, which is not sorted.
					for (Long catKey : categoryMapping.keySet())
					{

						ArrayList<UserBookVO> tmpList = categoryMapping.get(catKey).getCategoryBooks();

						if (tmpList.size() > 1)
						{
							Collections.sort(tmpList, new AlphanumComparator<Object>()
							{
								@Override
								public int compare(Object o1, Object o2)
								{

									UserBookVO object1 = (UserBookVO) o1;
									UserBookVO object2 = (UserBookVO) o2;

									String title1 = (object1.getBookCollections().size() < 1) ? object1.getBookTitle() : object1.getBookCollectionTitle();
									String title2 = (object2.getBookCollections().size() < 1) ? object2.getBookTitle() : object2.getBookCollectionTitle();

									return super.compare(title1, title2);
								}
							});

						}

						mUsercategoriesColl.add(categoryMapping.get(catKey));
					}
				}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		onShelfUpdatedDelegate();
	}

	/**
	 * Tears down the shared user and download controllers and stops background sync when the
	 * scheduler flag is on, before the framework's own destroy runs.
	 */
	@Override
	protected void onDestroy()
	{
		Log.e("onDestroy", "Downloadmanager closed");
		UserController.getInstance(this).getUserVO().unRegisterProfilePicStatus(this);
		UserController.getInstance(this).destroy();
		DownloadController.getInstance(this).getDownloadManager().destroy();
		if (getResources().getBoolean(R.bool.sync_scheduler_status))
		{
			startStopBackgroudSyncService(true);
		}
		GlobalBookPositionManager.getInstance().clear();
		super.onDestroy();
	}

	/**
	 * Offers each book in the current collection to the download manager's updateInQueue.
	 */
	protected void checkForBooksInProgress()
	{
		for (IBook book : UserController.getInstance(this).getBookManager().getBookCollection())
		{
			DownloadController.getInstance(this).getDownloadManager().updateInQueue(book, this);
		}
	}

	/**
	 * Depth-first walk that collects views whose class is exactly BookView; other view groups are
	 * searched further, while BookView subclasses are neither collected nor searched unless they
	 * are ViewGroups.
	 */
	protected void getAllBookViewsRecursively(ViewGroup parent, ArrayList<BookView> list)
	{

		for (int i = 0; i < parent.getChildCount(); i++)
		{
			View child = parent.getChildAt(i);
			if (child.getClass() == BookView.class)
			{
				list.add((BookView) child);
			} else
				if (child instanceof ViewGroup)
				{
					getAllBookViewsRecursively((ViewGroup) child, list);
				}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Opens the reader with a launch rectangle: the thumbnail's on-screen bounds, or a 180x200 box
	 * centred on the screen when no view is given. On 1080x1920 that box is left 450, top 860,
	 * right 630, bottom 1060. A user agent containing "Mobile" selects the phone reader, any other
	 * the enterprise reader. The book type comes from the book's eBook.xml, and the result returns
	 * under request code 1002.
	 */
	protected void launchBookActivity(BookView v, UserBookVO userbookVo)
	{

		Rect r = new Rect();
		int height = this.getResources().getDisplayMetrics().heightPixels;
		int width = this.getResources().getDisplayMetrics().widthPixels;
		int wd = 180;
		int ht = 200;
		if (v != null)
		{
			v.get_bookThumbImage().getGlobalVisibleRect(r);
		} else
		{
			r = new Rect((int) ((width - wd) / 2), (int) ((height - ht) / 2), (int) ((width + wd) / 2), (int) ((height + ht) / 2));
		}
		detectDevice = new WebView(this).getSettings().getUserAgentString();
		Intent subActivity;
		if (detectDevice.contains("Mobile"))
		{
			subActivity = new Intent(this, KitabooMobilePlayer.class);
		} else
		{
			subActivity = new Intent(this, KitabooEnterpriseReader.class);
		}

		String bookRootPath = Constants.ALLBOOKROOTPATH;
		String path = Utils.getBookFolderPathCompat("" + userbookVo.getBookID(), userbookVo.getBookISBN())
				+ "/assets/xml-bin/eBook.xml";

		EBookType type = com.rentalio.bookreader.utils.Utils.readBookTypeFromXMLFile(path);

		int orientation = getResources().getConfiguration().orientation;

		subActivity.putExtra(".orientation", orientation).putExtra(".left", r.left).
				putExtra(".top", r.top).putExtra(".width", r.width()).
				putExtra(".height", r.height()).putExtra("isbn", userbookVo.getBookISBN()).
				putExtra("rootPath", bookRootPath).putExtra("booktype", type.toString()).
				putExtra("title", userbookVo.getBookTitle()).
				putExtra("bookid", userbookVo.getBookID()).
				putExtra("prepackedbook", userbookVo.IsPrepackedBook()).
				putExtra("dictid", userbookVo.getDictionaryId()).
				putExtra("classAssociated", userbookVo.IsClassAssociated());

		startActivityForResult(subActivity, 1002);
		overridePendingTransition(0, 0);

	}

	/**
	 * After a valid access code the book list is requested without the refresh flag; prepackaged
	 * books are seeded for the user at the same time when that flag is on.
	 */
	@Override
	public void onAcccessCodeSuccess(String code)
	{
		if (mAccessCodeDialog != null)
		{
			mAccessCodeDialog.dismiss();
		}

		KitabooServiceAPI.getObject().getServiceAdapter().getUserBookList(UserController.getInstance(this).getUserVO().getToken(), this, false);

		if (getResources().getBoolean(R.bool.isPrepackagedAllowed))
		{
			com.rentalio.kitaboocloud.utils.Utils.insertPrepackagBookInDBForUser(getApplicationContext(), UserController.getInstance(getApplicationContext()).getUserVO());
		}

	}

	/**
	 * Linear search of the shared book list by ID; returns the first match, or null when none
	 * matches.
	 */
	private UserBookVO getBookVO(long bookID)
	{
		for (int i = 0; i < mDownlodablebookColl.size(); i++)
		{
			if (bookID == mDownlodablebookColl.get(i).getBookID())
			{
				UserBookVO vo = (UserBookVO) mDownlodablebookColl.get(i);
				return vo;
			}
		}

		return null;
	}

	/**
	 * Container handed to openBookOrputIntoDownloading; kept so downloadOrOpenBook can look for
	 * the book's view inside it.
	 */
	private ViewGroup parent;

	/**
	 * Acts only for a custom-user launch. On Android 6 and later it opens or downloads straight
	 * away when storage permission is already granted, otherwise it requests PERMISSIONS_STORAGE
	 * with request code 1.
	 */
	protected void openBookOrputIntoDownloading(ViewGroup parent)
	{
		if (_mUserVO != null)
		{
			this.parent = parent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (com.rentalio.kitaboo.constants.utils.Utils.checkPermission(BaseActivity.this))
				{
					downloadOrOpenBook();
				} else
				{
					ActivityCompat.requestPermissions(this, Constants.PERMISSIONS_STORAGE, 1);
				}
			} else
			{
				downloadOrOpenBook();
			}
		}
	}

	/**
	 * Finds the requested book and its view in the stored container; the view may stay null, in
	 * which case the reader opens from a centred rectangle. A book whose versions match and that
	 * is downloaded opens at once; any other goes through onBookClicked.
	 */
	private void downloadOrOpenBook()
	{
		UserBookVO userbookVo = getBookVO(_customBookID);
		if (userbookVo != null)
		{
			ArrayList<BookView> list = new ArrayList<BookView>();
			getAllBookViewsRecursively(parent, list);
			BookView view = null;
			for (int i = 0; i < list.size(); i++)
			{
				if (userbookVo.getBookID() == list.get(i).getData().getBookID())
				{
					view = list.get(i);
					break;
				}
			}

			if (!mIsRunning)
			{
				mIsRunning = true;
				if (userbookVo.getPreviousBookVersion().equalsIgnoreCase(userbookVo.getUpdatedBookVersion()) && userbookVo.isBookDownloaded())
				{
					launchBookActivity(view, userbookVo);
				} else
				{
					onBookClicked(view, userbookVo);
				}
			}
		}
	}

	/**
	 * Service callback for this activity's own requests, dispatched on the request type. Login
	 * fills the user, the book list updates the manager and FLAG_BOOK_NOT_AVAILABLE, settings are
	 * stored and may restart the app via the splash screen with code 1005 or 1006, and a refreshed
	 * token repeats the book-list or theme request that had failed.
	 */
	@Override
	public void requestCompleted(IServiceResponse response)
	{
		if (response.getResponseRequestType().equals(Constants.SERVICETYPES.LOGINREQUEST))
		{
			FLAG_BOOK_NOT_AVAILABLE = false;
			LoginResponse responseObj = (LoginResponse) response;
			responseObj.setPassword(_password);
			responseObj.setLoginTime(System.currentTimeMillis());
			UserController.getInstance(this).fillUserVOFromResponse(responseObj.getUserVoFromResponse());

			// User : get the Login response object with UserVO
		} else
			if (response.getResponseRequestType().equals(Constants.SERVICETYPES.BOOKLISTREQUEST))
			{
				BookListServiceResponse responseObj = (BookListServiceResponse) response;
				UserController.getInstance(this).getBookManager().updateBooksFromService(responseObj.getUserBooksVo(), this);
				if (responseObj.getUserBooksVo().size() <= 0)
				{
					FLAG_BOOK_NOT_AVAILABLE = true;
				} else
				{
					FLAG_BOOK_NOT_AVAILABLE = false;
				}

			} else
				if (response.getResponseRequestType().equals(Constants.SERVICETYPES.USER_SETTING_REQUEST))
				{
					UserSetttingResponse responseObj = (UserSetttingResponse) response;
					DBController.getInstance(this).getManager()
							.insertUserSettings(responseObj.getSettingVO(), UserController.getInstance(this).getUserVO().getUserID());
					UserController.getInstance(this).getUserSettings().updateSettingsFromService(responseObj.getSettingVO(), true);

					GlobalDataManager.getInstance().setPenColors(responseObj.getPenColors());

					// The class name of the top activity in the current task decides whether a
					// shelf switch is needed, so the switch check compares against the activity on
					// screen rather than this instance.
					ComponentName cn = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;

					// Change BookShelf Starts....
					// For Old BookShelf to new BookShelf in Enterprise Version
					if (UserController.getInstance(this).getUserSettings().getIsmOldBookShelfEnable()
							&& !cn.getClassName().equals("com.rentalio.kitaboocloud.KitabooActivity")
							&& !cn.getClassName().equals("com.rentalio.kitaboocloud.KitabooActivity"))
					{
						Intent myIntent = new Intent(this, SplashScreenActivity.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						myIntent.putExtra("requestCode", 1005);
						startActivityForResult(myIntent, 1005);
						finish();
					}

					// For New BookShelf to Old BookShelf in Enterprise Version (phones show the
					// category shelf for both, so they never switch)
					if (!UserController.getInstance(this).getUserSettings().getIsmOldBookShelfEnable()
							&& cn.getClassName().equals("com.rentalio.kitaboocloud.KitabooActivity") && !Utils.isMobile(this))
					{
						Intent myIntent = new Intent(this, SplashScreenActivity.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						myIntent.putExtra("requestCode", 1006);
						startActivityForResult(myIntent, 1006);
						finish();
					}

					// The help screen is considered only for the new-style shelf.
					if (!UserController.getInstance(this).getUserSettings().getIsmOldBookShelfEnable())
					{
						startHelpActivity();
					}

					// The font and theme checksums received with the settings are saved to
					// "myPrefs"; commit writes them synchronously on this thread.
					SharedPreferences.Editor editor = mPreference.edit();
					editor.putString("fontjsonchecksum", UserController.getInstance(BaseActivity.this).getUserSettings().getFontJsonCheckSum());
					editor.putString("themejsonchecksum", UserController.getInstance(BaseActivity.this).getUserSettings().getThemeJsonCheckSum());
					editor.commit();

				} else
					if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN))
					{
						// The new token is stored in the DB before the failed request is repeated,
						// so the repeated call reads the refreshed token from the user controller.
						RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
						DBController.getInstance(this).getManager().updateUserToken(responseObj.getUserVO());
						// repeat the request that failed because of the expired token
						if (responseObj.getCallbackRequestType().equalsIgnoreCase(Constants.SERVICETYPES.BOOKLISTREQUEST.toString()))
						{
							KitabooServiceAPI.getObject().getServiceAdapter().getUserBookList(UserController.getInstance(this).getUserVO().getToken(), this, false);
						} else
							if (responseObj.getCallbackRequestType().equalsIgnoreCase(Constants.SERVICETYPES.USER_SETTING_REQUEST.toString()))
							{
								KitabooServiceAPI.getObject().getServiceAdapter().getTheamOfUser(UserController.getInstance(this).getUserVO().getToken(), this);
							}
					}

	}

	// for refreshing bookshelf
	public void updatebookShelf(boolean isRefresh)
	{
		if (!getResources().getBoolean(R.bool.isPrepackagedAllowed))
		{
			if (isRefresh)
			{
				if (mProgressDialog == null)
				{
					mProgressDialog = new ProgressDialog(this);
					mProgressDialog.setMessage(getResources().getString(R.string.refreshing_books));
					mProgressDialog.setCancelable(false);
				}
				mProgressDialog.show();
			}
			KitabooServiceAPI.getObject().getServiceAdapter().getUserBookList(UserController.getInstance(this).getUserVO().getToken(), this, isRefresh);
		}
	}

	/**
	 * Handles errors on this activity's own requests. A session-expired code ends the session when
	 * auto log-off is on; otherwise it triggers one token refresh and returns, unless the failing
	 * request was itself the refresh, which prevents a refresh loop. Remaining errors go to the
	 * login or book-list error handler, and a failed refresh shows a toast.
	 */
	@Override
	public void requestErrorOccured(ServiceException response)
	{
		if (response != null)
		{
			ServiceException exceptionObj = response;
			if (exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty())
			{
				Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
				if (UserController.getInstance(BaseActivity.this).getUserSettings().getIsAutoLogOffEnabled() && entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE)
				{
					showSessionExpiredAlert();
				} else
					if (entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE && !response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN))
					{

						// first call refresh_user_token service to get the new token
						KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(BaseActivity.this).getUserVO().getToken(),
								response.getResponseRequestType().toString(), BaseActivity.this);
						return;
					}
			}

			// the token refresh itself failed
			if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN))
			{
				DialogUtils.displayToast(BaseActivity.this, getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
			} else
				if (response.getResponseRequestType().equals(Constants.SERVICETYPES.LOGINREQUEST))
				{
					UserController.getInstance(BaseActivity.this).requestErrorOccured(response.getResponseRequestType(), new Exception());
				} else
					if (response.getResponseRequestType().equals(Constants.SERVICETYPES.BOOKLISTREQUEST))
					{
						UserController.getInstance(BaseActivity.this).getBookManager().requestErrorOccured(Constants.SERVICETYPES.BOOKLISTREQUEST, response);
					}
		}
	}

	/**
	 * Reports whether two categories share a modified name, ignoring case. For each entry the
	 * inner loop counts matches, itself included, so a count of 2 means a duplicate; for example
	 * ["Art", "Math", "art"] stops at i 0 and j 2 and returns true. A null or duplicate-free list
	 * returns false.
	 */
	public boolean getCategoryStatus()
	{
		boolean catgoryNameExisted = false;
		int count = 0;

		if (mUsercategoriesColl != null)
		{
			for (int i = 0; i < mUsercategoriesColl.size(); i++)
			{

				for (int j = 0; j < mUsercategoriesColl.size(); j++)
				{
					if (mUsercategoriesColl.get(i).getModifiedName().equalsIgnoreCase(mUsercategoriesColl.get(j).getModifiedName()))
					{
						count++;
					}

					if (count == 2)
					{
						break;
					}
				}
				if (count == 2)
				{
					return true;
				}
				count = 0;
			}
		}

		return catgoryNameExisted;
	}

	/**
	 * Runs the shelf animation on the view over the book thumbnail's total height; enableDownload
	 * passes 0 as the fourth argument and an end action, disableDownload passes 1 and no end
	 * action.
	 */
	protected void enableDownload(View view, Runnable endActionRunnable)
	{
		final BookShelfAnimation animation = new BookShelfAnimation(this, endActionRunnable, view, 200, 0,
				(int) getResources().getDimension(R.dimen.book_thumbnail_item_total_height));
		view.startAnimation(animation);
	}

	protected void disableDownload(View view)
	{
		final BookShelfAnimation animation = new BookShelfAnimation(this, null, view, 200, 1,
				(int) getResources().getDimension(R.dimen.book_thumbnail_item_total_height));
		view.startAnimation(animation);
	}

	/**
	 * Back closes the sign-out popup first if it is showing. Otherwise, while the download manager
	 * reports running, only an OK alert is shown, and its handler does nothing, so the activity
	 * stays open; when nothing is running a yes/no exit alert appears whose Yes calls finish().
	 */
	@Override
	public void onBackPressed()
	{

		if (mSignOutShowPopup != null && mSignOutShowPopup.isShowing())
		{
			mSignOutShowPopup.dismiss();
			mSignOutShowPopup = null;
		} else
		{

			if (DownloadController.getInstance(this).getDownloadManager().isRunning())
			{
				DialogUtils.showOKAlert(new View(this), Toast.LENGTH_LONG, BaseActivity.this, getResources().getString(R.string.alert_title), getResources().getString(R.string.exit_msg_when_downloading),
						this);

			} else
			{
				DialogUtils.showYesNoAlert(new View(this), this, getResources().getString(R.string.alert_exit_title), getResources().getString(R.string.exit_msg), this);
			}
		}

	}

	/**
	 * Confirming the alert logs the user out in the DB and sends the app to its launcher activity;
	 * the alert has no other action.
	 */
	public void showSessionExpiredAlert()
	{
		DialogUtils.showOKAlert(new View(this), Toast.LENGTH_LONG, this, getResources().getString(R.string.alert_error), getResources().getString(R.string.alert_session_expired),
				new OnDialogOkActionListner()
				{

					@Override
					public void onOKClick(View v)
					{
						DBController.getInstance(BaseActivity.this).getManager().logoutUserByID(UserController.getInstance(BaseActivity.this).getUserVO().getUserID());
						Utils.startLauncherActivity(BaseActivity.this);
					}
				});
	}

	/**
	 * Handles only RESULT_OK from the reader (1002) or request code 1. It installs a one-shot sync
	 * listener that clears itself after the first finished sync, so later syncs call no listener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 1002:
			case 1:
			{
				if (resultCode == RESULT_OK)
				{

					SyncAdapter.setFinishListener(new SyncAdapterFinishListener()
							{
								@Override
								public void onSyncFinished()
								{
									SyncAdapter.setFinishListener(null);
								}
							});
				}
				break;
			}

			}
		}
	}

}

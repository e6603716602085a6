/*
 * The phone reader screen built on BaseBookReader. onCreate asks for an overlaid action bar, then
 * colours both bars from the user's settings and passes its views to initKitabooPlayer. The action
 * bar menu and the thumbnail button both go through takeActionAccordingToID. That method opens
 * tool screens, switches on the pen or starts a sticky note, checking the overlay permission
 * first. openMainbar and closeMainbar show and hide both bars together. The bottom bar moves by
 * translation, and its page label is rebuilt from the shared book data in GlobalDataManager. The
 * pen tool clears the menu, and closing the pen tool builds it again.
 */
package com.rentalio.bookreader;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.bookreader.abstracts.BaseBookReader;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.ControlledViewPager;
import com.rentalio.bookreader.views.bookmark.BookMarkManagerView;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.bookreader.views.link.LinkManager;
import com.rentalio.bookreader.views.pentool.PenToolActionBar;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.IconButton;
import com.rentalio.kitaboo.iconify.IconDrawable;
import com.rentalio.kitaboo.iconify.IconTextView;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * The phone reader. An action bar of tool icons and a bottom bar with the page label and the
 * thumbnail button slide in when the page is tapped. Table of contents, my data, search and page
 * thumbnails open full screen in GenericBackEnabledActivity; the pen tool replaces the action bar
 * and sticky notes are placed over the page, as in the enterprise reader.
 */
public class KitabooMobilePlayer extends BaseBookReader {

	/**
	 * This stays null until onCreateOptionsMenu. Until then addMenuItemsToActionbar does nothing.
	 */
	private Menu mMenu;
	/**
	 * This is the custom view of the My data item. updateUGCBadge only works while it is set.
	 */
	private View mUgcItem;
	private LinearLayout mBottomBar;
	private TextView mNumberOfPages;
	private IconButton mBtnThumbnail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar floats over the pages. Window features must be requested before any
		// content is set.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// The window feature has to be requested before content exists, so it comes before the
		// base onCreate, which may set content itself.
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		setContentView(R.layout.activity_kitaboo_mobile);
		// The action bar starts hidden. openMainbar shows it.
		getActionBar().hide();
		FrameLayout topLevelLayout = (FrameLayout) findViewById(R.id.topLevelLayout);
		BookMarkManagerView leftbookmarkview = (BookMarkManagerView) findViewById(R.id.topLeftBookMark);
		BookMarkManagerView rightbookmarkview = (BookMarkManagerView) findViewById(R.id.topRightBookMark);
		ImageView maskImage = (ImageView) findViewById(R.id.maskImage);
		FrameLayout maskFrame = (FrameLayout) findViewById(R.id.maskFrame);
		LinearLayout maskFrameTwoPage = (LinearLayout) findViewById(R.id.maskFrameTwoPage);
		ControlledViewPager viewPager = (ControlledViewPager) findViewById(R.id.pager);
		// These three fields must be assigned before setupActionBar, which styles them.
		mBottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		mNumberOfPages = (TextView) findViewById(R.id.page_number);
		mBtnThumbnail = (IconButton) findViewById(R.id.btnThumbnails);
		mBtnThumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The thumbnail button uses the same dispatcher as the menu, so it also minimises
				// the floating view first.
				takeActionAccordingToID(R.id.btnThumbnails);
			}
		});

		setupActionBar();
		super.initKitabooPlayer(savedInstanceState, viewPager, topLevelLayout, maskImage, leftbookmarkview,
				rightbookmarkview, maskFrame, maskFrameTwoPage);
		GlobalDataManager.getInstance().getLocalBookData().addPageLoadListener(this);
	}

	private void setupActionBar() {
		// Color.parseColor throws IllegalArgumentException on any string it can't read. It accepts
		// forms such as "#RRGGBB" or "#AARRGGBB", so a bad header colour setting stops onCreate.
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(
				UserController.getInstance(this).getUserSettings().get_reader_header())));
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		// The up icon is a glyph of the icon font, tinted like every other icon.
		IconDrawable upDrawable = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_BACK_TO_BOOKSHELF_IC_TEXT,
				getResources().getString(R.string.kitaboo_font_file_name));
		upDrawable.actionBarSize().color(getIconColor());
		getActionBar().setIcon(upDrawable);

		mBottomBar.findViewById(R.id.bottomBarContainer).setBackgroundDrawable(new ColorDrawable(Color.parseColor(
				UserController.getInstance(this).getUserSettings().getReaderFooter())));
		mNumberOfPages.setTextColor(getIconColor());
		mBtnThumbnail.setAllCaps(false);
		mBtnThumbnail.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
		mBtnThumbnail.setText(PlayerUIConstants.TB_THUMBNAILS_IC_TEXT);
		mBtnThumbnail.setTextColor(getIconColor());
		mBtnThumbnail.setBackgroundColor(Color.TRANSPARENT);
		// The bar starts just below the screen, ready to slide up in openMainbar.
		resetBottomBar();
	}

	private int getIconColor() {
		// The colour is parsed again on every call.
		return Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color());
	}

	/**
	 * Moves the bottom bar just below the screen, once it has been measured.
	 */
	private void resetBottomBar() {
		mBottomBar.post(new Runnable() {
			@Override
			public void run() {
				// Before layout the measured height is 0. Posting waits for the pending layout, so
				// the bar moves down by its real height.
				mBottomBar.setTranslationY(mBottomBar.getMeasuredHeight());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		addMenuItemsToActionbar();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds the tool icons afresh from the reader flags and the user's settings.
	 */
	private void addMenuItemsToActionbar() {
		if (mMenu == null) {
			return;
		}
		// Clearing first stops duplicate items when the menu is rebuilt, as closePentoolbar does.
		mMenu.clear();
		// Each item needs its resource flag. All but the table of contents also need a user
		// setting, for example search needs show_player_search and getIsSearchEnabled.
		if (getResources().getBoolean(R.bool.show_toc)) {
			addMenuItem(R.id.topbar_book_data, R.string.topbar_book_data, PlayerUIConstants.TB_BOOK_DATA_IC_TEXT);
		}
		if (getResources().getBoolean(R.bool.show_my_data)
				&& (UserController.getInstance(getApplicationContext()).getUserSettings().getIsNoteEnabled()
				|| UserController.getInstance(getApplicationContext()).getUserSettings().getIsHighlightEnabled())) {
			MenuItem item = addMenuItem(R.id.topbar_ugc_data, R.string.topbar_ugc_data, PlayerUIConstants.TB_MY_DATA_IC_TEXT);
			// My data shows the count of notes newly shared with the user.
			mUgcItem = LayoutInflater.from(this).inflate(R.layout.action_bar_notifitcation_icon, null);
			IconTextView btnUgc = (IconTextView) mUgcItem.findViewById(R.id.ugc_icon);
			btnUgc.setAllCaps(false);
			btnUgc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
			btnUgc.setText(PlayerUIConstants.TB_MY_DATA_IC_TEXT);
			btnUgc.setTextColor(getIconColor());
			btnUgc.setBackgroundColor(Color.TRANSPARENT);
			mUgcItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Once an item has an action view, a tap no longer reaches
					// onOptionsItemSelected by itself, so the click is passed on by hand.
					onOptionsItemSelected(mMenu.findItem(R.id.topbar_ugc_data));
				}
			});
			item.setActionView(mUgcItem);
			updateUGCBadge();
		}
		if (getResources().getBoolean(R.bool.show_player_search)
				&& UserController.getInstance(getApplicationContext()).getUserSettings().getIsSearchEnabled()) {
			addMenuItem(R.id.topbar_search, R.string.topbar_search, PlayerUIConstants.TB_SEARCH_IC_TEXT);
		}
		if (getResources().getBoolean(R.bool.show_pen_tool)
				&& UserController.getInstance(getApplicationContext()).getUserSettings().getIsPenEnabled()) {
			addMenuItem(R.id.topbar_pen_tool, R.string.topbar_pen_tool, PlayerUIConstants.TB_PEN_IC_TEXT);
		}
		if (getResources().getBoolean(R.bool.show_sticky_note)
				&& UserController.getInstance(getApplicationContext()).getUserSettings().getIsNoteEnabled()) {
			addMenuItem(R.id.topbar_stickynote, R.string.topbar_stickynote, PlayerUIConstants.TB_STICKYNOTE_IC_TEXT);
		}
	}

	private MenuItem addMenuItem(int id, int titleID, String iconText) {
		IconDrawable icon = new IconDrawable(getApplicationContext(), iconText,
				getResources().getString(R.string.kitaboo_font_file_name));
		icon.actionBarSize().color(getIconColor());
		// All items share group 0 and order 0, so they appear in the order they are added.
		MenuItem item = mMenu.add(0, id, 0, titleID).setIcon(icon);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return item;
	}

	private void updateUGCBadge() {
		if (mUgcItem != null) {
			TextView count = (TextView) mUgcItem.findViewById(R.id.ugc_share_count);
			// The count comes from the shared book data, which openMainbar reloads from the
			// database.
			int newNotes = GlobalDataManager.getInstance().getLocalBookData().getSharedNewNoteCount();
			if (newNotes > 0) {
				count.setVisibility(View.VISIBLE);
				// For example, 3 new notes show "3". A count of 0 or less hides the badge, and
				// INVISIBLE keeps its space in the layout.
				count.setText("" + newNotes);
				count.setTextColor(getResources().getColor(R.color.white));
			} else {
				count.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu tap first closes any video player the shared manager controls.
		GlobalDataManager.getInstance().notifyCloseYoutubeChange();
		takeActionAccordingToID(item.getItemId());
		// The home item also arrives here. takeActionAccordingToID handles it by calling
		// onBackPressed.
		return super.onOptionsItemSelected(item);
	}

	private void takeActionAccordingToID(int id) {
		// Every action calls forceMinimize with 0, while openMainbar passes the bottom bar's
		// height.
		FloatingHTMLViewService.forceMinimize(0);
		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.topbar_book_data) {
			openToolScreen(ToolsAdapter.TOOL.TOC, R.string.topbar_book_data, null);
		} else if (id == R.id.topbar_ugc_data) {
			openToolScreen(ToolsAdapter.TOOL.MYDATA, R.string.topbar_ugc_data, null);
		} else if (id == R.id.topbar_search) {
			openToolScreen(ToolsAdapter.TOOL.SEARCH, R.string.topbar_search, null);
		} else if (id == R.id.btnThumbnails) {
			openToolScreen(ToolsAdapter.TOOL.THUMBNAILS, R.string.topbar_thumbnails, null);
		} else if (id == R.id.topbar_pen_tool) {
			// The pen is started only by setting this flag. This class shows its bar in
			// openPentoolbar.
			GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(true);
		} else if (id == R.id.topbar_stickynote) {
			// From Android 6.0 the note overlay needs the permission to draw over other apps. The
			// settings screen returns with request code 5.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 5);
			} else {
				stickyNoteClickAction();
			}
		}
	}

	/**
	 * Opens a tool full screen. searchData, when given, is searched at once.
	 */
	private void openToolScreen(ToolsAdapter.TOOL tool, int titleID, String searchData) {
		GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
		Intent intent = new Intent(getApplicationContext(), GenericBackEnabledActivity.class);
		// The tool is sent as its enum name, for example "SEARCH".
		intent.putExtra("type", tool.toString());
		intent.putExtra("titleID", titleID);
		if (searchData != null) {
			// The search text goes in only when given, so the receiver sees no extra at all for a
			// plain search.
			intent.putExtra("search_data", searchData);
		}
		startActivity(intent);
		// The new screen slides in from the right.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void stickyNoteClickAction() {
		// The toolbar flag is cleared and the mode set before the overlay opens.
		GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.STICKYNOTE);
		GlobalDataManager.getInstance().getLocalBookData().openStickyNoteOverlay(KitabooMobilePlayer.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 5: back from the overlay permission for a sticky note; 6: for the last clicked link.
		if (requestCode == 5 || requestCode == 6) {
			// Below API 23 the overlay permission is granted at install, so the result stays true.
			boolean result = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				result = Settings.canDrawOverlays(this);
			}
			if (!result) {
				DialogUtils.showOKAlert(null, 1, this, getResources().getString(R.string.permission_request),
						getResources().getString(R.string.window_permission_not_granted), null);
			} else if (requestCode == 5) {
				stickyNoteClickAction();
			} else {
				// Code 6 replays the link that GlobalDataManager kept as last clicked, once the
				// permission is present.
				new LinkManager(KitabooMobilePlayer.this).handleClickByType(
						GlobalDataManager.getInstance().getLastClickedLinkVo(), null, 0);
			}
		} else {
			// Any other request code only refreshes the badge.
			updateUGCBadge();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void openMainbar() {
		getActionBar().show();
		// The count of newly shared notes is read again from the database for this user and book
		// each time the bars open.
		GlobalDataManager.getInstance().getLocalBookData().setSharedNewNoteCount(DBController.getInstance(this).getManager()
				.getNewNoteShareData(UserController.getInstance(this).getUserVO().getUserID(),
						GlobalDataManager.getInstance().getLocalBookData().getBookID()));
		updateUGCBadge();
		FloatingHTMLViewService.forceMinimize((int) getResources().getDimension(R.dimen.bottombar_approx_height));
		setCurrentPage();
		// A translation of 0 puts the bar at its laid-out place, fully in view.
		slideBottomBar(0);
	}

	@Override
	public void closeMainbar() {
		getActionBar().hide();
		// Moving the bar down by its own height puts it just below the bottom edge.
		slideBottomBar(mBottomBar.getHeight());
	}

	private void slideBottomBar(float translationY) {
		mBottomBar.clearAnimation();
		// The animation starts from the current translation, so a slide that is interrupted
		// carries on without a jump.
		ObjectAnimator.ofFloat(mBottomBar, "translationY", mBottomBar.getTranslationY(), translationY).start();
	}

	/**
	 * Shows "Page 12 of 240", or "Page 4 - 5 of 240" for a two-page spread. The last page's folio
	 * is the total.
	 */
	private void setCurrentPage() {
		// With no pages loaded the label keeps its old text.
		if (GlobalDataManager.getInstance().getLocalBookData().getAllPageColl() == null
				|| GlobalDataManager.getInstance().getLocalBookData().getAllPageColl().isEmpty()) {
			return;
		}
		// The last page's folio is taken as the total. For a collection of 240 pages, that is the
		// folio at index 239.
		String lastFolioID = GlobalDataManager.getInstance().getLocalBookData().getAllPageColl()
				.get(GlobalDataManager.getInstance().getLocalBookData().getAllPageColl().size() - 1).getFolioID();
		String currentFolioID = GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID();
		UserPageVO[] userPageVOs = GlobalDataManager.getInstance().getLocalBookData()
				.getVisiblePages(GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID());
		String folios = currentFolioID;
		// For a spread with two folios, such as 4 and 5, the label shows "4 - 5". If only the
		// second page has a folio, only that one is shown; otherwise the current folio is used.
		if (userPageVOs != null && userPageVOs.length == 2 && userPageVOs[0].getFolioID() != null
				&& userPageVOs[1].getFolioID() != null) {
			folios = userPageVOs[0].getFolioID() + " - " + userPageVOs[1].getFolioID();
		} else if (userPageVOs != null && userPageVOs.length == 2 && userPageVOs[1].getFolioID() != null) {
			folios = userPageVOs[1].getFolioID();
		}
		// The label is put together from two resource strings, for example "Page 12 of 240".
		mNumberOfPages.setText(getResources().getString(R.string.reader_page) + " " + folios + " "
				+ getResources().getString(R.string.reader_page_of) + " " + lastFolioID);
	}

	@Override
	public void onPageChanged(int previousPageID, int pageID, boolean changedByUser) {
		// The base class handles the change first. Then the new page is stored as the previous one
		// for the next change.
		super.onPageChanged(previousPageID, pageID, changedByUser);
		GlobalDataManager.getInstance().getLocalBookData().setPreviousPageID(pageID);
		setCurrentPage();
	}

	/**
	 * The phone layout has no content tab, protractor or assessment bar, so these hooks do
	 * nothing.
	 */
	@Override
	public void openContentTab() {
	}

	@Override
	public void closeContentTab() {
	}

	@Override
	public void openPentoolbar() {
		// Hiding the bars and clearing the menu keeps the tool icons from showing beside the pen
		// bar.
		closeMainbar();
		if (mMenu != null) {
			mMenu.clear();
		}
		// The pen bar takes the place of the action bar content until the pen is closed.
		PenToolActionBar barPenTool = new PenToolActionBar(this);
		barPenTool.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// The action bar was just hidden, so it is shown again to hold the pen bar.
		getActionBar().show();
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(barPenTool);
		getActionBar().setDisplayShowHomeEnabled(false);
		barPenTool.startPen();
	}

	@Override
	public void closePentoolbar() {
		// This undoes openPentoolbar's custom view and hidden home icon. The menu is rebuilt
		// because opening the pen cleared it.
		getActionBar().setDisplayShowCustomEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(true);
		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
		addMenuItemsToActionbar();
		getActionBar().hide();
	}

	@Override
	public void openProtractorbar() {
	}

	@Override
	public void closeProtractorbar() {
	}

	@Override
	public void openTeacherAssesmentbar() {
	}

	@Override
	public void closeTeacherAssesmentbar() {
	}

	@Override
	public void setSearchData(String data) {
		// The given text is searched as soon as the search screen opens.
		openToolScreen(ToolsAdapter.TOOL.SEARCH, R.string.topbar_search, data);
	}

	@Override
	public void setUpIconFonts() {
	}

	@Override
	public ImageView getBitmapLogo() {
		// There is no logo view on the phone layout.
		return null;
	}

	@Override
	public void setShareCount() {
		// The badge shows whatever count the shared book data holds at the moment.
		updateUGCBadge();
	}

	@Override
	public void pagePopulationCompleted(int totalPages) {
	}

	@Override
	public void setReadAloudEndListener(boolean state) {
	}

	@Override
	public void setDrawerVisibility(boolean mode) {
	}

	@Override
	public void onPageLoadInit() {
	}

	@Override
	public void onPageLoadStart() {
	}

	@Override
	public void onPageLoadComplete() {
	}

	/**
	 * The phone reader offers no protractor, so no points arrive.
	 */
	@Override
	public void ProtractorPoints(String data) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Utils.hideKeyboard(this);
		// The pen bar is built again for the new orientation.
		if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.PEN_ENABLE) {
			// Switching the pen off and on again builds the pen bar anew for the new screen size.
			GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(false);
			GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(true);
		} else if (GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.PEN_DISABLE) {
			// In every other mode except PEN_DISABLE, the bottom bar is moved below the screen
			// again by its new measured height.
			resetBottomBar();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		// The floating view is visible only while this screen is started.
		FloatingHTMLViewService.setVisibility(View.VISIBLE);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FloatingHTMLViewService.setVisibility(View.GONE);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The floating service is stopped both on back and in onDestroy. Stopping a service that
		// isn't running has no effect, so the second call is harmless.
		stopService(new Intent(KitabooMobilePlayer.this, FloatingHTMLViewService.class));
		Utils.hideKeyboard(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		stopService(new Intent(KitabooMobilePlayer.this, FloatingHTMLViewService.class));
		super.onDestroy();
	}
}

/*
 * Builds a slide-out reader toolbar: a column of icon-font buttons plus a content drawer holding a
 * ViewPager whose pages are the tool fragments supplied by ToolsAdapter. Construction inflates the
 * layout, registers for setting updates, styles the buttons from the user's color settings, wires
 * every click to this view and fills the pager. A click selects the matching pager page, then
 * slides the drawer open and runs a refresh task when the slide ends, closes the drawer when the
 * tool already showing is pressed again, or runs the refresh task at once. The open/closed flags
 * for the bar and drawer live here and steer onClick, while optional button visibility is
 * recomputed from resource flags and user settings when the theme updates or the main bar opens.
 */
package com.rentalio.bookreader.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.abstracts.BaseBookReader;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.analytics.AnalyticsFragment;
import com.rentalio.bookreader.views.mydata.UGCBaseDataFragment;
import com.rentalio.bookreader.views.mydata.UGCTabletDataFragment;
import com.rentalio.bookreader.views.search.TabletSearchFragment;
import com.rentalio.bookreader.views.thumbnails.PageThumbFragment;
import com.rentalio.bookreader.views.toc.TOCFragment;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.kitaboocloud.listeners.SettingUpdateListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * SideBarNavigationView Side Tool Bar
 * 
 * SideBarNavigationView displays the tool buttons of the reader and the
 * content tab that belongs to the selected tool.
 */
public class SideBarNavigationView extends FrameLayout implements  View.OnClickListener, IDestroyable,  OnDialogYesNoActionListner, OnDialogOkActionListner , SettingUpdateListener {
	/** class data member */
	private Button _btnBookshelf, _btnBookData, _btnUGCData, _btnTeacherassesment;
	
	/**
	 * Duration in milliseconds shared by all four slide animations, two for the main bar and two
	 * for the content drawer.
	 */
	public static final int ANIM_DURATION = 500;
	private Button _btnSearch, _btnThumbnail, _btnPenTool;
	private Button _btnAnalaytics;
	private Typeface typeFace;
	private View _mydata_divider_ID,_toc_divider_ID;
	private View _search_divider_ID, _pentool_divider_ID, _analytics_divider_ID;
	private View _assesment_divider_ID;
	private View _thumbnail_divider_ID, _top_divider_ID;
	private ViewPager _mTabPager;
	private FrameLayout _contentDrawer;
	private RelativeLayout _mainBarPanel;
	/**
	 * Set true as soon as an open starts, not when its animation ends, and false as soon as a
	 * close starts; onClick reads it to choose between opening, closing and refreshing the drawer.
	 */
	private boolean _isContentOpen = false;
	/**
	 * Kept in step by openMainBar, closeMainBar and resetContentBar; within this class it is only
	 * exposed through its getter.
	 */
	private boolean _isMainBarOpen = false;
	
	/**
	 * The adapter's tool list fixes the pager page index of each tool; onClick finds pages with
	 * indexOf on that list rather than with fixed numbers.
	 */
	private ToolsAdapter _mTabAdapter;
	/**
	 * Badge for the count of newly shared notes; its text and visibility change only in
	 * updateNoteNotification.
	 */
	private TextView _tvNewNoteShareCount;
	/**
	 * Pending search text handed in by setSearchData; the search refresh task passes it to the
	 * search fragment once and then sets it to an empty string.
	 */
	protected String _strData;

	/**
	 * Parameterized Constructor
	 * 
	 * Create SideBarNavigationView object programmatically
	 * 
	 * @param context
	 */
	public SideBarNavigationView(Context context) {
		super(context);
		// Both constructors end here, so code-built and XML-inflated instances get the same
		// layout, listeners and pager.
		buildView();
	}

	/**
	 * Parameterized Constructor
	 * 
	 * Create SideBarNavigationView object from an XML layout
	 * 
	 * @param context
	 * @param attrs
	 */
	public SideBarNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildView();
	}

	/**
	 * Build the SideBarNavigationView
	 */
	@SuppressLint({ "NewApi" })
	public void buildView() {
		// setZ exists only from API 21, so older devices keep the default elevation; the raised Z
		// draws the bar above sibling views with a lower Z.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setZ(5.0f);
		}

		/** Initialize objects */
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Attaching the inflated layout to this FrameLayout (third argument true) is what lets
		// initToolBarViews find the children with findViewById.
		inflater.inflate(R.layout.toolnavigation_layout, this, true);
		// Loads the icon font named by a string resource; setUpIconFonts applies it so each
		// button's text renders as an icon glyph.
		typeFace = Typefaces.get(getContext(), getResources().getString(R.string.kitaboo_font_file_name));
		// Must run after inflation, since every lookup in it targets the inflated children.
		initToolBarViews();
	}

	/**
	 * Initialize all views objects
	 */
	private void initToolBarViews() {
		// The listener is wrapped in a SoftReference; themeUpdated is the callback that reaches
		// this view through it.
		UserController.getInstance(getContext()).getUserSettings().addSettingsUpdatedDelegate(new SoftReference<SettingUpdateListener>(this));
		/** Populating Layout with Buttons **/
		_mainBarPanel = (RelativeLayout) findViewById(R.id.toolNavigation);
		// _contentDrawer is the panel that slides in and out; the pager inside it shows one tool
		// page at a time.
		_contentDrawer = (FrameLayout) findViewById(R.id.tabContent);
		_mTabPager = (ViewPager) findViewById(R.id.tabpager);
		_btnThumbnail = (Button) findViewById(R.id.imgBtnPageThumbnail);
		_btnBookshelf = (Button) findViewById(R.id.imgBtnBookshelf);
		_btnBookData = (Button) findViewById(R.id.imgBtnBookData);
		_btnUGCData = (Button) findViewById(R.id.imgBtnUGCData);
		_btnSearch = (Button) findViewById(R.id.imgViewSearchButton);
		_btnPenTool = (Button) findViewById(R.id.imgBtnPenTool);
		_btnAnalaytics = (Button) findViewById(R.id.imgBtnAanalaytics);
		_btnTeacherassesment = (Button) findViewById(R.id.imgBtnTeacherSync);
		
		_tvNewNoteShareCount = (TextView) findViewById(R.id.newhighlightnotvID);
		_toc_divider_ID  = findViewById(R.id.toc_dividerID);
		_mydata_divider_ID  = findViewById(R.id.mydata_dividerID);
		_search_divider_ID = findViewById(R.id.search_dividerID);
		_pentool_divider_ID = findViewById(R.id.pentool_dividerID);
		_analytics_divider_ID = findViewById(R.id.analytics_dividerID);
		_assesment_divider_ID  = findViewById(R.id.assesment_dividerID);
		_thumbnail_divider_ID = findViewById(R.id.thumbnail_dividerID);
		_top_divider_ID = findViewById(R.id.top_dividerID);
		/** Apply color scheme for the Bookshelf background **/
		_mainBarPanel.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getBookShelfIconsColor()));
		setUpIconFonts();
		initClickListeners();
		// Runs last because it needs the view references; the cast in initTools requires the
		// hosting context to be a FragmentActivity.
		initTools();
	}
	
	/**
	 * Fixes the tool order in the pager: TOC is page 0, MYDATA 1, SEARCH 2, PEN 3, ANALYTICS 4,
	 * THUMBNAILS 5 and TEACHERASSESSMENT 6. onClick looks each page up with indexOf on this list,
	 * so the order here alone decides which page number a tool gets.
	 */
	private void initTools() {
		ArrayList<ToolsAdapter.TOOL> mytools = new ArrayList<ToolsAdapter.TOOL>();
		mytools.add(ToolsAdapter.TOOL.TOC);
		mytools.add(ToolsAdapter.TOOL.MYDATA);
		mytools.add(ToolsAdapter.TOOL.SEARCH);
		mytools.add(ToolsAdapter.TOOL.PEN);
		mytools.add(ToolsAdapter.TOOL.ANALYTICS);
		mytools.add(ToolsAdapter.TOOL.THUMBNAILS);
        mytools.add(ToolsAdapter.TOOL.TEACHERASSESSMENT);
		// Uses the activity's support FragmentManager, so the tool fragments are the same ones
		// onClick and destroy later read from getFragments; any other Context type raises
		// ClassCastException here.
		_mTabAdapter = new ToolsAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), getContext());
		_mTabAdapter.setTools(mytools);
		_mTabPager.setAdapter(_mTabAdapter);
		
	}
	
	/**
	 * Applies the icon font, icon text and colors to the tool buttons
	 */
	private void setUpIconFonts() {
		// Every button gets the same treatment: the icon font, case kept as given, its glyph text
		// constant, and text and background colors applied only when the matching setting is
		// non-null, otherwise the layout colors stay. Only the bookshelf button is guarded against
		// a null view and null settings; the other buttons assume both exist.
		if (_btnBookshelf != null) {
			if (UserController.getInstance(getContext()).getUserSettings() != null) {
				_btnBookshelf.setTypeface(typeFace);
				// Buttons uppercase their text by default on many themes, which would change the
				// glyph characters the icon font draws.
				_btnBookshelf.setAllCaps(false);
				_btnBookshelf.setText(PlayerUIConstants.TB_BACK_TO_SHELF_IC_TEXT);
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
					_btnBookshelf.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
							.getReaderMenuIconsColor()));
				}
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
					_btnBookshelf.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
							.getReaderMenuIconBackground()));
				}
			}
		}
		_btnBookData.setTypeface(typeFace);
		_btnBookData.setAllCaps(false);
		_btnBookData.setText(PlayerUIConstants.TB_BOOK_DATA_IC_TEXT);
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
			_btnBookData.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuIconsColor()));
		}
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
			_btnBookData.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuIconBackground()));
		}

		_btnUGCData.setTypeface(typeFace);
		_btnUGCData.setAllCaps(false);
		_btnUGCData.setText(PlayerUIConstants.TB_MY_DATA_IC_TEXT);
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
			_btnUGCData.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuIconsColor()));
		}
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
			_btnUGCData.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuIconBackground()));
		}

		_btnSearch.setTypeface(typeFace);
		_btnSearch.setAllCaps(false);
		_btnSearch.setText(PlayerUIConstants.TB_SEARCH_IC_TEXT);
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
			_btnSearch.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuIconsColor()));
		}
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
			_btnSearch.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuIconBackground()));
		}

		_btnPenTool.setTypeface(typeFace);
		_btnPenTool.setAllCaps(false);
		_btnPenTool.setText(PlayerUIConstants.TB_PEN_IC_TEXT);
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
			_btnPenTool.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuIconsColor()));
		}
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
			_btnPenTool.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuIconBackground()));
		}

		_btnAnalaytics.setTypeface(typeFace);
		_btnAnalaytics.setAllCaps(false);
		_btnAnalaytics.setText(PlayerUIConstants.TB_ANALAYSTICS_IC_TEXT);
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
			_btnAnalaytics.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuIconsColor()));
		}
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
			_btnAnalaytics.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuIconBackground()));
		}

			_btnThumbnail.setTypeface(typeFace);
			_btnThumbnail.setAllCaps(false);
			_btnThumbnail.setText(PlayerUIConstants.TB_THUMBNAILS_IC_TEXT);
			if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
				_btnThumbnail.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
						.getReaderMenuIconsColor()));
			}
			if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
				_btnThumbnail.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
						.getReaderMenuIconBackground()));
			}

				_btnTeacherassesment.setTypeface(typeFace);
				_btnTeacherassesment.setAllCaps(false);
				// The role picks the glyph: a role name equal to INSTRUCTOR in any letter case
				// gets the teacher icon, every other role the student icon; getRoleName must not
				// return null here because equalsIgnoreCase is called on it.
				if(UserController.getInstance(getContext()).getUserVO().getRoleName().equalsIgnoreCase("INSTRUCTOR")){
					_btnTeacherassesment.setText(PlayerUIConstants.TB_TEACHER_IC_TEXT);
				}else{
					_btnTeacherassesment.setText(PlayerUIConstants.TB_STUDENT_IC_TEXT);	
				}
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
					_btnTeacherassesment.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
							.getReaderMenuIconsColor()));
				}
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
					_btnTeacherassesment.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
							.getReaderMenuIconBackground()));
				}
	}
	
	/**
	 * Recomputes optional tool visibility: removeAllButtons first hides search, pen, analytics and
	 * assessment with their dividers, then each is shown only when both its resource flag and its
	 * user setting allow it. Example: show_pen_tool true but getIsPenEnabled false leaves the pen
	 * hidden. My data and TOC depend only on their resource flag and are never hidden here, since
	 * removeAllButtons does not touch them.
	 */
	private void applySetting() {
		removeAllButtons();
		if(getResources().getBoolean(R.bool.show_player_search)){
			if ((_btnSearch != null) && (_search_divider_ID != null)
					&& UserController.getInstance(getContext()).getUserSettings().getIsSearchEnabled()) {
				_btnSearch.setVisibility(View.VISIBLE);
				_search_divider_ID.setVisibility(View.VISIBLE);
			}
		}

		if(getResources().getBoolean(R.bool.show_pen_tool)){
			if ((_btnPenTool != null) && (_pentool_divider_ID != null)
					&& UserController.getInstance(getContext()).getUserSettings().getIsPenEnabled()) {
				_btnPenTool.setVisibility(View.VISIBLE);
				_pentool_divider_ID.setVisibility(View.VISIBLE);
			}
		}
		if(getResources().getBoolean(R.bool.show_analytics)){
			if ((_btnAnalaytics != null) && (_analytics_divider_ID != null)
					&& UserController.getInstance(getContext()).getUserSettings().getIsAnalyticsEnabled()) {
				_btnAnalaytics.setVisibility(View.VISIBLE);
				_analytics_divider_ID.setVisibility(View.VISIBLE);
			}
		}
		
		if(getResources().getBoolean(R.bool.show_data_submit)){
			if ((_btnTeacherassesment != null) && (_assesment_divider_ID != null)
					&& UserController.getInstance(getContext()).getUserSettings().getIsStudentReviewEnabled()) {
				_btnTeacherassesment.setVisibility(View.VISIBLE);
				_assesment_divider_ID.setVisibility(View.VISIBLE);
			}
		}
		if(getResources().getBoolean(R.bool.show_my_data)){
			if ((_btnUGCData != null) && (_mydata_divider_ID != null)) {
				_btnUGCData.setVisibility(View.VISIBLE);
				_mydata_divider_ID.setVisibility(View.VISIBLE);
			}
		}
		
		
		if(getResources().getBoolean(R.bool.show_toc)){
			if ((_btnBookData != null) && (_toc_divider_ID != null)) {
				_btnBookData.setVisibility(View.VISIBLE);
				_toc_divider_ID.setVisibility(View.VISIBLE);
				// The top divider follows the TOC button; this branch is the only place in the
				// class that shows it.
				_top_divider_ID.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Registers this view as click listener of all tool buttons
	 */
	private void initClickListeners() {
		// Every button routes to onClick, which branches on the clicked view's id.
		_btnBookshelf.setOnClickListener(this);
		_btnBookData.setOnClickListener(this);
		_btnUGCData.setOnClickListener(this);
		_btnSearch.setOnClickListener(this);
		_btnPenTool.setOnClickListener(this);
		_btnAnalaytics.setOnClickListener(this);
		_btnThumbnail.setOnClickListener(this);
		_btnTeacherassesment.setOnClickListener(this);

	}

	/**
	 * Method called when tab button is clicked by user
	 * 
	 * Refreshes all data and showed content tab view with its data and icon
	 */
	public void onClick(View v) {
		int viewID = v.getId();
		// Page shown before this click; comparing it with the clicked tool's page tells whether
		// the user pressed the tool already on screen.
		int position = _mTabPager.getCurrentItem();
		// True means the clicked tool's page was already current, which closes an open drawer
		// instead of refreshing it.
		boolean sameOpenedClosed = false;
		// Taken once here; the refresh tasks below read this same reference when they run, which
		// may be after the slide-in animation.
		final List<Fragment> resultFrag = ((FragmentActivity) getContext()).getSupportFragmentManager()
				.getFragments();

		// Stays null for pen and assessment clicks, so openContentTab then runs no task and the
		// refresh branch at the end does nothing.
		Runnable run = null;
		// Any exception during handling, including cast or color parsing failures, is swallowed
		// and printed only when debug is enabled, so state stays as far as the click got.
		try {
			// The bookshelf button leaves the reader through the hosting activity, which must be a
			// BaseBookReader; none of the drawer logic below runs for it.
			if (viewID == R.id.imgBtnBookshelf) {
				((BaseBookReader) getContext()).exitActivity();

			} else {
				if (viewID == R.id.imgBtnBookData) {							
					selectButton(_btnBookData);
					// Example: with the pager on page 0 (TOC) and the drawer open, pressing book
					// data again sets the flag and the drawer closes; from page 2 (search) the
					// pager moves to page 0 and the TOC refresh runs instead.
					if(position == _mTabAdapter.getTools().indexOf(ToolsAdapter.TOOL.TOC)){
						sameOpenedClosed = true;
					}else{
						sameOpenedClosed = false;
					}
					// Passing false switches pages without the swipe animation, so the drawer
					// shows the new tool directly.
					_mTabPager.setCurrentItem(_mTabAdapter.getTools().indexOf(ToolsAdapter.TOOL.TOC), false);
					// setUpTabHost runs at once on each TOC fragment, before any slide; only the
					// broadcast below waits for the refresh step.
					for (int i = 0; i < resultFrag.size(); i++) {
						if (resultFrag.get(i) != null && resultFrag.get(i).getClass().equals(TOCFragment.class)) {
							((TOCFragment) resultFrag.get(i)).setUpTabHost();
						}
					}
					run = new Runnable() {
						
						public void run() {
							// Sends one REFRESH_DATA broadcast per TOCFragment found, with the
							// same string as action and as the type extra; the receivers are
							// outside this class.
							for (int i = 0; i < resultFrag.size(); i++) {
								if (resultFrag.get(i) != null && resultFrag.get(i).getClass().equals(TOCFragment.class)) {
									Intent myintent = new Intent("REFRESH_DATA");
									myintent.putExtra("type", "REFRESH_DATA");
									getContext().sendBroadcast(myintent);
									
								}
							}
						}
					};
				} else if (viewID == R.id.imgBtnUGCData) {
					selectButton(_btnUGCData);
					if(position == _mTabAdapter.getTools().indexOf(ToolsAdapter.TOOL.MYDATA)){
						sameOpenedClosed = true;
					}else{
						sameOpenedClosed = false;
					}
					_mTabPager.setCurrentItem(_mTabAdapter.getTools().indexOf(ToolsAdapter.TOOL.MYDATA), false);
					run = new Runnable() {
					
						// Asks each UGCBaseDataFragment, subclasses included, to update with a
						// null argument; instanceof also skips null entries in the list.
						public void run() {
							for (int i = 0; i < resultFrag.size(); i++) {
								// The tablet's player type (TAB_ENTERPRISE) puts a UGCNewDataFragment here.
								if (resultFrag.get(i) instanceof UGCBaseDataFragment) {
									((UGCBaseDataFragment) resultFrag.get(i))
											.update(null);
								}
							}
						}
					};

				} else if (viewID == R.id.imgViewSearchButton) {
					
					selectButton(_btnSearch);
					if(position == _mTabAdapter.getTools().indexOf(ToolsAdapter.TOOL.SEARCH)){
						sameOpenedClosed = true;
					}else{
						sameOpenedClosed = false;
					}
					_mTabPager.setCurrentItem(_mTabAdapter.getTools().indexOf(ToolsAdapter.TOOL.SEARCH), false);
					run = new Runnable() {
					
						public void run() {
							for (int i = 0; i < resultFrag.size(); i++) {
								if (resultFrag.get(i) != null
										&& resultFrag
												.get(i)
												.getClass()
												.equals(TabletSearchFragment.class)) {
									final TabletSearchFragment _search = (TabletSearchFragment) resultFrag
											.get(i);
									// The hand-over is posted once more to this view's message
									// queue, so it runs after the current work; the text is
									// applied only if non-empty and then cleared, so a later
									// search click does not reapply it.
									post(new Runnable() {
										public void run() {
											if (_strData != null && _strData.length() > 0) {
												_search.setSearchString(_strData);
												_strData = "";
											}
										}
									});
								}
							}
						}
					};

				} else if (viewID == R.id.imgBtnPageThumbnail) {
					
					selectButton(_btnThumbnail);
					if(position == _mTabAdapter.getTools().indexOf(ToolsAdapter.TOOL.THUMBNAILS)){
						sameOpenedClosed = true;
					}else{
						sameOpenedClosed = false;
					}
					_mTabPager.setCurrentItem(_mTabAdapter.getTools().indexOf(ToolsAdapter.TOOL.THUMBNAILS), false);
					run = new Runnable() {
						
						public void run() {
							for (int i = 0; i < resultFrag.size(); i++) {
								if (resultFrag.get(i) != null
										&& resultFrag
												.get(i)
												.getClass()
												.equals(PageThumbFragment.class)) {
									final PageThumbFragment thumbnail = (PageThumbFragment) resultFrag
											.get(i);
									// setData is likewise deferred through post so it runs on the
									// UI queue after the current work.
									post(new Runnable() {
										public void run() {
											thumbnail.setData();
										}
									});
								}
							}
						}
					};
				} else if (viewID == R.id.imgBtnAanalaytics) {
					
					
					selectButton(_btnAnalaytics);
					if(position == _mTabAdapter.getTools().indexOf(ToolsAdapter.TOOL.ANALYTICS)){
						sameOpenedClosed = true;
					}else{
						sameOpenedClosed = false;
					}
					_mTabPager.setCurrentItem(_mTabAdapter.getTools().indexOf(ToolsAdapter.TOOL.ANALYTICS), false);
					run = new Runnable() {

						public void run() {
							// Each AnalyticsFragment sends page tracking data, using this view's
							// context, whenever the analytics tab is opened or refreshed.
							for (int i = 0; i < resultFrag.size(); i++) {
								if (resultFrag.get(i) != null
										&& resultFrag
												.get(i)
												.getClass()
												.equals(AnalyticsFragment.class)) {
									((AnalyticsFragment) resultFrag.get(i)).sendPageTrackingData(getContext());
								}
							}
						}
					};
				} else if (viewID == R.id.imgBtnPenTool) {
					
					// Pen does not change the pager page; it records the pen bar as open and the
					// toolbar as closed in the shared book data and marks the content open without
					// animating the drawer, so the final branch only tries run, which is null.
					selectButton(_btnPenTool);
					GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(true);
					GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
					setIsContentOpen(true);
					sameOpenedClosed   = false;
					
				}else if(viewID == R.id.imgBtnTeacherSync){
					// Instructors get every highlight cleared and the shared state set to
					// assessment open with pen bar and toolbar closed; other roles get the button
					// highlighted and the sync dialog. Both paths mark content open without
					// sliding the drawer, so the final branch again does nothing.
					if(UserController.getInstance(getContext()).getUserVO().getRoleName().equalsIgnoreCase("INSTRUCTOR")){
						resetAllButtons();
						GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(false);
						GlobalDataManager.getInstance().getLocalBookData().setAssesmentOpen(true);
						GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
						setIsContentOpen(true);
						sameOpenedClosed   = false;
					}
					else{
					selectButton(_btnTeacherassesment);
					GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
					openSyncDialog();
					setIsContentOpen(true);
					sameOpenedClosed   = false;
					}
				}
				
				// Three outcomes: drawer closed, so slide it open and run the task when the slide
				// ends; drawer open and the same tool pressed, so slide it closed; drawer open and
				// another tool, so run the task at once because the page has already switched.
				if (!getIsContentOpen()) {
					openContentTab(run);
				} else if (sameOpenedClosed) {
					closeContentTab();
				} else {
					if(run != null)
					run.run();
				}
			}
		} catch(Exception e) {
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}

	private void openSyncDialog() {
		
			// Checks the database for submittable activity data of this user and book. With data,
			// a yes/no alert appears and onPostiveClick handles yes; without, an OK alert says
			// there is nothing to submit and onOKClick clears the highlight.
			boolean isDAtaAdded = DBController.getInstance(getContext()).getManager().checkForActivitySubmitDAata(
					UserController.getInstance(getContext()).getUserVO().getUserID(), 
					GlobalDataManager.getInstance().getLocalBookData().getBookID());
			if(isDAtaAdded){
				DialogUtils.showYesNoAlert(_btnTeacherassesment, getContext(), 
						getResources().getString(R.string.sync_title), getResources().getString(R.string.sync_message), this);
			}
			else{
				DialogUtils.showOKAlert(_btnTeacherassesment, 
						0, getContext(), getResources().getString(R.string.sync_title), getResources().getString(R.string.sync_message_nodata), this);
			}
		
	}

	/**
	 * select the particular button on which it has been clicked by user
	 * 
	 * @param btn
	 */
	void selectButton(Button btn) {
		// Clears every button first, so only the given button is left with selection colors; each
		// selection color is applied only when its setting is non-null.
		resetAllButtons();
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconSelect() != null) {
			btn.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuIconSelect()));
		}
		if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuSelection() != null) {
			btn.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getReaderMenuSelection()));
		}
	}

	/**
	 * Resets all previously selected buttons to the normal colors
	 */
	public void resetAllButtons() {
		// Restores normal text and background colors on each non-null tool button except the
		// bookshelf, which no caller in this class passes to selectButton. The null checks let it
		// run after destroy has cleared the fields, and the try swallows color parsing errors.
		try {
			if (_btnPenTool != null) {
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
					_btnPenTool.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
							.getReaderMenuIconsColor()));
				}
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
					_btnPenTool.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext())
							.getUserSettings().getReaderMenuIconBackground()));
				}
			}

			if (_btnBookData != null) {
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
					_btnBookData.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
							.getReaderMenuIconsColor()));
				}
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
					_btnBookData.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext())
							.getUserSettings().getReaderMenuIconBackground()));
				}
			};

			if (_btnUGCData != null) {
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
					_btnUGCData.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
							.getReaderMenuIconsColor()));
				}
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
					_btnUGCData.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext())
							.getUserSettings().getReaderMenuIconBackground()));
				}

			};

			if (_btnSearch != null) {
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
					_btnSearch.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
							.getReaderMenuIconsColor()));
				}
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
					_btnSearch.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext())
							.getUserSettings().getReaderMenuIconBackground()));
				}
			};

			if (_btnAnalaytics != null) {
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
					_btnAnalaytics.setTextColor(Color.parseColor(UserController.getInstance(getContext())
							.getUserSettings().getReaderMenuIconsColor()));
				}
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
					_btnAnalaytics.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext())
							.getUserSettings().getReaderMenuIconBackground()));
				}
			}

			if (_btnThumbnail != null) {
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
					_btnThumbnail.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
							.getReaderMenuIconsColor()));
				}
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
					_btnThumbnail.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext())
							.getUserSettings().getReaderMenuIconBackground()));
				}
			}

			if (_btnTeacherassesment != null) {
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconsColor() != null) {
					_btnTeacherassesment.setTextColor(Color.parseColor(UserController.getInstance(getContext())
							.getUserSettings().getReaderMenuIconsColor()));
				}
				if (UserController.getInstance(getContext()).getUserSettings().getReaderMenuIconBackground() != null) {
					_btnTeacherassesment.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext())
							.getUserSettings().getReaderMenuIconBackground()));
				}
			}
		} catch (Exception e) {
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}

	public void openMainBar() {

		try {
			// Flag set before the animation starts, so it already reads true during the slide.
			setIsMainBarOpen(true);

			_mainBarPanel.clearAnimation();
			// Slides from the panel's current x to a translation of 0, its laid-out place;
			// closeMainBar and resetContentBar move it off to minus its width.
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(_mainBarPanel, "translationX", new float[] { _mainBarPanel.getX(), 0 });

			transAnimation.setDuration(ANIM_DURATION);

			transAnimation.setInterpolator(new DecelerateInterpolator());
			transAnimation.addListener(new Animator.AnimatorListener() {

				public void onAnimationStart(Animator animation) {
					// At slide start, the count of newly shared notes is read from the database
					// into the shared book data and tool visibility is recomputed, so the bar
					// slides in with current settings; the badge itself changes only in
					// updateNoteNotification.
					GlobalDataManager.getInstance().getLocalBookData().setSharedNewNoteCount(DBController.getInstance(getContext()).getManager().getNewNoteShareData(
							UserController.getInstance(getContext()).getUserVO().getUserID(), GlobalDataManager.getInstance().getLocalBookData().getBookID()));
					applySetings();		
				}

				public void onAnimationRepeat(Animator animation) {
				}

				public void onAnimationEnd(Animator animation) {
				}

				public void onAnimationCancel(Animator animation) {
				}
			});

			transAnimation.start();

		} catch(Exception e) {
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}

	public void closeMainBar() {
		try {

			setIsMainBarOpen(false);
			
			_mainBarPanel.clearAnimation();
			// Ends at a translation of minus the panel width; for an 80 px wide panel that is -80,
			// fully off the left edge.
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(_mainBarPanel, "translationX", new float[] { _mainBarPanel.getX(), _mainBarPanel.getWidth() * (-1) });

			transAnimation.setDuration(ANIM_DURATION);

			transAnimation.setInterpolator(new DecelerateInterpolator());
			transAnimation.addListener(new  Animator.AnimatorListener() {

				public void onAnimationStart(Animator animation) {
				}

				public void onAnimationRepeat(Animator animation) {
				}

				public void onAnimationEnd(Animator animation) {
					
				}

				public void onAnimationCancel(Animator animation) {

				}
			});

			transAnimation.start();
		} catch(Exception e) {
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}
	/**
	 * Slides the content tab open and runs the given task when the animation ends
	 * 
	 * @param runObj
	 */

	public void openContentTab(final Runnable runObj) {

		try {
			
			// Flag set at once, so a second click during the slide takes the refresh or close path
			// instead of opening again.
			setIsContentOpen(true);


			_contentDrawer.clearAnimation();
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(_contentDrawer, "translationX", new float[] { _contentDrawer.getX(), 0 });

			transAnimation.setDuration(ANIM_DURATION);

			transAnimation.setInterpolator(new DecelerateInterpolator());
			transAnimation.addListener(new Animator.AnimatorListener() {

				public void onAnimationStart(Animator animation) {
					// Made visible at start because closeContentTab leaves the drawer INVISIBLE
					// when it finishes.
					_contentDrawer.setVisibility(View.VISIBLE);
					
				}

				public void onAnimationRepeat(Animator animation) {

				}

				public void onAnimationEnd(Animator animation) {
					// The refresh task runs only after the slide, so fragments update once the
					// drawer is in view.
					if(runObj != null)
					runObj.run();
				}

				public void onAnimationCancel(Animator animation) {

				}
			});

			transAnimation.start();
		} catch(Exception e) {
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}
	
	/**
	 * Method called to close the content tab
	 */
	public void closeContentTab() {

		try {
			
			
			setIsContentOpen(false);
			_contentDrawer.clearAnimation();
			// Example: a drawer 300 px wide slides to translationX -300, fully off the left side.
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(_contentDrawer, "translationX", new float[] { _contentDrawer.getX(), _contentDrawer.getWidth() * (-1) });

			transAnimation.setDuration(ANIM_DURATION);

			transAnimation.setInterpolator(new DecelerateInterpolator());
			transAnimation.addListener(new  Animator.AnimatorListener() {

				public void onAnimationStart(Animator animation) {
				}

				public void onAnimationRepeat(Animator animation) {
				}

				public void onAnimationEnd(Animator animation) {
					// Hidden and unhighlighted only once the slide-out finishes, so the content
					// stays drawn while it moves.
					_contentDrawer.setVisibility(View.INVISIBLE);
					resetAllButtons();
				}

				public void onAnimationCancel(Animator animation) {

				}
			});

			transAnimation.start();
		} catch(Exception e) {
			if(Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}
	



	public void resetContentBar() {
		// Posted so it runs after the pending layout work, when getWidth reports the measured
		// size; it snaps both panels to an x of minus their width with no animation, clears both
		// flags and the shared toolbar state, and drops the highlight.
		post(new Runnable() {
			public void run() {
				setIsContentOpen (false);
				setIsMainBarOpen(false);
				_contentDrawer.setX(_contentDrawer.getWidth() * (-1));
				_mainBarPanel.setX(_mainBarPanel.getWidth() * (-1));
				GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
				resetAllButtons();
			}
		});
	}

	/**
	 * Destroy all the objects of SideBarNavigationView
	 */
	public void destroy() {

		// Removes every fragment of the activity's support manager, each in its own committed
		// transaction, and a UGCTabletDataFragment also has destroy called later through post. The
		// settings listener is then unregistered and the view fields are nulled, after which
		// methods that use those fields without null checks must not be called.
		List<Fragment> resultFrag = ((FragmentActivity) getContext()).getSupportFragmentManager()
				.getFragments();
		if (resultFrag != null) {
			for (Fragment fragment : resultFrag) {

				if (fragment != null) {
					FragmentManager manager = fragment.getFragmentManager();
					FragmentTransaction trans = manager.beginTransaction();
					if(fragment.getClass().equals(UGCTabletDataFragment.class)) { 
					final UGCTabletDataFragment ugcData = (UGCTabletDataFragment) fragment;
						post(new Runnable() {
							
							public void run() {
								ugcData.destroy();
							}
						});
					
					}
					trans.remove(fragment);
					trans.commit();

				}
			
			}

		}
		UserController.getInstance(getContext()).getUserSettings().removeSettingsUpdatedDelegate(new SoftReference<SettingUpdateListener>(this));

		_btnThumbnail = null;
		_btnPenTool = null;
		_btnSearch = null;
		_btnUGCData = null;
		_btnBookData = null;
		_btnBookshelf = null;
		_btnAnalaytics = null;
		_btnTeacherassesment = null;
		_mainBarPanel = null;
		_mTabPager = null;
		_mTabAdapter = null;
	}

	public void onPostiveClick(Object obj) {
		// Yes on the sync dialog: marks this user's book data submitted with the current
		// date-time, then refreshes assets on the page; the success alert shows only when both
		// steps return true, and a false from the database update ends it without any message.
		boolean blnReturn = false;
		long bookid = GlobalDataManager.getInstance().getLocalBookData().getBookID();
		String dateTime = Utils.getDateTime();
		blnReturn = DBController.getInstance(getContext()).getManager().updateIsSubmitted(1,
				UserController.getInstance(getContext()).getUserVO().getUserID(), bookid, dateTime);
		if(blnReturn){
			blnReturn = updatePenAndActivityData();
			if(blnReturn){
				DialogUtils.showOKAlert(new View(getContext()), 0, getContext(), getResources().getString(R.string.sync_title), 
						getResources().getString(R.string.alert_successfully_submit_data), this);
			}
		}
	}

	public void onNegativeClick(Object obj) {

	}

	
	public void onOKClick(View v) {
		// OK on either sync alert clears the assessment button highlight.
		resetAllButtons();
		
	}
	
	public void setSearchData(String data) {
		// Stored before simulating the search click so the search refresh task can pass it on. If
		// the drawer already shows search, the click closes it instead and the text waits for the
		// next search click.
		_strData = data;
		onClick(_btnSearch);
	}
	
	public void updateNoteNotification (){
		// A positive count is shown as text, for example 3 shows "3"; zero or less removes the
		// badge from layout with GONE. The count is the value openMainBar stored at its last slide
		// start.
		if(GlobalDataManager.getInstance().getLocalBookData().getSharedNewNoteCount()> 0) {
			_tvNewNoteShareCount.setText(""+GlobalDataManager.getInstance().getLocalBookData().getSharedNewNoteCount());
			_tvNewNoteShareCount.setVisibility(View.VISIBLE);
		} else {
			_tvNewNoteShareCount.setVisibility(View.GONE);
		}
		
	}

	public boolean getIsContentOpen() {
		return _isContentOpen;
	}

	public void setIsContentOpen(boolean _isContentOpen) {
		this._isContentOpen = _isContentOpen;
	}

	public boolean getIsMainBarOpen() {
		return _isMainBarOpen;
	}

	public void setIsMainBarOpen(boolean _isMainBarOpen) {
		this._isMainBarOpen = _isMainBarOpen;
	}
	
	/**
	 * This method show/hide the analytic feature based on user setting
	 * 
	 * @param isMode
	 */	
	private void setUserAnalyticsMode(boolean isMode) {
		// Shows or hides the analytics button and its divider together; any exception, such as a
		// null field after destroy, is ignored.
		try {
			if(isMode){
				_btnAnalaytics.setVisibility(View.VISIBLE);
				_analytics_divider_ID.setVisibility(View.VISIBLE);
			}
			else{
				_btnAnalaytics.setVisibility(View.GONE);
				_analytics_divider_ID.setVisibility(View.GONE);
			}
		} catch(Exception e) {

		}
	}

	private void setTeacherStudentReviewMode(boolean ismode) {
		try {
			// Shows or hides the assessment button and its divider together, with exceptions
			// ignored as in setUserAnalyticsMode.
			if(ismode){
				_btnTeacherassesment.setVisibility(View.VISIBLE);
				_assesment_divider_ID.setVisibility(View.VISIBLE);
			}
			else{
				_btnTeacherassesment.setVisibility(View.GONE);
				_assesment_divider_ID.setVisibility(View.GONE);
			}
		} catch(Exception e) {

		}
	}

	
	private void removeAllButtons() {
		
		// Hides only the four optional tools and their dividers, using GONE so the remaining
		// buttons close up; TOC, my data, thumbnail and bookshelf keep their current visibility.
		if(_btnSearch != null)
		_btnSearch.setVisibility(View.GONE);
		
		if(_btnPenTool != null)
		_btnPenTool.setVisibility(View.GONE);
		
		if(_btnAnalaytics != null)
		_btnAnalaytics.setVisibility(View.GONE);
		
		if(_btnTeacherassesment != null)
		_btnTeacherassesment.setVisibility(View.GONE);
		
		if(_search_divider_ID != null)
		_search_divider_ID.setVisibility(View.GONE);
		
		if(_pentool_divider_ID != null)
		_pentool_divider_ID.setVisibility(View.GONE);
		
		if(_analytics_divider_ID != null)
		_analytics_divider_ID.setVisibility(View.GONE);
		
		
		if(_assesment_divider_ID != null)
		_assesment_divider_ID.setVisibility(View.GONE);

	}
	
	
	public void themeUpdated(boolean isFromService) {
		// Settings callback: reapplies tool visibility under the same resource gate used when the
		// main bar opens; isFromService is not read.
		applySetings();
		
	}
	
	private void applySetings() {
		// The whole visibility pass depends on the show_highlight_search resource; when it is
		// false the buttons keep the layout's initial visibility.
		if(getResources().getBoolean(R.bool.show_highlight_search))
		applySetting();		
	}
	
	
	/**
	 * Refreshes the assets on the current page
	 * 
	 * @return boolean
	 */
	private boolean updatePenAndActivityData() {
		// Always returns true after asking the shared data manager to refresh assets on the
		// current page, so the success alert in onPostiveClick depends only on the database
		// update.
		GlobalDataManager.getInstance().refreshAssestOnPage();
		return true;
	}
		
}

/*
 * Shows a book's notes and highlights (HighlightVO items) in a tablet panel, loading them on a
 * background task and then narrowing them by tab, by ownership and by an "important" toggle. The
 * constructor inflates the layout, builds tab indicator drawables from user settings and calls
 * initdata. initdata rebuilds the tabs, resets every selection to its default and starts
 * GetUGCDataAsync on the shared thread pool. The load result arrives in onTaskCompleted, which
 * stores it in a DataFilter and renders it. Later tab changes and button clicks call filterData,
 * and the DataFilter answers through onFilteringCompleted, which renders again through
 * refreshData. The selection state in _filter_by, filterBy, isImpSelected and _isSharedWithMe is
 * shared across these methods and is read each time filterData runs.
 */
package com.rentalio.bookreader.views.mydata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.interfaces.IDestroyable;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UGCTabletData extends UGCBaseData
		implements IDestroyable, View.OnClickListener, UGCDataAsynCompleteListener,
		AdapterView.OnItemClickListener, DataFilter.FilterListener, TabHost.OnTabChangeListener {

	/**
	 * True while the important toggle is on. It is passed to the load task and to DataFilter, and
	 * initdata and selectSharedWithMe reset it to false.
	 */
	boolean isImpSelected = false;
	/**
	 * Handed to UGClistAdapter only when refreshData first creates that adapter, so a later
	 * setUGCpath call does not reach an adapter that already exists.
	 */
	private String UGCPath = "";

	/**
	 * The full result of the last completed load, and the source list that DataFilter filters.
	 */
	private ArrayList<HighlightVO> alldatalist = new ArrayList<HighlightVO>();

	/**
	 * Holds the results of the latest filtering pass, assigned in onFilteringCompleted.
	 */
	private ArrayList<HighlightVO> currList = new ArrayList<HighlightVO>();

	/**
	 * isSortByPage is set to true by selectSortByPage. _isSharedWithMe becomes true once Shared
	 * With Me is chosen, and while it is true deSelectAllTabs leaves the important button as it
	 * is.
	 */
	private boolean isSortByPage = true, _isSharedWithMe = false;

	/**
	 * Field initializers run after super(context) returns, so getResources is usable here.
	 * onTabChanged maps the current tab's title back to a filter key by comparing it with these
	 * labels.
	 */
	private final String TAB_ALL = getResources().getString(
			R.string.ugc_data_all);
	private final String TAB_NOTE = getResources().getString(
			R.string.ugc_tab_notes);
	private final String TAB_HIGHLIGHT = getResources().getString(R.string.ugc_tab_highlights);

	/**
	 * The selected indicator keeps a bottom strip of tab color of selected_tab_height. The
	 * unselected one uses a height of 0, so its whole area is painted over.
	 */
	Drawable _selectedDrawable;
	Drawable _unSelectedDrawable;

	/**
	 * One of "all", "notes" or "highlights". onTabChanged sets it, DataFilter.filter receives it,
	 * and refreshData checks it to choose the empty message.
	 */
	private String _filter_by = "all";
	private Context _context;
	private LayoutInflater _layoutinfilater;
	private View _view;
	private UGCTabletDataFragment _ugcHolder;
	private TabHost _mTabHost;
	private Button _btnSettingicon, _btnAllData, _btnSharedWithMe, _settings;
	private LinearLayout _settingsBtnHolder;
	private Button _btnisimportant;
	/**
	 * A new task is created on every initdata call. destroy cancels it only while it is pending or
	 * running.
	 */
	private GetUGCDataAsync _ugcdata;
	private UGClistAdapter _adapter;
	private NoteNotificationlistAdapter _notenotifyadapter;
	private ListView _lstugclistdata, _lstNewNoteShare;
	private View _viewNoteNotificationDivider;
	/**
	 * Null until the first load completes.
	 */
	private DataFilter _dataFilter;
	/**
	 * Set to 100 by selectAllData and to 200 by selectSharedWithMe, then passed to
	 * DataFilter.setFilterBy.
	 */
	private int filterBy;
	private TextView _txtmessage;
	private ProgressBar _progDataLaoding;
	private LinearLayout _allSharedContainer;
	private View _bottomDividerView;
	

	@SuppressWarnings("deprecation")
	public UGCTabletData(Context context) {
		super(context);
		_context = context;
		_layoutinfilater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_view = _layoutinfilater.inflate(R.layout.ugc_tab_view, this);

		// Color.parseColor throws IllegalArgumentException on a settings string it cannot parse,
		// so every user-settings color used in this class must be a valid color string.
		_selectedDrawable = new ColorBarDrawable(Color.parseColor(UserController.getInstance(_context).getUserSettings().get_reader_tab_color()), (int) _context.getResources().getDimension(R.dimen.selected_tab_height));

		_unSelectedDrawable = new ColorBarDrawable(Color.parseColor(UserController.getInstance(_context).getUserSettings().get_reader_tab_background()), 0);
		_mTabHost = (TabHost) _view.findViewById(R.id.ugctab);
		_mTabHost.setBackgroundColor(Color.parseColor(UserController
				.getInstance(_context).getUserSettings()
				.getReaderMenuSelection()));
		

		_btnSettingicon = (Button) _view.findViewById(R.id.btnsettingIcon);
		_btnAllData = (Button) _view.findViewById(R.id.btnAllData);
		_btnSharedWithMe = (Button) _view.findViewById(R.id.btnSharedWithMe);
		_settings = (Button) _view.findViewById(R.id.settingsBtn);
		_settingsBtnHolder = (LinearLayout) _view.findViewById(R.id.settingsBtnHolder);
		_settingsBtnHolder.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.TRANSPARENT, new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderMenuNote())));

		_btnAllData.setAllCaps(false);
		_btnSharedWithMe.setAllCaps(false);
		_settings.setAllCaps(false);

		_btnAllData.setOnClickListener(this);
		_btnSharedWithMe.setOnClickListener(this);
		_settings.setOnClickListener(this);

		_btnisimportant = (Button) _view.findViewById(R.id.btnresourcetype);
		_btnisimportant.setOnClickListener(this);
		_btnisimportant.setAllCaps(false);
		_lstugclistdata = (ListView) _view.findViewById(R.id.lstugclistdata);
		_lstugclistdata.setBackgroundColor(Color.TRANSPARENT);
		_lstugclistdata.setOnItemClickListener(this);

		_lstNewNoteShare = (ListView) _view
				.findViewById(R.id.lstNoteshareAcceptReject);
		_lstNewNoteShare.setOnItemClickListener(this);

		_viewNoteNotificationDivider = _view
				.findViewById(R.id.listdividerStrip);
		_txtmessage = (TextView) _view.findViewById(R.id.txtmessage);
		_txtmessage.setBackgroundColor(Color.parseColor(UserController
				.getInstance(getContext()).getUserSettings()
				.getReaderMenuSelection()));
		_txtmessage.setTextColor(Color.parseColor(UserController
				.getInstance(getContext()).getUserSettings().getReaderFont()));
		_txtmessage.setVisibility(View.GONE);

		_progDataLaoding = (ProgressBar) _view.findViewById(R.id.progLoading);
		_allSharedContainer = (LinearLayout) _view.findViewById(R.id.allSharedllID);
		_bottomDividerView = _view.findViewById(R.id.botttom_dividerViewID);
		
		// The icon font is applied before initdata builds the tabs and starts loading.
		// applySetting runs only when the show_highlight_search flag is on, and it hides the
		// settings holder when sharing is disabled.
		setUpIconFonts();
		initdata(false);
		if(getResources().getBoolean(R.bool.show_highlight_search)){
			applySetting();
			
		}
	}

	/**
	 * The cast fails with ClassCastException for any other fragment type. The holder receives
	 * settings clicks and is passed to both adapters when they are created.
	 */
	@Override
	public void setUGCHolder(UGCBaseDataFragment ugcDataFragment) {
		this._ugcHolder =  (UGCTabletDataFragment) ugcDataFragment;
	}


	/**
	 * Existing tabs are cleared first so repeated initdata calls do not stack duplicate tabs.
	 * setup() must come before addTab when TabHost is used outside a TabActivity. Each tab's
	 * content is only a blank view, and the lists live outside the tabs. The change listener is
	 * attached last, after updateTab has styled the tabs.
	 */
	public void setUpTabHost() {
		_filter_by = "all";
		if (_mTabHost.getTabContentView() != null) {
			_mTabHost.clearAllTabs();
		}
		_mTabHost.setup();
		_mTabHost.addTab(_mTabHost
				.newTabSpec(TAB_ALL)
				.setIndicator(TAB_ALL, _selectedDrawable)
				.setContent(new TabContentFactory()));
		_mTabHost.addTab(_mTabHost
				.newTabSpec(TAB_NOTE)
				.setIndicator(TAB_NOTE, _unSelectedDrawable)
				.setContent(new TabContentFactory()));
		_mTabHost.addTab(_mTabHost
				.newTabSpec(TAB_HIGHLIGHT)
				.setIndicator(TAB_HIGHLIGHT, _unSelectedDrawable)
				.setContent(new TabContentFactory()));

		_mTabHost.getTabWidget().setDividerDrawable(null);

		updateTab();

		_mTabHost.setOnTabChangedListener(this);
	}
	
	/**
	 * Hides the settings holder when the user's settings turn UGC sharing off.
	 */
	private void applySetting(){
		if(!UserController.getInstance(getContext()).getUserSettings().getIsUgcShareEnabled())
		_settingsBtnHolder.setVisibility(View.GONE);
	}

	/*
	 * Update UGC Data
	 */
	@Override
	public void update() {
		// initdata starts a fresh load, and the controls then stay disabled until onTaskCompleted
		// calls enableAllViews.
		initdata(true);
		disableAllViews();

	}

	/*
	 * Provide the base path of the UGC resources
	 */
	@Override
	public void setUGCpath(String UGCPATH) {
		UGCPath = UGCPATH;
	}

	/*
	 * Get the base path of the UGC resources
	 */
	public String getUGCpath() {
		return UGCPath;
	}

	/**
	 * Resets the panel to the All tab, All Data and important off. It empties any existing adapter
	 * and starts a new load task that receives the context and the important flag, with the user's
	 * display name as its argument.
	 */
	private void initdata(boolean isUpdate) {
		setUpTabHost();
		if (_adapter != null) {
			// Clears the old items so they cannot flash back into view before the new load
			// finishes.
			_adapter.setData(new ArrayList<HighlightVO>());
			_adapter.notifyDataSetChanged();
		}
		_bottomDividerView.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_divider()));
		selectSortByPage();
		selectAllData();
		_btnisimportant.setVisibility(VISIBLE);
		deSelectAllTabs();
		isImpSelected = false;
		_btnisimportant.setTextColor(Color.WHITE);
		_btnisimportant.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.BLACK, new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2,
				Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuNote())));

		_ugcdata = new GetUGCDataAsync();
		_ugcdata.settaskCompleteListner(this);
		_lstugclistdata.setVisibility(View.GONE);
		_txtmessage.setVisibility(View.GONE);
		_ugcdata.setUGCData(_context);
		_ugcdata.setImpSelected(isImpSelected);
		_allSharedContainer.setSelected(true);
		// The task runs on GlobalThreadPool's executor rather than AsyncTask's default serial one.
		_ugcdata.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, UserController.getInstance(_context).getUserVO().getDisplayName());
	}

	/**
	 * Shows the progress bar and disables the data toggles, the important button and every tab
	 * indicator so no filter can be requested during a load. The settings button is not touched
	 * here.
	 */
	@Override
	public void disableAllViews() {

		_progDataLaoding.setVisibility(View.VISIBLE);
		_btnAllData.setEnabled(false);
		_btnSharedWithMe.setEnabled(false);
		_btnisimportant.setEnabled(false);
		for (int i = 0; i < _mTabHost.getTabWidget().getChildCount(); i++) {
			_mTabHost.getTabWidget().getChildAt(i).setEnabled(false);
		}
	}

	@Override
	public void enableAllViews() {

		_progDataLaoding.setVisibility(View.INVISIBLE);
		_btnAllData.setEnabled(true);
		_btnSharedWithMe.setEnabled(true);
		_btnisimportant.setEnabled(true);
		for (int i = 0; i < _mTabHost.getTabWidget().getChildCount(); i++) {
			_mTabHost.getTabWidget().getChildAt(i).setEnabled(true);
		}
	}

	/**
	 * Sets the icon font named in resources on the settings icon button.
	 */
	private void setUpIconFonts() {
		Typeface typeFace = Typefaces.get(_context, _context.getResources()
				.getString(R.string.kitaboo_font_file_name));
		_btnSettingicon.setTypeface(typeFace);
		_btnSettingicon.setAllCaps(false);
	}

	@Override
	public void onClick(View v) {
		// The important toggle flips isImpSelected, restyles the button and filters the current
		// tab again with the new flag.
		if (v.getId() == _btnisimportant.getId()) {
			if (isImpSelected) {
				isImpSelected = false;
				_btnisimportant.setTextColor(Color.WHITE);
				_btnisimportant
						.setBackgroundDrawable(Utils.getRectAngleDrawable(
								Color.BLACK, new float[] { 8, 8, 8, 8, 8, 8,
										8, 8 }, 2,
								Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuNote())));
				filterData(_filter_by);
			} else {
				isImpSelected = true;
				_btnisimportant.setTextColor(Color.WHITE);
					_btnisimportant
							.setBackgroundDrawable(Utils.getRectAngleDrawable(
									getResources().getColor(R.color.ugcdata_important_select), new float[] { 8,
											8, 8, 8, 8, 8, 8, 8 }, 2,
									Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuNote())));
				filterData(_filter_by);
			}
		} else if (v.getId() == _btnAllData.getId()) {
			selectAllData();
			filterData(_filter_by);
		} else if (v.getId() == _btnSharedWithMe.getId()) {
			selectSharedWithMe();
			filterData(_filter_by);
		} else if (v.getId() == _settings.getId()) {
			_settingsBtnHolder.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderTabSelection()), new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuNote())));
			disableButtons();
			_ugcHolder.settingsClicked();
		}
	}
	
	/**
	 * Only the important button and the sharing controls are touched. The button is re-enabled
	 * unless Shared With Me is active, and the shared layout is shown or hidden according to the
	 * sharing setting.
	 */
	@Override
	public void deSelectAllTabs() {
		
			if (!_isSharedWithMe) {
				_btnisimportant.setAlpha(1.0f);
				_btnisimportant.setEnabled(true);
		}
			if (!UserController.getInstance(_context).getUserSettings().getIsUgcShareEnabled()) {
				hideAllSharedLayout();
			} else {
				showAllSharedLayout();
			}
	}


	private void selectSortByPage() {
		isSortByPage = true;
	}

	/**
	 * Styles All Data as the selected segment and Shared With Me as unselected, hides the
	 * pending-share list and its divider, and re-enables the important button.
	 */
	private void selectAllData() {
			_btnSharedWithMe.setTextColor(getResources().getColor(
					R.color.shareWithMeBtn_text_colr_unsel));
			_btnAllData.setTextColor(getResources().getColor(
					R.color.allDataBtn_text_colr_sel));
			_btnAllData.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderTabSelection()),
					new float[] { 8, 8, 0, 0, 0, 0, 8, 8 }, 2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuNote())));
			_btnSharedWithMe
					.setBackgroundDrawable(Utils.getRectAngleDrawable(
							Color.TRANSPARENT, new float[] { 0, 0, 8, 8, 8, 8,
									0, 0 }, 2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuNote())));
			_lstNewNoteShare.setVisibility(View.GONE);
			_viewNoteNotificationDivider.setVisibility(View.GONE);

		_btnisimportant.setAlpha(1.0f);
		_btnisimportant.setEnabled(true);
		_isSharedWithMe = false;
		filterBy = 100;

	}

	/**
	 * Dims the important button to 40% alpha, disables it and clears isImpSelected, so the
	 * important filter never combines with Shared With Me. It also restores the button's
	 * unselected style.
	 */
	private void selectSharedWithMe() {
			_btnAllData.setTextColor(getResources().getColor(
					R.color.allDataBtn_text_colr_unsel));
			_btnSharedWithMe.setTextColor(getResources().getColor(
					R.color.shareWithMeBtn_text_colr_sel));

			_btnAllData.setBackgroundDrawable(Utils.getRectAngleDrawable(
					Color.TRANSPARENT, new float[] { 8, 8, 0, 0, 0, 0, 8, 8 }, 2,
					Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuNote())));
			_btnSharedWithMe
					.setBackgroundDrawable(Utils.getRectAngleDrawable(
							Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderTabSelection()), new float[] { 0, 0,
									8, 8, 8, 8, 0, 0 }, 2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuNote())));

			_lstNewNoteShare.setVisibility(View.GONE);
			_viewNoteNotificationDivider.setVisibility(View.GONE);

		_btnisimportant.setAlpha(0.4f);
		_btnisimportant.setEnabled(false);
		isImpSelected = false;
		_isSharedWithMe = true;
		_btnisimportant.setTextColor(Color.WHITE);
		_btnisimportant.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.BLACK, new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2,
				Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuNote())));
		filterBy = 200;
	}

	/**
	 * Replaces the full list, creates the filter on first use and hands it the new data. It then
	 * re-enables the controls and renders the unfiltered list directly.
	 */
	@Override
	public void onTaskCompleted(ArrayList<HighlightVO> list) {
		alldatalist = list;

		if (_dataFilter == null) {
			_dataFilter = new DataFilter();
		}
		_dataFilter.setData(alldatalist, _context);
		enableAllViews();
		refreshData(list);
	}

	/**
	 * Fills two lists from one input. The pending-share list appears only when the book reports a
	 * positive shared-new-note count, and it gets the items whose status is "n". The main list
	 * gets the items whose status is "y". For example, items with statuses "Y", "n" and null put
	 * the first in the main list and the second in the pending list, while the null one goes to
	 * neither.
	 */
	public void refreshData(ArrayList<HighlightVO> list) {
		_lstugclistdata.setVisibility(View.GONE);
		if (GlobalDataManager.getInstance().getLocalBookData()
				.getSharedNewNoteCount() <= 0) {
			_lstNewNoteShare.setVisibility(View.GONE);
			_viewNoteNotificationDivider.setVisibility(View.GONE);
		} else {
			_lstNewNoteShare.setVisibility(View.VISIBLE);
			_viewNoteNotificationDivider.setVisibility(View.VISIBLE);
			ArrayList<HighlightVO> ugcAcceptRejectList = sortActionTaken(list,
					202);
			int length = ugcAcceptRejectList.size();
			if (!ugcAcceptRejectList.isEmpty()) {
				// The notification adapter is created once and reused, and later calls only swap
				// its data.
				if (_notenotifyadapter == null) {
					_notenotifyadapter = new NoteNotificationlistAdapter(
							_context);
					_notenotifyadapter.setUgcHolderInstance(_ugcHolder);
					_notenotifyadapter.setData(ugcAcceptRejectList, length);
					_lstNewNoteShare.setAdapter(_notenotifyadapter);
				} else {
					_notenotifyadapter.setData(ugcAcceptRejectList, length);
					_notenotifyadapter.notifyDataSetChanged();
				}
			}
		}

		if (!list.isEmpty()) {
			_txtmessage.setVisibility(View.GONE);
			_lstugclistdata.setVisibility(View.VISIBLE);
			ArrayList<HighlightVO> tempList = sortActionTaken(list,
					201);
			if (_adapter == null) {
				// The holder and the base path are set only when this adapter is created. Later
				// calls replace only the data.
				_adapter = new UGClistAdapter(_context);
				_adapter.setUgcHolderInstance(_ugcHolder);
				_adapter.setUgcResBasePath(UGCPath);
				_adapter.setData(tempList);
				_lstugclistdata.setAdapter(_adapter);
				_lstugclistdata.setOnItemClickListener(this);
			} else {
				_adapter.setData(tempList);
				_lstugclistdata.setOnItemClickListener(this);
				_adapter.notifyDataSetChanged();
			}
		} else {
			// All six branches below set the same alert_no_data text, so the message does not vary
			// by tab or ownership.
			_txtmessage.setVisibility(View.VISIBLE);
			_lstugclistdata.setVisibility(View.GONE);
			if (_filter_by == "all") {
				if (filterBy == 200) {
					_txtmessage.setText(getResources().getString(
							R.string.alert_no_data));
				} else {
					_txtmessage.setText(getResources().getString(
							R.string.alert_no_data));
				}
			} else if (_filter_by == "notes") {
				if (filterBy == 200) {
					_txtmessage.setText(getResources().getString(
							R.string.alert_no_data));
				} else {
					_txtmessage.setText(getResources().getString(
							R.string.alert_no_data));
				}
			} else if (_filter_by == "highlights") {
				if (filterBy == 200) {
					_txtmessage.setText(getResources().getString(
							R.string.alert_no_data));
				} else {
					_txtmessage.setText(getResources().getString(
							R.string.alert_no_data));
				}
			}
		}
	}

	/**
	 * Navigates only when the page id is in the book's page collection, passing true and 33 as
	 * given. Any other id shows a long centered toast instead.
	 */
	private void jumpTopage(int mPageID) {
		if (GlobalDataManager.getInstance().getLocalBookData()
				.getPageCollPageID().contains(mPageID)) {
			GlobalDataManager
					.getInstance()
					.getLocalBookData()
					.setCurrentPageByPageID(mPageID, true,
							33);
		} else {
			DialogUtils.displayToast(
					_context,
					_context.getResources().getString(
							R.string.resource_not_available), Toast.LENGTH_LONG, Gravity.CENTER);
		}
	}

	/**
	 * Both lists use this listener, but clicks are handled only when the list's adapter is a
	 * UGClistAdapter. The position indexes that adapter's data list.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterview, View arg1, int arg2,
			long arg3) {
		if (!(adapterview.getAdapter() instanceof UGClistAdapter)) {
			return;
		}
		UGClistAdapter adapter = (UGClistAdapter) adapterview.getAdapter();
		jumpTopage(adapter.getData().get(arg2).getPageID());
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and reformats it as 12-hour time with AM/PM, then day, short
	 * month and year, using the default time zone and locale. If parsing fails, it prints the
	 * stack trace and returns "".
	 */
	public String getDisplayFormatOfDate(String uTCFormat) {
		String dispFormatDate = "";

		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat outputFormat = new SimpleDateFormat(
				"hh:mm a dd MMM yyyy");

		try {
			Date temp = inputFormat.parse(uTCFormat);
			dispFormatDate = outputFormat.format(temp).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dispFormatDate;
	}

	/**
	 * Hides both the list and the message while filtering, registers this class as the listener
	 * and pushes the current flags before filtering. The results come back through
	 * onFilteringCompleted. Any exception is printed and swallowed, and the views then stay
	 * hidden.
	 */
	private void filterData(String tabID) {
		try {
			_lstugclistdata.setVisibility(View.GONE);
			_txtmessage.setVisibility(View.GONE);
			_dataFilter.setlistner(this);
			_dataFilter.setImpSelected(isImpSelected);
			_dataFilter.setFilterBy(filterBy);
			_dataFilter.filter(tabID);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFilteringCompleted(ArrayList<HighlightVO> results) {
		// Keeps the filtered results and renders them through the same path as a fresh load.
		currList = results;
		refreshData(results);
	}

	/**
	 * Filters rather than sorts, keeping the original order. Type 201 keeps status "y" and type
	 * 202 keeps status "n", ignoring case. Null items and null statuses are skipped, and any other
	 * type returns an empty list.
	 */
	private ArrayList<HighlightVO> sortActionTaken(
			ArrayList<HighlightVO> highlightVos, int type) {
		ArrayList<HighlightVO> tempList = new ArrayList<HighlightVO>();
		for (int i = 0; i < highlightVos.size(); i++) {
			HighlightVO ugcItem = highlightVos.get(i);

			if (ugcItem != null) {
				if (type == 201) {
					if (ugcItem.getActionTakenStatus() != null
							&& ugcItem.getActionTakenStatus()
									.equalsIgnoreCase("y")) {
						tempList.add(ugcItem);
					}
				} else if (type == 202) {
					if (ugcItem.getActionTakenStatus() != null
							&& ugcItem.getActionTakenStatus()
									.equalsIgnoreCase("n")) {
						tempList.add(ugcItem);
					}
				}
			}
		}
		return tempList;
	}

	/**
	 * Re-enables the settings button and restores the transparent holder background that onClick
	 * replaced.
	 */
	@Override
	public void enableButtons() {
		_settings.setEnabled(true);
		_settingsBtnHolder.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.TRANSPARENT, new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderMenuNote())));
	}

	@Override
	public void disableButtons() {
		_settings.setEnabled(false);
	}
	
	private void hideAllSharedLayout(){
		_allSharedContainer.setVisibility(GONE);
		_settingsBtnHolder.setVisibility(GONE);
	}
	
	private void showAllSharedLayout(){
		_allSharedContainer.setVisibility(VISIBLE);
		_settingsBtnHolder.setVisibility(VISIBLE);
	}

	/**
	 * Clearing the listener before cancel(true) keeps a cancelled load from calling back into this
	 * view. A task that has already finished is left as it is.
	 */
	@Override
	public void destroy() {
		if(_ugcdata!= null && (_ugcdata.getStatus() == AsyncTask.Status.PENDING || _ugcdata.getStatus() == AsyncTask.Status.RUNNING)){
			_ugcdata.settaskCompleteListner(null);
			_ugcdata.cancel(true);
			_ugcdata = null;
		}
		_notenotifyadapter = null;
	}

	/**
	 * Resets every tab to the unselected drawable, the tab_hight height and white 20sp text, then
	 * styles the current tab as selected. Its trimmed title is matched against the tab labels to
	 * choose the filter key. A title that matches none keeps the previous key, and the data is
	 * filtered again either way.
	 */
	@Override
	public void onTabChanged(String tabId) {
			
		for (int i = 0; i < _mTabHost.getTabWidget().getChildCount(); i++) {
			_mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(_unSelectedDrawable);
			_mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) _context.getResources().getDimension(R.dimen.tab_hight);
			TextView tv = (TextView) _mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
			tv.setTypeface(null,Typeface.NORMAL);
			tv.setAllCaps(false);
			tv.setTextSize(20);
		}
		
		_mTabHost.getTabWidget().getChildAt(_mTabHost.getCurrentTab()).setBackgroundDrawable(_selectedDrawable);
		TextView tv = (TextView) _mTabHost.getCurrentTabView().findViewById(android.R.id.title);
		tv.setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderTabSelection()));
		tv.setTypeface(null,Typeface.NORMAL);
		tv.setAllCaps(false);
		tv.setTextSize(20);
		
		String tabTitle = tv.getText().toString().trim();
		if (tabTitle.equals(TAB_ALL)) {
			_filter_by = "all";
		} else if (tabTitle.equals(TAB_NOTE)) {
			_filter_by = "notes";
		} else if (tabTitle.equals(TAB_HIGHLIGHT)) {
			_filter_by = "highlights";
		}

		filterData(_filter_by);
	}
	
	/**
	 * Applies the same styling as onTabChanged but triggers no filtering. It is used right after
	 * the tabs are built.
	 */
	private void updateTab() {
		for (int i = 0; i < _mTabHost.getTabWidget().getChildCount(); i++) {
			_mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(_unSelectedDrawable);
			_mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) _context.getResources().getDimension(R.dimen.tab_hight);
			TextView tv = (TextView) _mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setAllCaps(false);
			tv.setTextSize(20);
		}
		
		_mTabHost.getTabWidget().getChildAt(_mTabHost.getCurrentTab()).setBackgroundDrawable(_selectedDrawable);
		TextView tv = (TextView) _mTabHost.getCurrentTabView().findViewById(android.R.id.title);
		tv.setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderTabSelection()));
		tv.setTypeface(null,Typeface.NORMAL);
		tv.setAllCaps(false);
		tv.setTextSize(20);
	}

	/**
	 * Gives each tab an empty View as its content.
	 */
	class TabContentFactory implements TabHost.TabContentFactory {
		@Override
		public View createTabContent(String arg0) {
			return (new View(_context));
		}
	}
	
	/**
	 * Fills its bounds with themeColors, then paints the menu-selection color over everything
	 * except a bottom strip of areaHeight pixels. With a height of 60 and areaHeight 6, rows 0 to
	 * 54 get the menu color and the last 6 keep the theme color. With areaHeight 0 the theme color
	 * is fully covered. The menu color is read from user settings on every draw.
	 */
	public class ColorBarDrawable extends Drawable {
		private int areaHeight, themeColors;
	 
		public ColorBarDrawable(int colors, int height) {
			themeColors = colors;
			areaHeight = height;
		}
	 
		@Override
		public void draw(Canvas canvas) {
		    Rect bounds = getBounds();
		    int width = bounds.right - bounds.left;
		    int height = bounds.bottom - bounds.top;
		 
		    Paint paint = new Paint();
		    // draw background
		    paint.setColor(themeColors);     // color of entire range of bar
		    canvas.drawRect(0, 0, width, height, paint);
		     // cover all but a bottom strip of areaHeight
		    paint.setColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderMenuSelection()));
		    canvas.drawRect(0, 0, width, height - areaHeight, paint);
		}
	 
		/**
		 * -1 is PixelFormat.OPAQUE.
		 */
		@Override
		public int getOpacity() {
			return -1;
		}
	 
		/**
		 * Empty, so alpha and color-filter requests have no effect on how the bar is drawn.
		 */
		@Override
		public void setAlpha(int arg0) {}
	 
		@Override
		public void setColorFilter(ColorFilter arg0) {} 
	}

}

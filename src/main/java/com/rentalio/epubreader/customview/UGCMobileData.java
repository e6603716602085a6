/*
 * Shows a reader's notes and highlights in a tabbed panel, split into the user's own items and,
 * when a class is associated, items shared with them. The constructor styles the views from the
 * user's reader colours and calls initdata, which rebuilds the tabs and starts a GetUGCDataAsync
 * load. Its onTaskCompleted callback stores the full list in alldatalist, hands it to a DataFilter
 * and recomputes the tab counts. Button, importance and tab changes set the shared state
 * mFilter_by, filterBy and isImpSelected, then re-run the DataFilter, whose onFilteringCompleted
 * result refreshData renders into the list. Counts are always computed from alldatalist, not from
 * the filtered list.
 */
package com.rentalio.epubreader.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentalio.epubreader.BackgroundWorker.DataFilter;
import com.rentalio.epubreader.BackgroundWorker.GetUGCDataAsync;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.adapters.UGCAndNoteNotificationAdapter;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.fragments.UGCBaseDataFragment;
import com.rentalio.epubreader.fragments.UGCMobileDataFragment;
import com.rentalio.epubreader.interfaces.UGCDataAsynCompleteListener;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Implements its own click, item-click, tab-change, load-completion and filter-completion
 * callbacks, so every user action and async result comes back through this one instance.
 */
public class UGCMobileData extends UGCBaseData implements View.OnClickListener,
		UGCDataAsynCompleteListener, AdapterView.OnItemClickListener,
		DataFilter.FilterListener, TabHost.OnTabChangeListener {

	private Context mContext;
	private LayoutInflater mLayoutinfilater;
	private View mView;
	private View mMydataview, mSharedwithmeview, mUnderline;
	private TabHost mTabHost;
	private Button mBtnnotes, mBtnhighlight;
	private TextView mMydatatitle, mMydatacount, mSharedwithmetitle,
			mSharedwithmecount;
	private TextView mImportant;
	/**
	 * mLstNewNoteShare shows the rows that refreshData builds, and taps on it navigate to the
	 * tapped item.
	 */
	private ListView mLstNewNoteShare, mLstugclistdata;
	private TextView mTxtmessage;
	private View mViewNoteNotificationDivider;
	/**
	 * True while the important filter is on. It narrows both the DataFilter results and the My
	 * data count, and is forced off whenever the Shared with me tab is chosen or data is reloaded.
	 */
	boolean isImpSelected = false;
	/**
	 * Only stored by the setter and returned by the getter below.
	 */
	private String UGCPath = "";
	private ProgressBar mProgDataLaoding;
	private LinearLayout mAllSharedContainer;
	private GetUGCDataAsync mUgcdata;
	/**
	 * Unfiltered result of the last load; it is the DataFilter's source data and both tab counts
	 * are computed from it.
	 */
	private ArrayList<HighlightVO> alldatalist = new ArrayList<HighlightVO>();
	/**
	 * Last result delivered by the DataFilter.
	 */
	private ArrayList<HighlightVO> currList = new ArrayList<HighlightVO>();
	private boolean isSortByPage = true;
	/**
	 * Set by the tab selectors; while true, deSelectAllTabs leaves the important toggle as it is,
	 * so it stays disabled on the shared tab.
	 */
	private boolean mIsSharedWithMe = false;
	/**
	 * Indicator backgrounds: the selected one draws a bar of the icon colour at its bottom, the
	 * unselected one is plain white.
	 */
	Drawable mSelectedDrawable, mUnSelectedDrawable;
	/**
	 * Tab titles double as TabHost tags, so onTabChanged and updateTab identify tabs by comparing
	 * against these strings. The field initializer can call getResources because it runs after
	 * super(context).
	 */
	private final String TAB_MY_DATA = getResources().getString(
			R.string.enterprise_my_data);
	private final String TAB_SHARED_DATA = getResources().getString(
			R.string.ugc_mobile_tab_shared_with_me);
	/**
	 * Content type passed to DataFilter.filter and to the count methods; only the literals "notes"
	 * and "highlights" are assigned, which refreshData relies on when it compares with ==.
	 */
	private String mFilter_by = "notes";
	/**
	 * Tag of the tab chosen last, so a reload through initdata restores the same tab instead of
	 * falling back to My data.
	 */
	private String lastTab = "";
	private RelativeLayout mMainController;
	private UGCMobileDataFragment mUgcHolder;
	private UGCAndNoteNotificationAdapter mNotenotifyadapter;
	/**
	 * Created on the first completed load and reused afterwards; null until then.
	 */
	private DataFilter mDataFilter;
	// 100 for my data, 200 for shared with me
	private int filterBy;

	/**
	 * Inflates the panel into this view and colours the underline, indicators, segment buttons and
	 * message text from the user's reader settings. It then wires the click listeners and ends
	 * with initdata, so a load starts as soon as the view is built.
	 */
	public UGCMobileData(Context context) {
		super(context);
		mContext = context;
		mLayoutinfilater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mLayoutinfilater.inflate(R.layout.ugc_mobile_tab_view
				, this);
		mView.setBackgroundColor(Color.TRANSPARENT);
		initTabView();
		mMainController = (RelativeLayout) findViewById(R.id.ugcMainLayoutID);
		mMainController.setBackgroundColor(Color.WHITE);
		mUnderline = (View) findViewById(R.id.underline);
		mUnderline
				.setBackgroundColor(Color.parseColor(UserController.getInstance(
						mContext).getUserSettings().get_reader_icon_color()));
		// The bar height comes from the selected_tab_height dimension; onTabChanged and updateTab
		// assign these two drawables to the indicators.
		mSelectedDrawable = new ColorBarDrawable(Color.parseColor(UserController.getInstance(
				mContext).getUserSettings().get_reader_icon_color()),
				(int) mContext.getResources().getDimension(
						R.dimen.selected_tab_height));
		mUnSelectedDrawable = new ColorBarDrawable(Color.WHITE, 0);

		mTabHost = (TabHost) mView.findViewById(R.id.ugctab);
		mTabHost.setBackgroundColor(Color.WHITE);
		mBtnnotes = (Button) mView.findViewById(R.id.btnNote);
		mBtnnotes.setAllCaps(false);

		mBtnnotes.setTextColor(Color.parseColor(UserController.getInstance(
				getContext()).getUserSettings()
				.get_reader_default_panel_background()));
		// The Notes segment starts filled with the icon colour, matching what selectNotes
		// produces, so the panel opens on notes.
		mBtnnotes.setBackgroundDrawable(Util.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(mContext)
						.getUserSettings().get_reader_icon_color()),
				new float[] { 2, 2, 0, 0, 0, 0, 2, 2 }, 2, Color
						.parseColor(UserController.getInstance(mContext)
								.getUserSettings().get_reader_icon_color())));

		mBtnhighlight = (Button) mView.findViewById(R.id.btnHighlight);
		mBtnhighlight.setAllCaps(false);
		mBtnhighlight.setTextColor(Color.parseColor((UserController
				.getInstance(mContext).getUserSettings()
				.get_reader_icon_color())));
		mBtnhighlight.setBackgroundDrawable(Util.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(getContext())
						.getUserSettings()
						.get_reader_default_panel_background()), new float[] {
						0, 0, 0, 0, 0, 0, 0, 0 }, 2, Color.parseColor(UserController
						.getInstance(mContext).getUserSettings()
						.get_reader_icon_color())));

		mImportant = (TextView) mView.findViewById(R.id.important);

		mBtnnotes.setOnClickListener(this);
		mBtnhighlight.setOnClickListener(this);
		mImportant.setOnClickListener(this);
		mLstNewNoteShare = (ListView) mView
				.findViewById(R.id.lstNoteshareAcceptReject);
		mLstNewNoteShare.setOnItemClickListener(this);
		mTxtmessage = (TextView) mView.findViewById(R.id.txtmessage);
		mTxtmessage.setBackgroundColor(Color.TRANSPARENT);
		mTxtmessage.setTextColor(Color.parseColor(UserController.getInstance(
				getContext()).getUserSettings().getReaderFont()));
		mTxtmessage.setVisibility(View.GONE);
		mProgDataLaoding = (ProgressBar) mView.findViewById(R.id.progLoading);
		mAllSharedContainer = (LinearLayout) mView
				.findViewById(R.id.allSharedllID);
		// Starting on My data makes initdata select My data mode and updateTab select tab index 0
		// on the first build.
		lastTab = TAB_MY_DATA;

		setUpIconFonts();
		initdata(false);
	}

	@Override
	public void setUGCHolder(UGCBaseDataFragment ugcBaseDataHolder) {
		mUgcHolder = (UGCMobileDataFragment)ugcBaseDataHolder;
	}

	/**
	 * Builds both tab indicators from the same layout. Counts read "0" until the first load
	 * completes, and the My data title starts in the selected colour to match the initial tab.
	 */
	private void initTabView() {
		mMydataview = (View) mLayoutinfilater.inflate(
				R.layout.tab_mobile_view, null);
		mMydataview.setBackgroundColor(Color.WHITE);
		mMydatatitle = (TextView) mMydataview.findViewById(R.id.title);
		mMydatacount = (TextView) mMydataview.findViewById(R.id.count);
		mMydatatitle.setText(getResources().getString(
				R.string.enterprise_my_notes));
		mMydatacount.setText("0");
		mMydatatitle.setTextColor(Color.parseColor(UserController
				.getInstance(mContext).getUserSettings()
				.get_reader_icon_color()));
		mMydatacount.setTextColor(Color.WHITE);

		mSharedwithmeview = (View) mLayoutinfilater.inflate(
				R.layout.tab_mobile_view, null);
		mSharedwithmeview.setBackgroundColor(Color.WHITE);
		mSharedwithmetitle = (TextView) mSharedwithmeview
				.findViewById(R.id.title);
		mSharedwithmecount = (TextView) mSharedwithmeview
				.findViewById(R.id.count);
		mSharedwithmetitle.setText(getResources().getString(
				R.string.ugc_mobile_tab_shared_with_me));
		mSharedwithmecount.setText("0");
		mSharedwithmecount.setTextColor(Color.WHITE);
		mSharedwithmetitle.setTextColor(Color.parseColor(UserController
				.getInstance(mContext).getUserSettings()
				.get_reader_default_panel_color()));
	}

	public void setUpTabHost() {

		// The listener is detached before clearing, so rebuilding the tabs and updateTab's
		// setCurrentTab do not fire onTabChanged; initdata applies the tab state itself, and the
		// listener is attached again at the end.
		if (mTabHost.getTabContentView() != null) {
			mTabHost.setOnTabChangedListener(null);
			mTabHost.clearAllTabs();
		}
		mTabHost.setup();
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MY_DATA)
				.setIndicator(mMydataview)
				.setContent(new TabContentFactory()));
		// The Shared with me tab exists only for class-associated users, so tab index 1 is present
		// only in that case.
		if (GlobalDataHolder.getInstance().isClassAssociated()) {
			mTabHost.addTab(mTabHost.newTabSpec(TAB_SHARED_DATA)
					.setIndicator(mSharedwithmeview)
					.setContent(new TabContentFactory()));
		}
		mTabHost.getTabWidget().setDividerDrawable(null);
		updateTab();
		mTabHost.setOnTabChangedListener(this);
	}

	private void applySetting() {
		if (!GlobalDataHolder.getInstance().getUserSettings()
				.getIsUgcShareEnabled()) {
		}
	}

	@Override
	public void update() {
		initdata(true);
		disableAllViews();
		GlobalDataHolder.getInstance().broadcastRefresh();
	}

	@Override
	public void setUGCpath(String ugcpath) {
		UGCPath = ugcpath;
	}

	public String getUGCpath() {
		return UGCPath;
	}

	/**
	 * Resets the panel to notes with importance off and rebuilds the tabs on lastTab, then starts
	 * a fresh GetUGCDataAsync, creating a new task object on each call.
	 */
	private void initdata(boolean isUpdate) {
		mFilter_by = "notes";
		selectNotes();
		setUpTabHost();
		selectSortByPage();
		// Tab styling and filterBy are applied directly here because setUpTabHost does not trigger
		// onTabChanged.
		if (lastTab.equalsIgnoreCase(TAB_MY_DATA)) {
			selectAllData();
		} else if (lastTab.equalsIgnoreCase(TAB_SHARED_DATA)) {
			selectSharedWithMe();
		} else {
			selectAllData();
		}
		// Runs after the tab selection, so the shared-tab case keeps the important toggle
		// disabled.
		deSelectAllTabs();
		isImpSelected = false;
		mImportant.setTextColor(Color.parseColor(UserController.getInstance(
				mContext).getUserSettings().getReaderFont()));
		mUgcdata = new GetUGCDataAsync();
		mUgcdata.settaskCompleteListner(this);
		mTxtmessage.setVisibility(View.GONE);
		mUgcdata.setUGCData(mContext);
		mUgcdata.setImpSelected(isImpSelected);
		mAllSharedContainer.setSelected(true);
		// The user's display name is the task's only argument; the results arrive in
		// onTaskCompleted.
		mUgcdata.execute(GlobalDataHolder.getInstance().getUserVO()
				.getDisplayName());

	}

	@Override
	public void disableAllViews() {
		mProgDataLaoding.setVisibility(View.VISIBLE);
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).setEnabled(false);
		}
	}

	@Override
	public void enableAllViews() {
		mProgDataLaoding.setVisibility(View.INVISIBLE);
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).setEnabled(true);
		}
	}

	@Override
	public void enableButtons() {
	}

	@Override
	public void disableButtons() {
	}

	/**
	 * Renders the important toggle's text in the typeface named by kitaboo_font_file_name; its
	 * colour, not its text, changes to show whether the toggle is on.
	 */
	private void setUpIconFonts() {
		Typeface typeFace = Typefaces.get(
				mContext,
				mContext.getResources().getString(
						R.string.kitaboo_font_file_name));
		mImportant.setTypeface(typeFace);
		mImportant.setAllCaps(false);
		mImportant.setText("D");
		mImportant.setTextColor(Color.parseColor(UserController.getInstance(
				mContext).getUserSettings().getReaderFont()));
		mImportant.setTextSize(20);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mBtnnotes.getId()) {
			mMydatatitle.setText(getResources().getString(
					R.string.enterprise_my_notes));
			selectNotes();
			filterData(mFilter_by);
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);
		} else if (v.getId() == mBtnhighlight.getId()) {
			mMydatatitle.setText(getResources().getString(
					R.string.enterprise_my_highlights));
			selectHighlights();
			filterData(mFilter_by);
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);
		} else if (v.getId() == mImportant.getId()) {
			if (isImpSelected) {
				isImpSelected = false;
				mImportant
						.setTextColor(Color.parseColor(UserController
								.getInstance(mContext).getUserSettings()
								.getReaderFont()));
				filterData(mFilter_by);
				getTheCountsOfMyData(mFilter_by);
			} else {
				isImpSelected = true;
				mImportant
						.setTextColor(getResources().getColor(
								R.color.ugcdata_important_select));
				filterData(mFilter_by);
				getTheCountsOfMyData(mFilter_by);
			}
		}
	}

	@Override
	public void deSelectAllTabs() {
		if (mIsSharedWithMe != true) {
			mImportant.setEnabled(true);
		}
		if (!GlobalDataHolder.getInstance().getUserSettings()
				.getIsUgcShareEnabled())
			hideAllSharedLayout();
		else
			showAllSharedLayout();

	}

	private void selectSortByPage() {
		isSortByPage = true;
	}

	/**
	 * Marks Notes as the active segment by giving it the filled icon-colour background, outlines
	 * Highlights, and sets mFilter_by; callers must re-filter themselves.
	 */
	private void selectNotes() {
		mBtnnotes.setTextColor(Color.parseColor(UserController
				.getInstance(getContext()).getUserSettings()
				.get_reader_default_panel_background()));
		mBtnhighlight.setTextColor(Color.parseColor((UserController
				.getInstance(mContext).getUserSettings()
				.get_reader_icon_color())));

		mBtnnotes.setBackgroundDrawable(Util.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(mContext)
						.getUserSettings().get_reader_icon_color()),
				new float[] { 2, 2, 0, 0, 0, 0, 2, 2 }, 2, Color
						.parseColor(UserController.getInstance(mContext)
								.getUserSettings().get_reader_icon_color())));
		mBtnhighlight.setBackgroundDrawable(Util.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(getContext())
						.getUserSettings()
						.get_reader_default_panel_background()), new float[] {
						0, 0, 2, 2, 2, 2, 0, 0 }, 2, Color.parseColor(UserController
						.getInstance(mContext).getUserSettings()
						.get_reader_icon_color())));
		mFilter_by = "notes";

	}

	/**
	 * Mirror of selectNotes: Highlights becomes the filled segment and mFilter_by becomes
	 * "highlights".
	 */
	private void selectHighlights() {
		mBtnnotes.setTextColor(Color.parseColor(UserController
				.getInstance(mContext).getUserSettings()
				.get_reader_icon_color()));
		mBtnhighlight.setTextColor(Color.parseColor(UserController
				.getInstance(getContext()).getUserSettings()
				.get_reader_default_panel_background()));

		mBtnnotes.setBackgroundDrawable(Util.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(getContext())
						.getUserSettings()
						.get_reader_default_panel_background()), new float[] {
						2, 2, 0, 0, 0, 0, 2, 2 }, 2, Color.parseColor(UserController
						.getInstance(mContext).getUserSettings()
						.get_reader_icon_color())));
		mBtnhighlight.setBackgroundDrawable(Util.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(mContext)
						.getUserSettings().get_reader_icon_color()),
				new float[] { 0, 0, 2, 2, 2, 2, 0, 0 }, 2, Color
						.parseColor(UserController.getInstance(mContext)
								.getUserSettings().get_reader_icon_color())));
		mFilter_by = "highlights";
	}
	/**
	 * Switches to My data mode. filterBy 100 tells the DataFilter which side to show, the
	 * important toggle is enabled, and the My data badge is filled with the icon colour while the
	 * shared badge takes the panel colour.
	 */
	private void selectAllData() {
		mImportant.setEnabled(true);
		mIsSharedWithMe = false;
		filterBy=100;
		mMydatatitle.setTextColor(Color.parseColor(UserController
				.getInstance(mContext).getUserSettings()
				.get_reader_icon_color()));
		mMydatacount.setTextColor(Color.WHITE);
		mMydatacount
				.setBackgroundDrawable(Util.getRectAngleDrawable(
						Color.parseColor(UserController.getInstance(mContext)
								.getUserSettings().get_reader_icon_color()),
						new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color
								.parseColor(UserController.getInstance(mContext)
										.getUserSettings()
										.get_reader_icon_color())));
		mSharedwithmetitle.setTextColor(Color.parseColor(UserController
				.getInstance(mContext).getUserSettings()
				.get_reader_default_panel_color()));
		mSharedwithmecount.setTextColor(Color.WHITE);
		mSharedwithmecount.setBackgroundDrawable(Util.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(mContext)
						.getUserSettings().get_reader_default_panel_color()),
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color
						.parseColor(UserController.getInstance(mContext)
								.getUserSettings()
								.get_reader_default_panel_color())));
	}

	/**
	 * Switches to Shared with me mode: importance is cleared and its toggle disabled, and filterBy
	 * becomes 200. The shared badge is styled twice, and the filled style applied last is the one
	 * shown.
	 */
	private void selectSharedWithMe() {
		mImportant.setEnabled(false);

		isImpSelected = false;
		mIsSharedWithMe = true;
		mImportant.setTextColor(Color.parseColor(UserController
				.getInstance(mContext).getUserSettings()
				.getReaderFont()));

		filterBy=200;

		mSharedwithmetitle.setTextColor(Color.parseColor(UserController
				.getInstance(mContext).getUserSettings()
				.get_reader_icon_color()));
		mSharedwithmecount.setTextColor(Color.parseColor(UserController
				.getInstance(mContext).getUserSettings()
				.get_reader_icon_color()));
		mSharedwithmecount.setBackgroundDrawable(Util.getRectAngleDrawable(
				Color.TRANSPARENT,
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color
						.parseColor(UserController.getInstance(mContext)
								.getUserSettings().get_reader_icon_color())));
		mSharedwithmetitle.setTextColor(Color.parseColor(UserController
				.getInstance(mContext).getUserSettings()
				.get_reader_icon_color()));
		mSharedwithmecount.setTextColor(Color.WHITE);
		mSharedwithmecount.setBackgroundDrawable(Util.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(mContext)
						.getUserSettings().get_reader_icon_color()),
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color
						.parseColor(UserController.getInstance(mContext)
								.getUserSettings().get_reader_icon_color())));

		mMydatatitle.setTextColor(Color.parseColor(UserController
				.getInstance(mContext).getUserSettings()
				.get_reader_default_panel_color()));
		mMydatacount.setTextColor(Color.WHITE);
		mMydatacount.setBackgroundDrawable(Util.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(mContext)
						.getUserSettings().get_reader_default_panel_color()),
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color
						.parseColor(UserController.getInstance(mContext)
								.getUserSettings().get_reader_default_panel_color())));

	}

	@Override
	public void onTaskCompleted(ArrayList<HighlightVO> list) {

		alldatalist = list;
		if (mDataFilter == null)
			mDataFilter = new DataFilter();
		mDataFilter.setData(alldatalist, mContext);
		enableAllViews();
		refreshData(list);
		filterListData(list, 301);
		// Counts are taken for the current filter, which may have changed while the load was
		// running.
		getTheCountOfSharedWithMe(mFilter_by);
		getTheCountsOfMyData(mFilter_by);
	}

	/**
	 * Builds the rows as pending items ("n") followed by accepted items ("y"), each group sorted
	 * on its own; newShareCount tells the adapter how many leading rows are pending. For example,
	 * 2 pending and 3 accepted give 5 rows with newShareCount 2. Items with any other or a null
	 * status are not shown.
	 */
	public void refreshData(ArrayList<HighlightVO> list) {
		mLstNewNoteShare.setVisibility(View.VISIBLE);
		ArrayList<HighlightVO> ugcAcceptRejectList = filterListData(list,
				202);
		int newShareCount = ugcAcceptRejectList.size();
		ArrayList<HighlightVO> noteAcceptedList = filterListData(list,
				201);
		ugcAcceptRejectList.addAll(ugcAcceptRejectList.size(),
				noteAcceptedList);
		if (!ugcAcceptRejectList.isEmpty()) {
			// The adapter is created once, with the holder set, and afterwards only given new
			// data.
			if (mNotenotifyadapter == null) {
				mNotenotifyadapter = new UGCAndNoteNotificationAdapter(
						mContext);
				mNotenotifyadapter.setUgcHolderInstance(mUgcHolder);
				mNotenotifyadapter.setData(ugcAcceptRejectList, newShareCount);
				mLstNewNoteShare.setAdapter(mNotenotifyadapter);
			} else {
				mNotenotifyadapter.setData(ugcAcceptRejectList, newShareCount);
				mNotenotifyadapter.notifyDataSetChanged();
			}
		} else {
			// With nothing to show, the adapter is emptied and the message appears only if the
			// global new shared note count is zero.
			if (mNotenotifyadapter != null) {
				mNotenotifyadapter.setData(ugcAcceptRejectList, 0);
				mNotenotifyadapter.notifyDataSetChanged();
			}
			if (GlobalDataHolder.getInstance().getSharedNewNoteCount() == 0)
				mTxtmessage.setVisibility(View.VISIBLE);
			// These == checks compare string references and match because mFilter_by is only ever
			// given literals; every branch sets the same alert_no_data text.
			if (mFilter_by == "all") {
				if (filterBy == 200) {
					mTxtmessage.setText(getResources().getString(
							R.string.alert_no_data));
				} else {
					mTxtmessage
							.setText(getResources()
									.getString(R.string.alert_no_data));
				}

			}

			else if (mFilter_by == "notes") {

				if (filterBy == 200) {
					mTxtmessage.setText(getResources().getString(
							R.string.alert_no_data));
				} else {
					mTxtmessage
							.setText(getResources()
									.getString(R.string.alert_no_data));
				}
			} else if (mFilter_by == "highlights") {
				if (filterBy == 200) {
					mTxtmessage.setText(getResources().getString(
							R.string.alert_no_data));
				} else {
					mTxtmessage
							.setText(getResources()
									.getString(R.string.alert_no_data));
				}
			}

		}
	}

	private void jumpTopage(HighlightVO highlightVO) {
		// Navigation is delegated to the global holder, which receives the whole item.
		GlobalDataHolder.getInstance().navigate(highlightVO);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		UGCAndNoteNotificationAdapter adapter = ((UGCAndNoteNotificationAdapter) parent
				.getAdapter());
		((Activity) getContext()).finish();
		jumpTopage(adapter.getData().get(position));

	}

	/**
	 * Reformats a 24-hour timestamp into 12-hour time with an AM/PM marker, followed by day, short
	 * month name and year in the default locale; a time part of 15:05:00 becomes 03:05 PM. On a
	 * parse failure the stack trace is printed and an empty string is returned.
	 */
	public String getDisplayFormatOfDate(String input) {
		String dispFormatDate = "";
		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat outputFormat = new SimpleDateFormat(
				"hh:mm a dd MMM yyyy");
		try {
			Date temp = inputFormat.parse(input);
			dispFormatDate = outputFormat.format(temp).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dispFormatDate;
	}

	/**
	 * Hides the message, then pushes this view as listener, the important flag and filterBy into
	 * the DataFilter before filtering by content type. Before the first load completes mDataFilter
	 * is null, so the call throws, the exception is printed and the list stays as it was.
	 */
	private void filterData(String filter_by) {
		try {
			mTxtmessage.setVisibility(View.GONE);
			mDataFilter.setlistner(this);
			mDataFilter.setImpSelected(isImpSelected);
			mDataFilter.setFilterBy(filterBy);
			mDataFilter.filter(filter_by);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFilteringCompleted(ArrayList<HighlightVO> results) {
		currList = results;
		refreshData(results);

	}

	// 201: accepted items ("y"), 202: pending items ("n"), 301: re-run the current filter
	private ArrayList<HighlightVO> filterListData(
			ArrayList<HighlightVO> userHighlightVos, int flag) {
		// Null elements are skipped. Flags 201 and 202 keep items whose status matches ignoring
		// case, sorted by HighlightVO's natural order. Flag 301 keeps nothing and returns an empty
		// list, so its only effect is the filterData calls.
		ArrayList<HighlightVO> sortedList = new ArrayList<HighlightVO>();

		for (int i = 0; i < userHighlightVos.size(); i++) {
			HighlightVO vo = userHighlightVos.get(i);
			if (vo != null) {
				if (flag == 201) {
					if (vo.getActionTakenStatus() != null
							&& vo.getActionTakenStatus().equalsIgnoreCase("y")) {

						sortedList.add(vo);

					}
				}
				if (flag == 202) {
					if (vo.getActionTakenStatus() != null
							&& vo.getActionTakenStatus().equalsIgnoreCase("n")) {

						sortedList.add(vo);
					}
				}
				if (flag == 301) {

					filterData(mFilter_by);
				}

			}
		}
		Collections.sort(sortedList);
		return sortedList;
	}

	private void hideAllSharedLayout() {
	}

	private void showAllSharedLayout() {
		mAllSharedContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void destroy() {

		if (mUgcdata != null
				&& (mUgcdata.getStatus() == AsyncTask.Status.PENDING || mUgcdata
						.getStatus() == AsyncTask.Status.RUNNING)) {
			mUgcdata.settaskCompleteListner(null);
			mUgcdata.cancel(true);
			mUgcdata = null;
		}
		mNotenotifyadapter=null;
	}

	/**
	 * Paints the whole bounds in the given colour, then paints white over everything except a
	 * bottom strip of areaHeight pixels, leaving a coloured bar under the tab. For a 48-pixel-high
	 * indicator with areaHeight 4, white covers 0 to 44 and the bar spans 44 to 48; with
	 * areaHeight 0 the result is all white.
	 */
	public class ColorBarDrawable extends Drawable {

		private int themeColors;
		private int areaHeight;

		public ColorBarDrawable(int themeColors, int areaHeight) {
			this.themeColors = themeColors;
			this.areaHeight = areaHeight;
		}

		@Override
		public void draw(Canvas canvas) {

			// Drawing uses coordinates from 0 with the bounds' width and height, not the bounds'
			// left and top.
			Rect bounds = getBounds();

			int width = bounds.right - bounds.left;
			int height = bounds.bottom - bounds.top;

			Paint backgroundPaint = new Paint();

			backgroundPaint.setColor(themeColors);
			canvas.drawRect(0, 0, width, height, backgroundPaint);

			// paint over all but the bottom bar of the given height
			backgroundPaint.setColor(Color.WHITE);
			canvas.drawRect(0, 0, width, height - areaHeight, backgroundPaint);

		}

		/**
		 * Alpha and colour filters have no effect, and the drawable reports itself opaque because
		 * both passes fill the full width.
		 */
		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

	}

	@Override
	public void onTabChanged(String tabId) {

		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(mUnSelectedDrawable);
			mTabHost.getTabWidget()
					.getChildAt(i)
					.getLayoutParams().height = (int) mContext.getResources()
					.getDimension(R.dimen.tab_hight);
		}

		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab())
				.setBackgroundDrawable(mSelectedDrawable);
		if (tabId.equalsIgnoreCase(TAB_MY_DATA)) {
			lastTab = TAB_MY_DATA;
			selectAllData();
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);

		} else if (tabId.equals(TAB_SHARED_DATA)) {
			lastTab = TAB_SHARED_DATA;
			selectSharedWithMe();
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);
		}
		// Runs for any tag, so a tag matching neither tab still re-filters with the previous
		// filterBy.
		filterData(mFilter_by);

	}

	/**
	 * Applies the same indicator styling as onTabChanged but picks the current tab from lastTab:
	 * index 0 for My data, 1 for Shared with me. It runs while no tab listener is attached, so
	 * nothing else is refreshed.
	 */
	private void updateTab() {
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(mUnSelectedDrawable);
			mTabHost.getTabWidget()
					.getChildAt(i)
					.getLayoutParams().height = (int) mContext.getResources()
					.getDimension(R.dimen.tab_hight);
		}

		if (lastTab.equalsIgnoreCase(TAB_MY_DATA)) {
			mTabHost.setCurrentTab(0);
		} else if (lastTab.equalsIgnoreCase(TAB_SHARED_DATA)) {
			mTabHost.setCurrentTab(1);
		}

		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab())
				.setBackgroundDrawable(mSelectedDrawable);
	}

	/**
	 * Tabs act only as a selector: each tab's content is an empty View, and the lists are separate
	 * views from the inflated layout.
	 */
	class TabContentFactory implements TabHost.TabContentFactory {

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}

	/**
	 * Counts accepted ("y") items created by the current user: for notes, those with non-empty
	 * note text; for highlights, those whose note text is exactly empty. With importance on, only
	 * important ones count. For example, three accepted notes, two by the user and one of those
	 * important, give 2, or 1 with importance on. Any other filter value leaves 0.
	 */
	public void getTheCountsOfMyData(String filtter_by) {
		int total_data_count = 0;
		if (filtter_by.equalsIgnoreCase("notes")) {
			ArrayList<HighlightVO> tempList = new ArrayList<HighlightVO>();
			for (int i = 0; i < alldatalist.size(); i++) {
				HighlightVO vo = alldatalist.get(i);
				if (!TextUtils.isEmpty(vo.getNoteData())) {
					if (vo.getActionTakenStatus().equalsIgnoreCase("y")) {
						if (isImpSelected) {
							if (vo != null && vo.getIsImportant() == true) {
								boolean isEditEnabled = vo.getCreatedByUserVO()
										.getUserID() == GlobalDataHolder.getInstance()
										.getUserVO().getUserID() ? true
										: false;
								if (isEditEnabled) {
									total_data_count += 1;
								}

							}
						} else {
							boolean isEditEnabled = vo.getCreatedByUserVO()
									.getUserID() == GlobalDataHolder.getInstance()
									.getUserVO().getUserID() ? true
									: false;
							if (isEditEnabled) {
								total_data_count += 1;
							}
						}
					}
				}
			}
		} else if (filtter_by.equalsIgnoreCase("highlights")) {
			ArrayList<HighlightVO> tempList = new ArrayList<HighlightVO>();
			for (int i = 0; i < alldatalist.size(); i++) {
				HighlightVO vo = alldatalist.get(i);
				if (vo != null
						&& vo.getNoteData() != null
						&& vo.getNoteData().equals("")
						&& vo.getActionTakenStatus().equalsIgnoreCase("y")) {
					if (isImpSelected) {
						if (vo != null && vo.getIsImportant() == true) {
							boolean isEditEnabled = vo
									.getCreatedByUserVO()
									.getUserID() == GlobalDataHolder
									.getInstance().getUserVO().getUserID() ? true : false;
							if (isEditEnabled) {
								total_data_count += 1;
							}

						}
					} else {
						boolean isEditEnabled = vo
								.getCreatedByUserVO()
								.getUserID() == GlobalDataHolder.getInstance()
								.getUserVO().getUserID() ? true
								: false;
						if (isEditEnabled) {
							total_data_count += 1;
						}
					}
				}
			}
		}

		// Single-digit counts get 10 pixels of side padding; larger counts keep whatever padding
		// the badge already has.
		if (total_data_count < 10) {
			mMydatacount.setPadding(10, 0, 10, 0);
		}
		mMydatacount.setText(Integer.toString(total_data_count));
	}

	/**
	 * Counts accepted items of the chosen kind created by someone other than the current user;
	 * importance is not considered and the badge padding is not adjusted.
	 */
	public void getTheCountOfSharedWithMe(String filter_by) {
		int total_data_count = 0;
		if (filter_by.equalsIgnoreCase("notes")) {
			ArrayList<HighlightVO> tempList = new ArrayList<HighlightVO>();
			for (int i = 0; i < alldatalist.size(); i++) {
				HighlightVO vo = alldatalist.get(i);
				if (!TextUtils.isEmpty(vo.getNoteData())) {
					if (vo.getActionTakenStatus().equalsIgnoreCase("y")) {
						if (!(vo.getCreatedByUserVO().getUserID() == GlobalDataHolder
								.getInstance().getUserVO().getUserID()))
							total_data_count += 1;
					}
				}
			}
		} else if (filter_by.equalsIgnoreCase("highlights")) {
			ArrayList<HighlightVO> tempList = new ArrayList<HighlightVO>();
			for (int i = 0; i < alldatalist.size(); i++) {
				HighlightVO vo = alldatalist.get(i);
				if (vo != null
						&& vo.getNoteData() != null
						&& vo.getNoteData().equals("")
						&& vo.getActionTakenStatus().equalsIgnoreCase("y")) {

					if (!(vo.getCreatedByUserVO().getUserID() == GlobalDataHolder
							.getInstance().getUserVO().getUserID())) {
						total_data_count += 1;
					}
				}


			}
		}
		mSharedwithmecount.setText(Integer.toString(total_data_count));
	}

}

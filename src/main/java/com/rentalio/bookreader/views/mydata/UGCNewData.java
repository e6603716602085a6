/*
 * Shows the current book's notes and highlights in two tabs, "My Data" and "Shared with me", with
 * a notes/highlights toggle, an important-only toggle and a list of shared items. The constructor
 * inflates and styles the layout from user settings, wires listeners, then calls initdata, which
 * rebuilds the tabs, restores the last tab and starts GetUGCDataAsync on the global thread pool.
 * onTaskCompleted keeps the loaded list and hands it to DataFilter, whose results come back
 * through onFilteringCompleted into refreshData and the list adapter. The click and tab handlers
 * set the shared fields mFilter_by, filterBy and isImpSelected before calling filterData, because
 * DataFilter takes them on each call. The tab counts are worked out directly from alldatalist, and
 * destroy detaches and cancels a load that has not finished.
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
import android.text.TextUtils;
import android.view.Gravity;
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
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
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
import java.util.Collections;
import java.util.Date;

public class UGCNewData extends UGCBaseData implements IDestroyable, View.OnClickListener, UGCDataAsynCompleteListener,
		AdapterView.OnItemClickListener, DataFilter.FilterListener, TabHost.OnTabChangeListener {
	private String UGCPath = "";
	private Context mContext;
	private TextView mTxtmessage;
	private RelativeLayout mMainController;
	private ListView mLstNewNoteShare;
	private ListView mLstugclistdata;
	private View mViewNoteNotificationDivider;
	private NoteNotificationlistAdapter mNotenotifyadapter;
	private NoteNotificationlistAdapter mAdapter;
	private UGCNewDataFragment mUgcHolder;
	/**
	 * Full result of the last load; alldatalist and allCurrentList both hold the same list
	 * reference after onTaskCompleted, and both count methods read only alldatalist.
	 */
	private ArrayList<HighlightVO> alldatalist = new ArrayList<HighlightVO>();
	private ArrayList<HighlightVO> allCurrentList = new ArrayList<HighlightVO>();
	private ArrayList<HighlightVO> currList = new ArrayList<HighlightVO>();
	private LayoutInflater mLayoutinfilater;
	private Button mBtnnotes;
	private Button mBtnhighlight;
	/**
	 * Set to true by selectSortByPage and read nowhere else in this class.
	 */
	private boolean isSortByPage = true;
	/**
	 * When true, DataFilter and the my-data count keep only items marked important;
	 * selectSharedWithMe resets it to false.
	 */
	boolean isImpSelected;
	private TextView mImportant;
	private TextView mTitle;
	private GetUGCDataAsync mUgcdata;
	/**
	 * 100 while the My Data tab is active and 200 while Shared with me is active; passed to
	 * DataFilter and checked in refreshData.
	 */
	private int filterBy;
	Drawable mSelectedDrawable, mUnSelectedDrawable;
	private int mWidth;
	private int mHeight;
	private TextView mShareSettings;
	// to maintain my data and shared with me tab
	private TabHost mTabHost;
	private View mMydataview, mSharedwithmeview;
	private View mView;
	private TextView mMydatatitle, mMydatacount, mSharedwithmetitle, mSharedwithmecount;
	private boolean mIsSharedWithMe = false;
	/**
	 * Field initializers run after super(context), so getResources is available here; these
	 * strings are both the tab tags and the values kept in lastTab.
	 */
	private final String TAB_MY_DATA = getResources().getString(R.string.ugc_mobile_tab_my_data);
	private final String TAB_SHARED_DATA = getResources().getString(R.string.ugc_mobile_tab_shared_with_me);
	private DataFilter mDataFilter;
	private ProgressBar mProgDataLaoding;
	private RelativeLayout mShareSettingLayout;
	/**
	 * Either "notes" or "highlights"; selectNotes and selectHighlights set it, and every filter
	 * and count call passes it on.
	 */
	private String mFilter_by = "notes";
	/**
	 * Remembers the active tab across update() calls so initdata and updateTab can reselect it
	 * after the tabs are rebuilt.
	 */
	private String lastTab = "";
	private LinearLayout mAllSharedContainer;

	/**
	 * The order matters: initView must create every view before setListeners and initdata touch
	 * them, and initdata starts the first load.
	 */
	public UGCNewData(Context context) {
		super(context);
		mContext = context;
		initView();
		setUpIconFonts();
		setListeners();
		initdata(false);
		if (getResources().getBoolean(R.bool.show_highlight_search)) {
			applySetting();
		}
	}

	@Override
	public void setUGCHolder(UGCBaseDataFragment fragment) {
		// Casts to UGCNewDataFragment, so passing any other UGCBaseDataFragment subclass throws
		// ClassCastException.
		mUgcHolder = (UGCNewDataFragment) fragment;
	}

	private void initView() {
		mLayoutinfilater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mLayoutinfilater.inflate(R.layout.ugc_new_tab_view, this);
		mView.setBackgroundColor(Color.TRANSPARENT);

		initTabView();
		mMainController = (RelativeLayout) findViewById(R.id.ugcMainLayoutID);

		// Panel background and border colors come from the user's reader settings, parsed with
		// Color.parseColor, so a malformed color string there throws IllegalArgumentException.
		mMainController
				.setBackgroundDrawable(Utils.getRectAngleDrawable(
						Color.parseColor(UserController.getInstance(mContext).getUserSettings()
								.get_reader_default_panel_background()), new float[] { 2, 2, 2, 2, 2, 2, 2, 2 }, 2,
						Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color())));

		// Selected tabs get a bar of selected_tab_height at the bottom; unselected tabs get a
		// zero-height bar, which ColorBarDrawable draws as all white.
		mSelectedDrawable = new ColorBarDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
						.get_reader_tab_color()), (int) mContext.getResources().getDimension(
				R.dimen.selected_tab_height));
		mUnSelectedDrawable = new ColorBarDrawable(Color.parseColor(UserController.getInstance(mContext)
				.getUserSettings().get_reader_tab_background()), 0);
		mTabHost = (TabHost) mView.findViewById(R.id.ugctab);
		mTabHost.setBackgroundColor(Color.TRANSPARENT);
		mTitle = (TextView) mView.findViewById(R.id.title);
		mTitle.setText(getResources().getString(R.string.enterprise_my_data));
		mTitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
				.get_reader_icon_selected_background()));
		mBtnnotes = (Button) mView.findViewById(R.id.btnNote);
		mBtnhighlight = (Button) mView.findViewById(R.id.btnHighlight);
		mImportant = (TextView) mView.findViewById(R.id.important);
		mShareSettings = (TextView) mView.findViewById(R.id.sharingSettings);
		mShareSettingLayout = (RelativeLayout) mView.findViewById(R.id.shareSettinglayout);
		// The share-settings row is shown when the book has at least one class; the learner check
		// below runs afterwards so it can hide the row again.
		if(GlobalDataManager.getInstance().getLocalBookData().getClassList().size()>=1){
			mShareSettingLayout.setVisibility(View.VISIBLE);
		}
		// For a LEARNER the row is hidden only when both student-student and teacher-student
		// highlight sharing are off; one enabled option keeps it visible.
		if (UserController.getInstance(mContext).getUserVO().getRoleName().equalsIgnoreCase("LEARNER")) {
			if(!UserController.getInstance(mContext).getUserSettings().isHighlightStudentStudentEnable()){
				if(!UserController.getInstance(mContext).getUserSettings().isHighlightTeacherStudentEnable()){
					mShareSettingLayout.setVisibility(View.GONE);
				}
			}
		}
		mBtnhighlight.setAllCaps(false);
		mBtnnotes.setAllCaps(false);
		mBtnnotes.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.get_reader_default_panel_background()));
		mBtnhighlight.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.get_reader_tab_color()));
		mBtnnotes.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
				new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 2, Color.parseColor(UserController.getInstance(getContext())
								.getUserSettings().get_reader_tab_color())));
		mBtnhighlight.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController
				.getInstance(getContext()).getUserSettings().get_reader_default_panel_background()), new float[] { 0, 0,
				0, 0, 0, 0, 0, 0 }, 2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.get_reader_tab_color())));

		mLstNewNoteShare = (ListView) mView.findViewById(R.id.lstNoteshareAcceptReject);
		mTxtmessage = (TextView) mView.findViewById(R.id.txtmessage);
		mTxtmessage.setBackgroundColor(Color.TRANSPARENT);
		mTxtmessage
				.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		mTxtmessage.setVisibility(View.GONE);
		mProgDataLaoding = (ProgressBar) mView.findViewById(R.id.progLoading);
		mAllSharedContainer = (LinearLayout) mView.findViewById(R.id.allSharedllID);
		lastTab = TAB_MY_DATA;
	}

	private void initTabView() {
		// Both tab indicators inflate the same layout, so each needs its own title and count
		// lookups below.
		mMydataview = mLayoutinfilater.inflate(R.layout.tab_enterprise_view, null);
		mSharedwithmeview = mLayoutinfilater.inflate(R.layout.tab_enterprise_view, null);
		mMydataview.setBackgroundColor(getResources().getColor(R.color.mMyDataView_background));
		mSharedwithmeview.setBackgroundColor(getResources().getColor(R.color.mSharedwithmeview_background));
		mMydatatitle = (TextView) mMydataview.findViewById(R.id.title);
		mMydatacount = (TextView) mMydataview.findViewById(R.id.count);
		mSharedwithmetitle = (TextView) mSharedwithmeview.findViewById(R.id.title);
		mSharedwithmecount = (TextView) mSharedwithmeview.findViewById(R.id.count);
		mMydatatitle.setText(getResources().getString(R.string.enterprise_my_notes));
		mMydatacount.setText("0");
		mSharedwithmetitle.setText(getResources().getString(R.string.ugc_mobile_tab_shared_with_me));
		mSharedwithmecount.setText("0");
		mMydatatitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
				.get_reader_tab_color()));
		mMydatacount.setTextColor(Color.WHITE);
		mSharedwithmecount.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
				.get_reader_default_panel_color()));
		mSharedwithmetitle.setTextColor(Color.WHITE);
	}

	private void setListeners() {
		mBtnnotes.setOnClickListener(this);
		mBtnhighlight.setOnClickListener(this);
		mImportant.setOnClickListener(this);
		mShareSettings.setOnClickListener(this);
		mLstNewNoteShare.setOnItemClickListener(this);
	}

	/**
	 * setUpTabHost can run again on each update(); the listener is detached and old tabs cleared
	 * first so tabs are not duplicated and onTabChanged does not fire while tabs are being
	 * re-added.
	 */
	public void setUpTabHost() {
		if(mTabHost.getTabContentView()!=null) {
			mTabHost.setOnTabChangedListener(null);
			mTabHost.clearAllTabs();
		}
		
		mTabHost.setup();

		mTabHost.addTab(mTabHost.newTabSpec(TAB_MY_DATA).setIndicator(mMydataview).setContent(new TabContentFactory()));
		
		// The Shared with me tab exists only when the book is associated with a class; otherwise
		// only tab index 0 is present.
		if(GlobalDataManager.getInstance().getLocalBookData().IsClassAssociated()){
			mTabHost.addTab(mTabHost.newTabSpec(TAB_SHARED_DATA).setIndicator(mSharedwithmeview)
					.setContent(new TabContentFactory()));
		}
		mTabHost.getTabWidget().setDividerDrawable(null);
		updateTab();
		// The listener is attached last, so the setCurrentTab call in updateTab does not trigger
		// onTabChanged; initdata applies the tab selection itself.
		mTabHost.setOnTabChangedListener(this);

	}

	private void applySetting() {
		if (!UserController.getInstance(getContext()).getUserSettings().getIsUgcShareEnabled()) {
		}
	}

	@Override
	public void update() {
		initdata(true);
		disableAllViews();
	}

	@Override
	public void setUGCpath(String path) {
		UGCPath = path;
	}

	public String getUGCpath() {
		return UGCPath;
	}

	/**
	 * Resets the view to notes mode, rebuilds the tabs, restores lastTab's styling and filterBy,
	 * refilters and recounts with the data already held, then starts a new async load with the
	 * user's display name and the current isImpSelected. On first construction mDataFilter does
	 * not exist yet, so the filterData call here lands in its catch block and filtering first
	 * happens from onTaskCompleted.
	 */
	private void initdata(boolean isUpdate) {
		selectNotes();
		setUpTabHost();
		selectSortByPage();

		if (lastTab.equalsIgnoreCase(TAB_MY_DATA)) {
			selectAllData();
		}
		else if (lastTab.equalsIgnoreCase(TAB_SHARED_DATA)) {
			selectSharedWithMe();
		} else {
			selectAllData();

		}

		mMydatatitle.setText(getResources().getString(R.string.enterprise_my_notes));
		selectNotes();

		filterData(mFilter_by);
		getTheCountOfSharedWithMe(mFilter_by);
		getTheCountsOfMyData(mFilter_by);
		deSelectAllTabs();
		if (!isImpSelected) {
			isImpSelected = false;

		}
		mTxtmessage.setVisibility(View.GONE);
		mAllSharedContainer.setSelected(true);

		mUgcdata = new GetUGCDataAsync();
		mUgcdata.settaskCompleteListner(this);
		mUgcdata.setUGCData(mContext);
		mUgcdata.setImpSelected(isImpSelected);
		mUgcdata.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR,
				new String[] { UserController.getInstance(mContext).getUserVO().getDisplayName() });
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

	/**
	 * Draws a full rectangle in the theme color, then paints white over everything but the bottom
	 * areaHeight pixels, leaving a colored bar at the bottom. For example, height 48 and
	 * areaHeight 6 give white rows 0 to 42 and a colored bar from 42 to 48; with areaHeight 0 the
	 * whole area is white.
	 */
	public class ColorBarDrawable extends Drawable {

		private int themeColors, areaHeight;

		public ColorBarDrawable(int themeColor, int areaHeight) {
			this.themeColors = themeColor;
			this.areaHeight = areaHeight;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			int width = bounds.right - bounds.left;
			int height = bounds.bottom - bounds.top;
			Paint backGroundPaint = new Paint();
			backGroundPaint.setColor(this.themeColors);

			// Coordinates start at 0,0 and use only the width and height of the bounds, not their
			// left and top offsets.
			canvas.drawRect(0, 0, width, height, backGroundPaint);
			backGroundPaint.setColor(Color.WHITE);
			canvas.drawRect(0, 0, width, height - this.areaHeight, backGroundPaint);
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {

			return -1;
		}

	}

	private void setUpIconFonts() {
		// The icon font is loaded by the file name in resources; the single letters set below are
		// glyphs in that font.
		Typeface typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));

		mImportant.setTypeface(typeFace);
		mImportant.setAllCaps(false);
		mImportant.setText("D");
		mImportant.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.getReaderFont()));
		mShareSettings.setTypeface(typeFace);
		mShareSettings.setAllCaps(false);
		mShareSettings.setText("B");
		mShareSettings.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.get_reader_icon_color()));

		// The share-settings icon follows the class association, the same test that decides
		// whether the Shared with me tab is added.
		if (GlobalDataManager.getInstance().getLocalBookData().IsClassAssociated()) {
			mShareSettings.setVisibility(View.VISIBLE);
		} else {
			mShareSettings.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		// The notes and highlights buttons switch mFilter_by and then refilter and recount both
		// tabs, so the badges follow the chosen type.
		if (v.getId() == mBtnnotes.getId()) {
			mMydatatitle.setText(getResources().getString(R.string.enterprise_my_notes));
			selectNotes();
			filterData(mFilter_by);
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);

		} else if (v.getId() == mShareSettings.getId()) {
			mUgcHolder.openSettingsScreen();

		} else if (v.getId() == mBtnhighlight.getId()) {
			mMydatatitle.setText(getResources().getString(R.string.enterprise_my_highlights));
			selectHighlights();
			filterData(mFilter_by);
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);

		} else if (v.getId() == mImportant.getId()) {
			if (isImpSelected) {
				isImpSelected = false;
				mImportant.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
						.getReaderFont()));
				filterData(mFilter_by);
				getTheCountsOfMyData(mFilter_by);

			} else {
				isImpSelected = true;
				// important items color
				mImportant.setTextColor(getResources().getColor(R.color.ugcdata_important_select));
				filterData(mFilter_by);
				getTheCountsOfMyData(mFilter_by);

			}
		}
	}

	@Override
	public void deSelectAllTabs() {

		// The important toggle is re-enabled only on My Data; on Shared with me it stays disabled
		// as selectSharedWithMe left it.
		if (!mIsSharedWithMe) {
			mImportant.setEnabled(true);
		}
		if (!UserController.getInstance(mContext).getUserSettings().getIsUgcShareEnabled()) {

			hideAllSharedLayout();
		} else {
			showAllSharedLayout();
		}
	}

	@Override
	public void enableButtons() {
	}

	@Override
	public void disableButtons() {
	}

	private void selectSortByPage() {
		isSortByPage = true;

	}

	/**
	 * Highlights the notes button and sets mFilter_by to "notes"; callers must still call
	 * filterData and the count methods to apply it.
	 */
	private void selectNotes() {
		mBtnnotes.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.get_reader_tab_background()));
		mBtnhighlight.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.get_reader_tab_color()));
		mBtnnotes.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
				new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 2, Color.parseColor(UserController.getInstance(getContext())
								.getUserSettings().get_reader_tab_color())));

		mBtnhighlight.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController
				.getInstance(getContext()).getUserSettings().get_reader_tab_background()), new float[] { 0, 0, 0, 0, 0,
				0, 0, 0 }, 2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.get_reader_tab_color())));

		mFilter_by = "notes";

	}

	private void selectHighlights() {
		mBtnnotes.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.get_reader_tab_color()));
		mBtnhighlight.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.get_reader_tab_background()));
		mBtnnotes.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController
				.getInstance(getContext()).getUserSettings().get_reader_tab_background()), new float[] { 0, 0, 0, 0, 0,
				0, 0, 0 }, 2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.get_reader_tab_color())));
		mBtnhighlight.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
				new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 2, Color.parseColor(UserController.getInstance(getContext())
								.getUserSettings().get_reader_tab_color())));
		mFilter_by = "highlights";
	}

	/**
	 * Styles My Data as active and sets filterBy to 100, so the next filterData call asks
	 * DataFilter for the user's own items.
	 */
	private void selectAllData() {
		mImportant.setEnabled(true);
		mIsSharedWithMe = false;
		filterBy = 100;
		// my data background colour and text color
		mMydatatitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
				.get_reader_tab_color()));
		mMydatacount.setTextColor(Color.WHITE);
		mMydatacount.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color.parseColor(UserController.getInstance(getContext())
								.getUserSettings().get_reader_tab_color())));

		// shared with me background colour and text color
		mSharedwithmetitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
				.get_reader_default_panel_color()));
		mSharedwithmecount.setTextColor(Color.WHITE);
		mSharedwithmecount.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()),
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color.parseColor(UserController.getInstance(mContext)
								.getUserSettings().get_reader_default_panel_color())));

	}

	/**
	 * Important filtering is switched off and its color reset here, because shared items are never
	 * filtered by importance; filterBy 200 tells DataFilter to return shared items.
	 */
	private void selectSharedWithMe() {
		// important color
		mImportant.setEnabled(false);
		isImpSelected = false;
		mIsSharedWithMe = true;

		mImportant.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.getReaderFont()));
		filterBy = 200;
		// shared with me background colour and text color
		mSharedwithmetitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
				.get_reader_tab_color()));
		mSharedwithmecount.setTextColor(Color.WHITE);
		mSharedwithmecount
				.setBackgroundDrawable(Utils.getRectAngleDrawable(
						Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
						new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color.parseColor(UserController
								.getInstance(getContext()).getUserSettings().get_reader_tab_color())));
		// my data background colour and text color
		mMydatatitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
				.get_reader_default_panel_color()));
		mMydatacount.setTextColor(Color.WHITE);
		mMydatacount.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()),
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2, Color.parseColor(UserController.getInstance(mContext)
								.getUserSettings().get_reader_default_panel_color())));

	}

	@Override
	public void onTaskCompleted(ArrayList<HighlightVO> list) {
		allCurrentList = list;
		alldatalist = list;
		if (mDataFilter == null) {
			mDataFilter = new DataFilter();
		}
		mDataFilter.setData(alldatalist, mContext);
		enableAllViews();
		refreshData(list);
		filterListData(list, 301);
		// The counts use the current filter, which may have changed while the load was running.
		getTheCountOfSharedWithMe(mFilter_by);
		getTheCountsOfMyData(mFilter_by);
	}

	
	/**
	 * Builds the notification list with items whose action status is "n" first and items with
	 * status "y" after, each part sorted on its own. The adapter receives the size of the first
	 * part, so with 2 "n" items and 3 "y" items it gets 5 rows and the count 2.
	 */
	public void refreshData(ArrayList<HighlightVO> list) {
		mLstNewNoteShare.setVisibility(View.VISIBLE);
		ArrayList<HighlightVO> ugcAcceptRejectList = filterListData(list, 202);
		int newNoteShareCount = ugcAcceptRejectList.size();

		ArrayList<HighlightVO> ugcActionTakenList = filterListData(list, 201);
		ugcAcceptRejectList.addAll(ugcAcceptRejectList.size(), ugcActionTakenList);

		if (!ugcAcceptRejectList.isEmpty()) {
			if (mNotenotifyadapter == null) {
				mNotenotifyadapter = new NoteNotificationlistAdapter(mContext);
				mNotenotifyadapter.setUgcHolderInstance(mUgcHolder);
				mNotenotifyadapter.setData(ugcAcceptRejectList, newNoteShareCount);
				mLstNewNoteShare.setAdapter(mNotenotifyadapter);
			} else {
				mNotenotifyadapter.setData(ugcAcceptRejectList, newNoteShareCount);
				mNotenotifyadapter.notifyDataSetChanged();
			}
		} else {

			// With nothing to show, the adapter is emptied and its new-share count set to 0 rather
			// than replaced.
			if (mNotenotifyadapter != null) {
				mNotenotifyadapter.setData(ugcAcceptRejectList, 0);
				mNotenotifyadapter.notifyDataSetChanged();
			}
			// The no-data message appears only when the book-level shared new-note count is 0; for
			// every filter and tab combination it is set to alert_no_data.
			if (GlobalDataManager.getInstance().getLocalBookData().getSharedNewNoteCount() == 0) {
				mTxtmessage.setVisibility(View.VISIBLE);
			}
			if (mFilter_by == "all") {
				if (filterBy == 200) {
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
				} else {
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
				}
			} else if (mFilter_by == "notes") {
				if (filterBy == 200) {
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
				} else {
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
				}
			} else if (mFilter_by == "highlights") {
				if (filterBy == 200) {
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
				} else {
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
				}
			}
		}
	}

	private void jumpTopage(int pageNum) {
		// Navigates only when the page ID exists in the book's page collection; otherwise the user
		// gets a resource-not-available toast.
		if (GlobalDataManager.getInstance().getLocalBookData().getPageCollPageID().contains(pageNum)) {
			GlobalDataManager.getInstance().getLocalBookData()
					.setCurrentPageByPageID(pageNum, true, 31);
		} else {
			DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.resource_not_available),
					Toast.LENGTH_LONG, Gravity.CENTER);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		NoteNotificationlistAdapter adapter = (NoteNotificationlistAdapter) arg0.getAdapter();

		// The item's folio ID is a display number, so it is mapped to an internal page ID before
		// the page-collection check.
		int pageID = GlobalDataManager
				.getInstance()
				.getLocalBookData()
				.getCurrPageIDByDisplayNum(
						((HighlightVO) adapter.getData().get(position)).getFolioID());

		if (GlobalDataManager.getInstance().getLocalBookData().getPageCollPageID().contains(pageID)) {
			GlobalDataManager.getInstance().getLocalBookData()
					.setCurrentPageByPageID(pageID, true, 32);
			// After navigating, the MYDATA tool fragment is passed to Utils.removeFragements.
			ArrayList<String> ll = new ArrayList<String>();
			ll.add(ToolsAdapter.TOOL.MYDATA.toString());
			Utils.removeFragements(mContext, false, ll);
		} else {
			DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.resource_not_available),
					Toast.LENGTH_LONG, Gravity.CENTER);
		}

	}

	/**
	 * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp as 12-hour time with AM/PM followed by day,
	 * short month and year; if parsing fails the stack trace is printed and an empty string is
	 * returned.
	 */
	public String getDisplayFormatOfDate(String strDate) {
		String dispFormatDate = "";

		SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat output = new SimpleDateFormat("hh:mm a dd MMM yyyy");
		try {
			Date oneWayTripDate = input.parse(strDate);
			dispFormatDate = output.format(oneWayTripDate).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dispFormatDate;
	}

	/**
	 * Pushes the listener, important flag and tab filter into DataFilter before filtering, since
	 * DataFilter reads them on each call; any exception is printed and swallowed, so a failed
	 * filter leaves the list as it was.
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
		// currList holds the latest filtered result, while alldatalist keeps the unfiltered load
		// for counting.
		currList = results;
		refreshData(results);

	}

	/**
	 * For 201 and 202 it returns the non-null items whose action status is "y" or "n"
	 * (case-insensitive), sorted by HighlightVO's natural order; null items and null statuses are
	 * skipped. For 301 it collects nothing and instead runs filterData once for each non-null
	 * item, returning an empty list.
	 */
	private ArrayList<HighlightVO> filterListData(ArrayList<HighlightVO> list, int dataType) {
		ArrayList<HighlightVO> sorted_note_highlight_list = new ArrayList<HighlightVO>();
		HighlightVO userHighlightVO = null;
		for (int i = 0; i < list.size(); i++) {
			userHighlightVO = list.get(i);
			if (userHighlightVO != null) {
				if (dataType == 201) {
					if (userHighlightVO.getActionTakenStatus() != null
							&& userHighlightVO.getActionTakenStatus().equalsIgnoreCase("y")) {

						sorted_note_highlight_list.add(userHighlightVO);

					}
				} else if (dataType == 202) {

					if (userHighlightVO.getActionTakenStatus() != null
							&& userHighlightVO.getActionTakenStatus().equalsIgnoreCase("n")) {

						sorted_note_highlight_list.add(userHighlightVO);
					}
				} else if (dataType == 301) {
					filterData(mFilter_by);
				}
			}
		}
		Collections.sort(sorted_note_highlight_list);
		return sorted_note_highlight_list;
	}

	class TabContentFactory implements TabHost.TabContentFactory {

		@Override
		public View createTabContent(String tag) {
			View view = new View(mContext);
			return view;
		}
	}

	private void hideAllSharedLayout() {
	}

	private void showAllSharedLayout() {
		mAllSharedContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void destroy() {

		// Only a task that is still pending or running is cancelled; detaching the listener first
		// keeps it from calling back into this view.
		if (mUgcdata != null
				&& (mUgcdata.getStatus() == AsyncTask.Status.PENDING || mUgcdata.getStatus() == AsyncTask.Status.RUNNING)) {
			mUgcdata.settaskCompleteListner(null);
			mUgcdata.cancel(true);
			mUgcdata = null;
		}
		mNotenotifyadapter = null;
	}

	/**
	 * Every tab is reset to the unselected bar and tab_hight height, then the current one gets the
	 * selected bar. The new tab is stored in lastTab so the next initdata restores it; after
	 * styling and counts, filterData reruns with the new filterBy.
	 */
	@Override
	public void onTabChanged(String tabId) {
		// for tab color and height
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(mUnSelectedDrawable);
			// unsel color
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) mContext.getResources()
					.getDimension(R.dimen.tab_hight);
		}
		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundDrawable(mSelectedDrawable);

		// TAB_MY_DATA is compared ignoring case, TAB_SHARED_DATA exactly; any other tag skips both
		// branches but still refilters.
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
		filterData(mFilter_by);
	}

	/**
	 * Tab index 0 is My Data and 1 is Shared with me, matching the order in setUpTabHost; when
	 * lastTab matches neither, the current tab is left as it is.
	 */
	private void updateTab() {
		// for tab color and height
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(mUnSelectedDrawable);
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) mContext.getResources()
					.getDimension(R.dimen.tab_hight);
		}
		if (lastTab.equalsIgnoreCase(TAB_MY_DATA)) {
			mTabHost.setCurrentTab(0);
		}
		else if (lastTab.equalsIgnoreCase(TAB_SHARED_DATA)) {
			mTabHost.setCurrentTab(1);
		}

		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundDrawable(mSelectedDrawable);
	}

	/**
	 * Counts items in alldatalist that have action status "y" and were created by the current
	 * user, compared by user ID. Notes need non-empty note text; highlights need note text that is
	 * non-null and empty. With important on, only important items count. For example, a note of
	 * mine and a note from another user, both "y", give 1 here and 1 in the shared count.
	 */
	public void getTheCountsOfMyData(String filterBy) {
		int count = 0;
		if (filterBy.equalsIgnoreCase("notes")) {
			ArrayList<HighlightVO> noteList = new ArrayList<HighlightVO>();
			for (int j = 0; j < alldatalist.size(); j++) {
				HighlightVO noteVO = alldatalist.get(j);
				if (!TextUtils.isEmpty(noteVO.getNoteData())
						&& noteVO.getActionTakenStatus().equalsIgnoreCase("y")) {
					if (isImpSelected) {
						if (noteVO != null && noteVO.isImportant()) {
							boolean isEdit;
							if (noteVO.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO()
									.getUserID()) {
								isEdit = true;
							} else {
								isEdit = false;
							}
							if (isEdit) {
								count++;
							}
						}
					} else {
						boolean isEdit;
						if (noteVO.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO()
								.getUserID()) {
							isEdit = true;
						} else {
							isEdit = false;
						}
						if (isEdit) {
							count++;
						}

					}
				}
			}
		}
		else if(filterBy.equalsIgnoreCase("highlights")){
			ArrayList<HighlightVO> noteList = new ArrayList<HighlightVO>();
			for (int j = 0; j < alldatalist.size(); j++) {
				HighlightVO noteVO = alldatalist.get(j);
				if (noteVO != null && noteVO.getNoteData() != null && noteVO.getNoteData().equals("") && noteVO.getActionTakenStatus().equalsIgnoreCase("y")) {
					if (isImpSelected) {
						if (noteVO != null && noteVO.isImportant()) {
							boolean isEdit;
							if (noteVO.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO()
									.getUserID()) {
								isEdit = true;
							} else {
								isEdit = false;
							}
							if (isEdit) {
								count++;
							}
							
						}
					} else {
						boolean isEdit;
						if (noteVO.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO()
								.getUserID()) {
							isEdit = true;
						} else {
							isEdit = false;
						}
						if (isEdit) {
							count++;
							}
						
					}
				}
			}
		}
		
		// The count is written even when mFilter_by matches neither type, in which case it shows
		// 0.
		mMydatacount.setText(Integer.toString(count));
	}

	/**
	 * Mirror of getTheCountsOfMyData for items not created by the current user; it applies the
	 * same note/highlight and "y" rules but ignores the important flag.
	 */
	public void getTheCountOfSharedWithMe(String filterBy) {
		int count = 0;
		if (filterBy.equalsIgnoreCase("notes")) {
			ArrayList<HighlightVO> noteList = new ArrayList<HighlightVO>();
			for (int j = 0; j < alldatalist.size(); j++) {
				HighlightVO noteVO = alldatalist.get(j);
				if (!TextUtils.isEmpty(noteVO.getNoteData()) && noteVO.getActionTakenStatus().equalsIgnoreCase("y")) {

					boolean isEdit;
					if (noteVO.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext)
							.getUserVO().getUserID()) {
						isEdit = true;
					} else {
						isEdit = false;
					}
					if (!isEdit) {
						count++;
					}
				}
			}

		}
		else if(filterBy.equalsIgnoreCase("highlights")){
			ArrayList<HighlightVO> noteList = new ArrayList<HighlightVO>();
			for (int j = 0; j < alldatalist.size(); j++) {
				HighlightVO noteVO = alldatalist.get(j);
				if (noteVO != null && noteVO.getNoteData() != null && noteVO.getNoteData().equals("") && noteVO.getActionTakenStatus().equalsIgnoreCase("y") ) {

					boolean isEdit;
					if (noteVO.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext)
							.getUserVO().getUserID()) {
						isEdit = true;
					} else {
						isEdit = false;
					}
					if (!isEdit) {
						count++;
					}
				}
			}

		}
		mSharedwithmecount.setText(Integer.toString(count));
	}
}

/*
 * Shows the open book's notes and highlights in a tab host. There is always a my-data tab, and a
 * shared-with-me tab is added when the book is associated with a class. The constructor styles the
 * widgets from user settings and calls initdata, which resets the filter state, rebuilds the tabs
 * and starts GetUGCDataAsync on the global thread pool. When the loader reports back through
 * onTaskCompleted, the full list goes to alldatalist and to a DataFilter, and the notification
 * list and the tab counts are refreshed. Button clicks and tab changes then reapply the filter
 * through filterData. Its results come back through onFilteringCompleted and refreshData, sharing
 * state in mFilter_by, filterBy, isImpSelected and lastTab.
 */
package com.rentalio.bookreader.views.mydata;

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
import java.util.Collections;
import java.util.Date;

/**
 * Acts as listener for its own buttons, the notification list, the async loader, the data filter
 * and the tab host, so each callback below is driven by one of those sources.
 */
public class UGCMobileData extends UGCBaseData implements IDestroyable,
		View.OnClickListener, UGCDataAsynCompleteListener, AdapterView.OnItemClickListener, DataFilter.FilterListener, TabHost.OnTabChangeListener
{
	private UGClistAdapter mAdapter;
	private TextView mMydatatitle;
	private TextView mSharedwithmetitle;
	private TextView mMydatacount;
	private TextView mSharedwithmecount;
	private ListView mLstugclistdata;
	private View mMydataview;
	private View mSharedwithmeview;
	/**
	 * The loader started by the latest initdata; kept so destroy can detach and cancel it while it
	 * is pending or running.
	 */
	private GetUGCDataAsync mUgcdata;
	/**
	 * 100 while the my-data tab is selected and 200 while shared-with-me is; passed to DataFilter
	 * and checked when choosing the empty message.
	 */
	private int filterBy;
	private UGCMobileDataFragment mUgcHolder;
	/**
	 * Created the first time refreshData has rows and reused afterwards; set to null by destroy.
	 */
	private NoteNotificationlistAdapter mNotenotifyadapter;
	private View mViewNoteNotificationDivider;

	/**
	 * Toggled by the important icon and forced to false by initdata and selectSharedWithMe; read
	 * by filterData and by the my-data count only.
	 */
	boolean isImpSelected = false;
	private String UGCPath = "";
	/**
	 * Unfiltered result of the last completed load; both count methods read this list, not the
	 * filtered one.
	 */
	private ArrayList<HighlightVO> alldatalist = new ArrayList<HighlightVO>();
	/**
	 * Most recent result delivered by the data filter.
	 */
	private ArrayList<HighlightVO> currList = new ArrayList<HighlightVO>();
	private boolean isSortByPage = true;
	private boolean mIsSharedWithMe = false;
	/**
	 * Field initializers run after super(context), so getResources already works here; these
	 * strings also serve as the tab tags.
	 */
	private final String TAB_MY_DATA = getResources().getString(
			R.string.ugc_mobile_tab_my_data);
	private final String TAB_SHARED_DATA = getResources().getString(
			R.string.ugc_mobile_tab_shared_with_me);
	/**
	 * Current content type: selectNotes sets "notes" and selectHighlights sets "highlights";
	 * filterData and both count methods read it.
	 */
	private String mFilter_by = "notes";
	/**
	 * Remembers the selected tab tag so initdata and updateTab can restore it after the tabs are
	 * rebuilt.
	 */
	private String lastTab = "";
	private Context mContext;
	private LayoutInflater mLayoutinfilater;
	private View mView;
	private RelativeLayout mMainController;
	private View mUnderline;

	/**
	 * The selected drawable paints a tab-coloured bar of selected_tab_height at the bottom; the
	 * unselected one has bar height 0, so it comes out all white.
	 */
	Drawable mSelectedDrawable;
	Drawable mUnSelectedDrawable;
	private TabHost mTabHost;
	private Button mBtnnotes;
	private Button mBtnhighlight;
	private TextView mImportant;
	private ListView mLstNewNoteShare;
	private TextView mTxtmessage;
	private ProgressBar mProgDataLaoding;
	private LinearLayout mAllSharedContainer;  

	public UGCMobileData(Context context)
	{
		super(context);
		mContext = context;
		mLayoutinfilater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated layout to this view, which is why later
		// findViewById calls on this view find its children.
		mView = mLayoutinfilater.inflate(R.layout.ugc_mobile_tab_view, this);
		mView.setBackgroundColor(Color.TRANSPARENT);
		// Must run before initdata, because setUpTabHost uses the indicator views built here.
		initTabView();
		mMainController = (RelativeLayout) findViewById(R.id.ugcMainLayoutID);
		mMainController.setBackgroundColor(Color.WHITE);
		mUnderline = findViewById(R.id.underline);
		// Every colour comes from a user-setting string parsed by Color.parseColor, so each
		// setting must be in a format that method accepts or it throws.
		mUnderline.setBackgroundColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_tab_color()));
		mSelectedDrawable = new ColorBarDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_tab_color()),
				(int) mContext.getResources().getDimension(R.dimen.selected_tab_height));
		mUnSelectedDrawable = new ColorBarDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_tab_background()), 0);
		mTabHost = (TabHost) mView.findViewById(R.id.ugctab);
		mTabHost.setBackgroundColor(Color.WHITE);
		mBtnnotes = (Button) mView.findViewById(R.id.btnNote);
		mBtnnotes.setAllCaps(false);
		mBtnnotes.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_background()));
		// Notes starts as the selected segment, filled with the tab colour, while highlights below
		// starts filled with the panel background.
		mBtnnotes.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
				new float[] { 2, 2, 0, 0, 0, 0, 2, 2 }, 2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color())));
		mBtnhighlight = (Button) mView.findViewById(R.id.btnHighlight);
		mBtnhighlight.setAllCaps(false);
		mBtnhighlight.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()));
		mBtnhighlight.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_background()),
				new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color())));
		mImportant = (TextView) mView.findViewById(R.id.important);
		mBtnnotes.setOnClickListener(this);
		mBtnhighlight.setOnClickListener(this);
		mImportant.setOnClickListener(this);
		
		mLstNewNoteShare = (ListView)mView.findViewById(R.id.lstNoteshareAcceptReject);
		mLstNewNoteShare.setOnItemClickListener(this);
		mTxtmessage = (TextView) mView.findViewById(R.id.txtmessage);
		mTxtmessage.setBackgroundColor(Color.TRANSPARENT);
		mTxtmessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		mTxtmessage.setVisibility(View.GONE);	
		mProgDataLaoding = (ProgressBar) mView.findViewById(R.id.progLoading);
		mAllSharedContainer = (LinearLayout) mView.findViewById(R.id.allSharedllID);
		
		// Defaults to my-data so the first initdata selects that tab.
		lastTab = TAB_MY_DATA;
		setUpIconFonts();
		
		// Starts the first load; alldatalist stays empty and the counts stay at "0" until
		// onTaskCompleted runs.
		initdata(false);
		
		if(getResources().getBoolean(R.bool.show_highlight_search))
			applySetting();
	}

	@Override
	public void setUGCHolder(UGCBaseDataFragment fragment)
	{
		// The cast requires a UGCMobileDataFragment; this holder is later handed to the
		// notification adapter when refreshData creates it.
		mUgcHolder = (UGCMobileDataFragment) fragment;
	}
	
	/**
	 * Both tab indicators are inflated from the same layout, each with a title and a count badge.
	 * The select methods recolour them and the count methods fill the badges. Both counts start at
	 * "0".
	 */
	private void initTabView() 
	{
		mMydataview = mLayoutinfilater.inflate(R.layout.tab_mobile_view, null);
		mMydataview.setBackgroundColor(Color.WHITE);
		mMydatatitle = (TextView) mMydataview.findViewById(R.id.title);
		mMydatacount = (TextView) mMydataview.findViewById(R.id.count);
		mMydatatitle.setText(getResources().getString(R.string.enterprise_my_notes));
		mMydatacount.setText("0");
		mMydatatitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_tab_color()));
		mMydatacount.setTextColor(Color.WHITE);
		
		mSharedwithmeview = mLayoutinfilater.inflate(R.layout.tab_mobile_view, null);
		mSharedwithmeview.setBackgroundColor(Color.WHITE);
		mSharedwithmetitle = (TextView) mSharedwithmeview.findViewById(R.id.title);
		mSharedwithmecount = (TextView) mSharedwithmeview.findViewById(R.id.count);
		mSharedwithmetitle.setText(getResources().getString(R.string.ugc_mobile_tab_shared_with_me));
		mSharedwithmecount.setText("0");
		mSharedwithmecount.setTextColor(Color.WHITE);
		mSharedwithmetitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()));
	}
	
	/**
	 * Can run again through update and initdata, so existing tabs are cleared first. The listener
	 * is detached before clearing and reattached only after updateTab has chosen the current tab.
	 * As a result, neither the rebuild nor the restored selection fires onTabChanged.
	 */
	public void setUpTabHost() {
		if (mTabHost.getTabContentView() != null) 
		{
			mTabHost.setOnTabChangedListener(null);
			mTabHost.clearAllTabs();
		}
		// setup the tabhost
		mTabHost.setup();
		// Add the tabs to our TabHost
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MY_DATA)
				.setIndicator(mMydataview)
				.setContent(new TabContentFactory()));

		// The shared tab exists only for class-associated books, so the widget may hold just one
		// tab.
		if (GlobalDataManager.getInstance().getLocalBookData()
				.IsClassAssociated())
			mTabHost.addTab(mTabHost.newTabSpec(TAB_SHARED_DATA)
					.setIndicator(mSharedwithmeview)
					.setContent(new TabContentFactory()));
		mTabHost.getTabWidget().setDividerDrawable(null);
		updateTab();
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * Every tab gets an empty placeholder view; the lists live outside the tab host and follow the
	 * filter state instead.
	 */
	class TabContentFactory implements TabHost.TabContentFactory
	{

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}
	
	private void applySetting()
	{
		if(!UserController.getInstance(getContext()).getUserSettings().getIsUgcShareEnabled())
		{
		}
	}

	/**
	 * Reloads everything, then shows the progress bar and disables the tabs until onTaskCompleted
	 * calls enableAllViews.
	 */
	@Override
	public void update() 
	{
		initdata(true);
		disableAllViews();
	}

	@Override
	public void setUGCpath(String ugcpath) 
	{
		this.UGCPath = ugcpath;
	}

	public String getUGCpath() {
		return this.UGCPath;
	}

	/**
	 * Resets the content type to notes and the sort to page and rebuilds the tabs. It then
	 * reapplies the styles of the remembered tab, clears the important filter and starts a fresh
	 * load with this view as the completion listener.
	 */
	private void initdata(boolean isUpdate)
	{
		mFilter_by = "notes";
		selectNotes();
		this.setUpTabHost();
		selectSortByPage();
		// Any lastTab value other than the two tags falls back to my-data.
		if(lastTab.equalsIgnoreCase(TAB_MY_DATA))
			selectAllData();
		else if(lastTab.equalsIgnoreCase(TAB_SHARED_DATA))
			selectSharedWithMe();
		else
			selectAllData();
		
		// Re-enables the important icon unless shared-with-me is active, and shows the shared
		// container when sharing is enabled in the user settings.
		deSelectAllTabs();
		
		isImpSelected = false;
		mImportant.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderFont()));
		mUgcdata = new GetUGCDataAsync();
		mUgcdata.settaskCompleteListner(this);
		this.mTxtmessage.setVisibility(View.GONE);
		mUgcdata.setUGCData(mContext);
		mUgcdata.setImpSelected(isImpSelected);
		mAllSharedContainer.setSelected(true);
		// The current user's display name is the only argument passed to the loader.
		mUgcdata.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, new String[] {UserController.getInstance(mContext).getUserVO().getDisplayName()});
	}

	/**
	 * Disabling every tab indicator keeps the user from switching tabs while a load runs.
	 */
	@Override
	public void disableAllViews() {	
		mProgDataLaoding.setVisibility(View.VISIBLE);
		for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) { mTabHost.getTabWidget().getChildAt(i).setEnabled(false); }
	}

	@Override
	public void enableAllViews() {	
		// INVISIBLE rather than GONE keeps the progress bar's space in the layout, so nothing
		// shifts when loading ends.
		mProgDataLaoding.setVisibility(View.INVISIBLE);
		for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) { mTabHost.getTabWidget().getChildAt(i).setEnabled(true); }
	}
	
	/**
	 * The important control shows a single character drawn in the font named by
	 * kitaboo_font_file_name, at text size 20, coloured with the reader font colour while not
	 * selected.
	 */
	private void setUpIconFonts(){
		Typeface typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
		this.mImportant.setTypeface(typeFace);
		mImportant.setAllCaps(false);
		this.mImportant.setText("D");
		this.mImportant.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderFont()));
		this.mImportant.setTextSize(20);
	}	

	/**
	 * Each branch updates state first and only then filters and recounts, because filterData and
	 * the count methods read mFilter_by and isImpSelected.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.getId() == mBtnnotes.getId())
		{
			mMydatatitle.setText(getResources().getString(R.string.enterprise_my_notes));
			selectNotes();
			filterData(mFilter_by);
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);
		}
		else if(v.getId() == mBtnhighlight.getId())
		{
			mMydatatitle.setText(getResources().getString(R.string.enterprise_my_highlights));
			selectHighlights();
			filterData(mFilter_by);
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);
		}
		else if(v.getId() == mImportant.getId())
		{		
			if(isImpSelected){				
				isImpSelected = false;
				mImportant.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderFont()));
				filterData(mFilter_by);
				getTheCountsOfMyData(mFilter_by);
			}
			else{
				isImpSelected = true;
				mImportant.setTextColor(this.getResources().getColor(R.color.ugcdata_important_select));
				filterData(mFilter_by);
				getTheCountsOfMyData(mFilter_by);
			}
		}
	}

	@Override
	public void deSelectAllTabs() 
	{
		// While shared-with-me is active, the icon stays disabled as selectSharedWithMe left it.
		if(!mIsSharedWithMe)
			mImportant.setEnabled(true);
		if(!UserController.getInstance(mContext).getUserSettings().getIsUgcShareEnabled())
		{
			hideAllSharedLayout();
		}
		else
			showAllSharedLayout();
	}
	
	private void selectSortByPage()
	{
		isSortByPage = true;
	}

	/**
	 * Swaps the segment colours so notes looks selected: its fill uses the tab colour and its text
	 * the tab background, and highlights gets the reverse. Because it sets mFilter_by, callers run
	 * it before filterData.
	 */
	private void selectNotes() 
	{
		mBtnnotes.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_background()));
		mBtnhighlight.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()));
		mBtnnotes.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
    			new float[] {2, 2, 0, 0, 0, 0, 2, 2},
    			2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color())));
		mBtnhighlight.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_background()),
				new float[] { 0, 0, 2, 2, 2, 2, 0, 0 }, 2,
				Color.parseColor(UserController.getInstance(getContext())
						.getUserSettings().get_reader_tab_color())));
		mFilter_by = "notes";
	}
	
	/**
	 * Mirror of selectNotes: highlights gets the tab-colour fill and mFilter_by becomes
	 * "highlights".
	 */
	private void selectHighlights() {
		mBtnnotes.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()));
		mBtnhighlight.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_background()));
		mBtnnotes.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_background()),
    			new float[] {2, 2, 0, 0, 0, 0, 2, 2},
    			2, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color())));
		mBtnhighlight.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
				new float[] { 0, 0, 2, 2, 2, 2, 0, 0 }, 2,
				Color.parseColor(UserController.getInstance(getContext())
						.getUserSettings().get_reader_tab_color())));
		mFilter_by = "highlights";
	}
	
	/**
	 * Marks my-data active: filterBy becomes 100 and the important icon is usable again. The
	 * my-data badge is filled with the tab colour and the shared badge with the panel colour.
	 */
	private void selectAllData() 
	{
		mImportant.setEnabled(true);
		this.mIsSharedWithMe = false;
		this.filterBy = 100;
		mMydatatitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_tab_color()));
		mMydatacount.setTextColor(Color.WHITE);
		mMydatacount.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2,
				Color.parseColor(UserController.getInstance(getContext())
						.getUserSettings().get_reader_tab_color())));
		
		mSharedwithmetitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()));
		mSharedwithmecount.setTextColor(Color.WHITE);
		mSharedwithmecount.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()),
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2,
				Color.parseColor(UserController.getInstance(mContext)
						.getUserSettings().get_reader_default_panel_color())));
		
	}
	
	/**
	 * Marks shared-with-me active: filterBy becomes 200, and the important filter is switched off,
	 * recoloured and disabled. This matches the shared count, which never looks at the important
	 * flag.
	 */
	private void selectSharedWithMe() 
	{
		mImportant.setEnabled(false);
		this.isImpSelected = false;
		this.mIsSharedWithMe = true;
		mImportant.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderFont()));
		this.filterBy = 200;
		
		mSharedwithmetitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
		mSharedwithmecount.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
		mSharedwithmecount.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.TRANSPARENT,
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2,
				Color.parseColor(UserController.getInstance(getContext())
						.getUserSettings().get_reader_tab_color())));
		
		// These calls override the icon-colour styling just above, so the shared title and badge
		// end up in the tab colour with white text.
		mSharedwithmetitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_tab_color()));
		mSharedwithmecount.setTextColor(Color.WHITE);
		mSharedwithmecount.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2,
				Color.parseColor(UserController.getInstance(getContext())
						.getUserSettings().get_reader_tab_color())));
		
		mMydatatitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()));
		mMydatacount.setTextColor(Color.WHITE);
		mMydatacount.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()),
				new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 2,
				Color.parseColor(UserController.getInstance(mContext)
						.getUserSettings().get_reader_default_panel_color())));
		
	}

	/**
	 * Fills the whole area with the given colour, then paints white over all but the bottom
	 * areaHeight pixels. Example: a height of 48 with areaHeight 4 gives white rows 0 to 43 and a
	 * coloured strip in rows 44 to 47. With areaHeight 0, the whole area ends up white.
	 */
	public class ColorBarDrawable extends Drawable
	{
		private int themeColors;
		private int areaHeight;
		
		public ColorBarDrawable(int colors, int height)
		{
			super();
			themeColors = colors;
			areaHeight = height;
		}

		@Override
		public void draw(Canvas canvas) 
		{
			Rect bounds = getBounds();
			int width = bounds.right - bounds.left;
			int height = bounds.bottom - bounds.top;
			
			Paint paint = new Paint();
			paint.setColor(themeColors);
			canvas.drawRect(0, 0, width, height, paint);
			
			paint.setColor(Color.WHITE);
			canvas.drawRect(0, 0, width, height - areaHeight, paint);
		}

		/**
		 * Alpha and colour filters are ignored; the two paint colours are fixed.
		 */
		@Override
		public void setAlpha(int alpha) {}

		@Override
		public void setColorFilter(ColorFilter cf) {}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}
		
	}	

	/**
	 * Stores the loaded list and creates the DataFilter the first time, handing it the same list.
	 * It then re-enables the controls and rebuilds the notification rows from the unfiltered list.
	 */
	@Override
	public void onTaskCompleted(ArrayList<HighlightVO> list) 
	{
		alldatalist = list;
		if(mDataFilter == null)
			mDataFilter = new DataFilter();		
		mDataFilter.setData(alldatalist, mContext);
		enableAllViews();
		refreshData(list);
		// The 301 pass adds nothing to its returned list, which is dropped; it calls filterData
		// once per non-null item, so the current filter runs on the new data.
		filterListData(list, 301);
		
		// The counts are taken for the current filter, which may have changed while the load
		// was running.
		getTheCountOfSharedWithMe(mFilter_by);
		getTheCountsOfMyData(mFilter_by);
	}
	
	/**
	 * Builds the notification rows as two groups, each sorted by filterListData. The size of the
	 * first group is the boundary passed to the adapter. Example: three pending and five accepted
	 * items give eight rows with boundary 3, so rows 0 to 2 are pending.
	 */
	public void refreshData(ArrayList<HighlightVO> list)
	{    
		mLstNewNoteShare.setVisibility(View.VISIBLE);
		ArrayList<HighlightVO> listNotentfyData = filterListData(list, 202);		// In case of filtration, the data will be selected for which the action is not taken.		
		int lastRowPositionOfNewNoteNotification = listNotentfyData.size();
		
		ArrayList<HighlightVO> listNotentfyDatatemp = filterListData(list, 201); // In case of filtration, the data will be selected for which the action is taken as accept.		
		listNotentfyData.addAll(listNotentfyData.size(), listNotentfyDatatemp); // Combining both types of data to having the sequence i.e first action not taken data and then accepted notification. 
		
		// The list view is made visible on every call; with rows present, the adapter is created
		// once and only refreshed later.
		if(!(listNotentfyData.isEmpty()))
		{
			if(mNotenotifyadapter == null)
			{
				mNotenotifyadapter = new NoteNotificationlistAdapter(mContext);
				mNotenotifyadapter.setUgcHolderInstance(mUgcHolder);
				mNotenotifyadapter.setData(listNotentfyData, lastRowPositionOfNewNoteNotification);
				mLstNewNoteShare.setAdapter(mNotenotifyadapter);
			}
			else
			{
				mNotenotifyadapter.setData(listNotentfyData, lastRowPositionOfNewNoteNotification);
				mNotenotifyadapter.notifyDataSetChanged();
			}
		}
		else
		{
			// If there is no new data then just clear the data from the adapter 
			if(mNotenotifyadapter != null)
			{
				// An empty list with boundary 0 clears the rows the adapter was showing.
				mNotenotifyadapter.setData(listNotentfyData,0);
				mNotenotifyadapter.notifyDataSetChanged();
			}
			
			// If there is no new shared note then show the message
			if(GlobalDataManager.getInstance().getLocalBookData().getSharedNewNoteCount() == 0)
				mTxtmessage.setVisibility(View.VISIBLE);
			// mFilter_by is compared by reference here. The values set in this class are string
			// literals, which Java interns, so these checks match what selectNotes and
			// selectHighlights store. Every branch sets the same alert_no_data text.
			if(mFilter_by == "all")
			{
				if(filterBy == 200)
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
				else
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
			}
			else if(mFilter_by == "notes")
			{
				if(filterBy == 200)
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
				else
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
			}
			else if(mFilter_by == "highlights")
			{
				if(filterBy == 200)
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
				else
					mTxtmessage.setText(getResources().getString(R.string.alert_no_data));
			}
	}
}
	/**
	 * Navigates only when the page ID is in the book's page collection; otherwise a toast reports
	 * resource_not_available.
	 */
	private void jumpTopage(int pageID)
	{
		if(GlobalDataManager.getInstance().getLocalBookData().getPageCollPageID().contains(pageID))
		{
			GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 30);
		}
		else
		{
			DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.resource_not_available), 1, 17);
		}
	}

	/**
	 * Finishes the hosting activity, so getContext must be an Activity for the cast to work. It
	 * then turns the clicked row's folio ID into a page ID by display number and jumps there.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		NoteNotificationlistAdapter adapter = (NoteNotificationlistAdapter) parent.getAdapter();		
				
		((Activity) getContext()).finish();
		
		int pageID = GlobalDataManager.getInstance().getLocalBookData().getCurrPageIDByDisplayNum(adapter.getData().get(position).getFolioID());
		jumpTopage(pageID);
	}
	
	/**
	 * Parses the input with pattern yyyy-MM-dd HH:mm:ss and reformats it as hh:mm a dd MMM yyyy, a
	 * 12-hour time with an AM/PM marker followed by day, short month name and year, in the default
	 * locale. On a ParseException it prints the trace and returns an empty string.
	 */
	public String getDisplayFormatOfDate(String input)
	{
		String dispFormatDate = "";
		SimpleDateFormat sdi=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdo=new SimpleDateFormat("hh:mm a dd MMM yyyy");
		Date temp;
		try {
			temp = sdi.parse(input);
			dispFormatDate = sdo.format(temp).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dispFormatDate;
	}
	
	/**
	 * Hides the empty message and pushes the important flag and filterBy into the shared
	 * DataFilter. It then filters by content type, and the results arrive through
	 * onFilteringCompleted. Before the first load, mDataFilter is still null; the resulting
	 * exception is caught and printed, so a click then only restyles the controls.
	 */
	private void filterData(String filter) {
		try
		{
			mTxtmessage.setVisibility(View.GONE);
			this.mDataFilter.setlistner(this);
			this.mDataFilter.setImpSelected(isImpSelected);
			this.mDataFilter.setFilterBy(filterBy);
			this.mDataFilter.filter(filter);	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created in onTaskCompleted; every filterData call registers this view as its listener again.
	 */
	private DataFilter mDataFilter;
	@Override
	public void onFilteringCompleted(ArrayList<HighlightVO> results) {
		currList = results;
		refreshData(results);
	}
	
	/**
	 * Type 201 keeps items whose action-taken status is "y" and 202 those with "n", ignoring case
	 * and skipping null items or statuses. Type 301 collects nothing and calls filterData for each
	 * non-null item instead. Any other type returns an empty list. The result is sorted with
	 * Collections.sort, so HighlightVO's natural ordering sets the row order.
	 */
	private ArrayList<HighlightVO> filterListData(ArrayList<HighlightVO> userHighlightVos, int filterType){
		
		ArrayList<HighlightVO> sortedList = new ArrayList<HighlightVO>();

		for (int i = 0; i < userHighlightVos.size(); i++) {
			HighlightVO vo = userHighlightVos.get(i);
			if(vo != null)
			{
				if(filterType == 201)
				{
					if (vo.getActionTakenStatus() != null && vo.getActionTakenStatus().equalsIgnoreCase("y")) 
					{
						sortedList.add(vo);
					}
				}
				else if(filterType == 202)
				{
					if (vo.getActionTakenStatus() != null && vo.getActionTakenStatus().equalsIgnoreCase("n")) 
					{
						sortedList.add(vo);
					}
				}
				else if(filterType == 301)
				{
					filterData(mFilter_by);
				}
			}
		}
		Collections.sort(sortedList);
		return sortedList;
	}

	@Override
	public void enableButtons() {}

	@Override
	public void disableButtons() {}
	
	private void hideAllSharedLayout()
	{
	}
	
	private void showAllSharedLayout()
	{
		mAllSharedContainer.setVisibility(View.VISIBLE);
	}
	/**
	 * Only a pending or running loader is detached and cancelled; dropping the listener first
	 * means onTaskCompleted is no longer registered with it, and cancel(true) may interrupt its
	 * worker thread.
	 */
	@Override
	public void destroy() 
	{
		if (mUgcdata != null
				&& (mUgcdata.getStatus() == AsyncTask.Status.PENDING || mUgcdata
				.getStatus() == AsyncTask.Status.RUNNING))
		{
			mUgcdata.settaskCompleteListner(null);
			mUgcdata.cancel(true);
			mUgcdata = null;
		}
		
		mNotenotifyadapter = null;
	}

	/**
	 * Resets every indicator to the unselected bar at tab_hight, then marks the current one. It
	 * records the tag in lastTab, applies that tab's styles and counts, and refilters with the new
	 * filterBy.
	 */
	@Override
	public void onTabChanged(String tabId) 
	{
		
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(mUnSelectedDrawable);
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.tab_hight);
		}
		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundDrawable(mSelectedDrawable);
		
		if(tabId.equalsIgnoreCase(TAB_MY_DATA))
		{
			lastTab = TAB_MY_DATA;
			selectAllData();
			
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);
		}
			
		else if(tabId.equals(TAB_SHARED_DATA))
		{
			lastTab = TAB_SHARED_DATA;
			selectSharedWithMe();
			
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);
		}
		filterData(mFilter_by);
	}
	
	/**
	 * Runs while the tab listener is detached, so it styles the indicators itself the same way
	 * onTabChanged does and restores lastTab as the current tab.
	 */
	private void updateTab(){
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(mUnSelectedDrawable);
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.tab_hight);
		}
		if(lastTab.equalsIgnoreCase(TAB_MY_DATA))
			mTabHost.setCurrentTab(0);
		else if(lastTab.equalsIgnoreCase(TAB_SHARED_DATA))
			mTabHost.setCurrentTab(1);
		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundDrawable(mSelectedDrawable);	
	}
	
	/**
	 * Counts the current user's own items in alldatalist whose status is "y", matched by user ID.
	 * For "notes" the item needs non-empty note text; for "highlights" the note text must be empty
	 * but not null. With isImpSelected, only important items count, and any other type leaves the
	 * count at 0.
	 */
	public void getTheCountsOfMyData(String type)
	{
		ArrayList<HighlightVO> updatedList = new ArrayList<HighlightVO>();
		int mydata =0;
		if(type.equalsIgnoreCase("notes"))
		{
			
			for(int i = 0; i < this.alldatalist.size(); i++)
			{
				HighlightVO vo = this.alldatalist.get(i);
				// The status check ignores case, so "Y" counts the same as "y".
				if(!TextUtils.isEmpty(vo.getNoteData()) && vo.getActionTakenStatus().equalsIgnoreCase("y"))
				{
					if(isImpSelected)
					{
						if(vo != null && vo.isImportant())
						{
							boolean isEditEnabled = false;
							
							if(vo.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID())
								isEditEnabled = true;
							else
								isEditEnabled = false;
							
							if(isEditEnabled)
								mydata++;
						}
					}
					else
					{
						boolean isEditEnabled = false;
						
						if(vo.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID())
							isEditEnabled = true;
						else
							isEditEnabled = false;
						
						if(isEditEnabled)
							mydata++;
						
					}
				}
			}
		}
		else if(type.equalsIgnoreCase("highlights"))
		{
			for(int i = 0; i < this.alldatalist.size(); i++)
			{
				HighlightVO vo = this.alldatalist.get(i);
				if(vo != null && (vo.getNoteData() != null && vo.getNoteData().equals("") && vo.getActionTakenStatus().equalsIgnoreCase("y")))
				{
					if(isImpSelected)
					{
						if(vo != null && vo.isImportant())
						{
							boolean isEditEnabled = false;
							
							if(vo.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID())
								isEditEnabled = true;
							else
								isEditEnabled = false;
							
							if(isEditEnabled)
								mydata++;
						}
					}
					else
					{
						boolean isEditEnabled = false;
						
						if(vo.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID())
							isEditEnabled = true;
						else
							isEditEnabled = false;
						
						if(isEditEnabled)
							mydata++;
					}
				}
			}
		}
		// Single-digit counts get 10 pixels of horizontal padding so the badge is not too narrow;
		// larger counts leave the padding as it was.
		if(mydata < 10)
			mMydatacount.setPadding(10, 0, 10, 0);
		
		mMydatacount.setText(Integer.toString(mydata));
	}
	
	/**
	 * Uses the same selection as getTheCountsOfMyData but counts items created by other users and
	 * ignores the important flag. Example: four accepted notes, one of them the user's own, show 1
	 * on the my-data badge and 3 here.
	 */
	public void getTheCountOfSharedWithMe(String type)
	{
		ArrayList<HighlightVO> updatedList = new ArrayList<HighlightVO>();
		int sharedWithMe = 0;
		if(type.equalsIgnoreCase("notes"))
		{
			for(int i = 0; i < this.alldatalist.size(); i++)
			{
				HighlightVO vo = this.alldatalist.get(i);
				if(!TextUtils.isEmpty(vo.getNoteData()) && vo.getActionTakenStatus().equalsIgnoreCase("y"))
				{
					boolean isEditEnabled = false;
							
					if(vo.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID())
						isEditEnabled = true;
					else
						isEditEnabled = false;
							
					if(!isEditEnabled)
						sharedWithMe++;
				}
			}
		}
		else if(type.equalsIgnoreCase("highlights"))
		{
			for(int i = 0; i < this.alldatalist.size(); i++)
			{
				HighlightVO vo = this.alldatalist.get(i);
				if(vo != null && (vo.getNoteData() != null && vo.getNoteData().equals("") && vo.getActionTakenStatus().equalsIgnoreCase("y")))
				{
					boolean isEditEnabled = false;
					
					if(vo.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID())
						isEditEnabled = true;
					else
						isEditEnabled = false;
					
					if(!isEditEnabled)
						sharedWithMe++;
				}
			}
		}
		this.mSharedwithmecount.setText(Integer.toString(sharedWithMe));
	}
		
}

/*
 * A reader panel view that lists the user's notes or highlights in two tabs: the user's own items
 * and items shared with them. The constructor styles the panel from the user's settings, rebuilds
 * the tabs and starts GetUGCDataAsync. When the load finishes, onTaskCompleted keeps the list in
 * alldatalist and hands it to DataFilter. Filter results come back through onFilteringCompleted
 * into refreshData, which fills the list view. The fields mFilter_by, filterBy, isImpSelected and
 * lastTab hold the current choices. They are read both by the filter and by the two count methods,
 * so any change to them must be followed by filterData and the count calls.
 */
package com.rentalio.epubreader.customview;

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
import com.rentalio.epubreader.fragments.UGCTabDataFragment;
import com.rentalio.database.interfaces.IDestroyable;
import com.rentalio.epubreader.interfaces.UGCDataAsynCompleteListener;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * One object plays every listener role for its own widgets. It handles button clicks, list item
 * clicks, tab changes, completion of the async load and completion of filtering.
 */
public class UGCTabData extends UGCBaseData implements IDestroyable, View.OnClickListener,UGCDataAsynCompleteListener,AdapterView.OnItemClickListener, DataFilter.FilterListener, TabHost.OnTabChangeListener {

	private Context mContext;
	
	
	private TextView mTitle;
	private View mView;
	
	private ProgressBar mProgDataLaoding;
	private LayoutInflater mLayoutinfilater;
	
	//Note,Highlight views
	private Button mBtnhighlight,mBtnnotes;
	private TextView mMydatacount,mSharedwithmecount,mMydatatitle,mSharedwithmetitle,mTxtmessage,mImportant,mShareSettings;
	private View mSharedwithmeview;
	
	//MainView For controller
	private RelativeLayout mMainController;
	private LinearLayout mAllSharedContainer;
	//tabs
	private TabHost mTabHost;
	private View mMydataview;
	private RelativeLayout mShareSettingLayout;

	// share with me
	private ListView  mLstugclistdata,mLstNewNoteShare;

	private View mViewNoteNotificationDivider;
	/**
	 * Set through setUGCHolder and cast to the tab fragment type. The settings button and the
	 * notification adapter use it, so it must be set before either is used.
	 */
	private UGCTabDataFragment mUgcHolder;
	/**
	 * Created the first time refreshData has rows, then reused. destroy drops the reference.
	 */
	private UGCAndNoteNotificationAdapter mNotenotifyadapter;
	/**
	 * When true, filtering and the own-data count keep only items marked important. Switching to
	 * the shared tab resets it to false.
	 */
	boolean isImpSelected;
	/**
	 * Either 100 for the user's own data or 200 for shared data. It is passed to DataFilter on
	 * every filterData call.
	 */
	private int filterBy;
	//path of the UGC data
	private String UGCPath="";
	
	private GetUGCDataAsync mUgcdata;
	
	/**
	 * Created on the first onTaskCompleted and reused after later reloads. It is fed the full
	 * loaded list.
	 */
	private DataFilter mDataFilter;
	//list of all data for user
	private ArrayList<HighlightVO> alldatalist = new ArrayList<HighlightVO>();
	//list of all current list wether new or normal(old) data in tab(list)
	private ArrayList<HighlightVO> allCurrentList = new ArrayList<HighlightVO>();
	//filtered data
	private ArrayList<HighlightVO> currList = new ArrayList<HighlightVO>();
	
	private boolean isSortByPage = true;
	private boolean mIsSharedWithMe = false;
	private UGCAndNoteNotificationAdapter mAdapter;
	
	Drawable mSelectedDrawable,mUnSelectedDrawable; 
	
	/**
	 * Field initializers run after super(context) returns, so getResources is usable here. These
	 * strings serve both as tab tags and as the values stored in lastTab.
	 */
	private final String TAB_MY_DATA = getResources().getString(R.string.enterprise_my_data);
	private final String TAB_SHARED_DATA = getResources().getString(R.string.ugc_mobile_tab_shared_with_me);
	/**
	 * Holds either "notes" or "highlights", as set by selectNotes and selectHighlights. It chooses
	 * which items DataFilter and the count methods consider.
	 */
	private String mFilter_by = "notes"; 
	
	/**
	 * Records which tab to restore when initdata rebuilds the tabs. initView sets it to the
	 * own-data tab and onTabChanged updates it.
	 */
	private String lastTab ="";
	

	
	/**
	 * initView must run first because the later steps use the widgets it looks up. initdata comes
	 * last because it rebuilds the tabs and starts the data load.
	 */
	public UGCTabData(Context context) {
		super(context);
		mContext=context;
		initView();
		setUpIconFonts();
		setListeners();
		initdata(false);
	}

	@Override
	public void setUGCHolder(UGCBaseDataFragment holder) {
		mUgcHolder=(UGCTabDataFragment) holder;
	}

	private void initView() {

		mLayoutinfilater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated layout to this view, so the later
		// findViewById calls resolve inside it.
		mView=mLayoutinfilater.inflate(R.layout.ugc_new_tab_view, this);
		mView.setBackgroundColor(Color.TRANSPARENT);
		// to initialises view of tab
		initTabView();
		
		//main view for controller initialisation
		mMainController=(RelativeLayout) findViewById(R.id.ugcMainLayoutID);	
		mMainController.setBackgroundDrawable(Util.getRectAngleDrawable(Color.WHITE, new float[] {2f, 2f, 2f, 2f, 2f, 2f, 2f, 2f}, 2,Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color())));
		
		// Both bars are drawn by ColorBarDrawable. The selected bar uses the tab color at
		// selected_tab_height, and the unselected bar uses the panel background color at
		// unselected_tab_height.
		mSelectedDrawable = new ColorBarDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_tab_color()),(int)mContext.getResources().getDimension(R.dimen.selected_tab_height));
		mUnSelectedDrawable = new ColorBarDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_background()),(int)mContext.getResources().getDimension(R.dimen.unselected_tab_height));
				
		// to initialises value of tabhost 
		mTabHost= (TabHost) mView.findViewById(R.id.ugctab);
		mTabHost.setBackgroundColor(Color.TRANSPARENT);
		
		//top text
		mTitle=(TextView) mView.findViewById(R.id.title);
		mTitle.setText(getResources().getString(R.string.enterprise_my_data));
		mTitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));

		
		//note,highlight button
		mBtnnotes=(Button) mView.findViewById(R.id.btnNote);
		mBtnhighlight=(Button) mView.findViewById(R.id.btnHighlight);
		
		//important textview
		mImportant=(TextView) mView.findViewById(R.id.important);
		
		mShareSettings=(TextView) mView.findViewById(R.id.sharingSettings);
		mShareSettingLayout = (RelativeLayout) mView.findViewById(R.id.shareSettinglayout);

		// The share settings row is shown when the user has at least one class. The learner check
		// runs afterwards, so it overrides that and hides the row when both highlight-sharing
		// options are off.
		if(GlobalDataHolder.getInstance().getClassList().size()>=1){
			mShareSettingLayout.setVisibility(View.VISIBLE);
		}
		if(GlobalDataHolder.getInstance().getUserVO().getRoleName().equalsIgnoreCase("LEARNER") && !GlobalDataHolder.getInstance().getUserSettings().isHighlightStudentStudentEnable() && !GlobalDataHolder.getInstance().getUserSettings().isHighlightTeacherStudentEnable()){
			mShareSettingLayout.setVisibility(View.GONE);
		}

		
		mBtnhighlight.setAllCaps(false);
		mBtnnotes.setAllCaps(false);
		
		mBtnnotes.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_background()));
		mBtnhighlight.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()));
		
		// These colors are only initial values, because initdata calls selectNotes and restyles
		// both buttons.
		mBtnnotes.setBackgroundDrawable(Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()), new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}, 2,Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color())));

		mBtnhighlight.setBackgroundDrawable(Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_background()), new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}, 2,Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color())));		//listview for all the shared with me
		mLstNewNoteShare=(ListView) mView.findViewById(R.id.lstNoteshareAcceptReject);
		mTxtmessage=(TextView) mView.findViewById(R.id.txtmessage);
		mTxtmessage.setBackgroundColor(Color.TRANSPARENT);
		mTxtmessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		mTxtmessage.setVisibility(View.GONE);
	
		//progressbar
		mProgDataLaoding=(ProgressBar) mView.findViewById(R.id.progLoading);
		mAllSharedContainer=(LinearLayout) mView.findViewById(R.id.allSharedllID);


		// With no earlier tab change, the first setUpTabHost opens the own-data tab.
		lastTab = TAB_MY_DATA;
		
	}

	/**
	 * Both tab indicators are inflated from the same layout, each with a title and a count. The
	 * counts start at "0" until the count methods run.
	 */
	private void initTabView() {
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

		mMydatatitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
		mMydatacount.setTextColor(Color.WHITE);

		mSharedwithmecount.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()));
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
	 * The tab-change listener is detached before clearing and restoring tabs, so rebuilding does
	 * not fire onTabChanged. It is reattached only after updateTab has chosen the current tab.
	 */
	public void setUpTabHost(){
		if(mTabHost.getTabContentView() != null)
		{
			mTabHost.setOnTabChangedListener(null);
			mTabHost.clearAllTabs();
		}
		// setup() must be called before addTab when the TabHost is not hosted by a TabActivity.
		mTabHost.setup();
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MY_DATA).setIndicator(mMydataview).setContent(new TabContentFactory()));
		
		// The shared tab is added only when the user is associated with a class. Otherwise only
		// the own-data tab exists.
		if(!GlobalDataHolder.getInstance().isClassAssociated()){
			
		}else{
			mTabHost.addTab(mTabHost.newTabSpec(TAB_SHARED_DATA).setIndicator(mSharedwithmeview).setContent(new TabContentFactory()));
		}
		
		mTabHost.getTabWidget().setDividerDrawable(null);
		updateTab();
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * Fills its bounds with the theme color, then paints white over all but the bottom areaHeight
	 * pixels, leaving a colored bar along the bottom edge. For example, a height of 48 with
	 * areaHeight 4 gives white rows 0 to 44 and color in rows 44 to 48. Rectangles are drawn from
	 * (0,0) with the bounds' width and height, not at the bounds' left and top. Alpha and color
	 * filters are not applied, and the drawable reports itself as opaque.
	 */
	public class ColorBarDrawable extends Drawable{
		private int themeColors = 0, areaHeight =0;
		
		public ColorBarDrawable(int color, int height){
			themeColors = color;
			areaHeight = height;
		}
		
		@Override
		public void draw(Canvas canvas) {
			
			Rect bound = getBounds();
			int w = bound.right-bound.left;
			int h = bound.bottom-bound.top;
			Paint p = new Paint();
			p.setColor(themeColors);
			canvas.drawRect(0, 0, w, h, p);
			p.setColor(Color.WHITE);
			canvas.drawRect(0, 0, w, h-areaHeight, p);
		}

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
	
	/**
	 * Reloads the data and then shows the progress bar with the tabs disabled. They stay disabled
	 * until onTaskCompleted calls enableAllViews.
	 */
	@Override
	public void update() {
		initdata(true);
		disableAllViews();
	}

	@Override
	public void setUGCpath(String ugcpath) {
		UGCPath=ugcpath;
		
	}

	public String getUGCpath() {
		return UGCPath;
	}
	
	/**
	 * Resets the view to the notes filter and rebuilds the tabs, restoring lastTab. It then
	 * applies that tab's styling and filterBy. It refreshes both counts from whatever alldatalist
	 * already holds, which on first construction is empty and gives 0. Last, it starts a new load
	 * for the user's display name.
	 */
	private void initdata(boolean isUpdate){
		
		selectNotes();
		setUpTabHost();
		selectSortByPage();
		
		if(lastTab.equalsIgnoreCase(TAB_MY_DATA)){
			selectAllData();
			
		}else if(lastTab.equalsIgnoreCase(TAB_SHARED_DATA)){	
			selectSharedWithMe();
		}else
		selectAllData();
		
		mMydatatitle.setText(getResources().getString(R.string.enterprise_my_notes));
		
		selectNotes();
		filterData(mFilter_by);
		
		getTheCountOfSharedWithMe(mFilter_by);
		getTheCountsOfMyData(mFilter_by);
		
		deSelectAllTabs();
		
		if(!isImpSelected){
			isImpSelected=false;
		}
		mTxtmessage.setVisibility(View.GONE);
		mAllSharedContainer.setSelected(true);
		
		
		// A new task is created on every call because an AsyncTask instance can be executed only
		// once.
		mUgcdata=new GetUGCDataAsync();
		mUgcdata.settaskCompleteListner(this);
		mUgcdata.setUGCData(mContext);
		// The important flag is passed to the task as it stands at this point. Later toggles
		// affect only DataFilter and the counts.
		mUgcdata.setImpSelected(isImpSelected);
		
		mUgcdata.execute(GlobalDataHolder.getInstance().getUserVO().getDisplayName());
	}
	
	
	@Override
	public void disableAllViews() {
		mProgDataLaoding.setVisibility(View.VISIBLE);
		// Each tab indicator is disabled one by one, so the user cannot switch tabs while a load
		// is running.
		for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
				mTabHost.getTabWidget().getChildAt(i).setEnabled(false);
		}
	}
	
	@Override
	public void enableAllViews() {
		mProgDataLaoding.setVisibility(View.INVISIBLE);
		for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).setEnabled(true);
		}
	}
	
	/**
	 * mImportant and mShareSettings each show a single glyph from the icon font loaded through
	 * Typefaces.get. The settings icon is visible only when the user is associated with a class
	 * and the class list is not empty.
	 */
	private void setUpIconFonts() {
		
		Typeface typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
		mImportant.setTypeface(typeFace);
		mImportant.setAllCaps(false);
		mImportant.setText("D");
		mImportant.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		
		mShareSettings.setTypeface(typeFace);
		mShareSettings.setAllCaps(false);
		mShareSettings.setText("B");
		mShareSettings.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
		if(GlobalDataHolder.getInstance().isClassAssociated() && !GlobalDataHolder.getInstance().getClassList().isEmpty()){
			mShareSettings.setVisibility(View.VISIBLE);
		}else{
			mShareSettings.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Switching between notes and highlights changes mFilter_by through selectNotes or
		// selectHighlights. The list is then filtered again and both tab counts are recomputed for
		// the new type.
		if(v.getId() == mBtnnotes.getId()){
			mMydatatitle.setText(getResources().getString(R.string.enterprise_my_notes));
			
			//setting the note
			selectNotes();
			
			filterData(mFilter_by);
			
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);
			
		}else if(v.getId() == mShareSettings.getId()){
			mUgcHolder.openSettingsScreen();
			
		}else if(v.getId() == mBtnhighlight.getId()){
			mMydatatitle.setText(getResources().getString(R.string.enterprise_my_highlights));
			
			//setting highlight
			selectHighlights();
			
			filterData(mFilter_by);
 
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);
			
		}else if(v.getId() == mImportant.getId()){
			if(isImpSelected){
				isImpSelected=false;
				mImportant.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
				
				filterData(mFilter_by);
				
				getTheCountsOfMyData(mFilter_by);
				
			}else{
				isImpSelected=true;
				mImportant.setTextColor(getResources().getColor(R.color.ugcdata_important_select));
				
				filterData(mFilter_by);
				
				getTheCountsOfMyData(mFilter_by);
				
			}
		}	
		
	}

	
	/**
	 * Re-enables the important toggle only on the own-data tab. It shows the shared container when
	 * UGC sharing is enabled in the user settings.
	 */
	@Override
	public void deSelectAllTabs(){
		
		//dont disable important for shared with me 
		if(!mIsSharedWithMe){
			mImportant.setEnabled(true);
		}
		
		
		if(!GlobalDataHolder.getInstance().getUserSettings().getIsUgcShareEnabled()){
			hideAllSharedLayout();
		
		}else{
			showAllSharedLayout();
			
		}
	}


	private void selectSortByPage() {
		isSortByPage=true;		
	}
	
	private void selectNotes(){
		mBtnnotes.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_background()));
		mBtnhighlight.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
		mBtnnotes.setBackgroundDrawable(Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()), new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}, 2,Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color())));
		mBtnhighlight.setBackgroundDrawable(Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_background()), new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}, 2,Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color())));
		mFilter_by="notes";
	}
	
	private void selectHighlights(){
		mBtnnotes.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
		mBtnhighlight.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_background()));
		mBtnnotes.setBackgroundDrawable(Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_background()), new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}, 2,Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color())));
		mBtnhighlight.setBackgroundDrawable(Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()), new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}, 2,Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color())));
		mFilter_by="highlights";
	}
	
	/**
	 * Marks the own-data tab as active. The important toggle is enabled, filterBy becomes 100, and
	 * the own-data title and count get the icon color while the shared ones get the panel color.
	 */
	private void selectAllData()
	{
		mImportant.setEnabled(true);
		mIsSharedWithMe=false;
		// 100: filter for the user's own data
		filterBy=100;
		//textviw for all Selected(My Data)
		mMydatatitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
		mMydatacount.setTextColor(Color.WHITE);
		mMydatacount.setBackgroundDrawable(Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()), new float[] {8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2,Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color())));
		
		//textviw for all UnSelected(Shared with me) 
		mSharedwithmetitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()));
		mSharedwithmecount.setTextColor(Color.WHITE);
		mSharedwithmecount.setBackgroundDrawable(Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()), new float[] {8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2,Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color())));
	
	}
	
	/**
	 * Marks the shared tab as active. The important filter is cleared and disabled there, filterBy
	 * becomes 200, and the colors of the two tab indicators are swapped compared with
	 * selectAllData.
	 */
	private void selectSharedWithMe()
	{
		mImportant.setEnabled(false);
		isImpSelected=false;
		mIsSharedWithMe=true;
		mImportant.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		// 200: filter for data shared with the user
		filterBy=200;
		
		//textviw for all Selected(Shared with me) 
		mSharedwithmetitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
		mSharedwithmecount.setTextColor(Color.WHITE);
		mSharedwithmecount.setBackgroundDrawable(Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()), new float[] {8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2,Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color())));
	
		//textviw for all UnSelected(My Data)
		mMydatatitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()));
		mMydatacount.setTextColor(Color.WHITE);
		mMydatacount.setBackgroundDrawable(Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()), new float[] {8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2,Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color())));
	
	
	}

	/**
	 * Both list fields refer to the same list object al. The unfiltered list is shown first by
	 * refreshData. Then filterListData with 301 calls filterData for each non-null item, and the
	 * filtered result replaces the list through onFilteringCompleted. An empty result runs no
	 * filter, and the return value is not used.
	 */
	@Override
	public void onTaskCompleted(ArrayList<HighlightVO> al) {
		
		allCurrentList=al;
		
		alldatalist=al;
		if(mDataFilter == null)
			mDataFilter = new DataFilter();
		mDataFilter.setData(alldatalist,mContext);
		
		enableAllViews();
		
		refreshData(al);
		
		filterListData(al,301);
		
		getTheCountOfSharedWithMe(mFilter_by);
		getTheCountsOfMyData(mFilter_by);
	
	}


	/**
	 * Builds the displayed list from items with action status "n" first, followed by those with
	 * "y". Each group is sorted on its own, and items with any other or null status are left out.
	 * The size of the "n" group is passed to the adapter. For example, statuses y, n, y, null give
	 * the n item followed by the two y items, with a count of 1.
	 */
	public void refreshData( ArrayList<HighlightVO> alldatalist){
		mLstNewNoteShare.setVisibility(View.VISIBLE);
		
		ArrayList<HighlightVO> alldata=filterListData(alldatalist, 202);
		int mshareTOmeCount=alldata.size();
		ArrayList<HighlightVO> mydata=filterListData(alldatalist, 201);
		alldata.addAll(alldata.size(),mydata);
		
	
		if(!alldata.isEmpty()){
			
			if(mNotenotifyadapter==null){
				mNotenotifyadapter=new UGCAndNoteNotificationAdapter(mContext);
				mNotenotifyadapter.setUgcHolderInstance(mUgcHolder);

				mNotenotifyadapter.setData(alldata,mshareTOmeCount);
				mLstNewNoteShare.setAdapter(mNotenotifyadapter);
				
			}else{
				mNotenotifyadapter.setData(alldata,mshareTOmeCount);		
				mNotenotifyadapter.notifyDataSetChanged();
				
			}

		}else{
			
			if(mNotenotifyadapter !=null){
				mNotenotifyadapter.setData(alldata, 0);
				mNotenotifyadapter.notifyDataSetChanged();
				
			}
			// The empty-list message appears only when the global count of newly shared notes is
			// zero. Otherwise the list stays visible but empty.
			if(GlobalDataHolder.getInstance().getSharedNewNoteCount()==0){
				mTxtmessage.setVisibility(View.VISIBLE);
			}
			// Every branch below sets alert_no_data, so the message text does not depend on
			// mFilter_by or filterBy.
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
	
	
	private void jumpTopage(HighlightVO selectedItem){
		GlobalDataHolder.getInstance().navigate(selectedItem);
	}
	
	/**
	 * The click position indexes the adapter's data, which is the combined list in the order built
	 * by refreshData. Fragments tagged "mydata" are removed before navigating to the clicked item.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		
		UGCAndNoteNotificationAdapter noticeAdapter=(UGCAndNoteNotificationAdapter) adapterView.getAdapter();
		ArrayList<String> tagNames = new ArrayList<String>();
		tagNames.add("mydata");
		
		Util.removeFragements(mContext, false, tagNames);			
		jumpTopage((HighlightVO) noticeAdapter.getData().get(position));
	}
	
	/**
	 * Converts text in the form yyyy-MM-dd HH:mm:ss into hh:mm a dd MMM yyyy, using the default
	 * locale and time zone. For example, a time of 14:05:00 is shown as 02:05 PM, followed by the
	 * day, the abbreviated month and the year. Text that cannot be parsed yields an empty string.
	 */
	public String getDisplayFormatOfDate(String displayformat){
		
		String formatdate="";
		SimpleDateFormat dateformat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		SimpleDateFormat dateformate= new SimpleDateFormat("hh:mm a dd MMM yyyy");
		try {
			Date date = dateformat.parse(displayformat);
			formatdate=dateformate.format(date).toString();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return formatdate;
		
		
	}
	
	
	/**
	 * Hands the current important flag, filterBy and the given type to DataFilter, which reports
	 * back through onFilteringCompleted. mDataFilter exists only after the first onTaskCompleted,
	 * and earlier calls end in the catch block, which only prints the stack trace.
	 */
	private void filterData( String filterType) {
		try {
			
			mTxtmessage.setVisibility(View.GONE);
			mDataFilter.setlistner(this);
			mDataFilter.setImpSelected(isImpSelected);
			mDataFilter.setFilterBy(filterBy);
			mDataFilter.filter(filterType);
			
		} catch (Exception e) {	e.printStackTrace();}
	}

	/**
	 * Keeps the filtered list in currList and redraws the list from it.
	 */
	@Override
	public void onFilteringCompleted(ArrayList<HighlightVO> list) {
			currList = list;
			refreshData(list);
	}
	
	// 201: accepted ("y"), 202: rejected ("n"), 301: re-run the current filter
	private ArrayList<HighlightVO> filterListData( ArrayList<HighlightVO> list, int filter ){
		
		// Null items are skipped for every filter code. The 301 code adds nothing, so it always
		// returns an empty list.
		ArrayList<HighlightVO> newList = new ArrayList<HighlightVO>();
		for(int i=0; i<list.size(); i++)
		{
			HighlightVO myData = list.get(i); 
			if( myData != null ){
				
				if( filter == 201 ){
					if(myData.getActionTakenStatus() != null && myData.getActionTakenStatus().equalsIgnoreCase("y"))
						newList.add(myData);
				}
				else if( filter == 202 ){
					if(myData.getActionTakenStatus() != null && myData.getActionTakenStatus().equalsIgnoreCase("n"))
						newList.add(myData);
				}
				else if( filter == 301 ){
					filterData(mFilter_by);
				}
			}
		}
		
		// Sorting uses HighlightVO's natural ordering, so each status group comes out in that
		// order.
		Collections.sort(newList);
		return (newList);
	}

	@Override
	public void enableButtons() {
		
	}

	@Override
	public void disableButtons() {
		
	}


	private void hideAllSharedLayout()
	{
	}

	private void showAllSharedLayout()
	{
		mAllSharedContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Every tab gets an empty placeholder view as its content. The visible list lives outside the
	 * TabHost and is switched by filtering, not by tab content.
	 */
	class TabContentFactory implements TabHost.TabContentFactory {

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}

	}
	
	
	/**
	 * A load that is still pending or running has its listener removed before it is cancelled, so
	 * onTaskCompleted cannot reach this view afterwards. A task that has already finished is left
	 * alone.
	 */
	@Override
	public void destroy() {
		
		if(mUgcdata!=null){				
			if(mUgcdata.getStatus() ==AsyncTask.Status.PENDING || mUgcdata.getStatus()==AsyncTask.Status.RUNNING){					
				mUgcdata.settaskCompleteListner(null);
				mUgcdata.cancel(true);
				mUgcdata=null;					
			}	
		}
		mNotenotifyadapter=null;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every indicator is reset to the unselected bar and the standard tab height before the
		// current one is marked, so only one tab shows the selected bar.
		for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(mUnSelectedDrawable);
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.tab_hight);
		}
		if(tabId.equalsIgnoreCase(TAB_MY_DATA)){
			lastTab = TAB_MY_DATA;
			selectAllData();
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);
			
		}else if(tabId.equals(TAB_SHARED_DATA)){
			lastTab = TAB_SHARED_DATA;
			selectSharedWithMe();
			getTheCountOfSharedWithMe(mFilter_by);
			getTheCountsOfMyData(mFilter_by);
		}
		// The selected bar is applied by current index after the active tab's selection is set.
		// The list is then filtered again for that tab's filterBy.
		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundDrawable(mSelectedDrawable);
		filterData(mFilter_by);
			
	}
	
	/**
	 * Applies the same indicator styling as onTabChanged, choosing index 0 or 1 from lastTab. It
	 * runs while the tab-change listener is detached, so it changes no filter state.
	 */
	private void updateTab(){
		for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(mUnSelectedDrawable);
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.tab_hight);
		}
		if(lastTab.equalsIgnoreCase(TAB_MY_DATA)){
			
			mTabHost.setCurrentTab(0);
		}else if(lastTab.equalsIgnoreCase(TAB_SHARED_DATA)){
			mTabHost.setCurrentTab(1);
		}
		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundDrawable(mSelectedDrawable);
	}
	
	/**
	 * Counts accepted items (status "y") in the full list that the current user created. For
	 * notes, an item needs non-empty note data; for highlights, its note data must be exactly the
	 * empty string, and null does not count. When important is selected, items must also be marked
	 * important. Any other filter type gives 0. For example, three accepted notes by the user, one
	 * of them important, give 3, or 1 with important on.
	 */
	public void getTheCountsOfMyData(String filterType){
		
		ArrayList<HighlightVO> mydata0=new ArrayList<HighlightVO>();
		if(filterType.equalsIgnoreCase("notes")){
			
				 mydata0=new ArrayList<HighlightVO>();
				for(int i=0;i<alldatalist.size();i++){
					HighlightVO highlightVO= alldatalist.get(i);
					if(!TextUtils.isEmpty(highlightVO.getNoteData()) ){
						// This unbraced if governs the whole if/else that follows, so only
						// accepted items are counted.
						if(highlightVO.getActionTakenStatus().equalsIgnoreCase("y"))
						if(isImpSelected){
							
							if(highlightVO!= null && highlightVO.getIsImportant()){
								
								boolean isEditEnabled = false;
								if(highlightVO.getCreatedByUserVO().getUserID() == GlobalDataHolder.getInstance().getUserVO().getUserID())
									isEditEnabled = true;
								
								if(isEditEnabled)
									mydata0.add(highlightVO);
								
							}
						}else{
							
							boolean isEditEnabled = false;
							if(highlightVO.getCreatedByUserVO().getUserID() == GlobalDataHolder.getInstance().getUserVO().getUserID())
								isEditEnabled = true;
							
							if(isEditEnabled)
								mydata0.add(highlightVO);
						}
						
					}
				}
			
		}else if(filterType.equalsIgnoreCase("highlights")){
			
			mydata0=new ArrayList<HighlightVO>();
			
			for(int i=0; i<alldatalist.size(); i++)
			{
				
				HighlightVO highlightVO = alldatalist.get(i);
				if( highlightVO != null  )
				{
					if(highlightVO.getNoteData() != null && highlightVO.getNoteData().equals(""))
					{
						
						if(highlightVO.getActionTakenStatus().equalsIgnoreCase("y"))
						if(isImpSelected ){
							
							if(highlightVO!= null && highlightVO.getIsImportant()){
								
								boolean isEditEnabled = false;
								if(highlightVO.getCreatedByUserVO().getUserID() == GlobalDataHolder.getInstance().getUserVO().getUserID())
									isEditEnabled = true;
								
								if(isEditEnabled)
									mydata0.add(highlightVO);
								
							}
						}else{
							boolean isEditEnabled = false;
							if(highlightVO.getCreatedByUserVO().getUserID() == GlobalDataHolder.getInstance().getUserVO().getUserID())
								isEditEnabled = true;
							
							if(isEditEnabled)
								mydata0.add(highlightVO);
						}
					}
				}
			}
			
		}
		
		mMydatacount.setText(Integer.toString(mydata0.size()));
		
	}
	
	/**
	 * Uses the same note and highlight tests as getTheCountsOfMyData, but counts accepted items
	 * created by any other user. It ignores the important flag. Any filter type other than notes
	 * or highlights gives 0.
	 */
	public void getTheCountOfSharedWithMe( String filterType ){
		
		ArrayList<HighlightVO> shareWithMe0 = new ArrayList<HighlightVO>();
		if(filterType.equalsIgnoreCase("notes"))
		{ 
				 shareWithMe0 = new ArrayList<HighlightVO>();
				
				for(int i=0; i<alldatalist.size(); i++){
					HighlightVO highlightVO = alldatalist.get(i);
					if(!TextUtils.isEmpty(highlightVO.getNoteData()))
					{
						if(highlightVO.getActionTakenStatus().equalsIgnoreCase("y")){
							boolean isEditEnabled = false;
							if(highlightVO.getCreatedByUserVO().getUserID() == GlobalDataHolder.getInstance().getUserVO().getUserID())
								isEditEnabled = true;
							
							if(!isEditEnabled)
								shareWithMe0.add(highlightVO);
						}
					}
				}
			
		}else if(filterType.equalsIgnoreCase("highlights")){
			
			 shareWithMe0=new ArrayList<HighlightVO>();
				
			
			for(int i=0; i<alldatalist.size(); i++)
			{
				
				HighlightVO highlightVO = alldatalist.get(i);
				if( highlightVO != null  )
				{
					if(highlightVO.getNoteData() != null && highlightVO.getNoteData().equals(""))
					{
						if(highlightVO.getActionTakenStatus().equalsIgnoreCase("y")){
							boolean isEditEnabled = false;
							if(highlightVO.getCreatedByUserVO().getUserID() == GlobalDataHolder.getInstance().getUserVO().getUserID())
								isEditEnabled = true;
							
							if(!isEditEnabled)
								shareWithMe0.add(highlightVO);
						}
					}
				}
			}
			
		}
		
		// The count is taken from the full loaded list, so it does not change with the active tab
		// or the current filter result.
		mSharedwithmecount.setText(Integer.toString(shareWithMe0.size()));
		
	}
}

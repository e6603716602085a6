package com.rentalio.epubreader;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.EpubWebView;
import com.handmark.pulltorefresh.library.OnPagination;
import com.handmark.pulltorefresh.library.extras.EpubPageEvent;
import com.handmark.pulltorefresh.library.extras.PullToRefreshWebView2;
import com.rentalio.epubreader.ICallBacks.IStickyNoteListener;
import com.rentalio.epubreader.ICallBacks.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.ICallBacks.ITouchCallBack;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.customview.HighLightPopUp;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.ResourceVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.interfaces.INavigation;
import com.rentalio.epubreader.interfaces.NavigationAndRefreshListener;
import com.rentalio.epubreader.interfaces.OnTocItemClick;
import com.rentalio.epubreader.uigenerator.GenericActivity;
import com.rentalio.epubreader.uigenerator.UIFactory;
import com.rentalio.epubreader.views.KitabooSearchView;
import com.rentalio.kitaboo.iconify.IconTextView;
import com.rentalio.kitaboocloud.controller.UserController;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PlayerActivity extends AppCompatActivity implements Constants,OnTocItemClick, HighLightPopUp.IHighlightPopUpCallBack,IStickyNoteListener,IStickyNoteShareSettingListener,EpubPageEvent,View.OnClickListener, NavigationAndRefreshListener, ITouchCallBack,SearchView.OnQueryTextListener,OnPagination,DialogInterface.OnDismissListener{

	
private Button mBackBtn, mToCBtn, mSettingBtn, mSearchBtn;
	
	private TextView mTabDayMode, mTabNightMode, mTabFontDecrease, mTabFontIncrease,
	mTabFontPercent, mTabResetLayout;
	
    private JavaScriptExecutor engine;
    private EpubWebView webView;
	private PullToRefreshWebView2 pullRefreshWebView;
    private int mCurChapter = 0;
	private TableOfContent mToc = new TableOfContent();
	private String anchor;
	private SharedPreferences pref;
	/**
	 * Font step, from 1 to 4. The percent shown is step * 50, so 1 is 50%, 3 (the start) is 150%
	 * and 4 is 200%.
	 */
	private int mFontSizeState = 3;
	
	private RelativeLayout mMyDataBtn;
	private IconTextView mydataicon;
	
	private Toolbar mTopBar;
	private boolean isfixedlayout;

	private RelativeLayout mLayOver;
	private String ua;
	
	private DialogFragment mDialogForMydata;
	private DialogFragment mDialogForToc;
	private boolean mSettingVisible = false;
	
	private KitabooSearchView mSearchView;	
	private String tocanchor = "";
	private String d;
	private TextView mDayMode,mNightMode, mFontDecrease, mFontIncrease, mFontPercent;
	private TextView mResetLayout;
	private boolean PrevChapter;
	private boolean fromMydata;
	/**
	 * Holds the toolbar children while the search view takes over the toolbar.
	 */
	private ArrayList<View> views;
	private PageVO _currentPageVO;
	private ArrayList<PageVO> _collPages;
	private int jumpindex;
	

	@Override
	public void onClick(View v) {
		// Any open my-data or contents dialog is closed before a click is handled, so only one
		// panel is up at a time. dismissAllowingStateLoss does not throw if state was already
		// saved.
		if(mDialogForMydata !=null && mDialogForMydata.isVisible()){
			mDialogForMydata.dismissAllowingStateLoss();
    	}
		if(mDialogForToc !=null && mDialogForToc.isVisible()){
			mDialogForToc.dismissAllowingStateLoss();
    	}
		dismissHighlightPopUp();
		String strPlayerType = Util.getSharedPreferenceStringValue(this,"myPrefs","player_type","");
		
		// Every icon is cleared first, and the branch below reselects only the one that was
		// tapped.
		unselectIcons();
		if (v == mBackBtn) {
			onBackPressed();
			mBackBtn.setSelected(true);
			mBackBtn.setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_color()));
		}
		
		if(v == mMyDataBtn){
			if(strPlayerType.equalsIgnoreCase("mobile")){
				hideSettingLayout();
				Intent i = new Intent(getApplicationContext(),GenericActivity.class);
				i.putExtra("type","mydata");
				i.putExtra("titleID", R.string.topbar_ugc_data);
				startActivity(i);
				overridePendingTransition(R.anim.activity_right_in,R.anim.out_to_left);
			}
			else{
				mMyDataBtn.setSelected(true);
				mydataicon.setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_color()));
				mDialogForMydata = (DialogFragment)UIFactory.getUGCFragment(this,mMyDataBtn);
				mDialogForMydata.show(getSupportFragmentManager(),"mydata");
				// show() commits the fragment asynchronously, and getDialog() stays null until the
				// commit runs. Running pending transactions first lets the dismiss listener be
				// attached right away.
				getSupportFragmentManager().executePendingTransactions();
				Dialog d = mDialogForMydata.getDialog();
				// This replaces any dismiss listener already set on the dialog. Closing it resets
				// the toolbar icon selection.
				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				    @Override
				    public void onDismiss(DialogInterface dialog) {
				    	unselectIcons();
				    }
				});
			}
		}else if (v == mToCBtn) {
			
			if(strPlayerType.equalsIgnoreCase("mobile")){
				hideSettingLayout();
				try
				{
					if(mSearchView.getVisibility()==View.VISIBLE)
					{
						mSearchView.invalidate();	
					}
				}
				catch(Exception ex)
				{
					if(mSearchView==null)
					{
						ex.printStackTrace(); 
					}
				}
				Intent i = new Intent(getApplicationContext(),GenericActivity.class);
				i.putExtra("type","toc");
				i.putExtra("titleID", R.string.table_of_contents);
				startActivity(i);
				overridePendingTransition(R.anim.activity_right_in,R.anim.out_to_left);
			}else{
				mToCBtn.setSelected(true);
				mToCBtn.setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_color()));
				mDialogForToc = (DialogFragment)UIFactory.getTOCFragment(this,mToCBtn);
				mDialogForToc.show(getSupportFragmentManager(),"toc");
				getSupportFragmentManager().executePendingTransactions();
				Dialog d = mDialogForToc.getDialog();
				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				    @Override
				    public void onDismiss(DialogInterface dialog) {
				    	unselectIcons();
				    }
				});
			}
		}else if (v == mSettingBtn) {
			mSettingBtn.setSelected(true);
			mSettingBtn.setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_color()));
			// On a mobile user agent the settings button toggles the panel. On other devices it
			// always opens the panel.
			if(ua.contains("Mobile")){
				if(mSettingVisible){
					hideSettingLayout();
				}
				else
				{
					this.openSettingPopup(v);
				}
			}
			else
			{
				this.openSettingPopup(v);
			}
		} else if (v == mResetLayout) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("day_night_mode","Day");
			editor.commit();
			
			// Reset writes font_size and the Day mode through the same editor. Each commit
			// persists everything put so far.
			editor.putString("font_size","smallFont");
			editor.commit();
			mFontDecrease.setEnabled(true);
			mFontDecrease.setAlpha(1.0f);
			mFontDecrease.setTextColor(getResources().getColor(
					R.color.font_color));
			mFontIncrease.setEnabled(true);
			mFontIncrease.setAlpha(1.0f);
			mFontIncrease.setTextColor(getResources().getColor(
					R.color.font_color));
			setUPSettingLayout();
		} 
		else if (v == mDayMode) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("day_night_mode","Day");
			editor.commit();
			setUPSettingLayout();
		} else if (v == mNightMode) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("day_night_mode","Night");
			editor.commit();
			setUPSettingLayout();
		} else if (v == mFontDecrease) {
			mFontSizeState--;
			// At step 1 the decrease button is disabled, so the step cannot drop below 1. Increase
			// is re-enabled because one step was just freed.
			if (mFontSizeState == 1) {
				mFontDecrease.setEnabled(false);
				mFontDecrease.setAlpha(0.5f);
				mFontDecrease.setTextColor(getResources().getColor(
						R.color.disabled_font_text));
			}
			mFontIncrease.setEnabled(true);
			mFontIncrease.setAlpha(1.0f);
			mFontIncrease.setTextColor(getResources().getColor(
					R.color.font_color));
			String fontClass = getFontClass(mFontSizeState);
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("font_size",fontClass);
			editor.commit();
			mFontPercent.setText(mFontSizeState * 50 + "%");
		} else if (v == mFontIncrease) {
			mFontSizeState++;
			// At step 4 the increase button is disabled, so the step cannot go past 4.
			if (mFontSizeState == 4) {
				mFontIncrease.setEnabled(false);
				mFontIncrease.setAlpha(0.5f);
				mFontIncrease.setTextColor(getResources().getColor(
						R.color.disabled_font_text));
			}
			mFontDecrease.setEnabled(true);
			mFontDecrease.setAlpha(1.0f);
			mFontDecrease.setTextColor(getResources().getColor(
					R.color.font_color));
			
			String fontClass = getFontClass(mFontSizeState);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("font_size",fontClass);
			editor.commit();
			
			mFontPercent.setText(mFontSizeState * 50 + "%");
		} else if (v == mLayOver) {
			if(mSettingVisible)
				hideSettingLayout();
		} else if (v == mTabResetLayout) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("day_night_mode","Day");
			editor.commit();
						
			editor.putString("font_size","smallFont");
			editor.commit();
			
			mTabFontDecrease.setEnabled(true);
			mTabFontDecrease.setAlpha(1.0f);
			mTabFontDecrease.setTextColor(getResources().getColor(
					R.color.font_color));
			mTabFontIncrease.setEnabled(true);
			mTabFontIncrease.setAlpha(1.0f);
			mTabFontIncrease.setTextColor(getResources().getColor(
					R.color.font_color));
			setTabSettingLayout();
		} 
		else if (v == mTabDayMode) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("day_night_mode","Day");
			editor.commit();
			setTabSettingLayout();
		} else if (v == mTabNightMode) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("day_night_mode","Night");
			editor.commit();
			setTabSettingLayout();
		} 
		
		else if (v == mTabFontDecrease) {
			mFontSizeState--;
			if (mFontSizeState == 1) {
				mTabFontDecrease.setEnabled(false);
				mTabFontDecrease.setAlpha(0.5f);
				mTabFontDecrease.setTextColor(getResources().getColor(
						R.color.disabled_font_text));
			}
			mTabFontIncrease.setEnabled(true);
			mTabFontIncrease.setAlpha(1.0f);
			mTabFontIncrease.setTextColor(getResources().getColor(
					R.color.font_color));
			String fontClass = getFontClass(mFontSizeState);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("font_size",fontClass);
			editor.commit();
			mTabFontPercent.setText(mFontSizeState * 50 + "%");
		} else if (v == mTabFontIncrease) {
			mFontSizeState++;
			if (mFontSizeState == 4) {
				mTabFontIncrease.setEnabled(false);
				mTabFontIncrease.setAlpha(0.5f);
				mTabFontIncrease.setTextColor(getResources().getColor(
						R.color.disabled_font_text));
			}
			mTabFontDecrease.setEnabled(true);
			mTabFontDecrease.setAlpha(1.0f);
			mTabFontDecrease.setTextColor(getResources().getColor(
					R.color.font_color));
			String fontClass = getFontClass(mFontSizeState);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("font_size",fontClass);
			editor.commit();
			mTabFontPercent.setText(mFontSizeState * 50 + "%");
		}
		else if(v == mSearchBtn)
		{
			    if(mSearchView== null)
			    {
			    	mSearchView=new KitabooSearchView(getApplicationContext());
			    	// Search queries are capped at 150 characters.
			    	mSearchView.setMaxLength(150);
			    	if(ua != null && ua.contains("Mobile"))
					{
			    		if(GlobalDataHolder.getInstance().isEPubFixedLayout())
						{
			    			mSearchView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)); 
			    		}
			    		else if(GlobalDataHolder.getInstance().getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
			    			mSearchView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)); 
						}
						else
						{
							mSearchView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
						}
			    	}
			    	else
					{
			    		if(GlobalDataHolder.getInstance().getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE)
			    		{
			    		// On tablets the search box width comes from the page container. In
			    		// landscape it is 3/4 of the height, so 800 gives 600. In portrait it is
			    		// 2/3 of the width, so 900 gives 600.
			    		mSearchView.setLayoutParams(new RelativeLayout.LayoutParams((GlobalDataHolder.getInstance().getPagesContainerHeight()*3)/4, RelativeLayout.LayoutParams.MATCH_PARENT)); 
			    		}
			    		else
			    		{
			    			mSearchView.setLayoutParams(new RelativeLayout.LayoutParams((GlobalDataHolder.getInstance().getPagesContainerWidth()*2)/3, RelativeLayout.LayoutParams.MATCH_PARENT)); 
			    		}
					}
			    	
			    	mSearchView.setGravity(Gravity.LEFT);
			    	mSearchView.setOnQueryTextListener(this);
			    	mSearchView.setOnSearchClickListener(this);
			    	mSearchView.setSearchBackIcon(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
					mSearchView.setSearchViewIcon(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
					mSearchView.setUpSearchPlate(getResources().getString(R.string.resource_search_hint),Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()), getResources().getColor(R.color.reader_search_bg),
							Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));
					// The boolean passed to setCloseIcon is true only on API 21 and above.
					if(Build.VERSION.SDK_INT >=21)
					{
						mSearchView.setCloseIcon(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()),true);
					}
					else
					{
						mSearchView.setCloseIcon(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()),false);
					}
					
			    	// Earlier search text is restored without submitting it, because the second
			    	// argument is false.
			    	if(!GlobalDataHolder.getInstance().getSearchText().isEmpty())
					{
						mSearchView.setQuery(GlobalDataHolder.getInstance().getSearchText(), false);
					}
			    	RelativeLayout relative = new RelativeLayout(this.getApplicationContext());
					relative.setId(R.id.settingdividerID);
					relative.addView(mSearchView);
					mSearchView.requestFocus();
		    		// The toolbar's current children are saved before they are removed, so the
		    		// back action can restore them. The list is cleared first so the saved set is
		    		// not duplicated.
		    		views.clear();
			    	for(int i =0; i<mTopBar.getChildCount();i++)
			    	{		    			
			    		views.add(mTopBar.getChildAt(i));	
			    	}
			    	mTopBar.removeAllViews();
			    	mTopBar.addView(relative);   	
			    }
			    else
			    {
			    		if(mSearchView != null)
			    		{
			    			// A view can have only one parent, so the search view is detached
			    			// before being put into a new wrapper. Otherwise addView throws
			    			// IllegalStateException.
			    			ViewGroup parent =(ViewGroup) mSearchView.getParent();
			    			if(parent !=null)
			    			parent.removeView(mSearchView);
			    		}
			    	    RelativeLayout relative = new RelativeLayout(this.getApplicationContext());
						relative.setId(R.id.settingdividerID);
						relative.addView(mSearchView);
						mSearchView.requestFocus();
			    		mTopBar.removeAllViews();
						if(!GlobalDataHolder.getInstance().getSearchText().isEmpty())
						{
							mSearchView.setQuery(GlobalDataHolder.getInstance().getSearchText(), false);
						}
						mTopBar.addView(relative);
			    }
			    Util.showKeyboard(PlayerActivity.this);		    	
			    // The back listener is set again on every search click, so only the latest one is
			    // kept.
			    mSearchView.setlistner(new KitabooSearchView.OnBackClick() {
				@Override
				public void onBackClick() {
					mTopBar.removeAllViews();
					RelativeLayout relative = new RelativeLayout(PlayerActivity.this.getApplicationContext());
		    		for(int i=0;i<views.size();i++)
		    		{
		    		if(views.get(i)!=null)
		    		{
		    			// Each saved toolbar view is detached from its current parent before being
		    			// re-added for the same one-parent reason. The views are put back in their
		    			// original order.
		    			ViewGroup parent =(ViewGroup) views.get(i).getParent();
			    		if(parent !=null)
			    			parent.removeView(views.get(i));
		    		}
		    			relative.addView(views.get(i));
		    		}
		    		mTopBar.addView(relative);
		    		Util.hideKeyboard(PlayerActivity.this);
		            cleareSelection();
		            mSearchView.invalidate();
				}
			   });	   
		}
	
	}
	
	@Override
	public void pageChangeListener(INavigation navVO) {
		
		unselectIcons();
		
		// The pull-to-refresh view is looked up again by id and its refreshable view is taken, so
		// webView always refers to the view currently in the layout.
		webView.invalidate();
		webView.removeAllViews();
		pullRefreshWebView.invalidate();
		pullRefreshWebView = (PullToRefreshWebView2) findViewById(R.id.pull_refresh_webview2);	
		webView = (EpubWebView) pullRefreshWebView.getRefreshableView();
		
		if(navVO instanceof HighlightVO){
			String id = navVO.getStartWordId()+"_"+navVO.getEndWordId();
			int chapId = navVO.getChapterId();
			anchor = id;
			jumpindex = chapId;
			// Only the one-past-the-end index (equal to size) is clamped to the last page. Any
			// larger value still makes the get() below throw.
			if(_collPages.size() == jumpindex)
				jumpindex = jumpindex -1;
			// Chapters are compared by name, ignoring case. A different chapter is loaded fresh,
			// while the same chapter only scrolls to the anchor. The anchor ids are the start and
			// end word ids joined by '_', e.g. 12 and 40 give "12_40".
			if(!(_currentPageVO.getChaptername().equalsIgnoreCase(_collPages.get(jumpindex).getChaptername())))
			{
				mCurChapter = chapId;
				// True after a highlight jump and false after a table of contents jump, so later
				// code can tell which one triggered the load.
				fromMydata = true;
				loadChapter(chapId);
			}
			else
			{
				jumpToAnchor(anchor);
			}
		}
		else if(navVO instanceof ResourceVO )
		{
			String href = navVO.getHref();
			// The href must contain '#'. Without it indexOf returns -1 and substring(0, -1) throws
			// StringIndexOutOfBoundsException. The anchor is the text after the first '#', so
			// "ch2.xhtml#p7" gives chapter "ch2.xhtml" and anchor "p7".
			int jumpindex = getIndexFromChapterName(href.substring(0,href.indexOf("#")));
			tocanchor = href.substring(href.indexOf("#")+1,href.length());
			if(!(_currentPageVO.getChaptername().equalsIgnoreCase(_collPages.get(jumpindex).getChaptername())))
			{
				mCurChapter = jumpindex;
				loadChapter(jumpindex);
			}
			else
			{
				jumpToAnchor(tocanchor);
			}
		}
		else if(navVO instanceof TableOfContent )
		{
			tocanchor = ((TableOfContent)navVO).getAnchor();
			jumpindex = getIndexFromChapterName(((TableOfContent)navVO).getBaseUrl());
			if(_collPages.size() == jumpindex)
				jumpindex = jumpindex -1;
			if(!(_currentPageVO.getChaptername().equalsIgnoreCase(_collPages.get(jumpindex).getChaptername())))
			{
				mCurChapter = jumpindex;
				fromMydata = false;
				loadChapter(jumpindex);
			}
			else
			{
				jumpTopTOCAncher(tocanchor);
			}
		}
		else if(navVO instanceof PageVO)
		{
			int chapterID = ((PageVO)navVO).getChapterindex();
			tocanchor = navVO.getAnchor();
			jumpindex = getIndexFromChapterName(_collPages.get(chapterID).getChaptername());
			if(!(_currentPageVO.getChaptername().equalsIgnoreCase(_collPages.get(jumpindex).getChaptername())))
			{
				mCurChapter = jumpindex;
				loadChapter(jumpindex);
			}
			else
			{
				jumpTopTOCAncher(tocanchor);
			}
		}
		else if(navVO instanceof BookMarkVO)
		{
			int chapterID = ((BookMarkVO)navVO).getChapterID();
			jumpindex = getIndexFromChapterName(_collPages.get(chapterID).getChaptername());
			mCurChapter = jumpindex;
			getEpubBookMarkDataFromDB();
			// The bookmark script call is made only for reflowable books. For fixed layout, the
			// folio id parsed below handles the jump.
			if(!GlobalDataHolder.getInstance().isEPubFixedLayout())
			engine.run(JSUtils.buildMethodInvoke("jumptobookmark", ((BookMarkVO)navVO).getFolioID().toString()));
			
			try{
				// The folio id is read as a chapter index. If it is not numeric, parseInt throws
				// before the assignment, so mCurChapter keeps the jumpindex set above. Only values
				// in [0, size) load a chapter.
				mCurChapter = Integer.parseInt(((BookMarkVO) navVO).getFolioID());
				if(mCurChapter < _collPages.size() && mCurChapter>=0)
				{
					if(mCurChapter!=_collPages.size())
						loadChapter(mCurChapter);
					PrevChapter = true;
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}	
	
	}
	
	// When no chapter matches, the loop counter's last value is returned
	// (the page count for fixed layout, otherwise the spine count).
	private int getIndexFromChapterName(String chaptername) {
		
		// For reflowable books, if the chapter list is empty the outer loop never runs and 0 is
		// returned, not the spine count.
		int index =0;
		if(isfixedlayout)
		{
			for(index =0;index<_collPages.size();index++)
			{
				if((_collPages.get(index).getChaptername()).equalsIgnoreCase(chaptername))
				{
					return index;
				}
			}
			return index;
		}
		// A spine entry matches only if its name equals chaptername and it is also the URL of some
		// chapter in the list. The spine index is returned, not the chapter index.
		for(int i=0;i<mToc.getChapterList().size();i++)
		{
			for(index =0;index<mToc.getSpines().size();index++)
			{
				if(((TableOfContent.Chapter) mToc.getChapterList().get(i)).getUrl().equalsIgnoreCase((String) mToc.getSpines().get(index)) && ((String) mToc.getSpines().get(index)).equalsIgnoreCase(chaptername))
				{
					return index;
				}
			}
		}
		return index;
	}

	private void jumpFromPageTOC(WebView view, final String href) 
	{
		if(href != null && !href.isEmpty()){
			webView.post(new Runnable()
			{
				@Override
				public void run() {
					engine.run(JSUtils.buildMethodInvoke("jumpToTOC", href));			
				}
			});
		}
	}
	private void jumpTopTOCAncher(final String href) 
	{
		// Null or empty anchors are ignored. The script call is posted to the web view's queue, so
		// it runs on the UI thread after the current work finishes.
		if(href != null && !href.isEmpty()){
			webView.post(new Runnable()
			{
				@Override
				public void run() {
					engine.run(JSUtils.buildMethodInvoke("jumpToTOC", href));			
				}
			});
		}
	}

}

/*
 * Runs the full-screen book reader activity. onCreate looks up the pager, bookmark views and
 * bottom bar, passes them to the base reader, and styles the bars from the user's settings. The
 * action bar menu is rebuilt from scratch by addMenuItemsToActionbar whenever state changes:
 * resource flags, user settings, role, class association, book type and read-aloud flags decide
 * which items appear. Taps on the custom action views are routed into onOptionsItemSelected, which
 * highlights the item and hands its id to takeActionAccordingToID. That dispatcher opens dialogs,
 * search, thumbnails, pen, protractor, submit, clear and read-aloud controls. Read-aloud playback
 * is tracked by a few flags that page-change, rotation, pause and audio-end callbacks update,
 * while search is debounced through a Handler, run on a thread pool and shown in a popup list.
 */
package com.rentalio.bookreader;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.abstracts.BaseBookReader;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.factory.ToolsFactory;
import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.ProtectorCallbackJS;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.ControlledViewPager;
import com.rentalio.bookreader.views.ProtractorView;
import com.rentalio.bookreader.views.bookmark.BookMarkManagerView;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.bookreader.views.link.LinkEditFIBView;
import com.rentalio.bookreader.views.link.LinkManager;
import com.rentalio.bookreader.views.pentool.PenToolActionBar;
import com.rentalio.bookreader.views.readaloud.ReadAloudOptionDialog;
import com.rentalio.bookreader.views.search.EnterpriseSearchAdapter;
import com.rentalio.bookreader.views.search.SearchBaseAdapter;
import com.rentalio.bookreader.views.teacherassesment.TeacherAssessmentFragment;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.SearchItemVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.datamodel.WordRectVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.IconButton;
import com.rentalio.kitaboo.iconify.IconDrawable;
import com.rentalio.kitaboo.iconify.IconTextView;
import com.rentalio.kitaboo.views.KitabooSearchView;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.interfaces.IServiceResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for yes/no and OK alerts, search query changes, popup list
 * clicks and the read-aloud dialog, so `this` is what gets passed to DialogUtils, the search view,
 * the result popup and ReadAloudOptionDialog.
 */
public class KitabooEnterpriseReader extends BaseBookReader implements  OnDialogYesNoActionListner,
        OnDialogOkActionListner, DialogInterface.OnShowListener,SearchView.OnQueryTextListener,AdapterView.OnItemClickListener
        ,View.OnClickListener,ReadAloudOptionDialog.onReadAloudListener {

    /**
     * Set in onPause, and only while audio was playing; nothing in this class sets it back to
     * false. Once true, setReadAloudEndListener no longer marks finished audio as paused outside
     * auto-scroll, and onPageLoadComplete keeps mOrientationChanged set.
     */
    private boolean mWasInOnPause;
    /**
     * Results of the latest finished search, in display order. onItemClick indexes this list by
     * the tapped row position, so it must be the same list the adapter was given; each finished
     * search replaces it with the task's result list.
     */
    private ArrayList<SearchItemVO> mSearchArrayList = new ArrayList<>();
    /**
     * The tool dialog currently open (table of contents or my-data). takeActionAccordingToID
     * dismisses it before opening anything else; dismissDialog clears it only when it is visible.
     */
    private DialogFragment mDialog;
    /**
     * Custom action views inflated by addMenuItemsToActionbar. Every rebuild inflates new views
     * and overwrites these fields, so a reference stays current only until the next rebuild; the
     * TOC, my-data and read-aloud ones are recolored when their item is chosen.
     */
    private View mTocItem;
    private View mUgcItem;
    private View mSearchItem,mSubmitItem,mFIBItem,mPenItem,mNoteItem,mProtractorItem,mAudioSyncItem,mBackItem;
    private View mAudioPlayItem,mAudioPauseItem;
    /**
     * Search field created anew each time search mode opens; it stays referenced afterwards, so
     * hideActionBar and addMenuItemsToActionbar still touch the last one.
     */
    private KitabooSearchView mSearchView;
    /**
     * Container for the thumbnail strip fragment; visibility VISIBLE means the strip is open,
     * which several handlers check before sliding it away.
     */
    private LinearLayout mPageThumbnailcontainer;
    /**
     * Result popup under the search field; dismissSearchPopUp sets it to null so the next
     * showPopupWindow builds a fresh one anchored to the current search view.
     */
    private ListPopupWindow mListPopupWindow;
    private SearchBaseAdapter mSearchAdapter;
    /**
     * Popup height in pixels from measureContentHeight; it keeps its previous value when the
     * adapter has no rows.
     */
    private int mTotalHeight;
    /**
     * The most recently started search; callAsync cancels it if it is still running before
     * starting another.
     */
    private SearchAsyncTask mSearchAsync;
    /**
     * Message code for the debounced search. Both query listeners remove any pending message with
     * this code before posting, so at most one search is waiting at a time.
     */
    private static final int SEARCH_QUERY=111;
    /**
     * Full wake lock held while read-aloud auto play runs; created only when none is held and
     * released by releaseLock on pause, back and when auto play stops.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Read-aloud options dialog, created by showAudioPlayDialoge or by the auto-play runnable. The
     * read-aloud branches of takeActionAccordingToID and shouldDisablePlayButton call it without a
     * null check, so they expect it to exist once an auto-read-aloud book has loaded.
     */
    private ReadAloudOptionDialog mReadAloudDialog = null;
    /**
     * True while read-aloud audio is treated as playing. It picks the pause glyph for the play
     * slot, makes most toolbar taps pause first, and makes onPause and rotation pause the audio.
     */
    private boolean mAudioSyncIsPlaying = false;
    /**
     * True when audio was paused by the user, a page turn, a rotation or another toolbar action,
     * so the next play tap resumes instead of doing nothing, and onPageLoadComplete may resume
     * automatically after a rotation.
     */
    private boolean mShouldReadAloudAudioPause = false;
    /**
     * Set when a rotation happens while the user had already paused; it blocks the automatic
     * resume in onPageLoadComplete.
     */
    private boolean mPlayButtonPaused = false;
    private TextView mNumberOfPages;
    private IconButton mBtnThumbnail;
    /**
     * Set whenever the table of contents, my-data panel or thumbnail strip is opened.
     */
    private boolean mIsContentFragmentLoaded;
    /**
     * Set in onPageLoadComplete when a book of the auto-read-aloud type loads without a read-aloud
     * dialog.
     */
    private boolean mIsReadAloud = false;
    /**
     * True only for the duration of the auto-play runnable's play call.
     */
    private boolean mIsPlayingCurrentPageAudio = false;
    /**
     * Set on every configuration change; with mShouldReadAloudAudioPause it lets
     * onPageLoadComplete resume audio that the rotation paused.
     */
    private boolean mOrientationChanged = false;
    /**
     * Set when no popup is shown and Read To Me is picked automatically; the first play tap clears
     * it and takes the resume path even though nothing was paused.
     */
    private boolean isReadToMeDefaultOption = false;
    /**
     * Blocks showing the read-aloud popup from onPageLoadComplete while the activity is paused.
     */
    private boolean mIsActivityOnPause = false;
    /**
     * Defers the read-aloud popup when the session has expired; the result of the help screen
     * (request code 7) shows it and clears this flag.
     */
    private boolean showAfterActivity = false;
    private final String WAKE_LOG_TAG = "WakelockTag";
    /**
     * Longest query that is searched; read from resources in onCreate.
     */
    private int maxLength = 0;
    /**
     * Static and shared between the page-change worker thread and the UI thread, which both reset
     * it and scan under the class lock. True when any visible page has an activity-injection link
     * with a nonzero id; it decides the student review icon for individual books and the clear
     * item.
     */
    private static boolean isFibAvailable = false;
    private Menu mMenu;
    private SharedPreferences _sharedpreferences;
    /**
     * Tells onPostiveClick which question the yes answer belongs to: true after openSyncDialog
     * (submit), false after openFibClearDialog (clear). Being static, it is shared by every
     * instance of the activity.
     */
    private static boolean FLAG_IS_SUBMIT_CLICKED = false;
    private LinearLayout mBottomBar;
    /**
     * Help-screen targets gathered from layout callbacks. The first list holds action bar items,
     * the second the thumbnail button and, with bookmarks enabled, the right bookmark view;
     * startHelpScreenActivity sends them as map entries 0 and 1.
     */
    private ArrayList<HelpVo> _collOfHelp = new ArrayList<>();
    private ArrayList<HelpVo> _collOfHelpPlayer = new ArrayList<>();
    /**
     * Ids of activity-injection links found by isFibOnCurrentPage. Entries are appended on every
     * scan, so one id can appear many times.
     */
    ArrayList<Long> linkIdList;
    ArrayList<String> fybIsSubmittedList;
    BookMarkManagerView _rightbookmarkview;
    TeacherAssessmentFragment mTeacherHolder;
    /**
     * Debounce handler: a posted SEARCH_QUERY message carries the query text and, when it fires,
     * runs callAsync with it.
     */
    Handler mSearchTimer;

    /**
     * Created on first use; schedules the auto-play runnable one second ahead, and any earlier
     * pending post is removed first so quick page turns start auto play only once.
     */
    private Handler mAutoPlayHandler;

    /**
     * Builds a new read-aloud dialog bound to this activity, turns on global auto play and plays
     * the current page's audio; it replaces any earlier dialog instance held in mReadAloudDialog.
     */
    private Runnable mAutoPlayRunnable = new Runnable() {
        @Override
        public void run() {

            mReadAloudDialog = new ReadAloudOptionDialog();
            mReadAloudDialog.setContextForReadAloudDialog(KitabooEnterpriseReader.this);
            mReadAloudDialog.setReadAloudListener(KitabooEnterpriseReader.this);
            mIsPlayingCurrentPageAudio = true;
            GlobalDataManager.getInstance().setAutoPlay(true);
            mReadAloudDialog.playCurrentPageAudio(2);
            mIsPlayingCurrentPageAudio = false;
        }
    };

    /**
     * Auto-play start delay in milliseconds, i.e. one second after the last page turn or play tap.
     */
    private static final long SEC_DELAY = 1000;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity; its
     * handleMessage forwards the debounced text to callAsync.
     */
    public KitabooEnterpriseReader(){
        mSearchTimer=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is the query string placed there by Message.obtain in the query
                // listeners, so toString returns that text unchanged.
                callAsync(msg.obj.toString());
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and setContentView; the overlay
        // mode lets the action bar float over the pages instead of pushing them down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // Fullscreen hides the status bar; ADJUST_RESIZE shrinks the window when the keyboard
        // opens for search so the field stays visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activity_kitaboo_enterprise);
        // The action bar starts hidden; onResume shows it through openMainbar unless teacher mode
        // is active.
        getActionBar().hide();
        FrameLayout mTopLevelLayout       = (FrameLayout)findViewById(R.id.topLevelLayout);
        BookMarkManagerView _leftbookmarkview	 = (BookMarkManagerView)findViewById(R.id.topLeftBookMark);
        _rightbookmarkview 	 = (BookMarkManagerView)findViewById(R.id.topRightBookMark);
        ImageView _maskImage              = (ImageView)findViewById(R.id.maskImage);
        FrameLayout _maskFrame            = (FrameLayout)findViewById(R.id.maskFrame);
        LinearLayout _maskFrameTwoPage    = (LinearLayout)findViewById(R.id.maskFrameTwoPage);
        ControlledViewPager mViewPager = (ControlledViewPager) findViewById(R.id.pager);
        mBottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        mNumberOfPages = (TextView) findViewById(R.id.page_number);
        // The page label uses the reader icon color from user settings; Color.parseColor throws if
        // that setting is not a valid color string.
        mNumberOfPages.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext())
                .getUserSettings().get_reader_icon_color()));
        mPageThumbnailcontainer=(LinearLayout)findViewById(R.id.thumbnailview);
        // The thumbnail strip starts hidden; showThumbnailContainer makes it visible and adds its
        // fragment.
        mPageThumbnailcontainer.setVisibility(View.GONE);
        mBtnThumbnail=(IconButton)findViewById(R.id.btnThumbnails);

        // The teacher assessment panel is looked up as a view here; openTeacherAssesmentbar opens
        // it.
        mTeacherHolder = (TeacherAssessmentFragment) findViewById(R.id.topTeacherContainer);
        // A resource value of 0 falls back to 500. For example a limit of 120 lets queries of 3 to
        // 120 characters through, while a limit of 0 allows up to 500.
        maxLength = (getResources().getInteger(R.integer.player_search_limit) == 0) ? 500 : getResources().getInteger(R.integer.player_search_limit);

        // The bottom-bar thumbnail button clears toolbar highlights and then toggles the strip
        // through the same dispatcher as the menu items.
        mBtnThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                unSelectAllIcons();
                takeActionAccordingToID(R.id.btnThumbnails);
            }
        });

        // Needs mBottomBar and mBtnThumbnail from the lookups above, since it colors the bottom
        // bar and registers a layout listener on the button.
        setupActionBar();
        // Hands the pager, layouts, mask views and both bookmark views to the base reader, which
        // drives page display and calls the overridden callbacks below.
        super.initKitabooPlayer(savedInstanceState, mViewPager, mTopLevelLayout,_maskImage,_leftbookmarkview,_rightbookmarkview,_maskFrame,_maskFrameTwoPage);

        // Registers this activity as a page load listener on the shared book data.
        GlobalDataManager.getInstance().getLocalBookData().addPageLoadListener(this);
        linkIdList=new ArrayList<Long>();
        fybIsSubmittedList=new ArrayList<String>();
        // Private preferences file opened once per activity instance.
        _sharedpreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

    }

    /**
     * Posted so the bar has been measured: moving it down by its measured height puts it just off
     * screen without animation. It also marks the toolbar closed and closes an open result popup,
     * so search results stop appearing.
     */
    public void resetBottomBar() {
        mBottomBar.post(new Runnable() {
            @Override
            public void run() {
                mBottomBar.setTranslationY(mBottomBar
                        .getMeasuredHeight());
                GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
                if(mListPopupWindow !=null && mListPopupWindow.isShowing()) {
                    mListPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Launches the help overlay at most once per user: the resource flag must enable help and the
     * database must say this user has not seen the player help. Request code 7 brings control back
     * to onActivityResult, which may then show a deferred read-aloud popup.
     */
    private void startHelpScreenActivity(){

        if (getResources().getBoolean(R.bool.isHelpvisible)) {
            boolean isBookSeenAlready = DBController.getInstance(this).getManager().isBookPlayerHelpScreenSeen(UserController.getInstance(this).getUserVO().getUserID());

            if (!isBookSeenAlready) {
                Intent i = new Intent(KitabooEnterpriseReader.this, KitabooHelpScreenActivity.class);
                Bundle extras =new Bundle();
                // Key 0 carries the action bar targets and key 1 the player targets; the map goes
                // into the intent as a serializable extra named "coll".
                HashMap<Integer,ArrayList<HelpVo>> hashMap = new HashMap<>();
                hashMap.put(0, _collOfHelp);
                hashMap.put(1, _collOfHelpPlayer);

                extras.putSerializable("coll",hashMap);
                i.putExtras(extras);
                startActivityForResult(i, 7);
            }

        }
    }

    /**
     * Styles the action bar and bottom bar from user settings and registers one-shot layout
     * listeners that record help-screen targets once real positions are known.
     */
    private void setupActionBar(){
		try 
		{
			// Clears the platform's private permanent-menu-key flag through reflection so the
			// overflow button shows in the action bar even on devices with a menu key; any
			// exception is swallowed and the default behavior stays.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} 
		catch (Exception ex) 
		{
		}

        // Header and footer colors are color strings in the user settings; parseColor throws on an
        // invalid one.
        ColorDrawable actionbarBackgroundHeader = new ColorDrawable(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_header()));
        getActionBar().setBackgroundDrawable(actionbarBackgroundHeader);


		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setHomeButtonEnabled(true);

        ColorDrawable actionbarBackgroundFooter = new ColorDrawable(Color.parseColor(UserController.getInstance(this).getUserSettings().getReaderFooter()));
        mBottomBar.setAlpha(1);
        mBottomBar.findViewById(R.id.bottomBarContainer).setBackgroundDrawable(actionbarBackgroundFooter);
        // Starts the bottom bar hidden below its own height; showBottomBar slides it back in.
        resetBottomBar();

        // Runs once after the first layout pass: records the thumbnail button's relative and
        // screen position for the help screen, then checks whether every target has been
        // collected.
        mBtnThumbnail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                mBtnThumbnail.getLocationOnScreen(location);
                _collOfHelpPlayer.add(new HelpVo(R.string.help_show_thumbnail_txt, mBtnThumbnail.getX(),
                        mBtnThumbnail.getY(), location[0], location[1], mBtnThumbnail.getWidth(), mBtnThumbnail.getHeight(),
                        PlayerUIConstants.TB_THUMBNAILS_IC_TEXT, true,false));
                // With bookmarks off the player list is complete with one entry (the thumbnail);
                // with bookmarks on it needs two (thumbnail and bookmark). The action bar list
                // must hold exactly six entries here, so with another number of items only the
                // action-item listeners can start the help screen.
                if (!UserController.getInstance(getApplicationContext()).getUserSettings().getIsmBookmarkEnable()){
                    if (_collOfHelp.size() == 6 && _collOfHelpPlayer.size() == 1) {
                        startHelpScreenActivity();
                    }
                } else {
                    if (_collOfHelp.size() == 6 && _collOfHelpPlayer.size() == 2) {
                        startHelpScreenActivity();
                    }
                }
                // Removing the listener makes it run once; before API 16 only the older method
                // name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mBtnThumbnail.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mBtnThumbnail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Records the right bookmark view as a help target only when bookmarks are enabled; when
        // they are disabled it only repeats the launch check. Whichever of the two listeners runs
        // last sees the complete player list.
        _rightbookmarkview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                _rightbookmarkview.getLocationOnScreen(location);
                if (!UserController.getInstance(getApplicationContext()).getUserSettings().getIsmBookmarkEnable()){
                    if (_collOfHelp.size() == 6 && _collOfHelpPlayer.size() == 1) {
                        startHelpScreenActivity();
                    }
                } else {
                    _collOfHelpPlayer.add(new HelpVo(R.string.help_addbookmark_txt,_rightbookmarkview.getX(),
                            _rightbookmarkview.getY(),location[0],location[1],_rightbookmarkview.getWidth(),_rightbookmarkview.getHeight(),
                            PlayerUIConstants.BM_IC_TEXT,false,false));
                    if (_collOfHelp.size() == 6 &&_collOfHelpPlayer.size() == 2){
                        startHelpScreenActivity();
                    }
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    _rightbookmarkview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    _rightbookmarkview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // The home icon is drawn from the icon font in the reader icon color.
        IconDrawable upDrawable = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_BACK_TO_BOOKSHELF_IC_TEXT,
                getResources().getString(R.string.kitaboo_font_file_name));
        upDrawable.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
        getActionBar().setIcon(upDrawable);
        // Builds a back item from the same notification-icon layout used by the toolbar items,
        // styled like them.
        mBackItem=LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
        IconTextView btnToc = (IconTextView) mBackItem.findViewById(R.id.ugc_icon);
        TextView shareCountView = (TextView) mBackItem.findViewById(R.id.ugc_share_count);
        btnToc.setAllCaps(false);
        btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
        btnToc.setText(PlayerUIConstants.TB_BACK_TO_BOOKSHELF_IC_TEXT);
        btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
        btnToc.setBackgroundColor(Color.TRANSPARENT);
        btnToc.setTextSize(32.0f);
        mBackItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    Log.e("Location of mTocItem","loc[0]"+location[0]);
                    Log.e("Location1 of mTocItem","loc[1]"+location[1]);
                    TextView tv = new TextView(getApplicationContext());
                    tv.setText("Hi");
                    tv.setTextColor(Color.YELLOW);
                    tv.setGravity(Gravity.CENTER);
                    FrameLayout.LayoutParams paramsExample = new FrameLayout.LayoutParams(v.getWidth(),v.getHeight());
                    paramsExample.leftMargin = location[0];
                    paramsExample.topMargin = location[1];
                    tv.setLayoutParams(paramsExample);
                    addContentView(tv, paramsExample);
                }
            }
        });
		
	}

	/**
	 * Keeps the menu so it can be rebuilt later; setStateOfActionBar clears whatever the XML
	 * inflated and adds the items chosen at runtime.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kitaboo_mobile, menu);
        mMenu = menu;
        setStateOfActionBar();
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * Single tap handler for both regular menu items and the custom action views, which call it
	 * with their MenuItem so highlighting and dispatch behave the same.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    // Any action other than play/pause first pauses running read-aloud through
	    // configureActionBarIcons, which also rebuilds the menu with the play icon.
	    if(mAudioSyncIsPlaying) {
            if(item.getItemId() != R.id.topbar_aloudplay) {
                configureActionBarIcons();
            }
        }

        // For every item but home: clear all highlights, then paint the tapped item in the
        // selected colors. Items with custom action views are colored on their inner icon view;
        // others color the icon drawable and the view found under the item's id.
        if(item.getItemId()!=android.R.id.home){
            unSelectAllIcons();
            if(item.getItemId() == R.id.topbar_ugc_data){
                if(mUgcItem != null){
                    ((IconTextView) mUgcItem.findViewById(R.id.ugc_icon)).setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_color()));
                    mUgcItem.findViewById(R.id.ugc_icon).setBackgroundColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_background()));
                }
            }else if(item.getItemId() == R.id.topbar_book_data){
                if(mTocItem != null){
                    ((IconTextView) mTocItem.findViewById(R.id.ugc_icon)).setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_color()));
                    mTocItem.findViewById(R.id.ugc_icon).setBackgroundColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_background()));
                }
            }
            else if (item.getItemId() == R.id.topbar_readaloud) {
                // Recoloring failures are only logged, so the read-aloud action still runs.
                try {
                    if (mAudioSyncItem != null) {
                        ((IconTextView) mAudioSyncItem.findViewById(R.id.ugc_icon)).setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_color()));
                        mAudioSyncItem.findViewById(R.id.ugc_icon).setBackgroundColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_background()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                ((IconDrawable)mMenu.findItem(item.getItemId()).getIcon()).color(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_color()));
                findViewById(item.getItemId()).setBackgroundColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_selected_background()));
            }

            // The open tool dialog is closed and a close notification is broadcast before
            // dispatching, so only one tool is active at a time.
            dismissDialog();

            GlobalDataManager.getInstance().notifyCloseYoutubeChange();
            takeActionAccordingToID(item.getItemId());
        }else if(item.getItemId()==android.R.id.home){
            // Home while in search mode: the search item is missing because the menu was cleared,
            // so the normal items, bottom bar and hidden keyboard are restored first. Without
            // search enabled, or outside search mode, only the dialog is closed.
            if(mMenu.findItem(R.id.topbar_search)==null){
                if(UserController.getInstance(this).getUserSettings().getIsSearchEnabled()){
                    getActionBar().setDisplayShowCustomEnabled(false);
                    Utils.hideKeyboard(this,mSearchView);
                    addMenuItemsToActionbar();
                    showBottomBar();
                }else{
                    dismissDialog();
                }
            }else{
                dismissDialog();
            }
            // Home always ends in onBackPressed through the dispatcher, even after leaving search
            // mode.
            takeActionAccordingToID(item.getItemId());
        }
		
		// Any menu action also slides an open thumbnail strip down and removes it.
		if(mPageThumbnailcontainer.getVisibility()==View.VISIBLE)
        {

            mPageThumbnailcontainer.post(new Runnable() {
                @Override
                public void run() {
                    mPageThumbnailcontainer.setTranslationY(mPageThumbnailcontainer.getMeasuredHeight());
                }
            });
            hideThumbnailContainer();
        }
		return super.onOptionsItemSelected(item);
	}

    /**
     * Returns every known toolbar item to the normal icon color on a transparent background. Each
     * item is reset only if it is present in the current menu; custom action views get the footer
     * color as their background.
     */
    private void unSelectAllIcons(){
        if(mMenu != null) {

            if (mMenu.findItem(R.id.topbar_ugc_data) != null) {
                if(mUgcItem != null)
                {
                    mUgcItem.findViewById(R.id.ugc_icon).setBackgroundColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().getReaderFooter()));
                ((IconTextView) mUgcItem.findViewById(R.id.ugc_icon)).setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));
                }

                // findViewById with a menu item id finds that item's view in the action bar; the
                // IconDrawable cast holds because addMenuItemsToActionbar sets icons of that type.
                findViewById(R.id.topbar_ugc_data).setBackgroundColor(Color.TRANSPARENT);
                ((IconDrawable) mMenu.findItem(R.id.topbar_ugc_data).getIcon()).color(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));
            }
            if (mMenu.findItem(R.id.topbar_book_data) != null) {
                if(mTocItem != null) {
                    mTocItem.findViewById(R.id.ugc_icon).setBackgroundColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().getReaderFooter()));
                    ((IconTextView) mTocItem.findViewById(R.id.ugc_icon)).setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));
                }

                findViewById(R.id.topbar_book_data).setBackgroundColor(Color.TRANSPARENT);
                ((IconDrawable) mMenu.findItem(R.id.topbar_book_data).getIcon()).color(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));
            }
            if (mMenu.findItem(R.id.topbar_stickynote) != null) {
                findViewById(R.id.topbar_stickynote).setBackgroundColor(Color.TRANSPARENT);
                ((IconDrawable) mMenu.findItem(R.id.topbar_stickynote).getIcon()).color(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));
            }
            if (mMenu.findItem(R.id.topbar_review) != null) {
                findViewById(R.id.topbar_review).setBackgroundColor(Color.TRANSPARENT);
                ((IconDrawable) mMenu.findItem(R.id.topbar_review).getIcon()).color(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));
            }
            if (mMenu.findItem(R.id.topbar_clear) != null) {
                findViewById(R.id.topbar_clear).setBackgroundColor(Color.TRANSPARENT);
                ((IconDrawable) mMenu.findItem(R.id.topbar_clear).getIcon()).color(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));
            }
            if (mMenu.findItem(R.id.topbar_readaloud) != null) {
                findViewById(R.id.topbar_readaloud).setBackgroundColor(Color.TRANSPARENT);
                ((IconDrawable) mMenu.findItem(R.id.topbar_readaloud).getIcon()).color(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));
            }
        }
    }
    /**
     * Dispatcher for every toolbar id. Each call first minimizes the floating HTML view, stops any
     * inline video player and dismisses the current tool dialog; most branches also send
     * read-aloud state 2, which the play handling below marks as pause, so audio stops while a
     * tool is in use.
     */
    private void takeActionAccordingToID(int id){
        FloatingHTMLViewService.forceMinimize(0);

        if(InlineVideoHelper.getVideoInstance(getBaseContext()).getPlayerRef()!=null)
            if(InlineVideoHelper.getVideoInstance(getBaseContext()).getPlayerRef().getPlayerHelper()!=null)
                InlineVideoHelper.getVideoInstance(getBaseContext()).getPlayerRef().getPlayerHelper().stop();
		if(mDialog!=null)
		{
			// dismissAllowingStateLoss avoids the exception a normal dismiss throws once the
			// activity state has been saved.
			mDialog.dismissAllowingStateLoss();
		}
        // My-data and table of contents are dialog fragments built by the tools factory, anchored
        // to the tapped item's view and tagged with the tool name.
        if(id == R.id.topbar_ugc_data) {
			mIsContentFragmentLoaded=true;
			mDialog = (DialogFragment)ToolsFactory.getFragmentForToolType(ToolsAdapter.TOOL.MYDATA, KitabooEnterpriseReader.this, findViewById(id));
			mDialog.show(getSupportFragmentManager(), ToolsAdapter.TOOL.MYDATA.toString());
            GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);

        }else if(id == R.id.topbar_pen_tool){
            // Only raises the pen bar flag on the shared book data and pauses audio;
            // openPentoolbar is where the pen toolbar is built.
            GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(true);
            GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);

        }else if(id == R.id.topbar_protractor){
            // The protractor is refused in landscape with a yes/no alert; in portrait the book
            // data flag opens it.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                View mLayoutView = new View(KitabooEnterpriseReader.this);
                DialogUtils.showYesNoAlert(mLayoutView, KitabooEnterpriseReader.this, getResources().getString(R.string.alert_title), getResources().getString(R.string.sticky_note_not_supported), KitabooEnterpriseReader.this);
            }else{
                GlobalDataManager.getInstance().getLocalBookData().setProtractorBarOpen(true);
                GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);
            }
        }
        else if(id == R.id.topbar_search) {
            dismissDialog();
            removeMenuItemsFromActionbar();
            // The floating view is minimized to the keyboard's approximate height so the keyboard
            // does not cover it.
            FloatingHTMLViewService.forceMinimize((int) getResources().getDimension(R.dimen.keyboard_approx_height));
            mSearchView = new KitabooSearchView(getApplicationContext());
            mSearchView.setMaxLength(maxLength);
            // Field width follows the pages container: three quarters of its height in landscape,
            // two thirds of its width in portrait. For example a 1200 px wide portrait container
            // gives an 800 px field.
            if (GlobalDataManager.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                mSearchView.setLayoutParams(new RelativeLayout.LayoutParams(GlobalDataManager.getInstance().getPagesContainerHeight() * 3 / 4, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                mSearchView.setLayoutParams(new RelativeLayout.LayoutParams(GlobalDataManager.getInstance().getPagesContainerWidth() * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mSearchView.setGravity(Gravity.LEFT);
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setOnSearchClickListener(this);
            mSearchView.requestFocusFromTouch();
            mSearchView.setSearchViewIcon(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
            mSearchView.setUpSearchPlate(getResources().getString(R.string.resource_search_hint), Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()), getResources().getColor(R.color.reader_search_bg), Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mSearchView.setCloseIcon(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()), true);
            } else {
                mSearchView.setCloseIcon(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()), false);
            }
            // A previous query is restored and submitted, which goes through onQueryTextSubmit and
            // schedules a fresh debounced search.
            if (!GlobalDataManager.getInstance().getSearchText().isEmpty())
                mSearchView.setQuery(GlobalDataManager.getInstance().getSearchText(), true);
            // Forces the keyboard open, since the new field was not focused by a touch.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);


            // The wrapper is built with the action bar's themed context, so the field's
            // RelativeLayout params apply and it matches the bar's styling.
            RelativeLayout relative = new RelativeLayout(getActionBar().getThemedContext());
            relative.addView(mSearchView);
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setCustomView(relative);
            GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);
        }
        else if(id == R.id.topbar_book_data) {
            // Table of contents opens the same way as my-data, as a dialog fragment tagged with
            // its tool name.
            mIsContentFragmentLoaded=true;
            mDialog = (DialogFragment)ToolsFactory.getFragmentForToolType(ToolsAdapter.TOOL.TOC, KitabooEnterpriseReader.this, findViewById(id));
            mDialog.show(getSupportFragmentManager(), ToolsAdapter.TOOL.TOC.toString());
            GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);

        }
        else if (id == R.id.topbar_readaloud) {
            // Shows the read-aloud options only when no fragment tagged "dialog" is present, so
            // repeated taps do not stack copies.
            GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev == null) {
                mReadAloudDialog.show(getFragmentManager(), "dialog");
            }
        }
        else if (id == R.id.topbar_aloudplay) {
            // Play/pause. With Read To Me or auto play active, it either restarts playback after
            // auto-scroll or toggles between pause and resume; with Let Me Read it only clears the
            // flags. The menu is rebuilt at the end so the slot shows play, pause or a dimmed play
            // icon.
            if(GlobalDataManager.getInstance().getLocalBookData().isReadToMe() ||
                    GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay()) {
                //There are 3 cases here-
                //1.For Read To Me(Rarely, since play button is disabled when available)
                //2.Play current page audio after user close the pop-up without clicking on any of the option.
                //3.Play current page audio when you click on play button and audio is available.

                if(GlobalDataManager.getInstance().getLocalBookData().isAutoScroll()) {
                    // After auto-scroll, a start is scheduled one second ahead, replacing any
                    // pending one; auto-scroll is then switched off so the next tap toggles
                    // normally.
                    if(mAutoPlayHandler != null && mAutoPlayRunnable != null) {
                        mAutoPlayHandler.removeCallbacks(mAutoPlayRunnable);
                    }

                    if(mAutoPlayHandler == null) {
                        mAutoPlayHandler = new Handler();
                    }

                    //Auto-play is delayed so that continuous scrolling does not start it repeatedly
                    mAutoPlayHandler.postDelayed(mAutoPlayRunnable, SEC_DELAY);

                    //Below case when current page has audio for case 2
                    boolean isCurrentPageHasAudio = mReadAloudDialog.hasAudio(GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID());
                    if(GlobalDataManager.getInstance().getLocalBookData().isReadToMe() && !isCurrentPageHasAudio) {
                        // If the page has audio then no need to change mAudioSyncIsPlaying.
                        // other wise we need to change mAudioSyncIsPlaying false to display play button properly
                        mAudioSyncIsPlaying = false;
                    }
                    GlobalDataManager.getInstance().getLocalBookData().setAutoScroll(false);
                    mReadAloudDialog.playCurrentPageAudio(6);
                } else {

                    // Playing: send pause (state 2), remember the pause so the next tap resumes,
                    // and record that a read-aloud type had been used.
                    if (mAudioSyncIsPlaying) {
                        mAudioSyncIsPlaying = false;
                        mShouldReadAloudAudioPause = true;
                        GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);// Pause current page audio
                        GlobalDataManager.getInstance().getLocalBookData().setPreviousReadAloudType(true);
                    } else {

                        // Resume only when something was paused or Read To Me was chosen
                        // automatically; otherwise the tap changes nothing but the menu.
                        if (mShouldReadAloudAudioPause || isReadToMeDefaultOption) {
                            /* isReadToMeDefaultOption is set when Read To Me was picked by default */
                            isReadToMeDefaultOption = false;

                            // When a read-aloud type was used before, resume by selecting the
                            // current page's audio link and refreshing page assets with auto play
                            // on; a link id of 0 or less means the page has no audio and nothing
                            // is selected. Otherwise the current page audio is played with state
                            // 1.
                            if (GlobalDataManager.getInstance().getLocalBookData().getPreviousReadAloudType() != LocalBookVO.ReadAloudType.NONE) {
                                long currentPageLinkID = mReadAloudDialog.getCurrentPageAudioResource(GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID());
                                if (currentPageLinkID > 0) {
                                    GlobalDataManager.getInstance().setTocSelectLinkId(currentPageLinkID);
                                    GlobalDataManager.getInstance().setAutoPlay(true);
                                    GlobalDataManager.getInstance().refreshAssestOnPage();
                                }
                                GlobalDataManager.getInstance().getLocalBookData().setPreviousReadAloudType(true);
                            } else {
                                GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(1);// Play current page audio
                            }
                            mAudioSyncIsPlaying = true;
                            mShouldReadAloudAudioPause = false;
                            mPlayButtonPaused = false;

                            if(shouldDisablePlayButton()) {
                                //Show a dimmed play button when playing is not possible
                                GlobalDataManager.getInstance().getLocalBookData().setReadAloudAudioPlaying(false);
                                IconDrawable mAudioPlay = new IconDrawable(getApplicationContext(), PlayerUIConstants.AUDIO_PLAY_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
                                mAudioPlay.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                                mAudioPlay.actionBarSize().setAlpha(100);
                                mMenu.add(0, R.id.topbar_aloudplay, 0, R.string.topbar_aloudplay).setIcon(mAudioPlay).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            }
                        }
                    }
                }
            }
            else { /* For Let me Read */
                /* The play button should not be clicked for Let Me Read; reset the flags. */
                mAudioSyncIsPlaying = false;
                mShouldReadAloudAudioPause = false;
            }
            // Rebuilds the menu so the play slot matches the flags set above.
            addMenuItemsToActionbar();

        }
        else if(id == R.id.topbar_settings) {
        }
		else if(id ==R.id.btnThumbnails) {
			// Toggles the thumbnail strip; running audio is paused first and the menu rebuilt with
			// the play icon.
			FloatingHTMLViewService.forceMinimize((int) getResources().getDimension(R.dimen.keyboard_approx_height));
			configureActionBarIcons();

			mIsContentFragmentLoaded=true;
            dismissDialog();
            if(mSearchView!=null){

            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Open strip: slide it down and remove its fragment; closed strip: add the fragment
            // and slide it in.
            if(mPageThumbnailcontainer.getVisibility()==View.VISIBLE)
            {

                mPageThumbnailcontainer.post(new Runnable() {
                    @Override
                    public void run() {
                        mPageThumbnailcontainer.setTranslationY(mPageThumbnailcontainer.getMeasuredHeight());
                    }
                });
                hideThumbnailContainer();
            }
            else{
                showThumbnailContainer();
            }

            GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);


        } else if(id == R.id.topbar_review){
            // Instructors get the teacher assessment panel, and everyone else gets the submit
            // dialog. The role name is compared the same way as when the review icon is chosen.
            if (UserController.getInstance(this).getUserVO().getRoleName() != null
                    && UserController.getInstance(this).getUserVO().getRoleName().equals("INSTRUCTOR")) {
                // Instructors get no dialog here; flags on the book data switch on teacher mode
                // and the assessment panel and close the pen bar and toolbar, and whatever listens
                // to those flags opens the panel.
                GlobalDataManager.getInstance().getLocalBookData().setIsTeacherActive(true);
                GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(false);
                GlobalDataManager.getInstance().getLocalBookData().setAssesmentOpen(true);
                GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
                if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
                    mListPopupWindow.dismiss();
                }
            }else{
                GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
                if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
                    mListPopupWindow.dismiss();
                }
                // Other users get the submit confirmation; the yes answer reaches onPostiveClick
                // with FLAG_IS_SUBMIT_CLICKED set.
                openSyncDialog();
            }
            GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);

        }else if(id==R.id.topbar_clear){
            GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
            if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
                mListPopupWindow.dismiss();
            }
            // Clear asks for confirmation; a yes in onPostiveClick deletes the stored answers on
            // the visible pages.
            openFibClearDialog();
        }
        else if (id == android.R.id.home) {
            // Home goes back, which stops the floating service and any playing audio in
            // onBackPressed.
            onBackPressed();
        }
        else if (id == R.id.topbar_stickynote) {

            // From API 23 the sticky note overlay needs draw-over-other-apps permission. Without
            // it the system overlay settings screen opens with request code 5, and
            // onActivityResult runs the sticky note action once permission is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!Settings.canDrawOverlays(this)) {
                    String packageName = getPackageName();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                    startActivityForResult(intent, 5);
                } else {
                    stickyNoteClickAction();
                }
            } else {
                stickyNoteClickAction();
            }
            GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);

        }
    }

    /**
     * Closes the toolbar and any result popup, minimizes the floating view above the keyboard
     * height, switches the player into sticky-note mode and asks the book data to open the overlay
     * for this activity.
     */
    private void stickyNoteClickAction() {
        GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
        FloatingHTMLViewService.forceMinimize((int) getResources().getDimension(R.dimen.keyboard_approx_height));

        /* Close search popup if visible */
        if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
            mListPopupWindow.dismiss();
        }

        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.STICKYNOTE);
        GlobalDataManager.getInstance().getLocalBookData().openStickyNoteOverlay(KitabooEnterpriseReader.this);
    }

    /**
     * Asks the user to confirm submitting the book's activity data. When the database reports data
     * to submit, a yes/no alert appears with a class or individual message depending on class
     * association; otherwise an OK alert says there is nothing to submit. The flag is set first so
     * a yes is treated as a submit.
     */
    private void openSyncDialog() {
        GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);
        FLAG_IS_SUBMIT_CLICKED = true;
        if (DBController.getInstance(this).getManager().checkForActivitySubmitDAata(UserController.getInstance(this).getUserVO().getUserID(), GlobalDataManager.getInstance().getLocalBookData().getBookID())) {
            if(GlobalDataManager.getInstance().getLocalBookData().IsClassAssociated()) {
                DialogUtils.showYesNoAlert(new View(this), KitabooEnterpriseReader.this, getResources().getString(R.string.sync_title), getResources().getString(R.string.sync_message), this);
            } else {
                DialogUtils.showYesNoAlert(new View(this), KitabooEnterpriseReader.this, getResources().getString(R.string.sync_title), getResources().getString(R.string.individual_sync_message), this);
            }
        } else {
            DialogUtils.showOKAlert(new View(this), 0, this, getResources().getString(R.string.sync_title), getResources().getString(R.string.sync_message_nodata), this);
        }
        if (GlobalDataManager.getInstance().getLocalBookData().isToolbarOpen()) {
            GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
        }
    }

    /**
     * Offers to clear answers when the book has data to submit or is not tied to a class; for a
     * class book with no data no dialog appears and the tap has no effect.
     */
    private void openFibClearDialog() {
        FLAG_IS_SUBMIT_CLICKED = false;
        if(DBController.getInstance(this).getManager().checkForActivitySubmitDAata(UserController.getInstance(this).getUserVO().getUserID(),GlobalDataManager.getInstance().getLocalBookData().getBookID()) || !GlobalDataManager.getInstance().getLocalBookData().IsClassAssociated()){
            DialogUtils.showYesNoAlert(new View(this), KitabooEnterpriseReader.this, getResources().getString(R.string.sync_clear_title), getResources().getString(R.string.sync_clear_message), this);
        }
    }

    /**
     * Shows the floating view again and brings back both bars unless teacher mode owns the screen.
     */
    @Override
    public void onResume() {
		super.onResume();
        mIsActivityOnPause = false;
        FloatingHTMLViewService.setVisibility(View.VISIBLE);
        if (!GlobalDataManager.getInstance().getLocalBookData().getIsTeacherActive()) {
            openMainbar();
        }

        // shouldShowRequestPermissionRationale returns true after the user denied storage
        // permission without choosing never to ask again; the reader then shows a message and
        // closes.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, getResources().getString(R.string.permission_never_ask_msg), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Hides the floating view, pauses audio, releases the wake lock and hides the keyboard unless
     * the activity is finishing. If audio was playing, the paused flags are set through
     * configureActionBarIcons and mWasInOnPause records it.
     */
    @Override
    protected void onPause() {

        mIsActivityOnPause = true;
        FloatingHTMLViewService.setVisibility(View.GONE);
        GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);
        releaseLock();

        if (!this.isFinishing()) {
            dismissKeyboard();
        }

        if (mAudioSyncIsPlaying) {
            configureActionBarIcons();
            mWasInOnPause = true;
        }
        super.onPause();

    }

    /**
     * Stops the floating HTML service, closes keyboard, popup and dialog, drops the wake lock and
     * sends stop (state 3) when audio is playing, before the normal back handling finishes the
     * activity. Both checks can send stop for the same playback.
     */
    @Override
    public void onBackPressed() {
        stopService(new Intent(KitabooEnterpriseReader.this, FloatingHTMLViewService.class));
        dismissKeyboard();
        dismissSearchPopUp();
        dismissDialog();
        releaseLock();
        if(mAudioSyncIsPlaying) {
            GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(3);
        }

        // Stopping the previously playing
        // audio while user navigates back from the reader
        if (GlobalDataManager.getInstance().getLocalBookData().getAudioIsPlaying()){
            GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(3);
        }

        super.onBackPressed();
    }

    @Override
	protected void onStop() {
        // The floating view follows the activity's visibility: hidden on stop, shown again on
        // start.
        FloatingHTMLViewService.setVisibility(View.GONE);
		super.onStop();
	}

    @Override
    protected void onStart() {
        FloatingHTMLViewService.setVisibility(View.VISIBLE);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
	    // Stops the floating service on destroy, since back navigation is not the only way the
	    // activity ends.
	    stopService(new Intent(KitabooEnterpriseReader.this, FloatingHTMLViewService.class));
		super.onDestroy();
	}

    private void dismissKeyboard(){
        Utils.hideKeyboard(this);
    }

    /**
     * The popup is set to null after dismissing, so showPopupWindow later builds a fresh one
     * anchored to the current search view.
     */
    private void dismissSearchPopUp() {
        if (mListPopupWindow != null && mListPopupWindow.isShowing()){
            mListPopupWindow.dismiss();
            mListPopupWindow=null;
        }
    }

    @Override
	public void openMainbar() {
        showBottomBar();
        showActionBar();
	}

	@Override
	public void closeMainbar() {
        hideActionBar();
        hideBottomBar();
        dismissDialog();
	}
	

	/**
	 * Shows the bar and refreshes the count of newly shared notes from the database before
	 * updating the my-data badge.
	 */
	private void showActionBar(){		
		getActionBar().show();

        // Share Count
        GlobalDataManager.getInstance().getLocalBookData().setSharedNewNoteCount(DBController.getInstance(this).getManager().getNewNoteShareData(UserController.getInstance(this).getUserVO().getUserID(),GlobalDataManager.getInstance().getLocalBookData().getBookID()));
        updateUGCBadge();

        // Posted so the action bar has been laid out. The overflow button is found by its
        // accessibility description and its image replaced with the icon-font overflow glyph in
        // the reader color; when no ImageButton matches, the default image stays.
        mBtnThumbnail.post(new Runnable() {
            @Override
            public void run() {

                final String overflowDesc = getString(R.string.accessibility_overflow);
                final ArrayList<View> outViews = new ArrayList<View>();
                getWindow().getDecorView().findViewsWithText(outViews, overflowDesc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (!outViews.isEmpty() && outViews.get(0) instanceof ImageButton) {
                    ImageButton overflow = (ImageButton) outViews.get(0);
					IconDrawable upDrawable = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_OVERFLOW_IC_TEXT,
							getResources().getString(R.string.kitaboo_font_file_name));
                    upDrawable.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                    overflow.setImageDrawable(upDrawable);
                }
            }
        });
	}
	
	/**
	 * Hides the keyboard of the last search field, clears highlights and hides the bar.
	 */
	private void hideActionBar(){
		if(mSearchView!=null){
			Utils.hideKeyboard(this,mSearchView);
		}
        unSelectAllIcons();
		getActionBar().hide();
	}
	
	/**
	 * Closes an open thumbnail strip, then animates the bar from its current offset down by its
	 * height. When the animation ends, unless pen or protractor mode owns the action bar, the
	 * custom view is dropped and the normal items rebuilt, which also ends search mode.
	 */
	public void hideBottomBar(){

		try 
		{
			mBottomBar.clearAnimation();
            if(mPageThumbnailcontainer.getVisibility()==View.VISIBLE) {
                hideThumbnailContainer();
            }
			ObjectAnimator transAnimation = ObjectAnimator
					.ofFloat(
							mBottomBar,
							"translationY",
							mBottomBar.getTranslationY(),
							mBottomBar.getHeight());
			transAnimation.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
                    if(GlobalDataManager.getInstance().getCurrMode()!= GlobalDataManager.PlayerState.PEN_ENABLE && GlobalDataManager.getInstance().getCurrMode()!= GlobalDataManager.PlayerState.PROTRACTOR) {
                        getActionBar().setDisplayShowCustomEnabled(false);
                        addMenuItemsToActionbar();
                    }
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			transAnimation.start();
			
		} 
		catch (Exception e) 
		{
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}
	
	/**
	 * Starts the slide-down animation, removes the thumbnails fragment by its tool-name tag and
	 * sets the strip GONE; exceptions are printed only in debug builds.
	 */
	public void hideThumbnailContainer(){

		try 
		{
			mPageThumbnailcontainer.clearAnimation();
			ObjectAnimator transAnimation = ObjectAnimator
					.ofFloat(
							mPageThumbnailcontainer,
							"translationY",
							mPageThumbnailcontainer.getTranslationY(),
							mPageThumbnailcontainer.getHeight());
			transAnimation.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {

				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			transAnimation.start();
			ArrayList<String> fargmentTag=new ArrayList<>();
			fargmentTag.add(ToolsAdapter.TOOL.THUMBNAILS.toString());
			Utils.removeFragements(this, false,fargmentTag);
			mPageThumbnailcontainer.setVisibility(View.GONE);
		} 
		catch (Exception e) 
		{
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}


	/**
	 * Makes the strip visible, adds a new thumbnails fragment tagged with the tool name (the tag
	 * hideThumbnailContainer removes) and slides the strip to offset 0. Each call adds a fragment,
	 * so callers check visibility and hide first.
	 */
	public void showThumbnailContainer(){

		try
		{
            FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mPageThumbnailcontainer.setVisibility(View.VISIBLE);
			fragmentTransaction.add(R.id.thumbnailview, ToolsFactory.getFragmentForToolType(ToolsAdapter.TOOL.THUMBNAILS, getApplicationContext(),
					findViewById(R.id.btnThumbnails)), ToolsAdapter.TOOL.THUMBNAILS.toString());
			fragmentTransaction.commit();

			ObjectAnimator transAnimation = ObjectAnimator
					.ofFloat(
							mPageThumbnailcontainer,
							"translationY",
							mPageThumbnailcontainer.getTranslationY(),
							0);
			transAnimation.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			transAnimation.start();


		}
		catch (Exception e)
		{
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}
	
	/**
	 * Minimizes the floating view to the bottom bar's approximate height, refreshes the page label
	 * and slides the bar back to offset 0.
	 */
	public void showBottomBar(){
		FloatingHTMLViewService.forceMinimize((int) getResources().getDimension(R.dimen.bottombar_approx_height));
		try 
		{
			mBottomBar.clearAnimation();
			setCurrentPage();
			ObjectAnimator transAnimation = ObjectAnimator
					.ofFloat(
							mBottomBar,
							"translationY",
							mBottomBar.getTranslationY(),
							0);
			transAnimation.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			transAnimation.start();
			
		} 
		catch (Exception e) 
		{
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}
	
	/**
	 * Builds the page label from string resources plus folio ids. The last folio id in the page
	 * collection is the total, or "0" when pages are not loaded yet. For a spread showing folios
	 * 12 and 13 of a book ending at 200 the label reads page 12 - 13 of 200.
	 */
	private void setCurrentPage() {
		String lastFolioID="0";
		if(GlobalDataManager.getInstance().getLocalBookData().getAllPageColl()!=null)
		{
			lastFolioID = GlobalDataManager.getInstance().getLocalBookData().getAllPageColl().get
					(GlobalDataManager.getInstance().getLocalBookData().getAllPageColl().size() - 1)
					.getFolioID();
		}
		String currentFoilioId = GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID();
		// Maps the current folio id to a page id, which getVisiblePages needs to return the one or
		// two pages on screen.
		GlobalDataManager.getInstance().getLocalBookData().setCurrentPageID(GlobalDataManager.getInstance().getLocalBookData().getCurrPageIDByDisplayNum(currentFoilioId));
		UserPageVO[] mUserPageVOs = GlobalDataManager.getInstance().getLocalBookData().getVisiblePages(GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID());
		if(mUserPageVOs!=null)
		{
			// One page, or an empty right side, shows the current folio; an empty left side shows
			// the right page's folio; otherwise both folios with a dash.
			if(mUserPageVOs.length==1)
				mNumberOfPages.setText(getResources().getString(R.string.reader_page) +" "+ currentFoilioId +" "+getResources().getString(R.string.reader_page_of)+" "+lastFolioID);
			else if(mUserPageVOs[1].getFolioID()==null)
				mNumberOfPages.setText(getResources().getString(R.string.reader_page) +" "+ currentFoilioId +" "+getResources().getString(R.string.reader_page_of)+" "+lastFolioID);
			else if(mUserPageVOs[0].getFolioID()==null)
				mNumberOfPages.setText(getResources().getString(R.string.reader_page) +" "+ mUserPageVOs[1].getFolioID() +" "+getResources().getString(R.string.reader_page_of)+" "+lastFolioID);
			else
				mNumberOfPages.setText(getResources().getString(R.string.reader_page) +" "+ mUserPageVOs[0].getFolioID() +" - "+ mUserPageVOs[1].getFolioID() +" "+getResources().getString(R.string.reader_page_of)+" "+lastFolioID);

		}
	}

	/**
	 * Rebuilds the menu items and styles the bottom-bar thumbnail button with the icon font. It
	 * runs when the menu is created and again when the book's classes have been fetched, since
	 * class association changes the review and clear items.
	 */
	private void setStateOfActionBar(){
	    addMenuItemsToActionbar();
		
		mBtnThumbnail.setAllCaps(false);
		mBtnThumbnail.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
		mBtnThumbnail.setText(PlayerUIConstants.TB_THUMBNAILS_IC_TEXT);
		mBtnThumbnail.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
		mBtnThumbnail.setBackgroundColor(Color.TRANSPARENT);
		mBtnThumbnail.setTextSize(28.0f);
	}
	
	private void removeMenuItemsFromActionbar(){
        // mMenu is null until onCreateOptionsMenu runs, so clearing is skipped before then.
        if(mMenu != null) {
            mMenu.clear();
        }
	}

	/**
	 * Rebuilds the menu from nothing: clears it, adds each item whose resource flag and user
	 * setting allow it, and attaches a freshly inflated action view to most items. The group is
	 * disabled during the rebuild and enabled at the end; any exception is printed and leaves the
	 * menu partly built. Almost every state change calls this, so it has to be repeatable at any
	 * time.
	 */
	private void addMenuItemsToActionbar()
	{
		try
		{
            removeMenuItemsFromActionbar();

            if(mMenu != null)
            {
                mMenu.setGroupEnabled(0, false);
                //Very Important for enable option items and click events.
                mMenu.setGroupCheckable(0, false, false);

                // Table of contents shows when the show_toc resource is true, with no user-setting
                // check.
                if (getResources().getBoolean(R.bool.show_toc)) {

					IconDrawable toc = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_BOOK_DATA_IC_TEXT,
							getResources().getString(R.string.kitaboo_font_file_name));

                    toc.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
					// Add toc as button
                    MenuItem item = mMenu.add(0, R.id.topbar_book_data, 0, R.string.topbar_book_data)
							.setIcon(toc);
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    // Custom Button In Action bar -----------------------------------------------------------------
                    mTocItem = LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                    // Every custom action view uses the same notification-icon layout: an
                    // icon-font text view and a count label, of which only the my-data item uses
                    // the count.
                    IconTextView btnToc = (IconTextView) mTocItem.findViewById(R.id.ugc_icon);
                    TextView shareCountView = (TextView) mTocItem.findViewById(R.id.ugc_share_count);
                    btnToc.setAllCaps(false);
					btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                    btnToc.setText(PlayerUIConstants.TB_BOOK_DATA_IC_TEXT);
                    btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                    btnToc.setBackgroundColor(Color.TRANSPARENT);
                    btnToc.setTextSize(32.0f);
                    // On a layout with real bounds, the item's position is added to the help
                    // targets. The help screen starts once the number of targets equals the number
                    // of menu items and the player list has one or two entries; every rebuild
                    // inflates new views, so later layouts add further entries.
                    mTocItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);

                                _collOfHelp.add(new HelpVo(R.string.help_table_content_text, mTocItem.getX(),
                                        mTocItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                        PlayerUIConstants.TB_BOOK_DATA_IC_TEXT,false,false));
                                if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 || _collOfHelpPlayer.size() == 1)) {
                                    startHelpScreenActivity();
                                }
                            }
                        }
                    });
                    // Tapping the custom view goes through onOptionsItemSelected with the real
                    // menu item, so highlight and dispatch match a normal item tap.
                    mTocItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOptionsItemSelected(mMenu.findItem(R.id.topbar_book_data));
                        }
                    });
                    //---------------------------------
                    mMenu.findItem(R.id.topbar_book_data).setActionView(mTocItem);
                }


				/***************************************
				 * UGC Data
				 ***************************************/
				if(getResources().getBoolean(R.bool.show_my_data) &&
						(UserController.getInstance(getApplicationContext()).getUserSettings().getIsNoteEnabled() || UserController.getInstance(getApplicationContext())
								.getUserSettings().getIsHighlightEnabled()) )
				{
					// My-data shows only when the resource allows it and notes or highlights are
					// enabled for the user.
					IconDrawable ugcData = new IconDrawable(getApplicationContext(),
							PlayerUIConstants.TB_MY_DATA_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
					ugcData.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext())
                            .getUserSettings().get_reader_icon_color()));
                    mMenu.add(0,R.id.topbar_ugc_data, 0,
					R.string.topbar_ugc_data).setIcon(ugcData)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    mUgcItem = LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                    IconTextView btnUGC = (IconTextView) mUgcItem.findViewById(R.id.ugc_icon);
                    TextView _ugc_share_count = (TextView) mUgcItem.findViewById(R.id.ugc_share_count);
                    btnUGC.setAllCaps(false);
					btnUGC.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                    btnUGC.setText(PlayerUIConstants.TB_MY_DATA_IC_TEXT);
                    btnUGC.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                    btnUGC.setBackgroundColor(Color.TRANSPARENT);
                    btnUGC.setTextSize(32.0f);
                    // The badge shows the count of new shared notes in white; at zero the label
                    // becomes invisible but keeps its space.
                    if (mMenu.findItem(R.id.topbar_ugc_data) != null) {
                        if (GlobalDataManager.getInstance().getLocalBookData().getSharedNewNoteCount() > 0) {
                            _ugc_share_count.setVisibility(View.VISIBLE);
                            _ugc_share_count.setText("" + GlobalDataManager.getInstance().getLocalBookData().getSharedNewNoteCount());
                            _ugc_share_count.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            _ugc_share_count.setVisibility(View.INVISIBLE);
                        }
                    }
                    mUgcItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOptionsItemSelected(mMenu.findItem(R.id.topbar_ugc_data));
                        }
                    });
                    mUgcItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);

                                _collOfHelp.add(new HelpVo(R.string.help_my_data_text, mUgcItem.getX(),
                                        mUgcItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                        PlayerUIConstants.TB_MY_DATA_IC_TEXT,false,false));
                                if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 || _collOfHelpPlayer.size() == 1)) {
                                    startHelpScreenActivity();
                                }
                            }
                        }
                    });
                    //---------------------------------
                    mMenu.findItem(R.id.topbar_ugc_data).setActionView(mUgcItem);
                    // A long press shows the item title as a toast near the item. referenceX
                    // starts at the item's horizontal center and, in left-to-right layouts, is
                    // turned into the distance from the right edge because the gravity is END; for
                    // example an item centred at 900 px on a 1080 px screen gives an offset of 180
                    // px.
                    mUgcItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int[] screenPos = new int[2];
                            Rect displayFrame = new Rect();
                            v.getLocationOnScreen(screenPos);
                            v.getWindowVisibleDisplayFrame(displayFrame);

                            final Context context = v.getContext();
                            final int width = v.getWidth();
                            final int height = v.getHeight();
                            final int midy = screenPos[1] + height / 2;
                            int referenceX = screenPos[0] + width / 2;
                            if (ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_LTR) {
                                final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                                referenceX = screenWidth - referenceX; // mirror
                            }
                            Toast cheatSheet = Toast.makeText(context, context.getResources().getString(R.string.topbar_ugc_data), Toast.LENGTH_SHORT);
                            // When the item's vertical center lies within the visible frame
                            // height, the toast sits at the top, offset by the item height;
                            // otherwise it is centered along the bottom.
                            if (midy < displayFrame.height()) {
                                // Show along the top; follow action buttons
                                cheatSheet.setGravity(Gravity.TOP | Gravity.END, referenceX, height);
                            } else {
                                // Show along the bottom center
                                cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
                            }
                            cheatSheet.show();
                            return true;
                        }
                    });
                }

				/***************************************
				 * Pen Tool Show and Hide
				 ***************************************/
				if (getResources().getBoolean(R.bool.show_pen_tool) && UserController.getInstance(getApplicationContext()).getUserSettings().getIsPenEnabled()
						) {

					// Pen item needs both the show_pen_tool resource and pen enabled in the user
					// settings.
					IconDrawable pentool = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_PEN_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
					pentool.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext())
							.getUserSettings().get_reader_icon_color()));
                    mMenu.add(0, R.id.topbar_pen_tool, 0,
							R.string.topbar_pen_tool).setIcon(pentool).setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);

                    mPenItem = LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                    IconTextView btnToc = (IconTextView) mPenItem.findViewById(R.id.ugc_icon);
                    TextView shareCountView = (TextView) mPenItem.findViewById(R.id.ugc_share_count);
                    btnToc.setAllCaps(false);
					btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                    btnToc.setText(PlayerUIConstants.TB_PEN_IC_TEXT);
                    btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                    btnToc.setBackgroundColor(Color.TRANSPARENT);
                    btnToc.setTextSize(32.0f);
                    mPenItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);

                                _collOfHelp.add(new HelpVo(R.string.help_add_pen_annotation, mPenItem.getX(),
                                        mPenItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                        PlayerUIConstants.TB_PEN_IC_TEXT,false,false));
                                if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 || _collOfHelpPlayer.size() == 1)) {
                                    startHelpScreenActivity();
                                }
                            }
                        }
                    });
                    mPenItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOptionsItemSelected(mMenu.findItem(R.id.topbar_pen_tool));
                        }
                    });
                    //---------------------------------
                    mMenu.findItem(R.id.topbar_pen_tool).setActionView(mPenItem);
                }

				/***************************************
				 * Sticky Note Show and Hide
				 ***************************************/
				if (getResources().getBoolean(R.bool.show_sticky_note) && UserController.getInstance(getApplicationContext()).getUserSettings()
						.getIsNoteEnabled()) {

					// Sticky note item needs its resource flag and notes enabled in the user
					// settings.
					IconDrawable stickyNote = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_STICKYNOTE_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
					stickyNote.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext())
							.getUserSettings().get_reader_icon_color()));
                    mMenu.add(0, R.id.topbar_stickynote, 0,
							R.string.topbar_stickynote).setIcon(stickyNote)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mNoteItem = LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                    IconTextView btnToc = (IconTextView) mNoteItem.findViewById(R.id.ugc_icon);
                    TextView shareCountView = (TextView) mNoteItem.findViewById(R.id.ugc_share_count);
                    btnToc.setAllCaps(false);
					btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                    btnToc.setText(PlayerUIConstants.TB_STICKYNOTE_IC_TEXT);
                    btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                    btnToc.setBackgroundColor(Color.TRANSPARENT);
                    btnToc.setTextSize(32.0f);
                    mNoteItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);

                                _collOfHelp.add(new HelpVo(R.string.help_placenote_txt, mNoteItem.getX(),
                                        mNoteItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                        PlayerUIConstants.TB_STICKYNOTE_IC_TEXT,false,false));
                                if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 || _collOfHelpPlayer.size() == 1)) {
                                    startHelpScreenActivity();
                                }
                            }
                        }
                    });
                    mNoteItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOptionsItemSelected(mMenu.findItem(R.id.topbar_stickynote));
                        }
                    });
                    //---------------------------------
                    mMenu.findItem(R.id.topbar_stickynote).setActionView(mNoteItem);
                }

				// Review icon choice: instructors get the teacher glyph only for class books;
				// other users get the student glyph for class books, or for individual books when
				// a visible page has a fill-in-blank activity or the individual submit resource is
				// on. When no glyph is chosen, no review item is added.
				if(getResources().getBoolean(R.bool.show_data_submit) && UserController.getInstance(getApplicationContext())
						.getUserSettings().getIsStudentReviewEnabled())
				{
					IconDrawable review = null;
					Utils.getSharedPreferenceBooleanValue(KitabooEnterpriseReader.this, "isClassAsscocoated", false);

					boolean enableSubmitIndividual = getResources().getBoolean(R.bool.insight_feature_submit);

					if (UserController.getInstance(this).getUserVO().getRoleName() != null
							&& UserController.getInstance(this).getUserVO().getRoleName().equals("INSTRUCTOR")) {

						if (GlobalDataManager.getInstance().getLocalBookData().IsClassAssociated()) {
							// Set Icon for teacher dashboard data
							review = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_TEACHER_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
						}

					} else {

						if (GlobalDataManager.getInstance().getLocalBookData().IsClassAssociated()) {
							// Set Icon for student dashboard data
							review = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_STUDENT_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
						} else if(isFibAvailable || enableSubmitIndividual) {
							review = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_STUDENT_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
						}
					}
					if (review != null) {
						review.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext())
								.getUserSettings().get_reader_icon_color()));

                        mMenu.add(0, R.id.topbar_review, 0,
								R.string.topbar_review).setIcon(review).setShowAsAction(
								MenuItem.SHOW_AS_ACTION_ALWAYS);
                        mSubmitItem = LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                        IconTextView btnToc = (IconTextView) mSubmitItem.findViewById(R.id.ugc_icon);
                        TextView shareCountView = (TextView) mSubmitItem.findViewById(R.id.ugc_share_count);
                        btnToc.setAllCaps(false);
						btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                        // The glyph shown on the action view follows the role, whichever branch
                        // chose the icon above.
                        if (UserController.getInstance(this).getUserVO().getRoleName() != null
                                && UserController.getInstance(this).getUserVO().getRoleName().equals("INSTRUCTOR")) {
                            btnToc.setText(PlayerUIConstants.TB_TEACHER_IC_TEXT);
                        } else {
                            btnToc.setText(PlayerUIConstants.TB_STUDENT_IC_TEXT);
                        }
                        btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                        btnToc.setBackgroundColor(Color.TRANSPARENT);
                        btnToc.setTextSize(32.0f);
                        mSubmitItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                                    int[] location = new int[2];
                                    v.getLocationOnScreen(location);

                                    _collOfHelp.add(new HelpVo(R.string.help_submit_data_txt, mSubmitItem.getX(),
                                            mSubmitItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                            PlayerUIConstants.TB_STUDENT_IC_TEXT,false,false));
                                    if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 || _collOfHelpPlayer.size() == 1)) {
                                        startHelpScreenActivity();
                                    }
                                }
                            }
                        });
                        mSubmitItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOptionsItemSelected(mMenu.findItem(R.id.topbar_review));
                            }
                        });
                        //---------------------------------
                        mMenu.findItem(R.id.topbar_review).setActionView(mSubmitItem);
                    }
				}

				/***************************************
				 * FIB CLEAR Show and Hide
				 ***************************************/
				if(isFibAvailable) {

                    // For class books the clear item also needs the data-clear resource and
                    // student review enabled, whatever the submitted-data check returns; for
                    // individual books only the resource flag is checked.
                    if (GlobalDataManager.getInstance().getLocalBookData().IsClassAssociated()) {
                        if(!DBController.getInstance(this).getManager().checkForActivitySubmitDAata(UserController.getInstance(this).getUserVO().getUserID(),GlobalDataManager.getInstance().getLocalBookData().getBookID())){
                            if (getResources().getBoolean(R.bool.show_data_clear)  && UserController.getInstance(getApplicationContext()).getUserSettings()
                                    .getIsStudentReviewEnabled()) {
                                IconDrawable review = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_CLEAR_FIB_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
                                review.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext())
                                        .getUserSettings().get_reader_icon_color()));

                                mMenu.add(0, R.id.topbar_clear, 0,
                                        R.string.topbar_clear).setIcon(review).setShowAsAction(
                                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                            }
                        } else {
                            if (getResources().getBoolean(R.bool.show_data_clear)  && UserController.getInstance(getApplicationContext()).getUserSettings()
                                    .getIsStudentReviewEnabled()) {
                                IconDrawable review = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_CLEAR_FIB_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
                                review.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext())
                                        .getUserSettings().get_reader_icon_color()));

                                mMenu.add(0, R.id.topbar_clear, 0,
                                        R.string.topbar_clear).setIcon(review).setShowAsAction(
                                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                            }
                        }
                    } else {
                        if (getResources().getBoolean(R.bool.show_data_clear)) {
                            IconDrawable review = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_CLEAR_FIB_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
                            review.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext())
                                    .getUserSettings().get_reader_icon_color()));

                            mMenu.add(0, R.id.topbar_clear, 0,
                                    R.string.topbar_clear).setIcon(review).setShowAsAction(
                                    MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                    }

                    // The action view is inflated whenever fill-in-blank exists, but is attached
                    // only if a clear item was actually added.
                    mFIBItem= LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                    IconTextView btnToc=(IconTextView)mFIBItem.findViewById(R.id.ugc_icon);
                    TextView shareCountView=(TextView)mFIBItem.findViewById(R.id.ugc_share_count);
                    btnToc.setAllCaps(false);
					btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                    btnToc.setText(PlayerUIConstants.TB_CLEAR_FIB_TEXT);
                    btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                    btnToc.setBackgroundColor(Color.TRANSPARENT);
                    btnToc.setTextSize(32.0f);
                    mFIBItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if(left !=0 || top != 0 || right != 0 || bottom != 0) {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);

                                _collOfHelp.add(new HelpVo(R.string.help_clear_data_txt, mFIBItem.getX(),
                                        mFIBItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                        PlayerUIConstants.TB_CLEAR_FIB_TEXT,false,false));
                                if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 || _collOfHelpPlayer.size() == 1)){
                                    startHelpScreenActivity();
                                }
                            }
                        }
                    });
                    mFIBItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOptionsItemSelected(mMenu.findItem(R.id.topbar_clear));
                        }
                    });
                    //---------------------------------
                    if (mMenu.findItem(R.id.topbar_clear) != null) {
                        mMenu.findItem(R.id.topbar_clear).setActionView(mFIBItem);
                    }
				}

				//Show hide This button according to the local booData.

				if (GlobalDataManager.getInstance().getLocalBookData().getAudioBookType().equals("Auto Read Aloud")) {

					/* READ ALOUD (AUDIO SYNC)
					 * */
					if (getResources().getBoolean(R.bool.show_audio_sync)) {
						// Read-aloud options item; with the play slot below, it appears only for
						// books whose audio type is exactly "Auto Read Aloud" and whose
						// show_audio_sync resource is on.
						IconDrawable audioSync = new IconDrawable(getApplicationContext(), PlayerUIConstants.OS_LINK_IC_AUDIO_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
						audioSync.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext())
								.getUserSettings().get_reader_icon_color()));
                        mMenu.add(0, R.id.topbar_readaloud, 0,
								R.string.topbar_readaloud).setIcon(audioSync)
								.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                        mAudioSyncItem = LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                        IconTextView btnToc = (IconTextView) mAudioSyncItem.findViewById(R.id.ugc_icon);
                        TextView shareCountView = (TextView) mAudioSyncItem.findViewById(R.id.ugc_share_count);
                        btnToc.setAllCaps(false);
						btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                        btnToc.setText(PlayerUIConstants.OS_LINK_IC_AUDIO_TEXT);
                        btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                        btnToc.setBackgroundColor(Color.TRANSPARENT);
                        btnToc.setTextSize(32.0f);
                        mAudioSyncItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                                    int[] location = new int[2];
                                    v.getLocationOnScreen(location);

                                    _collOfHelp.add(new HelpVo(R.string.help_audio_to_Bookshelf, mAudioSyncItem.getX(),
                                            mAudioSyncItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                            PlayerUIConstants.OS_LINK_IC_AUDIO_TEXT,false,false));
                                    if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 || _collOfHelpPlayer.size() == 1)) {
                                        startHelpScreenActivity();
                                    }
                                }
                            }
                        });
                        mAudioSyncItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOptionsItemSelected(mMenu.findItem(R.id.topbar_readaloud));
                            }
                        });
                        //---------------------------------
                        mMenu.findItem(R.id.topbar_readaloud).setActionView(mAudioSyncItem);
                    }

					/* READ ALOUD (AUDIO Play)
					 * */

					if (getResources().getBoolean(R.bool.show_audio_play)) {
						// The play slot has three states: a dimmed play icon (drawable alpha 100
						// of 255, view alpha 0.5) when shouldDisablePlayButton holds, a full play
						// icon when not playing, and a pause icon while playing. Each state also
						// tells the book data whether audio is playing.
						if (shouldDisablePlayButton()) {
							//Show a dimmed play button when playing is not possible
							GlobalDataManager.getInstance().getLocalBookData().setReadAloudAudioPlaying(false);
							IconDrawable mAudioPlay = new IconDrawable(getApplicationContext(), PlayerUIConstants.AUDIO_PLAY_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
							mAudioPlay.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
							mAudioPlay.actionBarSize().setAlpha(100);
							mMenu.add(0, R.id.topbar_aloudplay, 0, R.string.topbar_aloudplay).setIcon(mAudioPlay).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                            mAudioPlayItem = LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                            IconTextView btnToc = (IconTextView) mAudioPlayItem.findViewById(R.id.ugc_icon);
                            TextView shareCountView = (TextView) mAudioPlayItem.findViewById(R.id.ugc_share_count);
                            btnToc.setAllCaps(false);
							btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                            btnToc.setText(PlayerUIConstants.AUDIO_PLAY_IC_TEXT);
                            btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                            btnToc.setBackgroundColor(Color.TRANSPARENT);
                            btnToc.setTextSize(32.0f);
							btnToc.setAlpha((float) 0.5);
                            mAudioPlayItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                                        int[] location = new int[2];
                                        v.getLocationOnScreen(location);

                                        _collOfHelp.add(new HelpVo(R.string.help_play_pause, mAudioPlayItem.getX(),
                                                mAudioPlayItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                                PlayerUIConstants.AUDIO_PLAY_IC_TEXT,false,false));
                                        if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 || _collOfHelpPlayer.size() == 1)) {
                                            startHelpScreenActivity();
                                        }
                                    }
                                }
                            });
                            mAudioPlayItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onOptionsItemSelected(mMenu.findItem(R.id.topbar_aloudplay));
                                }
                            });
                            //---------------------------------
                            mMenu.findItem(R.id.topbar_aloudplay).setActionView(mAudioPlayItem);
                        } else if (!mAudioSyncIsPlaying) {
							//Now we need to set Play Button Icon.
							GlobalDataManager.getInstance().getLocalBookData().setReadAloudAudioPlaying(false);
							IconDrawable mAudioPlay = new IconDrawable(getApplicationContext(), PlayerUIConstants.AUDIO_PLAY_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
							mAudioPlay.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
							mAudioPlay.actionBarSize().setAlpha(255);
							mMenu.add(0, R.id.topbar_aloudplay, 0, R.string.topbar_aloudplay).setIcon(mAudioPlay).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                            mAudioPlayItem = LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                            IconTextView btnToc = (IconTextView) mAudioPlayItem.findViewById(R.id.ugc_icon);
                            TextView shareCountView = (TextView) mAudioPlayItem.findViewById(R.id.ugc_share_count);
                            btnToc.setAllCaps(false);
							btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                            btnToc.setText(PlayerUIConstants.AUDIO_PLAY_IC_TEXT);
                            btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                            btnToc.setBackgroundColor(Color.TRANSPARENT);
                            btnToc.setTextSize(32.0f);
                            mAudioPlayItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                                        int[] location = new int[2];
                                        v.getLocationOnScreen(location);

                                        _collOfHelp.add(new HelpVo(R.string.help_play_pause, mAudioPlayItem.getX(),
                                                mAudioPlayItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                                PlayerUIConstants.AUDIO_PLAY_IC_TEXT,false,false));
                                        if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 || _collOfHelpPlayer.size() == 1)) {
                                            startHelpScreenActivity();
                                        }
                                    }
                                }
                            });
                            mAudioPlayItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onOptionsItemSelected(mMenu.findItem(R.id.topbar_aloudplay));
                                }
                            });
                            //---------------------------------
                            mMenu.findItem(R.id.topbar_aloudplay).setActionView(mAudioPlayItem);
                        } else {
							GlobalDataManager.getInstance().getLocalBookData().setReadAloudAudioPlaying(true);
							IconDrawable mAudioPlay = new IconDrawable(getApplicationContext(), PlayerUIConstants.AUDIO_PAUSE_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
							mAudioPlay.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
							mAudioPlay.actionBarSize().setAlpha(255);
							mMenu.add(0, R.id.topbar_aloudplay, 0, R.string.topbar_aloudplay).setIcon(mAudioPlay).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                            mAudioPauseItem = LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                            IconTextView btnToc = (IconTextView) mAudioPauseItem.findViewById(R.id.ugc_icon);
                            TextView shareCountView = (TextView) mAudioPauseItem.findViewById(R.id.ugc_share_count);
                            btnToc.setAllCaps(false);
							btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                            btnToc.setText(PlayerUIConstants.AUDIO_PAUSE_IC_TEXT);
                            btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                            btnToc.setBackgroundColor(Color.TRANSPARENT);
                            btnToc.setTextSize(32.0f);
                            mAudioPauseItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                                        int[] location = new int[2];
                                        v.getLocationOnScreen(location);

                                        _collOfHelp.add(new HelpVo(R.string.help_play_pause, mAudioPauseItem.getX(),
                                                mAudioPauseItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                                PlayerUIConstants.AUDIO_PAUSE_IC_TEXT,false,false));
                                        // The pause item's help check accepts only two player
                                        // entries, so it starts the help screen only when
                                        // bookmarks are enabled.
                                        if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 )) {
                                            startHelpScreenActivity();
                                        }
                                    }
                                }
                            });
                            mAudioPauseItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onOptionsItemSelected(mMenu.findItem(R.id.topbar_aloudplay));
                                }
                            });
                            //---------------------------------
                            mMenu.findItem(R.id.topbar_aloudplay).setActionView(mAudioPauseItem);
                        }
					}


				}
				/***************************************
				 * SEARCH Show and Hide
				 ***************************************/
				if (getResources().getBoolean(R.bool.show_player_search)
						&& UserController.getInstance(getApplicationContext()).getUserSettings().getIsSearchEnabled())
				{

					// Search item needs the show_player_search resource and search enabled for the
					// user.
					IconDrawable search = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_SEARCH_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
					search.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext())
							.getUserSettings().get_reader_icon_color()));
                    mMenu.add(0, R.id.topbar_search, 0,
							R.string.topbar_search).setIcon(search)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    mSearchItem = LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                    IconTextView btnToc = (IconTextView) mSearchItem.findViewById(R.id.ugc_icon);
                    TextView _ugc_share_count = (TextView) mSearchItem.findViewById(R.id.ugc_share_count);
                    btnToc.setAllCaps(false);
					btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                    btnToc.setText(PlayerUIConstants.TB_SEARCH_IC_TEXT);
                    btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                    btnToc.setBackgroundColor(Color.TRANSPARENT);
                    btnToc.setTextSize(32.0f);
                    mSearchItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);

                                _collOfHelp.add(new HelpVo(R.string.help_search_content_txt, mSearchItem.getX(),
                                        mSearchItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                        PlayerUIConstants.TB_SEARCH_IC_TEXT,false,false));
                                if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 || _collOfHelpPlayer.size() == 1)) {
                                    startHelpScreenActivity();
                                }
                            }
                        }
                    });
                    mSearchItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOptionsItemSelected(mMenu.findItem(R.id.topbar_search));
                        }
                    });
                    //---------------------------------
                    mMenu.findItem(R.id.topbar_search).setActionView(mSearchItem);
                }

				/***************************************
				 * Protractor Show and Hide
				 ***************************************/
				if (getResources().getBoolean(R.bool.show_protractor_enable)
						) {

					// Protractor item depends only on its resource flag.
					IconDrawable protractor = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_PROTRACTOR_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
					protractor.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext())
							.getUserSettings().get_reader_icon_color()));
                    mMenu.add(0, R.id.topbar_protractor, 0,
							R.string.topbar_protractor).setIcon(protractor)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    mProtractorItem = LayoutInflater.from(KitabooEnterpriseReader.this).inflate(R.layout.action_bar_notifitcation_icon, null);
                    IconTextView btnToc = (IconTextView) mProtractorItem.findViewById(R.id.ugc_icon);
                    TextView shareCountView = (TextView) mProtractorItem.findViewById(R.id.ugc_share_count);
                    btnToc.setAllCaps(false);
					btnToc.setIconTypeFace(getResources().getString(R.string.kitaboo_font_file_name));
                    btnToc.setText(PlayerUIConstants.TB_PROTRACTOR_IC_TEXT);
                    btnToc.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
                    btnToc.setBackgroundColor(Color.TRANSPARENT);
                    btnToc.setTextSize(32.0f);
                    mProtractorItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);

                                _collOfHelp.add(new HelpVo(R.string.help_add_pen_annotation, mProtractorItem.getX(),
                                        mProtractorItem.getY(), location[0], location[1], v.getWidth(), v.getHeight(),
                                        PlayerUIConstants.TB_PROTRACTOR_IC_TEXT,false,false));
                                if (_collOfHelp.size() == mMenu.size() && (_collOfHelpPlayer.size() == 2 || _collOfHelpPlayer.size() == 1)){
                                    startHelpScreenActivity();
                                }
                            }
                        }
                    });
                    mProtractorItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOptionsItemSelected(mMenu.findItem(R.id.topbar_protractor));
                        }
                    });
                    //---------------------------------
                    mMenu.findItem(R.id.topbar_protractor).setActionView(mProtractorItem);
                }

                // Re-enables the group once all items are in; a leftover search field is hidden
                // because the normal menu is showing again.
                mMenu.setGroupEnabled(0, true);
				if(mSearchView !=null) {
					mSearchView.setVisibility(View.GONE);
				}
            }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void openContentTab() 
	{
	}



	@Override
	public void closeContentTab() 
	{
	}
	
	@Override
	public void openPentoolbar() {
		hideBottomBar();
		removeMenuItemsFromActionbar();
		PenToolActionBar barPenTool=new PenToolActionBar(this);
		barPenTool.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(barPenTool);
		getActionBar().setDisplayShowHomeEnabled(false);
		barPenTool.startPen();
	}

	@Override
	public void closePentoolbar() {
		getActionBar().setDisplayShowCustomEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(true);
		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
		addMenuItemsToActionbar();
	}

	@Override
	public void openTeacherAssesmentbar() {
		// Opens the assessment panel found in onCreate.
		mTeacherHolder.open();
	}
	
	@Override
	public void closeTeacherAssesmentbar()
	{
	}

	@Override
	public void setUpIconFonts() {
	}

	@Override
	public ImageView getBitmapLogo() {
		// No logo view is provided by this reader.
		return null;
	}
	
	@Override
	public void setShareCount() {
        // Share count changes only refresh the my-data badge.
        updateUGCBadge();
	}

	/**
	 * Rotation is handled in-activity: the keyboard is hidden, the pen bar flag is cycled in pen
	 * mode, the bottom bar is hidden again outside pen modes, the result popup is closed, and
	 * playing audio is paused so onPageLoadComplete can resume it after the pages reload.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
            // Hide Keyboard On Orientation Change
            Utils.hideKeyboard(this);
			if(GlobalDataManager.getInstance().getCurrMode()== GlobalDataManager.PlayerState.PEN_ENABLE){
				// Sets the pen bar flag off and then on, so anything watching the flag sees a
				// close followed by an open in the new orientation.
				GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(false);
				GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(true);
			}
			if(GlobalDataManager.getInstance().getCurrMode()!= GlobalDataManager.PlayerState.PEN_ENABLE && GlobalDataManager.getInstance().getCurrMode()!= GlobalDataManager.PlayerState.PEN_DISABLE) {
				resetBottomBar();
                updateUGCBadge();
			}
			dismissSearchPopUp();
			mOrientationChanged = true;
			// Playing: pause and mark it paused so onPageLoadComplete can resume. Already paused
			// by the user: mPlayButtonPaused is set, which blocks that resume.
			if (mAudioSyncIsPlaying) {
				GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2); /* Paused due to orientation */
				Log.d("onPageLoadComplete", "Paused");
				mAudioSyncIsPlaying = false;
				mShouldReadAloudAudioPause = true; // Reset of this flag after completion of this method
			}else{
				/*
				 * There can be another use case Landscape -> Portrait -> Landscape -> Portrait ....
				 * Still user has paused the audio so it remains pause.
				 * */
				if(mShouldReadAloudAudioPause) { /* User had paused the audio before the orientation change */
					mPlayButtonPaused = true;
				} else {
					if(mReadAloudDialog != null && mReadAloudDialog.getDialog().isShowing() && mShouldReadAloudAudioPause) {
						//The dialog is not tied to the playing flag, so pause it manually here.
						GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2); /* Paused due to orientation */
						mAudioSyncIsPlaying = false;
						mShouldReadAloudAudioPause = true; // Reset of this flag after completion of this method
					}  /* Else handled in onPage Complete Method. */
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void finish() 
	{
		// Wraps the platform finish with the base reader's prefinish and postFinish hooks, in that
		// order.
		super.prefinish();
		super.finish();
		super.postFinish();
	}

	@Override
	public void setDrawerVisibility(boolean mode) {
		
	}

	/**
	 * On each page change: refreshes the badge, lets the base reader update, re-applies search
	 * highlights on the visible pages when search mode is on, handles read-aloud on real page
	 * turns, and rescans the visible pages for fill-in-blank activities on a worker thread.
	 */
	@Override
	public void onPageChanged(int previousPageID, int pageID, boolean changedByUser) {
        updateUGCBadge();
		super.onPageChanged(previousPageID, pageID, changedByUser);
		boolean isSecondPageInLandscapeMode = false;
		UserPageVO[] mUserPageVOs = GlobalDataManager.getInstance().getLocalBookData().getVisiblePages(pageID);
		// In a two-page spread, finding the previous page among the visible ones means only the
		// other side of the same spread changed.
		if (mUserPageVOs.length > 1) {
			for (UserPageVO userPageVO : mUserPageVOs) {
				if (userPageVO.getPageID() == previousPageID) {
					isSecondPageInLandscapeMode = true;
					break;
				}
			}
		}

		// Special case when the book starts loading initially,
		// where previous page id is -1
		if (previousPageID == -1) {
			// Mapping the initial -1 to 1 keeps the later previousPageID > 0 test passing, so the
			// first load counts as a page change unless the new page is also 1.
			previousPageID = 1;
		}

		// With the all-pages search resource on and search mode active, old highlights are cleared
		// and each visible page is looked up in the extracted text; rectangles found go to the
		// first or second page slot, otherwise only a refresh is broadcast.
		if(getResources().getBoolean(R.bool.sear_result_all_pages) && GlobalDataManager.getInstance().getLocalBookData().isSearchModeEnable()) {
			GlobalDataManager.getInstance().getLocalBookData().cleareSearchHighlightsRects();
			if (mUserPageVOs.length > 1) {
				ArrayList<WordRectVO> searchRects = DBController.getInstance(getBaseContext()).getManager().getPdfExtractForSearchHighlightRecord(GlobalDataManager.getInstance().getSearchText().trim(), mUserPageVOs[0].getPageID());
				if (searchRects.size() > 0) {
					getSearchOnPage(mUserPageVOs[0].getPageID(), searchRects);
				} else {
					GlobalDataManager.getInstance().broadcastRefresh();
				}
				ArrayList<WordRectVO> searchSecondRects = DBController.getInstance(getBaseContext()).getManager().getPdfExtractForSearchHighlightRecord(GlobalDataManager.getInstance().getSearchText().trim(), mUserPageVOs[1].getPageID());
				if (searchSecondRects.size() > 0) {
					getSearchOnSecondPage(mUserPageVOs[1].getPageID(), searchSecondRects);
				} else {
					GlobalDataManager.getInstance().broadcastRefresh();
				}
			} else {
				ArrayList<WordRectVO> searchRects = DBController.getInstance(getBaseContext()).getManager().getPdfExtractForSearchHighlightRecord(GlobalDataManager.getInstance().getSearchText().trim(), pageID);
				if (searchRects.size() > 0) {
					getSearchOnPage(pageID, searchRects);
				} else {
					GlobalDataManager.getInstance().broadcastRefresh();
				}
			}
		}

		// for previous page id also could be same if no page changes or
		// shrinked second page
		boolean pageChangeByUser;
		// For example previous 4 and new 6 counts as a change; previous 6 and new 6 does not.
		if (previousPageID > 0 && previousPageID != pageID) {
			pageChangeByUser=true;
		}else {
			pageChangeByUser=false;
		}
		// Stores the new page id as the book data's previous page for the next change.
		GlobalDataManager.getInstance().getLocalBookData().setPreviousPageID(pageID);


		/**************************** Code for Read to ME and Read Alout Auto Play ******************************/
		if(mReadAloudDialog != null && !GlobalDataManager.getInstance().getLocalBookData().isAutoScroll()) {

			// The read-aloud handling runs only when the dialog exists and auto-scroll is off;
			// during auto-scroll the play-button branch handles audio.
			boolean isCurrentPageHasAudio = mReadAloudDialog.hasAudio(GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID());

			// On a real page turn with Read To Me or auto play, playback is paused or stopped and
			// a one-second delayed start is scheduled, replacing any pending start; both paths
			// mark the audio as paused.
			if (pageChangeByUser) { // Done for Read To Me and Auto Play (Call for both)
				if (GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay() || GlobalDataManager.getInstance().getLocalBookData().isReadToMe()) {
					/* Pause when only the second page of a two page view changed and the
					   read aloud was not triggered from an audio completion; otherwise stop. */
					if (isSecondPageInLandscapeMode && !GlobalDataManager.getInstance().getLocalBookData().isReadAloudReadMeModeCalledFromOnCompletion()) {
						GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2); //Pause the playback
						mShouldReadAloudAudioPause = true;
					} else {
						GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(3); // Stop the playback
						mShouldReadAloudAudioPause = true;
					}

					if (mAutoPlayHandler != null && mAutoPlayRunnable != null) {
						mAutoPlayHandler.removeCallbacks(mAutoPlayRunnable);
					}

					if (mAutoPlayHandler == null) {
						mAutoPlayHandler = new Handler();
					}


					//Auto-play is delayed so that continuous scrolling does not start it repeatedly
					mAutoPlayHandler.postDelayed(mAutoPlayRunnable, SEC_DELAY);

					if (GlobalDataManager.getInstance().getLocalBookData().isReadToMe() && !isCurrentPageHasAudio) {
						// If the page has audio then no need to change mAudioSyncIsPlaying.
						// other wise we need to change mAudioSyncIsPlaying false to display play button properly
						mAudioSyncIsPlaying = false;
					}
				}
				// The menu is rebuilt on every real page turn while the dialog exists, refreshing
				// the play slot for the new page.
				addMenuItemsToActionbar();
			}
		}

		// The fill-in-blank scan queries the database per visible page, so it runs on a new
		// thread. The class lock keeps it from overlapping the same scan in onPageLoadComplete,
		// and getMenuItemPerPage posts each menu rebuild back to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (KitabooEnterpriseReader.class) {
				isFibAvailable = false;
				if (mUserPageVOs != null) {
					for (UserPageVO userPageVO : mUserPageVOs) {
						String folioId = userPageVO.getFolioID();
						getMenuItemPerPage(folioId);
					}
				}
				}
			}
		}).start();
        Log.e("PAGE", "onPageChanged ends");
	}

	/**
	 * Stores highlight rectangles and their page id for the first visible page and broadcasts a
	 * refresh so the pages redraw.
	 */
	private void getSearchOnPage(int pageID,ArrayList<WordRectVO> searchRects){
		GlobalDataManager.getInstance().getLocalBookData().setSearchHighlightRects(searchRects);
		GlobalDataManager.getInstance().getLocalBookData().setSerachPageID(pageID);
		GlobalDataManager.getInstance().broadcastRefresh();
	}


	/**
	 * Same as getSearchOnPage, but for the second page of a spread.
	 */
	private void getSearchOnSecondPage(int pageID,ArrayList<WordRectVO> searchRects){
		GlobalDataManager.getInstance().getLocalBookData().setSearchHighlightSecondPageRects(searchRects);
		GlobalDataManager.getInstance().getLocalBookData().setSearchSecondPageID(pageID);
		GlobalDataManager.getInstance().broadcastRefresh();
	}

	@Override
	public void pagePopulationCompleted(int totalPages) {
		
	}

	/**
	 * Opens search with a word picked elsewhere: shows the bar, switches to the search field,
	 * marks the toolbar open so results may pop up, and 100 ms later sets and submits the query on
	 * the new field.
	 */
	@Override
	public void setSearchData(final String data) {
		
		/*This method will call when user click on picture-in-picture box for searching a word.*/
		showActionBar(); // For displaying KitabooSearchView.
		takeActionAccordingToID(R.id.topbar_search);
		GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(true);
		mSearchView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				mSearchView.setQuery(data, true);
				
			}
		}, 100);
	}

	/**
	 * Called when audio finishes. After auto-scroll playback both flags reset, so the next tap
	 * does not resume; otherwise the audio counts as paused so the next tap resumes, unless the
	 * activity has been paused earlier.
	 */
	@Override
	public void setReadAloudEndListener(boolean state) {
		//After the end of any audio
        if(GlobalDataManager.getInstance().getLocalBookData().isAutoScroll()) {
            mAudioSyncIsPlaying = false;
            mShouldReadAloudAudioPause = false;
            addMenuItemsToActionbar();
        } else {
            if(!mWasInOnPause) {
                mShouldReadAloudAudioPause = true;
                mAudioSyncIsPlaying = false;
                addMenuItemsToActionbar();
            }
        }
	}

	@Override
	public void onOKClick(View v) {
		// Closing any OK alert rebuilds the menu, picking up submit or clear changes.
		addMenuItemsToActionbar();		
	}

	@Override
	public void onPostiveClick(Object obj) {
        // Yes answers come from both the submit and clear dialogs; the static flag picks the
        // branch.
        if(FLAG_IS_SUBMIT_CLICKED){
            // Submit: marks the book's activity data submitted in the database with the current
            // time. On success, page assets refresh and a confirmation shows, with a hint to check
            // answers when the book data says an answer was wrong; the flag is then reset to true
            // for the next submit.
            long bookid = GlobalDataManager.getInstance().getLocalBookData().getBookID();
            String dateTime = Utils.getDateTime();
            boolean blnReturn = DBController.getInstance(this).getManager().updateIsSubmitted(1, UserController.getInstance(this).getUserVO().getUserID(), bookid, dateTime);

            if (blnReturn) {
                if(updatePenAndActivityData()) {
                    String message;
                    if(!GlobalDataManager.getInstance().getLocalBookData().isCorrectAnswer()){
                        message = getResources().getString(R.string.alert_successfully_submit_data)+" "+getString(R.string.alert_check_coorect_answer_submit_data);
                    } else{
                        message = getString(R.string.alert_successfully_submit_data);
                    }
                    GlobalDataManager.getInstance().getLocalBookData().setCorrectAnswer(true);
                    DialogUtils.showOKAlert(new View(this), 0, this, getResources().getString(R.string.sync_title), message, this);
                }
            }
        }else{
            // The blank still being typed in would store its text again as the refresh takes it
            // off the page (as TeacherAssessmentFragment does before its work).
            if (LinkEditFIBView.focusedEditText != null) {
                LinkEditFIBView.focusedEditText.setText("");
            }
            // Clear: stored answers are deleted for each visible page. For books without a class a
            // second delete runs with 1 instead of 0 as the third argument, and its result
            // replaces the first; each page that reports success refreshes assets and the menu.
            UserPageVO[] mUserPageVOs = GlobalDataManager.getInstance().getLocalBookData().getVisiblePages(GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID());
            for (UserPageVO userPageVO : mUserPageVOs) {
                String folioId = userPageVO.getFolioID();
                boolean isFibCleard = DBController.getInstance(this).getManager().deleteFibData(UserController.getInstance(this).getUserVO().getUserID(), GlobalDataManager.getInstance().getLocalBookData().getBookID(), 0, folioId, userPageVO);
                if(!GlobalDataManager.getInstance().getLocalBookData().IsClassAssociated()){
                    isFibCleard = DBController.getInstance(this).getManager().deleteFibData(UserController.getInstance(this).getUserVO().getUserID(), GlobalDataManager.getInstance().getLocalBookData().getBookID(), 1, folioId, userPageVO);
                }
                if(isFibCleard) {
                    updatePenAndActivityData();
                    addMenuItemsToActionbar();
                }
            }
        }
    }

	/**
	 * Refreshes the assets on the current page and always returns true.
	 */
	private boolean updatePenAndActivityData() {
        GlobalDataManager.getInstance().refreshAssestOnPage();
        return true;

    }

	/*Stub method do not delete*/
	@Override
	public void onNegativeClick(Object obj) {
		
	}

	@Override
	public void onShow(DialogInterface dialog) {
		
	}

	/**
	 * Only a visible dialog is dismissed and forgotten; a hidden one keeps its reference and is
	 * dismissed by takeActionAccordingToID later.
	 */
	public void dismissDialog() {
		if(mDialog!=null && mDialog.isVisible())
		{
			mDialog.dismiss();
            mDialog=null;
		}
	}


    /**
     * Sizes the result popup: the first row is measured unconstrained and multiplied by the row
     * count, capped at the number_search_ele resource. With 60 px rows and a cap of 5, three
     * results give 180 px and twelve give 300 px. If measuring throws, a row is taken as a sixth
     * (landscape) or an eighth (portrait) of the container height.
     */
    private void measureContentHeight()
    {
        View listItem = null;
        View mMeasureParent = null;
        if (mSearchAdapter.getCount() > 0) 
        {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int itemHeight = 0;

            int count = mSearchAdapter.getCount();
            mMeasureParent = new FrameLayout(getBaseContext());
            listItem = mSearchAdapter.getView(0, listItem, (ViewGroup) mMeasureParent);
            try {
                listItem.measure(widthMeasureSpec, heightMeasureSpec);
                itemHeight = listItem.getMeasuredHeight() ;
            } catch (Exception e) {
                itemHeight = (GlobalDataManager.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) ? GlobalDataManager.getInstance().getPagesContainerHeight() / 6 : GlobalDataManager.getInstance().getPagesContainerHeight() / 8;
            }
            if(mSearchAdapter.getCount() < getResources().getInteger(R.integer.number_search_ele)) {
                mTotalHeight = (itemHeight * count);
            }else {
                mTotalHeight = ((getResources().getInteger(R.integer.number_search_ele)) * itemHeight);
            }
        }

    }
	/**
	 * dp to px through densityDpi / 160; for example 10 dp at 320 dpi is 20 px.
	 */
	public float convertDpToPixel(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Cancels the pending search, then schedules a new one one second later when the text has 3 to
	 * maxLength characters; any other length closes an open popup. An empty query clears the
	 * stored text, leaves search mode and removes highlights.
	 */
	@Override
	public boolean onQueryTextSubmit(String newText) {
		if(mSearchTimer.hasMessages(SEARCH_QUERY)){

			mSearchTimer.removeMessages(SEARCH_QUERY);

		}
        // With maxLength 500: "ab" schedules nothing, "abc" schedules a search, and 501 characters
        // schedule nothing and close the popup.
        if(newText.length()>=3 && newText.length()<=maxLength)
		{
            GlobalDataManager.getInstance().setSearchText(newText);
			mSearchTimer.sendMessageDelayed(Message.obtain(mSearchTimer,SEARCH_QUERY,newText), 1000);
		}
        else if (mListPopupWindow != null && mListPopupWindow.isShowing()){
            dismissSearchPopUp();
        }
        if(newText.length()<1) {
            GlobalDataManager.getInstance().setSearchText("");
            GlobalDataManager.getInstance().getLocalBookData().setSearchModeEnable(false);
            GlobalDataManager.getInstance().getLocalBookData().cleareSearchHighlightsRects();
            GlobalDataManager.getInstance().broadcastRefresh();
        }
        
        return true;
	}

	/**
	 * Each keystroke replaces the pending message, so typing "photo" quickly gives one search for
	 * "photo" one second after the last key.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		
		if(mSearchTimer.hasMessages(SEARCH_QUERY)){

				mSearchTimer.removeMessages(SEARCH_QUERY);

		}
        //Query search length from configurational resource istead of constraint here.
        if(newText.length()>=3 && newText.length()<=maxLength)
		{
			GlobalDataManager.getInstance().setSearchText(newText);


            mSearchTimer.sendMessageDelayed(Message.obtain(mSearchTimer,SEARCH_QUERY,newText), 1000);
		}
        else if (mListPopupWindow != null && mListPopupWindow.isShowing()){
            dismissSearchPopUp();
        }
        if(newText.length()<1) {
            GlobalDataManager.getInstance().setSearchText("");
            GlobalDataManager.getInstance().getLocalBookData().setSearchModeEnable(false);
            GlobalDataManager.getInstance().getLocalBookData().cleareSearchHighlightsRects();
            GlobalDataManager.getInstance().broadcastRefresh();
        }
        
        return true;
	}


	/**
	 * Looks up search results off the UI thread and shows them in the popup when finished.
	 */
	private class SearchAsyncTask extends AsyncTask<String, Void, ArrayList<SearchItemVO>>
	{
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<SearchItemVO> doInBackground(String... params) 
		{
			ArrayList<SearchItemVO> mArrayList = null;
			// Empty text or a task already cancelled skips the query and returns null, which
			// onPostExecute ignores.
			if (!params[0].isEmpty() && !isCancelled())
				mArrayList = DBController.getInstance(getBaseContext()).getManager().getSearchList(params[0]);
			
			return mArrayList;
		}
		
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(ArrayList<SearchItemVO> result) 
		{
			super.onPostExecute(result);

			// A cancelled task never shows results, so only the newest search reaches the popup.
			if (result != null && !isCancelled())
			{
				mSearchArrayList = result;
				// Sorting for getting Search Result On Current Page on Top
				for (int index = 0; index < mSearchArrayList.size(); index++) {
					// Moves the first hit whose page number equals the current page id to the
					// front and breaks right after, so the reordered list is not walked further;
					// page numbers must parse as integers.
					SearchItemVO searchItem = mSearchArrayList.get(index);
					if (Integer.parseInt(searchItem.get_pageNumber()) == GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID()) {
						mSearchArrayList.remove(searchItem);
						mSearchArrayList.add(0, searchItem);
						break;
					}
				}

				// No results become one placeholder row whose page number is "noSearchResult",
				// which onItemClick ignores.
				if(mSearchArrayList.isEmpty()) {
					SearchItemVO emptyItem = new SearchItemVO();
					emptyItem.set_pageTextData(getResources().getString(R.string.no_search_result_found));
					emptyItem.set_pageNumber("noSearchResult");
					mSearchArrayList.add(emptyItem);
				}

				// The adapter is created once per activity and reused; each search only updates
				// its highlight text and data.
				if (mSearchAdapter == null) 
				{	
					mSearchAdapter =  returnAdapter();
					mSearchAdapter.setHighlightText(GlobalDataManager.getInstance().getSearchText());
					mSearchAdapter.setData(mSearchArrayList);
					mSearchAdapter.notifyDataSetChanged();
				} 
				else 
				{
					mSearchAdapter.setHighlightText(GlobalDataManager.getInstance().getSearchText());
					mSearchAdapter.setData(mSearchArrayList);
					mSearchAdapter.notifyDataSetChanged();
				}
				// The popup opens only while the toolbar is marked open, so results arriving after
				// the bar closed stay hidden.
				if (!isCancelled() && GlobalDataManager.getInstance().getLocalBookData().isToolbarOpen()) {
					showPopupWindow();
				}

			}
		}
	}

	@Override
	public void setonReadAloudListener(boolean state) {
		// The read-aloud dialog reports playing or not; the menu is rebuilt so the play slot
		// follows.
		mAudioSyncIsPlaying = state;
		addMenuItemsToActionbar();
	}

	@Override
	public void notifyReadAloudAutoPlayStartStop(boolean isAutoPlay) {
		// Auto play on: take a full wake lock once to keep the screen on; off: release it.
		if(isAutoPlay) {
			if(mWakeLock == null) {
				mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, WAKE_LOG_TAG);
				mWakeLock.acquire();
			}
		} else {
			releaseLock();
		}
	}

	/**
	 * Can be called repeatedly; with no lock held it only clears the field.
	 */
	public void releaseLock() {
		if(mWakeLock != null) {
			mWakeLock.release();
		}
		mWakeLock = null;
	}

	public void onPageLoadInit() {
	}

	public void onPageLoadStart() {

    }

	/**
	 * After a page load: resumes audio that a rotation paused, shows the read-aloud options the
	 * first time an auto-read-aloud book loads, and rescans the visible pages for fill-in-blank
	 * activities.
	 */
	public void onPageLoadComplete() {
		//Resume the audio after an orientation change when it was paused by the orientation change.
        if (!mPlayButtonPaused && mShouldReadAloudAudioPause && mOrientationChanged
				&& mReadAloudDialog != null && mReadAloudDialog.hasAudio(GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID())) {
			// Reached only when a rotation happened, audio was paused, the user had not paused
			// before rotating, the dialog exists and the page has audio; playback then restarts
			// with state 1 and the menu rebuilds.
			Log.d("onPageLoadComplete", "FolioID : " + GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID());
			//Should play the audio
			GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(1);
			mAudioSyncIsPlaying = true;
			mShouldReadAloudAudioPause = false;
			addMenuItemsToActionbar();
			// mOrientationChanged stays set if the activity was paused earlier.
			if(!mWasInOnPause) {
				mOrientationChanged = false;
			}
		}

        // The options dialog is created only once; while paused nothing happens, and with an
        // expired session it waits for the help screen result.
        if (mReadAloudDialog == null && GlobalDataManager.getInstance().getLocalBookData().getAudioBookType().equals("Auto Read Aloud")) {
            mIsReadAloud = true;
            if(!mIsActivityOnPause) {
                if(!GlobalDataManager.getInstance().isSessionExpired()) {
                    showAudioPlayDialoge();
                } else {
                    showAfterActivity = true;
                }
            }
        }

		// Runs on the UI thread under the same lock as the page-change scan, so the database
		// lookups here block the UI thread.
		synchronized (KitabooEnterpriseReader.class) {
		isFibAvailable = false;
        UserPageVO[] mUserPageVOs = GlobalDataManager.getInstance().getLocalBookData().getVisiblePages(GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID());
        if (mUserPageVOs != null) {
            for (UserPageVO userPageVO : mUserPageVOs) {
                String folioId = userPageVO.getFolioID();
                getMenuItemPerPage(folioId);
            }
        }
		}

	}

	/**
	 * Creates the read-aloud dialog and shows it, or with the popup resource off picks Read To Me:
	 * if the current page has an audio link, it is selected and auto played with the playing flags
	 * set. The previous read-aloud type is recorded either way.
	 */
	private void showAudioPlayDialoge() {
		mReadAloudDialog = new ReadAloudOptionDialog();
		if(getResources().getBoolean(R.bool.showAudioPopUp)) {
			mReadAloudDialog.show(getFragmentManager(), "");
		} else {
			/* Without the popup, Read To Me is picked by default. */
			isReadToMeDefaultOption = true;
			GlobalDataManager.getInstance().getLocalBookData().setReadAloudType(LocalBookVO.ReadAloudType.READTOME);
			long currentPageLinkID = mReadAloudDialog.getCurrentPageAudioResource(GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID());
			if (currentPageLinkID > 0) {
				GlobalDataManager.getInstance().setTocSelectLinkId(currentPageLinkID);
				GlobalDataManager.getInstance().setAutoPlay(true);
				mAudioSyncIsPlaying = true;
				mShouldReadAloudAudioPause = false;
				mPlayButtonPaused = false;
				addMenuItemsToActionbar();
				GlobalDataManager.getInstance().refreshAssestOnPage();
			}
			GlobalDataManager.getInstance().getLocalBookData().setPreviousReadAloudType(true);
		}
	}



	@Override
	public void openProtractorbar() {
		// Enters protractor mode, hides the bars, clears the menu and opens the protractor dialog.
		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.PROTRACTOR);
		hideBottomBar();
		removeMenuItemsFromActionbar();
		showPopUp();
	}

	@Override
	public void closeProtractorbar() {
		// Only the mode returns to navigation; the menu comes back on the next rebuild.
		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
	}

	/**
	 * Opens a dialog sized to the first PDF page times the current scale, e.g. 600 x 800 at scale
	 * 1.5 gives 900 x 1200. Its WebView loads the bundled protractor page with JavaScript enabled
	 * and exposes the callback object to the page as "android", whose ProtractorPoints call
	 * returns the drawn path.
	 */
	public void showPopUp() {
        js = new ProtectorCallbackJS();
		protractor_dialog=new Dialog(KitabooEnterpriseReader.this, R.style.Theme_Dialog);
		protractor_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		protractor_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		protractor_dialog.setContentView(R.layout.protator_view);
		protractor_dialog.getWindow().setLayout((int) (GlobalDataManager.getInstance().getPdfDoc().getPageSize(0).x * GlobalDataManager.getInstance().getScale()),(int) (GlobalDataManager.getInstance().getPdfDoc().getPageSize(0).y * GlobalDataManager.getInstance().getScale()));
		webView = (ProtractorView) protractor_dialog.findViewById(R.id.webview);
        js.setJSCallBack(this);
        webView.loadUrl("file:///android_asset/protractor-tool/index.html");

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

        webView.setBackgroundColor(0x00000000);
        webView.setInitialScale(1);

        webView.addJavascriptInterface(js, "android");
		protractor_dialog.setTitle(null);
		protractor_dialog.show();
		
		// Dismissal clears the shared popup-visible flag.
		protractor_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				GlobalDataManager.getInstance().setAnyPopupVisible(false);
			}
		});

        // After the page loads, the canvas width and height are read from the page, and view size
        // divided by canvas size is stored as the x and y scales. Results of "null" (canvas not
        // found) are skipped; for example a 1080 px wide view over a 540 px canvas gives an x
        // scale of 2.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);
                int imageheight=webView.getMeasuredHeight();
                int imagewidth=webView.getMeasuredWidth();

                webView.evaluateJavascript("javascript:document.getElementById('protractorCanvas').width", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if(!s.equalsIgnoreCase("null"))
                            GlobalDataManager.getInstance().setScalex(GlobalDataManager.getInstance().getView().getWidth() / (Float.parseFloat(s)));
                    }
                });

                webView.evaluateJavascript("javascript:document.getElementById('protractorCanvas').height", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if(!s.equalsIgnoreCase("null"))
                            GlobalDataManager.getInstance().setScaley(GlobalDataManager.getInstance().getView().getHeight() / (Float.parseFloat(s)));
                    }
                });
            }
        });

	}

	/**
	 * Converts a pixel string to dp using the horizontal physical dpi over the default density
	 * 160, rounded; "300" at xdpi 320 gives 150. Text that is not an integer throws
	 * NumberFormatException.
	 */
	public float pxToDp(String px) {
		float dp = 0;
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px_val = Integer.parseInt(px);
		dp = (int) Math.round(px_val / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

    /**
     * Called from the protractor page with an escaped JSON string. The "PathPoints" array becomes
     * a non-pen path on the current folio, stored for drawing and saved to the database; the
     * protractor flag then closes and the dialog is dismissed. Parse errors are printed and leave
     * the dialog open.
     */
    @Override
	public void ProtractorPoints(String data) {
		try {
			String Points = Utils.unescapeString(data);
			PentoolVO vo = new PentoolVO();
			JSONObject metadatatmp = new JSONObject(Points);
			vo.setDateTime(Utils.getDateTime());
			vo.setMode("N");
			vo.setFolioID(GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID());
			vo.setPointarray(getpoints(new JSONArray(metadatatmp.getString("PathPoints"))));
			vo.setmPentool(false);
			GlobalDataManager.getInstance().setProtractorPathVO(vo);
			GlobalDataManager.getInstance().getLocalBookData().setProtractorBarOpen(false);
			DBController.getInstance(this).getManager().addPenMarkers(vo, UserController.getInstance(this).getUserVO().getUserID(), GlobalDataManager.getInstance().getLocalBookData().getBookID());
			protractor_dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Public and non-final, so a subclass can return a different search adapter.
     */
    public SearchBaseAdapter returnAdapter(){
        return new EnterpriseSearchAdapter(getBaseContext());
    }

	/**
	 * With a popup already showing, only its height and list refresh; otherwise a new popup is
	 * created under the search field with the same width, bound to the shared adapter and this
	 * click listener.
	 */
	public void showPopupWindow() {
		measureContentHeight();
		if (mListPopupWindow != null && mListPopupWindow.isShowing())
		{
            if(mListPopupWindow !=null && mListPopupWindow.isShowing()) {
                mListPopupWindow.setHeight(mTotalHeight);

                if(GlobalDataManager.getInstance().getLocalBookData().isToolbarOpen())
                {
                    mSearchAdapter.notifyDataSetChanged();
                    mListPopupWindow.getListView().invalidate();
                }

            }
		}
		else
		{
			mListPopupWindow = new ListPopupWindow(this, null);
			mListPopupWindow.setWidth(mSearchView.getWidth());
			mListPopupWindow.setAnchorView(mSearchView);
			mListPopupWindow.setHeight(mTotalHeight);
			mListPopupWindow.setListSelector(Utils.getRectAngleDrawable(Color.TRANSPARENT,new float[]{0,0,0,0,0,0,0,0},Color.TRANSPARENT,Color.TRANSPARENT));
			mListPopupWindow.setOnItemClickListener(this);
			mListPopupWindow.setAdapter(mSearchAdapter);
			mListPopupWindow.setSoftInputMode(8);
            if(GlobalDataManager.getInstance().getLocalBookData().isToolbarOpen()) {
                mListPopupWindow.show();
            }
            mListPopupWindow.getListView().setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_default_panel_background()),new float[]{0,0,0,0,0,0,0,0},2,Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color())));
		}
	}

	/**
	 * Jumps to a tapped result. The placeholder row is ignored; for pages in the book's page
	 * collection, search mode is enabled, that page's highlight rectangles loaded and the reader
	 * moved by display number, while other pages show a not-available toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!mSearchArrayList.get(position).get_pageNumber().equals("noSearchResult")) {
            if (GlobalDataManager.getInstance().getLocalBookData().getPageCollPageID().contains(Integer.parseInt(mSearchArrayList.get(position).get_pageNumber()))) {
                GlobalDataManager.getInstance().getLocalBookData().setSearchModeEnable(true);
                ArrayList<WordRectVO> searchRects = DBController.getInstance(getBaseContext()).getManager().getPdfExtractForSearchHighlightRecord(GlobalDataManager.getInstance().getSearchText().trim(), Integer.parseInt(mSearchArrayList.get(position).get_pageNumber()));
                GlobalDataManager.getInstance().getLocalBookData().cleareSearchHighlightsRects();
                GlobalDataManager.getInstance().getLocalBookData().setSearchHighlightRects(searchRects);
                GlobalDataManager.getInstance().getLocalBookData().setSerachPageID(Integer.parseInt(mSearchArrayList.get(position).get_pageNumber()));
                GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByDisplayNum(mSearchArrayList.get(position).get_displayNumber(), true);

                fireSearchHighlight();
                dismissSearchPopUp();
            } else {
                DialogUtils.displayToast(KitabooEnterpriseReader.this, getResources().getString(R.string.resource_not_available), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
	}

	private void fireSearchHighlight() {
		new Runnable() {
			
			@Override
			public void run() {
				GlobalDataManager.getInstance().getLocalBookData().cleareSearchHighlightsRects();
				GlobalDataManager.getInstance().broadcastRefresh();
			}
		};
	}

    @Override
	public void onClick(View view) {
	}

    /**
     * Cancels a still-running search with interruption, then starts a new one on the shared thread
     * pool with the trimmed text; a cancelled task skips onPostExecute, so its results never show.
     */
    public void callAsync(String text)
    {
        if (mSearchAsync != null && mSearchAsync.getStatus() == AsyncTask.Status.RUNNING)
        {
            mSearchAsync.cancel(true);
        }
        mSearchAsync = new SearchAsyncTask();
        mSearchAsync.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR,text.trim());
    }

    /**
     * Shows the new shared note count on the my-data action view, or hides it at zero; it reads
     * the item's action view, which addMenuItemsToActionbar attaches whenever it adds this item.
     */
    private void updateUGCBadge() {
        if (mMenu != null && mMenu.findItem(R.id.topbar_ugc_data) != null) {
            MenuItem ugcItem = mMenu.findItem(R.id.topbar_ugc_data);
            TextView view = (TextView) ugcItem.getActionView().findViewById(R.id.ugc_share_count);
            if (GlobalDataManager.getInstance().getLocalBookData().getSharedNewNoteCount() > 0) {
                view.setVisibility(View.VISIBLE);
                view.setText("" + GlobalDataManager.getInstance().getLocalBookData().getSharedNewNoteCount());
                view.setTextColor(getResources().getColor(R.color.white));
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Code for Part-1 Sticky Notice Overlay
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 5 returns from the overlay settings opened for sticky notes; below API 23
        // the permission counts as granted.
        if(requestCode == 5) {
            boolean result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = Settings.canDrawOverlays(this);
            }

            if(result) {
                stickyNoteClickAction();
            } else {
                /* Permission not granted */
                DialogUtils.showOKAlert(null, 1, this, getResources().getString(R.string.permission_request), getResources().getString(R.string.window_permission_not_granted),null);
            }
        } else if(requestCode == 6) { /*Part 2 action.*/
            // Request code 6 replays the last clicked link through a LinkManager once overlays are
            // allowed.
            boolean result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = Settings.canDrawOverlays(this);
            }

            if(result) {
                /* Handle the last clicked link */
                LinkManager mLinkManager = new LinkManager(KitabooEnterpriseReader.this);
                LinkVO linkVO = GlobalDataManager.getInstance().getLastClickedLinkVo();
                mLinkManager.handleClickByType(linkVO, null, 0);
            } else {
                /* Permission not granted */
                DialogUtils.showOKAlert(null, 1, this, getResources().getString(R.string.permission_request), getResources().getString(R.string.window_permission_not_granted),null);
            }
        }
        else if(requestCode == 7){
            // Request code 7 is the help screen; a read-aloud popup deferred by an expired session
            // is shown now.
            if(showAfterActivity) {
                showAudioPlayDialoge();
                showAfterActivity = false;
            }
        } else {
            // Any other result refreshes the my-data badge.
            updateUGCBadge();
        }
        super.onActivityResult(requestCode, resultCode, intent);

    }

	/**
	 * When the fetch-book-classes request completes, the action bar is rebuilt, since class
	 * association changes the review and clear items.
	 */
	@Override
	public void requestCompleted(IServiceResponse response) {
		super.requestCompleted(response);

		if (response != null) {
			if (response.getResponseRequestType().equals(Constants.SERVICETYPES.FETCHBOOKCLASSES)) {
				setStateOfActionBar();
			}
		}
	}

    private void configureActionBarIcons() {
        //Pause the audio and refresh the play-pause icon and its flags.
        mAudioSyncIsPlaying = false;
        // Afterwards the play slot shows play, and the next play tap takes the resume path.
        GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);
        mShouldReadAloudAudioPause = true;
        addMenuItemsToActionbar();
    }

    /*
    * Disable it for below cases
    * 1.If current readAloudPlayer Option is let me read its read option is set to None and there is no autoScroll action is in progress.
    * 2.If current readToMe mode is in progress and there is no any audio at current page play button should be disable
    */
    private boolean shouldDisablePlayButton() {
        // For example, Read To Me on a page with no audio returns true and a dimmed play icon is
        // shown; Read To Me on a page with audio returns false.
        return (!GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay() && !GlobalDataManager.getInstance().getLocalBookData().isReadToMe() && !GlobalDataManager.getInstance().getLocalBookData().isAutoScroll()
                && (GlobalDataManager.getInstance().getLocalBookData().getPreviousReadAloudType() == LocalBookVO.ReadAloudType.NONE || GlobalDataManager.getInstance().getLocalBookData().getPreviousReadAloudType() == LocalBookVO.ReadAloudType.LETMEREAD))
                || (GlobalDataManager.getInstance().getLocalBookData().isReadToMe() && !mReadAloudDialog.hasAudio(GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID()));
    }

    /**
     * Scans one folio for fill-in-blank links and, only in navigation mode, posts a menu rebuild
     * to the UI thread; with two visible pages two rebuilds are posted.
     */
    private void getMenuItemPerPage(String folioID) {
		isFibOnCurrentPage(folioID);
		if(GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.NAVIGATION){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addMenuItemsToActionbar();
				}
			});
		}
    }

	/**
	 * Sets the shared flag when the folio has an activity-injection link with a nonzero id and
	 * never clears it, so callers reset it before scanning all visible pages. Every injection id,
	 * including 0, goes into linkIdList; the return value can be true from an earlier page in the
	 * same scan.
	 */
	private boolean isFibOnCurrentPage(String folioID) {
		ArrayList<LinkVO> linkVOs = (ArrayList<LinkVO>) DBController.getInstance(this).getManager().getLinksForPage(folioID,
                UserController.getInstance(this).getUserVO().getUserID(),GlobalDataManager.getInstance().getLocalBookData().getBookID(),GlobalDataManager.getInstance().getLocalBookData().isTeacherExclusive());
		for (LinkVO linkVo : linkVOs) {
			if (linkVo.getType() == LinkVO.LinkType.ACTIVITY_INJECTION) {
				if(linkVo.getLinkID()!=0)
					isFibAvailable = true;
				linkIdList.add(linkVo.getLinkID());
			}
		}
		return isFibAvailable;
	}

}

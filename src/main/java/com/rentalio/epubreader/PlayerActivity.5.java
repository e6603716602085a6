package com.rentalio.epubreader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.EpubWebView;
import com.handmark.pulltorefresh.library.OnPagination;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.EpubPageEvent;
import com.handmark.pulltorefresh.library.extras.PullToRefreshWebView2;
import com.rentalio.epubreader.BackgroundWorker.EpubPageHelper;
import com.rentalio.epubreader.ICallBacks.IStickyNoteListener;
import com.rentalio.epubreader.ICallBacks.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.ICallBacks.ITouchCallBack;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.customview.ActionLayout;
import com.rentalio.epubreader.customview.HighLightPopUp;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.interfaces.NavigationAndRefreshListener;
import com.rentalio.epubreader.interfaces.OnTocItemClick;
import com.rentalio.kitaboocloud.controller.UserController;
import java.io.File;
import java.util.ArrayList;
import org.apache.commons.io.FilenameUtils;

public class PlayerActivity extends AppCompatActivity implements Constants, OnTocItemClick, HighLightPopUp.IHighlightPopUpCallBack, IStickyNoteListener, IStickyNoteShareSettingListener, EpubPageEvent, View.OnClickListener, NavigationAndRefreshListener, ITouchCallBack, SearchView.OnQueryTextListener, OnPagination, DialogInterface.OnDismissListener {
    /**
     * Reference of JavaScript Executor
     **/
    private JavaScriptExecutor engine;

    private int mCurChapter = 0;

    private HighlightVO mCurrHighlightVO = null;

    private ArrayList<PageVO> _collPages;

    private boolean noteClicked = false;

    private Button mSyncBtn, mBackBtn, mToCBtn, mSettingBtn;

    private Button mNextBtn, mPrevBtn;

    private Button mAnalyticsBtn, mSearchBtn;
    private SeekBar mSeekBar;

    /**
     * Bottom Panel Layout
     **/
    private RelativeLayout mActionLayout;

    /**
     * Asset Layout
     **/
    private ActionLayout mAssetLayout;

    private RelativeLayout mMyDataBtn;

    private TextView mModeHeader, mDayMode, mNightMode, mFontIncrease,
            mFontDecrease, mFontPercent, mResetLayout;
    private TextView powerdByLogo, txtKitaboo;

    private SwitchCompat mNightSwitchCompat, mPageSwitchCompact;

    private RelativeLayout mSettingLayout;

    private SeekBar mSetFontSize;

    private boolean isday;

    private RelativeLayout mLayOver;

    private PopupWindow popupWindow;

    private Typeface ttf;

    private PullToRefreshWebView2 pullRefreshWebView;

    static boolean isdaynight = false;

    private Toolbar mTopBar;

    private EpubWebView webView;

    private SharedPreferences pref;

    private boolean isHrmode;

    private void initUI() {
        ttf = Typeface.createFromAsset(this.getAssets(), getResources()
                .getString(R.string.kitaboo_font_file_name));

        mAssetLayout = (ActionLayout) findViewById(R.id.assetLayout);

        pullRefreshWebView = (PullToRefreshWebView2) findViewById(R.id.pull_refresh_webview2);

        pullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // The pull indicator is cleared after one second. This listener itself loads
                // nothing.
                refreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pullRefreshWebView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        pullRefreshWebView.setJSCallBack(this);

        pullRefreshWebView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                        try {
                            // mCurChapter can sit one past the last chapter after a pull-up that
                            // loaded nothing. The chapter on screen is then still the last one, so
                            // the index steps back twice. With 5 chapters, index 5 becomes 3 and
                            // chapter 3 loads, the one before the displayed chapter 4.
                            if (mCurChapter > 0) {
                                if (mCurChapter == _collPages.size()) {
                                    mCurChapter = mCurChapter - 1;
                                }
                                mCurChapter = mCurChapter - 1;
                                loadChapter(mCurChapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
                        try {
                            // At the last chapter the index still advances to _collPages.size(),
                            // and no chapter loads. With 5 chapters, index 4 becomes 5 and chapter
                            // 4 stays shown. Later pull-ups do nothing, because 5 < 5 is false.
                            if (mCurChapter < _collPages.size()) {
                                mCurChapter = mCurChapter + 1;
                                if (mCurChapter != _collPages.size()) {
                                    loadChapter(mCurChapter);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        webView = (EpubWebView) pullRefreshWebView.getRefreshableView();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        webView.setVerticleScrolling(false);
        engine = JavaScriptExecutors.newExecutor(webView);
        try {
            // Fixed-layout books are forced into day mode, and that is written to preferences so
            // the day/night check at the end of this method agrees. pref, mSettingBtn and
            // mSearchBtn must already be assigned, as this method reads but never assigns them.
            if (GlobalDataHolder.getInstance().isEPubFixedLayout() == true) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("day_night_mode", "Day");
                editor.commit();
                change("Day");
                isday = true;
                pullRefreshWebView.setBackgroundColor(Color.WHITE);
                mSettingBtn.setVisibility(View.GONE);
                RelativeLayout.LayoutParams searchParams = (RelativeLayout.LayoutParams) mSearchBtn.getLayoutParams();
                searchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                int orientation = this.getResources().getConfiguration().orientation;
                if ((orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                    RelativeLayout relativeLayout = new RelativeLayout(this);
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                    relativeLayout.addView(webView, layoutParam);
                    webView.setVerticalScrollBarEnabled(true);
                    webView.setVerticleScrolling(true);
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            } else if (isdaynight == true) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("day_night_mode", "Night");
                editor.commit();
                change("Night");
                isday = false;
                pullRefreshWebView.setBackgroundColor(Color.BLACK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.setCallBackEvent(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SampleWebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                true);

        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        /** Setting webview for double tap and zoom In */
        webView.getSettings().setBuiltInZoomControls(false);

        if (GlobalDataHolder.getInstance().isEPubFixedLayout() == true) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDefaultZoom(
                    WebSettings.ZoomDensity.FAR);
            webView.getSettings().setSupportZoom(true);
            webView.setScrollContainer(true);
            webView.setVerticleScrolling(true);
            // Scale 1 starts a fixed-layout page fully zoomed out to fit the view. Built-in zoom
            // is on while the on-screen zoom buttons stay hidden.
            webView.setInitialScale(1);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.getSettings().setAllowFileAccess(true);
        // File access stays on so book files can load from disk. Pages loaded from file URLs still
        // cannot read other files through script.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setHapticFeedbackEnabled(false);
        setUpPopUp();

        mSettingBtn.setTypeface(ttf);
        mBackBtn.setTypeface(ttf);
        mAnalyticsBtn.setTypeface(ttf);
        mToCBtn.setTypeface(ttf);
        mSyncBtn.setTypeface(ttf);
        mSearchBtn.setTypeface(ttf);

        mPrevBtn.setTypeface(ttf);
        mNextBtn.setTypeface(ttf);

        // Both colours come from user settings and go through Color.parseColor outside any try
        // block. A malformed colour string throws here and aborts initUI.
        txtKitaboo.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().getmKitabooTextColor()));
        powerdByLogo.setTypeface(ttf);
        powerdByLogo.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().getmKitabooLogoColor()));

        /** For Setting Layout Day night etc **/
        mModeHeader = (TextView) findViewById(R.id.modeTitle);
        mDayMode = (TextView) findViewById(R.id.dayMode);
        mDayMode.setOnClickListener(this);
        mNightMode = (TextView) findViewById(R.id.nightMode);
        mNightMode.setOnClickListener(this);
        mFontIncrease = (TextView) findViewById(R.id.increaseFont);
        mFontIncrease.setOnClickListener(this);
        mFontDecrease = (TextView) findViewById(R.id.decreaseFont);
        mFontDecrease.setOnClickListener(this);
        mFontPercent = (TextView) findViewById(R.id.font);
        mResetLayout = (TextView) findViewById(R.id.resetLayout);
        mResetLayout.setOnClickListener(this);
        mActionLayout = (RelativeLayout) findViewById(R.id.actionLayout);
        mSettingLayout = (RelativeLayout) findViewById(R.id.settingLayout);

        /** For Handling Overlay Layout */
        mLayOver = (RelativeLayout) findViewById(R.id.layover);
        mLayOver.setOnClickListener(this);

        setUPSettingLayout();

        mSettingLayout.setVisibility(View.GONE);

        // A book type of "FIXED", compared ignoring case, also hides the settings button.
        if (EpubPageHelper.getObject().getBookTyep()
                .equalsIgnoreCase("FIXED"))
            mSettingBtn.setVisibility(View.GONE);
        mBackBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mMyDataBtn.setOnClickListener(this);
        mToCBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mSeekBar = (SeekBar) findViewById(R.id.seekepub);

        TextSwitcher pageSwitcher = (TextSwitcher) findViewById(R.id.txtpagecounts);
        // The switcher calls this factory for each of its two child views, so both share the same
        // centred 8-size style.
        pageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView textView = new TextView(PlayerActivity.this);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(8);
                textView.setText("");
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                textView.setTextColor(Color.parseColor(getResources()
                        .getString(R.string.bottom_banner_pageno_color)));
                textView.setLayoutParams(params);
                return textView;
            }
        });

        // 1 = vertical scrolling, 0 = horizontal paging
        if (!GlobalDataHolder.getInstance().isEPubFixedLayout() && pref.getString("vert_hori_type", "V_Scroll").equalsIgnoreCase("V_Scroll"))
            Util.READER_ORIENTATION = 1;
        else {
            Util.READER_ORIENTATION = 0;
            hideActionPanels();
        }
        //  for epub in day mode
        if (pref.getString("day_night_mode", "Day").equalsIgnoreCase("Day")) {
            pullRefreshWebView.setBackgroundColor(Color.WHITE);
            isday = true;
        }
        // for epub in night mode
        else {
            pullRefreshWebView.setBackgroundColor(Color.parseColor("#131313"));
            isday = false;
        }
    }

    private void openSettingPopup(View v) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = mLayoutInflater.inflate(R.layout.setting_popup, null);
        popupWindow = new PopupWindow(customView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable plus outside-touchable lets a touch outside the popup dismiss it. The
        // background drawable is needed for that on older platform versions.
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                ""));

        mNightSwitchCompat = (SwitchCompat) customView
                .findViewById(R.id.nightTogglemode);

        mPageSwitchCompact = (SwitchCompat) customView
                .findViewById(R.id.pagetogglemode);
        // Checked states are set before the listeners are attached below, so opening the popup
        // writes no preferences and changes no mode. Fixed-layout books always show both switches
        // unchecked.
        if (!GlobalDataHolder.getInstance().isEPubFixedLayout() && pref.getString("vert_hori_type", "V_Scroll").equalsIgnoreCase("V_Scroll"))
            mPageSwitchCompact.setChecked(true);
        else
            mPageSwitchCompact.setChecked(false);

        if (!GlobalDataHolder.getInstance().isEPubFixedLayout() && pref.getString("day_night_mode", "Day").equalsIgnoreCase("Night"))
            mNightSwitchCompat.setChecked(true);
        else
            mNightSwitchCompat.setChecked(false);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Dismissal, including by an outside touch, resets the settings button to its
                // unselected look.
                mSettingBtn.setSelected(false);
                mSettingBtn.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
            }
        });

        mNightSwitchCompat
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        /**
                         * If user change the settings for day mode or night mode
                         * then need to set value into prefernce
                         */

                        if (isChecked) {
                            isdaynight = true;
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("day_night_mode", "Night");
                            editor.commit();
                            change("Night");
                            isday = false;
                            pullRefreshWebView.setBackgroundColor(Color.BLACK);
                        } else {
                            isdaynight = false;
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("day_night_mode", "Day");
                            editor.commit();
                            change("Day");
                            isday = true;
                            pullRefreshWebView.setBackgroundColor(Color.WHITE);

                        }

                    }
                });

        mPageSwitchCompact
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        hideSettingLayout();
                        if (!isChecked) {

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("vert_hori_type", "H_Scroll");
                            editor.commit();
                            isHrmode = true;
                            webView.setVerticleScrolling(false);
                            Util.READER_ORIENTATION = 0;
                            // Horizontal paging turns pull-to-refresh off, so pulling no longer
                            // moves between chapters. Vertical mode turns it on in both
                            // directions.
                            pullRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);

                            if (pref.getString("vert_hori_type", "H_Scroll").equalsIgnoreCase("H_Scroll")) {
                            }
                            if (pref.getString("vert_hori_type", "H_Scroll").equalsIgnoreCase("H_Scroll")) {
                            }
                            hideActionPanels();
                            if (popupWindow != null && popupWindow.isShowing())
                                popupWindow.dismiss();

                        } else {

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("vert_hori_type", "V_Scroll");
                            editor.commit();
                            isHrmode = false;
                            Util.READER_ORIENTATION = 1;
                            webView.setVerticleScrolling(true);
                            pullRefreshWebView.setMode(PullToRefreshBase.Mode.BOTH);
                            hideActionPanels();

                            if (popupWindow != null && popupWindow.isShowing())
                                popupWindow.dismiss();

                        }

                    }
                });

        /**
         * When user dragging the seekbar for font size
         */
        mSetFontSize = (SeekBar) customView
                .findViewById(R.id.seekfontsize);
        // Progress runs 0–4, one step for each of the five font-size names. It must stay in step
        // with getprogress and the switch in onStopTrackingTouch.
        mSetFontSize.setMax(4);
        mSetFontSize.setProgress(getprogress(pref.getString("font_size", "mediumFont")));
        mSetFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String fontsize = "mediumFont";
                // The font is applied only when the drag ends, not on every progress change. Any
                // value outside 0–4 falls back to "mediumFont".
                switch (seekBar.getProgress()) {
                    case 0:
                        fontsize = "smallFont";
                        break;

                    case 1:
                        fontsize = "mediumFont";
                        break;

                    case 2:
                        fontsize = "largeFont";
                        break;

                    case 3:
                        fontsize = "xLargeFont";
                        break;
                    case 4:
                        fontsize = "xxLargeFont";
                        break;
                    default:
                        break;

                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("font_size", fontsize);
                editor.commit();
                fontchange(fontsize);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        // The popup is shown only on API 19 and above, where the gravity overload of
        // showAsDropDown exists. On older versions it is built but never shown.
        if (Build.VERSION.SDK_INT >= 19) {
            popupWindow.showAsDropDown(v, 0, 0, 5);
        }

    }

    public void clearHighlightSelection() {
        engine.run(JSUtils.buildMethodInvoke("clearSelection"));
        // While a note is open the current highlight is kept, so the note can still use it after
        // the selection is cleared.
        if (!noteClicked)
            mCurrHighlightVO = null;
    }

    /**
     * method used to get the progress of font selection
     *
     * @param fontsize
     */
    private int getprogress(String fontsize) {
        // Unknown or unrecognised names map to 1, the same step as "mediumFont". Matching ignores
        // case. A null name throws.
        int progress = 1;
        if (fontsize.equalsIgnoreCase("smallFont")) {
            progress = 0;
        } else if (fontsize.equalsIgnoreCase("mediumFont")) {
            progress = 1;

        } else if (fontsize.equalsIgnoreCase("largeFont")) {
            progress = 2;

        } else if (fontsize.equalsIgnoreCase("xLargeFont")) {
            progress = 3;

        } else if (fontsize.equalsIgnoreCase("xxLargeFont")) {
            progress = 4;

        }
        return progress;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu is always emptied, and returning true still lets the platform show it.
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this method does not close the activity itself.
        // Saving runs on the thread pool for the current chapter, and media is then stopped.
        new HighlightAsyncTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurChapter);
        stopAudioVideo();
    }

    /**
     * For each recorded path with a sibling named "<name>_encrypt.<ext>", the file at the path is
     * deleted and the sibling is renamed into its place. For example, ch1.xhtml is replaced by
     * ch1_encrypt.xhtml. Paths without such a sibling are left as they are. The results of delete
     * and rename are not checked.
     */
    private void removeEncryptedFiles() {
        for (String localUrl : GlobalDataHolder.getInstance().getmPathEncrypts()) {
            File removeFile = new File(localUrl);

            File freshFile = new File(localUrl);

            File renameFile = new File(FilenameUtils.removeExtension(localUrl) + "_encrypt." + FilenameUtils.getExtension(localUrl));
            if (renameFile.exists()) {

                removeFile.delete();

                renameFile.renameTo(freshFile);

            }
        }
    }

    /**
     * Saves page tracking data to the local database
     */
    private void callSavePageTrackingData() {
        // The page collection must also be non-empty, because the open timestamp is taken from its
        // first page. The user and book objects are read without a null check.
        if (GlobalDataHolder.getInstance().getCurrentPageVO() != null && GlobalDataHolder.getInstance().getPageCollection() != null) {
            DatabaseManager.getInstance(this).addUpdatePageTrackingData(
                    GlobalDataHolder.getInstance().getUserVO().getUserID(),
                    0L,
                    GlobalDataHolder.getInstance().getCurrentPageVO(),
                    GlobalDataHolder.getInstance().getBookVO().getBookId(),
                    ((PageVO) GlobalDataHolder.getInstance().getPageCollection().get(0)).getOpenTimeStamp()
            );
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Clearing the menu leaves the text-selection action bar with no items. The top bar stays
        // unclickable while selection is active.
        mode.getMenu().clear();
        mode.setTitle("");
        mTopBar.setClickable(false);
        super.onActionModeStarted(mode);
    }

}

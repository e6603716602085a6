/*
 * Shows one EPUB chapter in an EpubPaginationView and manages the highlights, notes, search marks
 * and sharing screens drawn over it. setData reads the chapter file, decrypts it when the book is
 * encrypted, registers an AndroidBridge under the name "android" and loads the HTML.
 * onLoadFinished then re-runs any pending search and starts HighlightAsyncTask, whose result the
 * handler draws through script calls. Popup and note-dialog actions (penClicked, noteClicked,
 * deleteCicked and the sticky-note callbacks) ask the page for a selection through handler
 * messages, and the answers arrive in callbacks such as selectionRange, selectionRect and
 * highlightTaped, which post their work to the UI thread. The editing state lives in shared
 * fields: mCurrHighlightVO, the word ids, mRangeObj, mNoteData, mIsImportant and highlightName.
 */
package com.rentalio.epubreader.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.OnPagination;
import com.handmark.pulltorefresh.library.extras.EpubPageEvent;
import com.rentalio.epubreader.BackgroundWorker.AndroidBridge;
import com.rentalio.epubreader.BackgroundWorker.EpubPageHelper;
import com.rentalio.epubreader.ICallBacks.IStickyNoteListener;
import com.rentalio.bookreader.interfaces.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.ICallBacks.ITouchCallBack;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.EncryptionManager;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.VideoEnabledWebChromeClient;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.onpageLoad;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the load and selection listener for its WebView, the callback target of its
 * HighLightPopUp, and the listener for sticky-note dialogs and share-setting screens.
 */
public class EpubPageView extends LinearLayout implements onpageLoad, OnPagination, EpubPaginationView.IWebViewState,HighLightPopUp.IHighlightPopUpCallBack,IStickyNoteListener,IStickyNoteShareSettingListener {
    /**
     * The paginated WebView inflated from epub_book_view; every script call in this class is sent
     * through it.
     */
    private EpubPaginationView mWebView;
    private View mView;
    private View mTopDivisionView;
    private View mBottomDivisionView;
    /**
     * Shown by onLoadStarted and hidden by onLoadFinished, but only when the finished load's index
     * equals this view's index.
     */
    private ProgressBar mLoader;

    /**
     * Transparent overlay that receives touches first and forwards each one to the WebView and,
     * depending on orientation, to the gesture detector.
     */
    private RelativeLayout mAssetLayout;

    private AndroidBridge mAndroidBridge;
    /**
     * Set by setSize; messages 101 compare index against pageCollSize - 1 to tell whether this is
     * the last page.
     */
    private int pageCollSize;
    /**
     * Position of this page; compared with the onLoadFinished index to hide the loader, and with 0
     * and pageCollSize - 1 for the division views.
     */
    private int index;
    /**
     * Highlight or note being created or edited; null means nothing is in progress, which is what
     * makes penClicked and noteClicked build a new one. saveHighlight, the delete paths and cancel
     * reset it to null.
     */
    private HighlightVO mCurrHighlightVO = null;
    private PageVO mCurrPageVO = null;
    private EpubPageEvent mListner;
    private ITouchCallBack mTouchListener;
    private VideoEnabledWebChromeClient webChromeClient;
    private ViewGroup videoLayout;

    /**
     * Set by change() and passed to the popup's setMode so the popup matches the page colours.
     */
    private boolean mDayMode = false;

    private HighLightPopUp mHighlightPopUp;
    private PopupWindow mHighlightPopUpWindow;
    private RectF rect = null;
    /**
     * Word range of the highlight being edited, -1 when none; message 403 and the delete paths
     * reset both to -1. mCallBackIndex keeps the last chapter index reported by onLoadFinished.
     */
    private int mStartWordId = -1, mEndWordId = -1, mCallBackIndex = 0;
    /**
     * mRangeObj holds a JSON string with "start" and "end" handed to addHighlight and
     * getHighlightedText; mNoteData only decides, in message 403, whether the highlight is styled
     * as having a note.
     */
    private String mRangeObj,mNoteData="";
    private boolean mIsImportant=false;
    /**
     * Written by HighlightAsyncTask on a background thread and read by message 401 on the
     * handler's thread; the task that finishes last decides what 401 draws.
     */
    private ArrayList<HighlightVO> mAllHighlightVO;

    /**
     * Popup position and size in device pixels, computed in selectionRect and used by message 409.
     */
    private int posLeft, posTop, posWidth, posHeight;
    /**
     * Pixel position of the last tapped highlight, set in highlightTaped and used by
     * showHighlightDialogWithRect.
     */
    private int mTappedX, mTappedY;
    /**
     * Replaced on every selectionRect, because a cancelled Timer cannot schedule again; cancelled
     * in onDetachedFromWindow.
     */
    private Timer timer=new Timer();
    /**
     * Script-side id "start_end" used by editHighlight (403) and clearHighlight (404); message 404
     * uses whatever value was stored last.
     */
    private String highlightName;

    private View mShareSettingView;

    private Dialog mDialog;

    /**
     * Container handed in by onStickyNoteDialogShareClick, in which openSharingScreen and
     * closeSharingScreen animate the share settings view.
     */
    private RelativeLayout mSharingLayoutContainer;

    private SharedPreferences pref;
    /**
     * Search terms are kept so onLoadFinished can repeat findString after the chapter reloads.
     */
    private String seachtextpara;
    private String searchText;
    /**
     * The only type strings setNoteCreatedSharedCount acts on; any other value changes no counter.
     */
    private final String TYPE_INCREASE = "add";
    private final String TYPE_DECREASE = "deleted";
    private final String TYPE_SHARED = "shared";

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public RelativeLayout getTouchView(){
        return mAssetLayout;
    }

    /**
     * Inflation constructor: no listener or video container is given, so mListner and
     * mTouchListener stay null and init returns before any chrome client is set. mContext and
     * gestureDetector are assigned first because init and the touch listeners use them.
     */
    public EpubPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        gestureDetector = new GestureDetector(mContext, new GestureLitener());
        init();
        setUpPopUp();
    }

    /**
     * The listener must implement ITouchCallBack as well as EpubPageEvent, since it is cast to it
     * here. videoLayout is stored before init() because init uses it to decide whether to install
     * the fullscreen video client.
     */
    public EpubPageView(Context context, EpubPageEvent listener, ViewGroup videoLayout) {
        super(context);
        this.mContext = context;
        mListner=listener;
        mTouchListener= (ITouchCallBack) listener;
        this.videoLayout = videoLayout;
        gestureDetector = new GestureDetector(mContext, new GestureLitener());
        init();
        setUpPopUp();
    }

    /**
     * Inflating with attachToRoot true adds the layout to this view and returns this view, so
     * mView and this are the same object. The preferences and child views must be set before the
     * touch listeners run.
     */
    private void init() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mView = mInflater.inflate(R.layout.epub_book_view, EpubPageView.this, true);
        mWebView = (EpubPaginationView) mView.findViewById(R.id.webView);
        mAssetLayout=(RelativeLayout) mView.findViewById(R.id.assetLayout);
        mTopDivisionView=mView.findViewById(R.id.startDivisionView);
        mBottomDivisionView=mView.findViewById(R.id.endDivisionView);

        // When the book type is "Fixed", the initial scale of 1 together with wide viewport and
        // overview mode zooms the page out so its declared width fits the screen.
        if (EpubPageHelper.getObject().getBookTyep().equalsIgnoreCase("Fixed")) {
            mWebView.setInitialScale(1);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
        }

        mLoader = (ProgressBar) mView.findViewById(R.id.loader);

        // Each event goes to the WebView first. When READER_ORIENTATION is not 1 the gesture
        // detector also sees it and false is returned so the event goes on; when it is 1 the
        // overlay consumes it.
        mAssetLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWebView.dispatchTouchEvent(event);
                if (Util.READER_ORIENTATION != 1)
                {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
                else return true;
            }
        });

        initOthers();
        // Without a video container no chrome client is installed and video cannot go fullscreen
        // from this view.
        if (videoLayout == null) return;
        View nonVideoLayout = (RelativeLayout) findViewById(R.id.nonVideoLayout);
        View loadingView = videoLayout.findViewById(R.id.videoLoading);

        // onProgressChanged is overridden with an empty body, so this client does nothing on load
        // progress.
        webChromeClient= new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, mWebView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }
        };
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
            {
                // Entering fullscreen adds FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON and, from API
                // 14, dims the system bars; leaving clears both flags and restores visible bars.
                // The context must be an Activity for these casts.
                if (fullscreen)
                {
                    WindowManager.LayoutParams attrs = ((Activity)getContext()).getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ((Activity)getContext()).getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14)
                    {
                        ((Activity)getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
                else
                {
                    WindowManager.LayoutParams attrs = ((Activity)getContext()).getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ((Activity)getContext()).getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14)
                    {
                        ((Activity)getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }


            }
        });
        mWebView.setWebChromeClient(webChromeClient);
    }

    /**
     * evaluateJavascript exists from API 19; older versions run the same call through loadUrl with
     * a javascript: URL, and every script call below uses this split. JSONObject.quote escapes
     * quotes and backslashes, so any search text becomes a valid script string literal. fromSearch
     * stays set so onLoadFinished repeats the search after a reload.
     */
    public void searchKeyWord(String seachtextpara,String searchText)
    {

        fromSearch=true;
        this.searchText=searchText;
        this.seachtextpara=seachtextpara;
        if(fromSearch) {
            if (Build.VERSION.SDK_INT >= 19) {
                mWebView.evaluateJavascript("findString(" + JSONObject.quote(searchText) + "," + JSONObject.quote(seachtextpara) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
            else {
                mWebView.loadUrl("javascript:findString(" + JSONObject.quote(searchText) + "," + JSONObject.quote(seachtextpara) + ")");
            }
        }

    }

    /**
     * Acts only when a search ran; clearing fromSearch stops onLoadFinished from redrawing the
     * marks on the next load.
     */
    public void clearOldSerachHighlight()
    {

        if(fromSearch) {
            fromSearch=false;
            if (Build.VERSION.SDK_INT >= 19) {
                mWebView.evaluateJavascript("removeAllSearchElelemt(document.body)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
            else {
                mWebView.loadUrl("javascript:removeAllSearchElelemt(document.body)");
            }
        }

    }

    /**
     * The popup is closed first because its position was computed for the old text layout. The
     * size is inserted between single quotes as is, so callers pass a plain token without quotes;
     * updateAllsticks receives the same value.
     */
    public void fontchange(final String fontsize)
    {
        dismissHighlightPopUp();

        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.evaluateJavascript("javascript:changeFont('" + fontsize + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            mWebView.evaluateJavascript("javascript:updateAllsticks('" +fontsize+"')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
        else {
            mWebView.loadUrl("javascript:changeFont('" + fontsize + "')");
            mWebView.loadUrl("javascript:updateAllsticks('" +fontsize+"')");
        }
    }

    public void stopAudioVideo()
    {
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.evaluateJavascript("javascript:stopAudioVideo()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
        else {
            mWebView.loadUrl("javascript:stopAudioVideo()");
        }
    }

    /**
     * Only "Day", in any letter case, selects a white WebView background and day mode; every other
     * value selects black and night mode, after changeMode has been sent to the page.
     */
    public void change(String night)
    {
        dismissHighlightPopUp();

        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.evaluateJavascript("javascript:changeMode('" + night + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
        else {
            mWebView.loadUrl("javascript:changeMode('" + night + "')");
        }
        if(night.equalsIgnoreCase("Day"))
        {
            mDayMode=true;
            mWebView.setBackgroundColor(Color.WHITE);
        }
        else
       {mDayMode=false;
        mWebView.setBackgroundColor(Color.BLACK);}

    }

    public void changeTextAlign(String aligntext)
    {
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.evaluateJavascript("javascript:changeTextAlign('" + aligntext + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
        else {
            mWebView.loadUrl("javascript:changeTextAlign('" + aligntext + "')");
        }
    }

    /**
     * Both methods reload highlights for a chapter index: the thread-pool executor lets the task
     * run beside other tasks, while the serial executor queues it behind other serial AsyncTasks.
     * Both end in message 401.
     */
    public void refreshChapter(int index) {
        new HighlightAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, index);
    }

    public void updateChapter(int index) {
        new HighlightAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, index);
    }

    private String href = "";

    /**
     * Queries highlights for the current book, user and the given chapter index off the UI thread;
     * onPostExecute runs on the main thread and sends message 401, which draws them.
     */
    public class HighlightAsyncTask extends AsyncTask<Integer, Void, Void> {

        public HighlightAsyncTask() {
            Log.e("REACHED", "");
        }

        @Override
        protected Void doInBackground(Integer... params) {
            mAllHighlightVO = DatabaseManager.getInstance(mContext).getHighlightByChapter(GlobalDataHolder.getInstance().getBookVO().getBookId(), GlobalDataHolder.getInstance().getUserVO().getUserID(), params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mHandler.sendEmptyMessage(401);
            super.onPostExecute(aVoid);
        }
    }

    public void dismissHighlightPopUp() {
        if (mHighlightPopUpWindow != null)
            mHighlightPopUpWindow.dismiss();
    }

    /**
     * tocOrMydata 1 calls loadHref, any other value calls jumpHref; both are posted to the WebView
     * so they run on the UI thread after work already queued there. The href is quoted with
     * JSONObject.quote.
     */
    public void jumpToHref(final String href, final int tocOrMydata) {
        this.href = href;
        if (tocOrMydata == 1) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript("javascript:loadHref(" + JSONObject.quote(href) + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    else {
                        mWebView.loadUrl("javascript:loadHref(" + JSONObject.quote(href) + ")");
                    }
                }
            });
        } else {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript("javascript:jumpHref(" + JSONObject.quote(href) + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    else {
                        mWebView.loadUrl("javascript:jumpHref(" + JSONObject.quote(href) + ")");
                    }
                }
            });
        }
    }

    @Override
    public void loadpage(final int pageno, final String html) {
        final String BASE_URL_100 = "file://" + EpubPageHelper.getObject().getEpubEngine().getBaseUrl();
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                mWebView.loadDataWithBaseURL(BASE_URL_100, "<html><body><div>" + html + "</div></body></html>", "text/html", "utf-8", null);
                Log.i("loadpage", "page no :" + pageno + " data " + html);
            }
        });

    }

    private Context mContext;
    private GestureDetector gestureDetector;

    /**
     * The WebView listener reports every touch to mTouchListener and returns false so the WebView
     * still handles it. The long-click listener is set to null.
     */
    private void initOthers() {
        mWebView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchListener.webViewTouched();
                return false;
            }
        });
        mWebView.setListner(mListner);
        mWebView.setOnLongClickListener(null);
    }

    /**
     * scroll_width is the right edge reported to onLayout, equal to the width only when the view
     * starts at x = 0; totalpages comes from onPageCountdone; currentpage is the page reached by
     * flings.
     */
    private int scroll_device = 0, totalpages =0, currentpage = 0, scroll_width = 0;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scroll_width = r;
    }

    /**
     * Cancelling the timer stops a pending popup task from firing after the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Receives events only from the overlay's touch listener, and only when READER_ORIENTATION is
     * not 1.
     */
    class GestureLitener extends GestureDetector.SimpleOnGestureListener {
        int scroll;
        private int x = 0, y = 0;

        public GestureLitener() {
        }


        @Override
        public boolean onContextClick(MotionEvent e)
        {
            return super.onContextClick(e);

        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return super.onDoubleTapEvent(e);

        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            return super.onDoubleTap(e);

        }

        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
            super.onShowPress(e);

        }

        /**
         * A fling is horizontal when |dx| > |dy| and is acted on only when both |dx| and
         * |velocityX| exceed 80 pixels. A positive dx steps back one page and a negative dx steps
         * forward, staying within 0 and totalpages - 1. With scroll_width 1080 and currentpage 1,
         * a fling to the left sets currentpage 2 and scrolls to 2160; at the last page the WebView
         * is scrolled to the stored offset instead. Vertical flings scroll this whole view, not
         * the WebView.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX()-e1.getX();
            float diffY = e2.getY()-e1.getY();
            if(Math.abs(diffX)>Math.abs(diffY))
            {
                Log.i("Epubpagination", " onFling is Math.abs(diffX)"+Math.abs(diffX)+" Math.abs(velocityX) "+Math.abs(velocityX));

                if (Math.abs(diffX)>80 && Math.abs(velocityX) > 80)
                {

                    if(diffX>0){
                    if(currentpage>0)
                    {currentpage--;
                        scroll=scroll_width*currentpage;
                        mWebView.scrollTo(scroll, 0);
                        Log.i("Epubpagination", " onPrevious "+scroll);
                    }
                    else
                    {
                        mWebView.scrollTo(scroll, 0);
                    }

                }
                else
                {
                    if(currentpage<totalpages-1)
                    {currentpage++;
                        scroll=scroll_width*currentpage;
                        mWebView.scrollTo(scroll, 0);
                    }
                    else
                    {
                        mWebView.scrollTo(scroll, 0);
                    }
                }
                }
                else
                {
                    mWebView.scrollTo(scroll, 0);
                }
            }
            else
            {
                Log.i("Epubpagination", " onFling off");
                EpubPageView.this.scrollTo(scroll, 0);
            }

            return true;

        }

        /**
         * Any drag while the popup is open saves the pending highlight, which also clears
         * mCurrHighlightVO, and closes the popup. x and y keep the last absolute finger position.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (mHighlightPopUpWindow.isShowing()) {
                if (mCurrHighlightVO != null) {
                    saveHighlight();
                }
                dismissHighlightPopUp();
            }
            x = (int) Math.abs(e2.getX());
            y = (int) Math.abs(e2.getY());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        /**
         * A tap while the popup is open saves and closes it the same way; otherwise the tap does
         * nothing here.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mHighlightPopUpWindow.isShowing()) {
                if (mCurrHighlightVO != null) {
                    saveHighlight();
                }
                dismissHighlightPopUp();
                mCurrHighlightVO = null;
            }
            return true;
        }

        /**
         * Runs only once the double-tap timeout has passed, then tells the listener about the tap.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mListner != null) {
                mListner.onTapConfirm();
            }
            return false;
        }
    }

    /**
     * Appends "\n" after each line, so CRLF endings become LF and the result always ends with a
     * newline. The reader uses the platform default charset, and closing it also closes the
     * stream.
     */
    public String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * The base URL is the chapter file's own path, so relative links resolve next to that file.
     * The stream is closed in finally even if reading fails. The bridge is added before loading
     * because an added interface becomes visible to scripts only after the next page load. Any
     * failure is printed and leaves the previous content in place.
     */
    public void setData(PageVO aVo) {
        try {
            this.mCurrPageVO = aVo;
            Log.e("current page vo","current page values"+mCurrPageVO.getChapterindex());
            GlobalDataHolder.getInstance().setCurrentPageVO(this.mCurrPageVO);
            String strFileName = EpubPageHelper.getObject().getEpubEngine().getBaseUrl() + aVo.getChaptername();
            final String BASE_URL_100 = "file://" + strFileName;
            File fl = new File(strFileName);
            FileInputStream fin = new FileInputStream(fl);
            String maindata;
            try {
                maindata = convertStreamToString(fin);
            } finally {
                fin.close();
            }
            // Encrypted books store encrypted chapter text; the chapter name is passed to
            // decryptString together with the text.
            if(GlobalDataHolder.getInstance().getBookVO().isEncrypt()){
                maindata=EncryptionManager.decryptString(maindata,aVo.getChaptername());
            }
            setJavaScripts();
            mWebView.loadDataWithBaseURL(BASE_URL_100, maindata, "text/html", "UTF-8", null);
            mWebView.setWebViewListener(this,mCurrPageVO.getChapterindex());
            GlobalDataHolder.getInstance().setCurrentView(EpubPageView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new AndroidBridge bound to this view and registers it under "android",
     * replacing the earlier one.
     */
    public void setJavaScripts() {

        mAndroidBridge = new AndroidBridge(this);
        mWebView.addJavascriptInterface(mAndroidBridge, "android");

    }

    public void setSize(int aSize) {
        this.pageCollSize = aSize;
    }

    /**
     * Visibility follows the global Util.READER_ORIENTATION, not aOrientation: 0 hides both
     * division views and any other value shows them.
     */
    public void setPagerOrientation(int aOrientation) {
        if (Util.READER_ORIENTATION == 0) {
            mTopDivisionView.setVisibility(GONE);
            mBottomDivisionView.setVisibility(GONE);
        } else {
            mTopDivisionView.setVisibility(VISIBLE);
            mBottomDivisionView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onLoadStarted(int indexcallback) {
        mLoader.setVisibility(View.VISIBLE);
    }

    /**
     * READER_ORIENTATION 0 turns vertical scrolling off in the WebView; any other value turns it
     * on.
     */
    public void isVerticle(){
        if (Util.READER_ORIENTATION == 0) {
            mWebView.setVerticleScroll(false);
        } else {
            mWebView.setVerticleScroll(true);
        }
    }
    /**
     * Runs after each chapter load: repeats a pending search, sets the scroll direction, hides the
     * loader only for this view's own index, and starts loading highlights for the reported index.
     */
    @Override
    public void onLoadFinished(int indexcallback) {
        mCallBackIndex = indexcallback;

        if(fromSearch) {
            if (Build.VERSION.SDK_INT >= 19) {
                mWebView.evaluateJavascript("findString(" + JSONObject.quote(searchText) + "," + JSONObject.quote(seachtextpara) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            } else {
                mWebView.loadUrl("javascript:findString(" + JSONObject.quote(searchText) + "," + JSONObject.quote(seachtextpara) + ")");
            }
        }

        isVerticle();
        if (index == indexcallback) {
            mLoader.setVisibility(View.GONE);
        }
        new HighlightAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCallBackIndex);

    }

    @Override
    public void shouldOverrideUrlLoading(int index, String contentHref) {


    }

    /**
     * Acts only when READER_ORIENTATION is 1; nextPage sends message 101 and prevPage sends 102 to
     * show a division view unless this is the last or first page.
     */
    @Override
    public void nextPage()
    {
        if (Util.READER_ORIENTATION == 1) {
            mWebView.requestLayout();
            mHandler.sendEmptyMessage(101);
        }
    }

    @Override
    public void prevPage() {
        if (Util.READER_ORIENTATION == 1) {
            mWebView.requestLayout();
            mHandler.sendEmptyMessage(102);
        }
    }

    /**
     * Message 103 hides both division views.
     */
    @Override
    public void pagescroll() {
        mHandler.sendEmptyMessage(103);
    }

    @Override
    public void onScaleChanged() {
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    /**
     * A single PopupWindow wraps the HighLightPopUp for the life of the view. Both constructors
     * create it, and the gesture callbacks call isShowing on it, so it must exist before touches
     * arrive.
     */
    public void setUpPopUp() {
        mHighlightPopUp = new HighLightPopUp(mContext, this);
        mHighlightPopUpWindow = new PopupWindow(mHighlightPopUp, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mHighlightPopUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Reached through message 402. The window is dismissed first so showAtLocation always places
     * it at the new tap point, in edit mode with the pen of the tapped highlight. An exception,
     * such as when no highlight was loaded, is caught and printed.
     */
    public void showHighlightDialogWithRect() {
        try {
            mHighlightPopUpWindow.dismiss();
            mHighlightPopUp.setMode(mDayMode, false);
            mHighlightPopUp.setOnEditMode(true);
            mHighlightPopUp.setPenUISelection(mCurrHighlightVO.getIsImportant());
            if (!mHighlightPopUpWindow.isShowing()) {
                mHighlightPopUpWindow.showAtLocation(mAssetLayout, Gravity.NO_GRAVITY, mTappedX, mTappedY);
            }
            if (mListner != null) {
                mListner.onTapConfirm();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStickyNoteShareSettingCancelClick() {
        closeSharingScreen();
    }

    /**
     * Marks the note unsynced and its sharing as changed; the mode is "M" when UGCID is above
     * zero, else "N". A note with start word -1 and id 0 is inserted and counted as created; any
     * other note is updated and counted as shared. The final save call redraws the range and
     * stores the note again.
     */
    @Override
    public void onStickyNoteShareSettingShareClick() {
        mCurrHighlightVO.setSyncStatus(false);
        mCurrHighlightVO.setSharedDataChanged(true);
        if (mCurrHighlightVO.getUGCID()>0){
            mCurrHighlightVO.setMode("M");
        }
        else {
            mCurrHighlightVO.setMode("N");
        }
        if (mCurrHighlightVO.getStartWordId() == -1) {
            if (mCurrHighlightVO.getId() == 0) {
                setNoteCreatedSharedCount(TYPE_INCREASE,mCurrHighlightVO);
                DatabaseManager.getInstance(mContext).insertHighlight(mCurrHighlightVO, GlobalDataHolder.getInstance().getBookVO().getBookId(), GlobalDataHolder.getInstance().getUserVO().getUserID());
            }
        } else {
            setNoteCreatedSharedCount(TYPE_SHARED,mCurrHighlightVO);
            DatabaseManager.getInstance(mContext).updateHighlight(mCurrHighlightVO,GlobalDataHolder.getInstance().getUserVO().getUserID());
        }

        GlobalDataHolder.getInstance().broadcastRefresh();
        onStickyNoteDialogSaveClick(mCurrHighlightVO.getNoteData(),mCurrHighlightVO.getIsImportant());
        mCurrHighlightVO = null;
        mDialog = null;

    }
    /**
     * Adjusts counters on the current PageVO. "add" counts a created note and, when it is not yet
     * shared and has share users, a shared one. "shared" uses the same share rule and counts
     * creation once for a first highlight note, then clears that flag. "deleted" counts a deletion
     * and lowers the shared count without going below zero: shared 0 gives -1, which is not
     * written.
     */
    public void setNoteCreatedSharedCount(String aType,HighlightVO aData){
        PageVO pageVO = mCurrPageVO;
        int currentNoteCount=pageVO.getTotalNotesCreated();
        int noteDeletedCount=pageVO.getTotalNotesDeleted();
        int currentNoteShareCount=pageVO.getTotalNotesShared();
        if (aType.equals(TYPE_INCREASE)) {
            pageVO.setTotalNotesCreated(currentNoteCount+1);
            if (!aData.isNoteShared() && aData.getUserShareColl().size() > 0){
                pageVO.setTotalNotesShared(currentNoteShareCount+1);
            }
        }
        else if (aType.equals(TYPE_SHARED)) {
            if (!aData.isNoteShared() && aData.getUserShareColl().size()>0) {
                pageVO.setTotalNotesShared(currentNoteShareCount+1);
            }
            if (aData.isFirstHighlightNote()){
                pageVO.setTotalNotesCreated(currentNoteCount+1);
                aData.setFirstHighlightNote(false);
            }

        }
        else if (aType.equals(TYPE_DECREASE)){
            if (currentNoteCount >= 0) {
                currentNoteShareCount--;
                pageVO.setTotalNotesDeleted(noteDeletedCount + 1);
                if (currentNoteShareCount>=0)
                    pageVO.setTotalNotesShared(currentNoteShareCount);
            }
        }
    }

    /**
     * Message 404 clears the shape named by highlightName, then 401 redraws every highlight in
     * mAllHighlightVO as last loaded; the database is not queried again. The handler processes the
     * two messages in send order.
     */
    public void updateDataonpage() {

        if (mHandler != null) {
            mHandler.sendEmptyMessage(404);

            mHandler.sendEmptyMessage(401);
        }


    }

    /**
     * All highlight script calls made through messages run on this handler's thread, which is the
     * thread that built the view. Callbacks and the timer send messages here so view and WebView
     * work stays on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 400 draws the range held in mRangeObj; the JSON string is placed between
                // single quotes.
                case 400:
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript("addHighlight('" + mRangeObj + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    else {
                        mWebView.loadUrl("javascript:addHighlight('" + mRangeObj + "')");
                    }
                    break;
                // For each loaded highlight the note flag is true when its note text is non-empty,
                // and the class is importantHighlight or normalHighlight, replaced by
                // sharedHighlight when another user created it. An important highlight with a note
                // from the current user on words 12 to 30 sends renderHighlight with start "12",
                // end "30", true and 'importantHighlight'. With an empty list only complite() is
                // sent.
                case 401:
                    for (int i = 0; i < mAllHighlightVO.size(); i++) {
                        HighlightVO highlightVO = mAllHighlightVO.get(i);
                        String newData = "false";
                        boolean isNote=highlightVO.getNoteData().isEmpty();
                        if (!isNote)
                            newData = "true";
                        String color = "normalHighlight";
                        if (highlightVO.getIsImportant())
                            color = "importantHighlight";

                        if (highlightVO.getCreatedByUserVO().getUserID()!= GlobalDataHolder.getInstance().getUserVO().getUserID())
                            color="sharedHighlight";

                        JSONObject mRangeObj = new JSONObject();
                        try {
                            mRangeObj.put("start", highlightVO.getStartWordId() + "");
                            mRangeObj.put("end", highlightVO.getEndWordId() + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= 19) {
                            mWebView.evaluateJavascript("renderHighlight('" + mRangeObj.toString() + "'," + newData + ",'" + color + "')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                        else {
                            mWebView.loadUrl("javascript:renderHighlight('" + mRangeObj.toString() + "'," + newData + ",'" + color + "')");
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript("complite()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    else {
                        mWebView.loadUrl("javascript:complite()");
                    }
                    mWebView.invalidate();
                    break;
                case 402:
                    showHighlightDialogWithRect();
                    break;
                // highlightName is built from the word ids, for example 5 and 9 give "5_9", then
                // editHighlight restyles that shape. The ids, note text and importance are reset
                // so the next edit starts clean, while highlightName stays for a later 404.
                case 403:
                    highlightName = mStartWordId + "_" + mEndWordId;
                    boolean newData = false;
                    if (!mNoteData.isEmpty())
                        newData = true;
                    String penColor = "normalHighlight";
                    if (mIsImportant)
                        penColor = "importantHighlight";

                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript("editHighlight('" + highlightName + "'," + newData + ",'" + penColor + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    else {
                        mWebView.loadUrl("javascript:editHighlight('" + highlightName + "'," + newData + ",'" + penColor + "')");
                    }
                    mStartWordId = -1;
                    mEndWordId = -1;
                    mNoteData = "";
                    mIsImportant = false;
                    break;
                case 404:
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript("clearHighlight('" + highlightName + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    else {
                        mWebView.loadUrl("javascript:clearHighlight('" + highlightName + "')");
                    }
                    break;
                // Asks the page for the text of the range in mRangeObj; noteClicked fills that
                // range for an existing highlight.
                case 405:
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript("getHighlightedText('" + mRangeObj + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    else {
                        mWebView.loadUrl("javascript:getHighlightedText('" + mRangeObj + "')");
                    }
                    break;
                // Message 407 comes from noteClicked and 408 from penClicked when nothing is being
                // edited; the page answers through selectionRangeForNote and selectionRange.
                case 407:
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript("getSelectionRangeForNote()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    else {
                        mWebView.loadUrl("javascript:getSelectionRangeForNote()");
                    }
                    break;
                case 408:
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript("javascript:getSelectionRange()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    else {
                        mWebView.loadUrl("javascript:getSelectionRange()");
                    }
                    break;
                // Message 409, sent by MyTimerTask, shows the popup at the selection in create
                // mode. If it is already open, it is moved to the new spot without resizing and
                // switched to edit mode with the current highlight's pen. Errors are printed and
                // skipped.
                case 409:
                    try {
                        mHighlightPopUp.setOnEditMode(false);
                        mHighlightPopUp.setMode(mDayMode, true);
                        if (!mHighlightPopUpWindow.isShowing()) {
                            mHighlightPopUpWindow.showAtLocation(mAssetLayout, Gravity.NO_GRAVITY, posLeft, posTop);
                        } else {
                            mHighlightPopUpWindow.update(posLeft, posTop, -1, -1);
                            mHighlightPopUp.setPenUISelection(mCurrHighlightVO.getIsImportant());
                            mHighlightPopUp.setOnEditMode(true);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 410:
                    dismissHighlightPopUp();
                    break;
                // Sent by searchClick; asks the page for the selected text.
                case 411:
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript("javascript:getSelectionText()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    else {
                        mWebView.loadUrl("javascript:getSelectionText()");
                    }

                    break;
                // The bottom division view is shown on every page except the last, and the top one
                // on every page except the first.
                case 101:
                    if (index != pageCollSize - 1)
                        mBottomDivisionView.setVisibility(VISIBLE);
                    else if (index == pageCollSize - 1) {
                    }
                    break;
                case 102:
                    if (index != 0)
                        mTopDivisionView.setVisibility(VISIBLE);
                    else if (index == 0) {
                    }
                    break;
                case 103:
                    mTopDivisionView.setVisibility(View.GONE);
                    mBottomDivisionView.setVisibility(View.GONE);
                    break;
            }
        }

        ;
    };
    private boolean fromSearch=false;

    /**
     * The page count reported for the chapter bounds forward flings in onFling.
     */
    @Override
    public void onPageCountdone(int chapterno, int noofpages) {
        totalpages=noofpages;

    }

    /**
     * The page reports coordinates in CSS pixels; they are multiplied by the screen density, and
     * 15 pixels are taken off y so the popup sits above the tap. With density 2, x 100 and y 200
     * give 200 and 385. Message 402 is handled only after this runnable finishes, because both run
     * on the main thread, so the popup sees the highlight and coordinates set below it. If no
     * stored highlight matches, mCurrHighlightVO keeps its earlier value.
     */
    @Override
    public void highlightTaped( String text, String startId, String endId, int x, int y) {

        mWebView.post(new Runnable() {
                          @Override
                          public void run() {
                              mHighlightPopUp.setOnEditMode(true);
                              mHandler.sendEmptyMessage(402);
                              if (DatabaseManager.getInstance(mContext).getHighlightByID(Integer.parseInt(startId), Integer.parseInt(endId), GlobalDataHolder.getInstance().getBookVO().getBookId(), GlobalDataHolder.getInstance().getUserVO().getUserID(), mCurrPageVO.getChapterindex()).size() > 0) {
                                  mCurrHighlightVO = DatabaseManager.getInstance(mContext).getHighlightByID(Integer.parseInt(startId), Integer.parseInt(endId), GlobalDataHolder.getInstance().getBookVO().getBookId(), GlobalDataHolder.getInstance().getUserVO().getUserID(), mCurrPageVO.getChapterindex()).get(0);
                              }
                              mTappedX=(int)(x*getResources().getDisplayMetrics().density);
                              mTappedY=(int)(y*getResources().getDisplayMetrics().density)-15;
                          }
                      }
        );
    }

    /**
     * Opens the note dialog for the first stored highlight whose word range matches the tapped
     * note.
     */
    @Override
    public void noteTaped(final String startId, final String endId) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                ArrayList<HighlightVO> highlightVOs=DatabaseManager.getInstance(mContext).getHighlightByID(Integer.parseInt(startId), Integer.parseInt(endId), GlobalDataHolder.getInstance().getBookVO().getBookId(), GlobalDataHolder.getInstance().getUserVO().getUserID(), mCurrPageVO.getChapterindex());
                mCurrHighlightVO = highlightVOs.get(0);

                showNoteDialog();
            }
        });
    }

    /**
     * Runs on the Timer's own thread, so it only sends message 409 and leaves the popup work to
     * the handler.
     */
    private class MyTimerTask extends TimerTask{

        @Override
        public void run() {
            mHandler.sendEmptyMessage(409);

        }
    }

    /**
     * Sizes are converted from CSS to device pixels. A selection taller than the screen puts the
     * popup at the screen centre; otherwise it sits at the selection's left edge, 10 pixels above
     * its top. With density 3, left 20 and top 100 give 60 and 290. Restarting the 200 ms timer
     * means rapid selection changes show the popup only once, for the last one.
     */
    @Override
    public void selectionRect(String selectedText, float left, float top, float right, float bottom, float width, float height) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
                int devWidth =displaymetrics.widthPixels;
                int devHeight = displaymetrics.heightPixels;
                if(devHeight<(int) (height * getResources().getDisplayMetrics().density)) {
                    posLeft = devWidth/2;
                    posTop = devHeight/2;
                    posWidth = posLeft+10;
                    posHeight = posTop+10;
                }
                else {
                    posLeft = (int) (left * getResources().getDisplayMetrics().density);
                    posTop = (int) (top * getResources().getDisplayMetrics().density)-10;
                    posWidth = (int) (width * getResources().getDisplayMetrics().density);
                    posHeight = (int) (height * getResources().getDisplayMetrics().density);

                }
                timer.cancel();
                timer=new Timer();
                EpubPageView.MyTimerTask timerTask=new MyTimerTask();
                timer.schedule(timerTask,200);
            }
        });
    }

    /**
     * Parses the page's range JSON, whose start and end are strings, into the word ids and the
     * highlight that penClicked created, then message 400 draws it. A malformed JSON is printed
     * and nothing is drawn.
     */
    @Override
    public void selectionRange(final String rangeObj) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mRangeObj = rangeObj;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(mRangeObj);
                    mStartWordId = Integer.parseInt(jsonObject.getString("start"));
                    mEndWordId = Integer.parseInt(jsonObject.getString("end"));
                    mCurrHighlightVO.setStartWordId(mStartWordId);
                    mCurrHighlightVO.setEndWordId(mEndWordId);
                    mHandler.sendEmptyMessage(400);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


    }

    /**
     * Same parsing as selectionRange, also storing the selected text, then opens the note dialog
     * for the new note.
     */
    @Override
    public void selectionRangeForNote(final String rangeObj,final String highlightedText) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                mRangeObj = rangeObj;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(mRangeObj);
                    mStartWordId = Integer.parseInt(jsonObject.getString("start"));
                    mEndWordId = Integer.parseInt(jsonObject.getString("end"));
                    mCurrHighlightVO.setStartWordId(mStartWordId);
                    mCurrHighlightVO.setEndWordId(mEndWordId);
                    mCurrHighlightVO.setHighlightedText(highlightedText);
                    showNoteDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Stores the trimmed text when a highlight is in progress, then message 403 restyles the range
     * held in mStartWordId and mEndWordId.
     */
    @Override
    public void highlightedText(String highlightedText) {
        if(mCurrHighlightVO!=null){
            mCurrHighlightVO.setHighlightedText(highlightedText.trim());
        }
        mHandler.sendEmptyMessage(403);
    }

    /**
     * Needs mCurrHighlightVO set; the dialog is opened through a post so it is created on the UI
     * thread.
     */
    @Override
    public void highlightTextForNote(final String highlightedText) {
        mCurrHighlightVO.setHighlightedText(highlightedText.trim());
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                showNoteDialog();
            }
        });
    }

    @Override
    public void textHighlighted(String highlightedText) {

    }

    @Override
    public void highlightedTextForNote(String highlightedText) {

    }

    @Override
    public void mathJaxRenderingComplete() {

    }

    @Override
    public void noteloaded() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mListner != null) {
                }
            }
        });

    }

    /**
     * Closes the highlight popup when the selection changes, but only if a page listener is
     * attached.
     */
    @Override
    public void selectionText(String selectiontxt) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if(mListner!=null){
                    dismissHighlightPopUp();
                }
            }
        });

    }

    @Override
    public void onPageLoaded() {
		

	}

    @Override
    public void lastVisitedPageData(String lastPageType) {

    }

    @Override
    public void onLinkClick(boolean isExternalLinkClicked, String href) {

    }

    @Override
    public void loadlastVisitedPage(String scrollHeight) {

    }

    @Override
    public void scaleValueForFixedLayout( String scaleValue) {

    }

    @Override
    public void onSearchedText(String searchText) {

    }

    @Override
    public void onSelectedText(String text) {

    }

    @Override
    public void onScrollinHorizontalForToc(String text) {

    }

    @Override
    public void onScrollinHorizontalData(String text) {

    }

    @Override
    public void onBookMarkPageData(String text) {

    }

    @Override
    public void isBookMarkInScroll(boolean isBookMarkForThisPage, long pageScrollHeight) {

    }

    @Override
    public void onFlingCalled() {

    }

    @Override
    public void NextChapter() {

    }

    @Override
    public void PrevChapter() {

    }

    @Override
    public void WebVisibility() {

    }

    /**
     * Builds the range JSON from the current word ids as strings, for example 5 and 9 give start
     * "5" and end "9", stores it in mRangeObj, and sends message 400 to draw it.
     */
    public void drawHighlight(){
        JSONObject jsonObj=new JSONObject();
        try {
            jsonObj.put("start", mStartWordId+"");
            jsonObj.put("end", mEndWordId+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mRangeObj =jsonObj.toString();
        mHandler.sendEmptyMessage(400);


    }

    /**
     * With nothing in progress, a new highlight is filled from the current page and user with mode
     * "N", unsynced, and message 408 asks the page for the selection, whose range comes back
     * through selectionRange. Otherwise the existing highlight's range and note are copied into
     * the fields and message 403 restyles it with the new importance.
     */
    @Override
    public void penClicked(boolean isImportant) {
        if (mCurrHighlightVO==null) {
            mCurrHighlightVO = new HighlightVO();
            mIsImportant=isImportant;
            mCurrHighlightVO.setImportant(isImportant);
            mCurrHighlightVO.setChapterId(mCurrPageVO.getChapterindex());
            mCurrHighlightVO.setChapterName(mCurrPageVO.getChaptertittle());
            mCurrHighlightVO.setDateTime(Util.getDateTime());
            mCurrHighlightVO.setFolioID(mCurrPageVO.getChapterindex() + "");
            mCurrHighlightVO.setMode("N");
            mCurrHighlightVO.setSyncStatus(false);
            mCurrHighlightVO.setCreatedByUserVO(GlobalDataHolder.getInstance().getUserVO());
            mCurrHighlightVO.setCommentVos(new ArrayList<>());
            mCurrHighlightVO.setActionTakenStatus("Y");
            mCurrHighlightVO.setSharedDataChanged(false);

            mHandler.sendEmptyMessage(408);
        }
        else {
            mStartWordId = mCurrHighlightVO.getStartWordId();
            mEndWordId = mCurrHighlightVO.getEndWordId();
            mCurrHighlightVO.setImportant(isImportant);
            mIsImportant=isImportant;
            mNoteData=mCurrHighlightVO.getNoteData();
            mHandler.sendEmptyMessage(403);
        }

        // After either branch a highlight object exists, so the popup always switches to edit mode
        // here.
        if (mCurrHighlightVO!=null)
            mHighlightPopUp.setOnEditMode(true);
    }

    /**
     * With nothing in progress, a non-important note is started and message 407 asks the page for
     * the selection. Otherwise the existing range is rebuilt as JSON and message 405 fetches its
     * text. Marking it as a first highlight note lets setNoteCreatedSharedCount count its creation
     * once when it is saved.
     */
    @Override
    public void noteClicked() {
        if (mCurrHighlightVO==null) {
            mCurrHighlightVO = new HighlightVO();
            mIsImportant=false;
            mCurrHighlightVO.setImportant(false);
            mCurrHighlightVO.setChapterId(mCurrPageVO.getChapterindex());
            mCurrHighlightVO.setChapterName(mCurrPageVO.getChaptertittle());
            mCurrHighlightVO.setDateTime(Util.getDateTime());
            mCurrHighlightVO.setFolioID(mCurrPageVO.getChapterindex() + "");
            mCurrHighlightVO.setMode("N");
            mCurrHighlightVO.setSyncStatus(false);
            mCurrHighlightVO.setCreatedByUserVO(GlobalDataHolder.getInstance().getUserVO());
            mCurrHighlightVO.setCommentVos(new ArrayList<>());
            mCurrHighlightVO.setActionTakenStatus("Y");
            mCurrHighlightVO.setSharedDataChanged(false);
            mHandler.sendEmptyMessage(407);
        }
        else {
            mStartWordId = mCurrHighlightVO.getStartWordId();
            mEndWordId = mCurrHighlightVO.getEndWordId();
            mIsImportant=mCurrHighlightVO.getIsImportant();
            mNoteData=mCurrHighlightVO.getNoteData();
            JSONObject jsonObj=new JSONObject();
            try {
                jsonObj.put("start", mStartWordId+"");
                jsonObj.put("end", mEndWordId+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mRangeObj =jsonObj.toString();
            mHandler.sendEmptyMessage(405);
        }
        mCurrHighlightVO.setFirstHighlightNote(true);
        dismissHighlightPopUp();
    }

    /**
     * After confirmation, the stored record is deleted unless its id is -1, meaning it was never
     * stored, and the shape is cleared by its "start_end" name, built here without highlightName.
     * The editing state is then reset; declining changes nothing.
     */
    @Override
    public void deleteCicked() {
        DialogUtils.showYesNoAlert(mCurrHighlightVO, mContext, mContext.getResources().getString(R.string.delete_note_title), mContext.getResources().getString(R.string.alert_highlight_delete_message), new OnDialogYesNoActionListner() {

            @Override
            public void onPostiveClick(Object arg0) {
                dismissHighlightPopUp();
                if (mCurrHighlightVO != null) {
                    mStartWordId = mCurrHighlightVO.getStartWordId();
                    mEndWordId = mCurrHighlightVO.getEndWordId();
                    if (mCurrHighlightVO.getId() != -1) {
                        deleteHighlight();
                    }
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript("clearHighlight('" + mStartWordId + "_" + mEndWordId + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    else {
                        mWebView.loadUrl("javascript:clearHighlight('" + mStartWordId + "_" + mEndWordId + "')");
                    }

                    mCurrHighlightVO = null;
                    mStartWordId = -1;
                    mEndWordId = -1;
                }
            }

            @Override
            public void onNegativeClick(Object arg0) {

            }
        });
    }

    @Override
    public void searchClick(String str) {
        mHandler.sendEmptyMessage(411);
    }

    @Override
    public void searchOnHighlightClicked(String str) {
    }

    /**
     * mCurrHighlightVO must be set. Id -1 means the highlight is new: it is inserted and counted
     * on the page, as a normal or important highlight when it has no note, else as a created note.
     * A stored one gets a new time, is marked unsynced, gets mode "M" when UGCID is above zero,
     * and is updated. The object is always released at the end.
     */
    public void saveHighlight(){
        if (mCurrHighlightVO.getId() == -1) {
            DatabaseManager.getInstance(mContext).insertHighlight(mCurrHighlightVO, GlobalDataHolder.getInstance().getBookVO().getBookId(), GlobalDataHolder.getInstance().getUserVO().getUserID());
            PageVO pageVO = mCurrPageVO;
            if (mCurrHighlightVO.getNoteData().isEmpty()) {
                if (mCurrHighlightVO.getIsImportant()) {
                    pageVO.setTotalImpHightlightCreated(pageVO.getTotalImpHightlightCreated() + 1);
                } else {
                    pageVO.setTotalNormalHightlightCreated(pageVO.getTotalNormalHightlightCreated() + 1);
                }
                // The shared highlight counters rise only when a class list exists, is non-empty,
                // and its first class has share users.
                if (GlobalDataHolder.getInstance().getClassList() != null && GlobalDataHolder.getInstance().getClassList().size() > 0)
                    if (!GlobalDataHolder.getInstance().getClassList().get(0).getShareUserList().isEmpty()) {
                        if (mCurrHighlightVO.getIsImportant()) {
                            pageVO.setTotalImpHighlightsShared(pageVO.getTotalImpHighlightsShared() + 1);
                        } else {
                            pageVO.setTotalHighlightsShared(pageVO.getTotalHighlightsShared() + 1);
                        }

                    }

            }
            else{
                setNoteCreatedSharedCount(TYPE_INCREASE,mCurrHighlightVO);

            }

        } else {
            mCurrHighlightVO.setDateTime(Util.getDateTime());
            mCurrHighlightVO.setSyncStatus(false);
            if (mCurrHighlightVO.getUGCID()>0){
                mCurrHighlightVO.setMode("M");
            }
            if (!mCurrHighlightVO.getNoteData().isEmpty()){
                setNoteCreatedSharedCount(TYPE_SHARED,mCurrHighlightVO);
            }

            DatabaseManager.getInstance(mContext).updateHighlight(mCurrHighlightVO,GlobalDataHolder.getInstance().getUserVO().getUserID());

        }
        mCurrHighlightVO = null;
    }

    /**
     * A highlight with UGCID above zero is kept and marked with mode "D" and unsynced rather than
     * removed. For highlights without note text the deleted counter rises and the matching shared
     * counter falls, never below zero. Any other highlight is removed from the database.
     */
    public void deleteHighlight(){

        if (mCurrHighlightVO.getUGCID()>0) {
            mCurrHighlightVO.setDateTime(Util.getDateTime());
            mCurrHighlightVO.setSyncStatus(false);
            mCurrHighlightVO.setMode("D");
            DatabaseManager.getInstance(mContext).updateHighlight(mCurrHighlightVO,GlobalDataHolder.getInstance().getUserVO().getUserID());
            if (mCurrHighlightVO.getNoteData().isEmpty()) {
                if (mCurrHighlightVO.getIsImportant()) {
                    mCurrPageVO.setTotalImpHightlightDeleted(mCurrPageVO.getTotalImpHightlightDeleted() + 1);
                } else {
                    mCurrPageVO.setTotalNormalHightlightDeleted(mCurrPageVO.getTotalNormalHightlightDeleted() + 1);
                }
                if (mCurrHighlightVO.getIsImportant()) {
                    if(mCurrPageVO.getTotalImpHighlightsShared()>0)
                        mCurrPageVO.setTotalImpHighlightsShared(mCurrPageVO.getTotalImpHighlightsShared() - 1);
                } else {
                    if(mCurrPageVO.getTotalHighlightsShared()>0)
                    mCurrPageVO.setTotalHighlightsShared(mCurrPageVO.getTotalHighlightsShared() - 1);
                }
            }
        } else {
            DatabaseManager.getInstance(mContext).deleteHighlight(mCurrHighlightVO);
        }
    }

    /**
     * After confirmation the note dialog closes, the stored record is deleted unless its id is -1,
     * and message 404 clears the shape named by the note's word range.
     */
    @Override
    public void onStickyNoteDialogDeleteClick() {
        DialogUtils.showYesNoAlert(mCurrHighlightVO, mContext, mContext.getResources().getString(R.string.delete_note_title), mContext.getResources().getString(R.string.delete_note_message), new OnDialogYesNoActionListner() {

            @Override
            public void onPostiveClick(Object arg0) {
                dismissNoteDialog();

                if (mCurrHighlightVO.getId() != -1 ) {
                    deleteHighlight();
                }

                mStartWordId = mCurrHighlightVO.getStartWordId();
                mEndWordId = mCurrHighlightVO.getEndWordId();
                highlightName = mStartWordId + "_" + mEndWordId;
                mHandler.sendEmptyMessage(404);

                mCurrHighlightVO = null;

            }

            @Override
            public void onNegativeClick(Object arg0) {

            }
        });
    }


    /**
     * Clearing the first-note flag keeps a cancelled note from being counted as created by a later
     * save.
     */
    @Override
    public void onStickyNoteDialogCancelClick() {
        mCurrHighlightVO.setFirstHighlightNote(false);
        dismissNoteDialog();
        mCurrHighlightVO = null;

    }

    /**
     * A note of only whitespace shows the empty-note message. Otherwise the untrimmed text is
     * stored and non-important highlights get "#" plus the highlight_color_1 resource as their
     * colour. An empty class list shows the server_token_expired message instead of opening the
     * sharing screen.
     */
    @Override
    public void onStickyNoteDialogShareClick(String noteData,RelativeLayout shareLayoutContainer){
        if (!TextUtils.isEmpty(noteData.trim())){
            mCurrHighlightVO.setNoteData(noteData);
            if (!mCurrHighlightVO.getIsImportant()){
                mCurrHighlightVO.setColor("#"+mContext.getResources().getString(R.string.highlight_color_1));
            }


            if (GlobalDataHolder.getInstance().getClassList().isEmpty()) {
                com.rentalio.kitaboo.constants.dialog.DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.server_token_expired_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
            else {
                mSharingLayoutContainer=shareLayoutContainer;
                openSharingScreen();
            }

        } else {
            com.rentalio.kitaboo.constants.dialog.DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.note_empty_msg), Toast.LENGTH_SHORT,Gravity.CENTER);
        }
    }

    /**
     * The range and settings are copied before drawHighlight so the shape is drawn with them.
     * saveHighlight stores the note and releases mCurrHighlightVO; the already queued message 400
     * uses the range string built earlier, so releasing it does not affect the drawing.
     */
    @Override
    public void onStickyNoteDialogSaveClick(String noteData, boolean isImportant) {
        mStartWordId = mCurrHighlightVO.getStartWordId();
        mEndWordId = mCurrHighlightVO.getEndWordId();
        mCurrHighlightVO.setNoteData(noteData.trim());
        mNoteData=mCurrHighlightVO.getNoteData();
        mCurrHighlightVO.setImportant(isImportant);
        mIsImportant=isImportant;
        drawHighlight();
        dismissNoteDialog();
        saveHighlight();

    }

    /**
     * Waits 500 ms on a handler of the calling thread, which must have a looper; callers run it on
     * the UI thread. The dialog is built from mCurrHighlightVO as it stands when the delay ends,
     * replaces any open dialog, and is skipped when the Activity is finishing.
     */
    public void showNoteDialog() {
        Handler h=new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();
                    if (mContext != null && !((Activity) mContext).isFinishing()) {
                        mDialog = new StickyNoteFactory().getStickyNoteDialog(mContext, R.style.DialogThemeTransparent, EpubPageView.this, mCurrHighlightVO, false, true);
                        if (mDialog != null && !((Activity) mContext).isFinishing()) {
                            mDialog.show();
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        },500);

    }

    /**
     * mDialog is cleared only when the dialog is showing; a dialog that is not showing stays
     * referenced.
     */
    public void dismissNoteDialog(){
        if (mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog=null;
        }
    }

    /**
     * The share settings view is created only when the container is empty; later calls reuse
     * mShareSettingView. The "player_type" value in "myPrefs" selects which layout class gets
     * resetEnable, and other values skip the reset before the view slides in.
     */
    public void openSharingScreen(){
        Animation inFromRight=AnimationUtils.loadAnimation(mContext,R.anim.in_from_right);
        inFromRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        if (mSharingLayoutContainer.getChildCount()==0) {
            mShareSettingView = new StickyNoteFactory().getStickyNoteShareSettingsScreen(mContext, this,mCurrHighlightVO);
            mSharingLayoutContainer.addView(mShareSettingView);
        }
        String strPlayerType = Util.getSharedPreferenceStringValue(mContext, "myPrefs", "player_type", "");
        if (strPlayerType.equalsIgnoreCase("mobile")){
            ((MobileStickyNoteShareLayout)mShareSettingView).resetEnable();
        }else if (strPlayerType.equalsIgnoreCase("tabenterprise")){
            ((EnterpriseStickyNoteShareDialog)mShareSettingView).resetEnable();
        }
        mShareSettingView.startAnimation(inFromRight);
        mSharingLayoutContainer.setVisibility(View.VISIBLE);

    }

    /**
     * The container is hidden only when the slide-out animation ends, so the animation stays
     * visible; nothing happens if the share view was never created.
     */
    public void closeSharingScreen(){
        Animation outToRight=AnimationUtils.loadAnimation(mContext,R.anim.out_to_right);
        if (mShareSettingView!=null) {
            outToRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSharingLayoutContainer.setVisibility(View.GONE);
                }
            });
            mShareSettingView.startAnimation(outToRight);
        }
    }
}

package com.rentalio.epubreader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SearchView;
import android.widget.TextSwitcher;

import com.handmark.pulltorefresh.library.EpubWebView;
import com.handmark.pulltorefresh.library.OnPagination;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.EpubPageEvent;
import com.handmark.pulltorefresh.library.extras.PullToRefreshWebView2;
import com.rentalio.epubreader.BackgroundWorker.EpubEngine;
import com.rentalio.epubreader.BackgroundWorker.EpubPageHelper;
import com.rentalio.epubreader.ICallBacks.IStickyNoteListener;
import com.rentalio.epubreader.ICallBacks.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.ICallBacks.ITouchCallBack;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.ConversionUtils;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.customview.HighLightPopUp;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookInfo;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.interfaces.FetchSyncAdapterFinishListener;
import com.rentalio.epubreader.interfaces.NavigationAndRefreshListener;
import com.rentalio.epubreader.interfaces.OnTocItemClick;
import com.rentalio.epubreader.managers.EpubManager;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity implements Constants,
        OnTocItemClick, HighLightPopUp.IHighlightPopUpCallBack,
        IStickyNoteListener, IStickyNoteShareSettingListener,
        EpubPageEvent, View.OnClickListener, NavigationAndRefreshListener,
        ITouchCallBack, SearchView.OnQueryTextListener, OnPagination,
        DialogInterface.OnDismissListener {

    private static FetchSyncAdapterFinishListener mSyncAdapterFinishListener;
    private EpubManager mEpubManager;
    static boolean isSynching = false;
    private int WEBCLICK_VALAUE;
    private BookInfo mBook = new BookInfo();
    // Pages collection
    private ArrayList<PageVO> _collPages;
    private int mCurChapter = 0;
    private TableOfContent mToc = new TableOfContent();
    private PageVO _currentPageVO;
    private JavaScriptExecutor engine;
    private SharedPreferences pref;
    private boolean isHrmode;
    private EpubWebView webView;
    private Toolbar mTopBar;
    private PullToRefreshWebView2 pullRefreshWebView;
    private boolean firstRun;
    private boolean webViewZoomed;
    private float initScale;
    private JSONObject lastvisitedData;
    String lastSyncedOn;

    UserVO userVO;
    BookVO bookVO;


    public static void setFinishListener(FetchSyncAdapterFinishListener syncAdapterFinishListener) {
        mSyncAdapterFinishListener = syncAdapterFinishListener;
        if (!isSynching) {
            if (mSyncAdapterFinishListener != null) {
                mSyncAdapterFinishListener.onFetchSyncFinished();
            }
        }
    }

    private boolean is10inchesDevice() {
        if (EpubPageHelper.getObject().getmBookWidth() > 800)
            return true;

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == WEBCLICK_VALAUE){
            if(mTopBar != null){
                mTopBar.setVisibility(View.INVISIBLE);
            }
        }

    }




    public class FetchAndSaveUGCAsync extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            userVO = GlobalDataHolder.getInstance().getUserVO();
            bookVO = GlobalDataHolder.getInstance().getBookVO();
            isSynching = true;
        }

        @Override
        protected Void doInBackground(Boolean... params) {

            // Service - Get Last Modified Date Time using book ID and user ID
            String returnValue = DatabaseManager.getInstance(getApplicationContext()).getLastSyncedDateTime(userVO.getUserID(), bookVO.getBookId());
            if (returnValue != null && returnValue.length() > 1) {
                lastSyncedOn = returnValue;
            }
            fetchUGCService();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }


    /**
     * This task opens the book from the local ePub path
     **/
    private class BookOpenTask extends AsyncTask<Void, Void, String> {
        File maindata;

        public BookOpenTask() {
            _collPages = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                mEpubManager = new EpubManager(PlayerActivity.this);
                mEpubManager.initEpub(mBook);
                for (int i = 0; i < mToc.getSpines().size(); i++) {
                    PageVO pagevo = new PageVO();
                    pagevo.setChapterindex(i);
                    pagevo.setChaptertittle(getChapterTittle((String) mToc.getSpines().get(i)));
                    pagevo.setPageindex(i);
                    pagevo.setChaptername((String) mToc.getSpines().get(i));
                    pagevo.setOpenTimeStamp(Utils.getDateTime());
                    pagevo.setBookmarkVo(DatabaseManager.getInstance(PlayerActivity.this).getBookMarkOnPage(GlobalDataHolder.getInstance().getUserVO().getUserID(), i + "", GlobalDataHolder.getInstance().getBookVO().getBookId()));
                    _collPages.add(pagevo);
                }

                GlobalDataHolder.getInstance().setPageCollection(_collPages);
                GlobalDataHolder.getInstance().setSearchText("");
                String lastvisitedjsonstring = getLastVisitedPageID();
                if ((!lastvisitedjsonstring.isEmpty()) && (!lastvisitedjsonstring.equalsIgnoreCase("0")) && isJSONValid(lastvisitedjsonstring)) {
                    lastvisitedData = new JSONObject(lastvisitedjsonstring);
                    mCurChapter = Integer.parseInt(lastvisitedData.getString("chapterid"));
                    if (_collPages.size() == 1 || _collPages.size() <= mCurChapter) {
                        mCurChapter = 0;
                    }
                } else {
                    _currentPageVO = _collPages.get(0);
                }
                _currentPageVO = _collPages.get(mCurChapter);
                String chapterPath = EpubPageHelper.getObject().getEpubEngine().getBaseUrl() + _currentPageVO.getChaptername();

                GlobalDataHolder.getInstance().setCurrentPageVO(_currentPageVO);
                // Pre Process - Content
                // Retrieve chapter data for the current page.
                maindata = EpubEngine.preProcess(chapterPath, PlayerActivity.this);
                return maindata.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        public boolean isJSONValid(String test) {
            try {
                new JSONObject(test);
            } catch (JSONException ex) {
                // e.g. in case JSONArray is valid as well...
                try {
                    new JSONArray(test);
                } catch (JSONException ex1) {
                    return false;
                }
            }
            return true;
        }


        @Override
        protected void onPostExecute(String result) {

            if(!result.isEmpty()){
            webView.loadUrl("file:///" + result);
            webView.setLayout(GlobalDataHolder.getInstance().isEPubFixedLayout() ? 1 : 0);
            if (GlobalDataHolder.getInstance().isEPubFixedLayout()) {
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.setInitialScale(1);
            }
            if (Util.READER_ORIENTATION == 1) {
                pullRefreshWebView.setMode(PullToRefreshBase.Mode.BOTH);
                if (mCurChapter == 0) {
                    pullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

                    if ((_collPages.size() - 1) == 0) {
                        pullRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else if (mCurChapter == _collPages.size() - 1) {
                    pullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                int next_chapterindex = mCurChapter + 1;
                if (ishaveNextOrPreviousChapter(next_chapterindex)) {
                    pullRefreshWebView.setPullLabel(_collPages.get(next_chapterindex).getChaptertittle(), PullToRefreshBase.Mode.PULL_FROM_END);
                    pullRefreshWebView.setRefreshingLabel(_collPages.get(next_chapterindex).getChaptertittle(), PullToRefreshBase.Mode.PULL_FROM_END);
                    pullRefreshWebView.setReleaseLabel(_collPages.get(next_chapterindex).getChaptertittle(), PullToRefreshBase.Mode.PULL_FROM_END);
                }
                int previous_chapterindex = mCurChapter - 1;
                if (ishaveNextOrPreviousChapter(previous_chapterindex)) {
                    pullRefreshWebView.setPullLabel(_collPages.get(previous_chapterindex).getChaptertittle(), PullToRefreshBase.Mode.PULL_FROM_START);
                    pullRefreshWebView.setRefreshingLabel(_collPages.get(previous_chapterindex).getChaptertittle(), PullToRefreshBase.Mode.PULL_FROM_START);
                    pullRefreshWebView.setReleaseLabel(_collPages.get(previous_chapterindex).getChaptertittle(), PullToRefreshBase.Mode.PULL_FROM_START);
                }

                webView.setVerticleScrolling(true);
            } else {
                webView.setVerticleScrolling(false);
                pullRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);

                webView.setSrollWidth(EpubPageHelper.getObject().getmBookWidth());
            }

            if (pref.getString("vert_hori_type", "H_Scroll").equalsIgnoreCase("H_Scroll")) {
                isHrmode = true;
            } else {
                isHrmode = false;
            }
            if (GlobalDataHolder.getInstance().isEPubFixedLayout()) {
                String counts = String.format(getResources().getString(R.string.bottom_page_no_fixed), mCurChapter + 1, _collPages.size());
                TextSwitcher txtpagecounts = (TextSwitcher) findViewById(R.id.txtpagecounts);
                txtpagecounts.setText(counts);
            } else {
                String counts = String.format(getResources().getString(R.string.bottom_page_no), mCurChapter + 1, _collPages.size());
                TextSwitcher txtpagecounts = (TextSwitcher) findViewById(R.id.txtpagecounts);
                txtpagecounts.setText(counts);
            }
            }else{
                showBookErrorAlert();
            }
        }


    }


    private class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // web links are opened outside the reader
            webView.setVisibility(View.VISIBLE);
            if (url.startsWith("http:") || url.startsWith("https:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return false; // then it is not handled by default action
        }

        @Override
        public void onReceivedClientCertRequest(WebView view,
                                                ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
            Log.i(PlayerActivity.class.getName(), "onLoadResource " + request.getKeyTypes());
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.i(PlayerActivity.class.getName(), "onLoadResource " + url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(PlayerActivity.class.getName(), "onPageStarted" + url);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            int scaleHeight = 10;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // landscape

                if (firstRun) {
                    initScale = newScale;
                    firstRun = false;
                    webViewZoomed = false;
                } else {
                    if (newScale - 0.11 >= oldScale) {
                        webViewZoomed = true;
                    } else {
                        if (newScale <= initScale) {
                            webViewZoomed = false;
                        } else {
                            webViewZoomed = false;
                        }
                    }
                }
                if (newScale < 3.00) {
                    webView.setInitialScale(1);
                }
                super.onScaleChanged(view, oldScale, newScale);

            } else {
                //portrait

                String deviceName = Build.MODEL;
                Log.e("deviceName", "deviceName value" + deviceName);
                if (deviceName.contains("Nexus 9")) {
                    scaleHeight = 1100;
                }
                float currentScale = webView.getScale();
                float webViewContentHeight = webView.getContentHeight();
                if (firstRun) {
                    currentScale = 1.00f;
                }
                webViewContentHeight *= currentScale;
                int wvch = (int) Math.floor(webViewContentHeight);

                firstRun = false;

                int webViewParentHeight, webViewHeight, scrollY;

                webViewParentHeight = webView.getMeasuredHeight();


                scrollY = webView.getScrollY();


                webViewHeight = wvch;
                // zoomed unless the visible area reaches the end of the content
                if (scrollY + webViewParentHeight >= webViewHeight - scaleHeight) {

                    webViewZoomed = false;
                } else {

                    webViewZoomed = true;
                }

                if (newScale < 3.00) {
                    webView.setInitialScale(1);
                }

                super.onScaleChanged(view, oldScale, newScale);
            }
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float density = metrics.density;
            Log.e("density", "density value" + density);
            engine.run(JSUtils.buildMethodInvoke("setContentToContainerSize", metrics.heightPixels, metrics.widthPixels));

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
            Log.i(PlayerActivity.class.getName(), "onPageFinished" + url);
            if ("about:blank".equals(url) && view.getTag() != null) {
                Log.i(PlayerActivity.class.getName(), "about:blank " + view.getTag());
            } else if (url.contains("#")) {
                String[] splitULR = url.split("#");


            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (URLUtil.isValidUrl(request.getUrl().toString())) {
                return GlobalDataHolder.getInstance().getBookVO().isEncrypt() ? getResource(request.getUrl().toString()) : super.shouldInterceptRequest(view, request);
            }
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (URLUtil.isValidUrl(url)) {
                return GlobalDataHolder.getInstance().getBookVO().isEncrypt() ? getResource(url) : super.shouldInterceptRequest(view, url);
            }
            return null;
        }




        public String getMimeType(String url) {
            String type = null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            return type;
        }

        public WebResourceResponse getResource(String url) {
            WebResourceResponse res = null;
            if (url.toLowerCase(Locale.getDefault()).endsWith(".png") || url.toLowerCase(Locale.getDefault()).endsWith(".jpg") ||
                    url.toLowerCase(Locale.getDefault()).endsWith(".jpeg") || url.toLowerCase(Locale.getDefault()).endsWith(".bmp") ||
                    url.toLowerCase(Locale.getDefault()).endsWith(".gif")) {

                try {
                    URL fileurl = new URL(url);
                    File file = new File(fileurl.getFile());
                    File newfile = (File) ConversionUtils.getAssetFromPath(PlayerActivity.this, file.getAbsolutePath(), 4, file.getName());
                    ByteArrayInputStream bis = new ByteArrayInputStream(FileUtils.readFileToByteArray(newfile));
                    res = new WebResourceResponse(getMimeType(url), "UTF-8", bis);
                } catch (Exception e) {
                    Log.e("e", e + "");
                }
            } else if (url.toLowerCase(Locale.getDefault()).endsWith(".mp3") || url.toLowerCase(Locale.getDefault()).endsWith(".mpeg") ||
                    url.toLowerCase(Locale.getDefault()).endsWith(".aac") || url.toLowerCase(Locale.getDefault()).endsWith(".ogg")) {

                try {
                    URL fileurl = new URL(url);
                    File file = new File(fileurl.getFile());
                    String data = (String) ConversionUtils.getAssetFromPath(PlayerActivity.this, file.getAbsolutePath(), 0, file.getName());
                    InputStream in = new FileInputStream(new File(data));
                    res = new WebResourceResponse(getMimeType(url), "UTF-8", in);
                } catch (Exception e) {
                    Log.e("e", e + "");
                }
            } else if (url.toLowerCase(Locale.getDefault()).endsWith(".mp4") || url.toLowerCase(Locale.getDefault()).endsWith(".wmv") ||
                    url.toLowerCase(Locale.getDefault()).endsWith(".webm") || url.toLowerCase(Locale.getDefault()).endsWith(".avi") ||
                    url.toLowerCase(Locale.getDefault()).endsWith(".mov")) {
                try {
                    URL fileurl = new URL(url);
                    File file = new File(fileurl.getFile());
                    String data = (String) ConversionUtils.getAssetFromPath(PlayerActivity.this, file.getAbsolutePath(), 1, file.getName());
                    ByteArrayInputStream bis = new ByteArrayInputStream(FileUtils.readFileToByteArray(new File(data)));
                    res = new WebResourceResponse(getMimeType(url), "UTF-8", bis);
                } catch (Exception e) {
                    Log.e("e", e + "");
                }
            }

            return res;
        }


    }



}

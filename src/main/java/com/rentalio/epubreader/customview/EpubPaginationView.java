/*
 * Shows one EPUB content document in a WebView and prepares it for reading. When a page finishes
 * loading, the nested client injects the reader stylesheet and scripts and applies font size, day
 * or night mode and text alignment from default shared preferences. It then asks the page for its
 * height and its client width and height, and reports load completion to an IWebViewState
 * listener. setVerticleScroll switches the page between continuous scrolling and CSS columns sized
 * to that client area, and reports a page count in column mode. For books flagged as encrypted,
 * image, audio and video requests are served through ConversionUtils, and link navigation opens
 * WebViewerActivity instead.
 */
package com.rentalio.epubreader.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.OnPagination;
import com.handmark.pulltorefresh.library.extras.EpubPageEvent;
import com.rentalio.epubreader.BackgroundWorker.AndroidBridge;
import com.rentalio.epubreader.Utility.ConversionUtils;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.WebViewerActivity;
import com.rentalio.epubreader.datamodel.onpageLoad;
import com.rentalio.kitaboo.constants.Constants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class EpubPaginationView extends WebView {
    private PopupWindow popupExternalLink;
    EpubPageEvent listner;
    private onpageLoad mlistner;
    private IWebViewState mListener;
    /**
     * Document height reported by getExactHeight() after each load; zero until the first callback
     * arrives.
     */
    private int exactheight = 0;
    /**
     * Client area width and height read from getClientHW() in onPageFinished; setVerticleScroll
     * uses them as column width and height and divides by clientW, so they must be filled before
     * column mode is turned on.
     */
    private int clientW = 0,clientH;
    /**
     * Set in onLayout from the bottom and right edges rather than from measured size.
     */
    private int viewHeight = 0;
    private int viewWidth = 0;
    /**
     * True for continuous scrolling, false for column pagination; see setVerticleScroll.
     */
    private boolean isvericle = true;
    private Context mContext;
    private OnPagination mOnPagination;
    /**
     * Position of this view, passed back in every IWebViewState callback so one listener can tell
     * several views apart.
     */
    private int mIndex = 0;
    private AndroidBridge mAndroidBridge;
    /**
     * Default shared preferences, read in onPageFinished for font size, day or night mode and text
     * justification.
     */
    private SharedPreferences pref;

    public EpubPaginationView(Context context) {
        super(context);
        mContext = context;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Both constructors call init only after mContext and pref are set, because the
        // WebViewClient installed there reads both in its callbacks.
        init();
    }


    public EpubPaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        init();
    }


    private void init() {
        setSetting();
        setJavaScripts();

    }


    /**
     * r and b are edges relative to the parent, so viewWidth and viewHeight equal the real size
     * only when the view's left and top are zero.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewHeight = b;
        viewWidth = r;
    }

    /**
     * JavaScript and DOM storage are enabled because all reader behaviour comes from injected
     * scripts. File access is allowed so book files can load, while file URLs may not reach other
     * origins, and media waits for a user gesture.
     */
    @SuppressLint("NewApi")
    private void setSetting() {
        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setMediaPlaybackRequiresUserGesture(true);

        // Routes page console output to logcat; returning true marks each message as handled.
        setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }
        });
        setWebViewClient(new webviewClient());

    }


    /**
     * Call only after onLoadFinished has fired, since the column CSS uses clientW and clientH. In
     * column mode each column is one client width wide, so the scrollable width divided by clientW
     * is the page count: a width of 3600 with clientW 360 gives 10 pages, reported through
     * onPageCountdone with mIndex.
     */
    public void setVerticleScroll(boolean istrue) {
        isvericle = istrue;
        if (!isvericle) {
            evaluateJavascript("addCSSRule('html', 'height: " + clientH+"px; -webkit-column-gap: 0px; -webkit-column-width: " + clientW
                            + "px; -epub-writing-mode:horizontal-tb; -webkit-wrting-mode:horizontal-tb;')",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            try {
                                // evaluateJavascript hands back the script result as JSON text,
                                // and the width field is read from it; a parse failure is caught
                                // and only printed, so no count is reported in that case.
                                int paginatonwidth = Integer.parseInt(new JSONObject(s).getString("width"));
                                if (mListener != null) {
                                    mListener.onPageCountdone(mIndex, paginatonwidth/clientW);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // Zero column width and height turn the column layout back into a single scrolling
            // column; the result is only logged.
            evaluateJavascript("addCSSRule('html', 'height: 0px; -webkit-column-gap: 0px; -webkit-column-width: 0px; -epub-writing-mode:horizontal-tb; -webkit-wrting-mode:horizontal-tb;')",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.i("evaluate js ", "width :" + s);
                        }
                    });
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Exposes the bridge object to page scripts under the name android; a WebView makes added
     * interfaces visible to pages loaded after the call.
     */
    public void setJavaScripts()
    {
        addJavascriptInterface(mAndroidBridge, "android");
    }

    /**
     * Call before content loads, since onPageFinished reports through this listener and index.
     */
    public void setWebViewListener(IWebViewState listener, int index) {
        mListener = listener;
        mIndex = index;
    }

    /**
     * Callbacks from a reader page to its host; within this class only onLoadFinished and
     * onPageCountdone are invoked.
     */
    public interface IWebViewState {
        public void prevPage();

        public void nextPage();

        public void pagescroll();

        public void onPageCountdone(int id, int count);

        public void onLoadFinished(int id);

        public void onLoadStarted(int id);

        public void onScaleChanged();

        public void shouldOverrideUrlLoading(int id, String url);
    }

    public void setListner(EpubPageEvent listner) {
        this.listner = listner;
    }

    /**
     * Handles load completion, resource interception and link clicks; the MediaPlayer listener
     * methods at the end only log.
     */
    class webviewClient extends WebViewClient implements MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The stylesheet and scripts are appended first so that the javascript: calls queued
            // after them run once the injected code is in the page.
            injectCssFile(view, "Engine/kitaboo_epub.css");
            injectScriptFile(view, "Engine/engineInterface.js");
            injectScriptFile(view, "Engine/kitabooHighlight.js");
            view.loadUrl("javascript:addListner()");
            view.loadUrl("javascript:iResize()");
            // Font size falls back to largeFont when unset and is passed verbatim as the argument
            // of changeFont.
            String fontSize = pref.getString("font_size", "largeFont");
            Log.d("", "fontSize: " + fontSize);
            view.loadUrl("javascript:changeFont('" + fontSize + "')");
            String mode = pref.getString("day_night_mode", "Day");
            // Any stored value other than Night, in any letter case, selects day mode.
            if("Night".equalsIgnoreCase(mode))
            {
                view.loadUrl("javascript:changeMode('nightMode')");

            }
            else
            {
                view.loadUrl("javascript:changeMode('Day')");
            }
            // An unset preference passes an empty string to changeTextAlign.
            String textAlign = pref.getString("text_justification", "");
            view.loadUrl("javascript:changeTextAlign('" + textAlign + "')");
            // Both queries run asynchronously; their callbacks update the fields later, after
            // onPageFinished has returned.
            view.evaluateJavascript("getExactHeight()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.i("evaluate js ", "height :" + s);
                            exactheight = Integer.parseInt(s);
                        }
                    });
            view.evaluateJavascript("getClientHW()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.i("evaluate js ", "client Height & Width :" + s);
                            if(s!=null && !s.isEmpty()){
                            try {
                              JSONObject obj = new JSONObject(s);
                                clientW = Integer.parseInt(obj.getString("width"));
                                clientH = Integer.parseInt(obj.getString("height"));

                                // Load completion is reported only after both sizes are parsed, so
                                // a listener that starts column pagination in onLoadFinished sees
                                // filled clientW and clientH; a parse failure skips the report.
                                mListener.onLoadFinished(mIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        }
                    });
        }

        /*
		 * Injects the CSS files
		 */
        private void injectCssFile(WebView view, String fileName) {
            InputStream inputStream = null;
            byte[] buffer;
            try {
                // Reads the whole asset into one buffer sized by available(), then Base64-encodes
                // it; the page decodes it with atob and sets it as the text of a new style element
                // appended to head.
                inputStream = mContext.getAssets().open(fileName);
                buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                String encoded = Base64.encodeToString(buffer, Base64.DEFAULT);
                view.loadUrl("javascript:(function() {" +
                        "var parent = document.getElementsByTagName('head').item(0);" +
                        "var style = document.createElement('style');" +
                        "style.type = 'text/css';" +
                        "style.innerHTML = window.atob('" + encoded + "');" +
                        "parent.appendChild(style)" +
                        "})()");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /*
		 * Injects the JavaScript files
		 */
        private void injectScriptFile(WebView view, String fileName) {
            InputStream inputStream;
            byte[] buffer;
            try {
                // Same steps as injectCssFile, but the decoded text becomes the body of a new
                // script element, which runs when appended.
                inputStream = mContext.getAssets().open(fileName);
                buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                String encoded = Base64.encodeToString(buffer, Base64.DEFAULT);
                view.loadUrl("javascript:(function() {" +
                        "var parent = document.getElementsByTagName('head').item(0);" +
                        "var script = document.createElement('script');" +
                        "script.type = 'text/javascript';" +
                        "script.innerHTML = window.atob('" + encoded + "');" +
                        "parent.appendChild(script)" +
                        "})()");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // For encrypted books every request goes to getResource; when that returns null, for
            // other file types or on failure, the WebView loads the URL itself.
            return GlobalDataHolder.getInstance().getBookVO().isEncrypt() ? getResource(request.getUrl().toString()) : super.shouldInterceptRequest(view, request);
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Older-API overload making the same decision as the request-based version above.
            return GlobalDataHolder.getInstance().getBookVO().isEncrypt() ? getResource(url) : super.shouldInterceptRequest(view, url);
        }

        /**
         * Returns null when the URL has no recognised extension, leaving the response without a
         * MIME type.
         */
        public String getMimeType(String url) {
            String type = null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            return type;
        }

        @SuppressLint("NewApi")
        public WebResourceResponse getResource(String url) {
            WebResourceResponse res = null;
            // Suffixes are compared in lower case, so IMG.PNG takes the image branch, while the
            // original URL is still used to locate the file.
            if (url.toLowerCase(Locale.getDefault()).endsWith(".png") || url.toLowerCase(Locale.getDefault()).endsWith(".jpg")
                    || url.toLowerCase(Locale.getDefault()).endsWith(".jpeg") || url.toLowerCase(Locale.getDefault()).endsWith(".bmp")
                    || url.toLowerCase(Locale.getDefault()).endsWith(".gif")) {
                try {
                    URL fileurl = new URL(url);
                    // The URL path becomes a local file path, which is handed with its name to
                    // ConversionUtils. For images the result is a File that is read fully into
                    // memory and then deleted, so the response holds the only copy.
                    File file = new File(fileurl.getFile());
                    File newfile = (File) ConversionUtils.getAssetFromPath(mContext,
                            file.getAbsolutePath(), 4, file.getName());
                    ByteArrayInputStream bis = new ByteArrayInputStream(
                            FileUtils.readFileToByteArray(newfile));
                    newfile.delete();
                    res = new WebResourceResponse(getMimeType(url), "UTF-8", bis);
                } catch (Exception e) {
                    Log.e("e", "" + e);
                }
            }else if (url.toLowerCase(Locale.getDefault()).endsWith(".mp3")
                    || url.toLowerCase(Locale.getDefault()).endsWith(".mpeg")
                    || url.toLowerCase(Locale.getDefault()).endsWith(".aac")
                    || url.toLowerCase(Locale.getDefault()).endsWith(".ogg")) {
                try {
                    File file = new File(new URL(url).getFile());
                    // For audio the helper returns a path string, and that file is streamed
                    // directly rather than copied into memory; it is not deleted here.
                    String data = (String) ConversionUtils.getAssetFromPath(mContext,
                            file.getAbsolutePath(), 0, file.getName());
                    InputStream in = new FileInputStream(new File(data));
                    res = new WebResourceResponse(getMimeType(url), "UTF-8", in);
                } catch (Exception e) {
                    Log.e("e", "" + e);
                }
            }else if(url.toLowerCase(Locale.getDefault()).endsWith(".mp4")
                    ||url.toLowerCase(Locale.getDefault()).endsWith(".wmv")
                    ||url.toLowerCase(Locale.getDefault()).endsWith(".webm")
                    ||url.toLowerCase(Locale.getDefault()).endsWith(".avi")
                    ||url.toLowerCase(Locale.getDefault()).endsWith(".mov"))

            {
                try {
                    File file = new File(new URL(url).getFile());
                    // Video also gets a path string, like audio, but is read whole into a byte
                    // array before being served.
                    String data = (String) ConversionUtils.getAssetFromPath(mContext,
                            file.getAbsolutePath(), 1, file.getName());
                    ByteArrayInputStream bis = new ByteArrayInputStream(
                            FileUtils.readFileToByteArray(new File(data)));
                    res = new WebResourceResponse(getMimeType(url), "UTF-8", bis);

                } catch (Exception e) {
                    Log.e("e", "" + e);
                }
            }
            // Null here means the URL matched no branch or its branch threw.
            return res;
        }

        /**
         * Every navigation is cancelled by returning true, and the URL is passed to
         * WebViewerActivity as the path extra instead. The static ISACTIVITY_OPEN flag is cleared
         * after a launch, so later clicks open nothing until it is set true again.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(mContext, WebViewerActivity.class);
            intent.putExtra("path", url);
            if (Constants.ISACTIVITY_OPEN) {
                mContext.startActivity(intent);
                Constants.ISACTIVITY_OPEN = false;
            }
            return true;
        }


        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
            Log.i("onBufferingUpdate", "onBufferingUpdate");
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.i("onCompletion", "onCompletion");

        }

        /**
         * Returning false reports the error as unhandled, which makes MediaPlayer go on to call
         * its completion listener.
         */
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
            Log.i("onError", "onCompletion");
            return false;
        }

        /**
         * Returning false leaves the info event unhandled.
         */
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i2) {
            Log.i("onInfo", "onCompletion");
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Log.i("onPrepared", "onPrepared");
        }

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            Log.i("onSeekComplete", "onPrepared");
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i2) {
            Log.i("onVideoSizeChanged", "onPrepared");
        }
    }
}

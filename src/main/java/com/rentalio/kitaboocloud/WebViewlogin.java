/*
 * Runs a web-based login inside a WebView, reads the login result from the query string of each
 * page the WebView navigates to, and completes the login through the service adapter.
 * SampleWebViewClient reads status, token, userid and bookshelfversion from the URL and calls
 * loginUserToken with this activity as the listener. requestCompleted then saves the login time,
 * stores the user and opens a bookshelf screen chosen by the stored bookshelf type. A failed or
 * rejected login shows the page again so the user can retry. The status field is shared across the
 * client, onPageFinished and showLoginPage.
 */
package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.WebViewUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.Iterator;
import java.util.Map;

/**
 * The activity to display the WebView.
 */
public class WebViewlogin extends Activity implements View.OnClickListener, IServiceResponseListener {

    /**
     * Variable to get status returned by web url
     */
    private String status = "";
    /**
     * Variable to get token returned by web url
     */
    private String token = "";
    /**
     * Variable to get userid returned by web url
     */
    private String userid = "";
    /**
     * Variable to get bookshelfversion returned by web url
     */
    private String bookshelfversion = "";

    /**
     * Variable to store the URL type.
     */
    private String mIsSecureUrlType;

    /**
     * Done button to close the current activity.
     */
    private Button mDoneBtn;

    /**
     * Layout to add WebView inside of it.
     */
    private RelativeLayout mWebViewContainer;

    /**
     * Web view.
     */
    private WebView mWebView;

    /**
     * Layout to hold the all top buttons.
     */
    private RelativeLayout mTopButtonContainer;

    /**
     * Class context.
     */
    private Context mContext;

    /**
     * Class progress bar.
     */
    private ProgressBar mPageLoader;

    /**
     * Specifies the URL type of Kitaboo.
     */
    public enum SecureUrlType {
        /**
         * playContent compares the "streamType" extra, ignoring case, with the text returned by
         * toString, so for example "client secured" also matches the second constant.
         */
        SECURE_URL_TYPE_NONE("none"),
        SECURE_URL_TYPE_CLIENT_SECURE("Client Secured");

        private String text;

        SecureUrlType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initialization must run before webviewsettings and setListner, because both use views
        // that initialization looks up. Without extras nothing is loaded and the progress bar
        // stays visible.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_login);
        mContext = this;
        Bundle extras = getIntent().getExtras();
        initialization();

        webviewsettings();
        setListner();

        if (extras != null) {
            String path = extras.getString("path");
            mIsSecureUrlType = extras.getString("streamType");
            playContent(path);
            resizeWebView();
        }
    }

    /**
     * WebView client that reads the login result from the redirected URL.
     */
    private class SampleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every navigation, whatever its scheme, hides the page and shows the loader until
            // onPageFinished or a later branch decides what to show.
            view.setVisibility(View.GONE);
            mPageLoader.setVisibility(View.VISIBLE);

            // Only http and https URLs are inspected; other schemes still reach the return false
            // below, so the WebView handles them itself.
            if (url.startsWith("http:") || url.startsWith("https:")) {

                UrlQuerySanitizer urlsanitizer = new UrlQuerySanitizer();
                // Parameters that are not registered are kept, and getAllButNulLegal keeps every
                // character except NUL, so token values pass through unchanged.
                urlsanitizer.setAllowUnregisteredParamaters(true);
                urlsanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
                urlsanitizer.parseUrl(url);
                // getValue gives null when the URL has no status parameter, which leaves the page
                // hidden here and lets onPageFinished show it again.
                status = urlsanitizer.getValue("status");

                // An error status puts the page back on screen at once so the user can correct the
                // input.
                if (status != null && status.equalsIgnoreCase("error")) {
                    mPageLoader.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                } else {
                    // Any other non-null status triggers the service call; for example
                    // ...?status=success&token=abc&userid=7&bookshelfversion=2 gives
                    // loginUserToken("abc", this, "7", "success", "2").
                    if (status != null) {

                        view.setVisibility(View.GONE);
                        mPageLoader.setVisibility(View.VISIBLE);
                        token = urlsanitizer.getValue("token");
                        userid = urlsanitizer.getValue("userid");
                        bookshelfversion = urlsanitizer.getValue("bookshelfversion");

                        mPageLoader.setVisibility(View.VISIBLE);
                        KitabooServiceAPI.getObject().getServiceAdapter().loginUserToken(token, WebViewlogin.this,
                                userid, status, bookshelfversion);
                    }
                }

            }
            // Returning false lets the WebView go on loading the URL, so the redirect target still
            // loads while the token request runs.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // When status is "success" the page stays hidden, so only the loader state changes
            // while requestCompleted is pending. The initial "" or a null status shows the page.
            mPageLoader.setVisibility(View.GONE);

            // check if there is no issue doing login then show the WebView
            if (status == null || !status.equalsIgnoreCase("success")) {
                mWebView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Method to setup the webView for the settings.
     */
    private void webviewsettings() {
        // Scale 1 with overview mode and a wide viewport zooms the page out to fit the view width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes each login page come from the network instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The client must be installed here, or shouldOverrideUrlLoading would never see the
        // redirect that carries the token.
        mWebView.setWebViewClient(new SampleWebViewClient());
    }

    /*
     * (non-Javadoc)
     * @see com.rentalio.services.listener.IServiceResponseListener#requestCompleted(com.rentalio.services.interfaces.
     * IServiceResponse)
     */
    @Override
    public void requestCompleted(IServiceResponse response) {

        // Responses for other request types are ignored.
        if (response.getResponseRequestType().equals(Constants.SERVICETYPES.LOGINFROMWEBVIEW)) {
            WebViewUserTokenResponse webViewLoginResponse = (WebViewUserTokenResponse) response;
            // This stays null when the login fails or the stored bookshelf type matches no branch,
            // and in that case no activity is started.
            Intent mBookShelf = null;
            if (webViewLoginResponse.isSuccess()) {

                mPageLoader.setVisibility(View.GONE);
                com.rentalio.kitaboocloud.notifier.GlobalDataManager.getInstance().setWebViewClosedAfterTokenReceived(true);

                // The same timestamp goes to the "myPrefs" preferences and onto the response
                // before the user VO is taken from that response.
                long timeInMillis = System.currentTimeMillis();
                SharedPreferences lPreferences = mContext.getSharedPreferences("myPrefs", MODE_PRIVATE);
                SharedPreferences.Editor ledit = lPreferences.edit();
                ledit.putLong("LOGIN_TIME", timeInMillis);
                ledit.commit();
                webViewLoginResponse.setLoginTime(timeInMillis);
                UserController.getInstance(this).fillUserVOFromResponse(
                        webViewLoginResponse.getUserVoFromResponse());

                DBController.getInstance(this).getManager()
                        .insertUser(webViewLoginResponse.getUserVoFromResponse());

                // The default "" matches none of the branches below, so this activity stays open
                // with nothing new started.
                String strBookshelfType = Utils.getSharedPreferenceStringValue(mContext, "myPrefs",
                        Constants.BOOKSHELF_TYPE, "");

                if (strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.TAB_ENTERPRISE.toString())) {
                    mBookShelf = new Intent(mContext, KitabooActivity.class);

                } else if (strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString())) {
                    mBookShelf = new Intent(mContext, KitabooActivity.class);

                } else if (strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())) {

                    // A book-collection shelf opens KitabooActivity on phones and
                    // KitabooBookCollectionActivity on other devices.
                    if (Utils.isMobile(this)) {
                        mBookShelf = new Intent(mContext, KitabooActivity.class);
                    } else {
                        mBookShelf = new Intent(mContext, KitabooBookCollectionActivity.class);
                    }
                }
            } else {
                showLoginPage();
            }

            // no bookshelf to open when the login failed or the bookshelf type is unknown
            if (mBookShelf != null) {
                // These flags clear the existing task so the bookshelf starts fresh, and finish
                // removes this login screen.
                mBookShelf.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mBookShelf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mBookShelf.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(mBookShelf, 1001);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.rentalio.services.listener.IServiceResponseListener#requestErrorOccured(com.rentalio.services.exception.
     * ServiceException)
     */
    @Override
    public void requestErrorOccured(ServiceException exeption) {
        // Only errors from the web-view login request are handled. showLoginPage is called first
        // so the page is back on screen before any toast appears.
        if (exeption.getResponseRequestType().equals(Constants.SERVICETYPES.LOGINFROMWEBVIEW)) {
            showLoginPage();
            if (exeption.getInvalidFields() != null && !exeption.getInvalidFields().isEmpty()) {
                // Only the first entry of the invalid-field map is checked, so one toast is shown
                // per error.
                Iterator<Map.Entry<String, Integer>> iterator = exeption.getInvalidFields().entrySet().iterator();
                Map.Entry<String, Integer> entry = iterator.next();
                // Code 101 means an invalid login whatever the field. Code 800 gets the
                // device-limit message only on the "deviceID" field, and any other code is mapped
                // through Utils.getMessageForError.
                if (entry.getValue() == 101) {
                    DialogUtils.displayToast(mContext,
                            mContext.getResources().getString(R.string.msg_invalid_login), Toast.LENGTH_LONG,
                            Gravity.CENTER);
                } else if (entry.getKey().toString().equalsIgnoreCase("deviceID")
                        && entry.getValue() == 800) {
                    DialogUtils.displayToast(mContext,
                            mContext.getResources().getString(R.string.msg_max_authorised_device),
                            Toast.LENGTH_LONG, Gravity.CENTER);
                } else {
                    DialogUtils.displayToast(mContext, Utils.getMessageForError(mContext, entry.getValue()),
                            Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Method to show the login page again so the user can retry.
     */
    private void showLoginPage() {
        // Resetting status to "" keeps a later onPageFinished from treating a previous success as
        // still pending, so the page stays visible.
        status = "";
        mPageLoader.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Method to load the given path in the WebView unless the URL type is client secured.
     *
     * @param path Path to be loaded
     */
    private void playContent(String path) {

        // A null type counts as not secured and the path is loaded. The "Client Secured" type
        // loads nothing.
        if (mIsSecureUrlType == null
                || !mIsSecureUrlType.equalsIgnoreCase(SecureUrlType.SECURE_URL_TYPE_CLIENT_SECURE.toString())) {

            Log.d("TEST", "Path: " + path);
            mWebView.loadUrl(path);
        }
    }

    /**
     * Event fires on clicking of buttons.
     *
     * @param v View on which event is to be fired
     */
    @Override
    public void onClick(View v) {
        // The popup flag cleared here belongs to the bookreader GlobalDataManager, a different
        // class from the kitaboocloud one set in requestCompleted.
        if (v.getId() == R.id.loginwebviewdonebtnID) {

            GlobalDataManager.getInstance().setAnyPopupVisible(false);
            finish();
        }
    }

    /**
     * Method to initialize the resources.
     */
    private void initialization() {

        mWebView = (WebView) findViewById(R.id.loginwebviewID);
        mWebView.setVisibility(View.VISIBLE);
        mTopButtonContainer = (RelativeLayout) findViewById(R.id.buttonContainerID);
        mDoneBtn = (Button) findViewById(R.id.loginwebviewdonebtnID);
        mPageLoader = (ProgressBar) findViewById(R.id.webloader);
        // The loader is shown from the start and stays visible until the first onPageFinished.
        mPageLoader.setVisibility(View.VISIBLE);
        mWebViewContainer = (RelativeLayout) findViewById(R.id.webViewContainerID);

        // A user agent containing "Mobile" locks the screen to portrait; other devices follow the
        // sensor in any orientation.
        if (mWebView.getSettings().getUserAgentString().contains("Mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    /**
     * Method to resize the WebView w.r.t all the activity resources.
     */
    public void resizeWebView() {
        // The web container fills the parent below the button row, with margins and padding
        // cleared.
        RelativeLayout.LayoutParams linearlayoutlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mTopButtonContainer.setVisibility(View.VISIBLE);
        linearlayoutlp.setMargins(0, 0, 0, 0);
        linearlayoutlp.addRule(RelativeLayout.BELOW, R.id.buttonContainerID);
        mWebViewContainer.setPadding(0, 0, 0, 0);
        mWebViewContainer.setLayoutParams(linearlayoutlp);
        mWebViewContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Method to set listener to the controls.
     */
    private void setListner() {
        // Only the done button gets a listener, which matches the single id checked in onClick.
        mDoneBtn.setOnClickListener(this);

    }
}

package com.rentalio.epubreader;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.EpubWebView;
import com.handmark.pulltorefresh.library.OnPagination;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.EpubPageEvent;
import com.handmark.pulltorefresh.library.extras.PullToRefreshWebView2;
import com.rentalio.database.controller.DBController;
import com.rentalio.epubreader.BackgroundWorker.EpubPageHelper;
import com.rentalio.epubreader.ICallBacks.IStickyNoteListener;
import com.rentalio.epubreader.ICallBacks.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.ICallBacks.ITouchCallBack;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.customview.HighLightPopUp;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.interfaces.FetchSyncAdapterFinishListener;
import com.rentalio.epubreader.interfaces.NavigationAndRefreshListener;
import com.rentalio.epubreader.interfaces.OnTocItemClick;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.handler.BookBackgroundFetchUGCHandler;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.request.FetchUGCRequest;
import com.rentalio.epubreader.service.request.SaveUGCRequest;
import com.rentalio.epubreader.service.response.FetchTeacherAnnotationsResponse;
import com.rentalio.epubreader.service.response.UGCSyncResponse;
import com.rentalio.epubreader.views.KitabooSearchView;
import com.rentalio.epubreader.views.LinkImageViewer;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.handler.FetchTeacherAnnotationHandler;
import java.io.File;

/**
 * This is the EPUB reader screen. It receives highlight, note, link, pagination, search and
 * dismiss callbacks, and it drives UGC sync and the reading settings panels.
 */
public class PlayerActivity extends AppCompatActivity implements Constants, OnTocItemClick, HighLightPopUp.IHighlightPopUpCallBack,
        IStickyNoteListener, IStickyNoteShareSettingListener, EpubPageEvent, View.OnClickListener, NavigationAndRefreshListener,
        ITouchCallBack, SearchView.OnQueryTextListener, OnPagination ,  DialogInterface.OnDismissListener{

    /**
     * This is overwritten from the "font_size" preference whenever either settings layout is set
     * up.
     */
    private int mFontSizeState = 3;
    private TextView mFontIncrease, mFontDecrease;
    private TextView mFontPercent;
    private TextView mResetLayout;
    private RelativeLayout mLayOver, mActionLayout, mSettingLayout, mTabActionLayout, mTabSettingLayout;
    private TextView mModeHeader, mTabModeHeader;
    private TextView mTabResetLayout, mTabFontIncrease, mTabFontDecrease, mTabFontPercent;
    private boolean mSettingVisible = false;

    private Button mSettingBtn;
    private TextView mNightMode, mDayMode;
    private TextView mTabNightMode, mTabDayMode;

    private SharedPreferences pref;

    private EpubWebView webView;
    private PullToRefreshWebView2 pullRefreshWebView;
    private KitabooSearchView mSearchView;
    private HighLightPopUp mHighlightPopUp;
    private HighlightVO mCurrHighlightVO = null;
    private boolean isResouceClick;
    private Dialog mDialog;
    private LinkImageViewer mImageViewer;
    private boolean isHrmode;
    private int WEBCLICK_VALAUE;

    /**
     * These are static, so they are shared by every PlayerActivity instance and outlive any single
     * one.
     */
    private static FetchSyncAdapterFinishListener mSyncAdapterFinishListener;
    static boolean isSynching = false;

    BookVO bookVO;
    UserVO userVO;
    public String mData;
    Handler mHandler;
    boolean isRequestSuccessful;
    String lastSyncedOn;

    private void setUPSettingLayout() {
        mDayMode.setTextColor(getResources().getColor(R.color.font_color));
        mFontIncrease.setTextColor(getResources().getColor(R.color.font_color));
        mFontDecrease.setTextColor(getResources().getColor(R.color.font_color));
        mFontDecrease.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.font_background),
                new float[] {8f,8f,8f,8f,8f,8f,8f,8f} ,2 , getResources().getColor(R.color.font_border)));
        mFontIncrease.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.font_background),
                new float[] {8f,8f,8f,8f,8f,8f,8f,8f} ,2 , getResources().getColor(R.color.font_border)));
        mNightMode.setTextColor(getResources().getColor(R.color.night_font_text));

        String mode;
        pref.edit();
        mode = pref.getString("day_night_mode", "Day");
        String fontSize = pref.getString("font_size", "mediumFont");
        mFontSizeState = getprogress(fontSize);
        // Levels run from 1 to 4. At the lower end only the decrease button is greyed out and
        // disabled; at the upper end only the increase button is.
        if (mFontSizeState == 1) {
            mFontDecrease.setEnabled(false);
            mFontDecrease.setAlpha(0.5f);
            mFontDecrease.setTextColor(getResources().getColor(R.color.disabled_font_text));
        } else if (mFontSizeState == 4) {
            mFontIncrease.setEnabled(false);
            mFontIncrease.setAlpha(0.5f);
            mFontIncrease.setTextColor(getResources().getColor(R.color.disabled_font_text));
        }
        // The level maps to a percentage at 50 per step. Level 1 shows 50%, 2 shows 100%, 3 shows
        // 150% and 4 shows 200%.
        mFontPercent.setText(mFontSizeState * 50 + "%");


        // A missing preference counts as Day. Any stored value other than "Day" (compared
        // case-insensitively) gets the night styling.
        if (mode.equalsIgnoreCase("Day")) {
            mActionLayout.setBackgroundColor(getResources().getColor(R.color.actionlayout_background));
            mFontPercent.setTextColor(getResources().getColor(R.color.font_color));

            mModeHeader.setTextColor(getResources().getColor(R.color.font_color));
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // the reader icon colour must be a valid colour string.
            mResetLayout.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
            mResetLayout.setBackgroundColor(getResources().getColor(R.color.resetLayout_background));

            // The selected mode's button gets a 2 px border in the reader icon colour, while the
            // other gets a border colour of 0. The eight 8f values give all four corners an x and
            // y radius of 8.
            mDayMode.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.white),
                    new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2, Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color())));
            mNightMode.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.black),
                    new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2, 0));
        } else {
            mActionLayout.setBackgroundColor(getResources().getColor(R.color.night_actionlayout_background));
            mFontPercent.setTextColor(getResources().getColor(R.color.night_font_text));

            mModeHeader.setTextColor(getResources().getColor(R.color.night_font_text));
            mResetLayout.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
            mResetLayout.setBackgroundColor(getResources().getColor(R.color.night_resetLayout_background));

            mDayMode.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.white),
                    new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2, 0));
            mNightMode.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.black),
                    new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2, Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color())));

        }
    }

    /**
     * This is the tablet counterpart of setUPSettingLayout and follows the same font and day/night
     * rules, but for the mTab views. It also makes the tablet settings container transparent.
     */
    private void setTabSettingLayout() {
        mTabDayMode.setTextColor(getResources().getColor(R.color.font_color));
        mTabFontIncrease.setTextColor(getResources().getColor(R.color.font_color));
        mTabFontDecrease.setTextColor(getResources().getColor(R.color.font_color));
        mTabFontDecrease.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.font_background),
                new float[] {8f,8f,8f,8f,8f,8f,8f,8f} ,2 , getResources().getColor(R.color.font_border)));
        mTabFontIncrease.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.font_background),
                new float[] {8f,8f,8f,8f,8f,8f,8f,8f} ,2 , getResources().getColor(R.color.font_border)));
        mTabNightMode.setTextColor(getResources().getColor(R.color.night_font_text));

        String mode;
        pref.edit();
        mode = pref.getString("day_night_mode", "Day");
        String fontSize = pref.getString("font_size", "mediumFont");
        mFontSizeState = getprogress(fontSize);
        if (mFontSizeState == 1) {
            mTabFontDecrease.setEnabled(false);
            mTabFontDecrease.setAlpha(0.5f);
            mTabFontDecrease.setTextColor(getResources().getColor(R.color.disabled_font_text));
        } else if (mFontSizeState == 4) {
            mTabFontIncrease.setEnabled(false);
            mTabFontIncrease.setAlpha(0.5f);
            mTabFontIncrease.setTextColor(getResources().getColor(R.color.disabled_font_text));
        }
        mTabFontPercent.setText(mFontSizeState * 50 + "%");

        if (mode.equalsIgnoreCase("Day")) {
            mTabActionLayout.setBackgroundColor(getResources().getColor(R.color.actionlayout_background));
            mTabFontPercent.setTextColor(getResources().getColor(R.color.font_color));

            mTabModeHeader.setTextColor(getResources().getColor(R.color.font_color));
            mTabResetLayout.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
            mTabResetLayout.setBackgroundColor(getResources().getColor(R.color.resetLayout_background));

            mTabDayMode.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.white),
                    new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2 ,Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color())));
            mTabNightMode.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.black),
                    new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2, 0));

        } else {
            mTabActionLayout.setBackgroundColor(getResources().getColor(R.color.night_actionlayout_background));
            mTabFontPercent.setTextColor(getResources().getColor(R.color.night_font_text));

            mTabModeHeader.setTextColor(getResources().getColor(R.color.night_font_text));
            mTabResetLayout.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
            mTabResetLayout.setBackgroundColor(getResources().getColor(R.color.night_resetLayout_background));

            mTabDayMode.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.white),
                    new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2, 0));
            mTabNightMode.setBackgroundDrawable(Util.getRectAngleDrawable(getResources().getColor(R.color.black),
                    new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 2, Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color())));
        }

        mTabSettingLayout.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Levels outside 1 to 4 fall back to "mediumFont", the same class as level 2.
     */
    private String getFontClass(int progress) {
        return progress == 1 ? "smallFont" : (progress == 2 ? "mediumFont" : (progress == 3 ? "largeFont" : progress == 4 ? "xLargeFont" : "mediumFont"));
    }


    public void showSettingLayout() {
        try {
            mSettingVisible = true;
            mSettingLayout.setVisibility(View.VISIBLE);
            mLayOver.setVisibility(View.VISIBLE);
            // The panel starts one full height above its resting place and slides down to 0 over
            // 500 ms. If the layout has not been measured yet, getHeight() is 0 and the panel
            // appears without sliding.
            mSettingLayout.setTranslationY(-mSettingLayout.getHeight());
            mSettingLayout.animate().translationY(0).setDuration(500).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The settings button stays unclickable for the length of the animation, so a
                    // second tap cannot start an overlapping show or hide.
                    mSettingBtn.setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSettingBtn.setClickable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This slides the panel up by its own height over 500 ms and resets the settings button's
     * selected state and colour first.
     */
    public void hideSettingLayout() {
        try {
            mSettingBtn.setSelected(false);
            mSettingBtn.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
            mSettingVisible = false;
            mSettingLayout.animate().translationY(-mSettingLayout.getHeight()).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mSettingBtn.setClickable(false);

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The panel and overlay are hidden only once the slide-up finishes, so the
                    // animation stays visible.
                    mSettingLayout.setVisibility(View.GONE);
                    // ViewPropertyAnimator keeps its listener for later animations on the same
                    // view, so it is cleared here. Otherwise this end callback, which hides the
                    // panel and overlay, would also run after the next slide-in.
                    mSettingLayout.animate().setListener(null);
                    mLayOver.setVisibility(View.GONE);
                    mSettingBtn.setClickable(true);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {


            // The search view is redrawn only if it is currently visible.
            if (mSearchView.getVisibility() == View.VISIBLE) {
                mSearchView.invalidate();
            }

        } catch (Exception e) {
            if (mSearchView == null) {

                e.printStackTrace();
            }
        }
    }

    /**
     * This starts a FetchAndSaveUGCAsync task with the single argument false.
     */
    public void prefinish() {
        FetchAndSaveUGCAsync asyncTask = new FetchAndSaveUGCAsync();

        asyncTask.execute(new Boolean[] { false });


    }


    /**
     * On success the response is filled in and passed to fetchUGCRequestCompleted, which also runs
     * the save step. On failure the error is filled in and only its message is reported.
     */
    public void fetchUGCService() {
        FetchUGCRequest fetchRequest = new FetchUGCRequest(getApplicationContext(), bookVO, userVO, lastSyncedOn);
        try {
            fetchRequest.getClient().execute(fetchRequest.getRequestMethod());
            String data = fetchRequest.getClient().getResponse();
            mData = data;
            isRequestSuccessful = fetchRequest.isRequestSuccessful(data);
            UGCSyncResponse reponseObj = null;
            if (isRequestSuccessful) {
                fetchRequest.fillData(data);
                reponseObj = (UGCSyncResponse) fetchRequest.getData();
                fetchUGCRequestCompleted(reponseObj, bookVO, userVO, lastSyncedOn);
            } else {
                fetchRequest.fillError(data);
                reponseObj = (UGCSyncResponse) fetchRequest.getData();
                fetchUGCRequestError(reponseObj.getErrorMessage());
            }

            {

                // This runs after either the success or the error branch, but only when a listener
                // is registered. An exception thrown above jumps to the catch blocks, so the
                // listener is not called and isSynching is not reset.
                if(mSyncAdapterFinishListener!=null)
                {

                    mSyncAdapterFinishListener.onFetchSyncFinished();
                    isSynching=false;
                }


            }
        }

        catch (ServiceException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /*
     * Get last visited pageid from app database
     */
    private String getLastVisitedPageID() {
        String lastVisitedPageID = "";

        if (GlobalDataHolder.getInstance().getUserVO() != null && GlobalDataHolder.getInstance().getBookVO() != null) {
            lastVisitedPageID = DBController.getInstance(this).getManager().getLastVisitedPageIDForEpub((int) GlobalDataHolder.getInstance().getUserVO().getUserID(), (int) GlobalDataHolder.getInstance().getBookVO().getBookId());
        }


        return lastVisitedPageID;
    }

    /*
     * Set last visited pageid to app database
     */
    private boolean setLastVisitedPageID(String pageID) {
        boolean isLastVisitedPageIdSaved = false;

        // An empty pageID is not saved and returns false. Because of short-circuiting, isEmpty()
        // is reached only when both user and book are set, so a null pageID throws only in that
        // case.
        if (GlobalDataHolder.getInstance().getUserVO() != null && GlobalDataHolder.getInstance().getBookVO() != null && !pageID.isEmpty()) {
            isLastVisitedPageIdSaved = DBController.getInstance(this).getManager().setLastVisitedPageIDForEpub(pageID, (int) GlobalDataHolder.getInstance().getUserVO().getUserID(), (int) GlobalDataHolder.getInstance().getBookVO().getBookId());
        }


        return isLastVisitedPageIdSaved;
    }

    /**
     * A null response is ignored. Otherwise the teacher annotation list is stored against this
     * book and user.
     */
    private void fetchUGCTeacherRequestCompleted(FetchTeacherAnnotationsResponse reponseObj, BookVO bookVO, UserVO userVO, String lastSyncedOn) throws Exception {

        if (reponseObj != null) {
            IServiceResponse response = (FetchTeacherAnnotationsResponse) reponseObj;


            new FetchTeacherAnnotationHandler(getApplicationContext()).handleResponse(bookVO.getBookId(), userVO.getUserID(),
                    ((FetchTeacherAnnotationsResponse) response).getListOfAnnotataion());
        }
    }

    /**
     * Fetched UGC is passed to the handler before the save payload is built. An empty payload
     * means there is nothing to upload, and the flow goes straight to fetchCollabData. Otherwise,
     * after the save request, the outcome goes to saveUGCRequestCompleted or saveUGCRequestError.
     */
    public void fetchUGCRequestCompleted(IServiceResponse response, BookVO bookVO, UserVO userVO, String lastSyncedOn) throws Exception {

        if (response != null) {

            new BookBackgroundFetchUGCHandler(getApplicationContext()).handleResponse(bookVO.getBookId(), userVO,
                    ((UGCSyncResponse) response).getListOfData());
            UGCSyncResponse reponseObj;

            SaveUGCRequest saveUGCRequest = new SaveUGCRequest(getApplicationContext(), bookVO, userVO, false, lastSyncedOn);
            String strJson = saveUGCRequest.getJSONUGCSyncString(bookVO, userVO.getUserID(), false, lastSyncedOn);

            if (!TextUtils.isEmpty(strJson)) {
                saveUGCRequest.getClient().execute(saveUGCRequest.getRequestMethod());
                mData = saveUGCRequest.getClient().getResponse();
                isRequestSuccessful = saveUGCRequest.isRequestSuccessful(mData);

                if (isRequestSuccessful) {
                    saveUGCRequest.fillData(mData);
                    reponseObj = (UGCSyncResponse) saveUGCRequest.getData();
                    saveUGCRequestCompleted(reponseObj);
                } else {
                    saveUGCRequest.fillError(mData);
                    UGCSyncResponse data = ((UGCSyncResponse) saveUGCRequest.getData());
                    saveUGCRequestError();
                }
            } else {
                fetchCollabData();
            }
        }

    }


    /**
     * The 403 message is sent even when there is no current highlight to update. Text is trimmed
     * before it is stored.
     */
    @Override
    public void textHighlighted(String highightedText) {
        if (mCurrHighlightVO != null) {
            if (mHighlightPopUp != null)
                mHighlightPopUp.setHighlightedText(highightedText.trim());
            mCurrHighlightVO.setHighlightedText(highightedText.trim());
        }
        // notify the handler that the highlighted text is available
        mHandler.sendEmptyMessage(403);
    }




    /**
     * This expects mCurrHighlightVO to be set and throws NullPointerException otherwise. The note
     * dialog is posted through the web view so it opens on the main thread.
     */
    @Override
    public void highlightedTextForNote(String highightedText) {
        mCurrHighlightVO.setHighlightedText(highightedText.trim());
        webView.post(new Runnable() {
            @Override
            public void run() {
                showNoteDialog();
            }
        });


    }


    /**
     * Links are handled only while isResouceClick is set. External links open only if they start
     * with http: or https:, and other schemes are ignored.
     */
    @Override
    public void onLinkClick(boolean isExternal, String srcLink) {


        if (isResouceClick) {
            if (isExternal) {

                if (srcLink.startsWith("http:") || srcLink.startsWith("https:")) {

                    Intent intent;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(srcLink));
                        startActivityForResult(intent, WEBCLICK_VALAUE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            } else if (srcLink.contains("#")) {
                // The target is whichever side of the '#' mentions "html". For example,
                // "ch2.html#sec1" jumps to "ch2.html". If neither side does, the click does
                // nothing.
                String[] ancher = srcLink.split("#");
                if (ancher[0].contains("html")) {
                    jumpFromPageTOC(webView, ancher[0]);

                } else if (ancher[1].contains("html")) {
                    jumpFromPageTOC(webView, ancher[1]);

                }
            } else if (srcLink.contains(".png") || srcLink.contains(".jpg") || srcLink.contains(".gif") || srcLink.contains(".bmp")) {
                mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                srcLink.split("///");
                // The file path is the engine's base URL plus the link as given, and the viewer
                // opens only if that file exists.
                File f = new File(EpubPageHelper.getObject().getEpubEngine().getBaseUrl() + srcLink);
                if (f.exists()) {
                    mDialog.getWindow().setFlags(0x00000020, -1);
                    mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mImageViewer = new LinkImageViewer(this, f.getAbsolutePath(), R.layout.imagelayout1, mDialog, "");
                    mDialog.setContentView(mImageViewer.getView());
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(mDialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                    mDialog.show();
                    // The full-screen size is applied after show(), once the dialog's window
                    // exists, so the MATCH_PARENT width and height take effect.
                    mDialog.getWindow().setAttributes(lp);
                    // Closing the viewer calls this activity's onDismiss.
                    mDialog.setOnDismissListener(this);

                }

            }

        }
    }

    /**
     * The work is posted to the web view so it runs on the main thread.
     */
    @Override
    public void WebVisibility() {

        webView.post(new Runnable() {
            @Override
            public void run() {
                if (GlobalDataHolder.getInstance().isEPubFixedLayout()) {
                    // fixed layout books are always read with horizontal scrolling
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("vert_hori_type", "H_Scroll");
                    editor.commit();
                    isHrmode = true;
                    webView.setVerticleScrolling(false);
                    Util.READER_ORIENTATION = 0;
                    pullRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
                    webView.setVisibility(View.VISIBLE);
                    webView.setEnabled(true);
                }

                // Every book, fixed layout or not, ends with the web view shown and enabled.
                webView.setVisibility(View.VISIBLE);
                webView.setEnabled(true);
            }
        });
    }
}

/*
 * Embeds an inline video player in a book page: the player view shared through
 * InlineVideoHelper.getVideoInstance is moved into this view's play area, and this view's own
 * InlineVideoHelper drives playback, the seek bar and the time labels. Every start goes through
 * setVideoParamsToPlay, whether it comes from a click, from auto-play in setData or from
 * setVideoPosition. That method refuses to start in sticky-note or pen mode, then either plays a
 * local book file (decrypting it first for encrypted books) or asks the service for a Kaltura
 * secure URL or a Vimeo URL and plays the answer in requestCompleted. A four-second CountDownTimer
 * hides the controller bar after inactivity, and touches on the bar or seek bar hold that
 * countdown off. Most failure paths reset the view the same way: they hide the spinner, show the
 * one-time play button again unless the view was built as flexible, and make the background
 * transparent.
 */
package com.rentalio.bookreader.views.link;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.encryption.ConversionUtils;
import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchClientSecureUrlResponse;
import com.rentalio.services.kitaboo.response.FetchVimeoUrlResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Works as an IAssetView, so the page hands it a LinkVO through setData and scales it through
 * setZoomScale. It is also the click listener for every button, the seek bar change listener
 * registered with the helper, and the listener for the URL service calls.
 */
public class InlineVideoPlayer extends FrameLayout implements IAssetView, View.OnClickListener, InlineVideoHelper.SeekBarChangeListener, IServiceResponseListener, View.OnTouchListener {
    private Context mContext;
    private View mMainView;
    private RelativeLayout mVideoPlayArea;
    private LinkVO mObjVO;
    private float mScale;
    private boolean mIsZoomable;
    private static boolean isAnyInlineVideoPlaying = false;
    /**
     * True while a finger is down on the controller bar or the seek bar; the timer's onFinish
     * checks it so the bar is not hidden in the middle of a touch.
     */
    private boolean mIsTouch = false;
    private InlineVideoHelper mPlayer;
    private RelativeLayout mControllerLayout;
    private SeekBar mSeekBar;
    private Button mFullScreen = null;
    private long mlastActionTime = 0;
    /**
     * Changed only when a show or hide fade ends, so during the 500 ms fade it still holds the
     * previous state.
     */
    private boolean mIsControllerShowing;
    private Button mClose = null;
    /**
     * Comes from the constructor's isFlexible flag. When it is true, the one-time play button is
     * hidden at creation and no reset path in this class shows it again.
     */
    private boolean mIsHidden;
    private ProgressBar mProgressBarInline;
    private Button mBtnPlayPause;
    private Button mBtnPlayPauseOneTime;
    /**
     * Decrypted copy of an encrypted book's video, kept so onStop can delete it once the helper
     * reports status 0.
     */
    private File mDecryptedFile;

    public InlineVideoPlayer(Context context, boolean isFlexible) {
        super(context);
        this.mContext = context;
        this.mIsHidden = isFlexible;
        initView();
    }

    /**
     * Inflates the layout with this view as root and wires the listeners. The helper is created
     * before the seek bar is bound, because the final setSeekBar call goes through
     * getPlayerHelper(). Buttons get the icon typeface, and setAllCaps(false) keeps their
     * single-letter labels exactly as set.
     */
    public void initView() {
        Typeface typeFace = Typefaces.get(getContext(), this.getContext().getResources().getString(R.string.kitaboo_font_file_name));
        this.mMainView = LayoutInflater.from(getContext()).inflate(R.layout.video_player_demo, this);
        // -1 is MATCH_PARENT for both width and height.
        this.mMainView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // Colour 0 is fully transparent, so the page shows through until playback paints the frame
        // black.
        this.mMainView.setBackgroundColor(0);

        this.mVideoPlayArea = (RelativeLayout) findViewById(R.id.videoPlayArea);
        this.mVideoPlayArea.setOnClickListener(this);
        this.mVideoPlayArea.setBackgroundColor(0);

        this.mBtnPlayPause = (Button) findViewById(R.id.playPause);
        this.mBtnPlayPause.setOnClickListener(this);
        this.mBtnPlayPause.setTypeface(typeFace);
        this.mBtnPlayPause.setAllCaps(false);

        this.mBtnPlayPauseOneTime = (Button) findViewById(R.id.playPauseOneTime);
        // A flexible view never offers the one-time play button; it has to be started another way,
        // such as auto-play or a tap on the play area.
        if (mIsHidden) {
            this.mBtnPlayPauseOneTime.setVisibility(View.GONE);
        }
        this.mBtnPlayPauseOneTime.setOnClickListener(this);
        this.mBtnPlayPauseOneTime.setTypeface(typeFace);
        this.mBtnPlayPauseOneTime.setAllCaps(false);

        this.mProgressBarInline = (ProgressBar) findViewById(R.id.progressBarInlineVideo);
        this.mFullScreen = (Button) findViewById(R.id.fullscreen);
        this.mFullScreen.setTypeface(typeFace);
        this.mFullScreen.setAllCaps(false);
        this.mFullScreen.setOnClickListener(this);
        this.mControllerLayout = (RelativeLayout) findViewById(R.id.controllayout);
        // A touch on the controller bar cancels the auto-hide countdown and restarts it on
        // ACTION_UP, so the bar stays for a full four seconds after the finger lifts. Returning
        // false lets the buttons inside still receive the event.
        this.mControllerLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // mTimer is a field initializer, and those run before the constructor body calls
                // initView, so it is already set when these listeners fire.
                mTimer.cancel();
                mIsTouch = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mIsTouch = false;
                    mTimer.start();
                }
                return false;

            }
        });

        this.setPlayerHelper(new InlineVideoHelper(getContext()));

        mSeekBar = (SeekBar) findViewById(R.id.seekbarcontrol);
        // Same countdown handling as the controller bar; returning false leaves the SeekBar's own
        // drag handling intact.
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTimer.cancel();
                mIsTouch = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mIsTouch = false;
                    mTimer.start();
                }
                return false;
            }
        });
        this.mClose = (Button) findViewById(R.id.btnclose);
        this.mClose.setTypeface(typeFace);
        this.mClose.setAllCaps(false);
        this.mClose.setOnClickListener(this);

        // Binds the seek bar and the current and total time labels to the helper; passing this
        // makes onChange the callback when the seek bar changes.
        getPlayerHelper().setSeekBar(mSeekBar, (TextView) findViewById(R.id.videotimeprogress), (TextView) findViewById(R.id.totaltime), this);


    }

    /**
     * Toggles the video already loaded into the helper, treating status 2 as playing. Pausing
     * cancels the auto-hide timer so the controls stay up, and the button label is "L". Playing
     * paints the frame black, restarts the timer, and the label is "K".
     */
    public void playInlineVideoPlayer() {
        try {

            // status 2: the video is playing
            if (mPlayer.getSTATUS() == 2) {
                mPlayer.pause();
                mBtnPlayPause.setText("L");
                mTimer.cancel();
                // Clears the global popup-visible flag when the video is paused.
                GlobalDataManager.getInstance().setAnyPopupVisible(false);
            } else {

                mMainView.setBackgroundColor(Color.BLACK);
                mVideoPlayArea.setBackgroundColor(0);
                mPlayer.play(mObjVO.getType());
                mTimer.start();

                mBtnPlayPause.setText("K");
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Every click first closes any open popup, closes the toolbar unless pen mode is on, and
        // hides the keyboard, and only then dispatches on the view id.
        GlobalDataManager.getInstance().getLocalBookData().closePopUp();

        if (GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.PEN_ENABLE) {
            GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
        }

        Utils.hideKeyboard(mContext, v);


        // This is a separate if, not part of the chain below, but no id in that chain equals
        // btnclose, so only the stop runs.
        if (v.getId() == R.id.btnclose) {
            GlobalDataManager.getInstance().setAnyPopupVisible(false);
            mPlayer.stop();
        }

        if (v.getId() == R.id.playPause) {
            // Play/pause is ignored while read-aloud audio is playing; otherwise the read-aloud
            // type is reset to NONE before toggling.
            if(! GlobalDataManager.getInstance().getLocalBookData().isReadAloudAudioPlaying()){
                GlobalDataManager.getInstance().getLocalBookData().setReadAloudType(LocalBookVO.ReadAloudType.NONE);
                playInlineVideoPlayer();
            }
            
        } else if (v.getId() == R.id.playPauseOneTime) {
            // The one-time button always starts from position 0 with playing set to true.
            mProgressBarInline.setVisibility(View.VISIBLE);
            setVideoParamsToPlay(0, true);
       
        }
        else if (v.getId() == R.id.videoPlayArea) {
            // status 0 or 1: nothing loaded yet, so start playback
            if (mPlayer.getSTATUS() == 0 || mPlayer.getSTATUS() == 1) {
                mProgressBarInline.setVisibility(View.VISIBLE);
                setVideoParamsToPlay(0, true);
            } else if (mPlayer.getSTATUS() == 2) {
                if (mIsControllerShowing) {
                    hideControllerAnimation();
                } else {
                    showControllerAnimation();
                }
            }
        } else if (v.getId() == R.id.fullscreen) {
            Intent intent = new Intent(mContext, LinkVideoPlayer.class);
            Bundle b = new Bundle();
            String videoPath = "";
            // Vimeo passes only the last path segment with a leading slash; for example a url of
            // "a/b/clip" gives "/clip", the same id form setVideoParamsToPlay sends to the
            // service.
            if (mObjVO.getType() == LinkVO.LinkType.VIMEO_VIDEO){
                Uri uri = new Uri.Builder().path(mObjVO.getUrl()).build();
                videoPath = "/" + uri.getLastPathSegment();
                b.putBoolean("isOnline", true);
            }
            else{
                    // Local videos are addressed as book folder + separator + the link's url, the
                    // same path setVideoParamsToPlay builds.
                    videoPath = Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
                            GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator + mObjVO.getUrl();
            }
            b.putBoolean("isOriantationLocked",false);
            b.putString("videopath", videoPath);
            b.putString("streamType", mObjVO.getType().toString());

            b.putBoolean("isInline", true);
            // Position and total duration are read from the shared player view, not from the
            // helper.
            b.putInt("duration", InlineVideoHelper.getVideoInstance(mContext).getCurrentPosition());
            b.putInt("totalduration", InlineVideoHelper.getVideoInstance(mContext).getDuration());
            if (GlobalDataManager.getInstance().getLocalBookData().getClassList() != null && !GlobalDataManager.getInstance().getLocalBookData().getClassList().isEmpty()) {
                b.putString("classID", ((IClass) GlobalDataManager.getInstance().getLocalBookData().getClassList().get(0)).getID());
            }
            // If the video was playing, it is paused here and the full-screen screen is told to
            // keep playing from the same position.
            if (mPlayer.getSTATUS() == 2) {
                b.putBoolean("isPlaying", true);
                mPlayer.pause();
            } else {
                b.putBoolean("isPlaying", false);
            }
            // The cast needs this view to have been created with an Activity context; otherwise it
            // throws ClassCastException.
            intent.putExtras(b);
            ((Activity) mContext).startActivityForResult(intent, 1004);
        }
    }

    /**
     * Starts or pauses the link's video from the given start position. Modes are compared by enum
     * name, ignoring case. If the video is already playing it acts as a pause; otherwise it picks
     * a source by link type.
     */
    private void setVideoParamsToPlay(int duration, boolean isPlaying) {
        if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.STICKYNOTE.toString())) {
            DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.msg_sticky_note_cannot_placed), Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER);
            mProgressBarInline.setVisibility(View.GONE);
        } else if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.PEN_ENABLE.toString())) {
            // In review mode, pen mode refuses silently; outside review mode it explains with a
            // toast.
            if (GlobalDataManager.getInstance().isReviewMode()) {
                mProgressBarInline.setVisibility(View.GONE);
            } else {
                DialogUtils.displayToast(mContext,mContext.getString(R.string.pentool_enabled_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                mProgressBarInline.setVisibility(View.GONE);
            }
        } else {
            // The one-time button is hidden before any attempt; each failure branch below shows it
            // again unless the view is flexible.
            mBtnPlayPauseOneTime.setVisibility(GONE);

            mMainView.setBackgroundColor(Color.BLACK);
            InlinePlayer viewPlayer = InlineVideoHelper.getVideoInstance(getContext());
            // The shared player view can have only one parent. If another inline player, or this
            // one, holds it, that owner's helper is stopped and the view detached, so only one
            // inline video shows at a time.
            if (viewPlayer.getParent() != null) {
                viewPlayer.getPlayerRef().getPlayerHelper().stop();

                // The parent is checked again because stop() runs the previous owner's helper code
                // first.
                if (viewPlayer.getParent() != null) {
                    ((ViewGroup) viewPlayer.getParent()).removeView(viewPlayer);
                }
                mProgressBarInline.setVisibility(View.GONE);

            }

            try {
                if (mPlayer.getSTATUS() == 2) {
                    mPlayer.pause();
                    mBtnPlayPause.setText("L");
                    mTimer.cancel();
                    mProgressBarInline.setVisibility(View.GONE);
                } else {

                    // Streaming links resolve to a URL asynchronously. Playback resumes in
                    // requestCompleted or requestErrorOccured, and the spinner stays visible until
                    // then.
                    if (mObjVO.getType() == LinkVO.LinkType.KALTURASTREAMING) {
                        if (Utils.isOnline(getContext())) {
                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("entryID", mObjVO.getUrl()));
                            // Sends the Kaltura entry id with type "1" and the start position.
                            params.add(new BasicNameValuePair("type", "1"));
                            params.add(new BasicNameValuePair("duration", "" + duration));

                            KitabooServiceAPI.getObject().getServiceAdapter().getSecureUrl(UserController.getInstance(getContext()).getUserVO().getToken(), params, InlineVideoPlayer.this);

                        } else {
                            DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.network_not_available_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                            mProgressBarInline.setVisibility(View.GONE);
                            if (!mIsHidden) {
                                mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
                            }
                            mMainView.setBackgroundColor(Color.TRANSPARENT);
                        }

                    } else if (mObjVO.getType() == LinkVO.LinkType.VIMEO_VIDEO) {
                        if (Utils.isOnline(getContext())) {
                            Uri uri = new Uri.Builder().path(mObjVO.getUrl()).build();
                            String vimeoId = "/" + uri.getLastPathSegment();
                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("vimeoID", vimeoId));
                            params.add(new BasicNameValuePair("duration", "" + duration));
                            KitabooServiceAPI.getObject().getServiceAdapter().getVimeoUrl(UserController.getInstance(getContext()).getUserVO().getToken(), params, InlineVideoPlayer.this);
                        } else {
                            DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.network_not_available_msg), Toast.LENGTH_SHORT,Gravity.CENTER);
                            mProgressBarInline.setVisibility(View.GONE);
                            if (!mIsHidden) {
                                mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
                            }
                            mMainView.setBackgroundColor(Color.TRANSPARENT);
                        }

                    } else {
                        // Non-streaming links must exist as files in the book folder; a missing
                        // file gets the same "unable to play" reset as a decryption failure.
                        String videoPath = Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
                                GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator + mObjVO.getUrl();
                        File f = new File(videoPath);
                        if (f.exists()) {
                            try {
                                if (GlobalDataManager.getInstance().getLocalBookData().isBookEncripted()) {
                                    // For encrypted books, getAssetFromPath returns the path of a
                                    // decrypted copy. That path replaces videoPath and is kept in
                                    // mDecryptedFile so onStop can delete it. A result of "Error:
                                    // Video" means it failed.
                                    videoPath = (String) ConversionUtils.getAssetFromPath(getContext(), f.getAbsolutePath(), 1, GlobalDataManager.getInstance()
                                            .getLocalBookData().getBookISBN() + f.getName());
                                    if ("Error: Video".equals(videoPath)) {
                                        DialogUtils.displayToast(getContext(),getResources().getString(R.string.msg_unable_to_play_video), Toast.LENGTH_SHORT, Gravity.CENTER);
                                        mProgressBarInline.setVisibility(View.GONE);
                                        if (!mIsHidden) {
                                            mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
                                        }
                                        mMainView.setBackgroundColor(Color.TRANSPARENT);
                                        return;
                                    }
                                    mDecryptedFile = new File(videoPath);
                                }
                                // Exceptions from playInlineVideo, including the IOException from
                                // setUpVideoFrom, are caught just below.
                                playInlineVideo(videoPath, duration, isPlaying);
                            } catch (Exception e) {
                                DialogUtils.displayToast(getContext(),getResources().getString(R.string.msg_unable_to_play_video), Toast.LENGTH_SHORT, Gravity.CENTER);
                                mProgressBarInline.setVisibility(View.GONE);
                                if (!mIsHidden) {
                                    mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
                                }
                                mMainView.setBackgroundColor(Color.TRANSPARENT);
                            }

                        } else {
                            DialogUtils.displayToast(getContext(),getResources().getString(R.string.msg_unable_to_play_video), Toast.LENGTH_SHORT, Gravity.CENTER);
                            mProgressBarInline.setVisibility(View.GONE);
                            if (!mIsHidden) {
                                mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
                            }
                            mMainView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mProgressBarInline.setVisibility(View.GONE);
                if (!mIsHidden) {
                    mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
                }
                mMainView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Moves the shared player view into the play area, centered and filling it, loads the path
     * into the helper and starts it at the given position. It is reached both with local file
     * paths and with URLs from the service. On success the link is recorded as opened on its page.
     */
    private void playInlineVideo(String videoPath, int duration, boolean isPlaying) throws IOException {
        if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.STICKYNOTE.toString())) {
            DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.msg_sticky_note_cannot_placed), Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER);
        } else {
            InlinePlayer viewPlayer = InlineVideoHelper.getVideoInstance(getContext());
            // The view is detached again here because requestCompleted calls this method directly.
            // Another inline player may have taken the shared view while the URL request was
            // pending.
            if (viewPlayer.getParent() != null) {
                viewPlayer.getPlayerRef().getPlayerHelper().stop();
                if (viewPlayer.getParent() != null) {
                    ((ViewGroup) viewPlayer.getParent()).removeView(viewPlayer);
                }
            }
                // setUpVideoFrom may throw IOException, which goes to the caller.
                mPlayer.setUpVideoFrom(videoPath);

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            // -1 is RelativeLayout.TRUE, which turns the centering rule on.
            param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            viewPlayer.setLayoutParams(param);
            viewPlayer.setBackgroundColor(Color.BLACK);
            mVideoPlayArea.addView(viewPlayer);
            // Storing this as the owner lets the next player that takes the view reach this helper
            // and stop it.
            viewPlayer.setPlayerRef(this);

            try {
                // A failure here is only printed; the timer, label and page tracking below still
                // run.
                mPlayer.setVideoPlayer(viewPlayer, duration,isPlaying);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The label and timer follow the requested state rather than the helper's status: "K"
            // and countdown running when playing, "L" otherwise.
            if (isPlaying) {
                mTimer.start();
                mBtnPlayPause.setText("K");
            } else {
                mBtnPlayPause.setText("L");
            }

            setPageTrackingResource(mObjVO);
        }

    }

    /**
     * Auto-hide countdown of 4000 ms total; its 1000 ms ticks do nothing. Every cancel() then
     * start() begins the full four seconds again, which is how touches and seek changes keep the
     * controller up.
     */
    CountDownTimer mTimer = new CountDownTimer(4000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // A countdown that ends while a finger is still down leaves the bar shown; the
            // ACTION_UP handler starts a new countdown.
            if (!mIsTouch) {
                hideControllerAnimation();
            }
        }

    };

    /**
     * Fades the controller bar to full alpha over 500 ms. VISIBLE, the showing flag and the hidden
     * spinner are applied only when the fade ends. The countdown starts at once, so the fade-in
     * uses part of its four seconds.
     */
    void showControllerAnimation() {
        final ViewPropertyAnimator anim = mControllerLayout.animate().alpha(1.0f).setDuration(500);
        anim.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // animate() returns the same ViewPropertyAnimator for a view each time, so the
                // listener is cleared to stop it firing on later fades.
                anim.setListener(null);
                mIsControllerShowing = true;
                mControllerLayout.setVisibility(View.VISIBLE);
                mProgressBarInline.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mTimer.start();
    }

    /**
     * Fades the bar to alpha 0 over 500 ms and sets it GONE at the end; it leaves the countdown
     * alone.
     */
    void hideControllerAnimation() {
        final ViewPropertyAnimator anim = mControllerLayout.animate().alpha(0.0f).setDuration(500);
        anim.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                anim.setListener(null);
                mIsControllerShowing = false;
                mControllerLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

    }

    /**
     * Each seek bar change reported by the helper restarts the four-second countdown so the
     * controls stay up while seeking.
     */
    @Override
    public void onChange() {
        mTimer.cancel();
        mTimer.start();

    }

    /**
     * Returns the view to its idle look: progress 0, label "L", controller gone, transparent
     * background, spinner hidden, and the one-time button back unless the view is flexible.
     */
    @Override
    public void onStop() {
        mSeekBar.setProgress(0);
        mBtnPlayPause.setText("L");
        if (!mIsHidden) {
            mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
            
        }
        mControllerLayout.setVisibility(View.GONE);
        mMainView.setBackgroundColor(Color.TRANSPARENT);
        mVideoPlayArea.setBackgroundColor(0);
        mProgressBarInline.setVisibility(View.GONE);
        // Status 0: stop() has released the shared player, and a new start decrypts the file again.
        if (mPlayer.getSTATUS() == 0 && mDecryptedFile != null) {
            mDecryptedFile.delete();
            mDecryptedFile = null;
        }
    }

    /**
     * Returns the LinkVO last passed to setData, or null before setData is called.
     */
    @Override
    public IDrawableVO getData() {
        return mObjVO;
    }

    @Override
    public void setData(IDrawableVO obj, boolean isAutoPlay) {
        this.mObjVO = (LinkVO) obj;

        if (isAutoPlay) {
            mProgressBarInline.setVisibility(View.VISIBLE);
            setVideoParamsToPlay(0, true);
            GlobalDataManager.getInstance().setTocSelectLinkId(0L);
            GlobalDataManager.getInstance().setAutoPlay(false);
        }

    }

    @Override
    public boolean isZoomable() {
        return this.mIsZoomable;
    }

    @Override
    public void setZoomable(boolean isZoommable) {
        this.mIsZoomable = isZoommable;

    }

    /**
     * The scale is only stored; the layout request is posted so it runs after the current layout
     * pass rather than inside it.
     */
    @Override
    public void setZoomScale(float scale) {
        mScale = scale;
        mVideoPlayArea.post(new Runnable() {

            @Override
            public void run() {
                mVideoPlayArea.requestLayout();
            }
        });

    }

    public InlineVideoHelper getPlayerHelper() {
        return mPlayer;
    }

    public void setPlayerHelper(InlineVideoHelper helper) {
        this.mPlayer = helper;
    }

    /**
     * Hides the spinner at once and clears the shared player view's black background 500 ms later.
     */
    @Override
    public void onStart() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread.
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InlineVideoHelper.getVideoInstance(getContext()).setBackgroundColor(Color.TRANSPARENT);
            }
        }, 500);
        mProgressBarInline.setVisibility(View.GONE);
    }

    /**
     * Dispatches on the request type. A Kaltura secure URL plays from position 0, and a Vimeo URL
     * from the duration in the response. An unsuccessful or failing response resets the view.
     */
    @Override
    public void requestCompleted(IServiceResponse response) {
        if (response.getResponseRequestType().equals(Constants.SERVICETYPES.SECURE_URL_REQUEST)) {
            try{
                FetchClientSecureUrlResponse responseObj = (FetchClientSecureUrlResponse) response;

                if (responseObj.isSuccess()) {
                    playInlineVideo(responseObj.getURL(), 0, true);
                } else {
                    mProgressBarInline.setVisibility(View.GONE);
                    if (!mIsHidden) {
                        mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
                    }
                    mMainView.setBackgroundColor(Color.TRANSPARENT);
                }
            }catch(Exception e){
                mProgressBarInline.setVisibility(View.GONE);
                if (!mIsHidden) {
                    mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
                }
                mMainView.setBackgroundColor(Color.TRANSPARENT);
            }

        } else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.VIMEO_URL_REQUEST)) {
            try{
            FetchVimeoUrlResponse responseObj = (FetchVimeoUrlResponse) response;

            if (responseObj.isSuccess()) {
                playInlineVideo(responseObj.getURL(), responseObj.getDuration(), true);
            } else {
                mProgressBarInline.setVisibility(View.GONE);
                if (!mIsHidden) {
                    mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
                }
                mMainView.setBackgroundColor(Color.TRANSPARENT);
            }
            }catch(Exception e){
                mProgressBarInline.setVisibility(View.GONE);
                if (!mIsHidden) {
                    mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
                }
                mMainView.setBackgroundColor(Color.TRANSPARENT);
            }

        }

    }

    @Override
    public void requestErrorOccured(ServiceException response) {
        if (response == null) {

            DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.alert_video_player_initialisation_error), Toast.LENGTH_SHORT, Gravity.CENTER);

        } else {
            if (response.getResponseRequestType().equals(Constants.SERVICETYPES.KALTURA_SECURE_URL_REQUEST)) {

                DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.alert_kaltura_player_initialisation_error), Toast.LENGTH_SHORT, Gravity.CENTER);

            } else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.VIMEO_URL_REQUEST)) {

                DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.alert_vimeo_player_initialisation_error), Toast.LENGTH_SHORT, Gravity.CENTER);

            }
        }
        mProgressBarInline.setVisibility(View.GONE);
        if (!mIsHidden) {
            mBtnPlayPauseOneTime.setVisibility(View.VISIBLE);
        }
        mMainView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Returns false so touches are never consumed by this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Adds the link once to the opened-resources list of its page. The contains check relies on
     * LinkVO equality, and the page must be found by getVisiblePageByPageID.
     */
    public void setPageTrackingResource(LinkVO objVo) {
        UserPageVO userPageVO = GlobalDataManager.getInstance().getLocalBookData().getVisiblePageByPageID(objVo.getPageID());
        if (!userPageVO.getResourcesOpened().contains(objVo)) {
            userPageVO.getResourcesOpened().add(objVo);
        }
    }

    /**
     * Restarts the video at a given position and play state. When not playing, the play button and
     * controller are shown and the helper status is set to 3 before the load starts; the spinner
     * shows until the load settles.
     */
    public void setVideoPosition(int duration, boolean isPlaying) {
        if (!isPlaying) {
            mBtnPlayPause.setVisibility(View.VISIBLE);
            mControllerLayout.setVisibility(View.VISIBLE);
            mPlayer.setStatus(3);
        }
        mProgressBarInline.setVisibility(View.VISIBLE);
        setVideoParamsToPlay(duration, isPlaying);
    }
}

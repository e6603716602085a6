package com.rentalio.bookreader.views.link.youtube;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.listener.YoutubeChangeListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.Constants;

/**
 * YouTube video played inside the page. The player fragment is added, under the tag that page
 * refreshes remove, once the view is on screen, and the video of the link is cued in it.
 */
public class YoutubeCustomView extends FrameLayout implements IAssetView, YoutubeChangeListener,
		YouTubePlayer.OnInitializedListener {

	public static final String FRAGMENT_TAG = "YouTubePlayerSupportFragment";

	private LinkVO mObjVO;
	private boolean mIsZoomable = false;
	private YouTubePlayerSupportFragment mPlayerFragment;
	private YouTubePlayer mPlayer;

	public YoutubeCustomView(Context context, boolean isFlexible, long linkID) {
		super(context);
		// The fragment manager finds its container by id, so each player gets the id of its link.
		setId((int) linkID);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		GlobalDataManager.getInstance().addYoutubeChangeListener(this);
		if (mPlayerFragment == null) {
			mPlayerFragment = YouTubePlayerSupportFragment.newInstance();
			((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
					.add(getId(), mPlayerFragment, FRAGMENT_TAG).commitAllowingStateLoss();
			mPlayerFragment.initialize(getResources().getString(R.string.youtubeDeveloperKey), this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		GlobalDataManager.getInstance().removeYoutubeChangeListener(this);
		closeYoutubePlayer();
		super.onDetachedFromWindow();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		mPlayer = player;
		if (!wasRestored) {
			// The link holds a watch URL, a short youtu.be URL or the bare video id.
			Uri uri = Uri.parse(mObjVO.getUrl());
			String videoID = uri.getQueryParameter("v");
			player.cueVideo(videoID != null ? videoID : uri.getLastPathSegment());
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		if (Constants.IS_DEBUG_ENABLED) {
			android.util.Log.e("YoutubeCustomView", "YouTube player not initialised: " + result);
		}
	}

	/**
	 * Stops and releases the player and takes its fragment off the page.
	 */
	@Override
	public void closeYoutubePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// A closing reader takes its fragments down itself.
		if (mPlayerFragment != null && !((FragmentActivity) getContext()).isFinishing()) {
			((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
					.remove(mPlayerFragment).commitAllowingStateLoss();
		}
		mPlayerFragment = null;
	}

	@Override
	public void setData(IDrawableVO data, boolean isPlayable) {
		mObjVO = (LinkVO) data;
	}

	@Override
	public IDrawableVO getData() {
		return mObjVO;
	}

	@Override
	public boolean isZoomable() {
		return mIsZoomable;
	}

	@Override
	public void setZoomable(boolean value) {
		mIsZoomable = value;
	}

	@Override
	public void setZoomScale(float zoomScale) {
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}
}

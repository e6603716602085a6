/*
 * Plays one video link full screen: onCreate reads the extras and routes the VideoView's prepare,
 * completion and error callbacks to this activity, then either asks the service adapter for a
 * stream URL or resolves a book file. Streamed links continue in requestCompleted or
 * requestErrorOccured; book files are decrypted to a separate copy first when the book is
 * encrypted. Each successful route ends in playVideo, and playback only begins once onPrepared
 * seeks to mStartPosition. Completion, player errors and failed lookups all close the activity
 * through finish.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.encryption.ConversionUtils;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchClientSecureUrlResponse;
import com.rentalio.services.kitaboo.response.FetchVimeoUrlResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen video player for a video link, also used to continue an inline video. Book videos
 * play from the book folder (decrypted for encrypted books); Kaltura and Vimeo streams are played
 * from the URL the server returns for them.
 *
 * Extras: videopath, streamType (a LinkVO.LinkType name), isOnline, isOriantationLocked,
 * isInline, duration (start position in ms), totalduration, classID, isPlaying.
 */
public class LinkVideoPlayer extends Activity implements IServiceResponseListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private VideoView mVideoView;
	private ProgressBar mProgressBar;
	/**
	 * Position in ms to seek to once prepared; taken from the "duration" extra, and replaced by
	 * the server's value for Vimeo.
	 */
	private int mStartPosition;
	/**
	 * Decides in onPrepared whether to start or only seek; a missing extra counts as playing.
	 */
	private boolean mIsPlaying;
	/**
	 * Set only when a decrypted copy was written, so onDestroy deletes that copy and never the
	 * book's own file.
	 */
	private File mDecryptedFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.link_video_player);
		mVideoView = (VideoView) findViewById(R.id.linkVideoView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

		Bundle extras = getIntent().getExtras();
		if (extras.getBoolean("isOriantationLocked")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
		mStartPosition = extras.getInt("duration");
		mIsPlaying = extras.getBoolean("isPlaying", true);
		String videoPath = extras.getString("videopath");
		// The extra must be an exact LinkType constant name; valueOf throws for any other value.
		LinkVO.LinkType streamType = LinkVO.LinkType.valueOf(extras.getString("streamType"));

		// Listeners are attached before any path is set, so both preparation and load failures
		// reach this activity.
		MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);

		if (streamType == LinkVO.LinkType.VIMEO_VIDEO || streamType == LinkVO.LinkType.KALTURASTREAMING) {
			// Streaming needs the network; offline, the activity closes at once with a toast and
			// no request is sent.
			if (!Utils.isOnline(this)) {
				DialogUtils.displayToast(this, getResources().getString(R.string.network_not_available_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
				finish();
				return;
			}
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			String token = UserController.getInstance(this).getUserVO().getToken();
			// Both requests pass the signed-in user's token and the start position, and answer
			// asynchronously in requestCompleted. For example, a path ending in "/videos/123" is
			// sent as vimeoID "/123".
			if (streamType == LinkVO.LinkType.VIMEO_VIDEO) {
				// The Vimeo id is the last path segment with a leading slash, as the inline player
				// sends it.
				params.add(new BasicNameValuePair("vimeoID", "/" + new Uri.Builder().path(videoPath).build().getLastPathSegment()));
				params.add(new BasicNameValuePair("duration", "" + mStartPosition));
				KitabooServiceAPI.getObject().getServiceAdapter().getVimeoUrl(token, params, this);
			} else {
				// The Kaltura entry id is the last part of the path.
				params.add(new BasicNameValuePair("entryID", new File(videoPath).getName()));
				params.add(new BasicNameValuePair("type", "1"));
				params.add(new BasicNameValuePair("duration", "" + mStartPosition));
				KitabooServiceAPI.getObject().getServiceAdapter().getSecureUrl(token, params, this);
			}
		} else {
			File file = new File(videoPath);
			// A missing book file ends the activity with the generic toast.
			if (!file.exists()) {
				showErrorAndFinish();
				return;
			}
			try {
				if (GlobalDataManager.getInstance().getLocalBookData().isBookEncripted()) {
					// The decrypted copy is named from the book ISBN plus the file name; the
					// returned string is its path, or "Error: Video" on failure.
					videoPath = (String) ConversionUtils.getAssetFromPath(this, file.getAbsolutePath(), ConversionUtils.TYPE_VIDEO,
							GlobalDataManager.getInstance().getLocalBookData().getBookISBN() + file.getName());
					if ("Error: Video".equals(videoPath)) {
						showErrorAndFinish();
						return;
					}
					mDecryptedFile = new File(videoPath);
				}
			} catch (Exception e) {
				if (Constants.IS_DEBUG_ENABLED) {
					e.printStackTrace();
				}
				showErrorAndFinish();
				return;
			}
			playVideo(videoPath);
		}
	}

	private void playVideo(String path) {
		// setVideoPath only starts asynchronous preparation; nothing plays until onPrepared runs.
		mVideoView.setVideoPath(path);
	}

	private void showErrorAndFinish() {
		DialogUtils.displayToast(this, getResources().getString(R.string.msg_unable_to_play_video), Toast.LENGTH_SHORT, Gravity.CENTER);
		finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mProgressBar.setVisibility(View.GONE);
		// Seeking before start resumes at the saved point; with mIsPlaying false the video waits
		// there paused.
		mVideoView.seekTo(mStartPosition);
		if (mIsPlaying) {
			mVideoView.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showErrorAndFinish();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public void requestCompleted(IServiceResponse response) {
		// The Kaltura request answers as SECURE_URL_REQUEST; other response types are ignored.
		if (response.getResponseRequestType().equals(Constants.SERVICETYPES.SECURE_URL_REQUEST)) {
			FetchClientSecureUrlResponse responseObj = (FetchClientSecureUrlResponse) response;
			if (responseObj.isSuccess()) {
				playVideo(responseObj.getURL());
			} else {
				showErrorAndFinish();
			}
		} else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.VIMEO_URL_REQUEST)) {
			FetchVimeoUrlResponse responseObj = (FetchVimeoUrlResponse) response;
			if (responseObj.isSuccess()) {
				// For Vimeo the server's duration becomes the start position, overriding the
				// extra.
				mStartPosition = responseObj.getDuration();
				playVideo(responseObj.getURL());
			} else {
				showErrorAndFinish();
			}
		}
	}

	@Override
	public void requestErrorOccured(ServiceException response) {
		// A null exception falls through to the generic video error message.
		if (response != null && response.getResponseRequestType().equals(Constants.SERVICETYPES.VIMEO_URL_REQUEST)) {
			DialogUtils.displayToast(this, getResources().getString(R.string.alert_vimeo_player_initialisation_error), Toast.LENGTH_SHORT, Gravity.CENTER);
		} else if (response != null && response.getResponseRequestType().equals(Constants.SERVICETYPES.KALTURA_SECURE_URL_REQUEST)) {
			DialogUtils.displayToast(this, getResources().getString(R.string.alert_kaltura_player_initialisation_error), Toast.LENGTH_SHORT, Gravity.CENTER);
		} else {
			DialogUtils.displayToast(this, getResources().getString(R.string.alert_video_player_initialisation_error), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
		finish();
	}

	@Override
	public void finish() {
		// Every exit, including errors and offline, reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deleting only at destroy keeps the decrypted copy on disk for the whole playback.
		if (mDecryptedFile != null) {
			mDecryptedFile.delete();
		}
	}
}

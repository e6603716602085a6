package com.rentalio.bookreader.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentalio.bookreader.views.link.InlinePlayer;
import com.rentalio.database.datamodel.LinkVO;

/**
 * Controls playback for one inline video player on a page. All inline players share a single
 * InlinePlayer (VideoView); the player that plays attaches it with setVideoPlayer, and stop()
 * detaches it again.
 * <p>
 * Status: 0 idle, 1 loading, 2 playing, 3 paused or finished.
 */
public class InlineVideoHelper {

	private static final int STATUS_IDLE = 0;
	private static final int STATUS_LOADING = 1;
	private static final int STATUS_PLAYING = 2;
	private static final int STATUS_PAUSED = 3;
	private static final int PROGRESS_INTERVAL = 500;

	private static InlinePlayer sVideoView;

	private InlinePlayer mVideoView;
	private String mPath;
	private int mStatus = STATUS_IDLE;
	private SeekBar mSeekBar;
	private TextView mProgressText;
	private TextView mTotalText;
	private SeekBarChangeListener mListener;
	private final Handler mHandler = new Handler();
	private final Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mStatus == STATUS_PLAYING) {
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	/**
	 * Told about the user moving the seek bar (onChange), and about playback starting (onStart)
	 * and ending (onStop).
	 */
	public interface SeekBarChangeListener {
		void onChange();

		void onStop();

		void onStart();
	}

	public InlineVideoHelper(Context context) {
	}

	/**
	 * The one video view shared by every inline player.
	 */
	public static InlinePlayer getVideoInstance(Context context) {
		if (sVideoView == null) {
			sVideoView = new InlinePlayer(context.getApplicationContext());
		}
		return sVideoView;
	}

	public int getSTATUS() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * The file to play next, a local path or a stream URL.
	 */
	public void setUpVideoFrom(String path) {
		mPath = path;
		mStatus = STATUS_LOADING;
	}

	/**
	 * Plays the video set with setUpVideoFrom in the given view, starting at seekToMs. It starts
	 * playing at once only when isPlaying is true.
	 */
	public void setVideoPlayer(InlinePlayer view, final int seekToMs, final boolean isPlaying) {
		mVideoView = view;
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (seekToMs > 0) {
					mVideoView.seekTo(seekToMs);
				}
				if (mSeekBar != null) {
					mSeekBar.setMax(mVideoView.getDuration());
				}
				if (mTotalText != null) {
					mTotalText.setText(getTimeText(mVideoView.getDuration()));
				}
				if (isPlaying) {
					startPlayback();
				} else {
					mStatus = STATUS_PAUSED;
					updateProgress();
				}
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mStatus = STATUS_PAUSED;
				mHandler.removeCallbacks(mProgressRunnable);
				if (mListener != null) {
					mListener.onStop();
				}
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mStatus = STATUS_PAUSED;
				mHandler.removeCallbacks(mProgressRunnable);
				if (mListener != null) {
					mListener.onStop();
				}
				return true;
			}
		});
		mVideoView.setVideoPath(mPath);
	}

	/**
	 * Resumes the loaded video.
	 */
	public void play(LinkVO.LinkType type) {
		if (mVideoView != null) {
			startPlayback();
		}
	}

	private void startPlayback() {
		mVideoView.start();
		mStatus = STATUS_PLAYING;
		mHandler.removeCallbacks(mProgressRunnable);
		mHandler.post(mProgressRunnable);
		if (mListener != null) {
			mListener.onStart();
		}
	}

	public void pause() {
		if (mVideoView != null && mStatus == STATUS_PLAYING) {
			mVideoView.pause();
		}
		mStatus = STATUS_PAUSED;
		mHandler.removeCallbacks(mProgressRunnable);
	}

	/**
	 * Stops playback and hands the shared video view back, detached from the page.
	 */
	public void stop() {
		mHandler.removeCallbacks(mProgressRunnable);
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			if (mVideoView.getParent() != null) {
				((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
			}
			mVideoView.setPlayerRef(null);
			mVideoView = null;
		}
		mStatus = STATUS_IDLE;
		if (mListener != null) {
			mListener.onStop();
		}
	}

	/**
	 * The seek bar moves with playback and seeks when the user drags it. The texts show the
	 * position and the length as mm:ss.
	 */
	public void setSeekBar(SeekBar seekBar, TextView progressText, TextView totalText, SeekBarChangeListener listener) {
		mSeekBar = seekBar;
		mProgressText = progressText;
		mTotalText = totalText;
		mListener = listener;
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && mVideoView != null) {
					mVideoView.seekTo(progress);
					if (mProgressText != null) {
						mProgressText.setText(getTimeText(progress));
					}
					if (mListener != null) {
						mListener.onChange();
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	private void updateProgress() {
		if (mVideoView == null) {
			return;
		}
		int position = mVideoView.getCurrentPosition();
		if (mSeekBar != null) {
			mSeekBar.setProgress(position);
		}
		if (mProgressText != null) {
			mProgressText.setText(getTimeText(position));
		}
	}

	/**
	 * For example 65000 ms gives "01:05" and 3725000 ms gives "01:02:05".
	 */
	private String getTimeText(int timeInMilliseconds) {
		int totalSeconds = timeInMilliseconds / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		StringBuilder buf = new StringBuilder();
		if (hours > 0) {
			buf.append(String.format("%02d", hours)).append(":");
		}
		buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
		return buf.toString();
	}
}

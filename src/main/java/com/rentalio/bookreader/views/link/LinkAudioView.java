/*
 * Shows a popup audio player for one audio link of a book page, plays that link's file through a
 * single MediaPlayer shared by every instance, and drives the read-aloud sequence across links and
 * pages. The constructor resolves the file path and registers a broadcast receiver and a
 * read-aloud state listener; buildView must run next to inflate the controls, create the player,
 * load sync markers and start playback. While playing, setProgress reschedules itself every 100 ms
 * to update the seek bar, the times and the highlighted sync rectangle kept in GlobalDataManager.
 * On completion the next audio-sync link, page or end of reading is chosen from counters and lists
 * held in the shared book data, and close releases the player, the popup, the temporary file and
 * both registrations.
 */
package com.rentalio.bookreader.views.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.encryption.ConversionUtils;
import com.rentalio.bookreader.interfaces.ReadAloudStateControlListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.AudioSyncWordInfo;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LinkAudioView implements android.media.MediaPlayer.OnErrorListener, ReadAloudStateControlListener {
  /**
   * Static, so one player is shared by all instances: buildView only replaces it when it is absent
   * or not playing, and close on any instance releases it.
   */
  private static android.media.MediaPlayer mMediaPlayer;

  private Context mContext;
  /**
   * Runs the 100 ms progress loop posted by setProgress; close and onCompletion remove mRunnable
   * from it.
   */
  private Handler mHandler = new Handler();
  private Handler mTexthandler = new Handler();
  private Handler mMediaPlayerCheckHandler = new Handler();
  private Button mClose, mPlay, mDraghandle;
  private SeekBar mSeekBar;
  private Runnable mRunnable, mTextrunnable;
  private PopupWindow mAudioPlayerPopup;
  private TextView mCurrentTime, mTotalTime;
  private String mChaptertitle;
  private LinkVO mData;
  private String mAudioPath;
  /**
   * Set only when setData got back a path different from the source file; close deletes this file.
   */
  private File mDecryptedFile;
  private View mAudioView;

  /**
   * Sync markers for this link, sorted by ascending startPoint, whose start and end are compared
   * against playback time in seconds.
   */
  private ArrayList<AudioSyncWordInfo> _audioSyncColl;

  public PopupWindow getAudioPlayerPopup() {
    return mAudioPlayerPopup;
  }

  public void setAudioPlayerPopup(PopupWindow audioPlayerPopup) {
    this.mAudioPlayerPopup = audioPlayerPopup;
  }

  LinkView mLinkView;

  /**
   * Registers the receiver and the read-aloud listener here; close unregisters the receiver and
   * passes null to the same listener method, so each instance is expected to end in close.
   */
  public LinkAudioView(Context context, String url, LinkVO data) {
    mContext = context;
    setData(url, data);
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
    filter.addAction(Constants.HOME_BROADCAST_ACTION);
    mContext.registerReceiver(onAudioConfigChange, filter);
    GlobalDataManager.getInstance().getLocalBookData().addReadAloudStateChangedListener(this);
  }

  public void setLinkView(LinkView linkView) {
    mLinkView = linkView;
  }

  /**
   * Asks ConversionUtils for a playable path keyed by the book ISBN followed by the file name, but
   * only when the file exists at url.
   */
  public void setData(String url, LinkVO data) {
    mData = data;
    try {
      File f = new File(url);
      if (f.exists()) {
        mAudioPath =
            (String)
                ConversionUtils.getAssetFromPath(
                    mContext,
                    url,
                    0,
                    GlobalDataManager.getInstance().getLocalBookData().getBookISBN()
                        + f.getName());
        // Out of memory, the book's own file comes back instead of a decrypted copy.
        if (mAudioPath != null && !mAudioPath.equals(url)) mDecryptedFile = new File(mAudioPath);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A missing file, an exception or a null result all leave playback on the original url.
    if (mAudioPath == null) mAudioPath = url;
  }

  /**
   * The argument is a layout resource id; the layout must contain play, close, draghandle,
   * currentTime, totaltime and seekbar views, which later methods look up without null checks.
   */
  public void buildView(int view) {

    Typeface typeFace =
        Typefaces.get(
            mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
    mAudioView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(view, null);
    mPlay = (Button) mAudioView.findViewById(R.id.play);
    mClose = (Button) mAudioView.findViewById(R.id.close);
    mDraghandle = (Button) mAudioView.findViewById(R.id.draghandle);
    mCurrentTime = (TextView) mAudioView.findViewById(R.id.currentTime);
    mTotalTime = (TextView) mAudioView.findViewById(R.id.totaltime);
    mPlay.setTypeface(typeFace);
    mPlay.setAllCaps(false);
    mClose.setTypeface(typeFace);
    mClose.setAllCaps(false);
    mDraghandle.setTypeface(typeFace);
    mDraghandle.setAllCaps(false);
    // Dragging the handle moves the popup. The x offset places the popup so the handle stays under
    // the finger: with raw x 500, down x 20 and a popup 300 px wide, sides is 480 and the popup
    // goes to 480 - 300 + 45 = 225.
    mDraghandle.setOnTouchListener(
        new View.OnTouchListener() {

          private int dx = 0, dy = 0, xp = 0, yp = 0;
          int sides = -120, topBot = 100;

          @Override
          public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                dx = (int) event.getX();
                dy = (int) event.getY();
                break;
              case MotionEvent.ACTION_UP:
                break;
              case MotionEvent.ACTION_MOVE:
                xp = (int) event.getRawX();
                yp = (int) event.getRawY();
                sides = xp - dx;
                topBot = yp - dy;
                // Vertical moves are applied only while the new top stays below 0 and more than
                // 100 px above the bottom of the pages container; outside that band the popup does
                // not move at all.
                if (topBot > 0
                    && topBot
                        < GlobalDataManager.getInstance().getPagesContainerHeight()
                            - 100)
                mAudioPlayerPopup.update(
                    sides - (mAudioPlayerPopup.getContentView().getMeasuredWidth()) + 45,
                    topBot,
                    -1,
                    -1,
                    true);
                break;
            }
            return true;
          }
        });

    // Make the audio file readable for the media player
    new File(mAudioPath).setReadable(true, false);

    // If another instance's player is still playing, nothing below runs, so this view gets no
    // player, seek bar setup or click listeners.
    if ((mMediaPlayer != null && !mMediaPlayer.isPlaying()) || mMediaPlayer == null) {
      mMediaPlayer = android.media.MediaPlayer.create(mContext, Uri.parse(mAudioPath));
      if (mMediaPlayer != null) {
        mMediaPlayer.setOnPreparedListener(
            new android.media.MediaPlayer.OnPreparedListener() {

              @Override
              public void onPrepared(android.media.MediaPlayer mp) {
                mp.start();
              }
            });
        // setSeekBar reads the duration, so it must follow a successful create.
        setSeekBar();
        // Line-level sync data is loaded when the link asks for it; otherwise word-level markers
        // are used.
        if (mData.isAudioSync()) {
          if (mData.isLineAudioSync()) {
            prepareAllLineAudioMarkers();
          } else {
            prepareAllMarkers();
          }
        }
        // create returned a prepared player, and playAudio starts it because it is not yet
        // playing.
        playAudio();
      } else {
        // A null player means the file could not be opened, so the popup is torn down at once.
        close();
      }
      onActionListener();
    }
  }

  private void prepareAllMarkers() {
    _audioSyncColl =
        DBController.getInstance(mAudioView.getContext())
            .getManager()
            .getAllSyncInfoForLinkID(mData.getLinkID());
    // Collections.sort is stable, so markers with equal startPoint keep the order the database
    // returned.
    Collections.sort(
        _audioSyncColl,
        new Comparator<AudioSyncWordInfo>() {
          @Override
          public int compare(AudioSyncWordInfo lhs, AudioSyncWordInfo rhs) {
            return lhs.startPoint > rhs.startPoint
                ? 1
                : lhs.startPoint < rhs.startPoint ? -1 : 0;
          }
        });
  }

  private void prepareAllLineAudioMarkers() {
    _audioSyncColl =
        DBController.getInstance(mAudioView.getContext())
            .getManager()
            .getAllLineSyncInfoForLinkID(mData.getLinkID());
    Collections.sort(
        _audioSyncColl,
        new Comparator<AudioSyncWordInfo>() {
          @Override
          public int compare(AudioSyncWordInfo lhs, AudioSyncWordInfo rhs) {
            return lhs.startPoint > rhs.startPoint
                ? 1
                : lhs.startPoint < rhs.startPoint ? -1 : 0;
          }
        });
  }

  public android.media.MediaPlayer getMediaPlayer() {
    return mMediaPlayer;
  }

  public View getView() {
    return mAudioView;
  }

  /**
   * The seek bar and times are hidden for audio-sync links, whose progress is shown by
   * highlighting instead; the max is the duration in milliseconds so progress values map directly
   * to seekTo positions.
   */
  public void setSeekBar() {
    mSeekBar = (SeekBar) mAudioView.findViewById(R.id.seekbar);
    if(mData.isAudioSync()) {
      mSeekBar.setVisibility(View.GONE);
      mTotalTime.setVisibility(View.GONE);
      mCurrentTime.setVisibility(View.GONE);
    } else {
      mSeekBar.setVisibility(View.VISIBLE);
      mTotalTime.setVisibility(View.VISIBLE);
      mCurrentTime.setVisibility(View.VISIBLE);
    }


      mSeekBar.setMax(mMediaPlayer.getDuration());
    mSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            mPlay.setText("K");
            mMediaPlayer.start();
            setProgress();
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            mMediaPlayer.pause();
          }

          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; programmatic progress updates from setProgress also reach this
            // callback and must not seek.
            if (fromUser) {
              mMediaPlayer.seekTo(progress);
              mSeekBar.setProgress(progress);
            }
          }
        });
  }

  /**
   * Close also resets the stored read-aloud type; play toggles between pause and start through
   * playAudio.
   */
  public void onActionListener() {
    mClose.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            close();
            GlobalDataManager.getInstance().getLocalBookData().setLastReadAloudType();
          }
        });
    mPlay.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            playAudio();
          }
        });

    if (mMediaPlayer != null) {
      mMediaPlayer.setOnCompletionListener(
          new android.media.MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
              Log.d("TAG", "OnCompletion");
              // When the resource enables the popup, it is closed before the next link is decided.
              if (mContext.getResources().getBoolean(R.bool.show_audio_popup)
                  && mAudioPlayerPopup != null) {
                close();
                GlobalDataManager.getInstance().getLocalBookData().setLastReadAloudType();
              }

              // Resets the controls to the stopped state and clears the highlighted sync
              // rectangle.
              if (mHandler != null) mHandler.removeCallbacks(mRunnable);
              if (mSeekBar != null) mSeekBar.setProgress(0);
              if (mCurrentTime != null) mCurrentTime.setText("00:00");
              if (mPlay != null) mPlay.setText("L");
              GlobalDataManager.getInstance().setCurrAudioSyncRect(null);

              // A count of zero means the first link on this page just ended: the counter setter
              // is called with true and the page's audio-sync links are loaded into the shared
              // list.
              if (GlobalDataManager.getInstance()
                      .getLocalBookData()
                      .getCurrentPageReadAloudAudioPlayedLinkCount()
                  == 0) {
                GlobalDataManager.getInstance()
                    .getLocalBookData()
                    .setCurrentPageReadAloudAudioPlayedLinkCount(true);
                getCurrentPageAllAudioLinks();
              }

              // While links remain, for example count 1 with three links, the link at index 1 is
              // played next if the resource flag allows it and auto-play or read-to-me is on; once
              // the count reaches the list size, the counter is reset and the list cleared.
              if (GlobalDataManager.getInstance()
                      .getLocalBookData()
                      .getCurrentPageReadAloudAudioPlayedLinkCount()
                  < GlobalDataManager.getInstance()
                      .getLocalBookData()
                      .getReadAloudCurrentPageAudioLinkList()
                      .size()) {

                if (mContext.getResources().getBoolean(R.bool.is_next_audiosync_play)) {
                  if (GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay()
                      || GlobalDataManager.getInstance().getLocalBookData().isReadToMe()) {

                    playReadAloudNextLinkOnCurrentPage();
                  }
                }
              } else {
                GlobalDataManager.getInstance()
                    .getLocalBookData()
                    .setCurrentPageReadAloudAudioPlayedLinkCount(false);
                GlobalDataManager.getInstance()
                    .getLocalBookData()
                    .getReadAloudCurrentPageAudioLinkList()
                    .clear();
                // Auto-play moves to the next page that has an audio-sync link; read-to-me only
                // moves to the facing page if it is visible.
                if (GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay()) {
                  flipAndPlayNextPageForAutoPlayMode();
                } else if (GlobalDataManager.getInstance().getLocalBookData().isReadToMe()) {

                  playCurrentPageForReadToMeMode();
                }
              }
              // close runs again here; by then the player is null and a repeated unregister throws
              // IllegalArgumentException, which close catches.
              close();
            }
          });
    }
  }

  /**
   * Scans the page collection in its stored order, skipping pages whose ID is below current + 1,
   * and returns the first page that has an audio link with audio sync. From page 7, pages 8 and
   * later are checked. Returns -1 when none is found.
   */
  public int nextAudioSyncPageID() {

    int tempCurrentpageID = GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID()+1;
    for (UserPageVO totalPage :  GlobalDataManager.getInstance().getLocalBookData().getAllPageColl()) {
      if(totalPage.getPageID() < tempCurrentpageID ){
        continue;
      }
      final ArrayList<LinkVO> linkVOs =
          (ArrayList<LinkVO>)
          DBController.getInstance(mContext)
                  .getManager()
                  .getLinksForPage(
                          totalPage.getFolioID(),
                          UserController.getInstance(mContext).getUserVO().getUserID(),
                          GlobalDataManager.getInstance().getLocalBookData().getBookID(),
                          GlobalDataManager.getInstance().getLocalBookData().isTeacherExclusive());

      for (final LinkVO linkVo : linkVOs) {
        if (linkVo.getType() == LinkVO.LinkType.AUDIO && linkVo.isAudioSync()) {
          return totalPage.getPageID();
        }
      }
    }

    return -1;
  }

  /**
   * Appends to the shared list without clearing it; onCompletion clears the list when a page is
   * finished.
   */
  public void getCurrentPageAllAudioLinks() {
    final ArrayList<LinkVO> linkVOs =
            (ArrayList<LinkVO>)
                    DBController.getInstance(mContext)
                            .getManager()
                            .getLinksForPage(
                                    GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID(),
                                    UserController.getInstance(mContext).getUserVO().getUserID(),
                                    GlobalDataManager.getInstance().getLocalBookData().getBookID(),
                                    GlobalDataManager.getInstance().getLocalBookData().isTeacherExclusive());

    for (final LinkVO linkVo : linkVOs) {
      if (linkVo.getType() == LinkVO.LinkType.AUDIO && linkVo.isAudioSync()) {
        GlobalDataManager.getInstance().getLocalBookData().getReadAloudCurrentPageAudioLinkList().add(linkVo);
      }
    }
  }

  /**
   * The played-link counter is the index into the shared list, so with three links and a count of
   * 1 the second link is selected. The counter setter is called with true only after the request.
   */
  public void playReadAloudNextLinkOnCurrentPage() {
    GlobalDataManager.getInstance()
        .setTocSelectLinkId(
            GlobalDataManager.getInstance()
                .getLocalBookData()
                .getReadAloudCurrentPageAudioLinkList()
                .get(
                    GlobalDataManager.getInstance()
                        .getLocalBookData()
                        .getCurrentPageReadAloudAudioPlayedLinkCount())
                .getLinkID());
    // The auto-play flag and the asset refresh hand the selected link ID over to the page, which
    // builds the view for that link.
    GlobalDataManager.getInstance().setAutoPlay(true);
    GlobalDataManager.getInstance().refreshAssestOnPage();
    GlobalDataManager.getInstance()
        .getLocalBookData()
        .setCurrentPageReadAloudAudioPlayedLinkCount(true);
  }

  /**
   * When no later audio-sync page exists, reading ends, auto-scroll is set and the book returns to
   * page 1.
   */
  public void flipAndPlayNextPageForAutoPlayMode() {

    int nextAudioSyncPageID = nextAudioSyncPageID();

    if (nextAudioSyncPageID == -1) {
      GlobalDataManager.getInstance().getLocalBookData().setAutoScroll(true);
      GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudPlayingEnd(true);
      GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(1, true, 12);
    }
    if (nextAudioSyncPageID != -1) {
      GlobalDataManager.getInstance()
          .getLocalBookData()
          .setCurrentPageByPageID(nextAudioSyncPageID, true, 10);
    }
  }

  /**
   * Only a page already visible beside the current one, for example in a two-page landscape
   * spread, is opened with ID current + 1; otherwise the end of read-aloud is announced.
   */
  public void playCurrentPageForReadToMeMode() {

    boolean isNextPageVisibleInLandscape = false;
    // check is landscape mode
    UserPageVO[] mUserPageVOs =
        GlobalDataManager.getInstance()
            .getLocalBookData()
            .getVisiblePages(
                GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID());
    if (mUserPageVOs != null) {
      for (UserPageVO userPageVO : mUserPageVOs) {
        if (userPageVO.getPageID()
            == GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID() + 1) {
          GlobalDataManager.getInstance()
              .getLocalBookData()
              .setIsReadAloudReadMeModeCalledFromOnCompletion(true);
          GlobalDataManager.getInstance()
              .getLocalBookData()
              .setCurrentPageByPageID(userPageVO.getPageID(), true, 11);
          isNextPageVisibleInLandscape = true;
          break;
        }
      }
    }
    if (!isNextPageVisibleInLandscape) {
      GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudPlayingEnd(true);
    }
  }

  /**
   * The order matters: the playing flag is cleared, progress callbacks are removed before release
   * so a pending tick finds no player, and then the static player is nulled so the next buildView
   * creates a new one.
   */
  public void close() {

    if (mMediaPlayer != null) {
      GlobalDataManager.getInstance().getLocalBookData().setAudioIsPlaying(false);
      mMediaPlayer.stop();
      mTexthandler.removeCallbacks(mTextrunnable);
      mHandler.removeCallbacks(mRunnable);
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
    if (mAudioPlayerPopup != null) {
      mAudioPlayerPopup.dismiss();
    }
    // Deletes only the temporary copy made by setData, never the book's own file.
    if (mDecryptedFile != null) {
      mDecryptedFile.delete();
    }
    // The receiver may already be unregistered by an earlier close or by the home broadcast
    // branch, which throws IllegalArgumentException.
    try {
      mContext.unregisterReceiver(onAudioConfigChange);
    } catch (IllegalArgumentException e) {
    }
    GlobalDataManager.getInstance().getLocalBookData().addReadAloudStateChangedListener(null);
  }

  /**
   * Synchronized with the pause branch of ReadAloudStateChanged so toggles from the button and
   * from state changes do not interleave. The play button shows "K" while playing and "L" while
   * paused.
   */
  public void playAudio() {
    synchronized (this) {
      if (mMediaPlayer != null) {
        if (mMediaPlayer.isPlaying()) {
          if (mPlay != null) mPlay.setText("L");
          mMediaPlayer.pause();
        } else {
          if (mPlay != null) mPlay.setText("K");
          mMediaPlayer.start();
          setProgress();
        }
      } else {
        // A player recreated here is started without a completion listener or progress loop; those
        // are only set up in buildView, setSeekBar and the start branch above.
        mMediaPlayer = android.media.MediaPlayer.create(mContext, Uri.parse(mAudioPath));
        if (mMediaPlayer != null) {
          if (mPlay != null) mPlay.setText("K");
          mMediaPlayer.start();
        }
      }
    }
  }

  /**
   * Returning false means the platform goes on to call the completion listener after an error.
   */
  @Override
  public boolean onError(android.media.MediaPlayer mediaPlayer, int arg1, int arg2) {
    return false;
  }

  /**
   * The seek bar and time labels are only updated when auto-play, read-to-me and let-me-read are
   * all off; the sync highlight is updated in every mode.
   */
  private void setProgress() {

    if (!GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay()
        && !GlobalDataManager.getInstance().getLocalBookData().isReadToMe()
        && !GlobalDataManager.getInstance().getLocalBookData().isLetMeRead()) {
      mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
      mTotalTime.setText(getUpdatedTime(mMediaPlayer.getDuration()));
      mCurrentTime.setText(getUpdatedTime(mMediaPlayer.getCurrentPosition()));
    }

    setGlobalAudioSyncRect();

    mRunnable =
        new Runnable() {

          @Override
          public void run() {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying())
              setProgress();
          }
        };
    // Each tick posts the next one, so the loop stops by itself once the player is null or no
    // longer playing.
    mHandler.postDelayed(mRunnable, 100);
  }

  /**
   * A null marker list is filled with word-level markers, even for a line-sync link, before the
   * search.
   */
  private void setGlobalAudioSyncRect() {
    if (_audioSyncColl == null) {
      prepareAllMarkers();
    }
    if (mData.isAudioSync()) {
      // The position is converted to seconds: 12,500 ms becomes 12.5, which matches a marker
      // spanning 12.0 to 13.0.
      float position = mMediaPlayer.getCurrentPosition() / 1000f;
      // The loop does not stop at the first match, so when markers overlap the last one in start
      // order wins. With no match the previous rectangle stays set.
      for (AudioSyncWordInfo objWord : _audioSyncColl) {
        if (objWord.startPoint <= position && objWord.endPoint >= position) {
          GlobalDataManager.getInstance()
              .setCurrAudioSyncRect(new Pair<>((long) mData.getPageID(), objWord.rectWord));
        }
      }
    }
  }

  /**
   * Hours appear only when non-zero: 3,725,000 ms gives 1 h, 2 min, 5 s, formatted as "01:02:05",
   * while 65,000 ms gives "01:05".
   */
  public String getUpdatedTime(long timeInMilliseconds) {
    StringBuffer buf = new StringBuffer();

    final int hours = (int) (timeInMilliseconds / (1000 * 60 * 60));
    final int minutes = (int) ((timeInMilliseconds % (1000 * 60 * 60)) / (1000 * 60));
    final int seconds = (int) (((timeInMilliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

    if (hours > 0) {
      buf.append(String.format("%02d", hours)).append(":");
    }
    buf.append(String.format("%02d", minutes))
        .append(":")
        .append(String.format("%02d", seconds));
    return buf.toString();
  }

  /**
   * The popup is shown at the screen centre, then moved 1 ms later, once its content has been
   * measured, to the corner chosen by the audioPopupPosition resource. Exceptions are swallowed,
   * leaving the popup where it is.
   */
  public void setAudioPlayerPosition() {
    WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    Display display = manager.getDefaultDisplay();
    try {
      Point size = new Point();
      display.getSize(size);

      final Point posPopup = new Point(size.x / 2, size.y / 2);
      if (mAudioPlayerPopup != null) {
        mAudioPlayerPopup.showAtLocation(new View(mContext), Gravity.TOP | Gravity.LEFT, posPopup.x, posPopup.y);
        getView()
            .postDelayed(
                new Runnable() {

                  @Override
                  public void run() {
                    // Values 0 to 4 select the corners or the centre; any other value keeps the
                    // screen-centre point.
                    int position =
                        Utils.Donullcheck(
                            mContext.getResources().getString(R.string.audioPopupPosition));
                    switch (position) {
                      case 0: // TOP-LEFT
                        posPopup.x = 5;
                        posPopup.y = 5;
                        break;
                      case 1: // TOP-RIGHT
                        posPopup.x =
                            GlobalDataManager.getInstance().getPagesContainerWidth()
                                - mAudioPlayerPopup.getContentView().getMeasuredWidth();
                        posPopup.y = 5;
                        break;
                      case 2: // BOTTOM-LEFT
                        posPopup.x = 5;
                        posPopup.y =
                            GlobalDataManager.getInstance().getPagesContainerHeight()
                                - mAudioPlayerPopup.getContentView().getMeasuredHeight();
                        break;
                      case 3: // BOTTOM-RIGHT
                        posPopup.x =
                            GlobalDataManager.getInstance().getPagesContainerWidth()
                                - mAudioPlayerPopup.getContentView().getMeasuredWidth();
                        posPopup.y =
                            GlobalDataManager.getInstance().getPagesContainerHeight()
                                - mAudioPlayerPopup.getContentView().getMeasuredHeight();
                        break;
                      // Shifts by half the popup size so it is centred on the screen: a 1080 x
                      // 1920 screen gives the point (540, 960), and a 400 x 120 popup ends up at
                      // (340, 900).
                      case 4: // CENTER
                        posPopup.x =
                            posPopup.x - mAudioPlayerPopup.getContentView().getMeasuredWidth() / 2;
                        posPopup.y =
                            posPopup.y - mAudioPlayerPopup.getContentView().getMeasuredHeight() / 2;
                        break;
                      default:
                        break;
                    }

                    mAudioPlayerPopup.update(posPopup.x, posPopup.y, -1, -1);
                  }
                },
                1);
      }
    } catch (Exception e) {

    }
  }

  /**
   * Polls every 100 ms until a player exists, then toggles it with playAudio.
   */
  private void playMediaPlayer() {
    if (mMediaPlayer == null && mHandler != null) {
      mHandler.postDelayed(
          new Runnable() {

            @Override
            public void run() {
              playMediaPlayer();
            }
          },
          100);
    } else {
      playAudio();
    }
  }

  /**
   * States 1 to 4 mean play, pause, stop and prepare-then-track here. Play waits for a player;
   * pause only pauses and never starts; stop closes and clears the highlight.
   */
  @Override
  public void ReadAloudStateChanged(int state) {
    switch (state) {
      case 1:
        playMediaPlayer();
        Log.d("State called :", " play");
        break;
      case 2:
        synchronized (this) {
          if (mMediaPlayer != null) {
            if (mPlay != null) mPlay.setText("L");
            mMediaPlayer.pause();
            Log.d("State called :", " pause");
          }
        }
        break;
      case 3:
        close();
        Log.d("State called :", " stop");
        GlobalDataManager.getInstance().setCurrAudioSyncRect(null);
        break;
      // Any exception from prepare or setProgress, including when no player exists, is printed and
      // the state change is otherwise dropped.
      case 4:
        try {
          mMediaPlayer.prepare();
          setProgress();
          Log.d("State called :", " prepare n start");
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;

      default:
        break;
    }
  }

  /**
   * Declared after the constructor in the source, but field initializers run before the
   * constructor body, so it is set before registerReceiver uses it.
   */
  BroadcastReceiver onAudioConfigChange =
      new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          // On a configuration change the popup is repositioned for the new screen size, except in
          // auto-play and read-to-me modes.
          if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {

            if (GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay()
                || GlobalDataManager.getInstance().getLocalBookData().isReadToMe()) {
              return;
            }
            setAudioPlayerPosition();
          } else if (intent.getAction().equalsIgnoreCase(Intent.CATEGORY_HOME)) {
            close();
          } else if (intent.getAction().contains(Constants.HOME_BROADCAST_ACTION_TAG)) {
            // For the app's home broadcast, the player is closed when an external markup was
            // clicked; otherwise the receiver is only unregistered and playback goes on.
            if (GlobalDataManager.getInstance().getLocalBookData().isExternalMarkUpClicked()) {
              close();
            } else {
              mContext.unregisterReceiver(onAudioConfigChange);
            }
          }
        }
      };
}

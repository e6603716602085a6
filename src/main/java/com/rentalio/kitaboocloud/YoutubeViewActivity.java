/*
 * Plays a YouTube video in the standalone YouTube player and records the viewing as page-tracking
 * data for a book. onCreate stores the start and open times and the book id in the shared local
 * book data, then launches the player. When the player returns, or the dialog shown when the
 * player service is missing is cancelled, finishWithResults writes a page-tracking record and
 * marks the book's user content as changed. It then returns the book id to the caller and the
 * activity finishes.
 */
package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

public class YoutubeViewActivity extends Activity {

    private String mStartTimeStamp;
    private String mClassID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requesting to turn the title OFF
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Making it full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The window feature and full-screen flags are set before this call because Android
        // requires features to be requested before content is added.
        setContentView(R.layout.activity_youtube_view);

        mStartTimeStamp = Utils.getDateTime();
        mClassID = getIntent().getStringExtra("classID");
        // The start time set here is what finishWithResults later measures against. The book id
        // defaults to 0 when the "bookID" extra is absent.
        GlobalDataManager.getInstance().getLocalBookData().setStartTimeOnPage(Utils.getDateTime());
        GlobalDataManager.getInstance().getLocalBookData().setOpenTimeStamp(Utils.getDateTime());
        GlobalDataManager.getInstance().getLocalBookData()
                .setBookID(getIntent().getLongExtra("bookID", 0));

        Intent intent = null;
        // The arguments start playback at 0 ms with autoplay and lightbox mode on, using the
        // "VideoID" extra.
        intent = YouTubeStandalonePlayer.createVideoIntent(this,
                getResources().getString(R.string.youtubeDeveloperKey),
                getIntent().getStringExtra("VideoID"),
                0,
                true,
                true);
        if (intent != null) {
            // When no installed component can handle the player intent, the service-missing dialog
            // is shown; cancelling it goes through the same finishing path as a normal return.
            if (Utils.canResolveIntent(intent, this)) {
                startActivityForResult(intent, 1);
            } else {
                // Could not resolve the intent - must need to install or update the YouTube API service.
                YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(this, 2,
                        new SingleMediaPlayOnCancelListener()).show();
            }
        }
    }

    /**
     * The listener for the YouTube view.
     */
    private class SingleMediaPlayOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {

            KitabooBookReader.isReaderOpen = false;
            finishWithResults();
            finish();
        }
    }

    /**
     * Records the whole video as one page, with page 1 and folio "1", timed in seconds from the
     * stored start time to now. The "classID" extra must hold a number that Long.parseLong
     * accepts.
     */
    private void finishWithResults() {
        UserPageVO userPageVo = new UserPageVO();
        userPageVo.setTimeSpent(""
                + Utils.getTimeSpentInSecond(GlobalDataManager.getInstance().getLocalBookData()
                .getStartTimeOnPage(), Utils.getDateTime()));
        userPageVo.setPageID(1);
        userPageVo.setFolioID("1");
        userPageVo.setDateTime(Utils.getDateTime());
        DBController
                .getInstance(this)
                .getManager()
                .addUpdatePageTrackingData(
                        UserController.getInstance(getApplicationContext()).getUserVO().getUserID(),
                        Long.parseLong(mClassID), userPageVo, YoutubeViewActivity.this,
                        GlobalDataManager.getInstance().getLocalBookData().getBookID(),
                        GlobalDataManager.getInstance().getLocalBookData().getOpenTimeStamp());
        DBController
                .getInstance(this)
                .getManager()
                .setBookUgcChangedStatus(GlobalDataManager.getInstance().getLocalBookData().getBookID(),
                        UserController.getInstance(getApplicationContext()).getUserVO().getUserID(), true);

        Bundle conData = new Bundle();
        Intent intent = new Intent();
        conData.putLong("bookID", GlobalDataManager.getInstance().getLocalBookData().getBookID());
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
    }

    /**
     * Every result, whatever its request or result code, ends the viewing the same way, clearing
     * the reader-open flag before results are written.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KitabooBookReader.isReaderOpen = false;
        finishWithResults();
        finish();
    }
}

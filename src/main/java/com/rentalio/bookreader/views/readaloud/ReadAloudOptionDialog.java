package com.rentalio.bookreader.views.readaloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * Read-aloud choice of an audio book: Let me read (no narration), Read to me (narrate the page
 * shown) or Auto play (narrate and turn the pages). Narration plays the audio-sync clips of the
 * page: the first clip is selected for auto play and the page assets are refreshed, which starts
 * it; the audio view then moves on to the next clip and page.
 */
public class ReadAloudOptionDialog extends DialogFragment {

	/**
	 * Told when narration starts or stops and when auto play (which keeps the screen on) starts or
	 * stops.
	 */
	public interface onReadAloudListener {
		void setonReadAloudListener(boolean isPlaying);

		void notifyReadAloudAutoPlayStartStop(boolean isAutoPlay);
	}

	private Context mContext;
	private onReadAloudListener mListener;

	public void setContextForReadAloudDialog(Activity activity) {
		mContext = activity;
	}

	public void setReadAloudListener(onReadAloudListener listener) {
		mListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		if (mListener == null && activity instanceof onReadAloudListener) {
			mListener = (onReadAloudListener) activity;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.read_aloud_option_title)
				.setItems(R.array.read_aloud_options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onOptionSelected(which);
					}
				}).create();
	}

	/**
	 * which follows the order of read_aloud_options: let me read, read to me, auto play.
	 */
	private void onOptionSelected(int which) {
		LocalBookVO book = GlobalDataManager.getInstance().getLocalBookData();
		book.setAutoScroll(false);
		if (which == 0) {
			book.setReadAloudType(LocalBookVO.ReadAloudType.LETMEREAD);
			book.notifyReadAloudStateChange(3);
			notifyListener(false, false);
		} else {
			book.setReadAloudType(which == 1 ? LocalBookVO.ReadAloudType.READTOME : LocalBookVO.ReadAloudType.AUTOPLAY);
			playCurrentPageAudio(which);
		}
	}

	/**
	 * True when the page with this folio has a narration clip.
	 */
	public boolean hasAudio(String folioID) {
		return getCurrentPageAudioResource(folioID) > 0;
	}

	/**
	 * The link id of the first narration clip of the page with this folio, or 0 when it has none.
	 */
	public long getCurrentPageAudioResource(String folioID) {
		Context context = mContext != null ? mContext : GlobalDataManager.getInstance().getView().getContext();
		ArrayList<LinkVO> links = (ArrayList<LinkVO>) DBController.getInstance(context).getManager().getLinksForPage(folioID,
				UserController.getInstance(context).getUserVO().getUserID(),
				GlobalDataManager.getInstance().getLocalBookData().getBookID(),
				GlobalDataManager.getInstance().getLocalBookData().isTeacherExclusive());
		for (LinkVO link : links) {
			if (link.getType() == LinkVO.LinkType.AUDIO && link.isAudioSync()) {
				return link.getLinkID();
			}
		}
		return 0;
	}

	/**
	 * Starts narration of the page shown from its first clip, in the chosen read-aloud mode.
	 * callFrom only tells the callers apart in the log.
	 */
	public void playCurrentPageAudio(int callFrom) {
		LocalBookVO book = GlobalDataManager.getInstance().getLocalBookData();
		if (Constants.IS_DEBUG_ENABLED) {
			Log.d("ReadAloudOptionDialog", "playCurrentPageAudio " + callFrom + " folio " + book.getCurrentFolioID());
		}
		// The audio view counts the clips played on a page; the page starts again from its first.
		book.setCurrentPageReadAloudAudioPlayedLinkCount(false);
		book.getReadAloudCurrentPageAudioLinkList().clear();
		long linkID = getCurrentPageAudioResource(book.getCurrentFolioID());
		if (linkID > 0) {
			GlobalDataManager.getInstance().setTocSelectLinkId(linkID);
			GlobalDataManager.getInstance().setAutoPlay(true);
			GlobalDataManager.getInstance().refreshAssestOnPage();
		}
		notifyListener(linkID > 0, book.isIsReadAloudAutoPlay());
	}

	private void notifyListener(boolean isPlaying, boolean isAutoPlay) {
		if (mListener != null) {
			mListener.setonReadAloudListener(isPlaying);
			mListener.notifyReadAloudAutoPlayStartStop(isAutoPlay);
		}
	}
}

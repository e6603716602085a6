package com.rentalio.epubreader.customview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.rentalio.bookreader.interfaces.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.fragments.UGCBaseDataFragment;

/**
 * Shares a note from the My Data list with class members (the note share view), then saves the
 * note so its sharing is sent at the next sync and returns to the list.
 */
public class UGCTabItemSharingScreen extends LinearLayout implements IStickyNoteShareSettingListener {

	private Context mContext;
	private UGCBaseDataFragment mUgcHolder;
	private HighlightVO mHighlightVO;
	private View mShareView;

	public UGCTabItemSharingScreen(Context context, UGCBaseDataFragment ugcHolder, View anchor) {
		super(context);
		mContext = context;
		mUgcHolder = ugcHolder;
		setOrientation(VERTICAL);
	}

	public void setUgcItemData(HighlightVO highlightVO) {
		mHighlightVO = highlightVO;
		removeAllViews();
		mShareView = new EnterpriseStickyNoteShareDialog(mContext, this, highlightVO);
		addView(mShareView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onStickyNoteShareSettingCancelClick() {
		close();
	}

	@Override
	public void onStickyNoteShareSettingShareClick() {
		mHighlightVO.setSyncStatus(false);
		mHighlightVO.setSharedDataChanged(true);
		mHighlightVO.setMode(mHighlightVO.getUGCID() > 0 ? "M" : "N");
		DatabaseManager.getInstance(mContext).updateHighlight(mHighlightVO, GlobalDataHolder.getInstance().getUserVO().getUserID());
		GlobalDataHolder.getInstance().broadcastRefresh();
		close();
	}

	/**
	 * Back to the My Data list (tablet), or closes the sharing activity (phone).
	 */
	private void close() {
		if (mUgcHolder != null) {
			mUgcHolder.openMainScreen();
		} else if (mContext instanceof Activity) {
			((Activity) mContext).setResult(Activity.RESULT_OK);
			((Activity) mContext).finish();
		}
	}

	public void enableButtons() {
		if (mShareView != null) {
			mShareView.setEnabled(true);
		}
	}

	public void disableButtons() {
		if (mShareView != null) {
			mShareView.setEnabled(false);
		}
	}
}

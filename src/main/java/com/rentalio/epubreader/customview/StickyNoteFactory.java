/*
 * Builds the sticky-note dialog and the share-settings view that match the player type stored
 * under "player_type" in the "myPrefs" shared preferences. The preference is read again on each
 * call, with "" as the default. Each method keeps its latest result in a field and returns it.
 */
package com.rentalio.epubreader.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rentalio.epubreader.ICallBacks.IStickyNoteListener;
import com.rentalio.bookreader.interfaces.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.HighlightVO;

public class StickyNoteFactory {

	private View mShareSettingsView;
	private Dialog mDialog;

	public StickyNoteFactory() {
	}


	public Dialog getStickyNoteDialog(Context context, int theme,
									  IStickyNoteListener listener, HighlightVO highlightVO,
									  boolean isClassAssociated, boolean isSameUser) {

		String strPlayerType = Util.getSharedPreferenceStringValue(context, "myPrefs", "player_type", "");


		// Matching ignores case, so "Mobile" also picks MobileStickyNoteDialog. Any other value,
		// including the empty default, gets StickyNoteDialog.
		if (strPlayerType.equalsIgnoreCase("mobile")) {
			int configuration = context.getResources().getConfiguration().orientation;
			mDialog = new MobileStickyNoteDialog(context, theme, listener,
					highlightVO, isClassAssociated, isSameUser);
		} else {
			mDialog = new StickyNoteDialog(context, theme, listener, highlightVO, isClassAssociated, isSameUser);
		}
		return mDialog;

	}

	public View getStickyNoteShareSettingsScreen(Context context, IStickyNoteShareSettingListener listener, HighlightVO highlightVO) {

		String strPlayerType = Util.getSharedPreferenceStringValue(context, "myPrefs", "player_type", "");

		// Only "mobile" and "TAB_ENTERPRISE" build a view; any other type returns whatever an
		// earlier call left in mShareSettingsView, which is null on the first such call.
		if (strPlayerType.equalsIgnoreCase("mobile")) {
			mShareSettingsView = new MobileStickyNoteShareLayout(context, listener, highlightVO);
		} else if (strPlayerType.equalsIgnoreCase("TAB_ENTERPRISE")) {
			mShareSettingsView = new EnterpriseStickyNoteShareDialog(context, listener, highlightVO);
		}

		return mShareSettingsView;

	}
}

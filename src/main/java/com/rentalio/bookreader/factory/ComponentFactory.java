/*
 * Builds sticky-note screens that match the device layout stored under PLAYER_TYPE in the
 * "myPrefs" shared preferences. Both methods read that value on every call and choose a mobile,
 * enterprise-tablet or default variant, comparing case-insensitively. A missing value reads as
 * empty and picks the default. The dialog method also adjusts the floating HTML view before
 * returning.
 */
package com.rentalio.bookreader.factory;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IStickyNoteDialogListener;
import com.rentalio.bookreader.interfaces.IStickyNoteShareSettingListener;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.bookreader.views.stickynote.EnterpriseStickyNoteDialog;
import com.rentalio.bookreader.views.stickynote.EnterpriseStickyNoteShareDialog;
import com.rentalio.bookreader.views.stickynote.MobileStickyNoteDialog;
import com.rentalio.bookreader.views.stickynote.MobileStickyNoteShareLayout;
import com.rentalio.bookreader.views.stickynote.StickyNoteDialog;
import com.rentalio.bookreader.views.stickynote.StickyNoteShareDialog;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.utils.Utils;

public class ComponentFactory {
	/**
	 * Holds the last dialog built; each call replaces it.
	 */
	private Dialog mDialog;
	private View mShareSettingsView;

	public Dialog getStickyNoteDialog(Context context, int theme, IStickyNoteDialogListener listener, HighlightVO bean,
			boolean isClassAssociated, boolean isSameUser) {

		String strPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");

		if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
			int currentOrientation = context.getResources().getConfiguration().orientation;
			mDialog = new MobileStickyNoteDialog(context, theme, listener, bean, isClassAssociated, isSameUser);
			// Hides the floating HTML view while the mobile note dialog is in use.
			FloatingHTMLViewService.setVisibility(View.GONE);
		}
		else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {

			mDialog = new EnterpriseStickyNoteDialog(context, theme, listener, bean, isClassAssociated, isSameUser);
			// The enterprise variant keeps the floating view but minimizes it by the approximate
			// keyboard height.
			FloatingHTMLViewService.forceMinimize((int) context.getResources().getDimension(R.dimen.keyboard_approx_height));

		}
		else {
			mDialog = new StickyNoteDialog(context, theme, listener, bean, isClassAssociated, isSameUser);
			FloatingHTMLViewService.setVisibility(View.GONE);
		}
		return mDialog;
	}

	/**
	 * Makes the same player-type choice as the dialog method, but returns a share-settings View
	 * and leaves the floating view alone.
	 */
	public View getStickyNoteShareSettingsScreen(Context context, IStickyNoteShareSettingListener listener,HighlightVO stickNoteData) {
		String strPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");
		if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
			mShareSettingsView = new MobileStickyNoteShareLayout(context, listener, stickNoteData);
		}
		else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
			mShareSettingsView = new EnterpriseStickyNoteShareDialog(context, listener, stickNoteData);
		} else {
			mShareSettingsView = new StickyNoteShareDialog(context, listener, stickNoteData);
		}
		return mShareSettingsView;
	}
}

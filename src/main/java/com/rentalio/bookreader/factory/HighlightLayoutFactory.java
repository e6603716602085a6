/*
 * Builds the highlight pop-up as a QuickAction holding a MobileHighlightPopupLayout. The pop-up is
 * produced only for the PRODUCT client when the stored player type is mobile or enterprise tablet.
 * Every other combination returns null, so callers must handle null.
 */
package com.rentalio.bookreader.factory;

import android.content.Context;
import android.view.WindowManager;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IHighlightPopupListener;
import com.rentalio.bookreader.view.highlight.HighlightBasePopupLayout;
import com.rentalio.bookreader.view.highlight.KitabooHighlightPens;
import com.rentalio.bookreader.view.highlight.MobileHighlightPopupLayout;
import com.rentalio.bookreader.views.thumbnails.QuickAction;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.utils.Utils;

public class HighlightLayoutFactory {

	private HighlightBasePopupLayout _highHighlightPopupLayout;
	/**
	 * Holds the latest QuickAction; it is set on every call, even when the method returns null.
	 */
	QuickAction _quickAction;
	public QuickAction getHighlightQuickAction(Context context, IHighlightPopupListener listner, KitabooHighlightPens.HighlightPenClickListener penListener,
			 ClientId client, boolean isUnKnown, String color, String selectedWord,boolean swipeAllowed) {
		_quickAction = new QuickAction(context);
		// Touching outside does not close the pop-up, and FLAG_NOT_TOUCH_MODAL passes touches
		// outside its window to the windows behind.
		_quickAction.getDialog().setCanceledOnTouchOutside(false);
		_quickAction.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		switch (client) {
		case PRODUCT:

			String strPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");
			if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())||strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
				_highHighlightPopupLayout = new MobileHighlightPopupLayout(context, listner, isUnKnown, color, selectedWord,swipeAllowed);
				// Both pointer arrows are set to a transparent drawable.
				_quickAction.getArrowDown().setImageResource(R.drawable.transparent);
				_quickAction.getArrowUp().setImageResource(R.drawable.transparent);

			} else {
				return null;
			}

			_quickAction.setAlertLayout(_highHighlightPopupLayout);
			break;
		default:
			return null;
		}

		return _quickAction;
	}

	/**
	 * PRODUCT is the only constant; any constant added later reaches the default branch and gets
	 * null until a case is added for it.
	 */
	public enum ClientId {

		// Add all the clientId
		PRODUCT
	}
}

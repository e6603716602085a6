package com.rentalio.bookreader.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.GlossaryClosed;
import com.rentalio.bookreader.interfaces.GlossaryHighlightClosed;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;

/**
 * Shows the dictionary (context glossary) HTML for the selected word in a strip across the
 * screen. It opens at the bottom, or at the top when the selection is near the bottom of the
 * pages. Closing it by its button tells the listener that was set.
 */
public class DictionaryPopUp implements PopupWindow.OnDismissListener, View.OnClickListener {

	private Context mContext;
	private PopupWindow mPopupWindow;
	private WebView mWebView;
	private GlossaryClosed mListener;
	private GlossaryHighlightClosed mHighlightListener;
	/** Set by dismissPopup, so a close by the reader's own code reports nothing. */
	private boolean mIsSilentDismiss;

	public DictionaryPopUp(Context context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dictionary_popup, null);
		mWebView = (WebView) view.findViewById(R.id.webview);
		Button closeButton = (Button) view.findViewById(R.id.btnclose);
		closeButton.setTypeface(Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name)));
		closeButton.setAllCaps(false);
		closeButton.setText(PlayerUIConstants.HC_CLOSE_IC_TEXT);
		closeButton.setTextColor(PlayerUIConstants.HC_CLOSE_IC_UNSELECTED_FC);
		closeButton.setOnClickListener(this);

		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				context.getResources().getDisplayMetrics().heightPixels / 3);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Not focusable, so the highlight menu shown with it keeps working.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setOnDismissListener(this);
	}

	public void setData(String htmlData) {
		mWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
	}

	/**
	 * Opens the popup, or closes it when it is already open.
	 */
	public void showHidePopup() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return;
		}
		View parent = ((Activity) mContext).getWindow().getDecorView();
		int gravity = GlobalDataManager.getInstance().getLocalBookData().isSwipeView() ? Gravity.TOP : Gravity.BOTTOM;
		mIsSilentDismiss = false;
		mPopupWindow.showAtLocation(parent, gravity, 0, 0);
	}

	public void dismissPopup() {
		if (mPopupWindow.isShowing()) {
			mIsSilentDismiss = true;
			mPopupWindow.dismiss();
		}
	}

	public void setListner(GlossaryClosed listener) {
		mListener = listener;
	}

	public void setGlossaryHighlightListener(GlossaryHighlightClosed listener) {
		mHighlightListener = listener;
	}

	@Override
	public void onClick(View v) {
		mPopupWindow.dismiss();
	}

	@Override
	public void onDismiss() {
		if (mIsSilentDismiss) {
			return;
		}
		if (mListener != null) {
			mListener.onGlossaryClosed();
		} else if (mHighlightListener != null) {
			mHighlightListener.onGlossaryHighlightClosed();
		}
	}
}

/*
 * Shows a dialog whose ViewFlipper keeps the main UGC list (from UIFactory) at child 0 and one
 * swappable detail panel at child 1. The "player_type" shared preference picks the route. For
 * "mobile" the sharing, comment and settings screens open as separate activities, and a return
 * with request code 1003 refreshes the list. For "TAB_ENTERPRISE" the chosen panel is put at index
 * 1 and the flipper slides to it. buildView must run before any open, update or path method,
 * because it creates the flipper, the list, the animations and the tablet panels.
 */
package com.rentalio.epubreader.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.epubreader.R;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.customview.UGCBaseData;
import com.rentalio.epubreader.customview.UGCMobileItemCommentsScreen;
import com.rentalio.epubreader.customview.UGCMobileItemSharingScreen;
import com.rentalio.epubreader.customview.UGCMobileShareSettingScreen;
import com.rentalio.epubreader.customview.UGCTabItemCommentsScreen;
import com.rentalio.epubreader.customview.UGCTabItemSharingScreen;
import com.rentalio.epubreader.customview.UGCTabShareSettingScreen;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.uigenerator.GenericActivity;
import com.rentalio.epubreader.uigenerator.UIFactory;

/**
 * Class for Base UGC View.
 * 
 */
public class UGCBaseDataFragment extends DialogFragment implements
		GenericActivity.SettingsListener {

	/**
	 * Data members.
	 */
	private UGCBaseData _ugcData;
	/**
	 * Tablet panels are created in buildView only for TAB_ENTERPRISE; the sharing and comments
	 * panels are built again on each open, while the settings panel is reused.
	 */
	private UGCTabItemSharingScreen _ugcTabItemSharingScreen;
	private UGCTabShareSettingScreen _ugcTabSharingSettingScreen;
	private UGCTabItemCommentsScreen _ugcTabItemCommentsScreen;

	/**
	 * Loaded in buildView, and all four share one AnimateListener that locks the buttons while a
	 * slide runs.
	 */
	private Animation _in_from_left;
	private Animation _out_to_right;
	private Animation _in_from_right;
	private Animation _out_to_left;
	private ViewFlipper _viewFlipper;
	private String UGCPath = "";
	/**
	 * The highlight most recently passed to a sharing or comment open method.
	 */
	private HighlightVO _vo;
	private View _anchor;
	private Object broadcastReceiverInstance;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getDialog() is null when the fragment is embedded instead of shown as a dialog, so the
		// window setup is skipped then.
		if (getDialog() != null) {
			getDialog().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			getDialog().setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The display is fetched only to check it exists before sizing the window.
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		if (display != null && getDialog() != null)
			setLayout();

	}

	private void setLayout() {
		// Landscape gives a square of three quarters of the page container height (height 800
		// gives 600x600). Portrait uses two thirds of the width by the full width (width 900 gives
		// 600 wide, 900 tall).
		if (GlobalDataHolder.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			getDialog()
					.getWindow()
					.setLayout(
							(GlobalDataHolder.getInstance()
									.getPagesContainerHeight() * 3 / 4),
							(GlobalDataHolder.getInstance()
									.getPagesContainerHeight() * 3 / 4));
		else
			getDialog()
					.getWindow()
					.setLayout(
							(GlobalDataHolder.getInstance()
									.getPagesContainerWidth() * 2 / 3),
							GlobalDataHolder.getInstance()
									.getPagesContainerWidth());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		synchronized (UGCBaseDataFragment.this) {
			if (broadcastReceiverInstance != null) {
				unregisterReceiver(broadcastReceiverInstance);
			}
		}
	}
	
	/**
	 * Method to unregister BroadcastReceiver; currently does nothing.
	 * @param broadcastReceiver
	 */
	private void unregisterReceiver(Object broadcastReceiver) {
	}

	/**
	 * Method to build up the UGC view.
	 * 
	 * @param view
	 * @param anchor
	 */
	public void buildView(View view, View anchor) {
		view.setBackgroundColor(Color.TRANSPARENT);
		_viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		_anchor = anchor;

		if (_anchor != null) {
			// Window features only take effect if requested before the dialog's content is set.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			int[] location = new int[2];
			// Screen coordinates plus measured size describe the anchor; an anchor not yet
			// measured reports 0x0.
			_anchor.getLocationOnScreen(location);
			int l = location[0];
			final int t = location[1];
			int w = anchor.getMeasuredWidth();
			int h = anchor.getMeasuredHeight();
			setPosition(l, t, w, h);
		}
		AnimateListener listener = new AnimateListener();
		_in_from_left = AnimationUtils.loadAnimation(getActivity(),
				R.anim.in_from_left);
		_out_to_right = AnimationUtils.loadAnimation(getActivity(),
				R.anim.out_to_right);
		_in_from_right = AnimationUtils.loadAnimation(getActivity(),
				R.anim.in_from_right);
		_out_to_left = AnimationUtils.loadAnimation(getActivity(),
				R.anim.out_to_left);
		_in_from_left.setAnimationListener(listener);
		_out_to_right.setAnimationListener(listener);
		_in_from_right.setAnimationListener(listener);
		_out_to_left.setAnimationListener(listener);
		_ugcData = UIFactory.getUGCData(getActivity(), _anchor);
		_ugcData.setUGCHolder(this);
		// The list always sits at index 0, so every detail panel goes at index 1.
		_viewFlipper.addView(_ugcData, 0);
		// For any other player type the three tablet panel fields stay null.
		if (Util.getSharedPreferenceStringValue(getActivity(),
				"myPrefs",
				"player_type", "").equalsIgnoreCase("TAB_ENTERPRISE")) {
			_ugcTabSharingSettingScreen = new UGCTabShareSettingScreen(
					getActivity(), this);
			_ugcTabItemCommentsScreen = new UGCTabItemCommentsScreen(
					getActivity(), this, _anchor);
			_ugcTabItemSharingScreen = new UGCTabItemSharingScreen(
					getActivity(), this, _anchor);
		}

	}

	/**
	 * Method to set position of view.
	 * 
	 * @param l
	 * @param t
	 * @param w
	 * @param h
	 */
	private void setPosition(int l, int t, int w, int h) {
		// The dialog is pinned 10 px from the left and just under the anchor. An anchor at
		// (100,200) sized 50x40 puts the top at y=240.
		Rect anchorRect = new Rect(l, t, l + w, t + h);
		int xPos = anchorRect.left + w / 2;
		int yPos = anchorRect.bottom;
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		params.x = 10;
		params.y = yPos;
		// With TOP|LEFT gravity, x and y are offsets from the window's top-left corner.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		getDialog().getWindow().setAttributes(params);
	}

	/**
	 * Null-safe refresh of the list, used by openMainScreen and by the activity result.
	 */
	public void upDateData() {
		if (_ugcData != null) {
			_ugcData.update();
		}
	}

	/**
	 * Refresh the UGC data and show the main list.
	 */
	public void update(Object obj) {
		// Drops any detail panel before refreshing and returning to the list; _ugcData must
		// already exist.
		if (_viewFlipper.getChildCount() > 1) {
			_viewFlipper.removeViewAt(1);
		}
		_ugcData.update();
		_viewFlipper.setDisplayedChild(0);
	}

	/**
	 * Method to set ugc path.
	 * 
	 * @param ugcpath
	 */
	public void setUGCpath(String ugcpath) {
		UGCPath = ugcpath;
		// Dereferences _ugcData, so buildView has to come first.
		_ugcData.setUGCpath(ugcpath);
	}

	/**
	 * returns UGC path
	 * 
	 * @return
	 */
	public String getUGCpath() {
		return UGCPath;
	}

	/**
	 * Method to open ugc item sharing screen.
	 * 
	 * @param vo
	 */
	public void openUgcItemSharingScreen(HighlightVO vo) {
		String strPlayerType = Util.getSharedPreferenceStringValue(getActivity(),
				"myPrefs",
				"player_type", "");
		this._vo = vo;

		if (strPlayerType
				.equalsIgnoreCase("mobile")) {
			Intent intent = new Intent(getActivity(),
					UGCMobileItemSharingScreen.class);
			// The ids are sent as strings here, unlike the comment screen, which passes the raw
			// values.
			intent.putExtra("HIGHLIGHT_ID", ""
					+ _vo.getId());
			intent.putExtra("FOLIO_ID", ""
					+ _vo.getFolioID());
			// Request code 1003 makes onActivityResult refresh the list when this activity
			// returns.
			startActivityForResult(intent, 1003);
			getActivity().overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_right_out);
		} else if (strPlayerType
				.equalsIgnoreCase("TAB_ENTERPRISE")) {
			// Keeps at most two children, so index 1 is always the newest panel.
			if (_viewFlipper.getChildCount() > 1) {
				_viewFlipper.removeViewAt(1);
			}
			_ugcTabItemSharingScreen = new UGCTabItemSharingScreen(
					getActivity(), this, _anchor);
			_ugcTabItemSharingScreen.setUgcItemData(_vo);
			_viewFlipper.addView(_ugcTabItemSharingScreen, 1);
			_viewFlipper.setInAnimation(_in_from_right);
			_viewFlipper.setOutAnimation(_out_to_left);
			// With child 0 showing and two children, showPrevious wraps to the last child, index
			// 1, the new panel.
			_viewFlipper.showPrevious();
		}
	}

	/**
	 * Method to open Settings Screen.
	 */
	public void openSettingsScreen() {

		String strPlayerType = Util.getSharedPreferenceStringValue(getActivity(),
				"myPrefs",
				"player_type", "");

		if (strPlayerType
				.equalsIgnoreCase("mobile")) {
			Intent intent = new Intent(getActivity(),
					UGCMobileShareSettingScreen.class);
			// Started without a result, so returning from settings does not refresh the list.
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_right_out);
		} else if (strPlayerType
				.equalsIgnoreCase("TAB_ENTERPRISE")) {
			if (_viewFlipper.getChildCount() > 1) {
				_viewFlipper.removeViewAt(1);
			}
			// Reuses the settings panel from buildView and reloads its data before showing it.
			_ugcTabSharingSettingScreen.setData();
			_viewFlipper.addView(_ugcTabSharingSettingScreen, 1);
			_viewFlipper.setInAnimation(_in_from_right);
			_viewFlipper.setOutAnimation(_out_to_left);
			_viewFlipper.showPrevious();
		}
	}

	/**
	 * Method to open UGC item comment screen.
	 * 
	 * @param vo
	 */
	public void openUgcItemCommentScreen(HighlightVO vo) {
		String strPlayerType = Util.getSharedPreferenceStringValue(getActivity(),
				"myPrefs",
				"player_type", "");
		this._vo = vo;
		if (strPlayerType
				.equalsIgnoreCase("mobile")) {
			Intent intent = new Intent(getActivity(),
					UGCMobileItemCommentsScreen.class);
			intent.putExtra("HIGHLIGHT_ID", _vo.getId());
			intent.putExtra("FOLIO_ID", _vo.getFolioID());
			// Shares request code 1003 with the sharing screen, so both trigger the same refresh.
			startActivityForResult(intent, 1003);
			getActivity().overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_right_out);
		} else if (strPlayerType
				.equalsIgnoreCase("TAB_ENTERPRISE")) {
			if (_viewFlipper.getChildCount() > 1) {
				_viewFlipper.removeViewAt(1);
			}
			_ugcTabItemCommentsScreen = new UGCTabItemCommentsScreen(
					getActivity(), this, _anchor);
			_ugcTabItemCommentsScreen.setUgcItemData(_vo);
			_viewFlipper.addView(_ugcTabItemCommentsScreen, 1);
			_viewFlipper.setInAnimation(_in_from_right);
			_viewFlipper.setOutAnimation(_out_to_left);
			_viewFlipper.showPrevious();
		}
	}

	/**
	 * Refreshes the list, then slides back from the left to child 0. The panel at index 1 stays
	 * until the next open replaces it.
	 */
	public void openMainScreen() {
	    
	    upDateData();
        _viewFlipper.setInAnimation(_in_from_left);
        _viewFlipper.setOutAnimation(_out_to_right);
        _viewFlipper.setDisplayedChild(0);
        
    }

	/**
	 * Check if any quickaction bar is showing and if so
	 *  then remove it.
	 */
	public void closeQuickAction() {
		// Of the panels, only the comments panel is asked to close a quick action bar.
		if (_ugcTabItemCommentsScreen != null) {
			_ugcTabItemCommentsScreen.closeQuickactionBarAlert();
		}
	}

	/**
	 * Method to show the session expired alert.
	 */
	public void showSessionExpiredAlert() {

		// The OK handler does nothing, so the alert only informs.
		DialogUtils.showOKAlert(new View(getActivity()),
				1, getActivity(),
				getResources().getString(R.string.alert_error),
				getResources().getString(R.string.alert_session_expired),
				new OnDialogOkActionListner() {

					@Override
					public void onOKClick(View view) {

					}
				});
	}

	/**
	 * Method to destroy UGC screen.
	 */
	public void destroy() {

		// Drops the panel references and destroys the list; after this, buildView must run again
		// before other methods are used.
		if (_ugcTabItemSharingScreen != null)
			_ugcTabItemSharingScreen = null;

		if (_ugcTabSharingSettingScreen != null)
			_ugcTabSharingSettingScreen = null;

		if (_ugcTabItemCommentsScreen != null) {
			_ugcTabItemCommentsScreen.closeQuickactionBarAlert();
			_ugcTabItemCommentsScreen = null;
		}

		if (_ugcData != null) {
			_ugcData.destroy();
			_ugcData = null;
		}
	}

	private class AnimateListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing the animations means later setDisplayedChild calls, as in update, switch
			// with no slide unless new animations are set.
			_viewFlipper.setInAnimation(null);
			_viewFlipper.setOutAnimation(null);

			String strPlayerType = Util.getSharedPreferenceStringValue(
					getActivity(), "myPrefs",
					"player_type", "");
			if (!strPlayerType
					.equalsIgnoreCase("mobile")) {
				if (strPlayerType
						.equalsIgnoreCase("TAB_ENTERPRISE")) {
					// On TAB_ENTERPRISE this relies on both panels built in buildView being
					// present.
					_ugcTabItemSharingScreen.enableButtons();
					_ugcTabSharingSettingScreen.enableButtons();
				}
			}
			// The list's buttons come back for every player type once a slide ends.
			_ugcData.enableButtons();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			String strPlayerType = Util.getSharedPreferenceStringValue(
					getActivity(), "myPrefs",
					"player_type", "");
			if (!strPlayerType
					.equalsIgnoreCase("mobile")) {
				if (strPlayerType
						.equalsIgnoreCase("TAB_ENTERPRISE")) {
					// Buttons stay disabled for the length of the slide so a second transition
					// can't start midway.
					_ugcTabItemSharingScreen.disableButtons();
					_ugcTabSharingSettingScreen.disableButtons();
				}
			}
			_ugcData.disableButtons();
		}

	}

	@Override
	public void settingsClicked() {
		openSettingsScreen();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A configuration change closes the dialog instead of relaying it out. Allowing state loss
		// avoids failure when the state was already saved.
		dismissAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Only request 1003 is handled and the result code is ignored, so any return from those
		// screens refreshes the list.
		case 1003:

			upDateData();
		}
	}
}

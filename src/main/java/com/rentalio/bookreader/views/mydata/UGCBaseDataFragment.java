/*
 * Hosts the highlight sharing popup as a dialog whose ViewFlipper keeps the main highlight list at
 * index 0 and at most one secondary screen (item sharing, item comments or sharing settings) at
 * index 1. The player type read from the "myPrefs" shared preferences decides the route: on mobile
 * the secondary screens open as activities, and on the two tablet types they slide into the
 * flipper. buildView must run before the open, update and path methods, since it creates the
 * flipper, main list and tablet screens. Service callbacks handle accepting a shared note,
 * refreshing an expired token and retrying the accept.
 */
package com.rentalio.bookreader.views.mydata;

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
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.rentalio.bookreader.GenericBackEnabledActivity;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.factory.UIFactory;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.AcceptCollaborationDataResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.Map;

public class UGCBaseDataFragment extends DialogFragment implements IDestroyable,IServiceResponseListener,GenericBackEnabledActivity.SettingsListener {

	/**
	 * Child 0 holds the main list added in buildView; child 1, when present, is the single
	 * secondary screen that is open.
	 */
	private ViewFlipper _viewFlipper;

	/**
	 * Created in buildView only for the TAB_OLD player type and reused on every open.
	 */
	private UGCSharingSettingsScreen _ugcSharingSettingScreenStudent;
	private UGCItemCommentsScreen _ugcItemCommentScreen;
	private UGCItemSharingScreen _ugcItemSharingScreenStudent;

	/**
	 * Created in buildView only for TAB_ENTERPRISE; the item sharing and comment screens are
	 * rebuilt on each open, while the settings screen is reused.
	 */
	private UGCEnterpriseItemSharingScreen _ugcEnterpriseItemSharingScreen;
	private UGCEnterpriseSharingSettingsScreen _ugcEnterpriseSharingSettingScreen;
	private UGCEnterpriseItemCommentsScreen _ugcEnterpriseItemCommentsScreen;
	
	private View _anchor;
	/**
	 * Sharing path pushed to the main list by setUGCpath; it stays empty until set.
	 */
	private String UGCPath = "";
	private Animation _in_from_left, _out_to_right, _in_from_right, _out_to_left;
	private UGCBaseData _ugcData;
	private int arrowHeight, arrowWidth;
	private ImageView _arrowUp;
	private Object broadcastReceiverInstance;
	
	/**
	 * Highlight last passed to an item open method; the token-refresh retry in requestCompleted
	 * reads its UGC ID.
	 */
	private HighlightVO _vo;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getDialog() != null) {
			// Lets touches outside the dialog reach the windows behind it, so the page stays
			// usable while the popup is open.
			getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		if (display != null) {
			if (getDialog() != null) {
				setLayout();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		synchronized (this) {
			if (broadcastReceiverInstance != null)
				unregisterReceiver(broadcastReceiverInstance);
		}
	}
	
	private void unregisterReceiver(Object broadcastReceiverInstance2) {
		
	}

	/**
	 * Sizes the dialog from the page container. In landscape it is a square of three quarters of
	 * the container height, so height 800 gives 600 by 600. In portrait it is two thirds of the
	 * container width wide and the full width tall, so width 900 gives 600 by 900.
	 */
	private void setLayout() {
		if (GlobalDataManager.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			getDialog().getWindow().setLayout((GlobalDataManager.getInstance()
					.getPagesContainerHeight() * 3) / 4, (GlobalDataManager.getInstance()
					.getPagesContainerHeight() * 3) / 4);
		} else {
			getDialog().getWindow().setLayout(GlobalDataManager.getInstance()
					.getPagesContainerWidth() * 2 / 3, GlobalDataManager.getInstance()
					.getPagesContainerWidth());
		}
	}

	/**
	 * Takes the inflated popup layout and must be called before anything else here uses the
	 * flipper, main list or tablet screens; when an anchor is given, the dialog is untitled and
	 * placed below it.
	 */
	public void buildView(View view, View anchor) {
		view.setBackgroundColor(Color.TRANSPARENT);
		_viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		_anchor = anchor;
		if (_anchor != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			int[] location = new int[2];
			_anchor.getLocationOnScreen(location);
			// Gets the anchor location on the screen
			int left = location[0];
			int top = location[1];
			int anchorWidth = anchor.getMeasuredWidth();
			int anchorHeight = anchor.getMeasuredHeight();
			setPosition(left, top, anchorWidth, anchorHeight);
		}
		// One listener is shared by all four slide animations, so every transition disables
		// buttons when it starts and re-enables them when it ends.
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

		// The factory builds the main list for this anchor, and it goes in at index 0 so secondary
		// screens can take index 1.
		_ugcData = UIFactory.getUGCData(getActivity(), _anchor);
		_ugcData.setUGCHolder(this);
		_viewFlipper.addView(_ugcData, 0);
		
		// With the empty default or the mobile type, neither branch below matches and no secondary
		// screen objects are created.
		String strPlayerType = Utils
				.getSharedPreferenceStringValue(getActivity(),
						"myPrefs", Constants.PLAYER_TYPE, "");
		
		if(strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())){
			_ugcEnterpriseSharingSettingScreen = new UGCEnterpriseSharingSettingsScreen(
					getActivity(), this);
			_ugcEnterpriseItemCommentsScreen = new UGCEnterpriseItemCommentsScreen(
					getActivity(), this, _anchor);
			_ugcEnterpriseItemSharingScreen = new UGCEnterpriseItemSharingScreen(getActivity(), this, _anchor);
			
		}else if(strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_OLD.toString())){
			_ugcSharingSettingScreenStudent = new UGCSharingSettingsScreen(
					getActivity(),this);
			_ugcItemCommentScreen = new UGCItemCommentsScreen(getActivity(), this, _anchor);
			_ugcItemSharingScreenStudent = new UGCItemSharingScreen(getActivity(), this, _anchor);
		}

	}

	/**
	 * Places the dialog just below the anchor. With RIGHT gravity, lp.x is an offset of 10 from
	 * the right edge, and lp.y is the anchor's bottom; for example, anchor top 100 and height 40
	 * give y 140.
	 */
	private void setPosition(int left, int top, int anchorWidth,
			int anchorHeight) {
		Rect anchorRect = new Rect(left, top, left + anchorWidth, top
				+ anchorHeight);
		int xPos = anchorRect.left + anchorWidth / 2;
		int yPos = anchorRect.bottom;

		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp.x = 10;
		lp.y = yPos;
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		getDialog().getWindow().setAttributes(lp);
	}

	public void upDateData() {
		if (_ugcData != null) {
			_ugcData.update();
		}
	}

	/**
	 * Drops any secondary screen, refreshes the main list and jumps back to child 0; unlike
	 * openMainScreen, it sets no slide animations itself.
	 */
	public void update(Object data) {

		if (_viewFlipper.getChildCount() > 1)
			_viewFlipper.removeViewAt(1);
		_ugcData.update();
		_viewFlipper.setDisplayedChild(0);
	}

	/**
	 * Stores the path and forwards it to the main list, so buildView must have run first.
	 */
	public void setUGCpath(String UGCPath) {
		this.UGCPath = UGCPath;
		_ugcData.setUGCpath(UGCPath);
	}

	public String getUGCpath() {
		return this.UGCPath;
	}

	/**
	 * open view according to highlightVO assign data for ItemsharingScreen
	 * 
	 * @param vo
	 */
	public void openUgcItemSharingScreen(HighlightVO vo) {
		// Mobile starts a separate activity with request code 1003, so onActivityResult refreshes
		// the list on return; the tablet types put the screen at flipper index 1.
		String strPlayerType = Utils.getSharedPreferenceStringValue(getActivity(), "myPrefs", Constants.PLAYER_TYPE, "");
		_vo = vo;
		if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
			Intent intent = new Intent(getActivity(), UGCMobileItemSharingScreen.class);
			intent.putExtra("HIGHLIGHT_ID", vo.getLocalID());
			intent.putExtra("FOLIO_ID", vo.getFolioID());
			
			startActivityForResult(intent, 1003);
			getActivity().overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_right_out);
		} else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
			if (_viewFlipper.getChildCount() > 1)
				_viewFlipper.removeViewAt(1);
			// The enterprise screen is rebuilt on each call, so no state carries over from a
			// previous highlight.
			_ugcEnterpriseItemSharingScreen = new UGCEnterpriseItemSharingScreen(getActivity(), this, _anchor);
			_ugcEnterpriseItemSharingScreen.setUgcItemData(vo);
			_viewFlipper.addView(_ugcEnterpriseItemSharingScreen, 1);
			_viewFlipper.setInAnimation(_in_from_right);
			_viewFlipper.setOutAnimation(_out_to_left);
			// With the main list at index 0 and two children, showPrevious wraps around to index
			// 1, sliding the new screen in from the right.
			_viewFlipper.showPrevious();
		} else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_OLD.toString())) {
			if (_viewFlipper.getChildCount() > 1)
				_viewFlipper.removeViewAt(1);
			// The TAB_OLD screen built in buildView is reused and only given the new highlight.
			_ugcItemSharingScreenStudent.setUgcItemData(vo);
			_viewFlipper.addView(_ugcItemSharingScreenStudent, 1);
			_viewFlipper.setInAnimation(_in_from_right);
			_viewFlipper.setOutAnimation(_out_to_left);
			_viewFlipper.showPrevious();
		}
	}

	public void openSettingsScreen() {
		// Same routing as the item screens: mobile starts the settings activity without asking for
		// a result, and the tablet types refill the reused settings screen and show it at index 1.
		String strPlayerType = Utils.getSharedPreferenceStringValue(getActivity(),"myPrefs", Constants.PLAYER_TYPE, "");
		if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
			Intent intent = new Intent(getActivity(), UGCMobileSharingSettingActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
		} else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
			if (_viewFlipper.getChildCount() > 1)
				_viewFlipper.removeViewAt(1);
			_ugcEnterpriseSharingSettingScreen.setData();
			_viewFlipper.addView(_ugcEnterpriseSharingSettingScreen, 1);
			_viewFlipper.setInAnimation(_in_from_right);
			_viewFlipper.setOutAnimation(_out_to_left);
			_viewFlipper.showPrevious();
		} else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_OLD.toString())) {
			if (_viewFlipper.getChildCount() > 1)
				_viewFlipper.removeViewAt(1);
			_ugcSharingSettingScreenStudent.setData();
			_viewFlipper.addView(_ugcSharingSettingScreenStudent, 1);
			_viewFlipper.setInAnimation(_in_from_right);
			_viewFlipper.setOutAnimation(_out_to_left);
			_viewFlipper.showPrevious();
		}
	}

	/**
	 * open view according to highlightVO assign data for ItemCommentScreen
	 * 
	 * @param vo
	 */
	public void openUgcItemCommentScreen(HighlightVO vo) {
		String strPlayerType = Utils.getSharedPreferenceStringValue(getActivity(), "myPrefs",Constants.PLAYER_TYPE, "");
		_vo = vo;
		if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
			Intent intent = new Intent(getActivity(), UGCMobileItemCommentsScreen.class);
			intent.putExtra("HIGHLIGHT_ID", vo.getLocalID());
			intent.putExtra("FOLIO_ID", vo.getFolioID());
			startActivityForResult(intent, 1003);
			getActivity().overridePendingTransition(R.anim.activity_right_in,R.anim.activity_right_out);
		} else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
			if (_viewFlipper.getChildCount() > 1)
				_viewFlipper.removeViewAt(1);
			// Rebuilt on each open, like the enterprise sharing screen.
			_ugcEnterpriseItemCommentsScreen = new UGCEnterpriseItemCommentsScreen(getActivity(), this, _anchor);
			_ugcEnterpriseItemCommentsScreen.setUgcItemData(vo);
			_viewFlipper.addView(_ugcEnterpriseItemCommentsScreen, 1);
			_viewFlipper.setInAnimation(_in_from_right);
			_viewFlipper.setOutAnimation(_out_to_left);
			_viewFlipper.showPrevious();
		} else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_OLD.toString())) {
			if (_viewFlipper.getChildCount() > 1)
				_viewFlipper.removeViewAt(1);
			_ugcItemCommentScreen.setUgcItemData(vo);
			_viewFlipper.addView(_ugcItemCommentScreen, 1);
			_viewFlipper.setInAnimation(_in_from_right);
			_viewFlipper.setOutAnimation(_out_to_left);
			_viewFlipper.showPrevious();
		}
	}

	/**
	 * refresh data and show the main view
	 */
	public void openMainScreen() {
		// Refreshes first so the list reflects changes made on the secondary screen; that screen
		// stays at index 1 until the next open or update replaces it.
		upDateData();
		_viewFlipper.setInAnimation(_in_from_left);
		_viewFlipper.setOutAnimation(_out_to_right);
		_viewFlipper.setDisplayedChild(0);
	}

	@Override
	public void destroy() {
		// Comment screens have a quick-action alert that is closed before the reference is
		// dropped; the other secondary screens only lose their reference.
		if (_ugcItemCommentScreen != null) {
			_ugcItemCommentScreen.closeQuickactionBarAlert();
			_ugcItemCommentScreen = null;
		}
		if(_ugcItemSharingScreenStudent != null){
			_ugcItemSharingScreenStudent = null;
		}
		
		if(_ugcSharingSettingScreenStudent != null){
			_ugcSharingSettingScreenStudent = null;
		}
		
		if(_ugcEnterpriseItemSharingScreen!=null){
			_ugcEnterpriseItemSharingScreen = null;
		}
		
		if(_ugcEnterpriseSharingSettingScreen!=null){
			_ugcEnterpriseSharingSettingScreen = null;
		}

		if(_ugcEnterpriseItemCommentsScreen!=null){
			_ugcEnterpriseItemCommentsScreen.closeQuickactionBarAlert();
			_ugcEnterpriseItemCommentsScreen = null;
		}
		
		// The main list is the only view here whose own destroy is called.
		if (_ugcData != null) {
			_ugcData.destroy();
			_ugcData = null;
		}
		

	}

	/**
	 * Only the enterprise comment screen's alert is closed here.
	 */
	public void closeQuickAction() {
		if (_ugcEnterpriseItemCommentsScreen != null)
			_ugcEnterpriseItemCommentsScreen.closeQuickactionBarAlert();
	}


	@Override
	public void requestCompleted(IServiceResponse response) {
		if(response.getResponseRequestType().equals(Constants.SERVICETYPES.ACCEPT_COLLABORATION_DATA_REQUSET)){
			AcceptCollaborationDataResponse responseObj = (AcceptCollaborationDataResponse)response;
			if(responseObj.isSuccess()){
				// Status 1 is stored as "Y" and any other status as "R", for this highlight and
				// user.
				DBController.getInstance(getActivity()).getManager().updateActionTakenForHighlights(responseObj.getUgcID(), responseObj.getStatus()==1?"Y":"R", UserController.getInstance(getActivity()).getUserVO().getUserID());
				// A successful accept lowers the unread shared-note count by one (3 becomes 2)
				// before the page and listeners are refreshed.
				int count = GlobalDataManager.getInstance().getLocalBookData().getSharedNewNoteCount() - 1;
				GlobalDataManager.getInstance().getLocalBookData().setSharedNewNoteCount(count);
				GlobalDataManager.getInstance().refreshAssestOnPage();
				GlobalDataManager.getInstance().broadcastRefresh();
				upDateData();
			}
		}else if(response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)){
			RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse)response;
			DBController.getInstance(getActivity()).getManager().updateUserToken(responseObj.getUserVO());
			// Only a refresh set off by a failed accept is retried, using the highlight in _vo and
			// the token just saved; the retry sends status 1.
			if(responseObj.getCallbackRequestType().equalsIgnoreCase(Constants.SERVICETYPES.ACCEPT_COLLABORATION_DATA_REQUSET.toString())){
				KitabooServiceAPI.getObject().getServiceAdapter().notifyUserSharedRequest(_vo.getUGCID(), 1, UserController.getInstance(getActivity()).getUserVO().getToken(), this);
			}
		}
	}

	@Override
	public void requestErrorOccured(ServiceException response) {
		// A null error only shows a generic toast.
		if(response!=null){
			if(response.getResponseRequestType().equals(Constants.SERVICETYPES.ACCEPT_COLLABORATION_DATA_REQUSET)){
				ServiceException exceptionObj = (ServiceException)response;
				if(exceptionObj!=null && exceptionObj.getInvalidFields()!=null && !exceptionObj.getInvalidFields().isEmpty()){
					// Only the first invalid-field entry is checked, and its value is treated as
					// the error code.
					Map.Entry<String, Integer> tmpEntry = (Map.Entry) exceptionObj.getInvalidFields().entrySet().iterator().next();
					// A session expiry with auto log-off disabled ends in the logout alert. With
					// auto log-off enabled, the token is refreshed instead, passing the failed
					// request type so requestCompleted retries the accept.
					if(!UserController.getInstance(getActivity()).getUserSettings().getIsAutoLogOffEnabled() && tmpEntry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE){
						showSessionExpiredAlert();
					}else if(tmpEntry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE && !response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)){
						KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(getActivity()).getUserVO().getToken(), response.getResponseRequestType().toString(), this);
					}
				}
				
				
			}
		}else{
			DialogUtils.displayToast(getActivity(),Utils.getMessageForError(getActivity(), 400), 1, Gravity.CENTER);
		}
	}
	
	/**
	 * Pressing OK logs the user out in the database and returns to the launcher.
	 */
	public void showSessionExpiredAlert() {
		DialogUtils.showOKAlert(new View(getActivity()), 1, getActivity(),getResources().getString(R.string.alert_error), getResources().getString(R.string.alert_session_expired), new OnDialogOkActionListner() {

			@Override
			public void onOKClick(View v) {
				DBController.getInstance(getActivity()).getManager().logoutUserByID(UserController.getInstance(getActivity()).getUserVO().getUserID());
				Utils.startLauncherActivity(getActivity());
			}
		});
	}
	
	@Override
	public void settingsClicked() {
		openSettingsScreen();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup is closed rather than laid out again, because its size and position were
		// computed for the old orientation; allowing state loss lets the dismiss go through even
		// after state has been saved.
		dismissAllowingStateLoss();
	}
	
	/**
	 * While a slide runs, disables buttons on the main list and on the current type's item sharing
	 * and settings screens. At the end it clears the flipper animations and enables those buttons
	 * again, so taps during a transition do nothing.
	 */
	private class AnimateListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing the animations stops later setDisplayedChild calls, such as the one in
			// update, from replaying the last slide.
			_viewFlipper.setInAnimation(null);
			_viewFlipper.setOutAnimation(null);
			String strPlayerType = Utils.getSharedPreferenceStringValue(getActivity(), "myPrefs", Constants.PLAYER_TYPE, "");
			
			if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
				_ugcItemSharingScreenStudent.enableButtons();
				_ugcSharingSettingScreenStudent.enableButtons();
			} else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
				_ugcEnterpriseItemSharingScreen.enableButtons();
				_ugcEnterpriseSharingSettingScreen.enableButtons();
			}
			_ugcData.enableButtons();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			String strPlayerType = Utils
					.getSharedPreferenceStringValue(getActivity(),
							"myPrefs", Constants.PLAYER_TYPE, "");
			if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
				_ugcItemSharingScreenStudent.disableButtons();
				_ugcSharingSettingScreenStudent.disableButtons();
			} else if (strPlayerType.equalsIgnoreCase(
					KitabooPlayerType.TAB_ENTERPRISE.toString())) {
				_ugcEnterpriseItemSharingScreen.disableButtons();
				_ugcEnterpriseSharingSettingScreen.disableButtons();
			}
			_ugcData.disableButtons();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1003, used by both mobile item screens, refreshes the list on return.
		switch (requestCode) {
		case 1003:
			upDateData();
			break;
		}
	}

}

package com.rentalio.kitaboocloud.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;

/**
 * Holds the logged-in user, the user's settings and the book manager for the whole app. The user
 * and settings objects are created once and never replaced: a login or a DB read copies into
 * them, so listeners registered on them stay registered.
 */
public class UserController {

	private static UserController sInstance;

	private final UserVO mUserVO;
	private final UserSettingVO mUserSettings;
	private final BookManager mBookManager;
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	private UserController() {
		mUserVO = new UserVO();
		mUserSettings = new UserSettingVO();
		mBookManager = new BookManager();
	}

	public static synchronized UserController getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UserController();
		}
		return sInstance;
	}

	/**
	 * Never null; before a login the user is empty (id 0).
	 */
	public UserVO getUserVO() {
		return mUserVO;
	}

	public UserSettingVO getUserSettings() {
		return mUserSettings;
	}

	public BookManager getBookManager() {
		return mBookManager;
	}

	/**
	 * Takes the user stored in the DB (logged-in or dummy user) and tells the user listeners
	 * (not from the service). A null user is reported as a failure.
	 */
	public void fillUserVOFromDB(UserVO user) {
		if (user != null) {
			copyUser(user);
		}
		notifyUserUpdated(user != null, false);
	}

	/**
	 * Takes the user of a login response and tells the user listeners (from the service).
	 */
	public void fillUserVOFromResponse(UserVO user) {
		if (user != null) {
			copyUser(user);
		}
		notifyUserUpdated(user != null, true);
	}

	/**
	 * A failed login is reported to the user listeners as an unsuccessful update.
	 */
	public void requestErrorOccured(Constants.SERVICETYPES requestType, Exception exception) {
		if (requestType == Constants.SERVICETYPES.LOGINREQUEST) {
			notifyUserUpdated(false, true);
		}
	}

	/**
	 * Called when the shelf closes: all user, settings and book listeners are dropped. The user
	 * data stays.
	 */
	public void destroy() {
		mUserVO.removeAllUserUpdatedDelegates();
		mUserSettings.removeAllSettingsUpdatedDelegates();
		mBookManager.destroy();
	}

	private void copyUser(UserVO user) {
		mUserVO.setUserID(user.getUserID());
		mUserVO.setUserName(user.getUserName());
		mUserVO.setFirstName(user.getFirstName());
		mUserVO.setLastName(user.getLastName());
		mUserVO.setDisplayName(user.getDisplayName());
		mUserVO.setEMail(user.getEMail());
		mUserVO.setRoleID(user.getRoleID());
		mUserVO.setRoleName(user.getRoleName());
		mUserVO.setRoleDesc(user.getRoleDesc());
		mUserVO.setToken(user.getToken());
		mUserVO.setUserPassword(user.getPassword());
		mUserVO.setProfilePic(user.getProfilePic());
		mUserVO.setColor(user.getColor());
		mUserVO.setLogoUrl(user.getLogoUrl());
		mUserVO.setClientID(user.getClientID());
		mUserVO.setClientAuthToken(user.getClientAuth());
		mUserVO.setLoginTime(user.getLoginTime());
		mUserVO.setActionTaken(user.isActionTaken());
		mUserVO.sethighlightRecieveWithUser(user.ishighlightRecieveWithUser());
		mUserVO.sethighlightSharedWithUser(user.ishighlightSharedWithUser());
	}

	/**
	 * Listeners touch views, so they are told on the UI thread: at once when already there,
	 * otherwise posted.
	 */
	private void notifyUserUpdated(final boolean isSuccess, final boolean isFromService) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mUserVO.broadcastUserUpdated(isSuccess, isFromService);
		} else {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					mUserVO.broadcastUserUpdated(isSuccess, isFromService);
				}
			});
		}
	}
}

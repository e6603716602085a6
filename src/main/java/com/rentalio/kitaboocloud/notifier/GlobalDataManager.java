package com.rentalio.kitaboocloud.notifier;

import com.rentalio.kitaboocloud.datamodel.theme.Theme;

/**
 * State shared by the login screens: the selected login tab, whether the web login has delivered
 * its token, and the login theme.
 */
public class GlobalDataManager {

	private static GlobalDataManager sInstance;

	private int mCurrenttabPosition;
	private boolean mIsWebViewClosedAfterTokenReceived;
	private final Theme mTheme = new Theme();

	private GlobalDataManager() {
	}

	public static synchronized GlobalDataManager getInstance() {
		if (sInstance == null) {
			sInstance = new GlobalDataManager();
		}
		return sInstance;
	}

	public int getCurrenttabPosition() {
		return mCurrenttabPosition;
	}

	public void setCurrenttabPosition(int currenttabPosition) {
		this.mCurrenttabPosition = currenttabPosition;
	}

	/**
	 * True once the web login has received the user token and closed; the login button then
	 * stays disabled.
	 */
	public boolean isWebViewClosedAfterTokenReceived() {
		return mIsWebViewClosedAfterTokenReceived;
	}

	public void setWebViewClosedAfterTokenReceived(boolean isWebViewClosedAfterTokenReceived) {
		this.mIsWebViewClosedAfterTokenReceived = isWebViewClosedAfterTokenReceived;
	}

	public Theme getTheme() {
		return mTheme;
	}
}

/*
 * Callback told that the theme changed, with a flag for whether the change came from the service.
 */
package com.rentalio.kitaboocloud.listeners;

public interface SettingUpdateListener {
	public void themeUpdated(boolean isFromService);
}

/*
 * Callback told, with the item concerned, whether its preview download finished or failed.
 */
package com.rentalio.kitaboocloud.listeners;

import com.rentalio.kitaboocloud.interfaces.IPreviewDownloadable;

public interface DownloadPreviewListener {
	public void downloadPreviewCompleted(IPreviewDownloadable vo);
	public void downloadPreviewError(IPreviewDownloadable vo);
}

/*
 * Callbacks that report a downloadable as finished, with a storage-connected flag, or interrupted.
 */
package com.rentalio.kitaboocloud.listeners;

import com.rentalio.kitaboocloud.interfaces.IDownloadable;

public abstract interface DownloadCompleteListener {
	public abstract void downloadCompleted(IDownloadable vo, boolean storageConnected);
	public abstract void downloadIntrrupted(IDownloadable vo);
}

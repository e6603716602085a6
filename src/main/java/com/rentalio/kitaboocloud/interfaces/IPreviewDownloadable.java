/*
 * Contract for a book whose preview can be downloaded. It gives its book ID and preview URI, is
 * told of completion or error, and accepts a state listener.
 */
package com.rentalio.kitaboocloud.interfaces;

import com.rentalio.kitaboocloud.listeners.DownloadPreviewListener;

public interface IPreviewDownloadable {
	public long getBookID();
	public String getPreviewUri();
	public void downloadPreviewCompleted();
	public void downloadPreviewError();
	public void setDownloadPreviewStateListener(DownloadPreviewListener listener);
}

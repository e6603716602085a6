/*
 * Gives a downloadable asset its identity and a set of lifecycle callbacks for queueing,
 * downloading, unzipping, progress and errors. It also holds a BookState and a listener to report
 * to. Being Serializable, it can be passed across components.
 */
package com.rentalio.kitaboocloud.interfaces;

import com.rentalio.kitaboocloud.enums.AssetType;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.listeners.DownloadListener;

import java.io.Serializable;

public abstract interface IDownloadable extends Serializable {
	public abstract void downloadError();

	public abstract void unzipError();

	public abstract AssetType getAssetType();

	public abstract String getDownloadURI();

	public abstract String getBookTitle();

	public abstract long getBookID();

	public abstract String getBookISBN();

	/**
	 * Both arguments are floats: the total size and the amount downloaded so far.
	 */
	public abstract void updateProgress(float totalSize, float downloadProgress);

	public abstract void downloadStart();

	public abstract void downloadCompleted();

	public abstract void unzipStart();

	public abstract void unzipCompleted();

	public abstract void downloadInQueue();

	public abstract void unzipInQueue();

	public abstract void waitingToBeInQueue();

	public abstract void setDownloadStateListener(
			DownloadListener downloadStateListener);

	public abstract void setCurrentState(BookState currentState);

	public abstract BookState getCurrentState();
}

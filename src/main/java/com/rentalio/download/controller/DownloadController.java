/*
 * Lazily builds one shared controller that creates and holds one instance of each of the three
 * download managers from the first context passed in. Later calls return that same instance and
 * ignore their context argument.
 */
package com.rentalio.download.controller;

import android.content.Context;

import com.rentalio.download.manager.DownLoadPreviewManager;
import com.rentalio.download.manager.DownloadAllManager;
import com.rentalio.download.manager.DownloadManager;

public class DownloadController {
	private static DownloadController _instance;
	private DownloadManager _downloadManager;
	private DownLoadPreviewManager _downloadPreviewManager;
	private DownloadAllManager mDownloadAllManager;

	public static DownloadController getInstance(Context context) {
		if (_instance == null) {
			_instance = new DownloadController(context);
		}
		return _instance;
	}

	/**
	 * The managers are built only once, here, so every caller of the getters shares the same
	 * queues and state.
	 */
	private DownloadController(Context context) {

		_downloadManager = new DownloadManager(context);
		_downloadPreviewManager = new DownLoadPreviewManager(context);
		mDownloadAllManager = new DownloadAllManager(context);
	}

	public DownloadManager getDownloadManager() {
		return _downloadManager;
	}

	public DownLoadPreviewManager getDownloadPreviewManager() {
		return this._downloadPreviewManager;
	}

	public DownloadAllManager getDownloadAllManager() {
		return mDownloadAllManager;
	}

}

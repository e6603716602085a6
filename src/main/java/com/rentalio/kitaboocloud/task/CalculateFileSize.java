package com.rentalio.kitaboocloud.task;

import android.os.AsyncTask;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Works out, off the UI thread, the size in megabytes of a book folder (0 when it does not exist).
 */
public class CalculateFileSize extends AsyncTask<String, Void, Double> {

	@Override
	protected Double doInBackground(String... folderPaths) {
		File folder = new File(folderPaths[0]);
		if (!folder.exists()) {
			return 0d;
		}
		return FileUtils.sizeOfDirectory(folder) / (1024d * 1024d);
	}
}

package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * Collects the SCORM records the server returned for one book.
 */
public class ScormActivityVO {

	private long mBookID;
	private ArrayList<ScormActivityResponceItem> mScormItems;

	public ScormActivityVO(long bookID) {
		mBookID = bookID;
		mScormItems = new ArrayList<ScormActivityResponceItem>();
	}

	public void addUGCItem(ScormActivityResponceItem item) {
		mScormItems.add(item);
	}
}

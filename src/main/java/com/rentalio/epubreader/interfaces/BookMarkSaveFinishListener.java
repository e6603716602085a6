package com.rentalio.epubreader.interfaces;

/**
 * Result of saving a bookmark from the bookmark pop-up.
 */
public interface BookMarkSaveFinishListener {

	public void onBookMarkFinished();

	public void onBookMarkFailed();

}

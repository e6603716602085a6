package com.rentalio.bookreader.notifier;

import com.rentalio.kitaboocloud.datamodel.UserBookVO;

/**
 * Remembers which collection and book the bookshelf has selected, so the selection survives when
 * the shelf lists are rebuilt. A position of -1 means nothing is selected.
 */
public class GlobalBookPositionManager {

	private static GlobalBookPositionManager mInstance;

	private int mLastSelectedBookPosition = -1;
	private int mLastSelectedCollectionPosition = -1;
	private int mLastExpandbleViewParentPosition = -1;
	private UserBookVO mLastSelectedBook;

	private GlobalBookPositionManager() {
	}

	public static synchronized GlobalBookPositionManager getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalBookPositionManager();
		}
		return mInstance;
	}

	/**
	 * Forgets the selection.
	 */
	public void clear() {
		mLastSelectedBookPosition = -1;
		mLastSelectedCollectionPosition = -1;
		mLastExpandbleViewParentPosition = -1;
		mLastSelectedBook = null;
	}

	public int getLastSelectedBookPosition() {
		return mLastSelectedBookPosition;
	}

	public void setLastSelectedBookPosition(int position) {
		mLastSelectedBookPosition = position;
	}

	public int getLastSelectedCollectionPosition() {
		return mLastSelectedCollectionPosition;
	}

	public void setLastSelectedCollectionPosition(int position) {
		mLastSelectedCollectionPosition = position;
	}

	public void setLastSelectedBook(UserBookVO book) {
		mLastSelectedBook = book;
	}

	public void setLastExpandbleViewParentPosition(int position) {
		mLastExpandbleViewParentPosition = position;
	}
}

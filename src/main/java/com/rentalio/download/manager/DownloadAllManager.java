/*
 * Queues the books of whole collections for download one at a time and remembers which ones have
 * already been tried. Collections are held in insertion order, each mapping its books, also in
 * order, to an attempted flag. getNextDownloadBook looks only at the first collection, marks the
 * book it returns as attempted, and drops a collection once nothing is left in it.
 * resetDownloadBook makes a book eligible again, and clearDownloadAllQueue resets queued states
 * and empties everything.
 */
package com.rentalio.download.manager;

import android.content.Context;

import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class DownloadAllManager {

	private Context mContext;
	/**
	 * Outer keys are collection ids; each value maps a book to whether it has already been handed
	 * out.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<IBook, Boolean>> mCollectionDownloadQueue;

	public DownloadAllManager(Context context) {
		mContext = context;
		mCollectionDownloadQueue = new LinkedHashMap<Integer, LinkedHashMap<IBook, Boolean>>();
	}

	/*
	 * Updates the collection download mapping: every book of each given
	 * collection is queued and marked as not yet attempted.
	 */
	public void updateCollectionDownloadList(
			HashMap<Integer, ArrayList<IBook>> collectionDownloadMap) {

		Set<Integer> collIds = collectionDownloadMap.keySet();
		for (Integer id : collIds) {

			ArrayList<IBook> collection = collectionDownloadMap.get(id);
			LinkedHashMap<IBook, Boolean> attemptedBookList = new LinkedHashMap<IBook, Boolean>();
			for (IBook book : collection) attemptedBookList.put(book, false);

			// Re-putting an existing id replaces its flags but keeps the collection's original
			// position in iteration order.
			mCollectionDownloadQueue.put(id, attemptedBookList);
			
			
		}

	}

	/*
	 * Returns the next book which needs to be downloaded. Based on the
	 * isattempted flag the next book will get selected. If all the books have
	 * been downloaded or attempted, null is returned.
	 */
	public UserBookVO getNextDownloadBook() {

		if (!mCollectionDownloadQueue.isEmpty()) {

			Iterator<Integer> iterator = mCollectionDownloadQueue.keySet()
					.iterator();
			if (iterator.hasNext()) {

				int collectionId = iterator.next();
				UserBookVO vo = null;

				LinkedHashMap<IBook, Boolean> bookList = mCollectionDownloadQueue
						.get(collectionId);

				boolean isBookTobeDownloaded = false;
				{

					Set<IBook> keys = bookList.keySet();
					for (IBook book : keys) {

						// A book qualifies only if it is not downloaded and not yet handed out. It
						// is cast to UserBookVO, so the list must hold that type.
						if (!book.isBookDownloaded()
								&& bookList.get(book) == false) {
							isBookTobeDownloaded = true;
							vo = (UserBookVO) book;
							// The flag is set before returning, so the next call moves on. With A
							// downloaded, B attempted and C fresh, C is returned, and a later call
							// finds nothing left.
							bookList.put(book, true);
							break;

						}

					}

				}

				if (!isBookTobeDownloaded) {

					// An exhausted collection is removed and the search recurses into the next
					// one, ending with null once no collections remain.
					mCollectionDownloadQueue.remove(collectionId);
					vo = getNextDownloadBook();

				}

				return vo;
			}
		}

		return null;
	}

	public boolean resetDownloadBook(UserBookVO newBookVO) {

		if (!mCollectionDownloadQueue.isEmpty()) {

			Iterator<Integer> iterator = mCollectionDownloadQueue.keySet()
					.iterator();
			if (iterator.hasNext()) {

				int collectionId = iterator.next();

				LinkedHashMap<IBook, Boolean> bookList = mCollectionDownloadQueue
						.get(collectionId);

				Set<IBook> keys = bookList.keySet();
				for (IBook book : keys) {

					// Only the first collection is searched, and books are matched by id.
					if (book.getBookID() == newBookVO.getBookID()) {
						// Removing and re-putting moves the book to the end of the order, so it is
						// retried after the other pending books. Returning at once avoids
						// continuing to iterate a map that was just changed.
						bookList.remove(book);
						bookList.put(book, false);
						return true;
					}

				}

				return false;
				

			}
		}
		return false;

	}

	public void clearDownloadAllQueue() {
		if (!mCollectionDownloadQueue.isEmpty()) {
			Iterator<Integer> iterator = mCollectionDownloadQueue.keySet()
					.iterator();
			while (iterator.hasNext()) {
				int collectionId = iterator.next();
				LinkedHashMap<IBook, Boolean> bookList = mCollectionDownloadQueue
						.get(collectionId);
				Set<IBook> keys = bookList.keySet();
				for (IBook book : keys) {
					// Books still at INITIALIZE go back to NOT_STARTED before the queue is
					// emptied.
					if (book.getCurrentState() == BookState.INITIALIZE) {
						book.setCurrentState(BookState.NOT_STARTED);
					} else if (book.getCurrentState() == BookState.PAUSED) {
						book.setCurrentState(BookState.PAUSED);
					}
				}
			}
			mCollectionDownloadQueue.clear();
		}
	}

	public boolean isInDownloadAllQueue(int bookCollectionID) {
		if (mCollectionDownloadQueue.containsKey(bookCollectionID)) {
			LinkedHashMap<IBook, Boolean> booklist = mCollectionDownloadQueue
					.get(bookCollectionID);
			Set<IBook> keys = booklist.keySet();
			for (IBook book : keys) {
				// True while the collection still has a book waiting to be handed out, or one
				// already handed out that is now downloading or unzipping.
				if ((booklist.get(book) == false && book.isBookDownloaded() == false)
						|| (booklist.get(book) == true && book
								.getCurrentState().equals(
										BookState.DOWNLOADING))
						|| (booklist.get(book) == true && book
								.getCurrentState().equals(BookState.UNZIPPING))) {
					return true;
				}
			}
		}
		return false;
	}

}

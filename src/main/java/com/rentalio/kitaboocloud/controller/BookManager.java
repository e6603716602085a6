package com.rentalio.kitaboocloud.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.listeners.BookUpdatedListener;
import com.rentalio.services.exception.ServiceException;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * The books of the logged-in user, as last read from the DB or the book list service. Each fill
 * replaces the collection and tells the book listeners on the UI thread.
 */
public class BookManager {

	private ArrayList<IBook> mBookCollection = new ArrayList<IBook>();
	private final ArrayList<SoftReference<BookUpdatedListener>> mBookUpdatedDelegates = new ArrayList<SoftReference<BookUpdatedListener>>();
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	BookManager() {
	}

	/**
	 * The live collection; callers add to it and wrap it.
	 */
	public ArrayList<IBook> getBookCollection() {
		return mBookCollection;
	}

	/**
	 * A listener is kept once, compared by referent.
	 */
	public void addBookUpdatedDelegate(SoftReference<BookUpdatedListener> delegate) {
		synchronized (mBookUpdatedDelegates) {
			for (SoftReference<BookUpdatedListener> ref : mBookUpdatedDelegates) {
				if (ref.get() == delegate.get()) {
					return;
				}
			}
			mBookUpdatedDelegates.add(delegate);
		}
	}

	/**
	 * Books read from the DB (called off the UI thread).
	 */
	public void fillBooksFromDB(ArrayList<IBook> books) {
		mBookCollection = books != null ? books : new ArrayList<IBook>();
		notifyBooksUpdated(false);
	}

	/**
	 * Books of the book list service. A book already known keeps the version it was downloaded
	 * in and its file size, so a newer server version shows as an update.
	 */
	public void updateBooksFromService(ArrayList<IBook> books, Context context) {
		ArrayList<IBook> newCollection = books != null ? books : new ArrayList<IBook>();
		for (IBook book : newCollection) {
			for (IBook known : mBookCollection) {
				if (known.getBookID() == book.getBookID()) {
					if (book instanceof UserBookVO && known.getPreviousBookVersion() != null && !known.getPreviousBookVersion().equals("")) {
						((UserBookVO) book).setPreviousBookVersion(known.getPreviousBookVersion());
					}
					if (book.getBookFileSize() == null || book.getBookFileSize().equals("")) {
						book.setBookFileSize(known.getBookFileSize());
					}
					break;
				}
			}
		}
		mBookCollection = newCollection;
		notifyBooksUpdated(true);
	}

	/**
	 * A failed book list leaves the books as they are; listeners are told (not from the service)
	 * so the shelf shows what it has.
	 */
	public void requestErrorOccured(Constants.SERVICETYPES requestType, ServiceException exception) {
		notifyBooksUpdated(false);
	}

	void destroy() {
		synchronized (mBookUpdatedDelegates) {
			mBookUpdatedDelegates.clear();
		}
	}

	private void notifyBooksUpdated(final boolean isFromService) {
		Runnable notify = new Runnable() {
			@Override
			public void run() {
				ArrayList<SoftReference<BookUpdatedListener>> delegates;
				synchronized (mBookUpdatedDelegates) {
					delegates = new ArrayList<SoftReference<BookUpdatedListener>>(mBookUpdatedDelegates);
				}
				for (SoftReference<BookUpdatedListener> delegate : delegates) {
					BookUpdatedListener listener = delegate.get();
					if (listener == null) {
						synchronized (mBookUpdatedDelegates) {
							mBookUpdatedDelegates.remove(delegate);
						}
					} else {
						listener.booksUpdated(isFromService);
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			notify.run();
		} else {
			mUiHandler.post(notify);
		}
	}
}

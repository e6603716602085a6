/*
 * onPerformSync runs on the sync thread, picks the books to sync and starts a callback chain for
 * each one. In that chain, each step's success callback and its non-session error callback call
 * the next step, and the two save steps also move on themselves when the adapter reports nothing
 * was sent. checkSessionExpired is the shared error gate: it sets an instance flag that the book
 * loop checks and returns true so the caller stops its chain. The static running flag and finish
 * listener are guarded by the class lock, which setFinishListener and the end of onPerformSync
 * both take.
 */
package com.rentalio.services.background;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.abstracts.SyncAdapterFinishListener;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.handler.BookBackgroundFetchUGCHandler;
import com.rentalio.services.handler.BookBackgroundSyncHandler;
import com.rentalio.services.handler.FecthCollaborationDataHandler;
import com.rentalio.services.handler.FetchCollaborationMappingDataHandler;
import com.rentalio.services.handler.FetchTeacherAnnotationHandler;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BackGroungUGCSyncResponse;
import com.rentalio.services.kitaboo.response.FetchCollaborationResponse;
import com.rentalio.services.kitaboo.response.FetchCollaborationShareDataResponse;
import com.rentalio.services.kitaboo.response.FetchTeacherAnnotationsResponse;
import com.rentalio.services.kitaboo.response.PageTrackingServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.kitaboo.response.SaveCollaborationDataResponse;
import com.rentalio.services.listener.IServiceResponseListener;
import com.rentalio.services.manager.ServiceManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Syncs the logged-in user's UGC of one book (extra "BOOKID"), or of every downloaded book when the
 * id is 0. Per book the chain is: fetch UGC, save UGC, fetch and save collaboration data, fetch the
 * share map, fetch teacher annotations, save page tracking. A failed fetch ends the book's chain;
 * later steps go on after a failure. An expired session (103) ends the run and refreshes the token,
 * after which the same sync is requested again.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter
{
	/**
	 * Static, so a listener set before any adapter instance exists is still told when an instance
	 * finishes.
	 */
	private static SyncAdapterFinishListener mSyncAdapterFinishListener;
	/**
	 * Written on the sync thread and read by setFinishListener from other threads, hence volatile.
	 */
	static volatile boolean isSynching = false;

	private Context mContext;
	/**
	 * 0 means every downloaded, non-prepacked book; the value is also reused for the re-queued
	 * sync after a token refresh.
	 */
	private long mBookID;
	/**
	 * Reset at the start of each run and set only by checkSessionExpired.
	 */
	private boolean mIsSessionExpired;

	public SyncAdapter(Context context, boolean autoInitialize)
	{
		super(context, autoInitialize);
		mContext = context;
	}

	/**
	 * The listener is told when the running sync ends, or at once when none is running.
	 */
	public static synchronized void setFinishListener(SyncAdapterFinishListener syncAdapterFinishListener)
	{
		// The class lock, shared with the finally block of onPerformSync, means a run cannot end
		// between the check below and the store, so the end of a run is not missed.
		mSyncAdapterFinishListener = syncAdapterFinishListener;
		if (!isSynching)
		{
			if (mSyncAdapterFinishListener != null)
			{
				mSyncAdapterFinishListener.onSyncFinished();
			}
		}
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
	{
		isSynching = true;
		mIsSessionExpired = false;
		// A missing extra gives 0, the all-books case.
		mBookID = extras.getLong("BOOKID", 0);
		try
		{
			IUser user = UserController.getInstance(mContext).getUserVO();
			// Every book of the user is loaded, then filtered below.
			ArrayList<IBook> books = DBController.getInstance(mContext).getManager().getAllBooksByUserID(user.getUserID());
			for (IBook book : books)
			{
				// The flag is only checked between books, so a 103 stops the loop before the next
				// book.
				if (mIsSessionExpired)
				{
					break;
				}
				// With BOOKID 42, only the book whose id is 42 is synced, whatever its download
				// state. With 0, each downloaded book that is not prepacked is synced.
				if (mBookID == 0 ? (book.isBookDownloaded() && !book.IsPrepackedBook()) : book.getBookID() == mBookID)
				{
					fetchUGC(book, user);
				}
			}
		}
		finally
		{
			// The same lock as setFinishListener, so the flag and the call change together.
			synchronized (SyncAdapter.class)
			{
				isSynching = false;
				if (mSyncAdapterFinishListener != null)
				{
					// The listener is kept after this call, so it is told again at each later run
					// end.
					mSyncAdapterFinishListener.onSyncFinished();
				}
			}
		}
	}

	private void fetchUGC(final IBook book, final IUser user)
	{
		// Unlike the later steps, the error callback here only checks the session and never calls
		// saveUGC.
		KitabooServiceAPI.getObject().getServiceAdapter().backgroundFetchUGC(book, user, user.getToken(), new IServiceResponseListener()
		{
			@Override
			public void requestCompleted(IServiceResponse data)
			{
				try
				{
					// A handler failure is only logged in debug builds; the chain still goes on to
					// saveUGC.
					new BookBackgroundFetchUGCHandler(mContext).handleResponse(book.getBookID(), user, ((BackGroungUGCSyncResponse) data).getListOfData());
				}
				catch (ServiceException e)
				{
					if (Constants.IS_DEBUG_ENABLED)
					{
						e.printStackTrace();
					}
				}
				saveUGC(book, user);
			}

			@Override
			public void requestErrorOccured(ServiceException serviceException)
			{
				checkSessionExpired(serviceException, user);
			}
		});
	}

	private void saveUGC(final IBook book, final IUser user)
	{
		// When this returns true, the callbacks move on to fetchCollabData; when it returns false,
		// the check below does.
		boolean isSent = KitabooServiceAPI.getObject().getServiceAdapter().backgroundSaveUGC(book, user, user.getToken(), false, new IServiceResponseListener()
		{
			@Override
			public void requestCompleted(IServiceResponse data)
			{
				try
				{
					new BookBackgroundSyncHandler(mContext).handleResponse(book.getBookID(), user.getUserID(), ((BackGroungUGCSyncResponse) data).getListOfUGCItems());
				}
				catch (ServiceException e)
				{
					if (Constants.IS_DEBUG_ENABLED)
					{
						e.printStackTrace();
					}
				}
				fetchCollabData(book, user);
			}

			@Override
			public void requestErrorOccured(ServiceException serviceException)
			{
				// Any error other than an expired session lets the chain go on; on 103 it stops
				// here.
				if (!checkSessionExpired(serviceException, user))
				{
					fetchCollabData(book, user);
				}
			}
		});
		// nothing to save
		if (!isSent)
		{
			fetchCollabData(book, user);
		}
	}

	private void fetchCollabData(final IBook book, final IUser user)
	{
		KitabooServiceAPI.getObject().getServiceAdapter().fecthCollaborationData(book, user, user.getToken(), new IServiceResponseListener()
		{
			@Override
			public void requestCompleted(IServiceResponse data)
			{
				try
				{
					// As in the other steps, a handler failure is logged only in debug builds and
					// the chain continues.
					new FecthCollaborationDataHandler(mContext).handleResponseForFetchCollabration(book.getBookID(), user.getUserID(), ((FetchCollaborationResponse) data).getFetchCollabList());
				}
				catch (ServiceException e)
				{
					if (Constants.IS_DEBUG_ENABLED)
					{
						e.printStackTrace();
					}
				}
				saveCollabData(book, user);
			}

			@Override
			public void requestErrorOccured(ServiceException serviceException)
			{
				if (!checkSessionExpired(serviceException, user))
				{
					saveCollabData(book, user);
				}
			}
		});
	}

	private void saveCollabData(final IBook book, final IUser user)
	{
		// Unlike the other steps, no token is passed here.
		boolean isSent = KitabooServiceAPI.getObject().getServiceAdapter().saveCollaborationData(book, user, new IServiceResponseListener()
		{
			@Override
			public void requestCompleted(IServiceResponse data)
			{
				// the notes the server has taken are not sent again
				DBController.getInstance(mContext).getManager().updateHighlightAfterCollabs(((SaveCollaborationDataResponse) data).getUgcID());
				fetchCollabShareData(book, user);
			}

			@Override
			public void requestErrorOccured(ServiceException serviceException)
			{
				if (!checkSessionExpired(serviceException, user))
				{
					fetchCollabShareData(book, user);
				}
			}
		});
		// nothing to share
		if (!isSent)
		{
			fetchCollabShareData(book, user);
		}
	}

	private void fetchCollabShareData(final IBook book, final IUser user)
	{
		// Passes the book's last sync date, as the teacher-annotation fetch does.
		KitabooServiceAPI.getObject().getServiceAdapter().fetchCollaborationShareData(book.getBookID(), user.getToken(), book.getLastSyncDate(), new IServiceResponseListener()
		{
			@Override
			public void requestCompleted(IServiceResponse data)
			{
				try
				{
					new FetchCollaborationMappingDataHandler(mContext).handleResponseRsponse(book.getBookID(), user.getUserID(), ((FetchCollaborationShareDataResponse) data).getFetchCollaborationShareDataList());
				}
				catch (ServiceException e)
				{
					if (Constants.IS_DEBUG_ENABLED)
					{
						e.printStackTrace();
					}
				}
				fetchTeacherAnnotations(book, user);
			}

			@Override
			public void requestErrorOccured(ServiceException serviceException)
			{
				if (!checkSessionExpired(serviceException, user))
				{
					fetchTeacherAnnotations(book, user);
				}
			}
		});
	}

	private void fetchTeacherAnnotations(final IBook book, final IUser user)
	{
		KitabooServiceAPI.getObject().getServiceAdapter().getTeacherAnnotation(book, user.getToken(), book.getLastSyncDate(), new IServiceResponseListener()
		{
			@Override
			public void requestCompleted(IServiceResponse data)
			{
				try
				{
					new FetchTeacherAnnotationHandler(mContext).handleResponse(book.getBookID(), user.getUserID(), ((FetchTeacherAnnotationsResponse) data).getListOfAnnotataion());
				}
				catch (ServiceException e)
				{
					if (Constants.IS_DEBUG_ENABLED)
					{
						e.printStackTrace();
					}
				}
				// Page tracking is the last step of the book's chain.
				savePageTrackingData(book, user);
			}

			@Override
			public void requestErrorOccured(ServiceException serviceException)
			{
				if (!checkSessionExpired(serviceException, user))
				{
					savePageTrackingData(book, user);
				}
			}
		});
	}

	private void savePageTrackingData(final IBook book, final IUser user)
	{
		KitabooServiceAPI.getObject().getServiceAdapter().pageTracking(book, user, new IServiceResponseListener()
		{
			@Override
			public void requestCompleted(IServiceResponse data)
			{
				// the local rows are kept until the server has them
				DBController.getInstance(mContext).getManager().deletePageTrackingData(user.getUserID(), ((PageTrackingServiceResponse) data).getBookID());
			}

			@Override
			public void requestErrorOccured(ServiceException serviceException)
			{
				// No step follows, so only the session check is left to do.
				checkSessionExpired(serviceException, user);
			}
		});
	}

	/**
	 * On 103 the run ends. Unless auto log-off is on, the token is refreshed and the same sync is
	 * requested again.
	 */
	private boolean checkSessionExpired(ServiceException serviceException, IUser user)
	{
		// Without invalid fields, the error is not a session error, and the caller continues its
		// chain.
		if (serviceException == null || serviceException.getInvalidFields() == null || serviceException.getInvalidFields().isEmpty())
		{
			return false;
		}
		// Only the first entry, in the map's iteration order, is examined: if it holds 103, the
		// session counts as expired; a 103 in a later entry is not seen.
		Map.Entry<String, Integer> entry = serviceException.getInvalidFields().entrySet().iterator().next();
		if (entry.getValue() != Constants.SESSION_EXPIRE_ERRORCODE)
		{
			return false;
		}
		// The book loop reads this flag before the next book, and the true result makes each
		// caller stop its chain.
		mIsSessionExpired = true;
		// With auto log-off on, nothing more is done and the run simply ends.
		if (!UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled())
		{
			// Copied into finals because the refresh callback may run after these fields change
			// for a new run.
			final long bookID = mBookID;
			final long userID = user.getUserID();
			KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(user.getToken(), Constants.SERVICETYPES.BOOKBACKGROUNDREQUEST.toString(), new IServiceResponseListener()
			{
				@Override
				public void requestCompleted(IServiceResponse data)
				{
					// The new token is stored first, then a sync for the same book id (0 for all
					// books) and user is queued.
					DBController.getInstance(mContext).getManager().updateUserToken(((RefreshUserTokenResponse) data).getUserVO());
					ServiceManager.getInstance(mContext).addToBackgroundQueue(bookID, userID);
				}

				@Override
				public void requestErrorOccured(ServiceException serviceException)
				{
				}
			});
		}
		return true;
	}
}

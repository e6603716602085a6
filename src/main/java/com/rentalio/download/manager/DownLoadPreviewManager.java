/*
 * Downloads book preview zip archives over HTTP, extracts each one into a folder per book under
 * the preview cache, and reports the result to a listener. addToQue starts one background task per
 * item on a shared thread pool and stores it with its listener in a weak, synchronized map keyed
 * by the item. Each task runs downloadFile and then unZipFile. Both stages post state updates
 * through setState to messageHandler, which finds the queued item by book id and, on an error or
 * when extraction finishes, removes it and calls its listener. A partial wake lock is held while
 * setIsRunning(true) is in effect.
 */
package com.rentalio.download.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;

import com.rentalio.database.interfaces.IDestroyable;
import com.rentalio.download.R;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IPreviewDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadPreviewListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class DownLoadPreviewManager implements IDestroyable {
	/**
	 * Static, so extraction is serialized across every instance of this manager, not only this
	 * one.
	 */
	private static Object _lockObj = new Object();
	private Context _context;
	/**
	 * Preview archives and their extracted folders are both kept here, named by book id.
	 */
	private String extractFolder = Constants.ALLBOOKROOTPATH + "thumbnailcache" + File.separator + "preview";
	private boolean isrunning = false;
	/**
	 * Pairs a running task with the listener that receives its final result; updateInQueue can
	 * swap the listener while the task is still running.
	 */
	private class LoaderListener {
		private AsyncTask<Void, Void, Boolean> _loader;
		private DownloadPreviewListener _listener;

		@SuppressWarnings("unused")
		public LoaderListener(AsyncTask<Void, Void, Boolean> loader, DownloadPreviewListener listener) {
			_loader = loader;
			_listener = listener;
		}
	}

	/**
	 * Weak keys let an entry drop out once nothing else references its item. The synchronized
	 * wrapper guards single calls only, so iteration and compound steps lock on the map itself.
	 */
	private Map<IPreviewDownloadable, LoaderListener> _queLoader;

	public DownLoadPreviewManager(Context context) {
		_context = context;
		_queLoader = Collections.synchronizedMap(new WeakHashMap<IPreviewDownloadable, LoaderListener>());
	}

	public boolean isRunning() {
		// Reports true while any task is queued, even after the flag has been cleared.
		return _queLoader.size() > 0 ? true : isrunning;
	}

	public void setIsRunning(boolean value) {
		isrunning = value;
		// Turning the flag on takes the wake lock, and turning it off releases it.
		if (isrunning) {
			acquireLock();
		} else {
			releaseLock();
		}
	}

	public void addToQue(IPreviewDownloadable vo, DownloadPreviewListener listener) {
		// An item that is already queued (by equals) is ignored, so a second call cannot start a
		// duplicate download or replace its listener.
		if (!_queLoader.containsKey(vo)) {
			AsyncTask<Void, Void, Boolean> loader = createTask(vo);
			LoaderListener loaderListener = new LoaderListener(loader, listener);
			_queLoader.put(vo, loaderListener);
			// Runs on the shared pool instead of AsyncTask's serial default, so several previews
			// can download at once.
			loader.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR);
		}
	}

	public void stopDownload(IPreviewDownloadable object) {
		if (_queLoader.containsKey(object)) {
			synchronized (_queLoader) {
				// cancel(true) interrupts the task. downloadFile sees isCancelled before its next
				// chunk, stops and posts PAUSED, and onCancelled then removes the entry.
				_queLoader.get(object)._loader.cancel(true);
			}
		}
	}

	public void stopAllDownloads() {
        synchronized (_queLoader) {
            // Releases the wake lock first. The entries are not removed here but later, by each
            // task's onCancelled.
            setIsRunning(false);
            Iterator<IPreviewDownloadable> iterator = _queLoader.keySet().iterator();
            while (iterator.hasNext()) {
                IPreviewDownloadable obj = iterator.next();
                _queLoader.get(obj)._loader.cancel(true);
            }
        }
	}

	private AsyncTask<Void, Void, Boolean> createTask(final IPreviewDownloadable object) {
		AsyncTask<Void, Void, Boolean> loader = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					// A null file means the URI was blank or the download failed; in either case
					// the throw below posts DOWNLOAD_ERROR.
					File downloadedFile = downloadFile(DownLoadPreviewManager.this, object,this);

					if (downloadedFile == null) {
						throw new Exception();
					} else {
						// unZipFile catches its own failures and reports them as UNZIP_ERROR, so
						// the task still returns true.
						unZipFile(DownLoadPreviewManager.this, object);
					}
				} catch (Exception e) {
					DownLoadPreviewManager.this.setState(object, BookState.DOWNLOAD_ERROR, 0, 0);
					return false;
				}

				return true;
			}

			@Override
			protected void onCancelled() {

				// Both end callbacks remove the entry, so a finished or cancelled item can be
				// queued again.
				_queLoader.remove(object);
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				_queLoader.remove(object);
			}
		};
		return loader;
	}

	private final String WAKE_LOG_TAG = "WakelockTag";

	@SuppressWarnings("resource")
	private File downloadFile(DownLoadPreviewManager manager, IPreviewDownloadable object,
							  AsyncTask<Void, Void, Boolean> asyncTask) throws Exception {

		File outputFileCache = null;

		// A blank preview URI skips all network work and returns null.
		if (!object.getPreviewUri().trim().equals("")) {
			boolean isFileAlreadyAvailable = false;
			BufferedInputStream input = null;
			RandomAccessFile output = null;
			URL url = new URL(object.getPreviewUri());

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			long downloadedSize = 0;
			try {
				new File(extractFolder).mkdirs();
				outputFileCache = new File(extractFolder, object.getBookID() + ".zip");
				// The connect timeout is 140 seconds and the read timeout is 200 seconds.
				connection.setConnectTimeout(140000);
				connection.setReadTimeout(200000);
				connection.connect();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					long newFileLength = connection.getContentLength();
					if (newFileLength == outputFileCache.length()) {
						isFileAlreadyAvailable = true;
					}
				}
				if (!isFileAlreadyAvailable) {

					// downloadedSize stays 0, so writing always starts at the beginning of the
					// cache file.
					downloadedSize = 0;
					long fsize = connection.getContentLength();
					fsize = fsize + downloadedSize;
					long availSizeInBytes = getAvailableSpaceInBytes();
					// Free space must cover both the archive and its extracted content. A
					// 50,000,000-byte preview needs 100,000,000 bytes free; otherwise ENOSPC is
					// thrown.
					long neededSizeInBytes = (long) (2 * fsize);
					if (availSizeInBytes < neededSizeInBytes) {
						// Not enough space left on storage
						throw new Exception("ENOSPC");
					}

					input = new BufferedInputStream(connection.getInputStream());

					output = new RandomAccessFile(outputFileCache, "rw");
					output.seek(downloadedSize);

					byte data[] = new byte[4096];
					int count;
					int progress = 0;
					manager.setState(object, BookState.DOWNLOADING, downloadedSize, fsize);
					// Reading ends at end of stream or once progress reaches 100. With fsize 8192,
					// two full 4096-byte reads give 100 * 8192 / 8192 = 100 and the loop stops.
					while ((count = input.read(data, 0, data.length)) != -1 && progress != 100) {
						// Checked before each chunk is written, so a cancel takes effect within
						// one 4096-byte read.
						if (asyncTask.isCancelled()) {
							throw new Exception("Stopping Download");
						}
						downloadedSize += count;
						// messageHandler takes no action for DOWNLOADING, so these progress posts
						// do not change the queue.
						manager.setState(object, BookState.DOWNLOADING, downloadedSize, fsize);
						output.write(data, 0, count);
						progress = (int) (100 * downloadedSize / fsize);
					}

				}
			} catch (Exception e) {
				// Only an exception whose message contains ENOSPC shows the out-of-space alert.
				// Every failure then posts PAUSED if the task was cancelled, otherwise
				// DOWNLOAD_ERROR, and the method returns null.
				if ((e.getMessage() != null) && (e.getMessage().contains("ENOSPC"))) {
					Message msg = new Message();
					msg.obj = _context.getResources().getString(R.string.alert_no_space_left_on_device);
					messageHandler.sendMessage(msg);
				}
				e.printStackTrace();
				if (asyncTask.isCancelled()) {
					manager.setState(object, BookState.PAUSED, 0, 0);
				} else {
					manager.setState(object, BookState.DOWNLOAD_ERROR, 0, 0);
				}
				outputFileCache = null;
			} finally {
				// input and output are checked separately, as output can fail to open after input.
				if (output != null) {
					try {
						output.close();
					} catch (Exception e2) {
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (Exception e2) {
					}
				}
				// Disconnects whether the transfer finished, failed or was cancelled.
				connection.disconnect();
			}
		}


		return outputFileCache;

	}

	private void unZipFile(DownLoadPreviewManager manager, IPreviewDownloadable object) {
		File zipFile = new File(extractFolder, object.getBookID() + ".zip");
		File extractTo = new File(extractFolder, "" + object.getBookID());

		synchronized (_lockObj) {
			try {
				ZipFile zip = new ZipFile(zipFile);

				@SuppressWarnings("rawtypes") List headers = zip.getFileHeaders();
				// Any earlier extraction for this book is deleted first, so stale files do not mix
				// with the new ones.
				if (extractTo.exists()) {
					deleteDir(extractTo);
				}
				String extractRoot = extractTo.getCanonicalPath();
				for (int i = 0; i < headers.size(); i++) {

					FileHeader header = (FileHeader) headers.get(i);
					String entryPath = new File(extractTo, header.getFileName()).getCanonicalPath();
					// Keeps every entry inside extractTo. With root .../preview/42, an entry
					// "../43/a" resolves to .../preview/43/a and is rejected. Adding the separator
					// also stops .../preview/421 from passing as a prefix match.
					if (!entryPath.equals(extractRoot) && !entryPath.startsWith(extractRoot + File.separator)) {
						throw new Exception("Invalid zip entry: " + header.getFileName());
					}
					zip.extractFile(header, extractTo.getAbsolutePath());
					// Reports i out of the header count, so progress is 0-based and reaches the
					// count minus one on the last entry.
					manager.setState(object, BookState.UNZIPPING, i, headers.size());
				}

				// The archive is deleted only after every entry has been extracted.
				zipFile.delete();

				manager.setState(object, BookState.UNZIPPED, 0, 0);
			} catch (Exception e) {
				if ((e.getMessage() != null) && (e.getMessage().contains("ENOSPC"))) {
					Message msg = new Message();
					msg.obj = _context.getResources().getString(R.string.alert_no_space_left_on_device);
					messageHandler.sendMessage(msg);
				}
				zipFile.delete();
				extractTo.delete();
				e.printStackTrace();
				manager.setState(object, BookState.UNZIP_ERROR, 0, 0);
			}
		}
	}

	/**
	 * Deletes depth first and stops at the first child that cannot be deleted, returning false; a
	 * plain file is simply deleted.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public static long getAvailableSpaceInBytes() {
		long availableSpace = -1L;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are widened to long before multiplying, so large volumes do not overflow an
		// int: 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
		availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		return availableSpace;
	}

	/**
	 * Matches on book id instead of equals, then re-keys the entry under the new item with the new
	 * listener. The running task keeps going but reports to the caller's listener.
	 */
	public void updateInQueue(IPreviewDownloadable item, DownloadPreviewListener listener) {
		Set<IPreviewDownloadable> s = this._queLoader.keySet();
		IPreviewDownloadable matchingTask = null;
		Iterator<IPreviewDownloadable> iterator = s.iterator();
		while (iterator.hasNext()) {
			IPreviewDownloadable temptask = iterator.next();
			if (temptask.getBookID() == item.getBookID()) {
				matchingTask = temptask;
				break;
			}
		}
		if (matchingTask != null) {
			synchronized (_queLoader) {
				LoaderListener obj = _queLoader.remove(matchingTask);
				obj._listener = listener;
				_queLoader.put(item, obj);
			}
		}
	}

	private void onTaskComplete(IPreviewDownloadable task) {
		synchronized (_queLoader) {
			// Removing the entry and calling the listener both happen under the map lock.
			DownloadPreviewListener listener = _queLoader.remove(task)._listener;
			listener.downloadPreviewCompleted(task);
		}
		// When this was the last queued item, the running flag is cleared and the wake lock is
		// released.
		if (_queLoader.size() == 0) {
			setIsRunning(false);
		}
	}

	private void onTaskError(IPreviewDownloadable task) {
		synchronized (_queLoader) {
			DownloadPreviewListener listener = _queLoader.remove(task)._listener;
			listener.downloadPreviewError(task);
		}
		if (_queLoader.size() == 0) {
			setIsRunning(false);
		}
	}

	@Override
	public void destroy() {
		stopAllDownloads();
	}

	PowerManager.WakeLock _wakeLock;

	public void acquireLock() {
		if (_wakeLock == null) {
			// A partial wake lock keeps the CPU running with the screen off. The null check means
			// repeated calls acquire it only once.
			_wakeLock = ((PowerManager) _context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOG_TAG);
			_wakeLock.acquire();
		}
	}

	public void releaseLock() {
		if (_wakeLock != null) {
			_wakeLock.release();
		}
		// Cleared even if no lock was ever acquired, so the next acquireLock creates a fresh one.
		_wakeLock = null;
	}

	@SuppressWarnings("unchecked")
	public void setState(IPreviewDownloadable object, BookState state, float progess, float total) {
		// The slots are state, book id, progress and total. messageHandler reads and casts these
		// four slots by index, so any change must be made in both places.
		Object[] objColl = new Object[4];// should increase the object array
		// size when further object(s)
		// added.
		objColl[0] = state;
		objColl[1] = object.getBookID();
		objColl[2] = progess;
		objColl[3] = total;

		Message msg = new Message();
		msg.obj = objColl;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that created this manager.
	 */
	private final Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any cast failure ends handling of that message silently.
			try {
				Object[] vars = (Object[]) ((Object[]) msg.obj);
				BookState state = (BookState) vars[0];
				long bookID = (Long) vars[1];
				float progress = (Float) vars[2];
				float total = (Float) vars[3];
				// Items that are no longer queued are skipped, so late messages for a removed book
				// do nothing.
				IPreviewDownloadable task = findTaskFromQueue(bookID);
				if (task == null) {
					return;
				}
				if (task.getBookID() == bookID) {
					// Only the two error states and UNZIPPED act; DOWNLOADING, UNZIPPING and
					// PAUSED messages fall through unhandled.
					switch (state) {
						case DOWNLOAD_ERROR:
							onTaskError(task);
							break;
						case UNZIP_ERROR:
							// On an extraction failure the item itself is told before its
							// listener, just as with completion at UNZIPPED.
							task.downloadPreviewError();
							onTaskError(task);
							break;
						case UNZIPPED:
							task.downloadPreviewCompleted();
							onTaskComplete(task);
							break;

					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Scans the queue in order and returns the first item with that book id, or null.
	 */
	private IPreviewDownloadable findTaskFromQueue(long bookID) {
		Set<IPreviewDownloadable> s = _queLoader.keySet();
		IPreviewDownloadable matchingTask = null;
		Iterator<IPreviewDownloadable> iterator = s.iterator();
		while (iterator.hasNext()) {
			IPreviewDownloadable temptask = iterator.next();
			if (temptask.getBookID() == bookID) {
				matchingTask = temptask;
				break;
			}
		}
		return matchingTask;
	}
}

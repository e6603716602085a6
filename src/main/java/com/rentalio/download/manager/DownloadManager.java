/*
 * Downloads book archives over HTTP and extracts them into a folder per book. addToQue records
 * each IDownloadable with its background task and completion listener in a shared, synchronized
 * map, then runs the task on a global thread pool. The task resumes or restarts the download
 * through downloadFile, then hands the file to unZipFile or untar. Every state and progress change
 * goes through setState, which posts a message to messageHandler; the handler finds the queued
 * item by book ID, updates it and calls the listener when the item finishes or fails. Extraction
 * runs under a static lock so only one archive is unpacked at a time.
 */
package com.rentalio.download.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;

import com.rentalio.database.interfaces.IDestroyable;
import com.rentalio.download.R;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * The queue map is the single record of active work: isRunning, getDownloadingQueue and the
 * handler's book-ID lookup all read it, and the tasks remove their own entries when they end or
 * are cancelled.
 */
public class DownloadManager implements IDestroyable {

    private String bookFolder = Constants.ALLBOOKROOTPATH;

    /**
     * Static, so the one-archive-at-a-time rule holds across every DownloadManager instance, not
     * only within one.
     */
    private static Object mLockObj = new Object();

    /**
     * Weak keys mean an entry can disappear once nothing else holds its IDownloadable, and the
     * synchronized wrapper guards single calls only, which is why iteration and compound steps
     * below lock the map itself.
     */
    private Map<IDownloadable, LoaderListener> mQueLoader;
    private Context mContext;
    PowerManager.WakeLock mWakeLock;
    /**
     * Only written here; isRunning reads the queue size instead.
     */
    private boolean mIsrunning = false;
    private final String WAKE_LOG_TAG = "WakelockTag";

    private static final String FILEEXT_ZIP = ".zip";
    private static final String FILEEXT_TAR = ".tar";

    public DownloadManager(Context context) {
        mContext = context;
        mQueLoader = Collections.synchronizedMap(new WeakHashMap<IDownloadable, LoaderListener>());
    }

    /**
     * True while at least one item is queued, downloading or extracting.
     */
    public boolean isRunning() {
        return mQueLoader.size() > 0;
    }

    /**
     * Ties the wake lock to the flag, so passing false is also how the lock is released.
     */
    public void setIsRunning(boolean value) {
        this.mIsrunning = value;
        if (mIsrunning) {
            // Download started
            // acquire lock
            acquireLock();
        } else {
            // Download finished
            // release lock
            releaseLock();
        }
    }

    /**
     * A task is built on every call, but it only runs when the item is not already queued, so a
     * duplicate add is ignored without starting a second download.
     */
    public void addToQue(IDownloadable download, long userID, DownloadCompleteListener listener) {
        AsyncTask<Void, Void, Void> loader = createTask(download, userID);
        LoaderListener loaderListener = new LoaderListener(loader, listener);

        if (!mQueLoader.containsKey(download)) {
            mQueLoader.put(download, loaderListener);
            download.setCurrentState(BookState.IN_QUEUE);
            loader.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The item is marked as waiting before the cancel, and cancel(true) may interrupt the running
     * transfer; the task's onCancelled hook then removes the queue entry.
     */
    public void stopDownload(IDownloadable object) {
        if (mQueLoader.containsKey(object)) {
            synchronized (mQueLoader) {
                object.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);
                mQueLoader.get(object).mLoader.cancel(true);
            }
        }
    }

    /**
     * The wake lock is released first, and each task is cancelled while the map is locked so the
     * iteration sees a stable key set.
     */
    public void stopAllDownloads() {
        synchronized (mQueLoader) {
            setIsRunning(false); // release lock
            Iterator<IDownloadable> iterator = mQueLoader.keySet().iterator();
            while (iterator.hasNext()) {
                IDownloadable obj = iterator.next();
                mQueLoader.get(obj).mLoader.cancel(true);
            }
        }
    }

    private class LoaderListener {
        private AsyncTask<Void, Void, Void> mLoader;
        private DownloadCompleteListener mListener;

        public LoaderListener(AsyncTask<Void, Void, Void> loader,
                              DownloadCompleteListener listener) {
            mLoader = loader;
            mListener = listener;
        }
    }


    // Download subtype of AysncTask
    private AsyncTask<Void, Void, Void> createTask(IDownloadable object, long userID) {

        final IDownloadable object1 = object;
        final long userID1 = userID;

        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {

            // Picks the archive type from the URI, downloads, then extracts; any exception thrown
            // before downloadFile's own handling is only printed, so no state message is posted
            // for it.
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Bundle args = new Bundle();
                    String fileExt = null;

                    // Any URI containing ".tar" anywhere is treated as a tar archive; everything
                    // else is handled as a zip.
                    if (object1.getDownloadURI().contains(FILEEXT_TAR)) {
                        fileExt = FILEEXT_TAR;
                    } else {
                        fileExt = FILEEXT_ZIP;
                    }

                    // A null result means the download failed or was cancelled and its state was
                    // already posted, so extraction is skipped.
                    File downloadedFile = downloadFile(DownloadManager.this, object1, this, fileExt);
                    if (downloadedFile != null) {
                        if (fileExt.equals(FILEEXT_ZIP)) {
                            unZipFile(userID1, DownloadManager.this, object1,
                                    fileExt);
                        } else if (fileExt.equals(FILEEXT_TAR)) {
                            untar(DownloadManager.this, object1, fileExt);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            // Both end hooks drop the entry, so a finished or cancelled task no longer counts
            // toward isRunning.
            @Override
            protected void onCancelled() {
                mQueLoader.remove(object1);
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                mQueLoader.remove(object1);
            }
        };

        return loader;
    }

    // Downloading Task
    private File downloadFile(DownloadManager manager, IDownloadable object,
                              AsyncTask<Void, Void, Void> asyncTask, String fileExt) throws Exception {
        File file = null;
        int progress = 0;
        URL url = null;
        long total = 0;

        // The connection is opened outside the try, so a malformed URI throws straight to the
        // caller.
        url = new URL(object.getDownloadURI());
        HttpURLConnection c = (HttpURLConnection) url.openConnection();

        BufferedInputStream in = null;
        RandomAccessFile out = null;

        try {
            file = new File(Constants.ALLBOOKROOTPATH, object.getBookID() + fileExt);
            file.getParentFile().mkdirs();
            boolean resumeDownload = false;
            // A partial file from an earlier attempt is resumed by asking for the bytes after its
            // current length; for example, a 5000-byte file sends "Range: bytes=5000-".
            if (file.exists()) {
                c.setAllowUserInteraction(true);
                c.setRequestProperty("Range", "bytes=" + (file.length()) + "-");
            }

            c.setConnectTimeout(14 * 1000);
            c.setReadTimeout(20 * 1000);
            c.connect();
            String range = null;
            long contentLength;
            // Anything other than 200 is treated as a possible partial response whose
            // Content-Range start offset becomes the write position.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                contentLength = c.getContentLength();
                range = c.getHeaderField("content-range");
                if (range != null) {
                    // The first six characters are dropped before splitting, so "bytes
                    // 5000-9999/10000" yields "5000" as parts[0]; an offset that cannot be parsed
                    // skips the transfer.
                    String parts[] = (range.substring("bytes=".length())).split("-");
                    try {
                        total = Long.valueOf(parts[0]);
                    } catch (NumberFormatException e) {
                        resumeDownload = true;
                    }
                }
                // A local file whose length equals the resume offset plus the server's remaining
                // length is taken as complete and goes straight to extraction.
                if ((contentLength + total) == file.length()) {
                    // if file length fetch from server is same as file in stored then just start unzipping
                    resumeDownload = true;
                }
            }
            // Here resumeDownload set to true means the transfer is skipped and the existing file
            // is returned for extraction.
            if (!resumeDownload) {
                // Without a Content-Range the server is sending the whole file, so an old partial
                // copy is deleted and writing starts from offset zero.
                if ((range == null) && file.exists()) {
                    file.delete();
                }
                // Turns the server's remaining length into the full archive size; for example,
                // 5000 already held plus 3000 remaining gives 8000.
                contentLength = (c.getContentLength() + total);
                long spaceAvailable = getAvailableSpaceInBytes();

                // Twice the archive size is required because the archive and its extracted
                // contents exist on disk together until extraction deletes the archive; the ENOSPC
                // message is recognised by the catch below.
                if (spaceAvailable < contentLength * 2) {
                    throw new Exception("ENOSPC");
                }

                in = new BufferedInputStream(c.getInputStream());
                out = new RandomAccessFile(file, "rw");
                // Writing starts at the resume offset, so existing bytes are kept and new ones are
                // appended after them.
                out.seek(total);

                byte[] buffer = new byte[1024 * 4];
                int len1 = 0;
                manager.setState(object, BookState.DOWNLOADING, total,
                        contentLength);
                // The loop reads 4 KiB chunks until end of stream or until progress reaches 100,
                // checking for cancellation before each write and posting progress after every
                // chunk.
                while ((len1 = in.read(buffer, 0, buffer.length)) != -1
                        && progress != 100) {
                    if (asyncTask.isCancelled()) {
                        throw new Exception("Stopping Download");
                    }
                    total += len1;
                    manager.setState(object, BookState.DOWNLOADING, total,
                            contentLength);
                    out.write(buffer, 0, len1);
                    // Integer percentage of the full size; for example, 6000 of 8000 bytes gives
                    // 75.
                    progress = (int) ((total * 100) / contentLength);
                }
            }
        } catch (Exception e) {
            // Out of space shows an alert and posts DOWNLOAD_ERROR, a cancelled task posts PAUSED
            // so it can resume later, and any other failure posts DOWNLOAD_ERROR; each leaves the
            // partial file on disk.
            if ((e.getMessage() != null) && (e.getMessage().contains("ENOSPC"))) {
                Message msg = new Message();
                Object[] objColl = {BookState.DOWNLOAD_ERROR, mContext.getResources().getString(R.string.alert_no_space_left_on_device)};
                msg.obj = objColl;
                messageHandler.sendMessage(msg);
                manager.setState(object, BookState.DOWNLOAD_ERROR, 0, 0);
            } else {
                if (asyncTask.isCancelled()) {
                    manager.setState(object, BookState.PAUSED, 0, 0);
                } else {
                    manager.setState(object, BookState.DOWNLOAD_ERROR, 0, 0);
                }
            }
            e.printStackTrace();
            // Returning null tells the caller not to extract.
            return null;
        } finally {

            if (out != null) {
                try {
                    out.close();
                    in.close();
                } catch (Exception e) {
                }
            } else if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            c.disconnect();
        }
        return file;
    }

    // UnZip Task
    private void unZipFile(long userID, DownloadManager manager, IDownloadable object, String fileExt) {
        // The archive name matches the one downloadFile wrote (book ID plus extension), and the
        // book's folder is the same path without the extension.
        File zipFile = new File(Constants.ALLBOOKROOTPATH + object.getBookID() + fileExt);
        File extractTo = new File(Constants.ALLBOOKROOTPATH + object.getBookID());

        // Only one archive is extracted at a time
        synchronized (mLockObj) {
            try {
                ZipFile tmpZip = new ZipFile(zipFile);
                List<FileHeader> fh = tmpZip.getFileHeaders();
                // Any earlier extraction is removed first so files from an older copy cannot mix
                // with the new one.
                if (extractTo.exists()) {
                    deleteDir(extractTo);
                }
                if (!extractTo.exists()) {
                    extractTo.mkdirs();
                }

                for (int i = 0; i < fh.size(); i++) {
                    // Entries with empty names are skipped, and each remaining entry must resolve
                    // inside the book folder before it is written, so names using ".." cannot
                    // write elsewhere.
                    if (!fh.get(i).getFileName().equals("")) {
                        if (!isWithinDirectory(extractTo, new File(extractTo, fh.get(i).getFileName()))) {
                            throw new IOException("Entry outside target directory: " + fh.get(i).getFileName());
                        }
                        tmpZip.extractFile(fh.get(i), extractTo.getAbsolutePath());
                        // Progress is the entry index against the entry count, so a 40-entry
                        // archive reports 0 through 39 of 40.
                        manager.setState(object, BookState.UNZIPPING, i, fh.size());
                    }
                }
                // The archive is deleted only after every entry is extracted, and UNZIPPED then
                // triggers the completion path in the handler.
                zipFile.delete();
                manager.setState(object, BookState.UNZIPPED, 0, 0);
            } catch (Exception e) {
                if ((e.getMessage() != null) && (e.getMessage().contains("ENOSPC"))) {
                    Message msg = new Message();
                    Object[] objColl = {BookState.UNZIP_ERROR, mContext.getResources().getString(R.string.alert_no_space_left_on_device)};
                    msg.obj = objColl;
                    messageHandler.sendMessage(msg);
                }
                // On failure both the archive and the partial folder are removed, so the next
                // attempt downloads afresh.
                zipFile.delete();
                if (extractTo.isDirectory()) {
                    deleteRecursive(extractTo);
                } else {
                    extractTo.delete();
                }
                e.printStackTrace();
                manager.setState(object, BookState.UNZIP_ERROR, 0, 0);
            }
        }
    }

    /**
     * Each file or folder is renamed to its path with the current time in milliseconds appended
     * and deleted under that name; the final delete on the original path covers the case where the
     * rename failed.
     */
    private void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        File to = new File(fileOrDirectory.getAbsolutePath()
                + System.currentTimeMillis());
        fileOrDirectory.renameTo(to);
        to.delete();
        fileOrDirectory.delete();
    }

    private void untar(DownloadManager manager, IDownloadable object, String fileExt)
            throws IOException {
        File tarFile = new File(Constants.ALLBOOKROOTPATH + object.getBookID() + fileExt);
        File extractTo = new File(Constants.ALLBOOKROOTPATH + object.getBookID());

        // The tar stream is opened before taking the extraction lock, and a missing archive throws
        // IOException straight to the task.
        TarArchiveInputStream tarArchiveInputStream = new TarArchiveInputStream(new FileInputStream(tarFile));

        // Only one archive is extracted at a time
        synchronized (mLockObj) {
            try {
                extractTo.mkdirs();
                ArchiveEntry tarEntry = tarArchiveInputStream
                        .getNextEntry();
                while (tarEntry != null) {
                    // Leading "./" segments are stripped, and the same containment check as for
                    // zips rejects entries that resolve outside the book folder.
                    File destPath = new File(extractTo, tarEntry.getName().replace("./", ""));
                    if (!isWithinDirectory(extractTo, destPath)) {
                        throw new IOException("Entry outside target directory: " + tarEntry.getName());
                    }

                    // Tar progress is the number of archive bytes read against the archive's size
                    // on disk, rather than an entry count.
                    manager.setState(object, BookState.UNZIPPING, tarArchiveInputStream.getBytesRead(), tarFile.length());

                    if (tarEntry.isDirectory()) {
                        destPath.mkdir();
                    } else {
                        FileOutputStream fout = new FileOutputStream(destPath);
                        byte[] buffer = new byte[8192];
                        int len;
                        try {
                            while ((len = tarArchiveInputStream.read(buffer)) != -1) {
                                fout.write(buffer, 0, len);
                            }
                        } finally {
                            fout.close();
                        }
                    }
                    tarEntry = tarArchiveInputStream.getNextEntry();
                }
            } catch (Exception e) {
                if ((e.getMessage() != null) && (e.getMessage().contains("ENOSPC"))) {
                    Message msg = new Message();
                    Object[] objColl = {BookState.UNZIP_ERROR, mContext.getResources().getString(R.string.alert_no_space_left_on_device)};
                    msg.obj = objColl;
                    messageHandler.sendMessage(msg);
                }
                tarFile.delete();
                deleteRecursive(extractTo);
                e.printStackTrace();
                manager.setState(object, BookState.UNZIP_ERROR, 0, 0);
            } finally {
                // Runs in every case, so the archive is deleted and the stream closed whether
                // extraction succeeded or not.
                tarFile.delete();
                tarArchiveInputStream.close();
                manager.setState(object, BookState.UNZIPPED, 0, 0);
            }
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison.
     */
    private boolean isWithinDirectory(File dir, File target) throws IOException {
        String basePath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding the separator stops sibling folders that share a prefix from matching;
        // "/books/123/a" does not pass for "/books/12".
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Depth-first delete that stops at the first child it cannot remove and returns false;
     * otherwise the result of deleting the folder itself.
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

    /**
     * Measures free space on external storage, which is where the size check in downloadFile
     * compares against.
     */
    public static long getAvailableSpaceInBytes() {
        long availableSpace;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        // Both factors are widened to long before multiplying; 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, beyond the int range.
        availableSpace = (long) stat.getAvailableBlocks()
                * (long) stat.getBlockSize();
        return availableSpace;
    }

    /**
     * Moves an existing queue entry onto a new IDownloadable with the same book ID and attaches
     * the new listener, while the running task keeps going; this works because state messages
     * carry the book ID, not the object.
     */
    public void updateInQueue(IDownloadable item, DownloadCompleteListener listener) {

        IDownloadable matchingTask = null;
        Set<IDownloadable> s = mQueLoader.keySet();
        IDownloadable temptask;
        Iterator<IDownloadable> iterator = s.iterator();
        while (iterator.hasNext()) {
            temptask = iterator.next();
            // Book IDs are compared as strings ignoring case, and the first match wins.
            if (("" + temptask.getBookID()).equalsIgnoreCase("" + item.getBookID())) {
                matchingTask = temptask;
                break;
            }
        }
        if (matchingTask != null) {
            synchronized (mQueLoader) {
                LoaderListener obj = mQueLoader.remove(matchingTask);
                obj.mListener = listener;
                mQueLoader.put(item, obj);
                item.setCurrentState(BookState.IN_QUEUE);
            }
        }
    }

    /**
     * Removes the entry and reports success to its listener; both branches of the client check
     * make the same call.
     */
    private void onTaskComplete(IDownloadable task) {
        synchronized (mQueLoader) {
            DownloadCompleteListener listener = mQueLoader.remove(task).mListener;
            // Client-specific condition
            if (Utils.clientIDCheck(mContext).equals("porto")) {
                listener.downloadCompleted(task, true);
            } else { // Other Clients code
                listener.downloadCompleted(task, true);
            }
        }
        // Clears the running flag once the queue is empty; the wake lock is left unchanged here.
        if (mQueLoader.size() == 0) {
            mIsrunning = false;
        }
    }

    /**
     * Removes the entry and tells its listener the download was interrupted, used for pause,
     * download error and extraction error alike.
     */
    private void onTaskError(IDownloadable task) {
        synchronized (mQueLoader) {
            DownloadCompleteListener listener = mQueLoader.remove(task).mListener;
            listener.downloadIntrrupted(task);
        }
        if (mQueLoader.size() == 0) {
            mIsrunning = false;
        }
    }

    @Override
    public void destroy() {
        stopAllDownloads();
    }

    // /////////////Wake Lock Methods //////////////
    // wake lock prevents entering into pause state
    public void acquireLock() {
        // At most one partial wake lock is held, which keeps the CPU running while the screen is
        // off; repeated calls do nothing.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOG_TAG);
            mWakeLock.acquire();
        }
    }

    /**
     * Clearing the field lets the next acquireLock create a fresh lock.
     */
    public void releaseLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    /**
     * Created with no looper argument, so it runs on the looper of the thread that built the
     * manager, which serialises all state updates there.
     */
    @SuppressLint("HandlerLeak")
    // to rectify android lint error in handler
    private final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {

                // Two message shapes arrive: [state, bookID, progress, total] from setState, and
                // [state, no-space text] for the storage alert.
                Object[] vars = (Object[]) msg.obj;
                BookState state = (BookState) vars[0];
                String bookID = vars[1].toString();

                // A second element containing the no-space text is shown as an alert and is not
                // matched against any book.
                if (bookID.contains(mContext.getResources().getString(R.string.alert_no_space_left_on_device))) {

                    DialogUtils.showOKAlert(null, 0, mContext, bookID, mContext.getResources().getString(R.string.alert_no_space_left_msg), null);
                } else {

                    float progress = 0;
                    // Progress values arrive as boxed Float because setState takes float
                    // parameters.
                    if (vars.length >= 3) {
                        progress = (Float) vars[2];
                    }

                    float total = 0;
                    if (vars.length >= 4) {
                        total = (Float) vars[3];
                    }
                    // Messages for a book no longer in the queue are dropped, and any exception in
                    // the handler is only printed.
                    IDownloadable task = findTaskFromQueue(bookID);

                    if (task != null && ("" + task.getBookID()).equalsIgnoreCase(bookID)) {

                        switch (state) {
                            case DOWNLOADING:
                                task.setCurrentState(BookState.DOWNLOADING);
                                task.updateProgress(progress, total);
                                break;
                            case PAUSED:
                                task.setCurrentState(BookState.PAUSED);
                                task.downloadError();
                                onTaskError(task);
                                break;
                            case DOWNLOAD_ERROR:
                                task.setCurrentState(BookState.DOWNLOAD_ERROR);
                                onTaskError(task);
                                break;
                            case COMPLETED:
                                task.setCurrentState(BookState.COMPLETED);
                                break;
                            case UNZIPPING:
                                task.setCurrentState(BookState.UNZIPPING);
                                task.updateProgress(progress, total);
                                break;
                            case UNZIP_ERROR:
                                task.setCurrentState(BookState.UNZIP_ERROR);
                                task.downloadError();
                                onTaskError(task);
                                break;
                            case UNZIPPED:
                                task.setCurrentState(BookState.UNZIPPED);
                                task.downloadCompleted();
                                onTaskComplete(task);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Each call posts one message, so progress and state reach IDownloadable objects only on the
     * handler's thread; long byte counts become float here, so counts above 16,777,216 lose
     * precision.
     */
    public void setState(IDownloadable object, BookState state, float progress,
                         float total) {
        Object[] objColl = {state, object.getBookID(), progress, total};
        Message msg = new Message();
        msg.obj = objColl;
        messageHandler.sendMessage(msg);
    }


    /**
     * This method is used to return downloading Queue.
     *
     * @return the array list of IDownloadable objects in Queue.
     */
    public ArrayList<IDownloadable> getDownloadingQueue() {

        // A copy of the keys is returned, so the caller can iterate it while the queue keeps
        // changing.
        ArrayList<IDownloadable> tempDownloadingBook = new ArrayList<IDownloadable>();
        if ((mQueLoader != null) && (!mQueLoader.isEmpty())) {
            tempDownloadingBook.addAll(mQueLoader.keySet());
        }

        return tempDownloadingBook;
    }

    /**
     * This method is used to Find Item from downloading Queue.
     *
     * @param isbn the book ISBN
     * @return the IDownloadable objests.
     */
    private IDownloadable findTaskFromQueue(String isbn) {

        IDownloadable matchingTask = null;
        Set<IDownloadable> s = mQueLoader.keySet();
        IDownloadable temptask;
        Iterator<IDownloadable> iterator = s.iterator();
        while (iterator.hasNext()) {
            temptask = iterator.next();
            // The ID is turned into a string by appending an empty string, then compared ignoring
            // case; the first match is returned, or null when none is found.
            if (( temptask.getBookID() + "").equalsIgnoreCase(isbn)) {
                matchingTask = temptask;
                break;
            }
        }

        return matchingTask;
    }
}

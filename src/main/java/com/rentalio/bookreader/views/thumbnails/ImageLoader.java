/*
 * Loads bitmaps for book image paths one request at a time on a background executor and hands each
 * result to a listener. addToQue stores the request under its listener and calls nextItem, which
 * starts a request only when none is running. When a task finishes or is cancelled, onTaskComplete
 * clears the current request and starts the next, so requests run one after another. parseBitmap
 * resolves the path through ConversionUtils, decodes a downsampled bitmap and deletes the resolved
 * copy.
 */
package com.rentalio.bookreader.views.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.rentalio.bookreader.encryption.ConversionUtils;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ImageLoader {

    /**
     * Keyed weakly by listener: a pending entry disappears once its listener is no longer
     * referenced elsewhere, and adding again for the same listener replaces its earlier request.
     * The iteration order is not insertion order.
     */
    private Map<OnImageLoaded, InfoImages> _que = Collections.synchronizedMap(new WeakHashMap<OnImageLoaded, InfoImages>());
    private ImageCache _cache = new ImageCache();
    private InfoImages _currentTask;
    private AsyncTask<InfoImages, Void, Bitmap> _task;
    private Context _context;

    public ImageLoader(Context cx) {
    	_context = cx;
    }

    /**
     * The request is queued and nextItem is called; while another task is running the request
     * waits until onTaskComplete picks it up.
     */
    public void addToQue(OnImageLoaded listener, String absolutePath, int width, int height) {
        Bitmap bm = null;
        if (bm==null) {
            InfoImages info = new InfoImages(absolutePath, width, height, listener);
            _que.put(listener, info);
            nextItem();
        } else {
            listener.onImageLoadStarted();
            listener.onImageLoadComplete(bm);
        }
    }

    /**
     * A pending request is simply dropped; if the listener's request is the one running, its task
     * is cancelled with interruption and onCancelled then notifies the listener and starts the
     * next request.
     */
    public void removefromQue(OnImageLoaded listener) {
        synchronized (_que) {
            if (_que.containsKey(listener)) {
                _que.remove(listener);
            } else if (_currentTask != null && _currentTask._listener.get() == listener) {
                if (_task != null) {
                    _task.cancel(true);
                }
            }
        }
    }

    /**
     * After the running task is cancelled, onCancelled calls onTaskComplete, which finds the queue
     * empty and starts nothing.
     */
    public void clearQue() {
        _que.clear();
        if (_task != null)
            _task.cancel(true);
    }

    public void clearCache() {
        _cache.clearCache();
    }

    /**
     * The loop body runs at most once because of the break: it removes whichever entry the map
     * iterates first, reports the start, and launches a task for it.
     */
    private synchronized void nextItem() {
        if (_currentTask == null) {
            synchronized (_que) {
                Set<OnImageLoaded> s = _que.keySet();
                Iterator<OnImageLoaded> iterator = s.iterator();
                while (iterator.hasNext()) {
                    OnImageLoaded temp = iterator.next();
                    _currentTask = _que.remove(temp);
                    temp.onImageLoadStarted();
                    if (Build.VERSION.SDK_INT < 11)
                        _task = new AsyncImageLoader().execute(_currentTask);
                    else
                        _task = new AsyncImageLoader().executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, _currentTask);
                    break;
                }
            }
        }
    }

    /**
     * Called from onPostExecute or onCancelled on the main thread, so the next request starts only
     * after the current one has ended.
     */
    private void onTaskComplete() {
        _task = null;
        _currentTask = null;
        nextItem();
    }

    private void cacheImage(String name, Bitmap bitmap) {
        _cache.put(name, bitmap);
    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with the chosen
     * sample factor. Returns null if either stream fails with an IOException.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            //The new size we want to scale to
            final int REQUIRED_WIDTH = 150;
            final int REQUIRED_HIGHT = 150;

            //Find the correct scale value. It should be the power of 2.
            int scale = 1;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;

            // Halves while both halves stay at least 150: a 1200x800 image goes to 600x400 (scale
            // 2), then 300x200 (scale 4), then stops because 100 < 150, so it decodes at about
            // 300x200. Images under 300 in either side decode at full size.
            while (true) {
                if (width_tmp / 2 < REQUIRED_WIDTH || height_tmp / 2 < REQUIRED_HIGHT) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream fis2 = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis2, null, o2);
            fis2.close();
        } catch (IOException e) {
        }

        return b;
    }

    /**
     * Any exception from ConversionUtils falls back to reading the path directly. A decode failure
     * yields null rather than throwing.
     */
    private Bitmap parseBitmap(String path, int width, int height) {

        File file = null;

        try {
            file = (File) ConversionUtils.getAssetFromPath(_context, path, 4, GlobalDataManager.getInstance().getLocalBookData().getBookISBN()+new File(path).getName());
        } catch (Exception e) {
            file = new File(path);
        }
        
        Bitmap bitmap = null;

        try {
            bitmap = decodeFile(file);
        } catch (Exception er) {
            er.printStackTrace();
        }
        // The decrypted copy is not needed once decoded; the book's own file stays.
        if (!file.equals(new File(path))) {
            file.delete();
        }

        return bitmap;
    }
    
    /**
     * Doubles the factor while both half-dimensions divided by it stay above the request: for a
     * 1000x1000 image and a 100x100 request, 500/4 = 125 > 100 gives 8, then 500/8 = 62 stops, so
     * the result is 8 (125x125).
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    
    /**
     * Reads the path directly with BitmapFactory, without the ConversionUtils step used by
     * parseBitmap.
     */
    public Bitmap decodeSampledBitmapFromPath(String path,
            int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // The listener interface for getting the image in callback
    public interface OnImageLoaded {

        void onImageLoadComplete(Bitmap bm);

        void onImageLoadCanceled();

        void onImageLoadStarted();

    }

    private class AsyncImageLoader extends AsyncTask<InfoImages, Void, Bitmap> {

        private InfoImages _info;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(InfoImages... params) {
            _info = params[0];
            return parseBitmap(_info._path, _info._width, _info._height);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // If the listener has been collected, the bitmap is neither delivered nor cached, but
            // the loader still moves on to the next request.
            if (_info._listener.get() != null) {
                _info._listener.get().onImageLoadComplete(bitmap);
                // Stored under the request path.
                cacheImage(_info._path, bitmap);
            }
            onTaskComplete();
        }

        @Override
        protected void onCancelled() {
            // The task may be cancelled before it started, or its listener may already be collected
            if (_info != null && _info._listener.get() != null) {
                _info._listener.get().onImageLoadCanceled();
            }
            onTaskComplete();
        }

    }

    /**
     * Holds the listener weakly, so a queued or running request does not keep it alive.
     */
    private class InfoImages {
        private String _path;
        private int _width, _height;
        private WeakReference<OnImageLoaded> _listener;

        private InfoImages(String path, int width, int height, OnImageLoaded listener) {
            _width = width;
            _height = height;
            _listener = new WeakReference<>(listener);
            _path = path;
        }

    }

}

package com.rentalio.kitaboo.constants.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.rentalio.kitaboo.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image (book cover or client logo) into a cache file and shows it in an ImageView.
 * Run it with two strings: the image URL and the cache file's path. A cover is fetched only when
 * its cache file is missing; a logo is always fetched again, since callers show the cached copy
 * first and refresh it this way. The previous cache file is kept when the fetch fails.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "ImageDownloader";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;

	private final WeakReference<ImageView> mImageView;
	private final boolean mIsLogo;
	private final File mCacheFile;

	/**
	 * @param isLogo    true for a logo, which is refreshed even when cached
	 * @param cacheFile where the image is kept; also read when a cover is already cached
	 */
	public ImageDownloader(Context context, ImageView imageView, boolean isLogo, File cacheFile) {
		mImageView = new WeakReference<ImageView>(imageView);
		mIsLogo = isLogo;
		mCacheFile = cacheFile;
	}

	/**
	 * @param params the image URL, then the cache file's path (mCacheFile when absent)
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params.length > 0 ? params[0] : null;
		File cacheFile = params.length > 1 && params[1] != null ? new File(params[1]) : mCacheFile;
		if (cacheFile == null) {
			return null;
		}
		if (!mIsLogo && cacheFile.exists()) {
			return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
		}
		if (url == null || url.trim().isEmpty()) {
			return null;
		}
		if (downloadTo(url.trim(), cacheFile)) {
			return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = mImageView.get();
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Writes the image at url to file, through a temporary file so that a failed fetch leaves an
	 * existing file as it was.
	 *
	 * @return true when file now holds the image
	 */
	static boolean downloadTo(String url, File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File tmp = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setInstanceFollowRedirects(true);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			out = null;
			if (file.exists()) {
				file.delete();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED) {
				Log.e(TAG, "Could not fetch " + url, e);
			}
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (connection != null) {
				connection.disconnect();
			}
			if (tmp.exists()) {
				tmp.delete();
			}
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}
}

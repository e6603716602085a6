package com.rentalio.kitaboo.constants.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;

import java.io.File;

/**
 * Shows book covers from an in-memory LRU cache shared by all instances, fetching a missing cover
 * in the background. Each fetched cover is also written to
 * ALLBOOKROOTPATH/thumbnailcache/&lt;bookID&gt;.png, which the reader shows while a book opens and
 * which stands in for the cover when the fetch fails (e.g. offline).
 */
public class LrImageLoader {

	/** A quarter of the app's memory budget, in KB. */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 4)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	public LrImageLoader(Context context) {
	}

	/**
	 * Shows the cover at url in imageView: at once when it is in memory, otherwise placeholderRes
	 * until it has been fetched. When the view's tag is a String, the cover is only set if the tag
	 * still equals url, so a recycled view does not get another book's cover.
	 */
	public void display(long bookID, String url, ImageView imageView, int placeholderRes) {
		if (url == null || url.isEmpty()) {
			imageView.setImageResource(placeholderRes);
			return;
		}
		Bitmap bitmap = sMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholderRes);
		new CoverTask(bookID, url, imageView).executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Empties the memory cache, so that every cover is fetched again (after the book list was
	 * refreshed and covers may have changed).
	 */
	public void removeCache() {
		sMemoryCache.evictAll();
	}

	private static class CoverTask extends AsyncTask<Void, Void, Bitmap> {
		private final long mBookID;
		private final String mUrl;
		private final ImageView mImageView;

		CoverTask(long bookID, String url, ImageView imageView) {
			mBookID = bookID;
			mUrl = url;
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			File file = new File(Constants.ALLBOOKROOTPATH + "thumbnailcache" + File.separator + mBookID + ".png");
			ImageDownloader.downloadTo(mUrl, file);
			if (!file.exists()) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				sMemoryCache.put(mUrl, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			Object tag = mImageView.getTag();
			if (tag instanceof String && !tag.equals(mUrl)) {
				return;
			}
			mImageView.setImageBitmap(bitmap);
		}
	}
}

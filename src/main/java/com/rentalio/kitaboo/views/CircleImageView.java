package com.rentalio.kitaboo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.ImageDownloader;

import java.io.File;

/**
 * An ImageView cut to the largest circle that fits it, used for profile pictures.
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the picture at url, kept in ALLBOOKROOTPATH/thumbnailcache/profile_&lt;cacheKey&gt;.png.
	 *
	 * @param cacheKey names the cache file, e.g. the user ID
	 * @param useCache true to show the cached file when there is one, false to fetch it again
	 */
	public void setImage(String url, String cacheKey, boolean useCache) {
		setImageDrawable(null);
		File cacheFile = new File(Constants.ALLBOOKROOTPATH + "thumbnailcache" + File.separator + "profile_" + cacheKey
				+ ".png");
		new ImageDownloader(getContext(), this, !useCache, cacheFile).executeOnExecutor(
				GlobalThreadPool.THREAD_POOL_EXECUTOR, url, cacheFile.getAbsolutePath());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

package com.rentalio.bookreader.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.AssetLayout;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;

/**
 * Shows one book page: the whole page drawn once at its fitted size, a sharper patch of the
 * visible part drawn again when the page is zoomed, and the asset layer (links, notes, highlights,
 * pen marks) on top. A spinner shows while the page draws.
 * <p>
 * The page keeps its aspect ratio inside this view. In a two-page spread the first page sits
 * against the right edge and the second against the left edge, so they meet in the middle; a
 * single page is centred.
 */
public abstract class PageView extends ViewGroup {

	private static final int BACKGROUND_COLOR = Color.WHITE;

	protected int mPageNumber;
	/**
	 * The spinner; null once the page has been drawn.
	 */
	protected View mBusyIndicator;
	/**
	 * The asset layer, created once the page size is known.
	 */
	protected AssetLayout mAssetsViewGroup;

	/** The page size in PDF points. */
	private PointF mPageSize;
	/** The size the whole page is drawn at. */
	private Point mSize;
	private int mPagesOnScreen = 1;
	/** Where the page lies in this view. */
	private final Rect mContent = new Rect();

	private final ImageView mEntire;
	private Bitmap mEntireBm;
	private SafeAsyncTask<Void, Void, Bitmap> mDrawEntire;

	private final ImageView mPatch;
	private Bitmap mPatchBm;
	/** The patch area in page pixels, for a page shown mPatchPageSize big. */
	private Rect mPatchArea;
	private Point mPatchPageSize;
	private SafeAsyncTask<Void, Void, Bitmap> mDrawPatch;

	public PageView(Context context) {
		super(context);
		mEntire = new ImageView(context);
		mEntire.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mEntire);
		mPatch = new ImageView(context);
		mPatch.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mPatch);
	}

	/**
	 * Draws part of the page. The page is drawn sizeX x sizeY pixels big, zoomLevel pixels for a
	 * point, and the patch at (patchX, patchY) of patchWidth x patchHeight pixels is returned.
	 */
	abstract protected Bitmap drawPage(int sizeX, int sizeY, int patchX, int patchY, int patchWidth,
			int patchHeight, float zoomLevel);

	abstract protected LinkInfo[] getLinkInfo();

	/**
	 * Called when the asset layer has been added.
	 */
	protected void assetPageAdded() {
	}

	/**
	 * Called when the whole page has been drawn.
	 */
	protected void pageloadfinished() {
	}

	public int getPage() {
		return mPageNumber;
	}

	/**
	 * Empties the view for the given page and shows the spinner until loadPageSafely has drawn it.
	 */
	public void blank(int page) {
		cancelDrawing();
		removeHq();
		mPageNumber = page;
		mEntireBm = null;
		mEntire.setImageBitmap(null);
		mEntire.setBackgroundColor(BACKGROUND_COLOR);
		if (mBusyIndicator == null) {
			ProgressBar progressBar = new ProgressBar(getContext());
			progressBar.setIndeterminate(true);
			mBusyIndicator = progressBar;
			addView(mBusyIndicator);
		}
		mBusyIndicator.setVisibility(VISIBLE);
	}

	/**
	 * Lays the page out for its size in points and draws it in the background. pagesOnScreen
	 * pages share the width of the pages container. A launch picture (isDummy) is shown as it is
	 * instead of drawing the page.
	 */
	public void loadPageSafely(int page, PointF size, int pagesOnScreen, boolean isDummy, Bitmap dummyBitmap) {
		mPageNumber = page;
		mPageSize = size;
		mPagesOnScreen = Math.max(1, pagesOnScreen);
		cancelDrawing();
		// A page whose size could not be read is left empty.
		if (size == null || size.x <= 0 || size.y <= 0) {
			setEntire(null);
			return;
		}

		// The fitted scale, e.g. a 600 x 800 pt page in a 1200 x 1800 px container gives 2.
		final float scale = Math.min(
				GlobalDataManager.getInstance().getPagesContainerWidth() / (float) mPagesOnScreen / size.x,
				GlobalDataManager.getInstance().getPagesContainerHeight() / size.y);
		mSize = new Point((int) (size.x * scale), (int) (size.y * scale));
		GlobalDataManager.getInstance().setScale(scale);

		if (mAssetsViewGroup == null) {
			mAssetsViewGroup = new AssetLayout(getContext());
			addView(mAssetsViewGroup);
			if (mBusyIndicator != null) {
				mBusyIndicator.bringToFront();
			}
			assetPageAdded();
		}
		requestLayout();

		if (isDummy && dummyBitmap != null) {
			setEntire(dummyBitmap);
			pageloadfinished();
			return;
		}

		final Point drawSize = mSize;
		mDrawEntire = new SafeAsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return drawPage(drawSize.x, drawSize.y, 0, 0, drawSize.x, drawSize.y, scale);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (isCancelled()) {
					return;
				}
				setEntire(result);
				pageloadfinished();
			}

			@Override
			public int getPriority() {
				return 2;
			}
		};
		mDrawEntire.safeExecute(GlobalThreadPool.THREAD_POOL_EXECUTOR_URGENT);
	}

	private void setEntire(Bitmap bitmap) {
		mEntireBm = bitmap;
		mEntire.setImageBitmap(bitmap);
		// A page that could not be drawn (such as the empty slot beside the first page) shows
		// nothing.
		if (bitmap == null) {
			mEntire.setBackgroundColor(Color.TRANSPARENT);
		}
		if (mBusyIndicator != null) {
			removeView(mBusyIndicator);
			mBusyIndicator = null;
		}
		invalidate();
	}

	/**
	 * Draws the part of the zoomed page that is on screen sharper. rowBounds are the bounds of the
	 * row holding this page, in the coordinates of the zoom viewer around it.
	 */
	public void setHQ(Rect rowBounds) {
		if (mPageSize == null || mSize == null || mEntireBm == null || mContent.isEmpty()) {
			return;
		}
		final int pageWidth = mContent.width();
		final int pageHeight = mContent.height();
		// Not zoomed: the whole page drawn at its fitted size is sharp enough.
		if (pageWidth <= mSize.x) {
			removeHq();
			return;
		}
		if (!(getParent() instanceof View) || !(getParent().getParent() instanceof View)) {
			return;
		}
		View viewer = (View) getParent().getParent();
		int pageLeft = rowBounds.left + getLeft() + mContent.left;
		int pageTop = rowBounds.top + getTop() + mContent.top;
		Rect visible = new Rect(0, 0, viewer.getWidth(), viewer.getHeight());
		if (!visible.intersect(pageLeft, pageTop, pageLeft + pageWidth, pageTop + pageHeight)) {
			removeHq();
			return;
		}
		visible.offset(-pageLeft, -pageTop);
		final Rect patchArea = visible;
		final Point patchPageSize = new Point(pageWidth, pageHeight);
		if (mPatchBm != null && patchArea.equals(mPatchArea) && patchPageSize.equals(mPatchPageSize)) {
			return;
		}

		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
		}
		final float zoomLevel = pageWidth / mPageSize.x;
		mDrawPatch = new SafeAsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return drawPage(patchPageSize.x, patchPageSize.y, patchArea.left, patchArea.top,
						patchArea.width(), patchArea.height(), zoomLevel);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (isCancelled() || result == null) {
					return;
				}
				mPatchBm = result;
				mPatchArea = patchArea;
				mPatchPageSize = patchPageSize;
				mPatch.setImageBitmap(result);
				mPatch.setVisibility(VISIBLE);
				requestLayout();
			}

			@Override
			public int getPriority() {
				return 2;
			}
		};
		mDrawPatch.safeExecute(GlobalThreadPool.THREAD_POOL_EXECUTOR_URGENT);
	}

	/**
	 * Drops the sharper patch, so the whole-page picture shows alone.
	 */
	public void removeHq() {
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}
		mPatchBm = null;
		mPatchArea = null;
		mPatchPageSize = null;
		mPatch.setImageBitmap(null);
		mPatch.setVisibility(GONE);
	}

	/**
	 * Called while the page is zoomed or moved, after it has been laid out again. A patch drawn
	 * for another zoom no longer fits and is dropped until setHQ draws a new one.
	 */
	public void setScaleInfo(float scale) {
		if (mPatchPageSize != null && (mPatchPageSize.x != mContent.width() || mPatchPageSize.y != mContent.height())) {
			removeHq();
		}
	}

	public void releaseResources() {
		cancelDrawing();
		removeHq();
		mEntireBm = null;
		mEntire.setImageBitmap(null);
		if (mBusyIndicator != null) {
			removeView(mBusyIndicator);
			mBusyIndicator = null;
		}
	}

	private void cancelDrawing() {
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
	}

	/**
	 * Places the page in a view of the given size: fitted, centred vertically, and against the
	 * middle of a two-page spread.
	 */
	private void placeContent(int width, int height) {
		if (mPageSize == null || mPageSize.x <= 0 || mPageSize.y <= 0) {
			mContent.set(0, 0, width, height);
			return;
		}
		float scale = Math.min(width / mPageSize.x, height / mPageSize.y);
		int contentWidth = (int) (mPageSize.x * scale);
		int contentHeight = (int) (mPageSize.y * scale);
		int left = (width - contentWidth) / 2;
		if (mPagesOnScreen == 2 && getParent() instanceof ViewGroup) {
			left = (((ViewGroup) getParent()).indexOfChild(this) == 0) ? width - contentWidth : 0;
		}
		int top = (height - contentHeight) / 2;
		mContent.set(left, top, left + contentWidth, top + contentHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && mSize != null)
				? mSize.x : MeasureSpec.getSize(widthMeasureSpec);
		int height = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && mSize != null)
				? mSize.y : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		placeContent(width, height);

		int contentWidth = MeasureSpec.makeMeasureSpec(mContent.width(), MeasureSpec.EXACTLY);
		int contentHeight = MeasureSpec.makeMeasureSpec(mContent.height(), MeasureSpec.EXACTLY);
		mEntire.measure(contentWidth, contentHeight);
		if (mAssetsViewGroup != null) {
			mAssetsViewGroup.measure(contentWidth, contentHeight);
		}
		if (mPatchArea != null) {
			mPatch.measure(MeasureSpec.makeMeasureSpec(mPatchArea.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mPatchArea.height(), MeasureSpec.EXACTLY));
		}
		if (mBusyIndicator != null) {
			mBusyIndicator.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeContent(r - l, b - t);
		mEntire.layout(mContent.left, mContent.top, mContent.right, mContent.bottom);

		if (mAssetsViewGroup != null) {
			mAssetsViewGroup.layout(mContent.left, mContent.top, mContent.right, mContent.bottom);
			if (mPageSize != null && mPageSize.x > 0) {
				// Page points to pixels of the asset layer: the fitted scale times the zoom.
				float assetScale = mContent.width() / mPageSize.x;
				if (assetScale != mAssetsViewGroup.getCurrZoom()) {
					mAssetsViewGroup.setScale(assetScale);
				}
			}
		}

		// The patch fits only the page size it was drawn for.
		if (mPatchArea != null && mPatchPageSize != null && mPatchPageSize.x == mContent.width()
				&& mPatchPageSize.y == mContent.height()) {
			mPatch.layout(mContent.left + mPatchArea.left, mContent.top + mPatchArea.top,
					mContent.left + mPatchArea.right, mContent.top + mPatchArea.bottom);
			mPatch.setVisibility(VISIBLE);
		} else {
			mPatch.layout(0, 0, 0, 0);
			mPatch.setVisibility(GONE);
		}

		if (mBusyIndicator != null) {
			int busyWidth = mBusyIndicator.getMeasuredWidth();
			int busyHeight = mBusyIndicator.getMeasuredHeight();
			int busyLeft = (r - l - busyWidth) / 2;
			int busyTop = (b - t - busyHeight) / 2;
			mBusyIndicator.layout(busyLeft, busyTop, busyLeft + busyWidth, busyTop + busyHeight);
		}
	}
}

package com.rentalio.bookreader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.notifier.GlobalDataManager.PlayerState;

/**
 * Pinch-zoom and pan container for one page spread. Its first child is laid out at the viewer size
 * times the zoom, and moved by the pan offset. Subclasses hear of every layout change of that
 * child while it moves (onLayoutChanging) and once it comes to rest (onSettle).
 */
public abstract class ZoomViewer extends FrameLayout {

	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 4.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	private float mScale = MIN_SCALE;
	/** Left and top of the child in this view; 0 or less once the child is larger than the view. */
	private int mXScroll;
	private int mYScroll;
	private boolean mChildCancelled;
	private boolean mMoved;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private OverScroller mScroller;
	private final Runnable mFlingStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				mXScroll = mScroller.getCurrX();
				mYScroll = mScroller.getCurrY();
				requestLayout();
				post(this);
			} else {
				settle();
			}
		}
	};

	public ZoomViewer(Context context) {
		super(context);
		init(context);
	}

	public ZoomViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new OverScroller(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, new PanListener());
	}

	/**
	 * Called once the child stops moving, after a pinch, a pan, a fling or a double tap.
	 */
	protected abstract void onSettle(View child);

	/**
	 * Called on every layout of the child while it is zoomed or moved.
	 */
	protected abstract void onLayoutChanging(View child);

	public float getmScale() {
		return mScale;
	}

	/**
	 * Zoom and pan work only in navigation mode or with the pen paused; the other modes need the
	 * touches on the page.
	 */
	private boolean isZoomAllowed() {
		PlayerState mode = GlobalDataManager.getInstance().getCurrMode();
		return mode == PlayerState.NAVIGATION || mode == PlayerState.PEN_DISABLE;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!isZoomAllowed() || getChildCount() == 0) {
			return super.dispatchTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mChildCancelled = false;
			mMoved = false;
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				removeCallbacks(mFlingStep);
			}
		}

		mScaleDetector.onTouchEvent(ev);

		// A second finger turns the gesture into a pinch: the page children get a cancel and the
		// pager may not take the touches over.
		if (ev.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
			if (!mChildCancelled) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				mChildCancelled = true;
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}

		if (mChildCancelled) {
			// The rest of a pinch gesture goes to nobody.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mChildCancelled = false;
				settle();
			}
			return true;
		}

		mGestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);

		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mMoved && mScroller.isFinished()) {
			mMoved = false;
			settle();
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		View child = getChildAt(0);
		if (child == null || mScale <= MIN_SCALE) {
			return false;
		}
		if (direction < 0) {
			return child.getLeft() < 0;
		}
		return child.getRight() > getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec((int) (width * mScale), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) (height * mScale), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		int width = right - left;
		int height = bottom - top;
		int childWidth = child.getMeasuredWidth();
		int childHeight = child.getMeasuredHeight();

		// A child smaller than the view is centred; a larger one may not leave a gap at any edge.
		if (childWidth <= width) {
			mXScroll = (width - childWidth) / 2;
		} else {
			mXScroll = Math.max(width - childWidth, Math.min(0, mXScroll));
		}
		if (childHeight <= height) {
			mYScroll = (height - childHeight) / 2;
		} else {
			mYScroll = Math.max(height - childHeight, Math.min(0, mYScroll));
		}

		boolean moved = child.getLeft() != mXScroll || child.getTop() != mYScroll
				|| child.getWidth() != childWidth || child.getHeight() != childHeight;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(mXScroll, mYScroll, mXScroll + childWidth, mYScroll + childHeight);
		}
		if (moved) {
			onLayoutChanging(child);
		}
	}

	/**
	 * Zooms by factor about the point (focusX, focusY) of this view, keeping that point of the page
	 * under it.
	 */
	private void zoomBy(float factor, float focusX, float focusY) {
		float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
		factor = newScale / mScale;
		mScale = newScale;
		mXScroll = (int) (focusX - (focusX - mXScroll) * factor);
		mYScroll = (int) (focusY - (focusY - mYScroll) * factor);
		requestLayout();
	}

	private void settle() {
		View child = getChildAt(0);
		// Paging is allowed again only once the page is back at its fitted size.
		GlobalDataManager.getInstance().setFlingEnabled(mScale <= MIN_SCALE);
		if (child != null) {
			// After the layout pass that applies the last zoom or pan.
			final View settled = child;
			post(new Runnable() {
				@Override
				public void run() {
					onSettle(settled);
				}
			});
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			GlobalDataManager.getInstance().setZoomInProgress(true);
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}
	}

	private class PanListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mScale > MIN_SCALE) {
				mXScroll -= (int) distanceX;
				mYScroll -= (int) distanceY;
				mMoved = true;
				requestLayout();
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			View child = getChildAt(0);
			if (mScale > MIN_SCALE && child != null) {
				mMoved = false;
				mScroller.fling(mXScroll, mYScroll, (int) velocityX, (int) velocityY,
						Math.min(0, getWidth() - child.getWidth()), 0,
						Math.min(0, getHeight() - child.getHeight()), 0);
				post(mFlingStep);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap zooms in on the tapped point, or back out to the fitted page.
			if (mScale > MIN_SCALE) {
				zoomBy(MIN_SCALE / mScale, e.getX(), e.getY());
			} else {
				zoomBy(DOUBLE_TAP_SCALE / mScale, e.getX(), e.getY());
			}
			settle();
			return true;
		}
	}
}

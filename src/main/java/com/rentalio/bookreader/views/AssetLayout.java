package com.rentalio.bookreader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.notifier.GlobalDataManager.PlayerState;
import com.rentalio.bookreader.view.highlight.HighLightSticks;
import com.rentalio.bookreader.view.highlight.HighlightManager;
import com.rentalio.bookreader.view.highlight.StickyNoteButton;
import com.rentalio.bookreader.views.pentool.PenToolManager;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;

/**
 * The layer above a rendered page. It draws the page's highlights, search hits, audio-sync word
 * and pen marks, places the page's asset views (links, notes, highlight sticks) and passes the
 * touches on the page to the highlight and pen tool managers.
 *
 * Asset positions are in page units; the scale turns them into pixels of this layout. Zoomable
 * assets are also sized by the scale, the others get the fixed link icon size.
 */
public class AssetLayout extends RelativeLayout {

	private HighlightManager mHighlightManager;
	private PenToolManager mPenToolManager;
	private float mScale = 1.0f;
	private GestureDetector mGestureDetector;
	/** The mode when the current gesture began; a tap that ends a highlight does not toggle the toolbar. */
	private PlayerState mDownMode;
	private Paint mAudioSyncPaint;

	public AssetLayout(Context context) {
		super(context);
		init(context);
	}

	public AssetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		mGestureDetector = new GestureDetector(context, new PageGestureListener());
		mAudioSyncPaint = new Paint();
		mAudioSyncPaint.setColor(Color.parseColor("#" + context.getResources().getString(R.string.highlight_color_1)));
		mAudioSyncPaint.setAlpha(100);
	}

	public void setPenToolManager(PenToolManager penToolManager) {
		mPenToolManager = penToolManager;
		mPenToolManager.setView(this);
		mPenToolManager.setScale(mScale);
	}

	public void setHighlightManager(HighlightManager highlightManager) {
		mHighlightManager = highlightManager;
		mHighlightManager.setView(this);
		mHighlightManager.initManager();
		mHighlightManager.setScale(mScale);
	}

	public HighlightManager getHighlightManager() {
		return mHighlightManager;
	}

	/**
	 * Sets the page-units-to-pixels scale (the fitted page scale times the zoom) and lays the
	 * assets out again.
	 */
	public void setScale(float scale) {
		mScale = scale;
		if (mHighlightManager != null) {
			mHighlightManager.setScale(scale);
		}
		if (mPenToolManager != null) {
			mPenToolManager.setScale(scale);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof IAssetView && ((IAssetView) child).isZoomable()) {
				((IAssetView) child).setZoomScale(scale);
			}
		}
		if (getWidth() > 0) {
			// Called from the page's layout pass, so the assets are placed again at once rather
			// than a frame later.
			forceLayout();
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			layout(getLeft(), getTop(), getRight(), getBottom());
		} else {
			requestLayout();
		}
		invalidate();
	}

	public float getCurrZoom() {
		return mScale;
	}

	public void destroy() {
		if (mHighlightManager != null) {
			mHighlightManager.destroy();
			mHighlightManager = null;
		}
		if (mPenToolManager != null) {
			mPenToolManager.destroy();
			mPenToolManager = null;
		}
		removeAllViews();
	}

	/**
	 * The link icon size in pixels, grown with the screen density like the sticky note placement.
	 */
	private int getIconSize() {
		float density = getResources().getDisplayMetrics().densityDpi;
		return (int) (getResources().getInteger(R.integer.link_ic_size) * (density / (PlayerUIConstants.BASE_DPI * 1.0f)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int iconSize = getIconSize();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth;
			int childHeight;
			if (child instanceof HighLightSticks) {
				childWidth = ((HighLightSticks) child).getStickWidth();
				childHeight = ((HighLightSticks) child).getStickHeight();
			} else if (child instanceof IAssetView && ((IAssetView) child).getData() != null
					&& ((IAssetView) child).isZoomable() && ((IAssetView) child).getData().getWidth() > 0) {
				IDrawableVO vo = ((IAssetView) child).getData();
				childWidth = (int) (vo.getWidth() * mScale);
				childHeight = (int) (vo.getHeight() * mScale);
			} else {
				childWidth = iconSize;
				childHeight = iconSize;
			}
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			if (child instanceof HighLightSticks) {
				// Sticks are placed by the highlight manager in pixels already.
				left = ((HighLightSticks) child).getStickX();
				top = ((HighLightSticks) child).getStickY();
			} else if (child instanceof IAssetView && ((IAssetView) child).getData() != null) {
				IDrawableVO vo = ((IAssetView) child).getData();
				left = (int) (vo.getX() * mScale);
				top = (int) (vo.getY() * mScale);
				// A note's position is the centre of its icon.
				if (child instanceof StickyNoteButton) {
					left -= width / 2;
					top -= height / 2;
				}
			}
			child.layout(left, top, left + width, top + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHighlightManager != null && mHighlightManager.getPageVO() != null) {
			mHighlightManager.drawHighlight(canvas);
			drawAudioSyncWord(canvas);
		}
		if (mPenToolManager != null) {
			mPenToolManager.onDrawView(canvas);
		}
	}

	/**
	 * Shades the word that the playing read-aloud audio has reached, when it is on this page.
	 */
	private void drawAudioSyncWord(Canvas canvas) {
		Pair<Long, RectF> syncRect = GlobalDataManager.getInstance().getCurrAudioSyncRect();
		if (syncRect != null && syncRect.second != null
				&& syncRect.first.longValue() == mHighlightManager.getPageVO().getPageID()) {
			RectF rect = syncRect.second;
			canvas.drawRect(rect.left * mScale, rect.top * mScale, rect.right * mScale, rect.bottom * mScale, mAudioSyncPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PlayerState mode = GlobalDataManager.getInstance().getCurrMode();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownMode = mode;
		}
		if (mHighlightManager != null) {
			mHighlightManager.onTouchEvent(event);
		}
		if (mode == PlayerState.PEN_ENABLE) {
			if (mPenToolManager != null) {
				mPenToolManager.start();
				// The stroke takes the colour and size chosen on the pen tool bar.
				mPenToolManager.setColor(GlobalDataManager.getInstance().getPenColor());
				int size = getResources().getBoolean(R.bool.pen_tool_initialy_at_start_position)
						? GlobalDataManager.getInstance().getPenSize() : GlobalDataManager.getInstance().getMediumPenSize();
				if (size > 0) {
					mPenToolManager.setSize(size);
				}
				mPenToolManager.onTouchEvent(event);
			}
		} else {
			if (mPenToolManager != null) {
				mPenToolManager.stop();
			}
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean onDragEvent(DragEvent event) {
		if (mHighlightManager != null) {
			return mHighlightManager.onDragStart(event);
		}
		return false;
	}

	private class PageGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mHighlightManager != null
					&& GlobalDataManager.getInstance().getCurrMode() == PlayerState.NAVIGATION) {
				mHighlightManager.onLongPressOverride(e);
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mHighlightManager != null) {
				return mHighlightManager.onScroll(e1, e2, distanceX, distanceY);
			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap beside the selection ends highlighting.
			if (mHighlightManager != null && mDownMode == PlayerState.HIGHLIGHT) {
				mHighlightManager.onSingleTapUp(e);
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A plain tap on the page shows or hides the toolbar.
			if (mDownMode == PlayerState.NAVIGATION
					&& GlobalDataManager.getInstance().getCurrMode() == PlayerState.NAVIGATION) {
				GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(
						!GlobalDataManager.getInstance().getLocalBookData().isToolbarOpen());
			}
			return true;
		}
	}
}

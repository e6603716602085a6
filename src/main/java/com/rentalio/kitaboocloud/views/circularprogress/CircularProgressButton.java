/*
 * Draws over the normal Button either a ring whose sweep follows the stored progress or, in
 * indeterminate mode, a quarter arc that moves 8 degrees per frame and schedules its own redraw
 * every 30 ms. Each setter refreshes the text, and the progress and mode setters also redraw.
 * While the ring shows, the text is cleared; otherwise the pause or idle text is set, if one has
 * been given.
 */
package com.rentalio.kitaboocloud.views.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Download button of a shelf book. Progress 0 shows the idle text, -2 (paused) the pause text,
 * 1..99 a ring filled to the progress, 100 the plain button; in indeterminate mode a turning arc
 * is drawn instead of the ring.
 */
public class CircularProgressButton extends Button {

	private static final int IDLE_STATE_PROGRESS = 0;
	private static final int PAUSE_STATE_PROGRESS = -2;
	private static final int SUCCESS_STATE_PROGRESS = 100;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRingRect = new RectF();
	private String mIdleText;
	private String mPauseText;
	private float mProgress;
	private boolean mIndeterminateProgressMode;
	private float mStartAngle;

	public CircularProgressButton(Context context) {
		super(context);
		init();
	}

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRingPaint.setStyle(Paint.Style.STROKE);
		// The stroke is 4 dp wide, which is 8 px at density 2.
		mRingPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setIdleText(String text) {
		mIdleText = text;
		updateText();
	}

	public void setPauseText(String text) {
		mPauseText = text;
		updateText();
	}

	public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
		mIndeterminateProgressMode = indeterminateProgressMode;
		updateText();
		invalidate();
	}

	public void setProgress(float progress) {
		mProgress = progress;
		updateText();
		invalidate();
	}

	public float getProgress() {
		return mProgress;
	}

	private boolean isShowingRing() {
		// Exclusive bounds: 0, 100 and -2 show no ring, and 50 shows one. Any value outside these
		// cases, such as -1 or 150, shows the idle text.
		return mIndeterminateProgressMode || (mProgress > IDLE_STATE_PROGRESS && mProgress < SUCCESS_STATE_PROGRESS);
	}

	private void updateText() {
		if (isShowingRing()) {
			setText("");
		} else if (mProgress == PAUSE_STATE_PROGRESS) {
			// A null text leaves whatever text the button already shows.
			if (mPauseText != null) {
				setText(mPauseText);
			}
		} else if (mIdleText != null) {
			setText(mIdleText);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isShowingRing()) {
			return;
		}
		float inset = mRingPaint.getStrokeWidth();
		// A square is centred in the view and inset by the stroke width so the stroke is not
		// clipped. Example: 200x100 px with an 8 px stroke gives size 84, left 58 and top 8.
		float size = Math.min(getWidth(), getHeight()) - 2 * inset;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		mRingRect.set(left, top, left + size, top + size);
		mRingPaint.setColor(getCurrentTextColor());
		if (mIndeterminateProgressMode) {
			canvas.drawArc(mRingRect, mStartAngle, 90, false, mRingPaint);
			// With 8 degrees every 30 ms, a full turn takes 45 frames, about 1.35 s. The loop
			// stops once the ring is no longer shown, because onDraw then returns early.
			mStartAngle = (mStartAngle + 8) % 360;
			postInvalidateDelayed(30);
		} else {
			// The sweep starts at the top (-90) and runs 360 * p / 100 degrees clockwise, so p =
			// 25 gives 90 degrees.
			canvas.drawArc(mRingRect, -90, 360 * mProgress / SUCCESS_STATE_PROGRESS, false, mRingPaint);
		}
	}
}

package com.rentalio.kitaboo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A SeekBar that, while the user drags it, shows the position it points at (progress + 1, i.e. the
 * page number of a zero-based page seek bar) above the thumb. It keeps enough top padding for that
 * hint.
 */
public class SeekBarHint extends SeekBar {

	private final Paint mHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SeekBarHint(Context context) {
		super(context);
		init();
	}

	public SeekBarHint(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SeekBarHint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mHintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		mHintPaint.setTextAlign(Paint.Align.CENTER);
		mHintPaint.setColor(0xFF424242);
		int hintHeight = (int) Math.ceil(mHintPaint.getFontSpacing());
		if (getPaddingTop() < hintHeight) {
			setPadding(getPaddingLeft(), hintHeight, getPaddingRight(), getPaddingBottom());
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable thumb = getThumb();
		if (!isPressed() || thumb == null) {
			return;
		}
		Rect bounds = thumb.getBounds();
		float x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
		float y = getPaddingTop() + bounds.top - mHintPaint.descent();
		canvas.drawText(String.valueOf(getProgress() + 1), x, y, mHintPaint);
	}
}

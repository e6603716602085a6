/*
 * Draws a triangle spanning its bounds, with the base along the bottom edge and the apex at the
 * centre of the top edge. It is filled, then outlined with a 1-pixel stroke, each with its own
 * paint. Alpha and color filter are applied to both paints.
 */
package com.rentalio.kitaboocloud.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled triangle with an outline, pointing in the given direction and filling the bounds
 * (used as the selection arrow under a shelf book).
 */
public class EquiTriangleDrawable extends Drawable {

	/**
	 * NORTH is the only direction, and the switch's default case draws it too.
	 */
	public enum Direction {
		NORTH
	}

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Direction mDirection;

	public EquiTriangleDrawable(int fillColor, Direction direction, int strokeColor) {
		mDirection = direction;
		mFillPaint.setColor(fillColor);
		mFillPaint.setStyle(Paint.Style.FILL);
		mStrokePaint.setColor(strokeColor);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(1);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		Path path = new Path();
		switch (mDirection) {
			case NORTH:
			default:
				// Example: bounds (0,0,20,10) give the points (0,10), (10,0) and (20,10).
				path.moveTo(b.left, b.bottom);
				path.lineTo(b.exactCenterX(), b.top);
				path.lineTo(b.right, b.bottom);
				break;
		}
		path.close();
		// The fill is drawn before the stroke so the outline stays on top.
		canvas.drawPath(path, mFillPaint);
		canvas.drawPath(path, mStrokePaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mFillPaint.setAlpha(alpha);
		mStrokePaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mFillPaint.setColorFilter(colorFilter);
		mStrokePaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because pixels outside the triangle stay transparent.
		return PixelFormat.TRANSLUCENT;
	}
}

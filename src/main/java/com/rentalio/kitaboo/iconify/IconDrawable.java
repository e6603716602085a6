package com.rentalio.kitaboo.iconify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws one icon-font glyph (see PlayerUIConstants) as a Drawable, for menu items and image views.
 * The glyph fills the drawable's height and is centred in its bounds.
 */
public class IconDrawable extends Drawable {

	/** Size of an action bar icon, in dp. */
	private static final int ACTION_BAR_ICON_SIZE_DP = 24;

	private final Context context;

	private final String glyph;

	private final TextPaint paint;

	private int size = -1;

	private int alpha = 255;

	/**
	 * @param glyph    the text to draw, one of the _TEXT constants
	 * @param fontFile asset path of the icon font
	 */
	public IconDrawable(Context context, String glyph, String fontFile) {
		this.context = context;
		this.glyph = glyph;
		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typefaces.get(context, fontFile));
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setUnderlineText(false);
		paint.setColor(0xFF000000);
	}

	/**
	 * Gives the drawable the size of an action bar icon.
	 */
	public IconDrawable actionBarSize() {
		size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ACTION_BAR_ICON_SIZE_DP,
				context.getResources().getDisplayMetrics());
		setBounds(0, 0, size, size);
		invalidateSelf();
		return this;
	}

	/**
	 * Sets the glyph colour (ARGB); the current alpha is kept.
	 */
	public IconDrawable color(int color) {
		paint.setColor(color);
		paint.setAlpha(alpha);
		invalidateSelf();
		return this;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int height = bounds.height();
		if (height <= 0 || glyph == null) {
			return;
		}
		paint.setTextSize(height);
		Rect textBounds = new Rect();
		paint.getTextBounds(glyph, 0, glyph.length(), textBounds);
		// Shift the baseline so that the glyph's own box, not the font's line box, is centred.
		float baseline = bounds.exactCenterY() - textBounds.exactCenterY();
		canvas.drawText(glyph, bounds.exactCenterX(), baseline, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}

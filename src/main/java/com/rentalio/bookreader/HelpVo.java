package com.rentalio.bookreader;

import java.io.Serializable;

/**
 * One entry of the first-run help overlay: an icon of the reader, where it lies on screen and the
 * text that explains it.
 */
public class HelpVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mTextResId;
	private int mScreenX;
	private int mScreenY;
	private int mWidth;
	private int mHeight;
	private String mIconText;

	/**
	 * @param textResId the help text
	 * @param x the icon's x in its parent (not used by the overlay)
	 * @param y the icon's y in its parent (not used by the overlay)
	 * @param screenX the icon's left on screen
	 * @param screenY the icon's top on screen
	 * @param width the icon's width
	 * @param height the icon's height
	 * @param iconText the icon font glyph of the icon
	 * @param isBottomAnchored true for an icon of the bottom bar (not used by the overlay)
	 * @param isSelected not used by the overlay
	 */
	public HelpVo(int textResId, float x, float y, int screenX, int screenY, int width, int height,
			String iconText, boolean isBottomAnchored, boolean isSelected) {
		mTextResId = textResId;
		mScreenX = screenX;
		mScreenY = screenY;
		mWidth = width;
		mHeight = height;
		mIconText = iconText;
	}

	public int getTextResId() {
		return mTextResId;
	}

	public int getScreenX() {
		return mScreenX;
	}

	public int getScreenY() {
		return mScreenY;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public String getIconText() {
		return mIconText;
	}
}

package com.rentalio.kitaboo.iconify;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose label is an icon-font glyph (see PlayerUIConstants).
 */
public class IconButton extends Button {

	public IconButton(Context context) {
		super(context);
	}

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param fontFile asset path of the icon font
	 */
	public void setIconTypeFace(String fontFile) {
		setTypeface(Typefaces.get(getContext(), fontFile));
	}
}

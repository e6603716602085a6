package com.rentalio.kitaboo.iconify;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows icon-font glyphs (see PlayerUIConstants).
 */
public class IconTextView extends TextView {

	public IconTextView(Context context) {
		super(context);
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param fontFile asset path of the icon font
	 */
	public void setIconTypeFace(String fontFile) {
		setTypeface(Typefaces.get(getContext(), fontFile));
	}
}

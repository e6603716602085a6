package com.rentalio.kitaboo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin line between list rows. Without a background of its own from the layout it is drawn in a
 * light grey.
 */
public class DividerView extends View {

	private static final int DEFAULT_COLOR = 0xFFDDDDDD;

	public DividerView(Context context) {
		super(context);
		init();
	}

	public DividerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DividerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (getBackground() == null) {
			setBackgroundColor(DEFAULT_COLOR);
		}
	}
}

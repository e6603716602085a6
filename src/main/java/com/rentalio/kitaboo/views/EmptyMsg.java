package com.rentalio.kitaboo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The message a list shows when it has nothing to show (no bookmarks, no resources).
 */
public class EmptyMsg extends TextView {

	public EmptyMsg(Context context) {
		super(context);
		init();
	}

	public EmptyMsg(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmptyMsg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
	}

	/**
	 * Shows message in the given text colour.
	 */
	public void setData(String message, int color) {
		setText(message);
		setTextColor(color);
		setVisibility(VISIBLE);
	}
}

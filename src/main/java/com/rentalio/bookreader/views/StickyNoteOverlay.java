package com.rentalio.bookreader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Class is used for Sticky Note View group. Entire activity will be used for
 * interactions, so that this view group captures events only when called. But
 * back key events will be captured during sticky note mode only it should be
 * removed from view hierarchy when not used as this View group will slow down
 * interaction with other views.
 */
public class StickyNoteOverlay extends LinearLayout {

	/**
	 * Instantiates a new sticky note overlay.
	 * 
	 * @param context
	 *            the context
	 */
	public StickyNoteOverlay(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new sticky note overlay.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public StickyNoteOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Instantiates a new sticky note overlay.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public StickyNoteOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled, so the key press keeps travelling to the activity or
		// another handler rather than stopping here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		/**
		 * if not used, it should be removed and not be intercepting events
		 */

		return false;
	}

}

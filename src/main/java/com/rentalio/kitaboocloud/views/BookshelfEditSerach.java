/*
 * Catches the finger lift of a touch and tests its x coordinate against the right compound
 * drawable first, then the left one. On a hit it tells the listener and turns the event into a
 * cancel, so the text field does not act on it. With no listener set, or for any other action, the
 * base EditText handles the touch.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search box of the shelf. A tap on its left or right compound drawable (the clear icon) is
 * reported to the DrawableClickListener instead of moving the cursor.
 */
public class BookshelfEditSerach extends EditText {

	private DrawableClickListener mClickListener;

	public BookshelfEditSerach(Context context) {
		super(context);
	}

	public BookshelfEditSerach(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookshelfEditSerach(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mClickListener != null) {
			Drawable[] drawables = getCompoundDrawables();
			int x = (int) event.getX();
			// getCompoundDrawables returns the drawables in the order left, top, right, bottom.
			Drawable right = drawables[2];
			if (right != null) {
				Rect bounds = right.getBounds();
				// Example: a width of 400, right padding of 10 and a drawable 40 wide give a hit
				// for any x of 350 or more.
				if (x >= getWidth() - getPaddingRight() - bounds.width()) {
					mClickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
					event.setAction(MotionEvent.ACTION_CANCEL);
					return false;
				}
			}
			Drawable left = drawables[0];
			if (left != null) {
				Rect bounds = left.getBounds();
				if (x <= getPaddingLeft() + bounds.width()) {
					mClickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
					event.setAction(MotionEvent.ACTION_CANCEL);
					return false;
				}
			}
		}
		return super.onTouchEvent(event);
	}
}

/*
 * A horizontal scroll view that pages through equally wide children one at a time. Every
 * constructor wraps content in one horizontal LinearLayout, reached through get_internalLayout,
 * and the inner gesture listener turns a fling into a move of one page, keeping the page index in
 * mActiveFeature and scrolling to that index times the view's measured width.
 */
package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalSnapLayout extends HorizontalScrollView {

	
	private LinearLayout _internalLayout;
	private GestureDetector mGestureDetector;
	/**
	 * A fling counts only when the finger travels more than 5 pixels horizontally and the
	 * horizontal speed exceeds 300 pixels per second in either direction.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	private int mActiveFeature = 0;
	
	public HorizontalSnapLayout(Context context) {
		super(context);
		initInternalLayout();
	}

	public HorizontalSnapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInternalLayout();
	}

	public HorizontalSnapLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initInternalLayout();
	}

	/**
	 * Runs from each constructor and must run only once per instance, because a
	 * HorizontalScrollView accepts a single direct child and a second addView would throw.
	 */
	public void initInternalLayout(){
		set_internalLayout(new LinearLayout(getContext()));
		get_internalLayout().setLayoutParams(
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
				get_internalLayout().setOrientation(
				LinearLayout.HORIZONTAL);
				addView(get_internalLayout());
	}
	
	public LinearLayout get_internalLayout() {
		return _internalLayout;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

	}

	public void set_internalLayout(LinearLayout _internalLayout) {
		this._internalLayout = _internalLayout;
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	
	        // Any exception thrown inside the handler is swallowed, and the fling is then reported
	        // as not handled.
	        try {
	        	
	            //right to left swipe
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	int featureWidth = getMeasuredWidth();
	            	// Moves forward one page but never past the last child; with three children
	            	// and the index at 2 it stays 2, and with a width of 400 the scroll target is
	            	// x 800.
	            	mActiveFeature = (mActiveFeature < (get_internalLayout().getChildCount() - 1))? mActiveFeature + 1 : get_internalLayout().getChildCount() -1;
	                smoothScrollTo(mActiveFeature*featureWidth, 0);
	                return true;
	                
	            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	int featureWidth = getMeasuredWidth();
	            	mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
	                smoothScrollTo(mActiveFeature*featureWidth, 0);
	                return true;
	            }
	        } catch (Exception e) {
	        }
	        return false;
	    }
	    
	   
	}
}

/*
 * A ViewPager whose touch swiping depends on a fling flag. Both touch handlers hand events to the
 * pager only when the flag is true.
 */
package com.rentalio.bookreader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SideBarContentViewPager extends ViewPager {
	private boolean _isFlingEnabled = false;
	public SideBarContentViewPager(Context context) {
		super(context);
	}

	public SideBarContentViewPager(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	// Touch handling is passed to the pager only when fling is enabled
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// With the flag false both handlers return false, so child views still get touches but the
		// pager never pages by touch.
		if(_isFlingEnabled){
			return super.onTouchEvent(event);
		}
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event){
		if(_isFlingEnabled){
			return super.onInterceptTouchEvent(event);
		}
		return false;
		
	}
	
	@Override
	public void draw(Canvas c) {
		super.draw(c);
	}
}

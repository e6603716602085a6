package com.rentalio.epubreader.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that remembers the page view made for each position, so an adapter can find the view
 * again when the page is destroyed.
 */
public class DirectionalViewPager extends ViewPager {

	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public DirectionalViewPager(Context context) {
		super(context);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * The view stored for the position, or null.
	 */
	public View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		return obj instanceof View ? (View) obj : null;
	}
}

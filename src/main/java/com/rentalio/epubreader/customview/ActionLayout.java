/*
 * A RelativeLayout subclass that adds no behaviour of its own and can be built from code or
 * inflated from XML through its two constructors.
 */
package com.rentalio.epubreader.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ActionLayout extends RelativeLayout {

	public ActionLayout(Context context) {
		super(context);
	}

	public ActionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

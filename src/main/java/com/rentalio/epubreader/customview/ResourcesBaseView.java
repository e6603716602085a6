/*
 * Abstract FrameLayout base extended by ResourcesMobileView; it only forwards both standard view
 * constructors and adds no state.
 */
package com.rentalio.epubreader.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class ResourcesBaseView extends FrameLayout {

	public ResourcesBaseView(Context context) {
		super(context);
	}
	
	public ResourcesBaseView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	

}

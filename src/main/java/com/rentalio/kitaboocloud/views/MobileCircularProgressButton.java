package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.util.AttributeSet;

import com.rentalio.kitaboocloud.views.circularprogress.CircularProgressButton;

/**
 * The download progress ring of the phone / collection book tiles; same behaviour as the tablet
 * CircularProgressButton.
 */
public class MobileCircularProgressButton extends CircularProgressButton {

	public MobileCircularProgressButton(Context context) {
		super(context);
	}

	public MobileCircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MobileCircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

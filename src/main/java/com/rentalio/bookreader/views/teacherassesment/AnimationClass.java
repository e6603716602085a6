/*
 * Animates a view's height between zero and the default display's full height, growing it for
 * EXPAND and shrinking it for COLLAPSE. The constructor sets the starting height on the view's
 * RelativeLayout params and makes the view visible. applyTransformation then rewrites that same
 * params object on each frame, so the view must already carry RelativeLayout.LayoutParams when the
 * animation is built.
 */
package com.rentalio.bookreader.views.teacherassesment;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class AnimationClass extends Animation {
	public static final int COLLAPSE = 1;
	public static final int EXPAND = 0;
	private View mView;
	private int mEndHeight;
	private RelativeLayout.LayoutParams mLayoutParams;
	private int mType;
	private Context _context;
	private Display display;

	public AnimationClass(Context context, View v, int duration, int type) {
		WindowManager wm =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay(); 
		setDuration(duration);
		mView = v;
		mEndHeight = display.getHeight();
		mLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		mType = type;
		if (mType == EXPAND) {
			mLayoutParams.height = 0;
		} else {
			mLayoutParams.height = display.getHeight();
		}
		v.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// On the last frame an expanded view is pinned to the display height, while a collapsed
		// view is hidden with GONE instead of being left at height zero.
		if (interpolatedTime < 1.0f) {
			if (mType == EXPAND) {
				// With a 1920-pixel display and interpolatedTime 0.25, EXPAND sets 480 and
				// COLLAPSE sets 1440.
				mLayoutParams.height = (int) (mEndHeight * interpolatedTime);
			} else {
				mLayoutParams.height = (int) (mEndHeight * (1 - interpolatedTime));
			}
			mView.requestLayout();
		} else {
			if (mType == EXPAND) {
				mLayoutParams.height = display.getHeight();
				mView.requestLayout();
			} else {
				mView.setVisibility(View.GONE);
			}
		}
	}
}

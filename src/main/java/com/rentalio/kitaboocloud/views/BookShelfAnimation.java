package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the expanding and collapsing of a view's height.
 */
public class BookShelfAnimation extends Animation implements Animation.AnimationListener {

	/**
	 * Full height. Collapse starts from this value and expand ends on it. The constructor replaces
	 * it with endHeight.
	 */
	int dpiClassification = 200;

	/**
	 * The height is set to 0 or to full and the view made visible right away, so the view takes
	 * its start size before the first frame.
	 */
	public BookShelfAnimation(Context context, Runnable endActions, View v, int duration, int type, int endHeight) {
		Resources.getSystem().getDisplayMetrics();
		_endAction = endActions;
		dpiClassification = endHeight;

		setAnimationListener(this);

		setDuration(duration);
		mView = v;
		mEndHeight = dpiClassification; // Target height of the view.
		mLayoutParams = v.getLayoutParams(); // Gets the layout params
													// that will be animated
		mType = type; // (0 to expand, 1 to collapse)

		if (mType == EXPAND) { // if we are expanding from the collapsed state
								// to the expanded state.
			mLayoutParams.height = 0; // Expanding starts from a height of 0.
		} else {
			mLayoutParams.height = dpiClassification; // Collapsing starts from
														// the full height.
		}
		v.setVisibility(View.VISIBLE);
	}

	private View mView;
	private int mEndHeight;
	// 0 corresponds to expand, 1 to collapse
	public static final int EXPAND = 0;
	public static final int COLLAPSE = 1;
	private int mType;
	private Runnable _endAction;

	public int getHeight() {
		return mView.getHeight();
	}

	/**
	 * This changes only the interpolation target. The last frame of an expand still snaps to
	 * dpiClassification.
	 */
	public void setHeight(int height) {
		mEndHeight = height;
	}

	private ViewGroup.LayoutParams mLayoutParams;

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1) {
			// For example, with end height 300 at time 0.25, expand gives 75 and collapse gives
			// 225.
			if (mType == EXPAND)
				mLayoutParams.height = (int) (mEndHeight * interpolatedTime); // Calculating the new size of the View
			else
				mLayoutParams.height = (int) (mEndHeight * (1 - interpolatedTime));

			mView.requestLayout(); // Request the update on the new height size
									// of the view

		} else {

			// Collapse ends by setting the view to GONE. The height stays at the last interpolated
			// value.
			if (mType == EXPAND) {
				mLayoutParams.height = dpiClassification;
				mView.requestLayout();
			} else
				mView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (_endAction != null)
			_endAction.run();

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	private Context _context;
}

package com.rentalio.bookreader.views.pentool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.rentalio.bookreader.notifier.GlobalDataManager;

/**
 * Top bar of the tablet reader with the side bar that holds the pen tool bar. It slides down from
 * above the page when the pen opens and back up when it closes.
 */
public class PenToolHolder extends FrameLayout {

	private static final long ANIM_DURATION = 500;

	private ObjectAnimator slideAnimator;

	public PenToolHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A fresh tool bar is built each time, so it shows the current pen colour and size.
	 */
	public void openPentoolBar() {
		if (slideAnimator != null) slideAnimator.cancel();
		removeAllViews();
		PenToolActionBar penToolBar = new PenToolActionBar(getContext());
		addView(penToolBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		penToolBar.startPen();
		clearAnimation();
		setVisibility(VISIBLE);
		ObjectAnimator slideDown = ObjectAnimator.ofFloat(this, "translationY", -getHeight(), 0);
		slideDown.setDuration(ANIM_DURATION);
		slideDown.setInterpolator(new DecelerateInterpolator());
		slideAnimator = slideDown;
		slideDown.start();
	}

	public void closePentoolBar() {
		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
		clearAnimation();
		if (slideAnimator != null) slideAnimator.cancel();
		ObjectAnimator slideUp = ObjectAnimator.ofFloat(this, "translationY", 0, -getHeight());
		slideUp.setDuration(ANIM_DURATION);
		slideUp.setInterpolator(new DecelerateInterpolator());
		slideUp.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setVisibility(GONE);
				removeAllViews();
			}
		});
		slideAnimator = slideUp;
		slideUp.start();
	}
}

package com.rentalio.bookreader.ugc;

import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's ViewAnimator shadow counts the shown child apart from the framework's own count,
 * and an addView at index 0 (as My Data builds its ViewFlipper) puts the two out of step; these
 * let the framework's code run instead.
 */
@Implements(ViewAnimator.class)
public class PlainFlipper extends ShadowViewGroup {

	@Implements(ViewFlipper.class)
	public static class Flipper extends ShadowViewGroup {
	}
}

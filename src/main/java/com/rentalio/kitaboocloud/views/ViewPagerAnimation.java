package com.rentalio.kitaboocloud.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change of the login tabs: the page leaving fades out while it slides, the page coming in
 * fades in.
 */
public class ViewPagerAnimation implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || position >= 1) {
			page.setAlpha(0);
		} else {
			page.setAlpha(1 - Math.abs(position));
		}
	}
}

/*
 * Base for highlight popup layouts: a RelativeLayout whose subclasses build their child views in
 * initView.
 */
package com.rentalio.bookreader.view.highlight;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class HighlightBasePopupLayout extends RelativeLayout{

	public HighlightBasePopupLayout(Context context) {
		super(context);
	}

	/**
	 * Initialize the popup view
	 */
	public abstract void initView();
}

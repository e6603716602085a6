package com.rentalio.bookreader.views.toc.tor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base view for Resources (Table Of Resources) showing all the (Videos, Images,
 * Audio, Web Links, Activities, Documents, Interactive, etc.).
 */
public abstract class ResourcesBaseView extends FrameLayout {

	/**
	 * Each view gets its own TORHelper, created in both constructors so subclasses can rely on it.
	 */
	protected TORHelper _torHelper;

	public ResourcesBaseView(Context context) {
		super(context);
		init();
	}

	private void init() {
		_torHelper = new TORHelper();
	}

	public ResourcesBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

}

/*
 * A LinearLayout holding an answer ImageView and a status TextView; each of the three standard
 * constructors, for code, XML inflation and XML with a default style, calls buildView after the
 * superclass constructor.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LinkInstantFeedbackResultView extends LinearLayout {

	ImageView _userAnswerButton;
	TextView _userAnswerStatus;

	public LinkInstantFeedbackResultView(Context context) {
		super(context);
		buildView();
	}

	public LinkInstantFeedbackResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildView();
	}

	public LinkInstantFeedbackResultView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		buildView();
	}

	private void buildView() {
	}

}

package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/***
 * Abstract view class to support different table of content style.It
 * will create only toc view without any layout associations TOC can be
 * added in fragment or in drawer layout
 * */

public abstract class TOCBaseView extends FrameLayout implements
		OnTocItemClick, AdapterView.OnItemClickListener {

	/***
	 * TOC Helper object
	 * */
	protected TOCHelper _tocHelper;

	/***
	 * constructor function
	 * 
	 * @param context
	 *            : context of the activity
	 * @param resID
	 *            : resource id of the toc layout need to be attached
	 * */
	public TOCBaseView(Context context, int resID) {
		// initView is abstract and runs during this constructor, before subclass field
		// initializers. It must not rely on them.
		super(context);
		initializeContext(context, resID);
	}

	/***
	 * method to initialize context and layout of the TOCBaseView
	 * */
	private void initializeContext(Context context, int resID) {
		// Created before initView so initView can use the helper.
		_tocHelper = new TOCHelper(); 
		// With attachToRoot true, inflate returns this view, so initView gets the frame itself
		// with the layout as its child.
		View view = LayoutInflater.from(context).inflate(resID, this, true);
		initView(view);
	}

	public TOCBaseView(Context context, AttributeSet attrs, int resID) {
		super(context, attrs);
		initializeContext(context, resID);
	}

	/***
	 * method to get total dept of the toc data structure
	 * */
	public abstract int getTotalDepth();

	/***
	 * method to initialize the view
	 * */
	public abstract void initView(View view);

	/***
	 * method to set on click listener of toc item
	 * */
	public abstract void OnClick(AdapterView<?> parent, View view, int position,
			long id);

}

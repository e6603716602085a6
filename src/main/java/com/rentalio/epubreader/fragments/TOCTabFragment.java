/*
 * Shows the table of contents as a TabHost positioned just below an anchor view, with a contents
 * tab plus resource and bookmark tabs controlled by boolean resources. newInstance puts the anchor
 * in a static field, which onCreateView reads once, clears and turns into window coordinates.
 * onCreateView also runs initialiseTabHost, which builds the tab drawables from the user's reader
 * icon color and calls setUpTabHost. Tab content comes from the base class's TabContentFactory,
 * keyed by the title string. updateTab and onTabChanged style the tabs the same way: every tab
 * gets the unselected background and icon-colored text, then the current tab gets the selected
 * background and white text.
 */
package com.rentalio.epubreader.fragments;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.kitaboocloud.controller.UserController;

public class TOCTabFragment extends TOCBaseFragment {

	/**
	 * Assigned in initialiseTabHost; every later tab method dereferences it.
	 */
	protected TabHost _mTabHost;
	/**
	 * This is static, set by newInstance and cleared once onCreateView has read it. When it is
	 * non-null it should be laid out before onCreateView runs.
	 */
	public static View _anchor;

	private LinearLayout _mainLayout;
	private View _underlineView;

	/**
	 * A second call before onCreateView overwrites any anchor that has not been read yet. The tool
	 * string is stored under "data".
	 */
	public static TOCTabFragment newInstance(String tool, View view) {
		TOCTabFragment fragmentFirst = new TOCTabFragment();
		_anchor = view;
		Bundle args = new Bundle();
		args.putString("data", tool);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.toctabhost_enterprise, container, false);
		initialiseTabHost(view);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// The on-screen location and measured size are read before the field is cleared, so the
		// anchor must already be laid out for these values to mean anything.
		if (_anchor != null) {
			int[] location = new int[2];
			_anchor.getLocationOnScreen(location);

			int anchorLeft = location[0];
			int anchorTop = location[1];
			int anchorWidth = _anchor.getMeasuredWidth();
			int anchorHeight = _anchor.getMeasuredHeight();
			// Cleared right after reading, so a later onCreateView without a new newInstance call
			// leaves the dialog at its default position.
			_anchor = null;

			setPosition(anchorLeft, anchorTop, anchorWidth, anchorHeight);
		}

		return view;
	}

	/**
	 * The dialog's top edge goes at the anchor's bottom edge, while x is fixed at 10 pixels. An
	 * anchor at (300, 120) sized 80 x 40 gives y 160 and x 10. TOP | LEFT gravity makes x and y
	 * offsets from the top-left corner.
	 */
	private void setPosition(int anchorLeft, int anchorTop, int anchorWidth,
			int anchorHeight) {
		Rect anchorRect = new Rect(anchorLeft, anchorTop, anchorLeft
				+ anchorWidth, anchorTop + anchorHeight);

		int xPos = anchorRect.left;
		int yPos = anchorRect.bottom;

		WindowManager.LayoutParams params = getDialog().getWindow()
				.getAttributes();
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		params.x = 10;
		params.y = yPos;
		params.gravity = Gravity.TOP | Gravity.LEFT;

		getDialog().getWindow().setAttributes(params);

	}

	@Override
	public void initialiseTabHost(View rootview) {

		// The selected drawable passes the icon color for both colors, while the unselected one
		// passes white first and the icon color second.
		_selectedDrawable = Util.getRectAngleDrawable(
				Color.parseColor(
						UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()),
				new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 2,
				Color.parseColor(
						UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		_unSelectedDrawable = Util.getRectAngleDrawable(
				Color.WHITE,
				new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 2,
				Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));

		_mTabHost = (TabHost) rootview.findViewById(R.id.toctab);

		_mTabHost.setBackgroundDrawable(Util.getRectAngleDrawable(
				Color.WHITE,
				new float[] { 2, 2, 2, 2, 2, 2, 2, 2 }, 2,
				Color.parseColor(
						UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color())));

		_underlineView = rootview.findViewById(R.id.underline);
		_underlineView.setBackgroundColor(Color.parseColor(UserController
				.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		// INVISIBLE still keeps the underline's space in the layout.
		_underlineView.setVisibility(LinearLayout.INVISIBLE);
		setUpTabHost();

	}

	/**
	 * Unlike the phone version, the resource and bookmark flags are independent: resources alone
	 * gives contents and resources, and both false gives contents only. Any existing tabs are
	 * cleared first so a rerun does not duplicate them, and setup() is required before addTab on a
	 * TabHost found by id. Each tab uses its title string as both tag and label, which is what
	 * TabContentFactory matches on.
	 */
	public void setUpTabHost() {
		boolean isbookmark = getResources().getBoolean(R.bool.show_bookmark);
		boolean isresources = getResources().getBoolean(R.bool.show_resource);
		if (_mTabHost.getTabContentView() != null) {
			_mTabHost.clearAllTabs();
		}
		_mTabHost.setup();

		_mTabHost.addTab(_mTabHost
				.newTabSpec(
						getActivity().getResources().getString(R.string.toc_tab_contents))
				.setIndicator(
						getActivity().getResources().getString(R.string.toc_tab_contents),
						_selectedDrawable).setContent(new TabContentFactory()));

		if (isresources) {
			_mTabHost.addTab(_mTabHost
					.newTabSpec(
							getActivity().getResources().getString(
									R.string.toc_tab_resource))
					.setIndicator(
							getActivity().getResources().getString(
									R.string.toc_tab_resource),
							_unSelectedDrawable)
					.setContent(new TabContentFactory()));
		}

		if (isbookmark) {
			_mTabHost
					.addTab(_mTabHost
							.newTabSpec(
									getActivity().getResources().getString(
											R.string.ugc_tab_bookmark))
							.setIndicator(
									getActivity().getResources().getString(
											R.string.ugc_tab_bookmark),
									_unSelectedDrawable)
							.setContent(new TabContentFactory()));
		}

		_mTabHost.getTabWidget().setDividerDrawable(
				new ColorDrawable(Color
						.parseColor(UserController.getInstance(getContext())
                                .getUserSettings().get_reader_icon_color())));
		// Styles the first current tab directly, because the listener is only attached on the next
		// line and so is not called while the tabs above are added.
		updateTab();
		_mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * Each tab's height comes from a dimension resource, cast to whole pixels. The current tab is
	 * restyled after the loop so its look wins. setTextAppearance comes before setTextColor
	 * because the appearance style can reset the text color.
	 */
	public void updateTab(){

		for (int i = 0; i < _mTabHost.getTabWidget().getChildCount(); i++) {
			_mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(_unSelectedDrawable); // unselected
			_mTabHost
					.getTabWidget()
					.getChildAt(i)
					.getLayoutParams().height = (int) getActivity()
					.getResources().getDimension(R.dimen.toc_dialog_tab_hight);
			TextView tv = (TextView) _mTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title); // for Tab Title
			tv.setTypeface(null, Typeface.NORMAL);

			tv.setGravity(Gravity.CENTER);
			tv.setAllCaps(false);
			tv.setTextAppearance(getActivity(),
					android.R.style.TextAppearance_Medium);
			tv.setTextColor(Color.parseColor(
					UserController.getInstance(getActivity()).getUserSettings()
							.get_reader_icon_color()));
		}
		// getCurrentTab gives the index in the tab widget, so the selected background lands on the
		// matching child.
		_mTabHost.getTabWidget()
				.getChildAt(_mTabHost.getCurrentTab())
				.setBackgroundDrawable(_selectedDrawable); // selected
		TextView tv = (TextView) _mTabHost.getCurrentTabView().findViewById(
				android.R.id.title); // for Tab Title
		tv.setTypeface(null, Typeface.NORMAL);

		tv.setGravity(Gravity.CENTER);
		tv.setAllCaps(false);
		tv.setTextAppearance(getActivity(),
				android.R.style.TextAppearance_Medium);
		tv.setTextColor(Color.WHITE);

	}

	/**
	 * tabId is ignored: the current tab is read from the host, and the styling is the same as in
	 * updateTab.
	 */
	@Override
	public void onTabChanged(String tabId) {
		for (int i = 0; i < _mTabHost.getTabWidget().getChildCount(); i++) {
			_mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(_unSelectedDrawable); // unselected
			_mTabHost
					.getTabWidget()
					.getChildAt(i)
					.getLayoutParams().height = (int) getActivity()
					.getResources().getDimension(R.dimen.toc_dialog_tab_hight);
			TextView tv = (TextView) _mTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title); // for Tab Title
			tv.setTypeface(null, Typeface.NORMAL);

			tv.setGravity(Gravity.CENTER);
			tv.setAllCaps(false);
			tv.setTextAppearance(getActivity(),
					android.R.style.TextAppearance_Medium);
			tv.setTextColor(Color.parseColor(
					UserController.getInstance(getActivity()).getUserSettings()
							.get_reader_icon_color()));
		}
		_mTabHost.getTabWidget()
				.getChildAt(_mTabHost.getCurrentTab())
				.setBackgroundDrawable(_selectedDrawable); // selected
		TextView tv = (TextView) _mTabHost.getCurrentTabView().findViewById(
				android.R.id.title); // for Tab Title
		tv.setTypeface(null, Typeface.NORMAL);

		tv.setGravity(Gravity.CENTER);
		tv.setAllCaps(false);
		tv.setTextAppearance(getActivity(),
				android.R.style.TextAppearance_Medium);
		tv.setTextColor(Color.WHITE);

	}

	/**
	 * Inside this fragment, this class hides the base class's inner class of the same name. It
	 * paints the top part white instead of the user's icon color, so with a height of 50 and
	 * areaHeight 5 the top 45 pixels are white and the bottom 5 keep themeColors.
	 */
	public class ColorBarDrawable extends Drawable {
		private int themeColors;
		private int areaHeight;

		public ColorBarDrawable(int themeColors, int areaHeight) {
			this.themeColors = themeColors;
			this.areaHeight = areaHeight;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			int width = bounds.right - bounds.left;
			int height = bounds.bottom - bounds.top;
			Paint backgroundPaint = new Paint();
			backgroundPaint.setColor(themeColors);
			canvas.drawRect(0, 0, width, height, backgroundPaint);
			backgroundPaint.setColor(Color.WHITE);
			canvas.drawRect(0, 0, width, height - areaHeight, backgroundPaint);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			// Reports OPAQUE, and setAlpha and setColorFilter ignore their arguments.
			return PixelFormat.OPAQUE;
		}
	}
}

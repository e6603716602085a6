/*
 * Shows the table of contents panel as a tab host, either embedded as a page or as a dialog.
 * newInstance stores the anchor view in a static field and the tool name in the arguments.
 * onCreateView inflates the layout and builds the tabs, and when a dialog exists it drops the
 * title and places the window below the anchor. updateTab and onTabChanged apply the same restyle:
 * every tab gets the unselected background and icon-colored text, then the current tab gets the
 * selected background and white text.
 */
package com.rentalio.bookreader.views.toc;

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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

public class TOCEnterpriseFragment extends TOCBaseFragment {
	private LinearLayout _mainLayout;
	/**
	 * Static and shared by all instances. The last newInstance call wins, and onCreateView reads
	 * whatever anchor was set last; a dialog clears it once it is positioned.
	 */
	public static View _anchor;

	protected TabHost _mTabHost;
	private View _underlineView;

	public static TOCEnterpriseFragment newInstance(ToolsAdapter.TOOL tool, View anchor) {
		TOCEnterpriseFragment fragmentFirst = new TOCEnterpriseFragment();
		_anchor = anchor;
		Bundle args = new Bundle();
		// The tool's toString value is stored under the "data" key of the fragment arguments.
		args.putString("data", tool.toString());
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.toctabhost_enterprise, container, false);
		initialiseTabHost(view);
		// In the side bar of KitabooBookReader the panel is a page of the tool pager, not a dialog.
		if (getDialog() == null)
			return view;
		// Window.requestFeature must be called before content is added to the window, and
		// onCreateView runs before the DialogFragment attaches the returned view, so the title bar
		// can still be removed here.
		getDialog().getWindow().requestFeature(STYLE_NO_TITLE); // float
		// dailog and
		// anchor to
		// icon
		if (_anchor == null || _anchor.getWindowToken() == null)
			return view;
		// Reaching this point means the anchor is attached to a window, so its on-screen location
		// and measured size are meaningful; a missing or detached anchor leaves the dialog at its
		// default position.
		int[] location = new int[2];
		_anchor.getLocationOnScreen(location);

		int anchorLeft = location[0];
		int anchorTop = location[1];
		int anchorWidth = _anchor.getMeasuredWidth();
		int anchorHeight = _anchor.getMeasuredHeight();
		_anchor = null;
		setPosition(anchorLeft, anchorTop, anchorWidth, anchorHeight);
		return view;
	}

	/**
	 * Places the dialog just under the anchor and 10 pixels in from the right edge, because the
	 * gravity is top-right and x then counts from the right. Only the anchor's bottom is used, so
	 * an anchor at top 40 with height 60 gives y 100.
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
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		getDialog().getWindow().setAttributes(params);
	}

	/***
	 * method to initialize tab control
	 * */
	@Override
	public void initialiseTabHost(View rootview) {

		// uisetting
		
		_selectedDrawable = Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_tab_color()), new float[] { 0, 0, 0, 0, 0, 0, 0, 0 },2, Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_tab_color()));
		// Both tab drawables have zero corner radii and the tab color as their last color
		// argument; they differ only in the first color, which is the tab color for the selected
		// tab and the tab background for the others.
		_unSelectedDrawable = Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_tab_background()), new float[] { 0, 0, 0, 0, 0, 0, 0, 0 },2, Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_tab_color()));

		_mTabHost = (TabHost) rootview.findViewById(R.id.toctab);
		_mTabHost.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.WHITE, new float[] { 2, 2, 2, 2, 2, 2, 2, 2 },2, Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_tab_color())));
		_underlineView = rootview.findViewById(R.id.underline);
		_underlineView.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_icon_color()));
		_underlineView.setVisibility(View.INVISIBLE);

		setUpTabHost();
	}

	/**
	 * The Contents tab is always added. The Bookmark tab needs both show_bookmark_enable and the
	 * user's bookmark setting, while the Resources tab needs only show_resource_enable; with both
	 * flags on and bookmarks turned off, the user sees Contents and Resources.
	 */
	public void setUpTabHost() {
		boolean isbookmark = getResources()
				.getBoolean(R.bool.show_bookmark_enable);
		boolean isresources = getResources().getBoolean(
				R.bool.show_resource_enable);

		// uisetting

		if (_mTabHost.getTabContentView() != null) {
			// Clearing existing tabs first keeps a repeated call from adding the tabs a second
			// time.
			_mTabHost.clearAllTabs();

		}
		// TabHost.setup must run before addTab when the host is found by id instead of coming from
		// a TabActivity.
		_mTabHost.setup();
		_mTabHost.addTab(_mTabHost
				.newTabSpec(getActivity().getResources().getString(
						R.string.toc_tab_contents))
				.setIndicator(
						getActivity().getResources().getString(
								R.string.toc_tab_contents), _selectedDrawable)
				.setContent(new TabContentFactory()));

		if (isbookmark
				&& UserController.getInstance(getActivity())
						.getUserSettings().getIsmBookmarkEnable()) {

			_mTabHost.addTab(_mTabHost.newTabSpec(
					getActivity().getResources().getString(
							R.string.ugc_tab_bookmark))
					.setIndicator(
							getActivity().getResources().getString(
									R.string.ugc_tab_bookmark),
							_unSelectedDrawable).setContent(
							new TabContentFactory()));
		}
		if (isresources) {

			_mTabHost.addTab(_mTabHost
					.newTabSpec(getActivity().getResources().getString(
							R.string.toc_tab_resource))
					.setIndicator(
							getActivity().getResources().getString(
									R.string.toc_tab_resource),
							_unSelectedDrawable).setContent(
							new TabContentFactory()));

		}
		
		_mTabHost.getTabWidget().setDividerDrawable(
				new ColorDrawable(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_icon_color())));
		// Styles the initial current tab once, before the listener is set, so the first tab starts
		// highlighted without waiting for a tab change.
		updateTab();
		_mTabHost.setOnTabChangedListener(this);
	}

	public void updateTab() {

		for (int i = 0; i < _mTabHost.getTabWidget().getChildCount(); i++) {
			_mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(_unSelectedDrawable);
			// The tab height is changed through the existing layout params, using the dimension in
			// pixels truncated to an int.
			_mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) getActivity()
					.getResources().getDimension(R.dimen.toc_dialog_tab_hight);
			TextView tv = (TextView) _mTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setGravity(Gravity.CENTER);
			tv.setAllCaps(false);
			tv.setTextAppearance(getActivity(),
					android.R.style.TextAppearance_Medium);
			tv.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_icon_color()));

		}
		// Tab indicators are the tab widget's children in tab order, so the current tab index
		// selects the matching child.
		_mTabHost.getTabWidget().getChildAt(_mTabHost.getCurrentTab())
				.setBackgroundDrawable(_selectedDrawable);
		TextView tv = (TextView) _mTabHost.getCurrentTabView().findViewById(
				android.R.id.title);
		tv.setTypeface(null, Typeface.NORMAL);
		tv.setGravity(Gravity.CENTER);
		tv.setAllCaps(false);
		tv.setTextAppearance(getActivity(),
				android.R.style.TextAppearance_Medium);
		tv.setTextColor(Color.WHITE);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Ignores tabId and restyles all tabs exactly as updateTab does, so any styling change
		// must be made in both methods.
		for (int i = 0; i < _mTabHost.getTabWidget().getChildCount(); i++) {
			_mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(_unSelectedDrawable);
			_mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) getActivity()
					.getResources().getDimension(R.dimen.toc_dialog_tab_hight);
			TextView tv = (TextView) _mTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setGravity(Gravity.CENTER);
			tv.setAllCaps(false);
			tv.setTextAppearance(getActivity(),
					android.R.style.TextAppearance_Medium);
			tv.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_icon_color()));
		}
		_mTabHost.getTabWidget().getChildAt(_mTabHost.getCurrentTab())
				.setBackgroundDrawable(_selectedDrawable);
		TextView tv = (TextView) _mTabHost.getCurrentTabView().findViewById(
				android.R.id.title);
		tv.setTypeface(null, Typeface.NORMAL);
		tv.setGravity(Gravity.CENTER);
		tv.setAllCaps(false);
		tv.setTextAppearance(getActivity(),
				android.R.style.TextAppearance_Medium);
		tv.setTextColor(Color.WHITE);
	}

	/**
	 * Paints a white area with a bar of the theme color along its bottom edge. For bounds of 200
	 * by 48 and an areaHeight of 4, the whole rectangle is filled with the theme color, then rows
	 * 0 to 44 are painted white, leaving a 4 pixel bar. Drawing starts at 0,0 rather than at the
	 * bounds' offset.
	 */
	public class ColorBarDrawable extends Drawable {

		private int areaHeight;
		private int themeColors;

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

		/**
		 * Alpha and color filters have no effect, and the drawable always reports itself as
		 * opaque.
		 */
		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

	}

}

/*
 * Shows the table of contents on phones as a ViewPager under a SlidingTabLayout strip.
 * onCreateView inflates the layout and runs initialiseTabHost, which colors the strip from the
 * user's reader tab color and then calls setUpTabHost. setUpTabHost picks the tab titles from
 * boolean resources, gives that array to the pager adapter and links the strip to the pager. Each
 * page is built on demand by the base class's TabContentFactory from the page's title string, so
 * the same resource ids drive both the labels and the content.
 */
package com.rentalio.epubreader.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.kitaboo.views.SlidingTabLayout;
import com.rentalio.kitaboocloud.controller.UserController;

public class TOCMobileFragment extends TOCBaseFragment {

	private ViewPager _rootFrame;
	/**
	 * String resource ids in page order, rebuilt by createTabColl and passed to the adapter as the
	 * same array.
	 */
	private int[] _tabColl;

	private SlidingTabLayout _slidingLayout;

	/**
	 * The view argument is not stored; only the tool string goes into the arguments under "data".
	 */
	public static TOCMobileFragment newInstance(String tool, View view) {
		TOCMobileFragment fragmentFirst = new TOCMobileFragment();
		Bundle args = new Bundle();
		args.putString("data", tool);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// The base implementation dismisses the dialog.
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mobile_toc_fragment, container, false);

		initialiseTabHost(view);

		return view;
	}

	@Override
	public void initialiseTabHost(View rootview) {

		_rootFrame = (ViewPager) rootview.findViewById(R.id.viewpager);
		_rootFrame.setOnPageChangeListener(new PageChangeListener());

		// Color.parseColor throws on a malformed settings string, which would stop view creation
		// here.
		_selectedDrawable = Util.getRectAngleDrawable(
				Color.parseColor(
						UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
				new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 2,
				Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()));
		_unSelectedDrawable = Util.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()),
				new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 2,
				Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()));
		_slidingLayout = (SlidingTabLayout) rootview.findViewById(R.id.sliding_tab);

		// The strip gets a white background, with text and indicator in the tab color.
		ColorDrawable actionbarBackground = new ColorDrawable(Color.WHITE);
		_slidingLayout.setBackgroundDrawable(actionbarBackground);
		_slidingLayout.setTextColor(
				Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color()));
		// Every position gets the same indicator color. The divider color 0 is fully transparent
		// in ARGB.
		_slidingLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_tab_color());
			}

			@Override
			public int getDividerColor(int position) {
				return 0;

			}

		});
		// Must come last, because setUpTabHost uses _rootFrame and _slidingLayout, which are
		// assigned above.
		setUpTabHost();

	}

	/**
	 * Contents is always the first tab. Both flags true gives three tabs, and bookmark alone gives
	 * contents and bookmark. Resources without bookmark falls to the last branch, so only contents
	 * is shown.
	 */
	private void createTabColl() {

		boolean isbookmark = getResources().getBoolean(R.bool.show_bookmark);
		boolean isresources = getResources().getBoolean(R.bool.show_resource);

		if (isresources && isbookmark) {
			_tabColl = new int[3];
			_tabColl[0] = R.string.toc_tab_contents;
			_tabColl[1] = R.string.toc_tab_resource;
			_tabColl[2] = R.string.ugc_tab_bookmark;

		} else if (isbookmark) {
			_tabColl = new int[2];
			_tabColl[0] = R.string.toc_tab_contents;

			_tabColl[1] = R.string.ugc_tab_bookmark;

		} else {
			_tabColl = new int[1];
			_tabColl[0] = R.string.toc_tab_contents;

		}

	}

	/**
	 * Holding the label at exactly two lines, centered, keeps one-line titles as tall as wrapped
	 * ones.
	 */
	private TextView createTab(int titleText, int textColor) {

		TextView tv = new TextView(getActivity());
		tv.setTextAppearance(getActivity(), android.R.style.Widget_ActionBar_TabText);
		tv.setText(titleText);
		tv.setTextColor(textColor);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setMaxLines(2);
		tv.setMinLines(2);

		return tv;

	}

	/**
	 * Calling this again rebuilds _tabColl and installs a new adapter on the pager, so
	 * createTabColl has to run before the adapter is created.
	 */
	public void setUpTabHost() {

		createTabColl();

		for (int i = 0; i < _tabColl.length; i++) {

			addTabWithID(_tabColl[i]);

		}
		_rootFrame.setAdapter(new TOCViewPagerAdapter(getActivity(), _tabColl));
		_slidingLayout.setViewPager(_rootFrame);
	}

	private void addTabWithID(int id) {
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	/**
	 * Takes the page count and titles from the id array. Each page view is made fresh in
	 * instantiateItem and removed in destroyItem, and that view is also the key object, which is
	 * why isViewFromObject compares identity.
	 */
	public class TOCViewPagerAdapter extends PagerAdapter {

		Context _context;
		private int[] _content;

		public TOCViewPagerAdapter(Context context, int[] content) {

			_context = context;
			_content = content;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position must be from 0 to length minus 1, or the array index throws.
			return _context.getResources().getString(_content[position]);
		}

		@Override
		public int getCount() {

			return _content.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {

			// The collection is the ViewPager, and the object is the view that instantiateItem
			// returned for this position.
			ViewGroup view = ((ViewGroup) collection);
			view.removeView((View) object);

		}

		@Override
		public View instantiateItem(final View collection, int position) {
			// The tag is the resolved title, so contents gives the TOC view, resource gives the
			// TOR view and bookmark gives the bookmark view.
			View view = new TabContentFactory().createTabContent(getResources().getString(_content[position]));

			// Every page background uses the reader footer color setting, and parseColor throws if
			// that string is malformed.
			view.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderFooter()));
			((ViewPager) collection).addView(view);
			return view;

		}

	}

	/**
	 * Passes the selection to the superclass and adds nothing of its own.
	 */
	public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);

		}
	}
}

/*
 * A no-title dialog fragment for the TOC panels. It closes on a touch outside or on any
 * configuration change. In onStart it sizes its window from the page-container dimensions and
 * orientation kept by GlobalDataManager. Subclasses build the tab host. The nested
 * TabContentFactory turns a tab tag into its content view. ColorBarDrawable paints a tab
 * background as a strip in one colour with the reader's icon colour above it.
 */
package com.rentalio.bookreader.views.toc;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.View;
import android.widget.TabHost;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.factory.UIFactory;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * Base of the TOC panels: a dialog fragment whose tabs (contents, bookmarks, resources) get their
 * views from the UIFactory variant of the current player type.
 */
public abstract class TOCBaseFragment extends DialogFragment implements
		TabHost.OnTabChangeListener {

	protected Drawable _selectedDrawable;
	protected Drawable _unSelectedDrawable;

	public TOCBaseFragment() {
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	public abstract void initialiseTabHost(View rootview);

	@Override
	public void onTabChanged(String arg0) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The window size is worked out only in onStart for the orientation at that moment, so the
		// panel is closed rather than left at a size meant for the old configuration.
		dismissAllowingStateLoss();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart() {
		super.onStart();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		if (display != null) {
			if (getDialog() != null) {
				setLayout();
			}
		}
	}

	/**
	 * Worked example: in landscape with a container height of 800, the window is 600 by 600. In
	 * portrait with a container width of 720, it is 480 wide and 720 tall.
	 */
	private void setLayout() {
		if (GlobalDataManager.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			getDialog().getWindow().setLayout((GlobalDataManager.getInstance().getPagesContainerHeight() * 3) / 4,
					(GlobalDataManager.getInstance().getPagesContainerHeight() * 3) / 4);

		} else {

			getDialog().getWindow().setLayout((GlobalDataManager.getInstance().getPagesContainerWidth() * 2) / 3,
					GlobalDataManager.getInstance().getPagesContainerWidth());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(true);
		}
	}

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
			// The whole area is filled with the theme colour first, then all but the bottom
			// areaHeight pixels are painted over. With a height of 50 and areaHeight 4, the top 46
			// pixels take the icon colour and a 4-pixel theme bar stays at the bottom.
			canvas.drawRect(0, 0, width, height, backgroundPaint);
			backgroundPaint.setColor(
					Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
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
			return PixelFormat.OPAQUE;
		}

	}

	class TabContentFactory implements android.widget.TabHost.TabContentFactory {

		@Override
		public View createTabContent(String tag) {
			// Tags are matched against localized string resources, so tabs must be created with
			// those same strings. Any other tag gets an empty View.
			if (tag.equals(getActivity().getResources().getString(R.string.toc_tab_contents))) {
				return UIFactory.getTOCView(getActivity());
			} else if (tag.equals(getActivity().getResources().getString(R.string.toc_tab_resource))) {
				return UIFactory.getTORView(getActivity());
			} else if (tag.equals(getActivity().getResources().getString(R.string.ugc_tab_bookmark))) {
				return UIFactory.getBookMarkView(getActivity());
			} else {
				return new View(getActivity());
			}

		}

	}

}

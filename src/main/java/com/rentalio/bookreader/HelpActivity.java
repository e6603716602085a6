/*
 * Pages through pictures listed from the "help" assets folder, with a row of dots that marks the
 * current page. onCreate collects the asset paths first, and the pager adapter reads that list to
 * decode one picture per page on demand. It recycles each bitmap once the page leaves the pager.
 * The activity is its own page indicator: setViewPager registers it as the pager's listener and
 * builds the dots. Page events then recolour the dots and are passed to an optional outside
 * listener. The OK button ends the activity.
 */
package com.rentalio.bookreader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.bookreader.guide.BitmapHelper;
import com.rentalio.bookreader.guide.OnHelpListener;
import com.rentalio.bookreader.guide.PageIndicator;
import com.rentalio.kitaboo.constants.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's help tour. It pages through the help pictures in the assets folder "help" (in name
 * order), with a row of dots that shows the current page, and closes with the OK button.
 */
public class HelpActivity extends Activity implements PageIndicator, OnHelpListener {

	private static final String HELP_ASSET_FOLDER = "help";
	/**
	 * One dot glyph is added per page. selectDot only recolours the dots, white for the current
	 * page and gray for the others.
	 */
	private static final String DOT_TEXT = "\u25CF";

	private ViewPager mPager;
	private LinearLayout mDotsLayout;
	/**
	 * This is the outside listener. It stays null until setOnPageChangeListener is called, and
	 * each forwarded event checks for that.
	 */
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * This list must be filled before the adapter is set, because getCount and instantiateItem
	 * read it directly.
	 */
	private ArrayList<String> mHelpPages = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);

		try {
			// If listing fails, the IOException leaves the list empty, so the pager has no pages
			// and no dots are drawn.
			String[] names = getAssets().list(HELP_ASSET_FOLDER);
			if (names != null) {
				// The sort is by string, not by number: "10.png" comes before "2.png", so page
				// names need equal-width numbers such as "02.png".
				Arrays.sort(names);
				for (String name : names) {
					// The paths are relative to the assets root, for example "help/01.png".
					mHelpPages.add(HELP_ASSET_FOLDER + "/" + name);
				}
			}
		} catch (IOException e) {
			if (Constants.IS_DEBUG_ENABLED) {
				Log.e("HelpActivity", "No help pages: " + e.getMessage());
			}
		}

		// The dot row has to be found before setViewPager, because notifyDataSetChanged uses it
		// without a null check.
		mDotsLayout = (LinearLayout) findViewById(R.id.helpPageIndicator);
		ViewPager pager = (ViewPager) findViewById(R.id.helpPager);
		// The adapter is set before setViewPager so that getCount already gives the number of
		// dots.
		pager.setAdapter(new HelpPagerAdapter());
		setViewPager(pager, 0);

		Button okButton = (Button) findViewById(R.id.helpOkButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKClick();
			}
		});
	}

	@Override
	public void onOKClick() {
		finish();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mPager = view;
		// The pager holds one listener, this activity, so outside code must register through this
		// class's setOnPageChangeListener instead.
		mPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/**
	 * Makes one dot for each help page.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Clearing the old dots first stops repeated calls from adding a second row.
		mDotsLayout.removeAllViews();
		// With no pager or no adapter the count is 0, which leaves the row empty.
		int count = (mPager != null && mPager.getAdapter() != null) ? mPager.getAdapter().getCount() : 0;
		for (int i = 0; i < count; i++) {
			TextView dot = new TextView(this);
			dot.setText(DOT_TEXT);
			dot.setPadding(8, 0, 8, 0);
			mDotsLayout.addView(dot);
		}
		selectDot(mPager != null ? mPager.getCurrentItem() : 0);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		if (mPager != null) {
			mPager.setCurrentItem(item);
		}
		// The dot is coloured here directly, so the marking holds even when no pager is set yet.
		selectDot(item);
	}

	private void selectDot(int position) {
		// A position outside the dots, for example -1, leaves every dot gray.
		for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
			((TextView) mDotsLayout.getChildAt(i)).setTextColor(i == position ? Color.WHITE : Color.GRAY);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The dots are recoloured before the event is forwarded, so the outside listener sees the
		// indicator already up to date.
		selectDot(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * One help picture a page, fitted into the pager.
	 */
	private class HelpPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mHelpPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(HelpActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Before the first layout the container reports 0. The screen size is then used, so
			// the first page is still decoded at a useful size.
			int width = container.getWidth() > 0 ? container.getWidth() : getResources().getDisplayMetrics().widthPixels;
			int height = container.getHeight() > 0 ? container.getHeight() : getResources().getDisplayMetrics().heightPixels;
			// RGB_565 stores 2 bytes a pixel with no alpha, half of ARGB_8888. That suits opaque
			// pictures.
			image.setImageBitmap(BitmapHelper.getFitInBitmap(mHelpPages.get(position), width, height,
					Bitmap.Config.RGB_565, HelpActivity.this, true));
			container.addView(image);
			// The ImageView itself is the key object, which is why isViewFromObject compares by
			// identity.
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView image = (ImageView) object;
			// The view is removed before its bitmap is recycled, so it never draws a freed bitmap.
			// Swiping back decodes the picture again in instantiateItem.
			container.removeView(image);
			if (image.getDrawable() instanceof BitmapDrawable) {
				BitmapHelper.recycle(((BitmapDrawable) image.getDrawable()).getBitmap());
			}
		}
	}
}

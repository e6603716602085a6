package com.rentalio.kitaboo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page (labelled with the adapter's page titles), with an
 * underline under the selected tab that follows the pager while it scrolls. The row scrolls
 * sideways when the tabs don't fit. Colours of the underline and of the lines between tabs come
 * from a TabColorizer.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/** Picks the colours of the underline and of the divider after each tab. */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private static final int INDICATOR_HEIGHT_DP = 3;
	private static final int DIVIDER_WIDTH_DP = 1;
	private static final int TAB_PADDING_DP = 16;
	private static final int TAB_TEXT_SIZE_SP = 14;

	private final TabStrip mTabStrip;

	private ViewPager mViewPager;

	private final PageListener mPageListener = new PageListener();

	private int mTextColor = 0xFF000000;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		mTabStrip.mColorizer = colorizer;
		mTabStrip.invalidate();
	}

	/**
	 * Sets the colour of the tab titles.
	 */
	public void setTextColor(int color) {
		mTextColor = color;
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			((TextView) mTabStrip.getChildAt(i)).setTextColor(color);
		}
	}

	/**
	 * Builds one tab per page of viewPager's adapter (set the adapter first) and keeps the tabs
	 * and the pager in step from now on.
	 */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		mViewPager = viewPager;
		if (viewPager == null) {
			return;
		}
		viewPager.addOnPageChangeListener(mPageListener);
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = createTab(adapter.getPageTitle(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		mTabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
	}

	private TextView createTab(CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
		tab.setTypeface(Typeface.DEFAULT_BOLD);
		tab.setTextColor(mTextColor);
		int padding = dp(TAB_PADDING_DP);
		tab.setPadding(padding, padding, padding, padding);
		return tab;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Scrolls the row so that the tab at position (moved by offset of its width) stays in view.
	 */
	private void scrollToTab(int position, float offset) {
		View tab = mTabStrip.getChildAt(position);
		if (tab == null) {
			return;
		}
		int target = tab.getLeft() + Math.round(offset * tab.getWidth());
		scrollTo(Math.max(0, target - (getWidth() - tab.getWidth()) / 2), 0);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mTabStrip.onPageScrolled(position, positionOffset);
			scrollToTab(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
			mTabStrip.onPageScrolled(position, 0f);
			scrollToTab(position, 0f);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Holds the tabs and draws the underline and the dividers.
	 */
	private class TabStrip extends LinearLayout {
		private final Paint mPaint = new Paint();
		private TabColorizer mColorizer;
		private int mPosition;
		private float mOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			setOrientation(HORIZONTAL);
		}

		void onPageScrolled(int position, float offset) {
			mPosition = position;
			mOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int count = getChildCount();
			if (count == 0 || mColorizer == null) {
				return;
			}
			int height = getHeight();
			// Dividers between tabs, over the middle half of the height.
			int dividerWidth = dp(DIVIDER_WIDTH_DP);
			for (int i = 0; i < count - 1; i++) {
				View tab = getChildAt(i);
				mPaint.setColor(mColorizer.getDividerColor(i));
				canvas.drawRect(tab.getRight() - dividerWidth / 2f, height / 4f, tab.getRight() + dividerWidth / 2f,
						height * 3 / 4f, mPaint);
			}
			// Underline, sliding from the selected tab towards the next one.
			View selected = getChildAt(Math.min(mPosition, count - 1));
			float left = selected.getLeft();
			float right = selected.getRight();
			if (mOffset > 0f && mPosition < count - 1) {
				View next = getChildAt(mPosition + 1);
				left += mOffset * (next.getLeft() - left);
				right += mOffset * (next.getRight() - right);
			}
			mPaint.setColor(mColorizer.getIndicatorColor(mPosition));
			canvas.drawRect(left, height - dp(INDICATOR_HEIGHT_DP), right, height, mPaint);
		}
	}
}

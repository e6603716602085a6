/*
 * Stand-in for it.sephiroth.android.library.widget.AbsHListView of the HListView library
 * (it.sephiroth.android.library:hlistview), which no registry serves. A small working horizontal
 * list: every adapter row is laid out side by side in a HorizontalScrollView and rebuilt when the
 * adapter reports a change. Rows are not recycled, which suits the short lists of the app (books
 * of a shelf, page thumbnails). Only the members the app calls.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		void onScrollStateChanged(AbsHListView view, int scrollState);

		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter mAdapter;
	private OnScrollListener mOnScrollListener;
	private final HorizontalScrollView mScroller;
	private final LinearLayout mRow;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow(true);
		}

		@Override
		public void onInvalidated() {
			fillRow(true);
		}
	};

	public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new HorizontalScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				reportScroll();
			}
		};
		mScroller.setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		mScroller.addView(mRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addViewInLayout(mScroller, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		fillRow(false);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/**
	 * Scrolls the row at once so that the given position starts at the left edge.
	 */
	@Override
	public void setSelection(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				View child = mRow.getChildAt(position);
				if (child != null) {
					mScroller.scrollTo(child.getLeft(), 0);
				}
			}
		});
	}

	/**
	 * Like setSelection, with an animated scroll.
	 */
	public void smoothScrollToPosition(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				View child = mRow.getChildAt(position);
				if (child != null) {
					mScroller.smoothScrollTo(child.getLeft(), 0);
				}
			}
		});
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	/**
	 * Rebuilds the row from the adapter. On a data change the old rows are offered back to the
	 * adapter as convert views, position by position.
	 */
	private void fillRow(boolean reuse) {
		View[] oldRows = new View[reuse ? mRow.getChildCount() : 0];
		for (int i = 0; i < oldRows.length; i++) {
			oldRows[i] = mRow.getChildAt(i);
		}
		mRow.removeAllViews();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View row = mAdapter.getView(i, i < oldRows.length ? oldRows[i] : null, mRow);
				if (row != null) {
					final int position = i;
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performItemClick(v, position, mAdapter.getItemId(position));
						}
					});
					mRow.addView(row);
				}
			}
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Tells the scroll listener which rows are in view.
	 */
	private void reportScroll() {
		if (mOnScrollListener == null) {
			return;
		}
		int left = mScroller.getScrollX();
		int right = left + mScroller.getWidth();
		int first = -1;
		int visible = 0;
		for (int i = 0; i < mRow.getChildCount(); i++) {
			View child = mRow.getChildAt(i);
			if (child.getRight() > left && child.getLeft() < right) {
				if (first == -1) {
					first = i;
				}
				visible++;
			}
		}
		mOnScrollListener.onScroll(this, Math.max(first, 0), visible, mAdapter != null ? mAdapter.getCount() : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mScroller.measure(widthMeasureSpec, heightMeasureSpec);
		int width = resolveSize(mScroller.getMeasuredWidth(), widthMeasureSpec);
		int height = resolveSize(mScroller.getMeasuredHeight(), heightMeasureSpec);
		mScroller.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		mScroller.layout(0, 0, right - left, bottom - top);
	}
}

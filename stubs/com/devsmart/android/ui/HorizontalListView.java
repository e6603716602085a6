/*
 * Stand-in for com.devsmart.android.ui.HorizontalListView (the single-file devsmart widget), which
 * no registry serves. A small working horizontal list: every adapter row is laid out side by side
 * in a HorizontalScrollView and rebuilt when the adapter reports a change. Rows are not recycled,
 * which suits the short book lists of the shelf. A tap on a row reaches the OnItemClickListener.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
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

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new HorizontalScrollView(context);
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

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls the row so that the given position starts at the left edge.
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
		// Shows the empty view, if one is set, exactly when the adapter is empty.
		setEmptyView(getEmptyView());
		requestLayout();
		invalidate();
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

/*
 * Sizes a thumbnail image view to a fixed width and height read from dimension resources, ignoring
 * the parent's measure specs.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.widget.ImageView;

import com.rentalio.kitaboocloud.R;

public class AspectRatioImageView extends ImageView {

	private Context mContext;

	public AspectRatioImageView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			int height = (int) mContext.getResources().getDimension(R.dimen.book_thumbnail_item_height);
			int width = (int) mContext.getResources().getDimension(R.dimen.book_thumbnail_item_width);
			setMeasuredDimension(width, height);
		} catch (Exception e) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, height);
		}
	}
}

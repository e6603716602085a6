package com.rentalio.bookreader.views.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * One cell of the page thumbnail grid: the page image with its folio label below. The image is
 * decoded in the background by the shared ImageLoader; a selected cell is framed in the reader's
 * thumbnail selection colour.
 */
public class ImageThumbLayout extends FrameLayout implements ImageLoader.OnImageLoaded {

	/** One loader for all cells, so the thumbnails are decoded one at a time. */
	private static ImageLoader sImageLoader;

	private ImageView mImageView;
	private TextView mPageText;
	private String mPath;

	public ImageThumbLayout(Context context) {
		super(context);
		if (sImageLoader == null) {
			sImageLoader = new ImageLoader(context.getApplicationContext());
		}
		LinearLayout holder = new LinearLayout(context);
		holder.setOrientation(LinearLayout.VERTICAL);
		holder.setGravity(Gravity.CENTER_HORIZONTAL);

		int frame = (int) (3 * context.getResources().getDisplayMetrics().density);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setPadding(frame, frame, frame, frame);
		holder.addView(mImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) context.getResources().getDimension(R.dimen.book_gallery_thumbnail_item_height)));

		mPageText = new TextView(context);
		mPageText.setGravity(Gravity.CENTER);
		holder.addView(mPageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows the page's folio and queues its thumbnail file for loading.
	 */
	public void setData(UserPageVO page, String imagePath) {
		mPageText.setText(page.getFolioID());
		if (!imagePath.equals(mPath)) {
			mPath = imagePath;
			mImageView.setImageBitmap(null);
			sImageLoader.addToQue(this, imagePath, mImageView.getWidth(), mImageView.getHeight());
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			mImageView.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_thumbnail_panel_selection()));
		} else {
			mImageView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void onImageLoadComplete(Bitmap bm) {
		mImageView.setImageBitmap(bm);
	}

	@Override
	public void onImageLoadCanceled() {
		// A cancelled load is asked for again the next time the cell is bound.
		mPath = null;
	}

	@Override
	public void onImageLoadStarted() {
	}
}

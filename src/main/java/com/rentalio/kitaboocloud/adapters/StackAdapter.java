/*
 * Backs a ViewPager with one page per ThumbTuple, each a FrameLayout wrapping an ImageView that
 * shows the tuple's low-resolution thumbnail from its file path, or the placeholder drawable when
 * no path is set. The page view is also the key returned to the pager, which destroyItem removes
 * and isViewFromObject matches.
 */
package com.rentalio.kitaboocloud.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.model.ThumbTuple;

import java.util.ArrayList;

/**
 * The Class StackAdapter.
 */
public class StackAdapter extends PagerAdapter {

	/** The _coll. */
	private ArrayList<ThumbTuple> _coll;

	/** The m context. */
	private Context mContext;

	/**
	 * Instantiates a new stack adapter.
	 * 
	 * @param coll
	 *            the coll
	 * @param context
	 *            the context
	 */
	public StackAdapter(ArrayList<ThumbTuple> coll, Context context) {
		_coll = coll;
		mContext = context;
	}

	/**
	 * This method used to get cover image.
	 * 
	 * @return the thumbnail collection
	 */
	public ArrayList<ThumbTuple> getCollection() {

		// Returns the same list the adapter holds, so changes to it change the pages.
		return _coll;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout containerLayout = null;

		try {
			containerLayout = new FrameLayout(mContext);
			final ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// The tag is derived from the position, e.g. page 2 gets "stack_2".
			imageView.setTag("stack_" + position);
			// A null or empty path falls back to the bundled placeholder; any other value is
			// decoded as an image file.
			if (_coll.get(position).getLowResThumb() != null && !_coll.get(position).getLowResThumb().equalsIgnoreCase("")) {
				imageView.setImageDrawable(Drawable.createFromPath(_coll.get(position).getLowResThumb()));
			} else {
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder));
			}

			containerLayout.addView(imageView);
			container.addView(containerLayout);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		return containerLayout;
	}

	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// The page count follows the list size, so the pager sees added or removed thumbnails once
		// it is notified of the change.
		return _coll.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view.equals(obj);
	}
}

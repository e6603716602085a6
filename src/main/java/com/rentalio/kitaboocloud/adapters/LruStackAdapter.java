/*
 * Shows a single book cover in a ViewPager as one page holding a centered ImageView. The cover is
 * loaded by LrImageLoader from the url and bookID given at construction, with the placeholder
 * drawable passed as the fallback image. destroyItem and isViewFromObject both work on the
 * FrameLayout page that instantiateItem returns.
 */
package com.rentalio.kitaboocloud.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboocloud.R;

/**
 * The Class LruStackAdapter.
 */
public class LruStackAdapter extends PagerAdapter {

    /** The  url. */
    private String url;
    private long bookID;

    /** The m context. */
    private Context mContext;
    /**
     * Replaced with a new loader every time a page is instantiated.
     */
    private LrImageLoader lrImageLoader;

    /**
     * Instantiates a new stack adapter.
     *
     * @param bookID
     *            the book id
     * @param collUrl
     *            the cover image url
     * @param context
     *            the context
     */
    public LruStackAdapter(long bookID, String collUrl, Context context) {
        url = collUrl;
        mContext = context;
        this.bookID = bookID;
    }

    /**
     * This method used to get cover image.
     *
     * @return the cover image url
     */
    public String getCOllection() {

        return url;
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
            // Centered and scaled with FIT_CENTER, so the cover keeps its aspect ratio inside the
            // full-size page.
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            lrImageLoader = new LrImageLoader(mContext);
            imageView.setTag(url);
            lrImageLoader.display(bookID, url, imageView, R.drawable.placeholder);

            containerLayout.addView(imageView);
            container.addView(containerLayout);
        } catch (Exception e) {
            // Any failure is only printed; the method then returns containerLayout as it stands,
            // which is null only if creating the FrameLayout itself threw.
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
        // Exactly one page, whatever position the pager asks for.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so equality of view and key
        // identifies the page.
        return view.equals(object);
    }
}

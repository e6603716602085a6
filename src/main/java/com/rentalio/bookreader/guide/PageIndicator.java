package com.rentalio.bookreader.guide;

import android.support.v4.view.ViewPager;

/*
 * Interface for a PageIndicator; it also listens to ViewPager page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	 
    void setViewPager(ViewPager view);
 
    /**
     * initialPosition is the page to show when the pager is attached.
     */
    void setViewPager(ViewPager view, int initialPosition);
  
    void notifyDataSetChanged();
    

 void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

 
    void setCurrentItem(int item);

}

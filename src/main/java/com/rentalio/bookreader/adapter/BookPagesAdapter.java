/*
 * Feeds a ViewPager with book page spreads, where each item is an array of one or two page records
 * built from the full page list loaded from the database. populateDBPages loads the pages once and
 * stores them on the shared local book data. repopulateColl then groups them by orientation, book
 * type and player type, and derives the thumbnail and chapter list. notifyAllDependencies
 * publishes the spreads and refreshes the pager. instantiateItem builds a ZoomablePage per spread
 * and registers it as a page state listener, destroyItem unregisters it and frees its PDF page
 * views, and onPageSelected keeps _currPageID in step with the selected spread.
 */
package com.rentalio.bookreader.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.bookreader.listener.PlayerStateChangedListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.renderer.PDFPageView;
import com.rentalio.bookreader.views.ControlledViewPager;
import com.rentalio.bookreader.views.ZoomablePage;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.ThumbnailVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This adapter is used for the Page Viewer. This adapter helps in changing the
 * page orientation and page viewing mode between single page and double page.
 */
public class BookPagesAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener, IDestroyable {

    /**
     * Context used for database access and for the shared preference reads made while grouping
     * pages.
     */
    private Context _context;
    /**
     * This collection contains the page object, which stores the pages data.
     */
    private ArrayList<UserPageVO[]> _coll;
    /**
     * This is the view pager in the Page viewer and this must contain page
     * views.
     */
    private ControlledViewPager _mViewPager;
    /**
     * This contains the original pages data which stores the whole information
     * about the page.
     */
    private ArrayList<UserPageVO> _allPages;
    /**
     * This stores the current Page ID of the viewed page.
     */
    private int _currPageID;
    /**
     * Pager position whose view is created with the launch flag set in instantiateItem; it stays 0
     * until setLaunchPageNum is called.
     */
    private int _launchPageNum;
    /**
     * Orientation the spreads were last built for. It starts at 0, so the first repopulateColl
     * call with any nonzero orientation builds _coll, and later calls with the same value do
     * nothing.
     */
    private int PAGE_COLL_ORIANTATION;
    /**
     * Positions that currently have a page view; added in instantiateItem and removed in
     * destroyItem only when that page holds a PDFPageView.
     */
    private ArrayList<Integer> mRenderPageNumber;
    /**
     * Page ID chosen at the last selection. Swiping to a spread that still contains that page
     * keeps it current instead of jumping to the spread's first page.
     */
    private int mPreviousPageID;
  
    /**
     * _currPageID starts at 1 and mPreviousPageID at -1, so the first onPageSelected falls back to
     * the spread's first page unless some page has ID -1.
     */
    public BookPagesAdapter(Context context, ControlledViewPager viewPager) {
        super();
        _context = context;
        _mViewPager = viewPager;
        _currPageID = 1;
        mPreviousPageID = -1;
        _coll = new ArrayList<UserPageVO[]>();
        _allPages = new ArrayList<UserPageVO>();
        mRenderPageNumber = new ArrayList<Integer>();
    }

    @Override
    public int getCount() {
        // The null check keeps the count at 0 after destroy has nulled the collection.
        return (_coll != null) ? _coll.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return arg0 == arg1;
    }

    /**
     * This method helps in destroying the page view and also removes the
     * release in the collection which were added during instantiating the page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object pageView) {
        // Undoes the listener registration made in instantiateItem before the view is dropped from
        // the container.
        GlobalDataManager
                .getInstance()
                .removePageStateChangedListener((PlayerStateChangedListener) pageView);
        container.removeView((View) pageView);
        // The ZoomablePage's first child is the page layout. Each direct child whose class is
        // exactly PDFPageView (subclasses do not match) has its resources and high-quality layer
        // released.
        ViewGroup pageLayout = (ViewGroup) ((ViewGroup) ((ViewGroup) pageView)
                .getChildAt(0));
        try {
            int i = 0;
            for (i = 0; i < pageLayout.getChildCount(); i++) {
                if (pageLayout.getChildAt(i).getClass() == PDFPageView.class) {
                    PDFPageView tmpView = (PDFPageView) pageLayout
                            .getChildAt(i);
                    // The position is removed through indexOf and remove(int), because
                    // remove(position) on a List<Integer> would treat the value as an index.
                    if (mRenderPageNumber.contains(position)) {
                        int getIndex = mRenderPageNumber.indexOf(position);
                        mRenderPageNumber.remove(getIndex);
                    }
                    tmpView.releaseResources();
                    tmpView.removeHq();
                }
            }
        } catch (Exception e) {
            // A failure while releasing is logged only when debugging is enabled; a garbage
            // collection is requested and teardown still goes on to the recursive view removal.
            if (Constants.IS_DEBUG_ENABLED) {
                e.printStackTrace();
                Log.e("Error in Page Activity", "Error in releasing resources");
            }

            System.gc();
        }
        recursivelyDeleteViews((ViewGroup) pageView);
    }

    /**
     * To remove all resource
     * 
     * @param v
     */
    public void recursivelyDeleteViews(ViewGroup v) {
        ViewGroup vg = v;
        ArrayList<View> viewArr = new ArrayList<View>();
        // Depth-first: each child is cast to ViewGroup and cleared first. Leaf views throw
        // ClassCastException, which is swallowed, so they are only collected.
        for (int i = 0; i < vg.getChildCount(); i++) {

            try {
                ViewGroup tmpView = (ViewGroup) vg.getChildAt(i);

                this.recursivelyDeleteViews(tmpView);
            } catch (Exception e) {

            }
            viewArr.add(vg.getChildAt(i));
        }
        // Children are removed after the scan, because removing them inside the first loop would
        // shift the indices and skip every other child.
        for (int inc = 0; inc < viewArr.size(); inc++) {
            vg.removeView(viewArr.get(inc));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
       final ZoomablePage parentView = new ZoomablePage(
                container.getContext());
       // Layout is requested again after the view is attached, on a later pass of the UI message
       // queue.
       parentView.post(new Runnable() {			
		@Override
		public void run() {
			parentView.requestLayout();
			
		}
	});
       // The page is registered through a SoftReference, so the shared manager holds no strong
       // reference to it.
       GlobalDataManager.getInstance().addPageStateChangedListener(
    		   new SoftReference<PlayerStateChangedListener>(parentView));
        
        // Only the spread at _launchPageNum is created with the launch flag true; every spread
        // gets the current configuration orientation.
        if (_launchPageNum == position) {
            parentView.createView(
                    container.getContext(),
                    _coll.get(position),
                    true,
                    container.getContext().getResources().getConfiguration().orientation);
        } else {
            parentView.createView(
                    container.getContext(),
                    _coll.get(position),
                    false,
                    container.getContext().getResources().getConfiguration().orientation);
        }
        mRenderPageNumber.add(Integer.valueOf(position));
        container.addView(parentView);
        // Tells the controlled pager which view now sits at this position.
        _mViewPager.setObjectForPosition(parentView, position);
        return parentView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all
        // live pages, which is how regrouped spreads get shown.
        return POSITION_NONE;
    }

    /***
	 * This method loads the data of all pages in this book which was set by
	 * the user (like editing his notes/highlights/drawings, bookmark, tag, mute
	 * etc. if applicable ) if the data is loaded from beforehand the after that
	 * the data will not be loaded from database.
	 */
    public void populateDBPages(int orientation) {
        // Pages are read from the database only while _allPages is empty; later calls reuse the
        // loaded list and only regroup.
        if (_allPages.size() <= 0)
        	_allPages = DBController.getInstance(_context)
                    .getManager().getAllPages(
                            GlobalDataManager.getInstance().getLocalBookData());
        GlobalDataManager.getInstance().getLocalBookData()
                .setAllPageColl(_allPages);
        // Regrouping comes before publishing, so notifyAllDependencies hands out the spreads for
        // this orientation.
        repopulateColl(orientation);
        notifyAllDependencies();
    }

    /**
     * This method is used for updating the page viewer data.
     * 
     * @param mOriantation
     */
    public void repopulateColl(int mOriantation) {
        // checking if there is any change in the change in Page Collection for
        // Thumbnail viewer
        if (PAGE_COLL_ORIANTATION != mOriantation) {
            // A placeholder with page ID 0 pads the spread before the first page, and after the
            // last page when the page count is even, in two-page mode. compareInSelf skips it by
            // that ID, and onPageSelected skips it by its position.
            UserPageVO dummyPageVO = new UserPageVO();
            dummyPageVO.setPageID(0);
            PAGE_COLL_ORIANTATION = mOriantation;
            if (_coll != null)
                _coll.clear();
            int totalPages = _allPages.size();
            int stepSize = 2;
            // Orientation 1 gives one page per item. Otherwise there are two pages per item,
            // unless the stored player type is MOBILE and the device is a mobile.
            if (mOriantation == 1) {
                stepSize = 1;
            } else {
                String strPlayerType = Utils.getSharedPreferenceStringValue(
                        _context, "myPrefs", Constants.PLAYER_TYPE,
                        "");
                if (strPlayerType
                        .equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())
                        && Utils.IsDeviceTypeMobile(_context)) {
                    stepSize = 1;
                } else {
                    stepSize = 2;
                }
            }

            // Book type overrides the choice above: one-page landscape and portrait books are
            // always single. Two-page landscape books repeat the player-type check when the
            // orientation is not 1.
            if (GlobalDataManager.getInstance().getBookType() == EBookType.LANDSCAPE_ONE_PAGE
                    || GlobalDataManager.getInstance().getBookType() == EBookType.PORTRAIT) {
                stepSize = 1;
            } else if (mOriantation != 1
                    && GlobalDataManager.getInstance().getBookType() == EBookType.LANDSCAPE_TWO_PAGE) {
                String strPlayerType = Utils.getSharedPreferenceStringValue(
                        _context, "myPrefs", Constants.PLAYER_TYPE,
                        "");
                if (strPlayerType
                        .equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())
                        && Utils.IsDeviceTypeMobile(_context)) {
                    stepSize = 1;
                } else {
                    stepSize = 2;
                }
            }

            // Two-page example with 5 pages p0..p4: i=0 gives [dummy,p0], i=2 gives [p1,p2] and
            // i=4 gives [p3,p4]. Page 0 sits alone on the right, and each later spread pairs an
            // odd page with the following even page.
            for (int i = 0; i < totalPages; i += stepSize) {
                UserPageVO[] coll;
                if (mOriantation == 1 || stepSize == 1) {
                    coll = new UserPageVO[1];
                    coll[0] = _allPages.get(i);
                } else {

                    String strPlayerType = Utils.getSharedPreferenceStringValue(
                            _context, "myPrefs", Constants.PLAYER_TYPE,
                            "");
                    if (strPlayerType
                            .equalsIgnoreCase(KitabooPlayerType.MOBILE
                                    .toString())
                            && Utils.IsDeviceTypeMobile(_context)) {
                        coll = new UserPageVO[1];
                        coll[0] = _allPages.get(i);
                    } else {
                        coll = new UserPageVO[2];
                        if (i == 0) {
                            UserPageVO info = _allPages.get(i);
                            coll[1] = info;
                            coll[0] = dummyPageVO;
                        } else {
                            coll = new UserPageVO[2];
                            UserPageVO info = _allPages.get(i - 1);
                            UserPageVO info1 = _allPages.get(i);
                            coll[0] = info;
                            coll[1] = info1;
                        }
                    }

                }
                _coll.add(coll);
            }

            // With an even count the loop stops before the last page. For 4 pages it builds
            // [dummy,p0] and [p1,p2], and this step adds [p3,dummy]. An empty book adds nothing
            // because of the totalPages check.
            if (totalPages % stepSize == 0 && stepSize != 1) {
                UserPageVO[] coll = new UserPageVO[2];
                if (totalPages > 0) {
                    UserPageVO info = _allPages.get(totalPages - 1);
                    coll[0] = info;
                    coll[1] = dummyPageVO;
                    _coll.add(coll);
                }
            }
            // The thumbnail list is rebuilt only here, that is, only when the spreads were
            // regrouped.
            populateThumbnailCollection(_coll);
        }
    }

    /**
	 * This method builds the thumbnail view pager information. It manages if
	 * any chapter is started from any page of the whole book.
	 * 
	 * @param coll
	 */
    private void populateThumbnailCollection(ArrayList<UserPageVO[]> coll) {
        ArrayList<UserPageVO[]> collOfPages = new ArrayList<UserPageVO[]>();
        ArrayList<ThumbnailVO> thumbColl = new ArrayList<ThumbnailVO>();
        if (coll != null && coll.size() > 0) {
            collOfPages.clear();
            collOfPages.addAll(coll);
            // this code is required for the case when first page is blank.
            // Latter the thumbnail
            // collection will be set according to this collection
            if (collOfPages.get(0).length == 2) {
                UserPageVO[] item = Arrays.copyOfRange(collOfPages.get(0), 1,
                        collOfPages.get(0).length);
                collOfPages.remove(0);
                collOfPages.add(0, item);
            }
            // The thumbnail list opens with a chapter header for the first real page's chapter
            // whenever there is at least one spread.
            ThumbnailVO thumbVO = new ThumbnailVO();
            thumbVO.setChapterName(collOfPages.get(0)[collOfPages.get(0).length - 1]
                    .getChapterName());
            thumbVO.setChapterNumber(collOfPages.get(0)[collOfPages.get(0).length - 1]
                    .getChapterID());
            thumbVO.setIsChapter(true);
            thumbColl.add(thumbVO);
        }
        // this algo depends on the fact that chapter or topic can only start or
        // there should be atlist
        // one topic present in the page. Chapters that are split
        // in the last line of the page are also handled in this algo.
        for (int i = 0; i < collOfPages.size(); i++) {

            // Trace with 4 pages, where p0 and p1 are in chapter 1 and p2 and p3 in chapter 2. The
            // spreads are [p0], [p1,p2] and [p3,dummy], and the result is header 1, p0, p1, header
            // 2, p2, p3.
            UserPageVO[] items = collOfPages.get(i);

            /* if left page and right page both has the same chapter */
            compareInSelf(thumbColl, items);

            /* Now compare the page with every item neighbour */
            compareWiththeNextItem(collOfPages, thumbColl, i, items);
        }
        // The result replaces the shared thumbnail collection; with no spreads it is set to an
        // empty list.
        GlobalDataManager.getInstance().getLocalBookData()
                .setThumbnailColl(thumbColl);
    }

    /**
     * Adds a chapter header when the last page of spread i and the first page of spread i+1 have
     * different chapter IDs. The final spread has no neighbour and adds nothing.
     */
    private void compareWiththeNextItem(ArrayList<UserPageVO[]> coll,
            ArrayList<ThumbnailVO> thumbColl, int i, UserPageVO[] items) {
        if (i < coll.size() - 1) {
            if (items[items.length - 1].getChapterID() != coll.get(i + 1)[0]
                    .getChapterID()) {
                ThumbnailVO thumbChapter = new ThumbnailVO();
                thumbChapter.setChapterName(coll.get(i + 1)[0].getChapterName());
                thumbChapter.setChapterNumber(coll.get(i + 1)[0].getChapterID());
                thumbChapter.setIsChapter(true);
                thumbColl.add(thumbChapter);
            }
        }
    }

    private void compareInSelf(ArrayList<ThumbnailVO> thumbColl,
            UserPageVO[] items) {
        // A trailing page with ID 0 is dropped from a local copy so that it yields no entry; the
        // caller's array is untouched.
        if (items.length > 1 && items[items.length - 1].getPageID() == 0) {
            items = Arrays.copyOf(items, items.length - 1);
        }
        if (items.length > 1) {
            // Two pages in one chapter become one entry holding both. Pages in different chapters
            // become a left entry, a header for the right page's chapter, and then a right entry.
            if (items[0].getChapterID() == items[items.length - 1]
                    .getChapterID()) {
                ThumbnailVO thumbVO = new ThumbnailVO();
                thumbVO.setPageColl(items);
                thumbVO.setChapterName(items[items.length - 1].getChapterName());
                thumbVO.setChapterNumber(items[items.length - 1].getChapterID());
                thumbVO.setIsChapter(false);
                thumbColl.add(thumbVO);
            } else {
                ThumbnailVO thumbVoLeft = new ThumbnailVO();
                UserPageVO[] leftPage = { items[0] };
                thumbVoLeft.setPageColl(leftPage);
                thumbVoLeft.setChapterName(items[0].getChapterName());
                thumbVoLeft.setChapterNumber(items[0].getChapterID());
                thumbVoLeft.setIsChapter(false);
                thumbColl.add(thumbVoLeft);

                ThumbnailVO thumbChapter = new ThumbnailVO();
                thumbChapter.setChapterName(items[items.length - 1]
                        .getChapterName());
                thumbChapter.setChapterNumber(items[items.length - 1]
                        .getChapterID());
                thumbChapter.setIsChapter(true);
                thumbColl.add(thumbChapter);

                ThumbnailVO thumbVoRight = new ThumbnailVO();
                UserPageVO[] rightPage = { items[items.length - 1] };
                thumbVoRight.setPageColl(rightPage);
                thumbVoRight.setChapterName(items[items.length - 1]
                        .getChapterName());
                thumbVoRight.setChapterNumber(items[items.length - 1]
                        .getChapterID());
                thumbVoRight.setIsChapter(false);
                thumbColl.add(thumbVoRight);
            }

        } else {
            // A single page always gives one entry with no header; headers come from the
            // first-spread rule, the split case above and compareWiththeNextItem.
            ThumbnailVO thumbVO = new ThumbnailVO();
            thumbVO.setPageColl(items);
            thumbVO.setChapterName(items[items.length - 1].getChapterName());
            thumbVO.setChapterNumber(items[items.length - 1].getChapterID());
            thumbVO.setIsChapter(false);
            thumbColl.add(thumbVO);
        }
    }

    /**
     * Publishes the spreads on the shared book data before refreshing, so readers of that data see
     * the same list the pager rebuilds from.
     */
    public void notifyAllDependencies() {
        GlobalDataManager.getInstance().getLocalBookData()
                .setPageViewerPageColl(_coll);
        notifyDataSetChanged();
    }

    /**
     * Returns the current page
     * 
     * @return
     */
    public UserPageVO[] getCurrentPage() {
        return getCurrentPageByID(_currPageID);
    }

    /**
     * Returns the new page on the basis of page ID
     * 
     * @param id
     * @return
     */
    public UserPageVO[] getCurrentPageByID(int id) {
        // Falls back to spread 0 when the ID is not found, because getPositionFromID returns 0 in
        // that case.
        return _coll.get(getPositionFromID(id));
    }

    /**
     * Returns the current page number
     * 
     * @return
     */
    public int getCurrPageNo() {
        return getPositionFromID(_currPageID);
    }

    /**
     * Returns the page number on the basis of page id
     * 
     * @param pageID
     * @return
     */
    public int getPositionFromID(int pageID) {
        // Linear scan over every page of every spread. It returns the first spread containing the
        // ID, or 0 when none does. In two-page mode, ID 0 also matches the placeholder in spread
        // 0.
        int index = 0;
        breaking: for (int i = 0; i < _coll.size(); i++) {
            for (int j = 0; j < _coll.get(i).length; j++) {
                try {
                    if (pageID == _coll.get(i)[j].getPageID()) {
                        index = i;
                        break breaking;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return index;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // State 1 is ViewPager.SCROLL_STATE_DRAGGING: a user drag sets the auto-fling flag and
        // asks for a history navigation record.
        if (arg0 == 1) {
            GlobalDataManager.getInstance().setAutoFling(true);
            GlobalDataManager.getInstance()
                    .setHistoryNavigationRecordRequired(true);
        }

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

        Log.e("Current Page scrolling", " " + arg0);
    }

    /**
     * Returns the current page ID.
     * 
     * @return
     */
    public int getCurrentPageID() {
        return _currPageID;
    }

    @Override
    public void onPageSelected(int arg0) {
        // Selections are ignored while the shared manager reports a configuration change, so the
        // current page is left as it was.
        if (!GlobalDataManager.getInstance().isConfigChanges()) {
        	Log.e("Current onPageSelected", " " + arg0);
            // At position 0, a two-entry spread is [dummy,p0], so the right-hand page becomes
            // current.
            if (arg0==0 && _coll.get(arg0).length > 1) {
                _currPageID = _coll.get(arg0)[1].getPageID();
            } else {
            	// Elsewhere the previous page wins if it is in the selected spread, or else the
            	// spread's first page does. For example, previous ID 7 with spread [6,7] keeps 7,
            	// while spread [8,9] gives 8.
            	boolean isPageFound = false;
            	for (UserPageVO userPage : _coll.get(arg0)) {
            		if (userPage.getPageID() == mPreviousPageID) {
            			_currPageID = mPreviousPageID;
            			isPageFound = true;
                        break;
                    }
            	}                  
                if (!isPageFound) {
                	_currPageID = _coll.get(arg0)[0].getPageID();            
                }
            }
            GlobalDataManager.getInstance().getLocalBookData()
                    .setCurrentPageByPageID(_currPageID, false, 5);
            // Remembered so that the next selection can keep this page current.
            mPreviousPageID = _currPageID;
        	}
    	}

    @Override
    public void destroy() {
       // Empties and drops both page lists and the pager reference; mRenderPageNumber and the
       // context are kept.
       if(_coll!=null){
    	   _coll.clear();
       }
       _coll = null;
       if(_allPages!=null){
    	   _allPages.clear();
       }
       _mViewPager=null;
       _allPages=null;
    }

    /**
     * Takes effect only for spreads instantiated after this call.
     */
    public void setLaunchPageNum(int launchPageNo) {
        _launchPageNum = launchPageNo;
    }

}

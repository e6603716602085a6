/*
 * Hosts the TOC tools as tabs: a ViewPager filled by an inner PagerAdapter, with a
 * SlidingTabLayout bound to it for titles and the indicator. onCreateView inflates the layout and
 * calls initialiseTabHost, which finds the views, builds the selected and unselected tab
 * drawables, styles the tab strip from user settings, and finally calls setUpTabHost. setUpTabHost
 * fills _tabColl with string resource ids chosen from a resource flag and a user setting, and the
 * adapter takes both its page count and its titles from that array. Each page's content comes from
 * a TabContentFactory given the tab's title string.
 */
package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.views.SlidingTabLayout;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * Main View Controller Class For Mobile
 * It shows Tabs and ViewPager
 * See Further details at {@link TOCBaseFragment}
 *
 */
public class TOCMobileFragment extends TOCBaseFragment
{
        private  ViewPager _rootFrame;
        private SlidingTabLayout _slidingLayout;
        /**
         * String resource ids of the tab titles in tab order; set by createTabColl and handed to
         * the pager adapter.
         */
        private  int[] _tabColl;

        public static TOCMobileFragment newInstance(ToolsAdapter.TOOL toolToOpen, View view)
        {
                TOCMobileFragment fragmentFirst = new TOCMobileFragment();
                Bundle args = new Bundle();
                // The chosen tool travels as its toString() value under the "data" argument key,
                // so it survives fragment re-creation.
                args.putString("data", toolToOpen.toString());
                fragmentFirst.setArguments(args);
                return fragmentFirst;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig)
        {
                super.onConfigurationChanged(newConfig);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
                View view = inflater.inflate(R.layout.toctabhost_mobile, container, false);
                initialiseTabHost(view);


                return view;
        }





        @Override
        public void initialiseTabHost(View rootview)
        {

                _rootFrame = (ViewPager)rootview.findViewById(R.id.viewpager);

                _rootFrame.setOnPageChangeListener(new PageChangeListener());
                // Selected tabs use the reader tab color, unselected ones white with the tab
                // background color; both drawables are stored in base-class fields.
                _selectedDrawable = Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_tab_color()),
                                new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}
                , 2, Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_tab_color()));
                _unSelectedDrawable =Utils.getRectAngleDrawable(Color.WHITE,
                                new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}
                , 2, Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_tab_background()));




                _slidingLayout = (SlidingTabLayout) rootview.findViewById(R.id.sliding_tabs);
                ColorDrawable actionbarBackground = new  ColorDrawable(Color.WHITE);
                _slidingLayout.setBackgroundDrawable(actionbarBackground);
                _slidingLayout.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_tab_color()));
                // The indicator always takes the reader tab color, and a divider color of 0 is
                // fully transparent, so no dividers are visible.
                _slidingLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer(){

                        @Override
                        public int getIndicatorColor(int position) {
                                return Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_tab_color());
                        }

                        @Override
                        public int getDividerColor(int position) {

                                return 0;
                        }

                });

                setUpTabHost();
        }

        /**
         * Page change listener for the ViewPager
         *
         */
        public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener
        {
                @Override
                public void onPageSelected(int position)
                {
                        super.onPageSelected(position);
                }
        }


/**
 * create tab array according to the bookmark settings
 */
        private void createTabColl()
    {
            // _tabColl is assigned only when the show_bookmark_enable flag is true: contents and
            // resources, with bookmarks placed between them when the user's bookmark setting is
            // on.
            boolean isbookmark = getResources().getBoolean(R.bool.show_bookmark_enable);
            getResources().getBoolean(R.bool.show_resource_enable);
            if(isbookmark)
            {
            	if(!UserController.getInstance(getActivity()).getUserSettings().getIsmBookmarkEnable()){
            		_tabColl = new int[2];
            		_tabColl[0] = R.string.toc_tab_contents;
            		_tabColl[1] = R.string.toc_tab_resource;
            	}else{
            		 _tabColl = new int[3];
     	            _tabColl[0] = R.string.toc_tab_contents;
     	            _tabColl[1] = R.string.ugc_tab_bookmark;
     	            _tabColl[2] = R.string.toc_tab_resource;
            	}
               
            }
                
    }

        /**
         * Create Tab With Passed Title By TextView
         * @param _title
         * @param color
         * @return {@link TextView}
         */
        private TextView createTab(int _title,int color)
        {
                TextView tv = new TextView(getActivity());
                tv.setTextAppearance(getActivity(), android.R.style.Widget_ActionBar_TabText);
                tv.setText(_title);
                tv.setTextColor(color);
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tv.setMaxLines(2);
                tv.setMinLines(2);
                return tv;
        }


        /**
         * Create Tab Host And Add Listener To It
         */
        public void setUpTabHost()
        {
                // createTabColl must run first, since the array it sets drives both the per-tab
                // loop and the adapter's pages.
                createTabColl();
                for (int i = 0; i < _tabColl.length; i++) {
                        addTabWithID(_tabColl[i]);
                }

                // The adapter is attached before the tab strip is bound, so the strip can read the
                // page count and titles from it.
                _rootFrame.setAdapter(new TOCViewPagerAdapter(this.getActivity(),_tabColl));
                _slidingLayout.setViewPager(_rootFrame);
        }
        

        private void addTabWithID(int id)
        {
        }

        @Override
        public void onTabChanged(String tabId)
        {
        }


        /**
         * Each page's view is also the key object returned by instantiateItem, which is why
         * isViewFromObject compares by identity and destroyItem removes that same view.
         */
        public class TOCViewPagerAdapter extends PagerAdapter {

                Context _context;
                private int[] _content;
             public TOCViewPagerAdapter(Context context,int[] content)
             {
                 _context = context;
                 _content = content;
             }
             @Override
             public CharSequence getPageTitle(int position) {


                 // Titles are resolved from the stored resource ids, so position 1 shows the
                 // bookmark title in the three-tab layout and the resources title in the two-tab
                 // layout.
                 return _context.getResources().getString(_content[position]);
             }

             @Override
             public int getCount() {
                 return _content.length;
             }

             @Override
             public boolean isViewFromObject(View view, Object o) {
                 return view == o;
             }

             @Override
             public void destroyItem(View container, int position, Object object) {
                 ViewGroup viewGroup = (ViewGroup) container;
                 viewGroup.removeView((View) object);
             }

             @Override
             public View instantiateItem(View collection, int position)
             {
                 View layout;
                 // Content is chosen by the tab's resolved title string rather than its position,
                 // and each page gets the panel background color from user settings.
                 layout = new TabContentFactory().createTabContent(getResources().getString(_content[position]));

                 layout.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_background()));
                 ((ViewPager)collection).addView(layout);

                 return layout;
             }
        }


}

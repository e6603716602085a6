/*
 * Hosts the table-of-contents tool as a fragment with three tabs (contents, bookmarks, resources)
 * and restyles the tab strip whenever the current tab changes. onCreateView inflates the layout
 * and calls initialiseTabHost. That method builds the selected and unselected bar drawables before
 * setUpTabHost adds tabs, because the tabs and the restyling code use them. After setup, updateTab
 * styles the strip once, and onTabChanged repeats the same styling on every switch.
 */
package com.rentalio.bookreader.views.toc;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.kitaboocloud.controller.UserController;

public class TOCFragment extends TOCBaseFragment {

	protected TabHost _mTabHost;

	/**
	 * Stores the tool's enum name as a string under the data argument key.
	 */
	public static TOCFragment newInstance(ToolsAdapter.TOOL anCurrentState) {
		TOCFragment fragmentFirst = new TOCFragment();
		Bundle args = new Bundle();
		args.putString("data", anCurrentState.toString());
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.toctabhost, container, false);
		initialiseTabHost(view);
		return view;
	}

	@Override
	public void initialiseTabHost(View rootview) {
		// initialize the TabHost
		_selectedDrawable=new ColorBarDrawable(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderTabSelection()),(int) getActivity().getResources().getDimension(R.dimen.selected_tab_height));
		_unSelectedDrawable=new ColorBarDrawable(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderTabSelection()),(int) getActivity().getResources().getDimension(R.dimen.unselected_tab_height));
		_mTabHost=(TabHost)rootview.findViewById(R.id.toctab);
		_mTabHost.setBackgroundColor(Color.parseColor(UserController.getInstance(rootview.getContext()).getUserSettings().getReaderMenuSelection()));
		setUpTabHost();
	}


	public void setUpTabHost() {
		// Clears tabs from an earlier setup when the host already has a content view, so repeated
		// calls don't stack duplicate tabs.
		if (_mTabHost.getTabContentView()!=null) {
			_mTabHost.clearAllTabs();
		}
		_mTabHost.setup();

		// Tab order fixes the indices: 0 is contents, 1 is bookmarks, 2 is resources.
		_mTabHost.addTab(_mTabHost.newTabSpec(getActivity().getResources().getString(R.string.toc_tab_contents)).setIndicator(getActivity().getResources().getString(R.string.toc_tab_contents),_selectedDrawable).setContent(new TabContentFactory()));
		_mTabHost.addTab(_mTabHost.newTabSpec(getActivity().getResources().getString(R.string.ugc_tab_bookmark)).setIndicator(getActivity().getResources().getString(R.string.ugc_tab_bookmark),_unSelectedDrawable).setContent(new TabContentFactory()));
		_mTabHost.addTab(_mTabHost.newTabSpec(getActivity().getResources().getString(R.string.toc_tab_resource)).setIndicator(getActivity().getResources().getString(R.string.toc_tab_resource),_unSelectedDrawable).setContent(new TabContentFactory()));
		_mTabHost.getTabWidget().setDividerDrawable(null);
		updateTab();
		// The listener is registered after the tabs are added, so the current-tab change made
		// while the first tab is added never reaches onTabChanged; updateTab handles that initial
		// styling instead.
		_mTabHost.setOnTabChangedListener(this);
	}
	
	/**
	 * Resets every tab to the unselected bar, the fixed tab height and white 20 sp normal text. It
	 * then marks the current tab with the selected bar and the tab selection color. Resetting all
	 * tabs first clears the previous selection's styling.
	 */
	public void updateTab(){
		for(int i=0;i<_mTabHost.getTabWidget().getChildCount();i++) {
			_mTabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(_unSelectedDrawable);
			_mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int)getActivity().getResources().getDimension(R.dimen.tab_hight);
			TextView tv = (TextView) _mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setAllCaps(false);
			tv.setTextSize(20);
		}
		
        _mTabHost.getTabWidget().getChildAt(_mTabHost.getCurrentTab()).setBackgroundDrawable(_selectedDrawable);
        TextView tv = (TextView) _mTabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderTabSelection()));
		tv.setTypeface(null, Typeface.NORMAL);
		tv.setAllCaps(false);
		tv.setTextSize(20);
	}

	@Override
	public void onTabChanged(String tabId) {
		for(int i=0;i<_mTabHost.getTabWidget().getChildCount();i++) {
			_mTabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(_unSelectedDrawable);
			_mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int)getActivity().getResources().getDimension(R.dimen.tab_hight);
			TextView tv = (TextView) _mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setAllCaps(false);
			tv.setTextSize(20);
		}
		
        _mTabHost.getTabWidget().getChildAt(_mTabHost.getCurrentTab()).setBackgroundDrawable(_selectedDrawable);
        TextView tv = (TextView) _mTabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderTabSelection()));
		tv.setTypeface(null, Typeface.NORMAL);
		tv.setAllCaps(false);
		tv.setTextSize(20);
	}

}

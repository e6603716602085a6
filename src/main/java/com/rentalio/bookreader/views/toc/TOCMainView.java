/*
 * Displays a table of contents as a row of side-by-side ListViews, one per nesting level, inside a
 * HorizontalSnapLayout. initView defers loading until after layout; setData builds the first list
 * and then selects its first row, and OnClick adds a list for that row's children. OnClick first
 * removes lists deeper than the clicked list, so _rootColl and the layout's children stay
 * parallel, one entry per visible level, and _totalDepth tracks their count. onItemClick
 * separately moves the book to the row's page.
 */
package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * Shows a separate list for each depth of the TOC and uses {@link HorizontalSnapLayout} to scroll to the latest list
 * It uses {@link ListView} to show List Data
 */
public class TOCMainView extends TOCBaseView{
		
	/**
	 * Data of each visible level, in the same order as the ListViews in the internal layout, so a
	 * list's index equals its depth.
	 */
	private ArrayList<ArrayList<TableOfContentVO>> _rootColl = new ArrayList<ArrayList<TableOfContentVO>>();
	private HorizontalSnapLayout _scrollLayout;
	/**
	 * Cached size of _rootColl, refreshed after every add or trim; used for the scroll target and
	 * as the upper bound when trimming.
	 */
	private int _totalDepth;
	/**
	 * Message view shown in place of the scroll layout when the TOC is empty; created once in
	 * initView.
	 */
	private TextView            _txtmessage;
	
	public TOCMainView(Context context) {
		super(context,R.layout.toc_main);
	}
	
	@Override
	public void initView(View _view) {
		_scrollLayout = (HorizontalSnapLayout)_view.findViewById(R.id.mainScrollView);
			_scrollLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuSelection()));
		_txtmessage = new TextView(getContext());
		_txtmessage.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuSelection()));
		_txtmessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		
		// Loading is posted so it runs after layout, because createListAndAddData sizes each list
		// from the root view's width and height, which are only known then.
		_scrollLayout.post(new Runnable() {
			
			public void run() {
				setData(_tocHelper.getTocColl(getContext()));
			}
		});
		
	}
				
	public void setData(ArrayList<TableOfContentVO> parentVO)
	{
		// An empty collection swaps the scroll layout for the not-found message; otherwise the
		// first level is built and its first row is selected.
		if(!parentVO.isEmpty()){
			setViewsOnNoResultFound(false);
			createListAndAddData(parentVO);
			// Child 0 is the depth-0 list just added; the click is posted so it runs after the
			// adapter is attached, and it opens row 0's children as the second level.
			final ListView view= (ListView)_scrollLayout.get_internalLayout().getChildAt(0);
			
			view.post(new Runnable() {
				public void run() {
					OnClick(view, null, 0, 0);
				}
			});
		}
		else {
			setViewsOnNoResultFound(true);
		}
	}
	
	private void createListAndAddData(ArrayList<TableOfContentVO> data)
	{
		final ListView view = new ListView(getContext());
		TOCBaseAdapter adapter = new TOCAdapter(getContext(),view);
			// The depth given to the adapter is the level count taken before the add, so the new
			// list's depth equals its index in _rootColl; with one level shown, the new list gets
			// depth 1 and becomes index 1.
			adapter.setData(this, data,_rootColl.size());
			_rootColl.add(data);
		// Resets the background of every existing list before the new one is added, so only the
		// newest list keeps the reader icon color set below.
		cleanBackgroundOfAllLists();
		
		view.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
		view.setOnItemClickListener(this);
		float widthOfSidebar = getResources().getDimension(R.dimen.sidebar_width);
		// Each list is half the root width minus the sidebar width; a 1200-px root with a 100-px
		// sidebar gives 500-px lists.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (_scrollLayout.getRootView().getWidth()/2-widthOfSidebar),  _scrollLayout.getRootView().getHeight() );
		view.setPadding(0, 0, 0,getContext().getResources().getInteger(R.integer.toc_bottom_padding));
		view.setLayoutParams(params);
		view.setDivider(null);
		_scrollLayout.get_internalLayout().addView(view);
		adapter.setSelectedPos(0);
		view.setAdapter(adapter);
		
		
		_totalDepth = _rootColl.size();
		
		_scrollLayout.post(new Runnable() {
			
			@Override
			public void run() {
				// Scrolls so the newest list is at the left edge; with three levels of 500-px
				// lists the target x is 500 * 2 = 1000.
				_scrollLayout.smoothScrollTo((params.width )*(_totalDepth-1), 0);
			}
		});
		
	}

	@Override
	public int getTotalDepth() {
		return _totalDepth;
	}	
	
	
@Override
public void openNextLevel(final int pageid) {
	// Simulates a click on the depth-0 list, using pageid as the row position in that list.
	final ListView view = (ListView) _scrollLayout.get_internalLayout().getChildAt(0);
	view.post(new Runnable() {
		public void run() {
			OnClick(view, view, pageid, 0);
		}
	});
}
	public void setViewsOnNoResultFound(boolean noResFound)
	{
		if(noResFound)
		{
			// Clearing first ensures that only one of the message and the scroll layout is ever
			// attached.
			removeAllViews();
			addView(_txtmessage);
			_txtmessage.setText(getContext().getResources().getString(R.string.toc_not_found));
		}
		else
		{	
			removeAllViews();
			addView(_scrollLayout);
		}
	}
	
	public long getTotalPagesCount()
	{
		return GlobalDataManager.getInstance().getPdfDoc().countPages();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TOCBaseAdapter adapter = (TOCBaseAdapter)parent.getAdapter();
		TableOfContentVO vo=(TableOfContentVO)adapter.getItem(position);
		
		int pageID = vo.getPageid();
		// Rows without their own page (id below 1) fall back to their first child's page, and
		// nothing is opened if the id is still not positive; a heading with page id 0 whose first
		// child has page 12 opens page 12.
		if(pageID < 1 && vo.getChildren().size() > 0)
		{
			pageID=vo.getChildren().get(0).getPageid();
		}
		
		if(pageID > 0)
			GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 28);
			
	}
	/**
	 * HighLight Current Selected List Item in {@link ListView} and open next level of toc if exist
	 */
	@Override
	public void OnClick(AdapterView<?> parent, View view, int position, long id) {
		TOCBaseAdapter adapter = (TOCBaseAdapter)parent.getAdapter();
		TableOfContentVO vo=(TableOfContentVO)adapter.getItem(position);
		adapter.setSelectedPos(position);
		
		// Drops every list deeper than the clicked one before a child list is added; clicking at
		// depth 0 while three levels show removes levels 1 and 2, then appends a fresh level 1.
		changeChildsAccordingToDepth(adapter.getDepth());
		
		if(vo.getChildren().size()>0){
			createListAndAddData(vo.getChildren());
			// Redraws the clicked list so its selected-row highlight moves to the new position.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * clean background of all {@link ListView} Items of {@link HorizontalSnapLayout}
	 */
	private void cleanBackgroundOfAllLists()
	{
		for(int i=0;i<_scrollLayout.get_internalLayout().getChildCount();i++)
		{
			_scrollLayout.get_internalLayout().getChildAt(i).setBackgroundColor(PlayerUIConstants.BD_TOC_LEFT_ITEM_UNSELECTED_BGC);
		}
	}
	
	/**
	 * Remove {@link ListView} On Depth Change from current depth
	 * @param currDepth
	 */
	private void changeChildsAccordingToDepth(int currDepth)
	{
		if(currDepth<_totalDepth)
		{
			// Views are collected first and removed afterwards, because removing inside the index
			// loop would shift later children; with _totalDepth 4 and currDepth 1, children 2 and
			// 3 are removed.
			ArrayList<View> viewToRemove = new ArrayList<View>();
			
			for(int i=currDepth+1;i<_totalDepth;i++)
			{
				viewToRemove.add(_scrollLayout.get_internalLayout().getChildAt(i));
			}
			
			for(int i=0;i<viewToRemove.size();i++)
			{
				ListView viewList = (ListView)viewToRemove.get(i);
				TOCBaseAdapter adapter = (TOCBaseAdapter) viewList.getAdapter();
				
				// Removes the first data list equal to the adapter's data, keeping _rootColl in
				// step with the removed view.
				_rootColl.remove(adapter.getData());
				_scrollLayout.get_internalLayout().removeView(viewList);
			}
			_totalDepth = _rootColl.size();
		}
	}

	
	
}

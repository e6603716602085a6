/*
 * Custom frame view that inflates a bookmark list into itself and fills it from one BookMarkVO.
 * The first call to update creates the adapter and attaches it to the list. Later calls hand the
 * new data to that same adapter and notify it. Item clicks are only logged.
 */
package com.rentalio.epubreader.toc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.kitaboocloud.controller.UserController;

public class BookmarksListView extends FrameLayout implements AdapterView.OnItemClickListener 
{
	private Context 				mContext;
	private View 					mView;
	private ListView 				mListview;	
	private BookmarksAdapter 	mBookmarkAdapter;
	private LayoutInflater 			mInflater;
	/**
	 * Starts as an empty BookMarkVO and is replaced on each update.
	 */
	private BookMarkVO 		mList= new BookMarkVO() ;

	public BookmarksListView(Context context) 
	{
		super(context);
		mContext = context;
		initView();
	}
	public BookmarksListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	
	private void initView()
	{
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.bookmarks_bookmarks_fragment, this);
		// The panel background comes from the reader panel selection colour. The list is made
		// transparent with no dividers so that colour shows through.
		mView.setBackgroundColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderPanelSelection()));
		
		mListview= (ListView) mView.findViewById(R.id.lstresources);
		mListview.setBackgroundColor(Color.TRANSPARENT);
		mListview.setDividerHeight(0);
		mListview.setCacheColorHint(Color.TRANSPARENT);
		mListview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3 )
	{
		// Only logs the click; picking a bookmark here triggers nothing else.
		Log.e("onItemClick", "onItemClick");
		
	}

	public void update(BookMarkVO chapterParentVO)
	{
		// Stores the given object itself; the adapter receives that same reference.
		mList=chapterParentVO;
		if(mBookmarkAdapter!=null){
			mBookmarkAdapter.setData(mList);
			mBookmarkAdapter.notifyDataSetChanged();
		}else{
			mBookmarkAdapter=new BookmarksAdapter(mContext);
			mBookmarkAdapter.setData(mList);
			mListview.setAdapter(mBookmarkAdapter);
		}
		
	}

}

/*
 * Shows a list of chapters in a FrameLayout. Tapping a row highlights it and passes that chapter's
 * resource list to an IChapterItemClick listener. Both constructors call onCreateView, which
 * inflates the layout and wires the ListView, so the list exists before setData adds a
 * ResourcesChapterAdapter.
 */
package com.rentalio.bookreader.views.toc.tor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;

import java.util.ArrayList;

public class ResourcesChapterView extends FrameLayout implements AdapterView.OnItemClickListener {


	private LayoutInflater _inflater;
	private View _view;
	private Context _context;
	private ResourcesChapterAdapter _rsAdapter;
	private ListView _mListview;
	/**
	 * Set by setData; onItemClick indexes it by row position, so it must hold the same chapters
	 * the adapter shows.
	 */
	ArrayList<UserChapterVO> _mlist;
	private IChapterItemClick _chapterClick;

	/**
	 * component constructor
	 * 
	 * @param context
	 *            : Context
	 */
	public ResourcesChapterView(Context context) {
		super(context);
		_context = context;
		onCreateView();
	}

	/**
	 * sets the listener notified when the user clicks on a chapter
	 * 
	 * @param chapterClick
	 * 
	 */
	public void setListner(IChapterItemClick chapterClick) {
		_chapterClick = chapterClick;
	}

	/**
	 * component constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public ResourcesChapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		onCreateView();
	}

	/**
	 * this method call internally from constructor for onCreateView
	 * @return View
	 */
	public View onCreateView() {
		_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root, the layout is attached to this view and the inflater returns this
		// view, so _view is the component itself.
		_view = _inflater.inflate(R.layout.resource_chapter_fragment, this);
	
		_mListview = (ListView) _view.findViewById(R.id.lstchapter);
		_mListview.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_LEFT_LIST_BGC);
		_mListview.setDividerHeight(0);
		// A zero cache color hint keeps the list transparent while scrolling, so the background
		// color set above stays visible.
		_mListview.setCacheColorHint(0);
		_mListview.setOnItemClickListener(this);
		return _view;
	}
	
	/**
	 * sets the chapters shown in the list
	 * @param list : ArrayList
	 */
	public void setData(ArrayList<UserChapterVO> list) {
		_mlist = list;
		// The first call creates the adapter and attaches it to the list; later calls reuse it and
		// only swap the data, then redraw.
		if(_rsAdapter != null) {
			_rsAdapter.setData(_mlist);
			_rsAdapter.notifyDataSetChanged();
		}else {
			_rsAdapter = new ResourcesChapterAdapter(_context);
			_rsAdapter.setData(_mlist);
			_mListview.setAdapter(_rsAdapter);	
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the tapped row in the adapter so it can draw that row as selected, then forces a
		// redraw.
		_rsAdapter.setSelectedPostion(position);
		_rsAdapter.notifyDataSetChanged();
		// The listener is optional; without one, a tap only moves the highlight.
		if(_chapterClick!=null) {
			_chapterClick.OnItemClick(_mlist.get(position).getResourcelist());
		}
		
	}
}

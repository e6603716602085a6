/*
 * A frame layout that inflates a resources list panel, tints it from the user's reader panel color
 * setting, and lists table-of-resources entries. Tapping an entry moves the book to that entry's
 * page. Callers push data through update(), which creates the adapter once and afterwards only
 * swaps its data and refreshes it. The list kept in _list is the same one handed to the adapter,
 * so click positions index into it directly.
 */
package com.rentalio.bookreader.views.toc.tor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfResourceVo;
import com.rentalio.kitaboo.views.EmptyMsg;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class ResourcesView extends FrameLayout implements AdapterView.OnItemClickListener
{
	private LayoutInflater _inflater;
	private ListView _mListview;
	private ResourcesAdapter _rsAdapter;
	private IChapterItemClick _clickListner;
	private View _view;
	private Context _context;
	private ArrayList<TableOfResourceVo> _list;
	private EmptyMsg _empty_view;
	
	public ResourcesView(Context context)
	{
		super(context);
		_context = context;
		// Both constructors inflate at once, so the list and its click listener exist before any
		// update() call.
		onCreateView();
	}

	public ResourcesView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		onCreateView();
	}

	public View onCreateView()
	{
		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view passed as the root, the layout is attached to this FrameLayout and
		// inflate returns the root, so _view is this view itself.
		_view = _inflater.inflate(R.layout.resource_resource_fragment, this);
		// Color.parseColor throws if the stored panel setting is not a color string it recognizes.
		_view.setBackgroundColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderPanelSelection()));
		_mListview = (ListView) _view.findViewById(R.id.lstresources);
		// Zero is a fully transparent color, so the panel tint shows through the list; a cache
		// hint of 0 likewise keeps a solid fill off while scrolling.
		_mListview.setBackgroundColor(0);
		_mListview.setDividerHeight(0);
		_mListview.setCacheColorHint(0);
		_mListview.setOnItemClickListener(this);
		
		_empty_view = (EmptyMsg) findViewById(R.id.empty_view);
		return _view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the list last passed to update(); the page is found by that entry's
		// page ID, and the flag and the value 22 are passed on as given.
		GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(_list.get(position).getPageID(),true, 22);
	}

	public void update(ArrayList<TableOfResourceVo> list)
	{
		_list = list;
		if(_mListview == null) {
			_empty_view.setData(getContext().getResources().getString(R.string.alert_tor_no_resources_found), Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
			_mListview.setEmptyView(_empty_view);
		}else {
			// Reusing the existing adapter avoids setting a new one, which would reset the list's
			// position; notifyDataSetChanged makes the rows redraw with the new data.
			if(_rsAdapter!=null){
				_rsAdapter.setData(list);
				_rsAdapter.notifyDataSetChanged();
			}
			else{
				_rsAdapter = new ResourcesAdapter(_context);
				_rsAdapter.setData(list);
				_mListview.setAdapter(_rsAdapter);
			}	
		}
	}
}

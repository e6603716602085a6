/*
 * A frame that holds the bookmark chapter list. onCreateView inflates the layout and sets this
 * class as the list's click listener. setData hands a bookmark list to a BookmarksChapterAdapter.
 * A tap moves the selection and reports the tapped bookmark to the OnChapterItemClick listener.
 */
package com.rentalio.epubreader.toc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;

import java.util.ArrayList;

public class BookmarksChapterListView extends FrameLayout implements
		AdapterView.OnItemClickListener {

	private LayoutInflater _inflater;
	private ListView _mListview;
	private ArrayList<BookMarkVO> _mlist = new ArrayList<BookMarkVO>();
	private BookmarksChapterAdapter _rsAdapter;
	private OnChapterItemClick _mclickListner;
	private Context _context;
	private View _view;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The selection moves only once a listener has been set; the listener then gets the
		// tapped chapter.
		if (_mclickListner != null) {
			_rsAdapter.setSelectedPostion(position);
			_rsAdapter.notifyDataSetChanged();
			// Reads from this view's own list, which setData makes the same object as the
			// adapter's, so the position maps to the bookmark that row shows.
			_mclickListner.OnItemClick(_mlist.get(position));
		}

	}
	
	public void doSearch(String searchWord) {
		
	}

	public BookmarksChapterListView(Context context) {
		super(context);
		_context = context;
		onCreateView();

	}

	public BookmarksChapterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		onCreateView();
	}

	public View onCreateView() {

		_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated layout to the frame, so the returned view
		// is the frame itself.
		_view = _inflater.inflate(R.layout.bookmarks_chapter_fragment, this);

		_mListview = (ListView) _view.findViewById(R.id.lstchapter);

		_mListview.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_LEFT_LIST_BGC);
		_mListview.setDividerHeight(0);
		_mListview.setCacheColorHint(Color.TRANSPARENT);
		_mListview.setOnItemClickListener(this);

		return _view;
	}

	public void setData(ArrayList<BookMarkVO> list) {
		_mlist = list;
		// The adapter is created on the first call and reused after that, so the ListView gets its
		// adapter only once. Before any setData the list has no adapter and shows no rows.
		if (_rsAdapter != null) {
			_rsAdapter.setData(_mlist);
			_rsAdapter.notifyDataSetChanged();
		} else {
			_rsAdapter = new BookmarksChapterAdapter(_context);
			_rsAdapter.setData(_mlist);
			_mListview.setAdapter(_rsAdapter);
		}

	}

	public void setListner(OnChapterItemClick listner) {
		_mclickListner = listner;
	}

}

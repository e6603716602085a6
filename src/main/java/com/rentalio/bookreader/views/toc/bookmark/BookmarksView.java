/*
 * Shows one list of bookmarks and moves the book to a bookmark's page when a row is tapped. Both
 * constructors inflate the layout and set up the ListView. update then hands each new list to the
 * adapter, and onItemClick reads the tapped row from that same list.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;

import java.util.ArrayList;

public class BookmarksView extends FrameLayout implements
		AdapterView.OnItemClickListener {

	private View _view;
	private Context _context;
	private BookmarksAdapter _rsAdapter;
	private ListView _mListview;
	private LayoutInflater _inflater;
	private ArrayList<BookMarkVO> _list = new ArrayList<BookMarkVO>();

	public BookmarksView(Context context) {
		super(context);
		this._context = context;
		initView();
	}

	public BookmarksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context = context;
		initView();
	}

	private void initView() {
		// With a non-null root the inflater attaches the layout to this FrameLayout and returns
		// that root, so _view is this view itself.
		_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_view = _inflater
				.inflate(R.layout.bookmarks_bookmarks_fragment, this);

		_view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_RIGHT_PANEL_BGC);

		_mListview = (ListView) _view.findViewById(R.id.lstresources);
		_mListview
				.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_RIGHT_LIST_BGC);
		// Zero divider height removes row separators; a zero cache color hint turns off the
		// scrolling color cache so the list background shows through.
		_mListview.setDividerHeight(0);
		_mListview.setCacheColorHint(0);
		_mListview.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
		// The row position indexes _list directly, which lines up with the rows only because
		// update gives the adapter that same list.
		GlobalDataManager
				.getInstance()
				.getLocalBookData()
				.setCurrentPageByPageID(
						_list.get(postion).getBookmarkPageID(), true,
						4);
	}

	public void update(ArrayList<BookMarkVO> list) {
		// Keeps the caller's list itself. The first call creates the adapter and attaches it to
		// the ListView; later calls reuse it and notify it so the rows redraw.
		this._list = list;

		if (_rsAdapter != null) {
			_rsAdapter.setData(_list);
			_rsAdapter.notifyDataSetChanged();
		} else {
			_rsAdapter = new BookmarksAdapter(_context);
			_rsAdapter.setData(_list);
			_mListview.setAdapter(_rsAdapter);
		}

	}

}

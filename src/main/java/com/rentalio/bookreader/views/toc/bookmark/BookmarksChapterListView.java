package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.views.toc.tor.ResourcesChapterAdapter;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;

import java.util.ArrayList;

/**
 * Chapter list of the bookmark panel; a click highlights the row and passes that chapter's
 * bookmarks to the listener. The rows are the same as the resource panel's chapter rows.
 */
public class BookmarksChapterListView extends FrameLayout implements
		AdapterView.OnItemClickListener {

	private ListView _mListview;
	private ArrayList<UserChapterVO> _mlist = new ArrayList<UserChapterVO>();
	private ResourcesChapterAdapter _rsAdapter;
	private OnChapterItemClick _mclickListner;

	public BookmarksChapterListView(Context context) {
		super(context);
		onCreateView();
	}

	public BookmarksChapterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreateView();
	}

	private void onCreateView() {
		// Inflating with this view as root attaches the layout to it.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.resource_chapter_fragment, this);
		_mListview = (ListView) view.findViewById(R.id.lstchapter);
		_mListview.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_LEFT_LIST_BGC);
		_mListview.setDividerHeight(0);
		_mListview.setCacheColorHint(0);
		_mListview.setOnItemClickListener(this);
	}

	public void setData(ArrayList<UserChapterVO> list) {
		_mlist = list;
		// The first call creates the adapter; later calls reuse it and refresh the rows.
		if (_rsAdapter != null) {
			_rsAdapter.setData(_mlist);
			_rsAdapter.notifyDataSetChanged();
		} else {
			_rsAdapter = new ResourcesChapterAdapter(getContext());
			_rsAdapter.setData(_mlist);
			_mListview.setAdapter(_rsAdapter);
		}
	}

	public void setListner(OnChapterItemClick listner) {
		_mclickListner = listner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		_rsAdapter.setSelectedPostion(position);
		_rsAdapter.notifyDataSetChanged();
		if (_mclickListner != null) {
			_mclickListner.OnItemClick(_mlist.get(position).getBookMarkList());
		}
	}
}

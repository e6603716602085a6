/*
 * Phone layout of the bookmarks tab: a single list fed by the first entry of the inherited
 * chapterlist, or a text message when that list is empty. initView must run before updateData,
 * because updateData uses the message, holder and list that initView looks up. Tapping any row
 * finishes the hosting activity, so the context must be an Activity.
 */
package com.rentalio.epubreader.toc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.kitaboocloud.controller.UserController;

public class BookmarksMobileView extends BookmarksBaseView implements AdapterView.OnItemClickListener {
	private ListView _mListview;
	private LinearLayout _bookmarkholder;
	private TextView _txtmessage;
	private BookmarksMobileAdapter _rsAdapter;
	private Context mContext;
	
	public BookmarksMobileView(Context context) {
		super(context, R.layout.bookmarks_mobile_fragment);
		mContext = context;
		
	}

	@Override
	public void initView(View view) {
		view.setBackgroundColor(Color.WHITE);
		_mListview = (ListView) view.findViewById(R.id.lstresources);

		// The holder and message are looked up on this view itself, while the list above is looked
		// up on the passed view.
		_bookmarkholder = (LinearLayout) findViewById(R.id.bookmarklistholder);
		_txtmessage = (TextView) findViewById(R.id.txtmessage);

		_mListview.setDividerHeight(1);
		_mListview.setCacheColorHint(Color.TRANSPARENT);
		_mListview.setOnItemClickListener(this);

		_txtmessage.setBackgroundColor(Color.WHITE);
		_txtmessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		_txtmessage.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
		((Activity) getContext()).finish();
	}

	@Override
	public void updateData() {
		super.updateData();
		// Only chapterlist.get(0) is shown; the adapter is created on the first non-empty update
		// and reused afterwards.
		if (!chapterlist.isEmpty()) {
			_txtmessage.setVisibility(View.GONE);
			_bookmarkholder.setVisibility(View.VISIBLE);
			if (_rsAdapter != null) {
				_rsAdapter.setData(chapterlist.get(0));
				_rsAdapter.notifyDataSetChanged();
			} else {
				_rsAdapter = new BookmarksMobileAdapter(getContext());
				_rsAdapter.setData(chapterlist.get(0));
				_mListview.setAdapter(_rsAdapter);
			}
		}else{
			// With no entries, the list holder is hidden and the no-bookmarks text is shown in its
			// place.
			_txtmessage.setVisibility(View.VISIBLE);
			_bookmarkholder.setVisibility(View.GONE);
			_txtmessage.setText(getContext().getResources().getString(R.string.alert_toc_no_bookmarks_found));
		}
	}
}

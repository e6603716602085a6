package com.rentalio.bookreader.views.stickynote;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.bookreader.views.mydata.UgcSharingListItem;
import com.rentalio.kitaboocloud.datamodel.ListItemUserDAO;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Share list of a note: section labels ("teacher", "student") and the users under them, each
 * with a check mark that a tap toggles.
 */
public class StickyNoteShareAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ListItemUserDAO> mData;

	/**
	 * A user row resets its check mark whenever it is given its user, so each user keeps one row
	 * for as long as the list is shown.
	 */
	private IdentityHashMap<ListItemUserDAO, UgcSharingListItem> mUserRows = new IdentityHashMap<ListItemUserDAO, UgcSharingListItem>();

	public StickyNoteShareAdapter(Context context, ArrayList<ListItemUserDAO> data) {
		mContext = context;
		mData = data;
	}

	public void setData(ArrayList<ListItemUserDAO> data) {
		mData = data;
		mUserRows.clear();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).isSection() ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return !mData.get(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemUserDAO item = mData.get(position);
		if (item.isSection()) {
			TextView label = (TextView) convertView;
			if (label == null) {
				label = new TextView(mContext);
				label.setTypeface(null, Typeface.BOLD);
				label.setPadding(20, 10, 20, 10);
			}
			label.setText(item.getDisplayName());
			return label;
		}
		UgcSharingListItem row = mUserRows.get(item);
		if (row == null) {
			row = new UgcSharingListItem(mContext, null);
			row.setData(item);
			mUserRows.put(item, row);
		}
		return row;
	}
}

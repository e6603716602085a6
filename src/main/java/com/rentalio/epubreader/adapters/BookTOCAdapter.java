/*
 * Feeds table-of-contents entries to a list view, one row per BookTOCObject, and shows only each
 * entry's name. getView follows the view-holder pattern: it inflates toc_item_view only when no
 * recycled view is given, and it caches the row's three TextViews in the view's tag.
 */
package com.rentalio.epubreader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.datamodel.BookTOCObject;

import java.util.ArrayList;

public class BookTOCAdapter extends BaseAdapter {

	private Context mContext;
	ArrayList<BookTOCObject> mListofbooks;
	private LayoutInflater mInfilator;

	public BookTOCAdapter(Context context) {
		this.mContext = context;
		mListofbooks = new ArrayList<BookTOCObject>();
		mInfilator = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the list reference rather than copying it. The adapter does not call
	 * notifyDataSetChanged itself.
	 */
	public void setData(ArrayList<BookTOCObject> bookobjects) {
		mListofbooks = bookobjects;
	}

	@Override
	public int getCount() {
		return mListofbooks.size();
	}

	@Override
	public Object getItem(int position) {
		return mListofbooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		bookHolder holder;
		View vi = convertView;
		if (vi == null) {
			holder = new bookHolder();
			vi = mInfilator.inflate(R.layout.toc_item_view, parent, false);

			holder.txtTocname = (TextView) vi.findViewById(R.id.txttocname);
			holder.txtStart = (TextView) vi.findViewById(R.id.txtpageno);
			holder.txtprogress = (TextView) vi.findViewById(R.id.txtprogress);
			vi.setTag(holder);
		} else {

			holder = (bookHolder) vi.getTag();
		}
		// A null entry leaves the recycled row showing whatever name it had before.
		BookTOCObject tmpobj = mListofbooks.get(position);
		if (tmpobj != null) {
			holder.txtTocname.setText(tmpobj.getTocname());
		}
		return vi;
	}

	static class bookHolder {
		TextView txtTocname;
		TextView txtStart;
		TextView txtprogress;
	}
}

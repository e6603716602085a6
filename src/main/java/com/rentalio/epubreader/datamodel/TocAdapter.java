/*
 * Feeds table-of-contents rows to an Android list view: setdata supplies the TableOfContent,
 * getCount and getItem read from it, and getView inflates or reuses a row showing each chapter's
 * title and its one-based number. setdata must be called before the list asks for rows, since
 * every read goes through mToc.
 */
package com.rentalio.epubreader.datamodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.epubreader.R;

/**
 * adapter for listview of Table of content.
 * 
 */
public class TocAdapter extends BaseAdapter {

	private TableOfContent mToc;
	private LayoutInflater infilator;
	private Context mConetxt;

	/**
	 * constructor of TocAdapter
	 * @param context
	 *            context of the activity is passed.
	 */

	public TocAdapter(Context context) {
		mConetxt = context; 
		// The inflater is fetched once here and reused for every new row.
		infilator = (LayoutInflater) mConetxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * set the data in adapter.
	 * 
	 * 
	 */

	public void setdata(TableOfContent nav) {
		mToc = nav;
	}

	@Override
	public int getCount() {
		return mToc.getTotalSize();
	}

	@Override
	public Object getItem(int position) {
		return (mToc.getChapterList().get(position));
	}

	@Override
	public long getItemId(int position) {
		// The item ID is the position itself, so an ID follows the row's place in the list, not
		// the chapter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// With no row to recycle, inflate one without attaching it to parent and cache its two
		// text views in a ViewHolder tag, so reused rows skip findViewById.
		if (convertView == null) {
			convertView = infilator.inflate(R.layout.toc_item_view, parent,
					false);
			holder = new ViewHolder();
			holder.txtChaptername = (TextView) convertView
					.findViewById(R.id.txttocname);
			holder.txtChapterno = (TextView) convertView
					.findViewById(R.id.txtpageno);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		if (mToc.getChapterList().get(position) != null) {
			holder.txtChaptername.setText(((TableOfContent.Chapter) mToc.getChapterList().get(position))
					.getTitle());
			// The row number is position plus one, so the chapter at position 0 shows "1".
			holder.txtChapterno.setText((position + 1) + "");

		}
		return convertView;
	}

	static class ViewHolder {
		TextView txtChaptername;
		TextView txtChapterno;

	}
}

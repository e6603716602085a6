package com.rentalio.kitaboocloud.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.views.BookView;

import java.util.ArrayList;

/**
 * Adapter class for the view used to expose an Downloadable to the UI
 */
public class DownloadableAdapter extends BaseAdapter {
	/**
	 * Collection of items
	 */
	private ArrayList<UserBookVO> _coll;

	/**
	 * Creates a new instance
	 * 
	 * @param coll
	 */
	public DownloadableAdapter(ArrayList<UserBookVO> coll) {
		// The list is kept by reference, not copied, so later changes to it appear after the
		// adapter is notified.
		_coll = coll;
	}

	/**
	 * How many items are in the data set represented by this Adapter
	 */
	@Override
	public int getCount() {
		return _coll.size();
	}

	/**
	 * Get the data item associated with the specified position in the data set
	 */
	@Override
	public Object getItem(int position) {
		return _coll.get(position);
	}

	/**
	 * Get the row id associated with the specified position in the list
	 */
	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so an id follows the slot, not the book, when the
		// list is reordered.
		return position;
	}

	/**
	 * Get a view that displays the data at the specified position in the data
	 * set
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookView downloadableBookView;
		// A recycled view is rebound only when it has no data or shows a different book ID. A view
		// already showing the same book is returned as is.
		if (convertView != null) {
			downloadableBookView = (BookView) convertView;
			if (downloadableBookView.getData() != null) {
				if (_coll.get(position).getBookID() != downloadableBookView.getData().getBookID()) {
					downloadableBookView
							.setData(((UserBookVO) _coll.get(position)));
				}
			} else {
				downloadableBookView.setData(((UserBookVO) _coll.get(position)));
			}
		} else {
			// New views get the item's current state in the constructor, then setData is applied
			// as well.
			downloadableBookView = new BookView(parent.getContext(), _coll.get(position).getCurrentState(), (UserBookVO)_coll.get(position));
			// These values are raw pixels, so the padding is 2 px on each side.
			downloadableBookView.setPadding(2, 2, 2, 2);
			downloadableBookView.setData(((UserBookVO) _coll.get(position)));
		}
		return downloadableBookView;
	}
}

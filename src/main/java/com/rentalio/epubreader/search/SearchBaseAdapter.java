package com.rentalio.epubreader.search;

import android.content.Context;
import android.widget.BaseAdapter;

import com.rentalio.database.datamodel.SearchItemVO;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The base class for SearchAdapter classes to render the Highlighted text in
 * list item along with the page number. The child class should implement
 * getView until which this base adapter is used.
 */
public abstract class SearchBaseAdapter extends BaseAdapter {
	/**
	 * Must be non-null before getCount or getItem run; setData stores the caller's list reference
	 * itself.
	 */
	protected ArrayList<SearchItemVO> _listofpages;

	protected Context _mContext;

	protected String selectedtext;

	/**
	 * Function to set the data.
	 * 
	 * @param data
	 *            ArrayList of SearchItemVO objs, containing page information.
	 */
	public void setData(ArrayList<SearchItemVO> data) {

		this._listofpages = data;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.Adapter#getCount().
	 */
	@Override
	public int getCount() {

		return this._listofpages.size();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.Adapter#getItem(int).
	 */
	@Override
	public Object getItem(int position) {

		return this._listofpages.get(position);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.Adapter#getItemId(int).
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Sets the text to be highlighted.
	 * 
	 * @param seltedtext
	 *            The selected text to be hightlighted.
	 */
	public void setHighlightText(String seltedtext) {

		// seltedtext must not be null, since trim() is called on it.
		this.selectedtext = seltedtext.trim();
	}

	/**
	 * Function used to change the matching search string to different color.
	 * 
	 * @param stringToReplace
	 *            The string used in which the substring should be replaced.
	 * @param stringToBeReplaced
	 *            The string which should be replaced.
	 * 
	 * @return The replaced string, or an empty string if there is no match.
	 */
	protected String replaceAllIgnoreCase(String stringToReplace,
			String stringToBeReplaced) {

		int startindex;

		if (!stringToReplace.toUpperCase().contains(
				stringToBeReplaced.toUpperCase())) {

			return "";
		}

		StringBuffer sb = new StringBuffer(stringToReplace);

		int i = 0;

		// Matching is done on a lowercased copy, while edits go to sb, so offsets line up only as
		// long as lowercasing keeps the length.
		while ((i = sb.toString().toLowerCase(Locale.ENGLISH)
				.indexOf(stringToBeReplaced.toLowerCase(Locale.ENGLISH), i)) > -1) {

			startindex = i;

			// The match is taken from sb itself, so its original letter case is kept inside the
			// tag.
			String subString = sb.substring(i, stringToBeReplaced.length() + i);

			subString = "<font color='#2d8dc3'>" + subString + "</font>";

			sb.replace(i, stringToBeReplaced.length() + i, subString);

			// Resumes after the inserted markup so text in the new tag isn't scanned again; e.g. a
			// match "ab" at 0 becomes 22 + 2 + 7 = 31 characters, and the next search starts at
			// 31.
			i = startindex + subString.length();

		}
		return sb.toString();

	}

}

package com.rentalio.epubreader.search;

import android.content.Context;
import android.text.TextUtils;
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

		if (!stringToReplace.toUpperCase().contains(
				stringToBeReplaced.toUpperCase())) {

			return "";
		}

		StringBuffer sb = new StringBuffer();

		int i = 0;
		int start = 0;
		String lower = stringToReplace.toLowerCase(Locale.ENGLISH);

		// Only the source is scanned, and its text is HTML-escaped, so characters such as < and &
		// show as text and the inserted tags are never matched.
		while (stringToBeReplaced.length() > 0
				&& (i = lower.indexOf(stringToBeReplaced.toLowerCase(Locale.ENGLISH), start)) > -1) {

			sb.append(TextUtils.htmlEncode(stringToReplace.substring(start, i)));
			// The match keeps its original letter case inside the tag.
			sb.append("<font color='#2d8dc3'>"
					+ TextUtils.htmlEncode(stringToReplace.substring(i, stringToBeReplaced.length() + i)) + "</font>");
			start = i + stringToBeReplaced.length();

		}
		sb.append(TextUtils.htmlEncode(stringToReplace.substring(start)));
		return sb.toString();

	}

}

package com.rentalio.bookreader.views.search;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.rentalio.database.datamodel.SearchItemVO;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the result list and the highlight logic shared by the search adapters. Subclasses provide
 * getView.
 */
public abstract class SearchBaseAdapter extends BaseAdapter  {

	protected ArrayList<SearchItemVO> _listofpages;
	protected String selectedtext;
	protected Context _mContext;
	
	/**
	 * Keeps the caller's list reference. The fragment calls notifyDataSetChanged after changing or
	 * replacing it.
	 */
	public void setData(ArrayList<SearchItemVO> searchitems) {
		_listofpages = searchitems;
	}
	
	@Override
	public int getCount() {
		return _listofpages.size();
	}

	@Override
	public Object getItem(int position) {
		return _listofpages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Trimmed so spaces around the query do not prevent matches. A null argument throws.
	 */
	public void setHighlightText(String searched_text) {
		selectedtext = searched_text.trim();
	}
	
	/**
	 * Returns "" when the pattern is absent. Matching ignores case but keeps the source's casing.
	 * For example, "Cat cat" with "cat" gives both words wrapped in separate font tags. Only the
	 * source is scanned, and its text is HTML-escaped, so inserted tags are never matched.
	 */
	protected String replaceAllIgnoreCase(String source, String pattern) {
		if (!source.toUpperCase().contains(pattern.toUpperCase()))
			return "";

		int idx = 0;
		int start = 0;
		StringBuffer resultStr = new StringBuffer();
		String lowerSource = source.toLowerCase(Locale.ENGLISH);
		String lowerPattern = pattern.toLowerCase(Locale.ENGLISH);

		while (pattern.length() > 0 && (idx = lowerSource.indexOf(lowerPattern, start)) > -1) {
			resultStr.append(TextUtils.htmlEncode(source.substring(start, idx)));
			String replace = "<font color='#2d8dc3'>" + TextUtils.htmlEncode(source.substring(idx, pattern.length() + idx)) + "</font>";
			resultStr.append(replace);
			start = idx + pattern.length();
		}
		resultStr.append(TextUtils.htmlEncode(source.substring(start)));
		return resultStr.toString();
	}
}

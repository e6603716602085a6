package com.rentalio.bookreader.views.search;

import android.content.Context;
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
	 * For example, "Cat cat" with "cat" gives both words wrapped in separate font tags. idx skips
	 * past each inserted tag so the markup is never scanned again.
	 */
	protected String replaceAllIgnoreCase(String source, String pattern) {
		if (!source.toUpperCase().contains(pattern.toUpperCase()))
			return "";

		int idx = 0;
		StringBuffer resultStr = new StringBuffer(source);

		while ((idx = (resultStr.toString()).toLowerCase(Locale.ENGLISH).indexOf(pattern.toLowerCase(Locale.ENGLISH), idx)) > -1) {
			String replace = "<font color='#2d8dc3'>" + resultStr.substring(idx, pattern.length() + idx) + "</font>";
			resultStr.replace(idx, pattern.length() + idx, replace);
			idx += replace.length();
		}
		return resultStr.toString();
	}
}

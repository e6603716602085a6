/*
 * Shows one search hit per list row for the base fragment's result list, using the
 * search_view_item layout. getView builds or reuses a row view and paints its text in the reader
 * font color. The row is then filled from the SearchItemVO at that position. The "noSearchResult"
 * placeholder row is centered and has no page label. Other rows get a page label and their text,
 * which is then replaced by HTML coloring each match of the highlight text.
 */
package com.rentalio.bookreader.views.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.SearchItemVO;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class TabletSearchAdapter extends SearchBaseAdapter {

	private ViewHolder holder = null;
	private LayoutInflater _mInflater;

	public TabletSearchAdapter(Context context) {
		// Starts with an empty list so getCount is 0 until setData is called.
		_mInflater = LayoutInflater.from(context);
		_listofpages = new ArrayList<SearchItemVO>();
		_mContext = context;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view is reused only when its tag is null. Otherwise a new row is inflated, and the
		// shared holder field is pointed at its views.
		if (convertView != null && convertView.getTag() == null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = _mInflater.inflate(R.layout.search_view_item, null);
			holder = new ViewHolder();
			holder.txtpageNo = (TextView) convertView.findViewById(R.id.txtsearchpageno);
			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtsearchdesc);
			holder.txtDesc.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			holder.txtpageNo.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			convertView.setTag(holder);
		}
		if (_listofpages.get(position) != null) {
			if(_listofpages.get(position).get_pageNumber().equals("noSearchResult")){
				// The placeholder's page label is hidden and its message is centered both ways.
				holder.txtpageNo.setVisibility(View.GONE);
				holder.txtDesc.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				holder.txtDesc.setText(_listofpages.get(position).get_pageTextData().trim());
			}else{
				holder.txtDesc.setText(_listofpages.get(position).get_pageTextData());
				// The page label is the reader_page string followed by the item's display number.
				holder.txtpageNo.setText(_mContext.getResources().getString(R.string.reader_page) +_listofpages.get(position).get_displayNumber());
				// Replaces the text set just above with HTML in which each case-insensitive match
				// is colored.
				getHighlightedString(holder.txtDesc, _listofpages.get(position).get_pageTextData());
			}
		}
		return convertView;
	}

	
	static class ViewHolder {
		TextView txtpageNo;
		TextView txtDesc;
	}

	private void getHighlightedString(TextView view, String Data) {
		// Uses selectedtext, which the fragment sets with setHighlightText before each data
		// update.
		view.setText(Html.fromHtml(replaceAllIgnoreCase(Data, selectedtext)));
	}
}

/*
 * Shows one search hit per list row for the base fragment's result list, using the
 * enterprise_search_item layout. getView builds or reuses a row view and paints its text in the
 * reader font color. The row is then filled from the SearchItemVO at that position. The
 * "noSearchResult" placeholder row gets centered text and no page label. Other rows get a page
 * label and their trimmed text, which is then replaced by HTML that colors each match of the
 * highlight text.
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

public class EnterpriseSearchAdapter extends SearchBaseAdapter {

	private ViewHolder holder = null;
	private LayoutInflater _mInflater;

	public EnterpriseSearchAdapter(Context context) {
		// The inflater and context are kept for getView. The list starts empty so that getCount
		// returns 0 until setData supplies results.
		_mInflater = LayoutInflater.from(context);
		_listofpages = new ArrayList<SearchItemVO>();
		_mContext = context;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a recycled view with a null tag takes this branch. A view that already carries a
		// holder is inflated afresh, and the shared holder field is then pointed at the new row's
		// views.
		if (convertView != null && convertView.getTag() == null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = _mInflater.inflate(R.layout.enterprise_search_item, null);
			holder = new ViewHolder();
			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtsearchdesc);
			holder.txtDesc.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			holder.txtPageNum = (TextView) convertView.findViewById(R.id.txtsearchpageno);
			holder.txtPageNum.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			convertView.setTag(holder);
		}
		if (_listofpages.get(position) != null) {
			if(_listofpages.get(position).get_pageNumber().equals("noSearchResult")) {
				holder.txtPageNum.setVisibility(View.GONE);
				holder.txtDesc.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
				holder.txtDesc.setText(_listofpages.get(position).get_pageTextData().trim());
			} else {
				holder.txtDesc.setText(_listofpages.get(position).get_pageTextData().trim());
				// The page label joins the reader_page string and the item's display number, not
				// its page id.
				holder.txtPageNum.setText(_mContext.getResources().getString(R.string.reader_page) +_listofpages.get(position).get_displayNumber());
				// Overwrites the plain text set above with highlighted HTML built from the
				// untrimmed text.
				getHighlightedString(holder.txtDesc, _listofpages.get(position).get_pageTextData());
			}
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView txtPageNum;
		TextView txtDesc;
	}

	private void getHighlightedString(TextView view, String Data) {
		// Matches against the text last passed to setHighlightText.
		view.setText(Html.fromHtml(replaceAllIgnoreCase(Data, selectedtext)));
	}
}

package com.rentalio.epubreader.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.database.datamodel.SearchItemVO;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * The Class for ePub Custom Adapter to render the Highlighted text in list
 * item.
 */
public class EnterpriseSearchAdapter extends SearchBaseAdapter {

	private LayoutInflater _mInflater;

	/**
	 * Shared field, reassigned on every getView call before any row is bound.
	 */
	private ViewHolder holder = null;

	static class ViewHolder {

		TextView txtDesc;

		TextView txtPageNum;
	}

	/**
	 * Class Constructor.
	 * 
	 * @param context
	 *            The ApplicationContext.
	 */
	public EnterpriseSearchAdapter(Context context) {

		this._mInflater = LayoutInflater.from(context);
		this._listofpages = new ArrayList<SearchItemVO>();
		this._mContext = context;
	}

	/**
	 * Overriden method to create a view for each item of the list.
	 * 
	 * @param position
	 *            The position of the current View Item.
	 * @param convertView
	 *            The View used to create the item.
	 * @param parent
	 *            The ViewGroup container.
	 * 
	 * @return The created view.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView != null && convertView.getTag() == null) {
			holder = (ViewHolder) convertView.getTag();

		} else {
			convertView = this._mInflater.inflate(
					R.layout.enterprise_search_item, null);
			holder = new ViewHolder();
			holder.txtDesc = (TextView) convertView
					.findViewById(R.id.txtsearchdesc);
			// getReaderFont() must return a colour string Color.parseColor accepts, such as
			// "#000000"; otherwise it throws IllegalArgumentException.
			holder.txtDesc
					.setTextColor(Color.parseColor(UserController
							.getInstance(_mContext).getUserSettings()
							.getReaderFont()));
			holder.txtPageNum = (TextView) convertView
					.findViewById(R.id.txtsearchpageno);
			holder.txtPageNum.setTextColor(Color.parseColor(UserController
					.getInstance(_mContext).getUserSettings().getReaderFont()));
			convertView.setTag(holder);
		}

		if (_listofpages.get(position) != null) {

			// "noSearchResult" in the page-number slot marks a message row: the page label is
			// hidden and the text is centred.
			if (_listofpages.get(position).get_pageNumber()
					.equals("noSearchResult")) {
				holder.txtPageNum.setVisibility(View.GONE);
				holder.txtDesc.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				holder.txtDesc
						.setText(_listofpages.get(position).get_pageTextData()
								.trim());
			} else {
				holder.txtDesc.setText(_listofpages.get(position)
						.get_pageTextData().trim());
				// The label is the resource string followed directly by the chapter's TOC title.
				holder.txtPageNum.setText(_mContext.getResources().getString(
						R.string.reader_page_epub)
						+ _listofpages.get(position).getTocTitle());
				// Overwrites the plain text just set with HTML that wraps each case-insensitive
				// match of selectedtext in a coloured font tag.
				getHighlightedString(holder.txtDesc, _listofpages.get(position)
						.get_pageTextData());

			}

		}
		return convertView;
	}

	/**
	 * To Highlight the selected text and display in TextView.
	 * 
	 * @param view
	 *            The TextView to be highlighted.
	 * @param Data
	 *            The Text to be highlighted.
	 */
	private void getHighlightedString(TextView view, String Data) {
		view.setText(Html.fromHtml((replaceAllIgnoreCase(Data, selectedtext))));
	}

}

/*
 * Renders the user's saved highlights and notes (HighlightVO) as list rows. getView reuses a
 * cached ViewHolder, then on every bind applies text sizes, colors from the user's reader settings
 * and the item's content again, because recycled rows carry the previous item's state. An empty
 * note string marks a plain highlight and a non-empty one marks a note, and the two cases style
 * the type icon differently. setdata must be called before the list queries the adapter.
 */
package com.rentalio.epubreader.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class UGCDataAdapter extends BaseAdapter {
	private Context mConetxt;
	private LayoutInflater mInflater;
	private ArrayList<HighlightVO> mUgcData;
	/**
	 * Loaded from the assets once per adapter; the type-icon TextView draws its single letter in
	 * this font.
	 */
	private Typeface mTypeface;

	public UGCDataAdapter(Context con) {
		mConetxt = con;
		mInflater = (LayoutInflater) mConetxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTypeface = Typeface.createFromAsset(con.getAssets(),
				"Engine/kitabooread.ttf");
	}

	/**
	 * Until this runs, mUgcData is null and getCount would throw a NullPointerException.
	 */
	public void setdata(ArrayList<HighlightVO> ugcData) {
		mUgcData = ugcData;
	}

	@Override
	public int getCount() {
		return mUgcData.size();
	}

	@Override
	public Object getItem(int position) {
		return mUgcData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retval = convertView;
		ViewHolder holder;
		if (retval == null) {
			retval = mInflater.inflate(R.layout.epub_mydata_item, parent,false);
			holder = new ViewHolder();
			holder.txttitle = (TextView) retval.findViewById(R.id.txttitle);

			holder.chapterName = (TextView) retval
					.findViewById(R.id.txtChapterName);
			holder.txtdate = (TextView) retval.findViewById(R.id.txtdate);
			holder.txtdata = (TextView) retval
					.findViewById(R.id.txthighlightdata);
			holder.imgnotetype = (TextView) retval
					.findViewById(R.id.btnresourcetype);
			holder.imgnotetype.setTypeface(mTypeface);
			holder.imgnotetype.setAllCaps(false);
			retval.setTag(holder);
		} else {

			holder = (ViewHolder) retval.getTag();
		}
		// Set on each bind rather than at inflation, so the values override whatever the recycled
		// row had.
		holder.txttitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.chapterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.txtdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.txtdata.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		HighlightVO txtvo = mUgcData.get(position);
		holder.txttitle.setTypeface(holder.txttitle.getTypeface(), Typeface.ITALIC);
		// Colors come from settings strings through Color.parseColor, which throws
		// IllegalArgumentException for text it cannot parse. The settings are read again for every
		// row.
		holder.txttitle.setTextColor(Color.parseColor(UserController.getInstance(mConetxt).getUserSettings().getmReaderDefaultPanelHighlightData()));
		holder.chapterName.setTextColor(Color.parseColor(UserController.getInstance(mConetxt).getUserSettings().get_reader_default_panel_metadata()));
		holder.txtdate.setTextColor(Color.parseColor(UserController.getInstance(mConetxt).getUserSettings().get_reader_default_panel_metadata()));
		holder.txtdata.setTextColor(Color.parseColor(UserController.getInstance(mConetxt).getUserSettings().get_reader_default_panel_color()));
		// With null note data no content field is set, so a recycled row keeps the previous item's
		// text and colors for those fields.
		if (txtvo.getNoteData() != null) {
			String chapterName = txtvo.getChapterName();
			String time;
			// Highlight without a note: the note text is hidden, and the letter e is drawn in the
			// highlight color on a transparent background, since color 0 is fully transparent.
			if (txtvo.getNoteData().equals("")) {

				holder.txtdata.setVisibility(View.GONE);

				holder.chapterName.setText("Chapter : " + chapterName);
				time = txtvo.getDateTime();
				// The pattern gives a 12-hour time with an AM/PM marker, then day, short month
				// name and year.
				holder.txtdate.setText(Util.getDateInLocalFormat(time,
						"hh:mm a dd MMM yyyy"));

				if (txtvo.getIsImportant()) {
					// The color resource holds hex digits without the leading '#', so the '#' is
					// added here before parsing.
					holder.imgnotetype.setTextColor(Color
							.parseColor("#"
									+ mConetxt
											.getResources()
											.getString(
													R.string.highlight_impotant_color)));

				} else {
					holder.imgnotetype.setTextColor(Color.parseColor("#"
							+ mConetxt.getResources().getString(
									R.string.highlight_color_1)));

				}

				holder.imgnotetype.setBackgroundColor(0);
				holder.txtdata.setText("");
				holder.txttitle.setText(txtvo.getHighlightedText());
				holder.imgnotetype.setText("e");

			} else {
				// Note: the letter V is drawn with text color 0, which is transparent, over a
				// background filled with the important or normal color. This is the reverse of the
				// highlight case above.
				holder.txtdata.setVisibility(View.VISIBLE);
				holder.txttitle.setText(txtvo.getHighlightedText());

				holder.chapterName.setText("Chapter : " + chapterName);

				holder.imgnotetype.setText("V");

				time = txtvo.getDateTime();

				holder.txtdate.setText(Util.getDateInLocalFormat(time,
						"hh:mm a dd MMM yyyy"));
				holder.imgnotetype.setTextColor(0);

				if (txtvo.getIsImportant()) {
					holder.imgnotetype.setBackgroundColor(Color
							.parseColor("#"
									+ mConetxt
											.getResources()
											.getString(
													R.string.highlight_impotant_color)));

				} else {
					holder.imgnotetype.setBackgroundColor(Color
							.parseColor("#"
									+ mConetxt.getResources().getString(
											R.string.highlight_color_1)));

				}
				holder.txtdata.setVisibility(View.VISIBLE);

				// The note text replaces the empty string that the highlight branch may have left
				// in a recycled row.
				holder.txtdata.setText(txtvo.getNoteData());

			}
		}
		return retval;
	}

	static class ViewHolder {
		TextView txttitle;
		TextView txtdata;
		TextView chapterName;
		TextView txtdate;
		TextView imgnotetype;
	}
}

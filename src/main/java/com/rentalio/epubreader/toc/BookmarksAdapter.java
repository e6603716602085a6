/*
 * Renders a single bookmark as one row of a table-of-contents panel. setData supplies the
 * bookmark, and getView fills the row with icon glyphs, the bookmark title and its page label,
 * styled from the user settings. Font sizes and the font-face check come from settings read once
 * at construction. Colors are read again from UserController on every getView, so later color
 * changes show up and size changes do not.
 */
package com.rentalio.epubreader.toc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

public class BookmarksAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty bookmark, so getView still has an object to read from if it runs before
	 * setData.
	 */
	private BookMarkVO mListofDes = new BookMarkVO();
	private int selectedpostion = 0;
	private Typeface customTypeFace;
	private UserSettingVO mUserSettingVO;
	private Typeface mTypeFace = null;

	public BookmarksAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
		customTypeFace = Typefaces.get(mContext, mContext.getResources()
				.getString(R.string.text_font_file));
		mTypeFace = Typefaces.get(context,
				context.getResources()
				.getString(R.string.kitaboo_font_file_name));
	}

	public void setData(BookMarkVO list) {
		mListofDes = list;
	}

	@Override
	public int getCount() {
		// Always one row, because the adapter holds a single bookmark and not a list.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the constant 1 and not the bookmark, so callers that need the bookmark must keep
		// their own reference.
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;

		// A row is inflated only when no recycled view is passed in. The arrow is hidden once here
		// and stays hidden on reuse, because nothing below makes it visible.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookmarks_item, arg2,
					false);
			holder = new ViewHolder();
			holder.txtname = (TextView) convertView
					.findViewById(R.id.txttitle);
			holder.imgresourcetype = (TextView) convertView
					.findViewById(R.id.imgresourcetype);
			holder.arrow = (TextView) convertView.findViewById(R.id.btnArrow);
			holder.txtpageNo = (TextView) convertView
					.findViewById(R.id.txtresourcepageno);

			holder.arrow.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.arrow.setTypeface(mTypeFace);
		holder.arrow.setAllCaps(false);
		holder.arrow.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);
		holder.imgresourcetype.setTypeface(mTypeFace);
		holder.imgresourcetype.setAllCaps(false);
		holder.arrow
				.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);

		holder.txtname.setText(mListofDes.getBookmarkTitle());
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
		// color setting used here must hold a valid color string.
		holder.txtname.setTextColor(Color.parseColor(UserController
				.getInstance(arg2.getContext()).getUserSettings()
				.getDefaultChapterNameColor()));
		// Shows the page label text, a space, and then the folio ID; folio 12 gives the label
		// followed by " 12".
		holder.txtpageNo.setText(mContext.getResources().getString(
				R.string.ugc_mydata_page_label)
				+ " " + mListofDes.getFolioID());
		holder.txtpageNo.setTextColor(Color.parseColor(UserController
				.getInstance(arg2.getContext()).getUserSettings()
				.getBookShelfPoweredByKitaboo()));
		holder.imgresourcetype
				.setText(PlayerUIConstants.BM_IC_ADDED_TEXT);
		holder.imgresourcetype.setTextColor(Color.parseColor(UserController
				.getInstance(mContext)
				.getUserSettings()
				.get_reader_icon_color()));
		holder.imgresourcetype
				.setBackgroundColor(PlayerUIConstants.BM_IC_SELECTED_BGC);

		// Integer.parseInt throws NumberFormatException unless both size settings are plain
		// integer strings. The parsed values are applied as sp units.
		holder.txtname.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer
				.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
		holder.txtpageNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer
				.parseInt(mUserSettingVO.getDefaultPanelPageFontSize()));

		// The custom text face is applied only when the login header font face setting is
		// non-empty. Otherwise the face from the layout stays.
		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			holder.txtname.setTypeface(customTypeFace);
			holder.txtpageNo.setTypeface(customTypeFace);
		}

		// Returning false leaves the touch unconsumed, so the row's normal click handling still
		// runs.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView txtname;
		TextView txtpageNo;
		TextView arrow;
		TextView imgresourcetype;
	}
}

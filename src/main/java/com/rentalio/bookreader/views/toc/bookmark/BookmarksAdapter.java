/*
 * Binds a list of BookMarkVO items to reusable rows. The constructor reads the user settings and
 * both typefaces once. getView then styles every row from them, whether the row is newly inflated
 * or recycled. setData only swaps the list, so the caller must refresh the list view afterwards.
 * BookmarksMobileAdapter reuses these rows and reaches the arrow through the ViewHolder tag.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

import java.util.ArrayList;

/**
 * Rows of one chapter's bookmarks: the bookmark icon, the title and the page label.
 */
public class BookmarksAdapter extends BaseAdapter {

	protected Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount returns 0 until setData is called.
	 */
	private ArrayList<BookMarkVO> mList = new ArrayList<BookMarkVO>();
	/**
	 * Read once at construction, so later settings changes show only in a new adapter.
	 */
	private UserSettingVO mUserSettingVO;
	private Typeface customTypeFace;
	/**
	 * Icon font for the glyph texts of the arrow and bookmark icon; customTypeFace is for the
	 * title and page text.
	 */
	private Typeface mTypeFace;

	public BookmarksAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
		customTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.text_font_file));
		mTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
	}

	/**
	 * Keeps the caller's list itself and does not call notifyDataSetChanged; the caller has to do
	 * that.
	 */
	public void setData(ArrayList<BookMarkVO> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookmarks_child_item_view, parent, false);
			holder = new ViewHolder();
			holder.txtname = (TextView) convertView.findViewById(R.id.txttitle);
			holder.imgresourcetype = (TextView) convertView.findViewById(R.id.imgresourcetype);
			holder.arrow = (TextView) convertView.findViewById(R.id.btnArrow);
			holder.txtpageNo = (TextView) convertView.findViewById(R.id.txtresourcepageno);
			// Hidden only at inflation; BookmarksMobileAdapter turns it back on for every row it
			// returns.
			holder.arrow.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookMarkVO bookMarkVO = mList.get(position);

		// All styling is reapplied on each bind because convertView may be a recycled row.
		holder.arrow.setTypeface(mTypeFace);
		holder.arrow.setAllCaps(false);
		holder.arrow.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);
		holder.arrow.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);
		holder.imgresourcetype.setTypeface(mTypeFace);
		holder.imgresourcetype.setAllCaps(false);
		holder.imgresourcetype.setText(PlayerUIConstants.BM_IC_ADDED_TEXT);
		holder.imgresourcetype.setTextColor(Color.parseColor(mUserSettingVO.get_reader_icon_color()));
		holder.imgresourcetype.setBackgroundColor(PlayerUIConstants.BM_IC_SELECTED_BGC);

		holder.txtname.setText(bookMarkVO.getBookmarkTitle());
		holder.txtname.setTextColor(Color.parseColor(mUserSettingVO.getDefaultChapterNameColor()));
		// Integer.parseInt throws on a non-numeric size setting, which would fail the whole
		// getView call.
		holder.txtname.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));

		// For example, a label "Page" and folio ID 12 give "Page 12".
		if (mContext.getResources().getBoolean(R.bool.show_toc_folio_id)) {
			holder.txtpageNo.setVisibility(View.VISIBLE);
			holder.txtpageNo.setText(mContext.getResources().getString(R.string.ugc_mydata_page_label) + " " + bookMarkVO.getFolioID());
			holder.txtpageNo.setTextColor(Color.parseColor(mUserSettingVO.getmReaderDefaultPanelHighlightData()));
			holder.txtpageNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelPageFontSize()));
		} else {
			holder.txtpageNo.setVisibility(View.GONE);
		}

		// With an empty header font face the typeface from the layout stays.
		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			holder.txtname.setTypeface(customTypeFace);
			holder.txtpageNo.setTypeface(customTypeFace);
		}
		return convertView;
	}

	/**
	 * Package-visible so the subclass can cast the row's tag to it.
	 */
	static class ViewHolder {
		TextView txtname;
		TextView txtpageNo;
		TextView arrow;
		TextView imgresourcetype;
	}
}

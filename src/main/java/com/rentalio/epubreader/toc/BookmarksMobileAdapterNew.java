/*
 * Feeds a ListView with bookmark rows from a list the caller supplies. Each row is inflated once
 * with the icon font and the filled star glyph, then on every bind its title, chapter and colours
 * are refreshed. The colours come from the user's reader settings on each bind, so a settings
 * change shows up the next time rows redraw.
 */
package com.rentalio.epubreader.toc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * Rows of the user's bookmarks: the bookmark title with its chapter under it. getItem returns the
 * BookMarkVO, which the bookmark views hand to GlobalDataHolder.navigate.
 */
public class BookmarksMobileAdapterNew extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<BookMarkVO> mData = new ArrayList<BookMarkVO>();

	public BookmarksMobileAdapterNew(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * This does not notify the list, and the list is held by reference.
	 */
	public void setData(ArrayList<BookMarkVO> data) {
		// A null list becomes an empty one, so getCount and getView never hit a null list; the
		// caller must call notifyDataSetChanged itself.
		mData = data == null ? new ArrayList<BookMarkVO>() : data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check: a position past the end throws IndexOutOfBoundsException.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes when the list is reordered and is not a
		// stable id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Setup done only on inflation (font, star glyph, hidden arrow) stays on recycled rows, so
		// binding need not repeat it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookmarks_child_item_view, parent, false);
			TextView icon = (TextView) convertView.findViewById(R.id.imgresourcetype);
			icon.setTypeface(Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name)));
			icon.setAllCaps(false);
			icon.setText(PlayerUIConstants.BM_IC_ADDED_TEXT);
			convertView.findViewById(R.id.btnArrow).setVisibility(View.GONE);
		}
		BookMarkVO bookmark = mData.get(position);
		// Read and parsed on every bind; Color.parseColor throws IllegalArgumentException if the
		// settings hold an unparseable colour string.
		int fontColor = Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderFont());
		TextView title = (TextView) convertView.findViewById(R.id.txttitle);
		// The icon colour is set on every bind, not just on inflation, so a recycled row picks up
		// the current bookmark colour setting.
		TextView chapter = (TextView) convertView.findViewById(R.id.txtresourcepageno);
		((TextView) convertView.findViewById(R.id.imgresourcetype)).setTextColor(Color.parseColor(UserController.getInstance(mContext)
				.getUserSettings().get_reader_bookmark_selected_color()));
		title.setText(bookmark.getBookmarkTitle());
		title.setTextColor(fontColor);
		chapter.setText(bookmark.getChaptername());
		chapter.setTextColor(fontColor);
		return convertView;
	}
}

/*
 * Backs the chapter list of the bookmarks panel. Each row shows a serial number and a chapter name
 * from a list of bookmarks, and the row at the selected position gets the reader's selection
 * color. setData replaces the list and resets the selection to the first row. setSelectedPostion
 * moves the selection, and the caller must then call notifyDataSetChanged to redraw.
 */
package com.rentalio.epubreader.toc;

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
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

import java.util.ArrayList;

public class BookmarksChapterAdapter extends BaseAdapter {

	private Context _mContext;
	private LayoutInflater _mInflater;
	private ArrayList<BookMarkVO> _mListofDes = new ArrayList<BookMarkVO>();
	private int selectedPostion = 0;
	private UserSettingVO mUserSettingVO;
	private Typeface _typeFace;

	public BookmarksChapterAdapter(Context context) {
		_mContext = context;
		_mInflater = (LayoutInflater) _mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserSettingVO = UserController.getInstance(_mContext).getUserSettings();
		_typeFace = Typefaces.get(context,
				context.getResources()
				.getString(R.string.kitaboo_font_file_name));
	}

	public void setData(ArrayList<BookMarkVO> list) {
		_mListofDes = list;
		// The selection returns to row 0 for every new list, so an index from the old list is not
		// carried over.
		selectedPostion = 0;
	}

	@Override
	public int getCount() {
		return _mListofDes.size();
	}

	@Override
	public Object getItem(int position) {
		return _mListofDes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = _mInflater.inflate(R.layout.chapter_item, arg2, false);
			holder = new ViewHolder();
			holder.txtsrno = (TextView) convertView.findViewById(R.id.txtsrno);
			holder.txtchaptername = (TextView) convertView
					.findViewById(R.id.txtchaptername);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both texts use the chapter font-size setting, which was read once at construction.
		// Integer.parseInt throws if that setting is not an integer string.
		holder.txtsrno.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt((mUserSettingVO.getDefaultPanelChapterFontSize())));
		holder.txtchaptername.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt((mUserSettingVO.getDefaultPanelChapterFontSize())));
		
		// Both branches set a background, because a recycled row would otherwise keep the color of
		// the row it last showed.
		if (position == selectedPostion) {
			convertView.setBackgroundColor(Color.parseColor(UserController.getInstance(convertView.getContext()).getUserSettings()
					.getReaderPanelSelection()));
		} else {
			convertView.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_LEFT_ITEM_UNSELECTED_BGC);

		}

		holder.txtchaptername.setText(_mListofDes.get(position).getChaptername());
		holder.txtchaptername.setTextColor(Color.
				parseColor(UserController
				.getInstance(
						arg2.getContext())
						.getUserSettings()
						.getDefaultChapterNameColor()));

		// A row named All, compared ignoring case, gets a blank serial, and every other row shows
		// its position. For example, [All, Intro, Part 2] shows blank, 1, 2.
		if (_mListofDes.get(position).getChaptername()
				.equalsIgnoreCase("All")) {
			holder.txtsrno.setText(" ");
		} else {
			holder.txtsrno.setText("" + position);
		}
		holder.txtsrno.setTextColor(Color.parseColor(UserController
				.getInstance(arg2.getContext()).getUserSettings()
				.getBookShelfPoweredByKitaboo()));

		return convertView;
	}

	static class ViewHolder {
		TextView txtsrno;
		TextView txtchaptername;
	}

	/**
	 * Only stores the index; the list redraws once notifyDataSetChanged is called, as
	 * BookmarksChapterListView does.
	 */
	public void setSelectedPostion(int postion) {
		selectedPostion = postion;

	}

}

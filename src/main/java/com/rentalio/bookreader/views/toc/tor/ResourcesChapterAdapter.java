/*
 * Renders the chapter column of the resources view: each row shows a serial number and the chapter
 * name, and the row at the selected position gets the panel selection color. The owner supplies
 * the list with setData and moves the highlight with setSelectedPostion. Neither call notifies the
 * list, so the rows only show the change after a refresh.
 */
package com.rentalio.bookreader.views.toc.tor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * Adapter for display the Chapters list in Resources View.
 * 
 */
public class ResourcesChapterAdapter extends BaseAdapter {

	private Context _mContext;
	private LayoutInflater _mInflater;
	private ArrayList<UserChapterVO> _mListofDes = new ArrayList<UserChapterVO>();
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedPostion is called.
	 */
	private int selectedPostion = 0;
	private Typeface _typeFace = null;

	public ResourcesChapterAdapter(Context context) {
		_mContext = context;
		_mInflater = (LayoutInflater) _mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_typeFace = Typefaces.get(context,
				context.getResources().getString(R.string.kitaboo_font_file_name));
	}

	public void setData(ArrayList<UserChapterVO> list) {
		this._mListofDes = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = _mInflater.inflate(R.layout.chapter_item,
					parent, false);
			holder = new ViewHolder();
			holder.txtsrno = (TextView) convertView
					.findViewById(R.id.txtsrno);
			holder.txtchaptername = (TextView) convertView
					.findViewById(R.id.txtchaptername);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background because a recycled row may have been the highlighted
		// one.
		if (position == selectedPostion) {

			convertView.setBackgroundColor(Color.parseColor(UserController.getInstance(convertView.getContext()).getUserSettings().getReaderPanelSelection()));

		} else {
			convertView
					.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_LEFT_ITEM_UNSELECTED_BGC);
		}
		holder.txtchaptername.setText(_mListofDes.get(position)
				.getChapterName());
		holder.txtchaptername.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
		// Rows named "All" or "Tout", in any case, show a blank number, and other rows show their
		// raw position. With an "All" row at index 0 the first real chapter shows 1; without one
		// it shows 0.
		if(_mListofDes.get(position).getChapterName().equalsIgnoreCase("All") || _mListofDes.get(position).getChapterName().equalsIgnoreCase("Tout"))
			holder.txtsrno
			.setText(" ");
		else		
		holder.txtsrno
				.setText("" + (position));
		holder.txtsrno.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));

		return convertView;
	}

	static class ViewHolder {
		TextView txtsrno;
		TextView txtchaptername;
	}

	/**
	 * Takes effect on the next getView pass, so notifyDataSetChanged has to follow for the
	 * highlight to move.
	 */
	public void setSelectedPostion(int selectedPostion) {
		this.selectedPostion = selectedPostion;
	}
}

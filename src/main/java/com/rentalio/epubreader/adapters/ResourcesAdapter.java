/*
 * Binds a list of ResourceVO to rows inflated from resource_item: each row shows the caption and
 * type in the reader font colour, plus an arrow glyph drawn with the icon typeface. New rows cache
 * their text views in a ViewHolder stored as the row's tag, and recycled rows reuse it. getItem
 * and getCount read the same list that setData installs.
 */
package com.rentalio.epubreader.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.datamodel.ResourceVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * Rows of the book's resources: caption, resource type and an arrow. getItem returns the
 * ResourceVO, which the resource views hand to GlobalDataHolder.navigate.
 */
public class ResourcesAdapter extends BaseAdapter {

	private Context _mContext;
	private LayoutInflater _mInflater;
	/**
	 * Starts empty, so getCount returns 0 and the list shows no rows until setData is called.
	 */
	private ArrayList<ResourceVO> _mList = new ArrayList<ResourceVO>();
	private Typeface _typeFace;

	public ResourcesAdapter(Context context) {
		_mContext = context;
		_mInflater = LayoutInflater.from(context);
		// Loaded once per adapter and reused for the arrow in every row.
		_typeFace = Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name));
	}

	/**
	 * This does not notify the list, and the list is held by reference.
	 */
	public void setData(ArrayList<ResourceVO> list) {
		_mList = list;
	}

	@Override
	public int getCount() {
		return _mList.size();
	}

	@Override
	public Object getItem(int position) {
		return _mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = _mInflater.inflate(R.layout.resource_item, parent, false);
			holder = new ViewHolder();
			holder.txtname = (TextView) convertView.findViewById(R.id.txttitle);
			holder.txttype = (TextView) convertView.findViewById(R.id.txtresourcepageno);
			holder.arrow = (TextView) convertView.findViewById(R.id.btnArrow);
			// The type icon is hidden only when a row is inflated; recycled rows keep the GONE
			// state, so it never needs to be hidden again.
			convertView.findViewById(R.id.imgresourcetype).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ResourceVO resource = _mList.get(position);
		// Read from the user settings on every bind, so a changed reader colour shows on the next
		// redraw; Color.parseColor throws IllegalArgumentException if the setting is not a colour
		// string.
		int fontColor = Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont());
		holder.arrow.setTypeface(_typeFace);
		// The arrow text maps to a glyph in the icon font, so it must not be upper-cased.
		holder.arrow.setAllCaps(false);
		holder.arrow.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);
		holder.arrow.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);
		holder.txtname.setText(resource.getCaption());
		holder.txtname.setTextColor(fontColor);
		// The resource type goes in the txtresourcepageno view.
		holder.txttype.setText(resource.getType());
		holder.txttype.setTextColor(fontColor);
		return convertView;
	}

	static class ViewHolder {
		TextView arrow;
		TextView txtname;
		TextView txttype;
	}
}

/*
 * Feeds IUser items to an Android list view, showing each user's display name and a check glyph on
 * the one selected row. setdata must run before the view asks for getCount, since the list starts
 * null. setSelected stores the index without notifying, so the caller must refresh the list. The
 * name color and the selected glyph color come from the user's settings, while unselected rows use
 * a fixed color constant.
 */
package com.rentalio.bookreader.views.teacherassesment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IUser;

import java.util.ArrayList;

public class UserAdapater extends BaseAdapter {
	private Context _context;
	private ArrayList<IUser> _listofusers;
	/**
	 * -2 is below every valid position, so no row shows the check until setSelected is called.
	 */
	private int _currentselectedindex = -2;

	private Typeface _typeFace;

	public UserAdapater(Context context) {
		_context = context;
		_typeFace = Typefaces.get(_context, _context.getResources()
				.getString(R.string.kitaboo_font_file_name));
	}

	public void setdata(ArrayList<IUser> listofusers) {
		_listofusers = listofusers;
	}

	public void setSelected(int currentselectedindex) {
		_currentselectedindex = currentselectedindex;
	}

	@Override
	public int getCount() {
		return _listofusers.size();
	}

	@Override
	public Object getItem(int position) {
		return _listofusers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row inflates item_view and caches its two TextViews in a holder; a recycled row
		// reuses that holder through its tag.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_view, parent, false);
			convertView.setBackgroundColor(android.graphics.Color.WHITE);

			holder = new ViewHolder();
			holder.itenname = (TextView) convertView.findViewById(R.id.txtusername);
			holder.chkischeck = (TextView) convertView.findViewById(R.id.chkischeck);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.itenname.setText(_listofusers.get(position).getDisplayName());
		// Color.parseColor throws IllegalArgumentException if the stored setting is not a valid
		// color string.
		holder.itenname.setTextColor(Color.parseColor(UserController
				.getInstance(_context).getUserSettings().getReaderFont()));
		// Each branch resets typeface, caps, color and text, so a recycled row never keeps the
		// check mark from an earlier position.
		if (position == _currentselectedindex) {
			holder.chkischeck.setTypeface(_typeFace);
			holder.chkischeck.setAllCaps(false);
			holder.chkischeck.setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().get_reader_icon_color()));
			holder.chkischeck.setText(PlayerUIConstants.UD_SHARE_ITEM_CHECKBOX_TEXT);

		} else {
			holder.chkischeck.setTypeface(_typeFace);
			holder.chkischeck.setAllCaps(false);
			// Unlike the selected row, this color is a constant and does not follow the user's
			// icon color setting.
			holder.chkischeck.setTextColor(PlayerUIConstants.UD_SHARE_ITEM_CHECKBOX_FC);
			holder.chkischeck.setText("");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView itenname;
		TextView chkischeck;
	}
}

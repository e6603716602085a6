/*
 * Feeds IClass items to an Android list view, showing each class name and a check glyph on the one
 * selected row. setdata must be called before the view asks for getCount, because the list field
 * starts null. setSelected only stores the index and does not notify the adapter, so the caller
 * must refresh the list for the mark to show. Text and glyph colors are read from the current
 * user's settings on every getView call.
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
import com.rentalio.kitaboocloud.interfaces.IClass;

import java.util.ArrayList;

public class ClassAdapater extends BaseAdapter {
	private Context _context;
	private ArrayList<IClass> _listofusers;
	/**
	 * -2 matches no list position, so no row is marked until setSelected is called.
	 */
	private int _currentselectedindex = -2;
	private LayoutInflater _mInflater;
	private Typeface _typeFace;

	public ClassAdapater(Context context) {
		_context = context;
		_typeFace = Typefaces.get(_context, _context.getResources()
				.getString(R.string.kitaboo_font_file_name));
	}

	public void setdata(ArrayList<IClass> listofusers) {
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
		// The row position doubles as its id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a freshly inflated row looks up its two TextViews; a recycled row takes the cached
		// holder from its tag.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_view, parent, false);
			convertView.setBackgroundColor(android.graphics.Color.WHITE);

			holder = new ViewHolder();
			holder.itenname = (TextView) convertView
					.findViewById(R.id.txtusername);
			holder.chkischeck = (TextView) convertView
					.findViewById(R.id.chkischeck);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.itenname.setText(_listofusers.get(position).getName());
		// Color.parseColor throws IllegalArgumentException if the settings string is not a color
		// such as "#RRGGBB".
		holder.itenname
				.setTextColor(Color.parseColor(UserController.getInstance(
						_context).getUserSettings().getReaderFont()));
		// Both branches set typeface, caps and color because a recycled row may have been the
		// selected one before. Only the text differs: the check glyph for the selected row, an
		// empty string otherwise.
		if (position == _currentselectedindex) {
			holder.chkischeck.setTypeface(_typeFace);
			holder.chkischeck.setAllCaps(false);
			holder.chkischeck.setTextColor(Color.parseColor(UserController
					.getInstance(_context).getUserSettings()
					.get_reader_icon_color()));
			holder.chkischeck
					.setText(PlayerUIConstants.UD_SHARE_ITEM_CHECKBOX_TEXT);

		} else {
			holder.chkischeck.setTypeface(_typeFace);
			holder.chkischeck.setAllCaps(false);
			holder.chkischeck.setTextColor(Color.parseColor(UserController
					.getInstance(_context).getUserSettings()
					.get_reader_icon_color()));
			holder.chkischeck.setText("");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView itenname;
		TextView chkischeck;
	}
}

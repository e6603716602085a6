/*
 * Shows class names in a spinner: getView and getDropDownView both go through bindRow, using the
 * platform's spinner item and dropdown layouts, and each row shows getName of the class at that
 * position. The list starts empty, so the spinner shows no rows until setData supplies one.
 */
package com.rentalio.bookreader.views.mydata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.kitaboocloud.interfaces.IClass;

import java.util.ArrayList;

/**
 * Spinner rows that show the names of the user's classes.
 */
public class ClassesSpinnerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<IClass> mClassList = new ArrayList<IClass>();

	public ClassesSpinnerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept by reference; call notifyDataSetChanged after changing it.
	 */
	public void setData(ArrayList<IClass> classList) {
		mClassList = classList;
	}

	@Override
	public int getCount() {
		return mClassList.size();
	}

	@Override
	public Object getItem(int position) {
		return mClassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id names a different class after the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindRow(android.R.layout.simple_spinner_item, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindRow(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
	}

	private View bindRow(int layoutId, int position, View convertView, ViewGroup parent) {
		// Only a null convertView inflates a row; recycled rows are reused as they are, which
		// relies on the platform layouts having a TextView as their root.
		if (convertView == null) {
			convertView = mInflater.inflate(layoutId, parent, false);
		}
		((TextView) convertView).setText(mClassList.get(position).getName());
		return convertView;
	}
}

/*
 * Feeds a list of class members, each shown with a profile image and a name. It highlights one
 * selected position, and the ViewHolder in convertView's tag avoids repeated view lookups.
 */
package com.rentalio.bookreader.views.analytics;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.kitaboo.views.CircleImageView;
import com.rentalio.kitaboocloud.datamodel.AnalyticsDataVo;

import java.util.ArrayList;

/**
 * The list starts empty, so getCount is 0 until setData is called.
 */
public class ClassStudentAdapter extends BaseAdapter{
	Context _context;
	private ArrayList<AnalyticsDataVo> _classStudentList;
	/**
	 * Row to draw highlighted; it starts at 0, the first entry.
	 */
	private int _selectedPos=0;
	public ClassStudentAdapter(Context context) {
		_context=context;
		_classStudentList=new ArrayList<AnalyticsDataVo>();
	}
	public void setData(ArrayList<AnalyticsDataVo> classStudentList) {
		_classStudentList=classStudentList;
	}
	public void setSelectedPosition(int pos){
		_selectedPos=pos;
	}
	@Override
	public int getCount() {
		return _classStudentList.size();
	}
	@Override
	public Object getItem(int position) {
		return _classStudentList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.user_list_component, parent, false);
			holder = new Holder();
			holder.image = (CircleImageView) convertView.findViewById(R.id.circleImageView);
			holder.name = (TextView) convertView.findViewById(R.id.userName);			
			holder._view=convertView.findViewById(R.id.view);						
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}	
		if(_classStudentList.size()>0){
			// Row 0 hides its image but keeps its space (INVISIBLE) and shows only the name; the
			// other rows load the profile picture keyed by user ID.
			if(position==0){
				holder.image.setVisibility(View.INVISIBLE);
				holder.name.setText(_classStudentList.get(position).getName());
			}
			else{
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImage(_classStudentList.get(position).getProfilePic(), ""+_classStudentList.get(position).getUserID(), true);
				holder.name.setText(_classStudentList.get(position).getName());
			}
			// The selected row gets the accent colour on its marker view and a white background;
			// all other rows get a transparent marker and the unselected background colour.
			if(_selectedPos==position){
				holder._view.setBackgroundColor(_context.getResources().getColor(R.color.analytics_selected_pos_color));
				convertView.setBackgroundColor(Color.WHITE);
			}
			else{
				holder._view.setBackgroundColor(Color.TRANSPARENT);
				convertView.setBackgroundColor(_context.getResources().getColor(R.color.analytics_unselected_bg_color));
			}
		}
				
		return convertView;
	}		
	class Holder {
		CircleImageView image;
		TextView name;		
		View _view;				
	}
}

/*
 * Supplies one row per chapter for the class-chapter list. Each row shows the chapter name, its
 * effort time and a small PieChartView filled from the entry's total-pages value, all coloured
 * from the user's reader settings.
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
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.AnalyticsDataVo;

import java.util.ArrayList;

public class ClassChapterAdapter extends BaseAdapter{

	private Context _context;
	private ArrayList<AnalyticsDataVo> _classChapterList;
	public ClassChapterAdapter(Context context) {
		_context=context;
	}
	/**
	 * The list is stored as given; a null list makes getCount return 0.
	 */
	public void setData(ArrayList<AnalyticsDataVo> classChapterList) {
		_classChapterList=classChapterList;
	}
	@Override
	public int getCount() {
		return _classChapterList == null ? 0 : _classChapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return _classChapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.analytics_user_chapter, parent, false);


		TextView txtChapterName=(TextView) view.findViewById(R.id.txtChapterName);
		txtChapterName.setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().get_reader_default_panel_metadata()));
		
		TextView txtChapterEffort=(TextView) view.findViewById(R.id.txtChapterEffort);
		txtChapterEffort.setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getReaderFont()));
		
		PieChartView piaChapterCoverage=(PieChartView) view.findViewById(R.id.progressChapterCoverage);
		
		AnalyticsDataVo vo=_classChapterList.get(position);
		
		if(vo!=null){
			
			txtChapterName.setText(vo.getName());
			// The total-pages string is read as a percentage, for example "62.5" fills 62.5% of
			// the circle and is labelled 62%. setLevel(false) selects the chart's smaller text
			// size.
			piaChapterCoverage.setData(Float.parseFloat(vo.getTotalPages()));
			piaChapterCoverage.setLevel(false);
			
			txtChapterEffort.setText(vo.gettotalTime());
			
		}

		return view;
	}

}

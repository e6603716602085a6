/*
 * Feeds an expandable list with one header row per AnalyticsDataVo. Each row shows the name, a pie
 * chart of pages read against total pages, and the total time, all tinted from the user's reader
 * settings. setData swaps the backing list and tells the list to redraw, and updateChapters stores
 * a user and also triggers a redraw. Groups report no children, so rows act only as headers whose
 * icon shows the expanded or collapsed glyph.
 */
package com.rentalio.bookreader.views.analytics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.AnalyticsDataVo;

import java.util.ArrayList;

public class UserAdapter extends BaseExpandableListAdapter {
	/**
	 * Starts empty so getGroupCount returns 0 before setData is called. setData then points this
	 * field at the caller's list.
	 */
	private ArrayList<AnalyticsDataVo> _userData = new ArrayList<AnalyticsDataVo>();
	private AnalyticsDataVo _user;
	private Typeface typeFace;

	/**
	 * Loads the icon font once, so every group header reuses the same Typeface.
	 */
	public UserAdapter(Context context) {
		typeFace = Typefaces.get(context,
				context.getResources().getString(R.string.kitaboo_font_file_name));
	}

	public void setData(ArrayList<AnalyticsDataVo> data) {
		_userData = data;
		this.notifyDataSetChanged();
	}
	public void updateChapters(AnalyticsDataVo user,ArrayList<AnalyticsDataVo> chapterlist){
		
		this._user = user;

		this.notifyDataSetChanged();
		
	}
	@Override
	public int getGroupCount() {
		return _userData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return _userData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		AnalyticsDataVo selectedItem = (AnalyticsDataVo) _userData
				.get(groupPosition);
		
		// A fresh layout is inflated on every call and convertView is ignored, so no chart or text
		// from an earlier row carries over.
		convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.analytics_user_group_header, parent, false);
		TextView userName = (TextView) convertView.findViewById(R.id.txtUsername);
		userName.setText(selectedItem.getName());
		// Color.parseColor throws IllegalArgumentException if the stored reader font setting is
		// not a valid color string.
		userName.setTextColor(Color.parseColor(UserController.getInstance(
				convertView.getContext()).getUserSettings().getReaderFont()));
		
		
		PieChartView pieChartView = (PieChartView) convertView.findViewById(R.id.progressUserCoverage);
		pieChartView.setLevel(true);
		// Both counts arrive as text and must parse as floats. The chart is left unset when the
		// total is zero. For example, pagesRead "30" with totalPages "120" gives 30 / 120 * 100 =
		// 25.
		if(Float.parseFloat(selectedItem.getTotalPages())!=0)
			pieChartView.setData(Float.parseFloat(selectedItem.getpagesRead()) / Float.parseFloat(selectedItem.getTotalPages()) * 100);
		TextView userEffort = (TextView) convertView.findViewById(R.id.txtUserEffort);
		userEffort.setText(selectedItem.gettotalTime());
		userEffort.setTextColor(Color.parseColor(UserController.getInstance(
				convertView.getContext()).getUserSettings().getReaderFont()));
		
		Button groupIcon = (Button) convertView.findViewById(R.id.imgGroupIcon);
		// The icon only displays state, so it is disabled, not clickable and not focusable, and
		// does not take the row's clicks or focus.
		groupIcon.setEnabled(false);
		groupIcon.setClickable(false);
		groupIcon.setFocusable(false);
		groupIcon.setFocusableInTouchMode(false);
		groupIcon.setAllCaps(false);
		groupIcon.setTypeface(typeFace);
		groupIcon.setTextColor(Color.parseColor(UserController.getInstance(
				convertView.getContext()).getUserSettings().getReaderPanelSelection()));
		// The glyph follows isExpanded, which the list passes in on each redraw.
		if (isExpanded) {
			groupIcon.setText(PlayerUIConstants.TB_ANALAYSTICS_IC_COLAPSE_TEXT);
		} else {
			groupIcon.setText(PlayerUIConstants.TB_ANALAYSTICS_IC_EXPAND_TEXT);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}

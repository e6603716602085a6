/*
 * Displays bookmarks grouped by chapter in an expandable list. The chapter list comes from
 * setData, and every lookup reads it with a one-place offset, so the entry at index 0 is never
 * shown as a group. Group rows show the chapter position, its name and an up or down arrow. Child
 * rows show a bookmark's title and, when enabled, its page label. Both row kinds reuse views
 * through holder objects. Colours are applied once when a row is first inflated, while text sizes,
 * typefaces and texts are applied again on every bind. setData must be called before the list asks
 * for counts.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

import java.util.ArrayList;

public class BookmarksEnterpriseExpandapleListAdapter extends
		BaseExpandableListAdapter {

	public Context mContext;
	public ArrayList<UserChapterVO> mChapterList;
	/**
	 * Cached at construction and used for font sizes and the font-face check, while row colours
	 * are read fresh from UserController each time a row is inflated.
	 */
	private UserSettingVO mUserSettingVO;

	/**
	 * Typeface used for chapter names, numbers, titles and page labels. The other typeface is the
	 * icon font used for the arrow and bookmark glyphs.
	 */
	private Typeface customTypeFace;
	public Typeface mTypeface;

	public BookmarksEnterpriseExpandapleListAdapter(Context cxt) {
		mContext = cxt;
		mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
		customTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.text_font_file));
		mTypeface = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));

	}

	public void setData(ArrayList<UserChapterVO> chapterlist) {
		mChapterList = chapterlist;
	}

	@Override
	public int getGroupCount() {
		// The first chapter entry is skipped, so a list of 4 chapters gives 3 groups. The methods
		// below turn a group position into a list index by adding one, which keeps them in line
		// with this count.
		return mChapterList.size() - 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group 0 reads list index 1, matching the offset used in getGroupCount.
		return mChapterList.get(groupPosition + 1).getBookMarkList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mChapterList.get(groupPosition + 1);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChapterList.get(groupPosition + 1).getBookMarkList()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the chapter's position value, not the group position.
		return mChapterList.get(groupPosition + 1).getPostion();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the bookmark's UGC id, cast from the chapter's bookmark list element.
		return ((BookMarkVO) mChapterList.get(groupPosition + 1)
				.getBookMarkList().get(childPosition)).getUGCID();
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not declared stable, so the list does not rely on the position or UGC ids to
		// track rows across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {

		final ParentHolder holder;
		// Views and colours are set up only when no recycled view is offered. A reused row keeps
		// the colours it was given when it was first inflated.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout root's XML layout parameters are not applied.
			convertView = mInflater.inflate(
					R.layout.bookmarks_enterprise_itemview, null);
			holder = new ParentHolder();
			holder.chapterNumber = (TextView) convertView
					.findViewById(R.id.txtViewUnitNum);
			holder.chapterName = (TextView) convertView
					.findViewById(R.id.txtViewTitle);
			holder.expandableIcon = (TextView) convertView
					.findViewById(R.id.expandableIcon);
			holder.selected = (View) convertView.findViewById(R.id.selectedview);
			holder.selected.setBackgroundColor((Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().get_reader_icon_color())));
			holder.expandableIcon.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getReaderFont()));
			holder.chapterName.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
			holder.chapterNumber.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
			convertView.setTag(holder);

		} else {
			holder = (ParentHolder) convertView.getTag();
		}

		// The size setting is stored as text, and Integer.parseInt throws NumberFormatException if
		// it is not a whole number. For example, "16" gives 16sp.
		holder.chapterNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
		holder.chapterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
		// The custom typeface is applied only when the header font-face setting is non-empty.
		// Otherwise the row keeps whatever typeface it already has.
		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			holder.chapterNumber.setTypeface(customTypeFace);
			holder.chapterName.setTypeface(customTypeFace);
		}
		// Collapsed defaults are restored first so that a recycled row which was expanded does not
		// keep its highlight bar or up arrow.
		holder.selected.setVisibility(View.GONE);
		holder.expandableIcon.setTypeface(mTypeface);
		holder.expandableIcon.setText(PlayerUIConstants.DOWN_ARROW_IC_TEXT);

		if (isExpanded) {
			holder.selected.setVisibility(View.VISIBLE);
			holder.expandableIcon.setText(PlayerUIConstants.UP_ARROW_IC_TEXT);
		}

		// A chapter whose position is 3 is shown as "3.".
		holder.chapterNumber.setText((mChapterList.get(groupPosition + 1)
				.getPostion())
				+ ".");
		holder.chapterName.setText(mChapterList.get(groupPosition + 1)
				.getChapterName());

		return convertView;
	}

	/**
	 * Caches the group row's child views in the row's tag so that findViewById runs only once per
	 * inflated row.
	 */
	class ParentHolder {
		View selected;
		TextView chapterNumber, chapterName, expandableIcon;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final ChildHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Unlike group rows, children are inflated against the parent without attaching, so
			// the root's layout parameters are kept.
			convertView = mInflater.inflate(R.layout.bookmarks_child_item_view,
					parent, false);
			holder = new ChildHolder();
			holder.txtname = (TextView) convertView.findViewById(R.id.txttitle);
			holder.imgresourcetype = (TextView) convertView
					.findViewById(R.id.imgresourcetype);
			holder.arrow = (TextView) convertView.findViewById(R.id.btnArrow);
			holder.txtpageNo = (TextView) convertView
					.findViewById(R.id.txtresourcepageno);
			// INVISIBLE rather than GONE, so the arrow still takes up its space in the row layout.
			holder.arrow.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// Title and page label use separate size settings, each parsed from text as in
		// getGroupView.
		holder.txtname.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
		holder.txtpageNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelPageFontSize()));
		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			holder.txtname.setTypeface(customTypeFace);
			holder.txtpageNo.setTypeface(customTypeFace);
		}
		holder.arrow.setTypeface(mTypeface);
		holder.arrow.setAllCaps(false);
		holder.arrow.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);
		holder.imgresourcetype.setTypeface(mTypeface);
		holder.imgresourcetype.setAllCaps(false);
		holder.arrow.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);
		// Reads the same offset index as getChild, so group 0's children come from list index 1.
		holder.txtname.setText(((BookMarkVO) mChapterList
				.get(groupPosition + 1).getBookMarkList().get(childPosition))
				.getBookmarkTitle());
		holder.txtname.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));

		// This resource flag decides between a page label such as "<label> 12" built from the
		// folio id, or hiding the page field entirely.
		if (mContext.getResources().getBoolean(R.bool.show_toc_folio_id)){
			holder.txtpageNo
					.setText(mContext.getResources().getString(R.string.ugc_mydata_page_label)+ " "+ ((BookMarkVO) mChapterList
							.get(groupPosition + 1).getBookMarkList()
							.get(childPosition)).getFolioID());
			holder.txtpageNo.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getmReaderDefaultPanelHighlightData()));
		} else
			holder.txtpageNo.setVisibility(View.GONE);




		holder.imgresourcetype.setText(PlayerUIConstants.BM_IC_ADDED_TEXT);
		// The glyph colour is read through the adapter's context here, not through the parent
		// view's context as the other colours are.
		holder.imgresourcetype.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
		holder.imgresourcetype.setBackgroundColor(PlayerUIConstants.BM_IC_SELECTED_BGC);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the child row's views. It is stored in the row's tag in the same way as ParentHolder.
	 */
	class ChildHolder {
		TextView txtname;
		TextView txtpageNo;
		TextView arrow;
		TextView imgresourcetype;

	}
}

/*
 * Adapts a list of chapter pages for an expandable list, with each chapter as a group row and its
 * bookmarks as child rows. The list's first entry is never shown: group position g always reads
 * entry g+1, so groups cover entries 1 to size-1. setData must be called before the widget asks
 * for counts or views, because every method reads mChapterList directly. Row colours are set when
 * a row view is first inflated. Font sizes, typefaces, the arrow icon and the texts are set again
 * on each bind, so recycled views show current data.
 */
package com.rentalio.epubreader.toc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

import java.util.ArrayList;

public class BookmarksEnterpriseExpandapleListAdapter extends BaseExpandableListAdapter
{
	 public Context					mContext;
	 public ArrayList<PageVO> mChapterList;
	 /**
	  * Icon font whose glyphs draw the arrow and bookmark icons taken from PlayerUIConstants.
	  */
	 public Typeface 				mTypeface;
	 /**
	  * Text font, applied to chapter and bookmark text only when the login header font face
	  * setting is non-empty.
	  */
	 private Typeface customTypeFace;
	 /**
	  * Settings snapshot read once at construction; font sizes and the font-face check use it,
	  * while row colours are fetched again from UserController.
	  */
	 private UserSettingVO mUserSettingVO;
	 
	public BookmarksEnterpriseExpandapleListAdapter(Context context)
	{
		this.mContext 	=context;
		mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
		customTypeFace = Typefaces.get(mContext,mContext.getResources().getString(R.string.text_font_file));
		mTypeface	 = Typefaces.get(mContext,mContext.getResources().getString(R.string.kitaboo_font_file_name));
	}
	/**
	 * Keeps the given list itself rather than a copy; the widget only redraws after
	 * notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<PageVO> chapterlist)
	{
		this.mChapterList	= chapterlist;
	}
	
	
	@Override
	public int getGroupCount() 
	{
		// Entry 0 is skipped, so a list of 4 entries gives 3 groups, mapped to entries 1, 2 and 3.
		return mChapterList.size()-1;	
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children of group g are the bookmarks of entry g+1; if entry 1 holds two bookmarks,
		// group 0 reports 2.
		return mChapterList.get(groupPosition+1).getBookmarkVo().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mChapterList.get(groupPosition+1);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChapterList.get(groupPosition+1).getBookmarkVo().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group id is the page's getPostion value and child id is the bookmark's getUGCID value;
		// hasStableIds returns false, so the list does not rely on them across data changes.
		return mChapterList.get(groupPosition+1).getPostion();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mChapterList.get(groupPosition+1).getBookmarkVo().get(childPosition).getUGCID();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Caches the group row's sub-views in the row's tag, so a recycled row skips findViewById.
	 */
	class ParentHolder
	{
		TextView chapterNumber;
		TextView chapterName;
		TextView expandableIcon;
		View selected;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		ParentHolder parentHolder;
			// A null convertView means no row is free for reuse, so the layout is inflated and its
			// colours set once here; a reused row keeps those colours and is only rebound below.
			if(convertView==null)
			{
				LayoutInflater _mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = _mInflater.inflate(R.layout.bookmarks_enterprise_itemview, null);
				// assign views to holder
				parentHolder = new ParentHolder();
				
				parentHolder.chapterNumber = (TextView) convertView.findViewById(R.id.txtViewUnitNum);
				parentHolder.chapterName = (TextView) convertView.findViewById(R.id.txtViewTitle);
				parentHolder.expandableIcon = (TextView) convertView.findViewById(R.id.expandableIcon);
				parentHolder.selected = (View) convertView.findViewById(R.id.selectedview);
				// Each colour is a settings string parsed by Color.parseColor, which throws
				// IllegalArgumentException on a string it cannot parse.
				parentHolder.selected.setBackgroundColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().get_reader_icon_color()));
				parentHolder.expandableIcon.setTextColor(Color.parseColor( UserController.getInstance(parent.getContext()).getUserSettings().getReaderFont()));
				parentHolder.chapterName.setTextColor(Color.parseColor( UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
				parentHolder.chapterNumber.setTextColor(Color.parseColor( UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
				convertView.setTag(parentHolder);
			}
			else
			{
				parentHolder = (ParentHolder) convertView.getTag();
			}
			// assign data	  
			parentHolder.chapterNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
			// The font size setting is a string parsed to whole sp on every bind; a non-numeric
			// value makes Integer.parseInt throw NumberFormatException.
			parentHolder.chapterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
			
			// When the font face setting is empty, no typeface is set, so the row keeps whatever
			// typeface it already has.
			if(!mUserSettingVO.getLoginHeaderFontFace().isEmpty()){
				parentHolder.chapterNumber.setTypeface(customTypeFace);
				parentHolder.chapterName.setTypeface(customTypeFace);
			}
			// The collapsed state is written first and then overridden when expanded, because a
			// recycled row may still show the highlight and up arrow of a group that was expanded
			// earlier.
			parentHolder.selected.setVisibility(View.GONE);
			parentHolder.expandableIcon.setTypeface(mTypeface);
			parentHolder.expandableIcon.setText(PlayerUIConstants.DOWN_ARROW_IC_TEXT);
			if (isExpanded) {
				parentHolder.selected.setVisibility(View.VISIBLE);
				parentHolder.expandableIcon.setText(PlayerUIConstants.UP_ARROW_IC_TEXT);
			}
			// The number label is the page's position value followed by a dot, so 3 becomes "3.".
			parentHolder.chapterNumber.setText(mChapterList.get(groupPosition+1).getPostion()+".");
			parentHolder.chapterName.setText(mChapterList.get(groupPosition+1).getChaptername());
			
			return convertView;
	}
	
	/**
	 * Caches the bookmark row's sub-views in the row's tag.
	 */
	class ChildHolder
	{
		TextView txtname;
		TextView imgresourcetype;
		TextView btnArrow;
		TextView txtpageNo;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildHolder holder;
			if(convertView==null)
			{
				LayoutInflater _mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated against the parent for its layout parameters but not attached, because
				// the list attaches the returned view itself.
				convertView =  _mInflater.inflate(R.layout.bookmarks_child_item_view, parent, false);
				holder = new ChildHolder();
				holder.txtname =  (TextView) convertView.findViewById(R.id.txttitle);
				holder.imgresourcetype = (TextView) convertView.findViewById(R.id.imgresourcetype);
				holder.btnArrow = (TextView) convertView.findViewById(R.id.btnArrow);
				holder.txtpageNo = (TextView) convertView.findViewById(R.id.txtresourcepageno);
				// The arrow is hidden once at inflation and never shown again here, although its
				// font, text and colour are still set on every bind.
				holder.btnArrow.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ChildHolder) convertView.getTag();
			}
			 // The title uses the panel chapter font size and the page label uses the panel page
			 // font size; both are parsed from settings strings on each bind.
			 holder.txtname.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
			 holder.txtpageNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelPageFontSize()));
			 if(!mUserSettingVO.getLoginHeaderFontFace().isEmpty()){
				 holder.txtname.setTypeface(customTypeFace);
				 holder.txtpageNo.setTypeface(customTypeFace);
			 }
			 holder.btnArrow.setTypeface(mTypeface);
			 holder.btnArrow.setAllCaps(false);
			 
			 holder.btnArrow.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);
			 holder.imgresourcetype.setTypeface(mTypeface);
			 holder.imgresourcetype.setAllCaps(false);
			 
			
			 holder.btnArrow.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);
			 // The title comes from bookmark childPosition of entry groupPosition+1, the same item
			 // getChild returns.
			 holder.txtname.setText(mChapterList.get(groupPosition+1).getBookmarkVo().get(childPosition).getBookmarkTitle());
			 holder.txtname.setTextColor(Color.parseColor( UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
			 if (mContext .getResources().getBoolean(R.bool.show_toc_folio_id))
			 {
				 holder.txtpageNo.setVisibility(View.GONE);
			 }		
			 else 
			 {
				 holder.txtpageNo.setVisibility(View.GONE);
			 }
			 
			 // The type icon always shows the bookmark-added glyph, tinted with the reader icon
			 // colour over the fixed selected background.
			 holder.imgresourcetype.setText(PlayerUIConstants.BM_IC_ADDED_TEXT);
			 
			 holder.imgresourcetype.setTextColor(Color.parseColor( UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
			 holder.imgresourcetype.setBackgroundColor(PlayerUIConstants.BM_IC_SELECTED_BGC);
			 
			 return convertView;
		}

}

/*
 * Backs an ExpandableListView of categories. Each group is drawn as a CategoryGroupView header,
 * and each group has exactly one child: an ExpandableHeightGridView of that category's books.
 * setData must supply the list, the helper adapter and the delete listener before the list uses
 * this adapter. Until then the adapter reports no groups. The edit flag and delete listener are
 * passed to each grid whenever it is bound.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;

import java.util.ArrayList;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

	private ArrayList<UserCategoryVO> _coll;
	private UnDownloadableBookAdapter _undownloadAdapter;
	public boolean isEditableFlag = false;
	public int PositionOfDraggedItem=-1;
	public int PositionOfItemDraggedOver=-1;
	private OnDeleteActionListner _onDeleteActionListner;

	public CategoryExpandableAdapter() {

	}

	public void setData(ArrayList<UserCategoryVO> coll,
			UnDownloadableBookAdapter value,
			OnDeleteActionListner deleteActionListner) {
		_coll = coll;
		_undownloadAdapter = value;
		_onDeleteActionListner = deleteActionListner;
	}

	public ArrayList<UserCategoryVO> getData() {
		return _coll;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups, so the list renders empty before setData.
		return _coll != null ? _coll.size() : 0;
	}

	public void setEditable(boolean state) {
		isEditableFlag = state;
	}

	public boolean isEditable() {
		return isEditableFlag;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Each category has one child, the grid that holds all of its books.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return _coll.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child object is the category's whole book list, not a single book.
		return _coll.get(groupPosition).getUserCategoryBooks();
	}

	/**
	 * Ids are just positions, which matches hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		CategoryGroupView view = null;
		ExpandableListView eLV = (ExpandableListView) parent;

		// Expanding here keeps every group open. A collapse is undone the next time the header is
		// drawn.
		eLV.expandGroup(groupPosition);
		if (convertView != null)
			view = (CategoryGroupView) convertView;
		else
			view = new CategoryGroupView(parent.getContext());

		view.setData(_coll, groupPosition, this);
		return view;
	}

	public UnDownloadableBookAdapter getUnDownloadAdapter() {
		return _undownloadAdapter;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandableHeightGridView gv = null;
		View view = null;

		// A recycled child view is reused, and its grid is rebound on every call.
		if (convertView != null) {
			view = (View) convertView;
		} else {

			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			view = vi.inflate(R.layout.expandablechildview, parent, false);
		}

		gv = (ExpandableHeightGridView) view.findViewById(R.id.gvexpandchild);
		gv.setExpanded(true);
		gv.setGravity(Gravity.CENTER);
		gv.setNumColumns(getNumberOfColumns(parent));
		gv.setCategoryID(_coll.get(groupPosition).getCategoryId());
		// The current edit flag is passed at bind time, so setEditable reaches the grids only when
		// they are rebound.
		gv.setBookColl(_coll.get(groupPosition).getUserCategoryBooks(), this,
				isEditableFlag, _onDeleteActionListner);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * The column count comes from R.integer.column_count, but becomes 2 when the stored bookshelf
	 * type equals MOBILE, ignoring case. An empty stored value keeps the resource count.
	 */
	public int getNumberOfColumns(View parent) {
		int noOfColumns = parent.getContext().getResources()
				.getInteger(R.integer.column_count);
		String strBookShelfType = Utils.getSharedPreferenceStringValue(
				parent.getContext(), "myPrefs",
				Constants.BOOKSHELF_TYPE, "");

		if (strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.MOBILE
				.toString())) {
			noOfColumns = 2;
		}

		return noOfColumns;
	}
}

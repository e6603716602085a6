package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.kitaboo.iconify.Typefaces;

import java.util.ArrayList;

/***
 * Abstract adapter class to display table of content items
 * 
 * */
public abstract class TOCBaseAdapter extends BaseAdapter {

	/***
	 * layout inflater
	 * */
	protected LayoutInflater mInflater;

	/**
	 * Context used by subclasses to build plain rows, such as the placeholder TextView.
	 */
	protected Context cntxt;

	/***
	 * list as data set
	 * */
	protected ArrayList<TableOfContentVO> _mainColl = new ArrayList<TableOfContentVO>();

	protected Typeface kitabooTypeFace = null;

	/***
	 * depth of the table of content
	 * */
	private int _depth;

	/***
	 * ListView which will display table of contents
	 * */
	protected ListView _list;

	/***
	 * selected item in the list view
	 * */
	protected int selectedPos;

	protected TOCBaseView _rootView;

	/***
	 * constructor function of the base adapter
	 * */
	public TOCBaseAdapter() {

	}

	/**
	 * Loads the icon typeface from the font file named in resources. Subclasses draw the
	 * next-level arrow with it.
	 */
	public TOCBaseAdapter(Context context, ListView list) {
		_list = list;
		mInflater = LayoutInflater.from(context);
		cntxt = context;
		kitabooTypeFace = Typefaces.get(context,
				context.getResources().getString(R.string.kitaboo_font_file_name));
	}

	public ArrayList<TableOfContentVO> getData() {
		return _mainColl;
	}

	/**
	 * Must run before the list draws, because getView uses the root view and depth. The list is
	 * held by reference, so later changes to it show up here.
	 */
	public void setData(TOCBaseView rootView,
			ArrayList<TableOfContentVO> mainColl, int depth) {
		_rootView = rootView;
		setDepth(depth);
		this._mainColl = mainColl;
	}

	/***
	 * method to set select item in the list view
	 * 
	 * @param position
	 *            : position of the selected item
	 * */
	public void setSelectedPos(int position) {
		this.selectedPos = position;
	}

	@Override
	public int getCount() {
		return _mainColl != null ? _mainColl.size() : -1;
	}

	@Override
	public Object getItem(int position) {
		return _mainColl.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an item after setData.
		return position;
	}

	public int getDepth() {
		return _depth;
	}

	public void setDepth(int _position) {
		this._depth = _position;
	}

	/***
	 * method to check whether there is any child elements in the toc item
	 * */
	protected boolean isNextToc(TableOfContentVO contain) {
		if (contain.getChildren().size() == 0) {
			return false;
		}
		return true;
	}

	/***
	 * view holder for the toc list item
	 * */
	class TOCElementViewHolder {
		TextView txtViewUnitNum;
		TextView txtViewTitle;
		TextView txtViewPageNum;
		FrameLayout frameNext;
		TextView textViewTocNext;
	}

}

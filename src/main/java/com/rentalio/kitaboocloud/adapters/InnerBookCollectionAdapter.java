/*
 * Supplies book tiles for a book collection grid, sorting the given list by title once at
 * construction and then drawing each tile through BookCollectionInnerBookView. Each tile is bound
 * to either a tablet preview layout or a mobile preview activity, chosen on every call from the
 * WebView user agent. One selected book is kept in mSelBook. setSelectedItem updates it,
 * preferring the position stored in GlobalBookPositionManager, and triggers a redraw so getView
 * can color the matching tile and arm its arrow selector.
 */
package com.rentalio.kitaboocloud.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.kitaboo.constants.utils.AlphanumComparator;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookCollectionInnerBookView;
import com.rentalio.kitaboocloud.views.BookCollectionMobilePreviewActivity;
import com.rentalio.kitaboocloud.views.BookCollectionPreviewLayout;
import com.rentalio.kitaboocloud.views.EquiTriangleDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InnerBookCollectionAdapter extends BaseAdapter {
	private List<IBook> mBookCol1;
	Context mContext;
	LayoutInflater mInflater;
	private int mSelGroupPosition = -1;
	/**
	 * The book that getView highlights, compared with equals against each list item; null means no
	 * tile is drawn as selected.
	 */
	private com.rentalio.kitaboocloud.interfaces.IBook mSelBook = null;
	private BookCollectionPreviewLayout _previewLayout;
	private BookCollectionMobilePreviewActivity _mobilePreviewLayout;
	/**
	 * Passed to every tile; stays null when the mobile constructor is used, because only the
	 * tablet constructor assigns it.
	 */
	private String customBookID;
	String userAgent;

	public InnerBookCollectionAdapter(ArrayList<IBook> collections, Context context, BookCollectionPreviewLayout previewLayout, String customBookId) {
		mBookCol1 = collections;
		_previewLayout = previewLayout;
		customBookID = customBookId;
		// Sorts the caller's list in place, so the caller sees the new order too; an empty list
		// skips the sort. Every element must be a UserBookVO with a non-null title, or the cast or
		// toUpperCase throws.
		if (mBookCol1.size() >= 1) {
			Collections.sort(mBookCol1, new AlphanumComparator() {
				@Override
				public int compare(Object o1, Object o2) {
					UserBookVO c1 = ((UserBookVO) o1);
					UserBookVO c2 = ((UserBookVO) o2);
					String productId1 = c1.getBookTitle();
					String productId2 = c2.getBookTitle();

					// Upper-casing both titles makes the ordering ignore letter case.
					return super.compare(productId1.toUpperCase(),
							productId2.toUpperCase());
				}
			});

		}
		mContext = context;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Mobile variant: binds tiles to the preview activity and leaves _previewLayout and
	 * customBookID null; the sort is the same as in the tablet constructor.
	 */
	public InnerBookCollectionAdapter(ArrayList<IBook> collections, Context context, BookCollectionMobilePreviewActivity previewLayout) {
		mBookCol1 = collections;
		_mobilePreviewLayout = previewLayout;
		if (mBookCol1.size() >= 1) {
			Collections.sort(mBookCol1, new AlphanumComparator() {
				@Override
				public int compare(Object o1, Object o2) {
					UserBookVO c1 = ((UserBookVO) o1);
					UserBookVO c2 = ((UserBookVO) o2);
					String productId1 = c1.getBookTitle();
					String productId2 = c2.getBookTitle();

					return super.compare(productId1.toUpperCase(),
							productId2.toUpperCase());
				}
			});

		}
		mContext = context;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mBookCol1.size();
	}

	@Override
	public IBook getItem(int position) {
		return mBookCol1.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	/**
	 * Get a view that displays the data at the specified position in the data
	 * set
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookCollectionInnerBookView downloadableBookView;
		// The user agent is read from a new WebView on each call; a value containing "Mobile"
		// selects the mobile preview target below, anything else the tablet one.
		WebView myWebView = new WebView(mContext);
		WebSettings webSettings = myWebView.getSettings();
		userAgent = webSettings.getUserAgentString();
		// Phones use the mobile preview activity, tablets the preview layout
		if (userAgent.contains("Mobile")) {
			// A recycled tile keeps the preview target it was built with; only its data is
			// replaced below.
			if (convertView != null) {
				downloadableBookView = (BookCollectionInnerBookView) convertView;

			} else {
				downloadableBookView = new BookCollectionInnerBookView(parent.getContext(), mBookCol1.get(position).getCurrentState(), mBookCol1.get(position), _mobilePreviewLayout, customBookID);
			}

		} else {
			if (convertView != null) {
				downloadableBookView = (BookCollectionInnerBookView) convertView;

			} else {
				downloadableBookView = new BookCollectionInnerBookView(parent.getContext(), mBookCol1.get(position).getCurrentState(), mBookCol1.get(position), _previewLayout, customBookID);

			}
		}
		// Rebinding happens for both recycled and new tiles, so the tile shows the book at this
		// position together with its index.
		downloadableBookView.setData(mBookCol1.get(position), position);
		StateListDrawable states = new StateListDrawable();
		// Both triangle colors come from the same user setting string; Color.parseColor throws
		// IllegalArgumentException if that string is not a valid color.
		EquiTriangleDrawable drawTriangle = new EquiTriangleDrawable(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().get_bookshelf_book_detail_background()), EquiTriangleDrawable.Direction.NORTH, Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().get_bookshelf_book_detail_background()));
		ColorDrawable drawTransparent = new ColorDrawable(Color.TRANSPARENT);

		// StateListDrawable uses the first entry whose states match, so the empty state set must
		// stay last as the transparent fallback; any one of the five states above shows the
		// triangle.
		states.addState(new int[]{android.R.attr.state_pressed}, drawTriangle);
		states.addState(new int[]{android.R.attr.state_checked}, drawTriangle);
		states.addState(new int[]{android.R.attr.state_selected}, drawTriangle);
		states.addState(new int[]{android.R.attr.state_focused}, drawTriangle);
		states.addState(new int[]{android.R.attr.state_activated}, drawTriangle);
		states.addState(new int[]{}, drawTransparent);

		// Selection colors are reapplied from mSelBook on every call, so a recycled tile that was
		// once selected is reset to the unselected colors when it shows another book.
		if (mSelBook != null && mSelBook.equals(mBookCol1.get(position))) {
			downloadableBookView.getArrowSelector().setSelected(true);
			downloadableBookView.getImageBorder().setBackgroundColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().get_bookshelf_book_selection_color()));
			downloadableBookView.getImageContainer().setBackgroundColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getBookSelectedBorderColor()));
		} else {
			downloadableBookView.getArrowSelector().setSelected(false);
			downloadableBookView.getImageBorder().setBackgroundColor(Color.TRANSPARENT);
			downloadableBookView.getImageContainer().setBackgroundColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getBookUnselectedBorderColor()));
		}

		downloadableBookView.getArrowSelector().setBackgroundDrawable(states);
		return downloadableBookView;
	}

	public void setSelectedItem(com.rentalio.kitaboocloud.interfaces.IBook book) {
		// A stored position other than -1 wins over the argument: with position 3 and five books
		// the fourth book is selected, while with only three books the previous selection is kept.
		// Only -1 makes the passed book the selection.
		int selPosition = GlobalBookPositionManager.getInstance()
				.getLastSelectedBookPosition();
		if (selPosition != -1) {
			if (mBookCol1.size() > selPosition) {
				mSelBook = mBookCol1.get(selPosition);
			}
		} else {
			mSelBook = book;
		}

		// Makes the grid call getView again so the highlight moves to the new selection.
		notifyDataSetChanged();
	}

	public void setData(ArrayList<IBook> mOuterArray) {
		// Replaces the list reference as is: unlike the constructors it does not sort, and the
		// grid shows the new items once notifyDataSetChanged is called.
		mBookCol1 = mOuterArray;
	}
}

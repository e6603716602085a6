/*
 * Builds the rows of one category's book strip and marks the selected book. setObjects supplies
 * the books, and setSelectedItem picks the selected book and builds the arrow drawable. getView
 * then styles each row: the selected book gets a visible arrow and the user's selection colours,
 * and the others get a transparent border and the unselected colour. When the selection falls back
 * to a remembered position, hideArrowOnClose is set, which hides the arrow once on the next
 * drawing of the selected row.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookCollectionBookView;
import com.rentalio.kitaboocloud.views.EquiTriangleDrawable;

import java.util.ArrayList;

public class BookCollectionBookAdapter extends BaseAdapter {

	private ArrayList<UserCategoryVO> mBookColl;
	private Context context;
	private boolean hideArrowOnClose = false;
	IBook mSelectedBook;

	private int mBookSelectedPos;
	private int mPosition;
	String customBookID;

	StateListDrawable states = new StateListDrawable();
	EquiTriangleDrawable drawTriangle;

	/**
	 * Starts empty, so getCount is 0 before setObjects, which swaps in the caller's list by
	 * reference.
	 */
	private ArrayList<UserBookVO> mObjects = new ArrayList<UserBookVO>();
	BookCollectionCategoryGroupView grpView;

	public BookCollectionBookAdapter(BookCollectionCategoryGroupView grpView,
			Context context, String bookID) {
		this.grpView = grpView;
		this.context = context;
		this.customBookID = bookID;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public IBook getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow a book when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookCollectionBookView downloadableBookView = null;
		try {
			// A position past the end is clamped to the last book. On an empty list it becomes -1,
			// get throws, and the catch below returns the recycled row unchanged, or a blank view.
			if (this.mObjects.size() <= position)
				position = mObjects.size() - 1;
			// A recycled row of this type is reused and refilled by setData below. Otherwise the
			// constructor that takes customBookID is used only when an id was given.
			if (convertView instanceof BookCollectionBookView) {
				downloadableBookView = (BookCollectionBookView) convertView;
			} else if (customBookID != null) {
				downloadableBookView = new BookCollectionBookView(
						parent.getContext(), mObjects.get(position)
								.getCurrentState(), mObjects.get(position),
						grpView, customBookID);
			} else
				downloadableBookView = new BookCollectionBookView(
						parent.getContext(), mObjects.get(position)
								.getCurrentState(), mObjects.get(position),
						grpView);

			downloadableBookView.setData(this.mObjects.get(position), position);
			// Selection is tested with equals, so the highlight follows the selected book object,
			// not a fixed position.
			if (mSelectedBook != null
					&& mSelectedBook.equals(mObjects.get(position))) {
				if (!hideArrowOnClose) {
					downloadableBookView.getArrowSelector().setVisibility(
							View.VISIBLE);
					downloadableBookView.getArrowSelector().setBackgroundDrawable(
							drawTriangle);
				} else {
					downloadableBookView.getArrowSelector().setVisibility(
							View.INVISIBLE);
					// Clearing the flag here means only the first drawing after a fallback
					// selection hides the arrow; later redraws show it again.
					hideArrowOnClose = false;
				}

				// Colours come from user settings as strings. A value Color.parseColor cannot read
				// throws, the catch below takes it, and the row comes back as styled so far.
				downloadableBookView.getImageBorder()
						.setBackgroundColor(
								Color.parseColor(UserController.getInstance(
										parent.getContext()).getUserSettings()
										.get_bookshelf_book_selection_color()));

				downloadableBookView.getImageContainer().setBackgroundColor(
						Color.parseColor(UserController
								.getInstance(parent.getContext())
								.getUserSettings().getBookSelectedBorderColor()));
				downloadableBookView.getBookTitleText().setTextColor(Color.WHITE);
			} else {	
				downloadableBookView.getArrowSelector().setVisibility(
						View.INVISIBLE);
				downloadableBookView.getImageBorder().setBackgroundColor(
						Color.TRANSPARENT);

				downloadableBookView.getImageContainer().setBackgroundColor(
						Color.parseColor(UserController
								.getInstance(parent.getContext())
								.getUserSettings().getBookUnselectedBorderColor()));
			}
		} catch (Exception ex) {
			// A failure while building or styling the row keeps the view built so far, or a blank view.
			ex.printStackTrace();
			if (downloadableBookView == null)
				return new View(parent.getContext());
		}
		return downloadableBookView;
	}

	public void setSelectedItem(IBook selBook) {
		// With no book given, the selection falls back to the position stored in
		// GlobalBookPositionManager, if that is not -1 and lies inside the list. For example, a
		// stored 2 with three books selects the third. Otherwise mSelectedBook keeps its earlier
		// value.
		if (selBook == null) {
			int lastSelectedCollectionPosition = GlobalBookPositionManager.getInstance()
					.getLastSelectedCollectionPosition();
			if (lastSelectedCollectionPosition != -1 && mObjects != null
					&& mObjects.size() > lastSelectedCollectionPosition) {
				mSelectedBook = mObjects.get(lastSelectedCollectionPosition);
				hideArrowOnClose = true;
			}
		} else
			mSelectedBook = selBook;
		// Collections use the collection background for the arrow, single books the detail background
		if (mSelectedBook != null &&
				mSelectedBook.getBookCollections().size()>0) {
			drawTriangle = new EquiTriangleDrawable(
					Color.parseColor(UserController.getInstance(context)
							.getUserSettings().getBookCollectionBackground()),
					EquiTriangleDrawable.Direction.NORTH,
					Color.parseColor(UserController.getInstance(context)
							.getUserSettings().getBookCollectionBackground()));
		}
		else {
			drawTriangle = new EquiTriangleDrawable(
					Color.parseColor(UserController.getInstance(context)
							.getUserSettings()
							.get_bookshelf_book_detail_background()),
					EquiTriangleDrawable.Direction.NORTH,
					Color.parseColor(UserController.getInstance(context)
							.getUserSettings()
							.get_bookshelf_book_detail_background()));
		}
	}

	public void setObjects(ArrayList<UserBookVO> categoryBooks) {
		this.mObjects = categoryBooks;

	}

	/**
	 * Cancels a pending one-time arrow hide, so the next drawing of the selected row shows the
	 * arrow.
	 */
	public void closePreview() {
		hideArrowOnClose = false;

	}
}

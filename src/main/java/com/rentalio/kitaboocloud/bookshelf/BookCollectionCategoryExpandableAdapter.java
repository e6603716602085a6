/*
 * Drives an expandable bookshelf list in which each category is a group. The group header carries
 * a search box, and the group's single child is a preview of the selected book. setData stores the
 * categories and re-links the selected and root books to the matching objects in the new data.
 * Search text from a header is filtered into new categories that replace the shown list. The
 * selection state is read by the child view, and preview, download and permission calls are
 * forwarded to the preview layout built last.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.kitaboocloud.KitabooBookCollectionActivity;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookCollectionPreviewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BookCollectionCategoryExpandableAdapter extends
		BaseExpandableListAdapter {

	/**
	 * mBookColl is the list shown; setData makes it a copy, so a search can clear and replace it
	 * without touching mOriginalBookColl, the list last given to setData. mAllBookColl is the
	 * source searches read from.
	 */
	private ArrayList<UserCategoryVO> mBookColl;
	private ArrayList<UserCategoryVO> mOriginalBookColl;
	private ArrayList<UserCategoryVO> mAllBookColl = new ArrayList<UserCategoryVO>();
	// The members of each collection as given, kept by the search before it replaces them.
	private HashMap<IBook, ArrayList<IBook>> mFullCollections = new HashMap<IBook, ArrayList<IBook>>();

	private Context mContext;
	private ExpandableListView mListView;
	/**
	 * -1 means no group is selected.
	 */
	private int mSelGroupPosition = -1;
	public IBook mSelBook = null;
	private IBook lastSelectedBook = null;
	private IBook mRootBook = null;

	private TextView loadingView;
	BookCollectionPreviewLayout mPreviewDataLayout;
	private String customBookID;

	// Listener To Populate Collection
	public interface CollectionPopulated {
		void collectionPopulated();
	}

	public BookCollectionCategoryExpandableAdapter(ExpandableListView mList,
			String bookId) {
		mListView = mList;
		customBookID = bookId;

	}

	/**
	 * A null list is ignored and leaves the context unchanged as well. mAllBookColl takes the
	 * given list only while it is empty, and an empty list empties it.
	 */
	public void setData(ArrayList<UserCategoryVO> coll, Context context) {
		if (coll != null) {
			if (mAllBookColl.size() == 0)
				mAllBookColl = coll;
			if (coll.size() == 0)
				this.mAllBookColl.clear();
			int mPosition = GlobalBookPositionManager.getInstance()
					.getLastSelectedBookPosition();
			mOriginalBookColl = coll;
			mFullCollections.clear();
			mBookColl = new ArrayList<UserCategoryVO>(coll.subList(0,
					coll.size()));

			// Looks up the selected and root books by id in the new data, so the adapter holds the
			// new objects. A match on a collection member selects, when a stored position is set,
			// the member at that position instead. For example, with a stored 1, a match on member
			// 0 selects member 1. Outside collections, books are matched directly.
			if (mSelBook != null || mRootBook != null) {
				for (UserCategoryVO cat : mBookColl) {
					for (UserBookVO book : cat.getCategoryBooks()) {
						if (book.getBookCollections().size() > 0) {
							for (IBook bk : book.getBookCollections()) {
								if (mSelBook != null
										&& bk.getBookID() == mSelBook
												.getBookID()) {
									if (mPosition != -1) {
										mSelBook = (IBook) book
												.getBookCollections().get(
														mPosition);
									} else
										mSelBook = bk;
								}

								if (mRootBook != null
										&& bk.getBookID() == mRootBook
												.getBookID())
									mRootBook = bk;
							}
						} else {
							if (mSelBook != null
									&& book.getBookID() == mSelBook.getBookID())
								mSelBook = book;
							if (mRootBook != null
									&& book.getBookID() == mRootBook.getBookID())
								mRootBook = book;
						}
					}
				}
			}
			lastSelectedBook = mSelBook;
			mContext = context;
		}
	}

	public ArrayList<UserCategoryVO> getData() {
		return mBookColl;
	}

	@Override
	public int getGroupCount() {
		return mBookColl != null ? mBookColl.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, the preview layout, however many books the category
		// holds.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return mBookColl.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the category's whole book list, whatever the child position.
		return mBookColl.get(groupPosition).getUserCategoryBooks();
	}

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
		BookCollectionCategoryGroupView view = null;
		try {
			// eLV is only captured here, so the collapse calls in setSelectedPosition and
			// closeSerchBox do nothing until a group has been drawn.
			eLV = (ExpandableListView) parent;
			if (convertView != null) {
				view = (BookCollectionCategoryGroupView) convertView;
			} else {
				view = new BookCollectionCategoryGroupView(parent.getContext(),
						this, mSearchClickListener, eLV, customBookID,
						groupPosition);
			}

			view.setData(mBookColl, groupPosition, mRootBook, isExpanded);
			// Records the position of the last group drawn in the shared position manager.
			GlobalBookPositionManager.getInstance()
					.setLastExpandbleViewParentPosition(groupPosition);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure hands null back to the list view.
			view = null;
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		return getChildView(convertView, parent);
	}

	ExpandableListView eLV;

	/**
	 * Each call builds a new BookCollectionPreviewLayout and makes it the layout the adapter
	 * forwards to.
	 */
	public View getChildView(View convertView, ViewGroup parent) {
		View view = null;
		try {
			if (convertView != null) {
				if (convertView instanceof View) {
					mPreviewDataLayout = new BookCollectionPreviewLayout(
							parent.getContext(), this, customBookID);
				} else {
					mPreviewDataLayout = (BookCollectionPreviewLayout) convertView;
				}
			} else {
				mPreviewDataLayout = new BookCollectionPreviewLayout(
						parent.getContext(), this, customBookID);
			}

			// Runs after the assignment, so it clicks the close button of the layout just built,
			// before initView fills it. mContext must be a KitabooBookCollectionActivity, or the
			// cast throws and null is returned.
			hidePreviewLayout();

			mPreviewDataLayout.initView(
					(KitabooBookCollectionActivity) mContext, mSelBook);

			mPreviewDataLayout.setRootBook(mRootBook);

			mPreviewDataLayout.selectBookForInfo(mSelBook);

			view = mPreviewDataLayout;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;

	}

	SearchBookshelfListener mSearchClickListener = new SearchBookshelfListener() {

		@Override
		public boolean searchBookshelf(TextView v) {
			String searchString = v.getText().toString();
			// Empty text is ignored. Otherwise the selection is cleared first, which collapses the
			// selected group, and then the list is filtered. The listener always returns true.
			if (!searchString.isEmpty()) {
				setSelectedPosition(-1, null);
				filterData(searchString);
			}
			return true;
		}
	};

	/**
	 * Searches mAllBookColl, first swapped for the last setData list when that list has more
	 * categories. Matching is a lower-case substring test on title, ISBN and author. Categories
	 * with no match are dropped, and each kept category is a clone that gets the new book list, so
	 * the source category keeps its own.
	 */
	private void filterData(String charText) {
		Log.v("MyListAdapter", String.valueOf(mBookColl.size()));
		if (mAllBookColl.size() < mOriginalBookColl.size())
			mAllBookColl = mOriginalBookColl;
		ArrayList<UserCategoryVO> userCategoryList = new ArrayList<UserCategoryVO>();
		charText = charText.toLowerCase();

		ArrayList<UserBookVO> bookList, newList, newListCollection;
		UserCategoryVO newCategory;
		if (charText.isEmpty()) {
			userCategoryList.addAll(mAllBookColl);
		} else {
			for (UserCategoryVO category : mAllBookColl) {

				bookList = category.getCategoryBooks();
				newList = new ArrayList<UserBookVO>();

				for (UserBookVO book : bookList) {
					// Collections with more than one member are matched member by member, also on
					// the collection title. The first match is kept as the entry and carries the
					// matching members. For example, with 3 members of which 2 match, the first
					// match holds a list of 2. This replaces the collection list on that book
					// object itself, so later searches read the members kept in mFullCollections.
					if (!mFullCollections.containsKey(book))
						mFullCollections.put(book, book.getBookCollections());
					if (mFullCollections.get(book).size() > 1) {
						newListCollection = new ArrayList<UserBookVO>();
						for (IBook collectionBook : mFullCollections.get(book)) {
							if (collectionBook.getBookTitle().toLowerCase()
									.contains(charText)
									|| collectionBook.getBookISBN()
											.toLowerCase().contains(charText)
									|| collectionBook.getAuthorName()
											.toLowerCase().contains(charText)
									|| collectionBook
											.getBookCollectionTitle()
											.toLowerCase().contains(charText)) {
								newListCollection
										.add((UserBookVO) collectionBook);
							}
						}
						ArrayList<IBook> coll = new ArrayList<IBook>();
						if (newListCollection.size() > 0) {
							UserBookVO newColl = newListCollection.get(0);

							for (int i = 0; i < newListCollection.size(); i++)
								coll.add(newListCollection.get(i));

							newColl.setBookCollections(coll);
							newList.add(newColl);
						}

					} else if (book.getBookTitle().toLowerCase()
							.contains(charText)
							|| book.getBookISBN().toLowerCase()
									.contains(charText)
							|| book.getAuthorName().toLowerCase()
									.contains(charText)) {

						newList.add(book);
					}
				}
				if (newList.size() > 0) {
					newCategory = new UserCategoryVO();
					category.clone(newCategory);
					newCategory.setCategoryBooks(newList);

					userCategoryList.add(newCategory);
				}
			}
		}

		// When nothing matches, the shown list stays as it was. clear empties only the previous
		// shown list, which is always a copy or an earlier result.
		if (userCategoryList != null && !userCategoryList.isEmpty()) {
			mBookColl.clear();
			mBookColl = userCategoryList;
			// When a group is selected, setLastSelectedItem recomputes its position in the new
			// list.
			if (mSelGroupPosition != -1)
				setLastSelectedItem();
			notifyDataSetChanged();

		}

	}

	/**
	 * Folds a category's books by collection id. The books of each id above 0 are gathered into
	 * the first of them, which gets the group as its collections and is moved to the end. Books
	 * with ids of 0 or less stay in place. For example, A(5), B(0), C(5) gives B, then A with
	 * collections [A, C]. The copy-on-write list lets books be removed while it is being iterated.
	 */
	private CopyOnWriteArrayList<UserBookVO> getCollectionBooks(
			UserCategoryVO category) {
		ArrayList<UserBookVO> booksCol1 = category.getCategoryBooks();
		CopyOnWriteArrayList<UserBookVO> books = new CopyOnWriteArrayList<UserBookVO>();
		books.addAll(booksCol1);

		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

		for (IBook book : books) {
			if (counts.containsKey(book.getBookCollectionID())) {
				counts.put(book.getBookCollectionID(),
						counts.get(book.getBookCollectionID()) + 1);
			} else {
				counts.put(book.getBookCollectionID(), 1);
			}
		}

		UserBookVO bookVO;
		for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
			if (entry.getKey() > 0) {
				ArrayList<IBook> tempBookCollection = new ArrayList<IBook>();
				for (IBook tempBook : books) {
					if (tempBook.getBookCollectionID() == entry.getKey()) {
						tempBookCollection.add(tempBook);
						books.remove(tempBook);
					}
				}
				bookVO = (UserBookVO) tempBookCollection.get(0);

				bookVO.setBookCollections(tempBookCollection);

				books.add(bookVO);
			}

		}

		return books;
	}

	// Set Selected group
	public void setSelectedPosition(int groupPos, IBook mBook) {
		if (eLV != null)
			eLV.collapseGroup(mSelGroupPosition);

		mSelGroupPosition = groupPos;
		mSelBook = mBook;
		mRootBook = mBook;
	}

	public IBook getmSelBook() {
		return mSelBook;
	}

	public void setRootSelectedBook(IBook mRootBook) {
		this.mRootBook = mRootBook;
	}

	public void setInnerSelectedBook(IBook mBook) {
		mSelBook = mBook;
	}

	public int getSelectedGroupPosition() {
		return mSelGroupPosition;
	}

	/**
	 * Finds the first category that holds a book with mSelBook's collection id or book id; a miss
	 * sets -1, so the scan ends with -1 if no category matches. mSelBook must not be null.
	 */
	private void setLastSelectedItem() {

		for (int i = 0; i < mBookColl.size(); i++) {
			UserCategoryVO categoryVO = mBookColl.get(i);
			ArrayList<UserBookVO> booklist = categoryVO.getCategoryBooks();
			for (UserBookVO bookVO : booklist) {
				if (bookVO.getBookCollectionID() == mSelBook
						.getBookCollectionID()) {
					mSelGroupPosition = i;
					break;
				} else if (bookVO.getBookID() == mSelBook.getBookID()) {
					mSelGroupPosition = i;
					break;
				} else
					mSelGroupPosition = -1;
			}

			if (mSelGroupPosition != -1)
				break;
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void notifyChildListAdapter() {
		// Like bookDownloadedInColl and updatePermissionInPreview, this must only be called once a
		// preview layout has been built.
		mPreviewDataLayout.notifyInnerLisAdapter();
	}

	public void clearSearchText() {
		// The search text is cleared through a static method, so no group view instance is needed.
		BookCollectionCategoryGroupView.clearSearchText();

	}

	public void invalidatePreviewLayout(String filesize) {
		if (mPreviewDataLayout != null)
			mPreviewDataLayout.setFileSizeVisibility(filesize);
	}

	public void closeSerchBox() {
		if (eLV != null)
			eLV.collapseGroup(mSelGroupPosition);
	}

	public void updatePermissionInPreview(int requestCode, String[] permissions, int[] grantResults) {
		mPreviewDataLayout.updatePermissionInPreview(requestCode, permissions, grantResults);

	}

	/**
	 * Runs the close button's own click handler, so closing goes through the same path as a user
	 * tap.
	 */
	public void hidePreviewLayout() {
		if (mPreviewDataLayout != null) {
			mPreviewDataLayout.findViewById(R.id.btnColletionClose)
					.callOnClick();
		}
	}

	public void initiateDownload(UserBookVO mBookDao, int position) {

		// Close any open preview when a different book is downloaded outside a custom book view
		if (mPreviewDataLayout != null && mSelBook != null) {
			// Only when a different book is downloaded and no custom book id is set are both close
			// buttons clicked, so the open preview is dismissed.
			if (mBookDao.getBookID() != mSelBook.getBookID()
					&& (customBookID == null || customBookID.isEmpty())) {
				View v = mPreviewDataLayout.findViewById(R.id.btnColletionClose);
				if (v != null)
					v.callOnClick();

				v = mPreviewDataLayout.findViewById(R.id.close);
				if (v != null)
					v.callOnClick();
			}

		}
		// Without a drawn child, a layout is built here from mContext, which must be a
		// KitabooBookCollectionActivity, and then receives the download.
		if (mPreviewDataLayout == null) {
			mPreviewDataLayout = new BookCollectionPreviewLayout(mContext,
					this, customBookID);
			mPreviewDataLayout.initView(
					(KitabooBookCollectionActivity) mContext, mSelBook);
		}
		mPreviewDataLayout.initiateDownload(mBookDao, position);

	}

	public void bookDownloadedInColl(boolean isBookDownloaded) {
		mPreviewDataLayout.bookDownloadedInColl(isBookDownloaded);

	}
}

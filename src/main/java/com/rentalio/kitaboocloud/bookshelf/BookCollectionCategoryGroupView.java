/*
 * Shows one category row of a bookshelf. The row has a header with the category name and its book
 * count, a horizontal list of the category's books fed by BookCollectionBookAdapter, and a search
 * box. The constructor builds the child views and the book adapter, and setData then binds the row
 * to one entry of the category list. A tap on a book goes through BookClickListener to
 * initiatePreviewOpen. That call records the book in the static lastBookIDClicked, tells the
 * shared expandable adapter which group and book are selected, collapses any other selected group
 * and expands this one. The static fields mSearchText, lastBookIDClicked and state are shared by
 * every instance, so a change in one row is seen by all the others.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.kitaboocloud.views.BookCollectionBookView;
import com.rentalio.kitaboocloud.views.BookshelfEditSerach;
import com.rentalio.kitaboocloud.views.DrawableClickListener;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class BookCollectionCategoryGroupView extends FrameLayout implements
		DownloadListener, View.OnClickListener, DrawableClickListener,
		TextView.OnEditorActionListener {

	/**
	 * Every selection call below reads the adapter through mAdapter.get(), because it is held only
	 * through a soft reference.
	 */
	private SoftReference<BookCollectionCategoryExpandableAdapter> mAdapter;
	private Context mContext;
	private ArrayList<UserCategoryVO> mBookColl;
	private BookCollectionBookAdapter mBookAdapter;
	/**
	 * Index in mBookAdapter of the book matched by getBookById, read later by the posted scroll
	 * runnable.
	 */
	private int mBookSelectedPos;

	private Button mBtnSearch;
	private BookshelfEditSerach mSearchBox;
	private TextView mCatagoryNameTxtBox;
	private HListView mHorzListView;
	private UserCategoryVO mData;
	private ArrayList<UserCategoryVO> mParentList;
	private int mGroupPosition;
	private View mGroupDivider;
	private UserSettingVO mUserSettingVO;
	/**
	 * Static, so the last typed query is kept when rows are rebuilt. It is reset by
	 * clearSearchText, closeBookshelfSearch and the drawable click.
	 */
	private static String mSearchText = "";
	private SearchBookshelfListener mSearchClickListener;
	private int mPosition;
	/**
	 * Static id of the last tapped book, where -1 means none. A tap is handled as a new selection
	 * only when the book's id differs from this value.
	 */
	private static long lastBookIDClicked = -1;
	private final ExpandableListView eLV;

	/**
	 * Set by downloadbookposition so that the next initiatePreviewOpen treats a tap as new, even
	 * on the same book.
	 */
	private boolean bookposafterdown = false;

	private static long lastBookIDClickedfordown = 0;

	/**
	 * Static saved scroll state of the horizontal list, captured just before each selection
	 * change.
	 */
	private static Parcelable state = null;

	private Typeface customTypeFace;

	private String customBookID;

	private SparseBooleanArray groupExpandStatus;

	private boolean value = true;

	/**
	 * Inflates the layout into this frame and looks up the child views. It styles the header from
	 * the user settings, wires the listeners and creates the book adapter that setData later
	 * fills. Color.parseColor and Integer.parseInt throw if the stored colour or font size value
	 * is malformed.
	 */
	public BookCollectionCategoryGroupView(
			Context context,
			BookCollectionCategoryExpandableAdapter bookCollectionCategoryExpandableAdapter,
			SearchBookshelfListener mSearchClickListener,
			ExpandableListView eLV, String bookId, int position) {
		super(context);
		mAdapter = new SoftReference<BookCollectionCategoryExpandableAdapter>(
				bookCollectionCategoryExpandableAdapter);
		mContext = context;
		this.eLV = eLV;
		customBookID = bookId;
		mPosition = position;
		LayoutInflater.from(getContext()).inflate(
				R.layout.bookcollection_category_shelf_layout, this, true);

		mUserSettingVO = UserController.getInstance(mContext).getUserSettings();

		customTypeFace = Typefaces
				.get(mContext, mContext
						.getResources()
						.getString(R.string.text_font_file));

		mCatagoryNameTxtBox = (TextView) findViewById(R.id.catagoryNameTxtBox);
		mBtnSearch = (Button) findViewById(R.id.shelfsearchButton);
		mSearchBox = (BookshelfEditSerach) findViewById(R.id.edtserachtext);
		mHorzListView = (HListView) findViewById(R.id.downloadbooklayout);
		mHorzListView.setSelection(0);

		mGroupDivider = (View) findViewById(R.id.groupdivider);

		mCatagoryNameTxtBox.setTextColor(Color.parseColor(mUserSettingVO
				.getBookShelfUsertxt()));
		mCatagoryNameTxtBox.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Integer.parseInt(mUserSettingVO.getBookShelfHeaderFontSize()));
		// The search box starts hidden, and the search button toggles it.
		mSearchBox.setVisibility(View.INVISIBLE);

		this.mSearchClickListener = mSearchClickListener;

		setListeners();

		setUpIconFonts(context);

		groupExpandStatus = new SparseBooleanArray();
		
		// The font loaded from text_font_file is applied only when the login header font face
		// setting is non-empty. Otherwise the header keeps its default typeface.
		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			setCustomTypeFace();
		}
		mBookAdapter = new BookCollectionBookAdapter(this, context,
				customBookID);

		// When Utils.isMobileData returns false and the screen density is at most 160 dpi (for
		// example a 160 dpi tablet), the horizontal list gets a fixed height of 362 px. Every
		// other case keeps the height from the layout.
		float deviceDensity = mContext.getResources().getDisplayMetrics().densityDpi;
		if (!Utils.isMobileData(mContext) && deviceDensity <= 160.0f) {
			RelativeLayout.LayoutParams lllayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 362);
			mHorzListView.setLayoutParams(lllayoutParams);
		}
		mHorzListView.setAdapter(mBookAdapter);
	}

	/**
	 * Position -1 is mapped to group 0. Any exception, such as a position past the end of
	 * parentList, is printed and swallowed, and the row keeps whatever it showed before.
	 */
	public void setData(ArrayList<UserCategoryVO> parentList, int position,
			IBook selBook, boolean isExpanded) {
		try {
			if (position == -1) {
				position = 0;
			}
			// "firstlaunch" defaults to true, so the scan for customBookID below runs whenever
			// that preference was never written.
			SharedPreferences settings = mContext.getSharedPreferences(
					"launchedfrombrowser", 0);
			mData = parentList.get(position);
			mCatagoryNameTxtBox.setText(mData.getCatagoryName() + " ("
					+ mData.getCategoryBooks().size() + ")");
			mBookAdapter.setObjects(mData.getCategoryBooks());

			// Kept for initiatePreviewOpen, which compares mGroupPosition with the adapter's
			// selected group.
			mParentList = parentList;
			mGroupPosition = position;
			mBookAdapter.setSelectedItem(selBook);
			mBookAdapter.notifyDataSetChanged();
			mHorzListView.invalidate();
			mHorzListView.requestLayout();

			// The search button stays hidden in every group. Rows after the first also dismiss the
			// keyboard.
			if (position == 0) {
				mBtnSearch.setVisibility(View.INVISIBLE);

			} else {
				mBtnSearch.setVisibility(View.INVISIBLE);
				Utils.hideKeyboard(mContext);
			}

			// Every book in every category is compared with customBookID as a string. For example,
			// "42" found at category 2, book 5 scrolls the outer list to group 2 and selects it,
			// and the row bound to position 2 scrolls its own list to index 5. The loop does not
			// stop at a match, so the last matching category wins.
			if (settings.getBoolean("firstlaunch", true)) {
				if (customBookID != null && !customBookID.isEmpty()) {

					for (int i = 0; i < mParentList.size(); i++) {
						for (int j = 0; j < mParentList.get(i).getCategoryBooks().size(); j++) {

							if (customBookID.equals(((UserBookVO) mParentList.get(i)
									.getCategoryBooks().get(j)).getBookID()
									+ "")) {

								eLV.smoothScrollToPosition(i);
								eLV.setSelection(i);
								final int finalJ = j;

								// post defers the scroll until the horizontal list has been laid
								// out with the new data.
								if (i == position) mHorzListView.post(new Runnable() {

									@Override
									public void run() {

										mHorzListView.smoothScrollToPosition(
												finalJ);
									}
								});
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The guard only checks that the row has at least mPosition2 books, and the loop then checks
	 * every book. Long.parseLong is outside any try, so an id that is not a number throws
	 * NumberFormatException.
	 */
	public void getBookById(String customBookID, int mPosition2) {
		Utils.hideKeyboard(mContext, mBtnSearch);
		if (mBookAdapter.getCount() >= mPosition2) {

			for (int i = 0; i < mBookAdapter.getCount(); i++) {
				IBook book = (IBook) mBookAdapter.getItem(i);
				if (book != null
						&& (book.getBookID() == Long.parseLong(customBookID))) {

					// -1 from the adapter means no group is selected. The remembered id is cleared
					// so the same book can be selected again.
					if (mAdapter.get().getSelectedGroupPosition() == -1) {

						lastBookIDClicked = -1;

					}

					if (lastBookIDClicked != book.getBookID()) {
						Utils.insertSharedPreferenceBooleanValue(mContext,
								"innerViewClicked", false);
						lastBookIDClicked = book.getBookID();

						// Compares against mPosition, the position given to the constructor, not
						// the one from setData.
						if (mPosition != mAdapter.get()
								.getSelectedGroupPosition()) {
							int selGroupPos = mAdapter.get()
									.getSelectedGroupPosition();
							mAdapter.get().setSelectedPosition(-1, null);
							eLV.collapseGroup(selGroupPos);
						}

						mBookAdapter.setSelectedItem(book);
						mBookSelectedPos = i;
						mAdapter.get().setSelectedPosition(mPosition, book);
						mAdapter.get().setRootSelectedBook(book);

						eLV.expandGroup(mPosition);

						eLV.smoothScrollToPositionFromTop(mPosition, 0);
						// Scrolling is posted so that it runs after the group expansion has been
						// laid out.
						mHorzListView.post(new Runnable() {

							@Override
							public void run() {

								mHorzListView
										.smoothScrollToPosition(mBookSelectedPos);

							}
						});
					}
				}
			}

		}

	}

	private void setCustomTypeFace() {
		mCatagoryNameTxtBox.setTypeface(customTypeFace);
	}

	@Override
	public void onClick(View v) {

		// When the box is visible, the click hides it along with the keyboard. Otherwise the click
		// refills the box from the shared mSearchText, focuses it and shows the keyboard. With
		// stored text the cursor goes to its end, so "math" puts it at index 4.
		if (v == mBtnSearch) {
			if (mSearchBox.getVisibility() == View.VISIBLE) {
				mSearchBox.setVisibility(View.INVISIBLE);
				Utils.hideKeyboard(mContext, mBtnSearch);
			} else {
				mSearchBox.setVisibility(View.INVISIBLE);
				mSearchBox.setText(mSearchText);
				mSearchBox.setFocusable(true);
				mSearchBox.requestFocusFromTouch();
				if (mSearchText.isEmpty()) {
					mSearchBox.setText(" ");
					mSearchBox.setText("");
				} else {
					mSearchBox.setSelection(mSearchBox.getText().length());
				}
				Utils.showKeyboard(mContext, mSearchBox);

				// If the private cursor field cannot be found or set, the exception is swallowed
				// and the default cursor stays.
				try {
					// Apply the custom cursor drawable through reflection
					Field f = TextView.class
							.getDeclaredField("mCursorDrawableRes");
					f.setAccessible(true);
					f.set(mSearchBox, R.drawable.cursor);
				} catch (Exception ignored) {
				}

			}
		}
	}

	/**
	 * The search button's text is a glyph drawn in the icon font. setAllCaps(false) keeps that
	 * text exactly as given, and the glyph colour comes from the bookshelf icon colour setting.
	 */
	private void setUpIconFonts(Context context) {
		// Load font
		Typeface typeFace = Typefaces.get(context, getResources().getString(
				R.string.kitaboo_font_file_name));
		mBtnSearch.setTypeface(typeFace);
		mBtnSearch.setAllCaps(false);
		mBtnSearch.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
		mBtnSearch.setTextColor(Color.parseColor(UserController.getInstance(
				getContext()).getUserSettings().getBookShelfIconsColor()));
	}

	/**
	 * Called from the constructor after the child views are looked up. The attached TextWatcher
	 * does nothing on any change.
	 */
	public void setListeners() {
		mBtnSearch.setOnClickListener(this);
		mSearchBox.setOnEditorActionListener(this);
		mSearchBox.setDrawableClickListener(this);
		mSearchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Both drawable positions do the same thing: clear the shared query and run the search again
	 * with the now-empty box.
	 */
	@Override
	public void onClick(DrawablePosition target) {
		if (target.name().equals(
				mContext.getResources().getString(
						R.string.search_drawable_position_name))) {
			mSearchText = "";
			mSearchBox.setText(mSearchText);
			clearBookshelfSearch();
		} else {
			mSearchText = "";
			mSearchBox.setText(mSearchText);
			clearBookshelfSearch();
		}
	}

	/**
	 * Passes the search box itself to the listener, which reads the box's current text, then hides
	 * the keyboard.
	 */
	public void clearBookshelfSearch() {
		mSearchClickListener.searchBookshelf(mSearchBox);
		Utils.hideKeyboard(mContext, mSearchBox);
	}

	/**
	 * Clears the query, restores the search button's normal icon, colour and transparent
	 * background, then runs the empty search.
	 */
	public void closeBookshelfSearch() {
		mSearchText = "";
		mSearchBox.setText(mSearchText);
		mBtnSearch.setBackgroundColor(Color.TRANSPARENT);
		mBtnSearch.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
		mBtnSearch.setTextColor(Color.parseColor(UserController.getInstance(
				mContext).getUserSettings().getBookShelfIconsColor()));
		clearBookshelfSearch();
	}

	/**
	 * Any editor action stores the box text in the shared mSearchText, but only non-empty text
	 * starts a search. Returning true consumes the action.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		mSearchText = v.getText().toString();
		if (!mSearchText.isEmpty()) {
			// Trigger the search
			mSearchClickListener.searchBookshelf(mSearchBox);
		}
		Utils.hideKeyboard(mContext, v);
		return true;
	}

	/**
	 * Static and shared by every row. The text in the box itself is left unchanged.
	 */
	public static void clearSearchText() {
		mSearchText = "";
	}

	/**
	 * Forwards the tap with isBookOpen false, so a repeated tap on the already selected book does
	 * nothing.
	 */
	public class BookClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			initiatePreviewOpen(position, false);
		}
	}

	@Override
	public void stateUpdated(BookState state, IBook bookvo) {

	}

	public void initiateDownload(UserBookVO mBookDao, int mPosition) {
		mAdapter.get().initiateDownload(mBookDao, mPosition);
	}

	/**
	 * A first tap on a book selects it and opens its preview. For example, tapping a book in group
	 * 2 while group 0 is selected clears group 0's selection, closes the preview, collapses group
	 * 0, then selects group 2, expands it and scrolls it to the top. A repeat tap on the same book
	 * closes everything only when isBookOpen is true. updatePreviewInfo runs on every call, before
	 * these checks.
	 */
	public void initiatePreviewOpen(int position, boolean isBookOpen) {
		int selGroupPos;
		Utils.hideKeyboard(mContext, mBtnSearch);
		if (mBookAdapter.getCount() > position) {

			BookCollectionBookView.updatePreviewInfo(mBookAdapter.getItem(
					position).getBookID(), BookCollectionCategoryGroupView.this);
			IBook book = (IBook) mBookAdapter.getItem(position);
			if (mAdapter.get().getSelectedGroupPosition() == -1) {

				lastBookIDClicked = -1;

			}

			// Setting 0 makes the comparison below treat this tap as new, unless the book's id is
			// itself 0.
			if (bookposafterdown) {
				lastBookIDClicked = 0;
				bookposafterdown = false;

			}

			if (lastBookIDClicked != book.getBookID()) {


				Utils.insertSharedPreferenceBooleanValue(mContext,
						"innerViewClicked", false);
				lastBookIDClicked = book.getBookID();

				if (mGroupPosition != mAdapter.get().getSelectedGroupPosition()) {

					 selGroupPos = mAdapter.get()
							.getSelectedGroupPosition();
					mAdapter.get().setSelectedPosition(-1, null);
					mBookAdapter.closePreview();
					 eLV.collapseGroup(selGroupPos);
				}

				state = mHorzListView.onSaveInstanceState();

				mBookAdapter.setSelectedItem(book);

				mAdapter.get().setSelectedPosition(mGroupPosition, book);
				mAdapter.get().setRootSelectedBook(book);

				// A group that is already expanded is neither expanded nor scrolled again.
				if(!eLV.isGroupExpanded(mGroupPosition)){
						eLV.expandGroup(mGroupPosition);
						eLV.smoothScrollToPositionFromTop(mGroupPosition, 0);
				}

			} else {
				if (isBookOpen) {
					selGroupPos = mAdapter.get()
							.getSelectedGroupPosition();
					mAdapter.get().setSelectedPosition(-1, null);
					mBookAdapter.closePreview();
					eLV.collapseGroup(selGroupPos);
					lastBookIDClicked = -1;
					// Also clears the global last-selected position, so no book counts as selected
					// anywhere.
					GlobalBookPositionManager
							.getInstance()
							.setLastSelectedBookPosition(-1);
				}
			}
		}
	}

	/**
	 * Records the selection without expanding, collapsing or closing the preview. It raises
	 * bookposafterdown so the next initiatePreviewOpen performs the full selection.
	 */
	public void downloadbookposition(int position, boolean isBookOpen) {
		int selGroupPos;
		Utils.hideKeyboard(mContext, mBtnSearch);
		if (mBookAdapter.getCount() > position) {

			IBook book = (IBook) mBookAdapter.getItem(position);
			if (mAdapter.get().getSelectedGroupPosition() == -1) {

				lastBookIDClicked = -1;

			}

			if (lastBookIDClicked != book.getBookID()) {
				lastBookIDClickedfordown = lastBookIDClicked;
				lastBookIDClicked = book.getBookID();
				bookposafterdown = true;
				if (mGroupPosition != mAdapter.get()
						.getSelectedGroupPosition()) {

					selGroupPos = mAdapter.get()
							.getSelectedGroupPosition();
					mAdapter.get().setSelectedPosition(-1, null);
				}

				state = mHorzListView.onSaveInstanceState();

				mAdapter.get().setSelectedPosition(mGroupPosition, book);

				mAdapter.get().setRootSelectedBook(book);
			}
		}
	}

	/**
	 * Lets the next tap on any book, including the last one tapped, count as a new selection.
	 */
	public void resetBookLastBookIndex() {
		lastBookIDClicked = -1;

	}

}

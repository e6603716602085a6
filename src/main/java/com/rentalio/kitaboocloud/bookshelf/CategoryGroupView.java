/*
 * Shows one category header row in the bookshelf's expandable list, and lets the user rename,
 * reorder or delete that category while the adapter is in edit mode. setData binds the row to one
 * entry of the shared category list and to its adapter. setState then chooses which widgets show
 * and which shift buttons are enabled, based on the row's position and the group count. Typing
 * writes the new name straight into that list entry. A shift click swaps the category with its
 * neighbour in the database and then in the list. A confirmed delete moves the category's books to
 * the first category before removing it.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 *
 * Group view
 *
 */
public class CategoryGroupView extends FrameLayout implements View.OnClickListener, OnDialogYesNoActionListner {

	/**
	 * The category this row shows. It is also the key passed to indexOf on mParentList, so it must
	 * be the same entry held in that list.
	 */
	private UserCategoryVO mData;
	private TextView mCatagoryNameTxtBox;
	private EditText mTextCat;
	private Button mBtnDelete,mBtnShiftUp,mBtnShiftDown;
	private LinearLayout mUpanddownlayout;
	private View mIvdivider;
	/**
	 * The adapter that owns this row, read through get() each time it is needed. Its
	 * isEditableFlag and group count drive setState, and it is refreshed after every change made
	 * here.
	 */
	private SoftReference<CategoryExpandableAdapter> mAdapter;
	/**
	 * The adapter's category list, held by reference rather than copied, so renames, swaps and
	 * removals made here change what the adapter shows. It is null until setData runs.
	 */
	private ArrayList<UserCategoryVO> mParentList;

	/**
	 * Inflates the header layout into this view, looks up the widgets, attaches the rename watcher
	 * and the click listeners, and styles the icon buttons. No category is bound until setData is
	 * called.
	 */
	public CategoryGroupView(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(
				R.layout.shelf_header_view, this, true);

		mTextCat =(EditText) findViewById(R.id.catagoryEdit);
		mCatagoryNameTxtBox = (TextView) findViewById(R.id.catagoryNameTxtBox);
		mBtnDelete=(Button) findViewById(R.id.shelfDeleteIB);
		//TODO: Instance the shift icons..
		mBtnShiftUp=(Button)findViewById(R.id.ivCatMovUp);
		mBtnShiftDown=(Button)findViewById(R.id.ivCatMovDown);
		mUpanddownlayout = (LinearLayout)findViewById(R.id.editHeaderCenter);
		mIvdivider=  findViewById(R.id.ivdivider);

		//TODO: Edittext Listener used to get the changed text from the edit text box
		mTextCat.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text that is not blank after trimming becomes the modified name of this row's
				// list entry. Blank or all-space text resets the modified name to the stored
				// category name, so a cleared box never records an empty name.
				if(mTextCat.getText().toString().trim().length() != 0) {
					if(mParentList != null)
						mParentList.get(mParentList.indexOf(mData)).setModifiedName(mTextCat.getText().toString().trim());
				}else {
					//TODO: Reflect the UI when enter the white spaces..
					mParentList.get(mParentList.indexOf(mData)).setModifiedName(mData.getCatagoryName());
				}//end if
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		setListeners();
		setUpIconFonts(context);
	}


	//TODO: refresh views and handle the UI toggle..
	public void setData(ArrayList<UserCategoryVO> parentList,int  position,CategoryExpandableAdapter adapter) {

		// The adapter, mData and mParentList are assigned before setText runs, because setText
		// fires the rename watcher, which looks up this row's entry in mParentList.
		mAdapter = new SoftReference<CategoryExpandableAdapter>(adapter);
		mData = parentList.get(position);
		mParentList = parentList;
		mTextCat.setText( mData.getCatagoryName());
		// Both the edit box and the read-only label take the bookshelf font colour from the user's
		// settings, parsed with Color.parseColor.
		mTextCat.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getBookShelfFontColor()));
		mCatagoryNameTxtBox.setText( mData.getCatagoryName());
		mCatagoryNameTxtBox.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getBookShelfFontColor()));
		setState(position);

	}//end setData(...)

	/*
	 * Sets the view state according to edit mode and position
	 * */
	private void setState(int position) {
		//TODO: Check editable state..
		if (mAdapter.get().isEditableFlag) {
			// In edit mode the read-only label is replaced by the editable box.
			mCatagoryNameTxtBox.setVisibility(View.GONE);
			mTextCat.setVisibility(View.VISIBLE);
			mTextCat.setInputType(InputType.TYPE_CLASS_TEXT);
			// The default category, matched case-insensitively, cannot be renamed or deleted: its
			// box and delete button are disabled, and the delete button and up/down container are
			// hidden.
			if (!mData.getCatagoryName().equalsIgnoreCase(Constants.DEFAULT_BOOK_CATEGORY)) {
				mTextCat.setEnabled(true);
				mBtnDelete.setEnabled(true);
				mBtnDelete.setVisibility(View.VISIBLE);
				mUpanddownlayout.setVisibility(View.VISIBLE);
				mTextCat.setBackgroundResource(R.drawable.bookshelf_edit_mode_txt_bg);
			}//end if
			else {
				mTextCat.setEnabled(false);
				mBtnDelete.setEnabled(false);
				mBtnDelete.setVisibility(View.INVISIBLE);
				mUpanddownlayout.setVisibility(View.INVISIBLE);
				mTextCat.setBackgroundResource(R.drawable.bookshelf_normal_mode_txt_bg);
			}
			mBtnShiftUp.setVisibility(View.VISIBLE);
			mIvdivider.setVisibility(View.VISIBLE);
			mBtnShiftDown.setVisibility(View.VISIBLE);
			// Up is enabled only from position 2 onward, so moving up never swaps a row into index
			// 0. Down is disabled on the last group. For example, with 4 groups, position 1 has up
			// off and down on, and position 3 has up on and down off.
			if (position > 1) {
				mBtnShiftUp.setEnabled(true);
				mBtnShiftUp.setTextColor(ShelfUIConstants.SHELF_SHIFT_UP_IC_ENABLE_TEXTCOLOR);
				if (position == mAdapter.get().getGroupCount()-1) {
					mBtnShiftDown.setEnabled(false);
					mBtnShiftDown.setTextColor(ShelfUIConstants.SHELF_SHIFT_DOWN_IC_DISABLE_TEXTCOLOR);
				} else {
					mBtnShiftDown.setEnabled(true);
					mBtnShiftDown.setTextColor(ShelfUIConstants.SHELF_SHIFT_DOWN_IC_ENABLE_TEXTCOLOR);
				}
			}//end if
			else {
				mBtnShiftUp.setEnabled(false);
				mBtnShiftUp.setTextColor(ShelfUIConstants.SHELF_SHIFT_UP_IC_DISABLE_TEXTCOLOR);
				// At position 0 or 1 with exactly two groups, the row is also the last group, so
				// down is disabled as well.
				if (mAdapter.get().getGroupCount() == 2) {
					mBtnShiftDown.setEnabled(false);
					mBtnShiftDown.setTextColor(ShelfUIConstants.SHELF_SHIFT_DOWN_IC_DISABLE_TEXTCOLOR);
				}else {
					mBtnShiftDown.setEnabled(true);
					mBtnShiftDown.setTextColor(ShelfUIConstants.SHELF_SHIFT_DOWN_IC_ENABLE_TEXTCOLOR);
				}//end else
			}//end else

		}//end if
		else {

			// In normal mode the label shows, the box is hidden, the keyboard is dismissed, and
			// TYPE_NULL input stops the box from taking typing.
			mCatagoryNameTxtBox.setVisibility(View.VISIBLE);
			mTextCat.setVisibility(View.GONE);
			Utils.hideKeyboard(getContext(), mTextCat);
			mTextCat.setEnabled(true);
			mTextCat.setInputType(InputType.TYPE_NULL);
			mTextCat.setBackgroundResource(R.drawable.bookshelf_normal_mode_txt_bg);
			mUpanddownlayout.setVisibility(View.INVISIBLE);
			mBtnDelete.setVisibility(View.INVISIBLE);
		}//end else
	}


	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Delete only opens a yes/no dialog with this view as its listener. The actual removal
		// happens in onPostiveClick.
		if (id == R.id.shelfDeleteIB) {
			DialogUtils.showYesNoAlert(v, getContext(), getResources().getString(R.string.shelf_delete_alert_title),
					getResources().getString(R.string.alert_shelf_delete),CategoryGroupView.this);
		} else if (id == R.id.ivCatMovUp || id == R.id.ivCatMovDown) {

			// The index is looked up in the shared list at click time, not taken from the position
			// passed to setData. For example, moving up from index 3 swaps with index 2.
			int currCatIndex = mParentList.indexOf(mData);
			int tempPos = 0;
			if(v.getId() == R.id.ivCatMovUp) {
				tempPos = currCatIndex - 1;
			} else if(v.getId() == R.id.ivCatMovDown) {
				tempPos = currCatIndex + 1;
			}
			// The swap is written to the database first. The list is reordered and the adapter
			// refreshed only if that write reports success, so a failed write leaves the on-screen
			// order unchanged. The enabled states set in setState keep tempPos inside the list.
			IUserCategory tempCat = mParentList.get(tempPos);
			boolean updated = DBController.getInstance(getContext()).getManager().swapCategories(tempCat, mData,UserController.getInstance(getContext()).getUserVO().getUserID());
			if(updated) {
				//Swapping position to list of categories..
				Collections.swap(mParentList, currCatIndex, tempPos);
				mAdapter.get().notifyDataSetChanged();
			}
		}
	}

	private void setUpIconFonts(Context context) {

		// The buttons draw their icons as glyphs of the app's icon font. Caps are turned off so
		// the glyph text is not upper-cased, and setState later changes the shift colours to match
		// the enabled state.
		Typeface typeFace = Typefaces.get(context, getResources().getString(R.string.kitaboo_font_file_name));

		mBtnDelete.setTypeface(typeFace);
		mBtnDelete.setAllCaps(false);
		mBtnDelete.setText(ShelfUIConstants.SHELF_DELETE_IC_TEXT);
		mBtnDelete.setTextColor(ShelfUIConstants.SHELF_DELETE_IC_TEXTCOLOR);
		mBtnShiftUp.setTypeface(typeFace);
		mBtnShiftUp.setAllCaps(false);
		mBtnShiftUp.setText(ShelfUIConstants.SHELF_SHIFT_UP_IC_ENABLE_TEXT);
		mBtnShiftUp.setTextColor(ShelfUIConstants.SHELF_SHIFT_UP_IC_ENABLE_TEXTCOLOR);
		mBtnShiftDown.setTypeface(typeFace);
		mBtnShiftDown.setAllCaps(false);
		mBtnShiftDown.setText(ShelfUIConstants.SHELF_SHIFT_DOWN_IC_ENABLE_TEXT);
		mBtnShiftDown.setTextColor(ShelfUIConstants.SHELF_SHIFT_DOWN_IC_ENABLE_TEXTCOLOR);

	}//end setUpIconFonts(...)

	/**
	 * Setting all the listeners
	 */
	public void setListeners() {
		// All three buttons route to onClick, which tells them apart by view id.
		mBtnDelete.setOnClickListener(this);
		mBtnShiftUp.setOnClickListener(this);
		mBtnShiftDown.setOnClickListener(this);
	}

	/**
	 * Confirmed delete. Each of this category's books whose database move succeeded gets its
	 * categoryID changed and is appended to the first category in the list. The category row is
	 * deleted and removed from the list only if every book moved.
	 */
	@Override
	public void onPostiveClick(Object obj) {


		// Index 0 of the shared list receives the books. Each book is moved in the database one at
		// a time, and only the successful moves are updated and collected.
		UserCategoryVO userCategory = mParentList.get(0);
		ArrayList<UserBookVO> movedBooks = new ArrayList<UserBookVO>();
		for(UserBookVO userBook : mData.getCategoryBooks()) {
			boolean result = DBController.getInstance(getContext()).getManager().dragbookFromCategory(userBook,userCategory.getCategoryId());
			if(result) {
				userBook.setCategoryID(userCategory.getCategoryId());
				movedBooks.add(userBook);
			}
		}
		// The moved books are added and removed after the loop, so the list being iterated is not
		// changed during iteration.
		userCategory.getCategoryBooks().addAll(movedBooks);
		mData.getCategoryBooks().removeAll(movedBooks);
		// If any book failed to move, the category is kept and only the adapter is refreshed, so
		// the books that did move show under the first category.
		if(!mData.getCategoryBooks().isEmpty()) {
			mAdapter.get().notifyDataSetChanged();
			return;
		}

		// Only an empty category reaches here: its row is deleted for the current user and its
		// entry dropped from the shared list.
		DBController.getInstance(getContext()).getManager().
		deleteCategory(getContext(), mData.getCategoryId(),UserController.getInstance(getContext()).getUserVO().getUserID());

		mParentList.remove(mData);
		mAdapter.get().notifyDataSetChanged();

	}

	/**
	 * Cancelling the delete dialog changes nothing.
	 */
	@Override
	public void onNegativeClick(Object obj) {

	}

}

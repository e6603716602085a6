package com.rentalio.kitaboocloud.datamodel;

import com.rentalio.kitaboocloud.interfaces.IUserCategory;

import java.util.ArrayList;

/**
 * A shelf category and its books. The book list is handed out live (getCategoryBooks and
 * getUserCategoryBooks return the same list), so the grid and drag code change it in place. The
 * modified name holds an edit of the name until it is saved.
 */
public class UserCategoryVO implements IUserCategory {

	private long mCategoryId;
	private String mCategoryName;
	private String mModifiedName;
	private ArrayList<UserBookVO> mCategoryBooks = new ArrayList<UserBookVO>();

	public UserCategoryVO() {

	}

	@Override
	public long getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(long categoryId) {
		this.mCategoryId = categoryId;
	}

	@Override
	public String getCatagoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String categoryName) {
		this.mCategoryName = categoryName;
	}

	/**
	 * Until an edit is made this is the name itself.
	 */
	public String getModifiedName() {
		return mModifiedName != null ? mModifiedName : mCategoryName;
	}

	public void setModifiedName(String modifiedName) {
		this.mModifiedName = modifiedName;
	}

	@Override
	public ArrayList<UserBookVO> getUserCategoryBooks() {
		return mCategoryBooks;
	}

	public ArrayList<UserBookVO> getCategoryBooks() {
		return mCategoryBooks;
	}

	public void setCategoryBooks(ArrayList<UserBookVO> books) {
		this.mCategoryBooks = books;
	}

	public void setBooks(ArrayList<UserBookVO> books) {
		setCategoryBooks(books);
	}

	/**
	 * Copies id, name, modified name and the book list (the same list object) into target.
	 */
	public void clone(UserCategoryVO target) {
		target.mCategoryId = mCategoryId;
		target.mCategoryName = mCategoryName;
		target.mModifiedName = mModifiedName;
		target.mCategoryBooks = mCategoryBooks;
	}
}

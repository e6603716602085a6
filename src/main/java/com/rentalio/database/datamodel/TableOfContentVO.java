package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * One row of the book's table of contents. TOCHelper hangs each row under the row whose tocId
 * equals its parent id; rows whose parent id is 0 are the top level.
 */
public class TableOfContentVO {

	private int mTocId;
	private int mParentId;
	private String mTitle;
	private int mPageid;
	private ArrayList<TableOfContentVO> mChildren = new ArrayList<TableOfContentVO>();

	public int getTocId() {
		return mTocId;
	}

	public void setTocId(int tocId) {
		mTocId = tocId;
	}

	/**
	 * The tocId of the parent row, 0 at the top level.
	 */
	public int getParentId() {
		return mParentId;
	}

	public void setParentId(int parentId) {
		mParentId = parentId;
	}

	/**
	 * The key TOCHelper groups rows by: the parent's tocId, the same value as getParentId().
	 */
	public int getParentKey() {
		return mParentId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * The page the entry opens; 0 for a unit heading that opens its first child's page.
	 */
	public int getPageid() {
		return mPageid;
	}

	public void setPageid(int pageid) {
		mPageid = pageid;
	}

	/**
	 * Filled by TOCHelper.
	 */
	public ArrayList<TableOfContentVO> getChildren() {
		return mChildren;
	}
}

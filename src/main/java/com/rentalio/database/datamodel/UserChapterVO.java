package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * A chapter with the user's bookmarks in it, or with the resources in it. The lists the database
 * hands out start with an "All" chapter that holds every item.
 */
public class UserChapterVO {

	private String mChapterName;
	private long mPostion;
	private ArrayList<BookMarkVO> mBookMarkList = new ArrayList<BookMarkVO>();
	private ArrayList<TableOfResourceVo> mResourcelist = new ArrayList<TableOfResourceVo>();

	public String getChapterName() {
		return mChapterName;
	}

	public void setChapterName(String chapterName) {
		mChapterName = chapterName;
	}

	/**
	 * The chapter's number, counted from 1; 0 for the "All" chapter.
	 */
	public long getPostion() {
		return mPostion;
	}

	public void setPostion(long postion) {
		mPostion = postion;
	}

	public ArrayList<BookMarkVO> getBookMarkList() {
		return mBookMarkList;
	}

	public ArrayList<TableOfResourceVo> getResourcelist() {
		return mResourcelist;
	}
}

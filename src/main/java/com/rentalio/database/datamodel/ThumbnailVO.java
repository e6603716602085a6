package com.rentalio.database.datamodel;

/**
 * One entry of the thumbnail strip: either a chapter heading or the page(s) of one spread.
 */
public class ThumbnailVO {

	private String mChapterName;
	private int mChapterNumber;
	private boolean mIsChapter;
	private UserPageVO[] mPageColl;

	public String getChapterName() {
		return mChapterName;
	}

	public void setChapterName(String chapterName) {
		mChapterName = chapterName;
	}

	public int getChapterNumber() {
		return mChapterNumber;
	}

	public void setChapterNumber(int chapterNumber) {
		mChapterNumber = chapterNumber;
	}

	public boolean getIsChapter() {
		return mIsChapter;
	}

	public void setIsChapter(boolean isChapter) {
		mIsChapter = isChapter;
	}

	/**
	 * Null for a chapter heading.
	 */
	public UserPageVO[] getPageColl() {
		return mPageColl;
	}

	public void setPageColl(UserPageVO[] pageColl) {
		mPageColl = pageColl;
	}
}

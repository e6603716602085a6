package com.rentalio.database.datamodel;

import android.graphics.RectF;

/**
 * One word on a page, in the unscaled coordinates of the page. The word spans wordX to
 * wordX + wordWidth across, and the height of its line, lineY to lineY + lineH, down.
 */
public class WordRectVO {

	private int mWordID;
	private int mLineID;
	private int mPageID;
	private String mWordText;
	private float mWordX, mWordWidth, mLineY, mLineH;

	public int getWordID() {
		return mWordID;
	}

	public void setWordID(int wordID) {
		mWordID = wordID;
	}

	public int getLineID() {
		return mLineID;
	}

	public void setLineID(int lineID) {
		mLineID = lineID;
	}

	public int getPageID() {
		return mPageID;
	}

	public void setPageID(int pageID) {
		mPageID = pageID;
	}

	public String getWordText() {
		return mWordText;
	}

	public void setWordText(String wordText) {
		mWordText = wordText;
	}

	public float getWordX() {
		return mWordX;
	}

	public float getWordWidth() {
		return mWordWidth;
	}

	public float getLineY() {
		return mLineY;
	}

	public float getLineH() {
		return mLineH;
	}

	public void setBounds(float wordX, float lineY, float wordWidth, float lineH) {
		mWordX = wordX;
		mLineY = lineY;
		mWordWidth = wordWidth;
		mLineH = lineH;
	}

	/**
	 * A new RectF each call, so callers may change it freely.
	 */
	public RectF getRect() {
		return new RectF(mWordX, mLineY, mWordX + mWordWidth, mLineY + mLineH);
	}
}

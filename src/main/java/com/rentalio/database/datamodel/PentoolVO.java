package com.rentalio.database.datamodel;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * One pen stroke, or one protractor figure (mPentool false), drawn by a user on a page. The points
 * are in the unscaled coordinates of the page.
 */
public class PentoolVO {

	private ArrayList<Point> mPointarray = new ArrayList<Point>();
	private String mColor;
	private int mThickness;
	private long mUgcID;
	private long mLocalID;
	private String mMode;
	private boolean mIsCreatedbyME = true;
	private boolean mIsSubmitted;
	private boolean mPentool = true;
	private boolean mIsSynced;
	private String mDateTime;
	private String mFolioID;
	private String mPageId;
	private float mPentoolPathArea;

	public ArrayList<Point> getPointarray() {
		return mPointarray;
	}

	public void setPointarray(ArrayList<Point> pointarray) {
		mPointarray = pointarray;
	}

	public void addPointsToPointArray(Point point) {
		mPointarray.add(point);
	}

	/**
	 * Straight segments from each point to the next. An empty list gives an empty path.
	 */
	public Path arrayToPath(ArrayList<Point> points) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			if (i == 0) {
				path.moveTo(points.get(i).x, points.get(i).y);
			} else {
				path.lineTo(points.get(i).x, points.get(i).y);
			}
		}
		return path;
	}

	/**
	 * A hex colour, with or without the leading "#".
	 */
	public String getColor() {
		return mColor;
	}

	public void setColor(String color) {
		mColor = color;
	}

	public int getThickness() {
		return mThickness;
	}

	public void setThickness(int thickness) {
		mThickness = thickness;
	}

	/**
	 * The id the server gave the stroke, 0 until it has been synced.
	 */
	public long getUGCID() {
		return mUgcID;
	}

	public void setUGCID(long ugcID) {
		mUgcID = ugcID;
	}

	public long getLocalID() {
		return mLocalID;
	}

	public void setLocalID(long localID) {
		mLocalID = localID;
	}

	/**
	 * "N" new, "M" modified, "D" deleted but not yet synced.
	 */
	public String getMode() {
		return mMode;
	}

	public void setMode(String mode) {
		mMode = mode;
	}

	/**
	 * False for strokes a teacher drew on this user's page.
	 */
	public boolean isCreatedbyME() {
		return mIsCreatedbyME;
	}

	public void setCreatedbyME(boolean isCreatedbyME) {
		mIsCreatedbyME = isCreatedbyME;
	}

	public boolean isSubmitted() {
		return mIsSubmitted;
	}

	public void setIsSubmitted(boolean isSubmitted) {
		mIsSubmitted = isSubmitted;
	}

	/**
	 * True for a pen stroke, false for a protractor figure.
	 */
	public boolean ismPentool() {
		return mPentool;
	}

	public void setmPentool(boolean pentool) {
		mPentool = pentool;
	}

	public void setSyncStatus(boolean isSynced) {
		mIsSynced = isSynced;
	}

	public String getDateTime() {
		return mDateTime;
	}

	public void setDateTime(String dateTime) {
		mDateTime = dateTime;
	}

	public String getFolioID() {
		return mFolioID;
	}

	public void setFolioID(String folioID) {
		mFolioID = folioID;
	}

	/**
	 * The page id as text, e.g. "12"; may be null when only the folio is known.
	 */
	public String getPageId() {
		return mPageId;
	}

	public void setPageId(String pageId) {
		mPageId = pageId;
	}

	/**
	 * Width times height of the stroke's bounds; smaller strokes are offered first for erasing.
	 */
	public float getPentoolPathArea() {
		return mPentoolPathArea;
	}

	public void setPentoolPathArea(float pentoolPathArea) {
		mPentoolPathArea = pentoolPathArea;
	}
}

package com.rentalio.bookreader.views.mydata;

import android.content.Context;

import com.rentalio.database.datamodel.HighlightVO;

import java.util.ArrayList;

/**
 * Rows of the tablet My Data list: the note and highlight rows of NoteNotificationlistAdapter,
 * without share notifications.
 */
public class UGClistAdapter extends NoteNotificationlistAdapter {

	private String mUgcResBasePath;

	public UGClistAdapter(Context context) {
		super(context);
	}

	public void setData(ArrayList<HighlightVO> listofdata) {
		setData(listofdata, 0);
	}

	public void setUgcResBasePath(String ugcResBasePath) {
		mUgcResBasePath = ugcResBasePath;
	}
}

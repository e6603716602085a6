package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * Base of the bookmark panels. It holds the user's bookmarks of the open book, grouped by chapter.
 */
public abstract class BookmarksBaseView extends FrameLayout {
	protected ArrayList<UserChapterVO> chapterlist;

	/**
	 * Inflates and attaches the layout, calls initView, then loads the bookmarks. Both calls run
	 * before a subclass's field initializers and constructor body.
	 */
	public BookmarksBaseView(Context context, int layoutID) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(layoutID, this, true);
		initView(view);
		updateData();
	}

	public abstract void initView(View view);

	/**
	 * Reads the bookmarks of the current user and book from the database.
	 */
	public void updateData() {
		chapterlist = DBController
				.getInstance(getContext())
				.getManager()
				.getAllBookMark(
						UserController.getInstance(getContext()).getUserVO().getUserID(),
						GlobalDataManager.getInstance().getLocalBookData().getBookID());
	}
}

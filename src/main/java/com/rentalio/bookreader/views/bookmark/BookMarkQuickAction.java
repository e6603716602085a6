package com.rentalio.bookreader.views.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.thumbnails.QuickAction;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * The bookmark popup of a page's bookmark icon: the title can be typed and saved, and an existing
 * bookmark can be deleted. The page and its bookmark come from the BookMarkManagerView, which is
 * updated after every change.
 */
public class BookMarkQuickAction extends QuickAction implements View.OnClickListener {

	private BookMarkManagerView mManagerView;
	private EditText mTitleEdit;
	/** True when the popup is closed by a configuration change rather than by the reader. */
	private boolean mIsConfigChanged;

	public BookMarkQuickAction(Context context, BookMarkManagerView managerView) {
		super(context);
		mManagerView = managerView;
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!mIsConfigChanged) {
					Utils.hideKeyboard(mContext);
				}
			}
		});
	}

	public void setConfigChanged(boolean isConfigChanged) {
		mIsConfigChanged = isConfigChanged;
	}

	/**
	 * Fills the alert layout from the page's bookmark and shows it at the bookmark icon.
	 */
	public void showBookMark(View anchor) {
		BookMarkVO bookMarkVO = mManagerView.getBookMarkVO();
		boolean isBookmarked = !TextUtils.isEmpty(bookMarkVO.getBookmarkTitle());

		mTitleEdit = (EditText) findViewById(R.id.edtBookmarkTitle);
		Button saveButton = (Button) findViewById(R.id.btnSave);
		Button deleteButton = (Button) findViewById(R.id.btnDelete);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		if (isBookmarked) {
			mTitleEdit.setText(bookMarkVO.getBookmarkTitle());
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			mTitleEdit.setText(getDefaultTitle());
			deleteButton.setVisibility(View.GONE);
		}
		mTitleEdit.setSelection(mTitleEdit.getText().length());
		mIsConfigChanged = false;
		show(anchor);
	}

	private String getDefaultTitle() {
		return mContext.getResources().getString(R.string.reader_page) + " " + mManagerView.getPageVO().getFolioID();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSave) {
			saveBookMark();
		} else if (v.getId() == R.id.btnDelete) {
			deleteBookMark();
		}
		dismiss();
	}

	/**
	 * Adds the page's bookmark, or renames it when the page already has one. An empty title is
	 * replaced by the page label.
	 */
	private void saveBookMark() {
		String title = mTitleEdit.getText().toString().trim();
		if (title.isEmpty()) {
			title = getDefaultTitle();
		}
		long userID = UserController.getInstance(mContext).getUserVO().getUserID();
		long bookID = GlobalDataManager.getInstance().getLocalBookData().getBookID();
		UserPageVO pageVO = mManagerView.getPageVO();
		BookMarkVO bookMarkVO = mManagerView.getBookMarkVO();
		boolean isBookmarked = !TextUtils.isEmpty(bookMarkVO.getBookmarkTitle());

		bookMarkVO.setBookmarkTitle(title);
		bookMarkVO.setDateTime(Utils.getDateTime());
		bookMarkVO.setSyncStatus(false);
		if (isBookmarked) {
			// A bookmark the server already knows is sent as modified.
			bookMarkVO.setMode(bookMarkVO.getUGCID() > 0 ? "M" : "N");
			DBController.getInstance(mContext).getManager().updateBookMark(bookMarkVO, userID, bookID);
		} else {
			bookMarkVO.setMode("N");
			bookMarkVO.setBookmarkUserID("" + userID);
			bookMarkVO.setBookmarkPageID(pageVO.getPageID());
			bookMarkVO.setFolioID(pageVO.getFolioID());
			bookMarkVO.setChapterID(pageVO.getChapterID());
			bookMarkVO.setChaptername(pageVO.getChapterName());
			DBController.getInstance(mContext).getManager().addBookMark(bookMarkVO, userID, bookID);
		}
		pageVO.setBookMarks(bookMarkVO);
		mManagerView.setData(pageVO);
	}

	/**
	 * A bookmark the server already knows stays in the database marked "D" until the next sync;
	 * one that was never synced is removed at once. The page is left with an empty bookmark.
	 */
	private void deleteBookMark() {
		long userID = UserController.getInstance(mContext).getUserVO().getUserID();
		long bookID = GlobalDataManager.getInstance().getLocalBookData().getBookID();
		UserPageVO pageVO = mManagerView.getPageVO();
		BookMarkVO bookMarkVO = mManagerView.getBookMarkVO();

		bookMarkVO.setDateTime(Utils.getDateTime());
		bookMarkVO.setSyncStatus(false);
		bookMarkVO.setMode("D");
		if (bookMarkVO.getUGCID() > 0) {
			DBController.getInstance(mContext).getManager().updateBookMark(bookMarkVO, userID, bookID);
		} else {
			DBController.getInstance(mContext).getManager().deleteBookMark(bookMarkVO, userID, bookID);
		}
		pageVO.setBookMarks(new BookMarkVO());
		mManagerView.setData(pageVO);
	}
}

package com.rentalio.epubreader.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentalio.bookreader.views.thumbnails.QuickAction;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.interfaces.BookMarkSaveFinishListener;

import java.util.ArrayList;

/**
 * The bookmark pop-up of the reader's bookmark button: the title can be typed and saved at the
 * current position of the chapter (the page's bookmark path), and an existing bookmark renamed or
 * deleted. The finish listener set by the reader hears of every save.
 */
public class BookMarkQuickAction extends QuickAction implements View.OnClickListener {

	private static BookMarkSaveFinishListener mFinishListener;

	private BookMarkManagerView mManagerView;
	private PageVO mPageVO;
	private BookMarkVO mBookMarkVO;
	private EditText mTitleEdit;

	public BookMarkQuickAction(Context context, BookMarkManagerView managerView, PageVO pageVO, BookMarkVO bookMarkVO) {
		super(context);
		mManagerView = managerView;
		mPageVO = pageVO;
		mBookMarkVO = bookMarkVO == null ? new BookMarkVO() : bookMarkVO;
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Util.hideKeyboard(mContext);
			}
		});
	}

	public static void setFinishListener(BookMarkSaveFinishListener listener) {
		mFinishListener = listener;
	}

	private boolean isBookmarked() {
		return mBookMarkVO.getLocalID() > 0 && !TextUtils.isEmpty(mBookMarkVO.getBookmarkTitle());
	}

	/**
	 * Fills the alert layout (set with setAlertLayout) and shows it at the bookmark button. Nothing
	 * opens before the reader has a page.
	 */
	public void showBookMark(View anchor) {
		if (mPageVO == null) {
			return;
		}
		mTitleEdit = (EditText) findViewById(R.id.edtBookmarkTitle);
		Button saveButton = (Button) findViewById(R.id.btnSave);
		Button deleteButton = (Button) findViewById(R.id.btnDelete);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		if (isBookmarked()) {
			mTitleEdit.setText(mBookMarkVO.getBookmarkTitle());
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			mTitleEdit.setText(getDefaultTitle());
			deleteButton.setVisibility(View.GONE);
		}
		mTitleEdit.setSelection(mTitleEdit.getText().length());
		show(anchor);
	}

	private String getDefaultTitle() {
		String title = mPageVO.getChaptertittle();
		return TextUtils.isEmpty(title) ? mContext.getResources().getString(R.string.reader_page) + " " + (mPageVO.getChapterindex() + 1)
				: title;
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
	 * Adds the bookmark at the page's bookmark path, or renames the existing one. An empty title is
	 * replaced by the chapter title.
	 */
	private void saveBookMark() {
		String title = mTitleEdit.getText().toString().trim();
		if (title.isEmpty()) {
			title = getDefaultTitle();
		}
		long userID = GlobalDataHolder.getInstance().getUserVO().getUserID();
		long bookID = GlobalDataHolder.getInstance().getBookVO().getBookId();
		boolean isBookmarked = isBookmarked();
		mBookMarkVO.setBookmarkTitle(title);
		mBookMarkVO.setDateTime(Util.getDateTime());
		mBookMarkVO.setSyncStatus(false);
		long id;
		if (isBookmarked) {
			// A bookmark the server already knows is sent as modified.
			mBookMarkVO.setMode(mBookMarkVO.getUGCID() > 0 ? "M" : "N");
			DatabaseManager.getInstance(mContext).updateBookMark(mBookMarkVO, userID, bookID);
			id = mBookMarkVO.getLocalID();
		} else {
			mBookMarkVO.setMode("N");
			mBookMarkVO.setBookmarkUserID("" + userID);
			mBookMarkVO.setBookmarkPageID(mPageVO.getChapterindex());
			mBookMarkVO.setChapterID(mPageVO.getChapterindex());
			mBookMarkVO.setChaptername(mPageVO.getChaptername());
			mBookMarkVO.setFolioID(mPageVO.getmBookMarkPath());
			id = DatabaseManager.getInstance(mContext).insertBookMark(mBookMarkVO, userID, bookID);
		}
		refreshPage(userID, bookID);
		mManagerView.setData(mPageVO, mBookMarkVO, true);
		if (mFinishListener != null) {
			if (id > 0) {
				mFinishListener.onBookMarkFinished();
			} else {
				mFinishListener.onBookMarkFailed();
			}
		}
	}

	/**
	 * A bookmark the server already knows stays in the database marked "D" until the next sync;
	 * one never synced is removed at once.
	 */
	private void deleteBookMark() {
		long userID = GlobalDataHolder.getInstance().getUserVO().getUserID();
		long bookID = GlobalDataHolder.getInstance().getBookVO().getBookId();
		mBookMarkVO.setDateTime(Util.getDateTime());
		mBookMarkVO.setSyncStatus(false);
		mBookMarkVO.setMode("D");
		if (mBookMarkVO.getUGCID() > 0) {
			DatabaseManager.getInstance(mContext).updateBookMark(mBookMarkVO, userID, bookID);
		} else {
			DatabaseManager.getInstance(mContext).deleteBookMark(mBookMarkVO, userID, bookID);
		}
		refreshPage(userID, bookID);
		mManagerView.setData(mPageVO, new BookMarkVO(), false);
	}

	private void refreshPage(long userID, long bookID) {
		ArrayList<BookMarkVO> bookmarks = DatabaseManager.getInstance(mContext).getBookMarkOnPage(userID,
				"" + mPageVO.getChapterindex(), bookID);
		mPageVO.setBookmarkVo(bookmarks);
	}
}

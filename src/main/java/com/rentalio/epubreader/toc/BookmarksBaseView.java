/*
 * Base for the bookmark panels. The constructor inflates the given layout into this frame, lets
 * the subclass bind its views in initView, and then loads the current user's bookmarks for the
 * current book into chapterlist.
 */
package com.rentalio.epubreader.toc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookMarkVO;

import java.util.ArrayList;

public abstract class BookmarksBaseView extends FrameLayout {
	protected ArrayList<BookMarkVO> chapterlist;
	private Context _mcontext;

	public BookmarksBaseView(Context context, int layoutID) {
		super(context);
		_mcontext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(layoutID, this, true);
		// initView runs inside this constructor, before the subclass's own field initializers. A
		// subclass field that has an initial value is therefore reset after initView sets it.
		// updateData needs GlobalDataHolder to already hold a user and a book.
		initView(view);
		updateData();
	}

	public abstract void initView(View view);

	public void updateData() {
		chapterlist = DatabaseManager
				.getInstance(_mcontext)
				.getAllbookmarks(
						GlobalDataHolder.getInstance().getUserVO().getUserID(),
						GlobalDataHolder.getInstance().getBookVO().getBookId());

	}
}

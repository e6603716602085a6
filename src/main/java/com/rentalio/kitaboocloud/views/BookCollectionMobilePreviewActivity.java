package com.rentalio.kitaboocloud.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.adapters.InnerBookCollectionAdapter;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;

import java.util.ArrayList;

/**
 * The phone preview of one collection: its books in a list and the details of the chosen one.
 * It is started with the extra "bookID" (long), the id of the collection's first book. A book
 * to download or open is handed back as the result extra "bookID".
 */
public class BookCollectionMobilePreviewActivity extends Activity {

	private InnerBookCollectionAdapter mInnerAdapter;
	private TextView mTvTitle, mTvDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookcollection_mobile_preview);
		mTvTitle = (TextView) findViewById(R.id.previewBookTitle);
		mTvDescription = (TextView) findViewById(R.id.previewBookDescription);

		long bookID = getIntent().getLongExtra("bookID", 0);
		ArrayList<IBook> books = new ArrayList<IBook>();
		for (IBook book : UserController.getInstance(this).getBookManager().getBookCollection()) {
			if (book.getBookID() == bookID) {
				if (book.getBookCollections().size() > 1) {
					books.addAll(book.getBookCollections());
				} else {
					books.add(book);
				}
				((TextView) findViewById(R.id.txtCollectionTitle)).setText(book.getBookCollectionTitle());
				break;
			}
		}
		mInnerAdapter = new InnerBookCollectionAdapter(books, this, this);
		((ListView) findViewById(R.id.innerBookList)).setAdapter(mInnerAdapter);
		if (!books.isEmpty()) {
			openPreview(0);
		}
	}

	/**
	 * Shows the details of the book at the position and marks it in the list.
	 */
	public void openPreview(int position) {
		IBook book = mInnerAdapter.getItem(position);
		mInnerAdapter.setSelectedItem(book);
		mTvTitle.setText(book.getBookTitle());
		mTvDescription.setText(book.getDescription());
	}

	public void initiateDownload(UserBookVO book, int position) {
		setResult(RESULT_OK, new Intent().putExtra("bookID", book.getBookID()));
		finish();
	}
}

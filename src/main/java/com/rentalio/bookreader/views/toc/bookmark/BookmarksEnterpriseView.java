/*
 * Shows the bookmarks grouped by chapter in an expandable list and opens a bookmark's page when it
 * is tapped. initView loads chapterlist through the base class, sorts each chapter's bookmarks and
 * hands the list to the expandable adapter, or shows an empty message. onChildClick sorts the same
 * lists again and indexes them with the adapter's one-place offset, so a tapped row resolves to
 * the bookmark it shows. Navigation goes through GlobalDataManager's book data, after which the
 * TOC fragment is removed.
 */
package com.rentalio.bookreader.views.toc.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.views.EmptyMsg;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class shows bookmarks chapter wise.
 *
 */

public class BookmarksEnterpriseView extends BookmarksBaseView implements
		ExpandableListView.OnChildClickListener {

	/**
	 * Context of calling page.
	 */
	private Context mContext;

	/**
	 * Enterprise style no data view.
	 */
	public EmptyMsg mNoDataText;

	/**
	 * Expandable listview.
	 */
	public ExpandableListView mExpandableListView;

	/**
	 * List adapter for expandable listview.
	 */
	public BookmarksEnterpriseExpandapleListAdapter mExpandableListAdapter;

	/**
	 * Public constructor.
	 * 
	 * @param cxt
	 *            Context of calling page.
	 */
	public BookmarksEnterpriseView(Context cxt) {
		// Passes the layout to the base view, which is expected to inflate it and then call
		// initView.
		super(cxt, R.layout.bookmarks_enterprise_fragment);
		mContext = cxt;
	}

	@Override
	public void initView(View view2) {
		// Fills the inherited chapterlist before it is sorted and bound below.
		super.updateData();
		mNoDataText = (EmptyMsg) findViewById(R.id.empty);
		mExpandableListView = (ExpandableListView) findViewById(R.id.expendableListView);
		mExpandableListView.setOnChildClickListener(this);

		// Sort the bookmark list of each chapter.
		for (UserChapterVO chaptervo : chapterlist) {
			// Sorts each chapter's list in place using BookMarkVO's natural ordering. The adapter
			// holds these same list objects, so its rows show the sorted order.
			Collections.sort(chaptervo.getBookMarkList());
		}

		if (chapterlist != null && !chapterlist.isEmpty()) {
			// An adapter is created only the first time. Later calls give the new list to the
			// existing adapter and notify it.
			if (mExpandableListView.getAdapter() == null) {
				mExpandableListAdapter = new BookmarksEnterpriseExpandapleListAdapter(
						getContext());
				mExpandableListAdapter.setData(chapterlist);
				mExpandableListView.setAdapter(mExpandableListAdapter);
			} else {

				mExpandableListAdapter.setData(chapterlist);
				mExpandableListAdapter.notifyDataSetChanged();
			}

		} else {
			// When there are no chapters, the no-bookmarks message is shown in the reader font
			// colour and set as the list's empty view.
			mNoDataText.setData(getContext().getResources().getString(R.string.alert_toc_no_bookmarks_found), Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
			mExpandableListView.setEmptyView(mNoDataText);
		}

	}

	/**
	 * Call back method of {@link ExpandableListView.OnChildClickListener}. This method will be
	 * called if a child is selected.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {

		// Sort the bookmark list of each chapter.
		for (UserChapterVO chaptervo : chapterlist) {
			Collections.sort(chaptervo.getBookMarkList());
		}

		// The one-place offset matches the adapter, where group 0 is chapterlist index 1.
		String pageID = ((BookMarkVO) chapterlist.get(groupPosition + 1)
				.getBookMarkList().get(childPosition)).getFolioID();
		// The stored folio id is a display number, converted here to an internal page id.
		int currentPageID = GlobalDataManager.getInstance()
				.getLocalBookData().getCurrPageIDByDisplayNum(pageID);

		// Navigation happens only when the page id is in the book's page collection. Otherwise a
		// toast says the resource is not available.
		if (GlobalDataManager.getInstance()
				.getLocalBookData().getPageCollPageID()
				.contains(currentPageID)) {
			GlobalDataManager.getInstance()
					.getLocalBookData()
					.setCurrentPageByPageID(
							currentPageID,
							true,
							1);

			ArrayList<String> tags = new ArrayList<String>();
			tags.add(ToolsAdapter.TOOL.TOC.toString());
			// Closes the fragment tagged as the TOC tool once the page has been set.
			Utils.removeFragements(getContext(), false, tags);

		} else {
			DialogUtils.displayToast(
					mContext,
					mContext.getResources().getString(
							R.string.resource_not_available),
					Toast.LENGTH_LONG, Gravity.CENTER);
		}

		// Returns false, so the click is not reported as consumed.
		return false;
	}
}

/*
 * Turns the nested table of contents into two lists of the same length, mEntries and mDepths, by a
 * depth-first walk, so a plain ListView can show the tree by indenting each row according to its
 * depth. A tap goes from onItemClick through OnClick to navigate, which asks GlobalDataHolder to
 * open the chapter and then calls close; subclasses change only close. getTotalDepth reports how
 * many levels the walk reached.
 */
package com.rentalio.epubreader.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * The book's table of contents (GlobalDataHolder.getTableOfContents) as one list, child entries
 * indented under their parent. A tap opens the entry's chapter at its anchor and closes the TOC
 * panel.
 */
public class TOCEnterpriseView extends TOCBaseView {

	private ListView mListView;
	private TextView mTxtMessage;
	/**
	 * Must stay without an initialiser: initView fills it from the base constructor, and an
	 * initialiser would run afterwards and wipe it.
	 */
	private ArrayList<TableOfContent> mEntries;
	/**
	 * Holds the depth of the entry at the same index in mEntries, and likewise must not get an
	 * initialiser.
	 */
	private ArrayList<Integer> mDepths;
	/**
	 * Set by addEntries during the base constructor, so an initialiser here would reset it
	 * afterwards.
	 */
	private int mTotalDepth;

	public TOCEnterpriseView(Context context) {
		super(context, R.layout.toc_mobile);
	}

	/**
	 * Runs from the TOCBaseView constructor, before this class's fields are initialised.
	 */
	@Override
	public void initView(View root, Context context) {
		mEntries = new ArrayList<TableOfContent>();
		mDepths = new ArrayList<Integer>();
		ArrayList<TableOfContent> toc = GlobalDataHolder.getInstance().getTableOfContents();
		// A null TOC leaves both lists empty, so the no-data message is shown instead of the list.
		if (toc != null) {
			addEntries(toc, 0);
		}
		int fontColor = Color.parseColor(UserController.getInstance(context).getUserSettings().getReaderFont());
		root.setBackgroundColor(Color.parseColor(UserController.getInstance(context).getUserSettings().get_reader_default_panel_background()));
		root.findViewById(R.id.txttitle).setVisibility(View.GONE);
		mTxtMessage = (TextView) root.findViewById(R.id.txtmessage);
		mTxtMessage.setTextColor(fontColor);
		mListView = (ListView) root.findViewById(R.id.lstchapter);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
		if (mEntries.isEmpty()) {
			mListView.setVisibility(View.GONE);
			mTxtMessage.setText(context.getResources().getString(R.string.alert_toc_no_data_found));
		} else {
			mTxtMessage.setVisibility(View.GONE);
			mListView.setAdapter(new TocAdapter(context, fontColor));
		}
	}

	private void addEntries(ArrayList<TableOfContent> entries, int depth) {
		// Holds the deepest level visited plus one. Example: entries with one level of children
		// give 1 at the top call and 2 in the child call; an empty top list still gives 1.
		mTotalDepth = Math.max(mTotalDepth, depth + 1);
		// Entries are added in pre-order, parent before children. Example: A with children A1 and
		// A2, then B, gives rows A at depth 0, A1 and A2 at depth 1, and B at depth 0.
		for (TableOfContent entry : entries) {
			mEntries.add(entry);
			mDepths.add(depth);
			if (entry.getChildren() != null && !entry.getChildren().isEmpty()) {
				addEntries(entry.getChildren(), depth + 1);
			}
		}
	}

	@Override
	public int getTotalDepth() {
		return mTotalDepth;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List taps go through OnClick, so both entry points share one path.
		OnClick(parent, view, position, id);
	}

	@Override
	public void OnClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is the index of the flattened row, which matches mEntries.
		TableOfContent entry = mEntries.get(position);
		navigate(entry.getBaseUrl(), entry.getAnchor());
	}

	/**
	 * Opens the chapter file at the anchor, then closes the TOC.
	 */
	@Override
	public void navigate(String baseUrl, String anchor) {
		// The target carries only the base URL and the anchor that navigation needs.
		TableOfContent target = new TableOfContent();
		target.setBaseUrl(baseUrl);
		target.setAnchor(anchor);
		GlobalDataHolder.getInstance().navigate(target);
		close();
	}

	/**
	 * The tablet TOC is a fragment tagged "toc" over the reader.
	 */
	protected void close() {
		ArrayList<String> tags = new ArrayList<String>();
		tags.add("toc");
		// Removes the fragments tagged "toc" through Util.
		Util.removeFragements(getContext(), false, tags);
	}

	private class TocAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int mFontColor;
		private int mIndent;

		TocAdapter(Context context, int fontColor) {
			mInflater = LayoutInflater.from(context);
			mFontColor = fontColor;
			// Converts 16dp to pixels; at a density of 2.0 each level indents by 32 pixels.
			mIndent = (int) (16 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		public int getCount() {
			return mEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return mEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; the text, colour and padding are all set on
			// every bind, so nothing from a previous row remains.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tocitemview, parent, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.txtViewTitle);
			title.setText(mEntries.get(position).getTitle());
			title.setTextColor(mFontColor);
			// The left padding is mIndent times the depth; for example, depth 2 at density 2.0
			// gives 64 pixels, and top-level rows get 0.
			title.setPadding(mIndent * mDepths.get(position), 0, 0, 0);
			return convertView;
		}
	}
}

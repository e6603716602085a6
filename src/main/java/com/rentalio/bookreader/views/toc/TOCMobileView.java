package com.rentalio.bookreader.views.toc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * TOC for phones: one list that shows a single level of the TOC at a time. A row's arrow opens its
 * children in the same list, the header above the list goes back one level, and a row tap opens
 * the page and closes the screen.
 */
public class TOCMobileView extends TOCBaseView {

	private ListView _listView;
	private TextView _txtBack;
	private TextView _txtmessage;
	private TOCMobileAdapter _adapter;
	/** The lists from the root down to the level on show. */
	private ArrayList<ArrayList<TableOfContentVO>> _levels;
	/** The titles of the entries opened to reach each level below the root. */
	private ArrayList<String> _titles;

	public TOCMobileView(Context context) {
		super(context, R.layout.toc_mobile);
	}

	@Override
	public void initView(View view) {
		_listView = (ListView) view.findViewById(R.id.lstchapter);
		_txtBack = (TextView) view.findViewById(R.id.txttitle);
		_txtmessage = (TextView) view.findViewById(R.id.txtmessage);

		_listView.setBackgroundColor(Color.WHITE);
		_listView.setOnItemClickListener(this);
		_txtBack.setTypeface(Typefaces.get(getContext(), getContext().getResources().getString(R.string.kitaboo_font_file_name)));
		_txtBack.setAllCaps(false);
		_txtBack.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getDefaultChapterNameColor()));
		_txtBack.setVisibility(View.GONE);
		_txtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLevel();
			}
		});
		_txtmessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		_txtmessage.setVisibility(View.GONE);

		_listView.post(new Runnable() {
			public void run() {
				setData(_tocHelper.getTocColl(getContext()));
			}
		});
	}

	public void setData(ArrayList<TableOfContentVO> rootColl) {
		_levels = new ArrayList<ArrayList<TableOfContentVO>>();
		_titles = new ArrayList<String>();
		if (rootColl.isEmpty()) {
			_listView.setVisibility(View.GONE);
			_txtmessage.setVisibility(View.VISIBLE);
			_txtmessage.setText(getContext().getResources().getString(R.string.toc_not_found));
			return;
		}
		_listView.setVisibility(View.VISIBLE);
		_txtmessage.setVisibility(View.GONE);
		_adapter = new TOCMobileAdapter(getContext(), _listView);
		showLevel(rootColl);
	}

	private void showLevel(ArrayList<TableOfContentVO> data) {
		_levels.add(data);
		_adapter.setData(this, data, _levels.size() - 1);
		_adapter.setSelectedPos(0);
		_listView.setAdapter(_adapter);
		updateBackHeader();
	}

	private void closeLevel() {
		if (_levels.size() > 1) {
			_levels.remove(_levels.size() - 1);
			_titles.remove(_titles.size() - 1);
			_adapter.setData(this, _levels.get(_levels.size() - 1), _levels.size() - 1);
			_listView.setAdapter(_adapter);
			updateBackHeader();
		}
	}

	/**
	 * Below the root the header shows the opened entry's title with a back arrow.
	 */
	private void updateBackHeader() {
		if (_titles.isEmpty()) {
			_txtBack.setVisibility(View.GONE);
		} else {
			_txtBack.setVisibility(View.VISIBLE);
			_txtBack.setText(PlayerUIConstants.UP_ARROW_IC_TEXT + "  " + _titles.get(_titles.size() - 1));
		}
	}

	@Override
	public int getTotalDepth() {
		return _levels == null ? 0 : _levels.size();
	}

	/**
	 * pos is the row of the level on show whose children are opened.
	 */
	@Override
	public void openNextLevel(int pos) {
		OnClick(_listView, null, pos, 0);
	}

	/**
	 * Opens the children of the row at position, when it has any.
	 */
	@Override
	public void OnClick(AdapterView<?> parent, View view, int position, long id) {
		TableOfContentVO vo = (TableOfContentVO) _adapter.getItem(position);
		if (vo.getChildren().size() > 0) {
			_titles.add(vo.getTitle().trim());
			showLevel(vo.getChildren());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TableOfContentVO vo = (TableOfContentVO) _adapter.getItem(position);
		int pageID = vo.getPageid();
		// A row without its own page (below 1) uses its first child's page. If the result is still
		// below 1, nothing navigates.
		if (pageID < 1 && vo.getChildren().size() > 0) {
			pageID = vo.getChildren().get(0).getPageid();
		}
		if (pageID > 0) {
			GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 28);
			((Activity) getContext()).finish();
		}
	}
}

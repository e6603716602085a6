/*
 * Two-pane resource browser that pairs a chapter view with a ResourcesView showing the resources
 * of a chosen chapter. On construction it inflates its layout and registers itself as the chapter
 * view's click listener. It then styles the holder and message from user settings and loads
 * chapters from the helper. Each load passes the chapters to the chapter view and shows the first
 * chapter's resources, or a no-data message when there are no chapters. A chapter click then sends
 * that chapter's resource list straight to the resource view.
 */
package com.rentalio.bookreader.views.toc.tor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.TableOfResourceVo;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class ResourcesTabletMainView extends ResourcesBaseView implements IChapterItemClick {
	private ArrayList<UserChapterVO> chapterlist;
	private ResourcesView _resourceView;
	private LinearLayout _mainHolder;
	private TextView _txtmessage;
	private Context _context;
	private EditText _etResSearch;

	private ResourcesChapterView _chapterView;

	public ResourcesTabletMainView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View inflatedView = inflater.inflate(R.layout.resource_main, this, true);
		initView(inflatedView);
	}

	private void initView(View view) {
		_chapterView = (ResourcesChapterView) view.findViewById(R.id.chapterfragment);
		_resourceView = (ResourcesView) view.findViewById(R.id.reourcefragment);
		_chapterView.setListner(this);
		_mainHolder = (LinearLayout) view.findViewById(R.id.resourcemainholder);
		_mainHolder.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuSelection()));
		_txtmessage = (TextView) view.findViewById(R.id.txtmessage);
		_txtmessage.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderMenuSelection()));
		_txtmessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		_txtmessage.setVisibility(View.GONE);
		updateData();

	}

	/**
	 * Uses a caller-supplied chapter list instead of reloading from the helper; both paths end in
	 * updateViews.
	 */
	public void setData(ArrayList<UserChapterVO> data) {
		this.chapterlist = data;
		updateViews();
	}

	public void updateData() {
		chapterlist = _torHelper.getTorColl(getContext());
		updateViews();
	}

	private void updateViews() {
		_chapterView.setData(chapterlist);
		// Only the chapter count is checked, so a first chapter with no resources still goes to
		// the resource view.
		if (!chapterlist.isEmpty()) {
			_resourceView.update(chapterlist.get(0).getResourcelist());
		} else {
			_mainHolder.setVisibility(View.GONE);
			_txtmessage.setVisibility(View.VISIBLE);
			_txtmessage.setText(getContext().getResources().getString(R.string.alert_no_data));
		}
	}

	/**
	 * hide keyboard if it's open.
	 */
	public void hideKeyboard() {
		if (_context != null) {
			InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && _etResSearch != null) {
				imm.hideSoftInputFromWindow(_etResSearch.getApplicationWindowToken(), 0);
				_etResSearch.clearFocus();
			}

		}

	}

	@Override
	public void OnItemClick(ArrayList<TableOfResourceVo> list) {
		// Replaces the resource pane's content with the clicked chapter's list without touching
		// the chapter view.
		_resourceView.update(list);
	}
}

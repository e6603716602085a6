/*
 * Phone-sized search panel that inflates search_view_mobile and hands its list, search box,
 * progress bar and no-result label to the base fragment. The base fragment runs the searches and
 * fills the list. Each view must be found in initUi before onCreateView passes it to initFragment,
 * and only then is the theme applied. A row tap is handled only when real results are showing: it
 * runs the base navigation and then closes the hosting activity. Results are shown through a
 * TabletSearchAdapter, which the base fragment creates on the first results.
 */
package com.rentalio.bookreader.views.search;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

public class MobileSearchFragment extends SearchBaseFragment {

	private ListView _mDataListView;
	private ProgressBar _mSearchProgressBar;
	private TextView _mTxtViewNoSearchFound;
	private EditText _mEditTxtSearchBox;
	private LinearLayout _mainLinearLayout;

	/**
	 * Stores the tool's string form under the "data" argument. Nothing in this class reads it
	 * back.
	 */
	public static MobileSearchFragment newInstance(ToolsAdapter.TOOL tool) {
		MobileSearchFragment fragmentFirst = new MobileSearchFragment();
		Bundle args = new Bundle();
		args.putString("data", tool.toString());
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getEnable is true while only the placeholder row is shown, so a tap on that row does
		// nothing.
		if (!getEnable()) {
			super.onItemClick(parent, view, position, id);
			// The base class has already set the target page and highlights, so closing the
			// activity returns the reader to that page.
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_view_mobile, container, false);
		// initUi must run first: initFragment and setThemeColor dereference the fields it assigns.
		initUi(view);
		initFragment(_mDataListView, _mEditTxtSearchBox, _mSearchProgressBar, _mTxtViewNoSearchFound);
		setThemeColor();
		return view;
	}

	private void initUi(View view) {
		_mDataListView = (ListView) view.findViewById(R.id.searchListView);
		// The base fragment implements the item click, editor action and text watcher callbacks,
		// so it receives all of these events.
		_mDataListView.setOnItemClickListener(this);
		_mEditTxtSearchBox = (EditText) view.findViewById(R.id.editTxtSearchBox);
		_mEditTxtSearchBox.setOnEditorActionListener(this);
		_mEditTxtSearchBox.addTextChangedListener(this);
		_mTxtViewNoSearchFound = (TextView) view.findViewById(R.id.txtViewNoSearchResult);
		// The progress bar and no-result label start hidden, and the base search task toggles
		// them.
		_mTxtViewNoSearchFound.setVisibility(View.GONE);
		_mSearchProgressBar = (ProgressBar) view.findViewById(R.id.searchProgressBar);
		_mSearchProgressBar.setVisibility(View.GONE);
		_mainLinearLayout = (LinearLayout) view.findViewById(R.id.search_main_layoutID);

	}

	private void setThemeColor() {
		// Every color comes from the user's settings as a color string, so a value that
		// Color.parseColor cannot read throws here.
		_mainLinearLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_default_panel_background()));
		_mEditTxtSearchBox.setBackgroundDrawable(Utils.getRectAngleDrawable(0, new float[] { 22, 22, 22, 22, 22, 22, 22, 22 }, 1, Color.parseColor(UserController.getInstance(getActivity()).getUserSettings()
				.get_reader_icon_color())));
		_mEditTxtSearchBox.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderFont()));
		_mEditTxtSearchBox.setHintTextColor(getResources().getColor(R.color.search_hint_color));
	}

	@Override
	public SearchBaseAdapter returnAdapter() {
		// The base fragment calls this once, when the first search results arrive.
		return new TabletSearchAdapter(getActivity());
	}


}

/*
 * Builds the tablet search screen: it inflates the search layout, binds the results list, search
 * box, no-result label and progress bar, and passes them to the base class through initFragment.
 * The fragment itself is registered as the list's item-click listener and the box's editor-action
 * and text-change listener, so search input comes back through its inherited callbacks. The screen
 * is then colored from the user's reader settings.
 */
package com.rentalio.bookreader.views.search;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

public class TabletSearchFragment extends SearchBaseFragment {


	private ListView _mDataListView;

	private EditText _mEditTxtSearchBox;

	private TextView _mTxtViewNoSearchFound;

	private ProgressBar _mSearchProgressBar;

	private LinearLayout _mainLinearLayout;

	@Override
	public SearchBaseAdapter returnAdapter() {

		// Each call creates a new tablet adapter tied to the hosting activity.
		return new TabletSearchAdapter(getActivity());
	}


	public static TabletSearchFragment newInstance(ToolsAdapter.TOOL tool) {
		TabletSearchFragment fragmentFirst = new TabletSearchFragment();
		Bundle args = new Bundle();
		// The tool is stored by its toString text under the key "data", so any reader of the
		// arguments must use that key.
		args.putString("data",tool.toString());
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_view, container, false);
		// initUi must run first: initFragment receives the fields it sets, and setThemeColor uses
		// the layout and search box, which would still be null otherwise.
		initUi(view);
		initFragment(_mDataListView, _mEditTxtSearchBox, _mSearchProgressBar, _mTxtViewNoSearchFound);
		setThemeColor();
		return view;
	}

	private void initUi(View view) {

		_mDataListView = (ListView) view.findViewById(R.id.searchListView);

		_mDataListView.setOnItemClickListener(this);

		_mEditTxtSearchBox = (EditText) view.findViewById(R.id.editTxtSearchBox);
		_mEditTxtSearchBox.setOnEditorActionListener(this);
		_mEditTxtSearchBox.addTextChangedListener(this);
		_mTxtViewNoSearchFound = (TextView) view.findViewById(R.id.txtViewNoSearchResult);

		// The no-result label and the progress bar both start hidden.
		_mTxtViewNoSearchFound.setVisibility(View.GONE);
		_mSearchProgressBar = (ProgressBar) view.findViewById(R.id.searchProgressBar);
		_mSearchProgressBar.setVisibility(View.GONE);
		_mainLinearLayout = (LinearLayout) view
				.findViewById(R.id.search_main_layoutID);
	}

	private void setThemeColor() {
		// Settings values are parsed with Color.parseColor, which throws IllegalArgumentException
		// for text it cannot parse.
		_mainLinearLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings()
				.getReaderMenuSelection()));
		// The box outline and the text both use the reader font color.
		_mEditTxtSearchBox.setBackgroundDrawable(Utils.getRectAngleDrawable(0,
				new float[] { 22, 22, 22, 22, 22, 22, 22, 22 }, 1, Color.parseColor(UserController.getInstance(getActivity())
						.getUserSettings().getReaderFont())));

		_mEditTxtSearchBox.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderFont()));

		_mEditTxtSearchBox.setHintTextColor(getResources().getColor(R.color.search_hint_color));
	}
}

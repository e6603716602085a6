/*
 * Drives an in-book text search for a subclass that supplies the views and the list adapter. A
 * subclass calls initFragment from onCreateView; it stores the views, registers a broadcast
 * receiver, caps input length and installs focus and input filters. Typing three or more
 * characters, or pressing Done or Search with that many, starts SearchAsyncTask on a shared thread
 * pool. The task queries the database and moves the current page's hit to the top. It adds a
 * placeholder item when there are no hits and pushes the list into the adapter, which is created
 * on first use. Tapping a hit stores highlight rectangles, the target page and the current page in
 * the global book data and broadcasts a refresh. The highlights are cleared again 30 seconds
 * later. onDestroy unregisters the receiver and cancels a running search.
 */
package com.rentalio.bookreader.views.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.OnFragmentLoadedListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.SearchItemVO;
import com.rentalio.database.datamodel.WordRectVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.ReceiverManager;

import java.util.ArrayList;

/**
 * Acts as its own list click listener, search box text watcher and editor action listener, so the
 * subclass only has to wire these views to this instance.
 */
public abstract class SearchBaseFragment extends DialogFragment implements AdapterView.OnItemClickListener, TextWatcher, TextView.OnEditorActionListener {
	private AbsListView _mDataListView;
	private ProgressBar _mSearchProgressBar;
	private TextView _mTxtViewNoSearchFound;
	private EditText _mEditTxtSearchBox;
	/**
	 * Holds the rows the adapter displays; onPostExecute swaps in each new result list.
	 */
	private ArrayList<SearchItemVO> _mSearchArrayList = new ArrayList<SearchItemVO>();
	private SearchAsyncTask _searchAsync;
	private SearchBaseAdapter _searchAdapter;
	private Handler _handler;
	/**
	 * True while the list holds only the "no result" placeholder; read through getEnable.
	 */
	public boolean noSearchResult;
	/**
	 * Maximum search text length, from the player_search_limit resource, or 500 when that is 0.
	 */
	int mMaxLength;

	public void initFragment(AbsListView coll, EditText _mEditTxtSearchBox, ProgressBar mSearchProgressBar, TextView mTxtViewNoSearchFound) {
		this._mEditTxtSearchBox = _mEditTxtSearchBox;
		_mDataListView = coll;
		// Created here on the main thread, so the delayed highlight clearing runs there.
		_handler = new Handler();
		_mSearchProgressBar = mSearchProgressBar;
		_mTxtViewNoSearchFound = mTxtViewNoSearchFound;

		IntentFilter mintent = new IntentFilter();
		mintent.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		mintent.addAction(Constants.HOME_BROADCAST_ACTION);

		// The receiver stays registered until onDestroy unregisters it.
		ReceiverManager.getInstance(getActivity()).registerReceiver(onSearchConfigChange, mintent);
		
		mMaxLength=getResources().getInteger(R.integer.player_search_limit);
		if (mMaxLength==0){
			mMaxLength=500;
		}
		this._mEditTxtSearchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// The keyboard is hidden whether the box gains or loses focus.
					Utils.hideKeyboard(getActivity(), v);
				}else{
					Utils.hideKeyboard(getActivity(), v);
				}
			}
		});
		this._mEditTxtSearchBox.setFilters(new InputFilter[] {

		new InputFilter() {
			public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
				// Returning null keeps every edit unchanged, so the length filter is the only
				// filter that limits input.
				return null;
			}

		}, new InputFilter.LengthFilter(mMaxLength) });

		// Posting to the list view defers the callback until after the current layout pass, so the
		// hosting activity hears fragmentLoaded once the views are in place.
		coll.post(new Runnable() {

			@Override
			public void run() {
				if (getActivity() instanceof OnFragmentLoadedListener) {
					((OnFragmentLoadedListener) getActivity()).fragmentLoaded();
				}
			}
		});

	}

	public boolean getEnable() {
		return noSearchResult;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Utils.hideKeyboard(getActivity(),_mEditTxtSearchBox);
		// Looks up word rectangles for the trimmed search text on the tapped row's page; the page
		// number string is parsed as an int.
		ArrayList<WordRectVO> highlightRects=DBController.getInstance(getActivity()).getManager().getPdfExtractForSearchHighlightRecord(
				_mEditTxtSearchBox.getText().toString().trim(), Integer.parseInt(_mSearchArrayList.get(position).get_pageNumber()));
		// Old rectangles are cleared before the new ones are set, so only this search's highlights
		// are drawn.
		GlobalDataManager.getInstance().getLocalBookData().cleareSearchHighlightsRects();
		GlobalDataManager.getInstance().getLocalBookData().setSearchHighlightRects(highlightRects);
		GlobalDataManager.getInstance().getLocalBookData().setSerachPageID(Integer.parseInt(_mSearchArrayList.get(position).get_pageNumber()));
		// The true flag goes with the display number to setCurrentPageByDisplayNum.
		GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByDisplayNum(_mSearchArrayList.get(position).get_displayNumber(),true);

		GlobalDataManager.getInstance().broadcastRefresh();
		// Starts the 30-second timer that clears these highlights.
		fireSearchHighlight();

	}

	private void fireSearchHighlight() {
		final Runnable rn = new Runnable() {
			@Override
			public void run() {
				GlobalDataManager.getInstance().getLocalBookData().cleareSearchHighlightsRects();
				GlobalDataManager.getInstance().broadcastRefresh();
			}
		};

		// Dropping earlier posts restarts the timer, so a second tap gets a full 30 seconds. This
		// also removes anything else posted to this handler.
		_handler.removeCallbacksAndMessages(null);
		_handler.postDelayed(rn, 30000);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Under three characters no search runs and the list is emptied. For example, "ca" clears
		// it and "cat" starts a search.
		if (_mEditTxtSearchBox.getText().length() < 3) {
			if (_searchAsync != null) {
				_mSearchArrayList.clear();

				if (_searchAdapter != null) {
					_searchAdapter.setData(_mSearchArrayList);
					_searchAdapter.notifyDataSetChanged();
				}
			} else {
				_mSearchArrayList.clear();

				if (_searchAdapter != null) {
					_searchAdapter.setData(_mSearchArrayList);
					_searchAdapter.notifyDataSetChanged();
				}
			}
			_mTxtViewNoSearchFound.setVisibility(View.GONE);
			_mSearchProgressBar.setVisibility(View.GONE);
			if(_mEditTxtSearchBox.getText().length()<1) {
				// Global search text is reset only when the box is fully empty; with one or two
				// characters the last stored text stays.
				GlobalDataManager.getInstance().setSearchText("");
			}
		} else if ((_mEditTxtSearchBox.getText().length() >= 3) && (_mEditTxtSearchBox.getText().length() <= mMaxLength)) {

			// The stored text is trimmed, but the search itself gets the untrimmed text.
			GlobalDataManager.getInstance().setSearchText(_mEditTxtSearchBox.getText().toString().trim());
			callAsync(_mEditTxtSearchBox.getText().toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable s) {}
	
	private class SearchAsyncTask extends AsyncTask<String, Void, ArrayList<SearchItemVO>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If the bar is already showing, a previous search is still in progress, and this
			// hides it instead.
			if (_mSearchProgressBar.isShown()) {
				_mSearchProgressBar.setVisibility(View.GONE);
			} else {
				_mSearchProgressBar.setVisibility(View.VISIBLE);
				_mTxtViewNoSearchFound.setVisibility(View.GONE);
			}
		}

		@Override
		protected ArrayList<SearchItemVO> doInBackground(String... params) {
			// Runs on a pool thread; getActivity is only read to reach the database controller.
			return DBController.getInstance(getActivity()).getManager().getSearchList(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<SearchItemVO> result) {
			super.onPostExecute(result);
			_mSearchArrayList = result;
			// Moves the hit for the current page to the front. For example, with pages [3, 7, 9]
			// while on page 7, the list becomes [7, 3, 9]. The break is needed because the list is
			// changed inside the for-each loop.
			for(SearchItemVO searchItem : _mSearchArrayList) {
				if(Integer.parseInt(searchItem.get_pageNumber()) == GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID()) {
					_mSearchArrayList.remove(searchItem);
					_mSearchArrayList.add(0, searchItem);
					break;
				}
			}
			noSearchResult=false;
			_mSearchProgressBar.setVisibility(View.GONE);
			if(_mSearchArrayList.isEmpty()){
				noSearchResult=true;
				SearchItemVO noSerachVO=new SearchItemVO();
				noSerachVO.set_pageTextData(getResources().getString(R.string.no_search_result_found));
				noSerachVO.set_pageNumber("noSearchResult");
				// The placeholder's "noSearchResult" page number is the marker the adapters check
				// to center its text and hide the page label.
				_mSearchArrayList.add(noSerachVO);
			}
			if (_searchAdapter == null) {
				// The adapter is created and attached on the first results only; later searches
				// reuse it.
				_searchAdapter = returnAdapter();
				// The highlight text is set before the data, so rows drawn by notifyDataSetChanged
				// color the current query.
				_searchAdapter.setHighlightText(_mEditTxtSearchBox.getText().toString());
				_searchAdapter.setData(_mSearchArrayList);
				_mDataListView.setAdapter(_searchAdapter);
				_searchAdapter.notifyDataSetChanged();
				setSearchText();
			} else {
				_searchAdapter.setHighlightText(_mEditTxtSearchBox.getText().toString());
				_searchAdapter.setData(_mSearchArrayList);
				_searchAdapter.notifyDataSetChanged();
				setSearchText();
			}
		}

		public void setSearchText() {
			if (_mTxtViewNoSearchFound != null) {
				// Shows the no-result label only while the list is empty.
				_mTxtViewNoSearchFound.setVisibility(_mSearchArrayList.isEmpty() ? TextView.VISIBLE : TextView.GONE);
			}
		}
	}

	private void callAsync(String val) {
		// Only a task in the RUNNING state is cancelled; a task that is still pending is left to
		// run.
		if (_searchAsync != null && _searchAsync.getStatus() == AsyncTask.Status.RUNNING) {
			_searchAsync.cancel(true);
			_searchAsync = null;
		}
		_searchAsync = new SearchAsyncTask();
		// Uses the shared thread pool rather than AsyncTask's default serial executor.
		_searchAsync.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, val);

	}

	public void destroy() {
		// Drops the pending highlight clear; the search task reference is released without being
		// cancelled.
		_handler.removeCallbacksAndMessages(null);
		Utils.hideKeyboard(getActivity(), _mEditTxtSearchBox);
		_searchAsync=null;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (_mEditTxtSearchBox != null) {
				
			if (_mEditTxtSearchBox.getText().length() >= 3) {
				// Shorter text does not start a search.
				callAsync(_mEditTxtSearchBox.getText().toString());
			}
			
			}
		}
		// Returning false does not consume the action, so the default IME handling still runs.
		return false;
	}

	public abstract SearchBaseAdapter returnAdapter();

	public void setSearchString(String string) {
		try{
			
		// Long text is cut to mMaxLength and then back to the last space, so no word is split. If
		// there is no space, the text stays cut at mMaxLength.
		if(string.length()>mMaxLength){
			// For example, with mMaxLength 10, "hello big world" is cut to "hello big " and then
			// to "hello big".
			string=string.substring(0, mMaxLength);
			int lastindex=string.lastIndexOf(" ");
			if (lastindex >= 0) {
			 string=string.substring(0, lastindex);
			}
		}
		// setText fires onTextChanged, so text of three or more characters starts a new search.
		_mEditTxtSearchBox.setText(string);
		_mEditTxtSearchBox.setSelection(string.length());
		Utils.hideKeyboard(getActivity(), _mEditTxtSearchBox);
		}catch(Exception e){
			e.printStackTrace();			
		}
	}
	BroadcastReceiver onSearchConfigChange = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only configuration changes are acted on; HOME_BROADCAST_ACTION arrives here but is
			// ignored.
			if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				if (_mEditTxtSearchBox != null) {
					Utils.hideKeyboard(getActivity(), _mEditTxtSearchBox);
					// Re-sets the current text, which trims it to mMaxLength and searches again
					// through onTextChanged.
					setSearchString(_mEditTxtSearchBox.getText().toString());
				}
			}

		}
	};
	
	@Override
    public void onDestroy() {
        // Pairs with the registration in initFragment.
        ReceiverManager.getInstance(getActivity()).unregisterReceiver(onSearchConfigChange);
        // A search still running would reach getResources() on the detached fragment.
        if (_searchAsync != null) {
            _searchAsync.cancel(true);
        }
        super.onDestroy();
    }
}

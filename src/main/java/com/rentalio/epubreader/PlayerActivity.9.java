package com.rentalio.epubreader;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextSwitcher;

import com.handmark.pulltorefresh.library.EpubWebView;
import com.handmark.pulltorefresh.library.OnPagination;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.extras.EpubPageEvent;
import com.handmark.pulltorefresh.library.extras.PullToRefreshWebView2;
import com.rentalio.epubreader.BackgroundWorker.EpubEngine;
import com.rentalio.epubreader.BackgroundWorker.EpubPageHelper;
import com.rentalio.epubreader.ICallBacks.IStickyNoteListener;
import com.rentalio.epubreader.ICallBacks.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.ICallBacks.ITouchCallBack;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.EbookException;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.customview.HighLightPopUp;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.SearchItemVO;
import com.rentalio.epubreader.interfaces.NavigationAndRefreshListener;
import com.rentalio.epubreader.interfaces.OnTocItemClick;
import com.rentalio.epubreader.search.SearchBaseAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PlayerActivity extends AppCompatActivity implements Constants,
		OnTocItemClick, HighLightPopUp.IHighlightPopUpCallBack,
		IStickyNoteListener, IStickyNoteShareSettingListener,
		EpubPageEvent, View.OnClickListener,
		NavigationAndRefreshListener, ITouchCallBack,
		SearchView.OnQueryTextListener ,OnPagination,DialogInterface.OnDismissListener{
	public static boolean flag = false;
	private ArrayList<PageVO> _collPages;
	private PageVO _currentPageVO;
	private JavaScriptExecutor engine;
	Handler mHandler;
	private SharedPreferences pref;
	private int mCurChapter = 0;
	private ArrayList<SearchItemVO> mSearchArrayList = new ArrayList<SearchItemVO>();
	private SearchBaseAdapter mSearchAdapter;
	private ArrayList<HighlightVO> mAllHighlightVO;
	private boolean isHrmode = false;
	private boolean isfixedlayout = false;
	private PullToRefreshWebView2 pullRefreshWebView ;
	private EpubWebView webView;
	private ProgressBar mPageLoader ;

	/**
	 * Loads the highlights of chapter params[0] for the current book and user and turns them into
	 * one JSON array string for the page script. With forLast set, the result is used while
	 * leaving the reader instead of for display.
	 */
	public class HighlightAsyncTask extends AsyncTask<Integer, Void, String> {
		private boolean forLastpostion;
		public HighlightAsyncTask(boolean forLast) {
			this.forLastpostion = forLast;
		}

		@Override
		protected String doInBackground(Integer... params) {
			mAllHighlightVO = DatabaseManager.getInstance(PlayerActivity.this).getHighlightByChapter(
					GlobalDataHolder.getInstance().getBookVO().getBookId(),
					GlobalDataHolder.getInstance().getUserVO().getUserID(),
					params[0]);
			JSONArray renderAllHighlight = new JSONArray();

			for (HighlightVO highlightVO : mAllHighlightVO) {
				JSONObject highlightobj;
				// An exception while building one entry drops only that entry; the other
				// highlights are still sent.
				try {
					highlightobj = new JSONObject();
					highlightobj.put("mUSerShareColl",highlightVO.getUserShareColl());
					highlightobj.put("mNoteData", highlightVO.getNoteData());
					highlightobj.put("mMode", highlightVO.getActionTakenStatus());
					highlightobj.put("mHighlightedText", highlightVO.getHighlightedText());
					highlightobj.put("mChapterName", highlightVO.getChapterName());
					highlightobj.put("mColor", highlightVO.getColor());
					highlightobj.put("mCommentVos", highlightVO.getCommentVos());
					highlightobj.put("mCreatedByUserVO",highlightVO.getCreatedByUserVO());
					highlightobj.put("mDateTime", highlightVO.getDateTime());
					highlightobj.put("mFolioID", highlightVO.getFolioID());
					highlightobj.put("mEndWordId", highlightVO.getEndWordId());
					highlightobj.put("mUgcID", highlightVO.getUGCID());
					highlightobj.put("mIsImportant", highlightVO.getIsImportant());
					highlightobj.put("mIsSharedDataChanged",highlightVO.isSharedDataChanged());
					// highlights created by another user are shown as shared notes
					if (highlightVO.getCreatedByUserVO().getUserID() != GlobalDataHolder
							.getInstance().getUserVO().getUserID()) {
						highlightobj.put("isNoteShared", true);
					} else {
						highlightobj.put("isNoteShared", false);
					}

					highlightobj.put("mIsSynced", highlightVO.getSyncStatus());
					highlightobj.put("id", highlightVO.getId());
					highlightobj.put("mStartWordId",
							highlightVO.getStartWordId());
					highlightobj.put("mChapterId", highlightVO.getChapterId());
					highlightobj.put("firstHighlightNote",
							highlightVO.isFirstHighlightNote());
					highlightobj.put("mXPos", highlightVO.getX());
					highlightobj.put("mYPos", highlightVO.getY());
					renderAllHighlight.put(highlightobj);

				} catch (Exception e) {

				}
			}
			
			// No highlights gives "[]", so the script call still gets a valid array.
			return renderAllHighlight.toString();

		}

		@Override
		protected void onPostExecute(String allHighlight) {
			super.onPostExecute(allHighlight);

			// With no saved preference, "H_Scroll" is the default, so horizontal mode is assumed.
			if (pref.getString("vert_hori_type", "H_Scroll").equalsIgnoreCase(
					"H_Scroll")) {
				isHrmode = true;
			} else {
				isHrmode = false;
			}
			if (!forLastpostion) {
				engine.run(JSUtils.buildMethodInvoke("renderAllHighlight",
						allHighlight, isHrmode, isfixedlayout));
			} else {
				// leaving the reader: clear highlights, clean up and close
				engine.run(JSUtils.buildMethodInvoke(
						"clearAllHighlightAndGetPostion", allHighlight,
						isHrmode));
				removeEncryptedFiles();
				callSavePageTrackingData();
				PlayerActivity.this.dismissDialog();
				
				prefinish();
				// Calls the superclass method directly, so any onBackPressed override in this
				// class is not run again.
				PlayerActivity.super.onBackPressed();
			}
		}
	}

	/**
	 * Prepares the chapter file in the background, then loads it and updates the chapter pull
	 * modes, labels and page counter.
	 */
	class loadPageData extends AsyncTask<PageVO, Void, File> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			webView.post(new Runnable() {
				
				@Override
				public void run() {
					mPageLoader.setVisibility(View.VISIBLE);
					webView.setVisibility(View.VISIBLE);
				}
			});
			
		}

		@Override
		protected File doInBackground(PageVO... params) {
			File s = null;
			try {
				_currentPageVO = params[0];
				GlobalDataHolder.getInstance().setCurrentPageVO(_currentPageVO);

				String _filepathURL = EpubPageHelper.getObject()
						.getEpubEngine().getBaseUrl()
						+ _currentPageVO.getChaptername();

				 s=EpubEngine.preProcess(_filepathURL, PlayerActivity.this);
			} catch (EbookException e) {
				e.printStackTrace();
				// On a preprocessing failure a placeholder file is returned, so onPostExecute
				// always has a file to load.
				s = new File("tmp.txt");
			}
			return s;
		}

		@Override
		protected void onPostExecute(File s) {
			super.onPostExecute(s);
			// The initial scale is a percentage; 1 asks for the most zoomed-out view the WebView
			// allows.
			webView.setInitialScale(1);
			webView.loadUrl("file:///"
					+ s.getAbsoluteFile().getAbsolutePath());

			// Pulling to change chapter is only available when READER_ORIENTATION is 1; any other
			// value disables it.
			if (Util.READER_ORIENTATION == 1) {
				pullRefreshWebView.setMode(Mode.BOTH);
				// Index 0 is checked first, so it allows only a pull from the end even when it is
				// also the last chapter. The last index (size - 1) allows only a pull from the
				// start, and other indexes keep BOTH.
				if (mCurChapter == 0) {
					pullRefreshWebView.setMode(Mode.PULL_FROM_END);
				}

				else if (mCurChapter == _collPages.size()) {
					if (_collPages.size() - 1 == 0) {
						pullRefreshWebView.setMode(Mode.DISABLED);
					}
				}

				else if (mCurChapter == _collPages.size() - 1) {
					pullRefreshWebView.setMode(Mode.PULL_FROM_START);
				}
				// The end labels show the next chapter's title, e.g. at index 3 they show the
				// title at index 4. They are set only when ishaveNextOrPreviousChapter accepts
				// that index.
				int nextchapterCount = mCurChapter + 1;
				if (ishaveNextOrPreviousChapter(nextchapterCount)) {
					pullRefreshWebView.setPullLabel(_collPages.get(
							nextchapterCount).getChaptertittle(),
							Mode.PULL_FROM_END);
					pullRefreshWebView.setRefreshingLabel(_collPages.get(
							nextchapterCount).getChaptertittle(),
							Mode.PULL_FROM_END);

					pullRefreshWebView.setReleaseLabel(_collPages.get(
							nextchapterCount).getChaptertittle(),
							Mode.PULL_FROM_END);

				}
				int previousChapterCount = mCurChapter - 1;
				if (ishaveNextOrPreviousChapter(previousChapterCount)) {
					pullRefreshWebView.setPullLabel(_collPages.get(
							previousChapterCount).getChaptertittle(),
							Mode.PULL_FROM_START);
					pullRefreshWebView.setRefreshingLabel(_collPages.get(
							previousChapterCount).getChaptertittle(),
							Mode.PULL_FROM_START);

					pullRefreshWebView.setReleaseLabel(_collPages.get(
							previousChapterCount).getChaptertittle(),
							Mode.PULL_FROM_START);
				}

			} else {
				pullRefreshWebView.setMode(Mode.DISABLED);

			}

			if (GlobalDataHolder.getInstance().isEPubFixedLayout()) {
				// The counter is 1-based: index 0 of 12 chapters is formatted with 1 and 12.
				String counts = String.format(getResources().getString(
						R.string.bottom_page_no_fixed), mCurChapter + 1,
						_collPages.size());
				((TextSwitcher) PlayerActivity.this
                        .findViewById(R.id.txtpagecounts)).setText(counts);
			} else {
				String counts = String
						.format(getResources()
								.getString(R.string.bottom_page_no),
								mCurChapter + 1, _collPages.size());
				((TextSwitcher) PlayerActivity.this
                        .findViewById(R.id.txtpagecounts)).setText(counts);

			}

			// Fixed-layout pages use overview mode at the smallest scale so the whole page fits
			// the view.
			if (GlobalDataHolder.getInstance().isEPubFixedLayout()) {
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.setInitialScale(1);
			}

			((RelativeLayout) PlayerActivity.this.findViewById(R.id.kitaboologo))
                    .setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The timer runs on its own thread, so it only sends message 409 to mHandler, and the handling
	 * happens on the handler's thread.
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(409);
		}
	}
	private class SearchAsyncTask extends AsyncTask<String, Void, ArrayList<SearchItemVO>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected ArrayList<SearchItemVO> doInBackground(String... params) {
			// An empty query or a cancelled task gives null, so onPostExecute changes nothing.
			ArrayList<SearchItemVO> mData = params[0].isEmpty()
					|| isCancelled() ? null
					: DatabaseManager.getInstance(
                    PlayerActivity.this.getBaseContext()).getSearchList(
					params[0],
					GlobalDataHolder.getInstance().getBookVO().getBookId());

			return mData;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<SearchItemVO> mData) {
			// Checked again because the task can be cancelled after doInBackground has returned.
			if (mData != null && !isCancelled()) {
				mSearchArrayList = mData;
				// take the first result out and put it back at the front
				SearchItemVO searchitemVo = null;
				for (SearchItemVO item : mSearchArrayList) {
					// The break right after remove keeps the for-each from using the iterator
					// again on the changed list, which would throw
					// ConcurrentModificationException.
					mSearchArrayList.remove(item);
					searchitemVo = item;
					break;
				}
				if (searchitemVo != null) {
					mSearchArrayList.add(0, searchitemVo);
				}
				// An empty result becomes a single "noSearchResult" row, so the popup always has
				// at least one row.
				if (mSearchArrayList.isEmpty()) {
					SearchItemVO mSearchItemVO = new SearchItemVO();
					mSearchItemVO
							.set_pageTextData(getResources().getString(
									R.string.no_search_result_found));

					mSearchItemVO.set_pageNumber("noSearchResult");
					mSearchArrayList.add(mSearchItemVO);
				}
				// The adapter is created once and reused for later searches.
				if (mSearchAdapter == null) {
					mSearchAdapter = returnAdapter();
					mSearchAdapter
							.setHighlightText(GlobalDataHolder.getInstance()
									.getSearchText());
					mSearchAdapter.setData(mSearchArrayList);
					mSearchAdapter.notifyDataSetChanged();
				} else {
					mSearchAdapter
							.setHighlightText(GlobalDataHolder.getInstance()
									.getSearchText());
					mSearchAdapter.setData(mSearchArrayList);
					mSearchAdapter.notifyDataSetChanged();
				}
				showPopupWindow();
			}

		}

	}

}

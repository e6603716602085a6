package com.rentalio.epubreader;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.EpubWebView;
import com.handmark.pulltorefresh.library.OnPagination;
import com.handmark.pulltorefresh.library.extras.EpubPageEvent;
import com.rentalio.epubreader.ICallBacks.IStickyNoteListener;
import com.rentalio.epubreader.ICallBacks.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.ICallBacks.ITouchCallBack;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.customview.HighLightPopUp;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.SearchItemVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.interfaces.NavigationAndRefreshListener;
import com.rentalio.epubreader.interfaces.OnTocItemClick;
import com.rentalio.epubreader.search.EnterpriseSearchAdapter;
import com.rentalio.epubreader.search.SearchBaseAdapter;
import com.rentalio.epubreader.views.KitabooSearchView;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.IconTextView;
import com.rentalio.kitaboocloud.controller.UserController;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity implements Constants,
		OnTocItemClick, HighLightPopUp.IHighlightPopUpCallBack,
		IStickyNoteListener, IStickyNoteShareSettingListener, EpubPageEvent,
		View.OnClickListener, NavigationAndRefreshListener, ITouchCallBack,
		SearchView.OnQueryTextListener, OnPagination,
		DialogInterface.OnDismissListener {

    private JavaScriptExecutor engine;

    private int mCurChapter = 0;
    private EpubWebView webView;
    private TableOfContent mToc = new TableOfContent();
    private String anchor;
    private int jumpindex;
    private String seachtextpara;
    private String keyword;
    private boolean fromSearch = false;
	private boolean isHrmode;
    private SharedPreferences pref;
    private boolean isfixedlayout;
	private ArrayList<PageVO> _collPages;
	private PageVO _currentPageVO;

    /**
     * Null or empty hrefs are ignored. The anchor field is cleared as soon as the posted runnable
     * runs, before the delayed JavaScript call one second later.
     */
    private void jumpToAnchor(final String href) {
        if (href != null && !href.isEmpty()) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // This runs on the UI thread via webView.post, so the Handler is bound to the
                    // main looper.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            engine.run(JSUtils.buildMethodInvoke("loadToMyDataAncher", href));
                        }
                    }, 1000);
                    anchor = "";
                }
            });
        }
    }

	/**
	 * An out-of-range position is caught and logged and no chapter loads. The serial executor runs
	 * page loads one at a time, in order.
	 */
	private void loadChapter(int position) {
		try {
			_currentPageVO = _collPages.get(position);

			new loadPageData()
					.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, _currentPageVO);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void broadcastRefresh() {
		// The update is posted to the view so the UI change happens on its thread. INVISIBLE keeps
		// the badge's layout space when the count is zero.
		if (mUgcSharedCount != null) {
			mUgcSharedCount.post(new Runnable() {
				@Override
				public void run() {
					if (GlobalDataHolder.getInstance().getSharedNewNoteCount() > 0) {
						mUgcSharedCount.setVisibility(View.VISIBLE);
						mUgcSharedCount.setText(""
								+ GlobalDataHolder.getInstance().getSharedNewNoteCount());
						mUgcSharedCount.setTextColor(getResources().getColor(R.color.white));
					} else {
						mUgcSharedCount.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

    public void unselectIcons() {
        mMyDataBtn.setSelected(false);
        mydataicon.setTextColor(Color.parseColor(
                UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
        mToCBtn.setSelected(false);
        mToCBtn.setTextColor(Color.parseColor(
                UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
        // The settings button is reset only for reflowable books.
        if (!GlobalDataHolder.getInstance().isEPubFixedLayout()) {
            mSettingBtn.setSelected(false);
            mSettingBtn.setTextColor(Color.parseColor(
                    UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
        }
    }

	@Override
	public void webViewTouched() {
        unselectIcons();
        dismissDialog();
	}

	private void onSearch(String chaptername, String text, String input) {
		seachtextpara = text;
		keyword = input;
		fromSearch = true;
		// A null chapter name means the search result belongs to the current chapter.
		jumpindex = getIndexFromChapterName(chaptername);
		if (chaptername == null) {
			jumpindex = mCurChapter;
		}
		if (isfixedlayout) {
			if (mCurChapter == jumpindex) {
				clearSearch();
				engine.run(JSUtils.buildMethodInvoke("doSearch", text, input));
			} else {
				fromSearch = true;
				mCurChapter = jumpindex;
				loadChapter(mCurChapter);
				engine.run(JSUtils.buildMethodInvoke("doSearch", text, input));
			}
		}
		// In reflowable layout, nothing is searched when the chapter name is null.
		if (!isfixedlayout && chaptername != null) {
            if (mCurChapter == jumpindex) {
                if (Util.READER_ORIENTATION == 0) {
				}
				clearSearch();
				engine.run(JSUtils.buildMethodInvoke("doSearch", text, input));
			} else {
				fromSearch = true;
				mCurChapter = jumpindex;
				loadChapter(mCurChapter);
				// Give the newly loaded chapter time to render before searching in it.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						engine.run(JSUtils.buildMethodInvoke("doSearch", text, input));
					}
				}, 2000);

			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String newText) {
		// Removing the pending message means only the most recent submit within the one-second
		// window starts a search.
		if (mSearchTimer.hasMessages(111)) {
			mSearchTimer.removeMessages(111);
		}
		// The search is started one second after the last submit.
		if (newText.length() >= 3 && newText.length() <= 100) {
			GlobalDataHolder.getInstance().setSearchText(newText);
			mSearchTimer.sendMessageDelayed(Message.obtain(mSearchTimer, 111, newText), 1000);
		} else {
			if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
			}
		}
		// An empty query clears both the stored search text and the highlights in the page.
		if (newText.length() < 1 ) {
			GlobalDataHolder.getInstance().setSearchText("");
			clearSearch();
		}
		// Returning true marks the submit as handled by this activity.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (newText.length() < 1) {
			GlobalDataHolder.getInstance().setSearchText("");
			clearSearch();
		}
		// Returning false lets the SearchView apply its default handling.
		return false;
	}

	private void clearSearch() {
		engine.run(JSUtils.buildMethodInvoke("clearSearch"));
	}

	private void dismissSearchPopUp() {
		if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
			mListPopupWindow.dismiss();
			mListPopupWindow = null;
		}
	}

	Handler mSearchTimer;

	public void callAsync(String data) {
        // Only a task already in RUNNING state is cancelled before the new one starts.
        if (mSearchAsync != null && mSearchAsync.getStatus() == AsyncTask.Status.RUNNING) {
            mSearchAsync.cancel(true);
        }
        mSearchAsync = new SearchAsyncTask();
        // The query is trimmed before it is searched.
        mSearchAsync.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, data.trim());
    }

	public void showPopupWindow() {
		// Measure first so both branches below size the popup from the current results.
		measureContentHeight();
		// An open popup is resized and refreshed in place rather than rebuilt.
		if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
			if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
				if (ua.contains("Mobile")) {
					mListPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				} else {
					mListPopupWindow.setHeight(mTotalHeight);
				}
				mSearchAdapter.notifyDataSetChanged();
				mListPopupWindow.getListView().invalidate();
			}
		} else {

			mListPopupWindow = new ListPopupWindow(this, null);
			mListPopupWindow.setAnchorView(mSearchView);

			if (ua.contains("Mobile")) {
				mListPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				mListPopupWindow.setHeight(mTotalHeight);
			}
			mListPopupWindow.setListSelector(Utils.getRectAngleDrawable(0, new float[]{0, 0, 0, 0, 0, 0, 0, 0}, Color.TRANSPARENT, Color.TRANSPARENT));
			mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					hideActionPanels();
					SearchItemVO vo = (SearchItemVO) adapterView.getAdapter().getItem(position);
					String chaptername = vo.get_chapterName();
					String data = vo.get_pageTextData();
					// The highlighted word is the stored search text, not the row's text.
					String highlightedword = GlobalDataHolder.getInstance().getSearchText();
					onSearch(chaptername, data, highlightedword);
					if (mSearchView != null) {
						mSearchView.clearFocus();
					}
					mListPopupWindow.dismiss();
				}
			});
			mListPopupWindow.setAdapter(mSearchAdapter);
			mListPopupWindow.setSoftInputMode(8);

			// The list view exists only after show(), so its background is set afterwards.
			if (mListPopupWindow != null && !mListPopupWindow.isShowing()) {
				mListPopupWindow.show();
				mListPopupWindow.getListView().setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(this).
						getUserSettings().get_reader_default_panel_background()), new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 2,
						Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color())));
			}

		}
	}

	private int mTotalHeight;
	private ListPopupWindow mListPopupWindow;
	private KitabooSearchView mSearchView;
	private SearchBaseAdapter mSearchAdapter;
	private SearchAsyncTask mSearchAsync;
	private RelativeLayout mMyDataBtn;
	private Button mSettingBtn;
	private Button mToCBtn;
	private TextView mUgcSharedCount;
	private IconTextView mydataicon;
	/**
	 * Height comes from measuring only the first row, so every row is taken to be that tall. With
	 * 60px rows, 3 results give 180; 5 or more give 540 on a "Mobile" user agent (9 rows) and 300
	 * otherwise (5 rows).
	 */
	private void measureContentHeight() {
		int totalHeight = 0;
		View listItem = null;
		// With no results, mTotalHeight keeps its previous value.
		if (mSearchAdapter.getCount() > 0) {
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int count = mSearchAdapter.getCount();
			FrameLayout mMeasureParent = new FrameLayout(getBaseContext());
			listItem = mSearchAdapter.getView(0, listItem, mMeasureParent);
			// If measuring fails, totalHeight stays 0 and the computed height is 0.
			try {
				listItem.measure(widthMeasureSpec, heightMeasureSpec);
				totalHeight = listItem.getMeasuredHeight();
			} catch (Exception e) {
			}
			if (mSearchAdapter.getCount() < 5) {
				mTotalHeight = totalHeight * count;
			} else {
				if (ua.contains("Mobile")) {
					mTotalHeight = totalHeight * 9;
				} else {
					mTotalHeight = (totalHeight * 5);
				}
			}
		}
	}

	public SearchBaseAdapter returnAdapter() {
		SearchBaseAdapter mSearchBaseAdapter;
			mSearchBaseAdapter = new EnterpriseSearchAdapter(getBaseContext());
		return mSearchBaseAdapter;
	}

	/**
	 * Bookmarks are looked up with the chapter index as the page key, and one anchor is added per
	 * bookmark.
	 */
	private void addBookMarkAnchor(){
		mAllBookMarkVO = DatabaseManager.getInstance(this).getBookMarkOnPage(GlobalDataHolder.getInstance().
				getUserVO().getUserID(), "" + mCurChapter, GlobalDataHolder.getInstance().getBookVO().getBookId());


		for (BookMarkVO bookMarkVO : mAllBookMarkVO) {
			engine.run(JSUtils.buildMethodInvoke("addBookMarkAnchor", ""+bookMarkVO.getFolioID()));
		}
	}

	private ArrayList<BookMarkVO> mAllBookMarkVO;


	/**
	 * Returns null when the string is not valid JSON or has no "page" object.
	 */
	private JSONObject getPageInfoFromJsonData(String lastVisitedPageID){
		JSONObject jsonObject = null;
		try {
			JSONObject obj = new JSONObject(lastVisitedPageID);
			jsonObject = obj.getJSONObject("page");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	private boolean ishaveNextOrPreviousChapter(int currentindex) {
		// -1 and size() are the positions just before the first and after the last chapter. Any
		// other bad index, or a null entry, also yields false through the catch.
		if (currentindex == -1 || currentindex == _collPages.size()) {
			return false;
		}
		try {
			PageVO pageVO = _collPages.get(currentindex);

			if (pageVO != null) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * The first chapter whose URL matches case-insensitively supplies the title; "" when none
	 * does.
	 */
	private String getChapterTittle(String name) {
		for (TableOfContent.Chapter obj : mToc.getChapterList()) {
			if (obj.getUrl().equalsIgnoreCase(name)) {

				return obj.getTitle();
			}
		}
		return "";
	}

	public void clearOldSerachHighlight() {
		fromSearch = false;
		if (fromSearch) {
			engine.run(JSUtils.buildMethodInvoke("removeAllSearchElelemt", "document.body"));
		}
    }

    public void fontchange(String fontsize) {
		dismissHighlightPopUp();
		// A missing preference counts as "H_Scroll", so horizontal mode is the default.
		if (pref.getString("vert_hori_type", "H_Scroll").equalsIgnoreCase(
				"H_Scroll")) {
			isHrmode = true;
		} else {
			isHrmode = false;
		}
		engine.run(JSUtils.buildMethodInvoke("changeFont", fontsize,
				isHrmode));
	}

    public void stopAudioVideo() {
		engine.run(JSUtils.buildMethodInvoke("stopAudioVideo"));
	}

    public void dismissHighlightPopUp() {
		if (mHighlightPopUpWindow != null) {
			mHighlightPopUpWindow.dismiss();
		}
	}

    public void change(String string) {
        dismissHighlightPopUp();
		engine.run(JSUtils.buildMethodInvoke("changeMode", string));
		// Any mode other than "Day", in any case, gets the dark background.
		if (string.equalsIgnoreCase("Day")) {
			webView.setBackgroundColor(Color.WHITE);
		} else {
			webView.setBackgroundColor(Color.parseColor("#131313"));
		}
	}

	private String ua;
	private PopupWindow mHighlightPopUpWindow;
}

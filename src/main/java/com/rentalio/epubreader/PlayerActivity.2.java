package com.rentalio.epubreader;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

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
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.UserClassVO;
import com.rentalio.epubreader.interfaces.NavigationAndRefreshListener;
import com.rentalio.epubreader.interfaces.OnTocItemClick;
import com.rentalio.epubreader.views.KitabooSearchView;
import com.rentalio.kitaboo.constants.utils.Utils;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader screen for one book: loads chapters into the web view, drives the page script through the
 * engine, and saves highlights and notes with per-page counters.
 */
public class PlayerActivity extends AppCompatActivity implements Constants, OnTocItemClick
		, HighLightPopUp.IHighlightPopUpCallBack, IStickyNoteListener
		, IStickyNoteShareSettingListener, EpubPageEvent, View.OnClickListener
		, NavigationAndRefreshListener, ITouchCallBack, SearchView.OnQueryTextListener
		, OnPagination, DialogInterface.OnDismissListener {

	private ArrayList<PageVO> _collPages;
	private PageVO _currentPageVO;
	private ProgressBar mPageLoader;
	private EpubWebView webView;
	private JavaScriptExecutor engine;
	private Toolbar mTopBar;
	private DialogFragment mDialogForToc;
	private DialogFragment mDialogForMydata;
	private HighLightPopUp mHighlightPopUp;
	private HighlightVO mCurrHighlightVO = null;
	private boolean isHrmode;
	private int mStartWordId = -1;
	private int mEndWordId = -1;
	private int mCurChapter = 0 ;
	private Button mSearchBtn ;
	private KitabooSearchView mSearchView;
	private boolean fromNext = true;
	private boolean PrevChapter;
	private SharedPreferences pref;
	private boolean isfixedlayout;
	private String textforpopupopen;
	private String mRangeObj;
	private int X;
	private int Y;
	private ArrayList<View> views;
	private JSONObject lastvisitedData;
	String highlightedText;
	private boolean isResouceClick;
	private int jumpindex;
	private String anchor;

	Handler mHandler;

	@Override
	public void selectionRangeForNote(final String rangeObj, final String highlightedText) {

		// Posted to the web view so the field updates and the note dialog run on the UI thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				mRangeObj = rangeObj;

				try {
					// rangeObj carries "start" and "end" as strings. If parsing fails, mRangeObj
					// and any word id already set keep their new values, and no dialog opens.
					JSONObject jsonObject = new JSONObject(rangeObj);
					mStartWordId = Integer.parseInt(jsonObject.getString("start"));
					mEndWordId = Integer.parseInt(jsonObject.getString("end"));
					mCurrHighlightVO.setStartWordId(mStartWordId);
					mCurrHighlightVO.setEndWordId(mEndWordId);
					mCurrHighlightVO.setHighlightedText(highlightedText);
					showNoteDialog();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void highlightedText(String highlightedText) {
		if (mCurrHighlightVO != null) {
			mHighlightPopUp.setHighlightedText(highlightedText);

			mCurrHighlightVO.setHighlightedText(highlightedText.trim());
		}
		// Sent even when no highlight is in progress.
		mHandler.sendEmptyMessage(403);
	}
	@Override
	public void highlightTextForNote(String highlightedText) {
		mCurrHighlightVO.setHighlightedText(highlightedText.trim());

		webView.post(new Runnable() {
			@Override
			public void run() {
				showNoteDialog();
			}
		});
	}


	@Override
	public void mathJaxRenderingComplete() {
	}

	@Override
	public void noteloaded() {
		// These posts queue on the UI thread and run in order: hide loader, show page, restore
		// position and bookmarks, then relayout.
		webView.post(new Runnable() {
			@Override
			public void run() {
				mPageLoader.setVisibility(View.GONE);
			}
		});

		mPageLoader.post(new Runnable() {
			@Override
			public void run() {
				webView.setVisibility(View.VISIBLE);
			}
		});

		webView.post(new Runnable() {
			@Override
			public void run() {

				try {
					boolean ishr = true ;
					// Horizontal paging only when READER_ORIENTATION is 0.
					if (Util.READER_ORIENTATION == 0)
						ishr = true;
					else
						ishr = false;

					if (isfixedlayout)
						webView.setSelected(true);



					// Saved data without a "page" key triggers neither jump nor first-book setup.
					if(lastvisitedData != null && lastvisitedData.has("page")){
						engine.run(JSUtils.buildMethodInvoke("jumptolastVisitedPage",
								lastvisitedData.get("page").toString(),ishr));
					}else if(lastvisitedData == null){
						webView.post(new Runnable() {
							@Override
							public void run() {
								engine.run(JSUtils.buildMethodInvoke
										("Visibilityforfirstbook"));
							}
						});
					}
					addBookMarkAnchor();
					getEpubBookMarkDataFromDB();

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (!GlobalDataHolder.getInstance().isEPubFixedLayout()) {
						 // Reflowable books only. The flag is cleared after being sent, so later
						 // loads do not repeat the previous-chapter scroll.
						 engine.run(JSUtils.buildMethodInvoke("PrevPageScroll", PrevChapter));
						 PrevChapter = false;
					}
					webView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.setVisibility(View.VISIBLE);
				webView.requestLayout();
			}
		});

	}

	@Override
	public void selectionText(final String serachtext) {

		webView.post(new Runnable() {
			@Override
			public void run() {
				onSerach(serachtext);

			}
		});

}

	@Override
	public void onPageLoaded() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.post(new Runnable() {
					@Override
					public void run() {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PlayerActivity.this);
						// Defaults apply until the user picks a font size or mode: "largeFont" and
						// "Day".
						String fontSize = pref.getString("font_size", "largeFont");
						String dayNightMode = pref.getString("day_night_mode", "Day");

						engine.run(JSUtils.buildMethodInvoke("changeMode", dayNightMode));
						engine.run(JSUtils.buildMethodInvoke("setReaderFont", fontSize, ""));


						// The page count is requested in both branches. The last-visited anchor is
						// added only when a saved page exists.
						if (lastvisitedData != null && lastvisitedData.has("page")) {
							try {
								engine.run(JSUtils.buildMethodInvoke("getPageCount"));
								engine.run(JSUtils.buildMethodInvoke("addlastVisitedAnchor", lastvisitedData.get("page").toString()));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							engine.run(JSUtils.buildMethodInvoke("getPageCount"));
						}

					}
				});
			}
		});

	}

	public void saveHighlight() {
		// Id -1 marks a highlight not yet stored. The returned row id is cast to int and replaces
		// it.
		if (mCurrHighlightVO != null && mCurrHighlightVO.getId() == -1) {
			long highLightID = DatabaseManager.getInstance(PlayerActivity.this)
					.insertHighlight(mCurrHighlightVO, GlobalDataHolder.getInstance()
							.getBookVO().getBookId(), GlobalDataHolder.getInstance().getUserVO().getUserID());
			mCurrHighlightVO.setId((int) highLightID);
			PageVO pageVO = _currentPageVO;

			// A new highlight counts toward exactly one of important or normal, or toward notes
			// when it has note text.
			if (mCurrHighlightVO.getNoteData().isEmpty()) {

				// Highlight without a note: increase the highlight count
				if (mCurrHighlightVO.getIsImportant()) {
					// In case of Important Highlight increase the Important Highlight count
					pageVO.setTotalImpHightlightCreated(pageVO.getTotalImpHightlightCreated() + 1);
				} else {
					// In case of Normal Highlight increase the Normal Highlight count
					pageVO.setTotalNormalHightlightCreated(pageVO.getTotalNormalHightlightCreated() + 1);
				}
				// Counted as shared only when the first class has a non-empty share list.
				if ((GlobalDataHolder.getInstance().getClassList() != null &&
						GlobalDataHolder.getInstance().getClassList().size() > 0) &&
						!((UserClassVO) GlobalDataHolder.getInstance().getClassList().get(0)).getShareUserList().isEmpty()) {

					// In case of Shared Highlight increase the shared count
					if (mCurrHighlightVO.getIsImportant()) {
						// In case of Important Highlight increase the Important Highlight count
						pageVO.setTotalImpHighlightsShared(pageVO.getTotalImpHighlightsShared() + 1);
					} else {
						// In case of Normal Highlight increase the Normal Highlight count
						pageVO.setTotalHighlightsShared(pageVO.getTotalHighlightsShared() + 1);
					}

				}

			} else {

				// In case of Highlight note is not empty increase the note count
				setNoteCreatedSharedCount("add", mCurrHighlightVO);
			}

		} else {
			// Existing highlight: re-stamped and marked unsynced. Mode "M" is set only when it
			// already has a UGC id.
			mCurrHighlightVO.setDateTime(Util.getDateTime());
			mCurrHighlightVO.setSyncStatus(false);
			if(mCurrHighlightVO.getUGCID() > 0)
				mCurrHighlightVO.setMode("M");

			if (!mCurrHighlightVO.getNoteData().isEmpty()) {

				// In case of Highlight note is not empty increase the note count
				setNoteCreatedSharedCount("shared", mCurrHighlightVO);
			}
			DatabaseManager.getInstance(PlayerActivity.this)
					.updateHighlight(mCurrHighlightVO, GlobalDataHolder.getInstance().getUserVO().getUserID());
		}
	}
	/**
	 * type is "add", "shared" or "deleted". Any other string leaves the page counters unchanged.
	 * All counts are read once before any change.
	 */
	public void setNoteCreatedSharedCount(String type, HighlightVO data) {
		//Set OR Updating Note count into VO
		PageVO _pageVo = _currentPageVO;
		int currentNoteCount = _pageVo.getTotalNotesCreated();
		int noteDeletedCount = _pageVo.getTotalNotesDeleted();
		int currentNoteShareCount = _pageVo.getTotalNotesShared();

		if (type.equals("add")) {

			_pageVo.setTotalNotesCreated(currentNoteCount + 1);

			// A note counts as shared only if it was not shared before and now has recipients.
			if (!data.isNoteShared() && data.getUserShareColl().size() > 0) {
				_pageVo.setTotalNotesShared(currentNoteShareCount + 1);
			}
		} else if (type.equals("shared")) {

			if (!data.isNoteShared() && data.getUserShareColl().size() > 0) {
				_pageVo.setTotalNotesShared(currentNoteShareCount + 1);
			}

			// The first note on an existing highlight counts as created once. The flag is cleared
			// so later saves don't count it again.
			if (data.isFirstHighlightNote()) {
				_pageVo.setTotalNotesCreated(currentNoteCount + 1);
				data.setFirstHighlightNote(false);
			}

		} else if (type.equals("deleted")) {

			//Keep in mind for deleted count of notes
			if (currentNoteCount >= 0) {
				// The shared count is written back only while it stays above zero. Shared 1
				// becomes 0 locally and the stored value stays 1.
				currentNoteShareCount -= 1;
				_pageVo.setTotalNotesDeleted(noteDeletedCount + 1);

				if (currentNoteShareCount > 0) {
					_pageVo.setTotalNotesShared(currentNoteShareCount);
				}
			}

		}

	}


	/**
	 * Toggles by top-bar visibility, 90 px slides. The bottom holder ends INVISIBLE in both
	 * branches.
	 */
	private void hideActionPanels() {
		if (mTopBar.isShown()) {

			unselectIcons();
			mTopBar.animate().translationY(-90).setInterpolator(new AccelerateInterpolator()).start();

			(((LinearLayout) findViewById(R.id.bottomholder))).
					animate().translationY(90).setInterpolator(new AccelerateInterpolator()).start();
			mTopBar.setVisibility(View.INVISIBLE);

		} else {
			mTopBar.animate().translationY(0).setInterpolator(new AccelerateInterpolator()).start();
			(((LinearLayout) findViewById(R.id.bottomholder)))
					.animate().translationY(-90).setInterpolator(new AccelerateInterpolator()).start();
		}

		(((LinearLayout) findViewById(R.id.bottomholder))).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTapConfirm() {
		// Three states: bars shown → dismiss open dialogs and hide; settings bar in place →
		// restore the saved toolbar views; otherwise show bars.
		if (mTopBar.isShown()) {
			if (mDialogForMydata != null && mDialogForMydata.isVisible()) {
				// Allowing state loss lets a tap dismiss the dialog even after the activity saved
				// its state.
				mDialogForMydata.dismissAllowingStateLoss();
			}
			if (mDialogForToc != null && mDialogForToc.isVisible()) {
				mDialogForToc.dismissAllowingStateLoss();
			}
			hideActionPanels();

		} else if (mTopBar.getChildAt(0).findViewById(R.id.settingdividerID) != null) {
			// Restore the default toolbar views in place of the settings bar
			mTopBar.removeAllViews();
			RelativeLayout relative = new RelativeLayout(getApplicationContext());
			ViewGroup viewParent = null;
			// Each saved view is detached from its current parent first, because a view that still
			// has a parent cannot be added to another.
			for (int i = 0; i < views.size(); i++) {
				if (views.get(i) != null) {
					viewParent = (ViewGroup) views.get(i).getParent();
					if (viewParent != null) {
						viewParent.removeView(views.get(i));
					}
				}
				relative.addView(views.get(i));
			}
			Utils.hideKeyboard(this);
			mTopBar.addView(relative);
		}
		else {

			showToolbars();
		}

	}

	private void showToolbars(){
		mTopBar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
		mTopBar.setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.kitaboologo)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.bottomholder)).animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
		((LinearLayout) findViewById(R.id.bottomholder)).setVisibility(View.VISIBLE);
	}

	@Override
	public void onFling() {

		hideActionPanels();

		boolean ishr;
		if (Util.READER_ORIENTATION == 0)
			ishr = true;
		else
			ishr = false;
		Log.v("OnScroll", "OnScroll called in Fling");

		// In vertical mode a fling also asks the page for the current bookmark position.
		if (!ishr)
			engine.run(JSUtils.buildMethodInvoke("currentPositionForBookMark"));

	}

	@Override
	public void onLongPress() {

	}

	@Override
	public void onPageChange(int pageno) {
		cleareSelection();
		Log.v("OnScroll", "OnScroll called in onPageChange");

	}

	public void onSerach(String string)
	{
		showToolbars();
		// Reuses the search button's click handling to open the search view.
		onClick(mSearchBtn);
		if(mSearchView != null) {
			// The query is capped at 100 characters and not submitted.
			mSearchView.setQuery(string.length() > 100 ? string.substring(0, 100) : string, false);
		}
	}
	@Override
	public void onNextPageRequest() {
		// mCurChapter may reach _collPages.size() as a past-the-end marker, and then nothing
		// loads. With 5 chapters, 4 becomes 5.
		if(mCurChapter<_collPages.size()) {
			fromNext = true;
			mCurChapter++;
			if (mCurChapter != _collPages.size()) {
				loadChapter(mCurChapter);
			}
		}
	}


	@Override
	public void onPreviousPageRequest() {
		if(mCurChapter > 0) {
			fromNext = false;
		    // From the past-the-end marker it steps back twice. With 5 chapters, 5 goes to 3 and
		    // chapter 3 loads. At 0 nothing happens.
		    if (mCurChapter == _collPages.size()) {
				mCurChapter--;
			}

			if(mCurChapter != 0) {
				mCurChapter--;
				loadChapter(mCurChapter);
			}
		}
	}

	@Override
	public void setX(int x, int y) {
		// Coordinates are kept unless the popup text is exactly empty.
		if (!"".equals(textforpopupopen)) {
			X = x;
			Y = y;
		}
	}

	@Override
	public void onResourceClick(boolean isResouceClick) {
		this.isResouceClick = isResouceClick;
	}

	@Override
	public void navigate(String baseUrl, String anchor) {
		unselectIcons();
		// Only records the target index and anchor; no chapter is loaded here.
		jumpindex = getIndexFromChapterName(baseUrl);
		if (mCurChapter != jumpindex) {
		}
		this.anchor = anchor;
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so files are removed while the activity is still alive.
		removeEncryptedFiles();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.d("destroy", "destroy");
		super.onStop();
	}
	@Override
	protected void onPause() {
		Log.d("onpause", "onpause");
		if (engine != null) {
			stopAudioVideo();
			// Runs only once the engine exists, passing the current reading mode to the page.
			engine.run(JSUtils.buildMethodInvoke("stringRet", isHrmode));
			webView.setVisibility(View.VISIBLE);
		}

		super.onPause();
	}

	private void settingActivity() {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}


	@Override
	protected void onResume() {
		// Guards the call if webView has not been assigned.
		try {
			webView.setVisibility(View.VISIBLE);
		}catch (Exception e){
			e.printStackTrace();
		}
        // A true result ends the screen with a message. super.onResume still runs, as the
        // framework requires.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this,getResources().getString(R.string.permission_never_ask_msg),Toast.LENGTH_LONG).show();
            this.finish();
        }
		super.onResume();
	}
}

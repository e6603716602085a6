package com.rentalio.epubreader;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.EpubWebView;
import com.handmark.pulltorefresh.library.OnPagination;
import com.handmark.pulltorefresh.library.extras.EpubPageEvent;
import com.rentalio.epubreader.ICallBacks.IStickyNoteListener;
import com.rentalio.epubreader.ICallBacks.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.ICallBacks.ITouchCallBack;
import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.DialogUtils;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.customview.ActionLayout;
import com.rentalio.epubreader.customview.HighLightPopUp;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.interfaces.BookMarkSaveFinishListener;
import com.rentalio.epubreader.interfaces.NavigationAndRefreshListener;
import com.rentalio.epubreader.interfaces.OnTocItemClick;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.handler.BookBackgroundSyncHandler;
import com.rentalio.epubreader.service.handler.FecthCollaborationDataHandler;
import com.rentalio.epubreader.service.handler.FetchCollaborationMappingDataHandler;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.request.FetchCollaborationDataRequest;
import com.rentalio.epubreader.service.request.FetchCollaborationShareDataRequest;
import com.rentalio.epubreader.service.request.PageTrackingRequest;
import com.rentalio.epubreader.service.request.RefreshUserTokenRequest;
import com.rentalio.epubreader.service.request.SaveCollaborationDataRequest;
import com.rentalio.epubreader.service.response.FetchCollaborationResponse;
import com.rentalio.epubreader.service.response.FetchCollaborationShareDataResponse;
import com.rentalio.epubreader.service.response.PageTrackingServiceResponse;
import com.rentalio.epubreader.service.response.RefreshUserTokenResponse;
import com.rentalio.epubreader.service.response.SaveCollaborationDataResponse;
import com.rentalio.epubreader.service.response.UGCSyncResponse;
import com.rentalio.epubreader.views.BookMarkManagerView;
import com.rentalio.epubreader.views.BookMarkQuickAction;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity implements Constants, OnTocItemClick, HighLightPopUp.IHighlightPopUpCallBack,
		IStickyNoteListener, IStickyNoteShareSettingListener, EpubPageEvent, View.OnClickListener,NavigationAndRefreshListener, ITouchCallBack, SearchView.OnQueryTextListener, OnPagination, DialogInterface.OnDismissListener {

	private int mCurChapter = 0;
	private JavaScriptExecutor engine;
	private EpubWebView webView;
	private ActionLayout mAssetLayout;
	private DialogFragment mDialogForMydata;
	private TextView mUgcSharedCount;
	private DialogFragment mDialogForToc;
	private PopupWindow popupWindow;
	private ArrayList<PageVO> _collPages;
	private String d;
    public String mData;
	private ArrayList<BookMarkVO> mAllBookMarkVO;
	private int counter;
	private PageVO _currentPageVO;
	private boolean isfixedlayout;
	private boolean webViewZoomed;
	private float scale;
	private boolean PrevChapter;
	UserVO userVO;
    String lastSyncedOn;
	boolean isRequestSuccessful;
	BookVO bookVO;

	@Override
	public void loadlastVisitedPage(String pageno) {
		// The string is parsed even in fixed layout, so a non-numeric value throws here either
		// way.
		int index = Integer.parseInt(pageno);
		// In fixed layout the counter follows the current chapter rather than the reported page.
		if (isfixedlayout) {
			setPagePostion(mCurChapter);
		} else {
			setPagePostion(index);
		}
	}

	@Override
	public void scaleValueForFixedLayout(String scaleValue) {
		scale = Float.parseFloat(scaleValue);
	}

	@Override
	public void onSearchedText(String data) {
		// Only orientation 0 jumps. The strings "null" and "false", in any case, mean there is no
		// result.
		if (Util.READER_ORIENTATION == 0 && data != null && !data.equalsIgnoreCase("null") && !data.equalsIgnoreCase("false")) {
			final int index = Integer.parseInt(data);
			webView.post(new Runnable() {
				@Override
				public void run() {
					engine.run(JSUtils.buildMethodInvoke("jumptopage", index));
				}
			});
			// The counter is set at once, before the posted jump has run.
			setPagePostion(index);
		}
	}

	@Override
	public void onSelectedText(String text) {
		onSerach(text.replaceAll("\"", ""));
	}

	@Override
	public void onScrollinHorizontalForToc(String data) {
		// The reported page is 1-based and the jump is 0-based, so "5" becomes index 4.
		final int index = Integer.parseInt(data) - 1;
		webView.post(new Runnable() {
			@Override
			public void run() {
				engine.run(JSUtils.buildMethodInvoke("jumptopage", index));
			}
		});
		setPagePostion(index);
	}

	@Override
	public void onScrollinHorizontalData(String pageNumber) {
		final int index = Integer.parseInt(pageNumber) - 1;
		webView.post(new Runnable() {
			@Override
			public void run() {
				engine.run(JSUtils.buildMethodInvoke("jumptopage", index));
			}
		});
		setPagePostion(index);
	}

	@Override
	public void onBookMarkPageData(final String data) {
		try {
			webView.post(new Runnable() {
				@Override
				public void run() {
					Log.i("page obj ", "onBookMarkPageData  " + data);
					PageVO vo = _currentPageVO;
					// This changes the shared current page object, which the save listener later
					// reads when it sends the anchor.
					_currentPageVO.setmBookMarkPath(data);
					getEpubBookMarkDataFromDB();
					// The anchor is sent to the page script only after the bookmark save finishes.
					BookMarkQuickAction.setFinishListener(new BookMarkSaveFinishListener() {

						@Override
						public void onBookMarkFinished() {
							engine.run(JSUtils.buildMethodInvoke("saveBookMarkAnchor", "" + _currentPageVO.getmBookMarkPath()));
						}

						@Override
						public void onBookMarkFailed() {

						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getEpubBookMarkDataFromDB() {
		try {
			/**** Get All Bookmark**/
			mAllBookMarkVO = DatabaseManager.getInstance(PlayerActivity.this).getBookMarkOnPage(GlobalDataHolder.getInstance().getUserVO().getUserID(),
					"" + mCurChapter, GlobalDataHolder.getInstance().getBookVO().getBookId());

			JSONArray renderAllHighlight = new JSONArray();
			JSONObject highlightobj;
			for (BookMarkVO bookmarkVO : mAllBookMarkVO) {
				highlightobj = new JSONObject();

				highlightobj.put("mlocalID", bookmarkVO.getLocalID());
				highlightobj.put("mFolioID", bookmarkVO.getFolioID());
				highlightobj.put("mBookmarkUserID", bookmarkVO.getBookmarkUserID());
				highlightobj.put("mBookmarkTitle", bookmarkVO.getBookmarkTitle());
				highlightobj.put("mChapterName", bookmarkVO.getChaptername());
				highlightobj.put("mBookmarkPageID", bookmarkVO.getBookmarkPageID());
				highlightobj.put("mDateTime", bookmarkVO.getDateTime());
				highlightobj.put("mUgcID", bookmarkVO.getUGCID());
				highlightobj.put("mchapterID", bookmarkVO.getChapterID());
				highlightobj.put("mBookMarkPath", bookmarkVO.getFolioID());
				renderAllHighlight.put(highlightobj);
			}

			// True only when READER_ORIENTATION is 0.
			boolean isScrollOrientation = Util.READER_ORIENTATION != 0 ? false : true;
			engine.run(JSUtils.buildMethodInvoke("isBookMarkAvailable", renderAllHighlight.toString(), isScrollOrientation, isfixedlayout));
			((BookMarkManagerView) findViewById(R.id.topRightBookMark)).setData(_currentPageVO, new BookMarkVO(), false);

		} catch (Exception e) {
		}
	}

	@Override
	public void isBookMarkInScroll(boolean isBookMark, final long localID) {
		// Each non-matching entry before the match posts a reset, and the match posts last, so it
		// wins because posted runnables run in order. With an empty list nothing is posted and the
		// view keeps its state; with isBookMark false every entry posts a reset.
		for (final BookMarkVO vo : mAllBookMarkVO) {
			if (localID == vo.getLocalID() && isBookMark) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BookMarkManagerView) findViewById(R.id.topRightBookMark)).setData(_currentPageVO, vo, true);
					}
				});
				break;
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BookMarkManagerView) findViewById(R.id.topRightBookMark)).setData(_currentPageVO, new BookMarkVO(), false);
					}
				});
			}
		}
	}

	@Override
	public void onFlingCalled() {
		webView.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (Util.READER_ORIENTATION == 0) {
					}
					Log.v("OnScroll", "OnScroll called in Fling");
					engine.run(JSUtils.buildMethodInvoke("currentPositionForBookMark"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void NextChapter() {
		try {
			// A zoomed fixed-layout book does not change chapter, so swipes while zoomed pan the
			// page instead.
			if (!GlobalDataHolder.getInstance().isEPubFixedLayout() || (GlobalDataHolder.getInstance().isEPubFixedLayout() && !webViewZoomed)) {

				// This bound keeps mCurChapter at most size - 1, so the last chapter is never
				// passed.
				if (mCurChapter < _collPages.size() - 1) {
					mCurChapter++;
					if (mCurChapter != _collPages.size()) {
						loadChapter(mCurChapter);
					}
					if (!GlobalDataHolder.getInstance().isEPubFixedLayout()) {
						// Only reflowable books are told to scroll to the next page.
						engine.run(JSUtils.buildMethodInvoke("NextPageScroll"));
					}
					if (mCurChapter == _collPages.size()) {
						mCurChapter--;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void PrevChapter() {
		try {
			{
				if (!GlobalDataHolder.getInstance().isEPubFixedLayout() || (GlobalDataHolder.getInstance().isEPubFixedLayout() && !webViewZoomed)) {
					if (mCurChapter < _collPages.size()) {
						// Stops at chapter 0.
						if (mCurChapter > 0) {
							mCurChapter--;
							if (mCurChapter != _collPages.size()) {
								loadChapter(mCurChapter);
							}
							// Marks that the chapter was entered by going backward; nothing here
							// clears it.
							PrevChapter = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPagePostion(int pageno) {
		counter = pageno;

	}

	@Override
	public void lastVisitedPageData(final String data) {
		Log.i("Page data", data);
		try {

			JSONObject lastvisitedobj = new JSONObject();

			// With chapter 3 and page "12" this gives {"chapterid":3,"page":"12"}; the page stays
			// a string.
			lastvisitedobj.put("chapterid", mCurChapter);
			lastvisitedobj.put("page", data);
			Log.i("page obj ", "json page " + lastvisitedobj.toString());
			String lastVisitedPageJson = lastvisitedobj.toString();
			// The same JSON is kept in the global holder and also passed to setLastVisitedPageID.
			GlobalDataHolder.getInstance().setLastVisitedPage(lastVisitedPageJson);
			setLastVisitedPageID(lastVisitedPageJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*************************************************
	 * Method to handle a failed UGC sync request
	 *************************************************/

	public void fetchUGCRequestError(ServiceException response) {
		if (response != null) {
			if (!response.getInvalidFields().isEmpty()) {

				@SuppressWarnings("rawtypes")
				Map.Entry pairs = (Map.Entry) response.getInvalidFields().entrySet().iterator().next();
				// Only the first entry of the invalid-fields map is checked, and its value must be
				// an Integer. With auto log-off on, code 103 shows the expiry toast; otherwise 103
				// refreshes the token unless the failed request was itself a token refresh, which
				// keeps a failed refresh from starting another.
				if (GlobalDataHolder.getInstance().getUserSettings().isAutoLogOffEnabled() && (Integer) pairs.getValue() == 103) {
					showSessionExpiredAlert();
				} else if ((Integer) pairs.getValue() == 103 && !response.getResponseRequestType().equalsIgnoreCase("RefreshUserToken"))

					refreshUserToken("BackgroundUGCSyncService");
			}
		}
	}

	/*************************************************
	 * Method to handle UGC sync request completion.
	 *************************************************/
	public void saveUGCRequestCompleted(IServiceResponse response) throws Exception {
		if (response != null) {
			UGCSyncResponse reponseObj = (UGCSyncResponse) response;
			if (reponseObj.isSuccess()) {
				new BookBackgroundSyncHandler(getApplicationContext()).handleResponse(bookVO.getBookId(), userVO.getUserID(),
						reponseObj.getListOfUGCItems());
				// The sync chain runs fetchCollabData, saveCollabData, fetchUgcCollabMappingData,
				// then savePageTrackingData. Each step calls the next whether or not its request
				// succeeded, but an exception stops the chain.
				fetchCollabData();
			}
		}

	}

	public void saveUGCRequestError() {
		// The collaboration chain still runs when the UGC upload fails.
		fetchCollabData();
	}

	/***********************************************
	 * method to fetch collaboration data *
	 *************************************************/

	public void fetchCollabData() {
		// The response is read straight after execute, and the badge update is posted to the view.
		// This method is therefore run off the main thread.
		FetchCollaborationDataRequest fetchCollabDataRequest = new FetchCollaborationDataRequest(getApplicationContext(), bookVO, userVO, lastSyncedOn);
		try {
			fetchCollabDataRequest.getClient().execute(fetchCollabDataRequest.getRequestMethod());
			// mData and isRequestSuccessful are shared by every step of the chain, and each
			// request overwrites them.
			mData = fetchCollabDataRequest.getClient().getResponse();
			isRequestSuccessful = fetchCollabDataRequest.isRequestSuccessful(mData);
			if (isRequestSuccessful) {
				fetchCollabDataRequest.fillData(mData);
				FetchCollaborationResponse response = (FetchCollaborationResponse) fetchCollabDataRequest.getData();
				new FecthCollaborationDataHandler(getApplicationContext()).handleResponseForFetchCollabration(bookVO.getBookId(),
						userVO.getUserID(), response.getFetchCollabList());
				final int count = DatabaseManager.getInstance(this).getHighlightCount(userVO.getUserID(), bookVO.getBookId());
				GlobalDataHolder.getInstance().setSharedNewNoteCount(count);
				if (mUgcSharedCount != null) {
					mUgcSharedCount.post(new Runnable() {
						@Override
						public void run() {
							// A count of zero hides the badge, and INVISIBLE keeps its layout
							// space.
							if (count > 0) {
								mUgcSharedCount.setVisibility(View.VISIBLE);
								mUgcSharedCount.setText(count + "");
								mUgcSharedCount.setTextColor(getResources().getColor(R.color.white));
							} else {
								mUgcSharedCount.setVisibility(View.INVISIBLE);
							}
						}
					});
				}

			} else {
				fetchCollabDataRequest.fillError(mData);
				FetchCollaborationResponse data = (FetchCollaborationResponse) fetchCollabDataRequest.getData();
				/**
				 * You can Find the error reason using the data
				 */
			}
			saveCollabData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request to refresh the user token
	 * 
	 * @param requestType
	 */

	public void refreshUserToken(String requestType) {
		RefreshUserTokenRequest refreshUserTokenRequest = new RefreshUserTokenRequest(getApplicationContext(), requestType, GlobalDataHolder
				.getInstance().getUserVO().getUserToken());
		try {
			refreshUserTokenRequest.getClient().execute(refreshUserTokenRequest.getRequestMethod());
			mData = refreshUserTokenRequest.getClient().getResponse();
			isRequestSuccessful = refreshUserTokenRequest.isRequestSuccessful(mData);
			if (isRequestSuccessful) {
				refreshUserTokenRequest.fillData(mData);
				RefreshUserTokenResponse reponseObj = (RefreshUserTokenResponse) refreshUserTokenRequest.getData();
				// The new token goes to both the global user and this activity's userVO, because
				// later requests read it from userVO.
				GlobalDataHolder.getInstance().getUserVO().setUserToken(reponseObj.getUserVO().getUserToken());
				userVO.setUserToken(reponseObj.getUserVO().getUserToken());
				// After a successful refresh the UGC sync starts again from the beginning.
				fetchUGCService();
			} else {
				refreshUserTokenRequest.fillError(mData);
				RefreshUserTokenResponse data = (RefreshUserTokenResponse) refreshUserTokenRequest.getData();
				showSessionExpiredAlert();
			}
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * saving collaborative data *
	 */

	public void saveCollabData() {
		SaveCollaborationDataRequest saveCollabDataRequest = new SaveCollaborationDataRequest(getApplicationContext(), bookVO, userVO);
		try {
			saveCollabDataRequest.getClient().execute(saveCollabDataRequest.getRequestMethod());
			mData = saveCollabDataRequest.getClient().getResponse();
			isRequestSuccessful = saveCollabDataRequest.isRequestSuccessful(mData);
			if (isRequestSuccessful) {
				saveCollabDataRequest.fillData(mData);
				SaveCollaborationDataResponse reponseObj = (SaveCollaborationDataResponse) saveCollabDataRequest.getData();
				ArrayList<Long> idarray = reponseObj.getUgcID();
				DatabaseManager.getInstance(getApplicationContext()).updateHighlightAfterCollabs(idarray);
			}
			fetchUgcCollabMappingData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**************************************************
	 * fetching Ugc Collab Mapping data *
	 ***************************************************/

	private void fetchUgcCollabMappingData() {
		FetchCollaborationShareDataRequest fetchCollabShareDataRequest = new FetchCollaborationShareDataRequest(getApplicationContext(),
				bookVO.getBookId(), userVO.getUserToken(), lastSyncedOn);
		try {
			fetchCollabShareDataRequest.getClient().execute(fetchCollabShareDataRequest.getRequestMethod());
			mData = fetchCollabShareDataRequest.getClient().getResponse();
			isRequestSuccessful = fetchCollabShareDataRequest.isRequestSuccessful(mData);
			if (isRequestSuccessful) {
				fetchCollabShareDataRequest.fillData(mData);
				FetchCollaborationShareDataResponse responseObj = (FetchCollaborationShareDataResponse) fetchCollabShareDataRequest.getData();
				new FetchCollaborationMappingDataHandler(getApplicationContext()).handleResponseRsponse(bookVO.getBookId(), userVO.getUserID(),
						responseObj.getFetchCollaborationShareDataList());

			}
			savePageTrackingData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * saving pagetracking data
	 */
	public void savePageTrackingData() {
		PageTrackingRequest pageTrackingRequest = new PageTrackingRequest(this, bookVO, userVO, GlobalDataHolder.getInstance().getCurrentPageVO());
		try {
			// Nothing is sent when the request body is null or empty.
			if (pageTrackingRequest.getClient().getJSONString() != null && pageTrackingRequest.getClient().getJSONString().length() > 0) {
				pageTrackingRequest.getClient().execute(pageTrackingRequest.getRequestMethod());
				mData = pageTrackingRequest.getClient().getResponse();
				isRequestSuccessful = pageTrackingRequest.isRequestSuccessful(mData);
				if (isRequestSuccessful) {
					pageTrackingRequest.fillData(mData);
					PageTrackingServiceResponse responseObj = (PageTrackingServiceResponse) pageTrackingRequest.getData();
					// Local tracking rows are deleted only after the server reports success, so
					// they stay stored when the upload fails.
					if (responseObj != null && responseObj.isSuccess())
						DatabaseManager.getInstance(getApplicationContext()).deletePageTrackingData(userVO.getUserID(), bookVO.getBookId());
				} else {
					pageTrackingRequest.fillError(mData);
					PageTrackingServiceResponse responseObj = (PageTrackingServiceResponse) pageTrackingRequest.getData();
					ServiceException response = responseObj.getErrorMessage();
					if (response != null) {
						if (!response.getInvalidFields().isEmpty()) {
							@SuppressWarnings("rawtypes")
							Map.Entry pairs = (Map.Entry) response.getInvalidFields().entrySet().iterator().next();
							// Unlike fetchUGCRequestError, this path only shows the expiry toast
							// and never refreshes the token.
							if (GlobalDataHolder.getInstance().getUserSettings().isAutoLogOffEnabled() && (Integer) pairs.getValue() == 103) {
								showSessionExpiredAlert();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to show session expired alert
	 */
	public void showSessionExpiredAlert() {
		// This is posted to the main looper so that the background sync steps can call it.
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				DialogUtils.displayToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		});
	}

	/**
	 * Method to show book error alert
	 */
	public void showBookErrorAlert() {
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				DialogUtils.showOKAlert(mAssetLayout, 1, PlayerActivity.this, getResources().getString(R.string.alert_error), getResources()
						.getString(R.string.alert_book_error), new OnDialogOkActionListner() {
					@Override
					public void onOKClick(View v) {
						// Confirming the alert closes the reader.
						finish();
					}
				});
			}
		});
	}

	public void dismissDialog() {
		// dismissAllowingStateLoss does not throw if the state has already been saved, for example
		// during a configuration change.
		if (mDialogForMydata != null && mDialogForMydata.isVisible())
			mDialogForMydata.dismissAllowingStateLoss();

		if (mDialogForToc != null && mDialogForToc.isVisible())
			mDialogForToc.dismissAllowingStateLoss();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup is dismissed because its position was computed for the old screen size.
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		GlobalDataHolder.getInstance().setScreenOrientation(Util.getDeviceOrientation(this));
		// The new display size is stored so that later page layout uses the rotated dimensions.
		GlobalDataHolder.getInstance().setPagesContainerWidth(getResources().getDisplayMetrics().widthPixels);
		GlobalDataHolder.getInstance().setPagesContainerHeight(getResources().getDisplayMetrics().heightPixels);
		unselectIcons();
		dismissDialog();
		ArrayList<String> tags = new ArrayList<String>();
		tags.add("toc");
		tags.add("mydata");
		// Fragments tagged "toc" and "mydata" are removed so they are not left over from the old
		// layout.
		Util.removeFragements(PlayerActivity.this, false, tags);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The measured sizes logged here can still be the pre-rotation values, because the new
		// layout params have not been laid out yet.
		Log.i("Orienatation ", " Height :" + webView.getMeasuredHeight() + " width :" + webView.getMeasuredWidth());
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The script call is posted so that it runs after the layout change queued above; it
			// happens only in landscape.
			webView.post(new Runnable() {
				@Override
				public void run() {
					engine.run(JSUtils.buildMethodInvoke("updatesticksVr"));
				}
			});
		}
	}
}

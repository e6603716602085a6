/*
 * Shows the book's pages as a thumbnail grid, with history back and forward buttons and a
 * page-number field that jumps to a typed display number. onCreateView inflates the layout and
 * runs initView, which wires the views, applies the icon font, loads the page list into the
 * adapter and applies the user's colors, in that order. Every path that finds a target page sets
 * it by page ID on the GlobalDataManager singleton's book data and then finishes the hosting
 * activity. The jump popup registers a configuration-change receiver while it is shown and
 * unregisters it when it is dismissed.
 */
package com.rentalio.bookreader.views.thumbnails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.thumbnails.QuickAction.OnDismissListener;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.ReceiverManager;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * The fragment is its own click, grid-item and touch listener, so onClick tells its sources apart
 * by view ID.
 */
public class MobileThumbFragment extends Fragment implements OnClickListener,
		OnItemClickListener, OnTouchListener {

	private GridView _thumbnailsGallery;
	private TextView _pageNumber;
	
	private RelativeLayout _etPageNavHolder;

	private PageThumbnailsAdapter _adapter;
	private boolean					_isGridViewScrollByUser;
	private Typeface				 _typeFace;
	/**
	 * Null until the page field is first tapped; each tap replaces it with a new popup.
	 */
	private QuickAction      _quickActionGotoPage;
	EditText 					_editPageNum;
	/**
	 * The view that the jump popup is shown against.
	 */
	private View 				_anchorView;

	private Button _pageHistPrevious = null;
	private Button _pageHistNext = null;
	private Button _imgbtnGoArrow = null;
	RelativeLayout _mainRelativeLayout;
	RelativeLayout _bottombarContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.thumbnail_layout_mobile,
				parent, false);
		initView(rootView);
		return rootView;
	}

	/**
	 * initViews must run first because the later steps use the fields and the adapter it creates.
	 */
	private void initView(View view) {
		initViews(view);
		setUpIconFonts();
		setData();
		setThemeColor();
	}

	/**
	 * Reloads the adapter from the full page collection. On the first call it attaches the adapter
	 * to the grid; on later calls it only notifies a change. It then reselects the current page.
	 */
	public void setData() {
		_adapter.setdata(GlobalDataManager.getInstance().getLocalBookData()
				.getAllPageColl());
		if (_thumbnailsGallery.getAdapter() == null)
			_thumbnailsGallery.setAdapter(_adapter);
		else
		_adapter.notifyDataSetChanged();
		setPageNo();
	}
	
	
	private void setThemeColor() {
		// Color.parseColor throws IllegalArgumentException if a stored color string cannot be
		// parsed, so each setting must hold a valid color.
		_mainRelativeLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_thumbnail_panel_background()));
		_bottombarContainer.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderFooter()));
		_pageNumber.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_thumbnail_panel_color()),
				new float[] { 0, 0, 2, 2, 2, 2, 0, 0 }, 2, Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_tab_color())));
	}

	private void initViews(View view) {
		_thumbnailsGallery = (GridView) view
				.findViewById(R.id.thumbnailsGallery);
		// This TextView has two roles: a tap on it opens the jump popup, and setPageNo gives it a
		// GO editor action.
		_pageNumber = (TextView) view.findViewById(R.id.etPageNav);
		_pageNumber.setOnClickListener(this);

		_pageHistPrevious = (Button) view.findViewById(R.id.btnHistoryPrevious);
		_pageHistPrevious.setOnClickListener(this);

		_anchorView = view.findViewById(R.id.gotoPopupAnchor);

		_imgbtnGoArrow = (Button) view.findViewById(R.id.btnGoArrow);
		_imgbtnGoArrow.setOnClickListener(this);

		_pageHistNext = (Button) view.findViewById(R.id.btnHistoryNext);
		_pageHistNext.setOnClickListener(this);

		// The adapter is created here but is attached to the grid only in setData.
		_adapter = new PageThumbnailsAdapter(getActivity().getBaseContext());
		_thumbnailsGallery.setOnItemClickListener(this);

		_mainRelativeLayout = (RelativeLayout) view.findViewById(R.id.pagenav_mainID);
		_bottombarContainer = (RelativeLayout)view.findViewById(R.id.controllersContainer);
		_bottombarContainer.setOnTouchListener(this);
		// The adapter is not attached yet at this point; setData calls setPageNo again once the
		// data is loaded.
		setPageNo();
	}

	/**
	 * Does nothing when no view exists yet. This is the case when newInstance calls it, because
	 * both null checks fail.
	 */
	public void setPageNo() {
		if (_pageNumber != null) {
			_pageNumber
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v,
								int actionId, KeyEvent event) {
							boolean consumed = false;
							if (actionId == EditorInfo.IME_ACTION_GO) {
								jumpToPageAction(_pageNumber.getText()
										.toString().trim());
								consumed = true;
							}
							return consumed;
						}
					});
			// With no history the hint is set at once and the grid scrolls to the first thumbnail.
			if (GlobalDataManager.getInstance().getHistoryStack().isEmpty()) {
				_pageNumber.setHint(getActivity().getResources().getString(
						R.string.thumbnail_nav_page));
				_thumbnailsGallery.smoothScrollToPosition(0);
			} else {
					// With zero delay the runnable still waits for the grid's message queue, so it
					// runs after the work already queued for the grid.
					_thumbnailsGallery.postDelayed(new Runnable() {
						@Override
						public void run() {
							_pageNumber.setHint(getActivity().getResources().getString(R.string.thumbnail_nav_page));
							// The grid position is the page ID minus one, so page ID 5 selects
							// position 4. The scroll below uses the same position.
							_thumbnailsGallery.setSelection(GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID() - 1);
							_thumbnailsGallery.smoothScrollToPosition(GlobalDataManager
									.getInstance().getLocalBookData().getCurrentPageID() - 1);
						}
					}, 0);
			}
		}
		// Runs whether or not history exists. Page ID 1 maps to grid position 0.
		if (_pageHistNext != null && _pageHistPrevious != null) {
			setHistoryButtonNavigationmode();
			_thumbnailsGallery.setSelection(GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID() - 1);
				_thumbnailsGallery.smoothScrollToPosition(GlobalDataManager
						.getInstance().getLocalBookData().getCurrentPageID() - 1);
		}
	}

	/**
	 * Re-enables both buttons at full opacity and then dims the ones that cannot move. With fewer
	 * than two history entries, both are disabled. Otherwise a history position of 1 disables
	 * previous, and a position equal to the stack size disables next. For example, with 3 entries,
	 * position 1 leaves only next usable and position 3 leaves only previous usable.
	 */
	public void setHistoryButtonNavigationmode() {
		_pageHistNext.setEnabled(true);
		_pageHistPrevious.setEnabled(true);
		_pageHistNext.setAlpha(1);
		_pageHistPrevious.setAlpha(1);
		if (GlobalDataManager.getInstance().getHistoryStack().size() < 2) {
			_pageHistNext.setAlpha(0.5f);
			_pageHistPrevious.setAlpha(0.5f);
			_pageHistNext.setEnabled(false);
			_pageHistPrevious.setEnabled(false);
		} else {
			if (GlobalDataManager.getInstance().getHistoryStack().size() > 0) {
				if (GlobalDataManager.getInstance().getHistoryStackPosition() - 1 == 0) {
					_pageHistPrevious.setAlpha(0.5f);
					_pageHistPrevious.setEnabled(false);
				}
			}
			if (GlobalDataManager.getInstance().getHistoryStackPosition() == GlobalDataManager
					.getInstance().getHistoryStack().size()) {
				_pageHistNext.setAlpha(0.5f);
				_pageHistNext.setEnabled(false);
			}
		}
	}

	/**
	 * Gives the three buttons glyph texts in the icon typeface, colors them with the thumbnail
	 * panel color and gives them transparent backgrounds. setAllCaps(false) stops the platform
	 * from uppercasing the glyph text, which would change the characters the font draws.
	 */
	private void setUpIconFonts() {
		_typeFace = Typefaces.get(getActivity().getBaseContext(), getActivity()
				.getResources().getString(R.string.kitaboo_font_file_name));
		_pageHistPrevious.setTypeface(_typeFace);
		_pageHistPrevious.setAllCaps(false);
		_pageHistPrevious.setText(PlayerUIConstants.TG_HISTORY_PREV_IC_TEXT);

		_pageHistPrevious.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_thumbnail_panel_color()));
		_pageHistPrevious.setBackgroundColor(Color.TRANSPARENT);
		_pageHistNext.setTypeface(_typeFace);
		_pageHistNext.setAllCaps(false);
		_pageHistNext.setText(PlayerUIConstants.TG_HISTORY_NEXT_IC_TEXT);
		_pageHistNext.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_thumbnail_panel_color()));
		_pageHistNext.setBackgroundColor(Color.TRANSPARENT);
		_imgbtnGoArrow.setTypeface(_typeFace);
		_imgbtnGoArrow.setAllCaps(false);
		_imgbtnGoArrow.setText(PlayerUIConstants.TG_GO_ARROW_IC_TEXT);
		_imgbtnGoArrow.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_thumbnail_panel_color()));
		_imgbtnGoArrow.setBackgroundColor(Color.TRANSPARENT);

	}

	/**
	 * Stores the tool's name under "data". The setPageNo call runs before any view exists, so it
	 * changes nothing.
	 */
	public static MobileThumbFragment newInstance(ToolsAdapter.TOOL tool) {
		MobileThumbFragment fragmentFirst = new MobileThumbFragment();
		Bundle args = new Bundle();
		args.putString("data", tool.toString());
		fragmentFirst.setArguments(args);
		fragmentFirst.setPageNo();
		return fragmentFirst;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnHistoryPrevious) {
			// A result of -1 means there is no earlier history entry, and the click is then
			// ignored.
			int pageID = GlobalDataManager.getInstance().getPreviousHistoryPage();
			if (pageID != -1) {
				// Turns auto-fling on and clears the history-record flag before the page changes.
				GlobalDataManager.getInstance().setAutoFling(true);
				GlobalDataManager
						.getInstance()
						.setHistoryNavigationRecordRequired(
								false);
				GlobalDataManager
						.getInstance()
						.getLocalBookData()
						.setCurrentPageByPageID(
								pageID,
								true, 11);
				getActivity().finish();
			}
		} else if (v.getId() == R.id.btnHistoryNext) {
			// The same steps as for the previous button, but the page comes from the forward side
			// of the history.
			int pageID = GlobalDataManager.getInstance().getNextHistoryPage();
			if (pageID != -1) {
				GlobalDataManager.getInstance().setAutoFling(true);
				GlobalDataManager
						.getInstance()
						.setHistoryNavigationRecordRequired(
								false);
				GlobalDataManager
						.getInstance()
						.getLocalBookData()
						.setCurrentPageByPageID(
								pageID,
								true, 12);
				getActivity().finish();
			}
		}  else if (v.getId() == R.id.etPageNav) {
			// Shows the keyboard for the tapped field and then builds and shows the jump popup.
			Utils.showKeyboard(getActivity(), v);
			openJumpToPageView();
		} else if (v.getId() == R.id.btnGoArrow) {
			// The arrow acts only when history exists. It reads the number typed into the main
			// field, not the one in the popup.
			if (!GlobalDataManager.getInstance().getHistoryStack().isEmpty()) {
				jumpToPageAction(_pageNumber.getText().toString().trim());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes straight into the same collection that setData gives the
		// adapter. Auto-fling is turned off here, unlike the history buttons, which turn it on.
		UserPageVO pageVO =  (UserPageVO)GlobalDataManager.getInstance().getLocalBookData().getAllPageColl().get(position);
			GlobalDataManager.getInstance().setAutoFling(false);
			GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageVO.getPageID(), true, 13);
		getActivity().finish();
	}


	/**
	 * Converts a display number to a page ID. Any negative result shows a "page not found" toast,
	 * and the screen stays open.
	 */
	private void jumpToPageAction(String pageDisplayNo) {
		int pageID = GlobalDataManager.getInstance().getLocalBookData().getCurrPageIDByDisplayNum(pageDisplayNo);
		if (pageID > -1) {
				GlobalDataManager.getInstance().getLocalBookData()
						.setCurrentPageByPageID(pageID, true, 14);
				// Dismissing the popup runs its dismiss listener, which unregisters the receiver
				// before the activity finishes.
				if (_quickActionGotoPage != null && _quickActionGotoPage.isShowing())
					_quickActionGotoPage.dismiss();
				getActivity().finish();
		} else {
			DialogUtils.displayToast(getActivity().getBaseContext(),
					getResources().getString(R.string.page_not_found),
					Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}

	/**
	 * Returning true consumes every touch on the bottom bar.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	@SuppressWarnings("deprecation")
	private void openJumpToPageView(){
		_quickActionGotoPage = new QuickAction(getActivity());
		_quickActionGotoPage.setAlertLayout(R.layout.jump_to_page);
		_quickActionGotoPage.getArrowUp().setImageResource(R.drawable.transparent);
		_quickActionGotoPage.getArrowDown().setImageResource(R.drawable.transparent);
		_quickActionGotoPage.getDialog().setCanceledOnTouchOutside(true);		
		Utils.showKeyboard(getActivity(),getView());
		Button goToButton = (Button)_quickActionGotoPage.findViewById(R.id.imgbtnnext);
		goToButton.setTypeface(_typeFace);
		goToButton.setAllCaps(false);
		goToButton.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_icon_color()));
		 _editPageNum = (EditText)_quickActionGotoPage.findViewById(R.id.editpageno);
		 _editPageNum.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_thumbnail_panel_color()),
					new float[] { 0, 0, 2, 2, 2, 2, 0, 0 }, 2, Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_thumbnail_panel_color())));
		 // Gaining focus brings up the keyboard again.
		 _editPageNum.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					Utils.showKeyboard(getContext(), v);
			}
		 });
		 _editPageNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean consumed = false;
					if (actionId == EditorInfo.IME_ACTION_GO) {
						jumpToPageAction(_editPageNum.getText().toString().trim());
						consumed = true;
					}
					return consumed;
		        }
		    });
		goToButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToPageAction(_editPageNum.getText().toString().trim());
			}
		});
		// Showing the popup hides the arrow and the page field and registers the receiver. Any
		// exception here is printed and ignored, so the popup's listeners are still set
		// afterwards.
		try{  
			_quickActionGotoPage.show(_anchorView);
			_imgbtnGoArrow.setVisibility(View.INVISIBLE);
			_pageNumber.setVisibility(View.INVISIBLE);;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			ReceiverManager.getInstance(getActivity()).registerReceiver(onPageThumbnailConfigChange,filter);
			}catch (Exception e) {
			e.printStackTrace();
			}
		// Undoes the steps in the try block: it unregisters the receiver and makes the arrow and
		// the page field visible again.
		_quickActionGotoPage.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ReceiverManager.getInstance(getActivity()).unregisterReceiver(onPageThumbnailConfigChange);
				_imgbtnGoArrow.setVisibility(View.VISIBLE);
				_pageNumber.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * On a configuration change it closes any open popup, which restores the hidden views through
	 * the dismiss listener. It hides the keyboard only while the fragment is still attached to an
	 * activity.
	 */
	BroadcastReceiver onPageThumbnailConfigChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				if (_quickActionGotoPage != null && _quickActionGotoPage.isShowing())
					_quickActionGotoPage.dismiss();
				if (_pageNumber != null && getActivity() != null) {
					Utils.hideKeyboard(getActivity());
				}
			}
		}
	};
}

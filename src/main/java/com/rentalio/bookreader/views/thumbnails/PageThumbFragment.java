/*
 * Shows a grid of page thumbnails for the open book, with buttons to step back and forward through
 * the reading history and a dialog to jump to a page by its display number. The grid, the history
 * buttons and the page-number hint all read shared state from the GlobalDataManager singleton: the
 * page collection, the history stack and the position within it. A thumbnail tap, a history button
 * and the jump dialog each end in setCurrentPageByPageID, and each passes its own trailing code
 * (15 to 18). The views must be built in onCreateView before setData or setPageNo can touch the
 * grid.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.ReceiverManager;
import com.rentalio.kitaboocloud.controller.UserController;

public class PageThumbFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	private GridView	          _thumbnailsGallery;
	private View                	_anchorView;
	private PageThumbnailsAdapter _adapter;
	private TextView 	          _pageNumber;
	private QuickAction          _quickActionGotoPage;
	private Button 	          _pageHistPrevious	= null;
	private Button 	          _pageHistNext		= null;
	private Button 	          _imgbtnGoArrow 	= null;
	private Typeface             _typeFace;
	
	
	/**
	 * The main layout takes the theme background colour; the bottom bar gets this fragment as its
	 * touch listener.
	 */
	RelativeLayout 				_mainRelativeLayout,_bottombarContainer;
	
	public PageThumbFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = null;
		
			// Inflate the layout for this fragment
	    	 view = inflater.inflate(R.layout.thumbnail_layout_tablet, container, false);
	    	 initView(view);
		return view;
	 
	}
	
	/**
	 * The order matters: setUpIconFonts, setData and setThemeColor all dereference views or the
	 * adapter that initViews creates.
	 */
	private void initView(View view){
		initViews(view);
		setUpIconFonts();
		setData();
		setThemeColor();
	}

	/**
	 * The first call attaches the adapter. Later calls only notify it, so the grid keeps its
	 * adapter and just redraws with the reloaded collection. The page hint and selection are then
	 * refreshed.
	 */
	public void setData(){
		_adapter.setdata(GlobalDataManager.getInstance().getLocalBookData().getAllPageColl());
		if(_thumbnailsGallery.getAdapter() == null)
			_thumbnailsGallery.setAdapter(_adapter);
		else
			_adapter.notifyDataSetChanged();
		setPageNo();	
	}

	private void setThemeColor() {

    	// The colour arrives from user settings as a string, and Color.parseColor throws
    	// IllegalArgumentException if it cannot parse it.
    	_mainRelativeLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_thumbnail_panel_background()));

	}

	private void initViews(View view) {

		_thumbnailsGallery = (GridView) view.findViewById(R.id.thumbnailsGallery);
		
		_pageNumber = (TextView) view.findViewById(R.id.etPageNav);
		_pageNumber.setOnClickListener(this);
		
		_pageHistPrevious =  (Button) view.findViewById(R.id.btnHistoryPrevious);
		_pageHistPrevious.setOnClickListener(this);

		_anchorView = view.findViewById(R.id.gotoPopupAnchor);
		_imgbtnGoArrow = (Button) view.findViewById(R.id.btnGoArrow);
		_imgbtnGoArrow.setOnClickListener(this);
		
		_pageHistNext =  (Button) view.findViewById(R.id.btnHistoryNext);
		_pageHistNext.setOnClickListener(this);
		
		// The adapter constructor reads the book ID and ISBN from GlobalDataManager, so the local
		// book data must already be loaded.
		_adapter = new PageThumbnailsAdapter(this.getActivity().getBaseContext());
		_thumbnailsGallery.setOnItemClickListener(this);
		
        _mainRelativeLayout = (RelativeLayout) view.findViewById(R.id.pagenav_mainID);
		_bottombarContainer = (RelativeLayout) view.findViewById(R.id.controllersContainer);
		// onTouch returns true, so touches on the controller bar are consumed here and never reach
		// views beneath it.
		_bottombarContainer.setOnTouchListener(this);
		
		setPageNo();

	}

	/**
	 * With an empty history this shows the generic hint and scrolls to the top. Otherwise the hint
	 * becomes the display number of the last history page, and that page is selected in the grid
	 * at position page ID minus one; for example, page ID 5 selects position 4.
	 */
	public void setPageNo() {

		if (this._pageNumber != null) {
			if (GlobalDataManager.getInstance().getHistoryStack().isEmpty()) {
				this._pageNumber.setHint(this.getActivity().getResources().getString(R.string.thumbnail_nav_page));
				_thumbnailsGallery.smoothScrollToPosition(0);
			}
			else {
				// A zero delay still moves the update onto the grid's UI-thread queue instead of
				// running it inline.
				_thumbnailsGallery.postDelayed(new Runnable() {
					@Override
					public void run() {
						_pageNumber.setHint(GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(GlobalDataManager.getInstance().getHistoryStack().getLast()));
						_thumbnailsGallery.setSelection(GlobalDataManager.getInstance().getHistoryStack().getLast()-1);
					}
				}, 0);
			}
		}

		if (this._pageHistNext != null && this._pageHistPrevious != null) {
			setHistoryButtonNavigationmode();
		}

	}

	/**
	 * Both buttons start enabled and are then dimmed case by case. The history position acts as
	 * 1-based. With 3 entries, position 1 disables previous only, and position 3 disables next
	 * only. With fewer than 2 entries, both are disabled.
	 */
	public void setHistoryButtonNavigationmode() {
		
		this._pageHistNext.setEnabled(true);
		this._pageHistPrevious.setEnabled(true);
		this._pageHistNext.setAlpha(1.0F);
		this._pageHistPrevious.setAlpha(1.0F);

		if (GlobalDataManager.getInstance().getHistoryStack().size() < 2) {
			this._pageHistNext.setAlpha(0.5F);
			this._pageHistPrevious.setAlpha(0.5F);
			this._pageHistNext.setEnabled(false);
			this._pageHistPrevious.setEnabled(false);
		}

		else {
			
			// This position test is true only when the position is 1, the first history entry.
			if ((GlobalDataManager.getInstance().getHistoryStack().size() > 0) && (GlobalDataManager.getInstance().getHistoryStackPosition() - 1 == 0)) {

				this._pageHistPrevious.setAlpha(0.5F);
				this._pageHistPrevious.setEnabled(false);

			}

			if ( GlobalDataManager.getInstance().getHistoryStackPosition() == GlobalDataManager.getInstance().getHistoryStack().size()) {

				this._pageHistNext.setAlpha(0.5F);
				this._pageHistNext.setEnabled(false);

			}

		}
	}

	private void setUpIconFonts() {

		// The button icons are glyphs drawn as text in this font. setAllCaps(false) stops the
		// glyph characters from being upper-cased into different characters.
		this._typeFace = Typefaces.get(this.getActivity().getBaseContext(), getActivity().getResources().getString(R.string.kitaboo_font_file_name));

		this._pageHistPrevious.setTypeface(this._typeFace);
		this._pageHistPrevious.setAllCaps(false);
		this._pageHistPrevious.setText(PlayerUIConstants.TG_HISTORY_PREV_IC_TEXT);
		this._pageHistPrevious.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderMenuIconsColor()));
		this._pageHistPrevious.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderMenuIconBackground()));


		this._pageHistNext.setTypeface(this._typeFace);
		this._pageHistNext.setAllCaps(false);
		this._pageHistNext.setText(PlayerUIConstants.TG_HISTORY_NEXT_IC_TEXT);
		this._pageHistNext.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderMenuIconsColor()));
		this._pageHistNext.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderMenuIconBackground()));

		this._imgbtnGoArrow.setTypeface(this._typeFace);
		this._imgbtnGoArrow.setAllCaps(false);
		this._imgbtnGoArrow.setText(PlayerUIConstants.TG_GO_ARROW_IC_TEXT);
		this._imgbtnGoArrow.setTextColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderMenuIconsColor()));
		this._imgbtnGoArrow.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().getReaderMenuIconBackground()));

	}

	// Store instance variables based on arguments passed
	public static PageThumbFragment newInstance(ToolsAdapter.TOOL tool) {
		PageThumbFragment fragmentFirst = new PageThumbFragment();
		Bundle args = new Bundle();
		args.putString("data", tool.toString());
		fragmentFirst.setArguments(args);
		// On a new instance every view field is still null, so both guarded blocks in setPageNo
		// are skipped and this call has no visible effect.
		fragmentFirst.setPageNo();
		return fragmentFirst;
	}

	@Override
	public void onClick(View v) {
	     
		// -1 is the value the history getters return when there is no page in that direction. In
		// that case nothing happens.
		int pageID = -1;

   		if(v.getId() == R.id.btnHistoryPrevious){
   		  
   		   pageID = GlobalDataManager.getInstance().getPreviousHistoryPage();
   		   
	       if (pageID != -1) {
			  // Both flags are set before the page change so they are already in place when
			  // setCurrentPageByPageID acts on it.
			  GlobalDataManager.getInstance().setAutoFling(true);
			  GlobalDataManager.getInstance().setHistoryNavigationRecordRequired(false);
			  GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID,true,15);
			 }
	
   		}else if(v.getId() == R.id.btnHistoryNext){
	       
	    	pageID = GlobalDataManager.getInstance().getNextHistoryPage();
			
			if (pageID != -1) {
				GlobalDataManager.getInstance().setAutoFling(true);
				GlobalDataManager.getInstance().setHistoryNavigationRecordRequired(false);
				GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID,true,16);
			}
	
   		}else if(v.getId() == R.id.etPageNav){
	    	
   			openJumpToPageView();
   			
   		}else if(v.getId() == R.id.btnGoArrow){
   			
   				// jumpToPageAction expects a display number, so the last history page ID is turned
   				// back into its display number first. With an empty history the button does
   				// nothing.
   				if (!GlobalDataManager.getInstance().getHistoryStack().isEmpty()) {
    			jumpToPageAction(GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(GlobalDataManager.getInstance().getHistoryStack().getLast()));
    		}
    		
   		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// The position indexes the same collection that setData handed to the adapter, so a grid
		// cell maps straight to its page.
		UserPageVO currentpage = GlobalDataManager.getInstance().getLocalBookData().getAllPageColl().get(position);
		Integer tapped_page_id = currentpage.getPageID();
		GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(tapped_page_id,true,17);
	}


	

	/**
	 * A new QuickAction is built on each open, and its arrows are hidden with a transparent
	 * drawable. While it is shown, a configuration-change receiver is registered, and the dismiss
	 * listener unregisters it.
	 */
	private void openJumpToPageView(){

		this._quickActionGotoPage = new QuickAction(getActivity());
		this._quickActionGotoPage.setAlertLayout(R.layout.jump_to_page);
		this._quickActionGotoPage.getArrowUp().setImageResource(R.drawable.transparent);
		this._quickActionGotoPage.getArrowDown().setImageResource(R.drawable.transparent);
		this._quickActionGotoPage.getDialog().setCanceledOnTouchOutside(true);
		Button btnDialogGoNext = (Button)this._quickActionGotoPage.findViewById(R.id.imgbtnnext);
		btnDialogGoNext.setTypeface(this._typeFace);
		btnDialogGoNext.setAllCaps(false);
		btnDialogGoNext.setTextColor(PlayerUIConstants.TG_GO_ARROW_IC_UNSELECTED_FC);
		btnDialogGoNext.setBackgroundColor(PlayerUIConstants.TG_GO_ARROW_IC_UNSELECTED_BGC);
		// This is kept in a field so the configuration receiver can hide the keyboard from it
		// later.
		_editPageNum = (EditText)this._quickActionGotoPage.findViewById(R.id.editpageno);

		_editPageNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				// Only the Go action is handled here; returning false for any other action leaves
				// it to default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					jumpToPageAction(_editPageNum.getText().toString().trim());
					handled = true;
				}
				return handled;
			}
		});
		
		btnDialogGoNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				jumpToPageAction(_editPageNum.getText().toString().trim());
			}
		});

		// If show throws, the exception is printed and the rest of this block is skipped. The
		// receiver is then not registered, and the page number and Go arrow stay visible.
		try {

			this._quickActionGotoPage.show(_anchorView);
			this._imgbtnGoArrow.setVisibility(RelativeLayout.INVISIBLE);
			this._pageNumber.setVisibility(RelativeLayout.INVISIBLE);

			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			ReceiverManager.getInstance(getActivity()).registerReceiver(onPageThumbnailConfigChange, filter);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// On dismiss the fragment undoes what a successful show did: it unregisters the receiver
		// and makes the hidden views visible again.
		this._quickActionGotoPage.setOnDismissListener(new QuickAction.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				ReceiverManager.getInstance(getActivity()).unregisterReceiver(onPageThumbnailConfigChange);
				_imgbtnGoArrow.setVisibility(RelativeLayout.VISIBLE);
				_pageNumber.setVisibility(RelativeLayout.VISIBLE);
				}
		});
	}
	
	/**
	 * The display number is looked up as typed, after trimming. A result below 0 means no page
	 * matches, and a toast is shown instead of navigating.
	 */
	private void jumpToPageAction(String pageNum){
			
		int pageid = GlobalDataManager.getInstance().getLocalBookData().getCurrPageIDByDisplayNum(pageNum);
		
		if(pageid > -1){
			
			GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageid,true,18);
		
		    // The Go arrow path can reach here before any dialog was ever opened, so the field may
		    // still be null.
		    if (this._quickActionGotoPage != null) {
		        this._quickActionGotoPage.dismiss();
		    }
		    
		}else {
		
			DialogUtils.displayToast(this.getActivity().getBaseContext(), getResources().getString(R.string.page_not_found),Toast.LENGTH_SHORT,17);
		}
	}

	/**
	 * On a configuration change, such as a rotation, the open dialog is closed and the soft
	 * keyboard is hidden from the page field.
	 */
	BroadcastReceiver onPageThumbnailConfigChange = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)){
				
				_quickActionGotoPage.dismiss();
				
				if(_editPageNum != null){
					Utils.hideKeyboard(getActivity(), _editPageNum);
				}
			}
		}
	};
	
	EditText _editPageNum;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch is reported as handled.
		return true;
	}


}

/*
 * A text button that draws a bookmark glyph from an icon font and, when tapped during normal page
 * navigation, opens a bookmark edit popup anchored to itself. setData binds a page and its
 * bookmark, and setBookMarkVisibility picks the added or default glyph and color from whether the
 * bookmark has a title. The popup created on click is kept in a field so that destroy, a window
 * visibility change or a configuration change can dismiss it. All three constructors go through
 * init, so styling and the click listener are set however the view is created.
 */
package com.rentalio.bookreader.views.bookmark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

public class BookMarkManagerView extends Button implements
		View.OnClickListener {

	BookMarkVO mBookmarkVO;
	UserPageVO mPageVO;
	Context mContext;
	/**
	 * Null until the first qualifying click; each such click replaces it with a new popup.
	 */
	BookMarkQuickAction mBookMarkQuickAction;

	public BookMarkManagerView(Context context) {
		super(context);
		init(context);
	}

	public BookMarkManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BookMarkManagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		this.setAllCaps(false);
		this.setOnClickListener(this);
		setUpIconFonts();
	}

	/**
	 * Clears the default button background and padding so only the glyph shows, on a fixed
	 * background color. setZ exists only from API 21, hence the version check; older devices skip
	 * it.
	 */
	@SuppressLint("NewApi")
	private void setUpIconFonts() {
		Typeface _typeFace = Typefaces.get(mContext, mContext.getResources()
				.getString(R.string.kitaboo_font_file_name));
		setAllCaps(false);
		setTypeface(_typeFace);
		setBackgroundDrawable(null);
		setPadding(0, 0, 0, 0);
		this.setBackgroundColor(PlayerUIConstants.BM_IC_UNSELECTED_BGC);

		this.setText(PlayerUIConstants.BM_IC_TEXT);
		float dpi = mContext.getResources().getDisplayMetrics().densityDpi;
		setTextSize(TypedValue.COMPLEX_UNIT_SP,
				PlayerUIConstants.BM_IC_FONT_SIZE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setZ(1);
		}
	}

	/**
	 * pageVO and the bookmark it returns must be non-null, because setBookMarkVisibility reads the
	 * bookmark's title straight away.
	 */
	public void setData(UserPageVO pageVO) {
		mPageVO = pageVO;
		mBookmarkVO = mPageVO.getBookMark();

		setBookMarkVisibility();

	}

	public BookMarkVO getBookMarkVO() {
		return mBookmarkVO;
	}

	public UserPageVO getPageVO() {
		return mPageVO;
	}

	@Override
	public void onClick(View v) {
		// The popup opens only in navigation mode, and only when neither read-to-me nor read-aloud
		// autoplay is running. Before it opens, the toolbar and any other popup are closed and the
		// floating HTML window is minimized. The approximate keyboard height is passed along, so
		// the window's marker sits at least that high.
		if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.NAVIGATION
				&& !GlobalDataManager.getInstance().getLocalBookData().isReadToMe()
				&& !GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay()) {
			GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
			GlobalDataManager.getInstance().getLocalBookData().closePopUp();
			FloatingHTMLViewService
					.forceMinimize((int) getResources().getDimension(
							R.dimen.keyboard_approx_height));

			mBookMarkQuickAction = new BookMarkQuickAction(mContext, this);
			mBookMarkQuickAction.setAlertLayout(R.layout.bookmark_edit_alert);
			mBookMarkQuickAction.getArrowUp().setImageBitmap(null);
			mBookMarkQuickAction.getArrowUp().setBackgroundResource(
					R.drawable.bookmark_arrow);
			mBookMarkQuickAction.showBookMark(v);
		}
		
		// Runs on every click, whether or not the popup opened.
		GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(2);
	}

	public void setBookMarkVisibility() {
		// TextUtils.isEmpty treats null and an empty title alike, so an untitled bookmark shows
		// the plain glyph. A title switches to the added glyph and the selected color.
		if (!TextUtils.isEmpty(mBookmarkVO.getBookmarkTitle())) {
			setText(PlayerUIConstants.BM_IC_ADDED_TEXT);
			setTextColor(android.graphics.Color.parseColor(UserController
					.getInstance(getContext()).getUserSettings()
					.get_reader_bookmark_selected_color()));

		} else {
			setText(PlayerUIConstants.BM_IC_TEXT);
			setTextColor(android.graphics.Color.parseColor(UserController
					.getInstance(getContext()).getUserSettings()
					.get_reader_bookmark_default_color()));

		}
		
		
	}

	public void destroy() {
		if(mBookMarkQuickAction != null){
			mBookMarkQuickAction.dismiss();
		}
		
	}
	
	/**
	 * Dismisses with configChanged set to false, while onConfigurationChanged below passes true,
	 * so the popup is told which of the two caused the dismissal.
	 */
	@Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(mBookMarkQuickAction != null){
        	mBookMarkQuickAction.setConfigChanged(false);
        	mBookMarkQuickAction.dismiss();
        }     
    }
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
					if(mBookMarkQuickAction != null){
					mBookMarkQuickAction.setConfigChanged(true);
					mBookMarkQuickAction.dismiss();
					}		
	}
}

/*
 * Acts as the bookmark toggle button on a page and draws its icon as a glyph from the app's icon
 * font. All three constructors funnel into init, which makes the button its own click listener and
 * applies the font, glyph and default color. setData binds the page and bookmark and switches
 * glyph and color between the added and default states, using the user's settings. A click opens a
 * BookMarkQuickAction popup for the bound page and bookmark, anchored to the button.
 */
package com.rentalio.epubreader.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.datamodel.BookMarkVO;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

public class BookMarkManagerView extends Button implements View.OnClickListener {

	Context mContext;
	BookMarkQuickAction mBookMarkQuickAction;
	PageVO mPageVO;

	BookMarkVO mBookmarkVO;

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

		// Starts with an empty bookmark, so getBookMarkVO returns an object even before setData is
		// called.
		mBookmarkVO = new BookMarkVO();

		setAllCaps(false);

		setOnClickListener(this);

		setUpIconFonts();
	}

	@SuppressLint("NewApi")
	private void setUpIconFonts() {
		Typeface typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
		setAllCaps(false);
		setTypeface(typeFace);

		// The background drawable is cleared and the padding zeroed so the glyph fills the button;
		// the unselected background color set below then applies.
		setBackgroundDrawable(null);
		setPadding(0, 0, 0, 0);
		setText(PlayerUIConstants.BM_IC_TEXT);
		setTextColor(Color.parseColor(UserController.getInstance(getContext())
				.getUserSettings().get_reader_bookmark_default_color()));
		setBackgroundColor(PlayerUIConstants.BM_IC_UNSELECTED_BGC);
		setTextSize(TypedValue.COMPLEX_UNIT_SP,
				PlayerUIConstants.BM_IC_FONT_SIZE);

		// setZ exists only from API 21, so older devices skip the elevation; this is why NewApi is
		// suppressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setZ(1);
		}
	}

	/**
	 * isBookMarkAvail alone decides the glyph and color; the page and bookmark are stored exactly
	 * as given.
	 */
	public void setData(PageVO pageVO, BookMarkVO bookmarkVO,
			boolean isBookMarkAvail) {
		mPageVO = pageVO;

		mBookmarkVO = bookmarkVO;

		if (isBookMarkAvail) {
			setText(PlayerUIConstants.BM_IC_ADDED_TEXT);
			setTextColor(Color.parseColor(UserController
					.getInstance(mContext).getUserSettings()
					.get_reader_bookmark_selected_color()));
		} else {
			setText(PlayerUIConstants.BM_IC_TEXT);
			setTextColor(Color.parseColor(UserController
					.getInstance(getContext()).getUserSettings()
					.get_reader_bookmark_default_color()));
		}
	}

	public BookMarkVO getBookMarkVO() {
		return mBookmarkVO;
	}

	@Override
	public void onClick(View v) {

		// A new popup is built on each click from the current page and bookmark, so it always
		// reflects the latest setData call.
		mBookMarkQuickAction = new BookMarkQuickAction(mContext, this, mPageVO,
				mBookmarkVO);

		mBookMarkQuickAction.setAlertLayout(R.layout.bookmark_edit_alert);

		// Clearing the bitmap leaves only the bookmark arrow background as the popup's pointer.
		mBookMarkQuickAction.getArrowUp().setImageBitmap(null);
		mBookMarkQuickAction.getArrowUp().setBackgroundResource(
				R.drawable.bookmark_arrow);

		mBookMarkQuickAction.showBookMark(v);
	}

	@SuppressWarnings("unused")
	private void onDelete() {
	}

	@SuppressWarnings("unused")
	private void onSave() {
	}

	public void destroy() {
	}



	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);

	}



	/**
	 * This method is called when the configuration changes
	 * 
	 * @param newConfig
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

}

package com.rentalio.bookreader.view.highlight;

import android.content.Context;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.interfaces.IStickyNoteListener;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * The note icon of a highlight on a page. The owner's notes show the normal or the important
 * colours, other users' notes the read-only colours. A confirmed tap opens the note and a long
 * press starts moving it, both through the listener.
 */
public class StickyNoteButton extends TextView implements IAssetView {

	private HighlightVO mHighlightVO;
	private boolean mIsZoomable = false;
	private IStickyNoteListener mListener;
	private GestureDetector mGestureDetector;

	public StickyNoteButton(Context context) {
		super(context);
		setTypeface(Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name)));
		setAllCaps(false);
		setGravity(Gravity.CENTER);
		setIncludeFontPadding(false);
		// The glyph fills most of the icon box, which is link_ic_size grown with the screen density.
		float density = context.getResources().getDisplayMetrics().densityDpi;
		float iconSize = context.getResources().getInteger(R.integer.link_ic_size) * (density / (PlayerUIConstants.BASE_DPI * 1.0f));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.7f);
		setText(PlayerUIConstants.SN_TEXT_IC_TEXT);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onStickyNoteSingleTapConfirmed(StickyNoteButton.this);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mListener != null) {
					mListener.onLongPress(StickyNoteButton.this);
				}
			}
		});
	}

	@Override
	public void setData(IDrawableVO vo, boolean isUser) {
		mHighlightVO = (HighlightVO) vo;
		if (mHighlightVO.getCreatedByUserVO() != null
				&& mHighlightVO.getCreatedByUserVO().getUserID() == UserController.getInstance(getContext()).getUserVO().getUserID()) {
			if (mHighlightVO.isImportant()) {
				setTextColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_FC);
				setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_BGC);
			} else {
				setTextColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_FC);
				setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_BGC);
			}
		} else {
			setTextColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_FC);
			setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_BGC);
		}
	}

	@Override
	public IDrawableVO getData() {
		return mHighlightVO;
	}

	@Override
	public boolean isZoomable() {
		return mIsZoomable;
	}

	@Override
	public void setZoomable(boolean value) {
		mIsZoomable = value;
	}

	/**
	 * The icon keeps its size at every zoom; the parent layout moves it with the page.
	 */
	@Override
	public void setZoomScale(float zoomScale) {
	}

	public void setListener(IStickyNoteListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}

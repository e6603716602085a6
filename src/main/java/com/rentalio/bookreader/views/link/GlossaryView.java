/*
 * Shows a clickable glossary marker on a page and opens a GlossaryViewPopUpWindow for it. setData
 * stores the LinkVO and its flexible flag; a later tap stops any inline video. In pen mode or
 * sticky-note mode, the tap shows a toast instead of opening the popup. Otherwise it builds the
 * popup from the stored LinkVO, or reuses it, and shows it under the view, shifted so it stays on
 * screen horizontally. The view then registers with the book data as a popup visibility listener,
 * so closePopUp can dismiss the popup and drop it.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.listener.PopUpVisibilityListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.notifier.GlobalDataManager.PlayerState;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

/*** This class will handle Glossary View UI.*/
public class GlossaryView extends FrameLayout implements IAssetView, IDestroyable, View.OnClickListener, PopUpVisibilityListener {

	private View mView;
	private Context mContext;
	private Typeface _typeFace;
	private LinkVO mObjVO;
	private boolean mIsZoomable = false;
	private GlossaryViewPopUpWindow mPopUpWindow = null;
	private View view;

	private LayoutInflater inflater;
	private LinkManager _linkManager;

	public GlossaryView(Context context) {
		super(context);

		this.mContext = context;
		// The layout is inflated without a parent and added as this frame's only child, so the
		// frame hosts it.
		mView = LayoutInflater.from(getContext()).inflate(R.layout.link_glossary_view, null);
		mView.findViewById(R.id.viewdivider).setBackgroundColor(Color.BLUE);
		addView(mView);
		// The whole frame is the tap target; every tap goes through onClick to
		// initializeGlossaryPopUp.
		setOnClickListener(this);
		_linkManager = new LinkManager(mContext);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public IDrawableVO getData() {
		return mObjVO;
	}

	@Override
	public void setData(IDrawableVO vo, boolean isFrom) {
		// The cast requires a LinkVO; any other IDrawableVO throws ClassCastException here.
		mObjVO = (LinkVO) vo;
		setZoomable(vo.isFlexible());

	}

	@Override
	public boolean isZoomable() {
		return mIsZoomable;
	}

	@Override
	public void setZoomable(boolean val) {
		mIsZoomable = val;

	}

	@Override
	public void setZoomScale(float val) {

		// The layout request is posted, so it runs on the view's thread after the current pass
		// rather than inside it.
		post(new Runnable() {

			@Override
			public void run() {
				mView.requestLayout();
			}
		});

	}

	@Override
	public void destroy() {

	}

	@Override
	public void onClick(View v) {
		initializeGlossaryPopUp();
	}

	private void initializeGlossaryPopUp() {

		// Playback is stopped only when both the player reference and its helper exist, which
		// avoids a null dereference.
		if (InlineVideoHelper.getVideoInstance(mContext).getPlayerRef() != null && InlineVideoHelper.getVideoInstance(mContext).getPlayerRef().getPlayerHelper() != null) {
			InlineVideoHelper.getVideoInstance(mContext).getPlayerRef().getPlayerHelper().stop();
		}

		// Modes are compared by their string names, ignoring case; in pen mode a tap during review
		// mode does nothing at all.
		if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(PlayerState.PEN_ENABLE.toString())) {
			if(!GlobalDataManager.getInstance().isReviewMode()){
				DialogUtils.displayToast(mContext, mContext.getString(R.string.pentool_enabled_error), Toast.LENGTH_SHORT, Gravity.CENTER);
			}
			
		} else if(GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(PlayerState.STICKYNOTE.toString())) {
			
			DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.msg_sticky_note_cannot_placed), Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			
		} else {
			// The popup is built once and reused; because closePopUp sets it to null, the next tap
			// rebuilds it from the current mObjVO.
			if (mPopUpWindow == null) {
				mPopUpWindow = GlossaryViewPopUpWindow.newInstance(mContext, mObjVO);
			}
			try {
				int[] location = new int[2];
				// location[0] is this view's left edge on screen, in pixels.
				getLocationOnScreen(location);
				
				int windowWidthPixels = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
				// This is where the popup's right edge would land if it started at the view's left
				// edge; e.g. x 900 plus pop_width 300 is 1200, and a 1080 px screen shifts it left
				// by 120.
				int popWindowStartX = location[0] + (int) getResources().getDimension(R.dimen.pop_width);
				
				// Shift the popup so it stays within the screen horizontally
				if(popWindowStartX > windowWidthPixels){
					int width = popWindowStartX - windowWidthPixels;
					mPopUpWindow.showAsDropDown(mView, - width, (int) getResources().getDimension(R.dimen.pop_offset));
				}else if(location[0] < 0){
					// The view starts off the left edge, so the popup shifts right by that amount;
					// e.g. x -40 gives an x offset of +40.
					mPopUpWindow.showAsDropDown(mView, -location[0], (int) getResources().getDimension(R.dimen.pop_offset));
				}else{
					mPopUpWindow.showAsDropDown(mView, 0, (int) getResources().getDimension(R.dimen.pop_offset));
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Registration happens on each tap that reaches this branch, even when showing the
			// popup threw.
			GlobalDataManager.getInstance().getLocalBookData().addPopUpVisibilityListener(this);
		}
	}

	@Override
	public void closePopUp() {
		// The popup is dismissed only while it is showing; clearing the reference makes the next
		// tap build a fresh popup.
		if (mPopUpWindow != null && mPopUpWindow.isShowing()) {
			mPopUpWindow.dismiss();
			mPopUpWindow = null;

		}
	}

}

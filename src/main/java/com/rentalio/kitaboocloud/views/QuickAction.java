package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup holding one layout between an up arrow and a down arrow. It opens below its anchor
 * (up arrow shown) or, when there is no room below, above it (down arrow shown).
 */
public class QuickAction {

	public interface OnDismissListener {
		public void onDismiss();
	}

	private final Context mContext;
	private final PopupWindow mWindow;
	private final LinearLayout mRootView;
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private View mContentView;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context) {
		mContext = context;
		mRootView = new LinearLayout(context);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mArrowUp = new ImageView(context);
		mArrowDown = new ImageView(context);
		mRootView.addView(mArrowUp, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRootView.addView(mArrowDown, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	/**
	 * Puts the given layout between the two arrows, replacing any earlier one.
	 */
	public void setAlertLayout(int layoutId) {
		if (mContentView != null) {
			mRootView.removeView(mContentView);
		}
		mContentView = LayoutInflater.from(mContext).inflate(layoutId, mRootView, false);
		mRootView.addView(mContentView, 1);
	}

	public ImageView getArrowUp() {
		return mArrowUp;
	}

	public ImageView getArrowDown() {
		return mArrowDown;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popupHeight = mRootView.getMeasuredHeight();
		int popupWidth = mRootView.getMeasuredWidth();
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

		boolean onTop = anchorRect.bottom + popupHeight > screenHeight && anchorRect.top > screenHeight - anchorRect.bottom;
		mArrowUp.setVisibility(onTop ? View.GONE : View.VISIBLE);
		mArrowDown.setVisibility(onTop ? View.VISIBLE : View.GONE);

		int x = Math.max(0, Math.min(anchorRect.centerX() - popupWidth / 2, screenWidth - popupWidth));
		int y = onTop ? anchorRect.top - popupHeight : anchorRect.bottom;

		// The arrow points at the middle of the anchor.
		ImageView arrow = onTop ? mArrowDown : mArrowUp;
		arrow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		((LinearLayout.LayoutParams) arrow.getLayoutParams()).leftMargin = Math.max(0, anchorRect.centerX() - x - arrow.getMeasuredWidth() / 2);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}

package com.rentalio.bookreader.views.thumbnails;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A small popup on a Dialog window that holds one layout between an up arrow and a down arrow.
 * It opens below the anchor with the up arrow pointing at it, or above the anchor with the down
 * arrow when there is no room below.
 */
public class QuickAction {

	public interface OnDismissListener {
		public void onDismiss();
	}

	protected Context mContext;
	private Dialog mDialog;
	private LinearLayout mRootView;
	private FrameLayout mContainer;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context) {
		mContext = context;

		mRootView = new LinearLayout(context);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mArrowUp = new ImageView(context);
		mContainer = new FrameLayout(context);
		mArrowDown = new ImageView(context);
		mRootView.addView(mArrowUp, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRootView.addView(mContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRootView.addView(mArrowDown, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(mRootView);
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Positions are given in screen coordinates.
		window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public ImageView getArrowUp() {
		return mArrowUp;
	}

	public ImageView getArrowDown() {
		return mArrowDown;
	}

	/**
	 * Puts the given layout between the arrows, replacing any earlier one.
	 */
	public void setAlertLayout(int layoutId) {
		mContainer.removeAllViews();
		LayoutInflater.from(mContext).inflate(layoutId, mContainer, true);
	}

	public void setAlertLayout(View view) {
		mContainer.removeAllViews();
		mContainer.addView(view);
	}

	public View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * Shows the popup at the anchor view.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		show(new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight()));
	}

	/**
	 * Shows the popup at the given rectangle, in screen coordinates.
	 */
	public void show(RectF at) {
		show(new Rect((int) at.left, (int) at.top, (int) Math.max(at.left, at.right), (int) Math.max(at.top, at.bottom)));
	}

	private void show(Rect anchorRect) {
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		mArrowUp.setVisibility(View.VISIBLE);
		mArrowDown.setVisibility(View.GONE);
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		int popupWidth = mRootView.getMeasuredWidth();
		int popupHeight = mRootView.getMeasuredHeight();

		// Below the anchor when it fits there, otherwise above it when there is more room above.
		boolean onTop = anchorRect.bottom + popupHeight > screenHeight
				&& anchorRect.top > screenHeight - anchorRect.bottom;
		ImageView arrow = onTop ? mArrowDown : mArrowUp;
		mArrowUp.setVisibility(onTop ? View.GONE : View.VISIBLE);
		mArrowDown.setVisibility(onTop ? View.VISIBLE : View.GONE);

		int x = Math.max(0, Math.min(anchorRect.centerX() - popupWidth / 2, screenWidth - popupWidth));
		int y = onTop ? Math.max(0, anchorRect.top - popupHeight) : anchorRect.bottom;

		// The arrow points at the middle of the anchor.
		arrow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		arrowParams.leftMargin = Math.max(0, anchorRect.centerX() - x - arrow.getMeasuredWidth() / 2);
		arrow.setLayoutParams(arrowParams);

		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = x;
		params.y = y;
		mDialog.getWindow().setAttributes(params);
		mDialog.show();
	}

	public void dismiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}
}

package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.utils.Utils;

/**
 * Fill-in-the-blank field typed straight on the page. The answer is stored when the field loses
 * focus. A submitted answer is read only, except during a teacher's review.
 */
public class LinkEditFIBView extends FrameLayout implements IAssetView, View.OnFocusChangeListener {

	/**
	 * The field that has the focus, or null; the teacher's review clears it when it closes.
	 */
	public static EditText focusedEditText;

	private Context mContext;
	private LinkVO mObjVO;
	private EditText mFibInput;
	private boolean mIsZoomable = false;
	private float mRefScale;
	private LinkManager mLinkManager;

	public LinkEditFIBView(Context context) {
		super(context);
		mContext = context;
		mLinkManager = new LinkManager(context);
		mFibInput = new EditText(context);
		mFibInput.setBackgroundResource(R.drawable.link_icon_fib_bg);
		mFibInput.setTextColor(Color.BLACK);
		mFibInput.setGravity(Gravity.LEFT | Gravity.TOP);
		mFibInput.setPadding(10, 2, 2, 2);
		mFibInput.setOnFocusChangeListener(this);
		// Sizes in setZoomScale are relative to the scale of the page when the field was built.
		mRefScale = GlobalDataManager.getInstance().getScale();
		addView(mFibInput, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public IDrawableVO getData() {
		return mObjVO;
	}

	@Override
	public void setData(IDrawableVO data, boolean isPlayable) {
		mObjVO = (LinkVO) data;
		if (mObjVO.IsfixFontSize() || mObjVO.getFontSize() == 0) {
			mFibInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.link_fib_font_size));
		} else {
			mFibInput.setTextSize(mObjVO.getFontSize());
		}
		if (!mObjVO.IsMultiLine()) {
			mFibInput.setSingleLine();
		}
		if (mObjVO.IsScrollable()) {
			mFibInput.setMovementMethod(new ScrollingMovementMethod());
		}
		if (mObjVO.IsMultiLine() && !mObjVO.getLineSpacing().isEmpty() && !mObjVO.getLineSpacing().equalsIgnoreCase("0")) {
			mFibInput.setLineSpacing(0, Float.parseFloat(mObjVO.getLineSpacing()));
		}
		mFibInput.setText(mObjVO.getUserAnswer());
		boolean isEditable = !mObjVO.IsSubmitted() || GlobalDataManager.getInstance().isReviewMode();
		mFibInput.setEnabled(isEditable);
		mFibInput.setFocusable(isEditable);
		mFibInput.setFocusableInTouchMode(isEditable);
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
	 * A field with its own font size grows and shrinks with the page.
	 */
	@Override
	public void setZoomScale(final float zoomScale) {
		post(new Runnable() {
			@Override
			public void run() {
				if (mObjVO != null && !mObjVO.IsfixFontSize() && mObjVO.getFontSize() != 0) {
					mFibInput.setTextSize(mObjVO.getFontSize() * (zoomScale / mRefScale));
				}
				requestLayout();
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			focusedEditText = mFibInput;
		} else {
			if (focusedEditText == mFibInput) {
				focusedEditText = null;
			}
			String answer = mFibInput.getText().toString();
			if (mObjVO != null && !answer.equals(mObjVO.getUserAnswer())) {
				mLinkManager.saveFibAnswer(mObjVO, answer);
			}
			Utils.hideKeyboard(mContext, mFibInput);
		}
	}
}

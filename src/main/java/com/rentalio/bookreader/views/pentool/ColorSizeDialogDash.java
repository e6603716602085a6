/*
 * A popup for choosing a pen stroke size with a seek bar, with a filled circle previewing the
 * chosen size. initialize inflates the layout, tints the container border, the track and the thumb
 * with the reader icon color from the user settings, and then posts a task that turns the stored
 * size into a slider position. Each progress change turns the position back into a size, redraws
 * the preview and passes the size to the listener. The kois_pen_tool resource flag selects the
 * mapping: four fixed steps (sizes 1, 2, 4, 6) or a linear scale from PenSize SMALL to BIG over
 * 0..100. The popup has no content view until initialize runs.
 */
package com.rentalio.bookreader.views.pentool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.rentalio.bookreader.R;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

public class ColorSizeDialogDash extends PopupWindow implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Context this popup was constructed with.
	 */
	private Context mContext;

	protected int mTitleResId;

	protected static final String KEY_TITLE_ID = "title_id";
	protected static final String KEY_MAX_SIZE = "max_size";
	protected static final String KEY_SELECTED_SIZE = "selected_size";

	protected static final int MAX_PROG = 100;
	/**
	 * Slider maximum when kois_pen_tool is set, giving four positions, 0 to 3.
	 */
	protected static final int MAX_PROG_KOIS = 3;
	protected OnSizeChangedListener mListener;

	protected int mSelectedSize, mMaxSize;

	private int mValue = 0;
	private int mItemLayoutId;
	protected int mCurrColor;
	/**
	 * Fill color of the size preview circle, taken from initialize.
	 */
	private int mColor;
	private ImageView _imgSize;
	private LinearLayout mSizeContainer;

	private SeekBar _slider;

	public ColorSizeDialogDash(Context context) {
		super(context);
		mItemLayoutId = R.layout.dash_grid_item_color;
		this.mTitleResId = R.string.color_picker_default_title;

		mContext = context;
	}

	/**
	 * Create a new instance of ColorSizeDialogDash without initial values.
	 * 
	 */
	public static ColorSizeDialogDash newInstance(Context context) {
		final ColorSizeDialogDash ret = new ColorSizeDialogDash(context);
		return ret;
	}

	/**
	 * Create a new instance of ColorSizeDialogDash with provided initial values.
	 * 
	 */

	public static ColorSizeDialogDash newInstance(Context context, int titleResId, int selectedSize, int maxsize, int color) {
		ColorSizeDialogDash picker = newInstance(context);
		picker.initialize(titleResId, selectedSize, maxsize, color);
		return picker;
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.mListener = listener;
	}

	public void initialize(int titleResId, int selectedSize, int maxSize, int color) {
		this.mSelectedSize = selectedSize;
		this.mMaxSize = maxSize;
		mColor = color;
		// A title id of zero or less keeps the default title set in the constructor.
		if (titleResId > 0)
			this.mTitleResId = titleResId;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dash_scrubber_color,
				null);
		// A non-null background together with setFocusable lets a touch outside the popup dismiss
		// it.
		setBackgroundDrawable(new BitmapDrawable());
		setHeight((int) mContext.getResources().getDimension(R.dimen.color_popup_height));
		setWidth((int) mContext.getResources().getDimension(R.dimen.color_popup_width));
		setFocusable(true);
		setContentView(view);

		mSizeContainer = (LinearLayout) view.findViewById(R.id.size_pop_container);

		mSizeContainer.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.WHITE,
				new float[] { 10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f }, 2, Color.parseColor(UserController.getInstance(mContext)
						.getUserSettings().get_reader_icon_color())));

		_slider = (SeekBar) view.findViewById(R.id.seekBarSize);
		if (mContext.getResources().getBoolean(R.bool.kois_pen_tool)) {
			_slider.setMax(MAX_PROG_KOIS);
		} else {
			_slider.setMax(MAX_PROG);
		}

		_imgSize = (ImageView) view.findViewById(R.id.imgPenSize);

		_slider.setOnSeekBarChangeListener(this);
		// Color.parseColor throws IllegalArgumentException if the stored icon color is not a valid
		// color string.
		int colornew = Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color());
		_slider.getProgressDrawable().setColorFilter(colornew, PorterDuff.Mode.SRC_ATOP);

		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { colornew, colornew });

		gradient.setShape(GradientDrawable.OVAL);
		gradient.setSize((int) mContext.getResources().getDimension(R.dimen.seekbar_thumb_size_dimen), (int) mContext.getResources()
				.getDimension(R.dimen.seekbar_thumb_size_dimen));
		gradient.setStroke(0, Color.BLACK);
		_slider.setThumb(gradient);

		// SeekBar calls onProgressChanged only when the progress actually changes, and it starts
		// at 0. A resulting value of 0 would produce no callback, so the kois size-1 case draws
		// its preview directly. A kois size other than 1, 2, 4 or 6 leaves the value at 0, and no
		// preview is drawn.
		_slider.post(new Runnable() {

			@Override
			public void run() {
				int value = 0;
				if (mContext.getResources().getBoolean(R.bool.kois_pen_tool)) {
					if (mSelectedSize == 1) {
						value = 0;
						updateSizeDrawable(1);
					} else if (mSelectedSize == 2) {
						value = 1;
					} else if (mSelectedSize == 4) {
						value = 2;
					} else if (mSelectedSize == 6) {
						value = 3;
					}

				} else {
					// Integer division truncates. With SMALL at 2 and BIG at 12, size 7 gives (5 *
					// 100) / 10 = 50.
					value = ((mSelectedSize - PenToolHelper.PenSize.SMALL.size) * MAX_PROG)
							/ (PenToolHelper.PenSize.BIG.size - PenToolHelper.PenSize.SMALL.size);
					// Raising the value to 1 makes it differ from the initial 0, so the callback
					// fires and draws the preview.
					if (value == 0)
						value += 1;
				}
				_slider.setProgress(value);
			}
		});

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		int value = 0;
		if (mContext.getResources().getBoolean(R.bool.kois_pen_tool)) {
			if (progress == 0) {
				value = 1;
			} else if (progress == 1) {
				value = 2;
			} else if (progress == 2) {
				value = 4;
			} else if (progress == 3) {
				value = 6;
			}
		} else {
			// Inverse of the initial mapping. With SMALL at 2 and BIG at 12, progress 50 gives 10
			// * 50 / 100 + 2 = 7, and progress 1 truncates back to SMALL.
			value = (((PenToolHelper.PenSize.BIG.size - PenToolHelper.PenSize.SMALL.size) * progress) / MAX_PROG)
					+ PenToolHelper.PenSize.SMALL.size;
		}
		// Runs for both user drags and the posted setProgress, since fromUser is not checked. The
		// listener therefore also receives the initial size.
		updateSizeDrawable(value);
		if (mListener != null) {
			mListener.OnSizeChanged(value);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	private void updateSizeDrawable(float size) {
		// Adding 8 pixels keeps the preview circle visible for the smallest sizes. For example,
		// size 1 draws a 9-pixel circle.
		size += 8f;
		GradientDrawable gradient = new GradientDrawable();
		gradient.setColor(mColor);
		gradient.setShape(GradientDrawable.OVAL);

		gradient.setSize((int) size, (int) size);

		_imgSize.setImageDrawable(gradient);

	}

	/**
	 * Receives each newly mapped pen size from the slider.
	 */
	public interface OnSizeChangedListener {

		void OnSizeChanged(int newSize);

		void onSizeDismiss();
	}
}

/*
 * Builds a focusable popup whose content is a grid of round colour swatches; the static factory
 * sets the colours, the current colour and the column count before the popup is shown. The adapter
 * draws one swatch per array entry and rings any swatch equal to the current colour in the user's
 * reader icon colour. A tap stores the tapped colour, reports it to the listener if one is set,
 * and dismisses the popup.
 */
package com.rentalio.bookreader.views.pentool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.rentalio.bookreader.R;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * Pen colour popup: a grid of round swatches, the current colour ringed. Tapping a swatch reports
 * its colour and closes the popup.
 */
public class ColorPickerDialogDash extends PopupWindow implements AdapterView.OnItemClickListener {

	/**
	 * Receives the chosen colour.
	 */
	public interface OnColorSelectedListener {
		/**
		 * Called with the tapped colour just before the popup dismisses itself.
		 */
		void onColorSelected(int color);

		void onDismiss();
	}

	private Context mContext;
	private int[] mColors;
	private int mSelectedColor;
	private OnColorSelectedListener mListener;

	public ColorPickerDialogDash(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * titleResId is not shown: the popup has no title.
	 */
	public static ColorPickerDialogDash newInstance(Context context, int titleResId, int[] colors, int selectedColor, int columns) {
		ColorPickerDialogDash picker = new ColorPickerDialogDash(context);
		picker.initialize(colors, selectedColor, columns);
		return picker;
	}

	/**
	 * Must run before the popup is shown, since it sets the content view and size; colors must not
	 * be null, as the adapter reads its length.
	 */
	private void initialize(int[] colors, int selectedColor, int columns) {
		mColors = colors;
		mSelectedColor = selectedColor;

		GridView grid = new GridView(mContext);
		grid.setNumColumns(columns);
		grid.setPadding(10, 10, 10, 10);
		grid.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.WHITE,
				new float[] { 10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f }, 2, Color.parseColor(UserController.getInstance(mContext)
						.getUserSettings().get_reader_icon_color())));
		grid.setAdapter(new ColorAdapter());
		grid.setOnItemClickListener(this);

		// PopupWindow needs a background drawable for outside touches and the back key to close it
		// on older Android versions.
		setBackgroundDrawable(new BitmapDrawable());
		setHeight((int) mContext.getResources().getDimension(R.dimen.color_popup_height));
		setWidth((int) mContext.getResources().getDimension(R.dimen.color_popup_width));
		setFocusable(true);
		setContentView(grid);
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mColors directly because the grid shows the array in order; with three
		// colours, tapping the third cell gives mColors[2].
		mSelectedColor = mColors[position];
		if (mListener != null) {
			mListener.onColorSelected(mSelectedColor);
		}
		dismiss();
	}

	private class ColorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mColors.length;
		}

		@Override
		public Object getItem(int position) {
			return mColors[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused cell keeps its ImageView, but a new oval is built each time, so a ring from
			// the cell's old position never carries over.
			ImageView swatch = (ImageView) convertView;
			if (swatch == null) {
				swatch = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.dash_grid_item_color, parent, false);
			}
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(mColors[position]);
			// An exact int match: if the current colour is not in the array no swatch is ringed,
			// and repeated entries are all ringed.
			if (mColors[position] == mSelectedColor) {
				circle.setStroke((int) mContext.getResources().getDimension(R.dimen.pentool_selected_border_stroke_width),
						Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
			}
			swatch.setImageDrawable(circle);
			return swatch;
		}
	}
}

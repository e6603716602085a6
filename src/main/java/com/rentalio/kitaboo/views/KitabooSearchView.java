package com.rentalio.kitaboo.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * The readers' search field in the action bar: a SearchView shown open (not as an icon) whose
 * parts (icons, text field, plate) take the reader's theme colours, with an optional back arrow.
 */
public class KitabooSearchView extends SearchView {

	/** Told when the back arrow added by setSearchBackIcon is tapped. */
	public interface OnBackClick {
		void onBackClick();
	}

	private OnBackClick mBackListener;

	private TextView mBackButton;

	public KitabooSearchView(Context context) {
		super(context);
		setIconifiedByDefault(false);
	}

	/**
	 * Limits the query to maxLength characters.
	 */
	public void setMaxLength(int maxLength) {
		TextView text = getSearchText();
		if (text != null) {
			text.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		}
	}

	/**
	 * Tints the magnifier icons (inside the field and on the collapsed button) with color.
	 */
	public void setSearchViewIcon(int color) {
		tint(findInternalView("search_mag_icon"), color);
		tint(findInternalView("search_button"), color);
	}

	/**
	 * Styles the text field.
	 *
	 * @param hint            text shown while the field is empty
	 * @param textColor       colour of the typed text
	 * @param backgroundColor colour behind the field
	 * @param hintColor       colour of the hint
	 */
	public void setUpSearchPlate(String hint, int textColor, int backgroundColor, int hintColor) {
		setQueryHint(hint);
		View plate = findInternalView("search_plate");
		if (plate != null) {
			plate.setBackgroundColor(backgroundColor);
		}
		TextView text = getSearchText();
		if (text != null) {
			text.setTextColor(textColor);
			text.setHintTextColor(hintColor);
		}
	}

	/**
	 * Tints the clear (x) button.
	 *
	 * @param useTintList true where ImageView tint lists exist (API 21+), otherwise a colour filter
	 *                    is used
	 */
	public void setCloseIcon(int color, boolean useTintList) {
		View close = findInternalView("search_close_btn");
		if (!(close instanceof ImageView)) {
			return;
		}
		if (useTintList) {
			((ImageView) close).setImageTintList(ColorStateList.valueOf(color));
		} else {
			((ImageView) close).setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Puts a back arrow in the given colour at the start of the view; tapping it calls the listener
	 * set with setlistner.
	 */
	public void setSearchBackIcon(int color) {
		if (mBackButton == null) {
			mBackButton = new TextView(getContext());
			mBackButton.setText("\u2190"); // ←
			mBackButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			mBackButton.setGravity(Gravity.CENTER);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					getResources().getDisplayMetrics());
			mBackButton.setPadding(padding, 0, padding, 0);
			mBackButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mBackListener != null) {
						mBackListener.onBackClick();
					}
				}
			});
			addView(mBackButton, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mBackButton.setTextColor(color);
	}

	public void setlistner(OnBackClick listener) {
		mBackListener = listener;
	}

	private TextView getSearchText() {
		View text = findInternalView("search_src_text");
		return text instanceof TextView ? (TextView) text : null;
	}

	/**
	 * Finds one of SearchView's own parts by its framework id name.
	 */
	private View findInternalView(String name) {
		int id = getResources().getIdentifier(name, "id", "android");
		return id == 0 ? null : findViewById(id);
	}

	private static void tint(View view, int color) {
		if (view instanceof ImageView) {
			((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
}

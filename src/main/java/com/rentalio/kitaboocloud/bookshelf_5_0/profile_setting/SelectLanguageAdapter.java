/*
 * Binds each LanguageModel's title to a platform single-choice row and checks only the row whose
 * index equals the stored language position. A tap hands the row's current adapter position and
 * its model to the listener. The adapter never changes the position itself. To move the check, the
 * listener must call setLangPosition and then have the affected rows rebound.
 */
package com.rentalio.kitaboocloud.bookshelf_5_0.profile_setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * Single-choice list of languages. The row at the language position is checked; a tap is passed
 * to the OnLanguageClick listener, which decides whether to move the check.
 */
public class SelectLanguageAdapter extends RecyclerView.Adapter<SelectLanguageAdapter.LanguageViewHolder> {

	public interface OnLanguageClick {
		/**
		 * The position is read at tap time through getAdapterPosition. It can be
		 * RecyclerView.NO_POSITION (-1) while the row is being removed.
		 */
		public void onLanguageClick(int position, LanguageModel model);
	}

	private final Context mContext;
	private final ArrayList<LanguageModel> mLanguageList;
	/**
	 * Index of the checked row. It is not range-checked, so an out-of-range value such as -1
	 * leaves every row unchecked.
	 */
	private int mLangPosition;
	private OnLanguageClick mOnLanguageClick;

	public SelectLanguageAdapter(Context context, ArrayList<LanguageModel> languageList, int selectedPosition) {
		this.mContext = context;
		this.mLanguageList = languageList;
		this.mLangPosition = selectedPosition;
	}

	public void setOnLanguageClick(OnLanguageClick onLanguageClick) {
		this.mOnLanguageClick = onLanguageClick;
	}

	public int getLangPosition() {
		return mLangPosition;
	}

	/**
	 * Only stores the index. Rows already on screen keep their old check until the adapter rebinds
	 * them.
	 */
	public void setLangPosition(int langPosition) {
		this.mLangPosition = langPosition;
	}

	@Override
	public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The platform single-choice layout holds a CheckedTextView with id text1, which the
		// holder casts to.
		View view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		return new LanguageViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final LanguageViewHolder holder, int position) {
		final LanguageModel model = mLanguageList.get(position);
		holder.mTitle.setText(model.getLanguageTitle());
		// The check is set on every bind because recycled rows keep their previous state. For
		// example, with position 2, a row reused from index 2 for index 5 is unchecked here.
		holder.mTitle.setChecked(position == mLangPosition);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnLanguageClick != null) {
					// The model is the one captured at bind time, while the position is the row's
					// index at the moment of the tap.
					mOnLanguageClick.onLanguageClick(holder.getAdapterPosition(), model);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mLanguageList.size();
	}

	static class LanguageViewHolder extends RecyclerView.ViewHolder {
		final CheckedTextView mTitle;

		LanguageViewHolder(View itemView) {
			super(itemView);
			mTitle = (CheckedTextView) itemView.findViewById(android.R.id.text1);
		}
	}
}

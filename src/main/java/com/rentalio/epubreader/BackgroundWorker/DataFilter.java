package com.rentalio.epubreader.BackgroundWorker;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;

import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.datamodel.HighlightVO;

import java.util.ArrayList;

/**
 * Filters the My Data list by tab ("all", "notes" or "highlights"), by owner (100 = the user's own
 * data, 200 = data shared with the user) and, for the user's own data, by the important flag. A
 * note has note text; a highlight has an empty note. Items with no creator count as the user's
 * own. The result keeps the input order and is handed to the listener on the main thread.
 */
public class DataFilter extends Filter {

	/**
	 * Receives the filtered list.
	 */
	public interface FilterListener {
		void onFilteringCompleted(ArrayList<HighlightVO> results);
	}

	private ArrayList<HighlightVO> mData = new ArrayList<HighlightVO>();
	private long mUserID;
	private int mFilterBy = Constants.ALL_DATA;
	private boolean mIsImpSelected;
	private FilterListener mListener;

	public void setData(ArrayList<HighlightVO> data, Context context) {
		mData = data;
		mUserID = GlobalDataHolder.getInstance().getUserVO().getUserID();
	}

	public void setFilterBy(int filterBy) {
		mFilterBy = filterBy;
	}

	public void setImpSelected(boolean isImpSelected) {
		mIsImpSelected = isImpSelected;
	}

	public void setlistner(FilterListener listener) {
		mListener = listener;
	}

	@Override
	protected FilterResults performFiltering(CharSequence tab) {
		ArrayList<HighlightVO> results = new ArrayList<HighlightVO>();
		String filterBy = tab.toString();
		for (HighlightVO vo : mData) {
			if (vo == null || vo.getNoteData() == null) {
				continue;
			}
			boolean isNote = !TextUtils.isEmpty(vo.getNoteData());
			if ((filterBy.equals("notes") && !isNote) || (filterBy.equals("highlights") && isNote)) {
				continue;
			}
			boolean isMine = vo.getCreatedByUserVO() == null || vo.getCreatedByUserVO().getUserID() == mUserID;
			if (mFilterBy == Constants.SHARED_WITH_ME) {
				if (!isMine) {
					results.add(vo);
				}
			} else if (isMine && (!mIsImpSelected || vo.getIsImportant())) {
				results.add(vo);
			}
		}
		FilterResults filterResults = new FilterResults();
		filterResults.values = results;
		filterResults.count = results.size();
		return filterResults;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence tab, FilterResults results) {
		if (mListener != null) {
			mListener.onFilteringCompleted((ArrayList<HighlightVO>) results.values);
		}
	}
}

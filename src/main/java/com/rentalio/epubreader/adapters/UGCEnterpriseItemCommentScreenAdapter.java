package com.rentalio.epubreader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.epubreader.customview.UgcCommentListItem;

import java.util.ArrayList;

/**
 * The comments of a shared note on the tablet comments screen, one UgcCommentListItem per comment.
 */
public class UGCEnterpriseItemCommentScreenAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CommentsVO> mComments = new ArrayList<CommentsVO>();

	public UGCEnterpriseItemCommentScreenAdapter(Context context) {
		mContext = context;
	}

	/**
	 * This does not notify the list, and the list is held by reference.
	 */
	public void setData(ArrayList<CommentsVO> comments) {
		mComments = comments == null ? new ArrayList<CommentsVO>() : comments;
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row binds its comment once, so each row is made new.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new UgcCommentListItem(mContext, mComments.get(position));
	}
}

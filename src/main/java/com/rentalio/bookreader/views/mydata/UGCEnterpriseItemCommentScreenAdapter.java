package com.rentalio.bookreader.views.mydata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalio.database.datamodel.CommentsVO;

import java.util.ArrayList;

/**
 * Comment list of a note: one UgcCommentListItem per comment.
 */
public class UGCEnterpriseItemCommentScreenAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CommentsVO> mComments = new ArrayList<CommentsVO>();

	public UGCEnterpriseItemCommentScreenAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The list is kept by reference; call notifyDataSetChanged after changing it.
	 */
	public void setData(ArrayList<CommentsVO> comments) {
		mComments = comments;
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
	 * UgcCommentListItem sets its text only when built, so a row is not reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new UgcCommentListItem(mContext, mComments.get(position));
	}
}

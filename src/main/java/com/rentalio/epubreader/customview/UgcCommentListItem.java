/*
 * Builds one row of the comment list from a CommentsVO. It inflates the row layout and fills in
 * the author line, the local-format timestamp, and the comment body. Each text gets a color from
 * the current user's reader settings.
 */
package com.rentalio.epubreader.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.kitaboocloud.controller.UserController;

public class UgcCommentListItem extends RelativeLayout{

	private Context mContext;
	private LayoutInflater mInflater;
	private View mView;
	CommentsVO mCommentVO;
	private TextView mPersonDetail;
	private TextView mDate;
	private TextView mCommentData;

	public UgcCommentListItem(Context context,CommentsVO commentsVO) {
		super(context);
		this.mContext = context;
		this.mCommentVO=commentsVO;
		mInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.comment_list_item, this);
		mPersonDetail = (TextView)mView.findViewById(R.id.personDetailTvId);
		mDate = (TextView)mView.findViewById(R.id.dateTvId);
		mCommentData = (TextView)mView.findViewById(R.id.descriptionTvId);
		
		// The display name and the "wrote" string are joined first, and the joined text is then
		// passed to Util.getEncaptiveName.
		mPersonDetail.setText(Util.getEncaptiveName(mCommentVO.getDisplayName()+getResources().getString(R.string.wrote)));
		mDate.setText(Util.getDateInLocalFormat(mCommentVO.getDateTime(),"hh:mm a dd MMM yyyy"));
		mDate.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));
		mCommentData.setText(mCommentVO.getCommentData());
		mPersonDetail.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_color()));
		mCommentData.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_color()));
		// The movement method lets taps on links inside the comment text be handled as clicks.
		mCommentData.setMovementMethod(LinkMovementMethod.getInstance());
	}

}

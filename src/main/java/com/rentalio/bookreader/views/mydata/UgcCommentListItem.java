/*
 * One row of the comment list: it inflates comment_list_item into itself and fills the author
 * label, formatted date and comment text from a single CommentsVO given at construction. Text
 * colours come from the user settings, and links in the comment text are clickable.
 */
package com.rentalio.bookreader.views.mydata;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * This class is list item in comments list
 */

public class UgcCommentListItem extends RelativeLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private TextView mPersonDetail;
	private TextView mDate;
	private TextView mCommentData;
	private View mView;
	CommentsVO mCommentVO;

	public UgcCommentListItem(Context context, CommentsVO commentsVO) {
		super(context);
		mContext = context;
		mCommentVO = commentsVO;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout as a child, so mView is this row itself.
		mView = mInflater.inflate(R.layout.comment_list_item, this);
		mPersonDetail = (TextView) mView.findViewById(R.id.personDetailTvId);
		mDate = (TextView) mView.findViewById(R.id.dateTvId);
		mCommentData = (TextView) mView.findViewById(R.id.descriptionTvId);
		// The display name is joined with the "wrote" string before being passed to
		// Utils.getEncaptiveName.
		mPersonDetail.setText(Utils.getEncaptiveName(mCommentVO.getDisplayName() + getResources().getString(R.string.wrote)));
		mDate.setText(Utils.getDateInLocalFormat(mCommentVO.getDateTime(), "hh:mm a dd MMM yyyy"));
		mDate.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));
		mCommentData.setText(mCommentVO.getCommentData());
		
		mPersonDetail.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_color()));
		mCommentData.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_default_panel_color()));
		// LinkMovementMethod lets links in the comment text respond to taps.
		mCommentData.setMovementMethod(LinkMovementMethod.getInstance());
	}

}

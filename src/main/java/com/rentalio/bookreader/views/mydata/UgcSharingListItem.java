/*
 * A checkable row for choosing people to share a note with, where the check mark is an icon-font
 * glyph in a TextView. setData must come before any click, because onClick reads mData. Enabled
 * people start unchecked and toggle on click. Disabled people are dimmed to half alpha, forced
 * checked and ignore clicks. getData returns the same object whose selected flag the row updates.
 */
package com.rentalio.bookreader.views.mydata;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.datamodel.ListItemUserDAO;

/**
 * This class is list item in Sharing list
 */
public class UgcSharingListItem extends RelativeLayout implements View.OnClickListener {

	private LayoutInflater mLayoutinfilater;
	private Context mContext;
	private View mView;
	private TextView mPersonName;
	private TextView mCheckBox;
	private ListItemUserDAO mData;

	public UgcSharingListItem(final Context context, UGCTabletDataFragment ugcHolderAletFragment) {
		super(context);
		mContext = context;
		Typeface typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
		mLayoutinfilater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mLayoutinfilater.inflate(R.layout.sharing_list_item, this);
		mPersonName = ((TextView) mView.findViewById(R.id.personName));
		mCheckBox = ((TextView) mView.findViewById(R.id.checkBox));
		mCheckBox.setTypeface(typeFace);
		mCheckBox.setAllCaps(false);
		mCheckBox.setTextColor(PlayerUIConstants.UD_SHARE_ITEM_CHECKBOX_FC);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on disabled rows do nothing, so they keep the selected state set by setData.
		if (mData.isEnabled()) {
			toggleItem();
		}
	}

	/**
	 * The glyph and the selected flag flip together, so the shown check mark always matches the
	 * data.
	 */
	private void toggleItem() {
		if (mData.isSelected()) {
			mCheckBox.setText("");
			mData.setSelected(false);
		} else {
			mCheckBox.setText(PlayerUIConstants.UD_SHARE_ITEM_CHECKBOX_TEXT);
			mData.setSelected(true);
		}
	}

	/**
	 *
	 * Sets data for the list of people with whom Note is shared
	 */
	public void setData(ListItemUserDAO data) {
		mData = data;
		mPersonName.setText(data.getFirstName() + " " + data.getLastName());
		// Overwrites any selected value already on the data: enabled rows always start unselected,
		// disabled rows always selected.
		if (mData.isEnabled()) {
			setAlpha(1f);
			mCheckBox.setText("");
			mData.setSelected(false);
		} else {
			setAlpha(0.5f);
			mCheckBox.setText(PlayerUIConstants.UD_SHARE_ITEM_CHECKBOX_TEXT);
			mData.setSelected(true);
		}
	}

	/**
	 * Returns the instance passed to setData, carrying any selection changes made by clicks.
	 */
	public ListItemUserDAO getData() {
		return mData;
	}

}

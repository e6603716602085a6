/*
 * Shows one highlight or note and the members of a class it can be shared with, and saves the
 * chosen users into the item's share set. setUgcItemData must run first: it stores the item,
 * clears the pending ticks and builds the rows for the first class through prepareLists. Changing
 * the spinner moves the shown ticks into mPendingShareColl and rebuilds the rows for the new
 * class, so ticks survive class switches. The share button merges every pending tick into the item
 * and writes it through DBController; back, cancel and share all disable the buttons and return to
 * the holder's main screen.
 */
package com.rentalio.bookreader.views.mydata;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.stickynote.StickyNoteShareAdapter;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.ListItemUserDAO;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.interfaces.IUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class UGCItemSharingScreen extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener, IDBActionCompleteListener {

	/**
	 * Rows for the class now shown, section headers included, rebuilt by prepareLists on each item
	 * or class change; holds the previous item's rows when the class list is null.
	 */
	private ArrayList<ListItemUserDAO> mSharedUserlist;
	/**
	 * User IDs ticked but not yet saved, kept across class switches and cleared on each new item;
	 * long IDs are stored as int casts.
	 */
	private HashSet<Integer> mPendingShareColl = new HashSet<Integer>();

	/**
	 * Item being shared; null until setUgcItemData is called.
	 */
	private HighlightVO mSharingData = null;
	private View mView;
	private LinearLayout mBackButtonHolder;
	private Context mContext;
	private LinearLayout mBottomButtonHolder;
	private TextView mBackBtnArrow;
	private Button mBtnCancel;
	private Button mBtnShare;
	private LayoutInflater mLayoutinfilater;
	private ListView mSharingMiddleContainer;
	private TextView mNoUserInGroup;
	private RelativeLayout mClassesDropDownContainer;
	private StickyNoteShareAdapter mAdapter;
	private TextView mTxttitle, mChapterName, mTxtdate, mTxtdata, mShareText;
	private TextView mImgnotetype;
	private Typeface mTypeFace;
	private UGCBaseDataFragment mUgcHolder;
	private final View mDivider4;
	private Spinner mClassesSpinner;
	private ClassesSpinnerAdapter mClassesSpinnerAdp;

	public UGCItemSharingScreen(Context contex, UGCBaseDataFragment ugcHolder, View parent) {
		super(contex);
		mContext = contex;
		mUgcHolder = ugcHolder;

		// Because inflate is given this as its root, the layout is attached to this view and mView
		// is this view itself.
		mLayoutinfilater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mLayoutinfilater.inflate(R.layout.share_ugcitem_layout, this);

		// Color.parseColor throws IllegalArgumentException if the settings string is not a colour
		// it can parse.
		mView.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
				.getReaderMenuSelection()));
		mBackButtonHolder = (LinearLayout) mView.findViewById(R.id.backBtnHolder);
		mBackButtonHolder.setOnClickListener(this);

		mBottomButtonHolder = (LinearLayout) mView.findViewById(R.id.bottomBtnsHolder);
		mDivider4 = findViewById(R.id.divider4);
		mBottomButtonHolder.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.parseColor(UserController.getInstance(mContext).getUserSettings().getReaderMenuSelection()),
				new float[] { 0, 0, 0, 0, 18, 18, 18, 18 }, 0, 0));

		mBackBtnArrow = (TextView) mView.findViewById(R.id.backBtnTV);
		mBtnCancel = (Button) mView.findViewById(R.id.btnCancel);
		mBtnShare = (Button) mView.findViewById(R.id.btnShare);
		// The share button gets no listener here; setShareButtonClickListner attaches it only once
		// a non-empty class list has been loaded.
		mBtnCancel.setOnClickListener(this);
		mSharingMiddleContainer = (ListView) mView.findViewById(R.id.note_share_middle_container);
		mNoUserInGroup = (TextView) mView.findViewById(R.id.noUserInGroup);
		mClassesDropDownContainer = (RelativeLayout) mView.findViewById(R.id.classesDropDownContainer);

		mTxttitle = (TextView) mView.findViewById(R.id.txttitle);
		mChapterName = (TextView) mView.findViewById(R.id.txtChapterName);
		mTxtdate = (TextView) mView.findViewById(R.id.txtdate);
		mTxtdata = (TextView) mView.findViewById(R.id.txthighlightdata);
		mShareText = (TextView) mView.findViewById(R.id.shareThisNoteWithLableTV);
		mImgnotetype = (TextView) mView.findViewById(R.id.btnresourcetype);

		mClassesSpinner = (Spinner) mView.findViewById(R.id.classesSpinner);

		mClassesSpinnerAdp = new ClassesSpinnerAdapter(mContext);
		mClassesSpinnerAdp.setData(GlobalDataManager.getInstance().getLocalBookData().getClassList());

		mClassesSpinner.setAdapter(mClassesSpinnerAdp);
		mClassesSpinner.setOnItemSelectedListener(this);

		// Only the INSTRUCTOR role (any case) sees the class chooser; other users only ever get
		// the first class, which setUgcItemData selects.
		if (UserController.getInstance(mContext).getUserVO().getRoleName().equalsIgnoreCase("INSTRUCTOR")) {
			mClassesDropDownContainer.setVisibility(View.VISIBLE);
		} else {
			mClassesDropDownContainer.setVisibility(View.GONE);
		}

		setUpIconFonts();

	}

	@Override
	public void onClick(View v) {

		// Back and cancel both leave without saving; disabling the buttons first blocks a second
		// tap until enableButtons is called.
		if (v.getId() == mBackButtonHolder.getId()) {
			disableButtons();
			mUgcHolder.openMainScreen();

		}

		else if (v.getId() == mBtnCancel.getId()) {
			disableButtons();
			mUgcHolder.openMainScreen();

		}

		else if (v.getId() == mBtnShare.getId()) {
			// Saving must come before leaving so the ticks of the class still shown are read from
			// its rows; the refresh broadcast follows the DB update request.
			updateSharedUserList(true);
			disableButtons();
			mUgcHolder.openMainScreen();
			GlobalDataManager.getInstance().broadcastRefresh();

		}

	}

	/**
	 * Records the ticks of the shown class in the pending set. When isSaveInDB is true, the
	 * pending ticks of all classes are added to the item's share set and, when there is at least
	 * one, the item is marked unsynced and written through DBController.
	 */
	private void updateSharedUserList(boolean isSaveInDB) {
		boolean sharedWithNewUser = false;
		if (mSharingData != null) {
			// An unticked row removes its ID, so unticking a user here drops a tick made for that
			// same user while another class was shown.
			if (mSharedUserlist.size() > 0) {
				for (ListItemUserDAO vo : mSharedUserlist) {
					if (vo.isSelected()) {
						mPendingShareColl.add((int) vo.getUserID());
					} else {
						mPendingShareColl.remove((int) vo.getUserID());
					}
				}

			}
			// The share set only grows here. Already-shared rows are shown ticked, so they also
			// enter the pending set; the write therefore happens whenever any ticked user is shown
			// or pending. Example: share set {5}, pending {5, 7} gives {5, 7}.
			if (isSaveInDB && mPendingShareColl.size() > 0) {
				mSharingData.getUserShareColl().addAll(mPendingShareColl);
				sharedWithNewUser = true;
			}
		}

		if (sharedWithNewUser && isSaveInDB) {
			mSharingData.setSyncStatus(false);
			mSharingData.setSharedDataChanged(true);
			// Mode "M" when the item already has a positive UGC ID, otherwise "N".
			if (mSharingData.getUGCID() > 0) {
				mSharingData.setMode("M");
			} else {
				mSharingData.setMode("N");
			}
			// This view is passed as the completion listener, and its shouldRefreshPage does
			// nothing.
			DBController.getInstance(mContext).getManager()
					.updateHighlight(mSharingData,UserController.getInstance(mContext).getUserVO().getUserID(), GlobalDataManager.getInstance().getLocalBookData().getBookID(), this);
		}
	}

	/**
	 * This method set up the font for texts
	 */
	private void setUpIconFonts() {
		mTypeFace = Typefaces.get(this.getContext(), getResources().getString(R.string.kitaboo_font_file_name));

		mImgnotetype.setTypeface(mTypeFace);
		mImgnotetype.setAllCaps(false);
		mBackBtnArrow.setTypeface(mTypeFace);
		mBackBtnArrow.setAllCaps(false);

		mBackBtnArrow.setText(PlayerUIConstants.UD_SHARE_UGC_ITEM_BACK_IC_TEXT);
		mBackBtnArrow.setTextColor(PlayerUIConstants.UD_SHARE_UGC_ITEM_BACK_IC_FC);

	}

	public void setUgcItemData(HighlightVO vo) {
		mSharingData = vo;
		// Pending ticks belong to one item, so they are cleared before the rows are rebuilt.
		mPendingShareColl.clear();
		if (mSharingData != null) {

			mTxttitle.setTypeface(mTxttitle.getTypeface(), Typeface.ITALIC);
			mTxttitle.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
					.getmReaderDefaultPanelHighlightData()));

			mChapterName.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
					.get_reader_default_panel_metadata()));
			mTxtdate.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
					.get_reader_default_panel_metadata()));
			mTxtdata.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
					.getmReaderDefaultPanelHighlightData()));

			// The text fields are only filled when the note data is non-empty; otherwise they keep
			// whatever they showed before.
			if (!mSharingData.getNoteData().equals("")) {

				mTxttitle.setText(mSharingData.getHighlightedText());
				mChapterName.setText(getResources().getString(R.string.ugc_mydata_chapter_label) + " "
						+ mSharingData.getChapterName());
				mTxtdate.setText(Utils.getDateInLocalFormat(mSharingData.getDateTime(), "hh:mm a dd MMM yyyy"));
				// "V" is drawn in the icon font set by setUpIconFonts.
				mImgnotetype.setText("V");

				// Highlights of Important color similar to Sticky Notes
				if (mSharingData.isImportant()) {

					mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_FC);
					mImgnotetype.setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_BGC);

				} else {
					mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_FC);
					mImgnotetype.setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_BGC);
				}

				mTxtdata.setVisibility(View.VISIBLE);

				mTxtdata.setText(mSharingData.getNoteData());

			}

		}

		if (GlobalDataManager.getInstance().getLocalBookData().getClassList() != null) {
			mClassesSpinnerAdp.setData(GlobalDataManager.getInstance().getLocalBookData().getClassList());
			mClassesSpinnerAdp.notifyDataSetChanged();
			// Selects the first class and builds its rows; with an empty class list the share
			// listener is removed, so the button does nothing.
			mClassesSpinner.setSelection(0);

			if (GlobalDataManager.getInstance().getLocalBookData().getClassList() != null
					&& GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 0) {
				mSharedUserlist = prepareLists((UserClassVO) GlobalDataManager.getInstance().getLocalBookData().getClassList()
						.get(0));
				setShareButtonClickListner(true);
			} else {
				setShareButtonClickListner(false);
			}

		}

		// With no rows the empty-view text is shown, the chooser is hidden even for instructors,
		// and share is disabled and dimmed to half opacity.
		if (mSharedUserlist != null && mSharedUserlist.size() > 0) {
			mAdapter = new StickyNoteShareAdapter(this.getContext(), mSharedUserlist);

			mSharingMiddleContainer.setAdapter(mAdapter);
			mSharingMiddleContainer.setDivider(null);
			mSharingMiddleContainer.setDividerHeight(-1);
			mShareText.setVisibility(View.VISIBLE);

		} else {
			mSharingMiddleContainer.setEmptyView(mNoUserInGroup);
			mSharingMiddleContainer.getEmptyView().setVisibility(View.VISIBLE);

			mClassesDropDownContainer.setVisibility(GONE);

			mBtnShare.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings()
					.getReaderFont()));
			mBtnShare.setEnabled(false);
			mBtnShare.setAlpha(0.5f);
			mShareText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds the rows for one class and leaves out the signed-in user. A user already in the
	 * item's share set is ticked and disabled; any other user is ticked only if pending. Role
	 * LEARNER goes under the student header, any other role under the teacher header, and teachers
	 * come first. Example: a class of the signed-in user, teacher T and learners A and B gives
	 * [Teacher header, T, Student header, A, B]; an empty class gives an empty list. It reads
	 * mSharingData, so it needs an item to be set.
	 */
	private ArrayList<ListItemUserDAO> prepareLists(UserClassVO userClassVO) {

		ArrayList<ListItemUserDAO> studentList = new ArrayList<ListItemUserDAO>();
		ArrayList<ListItemUserDAO> teacherList = new ArrayList<ListItemUserDAO>();
		ArrayList<ListItemUserDAO> listItem = new ArrayList<ListItemUserDAO>();
		for (int i = 0; i < userClassVO.getStudentList().size(); i++) {
			if (UserController.getInstance(mContext).getUserVO().getUserID() != userClassVO.getStudentList().get(i)
					.getUserID()) {
				ListItemUserDAO userDao = getListItemUserDAO(userClassVO.getStudentList().get(i));
				userDao.setSelected(getHighlightSharedChecked(userDao.getUserID(), mSharingData.getUserShareColl()));

				if (userDao.isSelected()) {
					userDao.setEnabled(false);
				} else {
					userDao.setSelected(getHighlightSharedChecked(userDao.getUserID(), mPendingShareColl));
				}

				if (userDao.getRoleName().equalsIgnoreCase("LEARNER")) {
					studentList.add(userDao);
				} else {
					teacherList.add(userDao);
				}
			}
		}

		// A header row is a ListItemUserDAO marked as a section, and it is added only when its
		// group has users.
		if (teacherList.size() > 0) {
			ListItemUserDAO listItemUserDAO = new ListItemUserDAO();
			listItemUserDAO.setDisplayName(getResources().getString(R.string.teacher));
			listItemUserDAO.setSection(true);
			listItem.add(listItemUserDAO);
			for (ListItemUserDAO item : teacherList) {
				listItem.add(item);
			}
		}

		if (studentList.size() > 0) {
			ListItemUserDAO listItemUserDAO = new ListItemUserDAO();
			listItemUserDAO.setDisplayName(getResources().getString(R.string.student));
			listItemUserDAO.setSection(true);
			listItem.add(listItemUserDAO);
			for (ListItemUserDAO item : studentList) {
				listItem.add(item);
			}
		}

		return listItem;

	}

	/**
	 * arg2 is the spinner position and indexes the same class list the spinner adapter was given.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		if (GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 0) {

			// Copies the ticks made for the previous class into the pending set without
			// saving. prepareLists then shows those users as selected, so choices
			// survive switching classes.
			updateSharedUserList(false);

			UserClassVO cls = (UserClassVO) GlobalDataManager.getInstance().getLocalBookData().getClassList().get(arg2);
			mSharedUserlist = prepareLists(cls);

			mAdapter.setData(mSharedUserlist);
			mAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * Reverses disableButtons; nothing shown in this view calls it, so re-enabling is left to its
	 * callers.
	 */
	public void enableButtons() {
		mBtnCancel.setEnabled(true);
		mBtnShare.setEnabled(true);
		mBackButtonHolder.setEnabled(true);

	}

	public void disableButtons() {
		mBtnCancel.setEnabled(false);
		mBtnShare.setEnabled(false);
		mBackButtonHolder.setEnabled(false);

	}

	@Override
	public void onNothingSelected(AdapterView<?> adaperView) {

	}

	/**
	 * Copies every field of the class member into a new row, password and token included, so
	 * ticking a row never changes the class data.
	 */
	private ListItemUserDAO getListItemUserDAO(IUser iUser) {
		ListItemUserDAO tempUserDao = new ListItemUserDAO();
		tempUserDao.setUserID(iUser.getUserID());
		tempUserDao.setFirstName(iUser.getFirstName());
		tempUserDao.setLastName(iUser.getLastName());
		tempUserDao.setEMail(iUser.getEMail());
		tempUserDao.setDisplayName(iUser.getDisplayName());
		tempUserDao.setUserName(iUser.getUserName());
		tempUserDao.setUserPassword(iUser.getPassword());
		tempUserDao.setToken(iUser.getToken());
		tempUserDao.setClientID(iUser.getClientID());
		tempUserDao.setRoleName(iUser.getRoleName());

		return tempUserDao;
	}

	@Override
	public void shouldRefreshPage() {
	}

	/**
	 * Each stored Integer is unboxed and widened to long before the compare, so the result matches
	 * a contains check for IDs that fit in an int.
	 */
	private boolean getHighlightSharedChecked(long refUserID, HashSet<Integer> userShareColl) {
		boolean isChecked = false;
		Iterator<Integer> iter = userShareColl.iterator();
		while (iter.hasNext()) {
			Integer id = iter.next();
			if (id == refUserID) {
				isChecked = true;
				break;
			}
		}
		return isChecked;

	}

	/**
	 * Clearing the listener stops share from acting but leaves the button's look unchanged;
	 * setUgcItemData greys it out separately when there are no rows.
	 */
	private void setShareButtonClickListner(boolean state) {
		if (state) {
			mBtnShare.setOnClickListener(this);
		} else {
			mBtnShare.setOnClickListener(null);
		}
	}
}

/*
 * Builds the share panel: it inflates the layout, applies the reader colours, fills the class
 * spinner from GlobalDataHolder and shows the first class. showClass rebuilds mUsers and the
 * checkable list for the chosen class; row i of the list is always mUsers.get(i), and onClick
 * relies on that. Share adds the ids of newly ticked users to the note's share collection and
 * calls the listener only if it added at least one. Cancel and back disable themselves until
 * resetEnable is called.
 */
package com.rentalio.epubreader.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentalio.bookreader.interfaces.IStickyNoteShareSettingListener;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.UserClassVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * Shares a note with members of a class (GlobalDataHolder's class list). Instructors pick the
 * class; members the note is already shared with stay ticked and cannot be unticked. Share
 * writes the ticked users into the note's share set and tells the listener, which saves it.
 */
public class EnterpriseStickyNoteShareDialog extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private Context mContext;
	private IStickyNoteShareSettingListener mListener;
	private HighlightVO mNoteVO;
	private ListView mUserList;
	private TextView mCancelBtn;
	private TextView mBackBtn;
	private TextView mShareBtn;
	/**
	 * Holds the users in the same order as the list rows; showClass replaces it for each class.
	 */
	private ArrayList<UserVO> mUsers = new ArrayList<UserVO>();

	public EnterpriseStickyNoteShareDialog(Context context, IStickyNoteShareSettingListener listener, HighlightVO noteVO) {
		super(context);
		mContext = context;
		mListener = listener;
		mNoteVO = noteVO;
		View view = LayoutInflater.from(context).inflate(R.layout.player_note_popup_share, this);
		mCancelBtn = (TextView) view.findViewById(R.id.sharingBtnCancel);
		mShareBtn = (TextView) view.findViewById(R.id.sharingBtnShare);
		mBackBtn = (TextView) view.findViewById(R.id.backBtnTV);
		mUserList = (ListView) view.findViewById(R.id.note_share_middle_container);
		// Several members can be ticked, and onClick reads the ticks back with isItemChecked.
		mUserList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mUserList.setEmptyView(view.findViewById(R.id.noUserInGroup));
		view.findViewById(R.id.progressContainer).setVisibility(View.GONE);
		mCancelBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);

		// Color.parseColor throws IllegalArgumentException if the reader font setting is not a
		// colour string.
		int fontColor = Color.parseColor(UserController.getInstance(context).getUserSettings().getReaderFont());
		((TextView) view.findViewById(R.id.sharewithmetitle)).setTextColor(fontColor);
		mCancelBtn.setTextColor(fontColor);
		mShareBtn.setTextColor(fontColor);
		mBackBtn.setTextColor(fontColor);
		Typeface faceIcon = Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name));
		mBackBtn.setTypeface(faceIcon);
		mBackBtn.setAllCaps(false);
		mBackBtn.setText(PlayerUIConstants.NOTE_SHARE_BACK_ARROW_IC_TEXT);

		// The spinner entries are built in class-list order, so a spinner position is also an
		// index into getClassList.
		ArrayList<UserClassVO> classes = GlobalDataHolder.getInstance().getClassList();
		Spinner classesSpinner = (Spinner) view.findViewById(R.id.classesSpinner);
		ArrayList<String> classNames = new ArrayList<String>();
		for (UserClassVO classVO : classes) {
			classNames.add(classVO.getClassname());
		}
		ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, classNames);
		classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classesSpinner.setAdapter(classAdapter);
		classesSpinner.setOnItemSelectedListener(this);
		// The role comparison ignores case. Users who are not instructors get no dropdown and stay
		// on the first class.
		boolean isInstructor = Constants.TEACHER.equalsIgnoreCase(GlobalDataHolder.getInstance().getUserVO().getRoleName());
		view.findViewById(R.id.classesDropDownContainer).setVisibility(isInstructor ? View.VISIBLE : View.GONE);
		// With no classes, mUsers stays empty and the list shows its noUserInGroup empty view.
		if (!classes.isEmpty()) {
			showClass(classes.get(0));
		}
	}

	/**
	 * Lists the class members the user may share notes with under the class's sharing settings
	 * (learner to learner, learner to instructor, instructor to learner).
	 */
	private void showClass(UserClassVO classVO) {
		UserVO me = GlobalDataHolder.getInstance().getUserVO();
		boolean isInstructor = Constants.TEACHER.equalsIgnoreCase(me.getRoleName());
		mUsers = new ArrayList<UserVO>();
		ArrayList<String> names = new ArrayList<String>();
		for (UserVO user : classVO.getStudentList()) {
			boolean isLearner = Constants.STUDENT.equalsIgnoreCase(user.getRoleName());
			// Instructors see only learners, and only when teacher-to-student sharing is on.
			// Learners see other learners if student-to-student sharing is on, and non-learners if
			// student-to-teacher sharing is on. Example: a learner in a class with only
			// student-to-teacher sharing sees only its non-learner members.
			boolean allowed = isInstructor ? (isLearner && classVO.isNoteTeacherStudentSharing())
					: (isLearner ? classVO.isNoteStudentStudentSharing() : classVO.isNoteStudentTeacherSharing());
			// Users are matched by id, so the current user never appears in their own list.
			if (user.getUserID() != me.getUserID() && allowed) {
				mUsers.add(user);
				// Members who are not learners get the R.string.teacher text in brackets after
				// their name.
				names.add(user.getDisplayName() + (isLearner ? "" : " (" + mContext.getResources().getString(R.string.teacher) + ")"));
			}
		}
		mUserList.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_multiple_choice, names) {
			@Override
			public boolean isEnabled(int position) {
				// Rows of users the note is already shared with are disabled, so they cannot be
				// unticked.
				return !isShared(mUsers.get(position));
			}
		});
		// This runs after the adapter is set, so already-shared users start ticked.
		for (int i = 0; i < mUsers.size(); i++) {
			mUserList.setItemChecked(i, isShared(mUsers.get(i)));
		}
	}

	private boolean isShared(UserVO user) {
		// Ids are cast to int because the share collection holds Integers. A null note counts as
		// shared with no one.
		return mNoteVO != null && mNoteVO.getUserShareColl().contains((int) user.getUserID());
	}

	@Override
	public void onClick(View view) {
		if (view == mBackBtn || view == mCancelBtn) {
			// Disabled at once so repeated taps fire the cancel callback only once; resetEnable
			// turns it back on.
			view.setEnabled(false);
			mListener.onStickyNoteShareSettingCancelClick();
		} else if (view == mShareBtn) {
			// Only users who are ticked and not yet shared are added. Example: row 0 is already
			// shared and row 1 is newly ticked, so only row 1's id is added and isAdded becomes
			// true. If nothing new is ticked, the listener is not called.
			boolean isAdded = false;
			for (int i = 0; i < mUsers.size(); i++) {
				if (mUserList.isItemChecked(i) && !isShared(mUsers.get(i))) {
					mNoteVO.getUserShareColl().add((int) mUsers.get(i).getUserID());
					isAdded = true;
				}
			}
			if (isAdded) {
				mListener.onStickyNoteShareSettingShareClick();
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the class list directly, because the spinner names were built in
		// that order.
		showClass(GlobalDataHolder.getInstance().getClassList().get(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Re-enables the two buttons that onClick disabled on a cancel or back tap.
	 */
	public void resetEnable() {
		mCancelBtn.setEnabled(true);
		mBackBtn.setEnabled(true);
	}
}

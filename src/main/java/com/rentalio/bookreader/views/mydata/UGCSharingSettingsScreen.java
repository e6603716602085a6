/*
 * Lets the user choose, per class of the current book, which other members get their highlights
 * and whose highlights they receive, by toggling user IDs in each class's share and receive sets
 * held in the global book data. setData copies every class's two sets first; the spinner picks the
 * class whose members fill the list, and each row's check boxes write straight into that class's
 * live sets. Save sends all classes to the server and leaves the screen at once, while cancel and
 * back put the copies back, as does a failed save. On leaving, it returns to the holder's main
 * screen or, with no holder, finishes the host activity.
 */
package com.rentalio.bookreader.views.mydata;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Highlight sharing settings of the user, per class: for each other member of the chosen class,
 * whether the user's highlights are shared with them and whether theirs are received. Save sends
 * the share and receive lists of every class to the server; back and cancel drop the changes.
 * Inside a My Data dialog it returns to the list; on its own (phone) it closes its activity.
 */
public class UGCSharingSettingsScreen extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, IServiceResponseListener {

	private Context mContext;
	private UGCBaseDataFragment mUgcHolder;
	private LinearLayout mBackButtonHolder;
	private Button mBtnCancel;
	private Button mBtnSave;
	private Spinner mClassesSpinner;
	private ListView mUserList;
	private ClassesSpinnerAdapter mClassesSpinnerAdp;
	private UserSettingAdapter mUserAdapter;
	/**
	 * Null when the book has no classes, in which case the member list is empty and no row reads
	 * it.
	 */
	private UserClassVO mSelectedClass;

	/**
	 * Copies of every class's lists taken in setData, put back when the changes are dropped.
	 */
	private ArrayList<HashSet<Integer>> mSavedShareLists = new ArrayList<HashSet<Integer>>();
	/**
	 * Index i holds the copy for class i of the book's class list, so restoring depends on that
	 * list keeping its order between setData and a restore.
	 */
	private ArrayList<HashSet<Integer>> mSavedRecieveLists = new ArrayList<HashSet<Integer>>();

	public UGCSharingSettingsScreen(Context context, UGCBaseDataFragment ugcHolder) {
		super(context);
		mContext = context;
		mUgcHolder = ugcHolder;
		// With this screen as the root, the layout is attached to it and the returned view is the
		// screen itself.
		View view = LayoutInflater.from(context).inflate(R.layout.ugc_sharing_settings_layout, this);

		mBackButtonHolder = (LinearLayout) view.findViewById(R.id.backBtnHolder);
		mBackButtonHolder.setOnClickListener(this);
		TextView backArrow = (TextView) view.findViewById(R.id.backBtnTV);
		Typeface typeFace = Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name));
		backArrow.setTypeface(typeFace);
		backArrow.setAllCaps(false);
		backArrow.setText(PlayerUIConstants.UD_SHARE_UGC_ITEM_BACK_IC_TEXT);
		backArrow.setTextColor(PlayerUIConstants.UD_SHARE_UGC_ITEM_BACK_IC_FC);

		mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
		mBtnCancel.setOnClickListener(this);
		mBtnSave = (Button) view.findViewById(R.id.btnSave);
		mBtnSave.setOnClickListener(this);

		mClassesSpinner = (Spinner) view.findViewById(R.id.classesSpinner);
		mClassesSpinnerAdp = new ClassesSpinnerAdapter(context);
		mClassesSpinner.setAdapter(mClassesSpinnerAdp);
		mClassesSpinner.setOnItemSelectedListener(this);

		mUserList = (ListView) view.findViewById(R.id.lstuserList);
		// The empty view shows when the chosen class has no other members or there is no class at
		// all.
		mUserList.setEmptyView(view.findViewById(R.id.noUserInGroup));
		mUserAdapter = new UserSettingAdapter();
		mUserList.setAdapter(mUserAdapter);
	}

	/**
	 * Loads the classes of the book and shows the members of the first one.
	 */
	public void setData() {
		// The rows later edit these same set objects and save sends them, so the snapshots below
		// are built as new sets.
		ArrayList<IClass> classList = GlobalDataManager.getInstance().getLocalBookData().getClassList();
		mSavedShareLists.clear();
		mSavedRecieveLists.clear();
		for (IClass iClass : classList) {
			mSavedShareLists.add(new HashSet<Integer>(iClass.getShareUserList()));
			// Each class is cast to UserClassVO, since the receive set is only reached through
			// that type.
			mSavedRecieveLists.add(new HashSet<Integer>(((UserClassVO) iClass).getRecieveUserList()));
		}
		mClassesSpinnerAdp.setData(classList);
		mClassesSpinnerAdp.notifyDataSetChanged();
		if (!classList.isEmpty()) {
			// showClass is called directly instead of waiting for the selection callback, so the
			// list is filled at once.
			mClassesSpinner.setSelection(0);
			showClass((UserClassVO) classList.get(0));
		} else {
			showClass(null);
		}
		// onClick disables the buttons, and they stay disabled until the next setData.
		enableButtons();
	}

	private void showClass(UserClassVO userClass) {
		mSelectedClass = userClass;
		ArrayList<IUser> users = new ArrayList<IUser>();
		if (userClass != null) {
			// The signed-in user is left out, so there is never a row to share with oneself.
			long myUserID = UserController.getInstance(mContext).getUserVO().getUserID();
			for (IUser user : userClass.getStudentList()) {
				if (user.getUserID() != myUserID) {
					users.add(user);
				}
			}
		}
		mUserAdapter.setData(users);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the global class list, the same list the spinner adapter was given in
		// setData.
		showClass((UserClassVO) GlobalDataManager.getInstance().getLocalBookData().getClassList().get(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		// Disabled first, so a second tap cannot start a second save or restore.
		disableButtons();
		if (v.getId() == mBtnSave.getId()) {
			// This screen is the listener: success does nothing, and an error restores the copies
			// and shows a message.
			KitabooServiceAPI.getObject().getServiceAdapter().highlightSettingOfUser(
					GlobalDataManager.getInstance().getLocalBookData().getClassList(),
					UserController.getInstance(mContext).getUserVO().getToken(),
					GlobalDataManager.getInstance().getLocalBookData().getBookID() + "", this);
		} else {
			// Cancel and back both land here, since only the save button is told apart by id.
			restoreLists();
		}
		if (mUgcHolder != null) {
			mUgcHolder.openMainScreen();
		} else {
			((Activity) mContext).finish();
		}
	}

	private void restoreLists() {
		ArrayList<IClass> classList = GlobalDataManager.getInstance().getLocalBookData().getClassList();
		// Bounded by both sizes, so classes added after setData keep their sets; with 3 classes
		// and 2 copies, only classes 0 and 1 are restored.
		for (int i = 0; i < classList.size() && i < mSavedShareLists.size(); i++) {
			UserClassVO userClass = (UserClassVO) classList.get(i);
			userClass.getShareUserList().clear();
			userClass.getShareUserList().addAll(mSavedShareLists.get(i));
			userClass.getRecieveUserList().clear();
			userClass.getRecieveUserList().addAll(mSavedRecieveLists.get(i));
		}
	}

	public void enableButtons() {
		mBtnCancel.setEnabled(true);
		mBtnSave.setEnabled(true);
		mBackButtonHolder.setEnabled(true);
	}

	public void disableButtons() {
		mBtnCancel.setEnabled(false);
		mBtnSave.setEnabled(false);
		mBackButtonHolder.setEnabled(false);
	}

	@Override
	public void requestCompleted(IServiceResponse response) {
	}

	@Override
	public void requestErrorOccured(ServiceException response) {
		if (Constants.IS_DEBUG_ENABLED && response != null) {
			response.printStackTrace();
		}
		// Puts the local sets back to the copies taken in setData.
		restoreLists();
		Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.kitaboo_error_generic), Toast.LENGTH_LONG).show();
	}

	/**
	 * One row per class member, with its share and receive boxes.
	 */
	private class UserSettingAdapter extends BaseAdapter {

		/**
		 * Replaced rather than copied by setData; showClass hands over a new list each time.
		 */
		private ArrayList<IUser> mUsers = new ArrayList<IUser>();

		void setData(ArrayList<IUser> users) {
			mUsers = users;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return mUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.ugc_sharing_settings_item, parent, false);
			}
			// Narrowed to int and boxed so it matches the Integer IDs held in the share and
			// receive sets.
			final Integer userID = (int) mUsers.get(position).getUserID();
			((TextView) convertView.findViewById(R.id.userName)).setText(mUsers.get(position).getDisplayName());
			// mSelectedClass is set here, since rows exist only after showClass was given a class.
			bindBox((CheckBox) convertView.findViewById(R.id.chkShare), mSelectedClass.getShareUserList(), userID);
			bindBox((CheckBox) convertView.findViewById(R.id.chkReceive), mSelectedClass.getRecieveUserList(), userID);
			return convertView;
		}

		private void bindBox(CheckBox box, final HashSet<Integer> userIDs, final Integer userID) {
			// The listener is cleared first, so setting the state of a reused row changes nothing.
			box.setOnCheckedChangeListener(null);
			box.setChecked(userIDs.contains(userID));
			// Each box edits the selected class's live set at once, so a change holds before save
			// and is undone only by restoreLists.
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						userIDs.add(userID);
					} else {
						userIDs.remove(userID);
					}
				}
			});
		}
	}
}

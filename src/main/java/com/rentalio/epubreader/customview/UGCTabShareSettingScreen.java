/*
 * Lets the user edit share and receive settings for each class without touching the classes until
 * Save. setData copies each class's lists into HashSets kept at the same index as the class list
 * and spinner entries. showClass binds the checkbox rows of the chosen class to that class's two
 * sets. Save writes the sets back into the UserClassVO objects and sends all classes in a
 * background task. Every button closes the screen, so Cancel and back discard the edits.
 */
package com.rentalio.epubreader.customview;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.UserClassVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.fragments.UGCBaseDataFragment;
import com.rentalio.epubreader.service.request.HighlightSettingRequest;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The user's highlight sharing settings per class: for each class member, whether the user's
 * notes are shared with them and whether theirs are received. Save sends the settings of every
 * class (saveHighlightSetting) and keeps them in the class list.
 */
public class UGCTabShareSettingScreen extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private Context mContext;
	private UGCBaseDataFragment mUgcHolder;
	private Spinner mClassesSpinner;
	private ListView mUserList;
	private Button mBtnCancel;
	private Button mBtnSave;
	private TextView mBackBtn;
	private UserClassVO mSelectedClass;
	/** Edited copies of each class's share and receive sets, saved only on Save. */
	private ArrayList<HashSet<Integer>> mShareSets = new ArrayList<HashSet<Integer>>();
	/**
	 * Kept at the same index as mShareSets and the class list.
	 */
	private ArrayList<HashSet<Integer>> mReceiveSets = new ArrayList<HashSet<Integer>>();

	public UGCTabShareSettingScreen(Context context, UGCBaseDataFragment ugcHolder) {
		super(context);
		mContext = context;
		mUgcHolder = ugcHolder;
		View view = LayoutInflater.from(context).inflate(R.layout.ugc_sharing_settings_layout, this);
		mClassesSpinner = (Spinner) view.findViewById(R.id.classesSpinner);
		mUserList = (ListView) view.findViewById(R.id.lstuserList);
		mUserList.setEmptyView(view.findViewById(R.id.noUserInGroup));
		mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
		mBtnSave = (Button) view.findViewById(R.id.btnSave);
		mBackBtn = (TextView) view.findViewById(R.id.backBtnTV);
		mBackBtn.setTypeface(Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name)));
		mBackBtn.setAllCaps(false);
		mBackBtn.setText(PlayerUIConstants.UD_MOBILE_SHARE_SETTINGS_BACK_IC_TEXT);
		mBtnCancel.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mClassesSpinner.setOnItemSelectedListener(this);
		// The screen is filled as soon as it is built.
		setData();
	}

	/**
	 * Reloads the classes and their current settings.
	 */
	public void setData() {
		ArrayList<UserClassVO> classes = GlobalDataHolder.getInstance().getClassList();
		// The sets are rebuilt so that their indexes match the class list as it is now; calling
		// setData again discards any unsaved ticks.
		mShareSets.clear();
		mReceiveSets.clear();
		ArrayList<String> names = new ArrayList<String>();
		for (UserClassVO classVO : classes) {
			names.add(classVO.getClassname());
			// Copying the lists means ticking changes only these sets until Save copies them back.
			mShareSets.add(new HashSet<Integer>(classVO.getShareUserList()));
			mReceiveSets.add(new HashSet<Integer>(classVO.getRecieveUserList()));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mClassesSpinner.setAdapter(adapter);
		// With no classes the list has no adapter, so its empty view shows.
		if (!classes.isEmpty()) {
			showClass(0);
		} else {
			mUserList.setAdapter(null);
		}
	}

	private void showClass(int position) {
		mSelectedClass = GlobalDataHolder.getInstance().getClassList().get(position);
		// The current user is left out by comparing user ids.
		final ArrayList<UserVO> users = new ArrayList<UserVO>();
		for (UserVO user : mSelectedClass.getStudentList()) {
			if (user.getUserID() != GlobalDataHolder.getInstance().getUserVO().getUserID()) {
				users.add(user);
			}
		}
		// The adapter captures this class's sets, and the checkboxes write straight into them, so
		// switching classes keeps edits already made.
		final HashSet<Integer> share = mShareSets.get(position);
		final HashSet<Integer> receive = mReceiveSets.get(position);
		mUserList.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return users.size();
			}

			@Override
			public Object getItem(int i) {
				return users.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int i, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.ugc_sharing_settings_item, parent, false);
				}
				// The id is cast to int to match the Integer sets.
				final int userID = (int) users.get(i).getUserID();
				((TextView) convertView.findViewById(R.id.userName)).setText(users.get(i).getDisplayName());
				bind((CheckBox) convertView.findViewById(R.id.chkShare), share, userID);
				bind((CheckBox) convertView.findViewById(R.id.chkReceive), receive, userID);
				return convertView;
			}
		});
	}

	private static void bind(CheckBox checkBox, final HashSet<Integer> set, final int userID) {
		// The old listener is removed before setChecked, so setting the state of a recycled row
		// does not fire the previous user's listener. Example: a row reused from user 5 for user 7
		// would otherwise add or remove 5.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(set.contains(userID));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A tick adds the id and an untick removes it; a HashSet ignores duplicates and
				// removing an absent id.
				if (isChecked) {
					set.add(userID);
				} else {
					set.remove(userID);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnSave) {
			// This assumes the class list has the same size and order as when setData ran, because
			// the sets are matched by index; the class objects held by GlobalDataHolder are
			// changed in place.
			ArrayList<UserClassVO> classes = GlobalDataHolder.getInstance().getClassList();
			for (int i = 0; i < classes.size(); i++) {
				classes.get(i).setShareUserList(mShareSets.get(i));
				classes.get(i).setRecieveUserList(mReceiveSets.get(i));
			}
			// The task holds only the application context, which stays valid after the screen
			// closes on the next line.
			new SaveSettingsTask(mContext.getApplicationContext(), classes).execute();
		}
		// Runs for all three buttons, so the screen closes without waiting for the save to finish.
		close();
	}

	/**
	 * Back to the My Data list (tablet), or closes the settings activity (phone).
	 */
	private void close() {
		if (mUgcHolder != null) {
			mUgcHolder.openMainScreen();
		} else if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		showClass(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Enables all three buttons; disableButtons below turns the same three off.
	 */
	public void enableButtons() {
		mBtnCancel.setEnabled(true);
		mBtnSave.setEnabled(true);
		mBackBtn.setEnabled(true);
	}

	public void disableButtons() {
		mBtnCancel.setEnabled(false);
		mBtnSave.setEnabled(false);
		mBackBtn.setEnabled(false);
	}

	/**
	 * Sends the settings of all classes; a failure is shown as a toast.
	 */
	private static class SaveSettingsTask extends AsyncTask<Void, Void, Boolean> {

		private Context mAppContext;
		private ArrayList<UserClassVO> mClasses;

		SaveSettingsTask(Context appContext, ArrayList<UserClassVO> classes) {
			mAppContext = appContext;
			mClasses = classes;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A single request carries the settings of every class together with the user's
				// token and the book id as text.
				HighlightSettingRequest request = new HighlightSettingRequest(mAppContext, mClasses,
						GlobalDataHolder.getInstance().getUserVO().getUserToken(), "" + GlobalDataHolder.getInstance().getBookVO().getBookId());
				// The network call runs here on the background thread, not on the UI thread.
				request.getClient().execute(request.getRequestMethod());
				String data = request.getClient().getResponse();
				// The reply is parsed as data or as an error, and the task reports success only
				// when the parsed data says so. Any exception also gives false.
				if (request.isRequestSuccessful(data)) {
					request.fillData(data);
				} else {
					request.fillError(data);
				}
				return request.getData() != null && request.getData().isSuccess();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			if (!isSuccess) {
				// The toast text comes from Util.getMessageForError; it is shown on the UI thread,
				// after the screen has already closed.
				Toast.makeText(mAppContext, Util.getMessageForError(mAppContext, 1003), Toast.LENGTH_SHORT).show();
			}
		}
	}
}

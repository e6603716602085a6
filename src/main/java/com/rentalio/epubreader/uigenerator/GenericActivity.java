/*
 * Hosts either a table-of-contents or a user-data ("mydata") fragment full screen, picked by the
 * "type" intent extra, under an action bar colored from the user's reader icon color. Both
 * onCreate and onConfigurationChanged read the "titleID" and "type" extras and call
 * initActivityForToolType, which swaps the fragment into R.id.maincontent and restyles the bar.
 * The options menu shows a settings item whose visibility depends on the type, the global class
 * data and the user's role. Tapping that item is forwarded to the hosted fragment through
 * SettingsListener, while the home icon closes the activity.
 */
package com.rentalio.epubreader.uigenerator;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.IconDrawable;
import com.rentalio.kitaboocloud.controller.UserController;

public class GenericActivity extends FragmentActivity
{

	private Fragment fragment;
	private boolean allowLanscape = false;
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise the framework throws,
		// so this order is required.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.generic_layout);
		allowLanscape = false;

		// Both extras are required: a missing extras bundle or a missing "type" string makes the
		// later equalsIgnoreCase calls fail.
		int titleID = getIntent().getExtras().getInt("titleID");
		mType = getIntent().getExtras().getString("type");

		initActivityForToolType(titleID);
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
	}

	// Menu:
	MenuItem _settingItem;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.kitaboo_mobile, menu);
		_settingItem = (MenuItem) menu.findItem(R.id.settingsitem);

		IconDrawable upDrawable = new IconDrawable(getApplicationContext(),
				PlayerUIConstants.TB_SETTING_IC_TEXT, "Engine/kitabooread.ttf");
		upDrawable.actionBarSize().color(
				Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
		_settingItem.setIcon(upDrawable);
		
		// Visibility is decided here only when a class list exists: settings show for "mydata"
		// with an associated class and at least one class, and hide otherwise; with no class list
		// the menu's own default visibility stays.
		if(GlobalDataHolder.getInstance().getClassList()!=null){

         if (mType.toString().equalsIgnoreCase("mydata") && GlobalDataHolder.getInstance().isClassAssociated() && GlobalDataHolder.getInstance().getClassList().size() > 0) {
			_settingItem.setVisible(true);
		   }
		   else {
			_settingItem.setVisible(false);
		   }

		}

		// Learners get no settings when only teacher-to-student highlight sharing is enabled
		if (GlobalDataHolder.getInstance().getUserVO().getRoleName().equalsIgnoreCase("LEARNER")) {

			if (!GlobalDataHolder.getInstance().getUserSettings().isHighlightStudentStudentEnable() &&
					GlobalDataHolder.getInstance().getUserSettings().isHighlightTeacherStudentEnable()) {
				_settingItem.setVisible(false);
			}
		}

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// The fragment and action bar are rebuilt from the same extras on every configuration
		// change, before the superclass is notified.
		int titleID = getIntent().getExtras().getInt("titleID");
		mType = getIntent().getExtras().getString("type");

		initActivityForToolType(titleID);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only "toc" and "mydata" pick a fragment, matched case-insensitively; UIFactory then chooses
	 * the phone or tablet variant from the stored player type.
	 */
	public void initActivityForToolType(int titleID) {

		if (mType.equalsIgnoreCase("toc")) {
			fragment = UIFactory.getTOCFragment(this, null);
		} else if (mType.equalsIgnoreCase("mydata")) {
			fragment = UIFactory.getUGCFragment(this, null);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.maincontent, fragment, "");
		// Allowing state loss lets the replace go through even when it runs after the state was
		// saved, such as during a configuration change.
		fragmentTransaction.commitAllowingStateLoss();
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		ColorDrawable actionbarBackground = new ColorDrawable(Color.WHITE);
		ColorDrawable actionbarStackedBackground = new ColorDrawable(
				Color.WHITE);
		getActionBar().setBackgroundDrawable(actionbarBackground);
		getActionBar().setStackedBackgroundDrawable(actionbarStackedBackground);

		IconDrawable upDrawable = new IconDrawable(getApplicationContext(),
				PlayerUIConstants.NOTE_SHARE_BACK_ARROW_IC_TEXT, getResources()
						.getString(R.string.kitaboo_font_file_name));

		upDrawable.actionBarSize().color(
				Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
		getActionBar().setIcon(upDrawable);
		getActionBar().setTitle(titleID);
		// The resource title is read back as text and prefixed with two spaces to set it off from
		// the icon; the color span then covers the whole string, spaces included.
		Spannable text = new SpannableString("  " + getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.parseColor(UserController
				.getInstance(getApplicationContext()).getUserSettings()
				.get_reader_icon_color())), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);

		setupTabsIfPossible();
	}

	private void setupTabsIfPossible() {
	}

	public interface SettingsListener {
		void settingsClicked();
	}

	/**
	 * The two switches are independent: home finishes the activity and still passes the item on to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Decide what to do based on the original menu item id

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
		}

		switch (item.getItemId()) {

		// The hosted fragment must implement SettingsListener, or this cast throws
		// ClassCastException.
		case R.id.settingsitem:
			((SettingsListener) fragment).settingsClicked();

		}

		return super.onOptionsItemSelected(item);
	}

}

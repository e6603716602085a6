/*
 * Hosts a single reader tool's fragment under an action bar with a back arrow. The "type" extra is
 * matched against the string form of each TOOL constant, and the match picks both the fragment
 * built by ToolsFactory and whether the screen may rotate. initActivityForToolType places that
 * fragment in maincontent and colors the action bar from user settings; onConfigurationChanged
 * runs it again. The options menu adds a settings item whose visibility depends on the tool, the
 * book's class data and the user's role, and a tap on it goes to the fragment through
 * SettingsListener. Once the fragment calls back through fragmentLoaded, a search tool is handed
 * the "search_data" extra.
 */
package com.rentalio.bookreader;

import android.content.pm.ActivityInfo;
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

import com.rentalio.bookreader.adapter.ToolsAdapter.TOOL;
import com.rentalio.bookreader.factory.ToolsFactory;
import com.rentalio.bookreader.interfaces.OnFragmentLoadedListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.search.SearchBaseFragment;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.IconDrawable;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * This activity hosts the fragment of the tool named by the <tt>Intent</tt>
 * extras on an <tt>Activity</tt> with a back-enabled action bar.
 */
public class GenericBackEnabledActivity extends FragmentActivity implements
		OnFragmentLoadedListener {

	/**
	 * Stays null when no TOOL constant's string form equals the "type" extra.
	 */
	private TOOL _currTool;
	/**
	 * Set only for TOC and THUMBNAILS, and only in onCreate; when true, the portrait lock below is
	 * skipped.
	 */
	private boolean allowLanscape = false;
	MenuItem _settingItem;
	/**
	 * The fragment most recently placed in maincontent, which is replaced on every configuration
	 * change; the settings and search code cast it.
	 */
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables the action bar
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		String strPlayerType = Utils.getSharedPreferenceStringValue(this, "myPrefs", Constants.PLAYER_TYPE, "");
		setContentView(R.layout.generic_back_enabled_layout);
		allowLanscape = false;

		// Both extras are read without a null check on getExtras(); titleID is used as a string
		// resource id by setTitle(int).
		int titleID = getIntent().getExtras().getInt("titleID");
		String type = getIntent().getExtras().getString("type");
		_currTool = null;
		TOOL[] tools = TOOL.values();
		// Returns the first match, e.g. a type equal to TOC's string gives TOC and allows
		// landscape.
		for (TOOL tool : tools) {
			if (tool.toString().equals(type)) {
				_currTool = tool;
				if (_currTool == TOOL.TOC || _currTool == TOOL.THUMBNAILS) {
					allowLanscape = true;
				}
				break;
			}
		}

		// Portrait is locked only when all three hold: the tool is not TOC or THUMBNAILS, the
		// stored player type equals MOBILE ignoring case, and the device counts as mobile.
		if(!allowLanscape && strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())){
			if(Utils.IsDeviceTypeMobile(this)){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}


		initActivityForToolType(_currTool, titleID);
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		// Persistent state is deliberately not saved
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.kitaboo_mobile, menu);


		// Getting the reference of settings MenuItem
		_settingItem = menu.findItem(R.id.settingsitem);
		// Inflating the settings icon using icon drawable
		IconDrawable upDrawable = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_SETTING_IC_TEXT, "kitabooread.ttf");
		// Color.parseColor throws IllegalArgumentException if the stored icon color cannot be
		// parsed.
		upDrawable.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
		// Setting the drawable for Settings MenuItem
		_settingItem.setIcon(upDrawable);

		// When the class list is null, the item keeps the visibility it was inflated with.
		if (GlobalDataManager.getInstance().getLocalBookData().getClassList() != null) {
			// Shown only for the "mydata" tool (case ignored) on a book tied to a class whose list
			// is not empty, e.g. mydata with three classes is visible.
			if (!_currTool.toString().equalsIgnoreCase(
					"mydata")
					|| (!GlobalDataManager.getInstance().getLocalBookData()
							.IsClassAssociated() ||
							!(GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 0))) {
				_settingItem.setVisible(false);
			}
			else{
				_settingItem.setVisible(true);
			}

		}

		// Can only hide: a LEARNER whose student-to-student highlighting is off and
		// teacher-to-student highlighting is on loses the item. The literal "null" counts as no
		// role.
		if(UserController.getInstance(this).getUserVO().getRoleName() != null && !UserController.getInstance(this).getUserVO().getRoleName().equalsIgnoreCase("null")){
			if(UserController.getInstance(this).getUserVO().getRoleName().equalsIgnoreCase("LEARNER") && !UserController.getInstance(this).getUserSettings().isHighlightStudentStudentEnable() && UserController.getInstance(this).getUserSettings().isHighlightTeacherStudentEnable()){
				_settingItem.setVisible(false);
			}
		}


		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The tool is resolved again from the same extras, but allowLanscape is not recomputed.
		// Each call replaces the fragment in maincontent with a new one, and the fragment field then
		// points at it.
		int titleID = getIntent().getExtras().getInt("titleID");
		String type = getIntent().getExtras().getString("type");
		_currTool = null;
		TOOL[] tools = TOOL.values();
		for (TOOL tool : tools) {
			if (tool.toString().equals(type)) {
				_currTool = tool;
				break;
			}
		}

		initActivityForToolType(_currTool, titleID);
		super.onConfigurationChanged(newConfig);
	}

	public void initActivityForToolType(TOOL type, int titleID) {

		// Each call builds a fresh fragment, so state held by the previous one is not carried
		// over.
		fragment = ToolsFactory.getFragmentForToolType(type, this, null);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.maincontent, fragment, "");
		// Allows the commit even after state has been saved, e.g. during a configuration change,
		// at the cost of that change being lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
		// getActionBar() is non-null here because onCreate requested FEATURE_ACTION_BAR before
		// setContentView.
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		ColorDrawable actionbarBackground = new ColorDrawable(Color.parseColor(UserController
				.getInstance(this).getUserSettings().getReaderFooter()));
		ColorDrawable actionbarStackedBackground = new ColorDrawable(Color.parseColor(UserController
				.getInstance(this).getUserSettings().getReaderFooter()));
		getActionBar().setBackgroundDrawable(actionbarBackground);
		getActionBar().setStackedBackgroundDrawable(actionbarStackedBackground);

		IconDrawable upDrawable = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_BACK_TO_SHELF_IC_TEXT, getResources().getString(R.string.kitaboo_font_file_name));
		upDrawable.actionBarSize().color(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
		getActionBar().setIcon(upDrawable);

		// Setting the resource id first lets the resolved text be read back, padded with two
		// spaces and colored across its full length.
		getActionBar().setTitle(titleID);
		
		Spannable text = new SpannableString("  "+getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.parseColor(UserController.getInstance(getApplicationContext())
				.getUserSettings().get_reader_icon_color())), 0, text
				.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);

		setupTabsIfPossible();
	}

	/**
	 * Fragments that react to the settings menu item implement this; the cast in
	 * onOptionsItemSelected expects it.
	 */
	public static interface SettingsListener {
		public void settingsClicked();
	}


	/**
	 * With no body, the call at the end of initActivityForToolType has no effect.
	 */
	private void setupTabsIfPossible() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		 // After finish() the method still falls through to super rather than returning early.
		 if (item.getItemId() == android.R.id.home) {
		 		// Closing current activity as back arrow is clicked
		         finish();
			 }

		if (item.getItemId() == R.id.settingsitem) {
			// Forwards the settings click to the hosted fragment
			((SettingsListener) fragment).settingsClicked();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void fragmentLoaded() {
		// Only the search tool is handled; a null, empty or whitespace-only "search_data" is
		// skipped, and the fragment must be a SearchBaseFragment for the cast.
		if (_currTool == TOOL.SEARCH) {
			String data = getIntent().getExtras().getString("search_data");
			if (data != null && !data.trim().equalsIgnoreCase("")) {
				SearchBaseFragment tmpFrag = (SearchBaseFragment) fragment;
				tmpFrag.setSearchString(data);
			}
		}
	}

}

/*
 * Builds the sign-in screen. The screen is either a single web-login button or a tabbed pager with
 * a sign-in or PIN page and an optional access-code page. onCreate picks a layout from resource
 * flags, and orientationchange() rebuilds the whole tabbed UI: pager, tabs, theme colours,
 * powered-by footer and language picker. The selected tab is kept in GlobalDataManager, so each
 * rebuild returns to the same page. Choosing a language saves it to preferences and calls
 * setLocale, which calls onConfigurationChanged. That call re-inflates the screen in the new
 * language.
 */
package com.rentalio.kitaboocloud.bookshelf_5_0.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;

import android.support.design.widget.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.WebViewlogin;
import com.rentalio.kitaboocloud.bookshelf_5_0.profile_setting.LanguageModel;
import com.rentalio.kitaboocloud.bookshelf_5_0.profile_setting.SelectLanguageAdapter;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.notifier.GlobalDataManager;
import com.rentalio.kitaboocloud.views.ViewPagerAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewLoginScreen extends FragmentActivity {
	private Context mContext;
	private TabLayout tabLayout;
	private TextView mTxtWelcome;
	private Button loginsummit;
	private TextView internetoff;
	protected UserVO _mUserVO;
	private Typeface mTypeface;
	private ViewPager viewPager;
	private ImageView kitaboologo;
	private View mLine;
	private TextView _tvPowerByID,_kitabooLogo;
	private RelativeLayout llMobileLoginParent,Mainlayout;
	private UserSettingVO mUserSettingVO;
	private LinearLayout mainlayout;
	private RelativeLayout mBottomBanner;
	private TextView nvPoweredByText;
	private ImageView nvPoweredByLogo;
	private RelativeLayout nvPoweredByLayout;
	private AlertDialog languageChangeDialog;
	private ViewPagerAdapter adapter;
	private SelectLanguageAdapter languageAdapter;
	private RelativeLayout languageRelativeLayout;
	private TextView selectedLangTextView, langDropDownTextView, langLeftTextView;
	/**
	 * Index into the language list built by setUpLanguageList for the language last confirmed with
	 * OK. Cancel resets the dialog's highlight back to this index.
	 */
	private int selectedLangPosition = 0;
	private FirebaseAnalytics firebaseAnalytics;
	/**
	 * Set by the first back press. Nothing in this class clears it, so every later press in this
	 * activity instance goes to the default back handling.
	 */
	private boolean IsDoubleBackPressed = false;
	
	/**
	 * The window feature is requested before any setContentView call, which Android requires.
	 * super.onCreate runs only after the layout is in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The keyboard stays hidden only when the logo-on-keyboard flag is on and the publication
		// flag is off. Otherwise the window pans to keep the focused field visible.
		if (!getResources().getBoolean(R.bool.is_islamic_publication) && getResources().getBoolean(R.bool.show_logo_onKeyboard)) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		mContext = this;

		if(Utils.isMobile(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The broadcast manager and filter are created here because onResume registers the
		// receiver against them and would fail if they were still null.
		refreshFragmentBroadcastManager = LocalBroadcastManager.getInstance(this);
		refreshFragmentFilter = new IntentFilter("ReFresh");

		// With multi-language support, this restores the saved locale (default "en"). In a non-web
		// layout, setLocale's onConfigurationChanged call already inflates a layout, and the
		// layout chosen below then replaces it.
		if (getResources().getBoolean(R.bool.is_multi_lang_support))
			setLocale(Utils.getSharedPreferenceStringValue(mContext,"myPrefs","locale","en"), false);

		// Web login uses its own layout and WebViewinit instead of the tabbed pager.
		// orientationchange is not called on this path.
		if(mContext.getResources().getBoolean(R.bool.webview_login)) {
			setContentView(R.layout.webviewloginactivity);
			WebViewinit();
		} else {
			if(Utils.isMobile(this))
			{
				if(getResources().getBoolean(R.bool.is_Oup_client)){
					setContentView(R.layout.oup_login_mobile);
					llMobileLoginParent = findViewById(R.id.ll_mobile_login_parent);
					llMobileLoginParent.getBackground().setAlpha(70);
				}else if(getResources().getBoolean(R.bool.pincode_login_enable)) {
					setContentView(R.layout.pin_login_mobile);
					llMobileLoginParent = findViewById(R.id.ll_mobile_login_parent);
				} else if(getResources().getBoolean(R.bool.is_Navneet_Client) || getResources().getBoolean(R.bool.is_Indiannica_client)){
					setContentView(R.layout.navneet_newloginscreen_mobile);
				}else{
					setContentView(R.layout.newloginscreen_mobile);
				}
			}else{
				if(getResources().getBoolean(R.bool.is_Oup_client)){
					setContentView(R.layout.oup_login_tab);
				}else if(getResources().getBoolean(R.bool.pincode_login_enable)){
					setContentView(R.layout.pin_login_tab);
				} else {
					setContentView(R.layout.newlogin_tab);
				}
			}
			orientationchange();

		}
		// Forces the window to fill the screen, whichever layout was set.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Changes the app resources' locale, then calls onConfigurationChanged directly so the current
	 * screen is rebuilt with strings in the new language. The code is saved under "locale" in
	 * "myPrefs", which onCreate and setUpLanguageList read back.
	 */
	private void setLocale(String lang, boolean isRecreate) {
		Locale myLocale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);

		onConfigurationChanged(conf);

		Utils.insertSharedPrefernceStringValues(mContext,"myPrefs","locale",lang);
	}

	private LoginListner _listner;

	/**
	 * Callbacks for a login host: one reports an access code together with an invalid flag, the
	 * other reports a back press from the login UI.
	 */
	public interface LoginListner {
		public void onLoginListnerCodeSuccess(String accessCode,boolean invalidCode);
		public void onBackPressedFromLogin();
	}

	/**
	 * The soft-input mode is applied again because the window may have been changed while the
	 * activity was paused.
	 */
	@Override
	protected void onResume() {
		if (!getResources().getBoolean(R.bool.is_islamic_publication) && getResources().getBoolean(R.bool.show_logo_onKeyboard)) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		// Once the web view has closed after a token arrived, the button shows a loading text and
		// stops taking clicks so the login cannot start twice.
		if(GlobalDataManager.getInstance().isWebViewClosedAfterTokenReceived()){
			loginsummit.setText(getResources().getString(R.string.loading_progress));
			loginsummit.setClickable(false);
		}

		if(Utils.isMobile(mContext)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Registered here and unregistered in onPause, so the receiver is active only while the
		// screen is in the foreground.
		refreshFragmentBroadcastManager.registerReceiver(refreshFragmentReceiver, refreshFragmentFilter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		refreshFragmentBroadcastManager.unregisterReceiver(refreshFragmentReceiver);
		super.onPause();
	}

	private LocalBroadcastManager refreshFragmentBroadcastManager;
	private IntentFilter refreshFragmentFilter;


	/**
	 * Listens for the "ReFresh" local broadcast while the activity is resumed.
	 */
	private final BroadcastReceiver refreshFragmentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};




	/**
	 * Builds a fixed three-language list and a dialog for choosing among them, and shows the saved
	 * choice in selectedLangTextView. This runs on every rebuild, so each rebuild creates a new
	 * dialog and adapter.
	 */
	private void setUpLanguageList() {
		ArrayList<LanguageModel> languageList = new ArrayList<>();
		languageList.add(new LanguageModel("en", "English"));
		languageList.add(new LanguageModel("es", "Spanish (Español)"));
		languageList.add(new LanguageModel("no", "Norwegian (Norsk)"));

		String selectedLocale = Utils.getSharedPreferenceStringValue(mContext,"myPrefs","locale","en");
		// Finds the saved code in the list, ignoring case. For example, a saved "es" gives
		// position 1 and the label "Spanish (Español)". A code not in the list leaves
		// selectedLangPosition unchanged, which is 0 (English) on a fresh instance.
		for(int position = 0; position < languageList.size(); position++){
			if (selectedLocale.equalsIgnoreCase(languageList.get(position).getLanguageCode())){
				selectedLangPosition = position;
				break;
			}
		}
		selectedLangTextView.setText(languageList.get(selectedLangPosition).getLanguageTitle());
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.lang_change_pop_up_layout,null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setView(layout);
		RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.languageRecyclerView);
		TextView okTextView = (TextView) layout.findViewById(R.id.okTextView);
		TextView cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		languageAdapter = new SelectLanguageAdapter(mContext,languageList,selectedLangPosition);
		recyclerView.setAdapter(languageAdapter);
		languageChangeDialog = alertDialogBuilder.create();
		// Tapping a row only moves the adapter's highlight. Nothing is saved until OK is pressed.
		languageAdapter.setOnLanguageClick((position, model) -> {
			languageAdapter.setLangPosition(position);
			languageAdapter.notifyDataSetChanged();
		});

		// OK commits the highlighted row: it flags a user-made change, saves the code, updates the
		// label and applies the locale. The dialog is dismissed before setLocale because setLocale
		// re-inflates the screen and this method builds a new dialog.
		okTextView.setOnClickListener(view-> {

			Utils.isLangChangedByUser = true;
			selectedLangPosition = languageAdapter.getLangPosition();
			String selectedLang = languageList.get(selectedLangPosition).getLanguageCode();
			selectedLangTextView.setText(languageList.get(selectedLangPosition).getLanguageTitle());
			Utils.insertSharedPrefernceStringValues(mContext,"myPrefs","locale",selectedLang);

			Log.e("okclick",""+languageList.get(selectedLangPosition).getLanguageTitle());
			languageChangeDialog.dismiss();
			setLocale(selectedLang,true);
		});

		// Cancel puts the highlight back on the committed language, so the next time the dialog
		// opens it shows the saved choice rather than the abandoned one.
		cancelTextView.setOnClickListener(view-> {
			languageChangeDialog.dismiss();
			languageAdapter.setLangPosition(selectedLangPosition);
			languageAdapter.notifyDataSetChanged();
		});
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// With web login, or on a tablet with PIN login, the layout is not rebuilt on a
		// configuration change. In every other setup the screen is re-inflated.
		if(!getResources().getBoolean(R.bool.webview_login) && (!getResources().getBoolean(R.bool.pincode_login_enable) || Utils.isMobile(this)))
			orientationchange();
		super.onConfigurationChanged(config);
	}

	/**
	 * The first press only shows the exit toast, and the second press closes the screen through
	 * the default handling.
	 */
	@Override
	public void onBackPressed() {
		if (IsDoubleBackPressed) {
			super.onBackPressed();
			return;
		}
		IsDoubleBackPressed = true;
		Toast.makeText(this, getResources().getString(R.string.app_exit_message), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rebuilds the tabbed login UI from scratch: it picks the layout for the device and client
	 * flags, then rebinds every view, because setContentView discards the old view tree. It is
	 * called from onCreate and, outside web login, from onConfigurationChanged.
	 */
	private void orientationchange() {


		if (!getResources().getBoolean(R.bool.is_islamic_publication) && getResources().getBoolean(R.bool.show_logo_onKeyboard)) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		// Phones and tablets use separate layouts. Within each, a client flag is checked first,
		// then PIN login, then the default layout.
		if(Utils.isMobile(this))
		{
			if(getResources().getBoolean(R.bool.is_Oup_client)){
				setContentView(R.layout.oup_login_mobile);
				llMobileLoginParent = findViewById(R.id.ll_mobile_login_parent);
				llMobileLoginParent.getBackground().setAlpha(70);
			} else if(getResources().getBoolean(R.bool.pincode_login_enable)) {
				setContentView(R.layout.pin_login_mobile);
				llMobileLoginParent = findViewById(R.id.ll_mobile_login_parent);
			} else if(getResources().getBoolean(R.bool.is_Navneet_Client) || getResources().getBoolean(R.bool.is_Indiannica_client)){
				setContentView(R.layout.navneet_newloginscreen_mobile);
			}else{
				setContentView(R.layout.newloginscreen_mobile);
			}

		}else{
			if(getResources().getBoolean(R.bool.is_Oup_client)){
				setContentView(R.layout.oup_login_tab);
			}else if(getResources().getBoolean(R.bool.pincode_login_enable)){
				setContentView(R.layout.pin_login_tab);
			}else{
				setContentView(R.layout.newlogin_tab);
			}

		}

		languageRelativeLayout = findViewById(R.id.languageRelativeLayout);
		selectedLangTextView = findViewById(R.id.selectedLangTextView);
		langDropDownTextView = findViewById(R.id.langDropDownTextView);
		langLeftTextView = findViewById(R.id.langLeftTextView);
		// The two language-row icons are glyphs from the app's icon font, so they need that
		// typeface to render.
		Typeface kitaboIconFonts = com.rentalio.kitaboo.iconify.Typefaces.get(mContext,mContext.getResources().getString(R.string.kitaboo_font_file_name));
		langDropDownTextView.setTypeface(kitaboIconFonts);
		langLeftTextView.setTypeface(kitaboIconFonts);
		langDropDownTextView.setText("7");
		langLeftTextView.setText("Ü");


		// The pager must get its adapter before tabLayout.setupWithViewPager below, because the
		// tabs are created from the adapter's pages and titles.
		viewPager = (ViewPager) findViewById(R.id.vwpager);
		setupViewPager(viewPager);
		viewPager.setPageTransformer(true, new ViewPagerAnimation());
		tabLayout = (TabLayout) findViewById(R.id.tabs1);

		// One client flag uses a fixed resource colour for the indicator. Every other setup parses
		// the colour from the login theme held by GlobalDataManager.
		if (getResources().getBoolean(R.bool.is_Navneet_Client)){
			tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.kitaboo_main_color));
		} else {
			tabLayout.setSelectedTabIndicatorColor(Color.parseColor(GlobalDataManager.getInstance().getTheme().getLogin().getLoginScreen().getTabSelected()));
		}

		tabLayout.setTabTextColors(ColorStateList.valueOf(Color.parseColor(GlobalDataManager.getInstance().getTheme().getLogin().getLoginScreen().getTitleSelected())));
		// A zero indicator height hides the underline while keeping tab selection working.
		if(!this.mContext.getResources().getBoolean(R.bool.tab_indiacator_visibility)){
			tabLayout.setSelectedTabIndicatorHeight(0);
		}
		mBottomBanner = findViewById(R.id.bottom_banner);
		if (getResources().getBoolean(R.bool.is_islamic_publication)) {
			mBottomBanner.setVisibility(View.VISIBLE);
		} else {
			mBottomBanner.setVisibility(View.GONE);
		}
		// This creates the tab views. defaultselectedtab and setTabText later reach into the tab
		// strip and need these views to exist.
		tabLayout.setupWithViewPager(viewPager);

		mLine = findViewById(R.id.line);
		if (getResources().getBoolean(R.bool.is_Navneet_Client)){
			mLine.setBackgroundColor(getResources().getColor(R.color.kitaboo_main_color));
		} else {
			mLine.setBackgroundColor(Color.parseColor(GlobalDataManager.getInstance().getTheme().getLogin().getLoginScreen().getLineColor()));
		}
		tabLayout.setOnTabSelectedListener(new OnTabSelectedListener());
		// With PIN login, or with the is_FOSS flag, the single page is shown without tabs or the
		// divider line.
		if (getResources().getBoolean(R.bool.is_FOSS) || getResources().getBoolean(R.bool.pincode_login_enable)) {

			mLine.setVisibility(View.GONE);
			tabLayout.setVisibility(View.GONE);

		} else {
			mLine.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.VISIBLE);
		}

		_tvPowerByID =  (TextView) findViewById(R.id.tvPowerByID);
		_tvPowerByID.setText(getResources().getText(R.string.powered_by) + " ");
		_kitabooLogo = (TextView) findViewById(R.id.kitabooLogo);
		nvPoweredByText = findViewById(R.id.nv_PowerByID);
		nvPoweredByLogo = findViewById(R.id.nvPoweredbyLogo);
		nvPoweredByLayout = findViewById(R.id.nv_PoweredBy_layout);

		// Two client flags swap the default powered-by text and logo for an alternative block. The
		// show_powered_by_kitaboo check after it can make the default pair visible again, so with
		// both flags on, both blocks show.
		if (getResources().getBoolean(R.bool.is_Navneet_Client) || getResources().getBoolean(R.bool.is_Indiannica_client)){
			nvPoweredByText.setVisibility(View.VISIBLE);
			nvPoweredByLogo.setVisibility(View.VISIBLE);
			nvPoweredByLayout.setVisibility(View.VISIBLE);
			_tvPowerByID.setVisibility(View.GONE);
			_kitabooLogo.setVisibility(View.GONE);
		} else {

			nvPoweredByText.setVisibility(View.GONE);
			nvPoweredByLogo.setVisibility(View.GONE);
			nvPoweredByLayout.setVisibility(View.GONE);
		}
		if(mContext.getResources().getBoolean(R.bool.show_powered_by_kitaboo)) {
			if(_tvPowerByID != null && _kitabooLogo != null) {
				_tvPowerByID.setVisibility(View.VISIBLE);
				_kitabooLogo.setVisibility(View.VISIBLE);
			}
		} else {
			_tvPowerByID.setVisibility(View.GONE);
			_kitabooLogo.setVisibility(View.GONE);
		}

		// Three theme branches decide the logo colour: the publication flag uses the line colour,
		// main_color uses a resource colour, and otherwise the bottom-panel text colour is used.
		mTypeface = com.rentalio.kitaboo.iconify.Typefaces.get(mContext,mContext.getResources().getString(R.string.text_font_file));
		Typeface kitabooFontfile = com.rentalio.kitaboo.iconify.Typefaces.get(mContext,mContext.getResources().getString(R.string.kitaboo_font_file_name));
		if(_kitabooLogo != null) {
			_kitabooLogo.setTypeface(kitabooFontfile);
			_kitabooLogo.setAllCaps(false);
			_kitabooLogo.setText(ShelfUIConstants.POWEREDBY_LOGO_IC_TEXT);
			if (getResources().getBoolean(R.bool.is_islamic_publication)) {
				_kitabooLogo.setTextColor(Color.parseColor(GlobalDataManager.getInstance().getTheme().getLogin().getLoginScreen().getLineColor()));
			} else if(getResources().getBoolean(R.bool.main_color)){
				_kitabooLogo.setTextColor(getResources().getColor(R.color.kitaboo_main_color));
			} else {
				_kitabooLogo.setTextColor(Color.parseColor(GlobalDataManager.getInstance().getTheme().getLogin().getLoginScreen().getBottom().getPanel().getTextColor()));
			}
			nvPoweredByText.setTextColor(Color.parseColor(GlobalDataManager.getInstance().getTheme().getLogin().getLoginScreen().getDescriptionTextColor()));
			_tvPowerByID.setTextColor(Color.parseColor(GlobalDataManager.getInstance().getTheme().getLogin().getLoginScreen().getBottom().getPanel().getTextColor()));
		}
		
		
		// Order matters here. Tab fonts are set first, then the saved tab position restyles the
		// tabs, then the language dialog is built before the click listener that shows it is
		// attached.
		defaultselectedtab();
		setTabText();
		setUpLanguageList();
		if (getResources().getBoolean(R.bool.is_multi_lang_support))
			languageRelativeLayout.setVisibility(View.VISIBLE);
		else
			languageRelativeLayout.setVisibility(View.GONE);
		languageRelativeLayout.setOnClickListener(view-> languageChangeDialog.show());

	}

	/**
	 * Styles the tabs as they look right after setup: tab 0 gets the normal typeface and tab 1
	 * gets sans-serif-light, both without all-caps. Tab 1 is skipped when the pager has a single
	 * page.
	 */
	@SuppressLint("NewApi")
	private void defaultselectedtab() {
		TabLayout.Tab tab = tabLayout.getTabAt(0);
		TabLayout.Tab tab1 = tabLayout.getTabAt(1);
		// Child 0 of the TabLayout is the strip that holds the tab views. The code takes child 1
		// of each tab view as its text label.
		ViewGroup tabStrip = ((ViewGroup) tabLayout.getChildAt(0));
		LinearLayout relativeLayout = (LinearLayout) tabStrip.getChildAt(tab.getPosition());
		if(tab1!=null) {
			LinearLayout relativeLayout1 = (LinearLayout) tabStrip.getChildAt(tab1.getPosition());
			if(relativeLayout1!=null) {
				TextView tabTextView = (TextView) relativeLayout1.getChildAt(1);
				tabTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				tabTextView.setAllCaps(false);
			}
		}
		TextView tabTextView1 =(TextView) relativeLayout.getChildAt(1);
		tabTextView1.setTypeface(null, Typeface.NORMAL);
		tabTextView1.setAllCaps(false);


	}

	/**
	 * Sets up the web-login layout, which has one button that opens the external login page in
	 * WebViewlogin.
	 */
	private void WebViewinit() {

		mTypeface = com.rentalio.kitaboo.iconify.Typefaces.get(mContext,mContext.getResources().getString(R.string.text_font_file));

		// The button's background and text colours come from these user settings, so they must be
		// loaded before the button is styled.
		mUserSettingVO = UserController.getInstance(mContext).getUserSettings();


		// When a user object is present, every stored user is logged out before it is inserted, so
		// the new row is the only active user. A default category is added unless the bookshelf
		// type preference is BOOK_COLLECTION.
		if (_mUserVO != null) {
			DBController.getInstance(mContext).getManager().logoutAllUsers();
			long userId = DBController.getInstance(mContext).getManager()
					.insertUser(_mUserVO);
			if (!(Utils.getSharedPreferenceStringValue(
							this, "myPrefs",
							Constants.BOOKSHELF_TYPE, "")).equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())) {
				DBController.getInstance(mContext).getManager()
						.insertCategory(Constants.DEFAULT_BOOK_CATEGORY, userId);
			}

		}

		loginsummit = (Button) findViewById(R.id.btnloginsummit);


		loginsummit.setBackgroundColor(Color.parseColor(mUserSettingVO.getLoginButtonBackground()));
		loginsummit.setTextColor(Color.parseColor(mUserSettingVO.getLoginButtonColor()));
		internetoff = (TextView) findViewById(R.id._error);
		mTxtWelcome = (TextView) findViewById(R.id.textWelcome);
		if(getResources().getBoolean(R.bool.is_ACEP_client)){
			mTxtWelcome.setVisibility(View.VISIBLE);
		}else{
			mTxtWelcome.setVisibility(View.GONE);
		}

		// Shows the same loading state as onResume when a token has already arrived. Otherwise it
		// restores the normal login text and makes the button clickable.
		if(GlobalDataManager.getInstance().isWebViewClosedAfterTokenReceived()){
			loginsummit.setText(getResources().getString(R.string.loading_progress));
			loginsummit.setClickable(false);
		}else{
			loginsummit.setText(getResources().getString(R.string.login_btn_text));
			loginsummit.setClickable(true);
		}

		loginsummit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v.getId() == R.id.btnloginsummit) {
					// The internet check decides the path. When online, the login page opens in
					// WebViewlogin and any earlier error text is hidden. When offline, the button
					// shakes and the error text appears.
					boolean internetStatus = com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(mContext);
					if (internetStatus) {
						// The client flag selects which of two fixed login addresses is opened.
						if(getResources().getBoolean(R.bool.is_ltpm_client)){
							loginWebViewLink("https://staging.music-portal.example/login/mobile");
						}else{
							loginWebViewLink("https://lms.school-portal.example/local/sso/sso.php");
						}

						internetoff.setVisibility(View.GONE);
					} else {
						invalidAccessde();
						internetoff.setVisibility(View.VISIBLE);

					}
				}
			}
		});

	}

	/**
	 * Plays the shake animation on the login button to signal that login could not start.
	 */
	@SuppressLint("ServiceCast")
	private void invalidAccessde() {

		Animation shake = AnimationUtils.loadAnimation(mContext,R.anim.shakefordialog);
		loginsummit.startAnimation(shake);
	}

	/**
	 * Starts WebViewlogin with the page address in the "path" extra and "isOriantationLocked" set
	 * to false, then replaces the default transition with a fade.
	 */
	private void loginWebViewLink(String url) {

		Intent details = new Intent(mContext, WebViewlogin.class);
		Bundle b = new Bundle();
		b.putBoolean("isOriantationLocked", false);

		b.putString("path", url);
		details.putExtras(b);
		// The new-task flag is needed when an activity is started from a context outside an
		// activity, and it is set here even though mContext is this activity.
		details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(details);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Page 0 is the PIN page when PIN login is on, with an empty title because the tabs are
	 * hidden. Otherwise it is the sign-in page. A second access-code page is added only when both
	 * access-code flags are true, and the publication flag picks its title.
	 */
	private void setupViewPager(ViewPager viewPager) {
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		if(getResources().getBoolean(R.bool.pincode_login_enable)){
			adapter.addFragment(new PinCodeFragment(), "");
		}else {
			adapter.addFragment(new SignFragment(), getResources().getString(R.string.signin));
		}
		if (mContext.getResources().getBoolean(R.bool.show_bookshelf_access_code) && mContext.getResources().getBoolean(R.bool.show_access_code)) {
			if (getResources().getBoolean(R.bool.is_islamic_publication)){
				adapter.addFragment(new AccesscodeFragment(), getResources().getString(R.string.Register));
			}
			else {adapter.addFragment(new AccesscodeFragment(), getResources().getString(R.string.accesscode));
			}
		}

		viewPager.setAdapter(adapter);
		// Restores the tab saved in GlobalDataManager. ViewPager clamps an index past the last
		// page, so a saved 1 with a single page shows page 0.
		viewPager.setCurrentItem(GlobalDataManager.getInstance().getCurrenttabPosition());
	}

	/**
	 * Styles the tabs to match the saved position: 1 selects tab 1 and hides the language row, 0
	 * selects tab 0 and shows the row when multi-language is on. Any other value leaves both tabs
	 * unselected.
	 */
	private void setTabText() {
		int currentTabPosition = GlobalDataManager.getInstance()
				.getCurrenttabPosition();
		if (currentTabPosition== 1) {

			setTabTextStyleSelected(1);
			languageRelativeLayout.setVisibility(View.GONE);
		} else {
			setTabTextUnselected(1);
		}
		if(currentTabPosition == 0){
			setTabTextStyleSelected(0);
			if (getResources().getBoolean(R.bool.is_multi_lang_support))
				languageRelativeLayout.setVisibility(View.VISIBLE);
		} else
			setTabTextUnselected(0);
	}

	/**
	 * Applies the selected style (normal typeface, no all-caps) to the tab at the given position.
	 * Unlike setTabTextUnselected, it does not check that the tab exists.
	 */
	private void setTabTextStyleSelected(int position) {
		TabLayout.Tab tab = tabLayout.getTabAt(position);
		ViewGroup tabStrip = ((ViewGroup) tabLayout.getChildAt(0));
		LinearLayout relativeLayout = (LinearLayout) tabStrip
				.getChildAt(tab.getPosition());
		TextView tabTextView = (TextView) relativeLayout.getChildAt(1);
		if (tabTextView != null) {
			tabTextView.setTypeface(null, Typeface.NORMAL);
			tabTextView.setAllCaps(false);
		}

	}

	/**
	 * Applies the unselected style (sans-serif-light, no all-caps). It makes no change when no tab
	 * exists at the position, for example position 1 with only one page.
	 */
	private void setTabTextUnselected(int position) {
		TabLayout.Tab tab = tabLayout.getTabAt(position);
		if (tab != null) {
			ViewGroup tabStrip = ((ViewGroup) tabLayout.getChildAt(0));
			LinearLayout relativeLayout = (LinearLayout) tabStrip.getChildAt(tab
					.getPosition());
			TextView tabTextView = (TextView) relativeLayout.getChildAt(1);
			if (tabTextView != null) {
				tabTextView.setTypeface(Typeface.create("sans-serif-light",
						Typeface.NORMAL));
				tabTextView.setAllCaps(false);
			}
		}
	}

	/**
	 * The support FragmentActivity packs a fragment index into the upper 16 bits of request codes
	 * started from fragments. Masking with 0xffff restores the plain code before it is handed to
	 * the fragment in page 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Response for Sign-In button
		((SignFragment) adapter.mFragmentList.get(0)).onActivityResult(requestCode & 0xffff, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds the pages in two parallel lists, where index i holds a page and its tab title.
	 * addFragment is the only place that adds to them, so both lists always have the same length.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		/**
		 * FragmentPagerAdapter finds an existing fragment by a tag built from this id. Returning
		 * the current time produces a new id on each call, so a stored fragment is not matched and
		 * the page's fragment is requested from getItem again.
		 */
		@Override
		public long getItemId(int position) {
			// give an ID different from position when position has been changed
			return System.currentTimeMillis();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

	/**
	 * Keeps the pager, the saved tab position, the language row and the tab styling in step as the
	 * user switches tabs.
	 */
	private class OnTabSelectedListener implements TabLayout.OnTabSelectedListener {

		/**
		 * The language row is shown only on page 0 and only with multi-language support. The
		 * selected label gets the normal typeface and the theme's selected colour.
		 */
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			TextView tabTextView;
			ViewGroup tabStrip = ((ViewGroup) tabLayout.getChildAt(0));
			LinearLayout relativeLayout = (LinearLayout) tabStrip.getChildAt(tab.getPosition());
			tabTextView = (TextView) relativeLayout.getChildAt(1);
			if(tab.getPosition()==0){
				if (getResources().getBoolean(R.bool.is_multi_lang_support))
					languageRelativeLayout.setVisibility(View.VISIBLE);
				else
					languageRelativeLayout.setVisibility(View.GONE);
			} else {
				languageRelativeLayout.setVisibility(View.GONE);
			}
			if (tabTextView != null) {
				tabTextView.setTypeface(null, Typeface.NORMAL);
				tabTextView.setAllCaps(false);
				tabTextView.setTextColor(Color.parseColor(GlobalDataManager.getInstance().getTheme().getLogin().getLoginScreen().getTitleSelected()));
			}
			findViewById(R.id.line);
			// The position is saved in GlobalDataManager after the pager moves, so later rebuilds
			// and setTabText use this page.
			viewPager.setCurrentItem(tab.getPosition());
			GlobalDataManager.getInstance().setCurrenttabPosition(
					viewPager.getCurrentItem());
			// Indicator and line colours are applied again on every selection, using the same
			// client-flag rule as in orientationchange.
			if (getResources().getBoolean(R.bool.is_Navneet_Client)){
				tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.kitaboo_main_color));
				mLine.setBackgroundColor(getResources().getColor(R.color.kitaboo_main_color));
			} else {
				tabLayout.setSelectedTabIndicatorColor(Color.parseColor(GlobalDataManager.getInstance().getTheme().getLogin().getLoginScreen().getTabSelected()));
				mLine.setBackgroundColor(Color.parseColor(GlobalDataManager.getInstance().getTheme().getLogin().getLoginScreen().getLineColor()));
			}

		}

		/**
		 * Gives the tab being left the light typeface and the theme's deselected text colour.
		 */
		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
			TextView tabTextView;
			ViewGroup tabStrip = ((ViewGroup) tabLayout.getChildAt(0));
			LinearLayout relativeLayout = (LinearLayout) tabStrip.getChildAt(tab.getPosition());
			tabTextView = (TextView) relativeLayout.getChildAt(1);
			if(tabTextView!=null) {
				tabTextView.setTypeface(Typeface.create("sans-serif-light",
						Typeface.NORMAL));
				tabTextView.setAllCaps(false);
				tabTextView.setTextColor(Color.parseColor(GlobalDataManager.getInstance().getTheme().getLogin().getLoginScreen().getTitleDeselected()));
			}
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		}
	}
}

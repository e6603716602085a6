/*
 * onCreate reads the book from the intent extras and asks the service for the classes the book
 * belongs to. The classes response fills the spinner, and each spinner selection requests
 * analytics for that class. The analytics response fills the side list with the class as "Overall"
 * followed by its students, and clicking a row shows that entry in the grid. Error code 103 on a
 * request either ends the session through an alert or refreshes the token. The refreshed-token
 * response repeats the request named in it, using the shared mBookid and classid.
 */
package com.rentalio.bookreader.views.analytics;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.views.mydata.ClassesSpinnerAdapter;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.IconDrawable;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.AnalyticsDataVo;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchAnalyticsServiceResponse;
import com.rentalio.services.kitaboo.response.FetchbookClassesServieResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Activity that shows the reading analytics of a book for the classes it is
 * assigned to, overall and per student, and handles the service callbacks.
 */

public class AnalyticsActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, IDestroyable, IServiceResponseListener {

	private ArrayList<IClass> mClasslist;
	private long mBookid;
	private TextView mBookName;
	private TextView mAnalyticsHeading;
	private TextView mTextviewPowerBy;
	private ImageView mBookThumbnail;
	private ClassStudentAdapter mClassStudentAdapter;
	private AnalayticsComponentAdapter mAnalayticsAdapter;
	private ClassesSpinnerAdapter mClassesSpinnerAdapter;
	private LinearLayout mClassAndStudentHolder;
	private LinearLayout mAnalyticsComponentHolder;
	private GridView mAnalaticsComponent;
	private ArrayList<AnalyticsDataVo> mClassAnalyticsDataVo;
	private String mExtractFolder = Constants.ALLBOOKROOTPATH + File.separator + "thumbnailcache";
	private String mBookThumbUrl;
	private ProgressBar mProgressbar;
	private Spinner mClassSpinner;
	private ListView mListClassStudent;
	private String classid = "";
	private IClass mRequestedClass;
	private boolean mIsVideoStatistics;
	private TextView mErrorMsg;
	private FrameLayout mFooterLayout;
	private TextView mTvPoweredbyLogo;
	LrImageLoader mLrImageLoader;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analatics);

		// Views are looked up first because the extras below are written straight into mBookName.
		initView();

		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			// Without extras no classes request is sent, so the spinner stays empty and no
			// analytics are ever requested; mBookid then keeps its default 0.
			mBookid = intent.getLongExtra("BookID", 0);
			mBookName.setText(intent.getStringExtra("BookName"));
			mIsVideoStatistics = intent.getBooleanExtra("isVideo", false);
			mBookThumbUrl = intent.getStringExtra("BookThumbUrl");
			KitabooServiceAPI.getObject().getServiceAdapter()
					.getClassesOfBook(UserController.getInstance(this).getUserVO().getUserID(), mBookid,
							UserController.getInstance(this).getUserVO().getToken(), this);
		}

		setData();

		setListner();

		setThemeColor();

		setBookThumbnail();

		setUpActionBar();
	}

	private void setUpActionBar() {
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		// Theme colours come from user settings as colour strings; Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		ColorDrawable actionbarBackground = new ColorDrawable(Color.parseColor(UserController.getInstance(this)
				.getUserSettings().getReaderFooter()));
		ColorDrawable actionbarStackedBackground = new ColorDrawable(Color.parseColor(UserController.getInstance(this)
				.getUserSettings().getReaderFooter()));
		getActionBar().setBackgroundDrawable(actionbarBackground);
		getActionBar().setStackedBackgroundDrawable(actionbarStackedBackground);

		IconDrawable upDrawable = new IconDrawable(getApplicationContext(), PlayerUIConstants.TB_BACK_TO_BOOKSHELF_IC_TEXT,
				getResources().getString(R.string.kitaboo_font_file_name));
		upDrawable.actionBarSize().color(
				Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings()
						.get_reader_icon_color()));
		getActionBar().setIcon(upDrawable);
		getActionBar().setTitle(R.string.analytics);
		// The title is rebuilt as a Spannable so it can take the reader icon colour; the span
		// covers the whole string, including the two leading spaces.
		Spannable text = new SpannableString("  " + getActionBar().getTitle());
		text.setSpan(
				new ForegroundColorSpan(Color.parseColor(UserController.getInstance(getApplicationContext())
						.getUserSettings().get_reader_icon_color())), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon closes the screen; super is still called for every item.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		mListClassStudent = (ListView) findViewById(R.id.lstclassstudent);
		mClassSpinner = (Spinner) findViewById(R.id.spinnerClass);
		mAnalaticsComponent = (GridView) findViewById(R.id.analaticsComponent);
		mAnalyticsHeading = (TextView) findViewById(R.id.headingtxt);
		// The heading starts as the plain analytics label; updateAnalytics later appends "/" and
		// the class name.
		mAnalyticsHeading.setText(getResources().getString(R.string.analytics));
		mAnalyticsHeading.setTextColor(getResources().getColor(R.color.analytics_heading));
		mClassAndStudentHolder = (LinearLayout) findViewById(R.id.classandstudentholder);
		mAnalyticsComponentHolder = (LinearLayout) findViewById(R.id.analyticscomponentholder);
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
		mBookThumbnail = (ImageView) findViewById(R.id.bookThumbnail);
		mBookName = (TextView) findViewById(R.id.bookname);
		mErrorMsg = (TextView) findViewById(R.id.errormessage);
		// Hidden until requestErrorOccured shows it; any later successful response hides it again.
		mErrorMsg.setVisibility(View.GONE);
		mFooterLayout = (FrameLayout) findViewById(R.id.poweredByContainer);
		mTextviewPowerBy = (TextView) findViewById(R.id.tvPowerByID);
		mTvPoweredbyLogo = (TextView) findViewById(R.id.poweredby_logo);
		mLrImageLoader = new LrImageLoader(this);

	}

	private void setBookThumbnail() {
		try {
			// A null or empty URL shows the placeholder directly; otherwise the loader is keyed by
			// mBookid and shows the placeholder until the image is available.
			if (mBookThumbUrl != null && !mBookThumbUrl.isEmpty()) {

				mLrImageLoader.display(mBookid, mBookThumbUrl, mBookThumbnail, R.drawable.placeholder);

			} else {
				mBookThumbnail.setImageResource(R.drawable.placeholder);
			}
		} catch (Exception e) {
		}
	}

	private void setData() {
		// The adapter takes mIsVideoStatistics here, so setData must run after the intent extras
		// are read in onCreate.
		mAnalayticsAdapter = new AnalayticsComponentAdapter(this, mIsVideoStatistics);
		mAnalaticsComponent.setAdapter(mAnalayticsAdapter);

		mClassStudentAdapter = new ClassStudentAdapter(this);
		mListClassStudent.setAdapter(mClassStudentAdapter);

		mClassesSpinnerAdapter = new ClassesSpinnerAdapter(this);
		mClassSpinner.setAdapter(mClassesSpinnerAdapter);
	}

	private void setThemeColor() {
		mClassAndStudentHolder.setBackgroundColor(getResources().getColor(R.color.class_and_student_holder));
		mAnalyticsComponentHolder.setBackgroundColor(Color.WHITE);
		mFooterLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getBookShelfFooter()));
		mTextviewPowerBy.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getmKitabooTextColor()));
		Typeface typeFace = Typefaces.get(AnalyticsActivity.this,
				getResources().getString(R.string.kitaboo_font_file_name));
		mTvPoweredbyLogo.setTypeface(typeFace);
		mTvPoweredbyLogo.setAllCaps(false);
		mTvPoweredbyLogo.setText(ShelfUIConstants.POWEREDBY_LOGO_IC_TEXT);
		mTvPoweredbyLogo.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getmKitabooLogoColor()));
	}

	private void setListner() {
		mClassSpinner.setOnItemSelectedListener(this);
		mListClassStudent.setOnItemClickListener(this);
	}

	@Override
	public void requestCompleted(IServiceResponse response) {
		// Every successful response, whatever its type, hides the progress bar and error text and
		// shows both panels.
		mProgressbar.setVisibility(View.GONE);
		mErrorMsg.setVisibility(View.GONE);
		mAnalyticsComponentHolder.setVisibility(View.VISIBLE);
		mClassAndStudentHolder.setVisibility(View.VISIBLE);

		if (response.getResponseRequestType().equals(Constants.SERVICETYPES.FETCHBOOKCLASSES)) {
			FetchbookClassesServieResponse responseObj = (FetchbookClassesServieResponse) response;
			// An empty class list leaves the spinner adapter and mClasslist untouched, so no
			// selection happens and no analytics request follows.
			if (responseObj != null && !responseObj.getClassesList().isEmpty()) {
				mClasslist = responseObj.getClassesList();
				// With only one class there is nothing to choose, so the spinner is disabled.
				if (mClasslist.size() < 2) {
					mClassSpinner.setClickable(false);
					mClassSpinner.setFocusableInTouchMode(false);
					mClassSpinner.setEnabled(false);
				}
				// A Spinner reports its first selection through onItemSelected, which sends the
				// analytics request for the first class.
				mClassesSpinnerAdapter.setData(responseObj.getClassesList());
			}
		} else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.FETCHANALYTICSREQUEST)) {
			FetchAnalyticsServiceResponse responseObj = (FetchAnalyticsServiceResponse) response;
			updateAnalytics(responseObj.getListOfdata());
		} else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
			RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
			// The refreshed user is written to the database before the failed request is repeated.
			DBController.getInstance(this).getManager().updateUserToken(responseObj.getUserVO());

			// repeat the request that failed because of the expired token
			if (((RefreshUserTokenResponse) response).getCallbackRequestType().equals(
					Constants.SERVICETYPES.FETCHBOOKCLASSES.toString())) {
				KitabooServiceAPI.getObject()
						.getServiceAdapter()
						.getClassesOfBook(UserController.getInstance(AnalyticsActivity.this).getUserVO().getUserID(),
								mBookid, UserController.getInstance(AnalyticsActivity.this).getUserVO().getToken(),
								AnalyticsActivity.this);
			} else if (((RefreshUserTokenResponse) response).getCallbackRequestType().equals(
					Constants.SERVICETYPES.FETCHANALYTICSREQUEST.toString())) {
				// classid still holds the last selected class, so the repeated request targets the
				// same class.
				KitabooServiceAPI.getObject()
						.getServiceAdapter()
						.getAnalytics(mBookid, classid,
								UserController.getInstance(AnalyticsActivity.this).getUserVO().getToken(),
								AnalyticsActivity.this);
			}
		}

	}

	/**
	 * A null or empty list returns early and leaves the current analytics on screen.
	 */
	private void updateAnalytics(ArrayList<AnalyticsDataVo> listOfdata) {
		mClassAnalyticsDataVo = listOfdata;
		if (mClassAnalyticsDataVo == null || mClassAnalyticsDataVo.isEmpty()) {
			return;
		}

		// A blank class name falls back to the name of the class selected in the spinner.
		if (mClassAnalyticsDataVo.get(0).getName().equalsIgnoreCase("")) {
			mAnalyticsHeading.setText(getResources().getString(R.string.analytics) + "/"
					+ mClasslist.get(mClassSpinner.getSelectedItemPosition()).getName());
		} else {
			mAnalyticsHeading.setText(getResources().getString(R.string.analytics) + "/"
					+ mClassAnalyticsDataVo.get(0).getName());
		}
		if (!mClassAnalyticsDataVo.isEmpty()) {
			fetchStudentByClass();
		}
	}

	private void fetchStudentByClass() {
		// the class entry itself is listed first as "Overall", followed by its students
		mClassAnalyticsDataVo.get(0).setName("Overall");

		// The class entry is inserted at index 0 of its own user list, so list position 0 is the
		// class and position n is the n-th student; onItemClick relies on this index match.
		mClassAnalyticsDataVo.get(0).getUserColl().add(0, mClassAnalyticsDataVo.get(0));

		mClassStudentAdapter.setData(mClassAnalyticsDataVo.get(0).getUserColl());
		mClassStudentAdapter.notifyDataSetChanged();

		// post defers the click until the list has processed the new data; clicking position 0
		// runs onItemClick, which also marks the Overall row as selected.
		mListClassStudent.post(new Runnable() {
			public void run() {
				mListClassStudent.performItemClick(mListClassStudent.getAdapter().getView(0, null, null), 0, 0);
			}
		});
		// The grid shows the class entry at once, before the posted click repeats it.
		mAnalayticsAdapter.setData(mClassAnalyticsDataVo.get(0), 0);
		mAnalayticsAdapter.notifyDataSetChanged();

	}

	@Override
	public void requestErrorOccured(ServiceException response) {
		// The progress bar is hidden and the error text shown; the panels keep whatever visibility
		// they had.
		mProgressbar.setVisibility(View.GONE);
		mErrorMsg.setVisibility(View.VISIBLE);
		if (response != null) {
			ServiceException exceptionObj = (ServiceException) response;
			if (exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty()) {
				// Only the first invalid-field entry is examined.
				Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();

				// 103: the user token has expired
				if (UserController.getInstance(this).getUserSettings().getIsAutoLogOffEnabled()
						&& entry.getValue() == 103) {
					// With auto log-off enabled an expired token ends the session through the
					// alert instead of being refreshed.
					showSessionExpiredAlert();
				} else {
					// A 103 on any request other than the refresh itself triggers one refresh; a
					// failure of the refresh is not retried, which prevents a loop of refreshes.
					if (entry.getValue() == 103
							&& !response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
						KitabooServiceAPI.getObject()
								.getServiceAdapter()
								.refreshUserToken(
										UserController.getInstance(AnalyticsActivity.this).getUserVO().getToken(),
										response.getResponseRequestType().toString(), AnalyticsActivity.this);
					}

					// A failed refresh only shows the session-expired toast and does not log the
					// user out.
					if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
						DialogUtils.displayToast(AnalyticsActivity.this,
								getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT,
								Gravity.CENTER);

					}
				}

			}
		} else {
			// A null exception has no type or code, so a generic message for code 400 is shown.
			DialogUtils.displayToast(this, Utils.getMessageForError(this, 400), Toast.LENGTH_LONG, Gravity.CENTER);

		}
	}

	public void showSessionExpiredAlert() {
		// Pressing OK logs the user out in the database and then returns to the launcher.
		DialogUtils.showOKAlert(new View(AnalyticsActivity.this), 1, AnalyticsActivity.this, getResources()
				.getString(R.string.alert_title), getResources().getString(R.string.alert_session_expired),
				new OnDialogOkActionListner() {

					@Override
					public void onOKClick(View v) {
						DBController.getInstance(AnalyticsActivity.this).getManager()
								.logoutUserByID(UserController.getInstance(AnalyticsActivity.this).getUserVO().getUserID());

						Utils.startLauncherActivity(AnalyticsActivity.this);
					}
				});
	}

	@Override
	public void destroy() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes the user list that fetchStudentByClass prefixed with the class entry,
		// so 0 is Overall; analytics must already be loaded, since mClassAnalyticsDataVo is read
		// without a null check.
		mAnalayticsAdapter.setData(mClassAnalyticsDataVo.get(0).getUserColl().get(position), position);
		mAnalayticsAdapter.notifyDataSetChanged();
		if (mClassStudentAdapter != null) {
			mClassStudentAdapter.setSelectedPosition(position);
			mClassStudentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// Spinner positions match mClasslist, since both are filled from the same response.
		// classid is kept so a token refresh can repeat this request.
		// A response for a class that is no longer selected is dropped.
		final IClass requested = mRequestedClass = mClasslist.get(position);
		classid = requested.getID();
		KitabooServiceAPI.getObject()
				.getServiceAdapter()
				.getAnalytics(mBookid, classid, UserController.getInstance(this).getUserVO().getToken(),
						new IServiceResponseListener() {
							@Override
							public void requestCompleted(IServiceResponse response) {
								if (requested == mRequestedClass)
									AnalyticsActivity.this.requestCompleted(response);
							}

							@Override
							public void requestErrorOccured(ServiceException response) {
								if (requested == mRequestedClass)
									AnalyticsActivity.this.requestErrorOccured(response);
							}
						});

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}

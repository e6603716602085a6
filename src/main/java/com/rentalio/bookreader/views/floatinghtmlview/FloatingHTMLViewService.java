/*
 * Runs as a started service that places two overlay windows above other apps through
 * WindowManager: a small draggable icon marker and a draggable panel holding a WebView. onCreate
 * adds the marker hidden and the panel shown. Taps then swap between them: the minimize button
 * hides the panel and shows the marker, and a tap on the marker does the reverse. The
 * WindowManager, key views and the marker's layout parameters live in static fields, so the static
 * forceMinimize and setVisibility can act from other screens, checking for null before touching a
 * view. The close button removes both windows and stops the service.
 */
package com.rentalio.bookreader.views.floatinghtmlview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

public class FloatingHTMLViewService extends Service implements
		OnClickListener {

	private static WindowManager windowManager;
	public static boolean isFloatingViewVisible = false;
	private static TextView mFloatingMarkup;
	static LayoutParams markup_params;

	private static TextView mMinBtn;
	private TextView mCloseBtn;
	private View.OnTouchListener mDragListener;
	private TextView mMoveBtn;
	private View mTopBar;
	private static WebView mWebView;
	LayoutParams view_params;
	private View mFloatingView;
	/**
	 * Holds the last URL loaded into the WebView; it stays null until the first start with a path.
	 */
	private String mPath;

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The marker must be added first, because it creates markup_params, which addFloatingView
		// then writes to.
		addFloatingMarkup();
		addFloatingView();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// intent can be null when the system restarts the service. A path is loaded only when it
		// differs, ignoring case, from the current one. While mPath is still null,
		// equalsIgnoreCase returns false, so the first path always loads.
		if (intent != null && intent.hasExtra("path")) {
			if (!intent.getStringExtra("path").equalsIgnoreCase(mPath)) {
				mPath = intent.getStringExtra("path");
				mWebView.loadUrl(mPath);

			}
		}

		// Simulates a marker tap, so every start shows the panel and hides the marker.
		if (mFloatingMarkup != null) {
			mFloatingMarkup.callOnClick();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void addFloatingView() {

		mFloatingView = LayoutInflater.from(this).inflate(
				R.layout.htmlwrap_floating_view, null);

		mCloseBtn = (TextView) mFloatingView.findViewById(R.id.close_btn);
		mCloseBtn.setOnClickListener(this);
		setupFont(mCloseBtn, PlayerUIConstants.TG_CLOSE_IC_TEXT,
				PlayerUIConstants.HTML_WINDOW_IC_SELECTED_TEXT_COLOR);

		mMinBtn = (TextView) mFloatingView.findViewById(R.id.min_btn);
		mMinBtn.setOnClickListener(this);
		setupFont(mMinBtn,
				PlayerUIConstants.HTML_WINDOW_MINIMIZE_IC_TEXT,
				PlayerUIConstants.HTML_WINDOW_IC_SELECTED_TEXT_COLOR);

		// Shared by the top bar and the move button. ACTION_DOWN records the window and finger
		// positions, and each ACTION_MOVE offsets the window by the finger's travel. For example,
		// a window at x 40 touched at raw x 200 and dragged to 260 moves to x 100.
		mDragListener = new OnTouchListener() {

			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					initialX = view_params.x;
					initialY = view_params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:

					return true;
				case MotionEvent.ACTION_MOVE:
					view_params.x = initialX
							+ (int) (event.getRawX() - initialTouchX);
					view_params.y = initialY
							+ (int) (event.getRawY() - initialTouchY);
					windowManager.updateViewLayout(mFloatingView, view_params);
					return true;
				}
				return false;
			}
		};

		mTopBar = mFloatingView.findViewById(R.id.top_bar);
		mTopBar.setOnTouchListener(mDragListener);

		mMoveBtn = (TextView) mFloatingView.findViewById(R.id.move_btn);
		setupFont(
				mMoveBtn,
				PlayerUIConstants.HTML_WINDOW_DRAG_IC_TEXT,
				android.graphics.Color.parseColor(UserController.getInstance(
						getApplicationContext()).getUserSettings()
						.get_reader_icon_color()));
		mMoveBtn.setOnTouchListener(mDragListener);

		mWebView = (WebView) mFloatingView.findViewById(R.id.web_view);
		setUpWebView();

		// Width and height come from integer resources and are used as pixels. FLAG_NOT_FOCUSABLE
		// keeps key input with the app behind, and touches outside the panel pass through to it.
		view_params = new LayoutParams(getResources().getInteger(
				R.integer.html_window_width), getResources().getInteger(
				R.integer.html_window_height),
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		view_params.gravity = Gravity.CENTER;

		markup_params.x = 30;
		markup_params.y = 100;

		windowManager.addView(mFloatingView, view_params);
		isFloatingViewVisible = true;
	}

	private void setupFont(TextView view, String ViewText, int viewColor) {
		Typeface _typeFace = Typefaces.get(this,
				getResources().getString(R.string.kitaboo_font_file_name));
		view.setAllCaps(false);
		view.setTypeface(_typeFace);
		view.setText(ViewText);
		view.setTextColor(viewColor);
		// Text size is read in sp from an integer resource that the marker also uses, adding 5 to
		// it.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(
				R.integer.link_ic_font_size));

	}

	/**
	 * JavaScript is on and local files may be opened, but file URLs cannot reach other file or
	 * universal origins. Setting a plain WebViewClient keeps link navigation inside this WebView
	 * instead of handing it to another app.
	 */
	private void setUpWebView() {
		WebViewClient webViewClient = new WebViewClient();

		mWebView.getSettings().setJavaScriptEnabled(true);// javascript enabled
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		mWebView.getSettings().setAllowContentAccess(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebViewClient(webViewClient);
	}

	private void addFloatingMarkup() {
		Typeface _typeFace = Typefaces.get(this,
				getResources().getString(R.string.kitaboo_font_file_name));
		mFloatingMarkup = new TextView(this);
		mFloatingMarkup.setAllCaps(false);
		mFloatingMarkup.setTypeface(_typeFace);
		mFloatingMarkup.setBackgroundResource(R.drawable.floating_icon_bg);
		mFloatingMarkup.setText(PlayerUIConstants.OS_LINK_IC_ACTIVITY_TEXT);
		mFloatingMarkup
				.setTextColor(PlayerUIConstants.OS_LINK_IC_ACTIVITY_UNSELECTED_FC);
		mFloatingMarkup.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getInteger(R.integer.link_ic_font_size) + 5);

		markup_params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		mFloatingMarkup.setPadding(25, 25, 25, 25);
		// With BOTTOM|LEFT gravity, x counts from the left edge and y from the bottom, so y = 100
		// places the marker 100 px above the bottom.
		markup_params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		markup_params.x = 0;
		markup_params.y = 100;

		mFloatingMarkup.setOnClickListener(this);
		// Returning true on ACTION_DOWN consumes the gesture, so the click listener never fires by
		// itself. ACTION_UP calls it by hand when the marker moved less than 15 px on both axes,
		// treating that as a tap.
		mFloatingMarkup.setOnTouchListener(new OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					initialX = markup_params.x;
					initialY = markup_params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:

					if (Math.abs(initialX - markup_params.x) < 15
							&& Math.abs(initialY - markup_params.y) < 15) {
						mFloatingMarkup.callOnClick();
					}

					return true;
				case MotionEvent.ACTION_MOVE:
					markup_params.x = initialX
							+ (int) (event.getRawX() - initialTouchX);
					// y is subtracted because it counts up from the bottom: dragging the finger 50
					// px down lowers y by 50.
					markup_params.y = initialY
							- (int) (event.getRawY() - initialTouchY);
					windowManager.updateViewLayout(mFloatingMarkup,
							markup_params);
					return true;
				}
				return false;
			}
		});

		mFloatingMarkup.setVisibility(View.GONE);
		windowManager.addView(mFloatingMarkup, markup_params);

	}

	@Override
	public void onDestroy() {

		// The close button nulls these fields, so views it already removed are not removed a
		// second time here.
		if (mFloatingMarkup != null)
			windowManager.removeView(mFloatingMarkup);
		if (mFloatingView != null)
			windowManager.removeView(mFloatingView);

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind to this service.
		return null;
	}

	/**
	 * Minimizes the panel by clicking the minimize button, then places the marker. In landscape
	 * with a zero height, the marker returns to the bottom-left corner. With a positive height, it
	 * is lifted to that height when lower: height 120 moves a marker at y 100 to y 120 and x 0,
	 * while one at y 300 stays put.
	 */
	public static void forceMinimize(int mToolbarHeight) {
		if (mMinBtn != null) {
			mMinBtn.callOnClick();
		}
		if (GlobalDataManager.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE
				&& mToolbarHeight == 0 && mFloatingMarkup != null) {
			markup_params.x = 0;
			markup_params.y = 0;
			windowManager.updateViewLayout(mFloatingMarkup, markup_params);
		}
		if (mToolbarHeight > 0 && mFloatingMarkup != null) {
			if (markup_params.y < mToolbarHeight) {
				markup_params.x = 0;
				markup_params.y = mToolbarHeight;
				windowManager.updateViewLayout(mFloatingMarkup, markup_params);
			}
		}
	}

	/**
	 * Minimizes first with height 0, so the panel is hidden before the marker's visibility
	 * changes.
	 */
	public static void setVisibility(int visibility) {
		forceMinimize(0);
		if (mFloatingMarkup != null) {
			mFloatingMarkup.setVisibility(visibility);
		}

	}

	@Override
	public void onClick(View v) {

		// Removes both windows, nulls the fields so onDestroy does not remove them again, and
		// stops the service.
		if (v == mCloseBtn) {

			mFloatingView.setVisibility(View.GONE);
			mWebView.reload();
			if (mFloatingMarkup != null)
				windowManager.removeView(mFloatingMarkup);
			if (mFloatingView != null)
				windowManager.removeView(mFloatingView);
			mFloatingMarkup = null;
			mFloatingView = null;
			stopSelf();

		} else if (v == mMinBtn) {
			// Reloads the page, so its state is reset each time the panel is minimized.
			mWebView.reload();
			if (mFloatingMarkup != null)
				mFloatingMarkup.setVisibility(View.VISIBLE);
			if (mFloatingView != null)
				mFloatingView.setVisibility(View.GONE);

		} else if (v == mFloatingMarkup) {
			mFloatingMarkup.setVisibility(View.GONE);
			mFloatingView.setVisibility(View.VISIBLE);
		}
	}

}

package com.rentalio.bookreader;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reader's first-run help overlay. Over the dimmed reader it repeats each toolbar and player
 * icon at the place where the reader laid it out, and lists what each icon does. A tap anywhere
 * closes it and records that this user has seen it.
 * <p>
 * Extra "coll": a HashMap&lt;Integer, ArrayList&lt;HelpVo&gt;&gt;, key 0 for the toolbar icons and
 * key 1 for the player icons.
 */
public class KitabooHelpScreenActivity extends Activity implements View.OnClickListener {

	private static final int OVERLAY_COLOR = 0xCC000000;
	private static final float ICON_TEXT_SIZE = 32.0f;
	private static final float HELP_TEXT_SIZE = 16.0f;

	private FrameLayout mRootLayout;
	private ArrayList<HelpVo> mHelpColl = new ArrayList<HelpVo>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mRootLayout = new FrameLayout(this);
		mRootLayout.setBackgroundColor(OVERLAY_COLOR);
		mRootLayout.setOnClickListener(this);
		setContentView(mRootLayout);

		HashMap<Integer, ArrayList<HelpVo>> coll = null;
		if (getIntent().getExtras() != null) {
			coll = (HashMap<Integer, ArrayList<HelpVo>>) getIntent().getExtras().getSerializable("coll");
		}
		// Toolbar icons first, then the player icons.
		if (coll != null) {
			if (coll.get(0) != null) {
				mHelpColl.addAll(coll.get(0));
			}
			if (coll.get(1) != null) {
				mHelpColl.addAll(coll.get(1));
			}
		}

		// The icons are placed once the overlay is laid out, when its own place on screen is known.
		mRootLayout.post(new Runnable() {
			@Override
			public void run() {
				buildOverlay();
			}
		});
	}

	private void buildOverlay() {
		Typeface iconFont = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));
		int[] rootLocation = new int[2];
		mRootLayout.getLocationOnScreen(rootLocation);

		LinearLayout legend = new LinearLayout(this);
		legend.setOrientation(LinearLayout.VERTICAL);

		for (HelpVo vo : mHelpColl) {
			// The icon again, where the reader shows it.
			TextView icon = new TextView(this);
			icon.setTypeface(iconFont);
			icon.setText(vo.getIconText());
			icon.setTextColor(Color.WHITE);
			icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, ICON_TEXT_SIZE);
			icon.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(vo.getWidth(), vo.getHeight());
			iconParams.leftMargin = vo.getScreenX() - rootLocation[0];
			iconParams.topMargin = vo.getScreenY() - rootLocation[1];
			mRootLayout.addView(icon, iconParams);

			// Its line in the legend: the icon and what it does.
			LinearLayout line = new LinearLayout(this);
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setGravity(Gravity.CENTER_VERTICAL);
			TextView lineIcon = new TextView(this);
			lineIcon.setTypeface(iconFont);
			lineIcon.setText(vo.getIconText());
			lineIcon.setTextColor(Color.WHITE);
			lineIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, ICON_TEXT_SIZE);
			lineIcon.setPadding(0, 0, (int) (8 * getResources().getDisplayMetrics().density), 0);
			line.addView(lineIcon);
			TextView lineText = new TextView(this);
			lineText.setText(vo.getTextResId());
			lineText.setTextColor(Color.WHITE);
			lineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, HELP_TEXT_SIZE);
			line.addView(lineText);
			legend.addView(line);
		}

		TextView hint = new TextView(this);
		hint.setText(R.string.help_close_hint);
		hint.setTextColor(Color.WHITE);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, HELP_TEXT_SIZE);
		hint.setGravity(Gravity.CENTER);
		legend.addView(hint);

		FrameLayout.LayoutParams legendParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mRootLayout.addView(legend, legendParams);
	}

	@Override
	public void onClick(View v) {
		closeHelp();
	}

	@Override
	public void onBackPressed() {
		closeHelp();
	}

	/**
	 * Records that the user has seen the help, so the reader does not show it again.
	 */
	private void closeHelp() {
		DBController.getInstance(this).getManager().setBookPlayerHelpScreenSeen(
				UserController.getInstance(this).getUserVO().getUserID());
		setResult(RESULT_OK);
		finish();
	}
}

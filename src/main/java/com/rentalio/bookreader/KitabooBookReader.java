/*
 * Builds the main reader screen: onCreate inflates activity_kitaboo, looks up the side bar, pen
 * tool and teacher panels, bookmark views, mask views and view pager, and hands them to
 * BaseBookReader.initKitabooPlayer. Most remaining methods are callbacks from the base class that
 * forward to mSideBar, _penHolder or _teacherHolder. ProtractorPoints turns JSON from the page
 * into a PentoolVO stored in GlobalDataManager and the database. mSideBar is assigned in onCreate
 * and dereferenced by most callbacks, so they rely on onCreate having run first.
 */
package com.rentalio.bookreader;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.bookreader.abstracts.BaseBookReader;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.ControlledViewPager;
import com.rentalio.bookreader.views.SideBarNavigationView;
import com.rentalio.bookreader.views.bookmark.BookMarkManagerView;
import com.rentalio.bookreader.views.pentool.PenToolHolder;
import com.rentalio.bookreader.views.teacherassesment.TeacherAssessmentFragment;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Book reader <tt>Activity</tt> that sets up the player views and the side
 * bar on top of <tt>BaseBookReader</tt>.
 */
public class KitabooBookReader extends BaseBookReader {

	/**
	 * Drawer that holds the main bar, content tab, search and note notifications.
	 */
	SideBarNavigationView mSideBar;
	PenToolHolder _penHolder;
	TeacherAssessmentFragment _teacherHolder;
	private TextView _tvPowerby;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Posting with a 10 ms delay runs the reset from the message queue after this method
		// returns, not during the superclass's handling.
		findViewById(android.R.id.content).postDelayed(new Runnable() {
			@Override
			public void run() {
				mSideBar.resetContentBar();
			}
		}, 10);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The keyboard overlays the reader without resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		setContentView(R.layout.activity_kitaboo);

		FrameLayout mTopLevelLayout = (FrameLayout) findViewById(R.id.topLevelLayout);
		mSideBar = (SideBarNavigationView) findViewById(R.id.left_drawer);

//		Call for reset content bar
		mSideBar.resetContentBar();
		

		_penHolder = (PenToolHolder) findViewById(R.id.topPentoolContainer);

		_teacherHolder = (TeacherAssessmentFragment) findViewById(R.id.topTeacherContainer);
		
		BookMarkManagerView _leftbookmarkview = (BookMarkManagerView) findViewById(R.id.topLeftBookMark);
		BookMarkManagerView _rightbookmarkview = (BookMarkManagerView) findViewById(R.id.topRightBookMark);

		_tvPowerby = (TextView) findViewById(R.id.player_tv_powered_by_id);

		ImageView _maskImage = (ImageView) findViewById(R.id.maskImage);
		FrameLayout _maskFrame = (FrameLayout) findViewById(R.id.maskFrame);
		LinearLayout _maskFrameTwoPage = (LinearLayout) findViewById(R.id.maskFrameTwoPage);

		ControlledViewPager  mViewPager = (ControlledViewPager)findViewById(R.id.pager);

		// Every view must already be found here; the casts above require the layout's element
		// types to match.
		super.initKitabooPlayer(savedInstanceState, mViewPager,
				mTopLevelLayout, _maskImage, _leftbookmarkview, _rightbookmarkview, _maskFrame, _maskFrameTwoPage);

	}

	@Override
	public ImageView getBitmapLogo() {
		return (ImageView) findViewById(R.id.player_image_view_client_logo__id);
	}
	
	@Override
	public void setUpIconFonts() {
		// player_tv_powered_by_id
		_tvPowerby.setTextColor(Color.parseColor(UserController
				.getInstance(getApplicationContext()).getUserSettings()
				.getBookShelfPoweredByKitaboo()));
		
	}

	@Override
	public void onBackPressed() {
		// The superclass runs first, then the side bar is closed and destroyed.
		super.onBackPressed();
		if (mSideBar != null && mSideBar.getIsContentOpen())
			mSideBar.closeContentTab();

		if (mSideBar != null && mSideBar.getIsMainBarOpen())
			mSideBar.closeMainBar();

		 mSideBar.destroy();
	}

	@Override
	public void onPageChanged(int previousPageID, int pageID,
			boolean changedByUser) {
		super.onPageChanged(previousPageID, pageID, changedByUser);
		// Any page change closes an open content tab.
		mSideBar.closeContentTab();
	}

	@Override
	public void pagePopulationCompleted(int totalPages) {
	}

	@Override
	public void onPageLoadInit() {
	}

	@Override
	public void onPageLoadStart() {
	}

	@Override
	public void onPageLoadComplete() {
	}

	@Override
	public void openMainbar() {
		// Exceptions are swallowed, so a failing side bar call leaves no trace here or in the
		// similar methods below.
		try {
			mSideBar.openMainBar();
		} catch (Exception e) {
		}
	}

	@Override
	public void closeMainbar() {
		try {
			mSideBar.closeMainBar();
		} catch (Exception e) {
		}
	}

	@Override
	public void openContentTab() {
		try {
			mSideBar.openContentTab(null);
		} catch (Exception e) {

		}
	}

	@Override
	public void closeContentTab() {
		try {
			mSideBar.closeContentTab();
		} catch (Exception e) {

		}
	}

	@Override
	public void openProtractorbar() {
	}

	@Override
	public void closeProtractorbar() {
	}

	@Override
	public void openPentoolbar() {
		_penHolder.openPentoolBar();

	}

	@Override
	public void closePentoolbar() {
		_penHolder.closePentoolBar();

	}

	@Override
	public void openTeacherAssesmentbar() {
		_teacherHolder.open();

	}

	@Override
	public void closeTeacherAssesmentbar() {
		_teacherHolder.close();

	}
	 
	
@Override
	public void setSearchData(final String data) {
		// Posted to the side bar's queue; the main bar opens first and the search text follows 500
		// ms later.
		mSideBar.post(new Runnable() {
			
			@Override
			public void run() {
				mSideBar.openMainBar();
				mSideBar.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mSideBar.setSearchData(data);
					}
				}, 500);

			}
		});
		
	}
	
	@Override
	public void ProtractorPoints(String data) {
		
		try{
		// The unescaped text must be a JSON object whose "PathPoints" value is itself a JSON array
		// string; getpoints turns it into the point list.
		String Points=Utils.unescapeString(data);
		PentoolVO vo=new PentoolVO();
		JSONObject metadatatmp = new JSONObject(Points);
		 vo.setDateTime(Utils.getDateTime());
         vo.setMode("N");
         vo.setFolioID(GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID());
		vo.setPointarray(getpoints(new JSONArray(metadatatmp.getString("PathPoints"))));
        // Stored with mode "N" and the pen flag off, marking this as a protractor path rather than
        // a pen stroke.
        vo.setmPentool(false);
        GlobalDataManager.getInstance().setProtractorPathVO(vo);
        GlobalDataManager.getInstance().getLocalBookData().setProtractorBarOpen(false);
         // Saved under the current user and book IDs.
         DBController.getInstance(this)
         .getManager()
         .addPenMarkers(vo,UserController.getInstance(this).getUserVO().getUserID(),GlobalDataManager.getInstance().getLocalBookData().getBookID());
         
         // Any exception, such as bad JSON or a missing key, skips the remaining steps, so the
         // dialog stays open.
         protractor_dialog.dismiss();
         
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	
		
	}
	
	@Override
	public void setReadAloudEndListener(boolean state) {

	}

	@Override
	public void setShareCount() {
		// The share count is shown through the side bar's note notification.
		mSideBar.updateNoteNotification();

	}

	@Override
	public void setDrawerVisibility(boolean mode) {
		if (mode) {
			// GONE hides the drawer and also removes it from layout.
			mSideBar.setVisibility(View.VISIBLE);
		} else {
			mSideBar.setVisibility(View.GONE);
		}
	}

}

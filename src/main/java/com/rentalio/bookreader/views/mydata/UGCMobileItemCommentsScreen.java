/*
 * Shows one highlight or note picked by the highlight id and folio id in the launching intent,
 * with its chapter, page, date, note text and comment list, and lets the user post a comment on
 * it. onCreate finds the views, loads the user's highlights for that folio and book, matches one
 * by local id into mCommentData, then hands it to setUgcItemData, which fills the header and calls
 * prepareLists. The post click appends a CommentsVO to that same in-memory highlight, marks it
 * unsynced, saves it through DBController and rebuilds the list from memory. setUgcItemData and
 * prepareLists both rely on the views having been found first.
 */
package com.rentalio.bookreader.views.mydata;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;

import java.lang.reflect.Field;
import java.util.ArrayList;

/*
 * This screen gets launched when comments is clicked in UGC item
 */
public class UGCMobileItemCommentsScreen extends Activity implements View.OnClickListener,IDBActionCompleteListener {

	private View mGotoPopupAnchor;
	private Button mBtnPost;
	private LinearLayout mCommentList, mBottomBarHolder, mBackButtonHolder;
	private EditText mTvPost = null;
	private Typeface mTypeFace;
	private RelativeLayout mMainlayout, mProgressContainer, mCommentListHolder;
	private ScrollView mMembersListCollHolder;
	/**
	 * The highlight matched from the database, or null when there are no extras or no id matches;
	 * the post handler and setUgcItemData both check it before use.
	 */
	private HighlightVO mCommentData = null;
	private TextView mTitle, mChapterName, mTxttitle, mTxtcommentNo, mTxtdate, mTxtdata, mImgnotetype, mBackBtnArrow;
	private Button mPostButton;
	private View mDivider4;
	private View mDivider;
	private SharedPreferences mMyPrefs;

	private ArrayList<UserClassVO> mClassDAOsColl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Typeface typeFace = Typefaces.get(UGCMobileItemCommentsScreen.this, getResources().getString(R.string.kitaboo_font_file_name));
		String strPlayerType = Utils.getSharedPreferenceStringValue(getApplicationContext(), "myPrefs", Constants.PLAYER_TYPE, "");
		// Portrait is locked only when the stored player type is mobile and the device itself is a
		// mobile device; otherwise orientation follows the system default.
		if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString()) && Utils.IsDeviceTypeMobile(UGCMobileItemCommentsScreen.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		/*
		 * In next line while setting layout we are creating a tree
		 */

		setContentView(R.layout.comment_ugcitem_mobile_layout);
		mMainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		
		// Colours come from user settings as strings passed to Color.parseColor, which throws
		// IllegalArgumentException for a string it cannot parse.
		mMainlayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_default_panel_background()));
		mTitle = ((TextView) findViewById(R.id.title));
		mTitle.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color()));
		
		mBackButtonHolder = (LinearLayout) findViewById(R.id.backBtnHolder);
		mBackButtonHolder.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getReaderFooter()));
		mBackBtnArrow =(TextView) findViewById(R.id.backBtnTV);
		mBackBtnArrow.setOnClickListener(this);

		mBtnPost = (Button) findViewById(R.id.btnPost);
		mBtnPost.setTypeface(typeFace);
		mBtnPost.setAllCaps(false);
		// The post button starts with the grey divider colour; the text watcher below switches it
		// to the icon colour once there is non-blank input.
		mBtnPost.setText(ShelfUIConstants.SHELF_GO_IC_ENABLE_TEXT);
		mBtnPost.setTextColor(getResources().getColor(R.color.mobile_bookshelf_open_archive_divider));
		mBtnPost.setOnClickListener(this);

		// With no extras these defaults stay, so the query below runs with a null folio id and the
		// loop looks for local id 0.
		long highlightId = 0;
		String origFolioId = null;

		Bundle mylist = getIntent().getExtras();
		if (mylist != null) {
			highlightId = mylist.getLong("HIGHLIGHT_ID");
			origFolioId = mylist.getString("FOLIO_ID");
		}

		ArrayList<HighlightVO> highlighDataOnPage = new ArrayList<HighlightVO>();

		// Fetches every highlight of the current user on that folio of the current book; the loop
		// keeps the first whose local id equals highlightId, and with no match mCommentData stays
		// null.
		highlighDataOnPage = DBController.getInstance(this).getManager().getHighlighDataOnPage(UserController.getInstance(this).getUserVO().getUserID(), origFolioId,
				GlobalDataManager.getInstance().getLocalBookData().getBookID());

		for (HighlightVO highLightVO : highlighDataOnPage) {
			if (highlightId == highLightVO.getLocalID()) {
				mCommentData = highLightVO;
				break;
			}
		}

		/*
		 * The highlight is looked up in db by the highlight id and folio id
		 * passed in the intent
		 */

		mCommentListHolder = (RelativeLayout) findViewById(R.id.commentListHolder);

		mProgressContainer = (RelativeLayout) findViewById(R.id.progressContainer);

		mTxttitle = (TextView) findViewById(R.id.txttitle);
		mChapterName = (TextView) findViewById(R.id.txtChapterName);
		mTxtdate = (TextView) findViewById(R.id.txtdate);
		mTxtdata = (TextView) findViewById(R.id.txthighlightdata);

		// setup Divider's
		mBottomBarHolder = (LinearLayout) findViewById(R.id.bottomBtnsHolder);
		mDivider4 = (View) findViewById(R.id.divider4);
		mBottomBarHolder.setBackgroundColor(Color.WHITE);
		mDivider = (View) findViewById(R.id.divider2);
		mDivider.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getReaderFont()));

		mImgnotetype = (TextView) findViewById(R.id.btnresourcetype);

		mMembersListCollHolder = (ScrollView) findViewById(R.id.membersListCollHolder);
		mMyPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		mCommentList = (LinearLayout) findViewById(R.id.commentList);
		mTvPost = (EditText) findViewById(R.id.edtPostId);
		mTvPost.setHintTextColor(getResources().getColor(R.color.grey));
		mTxtcommentNo = (TextView) findViewById(R.id.commentTV);
		mTxtcommentNo.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color()));
		
		mGotoPopupAnchor = findViewById(R.id.gotoPopupAnchor);

		mBtnPost.setEnabled(true);
		mTvPost.setEnabled(true);

		setUpIconFonts();

		// Set custom cursor drawable through reflection
		try {
			// Reflection sets the private cursor drawable field of TextView; any exception, such
			// as the field not existing, is swallowed and the default cursor remains.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(mTvPost, R.drawable.cursor);
		} catch (Exception ignored) {
		}

		// Must run after all the findViewById calls above, because it writes to those views and
		// builds the comment list.
		setUgcItemData(mCommentData); // set comment data here
		// Same view as mBtnPost (both are btnPost), so this listener replaces the activity's own
		// listener set earlier, and post clicks never reach onClick below.
		mPostButton = (Button) findViewById(R.id.btnPost);
		final EditText edtPost = (EditText) findViewById(R.id.edtPostId);
		edtPost.setTextColor(Color.BLACK);
		mPostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text that is empty or only whitespace adds no comment, yet the save path below
				// still runs whenever a highlight is loaded.
				if (mCommentData != null) {
					if (mCommentData != null) {
						if (edtPost != null) {
							if (!edtPost.getText().toString().trim().equalsIgnoreCase("")) {
								CommentsVO commnetVo = new CommentsVO();
								commnetVo.setCommentData(edtPost.getText().toString().trim());
								commnetVo.setDateTime(Utils.getDateTime());
								commnetVo.setUserID(UserController.getInstance(UGCMobileItemCommentsScreen.this).getUserVO().getUserID());
								commnetVo.setDisplayName(UserController.getInstance(UGCMobileItemCommentsScreen.this).getUserVO().getDisplayName());
								// Appending to the highlight's own list lets prepareLists show the
								// new comment without reading the database again.
								mCommentData.getCommentVos().add(commnetVo);
							}
						}
					}
				}
				if (mCommentData == null) {
					return;
				}
				edtPost.setText("");
				mCommentData.setSyncStatus(false);
				// The mode is "N" when the UGC id is 0 and "M" otherwise; together with the false
				// sync status it flags the record as changed locally.
				if (mCommentData.getUGCID() == 0) {
					mCommentData.setMode("N");
				} else {
					mCommentData.setMode("M");
				}

				// Passes this activity as IDBActionCompleteListener; its callbacks below are
				// empty, so the screen refreshes itself through prepareLists instead.
				DBController.getInstance(UGCMobileItemCommentsScreen.this).getManager()
						.updateHighlight(mCommentData, UserController.getInstance(UGCMobileItemCommentsScreen.this).getUserVO().getUserID(), GlobalDataManager.getInstance().getLocalBookData().getBookID(),UGCMobileItemCommentsScreen.this);

				prepareLists();

				Utils.hideKeyboard(UGCMobileItemCommentsScreen.this, edtPost);
				mBtnPost.setVisibility(View.VISIBLE);
				mTvPost.setVisibility(View.VISIBLE);
			}
		});
		
		mTvPost.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Input is trimmed first, so "   " counts as empty and the button returns to the
				// grey colour.
				if(s.toString().trim().length() > 0){
					mPostButton.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
				}else{
					mBtnPost.setTextColor(UGCMobileItemCommentsScreen.this.getBaseContext().getResources().getColor(R.color.mobile_bookshelf_open_archive_divider));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
			@Override
			public void afterTextChanged(Editable s) {}	
		});

	}

	private void setUpIconFonts() {
		mTypeFace = Typefaces.get(this, "kitabooread.ttf");
		
		mImgnotetype.setTypeface(mTypeFace);
		mImgnotetype.setAllCaps(false);
		
		mBackBtnArrow.setTypeface(mTypeFace);
		mBackBtnArrow.setAllCaps(false);
		mBackBtnArrow.setText(PlayerUIConstants.UD_MOBILE_SHARE_SETTINGS_BACK_IC_TEXT);
		mBackBtnArrow.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color()));
	}

	private void prepareLists() {

		// Clears and rebuilds the rows from mCommentData, so it needs a non-null highlight; the
		// label is then redone with the row count, e.g. three comments give "TotalComments (3)"
		// using that string resource.
		mCommentList.removeAllViews();

		mTxtcommentNo.setText(getResources().getString(R.string.TotalComments));

		for (CommentsVO commentVO : mCommentData.getCommentVos()) {
			UgcCommentListItem ucli = new UgcCommentListItem(this, commentVO);
			mCommentList.addView(ucli);
		}

		mTxtcommentNo.setText(getResources().getString(R.string.TotalComments) + " (" + mCommentList.getChildCount() + ")");

	}

	@Override
	public void onClick(View v) {

		// Only the back arrow is handled here, because the post button's listener was replaced in
		// onCreate.
		if (v.getId() == mBackBtnArrow.getId()) {
			finish();
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Every finish of this screen, including through the back arrow, plays the right-slide
		// exit animation.
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}

	public void setUgcItemData(HighlightVO vo) {
		// Stores the value even when it is null; in that case no views change and the comment list
		// is not built.
		mCommentData = vo;
		if (mCommentData != null) {
			mTxttitle.setTypeface(mTxttitle.getTypeface(), Typeface.ITALIC);
			mTxttitle.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getmReaderDefaultPanelHighlightData()));
			mChapterName.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_default_panel_metadata()));
			mTxtdate.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_default_panel_metadata()));
			mTxtdata.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getmReaderDefaultPanelHighlightData()));
			
			// Header and note fields are filled only when the note text is non-empty; the comment
			// list and bottom bar below are set up either way.
			if (!mCommentData.getNoteData().equals("")) {

				mTxttitle.setText(mCommentData.getHighlightedText());
				mChapterName.setText(getResources().getString(R.string.ugc_mydata_chapter_label) + " " + mCommentData.getChapterName());
				mTxtdate.setText(UGCMobileItemCommentsScreen.this.getBaseContext().getResources().getString(R.string.ugc_mydata_page_label) + " " + mCommentData.getFolioID() + "  "
						+ Utils.getDateInLocalFormat(mCommentData.getDateTime(), "hh:mm a dd MMM yyyy"));
				// A start index of -1 selects the sticky-note icon, any other value the text-note
				// icon.
				if (mCommentData.getStartIndex() != -1) {
					mImgnotetype.setText(PlayerUIConstants.SN_TEXT_IC_TEXT);
				} else {
					mImgnotetype.setText(PlayerUIConstants.TB_STICKYNOTE_IC_TEXT);
				}

				boolean isEditEnabled = false;
				// Colour styling applies only when the highlight's creator is the current user;
				// anyone else's item gets the fixed read-only colours.
				if (mCommentData.getCreatedByUserVO().getUserID() == UserController.getInstance(this).getUserVO().getUserID()) {
					isEditEnabled = true;
				}
				
				if(isEditEnabled){
					// Colours are stored without the leading '#', which is added before parsing; a
					// match with the important-colour resource picks the important icon
					// foreground.
					if (mCommentData.getColor().equals(UGCMobileItemCommentsScreen.this.getBaseContext().getResources().getString(R.string.highlight_impotant_color))) {
						mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_FC);
						mImgnotetype.setBackgroundColor(Color.parseColor("#" + UGCMobileItemCommentsScreen.this.getBaseContext().getResources().getString(R.string.highlight_impotant_color)));
					} else {
						mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_FC);
						mImgnotetype.setBackgroundColor(Color.parseColor("#" + mCommentData.getColor()));
					}	
				}else{
					// Other users Sticky Note
					mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_FC);
					mImgnotetype.setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_BGC);
				}
				
				mTxtdata.setVisibility(View.VISIBLE);
				mTxtdata.setText(mCommentData.getNoteData());
				mTxtdata.setMovementMethod(LinkMovementMethod.getInstance());
			}
			

			mMembersListCollHolder.setVisibility(View.VISIBLE);
			mProgressContainer.setVisibility(View.GONE);
			prepareLists();
			// The post bar is hidden only for a non-INSTRUCTOR role on a highlight with no
			// comments, so instructors can always post and others only once comments exist.
			if (!UserController.getInstance(this).getUserVO().getRoleName().equals("INSTRUCTOR") && mCommentData.getCommentVos().size() <= 0) {
				mBottomBarHolder.setVisibility(View.GONE);
				mDivider4.setVisibility(View.GONE);
			} else {
				mBottomBarHolder.setVisibility(View.VISIBLE);
				mDivider4.setVisibility(View.VISIBLE);
			}
		}
	}

	public void closeQuickactionBarAlert() {
	}

	/**
	 * Database-completion callback left empty; the comment list was already rebuilt right after
	 * the save call.
	 */
	@Override
	public void shouldRefreshPage() {
	}
}

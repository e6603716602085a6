/*
 * Shows one highlight or note, chosen by the highlight ID and folio ID in the launching intent,
 * together with its comments, and lets the user post a new comment on it. onCreate styles the
 * views, looks the highlight up through DatabaseManager, and hands it to setUgcItemData.
 * setUgcItemData fills the header and calls prepareLists to build one list row per comment. The
 * post button's listener appends a CommentsVO to that same highlight, saves the whole highlight
 * back through updateHighlight, and rebuilds the list. Every step reads or writes the shared
 * mCommentData field, which stays null when no stored highlight matches the intent.
 */
package com.rentalio.epubreader.customview;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.UserClassVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class UGCMobileItemCommentsScreen extends Activity implements OnClickListener,IDBActionCompleteListener{

	
	private TextView  mImgnotetype,mBackBtnArrow,mTitle,mTxtcommentNo;
	private Typeface mTypeFace;
	private LinearLayout mBottomBarHolder,mBackButtonHolder,mCommentList;
	private ScrollView mMembersListCollHolder;
	private RelativeLayout mCommentListHolder, mProgressContainer,mMainlayout;
    private ArrayList<UserClassVO> mClassDAOsColl = null;
    private TextView mTxttitle,mChapterName,mTxtdate,mTxtdata;
    /**
     * The highlight whose comments are shown and extended; the post listener, prepareLists and
     * setUgcItemData all read it, and it remains null if the lookup in onCreate finds no match.
     */
    private HighlightVO mCommentData = null;
    private Button ib,mBtnPost;
    private EditText mTvPost=null;
    private SharedPreferences myPrefs;
    private View mGotoPopupAnchor;
	private View mDivider,mDivider4;
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Typeface typeFace = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));	
		
		
		// Portrait is locked only when the stored "player_type" preference equals "mobile"
		// (case-insensitively) and the device is also reported as a mobile device; otherwise the
		// orientation follows the default.
		if (Util.getSharedPreferenceStringValue(getApplicationContext(), "myPrefs", "player_type", "").equalsIgnoreCase("mobile") && Util.IsDeviceTypeMobile(this)) {
			((Activity) UGCMobileItemCommentsScreen.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		setContentView(R.layout.comment_ugcitem_mobile_layout);
		
		mMainlayout =(RelativeLayout)findViewById(R.id.mainlayout);
		// Colours come from the user settings as strings and are run through Color.parseColor, so
		// each setting must be in a colour format that parseColor accepts.
		mMainlayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_default_panel_background()));
		
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color()));
		
		mBackButtonHolder = (LinearLayout) findViewById(R.id.backBtnHolder);
		mBackButtonHolder.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getReaderFooter()));
		
		mBackBtnArrow = (TextView)findViewById(R.id.backBtnTV);
		mBackBtnArrow.setOnClickListener(this);
		
		// Makes Button lowercase
		mBtnPost = (Button) findViewById(R.id.btnPost);
		mBtnPost.setTypeface(typeFace);
		mBtnPost.setAllCaps(false);
		mBtnPost.setText(PlayerUIConstants.SHELF_GO_IC_ENABLE_TEXT);
		mBtnPost.setTextColor(getResources().getColor(R.color.mobile_bookshelf_open_archive_divider));
		// This registers the activity itself as the click listener, but the anonymous listener set
		// on the same button further down replaces it, so onClick never handles the post button.
		mBtnPost.setOnClickListener(this);

		int hightlightID=0;
		String folioID="";
		Bundle b = getIntent().getExtras();
		if(b!=null)
		{
			// With no extras, the ID stays 0 and the folio ID stays an empty string. The folio ID
			// is then passed through Integer.parseInt to query the highlights of that chapter.
			hightlightID = getIntent().getIntExtra("HIGHLIGHT_ID", 0);
			folioID = getIntent().getStringExtra("FOLIO_ID");
		}
		ArrayList<HighlightVO> listHLVo = new ArrayList<HighlightVO>();
		listHLVo= DatabaseManager.getInstance(this)
        		.getHighlightByChapter(GlobalDataHolder.getInstance().getBookVO().getBookId(),GlobalDataHolder.getInstance().getUserVO().getUserID(), Integer.parseInt(folioID));
        // The query is narrowed by chapter only, so the loop matches both the folio ID (ignoring
        // case) and the highlight ID, and it stops at the first highlight that matches.
        for(HighlightVO highLightVO:listHLVo){

	        // The highlight with the intent's ID and folio ID is picked. If none matches,
	        // mCommentData stays null.
	        if((folioID.equalsIgnoreCase(highLightVO.getFolioID())) && highLightVO.getId()==hightlightID){
	        	mCommentData=highLightVO;
	            break;
	        }
	        
	    }
		
		mCommentListHolder = (RelativeLayout) findViewById(R.id.commentListHolder);
		mProgressContainer = (RelativeLayout) findViewById(R.id.progressContainer);
		
		mTxttitle= (TextView) findViewById(R.id.txttitle);
		mChapterName= (TextView) findViewById(R.id.txtChapterName);
		mTxtdate= (TextView) findViewById(R.id.txtdate);
		mTxtdata= (TextView) findViewById(R.id.txthighlightdata);
		mBottomBarHolder=(LinearLayout) findViewById(R.id.bottomBtnsHolder);
		
		
		mDivider4 = (View) findViewById(R.id.divider4);
		
		mBottomBarHolder.setBackgroundColor(Color.WHITE);
		mDivider = (View) findViewById(R.id.divider2);
		
		mDivider.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getReaderFont()));
		
		mImgnotetype = (TextView) findViewById(R.id.btnresourcetype);
		
		mMembersListCollHolder = (ScrollView) findViewById(R.id.membersListCollHolder);
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		mCommentList=(LinearLayout) findViewById(R.id.commentList);
		mTvPost=(EditText) findViewById(R.id.edtPostId);
		mTvPost.setHintTextColor(getResources().getColor(R.color.grey));
		mTxtcommentNo=(TextView) findViewById(R.id.commentTV);
		mTxtcommentNo.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color()));
		mGotoPopupAnchor = findViewById(R.id.gotoPopupAnchor);
		
		mBtnPost.setEnabled(true);
		mTvPost.setEnabled(true);
		setUpIconFonts();
		
		//setting the custom cursor drawable
		try {
			// Sets TextView's private cursor drawable field by reflection so the edit box uses
			// R.drawable.cursor; if the field is missing or can't be set, the exception is
			// swallowed and the default cursor stays.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(mTvPost, R.drawable.cursor);
		} catch (Exception ignored) {
		}
		
		// Must run after every view above has been looked up, because setUgcItemData styles those
		// views and prepareLists fills the comment list.
		setUgcItemData(mCommentData);
		ib = ((Button) findViewById(R.id.btnPost));
		final EditText _edtPost = ((EditText) findViewById(R.id.edtPostId));
		_edtPost.setTextColor(Color.BLACK);
		
			ib.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(mCommentData != null) {
						// A comment is added only when the trimmed text is non-empty; for example,
						// "  hi " is stored as "hi", while an all-blank entry adds nothing.
						if(mCommentData != null && _edtPost != null && !_edtPost.getText().toString().trim().equalsIgnoreCase(""))
						{
							CommentsVO commnetVo = new CommentsVO();
							commnetVo.setCommentData(_edtPost.getText().toString().trim());
							commnetVo.setDateTime(Util.getDateTime());
							commnetVo.setUserID(GlobalDataHolder.getInstance().getUserVO().getUserID());
							commnetVo.setDisplayName(GlobalDataHolder.getInstance().getUserVO().getDisplayName());
							
							mCommentData.getCommentVos().add(commnetVo);
						}
					}
							// Whether or not a comment was added, the box is cleared. After that,
							// the highlight is marked unsynced, re-stamped with the current time
							// and saved.
							_edtPost.setText("");
							if(mCommentData == null) return;
							mCommentData.setSyncStatus(false);
							mCommentData.setDateTime(Utils.getDateTime());
							// A highlight whose UGC ID is still 0 is saved with mode "N", and any
							// other highlight with mode "M".
							if(mCommentData.getUGCID()==0)
							{
								mCommentData.setMode("N");
							}else
							{
								mCommentData.setMode("M");
							}
							
							// The whole highlight, including its grown comment list, is written
							// back, with this activity as the completion listener. The list is
							// then rebuilt from memory, so the new row shows without reading the
							// database again.
							DatabaseManager.getInstance(UGCMobileItemCommentsScreen.this).updateHighlight(mCommentData,GlobalDataHolder.getInstance().getUserVO().getUserID(), UGCMobileItemCommentsScreen.this);
							prepareLists();		
							Util.hideKeyboard(UGCMobileItemCommentsScreen.this,_edtPost);
							mBtnPost.setVisibility(View.VISIBLE);
							mTvPost.setVisibility(View.VISIBLE);
				}});
			mTvPost.addTextChangedListener(new TextWatcher(){
		        public void afterTextChanged(Editable s) {
		        }
		        public void beforeTextChanged(CharSequence s, int start,int count, int after){
		        }
		        public void onTextChanged(CharSequence s, int start,int before, int count){
		            // The post button takes the icon colour while the trimmed text has at least
		            // one character and goes back to the grey divider colour when it is empty or
		            // whitespace. Posting also works while the button is grey.
		            if(s.toString().trim().length()>0)
		            {
		            	ib.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
		            }else
		            {
		            	  mBtnPost.setTextColor(getBaseContext().getResources().getColor(R.color.mobile_bookshelf_open_archive_divider));
		            }
		        }                          
		    });

				
	}
	private void setUpIconFonts()
	{
		
		// Loads the icon font used for the note-type glyph and the back arrow. The glyph text
		// constants set on these views only render correctly with this typeface.
		mTypeFace =Typefaces.get(this, "Engine/kitabooread.ttf");
		mImgnotetype.setTypeface(mTypeFace);
		mImgnotetype.setAllCaps(false);
		
		mBackBtnArrow.setTypeface(mTypeFace);
		mBackBtnArrow.setAllCaps(false);
		mBackBtnArrow.setText(PlayerUIConstants.UD_MOBILE_SHARE_SETTINGS_BACK_IC_TEXT);
		mBackBtnArrow.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color()));
	}
	/****Rebuilds the comment list of the current highlight and updates the comment count.*****/
	private void prepareLists() {
		
		// Clears the old rows before adding new ones, so calling this again after a post shows no
		// comment twice.
		mCommentList.removeAllViews();
		mTxtcommentNo.setText(getResources().getString(
				R.string.TotalComments));
		
		// Needs a non-null mCommentData; both callers only reach this point after checking that it
		// is not null.
		for (CommentsVO commentVO : mCommentData.getCommentVos()) {
			UgcCommentListItem ucli = new UgcCommentListItem(this,commentVO);
			mCommentList.addView(ucli);
		}
		// The count is taken from the rows just added; for example, three comments give the label
		// text followed by " (3)".
		mTxtcommentNo.setText(getResources().getString(
				R.string.TotalComments)+" ("+mCommentList.getChildCount()+")");
	

	}
	@Override
	public void onClick(View v) {
		if (v.getId()==mBackBtnArrow.getId()){
			finish();
		}
	}
	// Custom Exit animation for activity
	@Override
	public void finish() {
		// The slide transition is set right after super.finish so that it replaces the default
		// exit animation of this activity.
		super.finish(); // exit
		overridePendingTransition(
					R.anim.activity_right_in, R.anim.activity_right_out);
	}
	@Override
	public void shouldRefreshPage() {
		
	}
	public void closeQuickactionBarAlert() {
		
	}

	
	public void setUgcItemData(HighlightVO vo) {
			mCommentData =vo;
			if(mCommentData != null ) {
				mTxttitle.setTypeface(mTxttitle.getTypeface(), Typeface.ITALIC);
				mTxttitle.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_default_panel_metadata()));
				mChapterName.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_default_panel_metadata()));
				mTxtdate.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_default_panel_metadata()));
				mTxtdata.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_default_panel_color()));
				// The highlighted text, chapter, date, icon and note body are filled only when the
				// note text is non-empty; otherwise those views keep their layout defaults, but
				// the comment list below is still built.
				if (!mCommentData.getNoteData().equals("")) {
					mTxttitle.setText(mCommentData.getHighlightedText());
					mChapterName.setText(getResources().getString(R.string.ugc_mydata_chapter_label)+" "+mCommentData.getChapterName());
					mTxtdate.setText(Util.getDateInLocalFormat(mCommentData.getDateTime(), "hh:mm a dd MMM yyyy"));

					
					// A start word ID of -1 selects the sticky-note glyph; any other value selects
					// the text-note glyph.
					if(mCommentData.getStartWordId() != -1)
					{
						mImgnotetype.setText(PlayerUIConstants.SN_TEXT_IC_TEXT);
					}
					else
					{
						mImgnotetype.setText(PlayerUIConstants.TB_STICKYNOTE_IC_TEXT);
					}
					
					boolean isEditEnabled ;
					// Edit colouring depends on whether the current user created the highlight:
					// the owner sees the important or normal highlight colour, while others see
					// the read-only colours.
					if(mCommentData.getCreatedByUserVO().getUserID() == GlobalDataHolder.getInstance().getUserVO().getUserID())
						isEditEnabled = true;
					else
						isEditEnabled = false;
		    		if (isEditEnabled) 
		    		{
		    			if(mCommentData.getIsImportant())
		    			{
		    				mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_FC);
		    				mImgnotetype.setBackgroundColor(Color.parseColor("#"+getBaseContext().getResources().getString(R.string.highlight_impotant_color)));
		    			}
		    			else
		    			{
		    				mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_FC);
		    				mImgnotetype.setBackgroundColor(Color.parseColor("#"+getBaseContext().getResources().getString(R.string.highlight_color_1)));
		    			}
		    		}
		    		else
		    		{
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
				// The bottom bar and divider are hidden in two cases: when the owner's role is not
				// "INSTRUCTOR", or when someone else's highlight is viewed by a "LEARNER". In
				// every other case they stay visible. For example, an instructor viewing their own
				// note keeps the bar, and a learner viewing an instructor's note loses it.
				if (mCommentData.getCreatedByUserVO().getUserID() == GlobalDataHolder.getInstance().getUserVO().getUserID()) {
					if (!GlobalDataHolder.getInstance().getUserVO().getRoleName().equals(
							"INSTRUCTOR")) {
						mBottomBarHolder.setVisibility(View.GONE);
						mDivider4.setVisibility(View.GONE);
					}
				} else {
					if (GlobalDataHolder.getInstance().getUserVO().getRoleName().equals(
							"LEARNER")) {
						// Inside the else branch, the creator's ID already differs from the
						// current user's ID, so this check always passes when it is reached.
						if (mCommentData.getCreatedByUserVO().getUserID() != GlobalDataHolder.getInstance().getUserVO().getUserID()) {
							mBottomBarHolder.setVisibility(View.GONE);
							mDivider4.setVisibility(View.GONE);
						}
					}
				} 

			}
	}


}

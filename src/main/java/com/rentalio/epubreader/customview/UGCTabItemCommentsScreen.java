/*
 * Shows one highlight or note with its comment thread and lets the user post a new comment. The
 * constructor inflates the layout, binds the views, and wires the post button and the text
 * watcher. setUgcItemData must then supply the HighlightVO, because both the post handler and
 * prepareLists read mCommentData. Posting adds a CommentsVO to that object's comment list, marks
 * it unsynced, saves it through DatabaseManager with this view as the completion listener, and
 * redraws the list and the count. The back button returns control to the owning fragment through
 * openMainScreen.
 */
package com.rentalio.epubreader.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.adapters.UGCEnterpriseItemCommentScreenAdapter;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.fragments.UGCBaseDataFragment;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.lang.reflect.Field;

/**
 * Custom view of comments screen for UGCMyData
 *
 */
public class UGCTabItemCommentsScreen extends LinearLayout implements View.OnClickListener, IDBActionCompleteListener {

	private Typeface mTypeFace;
	private Context mContext;
	private UGCBaseDataFragment mUgcHolder;
	private LayoutInflater mInflater;
	private View mView;
	private LinearLayout mBackButtonHolder;
	private TextView mBackBtnArrow;
	/**
	 * The highlight whose note and comments are shown. It stays null until setUgcItemData runs and
	 * is changed in place each time a comment is posted.
	 */
	private HighlightVO mCommentData =null;
	private EditText mTvPost=null;
	private Button mBtnPost;
	private TextView mTitle;
	private RelativeLayout mProgressContainer;
	private TextView mTxttitle;
	private TextView mChapterName;
	private TextView mTxtdate;
	private TextView mTxtdata;
	private LinearLayout mBottomBarHolder;
	private View mDivider4;
	private TextView mImgnotetype;
	private ListView mMembersListCollHolder;

	private TextView mTxtcommentNo;// total number of comments
	private UGCEnterpriseItemCommentScreenAdapter mCommentListAdapter;
	private View mGotoPopupAnchor;

	public UGCTabItemCommentsScreen(Context context,
			UGCBaseDataFragment ugcHolder, View anchor) {
		super(context);
		this.mContext = context;
		this.mUgcHolder = ugcHolder;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Typeface typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
		mView = mInflater.inflate(R.layout.new_comment_ugcitem_layout, this);
		mView.setBackgroundDrawable(Util.getRectAngleDrawable(Color.WHITE, new float[]{2F,2F,2F,2F,2F,2F,2F,2F}, 2, Color.parseColor("#4aaf7c")));
		
		mBackButtonHolder = (LinearLayout) mView
				.findViewById(R.id.backBtnHolder);
		mBackButtonHolder.setOnClickListener(this);
		mBackBtnArrow = (TextView) mView.findViewById(R.id.backBtnTV);
		
		mBtnPost = (Button) mView.findViewById(R.id.btnPost);
		mBtnPost.setTypeface(typeFace);
		mBtnPost.setAllCaps(false);
        // The post button shows a glyph from the icon font rather than a word. It starts in the
        // divider color, and the text watcher below switches it to the icon color once there is
        // input.
        mBtnPost.setText(PlayerUIConstants.SHELF_GO_IC_ENABLE_TEXT);
        mBtnPost.setTextColor(mContext.getResources().getColor(R.color.mobile_bookshelf_open_archive_divider));
		mBtnPost.setOnClickListener(this);
		mTitle = (TextView) mView.findViewById(R.id.title);
		mTitle.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		
		mProgressContainer = (RelativeLayout) mView
				.findViewById(R.id.progressContainer);
		mTxttitle = (TextView) mView.findViewById(R.id.txttitle);
		mChapterName = (TextView) mView.findViewById(R.id.txtChapterName);
		mTxtdate = (TextView) mView.findViewById(R.id.txtdate);
		mTxtdata = (TextView) mView.findViewById(R.id.txthighlightdata);
		mBottomBarHolder = (LinearLayout) mView
				.findViewById(R.id.bottomBtnsHolder);
		mDivider4 = findViewById(R.id.divider4);
		mImgnotetype = (TextView) mView.findViewById(R.id.btnresourcetype);
		mMembersListCollHolder = (ListView) mView
				.findViewById(R.id.membersListCollHolder);
		mTvPost=(EditText) mView.findViewById(R.id.edtPostId);
		mTvPost.setHintTextColor(mContext.getResources().getColor(R.color.grey));
		mTvPost.setEnabled(false);
		
		mTxtcommentNo = (TextView) mView.findViewById(R.id.commentTV);
		mTxtcommentNo.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
		mCommentListAdapter = new UGCEnterpriseItemCommentScreenAdapter(getContext());
		mGotoPopupAnchor = mView.findViewById(R.id.gotoPopupAnchor);
		
		/* for view comment screen*/
		
		mBtnPost.setEnabled(true);
		mTvPost.setEnabled(true);

		
		setUpIconFonts();
		
		// use the app's cursor drawable for the comment input
		try {
		    // Sets the EditText's private cursor drawable field through reflection. If the field
		    // cannot be found or set, the exception is ignored and the platform's default cursor
		    // stays.
		    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
		    f.setAccessible(true);
		    f.set(mTvPost, R.drawable.cursor);
		} catch (Exception ignored) {}
		
		// These lookups return the same views as mBtnPost and mTvPost. A View keeps only one click
		// listener, so this listener replaces the one set to this earlier, and the post button
		// never reaches onClick(View).
		final Button postButton=(Button) mView.findViewById(R.id.btnPost);
		final EditText postEditText=(EditText) mView.findViewById(R.id.edtPostId);
		postButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A comment is added only when the trimmed text is non-empty. For example, "  hi "
				// is stored as "hi", while "   " adds nothing.
				if(mCommentData != null && mCommentData!=null && postEditText!=null && !postEditText.getText().toString().trim().equalsIgnoreCase("")){

					CommentsVO commnetVo=new CommentsVO();
					commnetVo.setCommentData(postEditText.getText().toString().trim());
					commnetVo.setDateTime(Util.getDateTime());
					commnetVo.setUserID(GlobalDataHolder.getInstance().getUserVO().getUserID());
					commnetVo.setDisplayName(GlobalDataHolder.getInstance().getUserVO().getDisplayName());
					mCommentData.getCommentVos().add(commnetVo);
				}
				// Clearing the field, marking the item unsynced, and saving happen on every tap,
				// even when no comment was added.
				postEditText.setText("");
				mCommentData.setSyncStatus(false);
				// A UGCID of 0 means the item has no server id yet, so it is saved with mode "N".
				// Any other id, such as 57, gives mode "M".
				if(mCommentData.getUGCID() == 0){
					mCommentData.setMode("N");
				}else{
					mCommentData.setMode("M");
				}
				// Passing this as the listener routes completion to shouldRefreshPage, which does
				// nothing.
				DatabaseManager.getInstance(mContext).updateHighlight(
						mCommentData,
						GlobalDataHolder.getInstance().getUserVO().getUserID(), UGCTabItemCommentsScreen.this);
				// The list and the count are redrawn right away from the in-memory comment list,
				// without waiting for the save to finish.
				prepareLists();
				Util.hideKeyboard(mContext, postEditText);
                mBtnPost.setVisibility(View.VISIBLE);
				mTvPost.setVisibility(View.VISIBLE);
			}
		});
		
		mTvPost.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Only non-blank input gives the button the active icon color. Whitespace alone,
				// such as "  ", keeps the divider color.
				if(s.toString().trim().length()>0){
                    mBtnPost.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
				}else{
                    mBtnPost.setTextColor(mContext.getResources().getColor(R.color.mobile_bookshelf_open_archive_divider));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		
		// Only the back holder is handled here, because the post button's listener was replaced in
		// the constructor.
		if(v.getId() == mBackButtonHolder.getId()){
			mUgcHolder.openMainScreen();
		}
	}
	
	private void setUpIconFonts(){
		mTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
		mImgnotetype.setTypeface(mTypeFace);
		mImgnotetype.setAllCaps(false);
		mBackBtnArrow.setTypeface(mTypeFace);
		mBackBtnArrow.setAllCaps(false);
		mBackBtnArrow.setText(PlayerUIConstants.UD_SHARE_UGC_ITEM_BACK_IC_TEXT);
		mBackBtnArrow.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
	}
	
	/**
	 * Set UGC Item Data
	 * @param vo HighlightVo
	 */
	public void setUgcItemData(HighlightVO vo){
		// The data is stored before the null check. A null vo therefore leaves the screen unfilled
		// and makes later posts operate on null.
		this.mCommentData = vo;
		if (vo != null) {
			mTxttitle.setTypeface(mTxttitle.getTypeface(), Typeface.ITALIC); 
			mTxttitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));
			mChapterName.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));
			mTxtdate.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));
			mTxtdata.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_color()));
			// The title, chapter, date, note icon, and note body are filled only when the note
			// text is non-empty. The comment list below is shown either way.
			if (!vo.getNoteData().equals("")){
				@SuppressWarnings("unused")
				String dataTV = vo.getFolioID()+""; 
				mTxttitle.setText(vo.getHighlightedText());
				mChapterName.setText(getResources()
						.getString(
								R.string.ugc_mydata_chapter_label)
						 + " "
						+ vo.getChapterName());
				mTxtdate.setText(Util
						.getDateInLocalFormat(
								vo.getDateTime(),
								"hh:mm a dd MMM yyyy"));
					// A start word id of -1 marks a sticky note and gets the sticky note glyph.
					// Any other value marks a note tied to text.
					if (vo.getStartWordId() != -1) {//if not sticky note
						mImgnotetype.setText(PlayerUIConstants.SN_TEXT_IC_TEXT);
					} else {
						mImgnotetype.setText(PlayerUIConstants.TB_STICKYNOTE_IC_TEXT);
					}
					// Ownership is decided by comparing the creator's user id with the logged-in
					// user's id. Owners see the important or normal colors, and everyone else sees
					// the read-only colors.
					boolean isEditEnabled = (mCommentData
							.getCreatedByUserVO().getUserID() == GlobalDataHolder
							.getInstance().getUserVO().getUserID()) ? true
							: false;

					if (isEditEnabled) {
						if (mCommentData.getIsImportant()) {
							mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_FC);
							mImgnotetype.setBackgroundColor(Color.parseColor("#"+mContext.getResources().getString(R.string.highlight_impotant_color)));
						} else {
							mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_FC);
							mImgnotetype.setBackgroundColor(Color
									.parseColor("#"+mContext.getResources().getString(R.string.highlight_color_1)));
						}
					} else {
						mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_FC);
						mImgnotetype
								.setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_BGC);
					}
				mTxtdata.setVisibility(View.VISIBLE);
				mTxtdata.setText(mCommentData.getNoteData());
				mTxtdata.setMovementMethod(LinkMovementMethod.getInstance());
			}
			mMembersListCollHolder.setVisibility(View.VISIBLE);
			mProgressContainer.setVisibility(View.GONE);
			// Hides the post bar in two cases. The first is an item the user created that has no
			// comments yet, unless the user's role is "INSTRUCTOR". The second is a "LEARNER"
			// viewing someone else's item. For example, a learner opening their own item that has
			// 2 comments keeps the bar.
			if (mCommentData.getCreatedByUserVO().getUserID() == GlobalDataHolder
					.getInstance().getUserVO().getUserID()
					&& mCommentData.getCommentVos().size() == 0) {
				if (!GlobalDataHolder
						.getInstance()
						.getUserVO()
						.getRoleName().equals("INSTRUCTOR")) {
					mBottomBarHolder.setVisibility(View.GONE);
					mDivider4.setVisibility(View.GONE);
				}
			} else if(GlobalDataHolder.getInstance().getUserVO().getRoleName().equals("LEARNER")){
				if (mCommentData.getCreatedByUserVO().getUserID() != GlobalDataHolder
						.getInstance().getUserVO().getUserID()) {
					mBottomBarHolder.setVisibility(View.GONE);
					mDivider4.setVisibility(View.GONE);
				}
			}
			prepareLists();
			
		}
			
	}
	
	private void prepareLists() {
		// The adapter is attached on the first call only. Later calls only notify it, so the same
		// adapter instance shows the updated list.
		mCommentListAdapter.setData(mCommentData.getCommentVos());
		if(mMembersListCollHolder.getAdapter()==null){
			mMembersListCollHolder.setAdapter(mCommentListAdapter);
		}else
			mCommentListAdapter.notifyDataSetChanged();
		
		mTxtcommentNo.setText(mContext.getResources().getString(
				R.string.TotalComments));
		// The label reads the TotalComments string followed by the count in parentheses. Three
		// comments give " (3)" after the string.
		mTxtcommentNo
				.setText(mContext.getResources().getString(
						R.string.TotalComments)
						+ " ("
						+ mCommentData.getCommentVos().size()
						+ ")");
	}

	/**
	 * Hides the soft keyboard when the surrounding popup closes.
	 */
	public void closeQuickactionBarAlert() {
		Util.hideKeyboard(mContext);
	}
	
	/**
	 * Called when the database save completes. It does nothing, because the list was already
	 * redrawn right after the save was requested.
	 */
	@Override
	public void shouldRefreshPage() {
		
		
	}

}

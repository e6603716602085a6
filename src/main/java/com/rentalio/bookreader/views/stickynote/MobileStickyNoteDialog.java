/*
 * Shows a full-screen sticky-note dialog for one highlight: the highlighted passage, the note text
 * in an editor, an "important" toggle, delete, share and save buttons, and a comment list with a
 * post field. The constructor builds the views (initView), fills them from the HighlightVO and
 * reloads its comments from the database (setData), then may narrow sharing (applySetting). Every
 * button goes through onClick, which hands the result to IStickyNoteDialogListener; apart from the
 * importance flag of a new, empty note, the dialog changes no stored data itself. A receiver
 * registered in initView dismisses the dialog on a configuration change; save, cancel, delete and
 * the receiver itself unregister it.
 */
package com.rentalio.bookreader.views.stickynote;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IStickyNoteDialogListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboo.views.KitabooEditTextCopyPasteDiabled;
import com.rentalio.kitaboocloud.controller.ReceiverManager;
import com.rentalio.kitaboocloud.controller.UserController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MobileStickyNoteDialog extends Dialog implements View.OnClickListener {
	
	private KitabooEditTextCopyPasteDiabled mEdtUserNote;
	private TextView mBtnDelete;
	private TextView mBtnImportant;
	private Button mBtnSave, mBtnCancel;
	private Button mBtnPost,mBtnShare;
	private EditText mEdtPost;
	private TextView mTvCommentsSize;
	private ListView mMembersListCollHolder;
	private NoteEnterpriseItemCommentScreenAdapter mCommentListAdapter;
	private IStickyNoteDialogListener mListener;
	private Context mContext;
	/**
	 * Holds the importance state as toggled so far, not the state before the change: setStartState
	 * seeds it from mData, each click on the important holder flips it, and save and cancel hand
	 * it to the listener.
	 */
	private boolean mImpBeforeChange;
	private HighlightVO mData; 
	/**
	 * Set only by checkIsEditEnabled; true when the current user created the highlight and it has
	 * no shares. The hideCommentContainer methods read it to decide whether the save button shows.
	 */
	private boolean mIsEditEnabled;
    
	private TextView mTvHighilightData;
	private RelativeLayout mSharingLayoutContainer;
	private RelativeLayout mCommentContainer;
	private RelativeLayout mEditNoteContainer;
	private LinearLayout mWriteCommentHolder;
	private LinearLayout mBottomContainer;
	private RelativeLayout mImportantBtnHolder;
	private View mDivider;
	private View mCommentDivider;
	private View mBottomDivider;
	private View mPostBtnDivider;
	private TextView mTxtImpText;
	private boolean mIsClassAssociated;
	private boolean mIsSameUser;
	private String currentResPath = "";
	
	private View mShareDivide;
	public static final int REQUEST_CODE = 500;
	
	/**
	 * The order matters: views must exist before setData fills them, and the save-button watcher
	 * is attached in initView so that the setText in addDataToStickyNote already enables save for
	 * an existing non-blank note.
	 */
	public MobileStickyNoteDialog(Context context, int theme,IStickyNoteDialogListener listener,HighlightVO highlightVO,boolean isClassAssociated,boolean isSameUser) {
        super(context, theme);
        mContext = context;
        setContentView(R.layout.mobile_player_note_popupup);
        // The back key cannot close the dialog, so it ends only through the listener callbacks or
        // the configuration-change receiver.
        this.setCancelable(false);
        this.getWindow()
                .setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        mIsClassAssociated  = isClassAssociated;
        mIsSameUser         = isSameUser;
        mData               = highlightVO;
        initView();
        // setData sets the share button's visibility from class association and mIsSameUser;
        // applySetting runs after it so the user settings can still hide sharing.
        setData();
        // applySetting only hides the share button, so running it after setData can narrow what
        // setData chose but never widen it.
        if(mContext.getResources().getBoolean(R.bool.show_highlight_search)){
        	applySetting();
        }
        mListener = listener;
        
     
    }
	
	/**
	 * Hides the share button and its divider when the user settings turn off UGC sharing, or when
	 * the current book has an empty class list; either condition alone is enough.
	 */
	private void applySetting() {
		if(!UserController.getInstance(getContext()).getUserSettings().getIsUgcShareEnabled()){
			 mShareDivide.setVisibility(View.GONE);
			 mBtnShare.setVisibility(View.GONE);
		}
		if(GlobalDataManager.getInstance().getLocalBookData().getClassList().isEmpty()){
			mShareDivide.setVisibility(View.GONE);
			mBtnShare.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
			// ADJUST_PAN makes the keyboard pan the window rather than resize it, so the
			// hand-built layout params set later are not squeezed.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			mBtnDelete      = (TextView) findViewById(R.id.btnDelete);
			mBtnImportant   = (TextView) findViewById(R.id.btnImportant);
			mTxtImpText   = (TextView) findViewById(R.id.txtimptext);
			mBtnSave        = (Button) findViewById(R.id.mobile_note_btnSave);
			mBtnCancel      = (Button) findViewById(R.id.mobile_btnCancel);
			mBtnShare       = (Button) findViewById(R.id.mobile_note_btnShare);
			mBtnPost        = (Button) findViewById(R.id.btnPost);
			mEdtPost        = (EditText) findViewById(R.id.edtPostId);
			// Apply the custom cursor drawable through reflection
			try {
				Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
				// Any exception here is swallowed, so on a platform without this field the post
				// field keeps its default cursor.
				f.setAccessible(true);
				f.set(mEdtPost, R.drawable.cursor);
			}catch (Exception ignored) {
			}
			 mTvCommentsSize            = (TextView) findViewById(R.id.commentTV);
			 mMembersListCollHolder     = (ListView) findViewById(R.id.membersListCollHolder);
			 // The adapter is created here but attached to the list only in prepareCommentLists,
			 // the first time there are comments to show.
			 mCommentListAdapter        = new NoteEnterpriseItemCommentScreenAdapter(mContext);
			 mEdtUserNote               = (KitabooEditTextCopyPasteDiabled)findViewById(R.id.edtUserNote);
			 mEdtUserNote.requestFocus();
			 mTvHighilightData          = (TextView) findViewById(R.id.tvHighlightedData);
			 mSharingLayoutContainer    = (RelativeLayout) findViewById(R.id.sharingLayoutContainer);
			 mCommentContainer          = (RelativeLayout) findViewById(R.id.commentListHolder);
			 mEditNoteContainer         = (RelativeLayout) findViewById(R.id.editNoteLayout);
			 mSharingLayoutContainer.setVisibility(View.GONE);
			 mWriteCommentHolder        = (LinearLayout) findViewById(R.id.writeCommentHolder);
			 mBottomContainer           = (LinearLayout) findViewById(R.id.bottomContainer);
			 mImportantBtnHolder        = (RelativeLayout) findViewById(R.id.importantbtnHolder);
			 mDivider                   = (View) findViewById(R.id.divider2);
			 mCommentDivider            = (View) findViewById(R.id.divider3);
			 mBottomDivider             = (View) findViewById(R.id.bottomDivider);
			 mPostBtnDivider            = (View) findViewById(R.id.postBtnDivider);
			 mShareDivide				= (View) findViewById(R.id.mobile_note_btnShare_divide);
			 mTvHighilightData.setMovementMethod(new ScrollingMovementMethod());
			 mEdtPost.setEnabled(true);
			 mBtnPost.setEnabled(true);
			 setUpIconFonts();
			 InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			 // Forces the keyboard open as the dialog is built; later paths close it again with
			 // Utils.hideKeyboard.
			 inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			 setListener();

		// The receiver stays registered until delete, cancel, save or the receiver itself
		// unregisters it; share and post leave it in place.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		ReceiverManager.getInstance(mContext).registerReceiver(onHighlightConfigChange, filter);
		//----- disable save button till text is entered in note---
			mBtnSave.setEnabled(false);
			mBtnSave.setAlpha(0.5f);
			mEdtUserNote.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Trimming keeps save disabled for whitespace-only text: "   " trims to length
					// 0, while " a " trims to "a" and enables it.
					if(s.toString().trim().length() >0){
						mBtnSave.setEnabled(true);
						mBtnSave.setAlpha(1f);
					}else {
						mBtnSave.setEnabled(false);
						mBtnSave.setAlpha(0.5f);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		mEdtPost.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the color changes with the text; the post button stays enabled, so an empty
				// post is still passed to the listener.
				if(s.toString().trim().length() >0){
					mBtnPost.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
				}else {
					mBtnPost.setTextColor(mContext.getResources().getColor(R.color.mobile_bookshelf_open_archive_divider));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void checkIsEditEnabled()
	{
		if(mData != null)
		{
			// A note is editable only when both conditions hold: an own note shared with one user
			// has a share list of size 1 and is read-only. A null mData leaves every control as it
			// is.
			mIsEditEnabled = (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID())&& ( mData.getUserShareColl().size() ==0 );
			if(!mIsEditEnabled)
			{
				mBtnImportant.setEnabled(false);
				mImportantBtnHolder.setEnabled(false);

				// The editor stays enabled but loses focusability and its menu, so the text can
				// still be shown and scrolled but not typed into.
				mEdtUserNote.setEnabled(true);
				mEdtUserNote.setFocusable(false);
				mEdtUserNote.disableMenu();
				mBtnSave.setVisibility(View.GONE);
				mPostBtnDivider.setVisibility(View.GONE);
			}
			else
			{
				mBtnSave.setVisibility(View.VISIBLE);
				mPostBtnDivider.setVisibility(View.VISIBLE);
				mEdtUserNote.enableMenu();
			}
		}
	}
	private void setUpIconFonts()
	{
		// Every button here draws its icon as glyph text in the app's icon font, which is why the
		// texts are constants rather than images.
		Typeface typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
		mBtnDelete.setTypeface(typeFace);
		mBtnDelete.setAllCaps(false);
		mBtnDelete.setText(PlayerUIConstants.NOTE_DELETE_IC_TEXT);
		mBtnDelete.setTextColor(mContext.getResources().getColor(R.color.mobile_sticky_note_border));
		mTxtImpText.setTextColor(Color.BLACK);
		mBtnImportant.setTypeface(typeFace);
		mBtnImportant.setAllCaps(false);
		mBtnImportant.setText(PlayerUIConstants.NOTE_IMPORTANT_IC_TEXT);
		mBtnImportant.setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_UNSELECTED_FC);
		mTvHighilightData.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getmReaderDefaultPanelHighlightData()));
		mBtnPost.setTypeface(typeFace);
		mBtnPost.setAllCaps(false);
		mBtnPost.setText(ShelfUIConstants.SHELF_GO_IC_ENABLE_TEXT);
		mBtnPost.setTextColor(mContext.getResources().
				getColor(R.color.mobile_bookshelf_open_archive_divider));
		mEdtPost.setHintTextColor(mContext.getResources().getColor(R.color.grey));

		// Save starts hidden and the important holder disabled; checkIsEditEnabled and
		// setCommentsDataForFirstNote turn them back on where the highlight allows it.
		mBtnSave.setVisibility(View.GONE);
		mPostBtnDivider.setVisibility(View.GONE);
		mImportantBtnHolder.setEnabled(false);
		mImportantBtnHolder.setEnabled(false);
	}

	/**
	 * Every click goes to onClick, which picks its action by view id; the important icon itself
	 * has no listener, so taps reach onClick through its holder.
	 */
	private void setListener() {
		mBtnDelete.setOnClickListener(this);
		mImportantBtnHolder.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnPost.setOnClickListener(this);
	}
	
	/**
	 * checkIsEditEnabled must run before setCommentsDataForFirstNote, because the
	 * hideCommentContainer calls made there read mIsEditEnabled to show or hide save.
	 */
	public void setData() {
		addDataToStickyNote();
		getCommentsFromDB();
		setStartState();
		checkIsEditEnabled();
		setCommentsDataForFirstNote();	
	}
	
	private void getCommentsFromDB() {
		// mData is used here without a null test, so the constructor's highlightVO must not be
		// null even though other methods check for it.
		mData.getCommentVos().clear();
		List<HighlightVO> tempHighlightlist = new ArrayList<>();
		HighlightVO localComment = new HighlightVO();
		// Loads the current user's highlights on the note's folio in the current book, then copies
		// the comments of the first one whose local ID matches into mData's own list.
		tempHighlightlist = DBController.getInstance(mContext).getManager().getHighlighDataOnPage(UserController.getInstance(mContext).getUserVO().getUserID(),
				mData.getFolioID(), GlobalDataManager.getInstance().getLocalBookData().getBookID());
		for (HighlightVO highLightVO : tempHighlightlist) {
			if(mData.getLocalID() == highLightVO.getLocalID())
			{
				localComment = highLightVO;
				break;
			}
		}
		// If no highlight matches, the loop reads a freshly built HighlightVO rather than stored
		// data.
		for (CommentsVO commentsVO : localComment.getCommentVos()) {
			mData.getCommentVos().add(commentsVO);
		}
	}

	/**
	 * Collapses the dialog to a note editor alone: the comment list, its divider and the
	 * write-comment row go away, and the layout is rebuilt by hand so the buttons sit at the
	 * bottom.
	 */
	private void hideCommentContainerForFirstNote()
	{
		if(!mIsEditEnabled)
		{
			mBtnSave.setVisibility(View.GONE);
			mPostBtnDivider.setVisibility(View.GONE);
		}
		else
		{
			mBtnSave.setVisibility(View.VISIBLE);
			mPostBtnDivider.setVisibility(View.VISIBLE);
		}

		mCommentContainer.setVisibility(View.GONE);
		mCommentDivider.setVisibility(View.GONE);
		mWriteCommentHolder.setVisibility(View.GONE);
		// The bottom container takes the note_post_container dimension as its height and is pinned
		// to the bottom with 10-pixel side and bottom margins; the margins are raw pixels, not dp.
		float val  = mContext.getResources().getDimension(R.dimen.note_post_container);
		RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)val); 
		relativeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM   ,RelativeLayout.TRUE);
		relativeParam.setMargins(10, 0, 10, 10);
		mBottomContainer.setLayoutParams(relativeParam);

		// A 1-pixel divider sits directly above the bottom container, and the editor fills the
		// space between divider2 and buttonBottomBorder.
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1); 
		dividerParams.addRule(RelativeLayout.ABOVE   ,R.id.bottomContainer);
		dividerParams.setMargins(10, 0, 10, 0);
		mBottomDivider.setLayoutParams(dividerParams);
		
		RelativeLayout.LayoutParams  editNoteContainer = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		editNoteContainer.addRule(RelativeLayout.ABOVE, R.id.buttonBottomBorder);
		editNoteContainer.addRule(RelativeLayout.BELOW, R.id.divider2);
		mEditNoteContainer.setLayoutParams(editNoteContainer);
		
		RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mEdtUserNote.setLayoutParams(editTextParams);
	}
	
	/**
	 * Keeps the comment list visible but removes the write-comment row and makes the note
	 * read-only, then closes the keyboard.
	 */
	private void hideCommentContainerForSharedStudent() {
		if(!mIsEditEnabled)
		{
			mBtnSave.setVisibility(View.GONE);
			mPostBtnDivider.setVisibility(View.GONE);
		}
		else
		{
			mBtnSave.setVisibility(View.VISIBLE);
			mPostBtnDivider.setVisibility(View.VISIBLE);
		}
		mEdtUserNote.setFocusable(false);
		mWriteCommentHolder.setVisibility(View.GONE);
		Utils.hideKeyboard(mContext);
	}
	
	private void setCommentsDataForFirstNote() {
		// A local ID of 0 marks a highlight that has not been saved yet, so there are no comments
		// to show and only the editor layout is kept.
		if( mData.getLocalID() == 0  )
		{
			hideCommentContainerForFirstNote();
			mImportantBtnHolder.setEnabled(true);
		}
		else 
		{
			// For a saved note with text the comment area follows the role rules in
			// setCommentsSettings, and delete plus the important toggle open only to the note's
			// creator.
			if(!mData.getNoteData().isEmpty())
			{
				Utils.hideKeyboard(mContext,mEdtUserNote);
				setCommentsSettings();
				if(mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID() )
				{
					mBtnDelete.setVisibility(View.VISIBLE);
					mImportantBtnHolder.setEnabled(true);
				}
			}
			else
			{
				hideCommentContainerForFirstNote();
				mImportantBtnHolder.setEnabled(true);
			}
		}
		mTvCommentsSize.setText(mContext.getString(R.string.TotalComments)+"("+mData.getCommentVos().size()+")");
		// This test reads the book's own class flag from GlobalDataManager, not the
		// isClassAssociated value passed to the constructor.
		if(GlobalDataManager.getInstance().getLocalBookData().IsClassAssociated())
		 {
			if(mIsSameUser)
			{
				mShareDivide.setVisibility(View.VISIBLE);
				mBtnShare.setVisibility(View.VISIBLE);
			}
			else
			{
				mShareDivide.setVisibility(View.GONE);
				mBtnShare.setVisibility(View.GONE);
			}
		 }
		else
		{
			// Without a class association there is nothing to comment on, so the dialog collapses
			// to the editor and share is hidden whatever the user.
			hideCommentContainerForFirstNote();
			mImportantBtnHolder.setEnabled(true);
			mShareDivide.setVisibility(View.GONE);
			mBtnShare.setVisibility(View.GONE);
		}
		// This replaces the label set above; with 3 comments it reads the TotalComments string
		// followed by " (3)".
		mTvCommentsSize.setText(mContext.getString(R.string.TotalComments)+" ("+mData.getCommentVos().size()+")");
		// With no comments the list adapter stays detached until a post calls prepareCommentLists.
		if(mData.getCommentVos().size()!=0)
			prepareCommentLists();	
	}
	
	/**
	 * Collapses the comment area in two cases: the creator viewing an uncommented note without the
	 * INSTRUCTOR role, and a LEARNER viewing someone else's uncommented note. An instructor
	 * viewing an uncommented own note keeps the comment area so the first comment can be posted.
	 */
	private void setCommentsSettings()
	{
		if(mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID() && mData.getCommentVos().size()==0  )
		{
			if(!UserController.getInstance(mContext).getUserVO().getRoleName().equals("INSTRUCTOR")) {

				hideCommentContainerForFirstNote();
			}
		}
		else if(UserController.getInstance(mContext).getUserVO().getRoleName().equals("LEARNER") && mData.getCreatedByUserVO().getUserID() != UserController.getInstance(mContext).getUserVO().getUserID() && mData.getCommentVos().size() ==0 )
		{
			hideCommentContainerForFirstNote();
		}
	}
	/**
	 * Pushes mData's current comment list into the adapter, attaching it on the first call and
	 * only notifying on later ones, then scrolls to the last comment.
	 */
	private void prepareCommentLists() 
	{
		mCommentListAdapter.setData(mData.getCommentVos());
		if(mMembersListCollHolder.getAdapter()==null )
		{
			mMembersListCollHolder.setAdapter(mCommentListAdapter);
		}
		else
		{
			mCommentListAdapter.notifyDataSetChanged();
		}
		mTvCommentsSize.setText(mContext.getString(R.string.TotalComments)+" ("+mData.getCommentVos().size()+")");
		mMembersListCollHolder.setSelection(mData.getCommentVos().size()-1);
	}
	private void setStartState() {
			// Seeds the toggle state and draws the holder to match: highlighted background and
			// "undo" text when important, the plain background and default text when not.
			mImpBeforeChange = mData.isImportant();
			if( mData.isImportant() ){
				mImportantBtnHolder.setBackgroundColor(mContext.getResources().getColor(R.color.imp_layout_bg));
				mBtnImportant.setTextColor(mContext.getResources().getColor(R.color.mobile_sticky_note_border));
				mTxtImpText.setText(mContext.getResources().getString(R.string.stickynote_imp_undo_text));
			}
			else
			{
				mBtnImportant.setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_UNSELECTED_FC);
				mTxtImpText.setText(mContext.getResources().getString(R.string.enterprise_stickynote_imp_text));
				mImportantBtnHolder.setBackgroundColor(mContext.getResources().getColor((R.color.mobile_sticky_note_bg_color)));
			}
	}
	
	private void addDataToStickyNote() {
		if( mData != null )
		{
			// With no highlighted passage the passage view and its divider disappear and the
			// editor may grow to 10 lines instead of 7.
			if( TextUtils.isEmpty(mData.getHighlightedData()) )
			{
				mTvHighilightData.setVisibility(View.GONE);
				mEdtUserNote.setMaxLines(10);
				mDivider.setVisibility(View.GONE);
			}
			else 
			{
				mTvHighilightData.setText(mData.getHighlightedData());
				mEdtUserNote.setMaxLines(7);
			}
			if(null != mData.getNoteData())
			{
				// Notes longer than 500 characters are shown whole, with newlines turned into
				// line breaks for Html.fromHtml.
				if(mData.getNoteData().length() > 500)
				{
					mEdtUserNote.setText(Html.fromHtml(mData.getNoteData().replace("\n", "<br />")));
					// In both branches the cursor goes to the end of the text and
					// LinkMovementMethod makes any links in the HTML clickable.
					mEdtUserNote.setSelection(mEdtUserNote.getText().toString().length());
					mEdtUserNote.setMovementMethod(LinkMovementMethod.getInstance());
				}
				else
				{
					 // Newlines become <br /> so Html.fromHtml keeps the line breaks. A non-empty
					 // note also gets &nbsp; appended, which becomes a trailing non-breaking space
					 // in the editor and so in the text save hands the listener: "a\nb" is shown
					 // as "a", a break, then "b" plus that space.
					 String str = mData.getNoteData().replace("\n", "<br />");
					if(!(str.equalsIgnoreCase("")))
				         str += "&nbsp;";
					mEdtUserNote.setText(Html.fromHtml(str));
					mEdtUserNote.setSelection(mEdtUserNote.getText().length());
					mEdtUserNote.setMovementMethod(LinkMovementMethod.getInstance());

				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.importantbtnHolder  )
		{
			// The colors drawn next are chosen from mData.isImportant(), not from the flipped
			// flag, so they show the opposite of mData's stored state.
			mImpBeforeChange = !mImpBeforeChange;
			if(mData.isImportant())
			{
				mBtnImportant.setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_UNSELECTED_FC);
				mTxtImpText.setText(mContext.getResources().getString(R.string.enterprise_stickynote_imp_text));
				mImportantBtnHolder.setBackgroundColor(mContext.getResources().getColor((R.color.mobile_sticky_note_bg_color)));
			}
			else
			{
				mImportantBtnHolder.setBackgroundColor(mContext.getResources().getColor(R.color.imp_layout_bg));
				mBtnImportant.setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_SELECTED_FC);
				mTxtImpText.setText(mContext.getResources().getString(R.string.stickynote_imp_undo_text));
			}
			
			// For a new, empty note the flipped flag is written straight into mData, so each click
			// alternates: false becomes true, then false again. Otherwise mData is left alone here
			// and the listener receives the opposite of its current flag.
			if( mData.getLocalID() == 0 && mData.getNoteData().isEmpty() )
			{
				mData.setImportant(mImpBeforeChange);
			}
			else
			{
				mListener.onStickyNoteDialogImportantHolderClick( !mData.isImportant() );
			}
		}
		else if(v.getId() == R.id.btnDelete )
		{
			// None of the buttons dismisses the dialog itself; closing it is left to the listener.
			Utils.hideKeyboard(mContext,mEdtUserNote);
			ReceiverManager.getInstance(getContext()).unregisterReceiver(onHighlightConfigChange);
			mListener.onStickyNoteDialogDeleteClick();
		}
		else if(v.getId() == R.id.mobile_note_btnShare )
		{
			Utils.hideKeyboard(mContext,mEdtUserNote);
			// Passes the editor text as shown, together with the hidden sharing container, so the
			// listener can fill and reveal it.
			mListener.onStickyNoteDialogShareClick(mEdtUserNote.getText().toString(),mSharingLayoutContainer);
		}
		else if(v.getId() == R.id.mobile_btnCancel )
		{
			// Cancel and save make the floating HTML view visible again before handing over;
			// cancel passes only the toggled importance, while save adds the editor text.
			FloatingHTMLViewService.setVisibility(View.VISIBLE);
			Utils.hideKeyboard(mContext,mEdtUserNote);
			ReceiverManager.getInstance(getContext()).unregisterReceiver(onHighlightConfigChange);
			mListener.onStickyNoteDialogCancelClick(mImpBeforeChange);
		}
		else if(v.getId() == R.id.mobile_note_btnSave )
		{
			FloatingHTMLViewService.setVisibility(View.VISIBLE);
			Utils.hideKeyboard(mContext,mEdtUserNote);
			ReceiverManager.getInstance(getContext()).unregisterReceiver(onHighlightConfigChange);
			mListener.onStickyNoteDialogSaveClick(mEdtUserNote.getText().toString(),mImpBeforeChange);
		}
		else if(v.getId() == R.id.btnPost)
		{
			// The list is rebuilt from mData's comments right after the listener returns, so a new
			// comment appears only if it is already in that list by then.
			mListener.onStickyNoteDialogPostClick(mEdtPost.getText().toString());
			mEdtPost.setText("");
			prepareCommentLists();
			Utils.hideKeyboard(mContext,mEdtPost);
		}
	}
	/**
	 * Applies the same share rule as setCommentsDataForFirstNote, but from the constructor's
	 * isClassAssociated flag: share shows only for the same user in a class, and without a class
	 * the comment area collapses too.
	 */
	private void setShareLayoutVisibility(){
		if(mIsClassAssociated )
		{
			if(mIsSameUser)
			{
				mBtnShare.setVisibility(View.VISIBLE);
				mShareDivide.setVisibility(View.VISIBLE);
			}
			else
			{
				mBtnShare.setVisibility(View.GONE);
				mShareDivide.setVisibility(View.GONE);
			}
		}
		else
		{
			hideCommentContainerForFirstNote();
			mBtnShare.setVisibility(View.GONE);
			mShareDivide.setVisibility(View.GONE);
		}
	}
	/**
	 * Field initializers run before the constructor body, so this receiver already exists when
	 * initView registers it.
	 */
	BroadcastReceiver onHighlightConfigChange = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				if (this != null) {
					// On a configuration change such as a rotation the dialog closes its keyboard
					// and dismisses itself without calling the listener, then unregisters so it
					// fires only once.
					Utils.hideKeyboard(mContext, mEdtUserNote);
					MobileStickyNoteDialog.this.dismiss();
				}
				ReceiverManager.getInstance(getContext()).unregisterReceiver(onHighlightConfigChange);
			}
		}
	};


}

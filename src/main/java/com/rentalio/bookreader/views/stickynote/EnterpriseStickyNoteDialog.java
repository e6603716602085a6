/*
 * Shows a highlight's selected text and its note in a modal dialog, with a scrolling list of
 * comments and a field for posting new ones. The constructor builds and wires the views, may hide
 * sharing, and then runs setData. setData loads the highlight's comments from the database, fills
 * in the text, sets the important state, decides edit rights and chooses which comment and share
 * parts stay visible. Delete, save, cancel, share, post and important taps are passed to an
 * IStickyNoteDialogListener, which does the follow-up work. A configuration-change receiver is
 * registered while the views are built and unregistered on delete, cancel, save or the first
 * configuration change.
 */
package com.rentalio.bookreader.views.stickynote;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IStickyNoteDialogListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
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

/**
 * Acts as its own click listener, so one onClick handles all six clickable views and tells them
 * apart by view id.
 */
public class EnterpriseStickyNoteDialog extends Dialog implements android.view.View.OnClickListener {

	private IStickyNoteDialogListener mListener;
	private HighlightVO mData;
	private Context mContext;
	private TextView mTxtDelete;
	private TextView mBtnImportant;
	private Button mBtnSave;
	private KitabooEditTextCopyPasteDiabled mEdtUserNote;
	private Button mBtnCancel;
	private TextView mTxtImpText;
	/**
	 * Read only by setShareLayoutVisibility, which uses it together with mIsSameUser.
	 */
	private boolean mIsClassAssociated;
	private boolean mIsSameUser;
	private Button mBtnShare;
	private TextView mTvCommentsSize;
	private TextView mTvHighilightData;
	/**
	 * Pending important flag. It starts as mData.isImportant(), flips on each important tap, and
	 * is handed to the listener on save and cancel.
	 */
	private boolean mImpBeforeChange;
	private RelativeLayout mImportantBtnHolder;
	private Button mBtnPost;
	private EditText mEdtPost;
	private ListView mMembersListCollHolder;
	private NoteEnterpriseItemCommentScreenAdapter mCommentListAdapter;
	private RelativeLayout mSharingLayoutContainer;
	private RelativeLayout mCommentContainer, mEditNoteContainer;
	/**
	 * True only when the current user created the highlight and it is shared with nobody. The hide
	 * helpers read it to decide whether Save shows.
	 */
	private boolean mIsEditEnabled;
	private LinearLayout mBottomContainer, mWriteCommentHolder;
	private String currentResPath = "";
	public static final int REQUEST_CODE = 500;
	View horDivider2;
	View horDivider3;
	View buttonBottomBorder;
	View bottomDivider;
	View postBtnDivider;
	private View shareBtnDivider;

	/**
	 * The listener is assigned after setData, so nothing that runs during construction can reach
	 * it.
	 */
	public EnterpriseStickyNoteDialog(Context context, int theme, IStickyNoteDialogListener listener, HighlightVO data,
			boolean isClassAssociated, boolean isSameUser) {
		super(context, theme);
		mContext = context;
		setContentView(R.layout.enterprise_player_note_popup);
		// Back and outside taps do not close the dialog, so it is dismissed only through the
		// listener callbacks.
		setCancelable(false);
		mIsClassAssociated = isClassAssociated;
		mIsSameUser = isSameUser;
		WindowManager.LayoutParams WMLP = this.getWindow().getAttributes();
		WMLP.gravity = Gravity.CENTER;
		WMLP.dimAmount = 0.2f;
		mData = data;
		// Must run before setData, which reads and changes the views found here.
		initView();
		if (mContext.getResources().getBoolean(R.bool.show_highlight_search)) {
			applySetting();
		}
		setData();
		mListener = listener;
	}

	/**
	 * Hides Share when the user's settings turn off UGC sharing or the book has no classes.
	 * setCommentsDataForFirstNote runs later and sets Share visibility again, so its choice is the
	 * one that remains.
	 */
	private void applySetting() {
		if (!UserController.getInstance(getContext()).getUserSettings().getIsUgcShareEnabled()) {
			mBtnShare.setVisibility(View.GONE);
			shareBtnDivider.setVisibility(View.GONE);
		}
		if (GlobalDataManager.getInstance().getLocalBookData().getClassList().isEmpty()) {
			mBtnShare.setVisibility(View.GONE);
			shareBtnDivider.setVisibility(View.GONE);
		}
	}

	private void initView() {
		// With ADJUST_PAN the window shifts up when the keyboard opens, so it does not resize.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mTxtDelete = (TextView) findViewById(R.id.txtDelete);
		mBtnImportant = (TextView) findViewById(R.id.btnImportant);
		mTxtImpText = (TextView) findViewById(R.id.txtimptext);
		mBtnSave = (Button) findViewById(R.id.enterprise_note_btnSave);
		mBtnCancel = (Button) findViewById(R.id.enterprise_btnCancel);
		mBtnShare = (Button) findViewById(R.id.enterprise_note_btnShare);
		mTvCommentsSize = (TextView) findViewById(R.id.commentTV);
		mMembersListCollHolder = (ListView) findViewById(R.id.membersListCollHolder);
		mCommentListAdapter = new NoteEnterpriseItemCommentScreenAdapter(mContext);
		mBtnPost = (Button) findViewById(R.id.btnPost);
		mEdtPost = (EditText) findViewById(R.id.edtPostId);
		// Uses reflection to set the post field's cursor drawable through a private TextView
		// field. Any failure, such as the field not existing on the running platform, is ignored
		// and the default cursor stays.
		try {
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(mEdtPost, R.drawable.cursor); // pass your drawable
												// resource int
		} catch (Exception ignored) {
		}
		mEdtPost.setEnabled(false);
		mEdtUserNote = (KitabooEditTextCopyPasteDiabled) findViewById(R.id.edtUserNote);
		mEdtUserNote.requestFocus();
		mTvHighilightData = (TextView) findViewById(R.id.tvHighlightedData);
		mSharingLayoutContainer = (RelativeLayout) findViewById(R.id.sharingLayoutContainer);
		mCommentContainer = (RelativeLayout) findViewById(R.id.commentListHolder);
		mEditNoteContainer = (RelativeLayout) findViewById(R.id.editNoteLayout);
		mSharingLayoutContainer.setVisibility(View.GONE);
		mWriteCommentHolder = (LinearLayout) findViewById(R.id.writeCommentHolder);
		mBottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);
		mImportantBtnHolder = (RelativeLayout) findViewById(R.id.importantbtnHolder);
		mTvHighilightData.setMovementMethod(new ScrollingMovementMethod());
		horDivider2 = findViewById(R.id.divider2);
		horDivider3 = findViewById(R.id.divider3);
		bottomDivider = findViewById(R.id.bottomDivider);
		postBtnDivider = findViewById(R.id.postBtnDivider);
		// Points to the same view as postBtnDivider.
		buttonBottomBorder = findViewById(R.id.postBtnDivider);
		shareBtnDivider = findViewById(R.id.enterprise_note_btnShare_divider);
		// The post field was disabled above, and this line enables it again, so the field and the
		// post button end up enabled.
		mEdtPost.setEnabled(true);
		mBtnPost.setEnabled(true);
		setUpIconFonts();
		setListener();
		// Register broadcast receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		ReceiverManager.getInstance(mContext).registerReceiver(onHighlightConfigChange, filter);
		// disable button
		mBtnSave.setEnabled(false);
		mBtnSave.setAlpha(0.5f);
		mEdtUserNote.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimming means a note of "   " has length 0, so Save is disabled again.
				if (s.toString().trim().length() > 0) {
					mBtnSave.setEnabled(true);
					mBtnSave.setAlpha(1.0f);
				} else {
					mBtnSave.setEnabled(false);
					mBtnSave.setAlpha(0.5f);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mEdtPost.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The post glyph takes the user's reader icon colour when there is text to post
				// and the divider grey when there is none.
				if (s.toString().trim().length() > 0) {
					mBtnPost.setTextColor(Color.parseColor(
							UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
				} else {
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

	/**
	 * Its only action is to unregister itself on the first configuration change it receives.
	 */
	BroadcastReceiver onHighlightConfigChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				ReceiverManager.getInstance(getContext()).unregisterReceiver(onHighlightConfigChange);
			}
		}
	};

	/**
	 * Without edit rights the note stays enabled but cannot take focus. Its text can still be
	 * scrolled and its links tapped, but it cannot be typed into. Save and its divider are hidden
	 * and the important toggle is disabled.
	 */
	private void checkIsEditEnabled() {
		if (mData != null) {

			mIsEditEnabled = (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext)
					.getUserVO().getUserID()) && (mData.getUserShareColl().size() == 0);
			if (!mIsEditEnabled) {
				mBtnImportant.setEnabled(false);
				mImportantBtnHolder.setEnabled(false);
				mEdtUserNote.setEnabled(true);
				mEdtUserNote.setFocusable(false);
				mEdtUserNote.disableMenu();
				mBtnSave.setVisibility(View.GONE);
				postBtnDivider.setVisibility(View.GONE);


			} else {
				mBtnSave.setVisibility(View.VISIBLE);
				postBtnDivider.setVisibility(View.VISIBLE);
				mEdtUserNote.enableMenu();
			}
		}
	}

	/**
	 * Sets icon-font glyphs and their colours. It also hides Save and disables the important
	 * holder, which checkIsEditEnabled and setCommentsDataForFirstNote may turn back on later.
	 */
	private void setUpIconFonts() {
		Typeface typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
		mTxtDelete.setTypeface(typeFace);
		mTxtDelete.setAllCaps(false);
		mTxtDelete.setText(PlayerUIConstants.NOTE_DELETE_IC_TEXT);
		mTxtDelete.setTextColor(mContext.getResources().getColor(R.color.mobile_sticky_note_border));
		mTxtImpText.setTextColor(Color.BLACK);
		mBtnImportant.setTypeface(typeFace);
		mBtnImportant.setAllCaps(false);
		mBtnImportant.setText(PlayerUIConstants.NOTE_IMPORTANT_IC_TEXT);
		mBtnImportant.setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_UNSELECTED_FC);
		mTvHighilightData.setTextColor(
				Color.parseColor(UserController.getInstance(mContext).getUserSettings().getmReaderDefaultPanelHighlightData()));
		mBtnPost.setTypeface(typeFace);
		mBtnPost.setAllCaps(false);
		mBtnPost.setText(ShelfUIConstants.SHELF_GO_IC_ENABLE_TEXT);
		mBtnPost.setTextColor(mContext.getResources().getColor(R.color.mobile_bookshelf_open_archive_divider));
		mEdtPost.setHintTextColor(mContext.getResources().getColor(R.color.grey));
		mBtnSave.setVisibility(View.GONE);
		postBtnDivider.setVisibility(View.GONE);
		mImportantBtnHolder.setEnabled(false);
	}

	private void setListener() {
		mTxtDelete.setOnClickListener(this);
		mImportantBtnHolder.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnPost.setOnClickListener(this);
	}

	/**
	 * The order matters. Comments must be loaded before they are counted, and checkIsEditEnabled
	 * must set mIsEditEnabled before the hide helpers read it.
	 */
	public void setData() {
		getCommentsFromDB();
		addDataToStickyNote();
		setStartState();
		checkIsEditEnabled();
		setCommentsDataForFirstNote();
	}

	/**
	 * Replaces mData's comments with those stored for the first highlight on the same folio, user
	 * and book whose local ID matches. If no highlight matches, the comment list of a new
	 * HighlightVO is copied instead. The method needs mData to be non-null.
	 */
	private void getCommentsFromDB() {
		mData.getCommentVos().clear();
		HighlightVO localComment = new HighlightVO();
		for (HighlightVO highLightVO : DBController.getInstance(mContext).getManager()
				.getHighlighDataOnPage(
						UserController.getInstance(mContext).getUserVO().getUserID(), mData.getFolioID(),
						GlobalDataManager.getInstance().getLocalBookData().getBookID())) {
			if (mData.getLocalID() == highLightVO.getLocalID()) {
				localComment = highLightVO;
				break;
			}
		}
		for (CommentsVO commentsVO : localComment.getCommentVos()) {
			mData.getCommentVos().add(commentsVO);

		}
	}


	/**
	 * Records the starting important flag and draws the matching toggle look.
	 */
	private void setStartState() {
		mImpBeforeChange = mData.isImportant();
		if (mData.isImportant()) {
			mImportantBtnHolder
					.setBackgroundColor(mContext.getResources().getColor(R.color.imp_layout_bg));
			mBtnImportant.setTextColor(mContext.getResources().getColor(R.color.mobile_sticky_note_border));
			mTxtImpText.setText(mContext.getResources().getString(R.string.stickynote_imp_undo_text));
		} else {
			mBtnImportant.setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_UNSELECTED_FC);
			mTxtImpText.setText(mContext.getResources().getString(R.string.enterprise_stickynote_imp_text));
			mImportantBtnHolder
					.setBackgroundColor(mContext.getResources().getColor(R.color.mobile_sticky_note_bg_color));
		}
	}

	/**
	 * A local ID of 0 or an empty note gives the compact layout with no comments and an enabled
	 * important toggle. Otherwise the role rules in setCommentsSettings apply, and only the
	 * creator gets Delete and the important toggle. The class association of the book then decides
	 * whether Share can show. Finally the count is written, for example the TotalComments text
	 * plus " (3)" for three comments, and the list is filled if it is not empty.
	 */
	private void setCommentsDataForFirstNote() {
		if (mData.getLocalID() == 0) {
			hideCommentContainerForFirstNote();
			mImportantBtnHolder.setEnabled(true);
		} else {
			if (!mData.getNoteData().isEmpty()) {

				Utils.hideKeyboard(mContext, mEdtUserNote);

				setCommentsSettings();

				if (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID()) {
					mTxtDelete.setVisibility(View.VISIBLE);
					mImportantBtnHolder.setEnabled(true);

				}

			} else {
				hideCommentContainerForFirstNote();
				mImportantBtnHolder.setEnabled(true);
			}
		}
		if (GlobalDataManager.getInstance().getLocalBookData().IsClassAssociated()) {
			if (mIsSameUser && UserController.getInstance(mContext).getUserSettings().getIsUgcShareEnabled()) {
				shareBtnDivider.setVisibility(View.VISIBLE);
				mBtnShare.setVisibility(View.VISIBLE);
			} else {
				mBtnShare.setVisibility(View.GONE);
				shareBtnDivider.setVisibility(View.GONE);
			}
		} else {
			hideCommentContainerForFirstNote();
			mImportantBtnHolder.setEnabled(true);
			mBtnShare.setVisibility(View.GONE);
			shareBtnDivider.setVisibility(View.GONE);
		}
		mTvCommentsSize.setText(mContext.getString(R.string.TotalComments) + " (" + mData.getCommentVos().size() + ")");
		if (mData.getCommentVos().size() != 0) {
			prepareCommentLists();
		}
	}

	/**
	 * Role rules for a saved note. A creator whose note has no comments gets the compact layout
	 * unless their role is "INSTRUCTOR". A "LEARNER" viewing someone else's note with no comments
	 * also gets it. In every other case the comment area stays: for example, a learner's own note
	 * with 2 comments fails both tests.
	 */
	private void setCommentsSettings() {

		if (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID()
				&& mData.getCommentVos().size() == 0) {

			if (!UserController.getInstance(mContext).getUserVO().getRoleName().equals("INSTRUCTOR")) {
				hideCommentContainerForFirstNote();
			}

		} else {
			if (UserController.getInstance(mContext).getUserVO().getRoleName().equals("LEARNER")
					&& mData.getCreatedByUserVO().getUserID() != UserController.getInstance(mContext).getUserVO().getUserID()
					&& mData.getCommentVos().size() == 0) {

				hideCommentContainerForFirstNote();

			}
		}
	}


	/**
	 * Besides hiding the comment list and the write row, it rebuilds the layout params. The bottom
	 * bar is pinned to the bottom with the note_post_container height and 10px side and bottom
	 * margins. A 1px divider sits above it, the edit area is placed between divider2 and the bar,
	 * and the note fills the space above buttonBottomBorder.
	 */
	private void hideCommentContainerForFirstNote() {
		if (!mIsEditEnabled) {
			mBtnSave.setVisibility(View.GONE);
			postBtnDivider.setVisibility(View.GONE);
		} else {
			mBtnSave.setVisibility(View.VISIBLE);
			postBtnDivider.setVisibility(View.VISIBLE);
		}

		mWriteCommentHolder.setVisibility(View.GONE);
		mCommentContainer.setVisibility(View.GONE);
		horDivider3.setVisibility(View.GONE);
		float height = mContext.getResources().getDimension(R.dimen.note_post_container);
		RelativeLayout.LayoutParams RParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) height);
		RParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RParams.setMargins(10, 0, 10, 10);
		mBottomContainer.setLayoutParams(RParams);

		RParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		RParams.addRule(RelativeLayout.ABOVE, R.id.bottomContainer);
		RParams.setMargins(10, 0, 10, 0);
		bottomDivider.setLayoutParams(RParams);

		RParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RParams.addRule(RelativeLayout.ABOVE, R.id.bottomContainer);
		RParams.addRule(RelativeLayout.BELOW, R.id.divider2);
		mEditNoteContainer.setLayoutParams(RParams);

		RParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RParams.addRule(RelativeLayout.ABOVE, R.id.buttonBottomBorder);
		mEdtUserNote.setLayoutParams(RParams);
		mEdtUserNote.setPadding(0, 0, 0, 10);
	}

	/**
	 * Unlike the helper above, it keeps the comment list visible. It makes the note non-focusable,
	 * hides only the comment-writing row and closes the keyboard.
	 */
	private void hideCommentContainerForSharedStudent() {
		if (!mIsEditEnabled) {
			mBtnSave.setVisibility(View.GONE);
			postBtnDivider.setVisibility(View.GONE);
		} else {
			mBtnSave.setVisibility(View.VISIBLE);
			postBtnDivider.setVisibility(View.VISIBLE);
		}

		mEdtUserNote.setFocusable(false);
		mWriteCommentHolder.setVisibility(View.GONE);
		Utils.hideKeyboard(mContext);
	}

	/**
	 * The adapter is attached on the first call and only notified after that. The list then
	 * scrolls to the last comment, so with no comments it asks for position -1.
	 */
	private void prepareCommentLists() {
		mCommentListAdapter.setData(mData.getCommentVos());
		if (mMembersListCollHolder.getAdapter() == null) {
			mMembersListCollHolder.setAdapter(mCommentListAdapter);
		} else {
			mCommentListAdapter.notifyDataSetChanged();
		}
		mTvCommentsSize.setText(mContext.getString(R.string.TotalComments) + " (" + mData.getCommentVos().size() + ")");
		mMembersListCollHolder.setSelection(mData.getCommentVos().size() - 1);
	}


	/**
	 * Hides the quote text and its divider when there is no highlighted text. LinkMovementMethod
	 * makes links in the rendered note tappable.
	 */
	private void addDataToStickyNote() {
		if (mData != null) {
			if (TextUtils.isEmpty(mData.getHighlightedData())) {
				mTvHighilightData.setVisibility(View.GONE);
				horDivider2.setVisibility(View.GONE);
			} else {
				mTvHighilightData.setText(mData.getHighlightedData());
			}

			if (mData.getNoteData() != null) {
				// Notes longer than 500 characters are parsed whole in their raw HTML form, and
				// their newlines are not turned into line breaks.
				if (mData.getNoteData().length() > 500) {
					mEdtUserNote
							.setText(Html.fromHtml(mData.getNoteData()));
					// Uses the trimmed length, so trailing whitespace from rendering is skipped.
					// For example, "abc\n\n" puts the cursor at 3, not 5, which stays within
					// range.
					mEdtUserNote.setSelection(mEdtUserNote.getText().toString().trim().length());
					mEdtUserNote.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					// Html.fromHtml collapses plain newlines, so turning them into <br /> keeps
					// the note's line breaks.
					String userNote = mData.getNoteData().replace("\n", "<br />");
					mEdtUserNote.setText(Html.fromHtml(userNote));
					mEdtUserNote.setSelection(mEdtUserNote.getText().length());
					mEdtUserNote.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.importantbtnHolder) {
			// Only the pending flag flips here. The look is chosen from mData.isImportant(), and
			// mData is changed only for a note with local ID 0 and no text. In that case the next
			// tap sees the new value.
			mImpBeforeChange = !mImpBeforeChange;
			if (mData.isImportant()) {
				mBtnImportant.setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_UNSELECTED_FC);
				mTxtImpText.setText(mContext.getResources().getString(R.string.enterprise_stickynote_imp_text));
				mImportantBtnHolder
						.setBackgroundColor(mContext.getResources().getColor(R.color.mobile_sticky_note_bg_color));

			} else {
				mImportantBtnHolder
						.setBackgroundColor(mContext.getResources().getColor(R.color.imp_layout_bg));
				mBtnImportant.setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_SELECTED_FC);
				mTxtImpText.setText(mContext.getResources().getString(R.string.stickynote_imp_undo_text));
			}
			if (mData.getLocalID() == 0 && mData.getNoteData().isEmpty()) {
				mData.setImportant(mImpBeforeChange);
			} else {
				// Sends the opposite of mData's current flag and leaves mData unchanged.
				mListener.onStickyNoteDialogImportantHolderClick(mData.isImportant() ? false : true);
			}
		} else if (v.getId() == R.id.txtDelete) {
			Utils.hideKeyboard(mContext, mEdtUserNote);
			// The receiver is unregistered before the listener is told, because the dialog is
			// expected to close.
			ReceiverManager.getInstance(getContext()).unregisterReceiver(onHighlightConfigChange);
			mListener.onStickyNoteDialogDeleteClick();
		} else if (v.getId() == R.id.enterprise_note_btnShare) {
			Utils.hideKeyboard(mContext, mEdtUserNote);
			// Passes the current note text and the hidden sharing container, which the listener
			// can fill in.
			mListener.onStickyNoteDialogShareClick(mEdtUserNote.getText().toString(), mSharingLayoutContainer);

		} else if (v.getId() == R.id.enterprise_btnCancel) {
			Utils.hideKeyboard(mContext, mEdtUserNote);
			ReceiverManager.getInstance(getContext()).unregisterReceiver(onHighlightConfigChange);
			mListener.onStickyNoteDialogCancelClick(mImpBeforeChange);
		} else if (v.getId() == R.id.enterprise_note_btnSave) {
			ReceiverManager.getInstance(getContext()).unregisterReceiver(onHighlightConfigChange);
			// Sends the current note text and the pending important flag. The keyboard is not
			// hidden here, unlike in the other branches.
			mListener.onStickyNoteDialogSaveClick(mEdtUserNote.getText().toString(), mImpBeforeChange);

		} else if (v.getId() == R.id.btnPost) {
			// The list is rebuilt from mData's comments right after this call, so a new comment
			// appears only if it has been added to that list by then.
			mListener.onStickyNoteDialogPostClick(mEdtPost.getText().toString());
			mEdtPost.setText("");
			prepareCommentLists();
			Utils.hideKeyboard(mContext, mEdtPost);
		}
	}

	/**
	 * Chooses Share visibility from the constructor's flags alone, not from user settings. Without
	 * a class association it also switches to the compact layout.
	 */
	private void setShareLayoutVisibility() {
		if (mIsClassAssociated) {
			if (mIsSameUser) {
				mBtnShare.setVisibility(View.VISIBLE);
				shareBtnDivider.setVisibility(View.VISIBLE);
			} else {
				mBtnShare.setVisibility(View.GONE);
				shareBtnDivider.setVisibility(View.GONE);
			}
		} else {
			hideCommentContainerForFirstNote();
			mBtnShare.setVisibility(View.GONE);
			shareBtnDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * This class is used to ask system to scroll the pop-up so that the particular EditText will be visible to the
	 * user
	 */
	private class UserNoteEditText extends View {
		private View editText;

		public UserNoteEditText(Context context, View edtText) {
			super(context);
			editText = edtText;
		}

		/**
		 * Builds a rectangle from the edit text's bounds in its parent's coordinates and asks the
		 * parents to scroll so it is visible. It returns whether any scroll happened.
		 */
		public boolean requestOnScreen() {
			Rect rect = new Rect(editText.getLeft(), editText.getTop(), editText.getRight(), editText.getBottom());
			return requestRectangleOnScreen(rect);
		}
	}

}

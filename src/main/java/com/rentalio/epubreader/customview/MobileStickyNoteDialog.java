/*
 * Builds a full-screen dialog that the back key cannot close, for reading or editing the note on
 * one HighlightVO. It decides which controls are shown (save, delete, share, the important row,
 * the comment list and the comment input) from the note's id, creator, shares, comment count, the
 * user's role and global class and sharing settings. The constructor binds views in initView,
 * hides sharing in applySetting, then runs setData. The steps of setData must keep their order,
 * because later steps override visibility set by earlier ones and read mIsEditEnabled. Clicks go
 * through onClick to IStickyNoteListener, and comment posting and list drawing are handed to
 * static helpers on StickyNoteDialog.
 */
package com.rentalio.epubreader.customview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.epubreader.ICallBacks.IStickyNoteListener;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * Full-screen note editor for one highlight. It shows the highlighted text, the note and comment
 * controls, and reports user actions to IStickyNoteListener. It stores only the comments posted in it.
 */
public class MobileStickyNoteDialog extends Dialog implements View.OnClickListener {

    /**
     * The highlight being shown; the constructor reads getIsImportant from it before any null
     * check, so it must be non-null.
     */
    private HighlightVO mData;
    private TextView mBtnDelete;
    private TextView mBtnImportant;
    private Button mBtnSave;
    private Button mBtnCancel;
    private Button mBtnShare;
    private Button mBtnPost;
    private EditText mEdtPost;
    private ListView mMembersListCollHolder;
    private String currentResPath = "";
    /**
     * Starts from the highlight's flag and is flipped locally by the important row; it leaves the
     * HighlightVO unchanged and is reported only through the save callback.
     */
    private boolean mIsImportant = false;
    private TextView mTvCommentsSize;
    private EditText mEdtUserNote;
    private TextView mTvHighilightData;
    private Context mContext;
    private IStickyNoteListener mListener;
    private RelativeLayout mSharingLayoutContainer;
    private RelativeLayout mCommentContainer;
    private RelativeLayout mImportantBtnHolder;
    private RelativeLayout mEditNoteContainer;
    private boolean mIsSameUser;
    private View mDivider;
    private View mBottomDivider;
    private View mCommentDivider;
    private TextView mTxtImpText;
    private View mPostBtnDivider;
    private View mShareDivide;
    private boolean mIsClassAssociated;
    /**
     * Stays false until checkIsEditEnabled runs; both hide methods read it to choose save-button
     * visibility, so they give the right result only after that check.
     */
    private boolean mIsEditEnabled;
    private LinearLayout mWriteCommentHolder;
    private LinearLayout mBottomContainer;

    public static final int REQUEST_CODE = 500;

    public MobileStickyNoteDialog(final Context context, int theme, IStickyNoteListener listener, HighlightVO highlightVO, boolean isClassAssociated, boolean isSameUser) {
        super(context, theme);
        this.mContext = context;
        setContentView(R.layout.epub_mobile_stickynote_dialog);
        // With cancel disabled, back and outside touches do nothing; the dialog closes only when
        // the listener closes it or the configuration-change receiver dismisses it.
        setCancelable(false);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Class association comes from GlobalDataHolder, and it drives share and comment
        // visibility in setData.
        this.mIsClassAssociated = GlobalDataHolder.getInstance().isClassAssociated();
        this.mIsSameUser = isSameUser;
        this.mData = highlightVO;
        this.mIsImportant = highlightVO.getIsImportant();
        // initView attaches the text watchers before setData fills the note, so loading a
        // non-blank note fires the watcher and enables save; sharing hidden by applySetting can be
        // shown again by setData.
        initView();
        applySetting();
        setData();
        // Only onClick reads the listener, and no click can be delivered while the constructor
        // runs, so setting it last still comes before any use.
        this.mListener = listener;
    }

    private void applySetting() {
        // Either a false sharing setting or an empty class list hides share; if neither applies,
        // the button keeps its layout visibility.
        if (!GlobalDataHolder.getInstance().getUserSettings().getIsUgcShareEnabled()) {
            mShareDivide.setVisibility(View.GONE);
            mBtnShare.setVisibility(View.GONE);
        }

        if (GlobalDataHolder.getInstance().getClassList().isEmpty()) {
            mShareDivide.setVisibility(View.GONE);
            mBtnShare.setVisibility(View.GONE);
        }

    }

    private void initView() {
        // Pan mode shifts the window instead of resizing it, so the focused field stays visible
        // above the keyboard.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mBtnDelete = (TextView) findViewById(R.id.btnDelete);
        mBtnImportant = (TextView) findViewById(R.id.btnImportant);
        mTxtImpText = (TextView) findViewById(R.id.txtimptext);
        mBtnSave = (Button) findViewById(R.id.mobile_note_btnSave);
        mBtnCancel = (Button) findViewById(R.id.mobile_btnCancel);
        mBtnShare = (Button) findViewById(R.id.mobile_note_btnShare);
        mBtnPost = (Button) findViewById(R.id.btnPost);
        mEdtPost = (EditText) findViewById(R.id.edtPostId);
        mTvCommentsSize = (TextView) findViewById(R.id.commentTV);
        mMembersListCollHolder = (ListView) findViewById(R.id.membersListCollHolder);
        mEdtUserNote = (EditText) findViewById(R.id.edtUserNote);
        // Focus here, together with the forced toggle below, opens the keyboard on the note as
        // soon as the dialog is built.
        mEdtUserNote.requestFocus();
        mTvHighilightData = (TextView) findViewById(R.id.tvHighlightedData);
        mSharingLayoutContainer = (RelativeLayout) findViewById(R.id.sharingLayoutContainer);
        mCommentContainer = (RelativeLayout) findViewById(R.id.commentListHolder);
        mEditNoteContainer = (RelativeLayout) findViewById(R.id.editNoteLayout);
        mSharingLayoutContainer.setVisibility(View.GONE);
        mWriteCommentHolder = (LinearLayout) findViewById(R.id.writeCommentHolder);
        mBottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);
        mImportantBtnHolder = (RelativeLayout) findViewById(R.id.importantbtnHolder);
        mDivider = findViewById(R.id.divider2);
        mCommentDivider = findViewById(R.id.divider3);
        mBottomDivider = findViewById(R.id.bottomDivider);
        mPostBtnDivider = findViewById(R.id.postBtnDivider);
        mShareDivide = findViewById(R.id.mobile_note_btnShare_divide);
        // Lets a long highlighted passage scroll inside its own TextView.
        mTvHighilightData.setMovementMethod(new ScrollingMovementMethod());
        mEdtPost.setEnabled(true);
        mBtnPost.setEnabled(true);
        setUpIconFonts();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        setListener();
        // Save starts disabled at half opacity; only the note watcher below enables it again.
        mBtnSave.setEnabled(false);
        mBtnSave.setAlpha((float) 0.5);


        mEdtUserNote.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps save disabled for whitespace-only input such as "   ", while "a "
                // enables it.
                if (s.toString().trim().length() > 0) {
                    mBtnSave.setEnabled(true);
                    mBtnSave.setAlpha((float) 1.0);
                } else {
                    mBtnSave.setEnabled(false);
                    mBtnSave.setAlpha((float) 0.5);
                }
            }
        });


        mEdtPost.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.toString().trim().length() > 0) {
                    // Post stays enabled either way; only its colour shows whether a draft exists,
                    // and parseColor throws if the stored colour string is not valid.
                    mBtnPost.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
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
     * This method is used to get the boolen as to check if the iteam has to be enabled or disabled
     */
    private void checkIsEditEnabled() {
        if (mData != null) {
            // Editing is allowed only when the current user created the highlight and it has no
            // shares; an own note shared with one class has size 1 and becomes read-only.
            mIsEditEnabled = (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID()) && (mData.getUserShareColl().size() == 0);
            if (mIsEditEnabled == false) {
                mBtnImportant.setEnabled(false);
                mImportantBtnHolder.setEnabled(false);
                // A read-only note stays enabled but cannot take focus, so it can't be typed into,
                // and with long click off its text cannot be selected.
                mEdtUserNote.setEnabled(true);
                mEdtUserNote.setFocusable(false);
                mEdtUserNote.setLongClickable(false);
                mBtnSave.setVisibility(View.GONE);
                mPostBtnDivider.setVisibility(View.GONE);
            } else {
                mBtnSave.setVisibility(View.VISIBLE);
                mPostBtnDivider.setVisibility(View.VISIBLE);
                // A null callback restores the default text-selection actions on an editable note.
                mEdtUserNote.setCustomSelectionActionModeCallback(null);
                mEdtUserNote.setLongClickable(true);
            }
        }
    }

    private void setUpIconFonts() {
        // The delete and important buttons show single characters drawn in this asset font;
        // createFromAsset throws if the asset is missing.
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "Engine/kitabooread.ttf");
        mBtnDelete.setTypeface(typeFace);
        mBtnDelete.setAllCaps(false);
        mBtnDelete.setText("C");
        mBtnDelete.setTextColor(mContext.getResources().getColor(R.color.mobile_sticky_note_border));
        mTxtImpText.setTextColor(Color.BLACK);
        mBtnImportant.setTypeface(typeFace);
        mBtnImportant.setAllCaps(false);
        mBtnImportant.setText("D");
        mBtnImportant.setTextColor(Color.BLACK);

        mTvHighilightData.setTextColor(-4681130);
        // Save is shown here and may be hidden again by checkIsEditEnabled during setData.
        mBtnSave.setVisibility(View.VISIBLE);
        mPostBtnDivider.setVisibility(View.VISIBLE);


    }

    private void setListener() {
        mBtnDelete.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnPost.setOnClickListener(this);
        mBtnImportant.setOnClickListener(this);
        mImportantBtnHolder.setOnClickListener(this);
    }

    /**
     * The note text is filled first so the watcher sees it, and checkIsEditEnabled runs before any
     * step that reads mIsEditEnabled. setCommentsDataForFirstNote runs last, so its share and
     * important-row decisions are the final ones.
     */
    public void setData() {
        addDataToStickyNote();
        setStartState();
        checkIsEditEnabled();
        setShareLayoutVisibility();
        setCommentsDataForFirstNote();
    }

    /**
     * Collapses all comment UI and gives the freed space to the note; each call sets the same
     * parameters, so calling it from several branches is harmless.
     */
    private void hideCommentContainerForFirstNote() {
        if (mIsEditEnabled == false) {
            mBtnSave.setVisibility(View.GONE);
            mPostBtnDivider.setVisibility(View.GONE);
        } else {
            mBtnSave.setVisibility(View.VISIBLE);
            mPostBtnDivider.setVisibility(View.VISIBLE);
        }

        mCommentContainer.setVisibility(View.GONE);
        mCommentDivider.setVisibility(View.GONE);
        mWriteCommentHolder.setVisibility(View.GONE);
        // A one-pixel divider anchored above the bottom buttons, with 10-pixel side margins.
        RelativeLayout.LayoutParams divLayoutParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        divLayoutParam.addRule(RelativeLayout.ABOVE, R.id.bottomContainer);
        divLayoutParam.setMargins(10, 0, 10, 0);
        mBottomDivider.setLayoutParams(divLayoutParam);

        // Stretches the note container between divider2 and the bottom button border so the note
        // fills the space the comments used.
        RelativeLayout.LayoutParams edtLayoutParam = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        edtLayoutParam.addRule(RelativeLayout.ABOVE, R.id.buttonBottomBorder);
        edtLayoutParam.addRule(RelativeLayout.BELOW, R.id.divider2);
        mEditNoteContainer.setLayoutParams(edtLayoutParam);

        RelativeLayout.LayoutParams edtUserNoteParam = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        mEdtUserNote.setLayoutParams(edtUserNoteParam);
    }

    /**
     * The comment list stays visible, but the user can neither write comments nor edit the note.
     */
    private void hideCommentContainerForSharedStudent() {
        if (mIsEditEnabled == false) {
            mBtnSave.setVisibility(View.GONE);
            mPostBtnDivider.setVisibility(View.GONE);
        } else {
            mBtnSave.setVisibility(View.VISIBLE);
            mPostBtnDivider.setVisibility(View.VISIBLE);
        }

        mEdtUserNote.setFocusable(false);
        mWriteCommentHolder.setVisibility(View.GONE);
    }

    private void setCommentsDataForFirstNote() {
        // An id of 0 takes the same path as a note with empty text: the comment UI is collapsed
        // and the important row is enabled.
        if (mData.getId() == 0) {
            hideCommentContainerForFirstNote();
            mImportantBtnHolder.setEnabled(true);
        } else if (!mData.getNoteData().isEmpty()) {
            Utils.hideKeyboard(mContext, mEdtUserNote);
            setCommentsSettings();
            if (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID()) {
                mBtnDelete.setVisibility(View.VISIBLE);
                mImportantBtnHolder.setEnabled(true);
            }
        } else {
            hideCommentContainerForFirstNote();
            mImportantBtnHolder.setEnabled(true);
        }
        mTvCommentsSize.setText(mContext.getString(R.string.TotalComments) + "(" + mData.getCommentVos().size() + ")");
        // Because this runs after applySetting and setShareLayoutVisibility, a class-associated
        // note owned by the current user ends with share visible whatever the sharing setting;
        // without class association the comment UI is collapsed even when comments exist.
        if (mIsClassAssociated) {
            if (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID()) {
                mShareDivide.setVisibility(View.VISIBLE);
                mBtnShare.setVisibility(View.VISIBLE);
            } else {
                mShareDivide.setVisibility(View.GONE);
                mBtnShare.setVisibility(View.GONE);
            }
        } else {
            hideCommentContainerForFirstNote();
            mImportantBtnHolder.setEnabled(true);
            mShareDivide.setVisibility(View.GONE);
            mBtnShare.setVisibility(View.GONE);
        }

        // This makes the final choice for the important row: enabled only for the creator,
        // overriding the true values set in the branches above.
        if (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID()) {
            mImportantBtnHolder.setEnabled(true);
        } else {
            mImportantBtnHolder.setEnabled(false);
        }

        // Replaces the earlier label, with a space before the count; three comments give the
        // TotalComments string followed by " (3)".
        mTvCommentsSize.setText(mContext.getString(R.string.TotalComments) + " (" + mData.getCommentVos().size() + ")");

        // With zero comments no list is built and the ListView is left unpopulated.
        if (mData.getCommentVos().size() != 0) {
            prepareCommentLists();
        }
    }

    private void setCommentsSettings() {
        // On an own note with no comments, every role except "INSTRUCTOR" gets the collapsed
        // comment UI; role names are compared exactly and case-sensitively.
        if (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID() && mData.getCommentVos().size() == 0) {
            if (!UserController.getInstance(mContext).getUserVO().getRoleName().equals("INSTRUCTOR")) {
                hideCommentContainerForFirstNote();
            }
        } else if (UserController.getInstance(mContext).getUserVO().getRoleName().equals("LEARNER") && mData.getCreatedByUserVO().getUserID() != UserController.getInstance(mContext).getUserVO().getUserID()) {
            if (mData.getCommentVos().size() == 0) {
                hideCommentContainerForFirstNote();
            } else {
                hideCommentContainerForSharedStudent();
            }
        }
    }

    private void prepareCommentLists() {
        // StickyNoteDialog fills both the list and the count label, so a refresh after a post
        // updates them together.
        StickyNoteDialog.prepareCommentLists(mContext, mData, mMembersListCollHolder, mTvCommentsSize);
    }

    private void setStartState() {
        // This uses the same styling as the important toggle in onClick; the two must stay alike
        // or reopening a note would look different from toggling it.
        if (mIsImportant) {
            mImportantBtnHolder.setBackgroundColor(mContext.getResources().getColor(R.color.imp_layout_bg));
            mBtnImportant.setTextColor(mContext.getResources().getColor(R.color.mobile_sticky_note_border));
            mTxtImpText.setText(mContext.getResources().getString(R.string.stickynote_imp_undo_text));

        } else {
            mBtnImportant.setTextColor(Color.BLACK);
            mTxtImpText.setText(mContext.getResources().getString(R.string.enterprise_stickynote_imp_text));
            mImportantBtnHolder.setBackgroundColor(mContext.getResources().getColor(R.color.note_header_bg));
        }
    }

    private void addDataToStickyNote() {
        if (mData != null) {
            // Empty highlight text also hides divider2, the view the collapsed note container is
            // anchored below.
            if (TextUtils.isEmpty(mData.getHighlightedText())) {
                mTvHighilightData.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
            } else {
                mTvHighilightData.setText(mData.getHighlightedText());
            }
            if (mData.getNoteData() != null) {
                // Notes longer than 500 characters are shown whole, with newlines turned into
                // line breaks for Html.fromHtml.
                if (mData.getNoteData().length() > 500) {
                    mEdtUserNote.setText(Html.fromHtml(mData.getNoteData().replace("\n", "<br />")));
                    // Puts the cursor after the last character so typing continues the note.
                    mEdtUserNote.setSelection(mEdtUserNote.getText().toString().length());
                    mEdtUserNote.setMovementMethod(LinkMovementMethod.getInstance());

                } else {
                    // Html.fromHtml collapses raw newlines, so they become line breaks first:
                    // "a\nb" turns into "a<br />b&nbsp;".
                    String userNote = mData.getNoteData().replace("\n", "<br />");
                    // An empty note gets no trailing non-breaking space, so the field stays empty
                    // and save stays disabled; trim would not strip U+00A0 and would enable save.
                    if (!userNote.equalsIgnoreCase("")) {
                        userNote = userNote.concat("&nbsp;");
                    }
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
            // Only the local flag and its styling change here; nothing is sent until save.
            mIsImportant = !mIsImportant;
            if (mIsImportant) {
                mImportantBtnHolder.setBackgroundColor(mContext.getResources().getColor(R.color.imp_layout_bg));
                mBtnImportant.setTextColor(mContext.getResources().getColor(R.color.mobile_sticky_note_border));
                mTxtImpText.setText(mContext.getResources().getString(R.string.stickynote_imp_undo_text));
            } else {
                mBtnImportant.setTextColor(Color.BLACK);
                mTxtImpText.setText(mContext.getResources().getString(R.string.enterprise_stickynote_imp_text));
                mImportantBtnHolder.setBackgroundColor(mContext.getResources().getColor(R.color.note_header_bg));
            }
        } else if (v.getId() == R.id.btnDelete) {
            // Each listener action first hides the keyboard; the dialog never dismisses itself in
            // these branches, so closing is up to the listener.
            Util.hideKeyboard(mContext, mEdtUserNote);
            mListener.onStickyNoteDialogDeleteClick();
        } else if (v.getId() == R.id.mobile_note_btnShare) {
            Util.hideKeyboard(mContext, mEdtUserNote);
            // Passes the current note text and the sharing container, which initView hid, for the
            // listener to use.
            mListener.onStickyNoteDialogShareClick(mEdtUserNote.getText().toString(), mSharingLayoutContainer);
        } else if (v.getId() == R.id.mobile_btnCancel) {
            Util.hideKeyboard(mContext, mEdtUserNote);
            mListener.onStickyNoteDialogCancelClick();
        } else if (v.getId() == R.id.mobile_note_btnSave) {
            Util.hideKeyboard(mContext, mEdtUserNote);
            // getText().toString() yields the displayed plain text, so a loaded short note such as
            // "a\nb" comes back as "a\nb" followed by U+00A0.
            mListener.onStickyNoteDialogSaveClick(mEdtUserNote.getText().toString(), mIsImportant);
        } else if (v.getId() == R.id.btnPost) {
            // The comment list is rebuilt only when postComment reports success.
            if (StickyNoteDialog.postComment(mContext, mData, mEdtPost)) {
                prepareCommentLists();
            }
        }
    }

    private void setShareLayoutVisibility() {
        // Share appears only for the creator when sharing is enabled; without class association
        // the comment UI is collapsed as well and share is hidden.
        if (mIsClassAssociated) {
            if (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID()
                    && GlobalDataHolder.getInstance().getUserSettings().getIsUgcShareEnabled()) {
                mBtnShare.setVisibility(View.VISIBLE);
                mShareDivide.setVisibility(View.VISIBLE);
            } else {
                mBtnShare.setVisibility(View.GONE);
                mShareDivide.setVisibility(View.GONE);
            }
        } else {
            hideCommentContainerForFirstNote();
            mBtnShare.setVisibility(View.GONE);
            mShareDivide.setVisibility(View.GONE);
        }
    }

    BroadcastReceiver onHighlightConfigChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only configuration-change broadcasts are handled: the keyboard is hidden, then the
            // dialog is dismissed; any other action is ignored.
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                if (this != null) {
                    Util.hideKeyboard(mContext, mEdtUserNote);
                    dismiss();
                }
            }
        }
    };

}

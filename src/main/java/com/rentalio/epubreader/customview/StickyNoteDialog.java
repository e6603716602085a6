/*
 * Shows a centered, non-cancelable dialog for one highlight's note: the highlighted text, the
 * editable note, an important toggle, Delete, Save, Cancel, Share and a comment list with a Post
 * field. The constructor inflates the layout and then runs initView, applySetting and setData in
 * that order. Later steps can overwrite visibilities set by earlier ones, so the final state of
 * Share, Save and the important holder depends on that order. Taps arrive in onClick: Delete,
 * Share, Cancel and Save are forwarded to the IStickyNoteListener. The important toggle only
 * changes local state, and Post writes the comment to the database through postComment.
 */
package com.rentalio.epubreader.customview;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.epubreader.adapters.UGCEnterpriseItemCommentScreenAdapter;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.ICallBacks.IStickyNoteListener;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

@SuppressLint("ClickableViewAccessibility")
public class StickyNoteDialog extends Dialog implements View.OnClickListener {

    public static final int REQUEST_CODE = 500;
    private Context mContext;
    private Button mBtnSave, mBtnCancel, mBtnShare, mBtnPost;
    private TextView mTxtImpText, mBtnImportant, mTxtDelete,
            mTvCommentsSize, mTvHighilightData;
    private EditText mEdtUserNote, mEdtPost;
    private HighlightVO mData;
    private IStickyNoteListener mListener;
    private RelativeLayout mSharingLayoutContainer, mCommentContainer, mEditNoteContainer;
    private ListView mMembersListCollHolder;
    private LinearLayout mWriteCommentHolder, mBottomContainer;
    private RelativeLayout mImportantBtnHolder;
    /**
     * Read from GlobalDataHolder in the constructor. It decides in setShareLayoutVisibility and
     * setCommentsDataForFirstNote whether Share and the comment area can appear.
     */
    private boolean mIsClassAssociated;
    /**
     * Starts from the highlight's important flag and flips on each tap of the important holder. It
     * reaches the listener only through the Save callback; the HighlightVO itself is not changed
     * here.
     */
    private boolean mIsImportant;
    private View mShareDivider;
    private String currentResPath = "";
    View _divider, mCommentDivider, mBottomDivider, mPostBtnDivider, mButtonBottomBorder;
    /**
     * Set by checkIsEditEnabled and false until then; hideCommentContainerForFirstNote reads it to
     * decide whether Save is shown.
     */
    private boolean mIsEditEnabled;
    private boolean mIsSameUser;

    BroadcastReceiver onHighlightConfigChange = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                if (this != null) {
                }
            }
        }
    };

    /**
     * highlightVO must not be null, since its important flag is read here. setContentView must
     * come before initView because every findViewById there searches the inflated layout.
     * mIsImportant is copied before setData, which reads it in setStartState. The listener is
     * stored last, so it is still null during setup; it is only used from onClick, after the
     * dialog is shown.
     */
    public StickyNoteDialog(final Context context, final int theme,
                            final IStickyNoteListener listener, final HighlightVO highlightVO, final boolean isClassAssociated, final boolean isSameUser) {
        super(context, theme);
        mContext = context;

        setContentView(R.layout.epub_stickynote_dialog);
        this.setCancelable(false);
        mIsClassAssociated = GlobalDataHolder.getInstance().isClassAssociated();
        mIsSameUser = isSameUser;
        // Centers the window; dimAmount 0.2 sets how dark the area behind the dialog becomes when
        // dimming is applied.
        WindowManager.LayoutParams WMLP = this.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        WMLP.dimAmount = 0.2f;
        this.mData = highlightVO;
        this.mIsImportant = highlightVO.getIsImportant();
        initView();
        applySetting();
        setData();
        this.mListener = listener;
    }

    /**
     * Either a disabled sharing setting or an empty class list hides Share and its divider;
     * nothing here shows them. Because setData runs afterwards, its own checks can make Share
     * visible again.
     */
    private void applySetting() {

        if (!GlobalDataHolder.getInstance().getUserSettings().getIsUgcShareEnabled()) {
            mShareDivider.setVisibility(View.GONE);
            mBtnShare.setVisibility(View.GONE);
        }

        if (GlobalDataHolder.getInstance().getClassList().isEmpty()) {
            mShareDivider.setVisibility(View.GONE);
            mBtnShare.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the views, applies the icon font and routes clicks to onClick, then adds text
     * watchers. Save starts disabled at half opacity. When setData later loads an existing note,
     * setText fires the watcher below, which re-enables Save for non-blank text.
     */
    private void initView() {

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mTxtDelete = (TextView) findViewById(R.id.txtDelete);
        mBtnImportant = (TextView) findViewById(R.id.btnImportant);
        mTxtImpText = (TextView) findViewById(R.id.txtimptext);
        mBtnSave = (Button) findViewById(R.id.enterprise_note_btnSave);
        mBtnCancel = (Button) findViewById(R.id.enterprise_btnCancel);
        mBtnShare = (Button) findViewById(R.id.enterprise_note_btnShare);
        mTvCommentsSize = (TextView) findViewById(R.id.commentTV);
        mMembersListCollHolder = (ListView) findViewById(R.id.membersListCollHolder);
        mBtnPost = (Button) findViewById(R.id.btnPost);
        mEdtPost = (EditText) findViewById(R.id.edtPostId);
        mEdtPost.setEnabled(false);
        mEdtUserNote = (EditText) findViewById(R.id.edtUserNote);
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
        _divider = findViewById(R.id.divider2);
        mCommentDivider = findViewById(R.id.divider3);
        mBottomDivider = findViewById(R.id.bottomDivider);
        mPostBtnDivider = findViewById(R.id.postBtnDivider);
        mButtonBottomBorder = findViewById(R.id.postBtnDivider);
        mShareDivider = findViewById(R.id.enterprise_note_btnShare_divider);
        mEdtPost.setEnabled(true);
        mBtnPost.setEnabled(true);
        setUpIconFonts();
        setListener();
        mBtnSave.setEnabled(false);
        mBtnSave.setAlpha(0.5f);

        mEdtUserNote.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Only non-whitespace text enables Save: "   " trims to length 0 and keeps it
                // disabled at alpha 0.5, while " a " enables it at full opacity.
                if (s.toString().trim().length() > 0) {
                    mBtnSave.setEnabled(true);
                    mBtnSave.setAlpha(1);
                } else {
                    mBtnSave.setEnabled(false);
                    mBtnSave.setAlpha(0.5f);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEdtPost.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Only Post's text color changes with the input; the button itself stays enabled,
                // and postComment ignores blank input.
                if (s.toString().trim().length() > 0) {
                    mBtnPost.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
                } else {
                    mBtnPost.setTextColor(mContext.getResources().getColor(R.color.mobile_bookshelf_open_archive_divider));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * ?: binds looser than &&, so editing is allowed only when the note's creator is the current
     * user and its share collection is empty. For example, creator 7, current user 7 and two
     * shares gives false. A non-editable note's field cannot take focus or long-presses, and Save,
     * Share and the post divider are hidden.
     */
    private void checkIsEditEnabled() {
        if (mData != null) {

            mIsEditEnabled = mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID() &&
                    mData.getUserShareColl().size() == 0 ? true : false;
            if (!mIsEditEnabled) {
                mBtnImportant.setEnabled(false);
                mImportantBtnHolder.setEnabled(false);
                mEdtUserNote.setEnabled(true);
                mEdtUserNote.setFocusable(false);
                mEdtUserNote.setLongClickable(false);
                mBtnSave.setVisibility(View.GONE);
                mBtnShare.setVisibility(View.GONE);
                mPostBtnDivider.setVisibility(View.GONE);
            } else {
                mBtnSave.setVisibility(View.VISIBLE);
                mPostBtnDivider.setVisibility(View.VISIBLE);
                mEdtUserNote.setCustomSelectionActionModeCallback(null);
                mEdtUserNote.setLongClickable(true);

            }
        }
    }

    /**
     * Applies the icon font from the app assets to Delete, the important toggle and Post, and sets
     * their starting colors. Post starts in the same inactive color its watcher uses for blank
     * input.
     */
    private void setUpIconFonts() {
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
                "Engine/kitabooread.ttf");
        mTxtDelete.setTypeface(typeFace);
        mTxtDelete.setAllCaps(false);
        mTxtDelete.setText("C");
        mTxtDelete.setTextColor(mContext.getResources().getColor(R.color.mobile_sticky_note_border));
        mTxtImpText.setTextColor(Color.BLACK);

        mBtnImportant.setTypeface(typeFace);
        mBtnImportant.setAllCaps(false);
        mBtnImportant.setText("D");
        mBtnImportant.setTextColor(Color.BLACK);
        mTvHighilightData.setTextColor(-4681130);
        mBtnPost.setTypeface(typeFace);
        mBtnPost.setAllCaps(false);
        mBtnPost.setTextColor(mContext.getResources().getColor(R.color.mobile_bookshelf_open_archive_divider));
        mEdtPost.setHintTextColor(mContext.getResources().getColor(R.color.grey));
        mBtnSave.setVisibility(View.VISIBLE);
        mPostBtnDivider.setVisibility(View.VISIBLE);

    }

    /**
     * onClick tells these views apart by their view id.
     */
    private void setListener() {

        mTxtDelete.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnImportant.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnPost.setOnClickListener(this);
        mImportantBtnHolder.setOnClickListener(this);
    }

    /**
     * Order matters here. The note text loads first, then the important state, and then
     * checkIsEditEnabled sets mIsEditEnabled. hideCommentContainerForFirstNote reads that flag
     * when setShareLayoutVisibility and setCommentsDataForFirstNote call it. The last call has the
     * final say on Share and the important holder.
     */
    public void setData() {
        addDataToStickyNote();
        setStartState();
        checkIsEditEnabled();
        setShareLayoutVisibility();
        setCommentsDataForFirstNote();

    }

    /**
     * Paints the toggle for the initial mIsImportant with the same colors and texts onClick uses
     * when toggling.
     */
    private void setStartState() {
        if (mIsImportant) {
            mImportantBtnHolder.setBackgroundColor(mContext.getResources().getColor(R.color.imp_layout_bg));
            mBtnImportant.setTextColor(mContext.getResources().getColor(R.color.mobile_sticky_note_border));
            mTxtImpText.setText(mContext.getResources().getString(R.string.stickynote_imp_undo_text));
        } else {
            mBtnImportant.setTextColor(Color.BLACK);
            mTxtImpText.setText(mContext.getResources().getString(R.string.enterprise_stickynote_imp_text));
            mImportantBtnHolder.setBackgroundColor(PlayerUIConstants.HC_YELLOW_IC_UNSELECTED_FC);
        }
    }

    /**
     * An id of 0, or an empty note, collapses the comment area. A note with a non-zero id and text
     * hides the keyboard and shows Delete when the current user created it. Share is then shown
     * only for a class-associated note made by the current user, overriding applySetting and
     * setShareLayoutVisibility.
     */
    private void setCommentsDataForFirstNote() {

        if (mData.getId() == 0) {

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
        if (mIsClassAssociated) {
            if (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID()) {
                mShareDivider.setVisibility(View.VISIBLE);
                mBtnShare.setVisibility(View.VISIBLE);

            } else {
                mBtnShare.setVisibility(View.GONE);
                mShareDivider.setVisibility(View.GONE);
            }
        } else {
            hideCommentContainerForFirstNote();
            mImportantBtnHolder.setEnabled(true);
            mBtnShare.setVisibility(View.GONE);
            mShareDivider.setVisibility(View.GONE);

        }

        // This overrides every earlier setEnabled on the holder. A note created by another user
        // ends with it disabled even when an earlier branch enabled it.
        if (mData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID()) {
            mImportantBtnHolder.setEnabled(true);
        } else {
            mImportantBtnHolder.setEnabled(false);
        }


        // With three comments the header reads the TotalComments text followed by " (3)". The list
        // is filled only when there is at least one comment.
        mTvCommentsSize.setText(mContext.getString(R.string.TotalComments)
                + " (" + mData.getCommentVos().size() + ")");
        if (mData.getCommentVos().size() != 0) {
            prepareCommentLists(mContext, mData, mMembersListCollHolder, mTvCommentsSize);
        } else {
        }
    }

    private void setCommentsSettings() {
    }

    /**
     * Hide Comments Layout
     */

    private void hideCommentContainerForFirstNote() {
        // Save follows mIsEditEnabled, so this must run after checkIsEditEnabled for the button
        // state to match the note's owner and shares.
        if (!mIsEditEnabled) {
            mBtnSave.setVisibility(View.GONE);
            mPostBtnDivider.setVisibility(View.GONE);
        } else {
            mBtnSave.setVisibility(View.VISIBLE);
            mPostBtnDivider.setVisibility(View.VISIBLE);
        }
        mWriteCommentHolder.setVisibility(View.GONE);
        mCommentContainer.setVisibility(View.GONE);
        mCommentDivider.setVisibility(View.GONE);
        // With the comment views gone, the bottom divider is re-anchored as a 1-pixel line just
        // above the button bar, with 10-pixel side margins. The note area is then stretched to
        // fill the space between divider2 and the button bar.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        rp.addRule(RelativeLayout.ABOVE, R.id.bottomContainer);
        rp.setMargins(10, 0, 10, 0);
        mBottomDivider.setLayoutParams(rp);

        RelativeLayout.LayoutParams editNoteLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editNoteLayout.addRule(RelativeLayout.ABOVE, R.id.bottomContainer);
        editNoteLayout.addRule(RelativeLayout.BELOW, R.id.divider2);
        mEditNoteContainer.setLayoutParams(editNoteLayout);

        // the note field gets a bottom padding
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ABOVE, R.id.buttonBottomBorder);
        mEdtUserNote.setLayoutParams(lp);
        mEdtUserNote.setPadding(0, 0, 0, 10);
    }

    /**
     * Add Highlighted Text and User Notes content to Dialog
     */
    private void addDataToStickyNote() {
        // Does nothing for a null highlight. A null or empty highlighted text hides that text view
        // and the divider under it, and a null note leaves the note field as it is.
        if (mData != null) {
            if (TextUtils.isEmpty(mData.getHighlightedText())) {
                mTvHighilightData.setVisibility(View.GONE);
                _divider.setVisibility(View.GONE);
            } else {
                mTvHighilightData.setText(mData.getHighlightedText());
            }
            if (mData.getNoteData() != null) {
                // Notes longer than 500 characters are parsed whole, without turning newlines into
                // line breaks.
                if (mData.getNoteData().length() > 500) {
                    mEdtUserNote.setText(Html.fromHtml(mData.getNoteData()));
                    // Puts the cursor at the end; the trimmed length is never more than the text
                    // length, so the selection stays in range.
                    mEdtUserNote.setSelection(mEdtUserNote.getText().toString()
                            .trim().length());

                    // LinkMovementMethod lets links in the parsed HTML respond to taps inside the
                    // note field.
                    mEdtUserNote.setMovementMethod(LinkMovementMethod
                            .getInstance());
                } else {

                    // Html.fromHtml treats plain newlines as spaces, so each one becomes <br />
                    // first; "a\nb" then shows as two lines.
                    String userNote = mData.getNoteData().replace("\n", "<br />");
                    mEdtUserNote.setText(Html.fromHtml(userNote));
                    mEdtUserNote.setSelection(mEdtUserNote.getText().length());
                    mEdtUserNote.setMovementMethod(LinkMovementMethod
                            .getInstance());

                }
            }

        }
    }

    @Override
    public void onClick(final View v) {
        // A tap on the important holder flips mIsImportant and repaints it with the setStartState
        // colors; nothing is stored until Save passes the flag on. Delete, Share and Cancel hide
        // the keyboard before calling the listener, and Save does not.
        if (v.getId() == R.id.importantbtnHolder) {
            mIsImportant = !mIsImportant;
            if (mIsImportant) {
                mImportantBtnHolder.setBackgroundColor(mContext.getResources().getColor(R.color.imp_layout_bg));
                mBtnImportant.setTextColor(mContext.getResources().getColor(R.color.mobile_sticky_note_border));
                mTxtImpText.setText(mContext.getResources().getString(R.string.stickynote_imp_undo_text));
            } else {
                mBtnImportant.setTextColor(Color.BLACK);
                mTxtImpText.setText(mContext.getResources().getString(R.string.enterprise_stickynote_imp_text));
                mImportantBtnHolder.setBackgroundColor(PlayerUIConstants.HC_YELLOW_IC_UNSELECTED_FC);
            }
        } else if (v.getId() == R.id.txtDelete) {
            Util.hideKeyboard(mContext, mEdtUserNote);
            mListener.onStickyNoteDialogDeleteClick();
        } else if (v.getId() == R.id.enterprise_note_btnShare) {

            Util.hideKeyboard(mContext, mEdtUserNote);
            mListener.onStickyNoteDialogShareClick(mEdtUserNote.getText().toString(), mSharingLayoutContainer);

        } else if (v.getId() == R.id.enterprise_btnCancel) {
            Util.hideKeyboard(mContext, mEdtUserNote);
            mListener.onStickyNoteDialogCancelClick();
        } else if (v.getId() == R.id.enterprise_note_btnSave) {
            // Save sends the note text untrimmed, together with the current important flag.
            mListener.onStickyNoteDialogSaveClick(mEdtUserNote.getText().toString(), mIsImportant);
        } else if (v.getId() == R.id.btnPost) {
            // The list and count are rebuilt only when postComment added a comment, so tapping
            // Post with a blank field changes nothing.
            if (postComment(mContext, mData, mEdtPost)) {
                prepareCommentLists(mContext, mData, mMembersListCollHolder, mTvCommentsSize);
            }
        }
    }

    /**
     * As the comments screen's Post, for this dialog and the phone one: a non-blank comment in the
     * field is added to the note, which is stored unsynced (mode "N" before it has a UGC id, else
     * "M"), and the field is cleared. Returns whether a comment was added.
     */
    static boolean postComment(Context context, HighlightVO note, EditText field) {
        // Blank or whitespace-only input returns false before the note or the database is touched.
        if (field.getText().toString().trim().isEmpty()) {
            return false;
        }
        CommentsVO commentVo = new CommentsVO();
        // The stored comment is trimmed, so "  hi " is saved as "hi"; its author id and name come
        // from the user held in GlobalDataHolder.
        commentVo.setCommentData(field.getText().toString().trim());
        commentVo.setDateTime(Util.getDateTime());
        commentVo.setUserID(GlobalDataHolder.getInstance().getUserVO().getUserID());
        commentVo.setDisplayName(GlobalDataHolder.getInstance().getUserVO().getDisplayName());
        note.getCommentVos().add(commentVo);
        note.setSyncStatus(false);
        note.setDateTime(Utils.getDateTime());
        note.setMode(note.getUGCID() == 0 ? "N" : "M");
        // The field is cleared only after the database write, so if the write throws, the typed
        // text stays in the field.
        DatabaseManager.getInstance(context).updateHighlight(note, GlobalDataHolder.getInstance().getUserVO().getUserID());
        field.setText("");
        return true;
    }

    /** Lists the note's comments, with their author and time, and their count (also the phone dialog's). */
    static void prepareCommentLists(Context context, HighlightVO note, ListView list, TextView count) {
        // A new adapter is built on each call, so after a post the list shows the note's whole
        // current comment list, including the new entry.
        UGCEnterpriseItemCommentScreenAdapter adapter = new UGCEnterpriseItemCommentScreenAdapter(context);
        adapter.setData(note.getCommentVos());
        list.setAdapter(adapter);
        count.setText(context.getString(R.string.TotalComments) + " (" + note.getCommentVos().size() + ")");
    }

    /**
     * With class association, Share follows mIsSameUser and the sharing setting. Without it,
     * Share is hidden and the comment area is collapsed.
     */
    private void setShareLayoutVisibility() {

        if (mIsClassAssociated) {
            // Both conditions must hold: a different user, or sharing turned off in the settings,
            // hides Share and its divider.
            if (mIsSameUser && GlobalDataHolder.getInstance().getUserSettings().getIsUgcShareEnabled()) {
                mBtnShare.setVisibility(View.VISIBLE);
                mShareDivider.setVisibility(View.VISIBLE);
            } else {
                mBtnShare.setVisibility(View.GONE);
                mShareDivider.setVisibility(View.GONE);
            }

        } else {
            hideCommentContainerForFirstNote();
            mBtnShare.setVisibility(View.GONE);
            mShareDivider.setVisibility(View.GONE);
        }

    }

}

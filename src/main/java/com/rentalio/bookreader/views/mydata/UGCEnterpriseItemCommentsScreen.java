/*
 * Shows one highlight or note together with its comment thread and lets the current user post a
 * comment on it. The constructor inflates the layout, styles it with colors from the user's
 * settings and wires the back holder, the post button and a text watcher on the input.
 * setUgcItemData stores the HighlightVO and fills the header and the list. Posting adds a
 * CommentsVO to that same object, saves the highlight through DBController and redraws the list
 * with prepareLists. setUgcItemData must be called before posting or before any call to
 * prepareLists, because both read mCommentData.
 */
package com.rentalio.bookreader.views.mydata;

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

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.CommentsVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.lang.reflect.Field;

/**
 * Reports back-holder clicks through its own onClick and receives database completion through
 * shouldRefreshPage.
 */
public class UGCEnterpriseItemCommentsScreen extends LinearLayout implements View.OnClickListener, IDBActionCompleteListener {
    private LinearLayout mBackButtonHolder;
    private TextView mTitle, mBackBtnArrow, mImgnotetype, mTxttitle, mTxtdate, mTxtdata, mChapterName, mTxtcommentNo;
    private Context mContext;
    private LinearLayout mBottomBarHolder;
    private View mView;
    private LayoutInflater mInflater;
    private UGCBaseDataFragment mUgcHolder;
    /**
     * Holds the highlight on screen; its comment list is both the adapter's data and the list a
     * posted comment is appended to.
     */
    private HighlightVO mCommentData = null;
    private RelativeLayout mProgressContainer;
    private View mDivider4, mGotoPopupAnchor;
    private UGCEnterpriseItemCommentScreenAdapter mCommentListAdapter;
    private ListView mMembersListCollHolder;
    private Button mBtnPost;
    /**
     * Takes the comment text; the post listener reads the same view again by id.
     */
    private EditText mTvPost = null;
    private Typeface mTypeFace;

    /**
     * Builds the whole view tree up front, so setUgcItemData only fills in data and never
     * inflates.
     */
    public UGCEnterpriseItemCommentsScreen(Context context, UGCBaseDataFragment ugcBaseDataFragment, View gotoPopupanchor) {
        super(context);
        this.mContext = context;
        this.mUgcHolder = ugcBaseDataFragment;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Typeface typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
        mView = mInflater.inflate(R.layout.new_comment_ugcitem_layout, this);
        // Frames the screen with a white drawable whose border color comes from the user's reader
        // icon color setting.
        mView.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.WHITE, new float[]{2, 2, 2, 2, 2, 2, 2, 2}, 2, Color.parseColor(UserController.getInstance(context).getUserSettings().get_reader_icon_color())));


        mBackButtonHolder = (LinearLayout) mView.findViewById(R.id.backBtnHolder);
        mBackButtonHolder.setOnClickListener(this);

        mBackBtnArrow = (TextView) mView.findViewById(R.id.backBtnTV);

        mBtnPost = (Button) mView.findViewById(R.id.btnPost);
        mBtnPost.setTypeface(typeFace);
        mBtnPost.setAllCaps(false);
        // The button text is a glyph from the icon font set just above, not a word, so all-caps is
        // turned off.
        mBtnPost.setText(ShelfUIConstants.SHELF_GO_IC_ENABLE_TEXT);
        mBtnPost.setTextColor(Color.parseColor(UserController.getInstance(context).getUserSettings().get_reader_default_panel_background()));
        mBtnPost.setOnClickListener(this);


        mTitle = (TextView) mView.findViewById(R.id.title);
        mTitle.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
        mProgressContainer = (RelativeLayout) mView.findViewById(R.id.progressContainer);
        mTxttitle = (TextView) mView.findViewById(R.id.txttitle);
        mChapterName = (TextView) mView.findViewById(R.id.txtChapterName);
        mTxtdate = (TextView) mView.findViewById(R.id.txtdate);
        mTxtdata = (TextView) mView.findViewById(R.id.txthighlightdata);
        mBottomBarHolder = (LinearLayout) mView.findViewById(R.id.bottomBtnsHolder);
        mDivider4 = findViewById(R.id.divider4);
        mImgnotetype = (TextView) mView.findViewById(R.id.btnresourcetype);
        mMembersListCollHolder = (ListView) mView.findViewById(R.id.membersListCollHolder);
        mTvPost = (EditText) mView.findViewById(R.id.edtPostId);
        mTvPost.setHintTextColor(context.getResources().getColor(R.color.grey));
        mTvPost.setEnabled(false);
        mTxtcommentNo = (TextView) mView.findViewById(R.id.commentTV);
        mTxtcommentNo.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
        mCommentListAdapter = new UGCEnterpriseItemCommentScreenAdapter(getContext());
        mGotoPopupAnchor = mView.findViewById(R.id.gotoPopupAnchor);
        mBtnPost.setEnabled(true);
        mTvPost.setEnabled(true);
        setUpIconFonts();
        try {
            // Sets the private cursor drawable field of TextView by reflection; any failure is
            // ignored and the input keeps its default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mTvPost, R.drawable.cursor); // Sets a custom cursor drawable through reflection
        } catch (Exception ignored) {
        }
        final Button postButton = (Button) mView.findViewById(R.id.btnPost);
        final EditText _edtPost = (EditText) mView.findViewById(R.id.edtPostId);
        _edtPost.setTextColor(Color.BLACK);
        // postButton is the same view as mBtnPost, so this listener replaces the one set earlier,
        // and the class onClick only ever sees the back holder.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommentData != null) {
                    if (mCommentData != null) {
                        // Blank or whitespace-only input adds no comment, but the steps below
                        // still clear the input and save the highlight.
                        if (_edtPost != null && !_edtPost.getText().toString().trim().toString().equalsIgnoreCase("")) {
                            CommentsVO commnetVo = new CommentsVO();
                            commnetVo.setCommentData(_edtPost.getText().toString().trim());
                            commnetVo.setDateTime(Utils.getDateTime());
                            commnetVo.setUserID(UserController.getInstance(mContext).getUserVO().getUserID());
                            commnetVo.setDisplayName(UserController.getInstance(mContext).getUserVO().getDisplayName());
                            // Appending to the highlight's own list lets prepareLists show the new
                            // comment at once, without waiting for the database.
                            mCommentData.getCommentVos().add(commnetVo);
                        }

                    }
                }
                _edtPost.setText("");

                // Marks the highlight as unsynced and picks its mode from the server id: UGCID 0
                // gives "N", any other id, such as 42, gives "M".
                mCommentData.setSyncStatus(false);
                if (mCommentData.getUGCID() == 0) {
                    mCommentData.setMode("N");
                } else {
                    mCommentData.setMode("M");
                }
                // Saves under the current user and the current book, passing this screen as the
                // completion listener; shouldRefreshPage is empty, so the list is refreshed by the
                // prepareLists call that follows.
                DBController.getInstance(mContext).getManager().updateHighlight(mCommentData, UserController.getInstance(mContext).getUserVO().getUserID(), GlobalDataManager.getInstance().getLocalBookData().getBookID(), UGCEnterpriseItemCommentsScreen.this);
                prepareLists();
                Utils.hideKeyboard(mContext, _edtPost);
                mBtnPost.setVisibility(VISIBLE);
                mTvPost.setVisibility(VISIBLE);
            }
        });
        // Colors the post glyph by whether the trimmed input has text, so "  " shows the grey
        // divider color and "ok" shows the reader icon color.
        mTvPost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    mBtnPost.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()));
                } else {
                    mBtnPost.setTextColor(mContext.getResources().getColor(R.color.mobile_bookshelf_open_archive_divider));
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only the back holder is handled here; it asks the owning fragment to return to its main
     * screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mBackButtonHolder.getId()) {
            mUgcHolder.openMainScreen();
        }
    }

    /**
     * Applies the icon font to the note-type badge and the back arrow; all-caps is turned off so
     * the glyph text is shown as set.
     */
    private void setUpIconFonts() {
        mTypeFace = Typefaces.get(this.mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
        mImgnotetype.setTypeface(mTypeFace);
        mImgnotetype.setAllCaps(false);
        mBackBtnArrow.setTypeface(mTypeFace);
        mBackBtnArrow.setAllCaps(false);
        mBackBtnArrow.setText(PlayerUIConstants.UD_SHARE_UGC_ITEM_BACK_IC_TEXT);
        mBackBtnArrow.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));

    }

    /**
     * A null vo still clears mCommentData but leaves every view unchanged.
     */
    public void setUgcItemData(HighlightVO vo) {
        mCommentData = vo;
        if (vo != null) {
            boolean isEditEnabled = false;
            mTxttitle.setTypeface(mTxttitle.getTypeface(), Typeface.ITALIC);
            mTxttitle.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getmReaderDefaultPanelHighlightData()));
            mChapterName.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));
            mTxtdate.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));
            mTxtdata.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getmReaderDefaultPanelHighlightData()));
            // The header fields are filled only when the note text is non-empty; otherwise they
            // are not updated.
            if (!vo.getNoteData().equals("")) {
                String pageNo = vo.getFolioID();
                mTxttitle.setText(vo.getHighlightedText());
                mChapterName.setText(getResources().getString(R.string.ugc_mydata_chapter_label) + " " + vo.getChapterName());
                // The page label is followed by the folio id, two spaces and the local time, in
                // the pattern "hh:mm a dd MMM yyyy".
                mTxtdate.setText(mContext.getResources().getString(R.string.ugc_mydata_page_label) + " " + pageNo + "  " + Utils.getDateInLocalFormat(vo.getDateTime(), "hh:mm a dd MMM yyyy"));
                // A start index of -1 selects the TB_STICKYNOTE icon; any other index selects the
                // SN_TEXT icon.
                if (vo.getStartIndex() != -1) {
                    mImgnotetype.setText(PlayerUIConstants.SN_TEXT_IC_TEXT);
                } else {
                    mImgnotetype.setText(PlayerUIConstants.TB_STICKYNOTE_IC_TEXT);
                }

                // Only the creator of the note gets the colored badge; anyone else sees the
                // read-only colors.
                if (mCommentData.getCreatedByUserVO().getUserID() == UserController.getInstance(mContext).getUserVO().getUserID()) {
                    isEditEnabled = true;
                }

                if (isEditEnabled) {
                    // Stored colors lack a leading "#", which is added before parsing; a match
                    // with the important-color resource selects the important text color.
                    if (mCommentData.getColor().equals(mContext.getResources().getString(R.string.highlight_impotant_color))) {
                        mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_FC);
                        mImgnotetype.setBackgroundColor(Color.parseColor("#" + mContext.getResources().getString(R.string.highlight_impotant_color)));
                    } else {
                        mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_FC);
                        mImgnotetype.setBackgroundColor(Color.parseColor("#" + mCommentData.getColor()));

                    }
                } else {
                    mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_FC);
                    mImgnotetype.setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_BGC);
                }

                mTxtdata.setVisibility(VISIBLE);
                mTxtdata.setText(mCommentData.getNoteData());
                mTxtdata.setMovementMethod(LinkMovementMethod.getInstance());
            }
            mMembersListCollHolder.setVisibility(VISIBLE);
            mProgressContainer.setVisibility(GONE);


            // The input bar shows when the role name is exactly "INSTRUCTOR" or when at least one
            // comment exists, so any other role sees no bar on a note with zero comments.
            if (UserController.getInstance(mContext).getUserVO().getRoleName().equals("INSTRUCTOR") || mCommentData.getCommentVos().size() > 0) {
                mBottomBarHolder.setVisibility(VISIBLE);
                mDivider4.setVisibility(VISIBLE);
            } else {
                mBottomBarHolder.setVisibility(GONE);
                mDivider4.setVisibility(GONE);
            }
            prepareLists();
        }


    }


    /**
     * Rebinds the adapter to the highlight's current comment list and updates the count label.
     */
    private void prepareLists() {
        mCommentListAdapter.setData(mCommentData.getCommentVos());

        // The adapter is attached on the first call only; later calls only notify it, so the list
        // keeps its adapter.
        if (mMembersListCollHolder.getAdapter() == null) {
            mMembersListCollHolder.setAdapter(mCommentListAdapter);
        } else {
            mCommentListAdapter.notifyDataSetChanged();
        }
        mTxtcommentNo.setText(mContext.getResources().getString(R.string.TotalComments));
        // With three comments the label reads the TotalComments text followed by " (3)".
        mTxtcommentNo.setText(mContext.getResources().getString(R.string.TotalComments) + " (" + mCommentData.getCommentVos().size() + ")");
    }


    /**
     * Completion callback from the database save; nothing is refreshed here.
     */
    @Override
    public void shouldRefreshPage() {

    }

    /**
     * Hides the soft keyboard using only the context, without the input view.
     */
    public void closeQuickactionBarAlert() {
        Utils.hideKeyboard(mContext);
    }
}

/*
 * Shows a two-part list: pending share notifications at the top and the user's notes and
 * highlights below, and sends the user's accept or reject answers for shared notes to the server.
 * setData supplies the items and how many of the leading ones are notifications, and getView picks
 * a layout and a ViewHolder for each part. Tapping accept or reject runs AcceptAndRejectRequest;
 * its result goes to requestCompleted, which updates the database, lowers the new-note count and
 * reloads the list, or to requestErrorOccured. A session-expired error starts RefreshUserToken,
 * which stores the new token and resends the failed request kept in mRetryRequest. setData and
 * setUgcHolderInstance must both be called before the list is shown or tapped.
 */
package com.rentalio.epubreader.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.UserSettingVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.fragments.UGCBaseDataFragment;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;
import com.rentalio.epubreader.service.request.AcceptCollaborationDataRequest;
import com.rentalio.epubreader.service.request.RefreshUserTokenRequest;
import com.rentalio.epubreader.service.response.AcceptCollaborationDataResponse;
import com.rentalio.epubreader.service.response.RefreshUserTokenResponse;
import com.rentalio.kitaboo.views.DividerView;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;
import java.util.Map;

/**
 * Colors are read from UserController settings on every bind rather than cached. A settings change
 * therefore shows on the next getView without rebuilding the adapter. Fields here are shared
 * between the UI thread and the two AsyncTask subclasses below.
 */
public class UGCAndNoteNotificationAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    /**
     * Items in display order, with notifications first. The list is held by reference, so getData
     * returns the same list the caller passed to setData.
     */
    private ArrayList<HighlightVO> mListofdata;
    private LayoutInflater mInflater;
    private UserSettingVO mUserSettingVO;
    private Typeface mTypeFace;
    /**
     * Raw response text of the most recent request from either task. Both tasks overwrite it from
     * their background threads.
     */
    public String mData;
    /**
     * Result of the most recent token refresh, written by RefreshUserToken.
     */
    boolean isRequestSuccessful = false;
    /**
     * Fragment that opens the sharing and comment screens and reloads the list after a share is
     * accepted or rejected. It is set through setUgcHolderInstance and is dereferenced without a
     * null check.
     */
    private UGCBaseDataFragment mUgcHolder;
    /**
     * Number of leading items in mListofdata that are share notifications; the rest are notes or
     * highlights. Zero means every row is a note row.
     */
    int mNotificationCount;
    /**
     * View type codes returned by getItemViewType. They stay within the range 0 to
     * getViewTypeCount minus one, as the adapter contract requires.
     */
    private static final int ITEM_NOTE = 0;
    private static final int ITEM_NOTIFICATION = 1;
    /**
     * Reassigned each time a notification row is bound. The token-refresh retry in
     * requestCompleted reads mRetryRequest instead.
     */
    private HighlightVO userHighlightVo;
    /**
     * 1 means accept and 0 means reject. The retry after a token refresh resends the choice kept
     * in mRetryRequest.
     */
    private int _status;
    /**
     * UGC ID and status of the accept/reject request whose error started the token refresh.
     */
    private volatile Pair<Long, Integer> mRetryRequest;

    /**
     * Caches the inflater and the icon font once for all rows. The font file name comes from a
     * string resource.
     */
    public UGCAndNoteNotificationAdapter(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GlobalDataHolder stateHolder = GlobalDataHolder.getInstance();
        mUserSettingVO = stateHolder.getUserSettings();
        mTypeFace = Typefaces
                .get(context,
                        context.getResources().getString(
                                R.string.kitaboo_font_file_name));
    }

    /**
     * Replaces the list and the notification count together so that getItemViewType stays
     * consistent with the data. It does not notify observers itself.
     */
    public void setData(ArrayList<HighlightVO> data, int notifyCount) {
        mListofdata = data;
        mNotificationCount = notifyCount;
    }

    public ArrayList<HighlightVO> getData() {
        return mListofdata;
    }

    @Override
    public int getCount() {
        // mListofdata starts out null, so this throws if setData has not been called yet.
        return mListofdata.size();
    }

    @Override
    public Object getItem(int position) {
        return mListofdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make ListView hand a recycled view only to a row of the same kind. The
        // ViewHolder cast from its tag then always has the fields that branch fills.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with mNotificationCount 3 and 10 items, positions 0 to 2 are notification rows
        // and positions 3 to 9 are note rows.
        return position < mNotificationCount ? ITEM_NOTIFICATION : ITEM_NOTE;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Both branches use the holder pattern: they inflate and look up children only when
        // convertView is null. Every field is then rebound on each call, because a recycled row
        // keeps whatever its previous item set.
        if (getItemViewType(position) == ITEM_NOTIFICATION) {  // notification item

            final ViewHolder vh;

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.note_notification_list_item, parent, false);

                vh = new ViewHolder();
                vh.txtpersonname = (TextView) convertView
                        .findViewById(R.id.tvSharedwithName);
                vh.tvAccept = (TextView) convertView.findViewById(R.id.btnAcceptShareId);
                vh.tvReject = (TextView) convertView.findViewById(R.id.btnRejectShareId);
                vh.mViewNoteNotificationDivider = convertView
                        .findViewById(R.id.listdividerStrip);
                convertView.setTag(vh);

            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Text size is fixed at 16 scaled pixels and is reapplied on each bind.
            vh.txtpersonname.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt("16"));
            // The divider color is a string from user settings, parsed on each bind.
            // Color.parseColor throws IllegalArgumentException on a malformed value.
            vh.mViewNoteNotificationDivider.setBackgroundColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_divider()));
            // Only the last notification row shows its divider, which separates the notifications
            // from the notes. With mNotificationCount 3, that is position 2; with a count of zero,
            // no position matches.
            if (position == mNotificationCount - 1) {
                vh.mViewNoteNotificationDivider.setVisibility(View.VISIBLE);
            } else {
                vh.mViewNoteNotificationDivider.setVisibility(View.GONE);
            }
            // For a null item the row keeps the content its recycled view last showed.
            if (mListofdata.get(position) != null) {
                userHighlightVo = mListofdata.get(position);
                vh.txtpersonname.setTypeface(vh.txtpersonname.getTypeface(), Typeface.NORMAL);
                vh.txtpersonname
                        .setTextColor(-13537655);
                vh.txtpersonname.setAllCaps(false);
                vh.tvAccept.setTypeface(mTypeFace);
                vh.tvAccept.setAllCaps(false);
                vh.tvAccept.setText(PlayerUIConstants.UGC_NOTE_SHARE_ACCEPT_IC_TEXT);
                vh.tvAccept
                        .setTextColor(PlayerUIConstants.UGC_NOTE_SHARE_ACCEPT_IC_UNSELECTED_FC);
                // Each button carries the item in its tag, so the click handler reads the item
                // bound to the row at click time. The tag is reset on every bind, so a recycled
                // row never answers for its old item.
                vh.tvAccept.setTag(mListofdata.get(position));
                vh.tvReject.setTag(mListofdata.get(position));
                vh.tvReject.setTypeface(mTypeFace);
                vh.tvReject.setAllCaps(false);
                vh.tvReject.setText(PlayerUIConstants.UGC_NOTE_SHARE_REJECT_IC_TEXT);
                vh.tvReject
                        .setTextColor(PlayerUIConstants.UGC_NOTE_SHARE_REJECT_IC_UNSELECTED_FC);

                // The reader font color replaces the fixed color set a few lines above.
                vh.txtpersonname.setTextColor(Color.parseColor(UserController
                        .getInstance(mContext).getUserSettings().getReaderFont()));
                vh.tvAccept.setTextColor(Color.parseColor(UserController
                        .getInstance(mContext).getUserSettings().get_reader_icon_color()));
                vh.tvReject.setTextColor(Color.parseColor(UserController
                        .getInstance(mContext).getUserSettings().get_reader_icon_color()));
                vh.tvAccept.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
                vh.tvReject.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
                // The stroked circle replaces the transparent background set just above. The
                // stroke uses the same icon color as the glyph text, so the outline matches the
                // icon.
                vh.tvAccept.setBackgroundDrawable(Util.getCircleDrawableWithStroke(0, Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()), 1));
                vh.tvReject.setBackgroundDrawable(Util.getCircleDrawableWithStroke(0, Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color()), 1));
                // If composing the first and last name throws, the catch falls back to the
                // creator's user name with the same trailing message.
                try {
                    vh.txtpersonname
                            .setText(userHighlightVo
                                    .getCreatedByUserVO().getFirstName()
                                    + " "
                                    + userHighlightVo
                                    .getCreatedByUserVO().getLastName()
                                    + " "
                                    + mContext.getResources().getString(
                                    R.string.ugc_share_note_message));

                } catch (Exception e) {
                    vh.txtpersonname
                            .setText(userHighlightVo
                                    .getCreatedByUserVO().getUserName()
                                    + " "
                                    + mContext.getResources().getString(
                                    R.string.ugc_share_note_message));

                }

                // The online check runs before any request is built; when offline, the tap only
                // shows a toast and nothing is sent.
                vh.tvAccept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (Util.isOnline(mContext)) {
                            _status = 1;
                            // Each tap starts a new task, so repeated taps send the answer again.
                            // execute uses AsyncTask's default serial executor, so these tasks run
                            // one after another.
                            new AcceptAndRejectRequest()
                                    .execute(Pair.create(((HighlightVO) v.getTag())
                                            .getUGCID(), _status));
                        } else {
                            DialogUtils
                                    .displayToast(
                                            mContext,
                                            mContext.getResources()
                                                    .getString(
                                                            R.string.network_not_available_msg),
                                            Toast.LENGTH_LONG, Gravity.CENTER);
                        }

                    }
                });

                vh.tvReject.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (Util.isOnline(mContext)) {
                            // Same flow as accept, but the pair carries status 0; the UGC ID still
                            // comes from the tapped view's tag.
                            _status = 0;
                            new AcceptAndRejectRequest()
                                    .execute(Pair.create(((HighlightVO) v.getTag())
                                            .getUGCID(), _status));
                        } else {
                            DialogUtils
                                    .displayToast(
                                            mContext,
                                            mContext.getResources()
                                                    .getString(
                                                            R.string.network_not_available_msg),
                                            Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                    }
                });
            }
        } else {     // note item
            final ViewHolder vh;
            if (convertView == null) {
                // Note rows use a different layout. Pressed-state backgrounds, icon fonts and
                // initial share colors are set only here, once per inflated view, because they do
                // not depend on the item.
                convertView = mInflater.inflate(R.layout.enterprise_ugc_item,
                        parent, false);
                vh = new ViewHolder();
                vh.txttitle = (TextView) convertView
                        .findViewById(R.id.txttitle);
                vh.chapterName = (TextView) convertView
                        .findViewById(R.id.txtChapterName);
                vh.txtdate = (TextView) convertView.findViewById(R.id.txtdate);
                vh.txtdata = (TextView) convertView
                        .findViewById(R.id.txthighlightdata);

                vh.imgnotetype = (TextView) convertView
                        .findViewById(R.id.btnresourcetype);
                vh.imgnotetype.setTypeface(mTypeFace);
                vh.imgnotetype.setAllCaps(false);
                vh.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
                vh.dividerView = (DividerView) convertView.findViewById(R.id.dividerViewTop);
                // The pressed state shows the panel actions color. The empty state set matches
                // every other state and uses color 0, which is fully transparent in ARGB.
                // StateListDrawable picks the first matching entry, so the empty set must be added
                // last or it would hide the pressed look.
                StateListDrawable drawableShareUnSelected = new StateListDrawable();
                drawableShareUnSelected.addState(new int[]{android.R.attr.state_pressed}, Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_actions()), new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 0, 0));
                drawableShareUnSelected.addState(new int[0], Util.getRectAngleDrawable(0, new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 0, 0));

                vh.tvShare.setBackgroundDrawable(drawableShareUnSelected);

                // The comments button gets its own StateListDrawable, built the same way. A
                // drawable's state is per instance, so the share and comments buttons cannot share
                // one.
                StateListDrawable drawableCommentsUnSelected = new StateListDrawable();
                drawableCommentsUnSelected.addState(new int[]{android.R.attr.state_pressed}, Util.getRectAngleDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_actions()), new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 0, 0));
                drawableCommentsUnSelected.addState(new int[0], Util.getRectAngleDrawable(0, new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 0, 0));
                vh.tvComments = (TextView) convertView
                        .findViewById(R.id.tvComments);
                vh.tvComments.setBackgroundDrawable(drawableCommentsUnSelected);
                vh.tvCommentsIcon = (TextView) convertView.findViewById(R.id.iconComments);
                vh.tvCommentsIcon.setTypeface(mTypeFace);
                vh.tvCommentsIcon.setAllCaps(false);
                vh.tvComments.setVisibility(View.GONE);
                vh.tvCommentsIcon.setVisibility(View.GONE);

                vh.tvShareIcon = (TextView) convertView.findViewById(R.id.iconShare);
                vh.tvShareIcon.setTypeface(mTypeFace);
                vh.tvShareIcon.setAllCaps(false);

                // Initial share colors; own notes are recolored per item later according to their
                // share count.
                vh.tvShareIcon.setTextColor(Color.parseColor(UserController
                        .getInstance(mContext).getUserSettings().get_reader_default_panel_actions()));
                vh.tvShare
                        .setTextColor(Color.parseColor(UserController
                                .getInstance(
                                        mContext)
                                .getUserSettings().get_reader_default_panel_actions()));
                convertView.setTag(vh);

            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The four text sizes are fixed at 16 scaled pixels and reapplied on every bind.
            vh.txttitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt("16"));
            vh.chapterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt("16"));
            vh.txtdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt("16"));
            vh.txtdata.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt("16"));

            // The divider is hidden only under the final row of the whole list. With 10 items,
            // position 9 hides it and positions up to 8 show it.
            if ((mListofdata.size() - 1) == position) {
                vh.dividerView.setVisibility(View.GONE);
            } else {
                vh.dividerView.setVisibility(View.VISIBLE);
            }

            if (mListofdata.get(position) != null) {
                final HighlightVO txtvo = mListofdata.get(position);

                // Highlighted text is drawn in italic, keeping the current typeface family, and
                // colored with the panel highlight color.
                vh.txttitle.setTypeface(vh.txttitle.getTypeface(), Typeface.ITALIC);
                vh.txttitle
                        .setTextColor(Color.parseColor(UserController
                                .getInstance(mContext)
                                .getUserSettings().getmReaderDefaultPanelHighlightData()));
                vh.chapterName
                        .setTextColor(Color.parseColor(UserController
                                .getInstance(
                                        mContext)
                                .getUserSettings().get_reader_default_panel_metadata()));
                vh.txtdate
                        .setTextColor(Color.parseColor(UserController
                                .getInstance(
                                        mContext)
                                .getUserSettings().get_reader_default_panel_metadata()));

                vh.txtdata
                        .setTextColor(Color.parseColor(UserController
                                .getInstance(
                                        mContext)
                                .getUserSettings()
                                .get_reader_default_panel_color()));
                // Share and comment visibility is decided first. The branches below may hide these
                // controls further, and for highlight-only items they always hide both.
                checkForItemVisibility(vh, txtvo);
                // A null noteData skips both branches, so the text and icon from the view's
                // previous item stay in place. An empty string marks a highlight without a note.
                if (txtvo.getNoteData() != null) {
                    if (txtvo.getNoteData().equals("")) { //Only Highlight data available

                        vh.txtdata.setVisibility(View.GONE);
                        // Fixed-layout books use a different label resource in front of the
                        // chapter name.
                        if (GlobalDataHolder.getInstance().isEPubFixedLayout()) {
                            vh.chapterName
                                    .setText(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.ugc_mydata_chapter_label_fixedLayout)
                                            + " "
                                            + txtvo.getChapterName());
                        } else {
                            vh.chapterName
                                    .setText(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.ugc_mydata_chapter_label)
                                            + " "
                                            + txtvo.getChapterName());
                        }

                        // The flag is true only when a creator is present and its ID equals the
                        // signed-in user's ID. A missing creator counts as another user here,
                        // whereas isSameUser treats it as the signed-in user.
                        boolean bolFlag = false;
                        if (txtvo.getCreatedByUserVO() != null) {
                            if (txtvo.getCreatedByUserVO().getUserID() == GlobalDataHolder.getInstance().getUserVO().getUserID()) {
                                bolFlag = true;
                            } else {
                                bolFlag = false;
                            }
                        }

                        if (bolFlag) {
                            // The pattern gives a 12-hour time with an AM/PM marker, followed by
                            // the day, the abbreviated month and a four-digit year.
                            vh.txtdate
                                    .setText(Util.getDateInLocalFormat(txtvo.getDateTime(), "hh:mm a dd MMM yyyy"));

                            // Own highlights use the important color when flagged and the first
                            // highlight color otherwise.
                            if (txtvo.getIsImportant()) {

                                // The color resource holds hex digits without the leading '#'; the
                                // '#' is added here before parsing.
                                vh.imgnotetype
                                        .setTextColor(Color.parseColor("#"
                                                + mContext.getResources()
                                                .getString(
                                                        R.string.highlight_impotant_color)));
                                vh.imgnotetype.setBackgroundColor(PlayerUIConstants.UD_H_IC_IMP_BGC);

                            } else {

                                vh.imgnotetype
                                        .setTextColor(Color.parseColor("#"
                                                + mContext.getResources()
                                                .getString(
                                                        R.string.highlight_color_1)));
                                vh.imgnotetype.setBackgroundColor(PlayerUIConstants.UD_H_IC_NORMAL_BGC);

                            }

                        } else {

                            // Looks up the creator by ID in the globally held users. If no match
                            // is found, the row shows only the date, without the sharer's name.
                            UserVO userVO = null;
                            if (txtvo.getCreatedByUserVO() != null) {
                                userVO = GlobalDataHolder
                                        .getInstance()
                                        .getUserVO(
                                                txtvo.getCreatedByUserVO()
                                                        .getUserID());
                            }
                            if (userVO != null) {

                                vh.txtdate
                                        .setText(mContext
                                                .getResources()
                                                .getString(
                                                        R.string.ugc_mydata_shared_by_label)
                                                + " "
                                                + userVO.getFirstName()
                                                + " "
                                                + userVO.getLastName()
                                                + " "
                                                + Util.getDateInLocalFormat(txtvo.getDateTime(), "hh:mm a dd MMM yyyy"));

                            } else {
                                vh.txtdate
                                        .setText(Util.getDateInLocalFormat(txtvo.getDateTime(), "hh:mm a dd MMM yyyy"));
                            }

                            // Highlights created by other users use the read-only colors whether
                            // or not they are flagged important.
                            vh.imgnotetype
                                    .setTextColor(PlayerUIConstants.UD_H_IC_READ_ONLY_FC);
                            vh.imgnotetype.setBackgroundColor(PlayerUIConstants.UD_H_IC_READ_ONLY_BGC);

                        }

                        // The note text is cleared so a recycled note row does not leak its text,
                        // even though the view is hidden.
                        vh.txtdata.setText("");

                        vh.txttitle.setText(txtvo.getHighlightedText());
                        // This glyph is drawn with the icon font set on imgnotetype when the view
                        // was inflated.
                        vh.imgnotetype.setText("e");
                        // Highlight-only rows hide share and comment controls, overriding whatever
                        // checkForItemVisibility chose.
                        vh.tvComments.setVisibility(View.GONE);
                        vh.tvShare.setVisibility(View.GONE);
                        vh.tvCommentsIcon.setVisibility(View.GONE);
                        vh.tvShareIcon.setVisibility(View.GONE);

                    } else { //Note data available

                        vh.txtdata.setVisibility(View.VISIBLE);

                        vh.txttitle.setText(txtvo.getHighlightedText());
                        if (GlobalDataHolder.getInstance().isEPubFixedLayout()) {
                            vh.chapterName
                                    .setText(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.ugc_mydata_chapter_label_fixedLayout)
                                            + " "
                                            + txtvo.getChapterName());
                        } else {
                            vh.chapterName
                                    .setText(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.ugc_mydata_chapter_label)
                                            + " "
                                            + txtvo.getChapterName());
                        }

                        // A startWordId of -1 selects TB_STICKYNOTE_IC_TEXT; any other value
                        // selects SN_TEXT_IC_TEXT.
                        if (txtvo.getStartWordId() != -1) {
                            vh.imgnotetype.setText(PlayerUIConstants.SN_TEXT_IC_TEXT);
                        } else {
                            vh.imgnotetype
                                    .setText(PlayerUIConstants.TB_STICKYNOTE_IC_TEXT);
                        }

                        // Same ownership test as in the highlight branch: a note without a creator
                        // is treated as another user's note here.
                        boolean bolFlag = false;
                        if (txtvo.getCreatedByUserVO() != null) {
                            if (txtvo.getCreatedByUserVO().getUserID() == GlobalDataHolder.getInstance().getUserVO().getUserID()) {
                                bolFlag = true;
                            } else {
                                bolFlag = false;
                            }
                        }

                        if (bolFlag) {

                            vh.txtdate
                                    .setText(Util.getDateInLocalFormat(txtvo.getDateTime(), "hh:mm a dd MMM yyyy"));

                            // In this branch the roles are swapped compared with highlights: the
                            // important or normal color fills the background, and a constant sets
                            // the glyph color.
                            if (txtvo.getIsImportant()) {

                                vh.imgnotetype
                                        .setTextColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_FC);
                                vh.imgnotetype.setBackgroundColor(Color
                                        .parseColor("#"
                                                + mContext.getResources()
                                                .getString(
                                                        R.string.highlight_impotant_color)));

                            } else {

                                vh.imgnotetype
                                        .setTextColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_FC);
                                vh.imgnotetype.setBackgroundColor(Color
                                        .parseColor("#"
                                                + mContext.getResources()
                                                .getString(
                                                        R.string.highlight_color_1)));

                            }

                            // The share label ends with the number of users the note is shared
                            // with; for example, two entries give the label followed by 2. A count
                            // of zero keeps the actions color, and one or more switches to the
                            // metadata color.
                            vh.tvShare.setText(mContext.getString(R.string.share) + " " + txtvo.getUserShareColl().size());
                            if (txtvo.getUserShareColl().size() == 0) {
                                vh.tvShareIcon.setTextColor(Color.parseColor(UserController
                                        .getInstance(mContext).getUserSettings().get_reader_default_panel_actions()));
                                vh.tvShare.setTextColor(Color.parseColor(UserController
                                        .getInstance(mContext).getUserSettings().get_reader_default_panel_actions()));
                            } else {
                                vh.tvShareIcon.setTextColor(Color.parseColor(UserController
                                        .getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));
                                vh.tvShare.setTextColor(Color.parseColor(UserController
                                        .getInstance(mContext).getUserSettings().get_reader_default_panel_metadata()));
                            }

                        } else {

                            // get shared user name
                            // user name = f name + l name

                            UserVO userVO = null;
                            if (txtvo.getCreatedByUserVO() != null) {
                                userVO = GlobalDataHolder
                                        .getInstance()
                                        .getUserVO(
                                                txtvo.getCreatedByUserVO()
                                                        .getUserID());
                            }
                            // When the creator is found, the date line is prefixed with the
                            // sharer's first and last name.
                            if (userVO != null) {

                                vh.txtdate
                                        .setText(mContext
                                                .getResources()
                                                .getString(
                                                        R.string.ugc_mydata_shared_by_label)
                                                + " "
                                                + userVO.getFirstName()
                                                + " "
                                                + userVO.getLastName()
                                                + " "
                                                + Util.getDateInLocalFormat(txtvo.getDateTime(), "hh:mm a dd MMM yyyy"));

                            } else {
                                vh.txtdate
                                        .setText(Util.getDateInLocalFormat(txtvo.getDateTime(), "hh:mm a dd MMM yyyy"));
                            }

                            // Notes by other users get the read-only icon colors.
                            vh.imgnotetype
                                    .setTextColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_FC);
                            vh.imgnotetype
                                    .setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_BGC);

                            // For other users' notes, instructors and learners lose the share
                            // control. Other roles keep the visibility that checkForItemVisibility
                            // set.
                            if (GlobalDataHolder.getInstance().getUserVO().getRoleName().equalsIgnoreCase("INSTRUCTOR") || GlobalDataHolder.getInstance()
                                    .getUserVO().getRoleName().equalsIgnoreCase("LEARNER")) {
                                //Instructor and learner can't share any other user's notes
                                vh.tvShare.setVisibility(View.GONE);
                                vh.tvShareIcon.setVisibility(View.GONE);
                            }
                        }

                        vh.txtdata.setVisibility(View.VISIBLE);
                        vh.txtdata.setText(txtvo.getNoteData());
                        // Both listeners capture position and look up mListofdata at click time,
                        // so they act on whatever item is at that index when tapped.
                        vh.tvShare.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                mUgcHolder.openUgcItemSharingScreen(mListofdata
                                        .get(position));

                            }
                        });

                        vh.tvComments.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                mUgcHolder.openUgcItemCommentScreen(mListofdata
                                        .get(position));

                            }
                        });

                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Shows an OK alert with the error title and the session-expired message. The OK handler is
     * empty, so nothing else runs here when it is pressed.
     */
    public void showSessionExpiredAlert() {
        DialogUtils
                .showOKAlert(
                        new View(mContext),
                        1,
                        mContext,
                        mContext.getResources().getString(
                                R.string.alert_error),
                        mContext.getResources().getString(
                                R.string.alert_session_expired),
                        new OnDialogOkActionListner() {

                            @Override
                            public void onOKClick(View view) {

                            }

                        });

    }

    /**
     * One holder class serves both row kinds. Notification rows fill only txtpersonname, tvAccept,
     * tvReject and the divider strip; note rows fill the rest.
     */
    static class ViewHolder {
        TextView txttitle;
        TextView txtpersonname;
        TextView chapterName;
        TextView txtdate;
        TextView txtdata;
        TextView imgnotetype;
        View mViewNoteNotificationDivider;
        TextView tvShare;
        TextView tvComments;
        TextView tvCommentsIcon, tvShareIcon;
        TextView tvAccept;
        TextView tvReject;
        DividerView dividerView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Must be called before any share, comment or accept/reject result is handled, since those
     * paths call mUgcHolder directly.
     */
    public void setUgcHolderInstance(UGCBaseDataFragment ugcHolder) {
        this.mUgcHolder = ugcHolder;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Applies the share and comment rules in order, and later rules override earlier ones.
     * Examples: a learner with no class association and at most one class sees neither control.
     * With a class association, share shows and comments are hidden. In a fixed-layout book, share
     * is hidden in every case.
     */
    private void checkForItemVisibility(ViewHolder vh, HighlightVO _highlightData) {

        // getClassList is read without a null check.
        if (!GlobalDataHolder.getInstance().isClassAssociated()
                && GlobalDataHolder.getInstance().getClassList().size() <= 1) {
            vh.tvShare.setVisibility(View.GONE);
            vh.tvShareIcon.setVisibility(View.GONE);
            // Outside the class case, only learners have comments hidden here; other roles keep
            // the visibility the row already had.
            if (GlobalDataHolder.getInstance().getUserVO().getRoleName().equalsIgnoreCase("LEARNER")) {
                vh.tvComments.setVisibility(View.GONE);
                vh.tvCommentsIcon.setVisibility(View.GONE);
            }
        } else {
            vh.tvComments.setVisibility(View.GONE);
            vh.tvCommentsIcon.setVisibility(View.GONE);
            vh.tvShare.setVisibility(View.VISIBLE);
            vh.tvShareIcon.setVisibility(View.VISIBLE);
        }

        if (!isSameUser(_highlightData)) { // Hide comments on items created by another user
            vh.tvComments.setVisibility(View.GONE);
            vh.tvCommentsIcon.setVisibility(View.GONE);

        }
        // The fixed-layout rule runs last, so it overrides the VISIBLE set in the class branch.
        if (GlobalDataHolder.getInstance().isEPubFixedLayout()) {
            vh.tvShare.setVisibility(View.GONE);
            vh.tvShareIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Defaults to true, so a null item, or an item without a creator, counts as belonging to the
     * signed-in user.
     */
    private boolean isSameUser(HighlightVO _data) {

        boolean isSameUser = true;
        if (_data != null && _data.getCreatedByUserVO() != null) {
            if (_data.getCreatedByUserVO().getUserID() == GlobalDataHolder
                    .getInstance().getUserVO().getUserID()) {
                isSameUser = true;
            } else {
                isSameUser = false;
            }
        }
        return isSameUser;
    }

    /**
     * Sends one accept or reject answer off the UI thread and reports the parsed result on the UI
     * thread. Only the first pair passed to execute is used.
     */
    public class AcceptAndRejectRequest extends AsyncTask<Pair<Long, Integer>, Void, Void> {

        /**
         * Parsed response, set for both success and failure. It stays null when the request
         * throws, and onPostExecute then skips both callbacks.
         */
        AcceptCollaborationDataResponse reponseObj;
        /**
         * UGC ID and status that were sent, kept so a failure can hand them to mRetryRequest.
         */
        private Pair<Long, Integer> mParams;
        /**
         * Per-task success flag. Unlike isRequestSuccessful, it is not shared with the other task.
         */
        private boolean mSuccess;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Pair<Long, Integer>... params) {
            mParams = params[0];

            // The token is read when the task runs, so a retry started after a refresh picks up
            // the new token stored by requestCompleted.
            String userToken = GlobalDataHolder.getInstance().getUserVO().getUserToken();
            AcceptCollaborationDataRequest acceptCollaboration = new AcceptCollaborationDataRequest(mContext,
                    params[0].first, params[0].second, userToken);

            try {
                acceptCollaboration.getClient().execute(
                        acceptCollaboration.getRequestMethod());
                // The raw response goes into the shared mData field before it is parsed.
                mData = acceptCollaboration.getClient().getResponse();

                mSuccess = acceptCollaboration
                        .isRequestSuccessful(mData);
                if (mSuccess) {
                    acceptCollaboration.fillData(mData);
                    reponseObj = ((AcceptCollaborationDataResponse) acceptCollaboration.getData());
                } else {
                    // fillError parses the error body into the same data object; its
                    // getErrorMessage feeds requestErrorOccured.
                    acceptCollaboration.fillError(mData);
                    reponseObj = ((AcceptCollaborationDataResponse) acceptCollaboration.getData());
                }
            } catch (ServiceException e1) {
                // Exceptions are only logged; reponseObj stays null, and mSuccess stays false
                // unless it was set before the throw.
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // requestCompleted and requestErrorOccured are called here on the UI thread.
            if (reponseObj != null) {
                if (mSuccess) {
                    requestCompleted(reponseObj);
                } else {
                    // mRetryRequest must be set before requestErrorOccured, because that call may
                    // start the token refresh whose completion resends this pair.
                    mRetryRequest = mParams;
                    requestErrorOccured(reponseObj.getErrorMessage());
                }
            }
            // mSuccess belongs to this task only, and it is read here on the UI thread.
            if (mSuccess) {
                // upDateData also runs inside requestCompleted when the response reports success,
                // so on that path the holder reloads twice.
                GlobalDataHolder.getInstance().broadcastRefresh();
                mUgcHolder.upDateData();
            }
        }
    }

    /**
     * Dispatches on the response's request-type string and ignores any other type. It runs on the
     * UI thread for accept/reject results and on RefreshUserToken's background thread for token
     * refreshes.
     */
    public void requestCompleted(IServiceResponse response) {

        if (response.getResponseRequestType().equalsIgnoreCase(
                "acceptRejectDataRequest")) {

            AcceptCollaborationDataResponse responseObj = (AcceptCollaborationDataResponse) response;

            if (responseObj.isSuccess()) {

                // Status 1 is stored as "Y" and any other status as "R"; for example, a reject
                // with status 0 stores "R". The row is keyed by UGC ID, the signed-in user and the
                // current book.
                DatabaseManager
                        .getInstance(mContext)
                        .updateActionTakenForHighlights(
                                responseObj.getUgcID(),
                                (responseObj.getStatus() == 1) ? "Y" : "R",
                                GlobalDataHolder.getInstance().getUserVO()
                                        .getUserID(),
                                GlobalDataHolder.getInstance().getBookVO()
                                        .getBookId());

                // The shared new-note count drops by one for each successful accept or reject, and
                // the fragment reloads its data afterwards.
                int sharedNoteCount = GlobalDataHolder
                        .getInstance()
                        .getSharedNewNoteCount();
                sharedNoteCount = sharedNoteCount - 1;
                GlobalDataHolder.getInstance().setSharedNewNoteCount(
                        sharedNoteCount);
                mUgcHolder.upDateData();

            }

        } else if (response.getResponseRequestType().equalsIgnoreCase(
                "RefreshUserToken")) {

            RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
            // The new token is stored before the retry, so the retried task reads it in
            // doInBackground.
            GlobalDataHolder.getInstance().getUserVO()
                    .setUserToken(responseObj.getUserVO().getUserToken());
            if (responseObj.getCallbackRequestType().equalsIgnoreCase(
                    "acceptRejectDataRequest")) {
                // The retry resends the UGC ID and status of the request that failed.
                Pair<Long, Integer> retry = mRetryRequest;
                // mRetryRequest is read once into a local so that both values come from the same
                // pair even if another failure replaces the field meanwhile.
                new AcceptAndRejectRequest()
                        .execute(Pair.create(retry.first,
                                retry.second));

            }

        }

    }

    /**
     * A null error shows a generic message for code 400. A non-null error is handled only when its
     * request type is acceptRejectDataRequest; other types fall through silently.
     */
    public void requestErrorOccured(ServiceException error) {
        if (error != null) {
            if (error.getResponseRequestType().equalsIgnoreCase(
                    "acceptRejectDataRequest")
                    && error != null) {

                ServiceException exceptionObj = (ServiceException) error;

                // Only the first entry of the invalid-fields map is examined, and its value is
                // used as the error code.
                if (exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty()) {
                    Map.Entry<String, Integer> keyobj = (Map.Entry<String, Integer>) exceptionObj.getInvalidFields().entrySet().iterator().next();

                    // With auto log-off enabled, a session-expired code ends in the alert and no
                    // retry. Otherwise the same code starts a token refresh, and any other code
                    // does nothing here.
                    if (GlobalDataHolder.getInstance().getUserSettings().isAutoLogOffEnabled() && keyobj.getValue() == Constants.SESSION_EXPIRE_ERRORCODE) {

                        showSessionExpiredAlert();
                    } else {
                        if (keyobj.getValue() == Constants.SESSION_EXPIRE_ERRORCODE && !error.getResponseRequestType().equalsIgnoreCase("RefreshUserToken")) {
                            String userToken = GlobalDataHolder.getInstance().getUserVO().getUserToken();
                            // The pair passed here is not read by RefreshUserToken, which takes
                            // the token and the callback type on its own.
                            new RefreshUserToken().execute(Pair.create(userToken, "acceptRejectDataRequest"));
                        }
                    }
                }

            }
        } else {
            // Util.getMessageForError picks the text shown for code 400.
            DialogUtils.displayToast(mContext, Util.getMessageForError(mContext, 400), Toast.LENGTH_LONG, Gravity.CENTER);
        }

    }

    /**
     * Refreshes the user token and hands the result straight to requestCompleted or
     * requestErrorOccured from the background thread; unlike AcceptAndRejectRequest, it does not
     * use onPostExecute for this.
     */
    public class RefreshUserToken extends AsyncTask<Pair<String, String>, Void, Void> {
        RefreshUserTokenResponse reponseObj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Pair<String, String>... params) {

            String userToken = GlobalDataHolder.getInstance().getUserVO().getUserToken();
            // The callback type is fixed to acceptRejectDataRequest; requestCompleted checks it
            // before resending mRetryRequest.
            RefreshUserTokenRequest refreshUserToken = new RefreshUserTokenRequest(mContext, "acceptRejectDataRequest", userToken);
            try {
                refreshUserToken.getClient().execute(refreshUserToken.getRequestMethod());
                mData = refreshUserToken.getClient().getResponse();

                isRequestSuccessful = refreshUserToken.isRequestSuccessful(mData);
                if (isRequestSuccessful) {
                    refreshUserToken.fillData(mData);
                    reponseObj = ((RefreshUserTokenResponse) refreshUserToken.getData());
                    // mRetryRequest was written on the UI thread and is read on this thread inside
                    // requestCompleted; it is declared volatile so that write is visible here.
                    requestCompleted(reponseObj);
                } else {
                    refreshUserToken.fillError(mData);
                    reponseObj = ((RefreshUserTokenResponse) refreshUserToken.getData());
                    // requestErrorOccured also runs on this background thread and acts only on
                    // errors whose request type is acceptRejectDataRequest.
                    requestErrorOccured(reponseObj.getErrorMessage());
                }
            } catch (ServiceException e1) {
                // Failures are only logged, and no retry follows.
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }
    }
}

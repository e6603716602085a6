/*
 * Feeds a ListView whose leading rows are pending shared-note requests with Accept and Reject
 * buttons, and whose remaining rows are the user's highlights and notes. setData supplies the list
 * and how many leading entries are requests. getItemViewType splits rows on that count, and
 * getView inflates and fills one of two layouts, styling them from the user settings held by
 * UserController. An Accept or Reject tap stores the tapped item and the decision in
 * mRequestedHighlightVo and _status, then sends them through KitabooServiceAPI with this adapter
 * as listener. requestCompleted records the outcome, lowers the shared-new-note count and asks the
 * fragment passed to setUgcHolderInstance to reload. A session-expiry error either shows a logout
 * alert or refreshes the token, after which the stored decision is sent again.
 */
package com.rentalio.bookreader.views.mydata;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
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

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboo.views.DividerView;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.AcceptCollaborationDataResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * The adapter is its own service listener, so network callbacks arrive in requestCompleted and
 * requestErrorOccured and read state left there by the button handlers in getView.
 */
public class NoteNotificationlistAdapter extends BaseAdapter implements Filterable, IServiceResponseListener {
    /**
     * View type values must lie in 0 to getViewTypeCount() - 1 for ListView recycling, so these
     * two constants are 1 and 0 with a count of 2.
     */
    private static final int ITEM_NOTIFICATION = 1;
    private static final int ITEM_NOTE = 0;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * One list holds both kinds of row: its first mNotificationCount entries are share requests
     * and the rest are highlights and notes.
     */
    private ArrayList<HighlightVO> mListofdata;
    /**
     * Only set through setUgcHolderInstance; the share and comment taps and a successful
     * accept/reject response call into it.
     */
    private UGCBaseDataFragment mUgcHolder;
    /**
     * Captured once in the constructor and used only for the font sizes; colors are read again
     * through UserController on every bind.
     */
    private UserSettingVO mUserSettingVO;
    /**
     * Icon font loaded from the file named by kitaboo_font_file_name; the accept, reject and
     * type-icon TextViews draw their constant texts with it.
     */
    private Typeface mTypeFace;
    /**
     * Number of leading rows drawn with the notification layout; 0 makes every row a note row.
     */
    int mNotificationCount;
    /**
     * Decision of the last tap, 1 for accept and 0 for reject; requestCompleted sends it again
     * after a token refresh.
     */
    private int _status;

    /**
     * Item of the notification row bound most recently; getView reads it right away to build the
     * requester's name line.
     */
    private HighlightVO userHighlightVo;

    /**
     * The notification item whose Accept or Reject button was tapped last.
     */
    private HighlightVO mRequestedHighlightVo;

    /**
     * The inflater and icon font are obtained once here and reused for every row that getView
     * inflates.
     */
    public NoteNotificationlistAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Font sizes read from this settings object keep the values it held at construction.
        mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
        mTypeFace = Typefaces.get(context,
                context.getResources().getString(R.string.kitaboo_font_file_name));
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to it show once
     * notifyDataSetChanged is called; notifycount must not exceed the list size for the split to
     * match the data.
     */
    public void setData(ArrayList<HighlightVO> listofdata, int notifycount) {
        mListofdata = listofdata;
        mNotificationCount = notifycount;
    }

    public ArrayList<HighlightVO> getData() {
        return mListofdata;
    }

    /**
     * Requires setData to have been called first, since mListofdata starts as null.
     */
    @Override
    public int getCount() {
        return mListofdata.size();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public Object getItem(int position) {
        return mListofdata.get(position);
    }

    /**
     * The row position doubles as the id, so ids are not stable across data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two types let ListView hand getView only a convertView inflated for the same type, so the
     * ViewHolder read from its tag has the fields that branch uses.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Positions below the count are requests. For example, with mNotificationCount 2 and five
     * entries, positions 0 and 1 use the notification layout and 2 to 4 the note layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < mNotificationCount) {
            return ITEM_NOTIFICATION;
        }
        return ITEM_NOTE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;

        // Notification rows show who shared a note and two round buttons to accept or reject it.
        if (type == ITEM_NOTIFICATION) {
            // A new row is inflated only when no recycled view is offered; its child views are
            // looked up once and kept in the holder set as its tag.
            if (convertView == null) {
                convertView = (View) mInflater
                        .inflate(R.layout.note_notification_list_item, parent, false);
                holder = new ViewHolder();
                holder.txtpersonname = (TextView) convertView
                        .findViewById(R.id.tvSharedwithName);
                holder.tvAccept = (TextView) convertView
                        .findViewById(R.id.btnAcceptShareId);
                holder.tvReject = (TextView) convertView
                        .findViewById(R.id.btnRejectShareId);
                holder.mViewNoteNotificationDivider = (View) convertView
                        .findViewById(R.id.listdividerStrip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Integer.parseInt throws NumberFormatException if the stored font size is not a whole
            // number.
            holder.txtpersonname
                    .setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            Integer.parseInt(mUserSettingVO
                                    .getDefaultPanelChapterFontSize()));

            holder.mViewNoteNotificationDivider
                    .setBackgroundColor(Color
                            .parseColor(UserController
                                            .getInstance(mContext).getUserSettings()
                                            .get_reader_default_panel_divider()
                            )
                    );

            // Only the last request row shows its divider strip, separating the request block from
            // the notes. With a count of 2 that is position 1.
            if (position == mNotificationCount - 1) {
                holder.mViewNoteNotificationDivider
                        .setVisibility(View.VISIBLE);
            } else {
                holder.mViewNoteNotificationDivider
                        .setVisibility(View.GONE);
            }

            // A null entry leaves the recycled row's previous text and listeners in place.
            if (mListofdata.get(position) != null) {
                userHighlightVo = mListofdata.get(position);
                holder.txtpersonname.setTypeface(holder.txtpersonname.getTypeface(),
                        Typeface.NORMAL);
                holder.txtpersonname.setTextColor(-13537655);
                holder.txtpersonname.setAllCaps(false);
                holder.tvAccept.setTypeface(mTypeFace);

                holder.tvAccept.setAllCaps(false);
                holder.tvAccept
                        .setText(PlayerUIConstants.UGC_NOTE_SHARE_ACCEPT_IC_TEXT);
                holder.tvAccept
                        .setTextColor(PlayerUIConstants.UGC_NOTE_SHARE_ACCEPT_IC_UNSELECTED_FC);
                // Both buttons carry the row's item as their tag and the tags are reset on every
                // bind, so a click handler reads the item the recycled view currently shows.
                holder.tvAccept.setTag(mListofdata.get(position));
                holder.tvReject.setTag(mListofdata.get(position));

                holder.tvReject.setTypeface(mTypeFace);
                holder.tvReject.setAllCaps(false);
                holder.tvReject
                        .setText(PlayerUIConstants.UGC_NOTE_SHARE_REJECT_IC_TEXT);
                holder.tvReject
                        .setTextColor(PlayerUIConstants.UGC_NOTE_SHARE_REJECT_IC_UNSELECTED_FC);

                holder.txtpersonname
                        .setTextColor(Color
                                .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .getReaderFont()
                                )
                        );
                holder.tvAccept
                        .setTextColor(Color
                                .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .get_reader_icon_color()
                                )
                        );
                holder.tvReject
                        .setTextColor(Color
                                .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .get_reader_icon_color()
                                )
                        );
                holder.tvAccept.setBackgroundDrawable(mContext
                        .getResources()
                        .getDrawable(
                                R.drawable.transparent
                        )
                );
                holder.tvReject.setBackgroundDrawable(mContext
                        .getResources()
                        .getDrawable(
                                R.drawable.transparent
                        )
                );
                // Both buttons get a circle drawable from Utils built with the reader icon color,
                // matching the icon text color set just above.
                holder.tvAccept
                        .setBackgroundDrawable(Utils
                                        .getCircleDrawableWithStroke(
                                                0,
                                                Color.parseColor(
                                                        UserController
                                                                .getInstance(
                                                                        mContext)
                                                                .getUserSettings()
                                                                .get_reader_icon_color()
                                                ),
                                                1
                                        )
                        );
                holder.tvReject
                        .setBackgroundDrawable(Utils
                                        .getCircleDrawableWithStroke(
                                                0,
                                                Color.parseColor(
                                                        UserController
                                                                .getInstance(
                                                                        mContext)
                                                                .getUserSettings()
                                                                .get_reader_icon_color()
                                                ),
                                                1
                                        )
                        );

                // Builds first name, last name and the share message. If any part of that throws,
                // the row falls back to the user name followed by the same message.
                try {
                    holder.txtpersonname
                            .setText(
                                    userHighlightVo.getCreatedByUserVO()
                                            .getFirstName()
                                            + " "
                                            + userHighlightVo.getCreatedByUserVO()
                                            .getLastName()
                                            + " "
                                            + mContext
                                            .getResources()
                                            .getString(
                                                    R.string.ugc_share_note_message
                                            )
                            );
                } catch (Exception e) {
                    holder.txtpersonname
                            .setText(
                                    userHighlightVo.getCreatedByUserVO()
                                            .getUserName()
                                            + " "
                                            + mContext
                                            .getResources()
                                            .getString(
                                                    R.string.ugc_share_note_message
                                            )
                            );
                }
                // A fresh listener is attached on each bind; it reads the item from the clicked
                // view's tag, not from position.
                holder.tvAccept
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (Utils.isOnline(mContext)) {
                                    // The decision and the item are stored before the request goes
                                    // out, because the token-refresh path in requestCompleted
                                    // replays them from these fields.
                                    _status = 1;
                                    mRequestedHighlightVo = (HighlightVO) v.getTag();
                                    // Sends the item's UGC id, decision 1 and the current user's
                                    // token; the reply comes back to requestCompleted or
                                    // requestErrorOccured on this adapter.
                                    KitabooServiceAPI.getObject().getServiceAdapter()
                                            .notifyUserSharedRequest(
                                                    ((HighlightVO) v.getTag())
                                                            .getUGCID(),
                                                    1,
                                                    UserController
                                                            .getInstance(mContext)
                                                            .getUserVO()
                                                            .getToken(),
                                                    NoteNotificationlistAdapter.this
                                            );
                                } else {
                                    // When offline nothing is sent and _status and
                                    // mRequestedHighlightVo keep their earlier values; the user
                                    // only sees a long centered toast.
                                    DialogUtils
                                            .displayToast(
                                                    mContext,
                                                    mContext.getResources()
                                                            .getString(
                                                                    R.string.network_not_available_msg
                                                            ),
                                                    Toast.LENGTH_LONG,
                                                    Gravity.CENTER
                                            );
                                }
                            }
                        }
                );
                // Mirrors the accept handler but stores and sends decision 0.
                holder.tvReject
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (Utils.isOnline(mContext)) {
                                    _status = 0;
                                    mRequestedHighlightVo = (HighlightVO) v.getTag();
                                    KitabooServiceAPI.getObject().getServiceAdapter()
                                            .notifyUserSharedRequest(
                                                    ((HighlightVO) v.getTag())
                                                            .getUGCID(),
                                                    0,
                                                    UserController
                                                            .getInstance(mContext)
                                                            .getUserVO()
                                                            .getToken(),
                                                    NoteNotificationlistAdapter.this
                                            );
                                } else {
                                    DialogUtils
                                            .displayToast(
                                                    mContext,
                                                    mContext.getResources()
                                                            .getString(
                                                                    R.string.network_not_available_msg
                                                            ),
                                                    Toast.LENGTH_LONG,
                                                    Gravity.CENTER
                                            );
                                }
                            }
                        }
                );
            }
        } else {
            // Note rows show the highlighted text, chapter, page and date, a type icon and share
            // and comment actions.
            if (convertView == null) {
                convertView = (View) mInflater
                        .inflate(R.layout.enterprise_ugc_item, parent, false);

                holder = new ViewHolder();
                holder.txttitle = (TextView) convertView
                        .findViewById(R.id.txttitle);
                holder.chapterName = (TextView) convertView
                        .findViewById(R.id.txtChapterName);
                holder.txtdate = (TextView) convertView
                        .findViewById(R.id.txtdate);
                holder.txtdata = (TextView) convertView
                        .findViewById(R.id.txthighlightdata);
                holder.imgnotetype = (TextView) convertView
                        .findViewById(R.id.btnresourcetype);
                // The icon font and caps setting never change per item, so they are applied once
                // when the row is inflated.
                holder.imgnotetype.setTypeface(mTypeFace);
                holder.imgnotetype.setAllCaps(false);
                holder.tvShare = (TextView) convertView
                        .findViewById(R.id.tvShare);
                holder.dividerView = (DividerView) convertView
                        .findViewById(R.id.dividerViewTop);

                // Pressed state uses the panel action color. It is added before the empty-state
                // entry because a StateListDrawable picks the first matching entry and an empty
                // state set matches every state.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(
                        new int[]{android.R.attr.state_pressed},
                        Utils.getRectAngleDrawable(
                                Color.parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .get_reader_default_panel_actions()
                                ),
                                new float[]{8F, 8F, 8F, 8F, 8F, 8F, 8F, 8F},
                                0,
                                0
                        )
                );
                // Default state: color 0, which is fully transparent, with the same corner values,
                // so only the fill changes on press.
                stateListDrawable
                        .addState(
                                new int[]{},
                                Utils.getRectAngleDrawable(
                                        0,
                                        new float[]{8F, 8F, 8F, 8F, 8F,
                                                8F, 8F, 8F
                                        },
                                        0, 0
                                )
                        );
                holder.tvShare.setBackgroundDrawable(stateListDrawable);

                // A separate drawable is built for tvComments, since one Drawable instance tracks
                // the state and bounds of a single view.
                StateListDrawable stateListDrawable2 = new StateListDrawable();
                stateListDrawable2
                        .addState(
                                new int[]{android.R.attr.state_pressed},
                                Utils.getRectAngleDrawable(
                                        Color.parseColor(UserController
                                                        .getInstance(
                                                                mContext)
                                                        .getUserSettings()
                                                        .get_reader_default_panel_actions()
                                        ),
                                        new float[]{8F, 8F, 8F, 8F, 8F,
                                                8F, 8F, 8F
                                        },
                                        0, 0
                                )
                        );
                stateListDrawable2
                        .addState(
                                new int[]{},
                                Utils.getRectAngleDrawable(
                                        0,
                                        new float[]{8F, 8F, 8F, 8F, 8F,
                                                8F, 8F, 8F
                                        },
                                        0, 0
                                )
                        );
                holder.tvComments = (TextView) convertView
                        .findViewById(R.id.tvComments);
                holder.tvComments
                        .setBackgroundDrawable(stateListDrawable2);

                holder.tvCommentsIcon = (TextView) convertView
                        .findViewById(R.id.iconComments);
                holder.tvCommentsIcon.setTypeface(mTypeFace);
                holder.tvCommentsIcon.setAllCaps(false);

                holder.tvShareIcon = (TextView) convertView
                        .findViewById(R.id.iconShare);
                holder.tvShareIcon.setTypeface(mTypeFace);
                holder.tvShareIcon.setAllCaps(false);

                // Inflate-time share colors; note rows owned by the user recolor them on each bind
                // according to the share count.
                holder.tvShareIcon
                        .setTextColor(Color
                                .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings().get_reader_default_panel_actions()
                                )
                        );
                holder.tvShare
                        .setTextColor(Color
                                .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings().get_reader_default_panel_actions()
                                )
                        );
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Font sizes are applied on every bind, so a recycled row takes the sizes from
            // mUserSettingVO whichever item it held before.
            holder.txttitle
                    .setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            Integer.parseInt(mUserSettingVO
                                    .getDefaultPanelChapterFontSize()
                            )
                    );
            holder.chapterName
                    .setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            Integer.parseInt(mUserSettingVO
                                    .getDefaultPanelChapterFontSize()
                            )
                    );

            holder.txtdate
                    .setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            Integer.parseInt(mUserSettingVO
                                    .getDefaultPanelPageFontSize()
                            )
                    );
            holder.txtdata
                    .setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            Integer.parseInt(mUserSettingVO
                                    .getDefaultPanelPageFontSize()
                            )
                    );

            // The divider is hidden under the last entry of the whole list; with five entries that
            // is position 4.
            if ((mListofdata.size() - 1) == position) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            // A null entry leaves this recycled row's texts as they were; only sizes, divider and
            // nothing else are updated.
            if (mListofdata.get(position) != null) {
                HighlightVO txtvo = mListofdata.get(position);

                // Adds italic to the title's current typeface on each bind.
                holder.txttitle.setTypeface(holder.txttitle.getTypeface(),
                        Typeface.ITALIC);
                holder.txttitle
                        .setTextColor(Color
                                .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .getmReaderDefaultPanelHighlightData()
                                )
                        );
                holder.chapterName
                        .setTextColor(Color
                                .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .get_reader_default_panel_metadata()
                                )
                        );
                holder.txtdate
                        .setTextColor(Color
                                .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .get_reader_default_panel_metadata()
                                )
                        );

                holder.txtdata
                        .setTextColor(Color
                                .parseColor(UserController
                                                .getInstance(mContext)
                                                .getUserSettings()
                                                .get_reader_default_panel_color()
                                )
                        );

                // Sets the share and comment visibility first; the highlight and note branches
                // below run afterwards, so their visibility changes take precedence.
                checkForItemVisibility(holder, txtvo);
                // An empty note string marks a plain highlight, a non-empty one a note.
                if (txtvo.getNoteData() != null) {
                    // Highlights get chapter, page and date text and a type icon, with the share
                    // and comment actions hidden further down.
                    if (txtvo.getNoteData().equals("")) {// For Highlight
                        holder.txtdata.setVisibility(View.GONE);
                        holder.chapterName.setText(mContext
                                .getResources().getString(
                                        R.string.ugc_mydata_chapter_label)
                                + " "
                                + txtvo.getChapterName());
                        // Stays false when the creator is unknown, so such items are drawn
                        // read-only.
                        boolean isEditEnabled = false;
                        if (txtvo.getCreatedByUserVO() != null) {
                            if (txtvo.getCreatedByUserVO().getUserID() == UserController
                                    .getInstance(mContext).getUserVO()
                                    .getUserID()) {
                                isEditEnabled = true;
                            } else {
                                isEditEnabled = false;
                            }
                        }
                        // Owner rows show page label, folio id, two spaces and the date formatted
                        // by Utils with a 12-hour time, AM/PM marker, day, short month and
                        // four-digit year.
                        if (isEditEnabled) {
                            holder.txtdate
                                    .setText(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.ugc_mydata_page_label)
                                            + " "
                                            + txtvo.getFolioID()
                                            + "  "
                                            + Utils.getDateInLocalFormat(
                                            txtvo.getDateTime(),
                                            "hh:mm a dd MMM yyyy"));
                            // Stored colors are hex digits without a leading '#'. Matching the
                            // highlight_impotant_color string picks the important-item background;
                            // for example a stored color "ff0000" that does not match is parsed as
                            // "#ff0000".
                            if (txtvo
                                    .getColor()
                                    .equals(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.highlight_impotant_color))) {
                                holder.imgnotetype
                                        .setTextColor(Color
                                                .parseColor("#"
                                                        + mContext
                                                        .getResources()
                                                        .getString(
                                                                R.string.highlight_impotant_color)));
                                holder.imgnotetype
                                        .setBackgroundColor(PlayerUIConstants.UD_H_IC_IMP_BGC);
                            } else {
                                holder.imgnotetype
                                        .setTextColor(Color
                                                .parseColor("#"
                                                        + txtvo.getColor()));
                                holder.imgnotetype
                                        .setBackgroundColor(PlayerUIConstants.UD_H_IC_NORMAL_BGC);
                            }
                        } else {
                            // For someone else's item the creator is looked up by id in the book
                            // data held by GlobalDataManager; a missing creator or no match leaves
                            // userVo null.
                            IUser userVo = null;
                            if (txtvo.getCreatedByUserVO() != null) {
                                userVo = GlobalDataManager
                                        .getInstance()
                                        .getLocalBookData()
                                        .getUserVO(
                                                txtvo.getCreatedByUserVO()
                                                        .getUserID());
                            }
                            // With a known creator the date line is prefixed with the shared-by
                            // label and the creator's first and last name.
                            if (userVo != null) {
                                holder.txtdate
                                        .setText(mContext
                                                .getResources()
                                                .getString(
                                                        R.string.ugc_mydata_shared_by_label)
                                                + " "
                                                + userVo.getFirstName()
                                                + " "
                                                + userVo.getLastName()
                                                + " "
                                                + mContext
                                                .getResources()
                                                .getString(
                                                        R.string.ugc_mydata_page_label)
                                                + txtvo.getFolioID()
                                                + "  "
                                                + Utils.getDateInLocalFormat(
                                                txtvo.getDateTime(),
                                                "hh:mm a dd MMM yyyy"));
                            } else {
                                holder.txtdate
                                        .setText(mContext
                                                .getResources()
                                                .getString(
                                                        R.string.ugc_mydata_page_label)
                                                + " "
                                                + txtvo.getFolioID()
                                                + "  "
                                                + Utils.getDateInLocalFormat(
                                                txtvo.getDateTime(),
                                                "hh:mm a dd MMM yyyy"));
                            }
                            // Items not owned by the user get the read-only icon colors, whatever
                            // color they were stored with.
                            holder.imgnotetype
                                    .setTextColor(PlayerUIConstants.UD_H_IC_READ_ONLY_FC);
                            holder.imgnotetype
                                    .setBackgroundColor(PlayerUIConstants.UD_H_IC_READ_ONLY_BGC);
                        }
                        // The highlight row clears the note text and hides all four share and
                        // comment views, overriding what checkForItemVisibility set.
                        holder.txtdata.setText("");
                        holder.txttitle.setText(txtvo.getHighlightedText());
                        holder.imgnotetype
                                .setText("e");
                        holder.tvComments.setVisibility(View.GONE);
                        holder.tvShare.setVisibility(View.GONE);
                        holder.tvCommentsIcon.setVisibility(View.GONE);
                        holder.tvShareIcon.setVisibility(View.GONE);
                    } else {// For Notes
                        // Notes show their text and a count of shares and comments.
                        holder.txtdata.setVisibility(View.VISIBLE);
                        holder.txttitle.setText(txtvo.getHighlightedText());
                        holder.chapterName.setText(mContext
                                .getResources().getString(
                                        R.string.ugc_mydata_chapter_label)
                                + " "
                                + txtvo.getChapterName());

                        // A start index of -1 selects the TB_STICKYNOTE_IC_TEXT icon; any other
                        // index selects SN_TEXT_IC_TEXT.
                        if (txtvo.getStartIndex() != -1) {
                            holder.imgnotetype
                                    .setText(PlayerUIConstants.SN_TEXT_IC_TEXT);
                        }
                        else {
                            holder.imgnotetype
                                    .setText(PlayerUIConstants.TB_STICKYNOTE_IC_TEXT);
                        }
                        // Same owner check as for highlights: true only when the creator is known
                        // and has the signed-in user's id.
                        boolean isEditEnabled = false;
                        if (txtvo.getCreatedByUserVO() != null) {
                            if (txtvo.getCreatedByUserVO().getUserID() == UserController
                                    .getInstance(mContext).getUserVO()
                                    .getUserID()) {
                                isEditEnabled = true;
                            } else {
                                isEditEnabled = false;
                            }
                        }
                        if (isEditEnabled) {
                            holder.txtdate
                                    .setText(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.ugc_mydata_page_label)
                                            + " "
                                            + txtvo.getFolioID()
                                            + "  "
                                            + Utils.getDateInLocalFormat(
                                            txtvo.getDateTime(),
                                            "hh:mm a dd MMM yyyy"));
                            // For notes the important color fills the background and the icon
                            // takes a fixed foreground, the reverse of how highlights use it.
                            if (txtvo
                                    .getColor()
                                    .equals(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.highlight_impotant_color))) {
                                holder.imgnotetype
                                        .setTextColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_FC);
                                holder.imgnotetype
                                        .setBackgroundColor(Color
                                                .parseColor("#"
                                                        + mContext
                                                        .getResources()
                                                        .getString(
                                                                R.string.highlight_impotant_color)));
                            } else {
                                holder.imgnotetype
                                        .setTextColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_FC);
                                holder.imgnotetype
                                        .setBackgroundColor(Color
                                                .parseColor("#"
                                                        + txtvo.getColor()));
                            }

                            // Shows the share label and the number of entries in
                            // getUserShareColl(); with three entries it reads the share string, a
                            // space and 3.
                            holder.tvShare
                                    .setText(
                                            mContext
                                                    .getString(R.string.share)
                                                    + " " +
                                                    txtvo.getUserShareColl().size()
                                    );
                            // No shares keeps the action color; one or more switches the share
                            // icon and label to the metadata color.
                            if (txtvo.getUserShareColl().size() == 0) {
                                holder.tvShareIcon
                                        .setTextColor(Color
                                                .parseColor(UserController
                                                                .getInstance(
                                                                        mContext)
                                                                .getUserSettings()
                                                                .get_reader_default_panel_actions()
                                                )
                                        );
                                holder.tvShare
                                        .setTextColor(Color
                                                .parseColor(UserController
                                                                .getInstance(
                                                                        mContext)
                                                                .getUserSettings()
                                                                .get_reader_default_panel_actions()
                                                )
                                        );
                            } else {
                                holder.tvShareIcon
                                        .setTextColor(Color
                                                .parseColor(UserController
                                                                .getInstance(
                                                                        mContext)
                                                                .getUserSettings()
                                                                .get_reader_default_panel_metadata()
                                                )
                                        );
                                holder.tvShare
                                        .setTextColor(Color
                                                .parseColor(UserController
                                                                .getInstance(
                                                                        mContext)
                                                                .getUserSettings()
                                                                .get_reader_default_panel_metadata()
                                                )
                                        );
                            }
                        } else {
                            // Non-owner notes follow the same creator lookup as highlights to
                            // build the shared-by date line.
                            IUser userVo = null;
                            if (txtvo.getCreatedByUserVO() != null) {
                                userVo = GlobalDataManager
                                        .getInstance()
                                        .getLocalBookData()
                                        .getUserVO(
                                                txtvo.getCreatedByUserVO()
                                                        .getUserID());
                            }
                            if (userVo != null) {
                                holder.txtdate
                                        .setText(mContext
                                                .getResources()
                                                .getString(
                                                        R.string.ugc_mydata_shared_by_label)
                                                + " "
                                                + userVo.getFirstName()
                                                + " "
                                                + userVo.getLastName()
                                                + " "
                                                + mContext
                                                .getResources()
                                                .getString(
                                                        R.string.ugc_mydata_page_label)
                                                + " "
                                                + txtvo.getFolioID()
                                                + "  "
                                                + Utils.getDateInLocalFormat(
                                                txtvo.getDateTime(),
                                                "hh:mm a dd MMM yyyy"));
                            } else {
                                holder.txtdate
                                        .setText(mContext
                                                .getResources()
                                                .getString(
                                                        R.string.ugc_mydata_page_label)
                                                + " "
                                                + txtvo.getFolioID()
                                                + "  "
                                                + Utils.getDateInLocalFormat(
                                                txtvo.getDateTime(),
                                                "hh:mm a dd MMM yyyy"));
                            }
                            // Read-only icon colors mark notes the user cannot edit.
                            holder.imgnotetype
                                    .setTextColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_FC);
                            holder.imgnotetype
                                    .setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_BGC);
                            // For INSTRUCTOR or LEARNER roles a shared note hides share but shows
                            // comments, undoing the comment hiding checkForItemVisibility applies
                            // to non-owners.
                            if (UserController.getInstance(mContext)
                                    .getUserVO().getRoleName()
                                    .equalsIgnoreCase("INSTRUCTOR") || UserController.getInstance(mContext)
                                    .getUserVO().getRoleName()
                                    .equalsIgnoreCase("LEARNER")) {
                                holder.tvShare
                                        .setVisibility(View.GONE);
                                holder.tvShareIcon
                                        .setVisibility(View.GONE);
                                holder.tvCommentsIcon
                                        .setVisibility(View.VISIBLE);
                                holder.tvComments
                                        .setVisibility(View.VISIBLE);
                            }
                        }

                        // Comment count text, built like the share count from
                        // getCommentVos().size().
                        holder.tvComments
                                .setText(
                                        mContext
                                                .getString(R.string.TotalComments)
                                                + " " +
                                                txtvo.getCommentVos().size()
                                );
                        // Zero comments keeps the action color; any comments switch the icon and
                        // label to the metadata color.
                        if (txtvo.getCommentVos().size() == 0) {
                            holder.tvCommentsIcon
                                    .setTextColor(Color
                                            .parseColor(UserController
                                                            .getInstance(mContext)
                                                            .getUserSettings()
                                                            .get_reader_default_panel_actions()
                                            )
                                    );
                            holder.tvComments
                                    .setTextColor(Color
                                            .parseColor(UserController
                                                            .getInstance(mContext)
                                                            .getUserSettings()
                                                            .get_reader_default_panel_actions()
                                            )
                                    );
                        } else {
                            holder.tvCommentsIcon
                                    .setTextColor(Color
                                            .parseColor(UserController
                                                            .getInstance(mContext)
                                                            .getUserSettings()
                                                            .get_reader_default_panel_metadata()
                                            )
                                    );
                            holder.tvComments
                                    .setTextColor(Color
                                            .parseColor(UserController
                                                            .getInstance(mContext)
                                                            .getUserSettings()
                                                            .get_reader_default_panel_metadata()
                                            )
                                    );
                        }

                        holder.txtdata.setVisibility(View.VISIBLE);
                        holder.txtdata.setText(txtvo.getNoteData());

                        // The share and comment listeners capture position and look the item up in
                        // mListofdata at click time, then hand it to mUgcHolder, which must be set
                        // by then.
                        holder.tvShare.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mUgcHolder
                                        .openUgcItemSharingScreen(mListofdata
                                                .get(position));
                            }
                        });

                        holder.tvComments
                                .setOnClickListener(new View.OnClickListener() {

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
     * Handles both the accept/reject reply and a token-refresh reply; other request types are
     * ignored.
     */
    @Override
    public void requestCompleted(IServiceResponse response) {
        if (response.getResponseRequestType().equals(Constants.SERVICETYPES.ACCEPT_COLLABORATION_DATA_REQUSET)) {
            AcceptCollaborationDataResponse responseObj = (AcceptCollaborationDataResponse) response;
            // An unsuccessful reply changes nothing locally and shows no message.
            if (responseObj.isSuccess()) {
                String readStatus = "";
                // The status echoed by the server decides the flag stored in the database: 1 gives
                // "Y", any other value gives "R".
                if (responseObj.getStatus() == 1) {
                    readStatus = "Y";
                } else {
                    readStatus = "R";
                }
                // Records the action for this UGC id and the signed-in user, so the item is no
                // longer listed as a pending request on reload.
                DBController.getInstance(mContext).getManager()
                        .updateActionTakenForHighlights(responseObj.getUgcID(), readStatus,
                                UserController.getInstance(mContext).getUserVO().getUserID());
                // One request was handled, so the shared-new-note count drops by one; nothing here
                // stops it going below zero.
                int newCount = GlobalDataManager.getInstance()
                        .getLocalBookData().getSharedNewNoteCount() - 1;
                GlobalDataManager.getInstance().getLocalBookData()
                        .setSharedNewNoteCount(newCount);
                // The page assets and other listeners are refreshed before the fragment rebuilds
                // this list through upDateData.
                GlobalDataManager.getInstance().refreshAssestOnPage();

                GlobalDataManager.getInstance().broadcastRefresh();
                mUgcHolder.upDateData();
            }

        } else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
            // The refreshed user data, including the new token, is saved before the replay so the
            // replay reads the new token through UserController.
            RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
            DBController.getInstance(mContext).getManager().updateUserToken(responseObj.getUserVO());
            // The callback type is the failed request's type name passed to refreshUserToken in
            // requestErrorOccured, so only a refresh triggered by an accept/reject failure is
            // replayed.
            if (responseObj.getCallbackRequestType().equalsIgnoreCase(Constants.SERVICETYPES.ACCEPT_COLLABORATION_DATA_REQUSET.toString())) {
                // Re-sends the accept/reject decision after a token refresh. It uses _status and
                // mRequestedHighlightVo, so it replays the last decision tapped against the
                // notification item it was tapped on.
                KitabooServiceAPI.getObject().getServiceAdapter().notifyUserSharedRequest(mRequestedHighlightVo.getUGCID(), _status,
                        UserController.getInstance(mContext).getUserVO()
                                .getToken(), this);
            }
        }
    }

    /**
     * Only errors from the accept/reject request are examined; a null exception shows the generic
     * message and any other request type is ignored.
     */
    @Override
    public void requestErrorOccured(ServiceException response) {
        if (response != null) {
            if (response.getResponseRequestType().equals(Constants.SERVICETYPES.ACCEPT_COLLABORATION_DATA_REQUSET)) {
                if (response != null) {
                    ServiceException exceptionObj = (ServiceException) response;
                    // Without invalid-field details the error cannot be classified, so the generic
                    // message for code 400 is shown and nothing is retried.
                    if (exceptionObj.getInvalidFields() == null) {
                        DialogUtils.displayToast(mContext, Utils.getMessageForError(mContext, 400), Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    if (exceptionObj.getInvalidFields().isEmpty()) {
                        DialogUtils.displayToast(mContext, Utils.getMessageForError(mContext, 400), Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    // Only the first entry of the invalid-fields map is examined; its value is the
                    // error code compared below.
                    Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet().iterator().next();
                    // With auto log-off enabled a session expiry ends the session through the
                    // alert; otherwise the token is refreshed and the request replayed from
                    // requestCompleted.
                    if (UserController.getInstance(mContext).getUserSettings().getIsAutoLogOffEnabled()) {
                        if (entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE) {
                            showSessionExpiredAlert();
                        }
                    } else {
                        if (entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE) {
                            // The failed request's type name travels with the refresh as its
                            // callback type, which requestCompleted matches before replaying.
                            if (!response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
                                KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(mContext).getUserVO().getToken(),
                                        response.getResponseRequestType().toString(), this);
                            }
                        }
                    }
                    // Connection errors (connectionerror 1001 to 1003) and other refusals get the
                    // generic message; only a session expiry is handled above.
                    if (entry.getValue() != Constants.SESSION_EXPIRE_ERRORCODE) {
                        DialogUtils.displayToast(mContext, Utils.getMessageForError(mContext, 400), Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                }

            }
        } else {
            // A null exception carries no request type, so only the generic message is shown.
            DialogUtils.displayToast(mContext, Utils.getMessageForError(mContext, 400), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Shows an OK alert whose button logs the user out in the local database and then starts the
     * launcher activity through Utils.
     */
    public void showSessionExpiredAlert() {
        DialogUtils.showOKAlert(
                new View(mContext),
                1,
                mContext,
                mContext.getResources().getString(
                        R.string.alert_error
                ),
                mContext.getResources().getString(
                        R.string.alert_session_expired
                ),
                new OnDialogOkActionListner() {
                    @Override
                    public void onOKClick(View v) {
                        // The user id is read before the launcher starts, while UserController
                        // still holds the signed-in user.
                        DBController.getInstance(mContext)
                                .getManager()
                                .logoutUserByID(
                                        UserController
                                                .getInstance(
                                                        mContext)
                                                .getUserVO()
                                                .getUserID()
                                );
                        Utils.startLauncherActivity(mContext);
                    }
                }
        );
    }

    /**
     * Must be called before any share or comment tap or successful accept/reject reply, since
     * those call into the fragment without a null check.
     */
    public void setUgcHolderInstance(UGCBaseDataFragment ugcHolder) {
        mUgcHolder = ugcHolder;
    }

    /**
     * One holder type serves both layouts; a holder only has the fields its layout's inflate
     * branch assigned, and the others stay null.
     */
    static class ViewHolder {
        TextView txttitle;
        TextView txtdate;
        TextView chapterName;
        TextView txtdata;
        TextView tvReject;
        TextView tvAccept;
        TextView tvShare;
        TextView imgnotetype;
        TextView txtpersonname;
        DividerView dividerView;
        TextView tvComments;
        TextView tvCommentsIcon;
        TextView tvShareIcon;
        View mViewNoteNotificationDivider;
    }

    /**
     * Only delegates to BaseAdapter, so the ListView re-reads getCount and getView.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Shows share and comment actions when a class is associated or more than one class is listed;
     * otherwise share is hidden, and comments too for the LEARNER role. Comments are then hidden
     * for items created by someone else.
     */
    private void checkForItemVisibility(ViewHolder holder, HighlightVO txtvo) {
        // Both conditions must hold to hide sharing: no class association and a class list of at
        // most one entry, including an empty list.
        if (!GlobalDataManager.getInstance()
                .getLocalBookData().IsClassAssociated()
                && GlobalDataManager
                .getInstance().getLocalBookData()
                .getClassList().size() <= 1) {
            holder.tvShare
                    .setVisibility(View.GONE);
            holder.tvShareIcon
                    .setVisibility(View.GONE);
            // Only LEARNER loses comments here; other roles keep whatever visibility the recycled
            // row had for comments.
            if (UserController
                    .getInstance(mContext)
                    .getUserVO()
                    .getRoleName()
                    .equalsIgnoreCase(
                            "LEARNER")) {
                holder.tvComments
                        .setVisibility(View.GONE);
                holder.tvCommentsIcon
                        .setVisibility(View.GONE);
            }
        } else {
            holder.tvComments
                    .setVisibility(View.VISIBLE);
            holder.tvCommentsIcon
                    .setVisibility(View.VISIBLE);
            holder.tvShare
                    .setVisibility(View.VISIBLE);
            holder.tvShareIcon
                    .setVisibility(View.VISIBLE);
        }

        // Runs after both branches above, so a non-owner never sees comments at this point, though
        // getView can show them again afterwards.
        if (!isSameUser(txtvo)) {
            holder.tvComments
                    .setVisibility(View.GONE);
            holder.tvCommentsIcon
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only when the item and its creator are known and the creator's id differs from
     * the signed-in user's; a null item or unknown creator counts as the same user.
     */
    private boolean isSameUser(HighlightVO _data) {
        boolean isSameUser = true;
        if (_data != null) {
            if (_data.getCreatedByUserVO() != null) {
                if (_data.getCreatedByUserVO().getUserID() == UserController
                        .getInstance(mContext).getUserVO()
                        .getUserID()) {
                    isSameUser = true;
                } else {
                    isSameUser = false;
                }
            }
        }
        return isSameUser;
    }

}

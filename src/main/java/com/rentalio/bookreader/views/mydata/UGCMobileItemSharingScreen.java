/*
 * Shows one saved highlight or note and lets the user pick members of a class to share it with.
 * onCreate finds the highlight by the local ID and page passed in the intent extras.
 * setUgcItemData then fills the preview and builds the recipient rows for the first class, and
 * picking another class in the spinner rebuilds the rows through prepareLists. Row taps go through
 * toggleItem, which keeps section header rows and member rows in step, while users who already
 * share the note start ticked and locked. Pressing Share merges the ticked users into the
 * highlight's share set via updateSharedUserList and, if anything new was added, updates page
 * counters and writes the record through DBController before closing.
 */
package com.rentalio.bookreader.views.mydata;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.stickynote.StickyNoteShareAdapter;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.ListItemUserDAO;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.interfaces.IUser;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Serves as its own click, spinner-selection and database-completion listener, so every handler
 * below reads and writes the same fields.
 */
public class UGCMobileItemSharingScreen extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, IDBActionCompleteListener
{

    private Button                         mBtnCancel;

    private Button                         mBtnShare;

    private ListView                       mSharingMiddleContainer;

    private TextView                       mTxtdate;

    private TextView                       mTxtdata;

    private TextView                       mChapterName;

    private TextView                       mImgnotetype;

    private Typeface                       mTypeFace;

    private TextView                       mTxttitle;

    /**
     * The highlight being shared; stays null when no highlight on the page matches the passed ID,
     * in which case the preview stays blank and no rows start ticked.
     */
    private HighlightVO                    mSharingData               = null;

    private TextView                       mTitle;

    private TextView                       mBackBtnArrow;

    private TextView                       mShareText;

    private View                           mDivider;

    private RelativeLayout                 mMainLayout;

    private LinearLayout                   mBackButtonHolder;

    private LinearLayout                   mBottomButtonHolder;

    private LinearLayout                   mClassesDropDownContainer;

    /**
     * Rows shown in the list, ordered teacher header, teachers, student header, students;
     * prepareLists replaces it with a new list on every class change, so the adapter must be
     * handed the new list each time.
     */
    private ArrayList<ListItemUserDAO>     mSharedUserlist            = new ArrayList<ListItemUserDAO>();

    /**
     * Set once any ticked row adds a new ID to the share set and never cleared, so IDs folded in
     * while switching classes still cause a save when Share is pressed.
     */
    private boolean                        mSharePending              = false;

    private Spinner                        mClassesSpinner;

    private ClassesSpinnerAdapter          mClassesSpinnerAdp;

    private StickyNoteShareAdapter         mAdapter;

    /**
     * Class whose members are listed; set only when the class list is non-empty, and read by
     * updateSharedUserList to expand instructor rows into every instructor member.
     */
    UserClassVO                            mCurrentSelectedClass;

    /**
     * Becomes the list's empty view when the first class yields no recipients.
     */
    private TextView                       noGroup;

    /**
     * Learner rows of the current class without their header; rebuilt by prepareLists and read by
     * isAllSelected to decide the student header's tick.
     */
    ArrayList<ListItemUserDAO>             studentList                = new ArrayList<ListItemUserDAO>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A missing preference yields "", so the portrait lock applies only when the stored player
        // type is the mobile player and the device is also a phone-type device.
        String strPlayerType = Utils.getSharedPreferenceStringValue(getApplicationContext(), "myPrefs", Constants.PLAYER_TYPE, "");
        if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString()) && Utils.IsDeviceTypeMobile(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.share_ugcitem_mobile_layout);

        mMainLayout = (RelativeLayout) findViewById(R.id.mainlayout);

        mMainLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_default_panel_background()));

        mBackButtonHolder = (LinearLayout) findViewById(R.id.backBtnHolder);

        mBackButtonHolder.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getReaderFooter()));

        mBottomButtonHolder = (LinearLayout) findViewById(R.id.bottomBtnsHolder);

        mBottomButtonHolder.setBackgroundColor(Color.WHITE);

        mBackBtnArrow = (TextView) findViewById(R.id.backBtnTV);
        mBackBtnArrow.setOnClickListener(this);

        mDivider = (View) findViewById(R.id.divider2);
        mDivider.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getReaderFooter()));

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color()));

        // Without extras the lookup below runs with ID 0 and an empty page range.
        long _id = 0;
        String mPgRange = "";
        Bundle extra = getIntent().getExtras();
        if (extra != null)
        {
            _id = extra.getLong("HIGHLIGHT_ID");
            mPgRange = extra.getString("FOLIO_ID");
        }

        // Scans the highlights on that page for this user and book and keeps the first whose local
        // ID equals the passed ID; with no match mSharingData stays null.
        for (HighlightVO highLightVO : DBController.getInstance(this).getManager().getHighlighDataOnPage(UserController.getInstance(this).getUserVO().getUserID(), mPgRange,
                GlobalDataManager.getInstance().getLocalBookData().getBookID()))
        {
            if (_id == highLightVO.getLocalID())
            {
                mSharingData = highLightVO;
                break;
            }

        }

        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnShare = (Button) findViewById(R.id.btnShare);
        // Only Cancel gets a listener here; Share is wired later by setShareButtonClickListner,
        // and only when there are recipients.
        mBtnCancel.setOnClickListener(this);

        mSharingMiddleContainer = (ListView) findViewById(R.id.note_share_middle_container);
        mClassesDropDownContainer = (LinearLayout) findViewById(R.id.classesDropDownContainer);

        mTxttitle = (TextView) findViewById(R.id.txttitle);
        mChapterName = (TextView) findViewById(R.id.txtChapterName);
        mTxtdate = (TextView) findViewById(R.id.txtdate);
        mTxtdata = (TextView) findViewById(R.id.txthighlightdata);
        mBtnCancel.setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().getReaderFont()));
        mBtnShare.setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));

        noGroup = (TextView) findViewById(R.id.noUserInGroup);
        mImgnotetype = (TextView) findViewById(R.id.btnresourcetype);
        mClassesSpinner = (Spinner) findViewById(R.id.classesSpinner);
        mShareText = (TextView) findViewById(R.id.shareThisNoteWithLableTV);

        // Changing the class in the spinner calls onItemSelected, which rebuilds the rows for that
        // class.
        mClassesSpinnerAdp = new ClassesSpinnerAdapter(this);
        mClassesSpinnerAdp.setData(GlobalDataManager.getInstance().getLocalBookData().getClassList());
        mClassesSpinner.setAdapter(mClassesSpinnerAdp);
        mClassesSpinner.setOnItemSelectedListener(this);
        

        // Both branches make the class drop-down visible; the non-instructor branch also forces
        // the spinner clickable, focusable and enabled.
        if (UserController.getInstance(this).getUserVO().getRoleName().equalsIgnoreCase("INSTRUCTOR"))
        {
            mClassesDropDownContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            mClassesDropDownContainer.setVisibility(View.VISIBLE);
            mClassesSpinner.setClickable(true);
            mClassesSpinner.setFocusableInTouchMode(true);
            mClassesSpinner.setEnabled(true);

        }
        setUpIconFonts();
        // Must run after every view is found and the spinner adapter exists, because it fills the
        // preview, builds the rows and creates the mAdapter that toggleItem relies on.
        setUgcItemData(mSharingData);
        
        mSharingMiddleContainer.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Individual instructor rows ignore taps, so teachers can only be picked all
                // together through their header; every other row goes to toggleItem.
                if (mSharedUserlist.get(position).getRoleName().equalsIgnoreCase("INSTRUCTOR"))
                {
                    if (mSharedUserlist.get(position).isSection())
                        toggleItem(position);

                }
                else
                    toggleItem(position);
            }
        });
    }

    /**
     * Flips the tapped row's tick, or for a section header the ticks of its whole group; a row
     * disabled because it is already shared is left unchanged, but the student header and the list
     * are still refreshed.
     */
    private void toggleItem(int position)
    {
        if (mSharedUserlist.get(position).isEnabled())
        {

            // Instructor header: sets every instructor row, header included, to the opposite of
            // the header's tick, so tapping an unticked header ticks all teachers.
            if (mSharedUserlist.get(position).getRoleName().equalsIgnoreCase("INSTRUCTOR") && mSharedUserlist.get(position).isSection())
            {
                if (mSharedUserlist.get(position).isSelected())
                {
                    for (ListItemUserDAO userDao : mSharedUserlist)
                    {
                        if (userDao.getRoleName().equalsIgnoreCase("INSTRUCTOR"))
                        {
                            userDao.setSelected(false);
                        }
                    }
                }
                else
                {
                    for (ListItemUserDAO userDao : mSharedUserlist)
                    {
                        if (userDao.getRoleName().equalsIgnoreCase("INSTRUCTOR"))
                        {
                            userDao.setSelected(true);
                        }
                    }
                }
            }
            else if (mSharedUserlist.get(position).getRoleName().equalsIgnoreCase("LEARNER") && mSharedUserlist.get(position).isSection())
            {
                if (mSharedUserlist.get(position).isSelected())
                {
                    toggleStudent(false);
                }
                else
                {
                    toggleStudent(true);
                }
            }
            else
            {
                if (mSharedUserlist.get(position).isSelected())
                    mSharedUserlist.get(position).setSelected(false);
                else
                    mSharedUserlist.get(position).setSelected(true);
            }
        }
        // Re-derives the student header's tick after any change, so ticking the last unticked
        // student also ticks the header.
        setAllStudentSelection();
        mAdapter.setData(mSharedUserlist);
        mAdapter.notifyDataSetChanged();

    }

    public void onClick(View v)
    {

        // Back and Cancel close without saving; disabling the buttons first keeps a second tap
        // from acting while the activity finishes.
        if (v.getId() == mBackBtnArrow.getId())
        {
            disableButtons();
            finish();
        }
        else if (v.getId() == mBtnCancel.getId())
        {
            disableButtons();
            finish();

        }
        else if (v.getId() == mBtnShare.getId())
        {
            // The share set is saved before finishing, and the refresh broadcast goes out after
            // the database update has been issued.
            updateSharedUserList(true);
            disableButtons();
            finish();
            GlobalDataManager.getInstance().broadcastRefresh();

        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Every close path calls finish, so each one gets this slide-out transition.
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
    }

    /**
     * With isSaveInDB false, as on a class switch, ticked rows are only merged into the
     * highlight's share set of int user IDs; with true the record may also be persisted. Nothing
     * happens when there is no highlight or no rows.
     */
    private void updateSharedUserList(boolean isSaveInDB)
    {
        boolean sharing = false;
        if (mSharingData != null && (mSharedUserlist != null && mSharedUserlist.size() > 0))
        {
            // Here the role is compared case-sensitively. An instructor in a class with
            // teacher-student sharing automatically adds every other instructor of the class, and
            // each new ID sets the local flag even when no row is ticked. mCurrentSelectedClass is
            // set whenever rows exist.
            if (UserController.getInstance(this).getUserVO().getRoleName().equals("INSTRUCTOR") && isSaveInDB && mCurrentSelectedClass.isNoteTeacherStudentSharing())
            {
                for (IUser user : mCurrentSelectedClass.getStudentList())
                {
                    if (user.getRoleName().equalsIgnoreCase("INSTRUCTOR"))
                    {
                        if (user.getUserID() != UserController.getInstance(this).getUserVO().getUserID())
                        {
                            if (!mSharingData.getUserShareColl().contains((int) user.getUserID()))
                            {
                                mSharingData.getUserShareColl().add((int) user.getUserID());
                                sharing = true;
                            }
                        }

                    }
                }

            }

            for (ListItemUserDAO vo : mSharedUserlist)
            {
                // A ticked row counts only when it adds an ID not yet in the set, so pre-ticked
                // existing recipients alone cause no save.
                if (vo.isSelected())
                {
                    // A ticked instructor row, header or member, expands to all instructor members
                    // of the class; IDs are cast to int to match the set, and HashSet.add returns
                    // false for duplicates, so only new IDs set mSharePending.
                    if (vo.getRoleName().equalsIgnoreCase("INSTRUCTOR"))
                    {
                        for (IUser user : mCurrentSelectedClass.getStudentList())
                        {
                            if (user.getRoleName().equalsIgnoreCase("INSTRUCTOR"))
                            {
                                if (mSharingData.getUserShareColl().add((int) user.getUserID()))
                                    mSharePending = true;
                            }
                        }
                    }
                    else
                    {
                        // Any other ticked row adds its own user ID, with the same new-ID check.
                        if (mSharingData.getUserShareColl().add((int) vo.getUserID()))
                            mSharePending = true;
                    }
                }
                
            }
        }

        // Saving happens only on Share and only when something new was added. Clearing the sync
        // status and setting the changed flag mark the record as modified; the mode is "M" when
        // the record already has a positive UGC ID and "N" otherwise.
        if ((sharing || mSharePending) && (isSaveInDB))
        {
            mSharingData.setSyncStatus(false);
            mSharingData.setSharedDataChanged(true);
            if (mSharingData.getUGCID() > 0)
            {
                mSharingData.setMode("M");
            }
            else
            {
                mSharingData.setMode("N");
            }
            // Page counters are updated before the write; updateHighlight reports completion to
            // this activity's shouldRefreshPage.
            setNoteSharedCount(mSharingData);
            DBController.getInstance(this).getManager().updateHighlight(mSharingData, UserController.getInstance(this).getUserVO().getUserID(), GlobalDataManager.getInstance().getLocalBookData()
                    .getBookID(), this);
        }
    }

    /**Adds the note's share count to the page's shared-note total and increments the page's created-note count.
     * @param pVO the shared note
     */
    public void setNoteSharedCount(HighlightVO pVO){
        // The page is found by folio display number and then by page ID. The whole share set size
        // is added, not just the new IDs, so a page total of 2 with a set of 3 IDs becomes 5; the
        // deleted count is written back unchanged.
        int pageID = GlobalDataManager.getInstance().getLocalBookData().getCurrPageIDByDisplayNum(pVO.getFolioID());
        UserPageVO userPageVO = GlobalDataManager.getInstance().getLocalBookData().getVisiblePageByPageID(pageID);
        
        int mNoteSharedCount = userPageVO.getTotalNotesShared();
        mNoteSharedCount = mNoteSharedCount + pVO.getUserShareColl().size();
        
        int mNoteCreatedCount = userPageVO.getTotalNotesCreated();
        int mNoteDeletedCount = userPageVO.getTotalNotesDeleted();
        userPageVO.setTotalNotesCreated(mNoteCreatedCount + 1);
        userPageVO.setTotalNotesShared(mNoteSharedCount);
        userPageVO.setTotalNotesDeleted(mNoteDeletedCount);
    }
    
    private void setUpIconFonts()
    {
        // The back arrow and note-type indicator draw glyphs from this icon font, and
        // setAllCaps(false) keeps their characters from being upper-cased.
        mTypeFace = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));
        mImgnotetype.setTypeface(mTypeFace);
        mImgnotetype.setAllCaps(false);

        mBackBtnArrow.setTypeface(mTypeFace);
        mBackBtnArrow.setAllCaps(false);
        mBackBtnArrow.setText(PlayerUIConstants.UD_MOBILE_SHARE_SETTINGS_BACK_IC_TEXT);
        mBackBtnArrow.setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().get_reader_icon_color()));
    }

    /**
     * Runs once from onCreate: fills the preview, builds rows for the first class, and creates the
     * list adapter.
     */
    public void setUgcItemData(HighlightVO vo)
    {
        mSharingData = vo;
        if (mSharingData != null)
        {
            mTxttitle.setTypeface(mTxttitle.getTypeface(), Typeface.ITALIC);
            mTxttitle.setTextColor(Color.parseColor(UserController.getInstance(getBaseContext()).getUserSettings().getmReaderDefaultPanelHighlightData()));
            mChapterName.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_default_panel_metadata()));
            mTxtdate.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_default_panel_metadata()));
            mTxtdata.setTextColor(Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().getmReaderDefaultPanelHighlightData()));
            // Preview texts are filled only when the item has non-empty note text; otherwise those
            // views keep the layout's content and only get colors.
            if (!mSharingData.getNoteData().equals(""))
            {
                mTxttitle.setText(mSharingData.getHighlightedText());
                mChapterName.setText(getResources().getString(R.string.ugc_mydata_chapter_label) + " " + mSharingData.getChapterName());
                // The date line is the page label, the folio, two spaces, then the local time in
                // the "hh:mm a dd MMM yyyy" pattern.
                mTxtdate.setText(getBaseContext().getResources().getString(R.string.ugc_mydata_page_label) + " " + mSharingData.getFolioID() + "  "
                        + Utils.getDateInLocalFormat(mSharingData.getDateTime(), "hh:mm a dd MMM yyyy"));

                // A start index other than -1 marks a note anchored to selected text and gets the
                // text-note glyph; -1 gets the sticky-note glyph.
                if (mSharingData.getStartIndex() != -1)
                {
                    mImgnotetype.setText(PlayerUIConstants.SN_TEXT_IC_TEXT);
                }
                else
                {
                    mImgnotetype.setText(PlayerUIConstants.TB_STICKYNOTE_IC_TEXT);
                }

                // Colors are stored without "#", so it is prefixed before parsing; the important
                // color also gets its own glyph color.
                if (mSharingData.getColor().equals(getBaseContext().getResources().getString(R.string.highlight_impotant_color)))
                {
                    mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_FC);
                    mImgnotetype.setBackgroundColor(Color.parseColor("#" + getBaseContext().getResources().getString(R.string.highlight_impotant_color)));
                }
                else
                {
                    mImgnotetype.setTextColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_FC);
                    mImgnotetype.setBackgroundColor(Color.parseColor("#" + mSharingData.getColor()));
                }
                mTxtdata.setVisibility(View.VISIBLE);
                mTxtdata.setText(mSharingData.getNoteData());
            }

        }

        // When the class list is null no rows are built and Share never gets a listener; otherwise
        // the spinner is reset to the first class, matching the rows built below.
        if (GlobalDataManager.getInstance().getLocalBookData().getClassList() != null)
        {
            mClassesSpinnerAdp.setData(GlobalDataManager.getInstance().getLocalBookData().getClassList());
            mClassesSpinnerAdp.notifyDataSetChanged();
            mClassesSpinner.setSelection(0);
            if(GlobalDataManager.getInstance().getLocalBookData().getClassList() != null && GlobalDataManager.getInstance().getLocalBookData().getClassList().size() >0)
            {
            mCurrentSelectedClass = (UserClassVO) GlobalDataManager.getInstance().getLocalBookData().getClassList().get(0);
            mSharedUserlist = prepareLists(mCurrentSelectedClass);
            
            if(mSharedUserlist!= null && mSharedUserlist.size() >0)
            {
                setShareButtonClickListner(true);
                
                // With several classes the label asks the user to pick a class; with one it reads
                // as a share prompt, and mShareText keeps its layout visibility.
                if(GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 1)
                {
                    mShareText.setVisibility(View.VISIBLE);
                    mClassesSpinner.setEnabled(true);
                    mClassesSpinner.setOnItemSelectedListener(this);
                    mShareText.setText(R.string.select_class);
                }
                else
                {
                    mClassesSpinner.setEnabled(true);
                    mShareText.setText(R.string.share_this_note_with);
                }   
            }
            else
            {
                // nobody to share with: show the empty view and disable sharing
                mShareText.setVisibility(View.INVISIBLE);
                mSharingMiddleContainer.setEmptyView(noGroup);
                mSharingMiddleContainer.getEmptyView().setVisibility(View.VISIBLE);
                mBtnShare.setTextColor(Color.parseColor(UserController.getInstance(this).getUserSettings().getReaderFont()));
                mBtnShare.setEnabled(false);  
                mBtnShare.setAlpha(0.5f);
                setShareButtonClickListner(false);
            }
            }
        }
        
        // Rows replaced later by onItemSelected or toggleItem reach this adapter through setData;
        // list dividers are switched off.
        mAdapter = new StickyNoteShareAdapter(this, mSharedUserlist);
        mSharingMiddleContainer.setAdapter(mAdapter);
        mSharingMiddleContainer.setDivider(null);
        mSharingMiddleContainer.setDividerHeight(-1);
        if (mSharedUserlist != null && mSharedUserlist.size() > 0)
        {
        }
    }

    /**
     * Builds rows for one class, skipping the signed-in user; a member already in the share set
     * starts ticked and disabled, so it cannot be unticked. For example, a learner in a class with
     * both learner sharing options, instructor T1, learners L2 and L3, and share set {L3} gets:
     * teacher header (unticked), T1, student header (unticked because L2 is not ticked), L2, and
     * L3 locked.
     */
    private ArrayList<ListItemUserDAO> prepareLists(UserClassVO userClassVO)
    {

        studentList = new ArrayList<ListItemUserDAO>();
        ArrayList<ListItemUserDAO> teacherList = new ArrayList<ListItemUserDAO>();
        ArrayList<ListItemUserDAO> listItem = new ArrayList<ListItemUserDAO>();

        for (int i = 0; i < userClassVO.getStudentList().size(); i++)
        {
            if (UserController.getInstance(this).getUserVO().getUserID() != userClassVO.getStudentList().get(i).getUserID())
            {
                ListItemUserDAO userDao = getListItemUserDAO(userClassVO.getStudentList().get(i));
                userDao.setSelected(mSharingData != null && getHighlightSharedChecked(userDao.getUserID(), mSharingData.getUserShareColl()));
                if (userDao.isSelected())
                    userDao.setEnabled(false);

                // Non-learner members become teacher rows only when the signed-in user is not an
                // instructor (case-sensitive check); for instructors, other instructors are added
                // in updateSharedUserList instead.
                if (userDao.getRoleName().equalsIgnoreCase("LEARNER"))
                {
                    studentList.add(userDao);
                }
                else
                {
                    if (!UserController.getInstance(this).getUserVO().getRoleName().equals("INSTRUCTOR"))
                        teacherList.add(userDao);
                }
            }
        }
        if (teacherList.size() > 0)
        {
            ListItemUserDAO listItemUserDAO = new ListItemUserDAO();
            listItemUserDAO.setDisplayName(getResources().getString(R.string.teacher));
            listItemUserDAO.setSection(true);
            listItemUserDAO.setRoleName("INSTRUCTOR");
            // The teacher header's tick mirrors whether the first other instructor already shares
            // the note; refID stays 0 when none is found.
            long refID = 0;

            for (IUser user : userClassVO.getStudentList())
            {
                if (user.getRoleName().equalsIgnoreCase("INSTRUCTOR"))
                {
                    if (UserController.getInstance(this).getUserVO().getUserID() != user.getUserID())
                    {
                        refID = user.getUserID();
                        break;
                    }
                }
            }
            listItemUserDAO.setSelected(mSharingData != null && getHighlightSharedChecked(refID, mSharingData.getUserShareColl()));

            if (listItemUserDAO.isSelected())
                listItemUserDAO.setEnabled(false);
            // The teacher group is listed only for learners, and only in classes that allow
            // student-to-teacher sharing.
            if (UserController.getInstance(this).getUserVO().getRoleName().equalsIgnoreCase("LEARNER") && userClassVO.isNoteStudentTeacherSharing())
            {
                listItem.add(listItemUserDAO);
                for (ListItemUserDAO item : teacherList)
                {
                    listItem.add(item);
                }
            }
        }

        if (studentList.size() > 0)
        {
            // && binds tighter than ||, so students are listed for instructors in classes with
            // teacher-student sharing, or for learners in classes with student-student sharing.
            if (UserController.getInstance(this).getUserVO().getRoleName().equalsIgnoreCase("INSTRUCTOR") && userClassVO.isNoteTeacherStudentSharing() ||
                    UserController.getInstance(this).getUserVO().getRoleName().equalsIgnoreCase("LEARNER") && userClassVO.isNoteStudentStudentSharing())
            {
                addStudentList(listItem);
            }
        }
        return listItem;
    }

    /**
     * Adds the student header first, ticked when every student row already is, then the student
     * rows; callers use it only when studentList is non-empty.
     */
    private void addStudentList(ArrayList<ListItemUserDAO> listItem)
    {
        ListItemUserDAO listItemUserDAO = new ListItemUserDAO();
        listItemUserDAO.setDisplayName(getResources().getString(R.string.student));
        listItemUserDAO.setSection(true);
        listItemUserDAO.setSelected(isAllSelected(studentList));
        listItemUserDAO.setRoleName("LEARNER");
        listItem.add(listItemUserDAO);
        for (ListItemUserDAO item : studentList)
        {
            listItem.add(item);
        }
    }

    /**
     * Before the rows are replaced, the ticks for the old class are merged into the share set
     * without saving, so choices made in several classes all reach the final save; the null check
     * covers selection events that arrive before the adapter is created.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if( GlobalDataManager.getInstance().getLocalBookData().getClassList().size()>0){
        updateSharedUserList(false);
        mCurrentSelectedClass = (UserClassVO) GlobalDataManager.getInstance().getLocalBookData().getClassList().get(position);
        mSharedUserlist = prepareLists(mCurrentSelectedClass);
        if (mAdapter != null)
        {
            mAdapter.setData(mSharedUserlist);
            mAdapter.notifyDataSetChanged();
        }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    public void enableButtons()
    {
        mBtnCancel.setEnabled(true);
        mBtnShare.setEnabled(true);
        mBackButtonHolder.setEnabled(true);
    }

    /**
     * Used before finish so taps during the closing transition have no effect.
     */
    public void disableButtons()
    {
        mBtnCancel.setEnabled(false);
        mBtnShare.setEnabled(false);
        mBackButtonHolder.setEnabled(false);
    }

    /**
     * Copies a member's identity fields and role into a new row; its selection and enabled flags
     * are left for the caller to set.
     */
    private ListItemUserDAO getListItemUserDAO(IUser iUser)
    {
        ListItemUserDAO tempUserDao = new ListItemUserDAO();
        tempUserDao.setUserID(iUser.getUserID());
        tempUserDao.setFirstName(iUser.getFirstName());
        tempUserDao.setLastName(iUser.getLastName());
        tempUserDao.setEMail(iUser.getEMail());
        tempUserDao.setDisplayName(iUser.getDisplayName());
        tempUserDao.setUserName(iUser.getUserName());
        tempUserDao.setUserPassword(iUser.getPassword());
        tempUserDao.setToken(iUser.getToken());
        tempUserDao.setClientID(iUser.getClientID());
        tempUserDao.setRoleName(iUser.getRoleName());
        return tempUserDao;
    }

    /**
     * Linear scan of the share set; each int ID is widened to long for comparison, so 42 in the
     * set matches a refUserID of 42L.
     */
    private boolean getHighlightSharedChecked(long refUserID, HashSet<Integer> shareUserList)
    {
        boolean found = false;
        for (int sharedId : shareUserList)
        {
            if (sharedId == refUserID)
            {
                found = true;
                break;
            }

        }

        return found;
    }

    private void setShareButtonClickListner(boolean state)
    {

        if (state)
        {
            mBtnShare.setOnClickListener(this);
        }
        else
        {
            mBtnShare.setOnClickListener(null);
        }

    }

    /**
     * Ticks every learner row, header included, or resets each one to whether that user already
     * shares the note.
     */
    private void toggleStudent(boolean status)
    {
        if (status)
        {
            for (ListItemUserDAO userDao : mSharedUserlist)
            {
                if (userDao.getRoleName().equalsIgnoreCase("LEARNER"))
                {
                    userDao.setSelected(true);

                }
            }
        }
        else
        {
            for (ListItemUserDAO userDao : mSharedUserlist)
            {
                if (userDao.getRoleName().equalsIgnoreCase("LEARNER"))
                {
                    userDao.setSelected(setShared(userDao));
                }
            }

        }
    }

    /**
     * The same membership test as getHighlightSharedChecked, run against the highlight's own share
     * set.
     */
    private boolean setShared(ListItemUserDAO userDAO)
    {
        boolean found = false;

        for (int sharedUserId : mSharingData.getUserShareColl())
        {
            if (sharedUserId == userDAO.getUserID())
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Updates only section rows whose display name is "All Students" (ignoring case), ticking them
     * when every learner row is ticked.
     */
    private void setAllStudentSelection()
    {

        for (ListItemUserDAO userDAO : mSharedUserlist)
        {
            if (userDAO.isSection() && userDAO.getDisplayName().equalsIgnoreCase("All Students") )
            {
                userDAO.setSelected(isAllSelected(studentList));
            }
        }

    }

    /**
     * Returns true unless some learner row other than one named "All Students" is unticked;
     * non-learner rows are ignored, and an empty list gives true.
     */
    public boolean isAllSelected(ArrayList<ListItemUserDAO> userDAOs)
    {
        boolean selected = true;
        for (ListItemUserDAO userDao : userDAOs)
        {
            if (!userDao.isSelected())
            {
                if (userDao.getRoleName().equalsIgnoreCase("LEARNER") && !userDao.getDisplayName().equalsIgnoreCase("All Students"))
                {
                    selected = false;
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * Completion callback passed to updateHighlight; nothing is done here.
     */
    @Override
    public void shouldRefreshPage()
    {

    }

}

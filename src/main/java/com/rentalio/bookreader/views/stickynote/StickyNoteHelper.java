/*
 * Handles sticky-note bookkeeping for the reader: saving, adding and deleting highlight notes
 * through the DBController's manager, keeping per-page counters of notes created, deleted and
 * shared, and building the list of classmates a note can be shared with. Every DB change first
 * updates the counters on the UserPageVO found from the note's folio ID, then writes the note and
 * refreshes the highlights on the page. The share list is built from the class roster and the
 * note's set of recipient IDs. Users the note is already shared with come back selected and
 * disabled, grouped under teacher and student section headers according to the current user's role
 * and the class sharing settings.
 */
package com.rentalio.bookreader.views.stickynote;

import android.content.Context;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.ListItemUserDAO;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.interfaces.IUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Helper class for StickNote which handles all the sticky note events
 */
public class StickyNoteHelper {

    /**
     * These strings are the only types setNoteCreatedSharedCount acts on. Any other string leaves
     * the counters unchanged.
     */
    private final String TYPE_INCREASE = "add";
    private final String TYPE_DECREASE = "deleted";
    private final String TYPE_SHARED = "shared";
    Context mContext;

    public StickyNoteHelper(Context context) {
        mContext = context;
    }

    /**
     * Update Highlighted Note Data To DB
     *
     * @param data
     * @param userID
     * @param dbActionCompleteListener
     */
    public void updateHighlightToDB(HighlightVO data, long userID,
                                    IDBActionCompleteListener dbActionCompleteListener) {

        // The counters are updated before isNoteShared is set below, because the shared count only
        // goes up while the flag is still false. For example, an unshared note saved with two
        // recipients adds one to the shared count and then gets flagged, so a later save with more
        // recipients adds nothing.
        setNoteCreatedSharedCount(TYPE_SHARED, data);
        if (data.getUserShareColl().size() > 0) {
            data.setNoteShared(true);
        }
        DBController
                .getInstance(mContext)
                .getManager()
                .updateHighlight(data, userID,
                        GlobalDataManager.getInstance().getLocalBookData()
                                .getBookID(), dbActionCompleteListener);

        GlobalDataManager.getInstance().refreshHighLightOnPage();
    }

    /**
     * Adds Highlighted Note Data To DB
     *
     * @param data
     * @param userID
     */
    public void addHighlightToDB(HighlightVO data, long userID) {

        // The same ordering applies here: the created count is always incremented, and the shared
        // count only goes up if the note has recipients and is not yet flagged as shared.
        setNoteCreatedSharedCount(TYPE_INCREASE, data);

        if (data.getUserShareColl().size() > 0) {
            data.setNoteShared(true);
        }
        DBController
                .getInstance(mContext)
                .getManager()
                .addHighlight(
                        data,
                        UserController.getInstance(mContext).getUserVO()
                                .getUserID(),
                        GlobalDataManager.getInstance().getLocalBookData()
                                .getBookID());

        // After adding the note, the player returns to navigation mode and redraws the page
        // highlights.
        GlobalDataManager.getInstance().setCurrMode(
                GlobalDataManager.PlayerState.NAVIGATION);
        GlobalDataManager.getInstance().refreshHighLightOnPage();

    }

    /**
     * Deletes Highlighted Note Data From DB
     *
     * @param data
     * @param userID
     * @param dbActionCompleteListener
     */
    public void deleteHighlightToDB(HighlightVO data, long userID,
                                    IDBActionCompleteListener dbActionCompleteListener) {
        // Searches every page in the page-viewer collection for the highlight with the same local
        // ID as the note being deleted.
        for (UserPageVO[] arrUserPagevo : GlobalDataManager.getInstance()
                .getLocalBookData().getPageViewerPageColl()) {

            for (UserPageVO userPageVo : arrUserPagevo) {

                ArrayList<HighlightVO> highlightcol1 = userPageVo
                        .getHighlightColl();

                for (HighlightVO highlightVO : highlightcol1) {
                    if (highlightVO.getLocalID() == data.getLocalID()) {

                        // Removing the item while a for-each loop is running is only possible
                        // because the method returns right after. Advancing the iterator again
                        // would throw ConcurrentModificationException.
                        highlightcol1.remove(data);
                        data.setNoteData("");
                        data.setMode("D");
                        data.setSyncStatus(false);
                        // A note with a positive UGC ID stays in the database: it is updated with
                        // empty text, mode "D" and an unsynced status. A note without one is
                        // deleted outright.
                        if (data.getUGCID() > 0)
                            DBController
                                    .getInstance(mContext)
                                    .getManager()
                                    .updateHighlight(
                                            data,
                                            userID,
                                            GlobalDataManager.getInstance()
                                                    .getLocalBookData()
                                                    .getBookID(),
                                            dbActionCompleteListener);

                        else
                            DBController
                                    .getInstance(mContext)
                                    .getManager()
                                    .deleteHighlight(
                                            data,
                                            userID,
                                            GlobalDataManager.getInstance()
                                                    .getLocalBookData()
                                                    .getBookID(),
                                            dbActionCompleteListener);

                        // The deleted and shared counters are adjusted once, for the single
                        // matched note. If no page holds a matching local ID, nothing is deleted
                        // or counted.
                        setNoteCreatedSharedCount(TYPE_DECREASE, data);

                        return;
                    }
                }
            }
        }
    }

    /**
     * This is just check that highlight note is only editable by the user who
     * has created it for others it will be read mode. On Note freshly created
     * user can add/edit note text
     *
     * @param data
     */
    public boolean isSameUser(HighlightVO data) {
        boolean isEditable = true;
        // A null note, or one without a creator, counts as the current user's own, so freshly
        // created notes stay editable.
        if (data != null && data.getCreatedByUserVO() != null)

            isEditable = data.getCreatedByUserVO().getUserID() == UserController
                    .getInstance(mContext).getUserVO().getUserID() ? true
                    : false;

        return isEditable;
    }

    /**
     * This will update page user note count(create,delete,share)
     *
     * @param type
     * @param data
     */
    public void setNoteCreatedSharedCount(String type, HighlightVO data) {

        // The folio ID is converted to a page number, and the counters live on the visible page
        // with that ID. Each call changes at most two of the three counters.
        int pageID = GlobalDataManager.getInstance().getLocalBookData()
                .getCurrPageNoByDisplayNum(data.getFolioID());
        UserPageVO userPageVO = GlobalDataManager.getInstance()
                .getLocalBookData().getVisiblePageByPageID(pageID);
        int currentNoteCount = userPageVO.getTotalNotesCreated();
        int noteDeletedCount = userPageVO.getTotalNotesDeleted();
        int currentNoteShareCount = userPageVO.getTotalNotesShared();

        if (type.equals(TYPE_INCREASE)) {
            userPageVO.setTotalNotesCreated(currentNoteCount + 1);
            if (!data.isNoteShared() && data.getUserShareColl().size() > 0) {
                userPageVO.setTotalNotesShared(currentNoteShareCount + 1);
            }
        } else if (type.equals(TYPE_SHARED)) {
            if (!data.isNoteShared() && data.getUserShareColl().size() > 0) {
                userPageVO.setTotalNotesShared(currentNoteShareCount + 1);
            }

            // When a new note is first saved through the update path, it is counted as created
            // once, and the flag is then cleared so later saves do not count it again.
            if (data.isFirstHighlightNote()) {
                userPageVO.setTotalNotesCreated(currentNoteCount + 1);
                data.setFirstHighlightNote(false);
            }

        } else if (type.equals(TYPE_DECREASE)) {
            // A delete always adds one to the deleted count. The shared count drops only for a
            // note marked shared and never goes below zero; for example, a shared count of 1
            // becomes 0, and 0 stays 0.
            if (currentNoteCount >= 0) {
                userPageVO.setTotalNotesDeleted(noteDeletedCount + 1);
                if (data.isNoteShared() && currentNoteShareCount > 0) {
                    currentNoteShareCount--;
                    userPageVO.setTotalNotesShared(currentNoteShareCount);
                }
            }
        }
    }

    /**
     * Sort and prepare teacher and student list
     *
     * @param userClassVO
     * @param noteVO
     * @return
     */
    public ArrayList<ListItemUserDAO> prepareLists(UserClassVO userClassVO,
                                                   HighlightVO noteVO) {
        ArrayList<ListItemUserDAO> studentList = new ArrayList<ListItemUserDAO>();
        ArrayList<ListItemUserDAO> teacherList = new ArrayList<ListItemUserDAO>();
        ArrayList<ListItemUserDAO> listItem = new ArrayList<ListItemUserDAO>();
        // The roster from getStudentList includes instructors as well, which is why each entry's
        // role is checked below. The current user is always left out.
        for (int i = 0; i < userClassVO.getStudentList().size(); i++) {

            if (UserController.getInstance(mContext).getUserVO().getUserID() != userClassVO
                    .getStudentList().get(i).getUserID()) {
                ListItemUserDAO userDao = getListItemUserDAO(userClassVO
                        .getStudentList().get(i));

                userDao.setSelected(getHighlightSharedChecked(
                        userDao.getUserID(), noteVO.getUserShareColl()));

                // Users the note is already shared with come back checked and disabled, so the
                // list cannot un-share them.
                if (userDao.isSelected()) {
                    userDao.setEnabled(false);
                }

                if (userDao.getRoleName().equalsIgnoreCase("LEARNER")) {
                    studentList.add(userDao);
                } else {
                    // Non-learners are collected as teachers only when the current user's role is
                    // not "INSTRUCTOR", so an instructor never gets a teacher section.
                    if (!UserController.getInstance(mContext).getUserVO()
                            .getRoleName()
                            .equals("INSTRUCTOR")) {
                        // if current user is student
                        teacherList.add(userDao);
                    }
                }
            }

        }
        if (teacherList.size() > 0) {
            ListItemUserDAO listItemUserDAO = new ListItemUserDAO();
            listItemUserDAO.setDisplayName(mContext.getResources().getString(
                    R.string.teacher));
            listItemUserDAO.setSection(true);
            listItemUserDAO.setRoleName("INSTRUCTOR");

            // The teacher header takes its checked state from the first instructor in the roster.
            // If there is none, it checks against ID 0.
            long refID = 0;
            for (IUser user : userClassVO.getStudentList()) {
                if (user.getRoleName().equalsIgnoreCase("INSTRUCTOR")) {
                    refID = user.getUserID();
                    break;
                }
            }

            listItemUserDAO.setSelected(getHighlightSharedChecked(refID,
                    noteVO.getUserShareColl()));

            if (listItemUserDAO.isSelected()) {
                listItemUserDAO.setEnabled(false);
            }

            // for student, shows teacher list if teacher student share
            // setting is on
            if (UserController.getInstance(mContext).getUserVO().getRoleName()
                    .equalsIgnoreCase("LEARNER")) {
                if (UserController.getInstance(mContext).getUserSettings()
                        .isNoteTeacherStudentEnable()) {
                    listItem.add(listItemUserDAO);
                    for (ListItemUserDAO listItemUser : teacherList) {
                        listItem.add(listItemUser);

                    }
                }
            }
        }
        if (studentList.size() > 0) {
            // Students are listed for an instructor when teacher-student sharing is on, and for a
            // learner when student-student sharing is on. For example, a learner with only
            // teacher-student sharing enabled sees teachers but no students.
            if ((UserController.getInstance(mContext).getUserVO().getRoleName()
                    .equalsIgnoreCase("INSTRUCTOR") && UserController
                    .getInstance(mContext).getUserSettings()
                    .isNoteTeacherStudentEnable())
                    || (UserController.getInstance(mContext).getUserVO()
                    .getRoleName()
                    .equalsIgnoreCase("LEARNER") && UserController
                    .getInstance(mContext).getUserSettings()
                    .isNoteStudentStudentEnable())) {

                addStudentList(studentList, listItem);
            }
        }

        return listItem;
    }

    /**
     * Added student list in List object
     *
     * @param studentList
     * @param listItem
     */
    private void addStudentList(ArrayList<ListItemUserDAO> studentList,
                                ArrayList<ListItemUserDAO> listItem) {
        // The student header is checked and disabled only when every student is already selected.
        // The caller passes a non-empty list, so the empty-list result of isAllSelected does not
        // arise.
        ListItemUserDAO listItemUserDAO = new ListItemUserDAO();
        listItemUserDAO.setDisplayName(mContext.getResources().getString(
                R.string.student));
        listItemUserDAO.setSection(true);
        listItemUserDAO.setSelected(isAllSelected(studentList));
        if (listItemUserDAO.isSelected()) {
            listItemUserDAO.setEnabled(false);
        }
        listItem.add(listItemUserDAO);
        // The role is set after the header is added to the list, which still works because the
        // list holds this same object.
        listItemUserDAO.setRoleName("LEARNER");

        for (ListItemUserDAO listItemUser : studentList) {
            listItem.add(listItemUser);
        }
    }

    /**
     * Checking all the student is selected
     *
     * @param userDAOs
     * @return
     */
    public boolean isAllSelected(ArrayList<ListItemUserDAO> userDAOs) {
        // Returns false at the first unselected entry. An empty list returns true.
        for (ListItemUserDAO listItemUserDAO : userDAOs) {
            if (!listItemUserDAO.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return ListItemUserDAO object
     *
     * @param iUser
     * @return
     */
    private ListItemUserDAO getListItemUserDAO(IUser iUser) {
        // Copies the roster user's identity fields into a new list item, so selection and enabled
        // flags can be set without touching the IUser.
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
     * Checks whether the note is shared with the given user
     */
    private boolean getHighlightSharedChecked(long refUserID,
                                              HashSet<Integer> shareUserList) {

        // The scan compares each Integer ID with the long ID as primitives. Calling contains with
        // the long would box it to a Long, which never equals an Integer in a HashSet<Integer>.
        Iterator<Integer> itr = shareUserList.iterator();
        while (itr.hasNext()) {
            int receiverID = itr.next();
            if (receiverID == refUserID)
                return true;

        }
        return false;
    }

}

/*
 * Loads the overlays of one PDF page (link assets, assessment activities, and highlights with pen
 * marks) and places them on the page view. Each kind has its own SafeAsyncTask run on the shared
 * GlobalThreadPool executor: onPreExecute removes that kind's old child views, doInBackground
 * fills the view's page data object from the database, and onPostExecute adds new views built by
 * LinkFactory and asks for a redraw. All three tasks read and write the same page data, and the
 * assets and assessment tasks both set its link collection while holding this helper's lock. Each
 * start method cancels running tasks before it creates fresh ones.
 */
package com.rentalio.bookreader.helper;

import android.os.AsyncTask;
import android.view.View;

import com.rentalio.bookreader.factory.LinkFactory;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.renderer.PDFPageView;
import com.rentalio.bookreader.renderer.SafeAsyncTask;
import com.rentalio.bookreader.view.highlight.StickyNoteButton;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class PageHelper {

    /**
     * One task of each kind is kept so that a later start or cancel can reach the task still in
     * flight; a new call replaces these references.
     */
    private SafeLoadAssets mTask;
    private SafeLoadAssessment mTaskAssessment;
    private SafeLoadHighlightAndNote mTaskhighlight;
    private PDFPageView mView;

    /**
     * The view is also registered with the GlobalDataManager singleton, so the manager holds the
     * view of whichever helper was built last.
     */
    public PageHelper(PDFPageView view) {
        this.mView = view;
        GlobalDataManager.getInstance().setView(mView);
    }

    /**
     * Starts all three loaders without conditions, each given the page data of the view. mTask is
     * executed first, so its clear-all onPreExecute runs before the other two tasks clear their
     * own kinds.
     */
    public void addAssetsToPage() {
        cancelRunningTask();
        mTask = new SafeLoadAssets();
        mTaskhighlight = new SafeLoadHighlightAndNote();
        mTaskAssessment = new SafeLoadAssessment();
        mTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, mView.getData());
        mTaskAssessment.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, mView.getData());
        mTaskhighlight.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, mView.getData());
    }

    /**
     * Unlike addAssetsToPage, link assets are reloaded only when auto-play is on and this page is
     * the current page, or when read-aloud auto-play or read-to-me is on. Otherwise mTask is
     * created but never executed, and the link views already on the page stay, because they are
     * cleared only in its onPreExecute.
     */
    public void upDateAssetsToPage() {
        cancelRunningTask();
        mTask = new SafeLoadAssets();
        mTaskhighlight = new SafeLoadHighlightAndNote();
        mTaskAssessment = new SafeLoadAssessment();
        if ((GlobalDataManager.getInstance().isAutoPlay() && GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID() == mView.getData().getPageID()) || GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay()
                || GlobalDataManager.getInstance().getLocalBookData().isReadToMe()) {
            mTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, mView.getData());
        }
        mTaskhighlight.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, mView.getData());

        mTaskAssessment.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, mView.getData());
    }

    /**
     * Refreshes only highlights, markers and sticky notes, leaving link and assessment views
     * alone.
     */
    public void upDateHighLightOnPage() {
        cancelRunningHighLightTask();
        mTaskhighlight = new SafeLoadHighlightAndNote();
        mTaskhighlight.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, mView.getData());
    }

    /**
     * AsyncTask reports RUNNING as soon as executeOnExecutor is called, so this also cancels tasks
     * still queued in the pool. A task that was created but never executed stays PENDING and is
     * skipped. cancel(true) also interrupts a background thread already at work.
     */
    public void cancelRunningTask() {
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        if (mTaskhighlight != null && mTaskhighlight.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskhighlight.cancel(true);
        }
        if (mTaskAssessment != null && mTaskAssessment.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskAssessment.cancel(true);
        }
    }

    public void cancelRunningHighLightTask() {

        if (mTaskhighlight != null && mTaskhighlight.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskhighlight.cancel(true);
        }
    }

    /**
     * Walks the children from last to first so that removing one does not shift the indices still
     * to be visited. Each child is cast to IAssetView, so every child of the group must implement
     * it.
     */
    private void clearAssessmentsFromPage() {

        if (mView.getAssetsViewGroup() != null) {
            for (int index = mView.getAssetsViewGroup().getChildCount() - 1; index >= 0; index--) {
                View cv = mView.getAssetsViewGroup().getChildAt(index);
                if (((IAssetView) cv).getData().getType() == LinkVO.LinkType.ACTIVITY_INJECTION) {
                    mView.getAssetsViewGroup().removeView(cv);
                }
            }
        }
    }

    private void clearHighlights() {
        if (mView.getAssetsViewGroup() != null) {

            for (int index = mView.getAssetsViewGroup().getChildCount() - 1; index >= 0; index--) {
                View cv = mView.getAssetsViewGroup().getChildAt(index);
                // Compares exact classes, so subclasses of StickyNoteButton are kept.
                if (cv.getClass().equals(StickyNoteButton.class)) {
                    mView.getAssetsViewGroup().removeView(cv);
                }
            }
        }
    }

    /**
     * Removes every child, including sticky notes and assessment views, and also removes any
     * YouTube player fragment, which is matched by class name through Utils.
     */
    private void clearAssetsFromPage() {
        if (mView.getAssetsViewGroup() != null) {
            mView.getAssetsViewGroup().removeAllViews();
        }
        ArrayList<String> arrFragment = new ArrayList<String>();
        arrFragment.add("YouTubePlayerSupportFragment");
        Utils.removeFragements(mView.getContext(), false, arrFragment);
    }

    private class SafeLoadHighlightAndNote extends SafeAsyncTask<UserPageVO, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            clearHighlights();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(UserPageVO... params) {
            // Words are read from the database only while the collection is empty, so they are
            // loaded once per page data object; highlights and pen marks below are replaced on
            // every run.
            if (mView.getData().getWordColl().size() == 0) {
                mView.getData().setWordColl(DBController.getInstance(mView.getContext()).getManager().getAllWordsOnPage(params[0].getPageID()));
            }
            // Highlights are looked up by user ID, folio ID and the current book ID.
            mView.getData().setHighlightColl(DBController.getInstance(mView.getContext()).getManager().getHighlighDataOnPage(UserController.getInstance(mView.getContext()).getUserVO().getUserID(), params[0].getFolioID(), GlobalDataManager.getInstance().getLocalBookData().getBookID()));

            // Markers set the pen collection and protractors are then appended to the same list.
            // This order matters: swapping the two lines would let the set discard the
            // protractors.
            mView.getData().setPenColl(DBController.getInstance(mView.getContext()).getManager().getMarkersOnPage(UserController.getInstance(mView.getContext()).getUserVO().getUserID(), params[0].getFolioID(), GlobalDataManager.getInstance().getLocalBookData().getBookID()));
            mView.getData().getPenColl().addAll(DBController.getInstance(mView.getContext()).getManager().getProtractorOnPage(UserController.getInstance(mView.getContext()).getUserVO().getUserID(), params[0].getFolioID(), GlobalDataManager.getInstance().getLocalBookData().getBookID()));

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // postInvalidate can be called from any thread and schedules a redraw that picks up
            // the new highlight and pen data.
            mView.postInvalidate();
            super.onPostExecute(result);
        }

        @Override
        public int getPriority() {
            return 4;
        }
    }

    private class SafeLoadAssets extends SafeAsyncTask<UserPageVO, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Clears every child and the YouTube fragment, unlike the other tasks, which clear
            // only their own kind.
            clearAssetsFromPage();
        }

        @Override
        protected Boolean doInBackground(UserPageVO... params) {

            String folioID = params[0].getFolioID();

            // The lock stops this task from checking and setting the link collection while the
            // assessment task is replacing it. If that task has already filled the collection, the
            // list is reused rather than queried again.
            synchronized (PageHelper.this) {
                if (mView.getData().getLinkCollection().size() == 0) {
                    long userID = UserController.getInstance(mView.getContext()).getUserVO().getUserID();
                    ArrayList<LinkVO> data = (ArrayList<LinkVO>) DBController.getInstance(mView.getContext()).getManager().getLinksForPage(folioID, userID, GlobalDataManager.getInstance().getLocalBookData().getBookID(), GlobalDataManager.getInstance().getLocalBookData().isTeacherExclusive());
                    mView.getData().setLinkCollection(data);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            for (LinkVO linkVO : mView.getData().getLinkCollection()) {
                // Activity injections are left to SafeLoadAssessment, and links with ID 0 get no
                // view.
                if (linkVO.getType() != LinkVO.LinkType.ACTIVITY_INJECTION && linkVO.getLinkID() != 0) {
                    if (linkVO.getType() == LinkVO.LinkType.MULTIPLE_LINK && GlobalDataManager.getInstance().isAutoPlay()) {
                        for (LinkVO mylink : linkVO.getMultiLink()) {
                            if (mylink.getLinkID() == GlobalDataManager.getInstance().getTocSelectLinkId()) {
                                // A playable LinkView opens its link in setData; only an inline
                                // player has to be on the page to show and play.
                                IAssetView subView = LinkFactory.createAssetView(mView.getContext(), mylink, true);
                                if (subView != null && mylink.isInline() && mView.getAssetsViewGroup() != null) {
                                    mView.getAssetsViewGroup().addView((View) subView);
                                }
                            }
                        }
                    }
                    IAssetView view;
                    // Chooses the flag passed to LinkFactory. For example, with read-to-me on and
                    // no TOC selection (selected ID 0), an audio-sync link on the current page is
                    // created with true. The same link, when a TOC link with another ID is
                    // selected, is created with false. Every other link is created with true only
                    // when its ID equals the selected TOC link ID.
                    if (linkVO.getLinkID() == GlobalDataManager.getInstance().getTocSelectLinkId()) {
                        view = LinkFactory.createAssetView(mView.getContext(), linkVO, true);
                    } else if ((GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay() || GlobalDataManager.getInstance().getLocalBookData().isReadToMe()) && linkVO.getType() == LinkVO.LinkType.AUDIO && linkVO.isAudioSync()) {
                        if (GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID() == linkVO.getPageID() && GlobalDataManager.getInstance().getTocSelectLinkId() == 0) {
                            view = LinkFactory.createAssetView(mView.getContext(), linkVO, true);
                        } else if (linkVO.getLinkID() == GlobalDataManager.getInstance().getTocSelectLinkId()) {
                            view = LinkFactory.createAssetView(mView.getContext(), linkVO, true);
                        } else {
                            view = LinkFactory.createAssetView(mView.getContext(), linkVO, false);
                        }
                    } else {
                        view = LinkFactory.createAssetView(mView.getContext(), linkVO, false);
                    }
                    // LinkFactory may return null for a link type it does not render, and the page
                    // may have no asset group; either case skips the add.
                    if (view != null && mView.getAssetsViewGroup() != null) {
                        mView.getAssetsViewGroup().addView((View) view);
                    }
                }
            }
            // A redraw is asked for even when no view was added.
            mView.postInvalidate();
        }

        @Override
        public int getPriority() {
            return 4;
        }
    }

    private class SafeLoadAssessment extends SafeAsyncTask<UserPageVO, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            clearAssessmentsFromPage();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(UserPageVO... params) {
            String folioID = params[0].getFolioID();
            long userID = UserController.getInstance(mView.getContext()).getUserVO().getUserID();
            // Unlike SafeLoadAssets, this task always queries the links again and replaces the
            // collection, so whichever of the two runs last under the lock leaves its list in
            // place.
            synchronized (PageHelper.this) {
                ArrayList<LinkVO> data = (ArrayList<LinkVO>) DBController.getInstance(mView.getContext()).getManager().getLinksForPage(folioID, userID, GlobalDataManager.getInstance().getLocalBookData().getBookID(), GlobalDataManager.getInstance().getLocalBookData().isTeacherExclusive());
                mView.getData().setLinkCollection(data);

                // In review mode each activity is marked as submitted and its answer is reset to
                // an empty string. The answer is then copied from the stored assessment page for
                // this folio whose link ID matches. If no link ID matches, the answer stays empty;
                // if several match, the last one wins.
                if (GlobalDataManager.getInstance().isReviewMode()) {
                    for (LinkVO linkVO : mView.getData().getLinkCollection()) {
                        if (linkVO.getType() == LinkVO.LinkType.ACTIVITY_INJECTION) {
                            linkVO.setSubmitted(true);
                            linkVO.setUserAnswer("");
                            UserPageVO assesmentPageVo = GlobalDataManager.getInstance().getAssessment(folioID);
                            for (LinkVO userLinkVO : assesmentPageVo.getLinkCollection()) {
                                if (userLinkVO.getLinkID() == linkVO.getLinkID()) {
                                    linkVO.setUserAnswer(userLinkVO.getUserAnswer());
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Adds views only for activity injections, the type that SafeLoadAssets skips, and
            // passes true only for the link selected in the TOC.
            for (LinkVO linkVO : mView.getData().getLinkCollection()) {
                if (linkVO.getType() == LinkVO.LinkType.ACTIVITY_INJECTION) {
                    IAssetView view;

                    if (linkVO.getLinkID() == GlobalDataManager.getInstance().getTocSelectLinkId()) {
                        view = LinkFactory.createAssetView(mView.getContext(), linkVO, true);
                    } else {
                        view = LinkFactory.createAssetView(mView.getContext(), linkVO, false);
                    }
                    if (view != null && mView.getAssetsViewGroup() != null) {
                        mView.getAssetsViewGroup().addView((View) view);
                    }
                }
            }
            mView.postInvalidate();
            super.onPostExecute(result);
        }

        @Override
        public int getPriority() {
            return 4;
        }

    }
}

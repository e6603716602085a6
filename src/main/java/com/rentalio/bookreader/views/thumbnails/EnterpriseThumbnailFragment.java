/*
 * Shows the current book's page thumbnails in a horizontal list, with a seek bar, a go-to-page
 * field and back/forward history buttons, all colored from the user's reader settings. Thumbnails,
 * the current page and the history stack come from the GlobalDataManager singleton, and every
 * navigation action ends in a setCurrentPageByPageID call on its book data. The seek bar and the
 * list drive each other: dragging the bar scrolls the list, and scrolling the list moves the bar.
 * Setup must run in order: widgets and the adapter are created first, then icon fonts, then data,
 * then seek bar styling.
 */
package com.rentalio.bookreader.views.thumbnails;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.ThumbnailVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboo.views.SeekBarHint;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

/**
 * Serves as the click listener for the three buttons and the item click listener for the thumbnail
 * list; the touch listener is implemented as well.
 */
public class EnterpriseThumbnailFragment extends Fragment implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    private View mRootView;
    private EnterprisePageThumbnailsAdapter mAdapter;
    private HListView mThumbnailList;
    private SeekBarHint mSeekbar;
    private Button mGotoPgBtn;
    private EditText mGotoPgTxt;
    private Button mPageHistPrevious = null;
    private Button mPageHistNext = null;
    /**
     * Icon font used for the button glyphs, kept separate from customTypeFace, which styles the
     * page text.
     */
    private Typeface mTypeFace;
    private Typeface customTypeFace;
    private UserSettingVO mUserSettingVO;
    private TextView mPageTxt;
    private RelativeLayout mControllerButton;
    private View mDummyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.thumbnail_layout_enterprise,
                container, false);

        initView(mRootView);
        return mRootView;
    }

    /**
     * initViews must run first because the other three steps use the views and adapter it assigns,
     * and setData must come before setupSeekBar so the bar's max is set before its progress.
     */
    private void initView(View rootView) {

        initViews(rootView);
        setUpIconFonts();
        setData();
        setupSeekBar();
        mUserSettingVO = UserController.getInstance(getActivity()).getUserSettings();
        customTypeFace = Typefaces.get(getActivity(), getActivity().getResources().getString(R.string.text_font_file));
        // The custom text font is applied only when the settings hold a non-empty login header
        // font face.
        if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
            setCustomTypeFace();
        }
    }

    private void setCustomTypeFace() {

        mGotoPgTxt.setTypeface(customTypeFace);
        mPageTxt.setTypeface(customTypeFace);
    }

    private void setupSeekBar() {

        // The bar is zero-based while page IDs here start one higher, so page 5 gives progress 4.
        // SeekBar clamps progress to the max that setData has just set.
        mSeekbar.setProgress(GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID() - 1);
        // Color.parseColor throws IllegalArgumentException if the stored color string is not a
        // valid color.
        int progColor = Color.parseColor(UserController.getInstance(getActivity())
                .getUserSettings().get_reader_thumbnail_panel_color());
        mSeekbar.getProgressDrawable().setColorFilter(progColor, PorterDuff.Mode.SRC_ATOP);

        // Builds the thumb as an oval filled and stroked in the panel color, with both sides from
        // the seekbar_thumb_size resource.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{progColor, progColor});
        gradient.setShape(GradientDrawable.OVAL);
        gradient.setSize(getResources().getInteger(R.integer.seekbar_thumb_size), getResources().getInteger(R.integer.seekbar_thumb_size));
        gradient.setStroke(4, Color.parseColor(UserController.getInstance(mSeekbar.getContext())
                .getUserSettings().get_reader_thumbnail_panel_color()));
        mSeekbar.setThumb(gradient);

    }

    public void setData() {

        ArrayList<ThumbnailVO> thumbNails = GlobalDataManager.getInstance().getLocalBookData().getThumbnailColl();
        // Drop thumbnails that do not belong to any chapter
        for (int i = thumbNails.size(); i > 0; i--) {
            if (thumbNails.get(i - 1).getChapterNumber() == 0) {
                thumbNails.remove(i - 1);
            }
        }
        // After filtering, four remaining thumbnails give a range of 0 to 3.
        mSeekbar.setMax(thumbNails.size() - 1);
        mAdapter.setdata(thumbNails);
        // Attaches the adapter the first time; later calls only refresh the attached list.
        if (mThumbnailList.getAdapter() == null) {
            mThumbnailList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Portrait selects the current page ID as the position. Otherwise it selects half of it
        // plus one, so page 7 selects position 3 + 1 = 4.
        mThumbnailList.setSelection(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID()
                : (GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID() / 2) + 1);
        mThumbnailList.setSelected(true);
    }

    private void initViews(View rootView) {

        mThumbnailList = (HListView) rootView.findViewById(R.id.thumbnailImagelayout);
        mThumbnailList.setBackgroundColor(Color.parseColor(UserController.getInstance(getActivity())
                .getUserSettings().get_reader_thumbnail_panel_background()));
        mControllerButton = (RelativeLayout) rootView.findViewById(R.id.controllerbuttons);
        mPageHistPrevious = (Button) rootView.findViewById(R.id.btnHistoryPrevious);
        mPageHistPrevious.setOnClickListener(this);
        mPageHistNext = (Button) rootView.findViewById(R.id.btnHistoryNext);

        mDummyView = rootView.findViewById(R.id.dummy_center_view);

        mPageHistNext.setOnClickListener(this);
        mThumbnailList.setOnItemClickListener(this);
        mGotoPgBtn = (Button) rootView.findViewById(R.id.goto_pg_btn);
        mGotoPgBtn.setOnClickListener(this);
        mGotoPgTxt = (EditText) rootView.findViewById(R.id.goto_pg_no);
        mPageTxt = (TextView) rootView.findViewById(R.id.page);
        mAdapter = new EnterprisePageThumbnailsAdapter(getActivity().getBaseContext());
        mSeekbar = (SeekBarHint) rootView.findViewById(R.id.seekbarProgress);
        // The seek bar range is zero-based, 0 to count - 1. setData sets it again after dropping
        // the chapter-0 thumbnails.
        mSeekbar.setMax(GlobalDataManager.getInstance().getLocalBookData().getThumbnailColl().size() - 1);

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override  
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user scroll the list. onScroll sets progress in code, which
                // reports fromUser false, so this check stops the list and bar from re-triggering
                // each other.
                if (fromUser) {
                    scrollToPage(progress);
                }
            }

            @Override  
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override  
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        setScrollListeners();

        setHistoryButtonNavigationmode();

        // Hides the whole controller row for books with fewer than two pages.
        if (GlobalDataManager.getInstance().getLocalBookData().getAllPageColl().size() < 2)
            mControllerButton.setVisibility(View.INVISIBLE);

        setClientConfig();
    }

    private void setScrollListeners() {

        mThumbnailList.setOnScrollListener(new AbsHListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsHListView absHListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsHListView absHListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the bar on the first visible thumbnail while the list scrolls.
                mSeekbar.setProgress(firstVisibleItem);
            }
        });

    }

    private void scrollToPage(int pageID) {
        // Starts an animated scroll, then setSelection places the item at once.
        mThumbnailList.smoothScrollToPosition(pageID);
        mThumbnailList.setSelection(pageID);

    }

    /**
     * Re-enables both buttons first, so each call starts from a clean state and then dims and
     * disables at half alpha whatever cannot be used.
     */
    public void setHistoryButtonNavigationmode() {
        mPageHistNext.setEnabled(true);
        mPageHistPrevious.setEnabled(true);
        mPageHistNext.setAlpha(1.0f);
        mPageHistPrevious.setAlpha(1.0f);
        // With fewer than two history entries there is nowhere to move, so both buttons are turned
        // off.
        if (GlobalDataManager.getInstance().getHistoryStack().size() < 2) {
            mPageHistNext.setAlpha(0.5f);
            mPageHistPrevious.setAlpha(0.5f);
            mPageHistNext.setEnabled(false);
            mPageHistPrevious.setEnabled(false);
        } else {
            if (GlobalDataManager.getInstance().getHistoryStack().size() > 0) {
                // The position here behaves as one-based: position 1 disables Previous. With a
                // stack of 3, position 3 disables Next, and position 2 leaves both on.
                if (GlobalDataManager.getInstance().getHistoryStackPosition() - 1 == 0) {
                    mPageHistPrevious.setAlpha(0.5f);
                    mPageHistPrevious.setEnabled(false);
                }
            }
            if (GlobalDataManager.getInstance().getHistoryStackPosition() == GlobalDataManager.getInstance().getHistoryStack().size()) {
                mPageHistNext.setAlpha(0.5f);
                mPageHistNext.setEnabled(false);
            }
        }
    }

    private void setUpIconFonts() {
        mTypeFace = Typefaces.get(getActivity().getBaseContext(), getActivity().getResources().getString(R.string.kitaboo_font_file_name));

        mPageHistPrevious.setTypeface(mTypeFace);
        // Turns off all-caps so the font glyph text is drawn exactly as given rather than
        // upper-cased.
        mPageHistPrevious.setAllCaps(false);
        mPageHistPrevious.setText(PlayerUIConstants.TG_HISTORY_PREV_IC_TEXT);
        mPageHistPrevious.setTextColor(Color.parseColor(UserController.getInstance(getActivity())
                .getUserSettings().get_reader_thumbnail_panel_color()));

        mPageHistNext.setTypeface(mTypeFace);
        mPageHistNext.setAllCaps(false);
        mPageHistNext.setText(PlayerUIConstants.TG_HISTORY_NEXT_IC_TEXT);
        mPageHistNext.setTextColor(Color.parseColor(UserController.getInstance(getActivity())
                .getUserSettings().get_reader_thumbnail_panel_color()));

        // The field's background is a rectangle filled and outlined in the panel color; the radius
        // array rounds only some corners.
        mGotoPgTxt.setBackgroundDrawable(Utils.getRectAngleDrawable(Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_thumbnail_panel_color()), new float[]{0, 0, 2, 2, 2, 2, 0, 0}, 2,
                Color.parseColor(UserController.getInstance(getActivity()).getUserSettings().get_reader_thumbnail_panel_color())));

        mGotoPgTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME Go action jumps. Other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    jumpToPageAction(mGotoPgTxt.getText().toString().trim());
                    handled = true;
                }
                return handled;
            }
        });

        mGotoPgTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                Log.d("TEST", " focus changed has focus: " + hasFocus);
                // Compares the root view height with the visible window frame, which measures how
                // much the window covers, for example the soft keyboard. The result is only
                // logged.
                Rect r = new Rect();
                getView().getWindowVisibleDisplayFrame(r);
                int heightDiff = getView().getRootView().getHeight() - (r.bottom - r.top);
                Log.d("TEST", " heightDiff: " + heightDiff);


            }
        });

        mPageTxt.setTextColor(Color.parseColor(UserController.getInstance(getActivity())
                .getUserSettings().get_reader_thumbnail_panel_color()));


        mGotoPgBtn.setTypeface(mTypeFace);
        mGotoPgBtn.setAllCaps(false);
        // One specific client ID gets a different glyph on the Go button.
        if (Utils.clientIDCheck(getActivity()).equalsIgnoreCase("porto"))
            mGotoPgBtn.setText(ShelfUIConstants.SHELF_GO_IC_ENABLE_TEXT_PORTO);
        else
            mGotoPgBtn.setText(ShelfUIConstants.SHELF_GO_IC_ENABLE_TEXT);
        mGotoPgBtn.setTextColor(Color.parseColor(UserController.getInstance(getActivity())
                .getUserSettings().get_reader_thumbnail_panel_color()));

        // When the show_history_navigation resource is false, both history buttons and the center
        // spacer view are removed from layout.
        if (!getActivity().getResources().getBoolean(R.bool.show_history_navigation)) {
            mPageHistPrevious.setVisibility(View.GONE);
            mPageHistNext.setVisibility(View.GONE);
            mDummyView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the tool's string form under the "data" argument key so it survives fragment
     * re-creation.
     */
    public static EnterpriseThumbnailFragment newInstance(ToolsAdapter.TOOL item) {
        EnterpriseThumbnailFragment fragmentFirst = new EnterpriseThumbnailFragment();
        Bundle args = new Bundle();
        args.putString("data", item.toString());
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    private void setClientConfig() {
        // For the same client ID, the go-to-page field shows an empty hint.
        if (Utils.clientIDCheck(getActivity().getBaseContext()).equals("porto"))
            mGotoPgTxt.setHint("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHistoryPrevious) {
            // A result of -1 means there is no history page in that direction, and the page is
            // left unchanged.
            int pageID = GlobalDataManager.getInstance().getPreviousHistoryPage();
            Utils.hideKeyboard(getActivity().getBaseContext(), mGotoPgTxt);
            if (pageID != -1) {
                // The auto-fling and history-record flags are set before the page change so that
                // call runs with them in place.
                GlobalDataManager.getInstance().setAutoFling(true);
                GlobalDataManager.getInstance().setHistoryNavigationRecordRequired(false);
                GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 6);
            }
        } else if (v.getId() == R.id.btnHistoryNext) {
            int pageID = GlobalDataManager.getInstance().getNextHistoryPage();
            Utils.hideKeyboard(getActivity().getBaseContext(), mGotoPgTxt);
            if (pageID != -1) {
                GlobalDataManager.getInstance().setAutoFling(true);
                GlobalDataManager.getInstance().setHistoryNavigationRecordRequired(false);
                GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 7);
            }

        } else if (v.getId() == R.id.goto_pg_btn) {
            jumpToPageAction(mGotoPgTxt.getText().toString().trim());
        }
    }

    private void jumpToPageAction(String pageNum) {

        // Maps the typed display number to a page ID. Any value below zero counts as not found.
        int pageid = GlobalDataManager.getInstance().getLocalBookData().getCurrPageIDByDisplayNum(pageNum);
        if (pageid > -1) {
            GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageid, true, 8);
            Utils.hideKeyboard(getActivity().getBaseContext(), mGotoPgTxt);
        } else {
            // When the book has a non-empty chapter access list, a missed page is shown as an
            // unavailable resource in a long toast. Otherwise a short "page not found" toast
            // appears.
            if (GlobalDataManager.getInstance().getLocalBookData().getBookChapterAccess() != null && !GlobalDataManager.getInstance().getLocalBookData().getBookChapterAccess().isEmpty()) {
                DialogUtils.displayToast(getActivity().getBaseContext(), getActivity().getBaseContext().getResources().getString(R.string.resource_not_available), Toast.LENGTH_LONG, Gravity.CENTER);
            } else {
                DialogUtils.displayToast(getActivity().getBaseContext(), getResources().getString(R.string.page_not_found), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The click position indexes the thumbnail collection taken from book data.
        ThumbnailVO pagevO = GlobalDataManager.getInstance().getLocalBookData().getThumbnailColl().get(position);
        if(pagevO.getPageColl() != null){
            GlobalDataManager.getInstance().setAutoFling(false);
            // A thumbnail may cover several pages, and the jump goes to the first one. Thumbnails
            // with no page collection do not navigate, but the keyboard is still hidden.
            GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pagevO.getPageColl()[0].getPageID(), true, 9);
        }

        Utils.hideKeyboard(getActivity().getBaseContext(), mGotoPgTxt);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops references to the list, adapter, seek bar and root view when the fragment is
        // destroyed.
        mThumbnailList = null;
        mAdapter = null;
        mSeekbar = null;
        mRootView = null;
    }
}

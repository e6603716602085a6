/*
 * A GridView that shows one category's books on the bookshelf, and can be measured to its full
 * content height. setBookColl supplies the list and the delete-mode flag, and creates or reuses a
 * BaseGridAdapter. In delete mode, tapping a book that is not prepacked asks for confirmation when
 * online. A confirmed delete clears the book's mapping to this category and its local state, then
 * either waits for BookShelfViewHelper.deleteBookFromCategory to call back or finishes at once.
 * onDeleteFinish drops the book from the list and informs the OnDeleteActionListner. Outside
 * delete mode, a tap opens the book in a reader activity, guarded by the static
 * KitabooBookReader.isReaderOpen flag, and a long press starts a drag carrying the book's ISBN.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.listener.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.abstracts.BaseActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.model.BookShelfViewHelper;
import com.rentalio.kitaboocloud.views.BookView;
import com.rentalio.services.adapter.KitabooServiceAPI;

import java.util.ArrayList;

public class ExpandableHeightGridView extends GridView implements AdapterView.OnItemClickListener,OnDialogYesNoActionListner, BookShelfViewHelper.OnDeleteFinishListener ,OnDialogOkActionListner{

    /**
     * When true, onMeasure sizes the grid to its full content height instead of the height it is
     * given.
     */
    boolean expanded = false;
    private BookShelfViewHelper _shelfmodel;
    private BaseGridAdapter _baseAdapter;
    /**
     * The list passed to setBookColl and handed to the adapter. Positions from click callbacks
     * index into it, and onDeleteFinish removes books from it.
     */
    private ArrayList<? extends IBook> _bookColl;
    /**
     * A spinner created only when a helper-side delete starts. onDeleteFinish dismisses it if one
     * exists.
     */
    private ProgressDialog _dialog;
    private OnDeleteActionListner _onDeleteActionListner;
    /**
     * The delete-mode flag from setBookColl. When it is set, taps offer deletion instead of
     * opening the book.
     */
    boolean _isdelete = false;
    /**
     * Only stored and returned here; nothing else in this class reads it.
     */
    private long _categoryId;

    public ExpandableHeightGridView(Context context) {
        super(context);
        initView();
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Shared by all three constructors. It registers this view as the tap listener, installs the
     * drag-starting long-press listener, and sets a minimum height from the thumbnail item height
     * dimension.
     */
    private void initView() {
        _shelfmodel = new BookShelfViewHelper();
        setLongClickable(true);
        setOnItemClickListener(this);
        setOnItemLongClickListener(new MyLongClickListener());
        this
                .setMinimumHeight((int) this.getContext().getResources().getDimension(
                        R.dimen.book_thumbnail_item_height));
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The adapter is created and attached only on the first call. Later calls hand the new list
     * and mode to the existing adapter and refresh it.
     */
    public void setBookColl(ArrayList<? extends IBook> coll, CategoryExpandableAdapter value, boolean flag,OnDeleteActionListner deleteActionListner) {
        _isdelete = flag;
        _bookColl = coll;
        _onDeleteActionListner = deleteActionListner;
        //TODO: Notify the adapter if exist..
        if (_baseAdapter != null) {
            _baseAdapter.setData(_bookColl);
            _baseAdapter.setEditmode(flag);
            _baseAdapter.notifyDataSetChanged();
        } else {
            _baseAdapter = new BaseGridAdapter();
            _baseAdapter.setData(_bookColl);
            _baseAdapter.setEditmode(flag);
            setAdapter(_baseAdapter);
        }
    }

    public ArrayList<? extends IBook> getBookColl() {
        return _bookColl;
    }

    // Override onMeasure
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When expanded, measure with the full content height
        if (isExpanded()) {

            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            // AT_MOST with MEASURED_SIZE_MASK lets the grid measure every row instead of fitting
            // the given height. The measured height is then written into the layout params, so the
            // parent lays out the grid at that full height.
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            if (getMeasuredHeight() == 0) {
            }
            params.height = getMeasuredHeight();

        } else {
            // When not expanded, the grid is measured normally within the given height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

    }

    public void onDeleteClick(IBook vo) {
        UserBookVO userbookVo = (UserBookVO) vo;
        // The mapping count is read before this category's mapping row is deleted, so the count
        // still includes it. The book's last visited page is then reset to 1, its mapping removed,
        // and its in-memory state set to not downloaded, not started and uncategorised.
        int categoryBookMapingCount = DBController.getInstance(getContext()).getManager().getBookMapingCount(userbookVo.getBookID());
        DBController.getInstance(getContext()).getManager().setLastVisitedPageID(1, (int) UserController.getInstance(getContext()).getUserVO().getUserID(), (int) userbookVo.getBookID());
        DBController.getInstance(getContext()).getManager().deleteBookFromCategoryBookMappingTable(userbookVo.getBookID(), UserController.getInstance(getContext()).getUserVO().getUserID(), userbookVo.getCategoryID());
        userbookVo.setBookDownloaded(false);
        userbookVo.setCurrentState(BookState.NOT_STARTED);
        userbookVo.setCategoryID(0);
        userbookVo.setPhysicalPackageAvailable(false);

        // If this category held the book's only mapping (count 0 or 1), the helper deletes the
        // book behind a non-cancelable spinner and later calls onDeleteFinish. Otherwise the book
        // is only dropped from this grid. For example, a book in two categories has count 2, so no
        // spinner appears.
        if(categoryBookMapingCount <= 1) {

            _dialog = new ProgressDialog(getContext());
            _dialog.setMessage(getContext().getResources().getString(R.string.please_wait));
            _dialog.setCancelable(false);
            _dialog.setIndeterminate(true);
            _dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _dialog.show();
            _shelfmodel.deleteBookFromCategory(userbookVo, this);
        }else {
            onDeleteFinish(userbookVo);
        }

    }

    /**
     * Handle click event.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {

        // In delete mode, prepacked books ignore taps. Other books need a connection before the
        // confirmation dialog appears, and that dialog carries the book itself as the object later
        // passed to onPostiveClick.
        if(_isdelete) {
            if(!_bookColl.get(position).IsPrepackedBook())
            {
                if(Utils.isOnline(getContext()))
                {
                    DialogUtils.showYesNoAlert(_bookColl.get(position), getContext(), getResources().getString(R.string.al_book_delete_title),
                            getResources().getString(R.string.alert_book_delete),ExpandableHeightGridView.this);
                }else {
                    DialogUtils.showOKAlert(v, 1, getContext(), getResources().getString(R.string.alert_title),
                            getResources().getString(R.string.no_internet), this);
                }//end else
            }
        }//end if
        else {
            // Taps are ignored while the static flag is set. This method sets the flag just before
            // launching and clears it only on the path that launches nothing.
            if (!KitabooBookReader.isReaderOpen) {

                // A book whose previous and updated version strings differ is passed to the
                // activity's onBookClicked instead of being opened here.
                if (!_bookColl.get(position).getPreviousBookVersion()
                        .equalsIgnoreCase(_bookColl.get(position).getUpdatedBookVersion())) {
                    ((BaseActivity) ((BaseActivity) this.getContext())).onBookClicked(v, null);
                } else {
                    KitabooBookReader.isReaderOpen = true;
                    // Books that are not prepacked start a background sync for this book and the
                    // current user before the reader opens.
                    if (!_bookColl.get(position).IsPrepackedBook()) {
                        KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(_bookColl.get(position).getBookID(), UserController.getInstance(getContext()).getUserVO().getUserID());
                    }
                    // The Runnable is run at once on this thread, not posted. It reads the tapped
                    // cell's thumbnail bounds on screen, which is why the view must be a BookView.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            Rect r = new Rect();
                            ((BookView) v).get_bookThumbImage().getGlobalVisibleRect(r);
                            Intent subActivity = null;

                            // The player type comes from the myPrefs shared preferences. MOBILE,
                            // compared case-insensitively, picks KitabooMobilePlayer, and any
                            // other value picks KitabooBookReader.
                            String strPlayerType = Utils.getSharedPreferenceStringValue(ExpandableHeightGridView.this.getContext(), "myPrefs", Constants.PLAYER_TYPE, "");
                            if (strPlayerType
                                    .equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
                                subActivity = new Intent(ExpandableHeightGridView.this.getContext(),
                                        KitabooMobilePlayer.class);
                            } else {
                                subActivity = new Intent(ExpandableHeightGridView.this.getContext(),
                                        KitabooBookReader.class);
                            }
                            // The book type is read from assets/xml-bin/eBook.xml under the book
                            // folder path built from the book's id and ISBN.
                            EBookType type = com.rentalio.bookreader.utils.Utils.readBookTypeFromXMLFile(Utils.
                                    getBookFolderPathCompat("" + _bookColl.get(position).getBookID(), _bookColl.get(position).getBookISBN())
                                    + "/assets/xml-bin/eBook.xml");
                            // Books that are not EPUB launch with request code 1002 and no
                            // transition animation, carrying orientation, thumbnail rectangle and
                            // book details as extras. For an EPUB nothing is launched, so the flag
                            // is cleared to allow later taps.
                            if (!type.equals(EBookType.EPUB)) {
                                int orientation = getResources().getConfiguration().orientation;
                                subActivity.putExtra(".orientation", orientation)
                                        .putExtra(".left", r.left)
                                        .putExtra(".top", r.top)
                                        .putExtra(".width", r.width())
                                        .putExtra(".height", r.height())
                                        .putExtra("isbn", _bookColl.get(position).getBookISBN())
                                        .putExtra("rootPath", Constants.ALLBOOKROOTPATH)
                                        .putExtra("booktype", type.toString())
                                        .putExtra("title", _bookColl.get(position).getBookTitle())
                                        .putExtra("bookid", _bookColl.get(position).getBookID())
                                        .putExtra("prepackedbook", _bookColl.get(position).IsPrepackedBook())
                                        .putExtra("dictid", _bookColl.get(position).getDictionaryId())
                                        .putExtra("classAssociated", _bookColl.get(position).IsClassAssociated());
                                ((Activity) ExpandableHeightGridView.this.getContext()).startActivityForResult(subActivity, 1002);
                                ((Activity) ExpandableHeightGridView.this.getContext()).overridePendingTransition(0, 0);
                            } else {
                                KitabooBookReader.isReaderOpen = false;
                            }
                        }
                    };
                    r.run();
                }
            }
        }
    }

    @Override
    public void onPostiveClick(Object obj) {
        // Connectivity is checked again at confirmation, since it can change while the dialog is
        // open. When offline, a toast is shown and nothing is deleted.
        IBook vo = (IBook)obj;
        if(Utils.isOnline(getContext())) {
            onDeleteClick(vo);
        }else {
            DialogUtils.displayToast(getContext(),getContext().getResources().getString(R.string.alert_cannot_delete_book),
                    Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Declining the delete dialog does nothing.
     */
    @Override
    public void onNegativeClick(Object obj) {

    }

    /**
     * The no-connection alert needs no follow-up.
     */
    @Override
    public void onOKClick(View v) {

    }

    public void notifyDataSetChanged() {
        // Sets the existing adapter on the grid again, then notifies it, so setBookColl must have
        // run first to create the adapter.
        this.setAdapter(_baseAdapter);
        _baseAdapter.notifyDataSetChanged();
    }


    public void setCategoryID(long categoryId) {
        _categoryId = categoryId;
    }

    public long getCategoryID() {
        return _categoryId;
    }

    @Override
    public void onDeleteFinish(IBook book) {
        // Reached either from the helper callback or directly from onDeleteClick. It removes the
        // book from the shared list using equals, refreshes the grid, dismisses the spinner if one
        // exists, then notifies the listener given to setBookColl.
        _bookColl.remove(book);
        _baseAdapter.notifyDataSetChanged();
        if (_dialog != null) {
            _dialog.dismiss();
        }

        _onDeleteActionListner.onBookDelete(book);

    }


    /**
     * Represents a listener that will be notified of long clicks that occur in this GridView.
     */
    private final class MyLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Called when a view has been clicked and held.
         *
         * @param parent The AbsListView where the click happened
         * @param view The view that was clicked
         * @param position The position of the view in the list
         * @param id The row id of the item that was clicked
         *
         * @return true if the callback consumed the long click ,false otherwise
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            //TODO:Adding DragShadow Builder

            ClipData.Item item = new ClipData.Item(_bookColl.get(position).getBookISBN());

            // The drag carries the book's ISBN as plain text, both as the clip label and as the
            // item, and passes the dragged view as local state.
            String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};

            ClipData data = new ClipData(_bookColl.get(position).getBookISBN(),mimeTypes, item);

            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            ((BookView)view).getData().setDragging(true);
            // The book's data is marked as dragging and the source cell is hidden, leaving the
            // drag shadow as the only visible copy.
            view.startDrag(data,shadowBuilder, view, 0);
            view.setVisibility(View.INVISIBLE);
            // Returns false, so the long click is not reported as consumed.
            return false;
        }
    }

}

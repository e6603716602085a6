package com.rentalio.bookreader.views.stickynote;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.view.highlight.StickyNoteButton;
import com.rentalio.bookreader.views.AssetLayout;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.listener.IDBActionCompleteListener;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * Sticky Note DragManger takes care drag and drop events for StickyNoteButton
 * and AssetLayout
 *
 */
public class StickyNoteDragManager implements IDBActionCompleteListener {
    private Context _context;

    private StickyNoteButton _sourceView;
    private View.DragShadowBuilder _myShadow;
    int dx;
    int dy;
    boolean dragHandled = false;

    public StickyNoteDragManager(StickyNoteButton sourceView, Context context) {
        _context = context;
        _sourceView = sourceView;
    }

    /**
     * The source view's tag must be a CharSequence; it serves as both the clip label and its text.
     * The view itself travels as the drag's local state.
     */
    public void startDragView() {
        // Create a new ClipData item from the tag of the source view.
        ClipData.Item item = new ClipData.Item((CharSequence) _sourceView.getTag());

        // Create a new ClipData using the tag as a label, plain text MIME type,
        // and the already-created item.
        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData dragData = new ClipData((CharSequence) _sourceView.getTag(),
                mimeTypes, item);

        // Instantiates the drag shadow builder.
        _myShadow = new View.DragShadowBuilder(_sourceView);

        _sourceView.startDrag(dragData, // the data to be dragged
                _myShadow, // the drag shadow builder
                _sourceView, // local state passed to the drag events
                0 // no flags
        );

    }

    /**
     * Returns true for every event so this listener keeps receiving the rest of the drag. A drop
     * is saved only on the note's own page.
     */
    public boolean onDragEvent(DragEvent event, int pageID) {
        int action = event.getAction();
        switch (action) {

            case DragEvent.ACTION_DROP:

                HighlightVO vo = (HighlightVO) _sourceView.getData();

                // to check whether the drag was handled
                dragHandled = false;

                if (pageID == ((HighlightVO) _sourceView.getData())
                        .getPageID()) {

                    RelativeLayout rView = (RelativeLayout) _sourceView
                            .getParent();
                    // The button's parent must be an AssetLayout, or this cast throws
                    // ClassCastException.
                    AssetLayout parentLayout = (AssetLayout) rView;

                    // Stored coordinates are unzoomed: at zoom 2 a drop at (300, 200) is saved as
                    // (150, 100).
                    float zoom = parentLayout.getCurrZoom();
                    Point newPoint = new Point((int) (event.getX() / zoom),
                            (int) (event.getY() / zoom));

                    // The bounds test uses the raw, zoomed point. The allowed area is the parent
                    // inset by the button size on each side. A 1000x800 parent and a 50x40 button
                    // give (50, 40) to (950, 760). Rect.contains includes the left and top edges
                    // but not the right and bottom.
                    Point currentPoint = new Point((int) event.getX(),
                            (int) event.getY());
                    // height and width of the sticky note button are excluded
                    // from the drop area
                    int excludingAreaWidth = _sourceView.getWidth();
                    int excludingAreaHeight = _sourceView.getHeight();

                    // finding the area in which the sticky note button will be
                    // visible fully on screen
                    Rect rect = new Rect(0 + excludingAreaWidth, 0
                            + excludingAreaHeight, rView.getWidth()
                            - excludingAreaWidth, rView.getHeight()
                            - excludingAreaHeight);

                    // finding out whether the button drop point is in that rect
                    boolean isInsideScreen = checkCornersIfStickyNoteButtonSpaceAvailable(
                            currentPoint, rect);

                    int width = _sourceView.getWidth();
                    int height = _sourceView.getHeight();

                    // Outside that area the drop is ignored and the note keeps its old position.
                    if (isInsideScreen) {
                        vo.setX(newPoint.x);
                        vo.setY(newPoint.y);

                        DBController
                                .getInstance(_context)
                                .getManager()
                                .updateHighlight(
                                        vo,
                                        UserController.getInstance(_context)
                                                .getUserVO().getUserID(),
                                        GlobalDataManager.getInstance()
                                                .getLocalBookData().getBookID(),
                                        this);
                        _sourceView.setVisibility(View.VISIBLE);
                    }

                }
                // Runs for every drop, accepted or not, to return to navigation mode and redraw
                // highlights.
                GlobalDataManager.getInstance().setCurrMode(
                        GlobalDataManager.PlayerState.NAVIGATION);
                GlobalDataManager.getInstance().refreshHighLightOnPage();

                // drag handled
                dragHandled = true;
                // dragHandled is now true, so ACTION_DRAG_ENDED does not repeat the reset.
                break;
            // ACTION_DRAG_ENDED follows every drag; dragHandled tells whether the drop branch
            // already reset the mode.
            case DragEvent.ACTION_DRAG_ENDED:
                // if user start drag and drop it outside the window
                if (!dragHandled) {
                    GlobalDataManager.getInstance().setCurrMode(
                            GlobalDataManager.PlayerState.NAVIGATION);
                    GlobalDataManager.getInstance().refreshHighLightOnPage();

                }
                dragHandled = false;
            default:
                break;
        }

        return true;
    }

    /**
     * Only the drop point is tested; the inset in rectA accounts for the button's size.
     */
    private boolean checkCornersIfStickyNoteButtonSpaceAvailable(
            Point point, Rect rectA) {
        int xPos = point.x;
        int yPos = point.y;

        // returning true if the drop point is inside the area
        return rectA.contains(xPos, yPos);
    }

    @Override
    public void shouldRefreshPage() {

    }
}

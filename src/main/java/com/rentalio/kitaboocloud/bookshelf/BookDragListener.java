/*
 * Handles dragging a book within the category ExpandableListView. When the drag starts, the book
 * is flagged as dragging and a 200 ms timer begins auto-scrolling the list whenever the last drag
 * point is near the top or bottom edge. A drop onto a book grid row moves the book from its old
 * category's list into that grid's list and stores the move through DBController. When the drag
 * ends, the flag is cleared, the grids and adapter are refreshed and the timer stops. The drag's
 * local state must be a BookView.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BookDragListener implements View.OnDragListener {

	private CategoryExpandableAdapter _adapter;
	/**
	 * Used both as the edge zone and as the scroll step, in pixels. In an 800 px tall list, y
	 * below 100 scrolls up by 100 and y above 700 scrolls down by 100.
	 */
	int BUFFER_SIZE = 100;
	PointF _currLoc;
	PointF _gridSize;
	private Timer timer;
	private TimerTask timerTask;
	private ExpandableListView _listview;

	public BookDragListener(CategoryExpandableAdapter adapter) {
		_adapter = adapter;
		_currLoc = new PointF();
		_gridSize = new PointF();
	}

	public TimerTask returnNewTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts; the list is read and scrolled on the UI thread.
				_listview.post(new Runnable() {
					@Override
					public void run() {
						if (_currLoc.y < BUFFER_SIZE) {
							_listview.smoothScrollBy(-BUFFER_SIZE, 200);
						} else if (_currLoc.y > _gridSize.y - BUFFER_SIZE) {
							_listview.smoothScrollBy(BUFFER_SIZE, 200);
						}
					}
				});
			}
		};
	}

	/**
	 * Runs with no delay and then every 200 ms. onDrag sets _listview before calling this, because
	 * the task posts to that list.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = returnNewTimerTask();
		}
		timer.scheduleAtFixedRate(timerTask, 0, 200);
	}

	/**
	 * Must follow startTimer, because it dereferences both fields. Nulling them makes the next
	 * drag create a fresh timer.
	 */
	public void stopTimer() {
		timer.cancel();
		timerTask.cancel();
		timer = null;
		timerTask = null;
	}

	/**
	 * Every event refreshes _listview and _gridSize, so the scroll task always reads the list's
	 * current height.
	 */
	public boolean onDrag(View expandGridView, DragEvent event) {
		int action = event.getAction();

		BookView bookview = (BookView) event.getLocalState();

		_listview = ((ExpandableListView) expandGridView);
		_gridSize.x = expandGridView.getWidth();
		_gridSize.y = expandGridView.getHeight();
		switch (action) {
		case DragEvent.ACTION_DRAG_STARTED:
			bookview.getData().setDragging(true);
			startTimer();
			break;
		case DragEvent.ACTION_DRAG_LOCATION:
			// Only location events update _currLoc, so a drop uses the last reported location.
			_currLoc.x = event.getX();
			_currLoc.y = event.getY();
			break;
		case DragEvent.ACTION_DROP:
			ViewGroup mDownView = null;
			Rect rect = new Rect();
			int childCount = _listview.getChildCount();
			int x = (int) _currLoc.x;
			int y = (int) _currLoc.y;

			// Hit-tests the visible rows to find the one under the drop point.
			for (int i = 0; i < childCount; i++) {
				View child = _listview.getChildAt(i);
				child.getHitRect(rect);

				if (rect.contains(x, y)) {
					mDownView = (ViewGroup) child;
					break;
				}

			}
			if (mDownView != null) {
				// Only rows whose first child is an ExpandableHeightGridView accept drops. Group
				// header rows are ignored.
				if (mDownView.getChildAt(0).getClass() == ExpandableHeightGridView.class) {
					ExpandableHeightGridView gv = (ExpandableHeightGridView) mDownView
							.getChildAt(0);
					if (gv != null) {
						IBook data = bookview.getData();
						// A drop onto the book's own category changes nothing.
						if (data != null && gv.getCategoryID() == data.getCategoryID()) {
							return true;
						}
						UserCategoryVO itemFrom = null;
						UserCategoryVO itemTo = null;
						// The book is removed from the first category list that contains it and
						// added to the grid's collection. The target category is then found by
						// searching again, so it is found only if the grid's collection is that
						// category's own list.
						for (UserCategoryVO item : _adapter.getData()) {
							if (item.getUserCategoryBooks().contains(data)) {
								itemFrom = item;
								itemFrom.getUserCategoryBooks().remove(data);
								break;
							}
						}
						ArrayList tempList = (ArrayList) gv.getBookColl();
						tempList.add(data);
						for (UserCategoryVO item : _adapter.getData()) {
							if (item.getUserCategoryBooks().contains(data)) {
								itemTo = item;
								break;
							}
						}
						// The book's category id is updated only when the database move reports
						// success.
						if (DBController
								.getInstance(mDownView.getContext())
								.getManager()
								.dragbookFromCategory(data,
										itemTo.getCategoryId())) {
							data.setCategoryID(itemTo.getCategoryId());
						}

					}
				}
			}
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			ArrayList<IBook> temp = new ArrayList<IBook>();
			bookview.getData().setDragging(false);

			// Refreshes every visible grid and the adapter whether or not a drop happened.
			for (int i = 0; i < _listview.getChildCount(); i++) {
				ViewGroup tmpChild = (ViewGroup) _listview.getChildAt(i);
				if (tmpChild.getChildAt(0).getClass() == ExpandableHeightGridView.class) {
					((ExpandableHeightGridView) tmpChild.getChildAt(0))
							.notifyDataSetChanged();
				}
			}
			_adapter.notifyDataSetChanged();

			stopTimer();
			break;

		default:
			break;
		}

		return true;
	}

	private void setAdapter(Object object) {

	}

}

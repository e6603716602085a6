/*
 * Holds pen-annotation settings and actions for the book reader. Current colour, size, delete mode
 * and selected marks live in the GlobalDataManager singleton, and marks are saved through
 * DBController for the current user and book. Callers switch modes with startPen and
 * finishPentool, erase selected marks with setEraserMode and deleteSelectedPenTools, and step back
 * with undoDrawedPenMark. Marks are tagged with mode "N" (new) or "D" (deleted) before each DB
 * write. Colour and size popups open below an anchor view and register this helper so closePopUp
 * can dismiss them.
 */
package com.rentalio.bookreader.views.pentool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.PopupWindow;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.listener.PopUpVisibilityListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * closePopUp is reached through the PopUpVisibilityListener registration made each time a popup
 * opens. destroy drops the page reference and redraws the attached view.
 */
public class PenToolHelper implements PopUpVisibilityListener, IDestroyable {
	private PenToolManager _pentoolManager;
	private Context _context;
	private View mView;
	private UserPageVO _userPageVO;
	private boolean mIsPentoolActive;
	private ColorPickerDialogDash colorcalendar = null;
	private ColorSizeDialogDash popupSize = null;
	private float mScale = 1.0f;
	private PentoolVO mPentoolPathVo = new PentoolVO();
	int clickedCount = 0;

	public void setScale(float scale) {
		mScale = scale;
	}

	/**
	 * Stroke widths in pixels. getPenSize maps a stored width back to a constant.
	 */
	public enum PenSize {
		BIG(24),
		MEDIUM(12),
		SMALL(3),
		SMALLEST(1);

		int size;

		PenSize(int size) {
			this.size = size;
		}

		public int getSize() {
			return size;
		}
	}

	/**
	 * Each value is six hex digits without a leading '#'. getCurrPenColorInt adds the '#' before
	 * parsing.
	 */
	public enum PenColor {
		YELLOW("fcb000"), DEFAULT("010002"), BLUE("01a7fc"), GREEN("cc0033"), RED("33cc33");

		String color;

		PenColor(String color) {
			this.color = color;
		}

		public String getColor() {
			return color;
		}
	}

	/**
	 * Resets the global delete mode so each new helper starts in drawing mode. openColorPopup and
	 * openSizePopup cast the context to Activity, so it must be one.
	 */
	public PenToolHelper(Context context) {
		_context = context;
		GlobalDataManager.getInstance().setPenDeleteMode(false);
		mPentoolPathVo = new PentoolVO();
		_pentoolManager = new PenToolManager(context);
	}

	@Override
	public void destroy() {
		mIsPentoolActive = false;
		if (mPentoolPathVo != null) {
			mPentoolPathVo = null;
		}
		if (_userPageVO != null) {
			_userPageVO = null;
		}
		if (mView != null)
			mView.invalidate();
	}

	public void setView(View mView) {
		this.mView = mView;
	}

	public void setPageVO(UserPageVO vo) {
		this._userPageVO = vo;
	}

	public void start() {
		mIsPentoolActive = true;
	}

	public void setPenColor(PenColor color) {
		GlobalDataManager.getInstance().setPenColor(color.getColor());
	}

	public void setPenColor(String color) {
		GlobalDataManager.getInstance().setPenColor(color);
	}

	public void setPenSize(PenSize size) {

		// A boolean resource picks which global slot holds the size: setPenSize or
		// setMediumPenSize. getCurrPenColorSizeInt reads from the same slot.
		if (_context.getResources().getBoolean(R.bool.pen_tool_initialy_at_start_position)) {
			GlobalDataManager.getInstance().setPenSize(size.getSize());
		} else {
			GlobalDataManager.getInstance().setMediumPenSize(size.getSize());
		}
	}

	/**
	 * Saves the size for the current user and book. Returns false without writing when no book is
	 * loaded.
	 */
	private boolean setPenToolSize(int size) {
		if (GlobalDataManager.getInstance().getLocalBookData() != null)
			return DBController
					.getInstance(_context)
					.getManager()
					.setPenToolSize(size,
							(int) UserController.getInstance(_context).getUserVO().getUserID(),
							(int) GlobalDataManager.getInstance().getLocalBookData().getBookID());
		else
			return false;
	}

	/**
	 * Unlike the enum overload, this one also saves the size to the database.
	 */
	public void setPenSize(int size) {
		if (_context.getResources().getBoolean(R.bool.pen_tool_initialy_at_start_position)) {
			GlobalDataManager.getInstance().setPenSize(size);
		} else {
			GlobalDataManager.getInstance().setMediumPenSize(size);
		}
		setPenToolSize(size);
	}

	/**
	 * Compares the stored string with each enum value, ignoring case. Any string outside the enum
	 * falls back to DEFAULT. For example, a stored "FF0000" returns DEFAULT's colour.
	 */
	public int getCurrPenColorInt() {
		String currColor = GlobalDataManager.getInstance().getPenColor();
		PenColor tmp = PenColor.DEFAULT;
		for (PenColor op : PenColor.values()) {
			if (op.getColor().equalsIgnoreCase(currColor)) {
				tmp = op;
				break;
			}
		}
		return Color.parseColor("#" + tmp.getColor());
	}

	public void onDrawView(Canvas canvas) {
		synchronized (canvas) {
			return;
		}

	}

	/**
	 * When the resource flag is set, the size is reloaded from the database for the current user
	 * and book, written into the global slot, then read back. This branch needs a loaded book,
	 * unlike setPenToolSize, which checks for null.
	 */
	public int getCurrPenColorSizeInt() {
		int pensize;
		if (_context.getResources().getBoolean(R.bool.pen_tool_initialy_at_start_position)) {
			int userId = (int) UserController.getInstance(_context).getUserVO().getUserID();
			int bookId = (int) GlobalDataManager.getInstance().getLocalBookData().getBookID();

			int size = DBController.getInstance(_context).getManager().getPenToolSize(userId, bookId);
			GlobalDataManager.getInstance().setPenSize(size);
			pensize = GlobalDataManager.getInstance().getPenSize();
		} else {
			pensize = GlobalDataManager.getInstance().getMediumPenSize();
		}
		return pensize;
	}

	/**
	 * Reads only the setPenSize slot, not the medium slot. A width not in the enum, such as 5,
	 * yields SMALL.
	 */
	public PenSize getPenSize() {
		int currSize = GlobalDataManager.getInstance().getPenSize();
		PenSize tmp = PenSize.SMALL;
		for (PenSize op : PenSize.values()) {
			if (op.getSize() == currSize) {
				tmp = op;
				break;
			}
		}
		return tmp;
	}

	// Sorts the pen marks of every page by path area, smallest first
	private void sortPentoolVOForEraserMode() {

		// The page collection is a list of arrays. Each array element owns its own pen list, which
		// is sorted in place so the lists held by the pages themselves are reordered.
		if (GlobalDataManager.getInstance().getLocalBookData().getPageViewerPageColl() != null) {
			for (int i = 0; i < GlobalDataManager.getInstance().getLocalBookData()
					.getPageViewerPageColl().size(); i++) {
				for (int j = 0; j < GlobalDataManager.getInstance().getLocalBookData().getPageViewerPageColl().get(i).length; j++) {
					ArrayList<PentoolVO> pentoolVos = GlobalDataManager.getInstance().getLocalBookData()
							.getPageViewerPageColl().get(i)[j].getPenColl();
					Collections.sort(pentoolVos, new Comparator<PentoolVO>() {
						@Override
						public int compare(PentoolVO p1, PentoolVO p2) {

							// Returns -1, 0 or 1 from comparing areas. For areas 10 and 40, p1
							// sorts first. Equal areas keep their order, since Collections.sort is
							// stable.
							int diff = 0;

							if (p1.getPentoolPathArea() < (p2.getPentoolPathArea())) {
								diff = -1;
							} else if (p1.getPentoolPathArea() > (p2.getPentoolPathArea())) {
								diff = 1;
							} else {
								diff = 0;
							}
							return diff;
						}
					});
				}
			}
		}
	}

	/**
	 * Loads this user's not-yet-synced marks for the book. What undo means depends on whether
	 * delete mode is on.
	 */
	public void undoDrawedPenMark() {
		ArrayList<PentoolVO> pentool = DBController
				.getInstance(_context)
				.getManager()
				.getNonSyncedPenCollections(UserController.getInstance(_context).getUserVO().getUserID(),
						GlobalDataManager.getInstance().getLocalBookData().getBookID());
		
		if (!GlobalDataManager.getInstance().isInPenDeleteMode()) {
			// Removes the most recently drawn, not yet synced pen mark
			Collections.reverse(pentool);
			// After the reversal, index 0 is the last element the database returned.
			if (pentool != null && pentool.size() > 0) {
				pentool.get(0).setMode("D");
				pentool.get(0).setSyncStatus(false);
				pentool.get(0).setIsSubmitted(false);
				pentool.get(0).setDateTime(Utils.getDateTime());
				// A mark that already has a UGC ID is kept as a row with mode "D" and syncStatus
				// false. A mark with no ID is removed from the database outright.
				if (pentool.get(0).getUGCID() > 0)
					DBController
					.getInstance(_context)
					.getManager()
					.updatePenMarkers(
							pentool.get(0),
							UserController.getInstance(_context).getUserVO().getUserID(),
							GlobalDataManager.getInstance().getLocalBookData().getBookID());
				else
					deletePenMarkFromDB(pentool.get(0), UserController.getInstance(_context).getUserVO()
							.getUserID());

				// The removal and the second reversal only change this local list.
				// refreshAssestOnPage redraws the page from shared state.
				pentool.remove(0);
				GlobalDataManager.getInstance().refreshAssestOnPage();
				Collections.reverse(pentool);
			}
		} else {

			// Restores the most recently erased pen mark
			if (GlobalDataManager.getInstance().getSelectedPenPathVos().size() > 0) {
				// The selection list is reversed in place so its last item sits at index 0. The
				// second reversal after removal restores the original order of what remains.
				Collections.reverse(GlobalDataManager.getInstance().getSelectedPenPathVos());
				PentoolVO vo = GlobalDataManager.getInstance().getSelectedPenPathVos().get(0);
				GlobalDataManager.getInstance().getSelectedPenPathVos().get(0)
						.setMode("N");
				GlobalDataManager.getInstance().getSelectedPenPathVos().get(0).setSyncStatus(false);
				GlobalDataManager.getInstance().getSelectedPenPathVos().get(0).setIsSubmitted(false);
				GlobalDataManager.getInstance().getSelectedPenPathVos().get(0)
						.setDateTime(Utils.getDateTime());
				// The restored mark goes back to mode "N", so addPenMarkToDB inserts it again and
				// gives it a new local ID.
				addPenMarkToDB(
						GlobalDataManager.getInstance().getSelectedPenPathVos().get(0),
						UserController.getInstance(_context).getUserVO().getUserID());
				GlobalDataManager.getInstance().getSelectedPenPathVos().remove(0);

				GlobalDataManager.getInstance().refreshAssestOnPage();
				Collections.reverse(GlobalDataManager.getInstance().getSelectedPenPathVos());

			}
		}

	}

	/**
	 * Inserts only marks in mode "N" and stores the returned row ID as the local ID. Other modes
	 * are ignored.
	 */
	public void addPenMarkToDB(PentoolVO penVo, long userID) {
		if (penVo.getMode().equalsIgnoreCase("N")) {
			long penmarkid = DBController
					.getInstance(_context)
					.getManager()
					.addPenMarkers(penVo, userID,
							GlobalDataManager.getInstance().getLocalBookData().getBookID());
			penVo.setLocalID(penmarkid);
		}
	}

	/**
	 * Leaves delete mode first. Then, for every page's pen list, each selected mark it holds is
	 * removed and marked deleted under the same UGC ID rule as undo. The selection list itself is
	 * not cleared here; finishPentool clears it.
	 */
	public void deleteSelectedPenTools() {
		GlobalDataManager.getInstance().setPenDeleteMode(false);

		for (int i = 0; i < GlobalDataManager.getInstance().getLocalBookData().getPageViewerPageColl()
				.size(); i++) {
			for (int j = 0; j < GlobalDataManager.getInstance().getLocalBookData().getPageViewerPageColl().get(i).length; j++) {
				ArrayList<PentoolVO> pentoolColl = GlobalDataManager.getInstance().getLocalBookData()
						.getPageViewerPageColl().get(i)[j].getPenColl();

				for (PentoolVO tmpItem : GlobalDataManager.getInstance().getSelectedPenPathVos()) {
					if (pentoolColl.contains(tmpItem)) {
						// The loop iterates the selection list, not pentoolColl, so removing from
						// pentoolColl does not disturb the loop.
						pentoolColl.remove(tmpItem);
						tmpItem.setMode("D");
						tmpItem.setSyncStatus(false);
						tmpItem.setIsSubmitted(false);
						tmpItem.setDateTime(Utils.getDateTime());
						if (tmpItem.getUGCID() > 0)
							DBController
									.getInstance(_context)
									.getManager()
									.updatePenMarkers(
											tmpItem,
											UserController.getInstance(_context).getUserVO().getUserID(),
											GlobalDataManager.getInstance().getLocalBookData().getBookID());
						else
							deletePenMarkFromDB(tmpItem, UserController.getInstance(_context).getUserVO()
									.getUserID());

					}
				}
			}
		}
	}

	/**
	 * Deletes only when the mark is in mode "D". Any other mode does nothing.
	 */
	public void deletePenMarkFromDB(PentoolVO penVo, long userID) {
		if (penVo.getMode().equalsIgnoreCase("D")) {
			DBController.getInstance(_context).getManager().deletePenMarkers(penVo, userID);
		}
	}

	public boolean isAnyPenToolSelected() {
		if (GlobalDataManager.getInstance().getSelectedPenPathVos().size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * First writes the pending marks of the current page, passing the page ID as a string. Then it
	 * returns the player to navigation, closes the pen and tool bars, turns off delete mode and
	 * clears the selection.
	 */
	public void finishPentool() {
	DBController
	.getInstance(_context)
	.getManager()
	.updatePenmarks(
			UserController.getInstance(_context).getUserVO().getUserID(),
			GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID() + "",
			GlobalDataManager.getInstance().getLocalBookData().getBookID());

		GlobalDataManager.getInstance().setPenDeleteCount(0);
		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
		GlobalDataManager.getInstance().getLocalBookData().setPentoolBarOpen(false);
		GlobalDataManager.getInstance().setPenDeleteMode(false);
		GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
		GlobalDataManager.getInstance().getSelectedPenPathVos().clear();
		// When this resource is set, the pen colour is reset to DEFAULT each time the pen session
		// ends.
		if (_context.getResources().getBoolean(R.bool.kois_pen_background))
			GlobalDataManager.getInstance().setPenColor(PenColor.DEFAULT.getColor());

	}

	public void setEraserMode(boolean isSelected) {
		// The flag is inverted: setEraserMode(false) turns delete mode on, and setEraserMode(true)
		// turns it off. Either way, the page pen lists are then re-sorted by area.
		GlobalDataManager.getInstance().setPenDeleteMode(!isSelected);
		sortPentoolVOForEraserMode();
		// Without the pentool_undo resource, the selection is emptied on every eraser toggle, so
		// earlier selections do not carry over.
		if (!_context.getResources().getBoolean(R.bool.pentool_undo))
			GlobalDataManager.getInstance().getSelectedPenPathVos().clear();

	}

	/**
	 * Only changes the player mode. Unlike finishPentool, it writes nothing to the database and
	 * clears no state.
	 */
	public void finishPen() {
		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
	}

	public void setPenDeleteMode(boolean isDeleteMode) {
		GlobalDataManager.getInstance().setPenDeleteMode(isDeleteMode);
	}

	/**
	 * Matches the same way as getCurrPenColorInt but returns the enum constant.
	 */
	public PenColor getCurrPenColor() {
		String currColor = GlobalDataManager.getInstance().getPenColor();
		for (PenColor op : PenColor.values()) {
			if (op.getColor().equalsIgnoreCase(currColor)) {
				return op;
			}
		}
		return PenColor.DEFAULT;
	}

	public boolean isInPenDeleteMode() {
		return GlobalDataManager.getInstance().isInPenDeleteMode();
	}

	public void startPen() {
		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.PEN_ENABLE);
	}

	/**
	 * Builds the palette from the user's saved pen colours, reports the current colour to the
	 * listener right away, then shows the picker.
	 */
	public void openColorPopup(View anchor, FragmentManager fragmentManager,
			ColorPickerDialogDash.OnColorSelectedListener listener) {
		try {
			JSONArray penColors = DBController.getInstance(_context).getManager()
					.getUserSettings(UserController.getInstance(_context).getUserVO().getUserID()).getPenColors();

			int[] colors = new int[penColors.length()];
			for (int i = 0; i < penColors.length(); i++) {
				try {
					// Concatenating with "" turns any JSON value into a string. If a JSON read
					// fails, that slot stays 0. An unparsable colour string throws
					// IllegalArgumentException, which the outer catch handles, and no popup is
					// shown.
					colors[i] = Color.parseColor("" + penColors.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			colorcalendar = ColorPickerDialogDash.newInstance(_context,
					R.string.color_picker_default_title, colors, getCurrPenColorInt(), colors.length);
			listener.onColorSelected(getCurrPenColorInt());
			colorcalendar.setOnColorSelectedListener(new ColorPickerDialogDash.OnColorSelectedListener() {
				@Override
				public void onColorSelected(int color) {
					// Masks off alpha and formats six uppercase hex digits. For example,
					// 0xFF01A7FC becomes "01A7FC", the same format as the enum values, so the
					// lookups above can match it.
					String hexColor = String.format("%06X", (0xFFFFFF & color));
					setPenColor(hexColor);
					listener.onColorSelected(color);

				}

				@Override
				public void onDismiss() {
					listener.onDismiss();

				}
			});

			// Dismissal of the popup window itself is also forwarded to the caller's onDismiss.
			colorcalendar.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {

					listener.onDismiss();
				}
			});
			try {
				// Centre the popup under the anchor, shifted to stay within the screen
				int location[] = new int[2];
				anchor.getLocationOnScreen(location);
				// Example: anchor x 300, color_popup_width 400, anchor width 100 gives popStart =
				// 300 - (200 - 50) = 150. With pop_width 400 and a 500-pixel screen, windowWidth
				// is 550 > 500, so the first branch shifts the popup 50 pixels left.
				int popStart = location[0]
						- ((int) _context.getResources().getDimension(R.dimen.color_popup_width) / 2 - anchor
								.getWidth() / 2);

				int screenWidth = ((Activity) _context).getWindowManager().getDefaultDisplay()
						.getWidth();
				int windowWidth = (int) _context.getResources().getDimension(R.dimen.pop_width)
						+ popStart;

				if (windowWidth > screenWidth) {
					colorcalendar.showAsDropDown(
							anchor,
							-(windowWidth - screenWidth),
							(int) _context.getResources().getDimension(R.dimen.pop_offset));
				} else if (popStart < 0) {
					// popStart below zero means centring would push the popup past the left edge,
					// so the offset -popStart is used instead.
					colorcalendar.showAsDropDown(anchor, -popStart,
							(int) _context.getResources().getDimension(R.dimen.pop_offset));
				} else {

					// The default offset centres the popup's color_popup_width under the anchor.
					colorcalendar
							.showAsDropDown(
									anchor,
									-((int) _context.getResources().getDimension(
											R.dimen.color_popup_width) / 2 - anchor.getWidth() / 2),
									(int) _context.getResources().getDimension(R.dimen.pop_offset));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Registers for closePopUp. This runs again on every successful open.
			GlobalDataManager.getInstance().getLocalBookData().addPopUpVisibilityListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the size dialog at the current width, capped by BIG's width, and previews it in the
	 * current colour. Placement follows the colour popup. There is no outer catch here, so an
	 * error from getCurrPenColorSizeInt reaches the caller.
	 */
	public void openSizePopup(View anchor, FragmentManager fragmentManager,
			ColorSizeDialogDash.OnSizeChangedListener listener) {
		popupSize = ColorSizeDialogDash.newInstance(_context,
				R.string.pentool_size_default_title, getCurrPenColorSizeInt(), PenSize.BIG.size,
				getCurrPenColorInt());
		popupSize.setOnSizeChangedListener(new ColorSizeDialogDash.OnSizeChangedListener() {

			@Override
			public void OnSizeChanged(int size) {
				// The int overload of setPenSize also saves the width for this user and book.
				setPenSize(size);
				listener.OnSizeChanged(size);

			}

			@Override
			public void onSizeDismiss() {
				listener.onSizeDismiss();

			}
		});
		popupSize.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				listener.onSizeDismiss();
			}
		});
		try {
			int location[] = new int[2];
			anchor.getLocationOnScreen(location);
			int popStart = location[0]
					- ((int) _context.getResources().getDimension(R.dimen.color_popup_width) / 2 - anchor
							.getWidth() / 2);

			int screenWidth = ((Activity) _context).getWindowManager().getDefaultDisplay()
					.getWidth();
			int windowWidth = (int) _context.getResources().getDimension(R.dimen.pop_width)
					+ popStart;

			if (windowWidth > screenWidth) {
				popupSize.showAsDropDown(
						anchor,
						-(windowWidth - screenWidth),
						(int) _context.getResources().getDimension(R.dimen.pop_offset));
			} else if (popStart < 0) {
				popupSize.showAsDropDown(anchor, -popStart,
						(int) _context.getResources().getDimension(R.dimen.pop_offset));
			} else {

				popupSize.showAsDropDown(
						anchor,
						-((int) _context.getResources().getDimension(R.dimen.color_popup_width) / 2 - anchor
								.getWidth() / 2),
						(int) _context.getResources().getDimension(R.dimen.pop_offset));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GlobalDataManager.getInstance().getLocalBookData().addPopUpVisibilityListener(this);
	}

	@Override
	public void closePopUp() {
		// Dismisses each popup only while it is showing, then nulls the field so the next open
		// creates a new one. A popup that is not showing keeps its field.
		if (colorcalendar != null && colorcalendar.isShowing()) {
			colorcalendar.dismiss();
			colorcalendar = null;
		}

		if (popupSize != null && popupSize.isShowing()) {
			popupSize.dismiss();
			popupSize = null;
		}

	}

}

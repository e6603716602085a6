package com.rentalio.kitaboo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * An EditText whose copy/paste menu can be switched off, for notes the user may read but not
 * take text from or put text into.
 */
public class KitabooEditTextCopyPasteDiabled extends EditText {

	private boolean mMenuEnabled = true;

	private final ActionMode.Callback mNoMenuCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	};

	public KitabooEditTextCopyPasteDiabled(Context context) {
		super(context);
	}

	public KitabooEditTextCopyPasteDiabled(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KitabooEditTextCopyPasteDiabled(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Turns the copy/paste menu back on.
	 */
	public void enableMenu() {
		mMenuEnabled = true;
		setLongClickable(true);
		setCustomSelectionActionModeCallback(null);
	}

	/**
	 * Turns the copy/paste menu off: no selection handles, no cut, copy or paste.
	 */
	public void disableMenu() {
		mMenuEnabled = false;
		setLongClickable(false);
		setCustomSelectionActionModeCallback(mNoMenuCallback);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Also blocks the menu items reached without the action mode (e.g. keyboard shortcuts).
		return mMenuEnabled && super.onTextContextMenuItem(id);
	}
}

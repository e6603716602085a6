/*
 * Builds the highlight toolbar, with yellow and red colour buttons plus note, search and delete
 * buttons drawn as icon-font glyphs, and forwards each tap to an IHighlightPopupListener. The
 * constructor stores the mode flags, then initView inflates the layout, wires the clicks, styles
 * every button and applies the mode through setData. In unknown mode, delete starts disabled and
 * is enabled once a colour or note is chosen; in owner mode, the current colour button is marked
 * as selected. Configuration changes are passed on to the listener before the default handling
 * runs.
 */
package com.rentalio.bookreader.view.highlight;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IHighlightPopupListener;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

public class ProductHighlightPopupLayout extends HighlightBasePopupLayout
		implements View.OnClickListener, View.OnTouchListener, DialogInterface.OnKeyListener {

	private Button _colorYelloBtn;
	private Button _colorRedBtn;
	private Button _sNotesBtn;
	private Button _searchBtn;
	private Button _delBtn;

	private IHighlightPopupListener _listner;
	/**
	 * When true, delete stays disabled until the user picks a colour or a note; when false, the
	 * colour given by _isImportant is shown as selected.
	 */
	private boolean _isUnKnowMode = true;
	private boolean _isImportant = true;

	/**
	 * The flags are assigned before initView because setData, reached from initView, reads them.
	 */
	public ProductHighlightPopupLayout(Context context,
			IHighlightPopupListener listner, boolean isUnknown,
			boolean _isImportant) {
		super(context);
		_listner = listner;
		_isUnKnowMode = isUnknown;
		this._isImportant = _isImportant;
		initView();
	}

	@Override
	public void initView() {
		inflate(getContext(), R.layout.hightlight_popup_layout, this);

		_colorYelloBtn = (Button) findViewById(R.id.colorYelloIB);
		_colorRedBtn = (Button) findViewById(R.id.colorRedIB);
		_delBtn = (Button) findViewById(R.id.deleteH);
		_sNotesBtn = (Button) findViewById(R.id.sNotesH);
		_searchBtn = (Button) findViewById(R.id.searchH);

		_colorYelloBtn.setOnClickListener(this);
		_colorRedBtn.setOnClickListener(this);
		_delBtn.setOnClickListener(this);
		_sNotesBtn.setOnClickListener(this);
		_searchBtn.setOnClickListener(this);

		setUpIconFonts();
		// The note-enabled user setting is consulted only when the show_highlight_search resource
		// is true; otherwise the note button stays visible.
		if (getResources().getBoolean(R.bool.show_highlight_search)) {
			applySetting();
		}

		setData();
	}

	private void setData() {
		if (_isUnKnowMode)/*
						 * UnKnow or non-owner mode disable delete.
						 */
		{
			_delBtn.setEnabled(false);
			_delBtn.setTextColor(PlayerUIConstants.HC_DELETE_IC_DISABLED_FC);

		} else/* OWNER mode */
		{
			selectColorButton(_isImportant);

		}

	}

	private void applySetting() {
		if (!UserController.getInstance(getContext()).getUserSettings()
				.getIsNoteEnabled()) {
			_sNotesBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Every button starts with its unselected text and background colours; selectColorButton later
	 * changes only the colour buttons' backgrounds.
	 */
	private void setUpIconFonts() {

		Typeface typeFace = Typefaces.get(getContext(), getContext()
				.getResources().getString(R.string.kitaboo_font_file_name));

		_colorYelloBtn.setTypeface(typeFace);
		_colorYelloBtn.setAllCaps(false);
		_colorYelloBtn.setText(PlayerUIConstants.HC_YELLOW_IC_TEXT);
		_colorYelloBtn
				.setTextColor(PlayerUIConstants.HC_YELLOW_IC_UNSELECTED_FC);
		_colorYelloBtn
				.setBackgroundColor(PlayerUIConstants.HC_YELLOW_IC_UNSELECTED_BGC);

		_colorRedBtn.setTypeface(typeFace);
		_colorRedBtn.setAllCaps(false);
		_colorRedBtn.setText(PlayerUIConstants.HC_RED_IC_TEXT);
		_colorRedBtn.setTextColor(PlayerUIConstants.HC_RED_IC_UNSELECTED_FC);
		_colorRedBtn
				.setBackgroundColor(PlayerUIConstants.HC_RED_IC_UNSELECTED_BGC);

		_sNotesBtn.setTypeface(typeFace);
		_sNotesBtn.setAllCaps(false);
		_sNotesBtn.setText(PlayerUIConstants.HC_NOTE_IC_TEXT);
		_sNotesBtn.setTextColor(PlayerUIConstants.HC_NOTE_IC_UNSELECTED_FC);
		_sNotesBtn
				.setBackgroundColor(PlayerUIConstants.HC_NOTE_IC_UNSELECTED_BGC);

		_searchBtn.setTypeface(typeFace);
		_searchBtn.setAllCaps(false);
		_searchBtn.setText(PlayerUIConstants.HC_SEARCH_IC_TEXT);
		_searchBtn
				.setTextColor(PlayerUIConstants.HC_SEARCH_IC_UNSELECTED_FC);
		_searchBtn
				.setBackgroundColor(PlayerUIConstants.HC_SEARCH_IC_UNSELECTED_BGC);

		_delBtn.setTypeface(typeFace);
		_delBtn.setAllCaps(false);
		_delBtn.setText(PlayerUIConstants.HC_DELETE_IC_TEXT);
		_delBtn.setTextColor(PlayerUIConstants.HC_DELETE_IC_UNSELECTED_FC);
		_delBtn.setBackgroundColor(PlayerUIConstants.HC_DELETE_IC_UNSELECTED_BGC);

	}

	/**
	 * Dispatches by view id. Choosing a colour or a note in unknown mode enables delete, because a
	 * highlight now exists to remove; delete and search leave the buttons unchanged.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.deleteH) {
			_listner.onDeleteSelected();
		} else if (v.getId() == R.id.sNotesH) {
			_listner.onNoteSelected();
			if (_isUnKnowMode) {
				_delBtn.setEnabled(true);
				_delBtn.setTextColor(PlayerUIConstants.HC_DELETE_IC_UNSELECTED_FC);
			}
		} else if (v.getId() == R.id.searchH) {
			_listner.onSearchSelected();
		} else if (v.getId() == R.id.colorYelloIB) {
			// false means the yellow (normal) colour and true means red (important), the same
			// meaning selectColorButton uses.
			_listner.onHighlightColorSelected(false);
			if (_isUnKnowMode) {
				_delBtn.setEnabled(true);
				_delBtn.setTextColor(PlayerUIConstants.HC_DELETE_IC_UNSELECTED_FC);
			}
			colorChanged(false);
		} else if (v.getId() == R.id.colorRedIB) {
			_listner.onHighlightColorSelected(true);
			if (_isUnKnowMode) {
				_delBtn.setEnabled(true);
				_delBtn.setTextColor(PlayerUIConstants.HC_DELETE_IC_UNSELECTED_FC);
			}

			colorChanged(true);
		}
	}

	public void colorChanged(boolean isImportant) {
		selectColorButton(isImportant);

	}

	/**
	 * Resets both colour backgrounds and then marks one, so exactly one colour looks selected:
	 * true selects red and false selects yellow.
	 */
	public void selectColorButton(boolean color) {
		_colorYelloBtn.setBackgroundColor(PlayerUIConstants.HC_YELLOW_IC_UNSELECTED_BGC);
		_colorRedBtn.setBackgroundColor(PlayerUIConstants.HC_RED_IC_UNSELECTED_BGC);

		if (!color) {
			/* yello */
			_colorYelloBtn.setBackgroundColor(PlayerUIConstants.HC_YELLOW_IC_SELECTED_BGC);
		} else {
			/* red */
			_colorRedBtn.setBackgroundColor(PlayerUIConstants.HC_RED_IC_SELECTED_BGC);
		}

	}

	/**
	 * Returning false leaves touch events to the normal view handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * The listener is null-checked and notified before the superclass handles the new
	 * configuration.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		if (_listner != null)
			_listner.onConfigChange();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returning false means no key is consumed, so the dialog's default key handling, such as
	 * back, still runs.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

}

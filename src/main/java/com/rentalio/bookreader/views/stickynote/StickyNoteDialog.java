/*
 * Shows a modal dialog for a single highlight note: the highlighted text, an editable note, an
 * "important" toggle, and delete, share, save and cancel actions. The constructor loads the
 * layout, finds the views, styles the icon-font buttons and fills the views from the HighlightVO
 * through setData. Editing is locked when the current user did not create the note, and the share
 * row shows only when UGC sharing is enabled and the user is the creator. Button taps never write
 * data here: each one is passed to the IStickyNoteDialogListener, along with the note text and the
 * important state the dialog tracks.
 */
package com.rentalio.bookreader.views.stickynote;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IStickyNoteDialogListener;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * Sticky Note Dialog class handle the Sticky note dialog view and its
 * functionalities
 *
 */
public class StickyNoteDialog extends Dialog implements OnClickListener {

    public static final int REQUEST_CODE = 500;

    private Button _btnDelete, _btnCancel, _btnSave;
    private TextView _btnImportant, _btnShareWith;
    private EditText _edtUserNote;
    private Animation outToRight;
    private String currentResPath = "";
    private TextView _tvHighilightData;
    private Context _context;
    private IStickyNoteDialogListener mListener;
    private HighlightVO _data;
    private TextView _txtImpText;
    /**
     * Despite its name, this holds the important state currently shown. setStartState copies it
     * from the note, and every tap on the important holder flips it. Save and Cancel pass this
     * value to the listener.
     */
    private boolean _impStatusBeforeChange;
    private RelativeLayout _importantBtnHolder;
    private RelativeLayout _shareLayout;
    private RelativeLayout _sharingLayoutContainer;
    private TextView _txtViewShareWith;
    /**
     * Used by setShareLayoutVisibility to check whether the current user created the note.
     */
    StickyNoteHelper _stickyNoteHelper;

    /**
     * Sticky note dialog constructor
     *
     * @param context
     * @param theme
     * @param listener
     * @param highlightVO
     * @param isClassAssociated
     * @param isSameUser
     */
    public StickyNoteDialog(Context context, int theme,
                            IStickyNoteDialogListener listener, HighlightVO highlightVO,
                            boolean isClassAssociated, boolean isSameUser) {
        super(context, theme);
        _context = context;
        _data = highlightVO;

        // This has to come before initView, because findViewById only searches the content view
        // set here.
        setContentView(R.layout.player_note_popupup);

        // Back presses and outside touches do not dismiss the dialog, so the buttons and their
        // listener callbacks are the only way out.
        setCancelable(false);
        _stickyNoteHelper = new StickyNoteHelper(context);

        // Sets centered gravity and a light 0.2 dim on the attributes object returned by the
        // dialog's window.
        WindowManager.LayoutParams WMLP = getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        WMLP.dimAmount = 0.2f;



        initView();
        // The share row is only hidden here when the show_highlight_search resource flag is true.
        // setShareLayoutVisibility, called later from setData, sets the share row's visibility
        // again in every case.
        if (_context.getResources().getBoolean(R.bool.show_highlight_search)) {
            applySetting();

        }
        outToRight = AnimationUtils.loadAnimation(getContext(),
                R.anim.out_to_right);
        // setData fills the views found by initView, so it must run after initView. The listener
        // is assigned afterwards, and nothing in setData calls it.
        setData();
        mListener = listener;

    }

    private void applySetting() {
        if (!UserController.getInstance(getContext()).getUserSettings()
                .getIsUgcShareEnabled()) {
            _shareLayout.setVisibility(View.INVISIBLE);
        }

    }

    private void initView() {
        _btnDelete = (Button) findViewById(R.id.btnDelete);
        _btnImportant = (TextView) findViewById(R.id.btnImportant);
        _txtImpText = (TextView) findViewById(R.id.txtimptext);
        _btnShareWith = (TextView) findViewById(R.id.shareWithArrow);
        _btnSave = (Button) findViewById(R.id.btnSave);
        _btnCancel = (Button) findViewById(R.id.btnCancel);
        _edtUserNote = (EditText) findViewById(R.id.edtUserNote);
        _tvHighilightData = (TextView) findViewById(R.id.tvHighlightedData);
        _sharingLayoutContainer = (RelativeLayout) findViewById(R.id.sharingLayoutContainer);
        // The sharing container starts hidden. A share tap hands it to the listener along with the
        // note text.
        _sharingLayoutContainer.setVisibility(View.GONE);
        _shareLayout = (RelativeLayout) findViewById(R.id.sharebtnRlId);
        _importantBtnHolder = (RelativeLayout) findViewById(R.id.importantbtnHolder);
        _txtViewShareWith=(TextView)findViewById(R.id.txtViewShareWith);
        // For Long highlight text make scroll inside the textview
        _tvHighilightData.setMovementMethod(new ScrollingMovementMethod());
        // Icon fonts and click listeners both use the views found above, so they run last.
        setUpIconFonts();
        setListener();
    }

    private void checkIsEditEnabled() {
        if (_data != null) {
            // Edit of UGC will be allowed for the user who created this UGC
            boolean isEditAllowed = _data
                    .getCreatedByUserVO()
                    .getUserID() == UserController.getInstance(_context)
                    .getUserVO().getUserID() ? true : false;
            if (!isEditAllowed) {
                // other users can neither edit nor mark this note as important
                _btnImportant.setEnabled(false);
                _importantBtnHolder.setEnabled(false);
                _edtUserNote.setEnabled(false);

                _btnDelete.setEnabled(false);
                // Disabled controls are also drawn at half opacity so they look inactive.
                _btnDelete.setAlpha(0.5f);
                _btnSave.setEnabled(false);
                _txtViewShareWith.setAlpha(0.5f);
            }
        }
    }


    private void setUpIconFonts() {
        // The delete, important and share buttons show glyphs from this custom font, so their text
        // constants only display correctly with this typeface.
        Typeface typeFace = Typefaces.get(_context,
                _context.getResources().getString(
                        R.string.kitaboo_font_file_name));

        _btnDelete.setTypeface(typeFace);

        _btnDelete.setAllCaps(false);
        _btnDelete.setText(PlayerUIConstants.NOTE_DELETE_IC_TEXT);
        _btnDelete.setTextColor(PlayerUIConstants.NOTE_DELETE_IC_NORMAL);
        _btnImportant.setTypeface(typeFace);
        _btnImportant.setAllCaps(false);
        _btnImportant.setText(PlayerUIConstants.NOTE_IMPORTANT_IC_TEXT);
        _btnImportant
                .setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_UNSELECTED_FC);

        _btnShareWith.setTypeface(typeFace);
        _btnShareWith.setAllCaps(false);
        _btnShareWith.setText(PlayerUIConstants.NOTE_SHARE_ARROW_IC_TEXT);
        _btnShareWith
                .setTextColor(PlayerUIConstants.NOTE_SHARE_ARROW_IC_FC);

        // The highlighted-text color comes from user settings as a color string. Color.parseColor
        // throws IllegalArgumentException if the string is not a valid color.
        _tvHighilightData.setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getmReaderDefaultPanelHighlightData()));


    }

    /**
     * Set click listener of views
     */
    private void setListener() {
        _btnDelete.setOnClickListener(this);
        // Important taps are handled on the surrounding holder, not on the icon TextView, and
        // share taps on the whole share layout. onClick therefore matches importantbtnHolder and
        // sharebtnRlId.
        _importantBtnHolder.setOnClickListener(this);
        _btnSave.setOnClickListener(this);
        _btnCancel.setOnClickListener(this);
        _shareLayout.setOnClickListener(this);
    }

    /**
     * set sticky data
     */
    public void setData() {
        // The order matters: text first, then the important state, then the edit lock (which
        // disables controls), and last the share row visibility, which depends on who created the
        // note.
        addDataToStickyNote();
        setStartState();
        checkIsEditEnabled();
        setShareLayoutVisibility();
        setCommentsData();


    }

    private void setStartState() {

        // For example, if the note is already important, the icon uses the selected color, the
        // label offers the undo text, and the flag starts as true.
        _impStatusBeforeChange = _data.isImportant();

        if (_data.isImportant()) {
            _btnImportant
                    .setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_SELECTED_FC);
            _txtImpText.setText(_context.getResources().getString(
                    R.string.stickynote_imp_undo_text));
        } else {
            _btnImportant
                    .setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_UNSELECTED_FC);
            _txtImpText.setText(_context.getResources().getString(
                    R.string.stickynote_imp_text));

        }
        
   }

    private void setCommentsData() {

        if (UserController.getInstance(_context).getUserVO().getRoleName()
                .equalsIgnoreCase("LEARNER")) {

        }
        if (_data.getLocalID() == 0 && _data.getStartIndex() == -1) {

        }

        if (_data.getCommentVos().size() != 0) {

        }
    }

    /**
     * Handles sticky note dialog events
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.importantbtnHolder) {
            // Switches the visuals to the opposite of the current flag. When the flag is true, the
            // note is shown as not important; otherwise it is shown as important with a
            // highlighted background.
            if (_impStatusBeforeChange) {
                _btnImportant
                        .setTextColor(PlayerUIConstants.NOTE_IMPORTANT_IC_UNSELECTED_FC);
                _txtImpText.setText(_context.getResources().getString(
                        R.string.enterprise_stickynote_imp_text));
                _importantBtnHolder.setBackgroundColor(_context.getResources().getColor
                        (R.color.mobile_sticky_note_bg_color));

            } else {
                _importantBtnHolder
          .setBackgroundColor(_context.getResources().getColor
                                (R.color.imp_layout_bg));
                _btnImportant
          .setTextColor(_context.getResources().getColor(R.color
                                .mobile_sticky_note_border));
                _txtImpText.setText(_context.getResources().getString(
                        R.string.stickynote_imp_undo_text));

            }

            // The listener only hears about the toggle when the note already has a local ID or
            // some note text. A fresh, empty note just flips the local flag, which is reported
            // later through Save or Cancel.
            if (_data.getLocalID() != 0 || !TextUtils.isEmpty(_data.getNoteData())) {
                mListener.onStickyNoteDialogImportantHolderClick(!_impStatusBeforeChange);
            }

            // The flag is flipped after the listener call, which already received the new value
            // (!flag). For example, true becomes false both in the callback and here.
            _impStatusBeforeChange = !_impStatusBeforeChange;

        } else if (v.getId() == R.id.btnDelete) {
            // Each action that leaves the dialog first closes the soft keyboard opened for the
            // note field.
            Utils.hideKeyboard(_context, _edtUserNote);
            mListener.onStickyNoteDialogDeleteClick();

        } else if (v.getId() == R.id.sharebtnRlId) {

            Utils.hideKeyboard(_context, _edtUserNote);

            // Share sends the trimmed note text and the hidden sharing container, which the
            // listener can fill or show.
            mListener.onStickyNoteDialogShareClick(_edtUserNote.getText()
                    .toString().trim(), _sharingLayoutContainer);

        } else if (v.getId() == R.id.btnCancel) {

            Utils.hideKeyboard(_context, _edtUserNote);

            // Cancel still reports the current important flag, so the listener can decide what to
            // do with a toggle that was never saved.
            mListener.onStickyNoteDialogCancelClick(_impStatusBeforeChange);

        } else if (v.getId() == R.id.btnSave) {
            // Save sends the raw, untrimmed text and the current important flag.
            mListener.onStickyNoteDialogSaveClick(_edtUserNote.getText()
                    .toString(), _impStatusBeforeChange);
        } else if (v.getId() == R.id.btnPost) {

        }
    }

    /**
     * Add data to sticky note
     */
    private void addDataToStickyNote() {

        if (_data != null) {

            // When there is no highlighted text, the preview is removed from the layout, so it
            // takes no space.
            if (TextUtils.isEmpty(_data.getHighlightedData())) {
                _tvHighilightData.setVisibility(View.GONE);
            } else {
                _tvHighilightData.setText(_data.getHighlightedData());
            }


            // A null note text leaves the field empty. The null check below then skips placing the
            // caret.
            _edtUserNote.setText(_data.getNoteData());


            if (_data.getNoteData() != null) {
                // For notes longer than 500 characters, the caret goes to the end of the text the
                // EditText actually holds, because setSelection past that length throws
                // IndexOutOfBoundsException. Shorter notes use the note's own length.
                if (_data.getNoteData().length() > 500) {
                    _edtUserNote.setSelection(_edtUserNote.getText().toString
                            ().length());
                } else {
                    _edtUserNote
                            .setSelection(_data.getNoteData().length());
                }
            }

        }
    }

    /**
     * Set visibility of share button
     */
    private void setShareLayoutVisibility() {
        // The share row is VISIBLE only when UGC sharing is enabled and isSameUser is true.
        // Otherwise it is INVISIBLE, which keeps its space in the layout.
        if (UserController.getInstance(_context).getUserSettings()
                .getIsUgcShareEnabled())
            if (_stickyNoteHelper.isSameUser(_data)) {
                _shareLayout.setVisibility(View.VISIBLE);
            } else {
                _shareLayout.setVisibility(View.INVISIBLE);
            }
        else {
            _shareLayout.setVisibility(View.INVISIBLE);

        }
    }

}

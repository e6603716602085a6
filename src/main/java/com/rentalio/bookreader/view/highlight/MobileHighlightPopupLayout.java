/*
 * Drives the mobile highlight popup: highlight color buttons, note, search, delete, close and a
 * context glossary button, all forwarded to an IHighlightPopupListener. The constructor stores its
 * arguments and then runs initView. initView binds the buttons, styles them, applies the
 * selected-color state, registers this view as the listener's dictionary service and starts a
 * glossary fetch for the selected word. The fetch result comes back asynchronously in
 * requestCompleted, which stores the returned HTML and enables the glossary button. A later
 * glossary tap hands that HTML to the listener. The two color buttons keep exactly one of them
 * marked as selected after any color is known.
 */
package com.rentalio.bookreader.view.highlight;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IHighlightPopupListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.DictionaryPopUp;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchGlossaryResponse;
import com.rentalio.services.listener.IServiceResponseListener;

@SuppressWarnings({"CyclicClassDependency", "FieldCanBeLocal"})
public class MobileHighlightPopupLayout extends HighlightBasePopupLayout implements View.OnClickListener,
        View.OnTouchListener, HighlightManager.DictionaryService, DialogInterface.OnKeyListener, IServiceResponseListener {
    private Button _colorYelloBtn;
    private Button _colorRedBtn;
    private Button _delBtn, _sNotesBtn, _searchBtn, _closeBtn, mContextGlossary;
    // When true, the delete button starts disabled and is enabled by the first color or note tap.
    // When false, _color must be set so setData can mark the matching color button.
    private boolean _isUnKnowMode = true;
    private String _color;
    private Context mContext;
    private IHighlightPopupListener _listner;
    private KitabooHighlightPens _penHolder;
    private KitabooHighlightPens.HighlightPenClickListener _penListener;
    private ImageView arrow_down, arrow_up;
    private DictionaryPopUp dictionaryPopUp;
    private String mSelectedWord;
    // Stays empty until a successful glossary fetch, so a glossary tap before that passes an empty
    // string.
    private String mGlossaryResponse = "";
    private boolean isSwipe = false;

    // Fields are assigned before initView because setData and startDictionary read _isUnKnowMode,
    // _color, mSelectedWord and isSwipe.
    public MobileHighlightPopupLayout(Context context, IHighlightPopupListener listner, boolean isUnKnown, String color, String selectedWord, boolean isSwipe) {

        super(context);
        mContext = context;
        _listner = listner;
        _isUnKnowMode = isUnKnown;
        _color = color;
        mSelectedWord = selectedWord;
        this.isSwipe = isSwipe;
        initView();
    }

    @Override
    public void initView() {
        inflate(getContext(), R.layout.mobile_highlight_popup_layout, this);
        _colorYelloBtn = (Button) findViewById(R.id.colorYelloIB);
        _colorRedBtn = (Button) findViewById(R.id.colorRedIB);
        _delBtn = (Button) findViewById(R.id.deleteH);
        _sNotesBtn = (Button) findViewById(R.id.sNotesH);
        _searchBtn = (Button) findViewById(R.id.searchH);
        _closeBtn = (Button) findViewById(R.id.closeH);
        mContextGlossary = (Button) findViewById(R.id.glossaryH);

        _colorYelloBtn.setOnClickListener(this);
        _colorRedBtn.setOnClickListener(this);
        _delBtn.setOnClickListener(this);
        _sNotesBtn.setOnClickListener(this);
        _searchBtn.setOnClickListener(this);
        _closeBtn.setOnClickListener(this);
        mContextGlossary.setOnClickListener(this);

        setEnabled(false);
        // Icon styling runs before setData, because setData then overrides the delete text color
        // and the color buttons' backgrounds.
        setUpIconFonts();

        // The notes-button check in applySetting only runs when the show_highlight_search flag is
        // on.
        if (getResources().getBoolean(R.bool.show_highlight_search)) {
            applySetting();
        }
        setData();
        // Registers this view with the listener as the dictionary service, which lets
        // startDictionary be called again for a new selection.
        _listner.initiateDictionaryListener(this);
        startDictionary(mSelectedWord, this.isSwipe);
    }

    // A disabled glossary button is drawn at half opacity.
    private void setEnableGlossary(boolean enable) {
        if (enable) {
            mContextGlossary.setEnabled(true);
            mContextGlossary.setAlpha(1f);

        } else {
            mContextGlossary.setEnabled(false);
            mContextGlossary.setAlpha(0.5f);
        }
    }

    @Override
    public void startDictionary(String mSelectedWord, boolean isSwiped) {
        // When show_context_glossary is false, nothing is fetched and the glossary button keeps
        // the visibility set in the layout.
        if (getResources().getBoolean(R.bool.show_context_glossary)) {
            this.isSwipe = isSwiped;
            mContextGlossary.setVisibility(VISIBLE);
            // The button is shown but disabled until requestCompleted receives a successful
            // glossary response.
            setEnableGlossary(false);

            // With no dictionary id no request is sent, so the button stays visible but disabled.
            if (!TextUtils.isEmpty(GlobalDataManager.getInstance().getLocalBookData().getDictionaryId())) {
                KitabooServiceAPI.getObject().getServiceAdapter().fetchGlossaryResponse(GlobalDataManager.getInstance().getLocalBookData().getDictionaryId(), mSelectedWord, UserController.getInstance(mContext).getUserVO().getClientAuth(), this);
            }
        }
    }

    // Resets both color buttons to unselected, then either disables delete (unknown mode) or marks
    // the red button when _color matches highlight_impotant_color and the yellow one otherwise.
    private void setData() {

        _colorYelloBtn.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC, PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC, 0));
        _colorRedBtn.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_RED_IC_UNSELECTED_BGC, PlayerUIConstants.MOB_HC_RED_IC_UNSELECTED_BGC, 0));

        if (_isUnKnowMode) {
            //Disable Delete button
            _delBtn.setEnabled(false);
            _delBtn.setTextColor(PlayerUIConstants.HC_DELETE_IC_DISABLED_FC);
        } else {
            boolean isImportant = false;
            if (_color.equalsIgnoreCase(getResources().getString(R.string.highlight_impotant_color))) {
                isImportant = true;
            }
            selectColorButton(isImportant);
        }
    }

    private void applySetting() {
        // Hides the notes button when the user settings report notes as disabled.
        if (!UserController.getInstance(getContext()).getUserSettings().getIsNoteEnabled()) {
            _sNotesBtn.setVisibility(GONE);
        }
    }

    private void setUpIconFonts() {
        Typeface typeFace = Typefaces.get(this.getContext(), this.getContext().getResources().getString(R.string.kitaboo_font_file_name));
        _colorYelloBtn.setTypeface(typeFace);
        _colorYelloBtn.setAllCaps(false);
        _colorYelloBtn.setText(PlayerUIConstants.HC_YELLOW_IC_TEXT);
        _colorYelloBtn.setTextColor(PlayerUIConstants.HC_YELLOW_IC_UNSELECTED_FC);
        _colorYelloBtn.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC, PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC, 0));

        _colorRedBtn.setTypeface(typeFace);
        _colorRedBtn.setAllCaps(false);
        _colorRedBtn.setText(PlayerUIConstants.HC_RED_IC_TEXT);
        _colorRedBtn.setTextColor(PlayerUIConstants.HC_RED_IC_UNSELECTED_FC);
        // Red, search and glossary get a plain background color here. For red, setData later
        // replaces this with the circle drawable.
        _colorRedBtn.setBackgroundColor(PlayerUIConstants.MOB_HC_RED_IC_UNSELECTED_BGC);

        _sNotesBtn.setTypeface(typeFace);
        _sNotesBtn.setAllCaps(false);
        _sNotesBtn.setText(PlayerUIConstants.HC_NOTE_IC_TEXT);
        _sNotesBtn.setTextColor(PlayerUIConstants.HC_NOTE_IC_UNSELECTED_FC);
        _sNotesBtn.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_NOTE_IC_UNSELECTED_BGC, PlayerUIConstants.MOB_HC_NOTE_IC_UNSELECTED_BGC, 0));

        _searchBtn.setTypeface(typeFace);
        _searchBtn.setAllCaps(false);
        _searchBtn.setText(PlayerUIConstants.HC_SEARCH_IC_TEXT);
        _searchBtn.setTextColor(PlayerUIConstants.HC_SEARCH_IC_UNSELECTED_FC);
        _searchBtn.setBackgroundColor(PlayerUIConstants.MOB_HC_SEARCH_IC_UNSELECTED_BGC);

        mContextGlossary.setTypeface(typeFace);
        mContextGlossary.setAllCaps(false);
        mContextGlossary.setText(PlayerUIConstants.HC_GLOSSARY_POP_IC_TEXT);
        mContextGlossary.setTextColor(PlayerUIConstants.HC_GLOSSARY_POP_IC_UNSELECTED_FC);
        // The glossary button reuses the search button's unselected background color.
        mContextGlossary.setBackgroundColor(PlayerUIConstants.MOB_HC_SEARCH_IC_UNSELECTED_BGC);

        _delBtn.setTypeface(typeFace);
        _delBtn.setAllCaps(false);
        _delBtn.setText(PlayerUIConstants.HC_DELETE_IC_TEXT);
        _delBtn.setTextColor(PlayerUIConstants.HC_DELETE_IC_UNSELECTED_FC);
        _delBtn.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_DELETE_IC_UNSELECTED_BGC, PlayerUIConstants.MOB_HC_DELETE_IC_UNSELECTED_BGC, 0));

        _closeBtn.setTypeface(typeFace);
        _closeBtn.setAllCaps(false);
        _closeBtn.setText(PlayerUIConstants.HC_CLOSE_IC_TEXT);
        _closeBtn.setTextColor(PlayerUIConstants.HC_CLOSE_IC_UNSELECTED_FC);
        _closeBtn.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_CLOSE_IC_UNSELECTED_BGC, PlayerUIConstants.MOB_HC_CLOSE_IC_UNSELECTED_BGC, 0));
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves key events unconsumed, so the dialog's default handling still
        // runs.
        return false;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.deleteH) {
            _listner.onDeleteSelected();

        } else if (v.getId() == R.id.sNotesH) {

            // Shrinks any floating HTML view by the approximate keyboard height before the note
            // editor opens.
            FloatingHTMLViewService.forceMinimize((int) getResources().getDimension(R.dimen.keyboard_approx_height));

            int mOriantation = getResources().getConfiguration().orientation;
            // The player type comes from the "myPrefs" shared preferences and defaults to an empty
            // string, which matches neither player type.
            String strPlayerType = Utils.getSharedPreferenceStringValue(mContext, "myPrefs", Constants.PLAYER_TYPE, "");

            // Both branches behave the same: they open the note and, in unknown mode, enable
            // delete.
            if ((strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString()) && mOriantation == Configuration.ORIENTATION_PORTRAIT) || strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
                _listner.onNoteSelected();
                // Once a note exists there is something to delete, so delete becomes usable.
                if (_isUnKnowMode) {
                    _delBtn.setEnabled(true);
                    _delBtn.setTextColor(PlayerUIConstants.HC_DELETE_IC_UNSELECTED_FC);
                }
            } else {
                _listner.onNoteSelected();
                if (_isUnKnowMode) {
                    _delBtn.setEnabled(true);
                    _delBtn.setTextColor(PlayerUIConstants.HC_DELETE_IC_UNSELECTED_FC);
                }
            }

        } else if (v.getId() == R.id.colorYelloIB) {
            // false means the ordinary (yellow) color. The listener is notified before the
            // buttons' appearance is updated.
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

        } else if (v.getId() == R.id.searchH) {
            int mOriantation = getResources().getConfiguration().orientation;
            String strPlayerType = Utils.getSharedPreferenceStringValue(mContext, "myPrefs", Constants.PLAYER_TYPE, "");
            // Search is offered only for the MOBILE player in portrait or for TAB_ENTERPRISE. For
            // example, MOBILE in landscape shows the sticky_note_not_supported toast instead.
            if ((strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString()) && mOriantation == Configuration.ORIENTATION_PORTRAIT) || strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
                _listner.onSearchSelected();
            } else {
                DialogUtils.displayToast(mContext, getResources().getString(R.string.sticky_note_not_supported), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        } else if (v.getId() == R.id.closeH) {
            _listner.onCloseClicked();
        } else if (v == mContextGlossary) {
            _listner.onGlossarySelected(mGlossaryResponse);
        }

    }

    public void colorChanged(boolean important) {
        selectColorButton(important);
    }

    // Resets both color buttons and then marks one: yellow when important is false, red when it is
    // true.
    public void selectColorButton(boolean important) {
        _colorYelloBtn.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC, PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC, 0));
        _colorRedBtn.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_RED_IC_UNSELECTED_BGC, PlayerUIConstants.MOB_HC_RED_IC_UNSELECTED_BGC, 0));
        if (!important) {
            _colorYelloBtn.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_YELLOW_IC_SELECTED_BGC, PlayerUIConstants.MOB_HC_YELLOW_IC_SELECTED_BGC, 0));
        } else {
            _colorRedBtn.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_RED_IC_SELECTED_BGC, PlayerUIConstants.MOB_HC_RED_IC_SELECTED_BGC, 0));
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The listener is notified before the superclass handles the new configuration, and only
        // if one was supplied.
        if (_listner != null) {
            _listner.onConfigChange();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets touch events continue to the view's normal handling.
        return false;
    }

    @Override
    public void requestCompleted(IServiceResponse responseData) {
        if (responseData != null) {

            // Only FETCH_GLOSSARY responses are handled, and the response is cast to
            // FetchGlossaryResponse only after the type check.
            if (responseData.getResponseRequestType().equals(Constants.SERVICETYPES.FETCH_GLOSSARY)) {

                FetchGlossaryResponse fetchGlossaryResponse = (FetchGlossaryResponse) responseData;
                // An unsuccessful response leaves the button disabled and the previous HTML in
                // place.
                if (fetchGlossaryResponse.isSuccess()) {
                    mGlossaryResponse = fetchGlossaryResponse.getHtmlData();
                    setEnableGlossary(true);
                }
            }
        }
    }

    @Override
    public void requestErrorOccured(ServiceException exception) {

    }
}

/*
 * A pen-tool toolbar for the book reader: it inflates a row of glyph buttons, routes their clicks
 * to a PenToolHelper, and keeps the buttons' highlight, enabled state and previews in step with
 * the helper's pen or eraser mode. It holds two pairs of color and size buttons, and a resource
 * flag picks which pair is shown. The current pen color and size are drawn as an oval preview on
 * the size buttons and as glyph tint on the color buttons. The class also acts as the listener for
 * the color and size popups, so each popup callback redraws those previews. Settings from
 * UserController, pen sizes from GlobalDataManager and stored sizes from DBController feed the
 * colors and dimensions.
 */
package com.rentalio.bookreader.views.pentool;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.IconDrawable;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * Both constructors run init, so the view is fully wired whether it is inflated from XML or
 * created in code.
 */
public class PenToolActionBar extends LinearLayout implements View.OnClickListener,
        ColorPickerDialogDash.OnColorSelectedListener, ColorSizeDialogDash.OnSizeChangedListener
{
    
    private ImageButton _btnPentoolState;
    private ImageButton _btnPentoolEraser;
    private ImageButton _btnPentoolDone;
    private ImageButton _btnPentoolUndo;
    private ImageButton _btnPentoolDelete;
    /**
     * The first color/size pair is shown when kois_pen_background is false; the mBtn pair (ids
     * ending in 2) is shown when it is true. Both pairs always get listeners and drawables, so
     * code here updates the two together.
     */
    private ImageButton _btnPentoolColor;
    private ImageButton _btnPentoolSize;
    private ImageButton mBtnPentoolSize;
    private ImageButton mBtnPentoolColor;
    /**
     * The helper owns the drawing state (current color, size, eraser/delete mode, selection); this
     * bar only reads that state and forwards user actions to it.
     */
    PenToolHelper       _helper;
    private LinearLayout mLinearLayout;
    private Context mContext;
    
    public PenToolActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init();
    }
    
    public PenToolActionBar(Context context)
    {
        super(context);
        mContext = context;
        init();
    }
    
    /**
     * Order matters here: the helper must exist before setupIconButtons, because setupColorCircle
     * and setupColorSize read its current color; inflation must come before every findViewById.
     */
    private void init()
    {
        _helper = new PenToolHelper(getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.pentool_actionbar, this);
        
        _btnPentoolState = (ImageButton) findViewById(R.id.btnPentoolState);
        mLinearLayout = (LinearLayout) findViewById(R.id.newPentoolLayout);
        // Color.parseColor throws IllegalArgumentException if the stored background string is not
        // a valid color.
        if (getResources().getBoolean(R.bool.kois_pen_background)) {
            mLinearLayout.setBackgroundColor(Color.parseColor(UserController.getInstance(
                    getContext()).getUserSettings().getReaderPentoolBackground()));
        } else {
            mLinearLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        
        _btnPentoolEraser = (ImageButton) findViewById(R.id.btnPentoolEraser);
        _btnPentoolDone = (ImageButton) findViewById(R.id.btnPentoolDone);
        _btnPentoolUndo = (ImageButton) findViewById(R.id.btnPentoolUndo);
        if (getResources().getBoolean(R.bool.pentool_undo)) {
            _btnPentoolUndo.setVisibility(VISIBLE);
        } else {
            _btnPentoolUndo.setVisibility(GONE);
        }
        _btnPentoolDelete = (ImageButton) findViewById(R.id.btnPentoolDelete);
        if (getResources().getBoolean(R.bool.pentool_delete)) {
            _btnPentoolDelete.setVisibility(VISIBLE);
        } else {
            _btnPentoolDelete.setVisibility(GONE);
        }
        _btnPentoolColor = (ImageButton) findViewById(R.id.btnPentoolColor);
        _btnPentoolSize = (ImageButton) findViewById(R.id.btnPentoolSize);
        mBtnPentoolSize = (ImageButton) findViewById(R.id.btnPentoolSize2);
        mBtnPentoolColor = (ImageButton) findViewById(R.id.btnPentoolColor2);
        // Delete starts disabled and is only enabled when toggleEraser moves the bar into eraser
        // mode.
        _btnPentoolDelete.setEnabled(false);
        
        setupIconButtons();
        setupListeners();
        
        // The pen state button starts highlighted, so the bar opens in drawing mode.
        setIconSelected(_btnPentoolState, PlayerUIConstants.PT_DEFAULT_IC_TEXT);
        if (getResources().getBoolean(R.bool.kois_pen_background)) {
            _btnPentoolColor.setVisibility(GONE);
            _btnPentoolSize.setVisibility(GONE);
        } else {
            mBtnPentoolColor.setVisibility(GONE);
            mBtnPentoolSize.setVisibility(GONE);
        }
        
        // With kois_pen_tool, the preview is sized from the size stored for this user and book
        // instead of the default from setupIconButtons.
        if (getResources().getBoolean(R.bool.kois_pen_tool)) {
            int userID = (int) UserController.getInstance(mContext).getUserVO().getUserID();
            int bookId = (int) GlobalDataManager.getInstance().getLocalBookData().getBookID();
            int size = DBController.getInstance(mContext).getManager().getPenToolSize(userID, bookId);
            setupSizeChanged(size);
        }
    }
    
    /**
     * Selected look inverts the normal colors: the background takes the reader icon color and the
     * glyph takes the footer color, so the glyph stays readable on the filled background.
     */
    private void setIconSelected(ImageButton v, String selectedText)
    {
        v.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
        setupIconsAccToName(v, selectedText, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFooter()));
    }
    
    /**
     * Unselected look is a transparent background with the glyph drawn in the reader icon color.
     */
    private void setIconUnSelected(ImageButton v, String unSelectedText)
    {
        v.setBackgroundColor(Color.TRANSPARENT);
        setupIconsAccToName(v, unSelectedText, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
    }
    
    private void setupListeners()
    {
        _btnPentoolState.setOnClickListener(this);
        _btnPentoolEraser.setOnClickListener(this);
        _btnPentoolDone.setOnClickListener(this);
        _btnPentoolUndo.setOnClickListener(this);
        _btnPentoolDelete.setOnClickListener(this);
        _btnPentoolColor.setOnClickListener(this);
        _btnPentoolSize.setOnClickListener(this);
        mBtnPentoolSize.setOnClickListener(this);
        mBtnPentoolColor.setOnClickListener(this);
    }
    
    /**
     * Replaces the button image with a font glyph drawn from the kitaboo font file at action bar
     * size in the given color.
     */
    public void setupIconsAccToName(ImageButton imageView, String textToShow, int color) {
        IconDrawable settingIconDrawable = new IconDrawable(getContext(), textToShow, getResources().getString(R.string.kitaboo_font_file_name));
        settingIconDrawable.actionBarSize().color(color);
        imageView.setImageDrawable(settingIconDrawable);
        
    }

    /**
     * The state button gets its glyph first, because setupColorCircle sizes its oval from that
     * drawable's intrinsic width and height.
     */
    private void setupIconButtons()
    {
        setupIconsAccToName(_btnPentoolState, PlayerUIConstants.PT_DEFAULT_IC_TEXT, PlayerUIConstants.PT_DEFAULT_IC_SELECTED_FC);
        setupIconsAccToName(_btnPentoolColor, PlayerUIConstants.PT_DEFAULT_IC_TEXT, PlayerUIConstants.PT_DEFAULT_IC_UNSELECTED_BGC);
        setupIconsAccToName(mBtnPentoolColor, PlayerUIConstants.PT_DEFAULT_IC_TEXT, PlayerUIConstants.PT_DEFAULT_IC_UNSELECTED_BGC);
        setupIconsAccToName(_btnPentoolDelete, PlayerUIConstants.PT_DISCARD_IC_TEXT, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
        setupIconsAccToName(_btnPentoolEraser, PlayerUIConstants.PT_ERASER_IC_TEXT, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
        setupIconsAccToName(_btnPentoolDone, PlayerUIConstants.UGC_NOTE_SHARE_ACCEPT_IC_TEXT, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
        setupIconsAccToName(_btnPentoolUndo, PlayerUIConstants.UGC_NOTE_SHARE_ACCEPT_IC_TEXT, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
        // This second call replaces the glyph set on the undo button just above, so the undo glyph
        // is what shows.
        setupIconsAccToName(_btnPentoolUndo, PlayerUIConstants.UNDO_PENTOOL_TEXt, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
        setupColorCircle();
        // The first preview uses the pen size from GlobalDataManager when
        // pen_tool_initialy_at_start_position is set, otherwise the medium pen size; neither color
        // button is highlighted at this point.
        if(getResources().getBoolean(R.bool.pen_tool_initialy_at_start_position)){
            setupColorSize(GlobalDataManager.getInstance().getPenSize(), false);
        } else{
            setupColorSize(GlobalDataManager.getInstance().getMediumPenSize(), false);
        }
    }
    
    /**
     * Fills an oval with the helper's current pen color, outlines it with a 2-pixel black stroke,
     * and gives the same drawable to both color buttons.
     */
    private void setupColorCircle() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(_helper.getCurrPenColorInt());
        
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(2, Color.BLACK);
        gradientDrawable.setSize(_btnPentoolState.getDrawable().getIntrinsicWidth(), _btnPentoolState.getDrawable().getIntrinsicHeight());
        _btnPentoolColor.setImageDrawable(gradientDrawable);
        mBtnPentoolColor.setImageDrawable(gradientDrawable);
    }
    
    /**
     * The shared custom dialog is dismissed on any configuration change, such as rotation, so it
     * is not left showing over the re-laid-out bar.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        if ((DialogUtils.getCustomDialog() != null)
                && (DialogUtils.getCustomDialog().isShowing()))
        {
            DialogUtils.getCustomDialog().dismiss();
        }
    }
    
    /**
     * Every branch except the first-pair color button clears the GlobalDataManager undo flag; only
     * the undo button sets it to true. The popup branches cast the context to FragmentActivity, so
     * this bar must be hosted by one or the click throws ClassCastException.
     */
    @Override
    public void onClick(View v)
    {
        
        if (v.getId() == R.id.btnPentoolSize2) {
            GlobalDataManager.getInstance().setUndoClicked(false);
            _helper.openSizePopup(v, ((FragmentActivity) getContext()).getSupportFragmentManager(), this);
        } else if (v.getId() == R.id.btnPentoolColor2) {
            GlobalDataManager.getInstance().setUndoClicked(false);
            _helper.openColorPopup(v, ((FragmentActivity) getContext()).getSupportFragmentManager(), this);
        } else
        if (v.getId() == R.id.btnPentoolDone)
        {
            GlobalDataManager.getInstance().setUndoClicked(false);
            _helper.finishPentool();
        }
        else if (v.getId() == R.id.btnPentoolState)
        {
            GlobalDataManager.getInstance().setUndoClicked(false);
            if (_helper.isInPenDeleteMode())
            {
                toggleEraser(_helper.isInPenDeleteMode());
                _helper.setEraserMode(_helper.isInPenDeleteMode());
                startPen();
            }
        }
        else if (v.getId() == R.id.btnPentoolColor)
        {
            
            _helper.openColorPopup(v, ((FragmentActivity) getContext()).getSupportFragmentManager(), this);
        }
        else if (v.getId() == R.id.btnPentoolEraser)
        {
            
            GlobalDataManager.getInstance().setUndoClicked(false);
            toggleEraser(_helper.isInPenDeleteMode());
            _helper.setEraserMode(_helper.isInPenDeleteMode());
        }
        else if (v.getId() == R.id.btnPentoolDelete)
        {
            
            GlobalDataManager.getInstance().setUndoClicked(false);
            // With no pen marks selected, the tap is ignored and no confirmation is shown.
            if (_helper.isAnyPenToolSelected()) {
                DialogUtils.showYesNoAlert(v, getContext(), getResources().getString(R.string.pentool_delete_alert_title), getResources().getString(R.string.pentool_delete_alert_msg), new OnDialogYesNoActionListner()
                        {
                            
                            @Override
                            public void onPostiveClick(Object bundle)
                            {
                                _btnPentoolDelete.setEnabled(false);
                                _helper.deleteSelectedPenTools();
                                setIconSelected(_btnPentoolState, PlayerUIConstants.PT_DEFAULT_IC_TEXT);
                                setIconUnSelected(_btnPentoolEraser, PlayerUIConstants.PT_ERASER_IC_TEXT);
                                startPen();
                                enableSizeColor();
                            }
                            
                            @Override
                            public void onNegativeClick(Object bundle)
                            {
                                // Cancelling leaves the selection in place, so delete stays
                                // enabled.
                                _btnPentoolDelete.setEnabled(true);
                            }
                        });
            }
        } else if (v.getId() == R.id.btnPentoolSize){
            
            // With kois_pen_tool, the stored size for this user and book is read again and the
            // preview redrawn before the size popup opens, so the highlighted size button shows
            // the saved value.
            if(getResources().getBoolean(R.bool.kois_pen_tool)){
                int userID = (int) UserController.getInstance(mContext).getUserVO().getUserID();
                int bookId = (int) GlobalDataManager.getInstance().getLocalBookData().getBookID();
                int size =  DBController.getInstance(mContext).getManager().getPenToolSize(userID, bookId);
                setupSizeChanged(size);
            }
            GlobalDataManager.getInstance().setUndoClicked(false);
            _helper.openSizePopup(v, ((FragmentActivity) getContext()).getSupportFragmentManager(), this);
        }
        else if (v.getId() == R.id.btnPentoolUndo)
        {
            
            // Only undo sets the flag to true; the next other button press clears it again.
            GlobalDataManager.getInstance().setUndoClicked(true);
            _helper.undoDrawedPenMark();
        }
    }
    
    public void startPen()
    {
        _helper.startPen();
    }
    
    /**
     * The color argument is not used; the preview is rebuilt from the helper's current color and
     * size, and the visible color button is highlighted.
     */
    @Override
    public void onColorSelected(int color)
    {
        setupColorSize(_helper.getCurrPenColorSizeInt(), true);
    }
    
    /**
     * When the color popup closes, the preview is redrawn with the color highlight removed.
     */
    @Override
    public void onDismiss()
    {
        setupColorSize(_helper.getCurrPenColorSizeInt(), false);
        
    }   
    /**
     * A new size moves the highlight to the size button and redraws the preview at that size.
     */
    @Override
    public void OnSizeChanged(int size) {
        setupSizeChanged(size);
    }
    
    @Override
    public void onSizeDismiss() {
        setupColorSize(_helper.getCurrPenColorSizeInt(), false);
    }
   
    /**
     * Restores full opacity and enabled state on all four color and size buttons, undoing the
     * dimming applied in eraser mode.
     */
    public void enableSizeColor() {
        _btnPentoolColor.setEnabled(true);
        _btnPentoolColor.setAlpha(1f);
        _btnPentoolSize.setEnabled(true);
        _btnPentoolSize.setAlpha(1f);
        mBtnPentoolSize.setEnabled(true);
        mBtnPentoolSize.setAlpha(1f);
        mBtnPentoolColor.setEnabled(true);
        mBtnPentoolColor.setAlpha(1f);
        
    }
    
    /**
     * isEraser is true when the bar is leaving eraser mode. The first background call is replaced
     * at once by the empty BitmapDrawable, so the size button always ends with no background.
     */
    public void toggleEraser(boolean isEraser)
    {
        _btnPentoolSize.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(Color.TRANSPARENT, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), 1));
        _btnPentoolSize.setBackgroundDrawable(new BitmapDrawable());
        if (isEraser)
        {
            setIconSelected(_btnPentoolState, PlayerUIConstants.PT_DEFAULT_IC_TEXT);
            setIconUnSelected(_btnPentoolEraser, PlayerUIConstants.PT_ERASER_IC_TEXT);
            _btnPentoolDelete.setEnabled(false);
            _btnPentoolColor.setEnabled(true);
            _btnPentoolColor.setAlpha(1f);
            _btnPentoolSize.setEnabled(true);
            _btnPentoolSize.setAlpha(1f);
            mBtnPentoolSize.setEnabled(true);
            mBtnPentoolSize.setAlpha(1f);
            mBtnPentoolColor.setEnabled(true);
            mBtnPentoolColor.setAlpha(1f);
        }
        else
        {
            setIconSelected(_btnPentoolEraser, PlayerUIConstants.PT_ERASER_IC_TEXT);
            setIconUnSelected(_btnPentoolState, PlayerUIConstants.PT_DEFAULT_IC_TEXT);
            _btnPentoolDelete.setEnabled(true);
            _btnPentoolColor.setEnabled(false);
            _btnPentoolColor.setAlpha(.5f);
            _btnPentoolSize.setEnabled(false);
            _btnPentoolSize.setAlpha(.5f);
            mBtnPentoolSize.setEnabled(false);
            mBtnPentoolSize.setAlpha(.5f);
            mBtnPentoolColor.setEnabled(false);
            mBtnPentoolColor.setAlpha(.5f);
            
        }
        
    }    
    /**
     * Builds the color and size previews from a pen size and whether the color button should be
     * highlighted. With kois_pen_tool the oval is size + 8 pixels across (size 4 gives a 12 x 12
     * oval); otherwise it is a fixed 18 x 18.
     */
    private void setupColorSize(int size, boolean isColorSizeActive) {
        int sizeNew = size + 8;
        // When active, only the visible color button gets the stroked circle: white-filled for the
        // mBtn pair, transparent for the first pair.
        if(isColorSizeActive){
            // setBackground exists only from API 16, so older versions fall back to the deprecated
            // setBackgroundDrawable; the same check is repeated below.
            if (Build.VERSION.SDK_INT > 15) {
                if (getResources().getBoolean(R.bool.kois_pen_background)) {
                    mBtnPentoolColor.setBackground(Utils.getCircleDrawableWithStroke(Color.WHITE, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), 1));
                } else {
                    _btnPentoolColor.setBackground(Utils.getCircleDrawableWithStroke(Color.TRANSPARENT, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), 1));
                }
            } else {
                if (getResources().getBoolean(R.bool.kois_pen_background)) {
                    mBtnPentoolColor.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(Color.WHITE, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), 1));
                } else {
                    _btnPentoolColor.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(Color.TRANSPARENT, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), 1));
                }
            }
        }else{
            if (Build.VERSION.SDK_INT > 15) {
                _btnPentoolColor.setBackground(new BitmapDrawable());
                mBtnPentoolColor.setBackground(new BitmapDrawable());
            } else {
                _btnPentoolColor.setBackgroundDrawable(new BitmapDrawable());
                mBtnPentoolColor.setBackgroundDrawable(new BitmapDrawable());
            }
        } 
        // Size button backgrounds are always cleared here, so a size highlight never survives a
        // color or dismiss update.
        if (Build.VERSION.SDK_INT > 15) {
                _btnPentoolSize.setBackground(new BitmapDrawable());
                mBtnPentoolSize.setBackground(new BitmapDrawable());
        } else {
                _btnPentoolSize.setBackgroundDrawable(new BitmapDrawable());
                mBtnPentoolSize.setBackgroundDrawable(new BitmapDrawable());
        } 
        // One oval drawable is shared by both size buttons, filled with the current pen color and
        // outlined in 1-pixel black.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(_helper.getCurrPenColorInt());
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(1, Color.BLACK);
        if(getResources().getBoolean(R.bool.kois_pen_tool)){
            gradientDrawable.setSize(sizeNew, sizeNew);
        } else{
            gradientDrawable.setSize(18, 18);
        }

        _btnPentoolSize.setImageDrawable(gradientDrawable);
        mBtnPentoolSize.setImageDrawable(gradientDrawable);
        // Both color glyphs are retinted to the current pen color, which keeps the color buttons
        // in step after a color pick.
        setupIconsAccToName(_btnPentoolColor, PlayerUIConstants.PT_DEFAULT_IC_TEXT, _helper.getCurrPenColorInt());
        setupIconsAccToName(mBtnPentoolColor, PlayerUIConstants.PT_DEFAULT_IC_TEXT, _helper.getCurrPenColorInt());
    }
    /**
     * Mirrors setupColorSize but highlights the visible size button and clears the matching color
     * button background; the oval uses the same size + 8 or fixed 18 rule.
     */
    private void setupSizeChanged(int size) {
        int sizeNew = size + 8;
        if (Build.VERSION.SDK_INT > 15) {
            // Only the visible pair is touched: the mBtn size button gets a white-filled circle,
            // while the first-pair size button gets a transparent one.
            if (getResources().getBoolean(R.bool.kois_pen_background)) {
            mBtnPentoolSize.setBackground(Utils.getCircleDrawableWithStroke(Color.WHITE, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), 1));
            mBtnPentoolColor.setBackground(new BitmapDrawable());
            } else{
                _btnPentoolSize.setBackground(Utils.getCircleDrawableWithStroke(Color.TRANSPARENT, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), 1));
                _btnPentoolColor.setBackground(new BitmapDrawable());
            }
        } else {
            if (getResources().getBoolean(R.bool.kois_pen_background)) {
            mBtnPentoolSize.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(Color.WHITE, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), 1));
            mBtnPentoolColor.setBackgroundDrawable(new BitmapDrawable());
            } else{
                _btnPentoolSize.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(Color.TRANSPARENT, Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()), 1));
                _btnPentoolColor.setBackgroundDrawable(new BitmapDrawable());
            }
        } 
       
        // The preview is rebuilt from the helper's current color on every size change, so a size
        // update also reflects any color picked earlier.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(_helper.getCurrPenColorInt());
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(1, Color.BLACK);
        if(getResources().getBoolean(R.bool.kois_pen_tool)){
            gradientDrawable.setSize(sizeNew, sizeNew);
        } else{
            gradientDrawable.setSize(18, 18);
        }

        _btnPentoolSize.setImageDrawable(gradientDrawable);
        mBtnPentoolSize.setImageDrawable(gradientDrawable);
        // Both color glyphs are retinted to the current pen color here as well, so they stay
        // correct after a size change.
        setupIconsAccToName(_btnPentoolColor, PlayerUIConstants.PT_DEFAULT_IC_TEXT, _helper.getCurrPenColorInt());
        setupIconsAccToName(mBtnPentoolColor, PlayerUIConstants.PT_DEFAULT_IC_TEXT, _helper.getCurrPenColorInt());
    }
    
}

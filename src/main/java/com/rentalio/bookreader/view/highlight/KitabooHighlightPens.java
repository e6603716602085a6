/*
 * Builds a row of circular pen buttons, one per color in the highlight_colors string array, and
 * reports which pen the user taps. setData must be called first: it loads the colors, stores the
 * listener and creates the buttons through getHighlightPens, then marks the button whose color
 * matches the current one. Each button's tag holds its color string. onClick reads that tag, moves
 * the selected background onto the tapped button and tells the listener whether the color equals
 * the highlight_impotant_color resource.
 */
package com.rentalio.bookreader.view.highlight;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rentalio.bookreader.R;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;

@SuppressWarnings("CyclicClassDependency")
public class KitabooHighlightPens extends LinearLayout implements View.OnClickListener {
    /**
     * Receives taps from onClick; it is only assigned in setData.
     */
    private HighlightPenClickListener _listener;
    /**
     * Hex color strings without a leading "#", because getHighlightPens prepends one before
     * parsing.
     */
    private String[] _colors;
    private Typeface _typeFace;
    private String _presentColor;
    private boolean _isUnknown;
    private Context _context;

    public KitabooHighlightPens(Context context) {
        super(context);
        _context = context;
        // Icon font shared by all pen buttons; each button's text is a glyph from this font,
        // tinted with its pen color.
        _typeFace = Typefaces.get(this.getContext(), this.getContext().getResources().getString(R.string.kitaboo_font_file_name));
    }

    public KitabooHighlightPens(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        _typeFace = Typefaces.get(this.getContext(), this.getContext().getResources().getString(R.string.kitaboo_font_file_name));
    }

    /**
     * Callers must pass a non-null color when isUnknown is false, because it is compared with each
     * button's tag. When isUnknown is true no button is marked as selected.
     */
    public void setData(String color, boolean isUnknown, HighlightPenClickListener listener) {
        _colors = getContext().getResources().getStringArray(R.array.highlight_colors);
        _listener = listener;
        _isUnknown = isUnknown;
        _presentColor = color;
        getHighlightPens();
        if (!isUnknown) {
            for (int i = 0; i < getChildCount(); i++) {
                // The match ignores case, so a color of "ffff00" marks the button tagged "FFFF00".
                if (_presentColor.equalsIgnoreCase((String) getChildAt(i).getTag())) {
                    getChildAt(i).setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_YELLOW_IC_SELECTED_BGC, PlayerUIConstants.MOB_HC_YELLOW_IC_SELECTED_BGC, 0));
                }
            }
        }
    }

    /**
     * Adds one Button per entry of _colors, in array order, each showing the same glyph tinted
     * with its own color and starting with the unselected circle background.
     */
    private void getHighlightPens() {

        for (int i = 0; i < _colors.length; i++) {
            Button penBtn = new Button(getContext());
            penBtn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            penBtn.setTypeface(_typeFace);
            penBtn.setAllCaps(false);
            penBtn.setText(PlayerUIConstants.HC_YELLOW_IC_TEXT);
            // Color.parseColor throws IllegalArgumentException if an array entry is not a valid
            // hex color.
            penBtn.setTextColor(Color.parseColor("#" + _colors[i]));
            penBtn.setTextSize(spToPixels());
            // The tag is the raw color string, which setData and onClick later read back as a
            // String.
            penBtn.setTag(_colors[i]);
            penBtn.setOnClickListener(this);
            penBtn.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_DELETE_IC_UNSELECTED_BGC, PlayerUIConstants.MOB_HC_DELETE_IC_UNSELECTED_BGC, 0));
            addView(penBtn);
        }
    }

    /**
     * Converts the icon size dimension back to sp, which is the unit setTextSize uses by default.
     * For example, 48 px at a scaledDensity of 2.0 gives 24, which renders again as 48 px and
     * follows the user's font scale.
     */
    private int spToPixels() {
        Resources r = this.getContext().getResources();
        return (int) (r.getDimension(R.dimen.highlightpopup_icon_size) / r.getDisplayMetrics().scaledDensity);
    }

    /**
     * Uses the system display density rather than this context's density. For example, 10 dp at a
     * density of 3.0 gives 30 px.
     */
    public int dpToPx(int dp) {
        Resources r = this.getContext().getResources();
        @SuppressWarnings("deprecation")
        int px = (int) (dp * r.getSystem().getDisplayMetrics().density);
        return px;
    }

    @Override
    public void onClick(View v) {
        // Clears every button first, so at most one pen shows the selected background afterwards.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_DELETE_IC_UNSELECTED_BGC, PlayerUIConstants.MOB_HC_DELETE_IC_UNSELECTED_BGC, 0));
        }
        v.setBackgroundDrawable(Utils.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_YELLOW_IC_SELECTED_BGC, PlayerUIConstants.MOB_HC_YELLOW_IC_SELECTED_BGC, 0));
        // The second argument is true only when the tapped color equals highlight_impotant_color,
        // compared without regard to case.
        _listener.onPenClicked((String) v.getTag(),
                getContext().getResources().getString(R.string.highlight_impotant_color)
                        .equalsIgnoreCase((String) v.getTag()));
    }

    public interface HighlightPenClickListener {
        void onPenClicked(String color, boolean important);
    }

}

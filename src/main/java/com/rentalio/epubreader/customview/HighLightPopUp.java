/*
 * A popup bar inflated from a layout that offers two highlight colour buttons plus delete, note
 * and search buttons, and reports each tap to the IHighlightPopUpCallBack given at construction.
 * Two flags, mIsDayMode and _isUnKnowMode, choose which PlayerUIConstants colours style the
 * buttons. setMode sets both flags and then reruns setUpIconFonts and setUpPopUpUI, so the look
 * only changes through it. A colour tap clears _isUnKnowMode, restyles through setPenUISelection,
 * then calls penClicked. Text stored by setHighlightedText is sent to the search callback once and
 * then cleared.
 */
package com.rentalio.epubreader.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentalio.epubreader.R;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.epubreader.Utility.Util;

/**
 * 
 * Desc:  CustomView use to show options for Highlighted Text
 */
public class HighLightPopUp extends RelativeLayout implements View.OnClickListener {

	private Context mContext;
	/**
	 * Assigned in initView and used without null checks everywhere else, so initView must run
	 * first; the constructor does this.
	 */
	private Button _colorYelloBtn, _colorRedBtn, _delBtn, _sNotesBtn, _searchBtn;
	private IHighlightPopUpCallBack mListener;
	private boolean _isImportant = true;
	private String mSelectedWord;
	private String mGlossaryResponse="";
	private Button mContextGlossary;
	/**
	 * True selects the day colour constants (MOB_HC_*), false the night ones (MOB_N_HC_*).
	 */
	private boolean mIsDayMode=true;
	private LinearLayout mMainLayout;
	/**
	 * Starts empty; onClick picks the search callback by whether this is empty.
	 */
	private String highlighttext = "";
	/**
	 * True while no pen colour is chosen: the delete button is disabled or dimmed and the yellow
	 * button loses its background. It starts true, a colour tap clears it and setMode overwrites
	 * it.
	 */
	private boolean _isUnKnowMode =true;

	/**
	 * The listener must be non-null, since onClick calls it directly on every tap.
	 */
	public HighLightPopUp(Context context,IHighlightPopUpCallBack mListener) {
		super(context);
		this.mContext = context; 
		this.mListener = mListener;
		initView();
	}

	public void initView(){

		// Passing this as the root attaches the layout's children to this view, so the
		// findViewById calls below find them.
		inflate(mContext,R.layout.popup_highlight, this);
		_colorYelloBtn = (Button)findViewById(R.id.colorYelloIB);
		_colorRedBtn = (Button)findViewById(R.id.colorRedIB);
		_delBtn = (Button)findViewById(R.id.deleteH);
		_sNotesBtn = (Button)findViewById(R.id.sNotesH);
		_searchBtn = (Button)findViewById(R.id.searchH);
		mMainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		
		_colorYelloBtn.setOnClickListener(this);
		_colorRedBtn.setOnClickListener(this);
		_delBtn.setOnClickListener(this);
		_sNotesBtn.setOnClickListener(this);
		_searchBtn.setOnClickListener(this);

		setEnabled(false);
		// Runs with the field defaults (day mode, unknown mode), so the delete button starts
		// disabled with the disabled text colour.
		setUpIconFonts();
	}

	/**
	 * The stored text is used by the next search tap and then reset to empty.
	 */
	public void setHighlightedText(String highlighttext2) { 
		this.highlighttext = highlighttext2;
	}
	/**
	 * The only method shown that enables delete; a later setMode with isMode true disables it
	 * again through setUpIconFonts, so call order matters.
	 */
	public void setOnEditMode(boolean isEditMode) {

		if(isEditMode) {
            _delBtn.setEnabled(true);
		} else {
            _delBtn.setEnabled(false);
		}
	}


	/**
	 * Loads the icon font from assets on every call and sets each button's glyph, then colours the
	 * buttons for the current mode. Neither branch enables the delete button.
	 */
	private void setUpIconFonts() { 
		Typeface t = Typeface.createFromAsset(mContext.getAssets(), "kitabooread.ttf");

		_colorYelloBtn.setTypeface(t);
		_colorYelloBtn.setAllCaps(false);
		_colorYelloBtn.setText(PlayerUIConstants.HC_YELLOW_IC_TEXT);

		_colorRedBtn.setTypeface(t);
		_colorRedBtn.setAllCaps(false);
		_colorRedBtn.setText(PlayerUIConstants.HC_RED_IC_TEXT);

		_sNotesBtn.setTypeface(t);
		_sNotesBtn.setAllCaps(false);
		_sNotesBtn.setText(PlayerUIConstants.HC_NOTE_IC_TEXT);

		_searchBtn.setTypeface(t);
		_searchBtn.setAllCaps(false);
		_searchBtn.setText(PlayerUIConstants.HC_SEARCH_IC_TEXT);

		_delBtn.setTypeface(t);
		_delBtn.setAllCaps(false);
		_delBtn.setText(PlayerUIConstants.HC_DELETE_IC_TEXT);

		if(mIsDayMode){
		_colorYelloBtn.setTextColor(PlayerUIConstants.HC_YELLOW_IC_UNSELECTED_FC);
		_colorYelloBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC,PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC,0));

		_colorRedBtn.setTextColor(PlayerUIConstants.HC_RED_IC_UNSELECTED_FC);
		_colorRedBtn.setBackgroundDrawable(new ColorDrawable((PlayerUIConstants.MOB_HC_RED_IC_UNSELECTED_BGC)));

		_sNotesBtn.setTextColor(PlayerUIConstants.HC_NOTE_IC_UNSELECTED_FC);
		_sNotesBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_NOTE_IC_UNSELECTED_BGC,PlayerUIConstants.MOB_HC_NOTE_IC_UNSELECTED_BGC,0));

		_searchBtn.setTextColor(PlayerUIConstants.HC_SEARCH_IC_UNSELECTED_FC);
		_searchBtn.setBackgroundColor((PlayerUIConstants.MOB_HC_SEARCH_IC_UNSELECTED_BGC));


		// Restores full opacity in day mode, since the night unknown branch sets the delete button
		// to 0.5.
		_delBtn.setAlpha(1.0f);
		if(_isUnKnowMode){
			_delBtn.setEnabled(false);
			_delBtn.setTextColor(com.rentalio.kitaboo.constants.PlayerUIConstants.HC_DELETE_IC_DISABLED_FC);
			// With no colour chosen, yellow keeps only its glyph and has no circle behind it.
			_colorYelloBtn.setBackgroundDrawable(null);
		}else{
			_delBtn.setTextColor(PlayerUIConstants.HC_DELETE_IC_UNSELECTED_FC);
			_delBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_DELETE_IC_UNSELECTED_BGC,PlayerUIConstants.MOB_HC_DELETE_IC_UNSELECTED_BGC,0));
		}
		}else {
			//night mode
			_colorYelloBtn.setTextColor(PlayerUIConstants.HC_YELLOW_IC_UNSELECTED_FC);
			_colorYelloBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_N_HC_YELLOW_IC_UNSELECTED_BGC,PlayerUIConstants.MOB_N_HC_YELLOW_IC_UNSELECTED_BGC,0));

			_colorRedBtn.setTextColor(PlayerUIConstants.HC_RED_IC_UNSELECTED_FC);
			_colorRedBtn.setBackgroundDrawable(new ColorDrawable(PlayerUIConstants.MOB_N_HC_RED_IC_UNSELECTED_BGC));

			_sNotesBtn.setTextColor(PlayerUIConstants.HC_N_NOTE_IC_UNSELECTED_FC);
			_sNotesBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_N_HC_NOTE_IC_UNSELECTED_BGC,PlayerUIConstants.MOB_N_HC_NOTE_IC_UNSELECTED_BGC,0));

			_searchBtn.setTextColor(PlayerUIConstants.HC_N_SEARCH_IC_UNSELECTED_FC);
			_searchBtn.setBackgroundColor(PlayerUIConstants.MOB_N_HC_SEARCH_IC_UNSELECTED_BGC);

			if(_isUnKnowMode){
				_delBtn.setEnabled(false);
				_delBtn.setAlpha(0.5f);
				_delBtn.setTextColor(PlayerUIConstants.HC_N_SEARCH_IC_UNSELECTED_FC);
				_delBtn.setBackgroundDrawable(null);
			}else{
				_delBtn.setAlpha(1.0f);
				_delBtn.setTextColor(PlayerUIConstants.HC_N_SEARCH_IC_UNSELECTED_FC);
				_delBtn.setBackgroundDrawable(null);
			}

		}


	}

	/**
	 * Returns both colour buttons to their unselected look for the current mode; it leaves
	 * _isUnKnowMode and the delete button unchanged.
	 */
	public void resetIconBackgroud(){

		if(mIsDayMode){
			_colorYelloBtn.setTextColor(PlayerUIConstants.HC_YELLOW_IC_UNSELECTED_FC);
			_colorYelloBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC,PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC,0));

			_colorRedBtn.setTextColor(PlayerUIConstants.HC_RED_IC_UNSELECTED_FC);
			_colorRedBtn.setBackgroundDrawable(new ColorDrawable(PlayerUIConstants.MOB_HC_RED_IC_UNSELECTED_BGC));
		
		}else{
			
			_colorYelloBtn.setTextColor(PlayerUIConstants.HC_YELLOW_IC_UNSELECTED_FC);
			_colorYelloBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_N_HC_YELLOW_IC_UNSELECTED_BGC,PlayerUIConstants.MOB_N_HC_YELLOW_IC_UNSELECTED_BGC,0));

			_colorRedBtn.setTextColor(PlayerUIConstants.HC_RED_IC_UNSELECTED_FC);
			_colorRedBtn.setBackgroundDrawable(new ColorDrawable(PlayerUIConstants.MOB_N_HC_RED_IC_UNSELECTED_BGC));

		}
	}

	@Override 
	public void onClick(View v) { 
		if(v.getId() == R.id.deleteH) {
			mListener.deleteCicked();
		} else if(v.getId() == R.id.sNotesH) {
			mListener.noteClicked(); 
		} else if(v.getId() == R.id.colorYelloIB) {
			// Cleared before setPenUISelection so that method takes its known-colour branches.
			// Tapping yellow in day mode therefore gives the delete button its normal colour and
			// keeps the new yellow circle rather than removing it.
			_isUnKnowMode = false;
			setPenUISelection(false);
			mListener.penClicked(false);
			
		} else if(v.getId() == R.id.colorRedIB) {
			_isUnKnowMode = false;
			setPenUISelection(true);
			mListener.penClicked(true);
		} else if(v.getId() == R.id.searchH) {
			// Non-empty text goes to searchOnHighlightClicked and is cleared, so a second tap
			// without a new setHighlightedText goes to searchClick.
			if(!highlighttext.isEmpty()) {
				
				mListener.searchOnHighlightClicked(highlighttext);
				highlighttext = "";
				
			}else{
				
				// Only reached when highlighttext is empty, so searchClick always receives "".
				mListener.searchClick(highlighttext); 	
				
				
			} 
		}
	}

	public interface IHighlightPopUpCallBack {

		public void deleteCicked();
		public void noteClicked();
		public void penClicked(boolean isImportant);
		public void searchOnHighlightClicked(String highlightText);
		public void searchClick(String editTextStrinh);
	}

	/**
	 * isMode becomes _isUnKnowMode; the icons are restyled first and then the layout background is
	 * swapped.
	 */
	public void setMode(boolean isDayMode, boolean isMode) {
		this.mIsDayMode = isDayMode;
		_isUnKnowMode = isMode;
		setUpIconFonts();
		setUpPopUpUI();
	}

	/**
	 * false selects yellow (selected circle) and gives red a flat unselected fill; true gives red
	 * a selected circle and yellow an unselected one. Both paths then restyle the delete button
	 * for the mode.
	 */
	public void setPenUISelection(boolean isImportant) {



		if(!isImportant) {
			if(mIsDayMode){
				_colorRedBtn.setBackgroundDrawable(new ColorDrawable((PlayerUIConstants.MOB_HC_RED_IC_UNSELECTED_BGC)));
				_colorYelloBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_YELLOW_IC_SELECTED_BGC,PlayerUIConstants.MOB_HC_YELLOW_IC_SELECTED_BGC,0));
			}else{
				
				_colorRedBtn.setBackgroundDrawable(new ColorDrawable((PlayerUIConstants.MOB_N_HC_RED_IC_UNSELECTED_BGC)));
				_colorYelloBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_N_HC_YELLOW_IC_SELECTED_BGC,PlayerUIConstants.MOB_N_HC_YELLOW_IC_SELECTED_BGC,0));
			}
		} else {
			if(mIsDayMode){
				_colorYelloBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC,PlayerUIConstants.MOB_HC_YELLOW_IC_UNSELECTED_BGC,0));
				_colorRedBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_HC_RED_IC_SELECTED_BGC,PlayerUIConstants.MOB_HC_RED_IC_SELECTED_BGC,0));
			}else{
				_colorYelloBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_N_HC_YELLOW_IC_UNSELECTED_BGC,PlayerUIConstants.MOB_N_HC_YELLOW_IC_UNSELECTED_BGC,0));
				_colorRedBtn.setBackgroundDrawable(Util.getCircleDrawableWithStroke(PlayerUIConstants.MOB_N_HC_RED_IC_SELECTED_BGC,PlayerUIConstants.MOB_N_HC_RED_IC_SELECTED_BGC,0));
			}
		}
		
		// In night mode an unknown state dims delete to half opacity and removes its background; a
		// known state restores full opacity.
		if(!mIsDayMode){
		
			if(_isUnKnowMode){
				_delBtn.setEnabled(false);
				_delBtn.setAlpha(0.5f);
				_delBtn.setTextColor(PlayerUIConstants.HC_N_SEARCH_IC_UNSELECTED_FC);
				_delBtn.setBackgroundDrawable(null);
				
			}else{
				_delBtn.setTextColor(PlayerUIConstants.HC_N_SEARCH_IC_UNSELECTED_FC);
				_delBtn.setAlpha(1.0f);
			}
		}
		else {
			if(_isUnKnowMode){
				_delBtn.setEnabled(false);
				if(!_isUnKnowMode){
				_delBtn.setTextColor(com.rentalio.kitaboo.constants.PlayerUIConstants.HC_DELETE_IC_DISABLED_FC);
				}
			}else{
				_delBtn.setTextColor(PlayerUIConstants.HC_DELETE_IC_UNSELECTED_FC);
			}
		}
		
		// Runs last so that, in unknown mode, it overrides the yellow background set above; from
		// onClick the flag is already false, so the selection stays.
		if(_isUnKnowMode){
			_colorYelloBtn.setBackgroundDrawable(null);
		}
	}

	/**
	 * Picks the day or night background drawable for the inner main layout from mIsDayMode.
	 */
	public void setUpPopUpUI(){

		if(mIsDayMode){ 
			mMainLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.highlight_popup_day_bg));
		}else {
			mMainLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.highlight_popup_night_bg));
		}

	}

	@Override
	protected void  onConfigurationChanged	(Configuration  newConfig){
		super.onConfigurationChanged(newConfig);

	}
}

/*
 * Shows a fill-in-the-blank answer field for a LinkVO in a FrameLayout, with a status label and an
 * answer button for instant feedback. setData styles the field from the VO's font, line and scroll
 * settings. It also decides, from the submitted flag and review mode, whether the field stays
 * clickable and whether the stored answer is graded. setZoomScale later reapplies padding, text
 * size and line spacing relative to a reference scale read at construction. Clicks either start
 * editing through LinkManager or pop up the correct answer. setData must run before setZoomScale
 * or any click, since both read _objVO.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.thumbnails.QuickAction;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

public class LinkFIBView extends FrameLayout implements IAssetView, IDestroyable, View.OnClickListener {
	private LinkVO _objVO;
	private Button _fibButton;
	TextView _userAnswerStatus;
	private View _view;
	private boolean _isZoomable = false;
	private float _scale;
	TextView _userAnswerButton;
	private Context _context;
	private LinkManager _linkManager;
	private QuickAction _quickActionPage;
	/**
	 * Scale read from GlobalDataManager when the view is built; setZoomScale divides the zoom
	 * scale by it, so a zoom equal to this value leaves sizes at their base values.
	 */
	private float mRefScale;
	private Typeface _typeFace; 
	
	public LinkFIBView(Context context) {
		super(context);
		_context = context;
		_linkManager = new LinkManager(context);
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		// Inflated without a parent and attached with addView at the end of the constructor, after
		// the child views are looked up and styled.
		_view = inflater.inflate(R.layout.link_fib_view, null);
		_fibButton = (Button) _view.findViewById(R.id.fibInput);
		_fibButton.setOnClickListener(this);

		_userAnswerButton = (TextView) _view.findViewById(R.id.btnanswer);
		_userAnswerButton.setOnClickListener(this);
	
		_userAnswerStatus = (TextView) _view.findViewById(R.id.btnstatus);
		mRefScale = GlobalDataManager.getInstance().getScale();
		_typeFace = Typefaces.get(_context,  _context.getResources().getString(R.string.kitaboo_font_file_name));
		setUpIconFonts();
		addView(_view);
	}

	/**
	 * Both feedback views share the icon typeface and start with the correct-status glyph and the
	 * answer glyph; setAllCaps(false) keeps the glyph text from being uppercased.
	 */
	private void setUpIconFonts(){
		_userAnswerStatus.setTypeface(_typeFace);
		_userAnswerStatus.setAllCaps(false);
		_userAnswerStatus.setText(PlayerUIConstants.IF_FEEBBACK_STATUS_CORRECT_IC_TEXT);
		_userAnswerStatus.setTextColor(PlayerUIConstants.IF_FEEBBACK_STATUS_CORRECT_IC_SELECTED_FC);
		_userAnswerStatus.setBackgroundColor(PlayerUIConstants.IF_FEEBBACK_STATUS_CORRECT_IC_UNSELECTED_BGC);
		
		_userAnswerButton.setTypeface(_typeFace);
		_userAnswerButton.setAllCaps(false);
		_userAnswerButton.setText(PlayerUIConstants.IF_FEEBBACK_ANSWER_IC_TEXT);
		_userAnswerButton.setTextColor(PlayerUIConstants.IF_FEEBBACK_ANSWER_IC_SELECTED_FC);
		_userAnswerButton.setBackgroundColor(PlayerUIConstants.IF_FEEBBACK_ANSWER_IC_UNSELECTED_BGC);
	}
	@Override
	public void setVisibility(int val) {
		super.setVisibility(val);
	}

	/*
	 * @see com.rentalio.bookreader.interfaces.IAssetView#getData()
	 */
	public IDrawableVO getData() {
		return _objVO;
	}

	/*
	 * @see com.rentalio.bookreader.interfaces.IAssetView#setData(com.rentalio.database
	 * .interfaces.IDrawableVO, boolean)
	 */
	public void setData(IDrawableVO data, boolean isEditable) {
		// The cast means only LinkVO data is accepted; any other IDrawableVO throws
		// ClassCastException here.
		_objVO = (LinkVO) data;
		_fibButton.setBackgroundResource(R.drawable.link_icon_fib_bg);
		// Size precedence: the fixed-size flag uses the dimension resource in pixels; otherwise
		// the VO font size is used in sp (for example 14 gives 14 sp), and a size of 0 falls back
		// to the resource.
		if (_objVO.IsfixFontSize()) {
			_fibButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.link_fib_font_size));
		} else {
			if (_objVO.getFontSize() != 0) {
				_fibButton.setTextSize(_objVO.getFontSize());
			}else{
				_fibButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.link_fib_font_size));
			}
		}
		_fibButton.setPadding(10, 2, 2, 2);
		_fibButton.setText(_objVO.getUserAnswer());
		_fibButton.setTextColor(Color.BLACK);
		_fibButton.setGravity(Gravity.LEFT|Gravity.TOP);
		
		if (!_objVO.IsMultiLine()) {
			_fibButton.setSingleLine();
		}
		
		if (_objVO.IsScrollable()) {
			_fibButton.setScroller(new Scroller(getContext()));
			_fibButton.setHorizontalScrollBarEnabled(true);
			_fibButton.setMovementMethod(new ScrollingMovementMethod());
		}
		
		// Spacing applies only to multi-line fields with a non-empty value other than "0", and it
		// is used as a multiplier with no extra pixels, so "1.5" gives 1.5 times the normal line
		// height; non-numeric text makes parseFloat throw NumberFormatException.
		if (_objVO.IsMultiLine() && !_objVO.getLineSpacing().isEmpty() && !_objVO.getLineSpacing().equalsIgnoreCase("0")) {
			float lineSpace = Float.parseFloat(_objVO.getLineSpacing());
			_fibButton.setLineSpacing(0, lineSpace);
		}
	
		_fibButton.setSelected(true);
		_userAnswerStatus.setGravity(Gravity.CENTER | Gravity.CENTER);
		_userAnswerStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.instant_feedback_textsize));
		_userAnswerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.instant_feedback_textsize));
		_userAnswerButton.setGravity(Gravity.CENTER | Gravity.CENTER);
		
		// GONE rather than INVISIBLE, so the feedback controls take no space when instant feedback
		// is off.
		if (!_objVO.IsInstantFeedbackValidate()) {
			_userAnswerStatus.setVisibility(GONE);
			_userAnswerButton.setVisibility(GONE);
		}

		// A submitted field stops taking clicks outside review mode, while in review mode both
		// this view and the field are enabled and focusable; the stored answer is graded only when
		// instant feedback is on. Unsubmitted fields only enable the container here.
		if (_objVO.IsSubmitted()) {
			if (!GlobalDataManager.getInstance().isReviewMode()) {
				_fibButton.setClickable(false);
			}else{
				this.setEnabled(true);
				this.setFocusable(true);
				this.setFocusableInTouchMode(true);
				_fibButton.setEnabled(true);
				_fibButton.setFocusable(true);
				_fibButton.setFocusableInTouchMode(true);
			}
			if (_objVO.IsInstantFeedbackValidate())
				setUserAnswer(_objVO.getUserAnswer());
		}
		else{
			this.setEnabled(true);
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
		}
	}

	/*
	 * @see com.rentalio.bookreader.interfaces.IAssetView#isZoomable()
	 */
	public boolean isZoomable() {
		// Returns true in every case.
		return true;
	}

	/*
	 * @see
	 * com.rentalio.bookreader.interfaces.IAssetView#setZoomable(boolean)
	 */
	public void setZoomable(boolean val) {
		_isZoomable = val;
	}

	/*
	 * @see com.rentalio.bookreader.interfaces.IAssetView#setZoomScale(float)
	 */
	public void setZoomScale(float scale11) {
		_scale = scale11;
		
		// Posted to the view's message queue, so _objVO and _scale are read when the runnable
		// runs, not when the scale is set.
		post(new Runnable() {
			public void run() {
				if (_objVO.IsMultiLine() && !_objVO.getLineSpacing().isEmpty() && !_objVO.getLineSpacing().equalsIgnoreCase("0")) {
					float lineSpace = Float.parseFloat(_objVO.getLineSpacing());
					// Top padding grows with spacing and zoom: lineSpace 1.5, _scale 2 and
					// mRefScale 1 give 2 * 1.5 * 2 = 6 px.
					_fibButton.setPadding(10, (int) (2 * lineSpace * (_scale/mRefScale)), 2, 2);
					// In landscape both the font size and the extra spacing get a further 0.7
					// factor; fontSize 20 at zoom ratio 1.5 gives 30 sp in portrait and (int)(30 *
					// 0.7) = 21 sp in landscape.
					if(GlobalDataManager.getInstance().getScreenOrientation() == 2){
						//Landscape Mode
						if (!_objVO.IsfixFontSize() && _objVO.getFontSize() != 0)
							_fibButton.setTextSize((int) ((_objVO.getFontSize() * (_scale/mRefScale)) *0.7));
						// The multiplier is 1 + lineSpace / (fontSize + lineSpace), using the VO
						// font size even when the size is fixed; fontSize 20 and lineSpace 1.5
						// give about 1.07, and fontSize 0 gives exactly 2.
						_fibButton.setLineSpacing((float) (lineSpace * (_scale/mRefScale) * 0.7), 1 + (lineSpace/(_objVO.getFontSize()+lineSpace)));
					}else{
						if (!_objVO.IsfixFontSize() && _objVO.getFontSize() != 0)
							_fibButton.setTextSize((int) ((_objVO.getFontSize() * (_scale/mRefScale))));
						_fibButton.setLineSpacing((lineSpace * (_scale/mRefScale)), 1 + (lineSpace/(_objVO.getFontSize()+lineSpace)));
					}
				}
				// Runs whether or not spacing was applied, so every zoom change triggers a new
				// layout pass.
				_view.requestLayout();
			}
		});
	}

	/**
	 * Modes are compared through their toString values, ignoring case. The answer button reveals
	 * the answer in navigation mode, or in PEN_DISABLE mode only during review. The field starts
	 * editing only in navigation mode and only while unsubmitted.
	 */
	public void onClick(View v)  {
		if (v == _userAnswerButton) {
				if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.NAVIGATION.toString())) {
					showAnswer();
				}else if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.PEN_DISABLE.toString()) 
						&& GlobalDataManager.getInstance().isReviewMode()) {
					showAnswer();
				}				
		}
		else if (v == _fibButton){
			if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.NAVIGATION.toString()) 
					&& !_objVO.IsSubmitted() ) {
				_linkManager.processFIB(_objVO, _fibButton, true);
			}
				
		}
	}

	/**
	 * Clears the VO reference, so any later call or posted runnable that reads _objVO needs
	 * setData to be called again first.
	 */
	public void destroy() {
		if (_objVO != null)
			_objVO = null;
	}

	/**
	 * An empty answer hides both feedback controls. A correct answer hides the answer button with
	 * INVISIBLE, which keeps its space. A wrong answer shows the button so the correct text can be
	 * revealed.
	 */
	private void setUserAnswer(String ansEntered) {
		
		if(!ansEntered.equals("")){
			_userAnswerStatus.setVisibility(VISIBLE);
			boolean isCorrect = checkAnswer(ansEntered);
		if (isCorrect) {
			_userAnswerStatus.setText(PlayerUIConstants.IF_FEEBBACK_STATUS_CORRECT_IC_TEXT);
			_userAnswerStatus.setTextColor(PlayerUIConstants.IF_FEEBBACK_STATUS_CORRECT_IC_SELECTED_FC);
			_userAnswerButton.setVisibility(INVISIBLE);
		} else {
			_userAnswerStatus.setText(PlayerUIConstants.IF_FEEBBACK_STATUS_INCORRECT_IC_TEXT);
			_userAnswerStatus.setTextColor(PlayerUIConstants.IF_FEEBBACK_STATUS_INCORRECT_IC_SELECTED_FC);
			_userAnswerButton.setVisibility(VISIBLE);
		}
	}
		else
		{
			_userAnswerStatus.setVisibility(INVISIBLE);
			_userAnswerButton.setVisibility(INVISIBLE);
			
		}
}

	/**
	 * Compares the whole string with no trimming: "Paris" against "paris" is correct only when the
	 * VO is not case sensitive.
	 */
	private boolean checkAnswer(String value) {
		boolean isCorrect = false;
		if (_objVO.IsCaseSensitive()) {
			if (value.equals(_objVO.getUserCorrectAnswer())) {
				isCorrect = true;
			}
		} else {
			if (value.equalsIgnoreCase(_objVO.getUserCorrectAnswer())) { 
				isCorrect = true;
			}
		}
		return isCorrect;
	}
	/**
	 * Builds a QuickAction popup with the feedback layout and arrows, puts the correct answer in
	 * its text view and anchors it to the answer button; an outside touch cancels it. Any
	 * exception is printed and swallowed, so no popup appears when setup fails.
	 */
	private void showAnswer() {
		try{
			_quickActionPage = new QuickAction(_context);	
			_quickActionPage.setAlertLayout(R.layout.feedback_answer);
			_quickActionPage.getArrowUp().setImageResource(R.drawable.white_arrow_up);
			_quickActionPage.getArrowDown().setImageResource(R.drawable.white_arrow_down);
			_quickActionPage.getDialog().setCanceledOnTouchOutside(true);
			((TextView)_quickActionPage.findViewById(R.id.txtAnswer)).setText(_objVO.getUserCorrectAnswer());	
			_quickActionPage.show(_userAnswerButton);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

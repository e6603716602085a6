/*
 * Builds a fixed-size, focusable popup for one glossary LinkVO. It shows the word, keyword and
 * description, plus up to four icon buttons for audio, video, image and web-link media.
 * newInstance(context, vo) runs initView, which must run before the popup is shown, because it
 * sets the content, size and the fields that onClick uses. Tapping an icon dismisses the popup,
 * rewrites the LinkVO's type and url to that icon's media path, and passes it to
 * LinkManager.handleClickByType. The LinkVO is the caller's own object, so these changes stay on
 * it afterwards.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;

/*** This class will handle Glossary pop window UI.*/
public class GlossaryViewPopUpWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * The LinkVO passed to initView; onClick reads its glossary paths and overwrites its type and
	 * url.
	 */
	LinkVO _mObjVO;

	protected Context mContext;

	private LayoutInflater inflater;

	private View view;

	private TextView mAudioPath;

	private TextView mVideoPath;

	private TextView mImagePath;

	private TextView mUrlPath;

	private Typeface _typeFace;

	private LinkManager _linkManager;

	/**
	 * Only the context is stored; content, size and listeners come from initView.
	 */
	public GlossaryViewPopUpWindow(Context context) {

		this.mContext = context;
	}

	/**
	 * Returns a popup that has already gone through initView and is ready to show.
	 */
	public static GlossaryViewPopUpWindow newInstance(Context context, LinkVO objVO) {
		GlossaryViewPopUpWindow popWindow = GlossaryViewPopUpWindow.newInstance(context);
		popWindow.initView(objVO);
		return popWindow;
	}

	public static GlossaryViewPopUpWindow newInstance(Context context) {
		return new GlossaryViewPopUpWindow(context);
	}

	public void initView(LinkVO objVO ) {
		LinkVO mObjVO = _mObjVO = objVO;
		_linkManager = new LinkManager(mContext);
		
		 LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 View view = layoutInflater.inflate(R.layout.glossary_item, null);
		 setBackgroundDrawable(Utils.getRectAngleDrawable(Color.WHITE,new float[]{2,2,2,2,2,2,2,2}, 4, Color.LTGRAY));
		 
		 setHeight((int) mContext.getResources().getDimension(R.dimen.pop_height));
		 setWidth((int) mContext.getResources().getDimension(R.dimen.pop_width));
		
		 // A focusable PopupWindow takes key input, so the back key can dismiss it.
		 setFocusable(true);
		 setContentView(view);
		 
		 mAudioPath = (TextView) view.findViewById(R.id.glossary_audioPath);
		 mVideoPath =(TextView) view.findViewById(R.id.glossary_videoPath);
		 mImagePath = (TextView) view.findViewById(R.id.glossary_imagePath);
		 mUrlPath = (TextView)view.findViewById(R.id.glossary_urlPath);
		
		 /**
		  * Keep the icon text in its own case instead of all capitals.
		  */
		 mAudioPath.setAllCaps(false);
		 mVideoPath.setAllCaps(false);
		 mImagePath.setAllCaps(false);
		 mUrlPath.setAllCaps(false);
		
		 // The icon labels set below are glyphs drawn with this font.
		 _typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
		 mAudioPath.setTypeface(_typeFace);
		 mVideoPath.setTypeface(_typeFace);
		 mImagePath.setTypeface(_typeFace);
		 mUrlPath.setTypeface(_typeFace);
		 
		 mAudioPath.setGravity(Gravity.CENTER);
		 mVideoPath.setGravity(Gravity.CENTER);
		 mImagePath.setGravity(Gravity.CENTER);
		 mUrlPath.setGravity(Gravity.CENTER);
		 
		 mAudioPath.setOnClickListener(this);
		 mVideoPath.setOnClickListener(this);
		 mImagePath.setOnClickListener(this);
		 mUrlPath.setOnClickListener(this);
		 
		 
		 // Landscape uses two thirds of the configured size with integer division; e.g. 30 gives
		 // 20 and 31 also gives 20.
		 if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			 
			 mAudioPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getInteger(R.integer.link_ic_font_size) *2/3 );
			 mVideoPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getInteger(R.integer.link_ic_font_size) *2/3 );
			 mImagePath.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getInteger(R.integer.link_ic_font_size) *2/3 );
			 mUrlPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getInteger(R.integer.link_ic_font_size) *2/3 );
		 
		 }else{
			 mAudioPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getInteger(R.integer.link_ic_font_size));
			 mVideoPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getInteger(R.integer.link_ic_font_size));
			 mImagePath.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getInteger(R.integer.link_ic_font_size));
			 mUrlPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getInteger(R.integer.link_ic_font_size));
			 
		 }
		
		 // When all three fields are null, the word and keyword are hidden and a placeholder
		 // description is shown; the four icons stay as inflated.
		 if((mObjVO.getAlphabet() == null) && (mObjVO.getKeyword() == null) && (mObjVO.getDescription() == null)){
			 
			 view.findViewById(R.id.glossary_word).setVisibility(View.GONE);
			 view.findViewById(R.id.glossary_keyword).setVisibility(View.GONE);
			 
			 TextView mDesc = (TextView) view.findViewById(R.id.glossary_desc);
			 mDesc.setText(mContext.getResources().getString(R.string.glossary_no_description_message));
			 
		 }else{
		 
			 // A null field and an empty field count the same here; if all three are missing, the
			 // same placeholder layout is used.
			 if((mObjVO.getAlphabet() == null || mObjVO.getAlphabet().isEmpty()) && (mObjVO.getKeyword() == null || mObjVO.getKeyword().isEmpty()) && (mObjVO.getDescription() == null || mObjVO.getDescription().isEmpty())){
				 
				 view.findViewById(R.id.glossary_word).setVisibility(View.GONE);
				 view.findViewById(R.id.glossary_keyword).setVisibility(View.GONE);
				 
				 TextView mDesc = (TextView) view.findViewById(R.id.glossary_desc);
				 mDesc.setText(mContext.getResources().getString(R.string.glossary_no_description_message));
				 
			 
			 }else{
	
				 // If at least one field has text, all three are set, so an empty one shows as
				 // blank.
				 TextView mWord = (TextView) view.findViewById(R.id.glossary_word);
				 mWord.setText(mObjVO.getAlphabet());
				
				 TextView mKeyWord = (TextView) view.findViewById(R.id.glossary_keyword);
				 mKeyWord.setText(mObjVO.getKeyword());
				 
				 TextView mDescription = (TextView) view.findViewById(R.id.glossary_desc);
				 mDescription.setText(mObjVO.getDescription());
				 
				 // Each icon is shown only when its path is non-null and not "/"; otherwise it is
				 // GONE and takes no layout space.
				 if(mObjVO.getGlossaryAudioPath() != null && !mObjVO.getGlossaryAudioPath().equalsIgnoreCase("/")){
					 mAudioPath.setBackgroundResource(R.drawable.glossary_icon_bg);	
					 mAudioPath.setText(PlayerUIConstants.OS_LINK_IC_AUDIO_TEXT);
					 mAudioPath.setTextColor(PlayerUIConstants.OS_LINK_IC_GLOSSARY_AUDIO_UNSELECTED_FC);
					 
				 }else{
					 mAudioPath.setVisibility(View.GONE);
				 }
	
				 if (mObjVO.getGlossaryVideoPath() != null && !mObjVO.getGlossaryVideoPath().equalsIgnoreCase("/")) {
					 mVideoPath.setBackgroundResource(R.drawable.glossary_icon_bg);
					 mVideoPath.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);
					 mVideoPath.setTextColor(PlayerUIConstants.OS_LINK_IC_GLOSSARY_VIDEO_UNSELECTED_FC);
				 } else {
					 mVideoPath.setVisibility(View.GONE);
				 }
	
				 if (mObjVO.getGlossaryImagePath() != null && !mObjVO.getGlossaryImagePath().equalsIgnoreCase("/")) {
					 mImagePath.setBackgroundResource(R.drawable.glossary_icon_bg);
					 mImagePath.setText(PlayerUIConstants.OS_LINK_IC_IMAGE_TEXT);
					 mImagePath.setTextColor(PlayerUIConstants.OS_LINK_IC_GLOSSARY_IMAGE_UNSELECTED_FC);
				 } else {
					 mImagePath.setVisibility(View.GONE);
				 }
	
				 if (mObjVO.getGlossaryUrlPath() != null && !mObjVO.getGlossaryUrlPath().equalsIgnoreCase("/")) {
					 mUrlPath.setBackgroundResource(R.drawable.glossary_icon_bg);
					 mUrlPath.setText(PlayerUIConstants.OS_LINK_IC_WEBLINK_TEXT);
					 mUrlPath.setTextColor(PlayerUIConstants.OS_LINK_IC_GLOSSARY_WEBLINK_UNSELECTED_FC);
				 } else {
					 mUrlPath.setVisibility(View.GONE);
				 }	
			 }
		 }
	
	}

	@Override
	public void onClick(View v) {
	
		// Each branch dismisses the popup first, then turns the shared LinkVO into an ordinary
		// link of the chosen media type before handing it on.
		if (v.getId() == R.id.glossary_audioPath) {
			dismissPopUp();
			_mObjVO.setType(LinkVO.LinkType.AUDIO.toString());
			_mObjVO.setUrl(_mObjVO.getGlossaryAudioPath());
			_linkManager.handleClickByType(_mObjVO,null,0);
			
		} else if (v.getId() == R.id.glossary_videoPath) {
			dismissPopUp();
			
			_mObjVO.setType(LinkVO.LinkType.VIDEO.toString());
			_mObjVO.setUrl(_mObjVO.getGlossaryVideoPath());
			_linkManager.handleClickByType(_mObjVO,null,0);
			
		} else if (v.getId() == R.id.glossary_imagePath) {
			dismissPopUp();
			
			_mObjVO.setType(LinkVO.LinkType.IMAGE.toString());
			_mObjVO.setUrl(_mObjVO.getGlossaryImagePath());
			_linkManager.handleClickByType(_mObjVO,null,0);
			
		} else if (v.getId() == R.id.glossary_urlPath) {
			dismissPopUp();
			
			// The URL icon maps to the WEB_ADDRESSES link type.
			_mObjVO.setType(LinkVO.LinkType.WEB_ADDRESSES.toString());
			_mObjVO.setUrl(_mObjVO.getGlossaryUrlPath());
			_linkManager.handleClickByType(_mObjVO,null,0);
			
		}
	}

	/**
	 * Dismisses the popup; each icon tap calls this before opening its media.
	 */
	public void dismissPopUp(){
		this.dismiss();
	}
}

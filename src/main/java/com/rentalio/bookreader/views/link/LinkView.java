package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.notifier.GlobalDataManager.PlayerState;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.iconify.Typefaces;

/**
 * Link button on a page. A flexible link is a transparent hot spot over its area; any other link
 * shows the icon-font glyph of its type. A tap opens the link through LinkManager.
 */
public class LinkView extends Button implements IAssetView, View.OnClickListener {

	private Context mContext;
	private LinkVO mObjVO;
	private LinkVO.LinkType mType;
	private boolean mIsZoomable = false;
	private LinkManager mLinkManager;

	public LinkView(Context context, LinkVO.LinkType type) {
		super(context);
		mContext = context;
		mType = type;
		mLinkManager = new LinkManager(context);
		setTypeface(Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name)));
		setAllCaps(false);
		setGravity(Gravity.CENTER);
		setPadding(0, 0, 0, 0);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.link_ic_font_size));
		setOnClickListener(this);
	}

	@Override
	public IDrawableVO getData() {
		return mObjVO;
	}

	/**
	 * A playable link (chosen from the resource list, or the next read-aloud clip) opens at once;
	 * the request is then cleared so it is handled only once.
	 */
	@Override
	public void setData(IDrawableVO data, boolean isPlayable) {
		mObjVO = (LinkVO) data;
		if (mObjVO.isFlexible()) {
			setBackgroundColor(Color.TRANSPARENT);
			setText("");
		} else {
			setBackgroundResource(R.drawable.glossary_icon_bg);
			setTextColor(PlayerUIConstants.OS_LINK_IC_ACTIVITY_UNSELECTED_FC);
			setText(getIconText(mType));
		}
		if (isPlayable) {
			mLinkManager.handleClickByType(mObjVO, this, 0);
			GlobalDataManager.getInstance().setTocSelectLinkId(0L);
			GlobalDataManager.getInstance().setAutoPlay(false);
		}
	}

	private String getIconText(LinkVO.LinkType type) {
		switch (type) {
		case AUDIO:
			return PlayerUIConstants.OS_LINK_IC_AUDIO_TEXT;
		case VIDEO:
		case VIMEO_VIDEO:
		case KALTURASTREAMING:
		case YOUTUBESTREAMING:
			return PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT;
		case IMAGE:
			return PlayerUIConstants.OS_LINK_IC_IMAGE_TEXT;
		case SLIDESHOW:
			return PlayerUIConstants.OS_LINK_IC_SLIDESHOW_TEXT;
		case MULTIPLE_LINK:
			return PlayerUIConstants.BD_RESOURCES_MULTI_LINK_TEXT;
		case LINK:
		case WEB_ADDRESSES:
		case EXTERNAL_WEB_LINK:
		case HTML_WRAP:
		case EXTERNAL_HTML_WRAP:
		case DOCUMENTS:
		case EXTERNAL_DOCUMENTS:
		case TOC:
		case JUMP_TO_BOOK:
			return PlayerUIConstants.OS_LINK_IC_WEBLINK_TEXT;
		default:
			return PlayerUIConstants.OS_LINK_IC_ACTIVITY_TEXT;
		}
	}

	@Override
	public boolean isZoomable() {
		return mIsZoomable;
	}

	@Override
	public void setZoomable(boolean value) {
		mIsZoomable = value;
	}

	@Override
	public void setZoomScale(float zoomScale) {
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	/**
	 * Links do not open while the pen or the sticky-note placement is active. In pen mode during a
	 * review the tap is ignored without a message.
	 */
	@Override
	public void onClick(View v) {
		if (GlobalDataManager.getInstance().getCurrMode() == PlayerState.PEN_ENABLE) {
			if (!GlobalDataManager.getInstance().isReviewMode()) {
				DialogUtils.displayToast(mContext, mContext.getString(R.string.pentool_enabled_error), Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		} else if (GlobalDataManager.getInstance().getCurrMode() == PlayerState.STICKYNOTE) {
			DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.msg_sticky_note_cannot_placed),
					Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		} else {
			GlobalDataManager.getInstance().getLocalBookData().closePopUp();
			mLinkManager.handleClickByType(mObjVO, this, 0);
		}
	}
}

/*
 * Turns a list of table-of-resource entries into rows with a type glyph, the resource name, a page
 * label and an arrow. getView inflates or recycles a row, restyles every part of it, and calls
 * setResourcetype, which clears the glyph view and then picks its text and background by the
 * entry's type. Fonts and the settings object are read once in the constructor, while colors are
 * fetched from UserController again for each row. setData only swaps the list reference and does
 * not notify observers.
 */
package com.rentalio.bookreader.views.toc.tor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.factory.LinkFactory;
import com.rentalio.database.datamodel.TableOfResourceVo;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

import java.util.ArrayList;

/**
 * Adapter for display the Resources (Table of Resources) under different
 * Chapters in Resources View.
 * 
 */
public class ResourcesAdapter extends BaseAdapter {
	private Context _mContext;
	private LayoutInflater _mInflater;
	/**
	 * Starts empty, so getCount returns 0 before setData is first called.
	 */
	private ArrayList<TableOfResourceVo> _mListofDes = new ArrayList<TableOfResourceVo>();
	private int selectedpostion = 0;
	/**
	 * Icon font for the arrow and the type glyph; the glyph texts from PlayerUIConstants are drawn
	 * in it.
	 */
	private Typeface _typeFace = null;
	/**
	 * Settings snapshot taken at construction; font sizes and the header font check use it, while
	 * colors are fetched again on each row.
	 */
	private UserSettingVO mUserSettingVO;
	/**
	 * Text font used for the name and the page label only when the login header font face setting
	 * is non-empty.
	 */
	private Typeface customTypeFace;

	public ResourcesAdapter(Context context) {
		_mContext = context;
		_mInflater = (LayoutInflater) _mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserSettingVO = UserController.getInstance(_mContext)
				.getUserSettings();
		// Both typefaces are loaded once here from font file names held in string resources, and
		// every row shares them.
		customTypeFace=Typefaces.get(_mContext,_mContext.getResources().getString(R.string.text_font_file));

		_typeFace = Typefaces.get(context,
				context.getResources().getString(R.string.kitaboo_font_file_name));

	}

	public void setData(ArrayList<TableOfResourceVo> list) {
		// Keeps the given list itself; callers call notifyDataSetChanged afterwards to redraw. A
		// null list makes getCount throw NullPointerException.
		this._mListofDes = list;
	}

	@Override
	public int getCount() {
		return _mListofDes.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
		return _mListofDes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so the same id can name a different entry after setData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only the child view lookups are cached in the ViewHolder. Every text, font, size and
		// color is set again on each call, because a recycled row still carries the previous
		// entry's values.
		if (convertView == null) {
			convertView = _mInflater.inflate(R.layout.resource_item, parent,
					false);
			holder = new ViewHolder();
			holder.txtname = (TextView) convertView
					.findViewById(R.id.txttitle);
			holder.imgresourcetype = (TextView) convertView
					.findViewById(R.id.imgresourcetype);
			// All-caps is turned off on the glyph views so their icon-font characters are not
			// case-mapped into other glyphs.
			holder.imgresourcetype.setAllCaps(false);
			holder.arrow = (TextView) convertView
					.findViewById(R.id.btnArrow);
			holder.arrow.setAllCaps(false);
			holder.txtpageNo = (TextView) convertView.findViewById(R.id.txtresourcepageno);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Arrow icon
		holder.arrow.setTypeface(_typeFace);
		holder.arrow.setAllCaps(false);
		// Arrow text and color come from constants and are the same on every row.
		holder.arrow.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);
		holder.imgresourcetype.setTypeface(_typeFace);
		holder.imgresourcetype.setAllCaps(false);
		holder.arrow.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);
		
		holder.txtname.setText(_mListofDes.get(position).getResourceName());
		// The name color comes through UserController on each call, while the sizes below come
		// from the settings snapshot.
		holder.txtname.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
        // Font sizes are stored as strings and parsed as whole sp values; a string such as "14.5"
        // throws NumberFormatException.
        holder.txtname.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
        holder.txtpageNo.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.parseInt(mUserSettingVO.getDefaultPanelPageFontSize()));

        // isEmpty is called on the face setting, so it must not be null; when it is empty, the
        // layout's typeface stays in place.
        if(!mUserSettingVO.getLoginHeaderFontFace().isEmpty()){
			holder.txtname.setTypeface(customTypeFace);
			holder.txtpageNo.setTypeface(customTypeFace);
		}
		
		// Label is the localized prefix followed by the folio number, so a prefix "Page " and
		// folio 12 give "Page 12".
		holder.txtpageNo.setText(_mContext.getResources().getString(R.string.ugc_mydata_page_label) + _mListofDes.get(position).getFolioNo());
		setResourcetype(_mListofDes.get(position), holder.imgresourcetype);
		// Page label color comes from the panel highlight setting, not from the chapter name
		// color.
		holder.txtpageNo.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getmReaderDefaultPanelHighlightData()));
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Holds the four child views of a row; it is stored as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
		TextView arrow;
		TextView imgresourcetype;
		TextView txtname;
		TextView txtpageNo;
	}

	/**
	 * Sets glyph, glyph color and background for the resource type. A switch on a null type throws
	 * NullPointerException. Types with no case show no glyph.
	 */
	public void setResourcetype(TableOfResourceVo toR, TextView view) {
		// Clearing first matters for recycled rows: a type with no case, or an activity injection
		// with an empty activity type, would otherwise keep the previous row's glyph and
		// background.
		view.setText("");
		view.setBackgroundColor(Color.TRANSPARENT);
		switch (toR.getType()) {
		// LINK shares the audio glyph and background; HTML_WRAP below shares the activity ones,
		// and SURVEY pairs its own glyph with the web link background.
		case LINK:
			view.setText(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
			break;
		case VIDEO:
			view.setText(PlayerUIConstants.BD_RESOURCES_VIDEO_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_VIDEO_IC_UNSELECTED_BGC);
			break;
		case IMAGE:
			view.setText(PlayerUIConstants.BD_RESOURCES_IMAGE_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_IMAGE_IC_UNSELECTED_BGC);
			break;
		case INTERACTIVE:
			view.setText(PlayerUIConstants.BD_RESOURCES_INTERACTIVE_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_INTERACTIVE_IC_UNSELECTED_BGC);
			break;
		case DOCUMENTS:
			view.setText(PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC);
			break;
		case ACTIVITY:
			view.setText(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
			break;
		case HTML_WRAP:
			view.setText(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
			break;
		case KITABOO_WIDGET:
			view.setAllCaps(false);
			view.setText(PlayerUIConstants.BD_RESOURCES_KITABOO_ACTIVITY_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_KITABOO_ACTIVITY_IC_UNSELECTED_BGC);
			break;
		case WEB_ADDRESSES:
			view.setText(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
			break;
		case AUDIO:
			view.setText(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
			break;

		case TOC:
			view.setText(PlayerUIConstants.BD_RESOURCES_TOC_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_TOC_IC_UNSELECTED_BGC);
			break;
		case JUMP_TO_BOOK:
			view.setText(PlayerUIConstants.BD_RESOURCES_JUMP_TO_BOOK_IC_TEXT);
			// The only case colored with the reader icon color instead of the reader font color.
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().get_reader_icon_color()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_JUMP_TO_BOOK_UNSELECTED_BGC);
			break;
		case ACTIVITY_INJECTION:
			String activityType = "";
			// "dropdown", in any case, gets the dropdown glyph, and any other non-empty type gets
			// the input glyph. An empty type shows no glyph.
			activityType = LinkFactory.getActivityType(toR.getProperties());
			// isEmpty is called on the result, so getActivityType must return a non-null string.
			if (activityType.isEmpty() == false) {
				if (activityType.equalsIgnoreCase("dropdown")) {
					view.setText(PlayerUIConstants.BD_RESOURCES_FIB_DROPDOWN_IC_TEXT);
					view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
					view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_FIB_DROPDOWN_IC_UNSELECTED_BGC);
				} else {
					view.setText(PlayerUIConstants.BD_RESOURCES_FIB_INPUT_IC_TEXT);
					view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
					view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_FIB_INPUT_IC_UNSELECTED_BGC);
				}
			}
			break;
		case SLIDESHOW:
			// Takes its glyph and background from the OS_LINK constants rather than the
			// BD_RESOURCES ones.
			view.setText(PlayerUIConstants.OS_LINK_IC_SLIDESHOW_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.OS_LINK_IC_SLIDESHOW_UNSELECTED_BGC);
			break;

		case YOUTUBESTREAMING:
			view.setText(PlayerUIConstants.BD_RESOURCES_YOUTUBE_VIDEO_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_YOUTUBE_VIDEO_IC_UNSELECTED_BGC);
			break;

		case KALTURASTREAMING:
			view.setText(PlayerUIConstants.BD_RESOURCES_KALTURA_VIDEO_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_KALTURA_VIDEO_IC_UNSELECTED_BGC);
			break;

		case VIMEO_VIDEO:
			view.setText(PlayerUIConstants.BD_RESOURCES_VIMEO_VIDEO_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_VIMEO_VIDEO_IC_UNSELECTED_BGC);
			break;
		case SURVEY:
			view.setText(PlayerUIConstants.BD_RESOURCES_SURVEY_IC_TEXT);
			view.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().getReaderFont()));
			view.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
			break;
		}
	}
}

/*
 * Binds a list of table-of-resource entries to rows that show the resource name, an optional page
 * label and an icon glyph drawn with the app's icon font. getView reuses recycled rows through a
 * ViewHolder kept in the row tag and styles them from user settings. It then calls setResourcetype
 * to choose the icon text and background for the entry's type. The list given to setData is held
 * as is and read by getCount, getItem and getView, so its positions match the rows. Text colours
 * come from user setting strings passed to Color.parseColor, which must be valid colour strings.
 */
package com.rentalio.bookreader.views.toc.tor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.factory.LinkFactory;
import com.rentalio.database.datamodel.TableOfResourceVo;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class ResourcesMobileViewAdapter extends BaseAdapter {

	/**
	 * Starts empty so the adapter reports zero rows until setData is called.
	 */
	private ArrayList<TableOfResourceVo> _mListofDes;
	private LayoutInflater _mInflater;
	private Context _mContext;
	/**
	 * Only set while inflating a new row, so it holds the container of the most recently inflated
	 * row.
	 */
	private RelativeLayout layout;

	public ResourcesMobileViewAdapter(Context context) {
		this._mContext = context;
		_mInflater = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Loaded once and shared by every row's arrow and type icon.
		_typeFace = Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name));
		_mListofDes = new ArrayList<TableOfResourceVo>();
	}

	/**
	 * This method set the data
	 * 
	 * @param list
	 */
	public void setData(ArrayList<TableOfResourceVo> list) {
		// Keeps the caller's list reference, so positions here match the caller's own indexing of
		// the same list. A null list would make getCount throw.
		this._mListofDes = list;

	}

	// this method will return the count of the resource list
	@Override
	public int getCount() {
		return _mListofDes.size();
	}

	@Override
	public Object getItem(int position) {
		return _mListofDes.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an id follows its row only while the list order stays
		// unchanged.
		return position;
	}

	// view Holder to maintain the list
	static class ViewHolder {
		TextView txtname;
		TextView arrow;
		TextView txtpageNo;
		TextView imgresourcetype;
	}
	   /**
	    * Its null initializer runs before the constructor body, so the constructor's Typefaces.get
	    * result is what rows use.
	    */
	   private Typeface _typeFace = null;

	// this will generate view for each row of the list.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. The holder is created and stored
		// in the tag once per inflated row, and later binds only read it back.
		if (convertView == null) {
			convertView = _mInflater.inflate(R.layout.resource_item, parent, false);
			layout = (RelativeLayout) convertView.findViewById(R.id.resource_list_item);
			holder = new ViewHolder();
			// The white background is set only on new rows; recycled rows keep it because nothing
			// below changes it.
			layout.setBackgroundColor(Color.WHITE);

			holder.txtname = (TextView) convertView.findViewById(R.id.txttitle);
			holder.imgresourcetype = (TextView) convertView.findViewById(R.id.imgresourcetype);
			holder.imgresourcetype.setAllCaps(false);
			holder.arrow = (TextView) convertView.findViewById(R.id.btnArrow);
			holder.arrow.setAllCaps(false);
			holder.txtpageNo = (TextView) convertView.findViewById(R.id.txtresourcepageno);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Font, arrow text and colour are applied on every bind, not only on inflate, so recycled
		// and new rows look the same.
		holder.arrow.setTypeface(_typeFace);
		holder.arrow.setAllCaps(false);
		holder.arrow.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);

		holder.imgresourcetype.setTypeface(_typeFace);
		holder.imgresourcetype.setAllCaps(false);
		holder.arrow.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);

		// set content.
		holder.txtname.setText(_mListofDes.get(position).getResourceName());
		holder.txtname.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings()
				.getDefaultChapterNameColor()));

		// When the resource flag is true, the label is the reader_page string directly followed by
		// the folio number, with no separator added here. When the flag is false, the page view is
		// hidden.
		if (_mContext.getResources().getBoolean(R.bool.show_toc_folio_id)) {
			holder.txtpageNo.setText(_mContext.getResources().getString(R.string.reader_page) + _mListofDes.get(position).getFolioNo());
		} else {
			holder.txtpageNo.setVisibility(View.GONE);

		}

		// Chooses the icon for this entry's type after the name and page are set.
		setResourcetype(_mListofDes.get(position), holder.imgresourcetype);

		holder.txtpageNo.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings()
				.getmReaderDefaultPanelHighlightData()));

		return convertView;
	}

	/**
	 * Maps a resource type to an icon glyph and background color. Every icon uses the reader icon
	 * color from user settings. Types not listed reach default and show no icon.
	 */
	public void setResourcetype(TableOfResourceVo resourceVo, TextView img) {
		// Cleared first so that types which set nothing leave a blank, transparent icon even on a
		// recycled row. These are the default case and an activity injection with an empty
		// activity type.
		img.setText("");
		img.setBackgroundColor(Color.TRANSPARENT);

		// The switch needs a non-null type; a null getType() throws NullPointerException here.
		switch (resourceVo.getType()) {
		case IMAGE:
			img.setText(PlayerUIConstants.BD_RESOURCES_IMAGE_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_IMAGE_IC_UNSELECTED_BGC);
			break;
		case VIDEO:
			img.setText(PlayerUIConstants.BD_RESOURCES_VIDEO_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_VIDEO_IC_UNSELECTED_BGC);
			break;
		case AUDIO:
			img.setText(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
			break;
		case WEB_ADDRESSES:
			img.setText(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
			break;
		case YOUTUBESTREAMING:
			img.setText(PlayerUIConstants.BD_RESOURCES_YOUTUBE_VIDEO_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_YOUTUBE_VIDEO_IC_UNSELECTED_BGC);
			break;
		case KALTURASTREAMING:
			img.setText(PlayerUIConstants.BD_RESOURCES_KALTURA_VIDEO_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_KALTURA_VIDEO_IC_UNSELECTED_BGC);
			break;
		case JUMP_TO_BOOK:
			img.setText(PlayerUIConstants.BD_RESOURCES_JUMP_TO_BOOK_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_JUMP_TO_BOOK_UNSELECTED_BGC);
			break;
		case ACTIVITY:
			img.setText(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
			break;
		// HTML wraps share the activity glyph and background.
		case HTML_WRAP:
			img.setText(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
			break;
		case SLIDESHOW:
			img.setText(PlayerUIConstants.OS_LINK_IC_SLIDESHOW_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.OS_LINK_IC_SLIDESHOW_UNSELECTED_BGC);
			break;
		case DOCUMENTS:
			img.setText(PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC);
			break;
		// Links reuse the audio glyph and background.
		case LINK:
			img.setText(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
			break;
		case INTERACTIVE:
			img.setText(PlayerUIConstants.BD_RESOURCES_INTERACTIVE_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_INTERACTIVE_IC_UNSELECTED_BGC);
			break;
		case TOC:
			img.setText(PlayerUIConstants.BD_RESOURCES_TOC_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_TOC_IC_UNSELECTED_BGC);
			break;
		// External documents, web links and HTML wraps reuse the document, web link and activity
		// icons of their non-external types.
		case EXTERNAL_DOCUMENTS:
		         img.setText(PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_TEXT);
		         img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().get_reader_icon_color()));
		         img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC);
		         break;
		     case EXTERNAL_WEB_LINK:
		         img.setText(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_TEXT);
		         img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().get_reader_icon_color()));
		         img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
		         break;
		     case EXTERNAL_HTML_WRAP:
		         img.setText(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_TEXT);
		         img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings().get_reader_icon_color()));
		         img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
		         break;
		// This case and KITABOO_WIDGET apply the icon font and case setting themselves. The other
		// cases rely on the caller for these, as getView does before calling.
		case ACTIVITY_INJECTION:
			img.setTypeface(_typeFace);
			img.setAllCaps(false);
			// An empty activity type shows no icon. "dropdown" in any letter case gets
			// the dropdown icon, and any other value gets the input icon.
			String activityType = LinkFactory.getActivityType(resourceVo.getProperties());
			if (!activityType.isEmpty()) {
				if (activityType.equalsIgnoreCase("dropdown")) {
					img.setText(PlayerUIConstants.BD_RESOURCES_FIB_DROPDOWN_IC_TEXT);
					img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
							.get_reader_icon_color()));
					img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_FIB_DROPDOWN_IC_UNSELECTED_BGC);
				} else {
					img.setText(PlayerUIConstants.BD_RESOURCES_FIB_INPUT_IC_TEXT);
					img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
							.get_reader_icon_color()));
					img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_FIB_INPUT_IC_UNSELECTED_BGC);
				}
			}
			break;
		// Survey has its own glyph but uses the image background colour.
		case SURVEY:
			img.setText(PlayerUIConstants.BD_RESOURCES_SURVEY_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_IMAGE_IC_UNSELECTED_BGC);
			break;
		case STANDALONE_INSTRUCTION:
			img.setText(PlayerUIConstants.BD_RESOURCES_Standalone_Instruction_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_Standalone_Instruction_IC_UNSELECTED_BGC);
			break;
		// Vimeo videos share the plain video glyph and background.
		case VIMEO_VIDEO:
			img.setText(PlayerUIConstants.BD_RESOURCES_VIDEO_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_VIDEO_IC_UNSELECTED_BGC);
			break;
		case KITABOO_WIDGET:
			img.setTypeface(_typeFace);
			img.setAllCaps(false);
			img.setText(PlayerUIConstants.BD_RESOURCES_KITABOO_ACTIVITY_IC_TEXT);
			img.setTextColor(Color.parseColor(UserController.getInstance(_mContext).getUserSettings()
					.get_reader_icon_color()));
			img.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_KITABOO_ACTIVITY_IC_UNSELECTED_BGC);
			break;
		default:
			break;
		}

	}
}

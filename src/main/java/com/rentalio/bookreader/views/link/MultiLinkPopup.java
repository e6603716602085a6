/*
 * Shows a drop-down PopupWindow that lists several LinkVO entries and hands the tapped one to an
 * IResourceClick listener. Each row shows the link's tooltip and an icon-font glyph chosen by link
 * type. The constructor builds the popup, list view and adapter once. setData must then supply the
 * list before showHidePopup sizes the window from the list length and anchors it under a button. A
 * broadcast receiver is registered on each show and unregistered by the popup's dismiss listener,
 * so a configuration change or the home broadcast closes it. The inner adapter shares the outer
 * typeface and reads colours from the user settings.
 */
package com.rentalio.bookreader.views.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.factory.LinkFactory;
import com.rentalio.bookreader.interfaces.IResourceClick;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.interfaces.IDestroyable;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * This class is used to show the popup of list of data of same type. An
 * adapter is provides to show data of that type
 */
public class MultiLinkPopup implements IDestroyable, AdapterView.OnItemClickListener {
	/**
	 * List view from the inflated layout; its adapter is attached again on every setData call.
	 */
	private ListView mLstFilter;
	private MultilinkAdapter mAdpater;
	/**
	 * The single PopupWindow reused for every show. destroy sets it to null, so showHidePopup,
	 * setHidePopup, onClick, onItemClick and dismiss must not be called after destroy.
	 */
	private PopupWindow mResourcesTypePopup;
	/**
	 * Same list object the adapter renders; onItemClick indexes it by row position, so row n is
	 * always mList element n.
	 */
	private ArrayList<LinkVO> mList;
	private View mView;
	private Context mContext;
	/**
	 * Icon font loaded after initView; the adapter applies it once to each newly inflated row's
	 * glyph view.
	 */
	Typeface mTypeFace;
	private String mIconType;
	RelativeLayout mHolderLayout;
	/**
	 * Base width in units of PlayerUIConstants.BASE_DPI; initView scales it once to device pixels,
	 * and every later size is derived from the scaled value.
	 */
	int mWidth = 250;
	/**
	 * Held as a float so the scale factor in initView keeps its fractional part.
	 */
	float mDeviceDensity;

	/**
	 * initView must run first because it creates the popup, list and adapter that every other
	 * method uses.
	 */
	public MultiLinkPopup(Context context) {
		mContext = context;
		initView(mContext);
		mTypeFace = Typefaces.get(context, context.getResources()
				.getString(R.string.kitaboo_font_file_name));
	}

	private IResourceClick mListner;
	BroadcastReceiver onMultiLinkConfigChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions end in close(). Dismissing fires the dismiss listener, which
			// unregisters this receiver.
			if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				close();
			} else if (intent.getAction().equalsIgnoreCase(
					Constants.HOME_BROADCAST_ACTION)) {
				close();
			}

		}
	};

	/**
	 * init view and also set the draw able to popup
	 * 
	 * @param con
	 */
	@SuppressWarnings("deprecation")
	private void initView(Context con) {

		mDeviceDensity = con.getResources().getDisplayMetrics().densityDpi;
		// Scales the 250 base width by device dpi over base dpi. For example, on a device at twice
		// the base dpi it becomes 500, and the initial height is (int)(500 * 0.88) = 440.
		mWidth = (int) ((mWidth)
				* ((mDeviceDensity * 1.0f) / (PlayerUIConstants.BASE_DPI * 1.0f)));
		LayoutInflater layoutInflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's own layout size is ignored; the popup's size
		// comes only from the width and height given to PopupWindow.
		mView = layoutInflater.inflate(R.layout.multilink_holder, null);
		mResourcesTypePopup = new PopupWindow(mView, mWidth, (int) (mWidth
				* (0.88f)));
		mResourcesTypePopup.setContentView(mView);
		mLstFilter = (ListView) mView.findViewById(R.id.multi_link_listview);
		mHolderLayout = (RelativeLayout) mView.findViewById(R.id.holderlayout);
		// The border colour comes from the user's reader icon colour setting. Color.parseColor
		// throws IllegalArgumentException if that setting is not a parsable colour string, and
		// construction then fails.
		mHolderLayout.setBackgroundDrawable(Utils.getRectAngleDrawable(
				Color.WHITE,
				new float[] { 2, 2, 2, 2, 2, 2, 2, 2 },
				2,
				Color.parseColor(UserController.getInstance(mContext)
						.getUserSettings().get_reader_icon_color())));

		// For one client ID the divider uses a resource colour; every other client gets the reader
		// icon colour from user settings.
		if (Utils.clientIDCheck(mContext).equalsIgnoreCase("porto")) {
			mLstFilter.setDivider(new ColorDrawable(mContext.getResources()
					.getColor(R.color.list_divider_color)));
		} else {
			mLstFilter.setDivider(new ColorDrawable(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_icon_color())));
		}
		mLstFilter.setDividerHeight(1);
		mLstFilter.setOnItemClickListener(this);
		mResourcesTypePopup.setOutsideTouchable(true);
		mResourcesTypePopup.setFocusable(true);
		// The adapter is created here but only attached to the list in setData, once it has data.
		mAdpater = new MultilinkAdapter(mContext);
		// PopupWindow on older platform versions only closes on outside touches or the back key
		// when it has a non-null background, so an empty bitmap drawable is set.
		mResourcesTypePopup.setBackgroundDrawable(new BitmapDrawable());
		// The receiver is registered only while the popup shows (see showHidePopup), because
		// nothing calls destroy; every dismissal unregisters it.
		mResourcesTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// unregisterReceiver throws if the receiver is not registered. PopupWindow fires
				// this listener only when a showing popup is dismissed, so each call matches the
				// one registration made in showHidePopup.
				mContext.unregisterReceiver(onMultiLinkConfigChange);
			}
		});
	}

	/**
	 * Called from the broadcast receiver; the null check covers a popup already cleared by
	 * destroy.
	 */
	private void close() {

		if (mResourcesTypePopup != null) {
			mResourcesTypePopup.dismiss();
		}

	}

	/**
	 * This method is used to set data to popup
	 * 
	 * @param listofmultilink
	 *            : list of link data.
	 */
	public void setData(ArrayList<LinkVO> listofmultilink, String iconType) {
		// Must be called before showHidePopup, which reads mList.size(). The list is shared by
		// reference with the adapter.
		mList = listofmultilink;
		mIconType = iconType;
		// Setting the adapter again makes the list view rebuild its rows from the new data.
		mAdpater.setdata(listofmultilink);
		mLstFilter.setAdapter(mAdpater);

	}

	/**
	 * this method is used to get the component to pop is to be shown and it
	 * checks weather it is already showing or not if it is showing then it is
	 * to be hide
	 * 
	 * @param compbtn
	 */

	public void showHidePopup(Button compbtn) {
		// Toggles the popup: a second tap on the anchor button closes it instead of reopening it.
		if (mResourcesTypePopup.isShowing()) {
			mResourcesTypePopup.dismiss();
		} else {

			// Height follows the item count. With mWidth 500, one item gives (int)(500 * 0.58) / 2
			// = 145, two items give 290, and any other count, including zero, gives 440, with the
			// list scrolling past that.
			if (mList.size() == 1) {
				mResourcesTypePopup.setWidth(mWidth);
				mResourcesTypePopup.setHeight((int) (mWidth * (0.58f)) / 2);
			} else if (mList.size() == 2) {
				mResourcesTypePopup.setWidth(mWidth);
				mResourcesTypePopup.setHeight((int) (mWidth * (0.58f)));
			} else {

				mResourcesTypePopup.setWidth(mWidth);
				mResourcesTypePopup.setHeight((int) (mWidth * (0.88f)));
			}
			// Any configuration change or home broadcast closes the popup while it shows.
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			filter.addAction(Constants.HOME_BROADCAST_ACTION);
			mContext.registerReceiver(onMultiLinkConfigChange, filter);
			// Shifts the popup left by 3% of its width and 3 px below the anchor; with mWidth 500
			// the x offset is -15.
			mResourcesTypePopup.showAsDropDown(compbtn, -(int) (mWidth * 0.03F), 3);

		}

	}

	/**
	 * This method return Rect Action to resource bar when user click on any
	 * link
	 * 
	 * @param v
	 * @return the on-screen bounds of the view, or null
	 */

	public Rect locateView(View v) {

		// Returns null both for a null view and when getLocationOnScreen throws
		// NullPointerException.
		Rect location = null;
		int[] loc_int = new int[2];
		if (v == null) {
			return location;
		}
		try {
			v.getLocationOnScreen(loc_int);
		} catch (NullPointerException npe) {
			return location;
		}

		location = new Rect();
		location.left = loc_int[0];
		location.top = loc_int[1];
		// Right and bottom edges add the view's size to its screen position. A 40x30 view at (100,
		// 200) gives the Rect 100, 200, 140, 230.
		location.right = location.left + v.getWidth();
		location.bottom = location.top + v.getHeight();

		return location;
	}

	/**
	 * Unlike onClick and dismiss, this checks isShowing first, though PopupWindow.dismiss is
	 * already a no-op on a popup that is not showing.
	 */
	public void setHidePopup() {
		if (mResourcesTypePopup.isShowing()) {
			mResourcesTypePopup.dismiss();
		}

	}

	/**
	 * The position argument is ignored; any call just closes the popup.
	 */
	public void onClick(int position) {
		mResourcesTypePopup.dismiss();

	}

	@Override
	public void destroy() {
		if (mResourcesTypePopup != null) {
			mResourcesTypePopup.dismiss();
		}
		mResourcesTypePopup = null;
		mView = null;
	}

	/**
	 * this is used to set listner
	 * 
	 * @param linkManager
	 *            : LinkManager class use this
	 */
	public void setListner(IResourceClick linkManager) {
		// Must be set before the user taps a row, because onItemClick calls it without a null
		// check.
		mListner = linkManager;

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The popup is closed, and its receiver unregistered, before the listener acts on the
		// link. The row position indexes mList directly, since the adapter renders that same list
		// in order.
		mResourcesTypePopup.dismiss();
		if (mLstFilter != null) {
			mListner.onLinkClick(mList.get(position));
		}

	}

	public void dismiss() {
		mResourcesTypePopup.dismiss();
	}

	/**
	 * This class is adapter which takes data from list and seats into the views
	 * this adapter is used to show the data in popup which fetch the data from
	 * db mainly of same type so no need to group according to the type.
	 */
	private class MultilinkAdapter extends BaseAdapter {

		/**
		 * Shadows the outer class's context; the constructor receives the same context object.
		 */
		private Context mContext;
		private ArrayList<LinkVO> mDatalist;
		private LayoutInflater mInflater;
		private int selectPostion = 0;

		public MultilinkAdapter(Context con) {
			mContext = con;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public void setSelectPostion(int selectPostion) {
			this.selectPostion = selectPostion;
		}

		public void setdata(ArrayList<LinkVO> data) {
			mDatalist = data;
		}

		@Override
		public int getCount() {
			// The adapter is only attached in setData after setdata has stored the list, so
			// mDatalist is set before the list view asks for the count.
			return mDatalist.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they are not stable across data changes.
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			// View-holder reuse: child lookups and the typeface, caps and 26 sp text size are
			// applied only when a row is inflated, because recycled rows keep those settings.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.multi_link_resource_list_item, null);
				holder = new viewHolder();
				holder.txtname = (TextView) convertView
						.findViewById(R.id.resource_text);
				holder.imgType = (TextView) convertView
						.findViewById(R.id.resourcetype_icon);
				holder.imgType.setTypeface(mTypeFace);
				holder.imgType.setAllCaps(false);
				holder.imgType.setTextSize(26);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			if (mDatalist.get(position) != null) {
				String tooltip = mDatalist.get(position).getTooltip();
				holder.txtname.setText(tooltip);
				// Reset on every bind, because the flexible-icon branch below makes the glyph
				// INVISIBLE and recycled rows would otherwise keep that.
				holder.imgType.setVisibility(View.VISIBLE);
				// Each type sets the glyph text, a text colour and a background constant. Most
				// types take their text colour from the reader font setting; EXTERNAL_DOCUMENTS,
				// EXTERNAL_HTML_WRAP and JUMP_TO_BOOK use the reader icon colour instead. Several
				// types share glyphs: LINK and AUDIO, the three activity-like types, both document
				// types, and both web-link types.
				switch (mDatalist.get(position).getType()) {
				case LINK:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
					break;

				case VIDEO:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_VIDEO_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_VIDEO_IC_UNSELECTED_BGC);
					break;

				case IMAGE:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_IMAGE_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_IMAGE_IC_UNSELECTED_BGC);
					break;

				case INTERACTIVE:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_INTERACTIVE_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_INTERACTIVE_IC_UNSELECTED_BGC);
					break;

				case DOCUMENTS:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC);
					break;

				case EXTERNAL_DOCUMENTS:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_TEXT);
					holder.imgType
							.setTextColor(Color
									.parseColor(UserController
											.getInstance(mContext)
											.getUserSettings()
											.get_reader_icon_color()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC);
					break;

				case ACTIVITY:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
					break;

				case HTML_WRAP:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
					break;
				case EXTERNAL_HTML_WRAP:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.get_reader_icon_color()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
					break;
				case KITABOO_WIDGET:
					holder.imgType.setAllCaps(false);
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_KITABOO_ACTIVITY_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_KITABOO_ACTIVITY_IC_UNSELECTED_BGC);

					break;
				case WEB_ADDRESSES:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
					break;
				case EXTERNAL_WEB_LINK:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
					break;

				case AUDIO:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
					break;

				case TOC:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_TOC_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_TOC_IC_UNSELECTED_BGC);
					break;

				case JUMP_TO_BOOK:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_JUMP_TO_BOOK_IC_TEXT);
					holder.imgType
							.setTextColor(Color
									.parseColor(UserController
											.getInstance(mContext)
											.getUserSettings()
											.get_reader_icon_color()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_JUMP_TO_BOOK_UNSELECTED_BGC);
					break;

				case ACTIVITY_INJECTION:
					// The glyph depends on the activity type read from the link's properties.
					// "dropdown" (any case) gets the dropdown glyph, any other non-empty type gets
					// the input glyph, and an empty type sets nothing for this case.
					String type = LinkFactory.getActivityType(mDatalist.get(
							position).getProperties());
					if (!type.isEmpty()) {
						if (type.equalsIgnoreCase("dropdown")) {
							holder.imgType
									.setText(PlayerUIConstants.BD_RESOURCES_FIB_DROPDOWN_IC_TEXT);
							holder.imgType
									.setTextColor(Color
											.parseColor(UserController
													.getInstance(mContext)
													.getUserSettings()
													.getReaderFont()));
							holder.imgType
									.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_FIB_DROPDOWN_IC_UNSELECTED_BGC);
						} else {
							holder.imgType
									.setText(PlayerUIConstants.BD_RESOURCES_FIB_INPUT_IC_TEXT);
							holder.imgType
									.setTextColor(Color
											.parseColor(UserController
													.getInstance(mContext)
													.getUserSettings()
													.getReaderFont()));
							holder.imgType
									.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_FIB_INPUT_IC_UNSELECTED_BGC);
						}
					}
					break;
				case SLIDESHOW:
					holder.imgType
							.setText(PlayerUIConstants.OS_LINK_IC_SLIDESHOW_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.OS_LINK_IC_SLIDESHOW_UNSELECTED_BGC);
					break;
				case YOUTUBESTREAMING:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_YOUTUBE_VIDEO_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_YOUTUBE_VIDEO_IC_UNSELECTED_BGC);
					break;
				case KALTURASTREAMING:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_KALTURA_VIDEO_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_KALTURA_VIDEO_IC_UNSELECTED_BGC);
					break;
				case VIMEO_VIDEO:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_VIMEO_VIDEO_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_VIMEO_VIDEO_IC_UNSELECTED_BGC);
					break;
				case SURVEY:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_SURVEY_IC_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
					break;
				case MULTIPLE_LINK:
					holder.imgType
							.setText(PlayerUIConstants.BD_RESOURCES_MULTI_LINK_TEXT);
					holder.imgType.setTextColor(Color.parseColor(UserController
							.getInstance(mContext).getUserSettings()
							.getReaderFont()));
					holder.imgType
							.setBackgroundColor((int) PlayerUIConstants.BD_RESOURCES_MULTI_LINK_UNSELECTED_BGC);
					break;

				default:
					break;
				}

				// Runs after the type switch so it can override the glyph. The teacher glyph
				// replaces it only for users whose role is INSTRUCTOR.
				if (GlobalDataManager.getInstance().getLocalBookData()
						.isTeacherExclusive()) {

					if (mDatalist
							.get(position)
							.getIconUrl()
							.contains("teachericon.png")
							&& UserController.getInstance(mContext)
									.getUserVO().getRoleName()
									.equalsIgnoreCase("INSTRUCTOR")) {

						holder.imgType.setText(PlayerUIConstants.TEACHER_ICON);
					}
					if (mDatalist
							.get(position)
							.getIconUrl()
							.contains("flexibleicon.png")) {
						// An empty tooltip is replaced by the link type's text, so the row is not
						// left blank once the glyph is hidden.
						if (holder.txtname.getText().toString().isEmpty())							
						{	
							holder.txtname.setText(mDatalist.get(position).getType().toString());
					
						}
						// INVISIBLE rather than GONE keeps the glyph's space, so the text stays
						// aligned with other rows.
						holder.imgType.setText("");
						holder.imgType.setVisibility(View.INVISIBLE);
					}
				}

			}

			return convertView;
		}

		/**
		 * Caches the two child views of a row so getView avoids findViewById on reused rows.
		 */
		class viewHolder {
			TextView imgType;
			TextView txtname;

		}

	}
}

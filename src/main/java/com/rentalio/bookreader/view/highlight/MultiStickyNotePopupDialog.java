/*
 * Shows a popup list of several sticky notes (HighlightVO items) anchored to a StickyNoteButton,
 * and hands the tapped note to an IStickyNoteItemClick listener. The constructor builds the
 * PopupWindow and the inner adapter and registers a configuration-change receiver through
 * ReceiverManager. setData must be called before the popup is shown, because the adapter reads
 * that list. showHidePopup then toggles the window, re-registers the receiver and picks a position
 * above or below the button. Item clicks, dismiss(), the dismiss listener and the receiver itself
 * each unregister the receiver, and the adapter colours each row's icon by whether the current
 * user created the note.
 */
package com.rentalio.bookreader.view.highlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.views.stickynote.IStickyNoteItemClick;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.ReceiverManager;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class MultiStickyNotePopupDialog implements AdapterView.OnItemClickListener {
	private ListView _lstFilter;
	private MultilinkAdapter _adpater;
	private PopupWindow _mResourcesTypePopup;
	private View _mView;
	private Typeface _typeFace = null;
	private ArrayList<HighlightVO> _list;
	private IStickyNoteItemClick _listner;
	/**
	 * Starts as a width in dp; initView scales it to pixels, and showHidePopup then uses that
	 * pixel value both as the window width and in its placement checks.
	 */
	int widhth = 250;
	RelativeLayout _holderLayout;
	float deviceDensity;
	/**
	 * List holder height, applied as a pixel value without density scaling; showHidePopup raises
	 * it to 300 on screens whose smallest side is over 720dp and otherwise leaves it at 250.
	 */
	int containerHeight = 250;
	private Context _mContext;

	/**
	 * Closes the popup when the configuration changes, because its position was computed from the
	 * old screen size. It also unregisters itself, so it fires at most once per showing of the popup.
	 */
	BroadcastReceiver onHighlightConfigChange = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.intent.action.CONFIGURATION_CHANGED")) {
				dismiss();
				ReceiverManager.getInstance(_mContext).unregisterReceiver(
						onHighlightConfigChange);
			}
		}

	};

	public MultiStickyNotePopupDialog(Context context) {
		super();
		_mContext = context;
		_typeFace = Typefaces.get(_mContext, _mContext.getResources()
				.getString(R.string.kitaboo_font_file_name));
		initView(_mContext);
	}

	private void initView(Context context) {
		deviceDensity = context.getResources().getDisplayMetrics().densityDpi;
		// Converts dp to px with densityDpi / 160, e.g. 250 at 320 dpi gives 250 * 2 = 500 px;
		// this only holds because initView runs once, from the constructor, so the value is never
		// scaled twice.
		widhth = (int) ((float) widhth * (1.0f * (float) deviceDensity / 160));
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_mView = inflator.inflate(R.layout.multilink_holder, null);
		// The width is fixed and the height wraps the content; the real height comes from the
		// holder layout params set in showHidePopup.
		_mResourcesTypePopup = new PopupWindow(_mView, widhth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		_mResourcesTypePopup.setContentView(_mView);

		_lstFilter = (ListView) _mView.findViewById(R.id.multi_link_listview);
		_holderLayout = (RelativeLayout) _mView
				.findViewById(R.id.holderlayout);
		// The divider takes the user's reader icon colour; Color.parseColor throws
		// IllegalArgumentException if that setting is not a parsable colour string.
		_lstFilter.setDivider(new ColorDrawable(Color.parseColor(UserController
				.getInstance(_mContext).getUserSettings()
				.get_reader_icon_color())));
		_lstFilter.setDividerHeight(1);
		_lstFilter.setOnItemClickListener(this);
		_mResourcesTypePopup.setOutsideTouchable(true);
		_mResourcesTypePopup.setFocusable(true);
		_adpater = new MultilinkAdapter(_mContext);

		// A non-null background lets PopupWindow close on outside touches and the back key,
		// together with the outside-touchable and focusable flags above.
		_mResourcesTypePopup.setBackgroundDrawable(new BitmapDrawable());
		// Covers dismissals that bypass dismiss(), such as an outside touch, so the receiver does
		// not outlive the popup.
		_mResourcesTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ReceiverManager.getInstance(_mContext).unregisterReceiver(
						onHighlightConfigChange);
			}
		});

		IntentFilter configFilter = new IntentFilter();
		configFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		ReceiverManager.getInstance(_mContext).registerReceiver(
				onHighlightConfigChange, configFilter);

	}

	/**
	 * The adapter and onItemClick share this one list reference, so list positions map directly to
	 * the HighlightVO passed to the listener.
	 */
	public void setData(ArrayList<HighlightVO> highlightVo) {
		_list = highlightVo;
		_adpater.setdata(_list);
		_lstFilter.setAdapter(_adpater);

	}

	public void showHidePopup(StickyNoteButton v) {
		if (_mResourcesTypePopup.isShowing()) {
			_mResourcesTypePopup.dismiss();
		} else {
			// Unregistering first keeps the receiver from being registered twice when the popup is
			// reopened.
			ReceiverManager.getInstance(_mContext).unregisterReceiver(
					onHighlightConfigChange);
			ReceiverManager.getInstance(_mContext).registerReceiver(
					onHighlightConfigChange, new IntentFilter(
							"android.intent.action.CONFIGURATION_CHANGED"));
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int xPos = location[0];
			int yPos = location[1];
			int height = v.getMeasuredHeight();
			int width = v.getMeasuredWidth();
			WindowManager windowManager = (WindowManager) _mContext
					.getSystemService(Context.WINDOW_SERVICE);
			int screenHeigth = windowManager.getDefaultDisplay().getHeight();
			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			int width_px = metrics.widthPixels;
			int height_px = metrics.heightPixels;
			float density = metrics.density;

			float width_dp = width_px / density;
			float height_dp = height_px / density;

			// Uses the smaller screen side in dp to size the list, e.g. 1280x800 px at density 1.0
			// gives 800 > 720, so 300; between 601 and 720 it is 250, and below that the previous
			// value is kept.
			float dp7inch = Math.min(width_dp, height_dp);
			if (dp7inch > 720) {
				// it is a 10" tablet
				containerHeight = 300;
			} else if (dp7inch > 600) {
				containerHeight = 250;
			}

			LinearLayout.LayoutParams layoutlp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, containerHeight);
			_holderLayout.setLayoutParams(layoutlp);

			int color = Color
					.parseColor(UserController.getInstance(_mContext)
							.getUserSettings().get_reader_icon_color());
			_holderLayout
					.setBackgroundDrawable(Utils.getRectAngleDrawable(
							Color.WHITE, new float[] { 2, 2, 2, 2, 2, 2, 2, 2 },
							2, color));

			// Opens above the button when there is no room below. Example: screen height 1280,
			// yPos 1100, button height 60 and container 250 give 1410 > 1280, so y = 1100 - 250 =
			// 850; x is shifted right by 40% of the button width.
			if ((screenHeigth < (yPos + height + containerHeight))
					&& (screenWidth > (xPos + width + widhth))) {
				int x = xPos;
				int y = yPos - containerHeight;
				if (_mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					_mResourcesTypePopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT,
							(int) (v.getWidth() * 0.4f) + x, y);
				else
					_mResourcesTypePopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT,
							(int) (v.getWidth() * 0.4f) + x, y);
			} else if ((screenHeigth < (yPos + height + containerHeight))
					&& (screenWidth < (xPos + width + widhth))) {
				// Not enough room on the right either, so the popup's right edge is pulled back by
				// its own width, e.g. xPos 900, width 100, widhth 500 gives 40 + 900 - 500 = 440.
				int x = (int) (width * 0.4f) + xPos - widhth;
				int y = yPos - containerHeight;
				_mResourcesTypePopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, x, y);
			} else {
				// Enough room below, so the popup drops down under the button, offset right by 40%
				// of its width.
				_mResourcesTypePopup.showAsDropDown(v,
						(int) (v.getWidth() * 0.4f), 0);
			}
		}
	}

	public void setListner(IStickyNoteItemClick linkManager) {
		_listner = linkManager;
	}

	/**
	 * Passes the HighlightVO at the tapped row to the listener, then unregisters the receiver and
	 * closes; setListner must have been called first, since _listner is not null-checked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (_lstFilter != null) {
			_listner.onLinkClick(_list.get(position));

		}
		ReceiverManager.getInstance(_mContext).unregisterReceiver(
				onHighlightConfigChange);
		_mResourcesTypePopup.dismiss();
	}

	/**
	 * Also called by the configuration receiver, so a rotation closes a popup whose coordinates
	 * were computed for the old screen size.
	 */
	public void dismiss() {
		_mResourcesTypePopup.dismiss();
		ReceiverManager.getInstance(_mContext).unregisterReceiver(
				onHighlightConfigChange);

	}

	/**
	 * Binds one row per HighlightVO, with the row position as its item id; getCount needs the list
	 * from setdata to be non-null.
	 */
	private class MultilinkAdapter extends BaseAdapter {

		private ArrayList<HighlightVO> _datalist;
		private Context _context;
		private int selectPostion = 0;
		private LayoutInflater mInflater;
		private Typeface _typeFace;

		public MultilinkAdapter(Context con) {
			_context = con;
			mInflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_typeFace = Typefaces.get(_context, _context.getResources()
					.getString(R.string.kitaboo_font_file_name));
		}

		public void setSelectPostion(int pos) {
			selectPostion = pos;
		}

		public void setdata(ArrayList<HighlightVO> data) {
			_datalist = data;
		}

		@Override
		public int getCount() {
			return _datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return _datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			// Inflates and tags a holder only for new rows; recycled rows reuse the tagged holder,
			// so the icon font and caps setting are applied once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.multi_link_resource_list_item, null);
				holder = new viewHolder();

				holder.txtname = (TextView) convertView
						.findViewById(R.id.resource_text);
				holder.imgType = (TextView) convertView
						.findViewById(R.id.resourcetype_icon);
				holder.imgType.setAllCaps(false);
				holder.imgType.setTypeface(_typeFace);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			// Null entries skip all binding.
			if (_datalist.get(position) != null) {
				HighlightVO _objVO = _datalist.get(position);
				holder.txtname.setText(_objVO.getNoteData());

				// A start index other than -1 gets the SN_TEXT_IC_TEXT glyph, and -1 gets the
				// TB_STICKYNOTE_IC_TEXT glyph.
				if (_datalist.get(position).getStartIndex() != -1) {
					holder.imgType
							.setText(PlayerUIConstants.SN_TEXT_IC_TEXT);
				} else {
					holder.imgType
							.setText(PlayerUIConstants.TB_STICKYNOTE_IC_TEXT);
				}

				boolean isEditEnabled;
				// Only notes whose creator's user ID equals the signed-in user's ID get editable
				// colours; a missing creator falls to the read-only colours.
				if (_datalist.get(position).getCreatedByUserVO() != null) {
					if (_datalist.get(position).getCreatedByUserVO()
							.getUserID() == UserController
							.getInstance(_context).getUserVO().getUserID()) {
						isEditEnabled = true;
					} else {
						isEditEnabled = false;
					}
				} else {
					isEditEnabled = false;
				}
				if (isEditEnabled) {
					// Colour strings are stored without a leading '#', so the value is compared
					// with the raw resource string and '#' is prepended before parsing, for the
					// important colour and for any other colour.
					if (_datalist
							.get(position)
							.getColor()
							.equals(_context
									.getResources()
									.getString(
											R.string.highlight_impotant_color))) {
						holder.imgType
								.setTextColor(PlayerUIConstants.SN_TEXT_IC_IMPORTANT_FC);
						holder.imgType.setBackgroundColor(Color
								.parseColor("#"
										+ _context
												.getResources()
												.getString(
														R.string.highlight_impotant_color)));
					} else {
						holder.imgType
								.setTextColor(PlayerUIConstants.SN_TEXT_IC_NORMAL_FC);
						holder.imgType
								.setBackgroundColor(Color.parseColor("#"
										+ _datalist.get(position).getColor()));
					}
				} else {
					holder.imgType
							.setTextColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_FC);
					holder.imgType
							.setBackgroundColor(PlayerUIConstants.SN_TEXT_IC_READ_ONLY_BGC);
				}
			}
			return convertView;
		}

		class viewHolder {
			TextView imgType;
			TextView txtname;
		}

	}

}

/*
 * Builds each row of one level of the table of contents. getView turns a null entry into an empty
 * TextView placeholder, and otherwise inflates or reuses a row with a TOCElementViewHolder before
 * filling in its number, title and page label. The text depends on whether this adapter's depth is
 * 0, and the background depends on whether this is the root view's last level. Rows whose entry
 * has children show an arrow frame, and a click on it is passed to the root view's OnClick.
 */
package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

/***
 * Adapter for the TOC(Table of Contents) list which can have many
 * depths
 * */
public class TOCAdapter extends TOCBaseAdapter {

	private Context mContext;
	private UserSettingVO mUserSettingVO;
	private Typeface customTypeFace;

	public TOCAdapter(Context context, ListView list) {
		super(context, list);
		mContext = context;
		// User settings are read once here for font sizes and font face, while the colors in
		// getView are fetched again from UserController for every inflated row.
		mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
		customTypeFace = Typefaces.get(mContext, mContext.getResources()
				.getString(R.string.text_font_file));
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TOCElementViewHolder holder = null;
		TableOfContentVO currTocVO = _mainColl.get(position);
		if (currTocVO == null) {
			convertView = new TextView(cntxt);
			convertView.setTag(null);
		} else {
			// Placeholder rows carry a null tag, so they are dropped here instead of being reused,
			// which keeps the cast to TOCElementViewHolder below valid.
			if (convertView != null && convertView.getTag() == null) {
				convertView = null;
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tocitemview, null);

				holder = new TOCElementViewHolder();
				holder.txtViewUnitNum = (TextView) convertView
						.findViewById(R.id.txtViewUnitNum);
				holder.txtViewTitle = (TextView) convertView
						.findViewById(R.id.txtViewTitle);
				holder.textViewTocNext  = (TextView) convertView.findViewById(R.id.txtnexttoc);
				holder.txtViewPageNum = (TextView) convertView
						.findViewById(R.id.txtViewPageNum);
				holder.frameNext = (FrameLayout)convertView.findViewById(R.id.wrapParent);
				// uisetting

				holder.txtViewUnitNum.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
				// Colors and the arrow glyph are applied only when a row is inflated, because they
				// are the same for every position; per-position values are set after this branch.
				holder.txtViewTitle.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
				
				holder.txtViewPageNum.setVisibility(View.VISIBLE);
				holder.txtViewPageNum.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getmReaderDefaultPanelHighlightData()));
				holder.textViewTocNext.setTypeface(kitabooTypeFace);
				holder.textViewTocNext.setAllCaps(false);
				holder.textViewTocNext.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);
				holder.textViewTocNext.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);

				convertView.setTag(holder);
			} else {
				holder = (TOCElementViewHolder) convertView.getTag();
			}

			// uisetting
			holder.txtViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer
					.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
			// The font size settings must be integer strings such as "14", because
			// Integer.parseInt throws on anything else and no try surrounds it.
			holder.txtViewUnitNum.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Integer.parseInt(mUserSettingVO
							.getDefaultPanelPageFontSize()));
			holder.txtViewPageNum.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Integer.parseInt(mUserSettingVO
							.getDefaultPanelPageFontSize()));

			// The custom typeface is applied only when the login header font face setting is
			// non-empty; when it is empty, the typefaces are left as they are.
			if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
				holder.txtViewTitle.setTypeface(customTypeFace);
				holder.txtViewUnitNum.setTypeface(customTypeFace);
				holder.txtViewPageNum.setTypeface(customTypeFace);
			}
			if (getDepth() == 0) {

				String strPageNumber = null;

				// At depth 0 the page text comes from the entry's own page id, or from its first
				// child's page id when its own is 0; for example, page id 0 with a first child on
				// page id 12 gives the display number of page id 12. The literal "test" is used
				// when the parent id exceeds the PDF's page count or when the lookup throws
				// NumberFormatException.
				if (_mainColl.get(position).getChildren().size() > 0) {
					try {

						if ((_mainColl.get(position).getParentId() > GlobalDataManager
								.getInstance().getPdfDoc().countPages())) {
							strPageNumber = "test";
						} else {
							if (_mainColl.get(position).getPageid() != 0) {
								strPageNumber = GlobalDataManager.getInstance()
										.getLocalBookData()
										.getCurrPageDisplayNumByPageID(
												_mainColl.get(position).getPageid());
							} else {
								if (_mainColl.get(position).getChildren().size() > 0) {
									strPageNumber = GlobalDataManager
											.getInstance()
											.getLocalBookData()
											.getCurrPageDisplayNumByPageID(
													((TableOfContentVO) _mainColl
															.get(position)
															.getChildren().get(0))
															.getPageid());
								}

							}
						}

					} catch (NumberFormatException ex) {
						strPageNumber = "test";

					}
				}

				if (_mainColl.get(position).getChildren().size() > 0) {

					holder.txtViewUnitNum.setVisibility(View.VISIBLE);
					// The unit number is one-based, so position 3 shows "4".
					holder.txtViewUnitNum.setText("" + (position + 1));
					holder.txtViewPageNum.setText(mContext.getResources()
							.getString(R.string.ugc_mydata_page_label)
							+ strPageNumber);
				} else {
					holder.txtViewUnitNum.setText("");
					holder.txtViewPageNum.setText("");
				}

			} else {
				holder.txtViewUnitNum.setVisibility(View.GONE);
				holder.txtViewPageNum.setText(mContext.getResources()
						.getString(R.string.ugc_mydata_page_label)
						+ GlobalDataManager
								.getInstance()
								.getLocalBookData()
								.getCurrPageDisplayNumByPageID(
										_mainColl.get(position).getPageid()));
			}

			holder.txtViewTitle.setText(_mainColl.get(position).getTitle()
					.trim());

			// Every level except the last highlights only the selected row; with a total depth of
			// 3, levels 0 and 1 do so, and level 2 colors every row with the icon color.
			if (getDepth() != _rootView.getTotalDepth() - 1) {
				if (position == selectedPos) {
					convertView.setBackgroundColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().get_reader_icon_color()));

				} else {
					convertView
							.setBackgroundColor(PlayerUIConstants.BD_TOC_LEFT_ITEM_UNSELECTED_BGC);
				}

			} else {
				convertView.setBackgroundColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().get_reader_icon_color()));

			}
		}
		// Placeholders return here because holder is still null for them.
		if (currTocVO == null) {
			return convertView;
		}
		if (!isNextToc(currTocVO)) {
			holder.frameNext.setVisibility(View.INVISIBLE);
		}else{
			holder.frameNext.setVisibility(View.VISIBLE);
		}
		
		// The click listener is set again on every bind, so a reused row's arrow always reports
		// the position it currently shows.
		final View finalView = convertView;
				
		holder.frameNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    _rootView.OnClick(_list, finalView, position, 0);
            }
    });

		return convertView;
	}

}

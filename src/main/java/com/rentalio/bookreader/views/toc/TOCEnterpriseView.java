/*
 * Builds an expandable, indented table-of-contents tree for a book and turns taps on its rows into
 * page navigation. initView takes the root entries from the TOC helper and wraps each one in an
 * ExpandingViewGroup. Each group inflates its own row through getView. When its arrow frame is
 * tapped, the group either creates one nested group per child entry one level deeper or removes
 * them all. Row styling comes from the user settings and fonts read in initView, so initView must
 * run before any row is built. Tapping a row jumps to that entry's page and removes the TOC
 * fragment.
 */
package com.rentalio.bookreader.views.toc;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;

import java.util.ArrayList;

public class TOCEnterpriseView extends TOCBaseView {

	/**
	 * Holds one depth-0 ExpandingViewGroup per root entry and is filled once in initView.
	 */
	private LinearLayout _expandableRoot;
	private TextView _txtmessage;
	private ScrollView _scrollRoot;
	private ArrayList<ArrayList<TableOfContentVO>> _rootColl = new ArrayList<ArrayList<TableOfContentVO>>();
	/**
	 * Icon font for the expand/collapse arrow. It is loaded in initView and applied by
	 * returnHolderForView.
	 */
	private Typeface kitabooTypeFace;
	/**
	 * Text font, applied to rows only when the login header font face setting is non-empty.
	 */
	private Typeface customTypeFace;

	/**
	 * Set in initView. returnHolderForView parses its font sizes, so building a row before
	 * initView hits this null field.
	 */
	private UserSettingVO mUserSettingVO;
	private Context mContext;
	private int _totalDepth;

	public TOCEnterpriseView(Context context) {
		super(context, R.layout.toc_enterprise);
		mContext = context;

	}

	@Override
	public void initView(View view) {

		kitabooTypeFace = Typefaces.get(getContext(), getContext().getResources().getString(R.string.kitaboo_font_file_name));
		// These entries are the top of the tree; deeper levels are read from each entry's children
		// only when a group is expanded.
		ArrayList<TableOfContentVO> parentColl = _tocHelper.getTocColl(getContext());

		// Assumes the inflated layout's first child is the ScrollView.
		_scrollRoot = (ScrollView) ((ViewGroup) view).getChildAt(0);
		_expandableRoot = (LinearLayout) view.findViewById(R.id.expandListContainer);

		mUserSettingVO = UserController.getInstance(getContext()).getUserSettings();

		customTypeFace = Typefaces.get(getContext(), getContext().getResources().getString(R.string.text_font_file));

		// Index i becomes the row's position, so the first root shows unit number 1.
		for (int i = 0; i < parentColl.size(); i++) {
			ExpandingViewGroup groupParent = new ExpandingViewGroup(getContext(), 0);
			groupParent.setData(parentColl.get(i), i);
			_expandableRoot.addView(groupParent);
		}
	}

	@Override
	public int getTotalDepth() {
		return _totalDepth;
	}

	@Override
	public void openNextLevel(int pageid) {

	}

	public long getTotalPagesCount() {
		return GlobalDataManager.getInstance().getPdfDoc().countPages();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void OnClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Builds one row for an entry. A passed-in view is reused only when it carries a holder tag;
	 * otherwise a fresh row is inflated and given a new holder. Top-level entries (parent id 0)
	 * show a unit number, while deeper entries keep the unit column's space but leave it blank.
	 */
	public View getView(TableOfContentVO currTocVO, int position, View convertView) {

		TOCElementViewHolder holder = null;

		if (currTocVO != null) {

			// A view without a holder tag, such as the plain TextView made for a null entry,
			// cannot be refilled, so it is dropped and a new row is inflated.
			if (convertView != null && convertView.getTag() == null) {
				convertView = null;
			}

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.tocenterpriselistitem, null);
				holder = returnHolderForView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TOCElementViewHolder) convertView.getTag();
			}

			if (currTocVO.getParentId() == 0) {
				String displayNum = null;

				if (currTocVO.getChildren().size() > 0) {
					try {
						if (currTocVO.getParentId() <= GlobalDataManager.getInstance().getPdfDoc().countPages()) {
							// An entry with page id 0 acts as a unit with no page of its own, so
							// its label borrows the first child's page. For example, a unit whose
							// children start on pages 12 and 15 shows page 12's display number.
							if (currTocVO.getPageid() != 0) {
								displayNum = GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(currTocVO.getPageid());
							} else { // for unit
								if (currTocVO.getChildren().size() > 0) {
									displayNum = GlobalDataManager.getInstance().getLocalBookData()
											.getCurrPageDisplayNumByPageID(currTocVO.getChildren().get(0).getPageid());
								}
							}
						} else {
							displayNum = "test";
						}
					} catch (NumberFormatException e) {
						displayNum = "test";
					}

					holder.txtViewUnitNum.setVisibility(View.VISIBLE);
					// position is zero-based, so index 2 shows unit 3.
					holder.txtViewUnitNum.setText("" + (position + 1));
					holder.txtViewPageNum.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
							.getmReaderDefaultPanelHighlightData()));
					holder.txtViewTitle.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getSideMenuHeaderTitleColor()));

					// The show_toc_folio_id flag decides whether the page label appears at all.
					// GONE removes it from the layout instead of leaving a blank gap.
					if (getResources().getBoolean(R.bool.show_toc_folio_id)) {
						holder.txtViewPageNum.setText(getContext().getResources().getString(R.string.reader_page) + displayNum);
					} else {
						holder.txtViewPageNum.setVisibility(View.GONE);
					}

				} else {
					displayNum = GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(currTocVO.getPageid());
					if (getResources().getBoolean(R.bool.show_toc_folio_id)) {
						holder.txtViewPageNum.setText(getContext().getResources().getString(R.string.reader_page) + displayNum);
					} else {
						holder.txtViewPageNum.setVisibility(View.GONE);
					}

				}
			} else {
				holder.txtViewPageNum.setTextColor(Color.parseColor(UserController.getInstance(getContext())
						.getUserSettings().getmReaderDefaultPanelHighlightData()));
				holder.txtViewTitle.setTextColor(Color.parseColor(UserController.getInstance(getContext())
						.getUserSettings().getDefaultChapterNameColor()));
				// INVISIBLE keeps the unit-number column's width on child rows.
				holder.txtViewUnitNum.setVisibility(View.INVISIBLE);

				if (getResources().getBoolean(R.bool.show_toc_folio_id)) {
					// Child rows prefix the display number with a different label string than
					// top-level rows.
					holder.txtViewPageNum.setText(getContext().getResources().getString(R.string.ugc_mydata_page_label)
							+ GlobalDataManager.getInstance().getLocalBookData()
									.getCurrPageDisplayNumByPageID(currTocVO.getPageid()));
				} else {
					holder.txtViewPageNum.setVisibility(View.GONE);
				}

			}

			holder.txtViewTitle.setText(currTocVO.getTitle().trim());
			convertView.setBackgroundColor(Color.WHITE);

		} else {
			convertView = new TextView(getContext());
			convertView.setTag(null);
		}
		// Leaf entries hide the arrow frame with INVISIBLE, which keeps its space in the row.
		if (currTocVO.getChildren().size() == 0) {
			holder.frameNext.setVisibility(View.INVISIBLE);
		} else {
			holder.frameNext.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * One tree node. _container holds this entry's own row, and _childContainer holds nested
	 * groups for its children, which are created on expand and discarded on collapse. Expanded
	 * state is read from _childContainer's child count.
	 */
	public class ExpandingViewGroup extends LinearLayout implements
			View.OnClickListener {

		private TableOfContentVO _data;
		private boolean _isExpanded = false;
		private boolean _canExpand = false;
		private LayoutTransition mTransitioner = new LayoutTransition();
		private int _depth;
		private LinearLayout _container;
		private LinearLayout _childContainer;

		public ExpandingViewGroup(Context context, int depth) {
			super(context);
			_depth = depth;
			setOrientation(VERTICAL);
			// Taps on the whole group reach onClick, which tells them apart from arrow-frame taps
			// by view id.
			setOnClickListener(this);

			_container = new LinearLayout(getContext());
			_container.setOrientation(VERTICAL);

			_childContainer = new LinearLayout(getContext());
			_childContainer.setOrientation(VERTICAL);

			addView(_container);
			addView(_childContainer);

			_childContainer.setLayoutTransition(mTransitioner);
			setupCustomAnimations();
		}

		/**
		 * Builds translationY slide animations for children appearing and disappearing, with
		 * durations taken from the transition's defaults. Start and end values are read once, here
		 * in the constructor, before any layout pass has measured _childContainer.
		 */
		private void setupCustomAnimations() {
			ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", -_childContainer.getMeasuredHeight(),
					_container.getTranslationY()).setDuration(mTransitioner.getDuration(LayoutTransition.APPEARING));
			mTransitioner.setAnimator(LayoutTransition.APPEARING, animIn);

			ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationY", _container.getTranslationY(),
					-_childContainer.getMeasuredHeight()).setDuration(mTransitioner.getDuration(LayoutTransition.DISAPPEARING));
			mTransitioner.setAnimator(LayoutTransition.DISAPPEARING, animOut);

		}

		public void setData(TableOfContentVO data, int index) {
			_data = data;

			// Passing null always inflates a fresh row, and the row's holder comes back as its
			// tag.
			LinearLayout view = (LinearLayout) TOCEnterpriseView.this.getView(data, index, null);
			TOCElementViewHolder holder = (TOCElementViewHolder) view.getTag();
			// The arrow frame shares this group's click handler; its wrapParent id routes it to
			// the expand/collapse branch.
			holder.frameNext.setOnClickListener(this);

			View mainTocRootLayout = view.findViewById(R.id.mainTocRootLayout);
			// Indent grows by 50 px per level; for example, depth 2 gives 100 px of left padding.
			mainTocRootLayout.setPadding(_depth * 50, 0, 0, 0);
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A 1 px bottom margin leaves a thin gap between rows.
			params.bottomMargin = 1;
			view.setLayoutParams(params);

			_container.addView(view);

		}

		@Override
		public void onClick(View v) {
			if (v.getId() == getId()) {

				int pageID = _data.getPageid();
				// An entry whose page id is below 1 uses its first child's page. If that is also
				// below 1, the tap does nothing.
				if (pageID < 1 && _data.getChildren().size() > 0) {
					pageID = _data.getChildren().get(0).getPageid();
				}
				if (pageID > 0) {

					// Only pages present in the loaded book's page list are navigable; any other
					// page shows a not-available toast.
					if (GlobalDataManager.getInstance().getLocalBookData().getPageCollPageID().contains(pageID)) {
						GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByPageID(pageID, true, 27);
						ArrayList<String> tags = new ArrayList<String>();
						tags.add(ToolsAdapter.TOOL.TOC.toString());
						// After the jump, fragments tagged with the TOC tool name are removed so
						// the reader shows the new page.
						Utils.removeFragements(getContext(), false, tags);
					} else {
						DialogUtils.displayToast(TOCEnterpriseView.this.mContext,
								TOCEnterpriseView.this.mContext.getResources().getString(R.string.resource_not_available), Toast.LENGTH_LONG,
								Gravity.CENTER);
					}

				}
			}

			else if (v.getId() == R.id.wrapParent) {
				if (_data.getChildren().size() > 0) {
					// A new holder is built over the existing row. Building it re-applies default
					// styling, including making the page label visible, which is why the flag
					// checks below hide it again.
					TOCElementViewHolder holder = returnHolderForView(_container);
					// No child groups means the node is collapsed, so this tap expands it;
					// otherwise the tap collapses it.
					if (_childContainer.getChildCount() == 0) {

						holder.textViewTocNext.setText(PlayerUIConstants.UP_ARROW_IC_TEXT);
						holder.selectionIndicator.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_icon_color()));
						if (!getResources().getBoolean(R.bool.show_toc_folio_id)) {
							holder.txtViewPageNum.setVisibility(View.GONE);
						}
						for (int i = 0; i < _data.getChildren().size(); i++) {
							// Each child is built one level deeper, so it gets 50 px more indent
							// and uses its own index as its position.
							ExpandingViewGroup groupParent = new ExpandingViewGroup(getContext(), _depth + 1);
							groupParent.setData(_data.getChildren().get(i), i);
							_childContainer.addView(groupParent);
						}
					} else {
						// Collapsing discards the child groups; expanding again rebuilds them from
						// _data.
						_childContainer.removeAllViews();
						holder.textViewTocNext.setText(PlayerUIConstants.DOWN_ARROW_IC_TEXT);
						holder.selectionIndicator.setBackgroundColor(Color.TRANSPARENT);

						if (!getResources().getBoolean(R.bool.show_toc_folio_id)) {
							holder.txtViewPageNum.setVisibility(View.GONE);
						}
					}
				}

			}
		}
	}

	/**
	 * Looks up a row's child views and applies the default styling from user settings. Font sizes
	 * go through Integer.parseInt, so those setting strings must be whole numbers or a
	 * NumberFormatException is thrown. The arrow always starts as the down icon in the icon font.
	 */
	private TOCElementViewHolder returnHolderForView(View convertView) {

		TOCElementViewHolder holder = new TOCElementViewHolder();

		holder.txtViewUnitNum = (TextView) convertView.findViewById(R.id.txtViewUnitNum);
		holder.txtViewTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
		holder.textViewTocNext = (TextView) convertView.findViewById(R.id.txtnexttoc);
		holder.txtViewPageNum = (TextView) convertView.findViewById(R.id.txtViewPageNum);
		holder.frameNext = (RelativeLayout) convertView.findViewById(R.id.wrapParent);
		holder.selectionIndicator = (View) convertView.findViewById(R.id.selectedview);
		holder.divider = (View) convertView.findViewById(R.id.divider);

		holder.txtViewUnitNum.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getDefaultChapterNameColor()));
		holder.txtViewTitle.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getDefaultChapterNameColor()));
		holder.divider.setBackgroundColor(getResources().getColor(R.color.toc_divider_color));

		holder.txtViewPageNum.setVisibility(View.VISIBLE);
		holder.txtViewPageNum.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getmReaderDefaultPanelHighlightData()));

		holder.txtViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelChapterFontSize()));
		holder.txtViewUnitNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelPageFontSize()));
		holder.txtViewPageNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getDefaultPanelPageFontSize()));

		// With an empty font face setting, the layout's own font stays in place.
		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			holder.txtViewTitle.setTypeface(customTypeFace);
			holder.txtViewUnitNum.setTypeface(customTypeFace);
			holder.txtViewPageNum.setTypeface(customTypeFace);
		}
		holder.textViewTocNext.setTypeface(kitabooTypeFace);
		holder.textViewTocNext.setAllCaps(false);
		holder.textViewTocNext.setText(PlayerUIConstants.DOWN_ARROW_IC_TEXT);
		holder.textViewTocNext.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getDefaultChapterNameColor()));
		return holder;
	}

	/**
	 * Caches a row's view lookups; getView stores it as the row's tag.
	 */
	class TOCElementViewHolder {

		TextView txtViewUnitNum, txtViewTitle, txtViewPageNum, textViewTocNext;
		RelativeLayout frameNext;
		View selectionIndicator;
		View divider;
	}

}

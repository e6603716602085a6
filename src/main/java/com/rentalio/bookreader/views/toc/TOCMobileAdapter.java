/*
 * Builds one row per TOC entry for a ListView, reusing row views through a view holder stored in
 * the row's tag. Depth-0 rows with children show a 1-based unit number and a page label looked up
 * in the book data; depth-0 rows without children clear both, and deeper rows show the raw page
 * id. Each row's arrow frame is visible only when isNextToc allows, and clicking it calls the
 * owning view's OnClick with this adapter's list, which opens the next level.
 */
package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * Adapter Class For {@link ListView}
 * It Takes Data as a list of {@link TableOfContentVO}
 * It creates views accordingly
 */

public class TOCMobileAdapter extends TOCBaseAdapter{

	public TOCMobileAdapter (Context cntxt,ListView parentView) {
		super(cntxt,parentView);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TOCElementViewHolder holder = null;
		TableOfContentVO currTocVO = _mainColl.get(position);
		
		if (currTocVO != null) {
			// A recycled view without a tag is the placeholder TextView made for null entries, so
			// it is dropped and a new row is inflated.
			if (convertView != null) {
				if (convertView.getTag() == null) {
					convertView = null;
				}
			}
			if (convertView == null) {
				// for initial creation
				convertView = mInflater.inflate(R.layout.tocitemview, null);
				holder = new TOCElementViewHolder();
				holder.txtViewUnitNum = (TextView) convertView.findViewById(R.id.txtViewUnitNum);
				holder.txtViewTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
				holder.textViewTocNext = (TextView) convertView.findViewById(R.id.txtnexttoc);
				holder.txtViewPageNum = (TextView) convertView.findViewById(R.id.txtViewPageNum);
				holder.frameNext = (FrameLayout) convertView.findViewById(R.id.wrapParent);
				
				holder.txtViewUnitNum.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
				holder.txtViewTitle.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getDefaultChapterNameColor()));
				
				// Row styling from user settings is applied only on inflation; recycled rows keep
				// these colors and the arrow text.
				holder.txtViewPageNum.setVisibility(View.VISIBLE);
				holder.txtViewPageNum.setTextColor(Color.parseColor(UserController.getInstance(parent.getContext()).getUserSettings().getmReaderDefaultPanelHighlightData()));
				
				holder.textViewTocNext.setTypeface(kitabooTypeFace);
				holder.textViewTocNext.setAllCaps(false);
				holder.textViewTocNext.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);
				holder.textViewTocNext.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);
				
				convertView.setTag(holder);
			} else {
				// reuse the existing view
				holder = (TOCElementViewHolder) convertView.getTag();
			}
			
			// Only the depth-0 rows with children get a unit number and a display page number.
			// Other depth-0 rows clear the unit number and the page text.
			if(getDepth() == 0)
			{
				String displayNum = null ;
				if(_mainColl.get(position).getChildren().size()>0)
				{
					try {
						
						// When the parent id is within the PDF's page count, the label is the
						// display number of the entry's page id, or of its first child's page id
						// when the page id is 0; otherwise, or if the lookup throws
						// NumberFormatException, the fixed fallback text is used.
						if(_mainColl.get(position).getParentId() <= GlobalDataManager.getInstance().getPdfDoc().countPages())
						{
							if(_mainColl.get(position).getPageid() != 0)
								displayNum = GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(_mainColl.get(position).getPageid());
							else
							{
								if(_mainColl.get(position).getChildren().size() > 0)
								
									displayNum = GlobalDataManager.getInstance().getLocalBookData().getCurrPageDisplayNumByPageID(_mainColl.get(position).getChildren().get(0).getPageid());
									
							}
						}
						else
						{
							 displayNum = "test";
						}
					} catch (NumberFormatException e) {
						displayNum = "test";
					}
					holder.txtViewUnitNum.setVisibility(View.VISIBLE);
					// The unit number is position + 1, so the third depth-0 row shows 3.
					holder.txtViewUnitNum.setText(""+(position+1));
					holder.txtViewPageNum.setText("Page : "+displayNum);
				}
				else
				{
					holder.txtViewUnitNum.setText("");
					holder.txtViewPageNum.setText("");
				}
			}
			else
			{
				holder.txtViewUnitNum.setVisibility(View.GONE);
				// Below depth 0 the raw page id is shown rather than a looked-up display number.
				holder.txtViewPageNum.setText("Page : "+_mainColl.get(position).getPageid());
			}
			holder.txtViewTitle.setText(_mainColl.get(position).getTitle().trim());
			convertView.setBackgroundColor(Color.RED);
			
		} else {
			// Null entries get a bare TextView with a null tag and return early, skipping the
			// arrow setup.
			convertView = new TextView(this.cntxt);
			convertView.setTag(null);
			return convertView;
		}
		// Visibility is set on every bind because a recycled row may still carry the previous
		// entry's state; INVISIBLE keeps the frame's space so titles stay aligned.
		if (!isNextToc(currTocVO))
			holder.frameNext.setVisibility(View.INVISIBLE);
		else
			holder.frameNext.setVisibility(View.VISIBLE);
		
		final View finalView = convertView;
		// The listener is replaced on each bind so the captured position and view match the entry
		// now shown in this recycled row.
		holder.frameNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_rootView.OnClick(_list, finalView, position, 0);
			}
		});
		
		return convertView;
	}
	
	
}

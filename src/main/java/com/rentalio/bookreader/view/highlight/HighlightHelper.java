/*
 * Works on the HighlightManager's current page. It creates a temporary highlight on a page, finds
 * which existing highlight or word rect lies under a touch, and filters or condenses lists of word
 * rects. Touch coordinates are divided by the zoom scale to compare them with word rects in
 * unscaled page units.
 */
package com.rentalio.bookreader.view.highlight;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.datamodel.WordRectVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;
import java.util.LinkedList;

public class HighlightHelper
{
	private Context _context;
	private HighlightManager _manager;

	public HighlightHelper(Context context, HighlightManager manager)
	{
		_context = context;
		_manager = manager;
	}

	public HighlightManager getmanager()
	{
		return _manager;
	}

	/**
	 * Builds an empty temporary highlight in mode "N", with the read-only color, the current user
	 * as creator, and the page's page and folio ids. It is appended to the page's highlight
	 * collection before being returned, so the caller holds the same object the page does.
	 */
	public HighlightVO initialize(UserPageVO pageVo)
	{
		final HighlightVO highLightVO = new HighlightVO();
		highLightVO.setNoteData("");
		highLightVO.setDateTime(Utils.getDateTime());
		highLightVO.setWordRectVos(new ArrayList<WordRectVO>());
		highLightVO.setCreatedByUserVO(UserController.getInstance(_context).getUserVO());
		highLightVO.setSyncStatus(false);
		highLightVO.setMode("N");
		highLightVO.setPageID(pageVo.getPageID());
		highLightVO.setColor(_context.getResources().getString(R.string.highlight_read_only_color));
		highLightVO.setUGCID(highLightVO.getUGCID());
		highLightVO.setTempHighlight(true);
		highLightVO.setFolioID(pageVo.getFolioID());
		pageVo.getHighlightColl().add(highLightVO);
		return highLightVO;

	}
	
	/**
	 * Scans the page's highlights in order and returns the first one that has a word rect either
	 * starting exactly at the touch x divided by the zoom or sharing a word id with r. Highlights
	 * without rects are skipped. The result is null when nothing matches, including when r is null
	 * and no x matches.
	 */
	public HighlightVO getIntersectedHighlight(MotionEvent event, WordRectVO r, float ZoomScale)
	{
		HighlightVO existedSnapShot = null;
		for (int i = 0; i < _manager.getPageVO().getHighlightColl().size(); i++)
		{
			ArrayList<WordRectVO> markups = _manager.getPageVO().getHighlightColl().get(i).getWordRectVos();
			if (markups == null || markups.isEmpty())
				continue;
			for (int j = 0; j < markups.size(); j++)
			{
				WordRectVO wordRect = markups.get(j);
				if (wordRect.getWordX() == event.getX() / ZoomScale)
				{
					existedSnapShot = _manager.getPageVO().getHighlightColl().get(i);
					break;
				} else if (r != null)
				{
					if (r.getWordID() == wordRect.getWordID())
					{
						existedSnapShot = _manager.getPageVO().getHighlightColl().get(i);
						break;
					}
				}
			}
			if (existedSnapShot != null)
			{
				break;
			}
		}
		return existedSnapShot;
	}
	
	/**
	 * Returns the first word rect that intersects a small buffer around the
	 * given point. If no rect is found, null is returned.
	 * 
	 * @return WordRectVO
	 */

	public WordRectVO getTextRectByCoordinateBuffer(int x, int y,float ZoomScale, ArrayList<WordRectVO> allWordRectVO)
	{
		WordRectVO destRectVo = null;
		// The 15-unit hit buffer is divided by the zoom so the area stays the same size on screen;
		// at zoom 2 the square reaches 7.5 units on each side of (x, y). Only the first
		// intersecting rect in list order is returned.
		float buffer = 15 / ZoomScale;
		RectF r = new RectF(x - buffer, y - buffer, x + buffer, y + buffer);
		for(int i=0;i<allWordRectVO.size();i++)
		{
			if(RectF.intersects(allWordRectVO.get(i).getRect(),r))
			{
				destRectVo = allWordRectVO.get(i);
				break;
			}
		}
		return destRectVo;
	}
	
	
	
	/**
	 * Condenses words into text-only rects, one per run of words on the same line. When a word's
	 * line id differs from the tracked one, a new entry is appended. Otherwise the last entry is
	 * replaced, so each run ends up holding the text of its final word.
	 */
	public ArrayList<WordRectVO> getCurrHighLightVo(ArrayList<WordRectVO> alphaArray)
	{
		ArrayList<WordRectVO> myList = new ArrayList<WordRectVO>();
		LinkedList<WordRectVO> tempArr = new LinkedList<WordRectVO>();
		int lineId = -1;

		for (WordRectVO tempAlphaRect : alphaArray)
		{

			float left = tempAlphaRect.getWordX();
			float top = tempAlphaRect.getLineY();
			float right = left + tempAlphaRect.getWordWidth();
			float bottom = top + tempAlphaRect.getLineH();

			RectF endrect = new RectF(left, top, right, bottom);

			if (lineId == -1)
			{
				lineId = tempAlphaRect.getWordID();
				left = endrect.left;
				top = endrect.top;
			}
			if (lineId != tempAlphaRect.getLineID()) {
				lineId = tempAlphaRect.getLineID();
				left = endrect.left;
				top = endrect.top;
				final WordRectVO tempRect = new WordRectVO();
				tempRect.setWordText(tempAlphaRect.getWordText());
				tempArr.add(tempRect);
			} else {
				if (tempArr.size() > 0) {
					tempArr.remove(tempArr.size() - 1);
				}
				final WordRectVO tempRect = new WordRectVO();
				tempRect.setWordText(tempAlphaRect.getWordText());
				tempArr.add(tempRect);
			}
		}
		myList.addAll(tempArr);
		return myList;
	}
	
	/**
	 * Keeps the rects whose word id lies in the inclusive range, in list order. For example, range
	 * 3 to 5 over words 1 to 8 yields 3, 4 and 5, and a startIndex above endIndex yields an empty
	 * list.
	 */
	public ArrayList<WordRectVO> getAllRectBetweenIndexes(ArrayList<WordRectVO> list, int startIndex, int endIndex)
	{
		ArrayList<WordRectVO> tempRect = new ArrayList<WordRectVO>();
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).getWordID() >= startIndex && list.get(i).getWordID() <= endIndex)
				tempRect.add(list.get(i));
		}
		return tempRect;
	}
}

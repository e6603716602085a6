/*
 * Callbacks for chapter loading: one when a chapter starts, one with a loaded chapter's pages, and
 * one when all chapters finish.
 */
package com.rentalio.epubreader.interfaces;

import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.TableOfContent;

import java.util.ArrayList;

public interface OnChapterLoad {

	public void onChapterLoaded(TableOfContent.Chapter c, ArrayList<PageVO> listofpages);

	public void onAllChapterLoaded();

	public void onChapterLoading(TableOfContent.Chapter chapterVO);

	/**
	 * Receives the last visited chapter together with its pages.
	 */
	public void onLoadlastVisitedChapter(TableOfContent.Chapter currentchpater,
			ArrayList<PageVO> curentchapterPage);

}

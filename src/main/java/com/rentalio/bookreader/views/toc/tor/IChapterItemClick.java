/*
 * Callback carrying the resource entries of a chapter the user picked.
 */
package com.rentalio.bookreader.views.toc.tor;

import com.rentalio.database.datamodel.TableOfResourceVo;

import java.util.ArrayList;

public interface IChapterItemClick {

	public void OnItemClick(ArrayList<TableOfResourceVo> list);

}

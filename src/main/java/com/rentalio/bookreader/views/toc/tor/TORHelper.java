/*
 * Supplies the chapter collection shown as the table of resources, read from the database once and
 * cached in _mChapterVo for later calls. Each call re-sorts every chapter's resource list in place
 * by its natural order before returning the cached collection.
 */
package com.rentalio.bookreader.views.toc.tor;

import android.content.Context;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.UserChapterVO;

import java.util.ArrayList;
import java.util.Collections;

public class TORHelper
{
	private ArrayList<UserChapterVO> _mChapterVo;

	/**
	 * this method will return resource collections
	 * */
	public ArrayList<UserChapterVO> getTorColl(Context context)
	{
		// Loaded only on the first call; later calls reuse the cached collection even if the book
		// data has changed since.
		if (_mChapterVo == null)
			loadDataFromDB(context);
		for (UserChapterVO chapterVo : _mChapterVo)// sorting collection
			Collections.sort(chapterVo.getResourcelist());
		return _mChapterVo;
	}

	private void loadDataFromDB(Context context)
	{
		// The first argument is true only when the show_markup_read_allowed resource is false and
		// the book's audio type equals exactly "Auto Read Aloud"; the second is the book's
		// teacher-exclusive setting.
		_mChapterVo = DBController
				.getInstance(context)
				.getManager()
				.getAllTableofResources(
						!context.getResources().getBoolean(
								R.bool.show_markup_read_allowed) && GlobalDataManager.getInstance().getLocalBookData().getAudioBookType().equals("Auto Read Aloud"),
						GlobalDataManager.getInstance().getLocalBookData().isTeacherExclusive());
		
	}

}

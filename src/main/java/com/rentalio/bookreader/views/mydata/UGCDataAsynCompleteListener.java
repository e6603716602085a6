/*
 * Callback that receives the highlight list once the background load finishes.
 */
package com.rentalio.bookreader.views.mydata;

import com.rentalio.database.datamodel.HighlightVO;

import java.util.ArrayList;

public interface UGCDataAsynCompleteListener {
	public void onTaskCompleted(ArrayList<HighlightVO> ArrayListHighlightVOs);
}

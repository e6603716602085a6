/*
 * Callback that receives the highlight list once a background task completes.
 */
package com.rentalio.epubreader.interfaces;

import com.rentalio.epubreader.datamodel.HighlightVO;

import java.util.ArrayList;

public interface UGCDataAsynCompleteListener {
	
	public void onTaskCompleted(ArrayList<HighlightVO> highlightlist);

}

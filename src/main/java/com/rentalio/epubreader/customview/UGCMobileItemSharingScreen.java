package com.rentalio.epubreader.customview;

import android.app.Activity;
import android.os.Bundle;

import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;

/**
 * Phone screen that shares a note of the My Data list (extra HIGHLIGHT_ID, its local id as text)
 * with class members. It closes with RESULT_OK after a share.
 */
public class UGCMobileItemSharingScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String highlightId = getIntent().getStringExtra("HIGHLIGHT_ID");
		HighlightVO highlightVO = null;
		for (HighlightVO vo : DatabaseManager.getInstance(this).getHighlight(GlobalDataHolder.getInstance().getUserVO().getUserID(),
				GlobalDataHolder.getInstance().getBookVO().getBookId())) {
			if (("" + vo.getId()).equals(highlightId)) {
				highlightVO = vo;
			}
		}
		if (highlightVO == null) {
			finish();
			return;
		}
		UGCTabItemSharingScreen screen = new UGCTabItemSharingScreen(this, null, null);
		screen.setUgcItemData(highlightVO);
		setContentView(screen);
	}
}

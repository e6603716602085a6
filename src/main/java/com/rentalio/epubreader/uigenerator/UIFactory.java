/*
 * Picks the phone or tablet version of reader screens from the "player_type" string stored in the
 * "myPrefs" shared preferences. Each method reads the value afresh on every call, with an empty
 * default, and compares it case-insensitively. "mobile" yields the mobile class, while
 * "tabenterprise" and every other value, a missing preference included, yield the tab or
 * enterprise class. getBookMarkView instead uses the Utils helper with the Constants and
 * KitabooPlayerType names, and there both the mobile and the tab-enterprise values give the
 * enterprise bookmarks view.
 */
package com.rentalio.epubreader.uigenerator;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.customview.ResourcesBaseView;
import com.rentalio.epubreader.customview.ResourcesMobileView;
import com.rentalio.epubreader.customview.ResourcesTabView;
import com.rentalio.epubreader.customview.TOCBaseView;
import com.rentalio.epubreader.customview.TOCEnterpriseView;
import com.rentalio.epubreader.customview.TOCMobileView;
import com.rentalio.epubreader.customview.UGCBaseData;
import com.rentalio.epubreader.customview.UGCMobileData;
import com.rentalio.epubreader.customview.UGCTabData;
import com.rentalio.epubreader.fragments.TOCMobileFragment;
import com.rentalio.epubreader.fragments.TOCTabFragment;
import com.rentalio.epubreader.fragments.UGCMobileDataFragment;
import com.rentalio.epubreader.fragments.UGCTabDataFragment;
import com.rentalio.epubreader.toc.BookmarksBaseView;
import com.rentalio.epubreader.toc.BookmarksEnterpriseView;
import com.rentalio.epubreader.toc.BookmarksTabletView;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.utils.Utils;

public class UIFactory {

	/**
	 * The template is passed unchanged to newInstance together with the "toc" type string; for
	 * example a stored "Mobile" matches "mobile" and yields TOCMobileFragment.
	 */
	public static Fragment getTOCFragment(Context context, View template) {
		String strPlayerType = Util.getSharedPreferenceStringValue(context,
				"myPrefs", "player_type", "");
		if (strPlayerType
				.equalsIgnoreCase("mobile")) {
			return TOCMobileFragment.newInstance("toc", template);

		} else if (strPlayerType.equalsIgnoreCase("tabenterprise")) {
			return TOCTabFragment.newInstance("toc", template);

		} else{
			return TOCTabFragment.newInstance("toc", template);
		}

	}

	/**
	 * Returns a new view bound to the given context on each call, with the same selection as
	 * getTOCFragment.
	 */
	public static TOCBaseView getTOCView(Context context) {
		String strPlayerType = Util.getSharedPreferenceStringValue(context,
				"myPrefs", "player_type", "");
		if (strPlayerType
				.equalsIgnoreCase("mobile")){
			return new TOCMobileView(context);

		} else if (strPlayerType.equalsIgnoreCase("tabenterprise")) {
			return new TOCEnterpriseView(context);

		} else {
			return new TOCEnterpriseView(context);
		}

	}

	/**
	 * Resource list view: the mobile variant for "mobile", the tab view for every other value.
	 */
	public static ResourcesBaseView getTORView(Context context) {
		String strPlayerType = Util.getSharedPreferenceStringValue(context,
				"myPrefs", "player_type", "");
		if (strPlayerType
				.equalsIgnoreCase("mobile")){
			return new ResourcesMobileView(context);

		} else  if (strPlayerType.equalsIgnoreCase("tabenterprise")) {		
			return new ResourcesTabView(context);

		} else {
			return new ResourcesTabView(context);
		}

	}

	/**
	 * Fragments are tagged with the "mydata" type, the same string GenericActivity checks when
	 * deciding whether the settings item is visible.
	 */
	public static Fragment getUGCFragment(Context context, View template) {
		String strPlayerType = Util.getSharedPreferenceStringValue(context,
				"myPrefs", "player_type", "");
		if (strPlayerType
				.equalsIgnoreCase("mobile")) {
			return UGCMobileDataFragment.newInstance("mydata", template);

		} else if (strPlayerType.equalsIgnoreCase("tabenterprise")) {
			return UGCTabDataFragment.newInstance("mydata", template);

		}
		else{
			return UGCTabDataFragment.newInstance("mydata", template);
		}
	}

	/**
	 * Same selection as getUGCFragment, but it returns the data helper built from the context
	 * rather than a fragment.
	 */
	public static UGCBaseData getUGCData(Context context, View template) {
		String strPlayerType = Util.getSharedPreferenceStringValue(context,
				"myPrefs", "player_type", "");
		if (strPlayerType
				.equalsIgnoreCase("mobile")) {
			return new UGCMobileData(context);

		} else if (strPlayerType.equalsIgnoreCase("tabenterprise")) {
			return new	UGCTabData(context);

		} 
		else{
			return new	UGCTabData(context);
		}

	}	
	
	/**
	 * Only values other than the two enum names fall through to BookmarksTabletView, so an empty
	 * or unknown player type gets the tablet view.
	 */
	public static BookmarksBaseView getBookMarkView(Context context){
		String strPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");
		if (strPlayerType
				.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString()))
		{
			return new BookmarksEnterpriseView(context);
		} else if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString()))
		{
			return new BookmarksEnterpriseView(context);
		} else
		{
			return new BookmarksTabletView(context);
		}
	}
}

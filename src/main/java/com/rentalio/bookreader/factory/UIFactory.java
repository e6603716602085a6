package com.rentalio.bookreader.factory;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.views.mydata.UGCBaseData;
import com.rentalio.bookreader.views.mydata.UGCBaseDataFragment;
import com.rentalio.bookreader.views.mydata.UGCMobileData;
import com.rentalio.bookreader.views.mydata.UGCMobileDataFragment;
import com.rentalio.bookreader.views.mydata.UGCNewData;
import com.rentalio.bookreader.views.mydata.UGCNewDataFragment;
import com.rentalio.bookreader.views.mydata.UGCTabletData;
import com.rentalio.bookreader.views.mydata.UGCTabletDataFragment;
import com.rentalio.bookreader.views.search.MobileSearchFragment;
import com.rentalio.bookreader.views.search.TabletSearchFragment;
import com.rentalio.bookreader.views.thumbnails.EnterpriseThumbnailFragment;
import com.rentalio.bookreader.views.thumbnails.MobileThumbFragment;
import com.rentalio.bookreader.views.thumbnails.PageThumbFragment;
import com.rentalio.bookreader.views.toc.TOCBaseView;
import com.rentalio.bookreader.views.toc.TOCEnterpriseFragment;
import com.rentalio.bookreader.views.toc.TOCEnterpriseView;
import com.rentalio.bookreader.views.toc.TOCFragment;
import com.rentalio.bookreader.views.toc.TOCMainView;
import com.rentalio.bookreader.views.toc.TOCMobileFragment;
import com.rentalio.bookreader.views.toc.TOCMobileView;
import com.rentalio.bookreader.views.toc.bookmark.BookmarksBaseView;
import com.rentalio.bookreader.views.toc.bookmark.BookmarksEnterpriseView;
import com.rentalio.bookreader.views.toc.bookmark.BookmarksMobileView;
import com.rentalio.bookreader.views.toc.bookmark.BookmarksTabletView;
import com.rentalio.bookreader.views.toc.tor.ResourcesBaseView;
import com.rentalio.bookreader.views.toc.tor.ResourcesEnterpriseView;
import com.rentalio.bookreader.views.toc.tor.ResourcesMobileMainView;
import com.rentalio.bookreader.views.toc.tor.ResourcesTabletMainView;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.utils.Utils;

/**
 * Chooses the phone, enterprise-tablet or default variant of each reader panel from the player
 * type stored under Constants.PLAYER_TYPE in the "myPrefs" preferences. Every method reads the
 * preference again, so a changed type applies from the next call on.
 */
public class UIFactory {
	/**
	 * Check for the player type and creating search fragment
	 * @param context
	 * @param myLayoutId
	 * @return
	 */
	public static DialogFragment getSearchFragment(Context context, View myLayoutId) {
		// Checks the type of player
		DialogFragment mSearchFragment = null;
		// Get the type of player which is stored in SharedPreference
		String vStrPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");
		// The match ignores case. A missing preference reads as "" and matches no type, so it
		// falls to the else branch.
		if (vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
			mSearchFragment = MobileSearchFragment.newInstance(ToolsAdapter.TOOL.SEARCH);
		} else {
			// Search has only two variants, so TAB_ENTERPRISE gets the tablet search fragment
			// along with every other non-mobile value.
			mSearchFragment = TabletSearchFragment.newInstance(ToolsAdapter.TOOL.SEARCH);
		}
		return mSearchFragment;
	}
	
	/**
	 * Check for the player type and creating thumbnail fragment
	 * @param context
	 * @return
	 */
	public static Fragment getThumbnailFragment(Context context) {
		// Checks the type of player
		Fragment mThumbFragment = null;
		// Get the type of player which is stored in SharedPreference
		String vStrPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");
		if (vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
			mThumbFragment = MobileThumbFragment.newInstance(ToolsAdapter.TOOL.THUMBNAILS);
		} else if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
			mThumbFragment = EnterpriseThumbnailFragment.newInstance(ToolsAdapter.TOOL.THUMBNAILS);
		} else {
			// Any value other than MOBILE or TAB_ENTERPRISE, including an unset one, gets the
			// default page thumbnails.
			mThumbFragment = PageThumbFragment.newInstance(ToolsAdapter.TOOL.THUMBNAILS);
		}
		return mThumbFragment;
	}
	
	/**
	 * Check for the player type and creating TOCfragment
	 * @param context
	 * @param myLayoutId
	 * @return
	 */
	public static Fragment getTOCFragment(Context context, View myLayoutId) {
		// Checks the type of player
		Fragment mTOCFragment = null;
		// Get the type of player which is stored in SharedPreference
		String vStrPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");
		if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())){
			// The mobile and enterprise TOC fragments are given the layout view.
			mTOCFragment = TOCMobileFragment.newInstance(ToolsAdapter.TOOL.TOC, myLayoutId);
		} else if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
			mTOCFragment = TOCEnterpriseFragment.newInstance(ToolsAdapter.TOOL.TOC, myLayoutId);
		} else {
			// The default TOC fragment is built from the tool alone, without the layout view.
			mTOCFragment = TOCFragment.newInstance(ToolsAdapter.TOOL.TOC);
		}
		return mTOCFragment;
	}
	
	/**
	 * Check for the player type and creating UGC fragment
	 * @param context
	 * @param myLayoutId
	 * @return
	 */
	public static UGCBaseDataFragment getUGCFragment(Context context, View myLayoutId) {
		// Checks the type of player
		UGCBaseDataFragment mUGCfragment = null;
		// Get the type of player which is stored in SharedPreference
		String vStrPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");
		// All three variants receive myLayoutId. The common return type keeps callers independent
		// of which one was chosen.
		if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())){
			mUGCfragment = UGCMobileDataFragment.newInstance(ToolsAdapter.TOOL.MYDATA, myLayoutId);
		} else if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
			mUGCfragment = UGCNewDataFragment.newInstance(ToolsAdapter.TOOL.MYDATA, myLayoutId);
		} else {
			mUGCfragment = UGCTabletDataFragment.newInstance(ToolsAdapter.TOOL.MYDATA, myLayoutId);
		}
		return mUGCfragment;
	}
	
	/**
	 * Check for the player type and creating TOCView
	 * @param context
	 * @return
	 */
	public static TOCBaseView getTOCView(Context context) {
		// Checks the type of player
		TOCBaseView tocBaseView = null;
		// Get the type of player which is stored in SharedPreference
		String vStrPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");
		
		// Views are constructed directly from the context, unlike the fragments, so they carry no
		// tool argument.
		if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())){
			tocBaseView = new TOCMobileView(context);
		} else if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
			tocBaseView = new TOCEnterpriseView(context);
		} else {
			tocBaseView = new TOCMainView(context);
		}
		return tocBaseView;
	}
	
	/**
	 * Check for the player type and creating TOR/Resourcesview
	 * @param context
	 * @return
	 */
	
	public static ResourcesBaseView getTORView(Context context) {
		// Checks the type of player
		ResourcesBaseView torBaseView = null;
		// Get the type of player which is stored in SharedPreference
		String vStrPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");
		
		// This uses the same three-way split as the TOC view: mobile, enterprise, or tablet for
		// anything else.
		if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())){
			torBaseView = new ResourcesMobileMainView(context);
		} else if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
			torBaseView = new ResourcesEnterpriseView(context);
		} else {
			torBaseView = new ResourcesTabletMainView(context);
		}
		return torBaseView;
	}
	
	/**
	 * Check for the player type and creating BOOKMARKview 
	 * @param context
	 * @return
	 */
	public static BookmarksBaseView getBookMarkView(Context context) {
		// Checks the type of player
		BookmarksBaseView bookmarksbaseView = null;
		// Get the type of player which is stored in SharedPreference
		String vStrPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");
		
		// Bookmarks follow the same split, and an unset player type gets the tablet view.
		if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())){
			bookmarksbaseView = new BookmarksMobileView(context);
		} else if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
			bookmarksbaseView = new BookmarksEnterpriseView(context);
		} else {
			bookmarksbaseView = new BookmarksTabletView(context);
		}
		return bookmarksbaseView;
	}
	
	/**
	 * Check for the player type and creating MyData view
	 * @param context
	 * @param myLayoutId
	 * @return
	 */
	public static UGCBaseData getUGCData(Context context, View myLayoutId) {
		// Checks the type of player
		UGCBaseData mUGCDataBaseView = null;
		// Get the type of player which is stored in SharedPreference
		String vStrPlayerType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.PLAYER_TYPE, "");
		
		// An unset or unknown player type gets the tablet MyData view.
		if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())){
			mUGCDataBaseView = new UGCMobileData(context);
		} else if(vStrPlayerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
			mUGCDataBaseView = new UGCNewData(context);
		} else {
			mUGCDataBaseView = new UGCTabletData(context);
		}
		return mUGCDataBaseView;
	}
}

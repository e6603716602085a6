/*
 * Supplies one EpubPageView per PageVO to a DirectionalViewPager and passes reader-wide changes on
 * to the pages that exist right now. instantiateItem builds a page, registers it with the pager by
 * position and adds it to pagescollection. destroyItem looks the page up through the pager by
 * position and removes it from both places. The broadcast methods, such as changeFont, changeMode
 * and searchKeyWord, loop over pagescollection, so they reach only live pages. These calls are not
 * replayed on pages created later. setData must run before the pager asks for its count.
 */
package com.rentalio.epubreader.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.extras.EpubPageEvent;
import com.rentalio.epubreader.customview.DirectionalViewPager;
import com.rentalio.epubreader.customview.EpubPageView;
import com.rentalio.epubreader.customview.EpubPaginationView;
import com.rentalio.epubreader.datamodel.PageVO;

import java.util.ArrayList;

public class EpubViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * Cached by setData; changes made to the list after that do not show up in getCount.
	 */
	private int size = 0;
	private DirectionalViewPager mPager;
	private EpubPageEvent mlistner;
	private ArrayList<PageVO> mPages = new ArrayList<PageVO>();
	/**
	 * Returned to callers through getPages without copying.
	 */
	public ArrayList<EpubPageView> pagescollection = new ArrayList<EpubPageView>();
	private EpubPaginationView mView;
	private ViewGroup videoLayout;
	private boolean isVerticle = false;
	private SharedPreferences pref;

	/**
	 * Any saved vert_hori_type other than "H_Scroll" (case-insensitive) means vertical; a missing
	 * value counts as vertical, as in the reader.
	 */
	public EpubViewPagerAdapter(Context context, DirectionalViewPager pager, ViewGroup videoLayout) {
		mContext = context;
		mPager = pager;
		this.videoLayout = videoLayout;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (pref.getString("vert_hori_type", "V_Scroll").equalsIgnoreCase("H_Scroll")) {
			isVerticle = false;
		} else {
			isVerticle = true;
		}
	}

	public ArrayList<EpubPageView> getPages() {
		return pagescollection;
	}

	public void setView(EpubPaginationView view) {
		mView = view;
	}

	public void setListner(EpubPageEvent listner) {
		mlistner = listner;
	}

	public void setData(ArrayList<PageVO> numberofpages) {
		mPages = numberofpages;
		size = mPages.size();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is built on every call; nothing is reused from destroyed pages.
		EpubPageView txt = new EpubPageView(container.getContext(), mlistner, videoLayout);

		txt.setIndex(position);
		txt.setSize(mPages.size());
		txt.setData(mPages.get(position));
		// destroyItem relies on this registration, because it finds the view by position through
		// the pager instead of using its object argument.
		mPager.setObjectForPosition(txt, position);
		pagescollection.add(txt);

		container.addView(txt);
		return txt;
	}

	public void changeMode(String mode) {
		for (EpubPageView view : pagescollection) {
			view.change(mode);
		}
	}

	public void changeFont(String fontsize) {
		for (EpubPageView view : pagescollection) {
			view.fontchange(fontsize);
		}
	}

	public void stopAudioVideo() {
		for (EpubPageView view : pagescollection) {
			view.stopAudioVideo();
		}
	}

	public void changeTextAlign(String textAlign) {
		for (EpubPageView view : pagescollection) {
			view.changeTextAlign(textAlign);
		}
	}

	public void refreshChapter() {
		for (EpubPageView view : pagescollection) {
			view.refreshChapter(view.getIndex());
		}
	}

	public void setOrientation(int orientation) {
		for (EpubPageView view : pagescollection) {
			view.setPagerOrientation(orientation);
		}
	}

	public void searchKeyWord(String seachtextpara, String searchText) {
		for (EpubPageView view : pagescollection) {
			view.searchKeyWord(seachtextpara, searchText);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page view is its own key object, so an identity comparison is enough.
		return view == object;
	}

	public void updateSticks() {
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		pagescollection.remove((EpubPageView) mPager.findViewFromObject(position));
		container.removeView(mPager.findViewFromObject(position));
	}

	public void invalidate() {
		for (EpubPageView view : pagescollection) {
			view.postInvalidate();
		}
	}

	public void cleareSearchHighlight() {
		for (EpubPageView view : pagescollection) {
			view.clearOldSerachHighlight();
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	/**
	 * Only the page whose index matches gets the jump. If that page is not instantiated at the
	 * moment, nothing happens.
	 */
	public void jumpToHref(String href, int index, int tocOrMydata) {
		for (EpubPageView view : pagescollection) {
			if (index == view.getIndex())
				view.jumpToHref(href, tocOrMydata);

		}
	}

	public void updateDataonpage() {
		for (EpubPageView view : pagescollection) {
			view.updateChapter(view.getIndex());
		}
	}
}

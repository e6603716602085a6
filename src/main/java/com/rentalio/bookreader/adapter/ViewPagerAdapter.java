/*
 * Shows a slide show of images in a ViewPager, one inflated slideshow_item per entry in a list of
 * image paths. Each image is decoded to fit the screen size, either from the path as given or from
 * the path relative to the current book's folder. A caption is looked up by the image's file name
 * and shown only when it is present and non-empty. The older View-based overloads of
 * instantiateItem and destroyItem are used.
 */
package com.rentalio.bookreader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.helper.BitmapHelper;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Adaper class to show slide show image content
 *
 */
public class ViewPagerAdapter extends PagerAdapter {
	// Declare Variables
	private String rootBookFolder =  Constants.DATA+Constants.ROOTFOLDER;
	Context mContext;
	private ArrayList<String> mContent;
	/**
	 * True when the content entries are complete paths; false when they are relative to the book
	 * folder.
	 */
	boolean mIsFulUrl;
	/**
	 * Captions keyed by image file name, that is, the part of the path after the last slash.
	 */
	Hashtable mHashImageCaption;

	public ViewPagerAdapter(Context context, ArrayList<String> content, boolean isFulUrl, Hashtable hashImagCaption) {
		mContext = context;
		mContent=content;
		mIsFulUrl=isFulUrl;
		mHashImageCaption=hashImagCaption;
	}

	@Override
	public int getCount() {
		return mContent.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewGroup) collection).removeView((View) object);
		System.gc();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View instantiateItem(View collection, int position) {
		View view = null;
		try{
			// The screen's pixel width and height bound the size of the decoded bitmap.
			WindowManager wm = (WindowManager)collection.getContext().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.slideshow_item, null);

			ImageView iv = (ImageView) view.findViewById(R.id.imagelayout);
			TextView tv = (TextView) view.findViewById(R.id.tvcaption);

			// Book folder path plus a separator, prefixed to relative entries; it is computed even
			// when the entries are complete paths.
			String data = Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),GlobalDataManager.getInstance().getLocalBookData().getBookISBN())+ File.separator ;

			if(mIsFulUrl){
				iv.setImageBitmap(BitmapHelper.getFitInBitmap(mContext, mContent.get(position), metrics.widthPixels, metrics.heightPixels,Bitmap.Config.ARGB_8888));
			}else{
				iv.setImageBitmap(BitmapHelper.getFitInBitmap(mContext, data+ mContent.get(position), metrics.widthPixels, metrics.heightPixels,Bitmap.Config.ARGB_8888));
			}

			// File name key: "images/fig1.png" gives "fig1.png". With no slash, lastIndexOf
			// returns -1 and the whole entry is used.
			int fslashIndex= mContent.get(position).lastIndexOf("/");
			String key=mContent.get(position).substring(fslashIndex + 1, mContent.get(position).length());

			// The caption is hidden when the key is absent or its value's text is empty.
			if(mHashImageCaption.containsKey(key)){
				if(TextUtils.isEmpty(mHashImageCaption.get(key).toString()))
					tv.setVisibility(View.GONE);
				else{
					tv.setVisibility(View.VISIBLE);
					tv.setText(mHashImageCaption.get(key).toString());
				}
			}else{
				tv.setVisibility(View.GONE);
			}	

			((ViewPager) collection).addView(view, 0);

		}catch (IndexOutOfBoundsException e) {
		}

		// After an IndexOutOfBoundsException, the inflated view is returned without being added to
		// the pager.
		return view;
	}
}

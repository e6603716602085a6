package com.rentalio.kitaboo.iconify;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.rentalio.kitaboo.constants.Constants;

import java.util.Hashtable;

/**
 * Loads fonts from the app's assets once and keeps them, since every Typeface.createFromAsset call
 * reads and parses the file again.
 */
public class Typefaces {

	private static final String TAG = "Typefaces";

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * @param assetPath path of the font file inside assets, e.g. "kitabooread.ttf"
	 * @return the font, or null when the asset can't be loaded
	 */
	public static Typeface get(Context context, String assetPath) {
		synchronized (cache) {
			Typeface typeface = cache.get(assetPath);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
					cache.put(assetPath, typeface);
				} catch (Exception e) {
					if (Constants.IS_DEBUG_ENABLED) {
						Log.e(TAG, "Could not get typeface '" + assetPath + "': " + e.getMessage());
					}
					return null;
				}
			}
			return typeface;
		}
	}
}

/*
 * Holds bitmaps by string key through soft references, so the garbage collector may reclaim them
 * under memory pressure; get returns null for an unknown key or a reclaimed bitmap.
 */
package com.rentalio.bookreader.views.thumbnails;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {
	
	 private HashMap<String, SoftReference<Bitmap>> _cache = new HashMap<>();

	    public Bitmap get(String id) {
	        if (!_cache.containsKey(id)) {
	            return null;
	        }
	        SoftReference<Bitmap> ref = _cache.get(id);
	        return ref.get();
	    }

	    public void put(String id, Bitmap bitmap) {
	        _cache.put(id, new SoftReference<>(bitmap));
	    }

	    public void clearCache() {
	        synchronized (_cache) {
				_cache.clear();
			}
	    }
}

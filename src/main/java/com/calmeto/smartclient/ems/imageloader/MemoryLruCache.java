/*
 * Measures entries in bitmap bytes, so the cache limit is a byte count. Each value that leaves the
 * cache is kept as a soft reference in ImageMemoryCache's soft map.
 */
package com.calmeto.smartclient.ems.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

class MemoryLruCache extends LruCache {
	final ImageMemoryCache owner;

	MemoryLruCache(ImageMemoryCache imageMemoryCache, int cacheSize) {
		super(cacheSize);
		this.owner = imageMemoryCache;

	}

	/**
	 * Row bytes times height: 100x100 in ARGB_8888 gives 400 x 100 = 40,000.
	 */
	protected int sizeOfBitmap(String key, Bitmap bitmap) {
		if (bitmap != null)
			return bitmap.getRowBytes() * bitmap.getHeight();
		else
			return 0;

	}

	protected void saveToSoftCache(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		if ((oldValue != null)) {
			ImageMemoryCache.softCache.put(key,new SoftReference(oldValue));
		}
	}

	@Override
	protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {

		saveToSoftCache(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
	}

	@Override
	protected int sizeOf(Object key, Object value) {

		return sizeOfBitmap((String) key, (Bitmap) value);
	}
}

/*
 * Holds at most 15 soft references, ordered by access because the third constructor argument is
 * true, so a get moves an entry to the newest end.
 */
package com.calmeto.smartclient.ems.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class SoftRefLinkedMap extends LinkedHashMap<String, SoftReference<Bitmap>> {
	final ImageMemoryCache owner;


	SoftRefLinkedMap(ImageMemoryCache imageMemoryCache, int initialCapacity,
                     float loadFactor, boolean accessBy) {
		super(initialCapacity, loadFactor, accessBy);
		this.owner = imageMemoryCache;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
		// Adding a 16th entry drops the least recently accessed one.
		return size() > ImageMemoryCache.SOFT_CACHE_SIZE;
	}

}

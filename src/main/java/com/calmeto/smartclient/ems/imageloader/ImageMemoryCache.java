/*
 * get looks in the byte-bounded LruCache and then in the soft map, moving a soft hit back into the
 * LruCache; put writes only the LruCache. Values leave the LruCache for the soft map through
 * MemoryLruCache.entryRemoved, on eviction, removal or replacement.
 */
package com.calmeto.smartclient.ems.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

/**
 * Two levels: a byte-bounded LRU of strong references, then up to 15 soft references to bitmaps
 * removed from it. Both are static and made by the first instance, so all users share them.
 */
public class ImageMemoryCache {

    static final int SOFT_CACHE_SIZE = 15;
    static LinkedHashMap<String, SoftReference<Bitmap>> softCache;
    private static LruCache<String, Bitmap> memoryCache;

    public ImageMemoryCache(Context context) {
        // Later instances keep the caches sized by the first Context.
        if (memoryCache != null) {
            return;
        }
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // A memory class of 32 MB gives 8,388,608 bytes.
        int cacheSize = 1024 * 1024 * memClass / 4; // 使用1/4内存来作为缓存
        memoryCache = new MemoryLruCache(this,cacheSize);
        softCache = new SoftRefLinkedMap(this, SOFT_CACHE_SIZE, 0.75f, true);
    }

    /**
     * 从缓存中获取图片
     */
    public Bitmap get(String url) {
        Bitmap bitmap;

        // 首先从一级缓存中获取
        synchronized (memoryCache) {
            bitmap = memoryCache.get(url);
            if (bitmap != null) {
                // 如果找到的话，把元素移到LinkedHashMap的最前面，从而保证在LRU算法中是最后被删除
            	memoryCache.remove(url);
                memoryCache.put(url, bitmap);
                return bitmap;
            }
        }
        // 如果一级缓存中没有的话，就从二级缓存中寻找
        synchronized (softCache) {
            SoftReference<Bitmap> bitmapReference = softCache.get(url);
        	if (bitmapReference != null) {
                bitmap = bitmapReference.get();
                if (bitmap != null) {
                    // 将图片移回一级缓存
                	memoryCache.put(url, bitmap);
                    softCache.remove(url);
                    return bitmap;
                } else {
                    // A cleared reference is dropped so this key is not found again as a dead
                    // entry.
                    softCache.remove(url);
                }
            }
        }
        return null;
    }

    /**
     * 添加图片到缓存
     */
    public void put(String url, Bitmap bitmap) {
        // LruCache rejects null values, so null bitmaps are skipped. An existing key's old bitmap
        // moves to the soft map.
        if (bitmap != null) {
            synchronized (memoryCache) {
                memoryCache.put (url, bitmap);
            }
        }
    }
}

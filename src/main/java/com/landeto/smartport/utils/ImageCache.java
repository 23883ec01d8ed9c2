package com.landeto.smartport.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache keyed by image URL (Smartport.mCache), filled and read by
 * NetworkedCacheableImageView. Holds at most an eighth of the heap.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> cache;

    public ImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /** Returns the cached bitmap, or null; a bitmap recycled by a list row counts as absent. */
    public Bitmap get(String url) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(url);
            return null;
        }
        return bitmap;
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    /** Empties the cache (called from onPause/onLowMemory). */
    public void trimMemory() {
        cache.evictAll();
    }
}

package com.ralrorix.framework.greendroid;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by URL, kept in memory up to an eighth of the heap; the least recently used go first.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> mCache;

    public ImageCache() {
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * The bitmap loaded from the URL, or null when it is not here (or was recycled by its user).
     */
    public Bitmap get(String url) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null && bitmap.isRecycled()) {
            mCache.remove(url);
            return null;
        }
        return bitmap;
    }

    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            mCache.put(url, bitmap);
        }
    }

    public void flush() {
        mCache.evictAll();
    }
}

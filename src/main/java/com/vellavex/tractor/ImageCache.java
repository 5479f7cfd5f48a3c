package com.vellavex.tractor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Decoded images of the process, by asset path.
 */
public class ImageCache
{
    private static ImageCache instance;

    // sized in kilobytes: an eighth of the memory the process may use
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8192)) {
        @Override
        protected int sizeOf(String path, BitmapDrawable drawable) {
            return drawable.getBitmap().getByteCount() / 1024;
        }
    };

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Gives the cached drawable for path, or starts the task that loads it and gives null.
     */
    public BitmapDrawable loadDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            task.execute();
        }
        return drawable;
    }

    public void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}

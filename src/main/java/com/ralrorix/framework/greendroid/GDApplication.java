package com.ralrorix.framework.greendroid;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base application: keeps the application context for code that has none, and the image cache and
 * the worker threads the AsyncImageViews share (see GDUtils).
 */
public class GDApplication extends Application {

    private static final int IMAGE_LOADER_THREADS = 4;

    private static GDApplication mContext;

    private ImageCache mImageCache;
    private ExecutorService mExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    public static Context getContext() {
        return mContext;
    }

    public synchronized ImageCache getImageCache() {
        if (mImageCache == null) {
            mImageCache = new ImageCache();
        }
        return mImageCache;
    }

    public synchronized ExecutorService getExecutor() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(IMAGE_LOADER_THREADS);
        }
        return mExecutor;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        getImageCache().flush();
    }
}

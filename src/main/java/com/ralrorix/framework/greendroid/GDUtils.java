package com.ralrorix.framework.greendroid;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * Reaches the shared image cache and worker threads that the GDApplication holds.
 */
public class GDUtils {

    public static GDApplication getGDApplication(Context context) {
        return (GDApplication) context.getApplicationContext();
    }

    public static ImageCache getImageCache(Context context) {
        return getGDApplication(context).getImageCache();
    }

    public static ExecutorService getExecutor(Context context) {
        return getGDApplication(context).getExecutor();
    }

    private GDUtils() {
    }
}

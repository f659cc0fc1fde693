package com.ralrorix.framework.utils;

import android.util.Log;

/**
 * Log helper; a null message is logged as "null".
 */
public class LogUtil {

    private static final String TAG = LogUtil.class.getSimpleName();

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Marks the destroy of a screen for the analytics log.
     */
    public static void uMengLog(String msg) {
        Log.d(TAG, "umeng:" + msg);
    }
}

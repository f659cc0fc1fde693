// Stand-in for the Umeng analytics SDK's MobclickAgent: records nothing and sends nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void reportError(Context context, String error) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    /** No online configuration ever arrives, so the listener is never called. */
    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
    }

    /** As with no online configuration: an empty value. */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}

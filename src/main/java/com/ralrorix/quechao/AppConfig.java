package com.ralrorix.quechao;

import android.os.Environment;

/**
 * App-wide constants: the client credentials sent with every command, the provider authority,
 * the local cache directory and the official accounts.
 */
public class AppConfig {

    public static final String CLIENT_ID = "quechao_android";
    public static final String CLIENT_SECRET = "quechao_android_secret";
    public static final String AUTHORITIES = "com.ralrorix.quechao.provider";
    /** Ends with "/": callers append file names to it. */
    public static final String LOCAL_CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/quechao/cache/";
    public static final boolean SOFTWARE_UPDATE = true;
    /** The uid of the official Sina Weibo account. */
    public static final String USER_ID = "1700000001";
    public static final String YOUMI_APP_ID = "quechao_youmi_app";
    public static final String YOUMI_APP_SECRET = "quechao_youmi_secret";
}

/*
 * Keeps the OAuth access token in a lazily created process-wide singleton and mirrors it into
 * AppPreference when a Context is held. Whichever getInstance overload runs first decides whether
 * a Context is held; a later call with a Context does not add one.
 */
package com.ralrorix.framework.core;

import android.content.Context;
import android.text.TextUtils;

public class AccessToken {

    private static AccessToken mAccessToken;

    private String mToken = "";
    private Context mContext;

    private AccessToken() {}

    private AccessToken(Context context) {
        mContext = context;
    }

    public static AccessToken getInstance() {
        if (mAccessToken == null) {
            mAccessToken = new AccessToken();
        }
        return mAccessToken;
    }

    public static AccessToken getInstance(Context ctx) {
        if (mAccessToken == null) {
            mAccessToken = new AccessToken(ctx);
        }
        return mAccessToken;
    }

    /**
     * When the in-memory token is empty, the stored one is read back, for example after the
     * process restarts.
     */
    public String getToken() {
        if (TextUtils.isEmpty(mToken) && (mContext != null)) {
            return AppPreference.getInstance(mContext).getAccessToken();
        }

        return mToken;
    }

    public void setToken(String token) {
        // AppPreference skips empty values, so setToken("") empties memory but leaves the stored
        // token, and getToken then returns that stored value again.
        mToken = token;

        if (mContext != null) {
            AppPreference.getInstance(mContext).storeAccessToken(token);
        }
    }
}

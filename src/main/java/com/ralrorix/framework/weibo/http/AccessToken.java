package com.ralrorix.framework.weibo.http;

import org.json.JSONObject;

/**
 * The OAuth access token of a Sina sign-in, sent with every later call.
 */
public class AccessToken {

    private final String mToken;
    private final String mTokenSecret;

    public AccessToken(JSONObject json) {
        mToken = json.optString("oauth_token");
        mTokenSecret = json.optString("oauth_token_secret");
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenSecret() {
        return mTokenSecret;
    }
}

package com.ralrorix.framework.weibo;

import com.ralrorix.framework.weibo.http.AccessToken;
import com.ralrorix.framework.weibo.http.RequestToken;

/**
 * Holds the app's one Sina Weibo client and the tokens of the current Sina sign-in, in memory
 * only. Needs no Context: BaseActivity and BaseTask read it in their field initialisers.
 */
public class OAuthConstant {

    private static final OAuthConstant sInstance = new OAuthConstant();

    private final Weibo mWeibo = new Weibo();
    private RequestToken mRequestToken;
    private AccessToken mAccessToken;

    private OAuthConstant() {
    }

    public static OAuthConstant getInstance() {
        return sInstance;
    }

    public Weibo getWeibo() {
        return mWeibo;
    }

    public void setRequestToken(RequestToken requestToken) {
        mRequestToken = requestToken;
    }

    /**
     * Null until a Sina sign-in succeeds.
     */
    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public void setAccessTokenNull() {
        mAccessToken = null;
    }

    public String getToken() {
        return mAccessToken == null ? null : mAccessToken.getToken();
    }

    public String getTokenSecret() {
        return mAccessToken == null ? null : mAccessToken.getTokenSecret();
    }
}

package com.ralrorix.framework.weibo.http;

import com.ralrorix.framework.weibo.WeiboException;

import org.json.JSONObject;

/**
 * The OAuth request token of a Sina sign-in; once authorized, it is exchanged for an access token.
 */
public class RequestToken {

    private final String mToken;

    public RequestToken(JSONObject json) {
        mToken = json.optString("oauth_token");
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Exchanges this token and the verifier the authorize step answered for an access token.
     */
    public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
        return new AccessToken(HttpClient.toObject(HttpClient.request("POST", "oauth/access_token",
                new PostParameter[] { new PostParameter("oauth_token", mToken),
                        new PostParameter("oauth_verifier", oauthVerifier) }, null)));
    }
}

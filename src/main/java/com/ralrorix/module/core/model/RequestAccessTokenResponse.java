package com.ralrorix.module.core.model;

import org.json.JSONObject;

/**
 * Holds the app's access token from an oauth2/access_token reply; an error reply leaves it null.
 */
public class RequestAccessTokenResponse {
    private String accessToken;

    public RequestAccessTokenResponse(JSONObject jsonObject) {
        this.accessToken = jsonObject.optString("access_token", null);
    }

    public String getAccessToken() {
        return this.accessToken;
    }
}

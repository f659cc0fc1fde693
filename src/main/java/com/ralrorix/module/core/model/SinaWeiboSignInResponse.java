/*
 * Holds the fields of a Sina Weibo sign-in reply, read once from a JSON object in the constructor
 * and exposed through getters.
 */
package com.ralrorix.module.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboSignInResponse {
    private String accountId;
    private String userId;
    private String sinaWeibo;
    private boolean isNewUser;

    public SinaWeiboSignInResponse(JSONObject jsonObject) {
        // Keys are read in order; if one is missing or has the wrong type, fields read before it
        // keep their values and later ones stay null or false.
        try {
            this.accountId = jsonObject.getString("account_id");
            this.userId = jsonObject.getString("user_id");
            this.sinaWeibo = jsonObject.getString("sina_weibo");
            this.isNewUser = jsonObject.getBoolean("is_new_user");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getSinaWeibo() {
        return this.sinaWeibo;
    }

    public boolean IsNewUser() {
        return this.isNewUser;
    }

    @Override
    public String toString() {
        // accountId is left out of this text.
        return "SignInResponse [userId=" + userId + ", sinaWeibo=" + sinaWeibo + ", isNewUser=" + isNewUser + "]";
    }
}

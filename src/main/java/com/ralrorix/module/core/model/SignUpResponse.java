package com.ralrorix.module.core.model;

import org.json.JSONObject;

/**
 * Holds the new account of an oauth2/sign_up reply, into which SignUpTask has merged the password
 * it sent. A missing key leaves its field null.
 */
public class SignUpResponse {
    private String accountId;
    private String userId;
    private String userPassword;

    public SignUpResponse(JSONObject jsonObject) {
        this.accountId = jsonObject.optString("account_id", null);
        this.userId = jsonObject.optString("user_id", null);
        this.userPassword = jsonObject.optString("password", null);
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserPassword() {
        return this.userPassword;
    }

    @Override
    public String toString() {
        // The password is left out: the reply is logged.
        return "SignUpResponse [accountId=" + accountId + ", userId=" + userId + "]";
    }
}

/*
 * Requests an OAuth2 access token from the server for an account, either by password or by Sina
 * Weibo account, depending on the grant type set before the call. The chosen grant adds its own
 * fields to a POST with the client credentials and account id; the reply is stored as the response
 * string and logged.
 */
package com.ralrorix.module.core.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RequestAccessTokenTask extends BaseTask {
    private static final String TAG = RequestAccessTokenTask.class.getSimpleName();
    private static final String API = "oauth2/access_token";

    /**
     * Must be set before doWork, since doWork calls equalsIgnoreCase on it; matching ignores case,
     * so "Password" sends grant_type password.
     */
    private String grantType;
    private String accountId;
    private String userPassword;
    private String sinaWeiboAccount;

    public RequestAccessTokenTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_REQUEST_ACCESS_TOKEN);
        setTaskDesc(TAG);
    }

    public void setAccountId(String mAccountId) {
        this.accountId = mAccountId;
    }

    public void setSinaWeiboAccount(String mSinaWeiboAccount) {
        this.sinaWeiboAccount = mSinaWeiboAccount;
    }

    public void setGrantType(String mType) {
        this.grantType = mType;
    }

    public void setUserPassword(String mPassword) {
        this.userPassword = mPassword;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", AppConfig.CLIENT_ID);
        parameters.put("client_secret", AppConfig.CLIENT_SECRET);
        parameters.put("account_id", this.accountId);

        if (this.grantType.equalsIgnoreCase("password")) {
            // The grant_type value sent is the lower-case constant, not the caller's spelling.
            parameters.put("grant_type", "password");
            parameters.put("password", this.userPassword);
            LogUtil.log(TAG, "grantType:" + this.grantType + " accountId:" + this.accountId);
        } else if (this.grantType.equalsIgnoreCase("sina_weibo")) {
            parameters.put("grant_type", "sina_weibo");
            parameters.put("sina_weibo", this.sinaWeiboAccount);
            LogUtil.log(TAG, "grantType:" + this.grantType + " accountId:" + this.accountId + " sinaWeiboAccount:"
                    + this.sinaWeiboAccount);
        }

        InputStream inputStream = executeHttpPostRequest(parameters);
        // On a null stream no response string is set.
        if (inputStream == null) {
            LogUtil.log(TAG, "inputStream is null");
        } else {

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            String response = readFromInputStream(inputStreamReader);
            setResponseString(response);
            LogUtil.log(TAG, response);
        }
    }
}

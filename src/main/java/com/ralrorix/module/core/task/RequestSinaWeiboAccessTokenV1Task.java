/*
 * Obtains a Sina Weibo access token through the OAuth request-token flow. It fetches a request
 * token, submits the account and password to authorize it, reads the verifier from the JSON reply,
 * then exchanges the verifier for the access token. Both tokens are stored in the shared
 * OAuthConstant singleton. No command is set, because the calls go through the Weibo client.
 */
package com.ralrorix.module.core.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.framework.weibo.WeiboException;
import com.ralrorix.framework.weibo.http.AccessToken;
import com.ralrorix.framework.weibo.http.PostParameter;
import com.ralrorix.framework.weibo.http.RequestToken;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSinaWeiboAccessTokenV1Task extends BaseTask {
    private static final String TAG = RequestSinaWeiboAccessTokenV1Task.class.getSimpleName();

    private String mSinaWeiboAccount;
    private String mSinaWeiboPassword;

    public RequestSinaWeiboAccessTokenV1Task() {
        setTaskId(TaskID.TASK_REQUEST_SINA_WEIBO_ACCESS_TOKEN);
        setTaskDesc(TAG);
    }

    public void setUserId(String mSinaWeiboAccount) {
        this.mSinaWeiboAccount = mSinaWeiboAccount;
    }

    public void setUserPassword(String mSinaWeiboPassword) {
        this.mSinaWeiboPassword = mSinaWeiboPassword;
    }

    @Override
    public void doWork() {
        try {
            Weibo weiboClient = new Weibo();
            RequestToken requestToken = weiboClient.getOAuthRequestToken("LeiliChina://TimelineActivity");
            // The request token is stored before authorization, so it stays in the singleton even
            // if a later step fails.
            OAuthConstant.getInstance().setRequestToken(requestToken);

            PostParameter[] submitParams = new PostParameter[] {
                    new PostParameter("userId", this.mSinaWeiboAccount),
                    new PostParameter("passwd", this.mSinaWeiboPassword),
                    new PostParameter("oauth_callback", "json"), new PostParameter("display", "json") };

            // The authorize call returns a JSON string; it must carry oauth_verifier or getString
            // throws JSONException.
            String rt = weiboClient.getOAuthAuthorizeToken(submitParams);

            JSONObject rtObject = new JSONObject(rt);

            String oauthVerifier = rtObject.getString("oauth_verifier");

            AccessToken accessToken = requestToken.getAccessToken(oauthVerifier);
            OAuthConstant.getInstance().setAccessToken(accessToken);

        } catch (WeiboException e) {
            // On any failure the stack trace is printed and no access token is stored; this task
            // never sets a response string.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}

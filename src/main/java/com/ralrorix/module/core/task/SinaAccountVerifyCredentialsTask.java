/*
 * Checks the stored Sina Weibo token by asking the Weibo client for the current user's
 * credentials, and keeps the returned User for getSinaUser. It depends on the token and secret
 * already held in the OAuthConstant singleton.
 */
package com.ralrorix.module.core.task;

import android.content.Context;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.User;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.framework.weibo.WeiboException;

public class SinaAccountVerifyCredentialsTask extends BaseTask {
    private static final String TAG = SinaAccountVerifyCredentialsTask.class.getSimpleName();

    private Context context;
    private User sinaUser;

    public SinaAccountVerifyCredentialsTask() {

        setTaskId(TaskID.TASK_SINA_ACCOUNT_VERIFY_CREDENTIALS);
        setTaskDesc(TAG);
    }

    public void setSinaContext(Context mContext) {
        this.context = mContext;
    }

    @Override
    public void doWork() {

        try {
            Weibo weibo = OAuthConstant.getInstance().getWeibo();
            // The token and secret are applied to the shared Weibo instance before the verify
            // call.
            weibo.setToken(OAuthConstant.getInstance().getToken(), OAuthConstant.getInstance().getTokenSecret());

            this.sinaUser = weibo.verifyCredentials();
            LogUtil.log(TAG, this.sinaUser.toString());

        } catch (WeiboException ex) {
            LogUtil.log(TAG, ex.getMessage());
            ex.printStackTrace();
        }

    }

    public User getSinaUser() {
        return this.sinaUser;
    }

}

/*
 * Signs in through the server with a Sina Weibo account and uid, posting them with the client
 * credentials to the sina_weibo_sign_in command. The reply body is stored as the task's response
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

public class Oauth2SinaWeiboSignInTask extends BaseTask {

    private static final String TAG = Oauth2SinaWeiboSignInTask.class.getSimpleName();

    private String sinaWeiboAccount;
    private String sinaUid;
    private static final String API = "oauth2/sina_weibo_sign_in";

    public void setSinaUid(String sinaUid) {
        this.sinaUid = sinaUid;
    }

    public Oauth2SinaWeiboSignInTask() {

        setCommand(API);
        setTaskId(TaskID.TASK_OAUTH2_SINA_WEIBO_SIGN_IN);
        setTaskDesc(TAG);
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", AppConfig.CLIENT_ID);
        parameters.put("client_secret", AppConfig.CLIENT_SECRET);
        // Both Sina values should be set through their setters before doWork; otherwise the map
        // holds null for that key.
        parameters.put("sina_weibo", this.sinaWeiboAccount);
        parameters.put("sina_weibo_uid", this.sinaUid);

        InputStream inputStream = executeHttpPostRequest(parameters);

        // With no stream the response string is left unset, so only the log shows the failure.
        if (inputStream == null) {
            LogUtil.log(TAG, "inputStream is null");
        } else {

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            String response = readFromInputStream(inputStreamReader);
            // The response string is set before it is logged.
            setResponseString(response);
            LogUtil.log(TAG, response);
        }
    }

    public void setSinaWeiboAccount(String mSinaWeiboAccount) {
        this.sinaWeiboAccount = mSinaWeiboAccount;
    }
}

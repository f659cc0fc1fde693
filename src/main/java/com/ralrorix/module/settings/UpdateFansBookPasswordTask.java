/*
 * Asks the server to change the account password through account/update_password.json as a
 * background task. The caller sets the new password and runs the task. doWork posts it along with
 * the client id and the base task's token, then stores the raw reply for the caller's
 * onTaskFinished to read.
 */
package com.ralrorix.module.settings;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 *
 * @note 更改FansBook密码
 */
public class UpdateFansBookPasswordTask extends BaseTask {
    private static final String TAG = UpdateFansBookPasswordTask.class.getSimpleName();
    private static final String API = "account/update_password.json";

    /**
     * Sent as the "password" form field. It stays null if the setter is not called before the task
     * runs.
     */
    private String userNewPassword;

    public UpdateFansBookPasswordTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_UPDATE_FANSBOOK_PASSWORD);
        setTaskDesc(TAG);
    }

    public void setUserNewPassword(String userNewPassword) {
        this.userNewPassword = userNewPassword;
    }

    @Override
    public void doWork() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("client_id", AppConfig.CLIENT_ID);
        hashMap.put("oauth_token", mToken);
        hashMap.put("password", userNewPassword);

        InputStream inputStream = executeHttpPostRequest(hashMap);
        // A null stream is only logged, and no response string is set here.
        if (inputStream == null) {
            LogUtil.log(TAG, "inputStream is null");
        } else {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            String responseString = readFromInputStream(inputStreamReader);
            setResponseString(responseString);
            LogUtil.log(TAG, responseString);
        }
    }
}

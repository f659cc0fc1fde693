/*
 * Signs the user out by sending the client id and the inherited mToken as a GET to
 * account/sign_out.json, then stores and logs the reply body.
 */
package com.ralrorix.module.core.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class SignOutTask extends BaseTask {
    private static final String TAG = SignOutTask.class.getSimpleName();

    private static final String API = "account/sign_out.json";

    public SignOutTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_SIGN_OUT);
        setTaskDesc(TAG);
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", AppConfig.CLIENT_ID);
        // mToken must be set on the task before doWork; this class has no setter for it.
        parameters.put("oauth_token", this.mToken);

        InputStream inputStream = executeHttpGetRequest(parameters);
        // With no stream, only a log line is written and the response string stays unset.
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

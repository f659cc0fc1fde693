/*
 * Asks the server for the latest released app version with a GET carrying the client id, the
 * inherited mToken and a fixed os_type. The reply body is stored as the response string and
 * logged.
 */
package com.ralrorix.module.core.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RequestVersionTask extends BaseTask {
    private static final String TAG = RequestVersionTask.class.getSimpleName();

    private static final String API = "app_versions/last_release";

    public RequestVersionTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_REQUEST_VERSION);
        setTaskDesc(TAG);
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", AppConfig.CLIENT_ID);
        parameters.put("oauth_token", this.mToken);
        // os_type is always sent as "1"; nothing in this task changes it.
        parameters.put("os_type", "1");

        InputStream inputStream = executeHttpGetRequest(parameters);
        // A null stream leaves the response string unset.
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

/*
 * Fetches the unread notifications with a GET carrying the client id and the base task's OAuth
 * token, and keeps the raw reply text as the task's response string for the completion handler.
 */
package com.ralrorix.module.notification;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class NotificationsUnreadTask extends BaseTask {
    
    private static final String TAG = NotificationsUnreadTask.class.getSimpleName();
    private static final String API = "notifications/unread.json";
    
    public NotificationsUnreadTask() {
        setCommand(API);
        // 22 is what getTaskId reports, letting a handler that receives several task types pick
        // out this reply.
        setTaskId(TaskID.TASK_NOTIFICATIONS_UNREAD);
        setTaskDesc(TAG);
    }
    
    @Override
    public void doWork() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_id", AppConfig.CLIENT_ID);
        params.put("oauth_token", mToken);
        InputStream inputStream = executeHttpGetRequest(params);
        // A null stream means nothing to read; the method logs and returns, leaving the response
        // string unset.
        if (inputStream == null) {
            LogUtil.log(TAG, "inputStream is null");
            return;
        }
        String responseString = readFromInputStream(new InputStreamReader(inputStream));
        setResponseString(responseString);
        LogUtil.log(TAG, responseString);
    }
    
}

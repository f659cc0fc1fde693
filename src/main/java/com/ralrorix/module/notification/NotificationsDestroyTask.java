/*
 * Sends a POST to the notifications destroy endpoint with the client id, the base task's OAuth
 * token and an optional notification id, then stores the raw reply text on the task for whoever
 * handles its completion.
 */
package com.ralrorix.module.notification;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class NotificationsDestroyTask extends BaseTask {
    
    private static final String TAG = NotificationsDestroyTask.class.getSimpleName();
    private static final String API = "notifications/destroy.json";
    
    /**
     * Notification id to send; it must be set through setId before the task runs, because doWork
     * reads it only at that point.
     */
    private String id;
    
    public NotificationsDestroyTask() {
        setCommand(API);
        // 21 is the value getTaskId reports, which completion handlers switch on to tell this
        // reply apart from others.
        setTaskId(TaskID.TASK_NOTIFICATIONS_DESTROY);
        setTaskDesc(TAG);
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    @Override
    public void doWork() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_id", AppConfig.CLIENT_ID);
        params.put("oauth_token", mToken);
        // A null or empty id leaves the parameter out entirely instead of sending a blank value.
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        InputStream inputStream = executeHttpPostRequest(params);
        // With no stream there is no body to read, so setResponseString is skipped and only the
        // log records the failure.
        if (inputStream == null) {
            LogUtil.log(TAG, "inputStream is null");
            return;
        }
        String responseString = readFromInputStream(new InputStreamReader(inputStream));
        setResponseString(responseString);
        LogUtil.log(TAG, responseString);
    }
    
}

/*
 * Sends a feedback message to the server's feedbacks/create.json endpoint as a background task.
 * The caller sets email and text and then runs the task. doWork posts them along with the client
 * id and the token held by the base task, then stores the raw reply so the caller can read it once
 * the task finishes.
 */
package com.ralrorix.module.settings;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class FeedbacksCreateTask extends BaseTask {
    private static final String TAG = FeedbacksCreateTask.class.getSimpleName();
    private static final String API = "feedbacks/create.json";

    private String email;
    private String text;

    public FeedbacksCreateTask() {
        // The command, task id and description are fixed here, so every instance targets the same
        // endpoint and reports the same id to the caller's onTaskFinished.
        setCommand(API);
        setTaskId(TaskID.TASK_FEEDBACKS_CREATE);
        setTaskDesc(TAG);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void doWork() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("client_id", AppConfig.CLIENT_ID);
        hashMap.put("oauth_token", mToken);
        hashMap.put("email", email);
        hashMap.put("text", text);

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

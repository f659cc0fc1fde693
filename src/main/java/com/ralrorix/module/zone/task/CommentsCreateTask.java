/*
 * Posts a new comment: the caller sets type, source id and text, then doWork sends them with the
 * client id and token as a POST to comments/create.json and keeps the response body.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 评论
 */
public class CommentsCreateTask extends BaseTask {
    /**
     * API
     */
    private static final String API = "comments/create.json";
    /**
     * log 标志
     */
    private static final String TAG = CommentsCreateTask.class.getSimpleName();

    private String type;

    private String sourceId;

    private String text;


    /**
     * Registers the endpoint path, task id and log tag with the base task.
     */
    public CommentsCreateTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_COMMENTS_CREATE);
        setTaskDesc(TAG);
    }


    /**
     * 类型
     *
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }


    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }


    /**
     * 评论的内容
     *
     * @param text
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void doWork() {

        // All three setters must run before doWork; an unset field is put into the map as a null
        // value, since HashMap accepts null.
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("client_id", AppConfig.CLIENT_ID);
        postParams.put("oauth_token", mToken);
        postParams.put("type", type);
        postParams.put("source_id", sourceId);
        postParams.put("text", text);
        InputStream inputStream = super.executeHttpPostRequest(postParams);
        if (null == inputStream) {
            LogUtil.log(TAG, "inputStream is null");
        } else {
            // The reader decodes with the platform default charset.
            InputStreamReader responseReader = new InputStreamReader(inputStream);

            String strResponse = readFromInputStream(responseReader);
            // The raw body is stored as is; no JSON parsing happens here.
            setResponseString(strResponse);
            LogUtil.log(TAG, strResponse);
        }
    }
}

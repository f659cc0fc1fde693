/*
 * Requests a photo count with a GET carrying the client id, the token and, when set, a user id;
 * the body is stored as the task's response string.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 获取照片数目
 */
public class CountsPhotosTask extends BaseTask {
    /**
     * API
     */
    private static final String API = "counts/photos.json";

    /**
     * log 标志
     */
    private static final String TAG = CountsPhotosTask.class.getSimpleName();


    /**
     * Optional; when left null or empty no user_id is sent.
     */
    private String userId;

    /**
     * Binds the photo-count endpoint, task id and log tag.
     */
    public CountsPhotosTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_COUNTS_PHOTOS);
        setTaskDesc(TAG);
    }


    /**
     * 用户编号
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }






    @Override
    public void doWork() {

        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("client_id", AppConfig.CLIENT_ID);
        getParams.put("oauth_token", mToken);
        // Without user_id the request carries only the client id and token.
        if(!ToolUtil.isEmpty(userId)){
            getParams.put("user_id", userId);
        }

        InputStream inputStream = super.executeHttpGetRequest(getParams);
        if (null == inputStream) {
            LogUtil.log(TAG, "inputStream is null");
        } else {
            // The stream is wrapped in a reader using the platform default charset and handed to
            // readFromInputStream before storing.
            InputStreamReader responseReader = new InputStreamReader(inputStream);

            String strResponse = readFromInputStream(responseReader);
            setResponseString(strResponse);

            LogUtil.log(TAG, strResponse);
        }
    }
}

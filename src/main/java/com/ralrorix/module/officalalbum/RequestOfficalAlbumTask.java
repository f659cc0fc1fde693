/*
 * Fetches the whole official album with a GET carrying the client id and the base task's OAuth
 * token, and stores the raw JSON text as the task's response.
 */
package com.ralrorix.module.officalalbum;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RequestOfficalAlbumTask extends BaseTask {
    private static final String TAG = RequestOfficalAlbumTask.class.getSimpleName();
    private static final String API = "app_photos.json";

    public RequestOfficalAlbumTask() {
        setCommand(API);
        // 60 is the id OfficalAlbumActivity.onTaskFinished switches on before building an
        // OfficalAlbumResponse from the reply.
        setTaskId(TaskID.TASK_REQUEST_OFFICALALBUM);
        setTaskDesc(TAG);
    }

    @Override
    public void doWork() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_id", AppConfig.CLIENT_ID);
        params.put("oauth_token", mToken);
        InputStream inputStream = executeHttpGetRequest(params);
        // Without a stream the method logs and returns, and no response string is set.
        if (inputStream == null) {
            LogUtil.log(TAG, "inputStream is null");
            return;
        }
        String responseString = readFromInputStream(new InputStreamReader(inputStream));
        setResponseString(responseString);
        LogUtil.log(TAG, responseString);
    }
}

/*
 * Runs one GET request to suggestions/users.json for a page of suggested users and stores the
 * reply text on the task. Callers set page, and optionally count, before running it. page is
 * public so a result handler can compare it with the page it expects.
 */
package com.ralrorix.module.fans;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class SuggestionsUsersTask extends BaseTask {

    private static final String TAG = SuggestionsUsersTask.class.getSimpleName();
    private static final String API = "suggestions/users.json";

    public String count;
    public String page;

    public SuggestionsUsersTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_SUGGESTIONS_USERS);
        setTaskDesc(TAG);
    }
    
    public void setCount(String count) {
        this.count = count;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * Client id and token are always sent; count and page are sent only when non-empty. A missing
     * stream leaves no response string set.
     */
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", AppConfig.CLIENT_ID);
        parameters.put("oauth_token", mToken);

        if (!TextUtils.isEmpty(count)) {
            parameters.put("count", count);
        }

        if (!TextUtils.isEmpty(page)) {
            parameters.put("page", page);
        }

        InputStream inputStream = executeHttpGetRequest(parameters);
        if (inputStream == null) {
            LogUtil.log(TAG, "inputStream is null");
        } else {
            String response = readFromInputStream(new InputStreamReader(inputStream));
            setResponseString(response);
            LogUtil.log(TAG, response);
        }
    }

}

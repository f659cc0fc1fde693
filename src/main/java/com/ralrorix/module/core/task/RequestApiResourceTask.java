/*
 * Fetches app resources from the server with a GET carrying the client id, an OAuth token and
 * type, category and count filters. Each filter comes from a setter called before doWork; the
 * reply body is stored as the response string and logged. It uses the same command and task id as
 * RequestAppResourceTask.
 */
package com.ralrorix.module.core.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RequestApiResourceTask extends BaseTask {
    private static final String TAG = RequestApiResourceTask.class.getSimpleName();

    private static final String API = "app_resources";
    private String mToken;
    private String mType;
    private String mCategory;
    /**
     * Count is kept as a string and sent as given, with no numeric check.
     */
    private String mCount;

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public void setmCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public void setmCount(String mCount) {
        this.mCount = mCount;
    }

    public RequestApiResourceTask() {
        setCommand(API);
        setTaskId(TaskID.TASK_REQUEST_APP_RESOURCE);
        setTaskDesc(TAG);
    }

    @Override
    protected void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", AppConfig.CLIENT_ID);
        parameters.put("oauth_token", this.mToken);
        parameters.put("type", this.mType);
        parameters.put("category", this.mCategory);
        parameters.put("count", this.mCount);

        // A GET here, unlike the POST used by the sign-in tasks; a null stream leaves the response
        // string unset.
        InputStream inputStream = executeHttpGetRequest(parameters);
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

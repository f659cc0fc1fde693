/*
 * Abstract unit of background work whose run method reads the current access token into a static
 * shared by all tasks, calls the subclass's doWork with any exception caught, then calls the
 * notify step. Request helpers build the API address from the ServerConfig base URL plus the
 * task's command and pass the actual HTTP call to HttpUtil. A static context, set from
 * BaseActivity.init, lets tasks broadcast results tagged with their task id. Subclasses store the
 * response text, which getResponseJsonObject parses on demand.
 */
package com.ralrorix.framework.core;

import android.content.Context;
import android.content.Intent;

import com.ralrorix.framework.http.HttpUtil;
import com.ralrorix.framework.http.ServerConfig;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Weibo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTask implements Runnable {

    private static final String TAG = BaseTask.class.getSimpleName();

    /**
     * mContext and mToken are static, so every task shares them and each run overwrites mToken.
     */
    protected static Context mContext;
    protected static String mToken;
    protected static AccessToken mAccessToken = AccessToken.getInstance();
    protected Weibo mWeibo = OAuthConstant.getInstance().getWeibo();

    /**
     * The id and description identify a task in equals, toString and the broadcast extra.
     */
    private int mTaskId;
    private String mTaskDesc;
    private String mCommand;
    private String mResponseString;
    private static final String ACTION_BASETASK_NOTIFY = "ACTION_BASETASK_NOTIFY";
    private static final String ACTION_INTENT_EXTRA_TASK_ID = "extra_task_id";

    private boolean mIsCanceled = false;

    protected void setTaskId(int taskId) {
        mTaskId = taskId;
    }

    public int getTaskId() {
        return mTaskId;
    }

    protected void setTaskDesc(String taskDesc) {
        mTaskDesc = taskDesc;
    }

    public String getTaskDesc() {
        return mTaskDesc;
    }

    protected void setCommand(String command) {
        mCommand = command;
    }

    public String getCommand() {
        return mCommand;
    }

    /**
     * Joins the server URL, a slash and the command; a server URL S with command "login" gives S +
     * "/login".
     */
    protected String createApiURL() {
        ServerConfig serverConfig = ServerConfig.getInstance();
        String serverURL = serverConfig.getServerURL();
        String url = serverURL + "/" + mCommand;
        LogUtil.log(TAG, "url=" + url);
        return url;
    }

    /**
     * A null context is ignored, so the last one set stays in use.
     */
    public static void setContext(Context context) {
        if (context != null) {
            mContext = context;
        }
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract void doWork();

    public void sendNotify() {
        if (mIsCanceled) {
            return;
        }
    }

    /**
     * Does nothing when extras or the context is null. Each extra is added after the task id, so
     * an extra keyed "extra_task_id" replaces the id.
     */
    protected void sendBroadcast(HashMap<String, String> extras) {
        if ((extras != null) && (mContext != null)) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BASETASK_NOTIFY);
            intent.putExtra(ACTION_INTENT_EXTRA_TASK_ID, getTaskId());
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                intent.putExtra(key, val);
            }
            mContext.sendBroadcast(intent);
        }
    }

    public void setCancel(boolean isCanceled) {
        mIsCanceled = isCanceled;
    }

    public boolean getCancel() {
        return mIsCanceled;
    }

    /**
     * Two tasks are equal when both the id and the description match, for example id 3 "login"
     * against another id 3 "login".
     */
    @Override
    public boolean equals(Object obj) {
        BaseTask task = (BaseTask) obj;
        return (task.mTaskId == mTaskId) && (task.mTaskDesc.equals(mTaskDesc));
    }

    /**
     * beforeDoWork, doWork and afterDoWork always run in that order; catching around doWork lets
     * afterDoWork run even when the work throws.
     */
    @Override
    public void run() {
        beforeDoWork();
        try {
            doWork();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        afterDoWork();
    }

    /**
     * The token is read fresh at the start of each run, so a token refreshed between runs is
     * picked up.
     */
    private void beforeDoWork() {
        mToken = mAccessToken.getToken();
        LogUtil.log(TAG, "beforeDoWork");
    }

    private void afterDoWork() {
        LogUtil.log(TAG, "afterDoWork");
        sendNotify();
    }

    protected InputStream executeHttpGetRequest(HashMap<String, String> parameters) {
        String api = createApiURL();
        return HttpUtil.executeHttpGetRequest(api, parameters);
    }

    protected InputStream executeHttpPostRequest(HttpEntity entity) {
        String api = createApiURL();
        return HttpUtil.executeHttpPostRequest(api, entity);
    }

    protected InputStream executeHttpPostRequest(HashMap<String, String> parameters) {
        String api = createApiURL();
        return HttpUtil.executeHttpPostRequest(api, parameters);
    }

    /**
     * Posts to the fixed Sina Weibo OAuth2 token endpoint instead of the ServerConfig address.
     */
    protected InputStream executeSinaHttpPostRequest(HashMap<String, String> parameters){
        String url = "https://api.weibo.com/oauth2/access_token";
        LogUtil.log(TAG, url);
        return HttpUtil.executeHttpPostRequest(url, parameters);
    }
    
    protected String readFromInputStream(InputStreamReader inputStreamReader) {
        return HttpUtil.readFromInputStream(inputStreamReader);
    }

    @Override
    public String toString() {
        String s = "mTaskId=" + mTaskId + "," + "mTaskDesc=" + mTaskDesc + "," + "mType=";
        return super.toString() + ":" + s;
    }

    /**
     * Empty by default; subclasses override it to report a server error code.
     */
    public String getErrorCode() {
        return "";
    }

    /**
     * Parses on every call and returns null when no response was stored, the text is empty or it
     * is not valid JSON.
     */
    public JSONObject getResponseJsonObject() {
        JSONObject jsonObject = null;
        try {
            if (!ToolUtil.isEmpty(mResponseString)) {
                jsonObject = new JSONObject(mResponseString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getResponseString() {
        return mResponseString;
    }

    protected void setResponseString(String responseString) {
        mResponseString = responseString;
    }
}
